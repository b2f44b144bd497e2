package com.quateno.admin;

import android.support.v4.app.Fragment;

// SKELETON: to be written.
public class SubCategories extends Fragment {
    public static String parent_cat_name;
    public static boolean frag_subcat_visible;

    public static SubCategories newInstance(String catId, String unused) {
        return new SubCategories();
    }
}
