/*
 * Pairs one Categories with a product list for display. The id, name, image and featured getters
 * read through to the wrapped category, so later changes to that object show up here; only the
 * product list can be replaced.
 */
package com.quateno.admin.DataBase;

import java.util.ArrayList;

/**
 * A category with the products shown in its row on the home screen.
 */
public class CategoryWithProducts {
    private final Categories category;
    private ArrayList<ProductDetail> products;

    /**
     * Keeps both references as given, without copying.
     */
    public CategoryWithProducts(Categories category, ArrayList<ProductDetail> products) {
        this.category = category;
        this.products = products;
    }

    public String get_cId() {
        return category.getCid();
    }

    public String get_cName() {
        return category.getname();
    }

    public String get_cImage() {
        return category.getImage();
    }

    public String get_cIsFeat() {
        return category.getFeatured();
    }

    public ArrayList<ProductDetail> get_cListProd() {
        return products;
    }

    public void set_cListProd(ArrayList<ProductDetail> products) {
        this.products = products;
    }
}
