package com.quateno.admin.DataBase;

/**
 * The cart's total for one category that has a minimum order value.
 */
public class CategoryPriceMap {
    private String category;
    private float total;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return category + "=" + total;
    }
}
