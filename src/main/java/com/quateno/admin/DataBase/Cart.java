package com.quateno.admin.DataBase;

import java.util.ArrayList;

public class Cart {
    private final ArrayList<CartProduct> products = new ArrayList<>();

    public ArrayList<CartProduct> getProducts() {
        return products;
    }

    /**
     * The index of the line with this product hash, -1 when there is none.
     */
    public int indexOfProdHash(String hash) {
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).getProduct_hash().equals(hash)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        return "Cart of " + products.size() + " lines";
    }
}
