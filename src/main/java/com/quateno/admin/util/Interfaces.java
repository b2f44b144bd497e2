/*
 * Nests small callback interfaces, one or two methods each, so a class can implement just the
 * callbacks it serves.
 */
package com.quateno.admin.util;

import java.util.ArrayList;

/**
 * What the fragments and adapters ask of the activity that holds them.
 */
public class Interfaces {

    public interface HideRfa {
        void hide();
    }

    public interface changeTitle {
        void setTitle(String title, float maxPrice, float minPrice);
    }

    public interface viewCategory {
        void onClickViewAll(String catId);
    }

    public interface viewProduct {
        void viewProduct(String id);
    }

    public interface filter {
        /**
         * The price bounds come min then max here, the reverse of the order changeTitle.setTitle
         * takes them in.
         */
        void filterBy(int sortType, boolean excludeOutOfStock, float minPrice, float maxPrice);

        void attributeFilerBy(String filterParams, ArrayList<String> attributes);
    }
}
