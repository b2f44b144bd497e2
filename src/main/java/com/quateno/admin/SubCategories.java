/*
 * Builds its rows from the database: one row for the parent, then its sub-categories in ascending
 * order. Each row's tap flips the two static visibility flags and asks the hosting activity to
 * show that category. The hosting activity must implement Interfaces.viewCategory, because the tap
 * handler casts to it.
 */
package com.quateno.admin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateno.admin.DataBase.Categories;
import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.util.Interfaces;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The sub-categories of a parent category, by their order, under a row that opens the parent
 * itself. A tap opens the product grid of that category over this screen; back returns here.
 */
public class SubCategories extends Fragment {
    private static final String CAT_ID = "CatId";
    /**
     * Public static; set again each time this view is created, and also used as the screen title.
     */
    public static String parent_cat_name;
    /**
     * True while this list is on screen; cleared when a row is tapped.
     */
    public static boolean frag_subcat_visible;

    /**
     * The second argument is ignored; only the category id goes into the arguments.
     */
    public static SubCategories newInstance(String catId, String unused) {
        SubCategories fragment = new SubCategories();
        Bundle args = new Bundle();
        args.putString(CAT_ID, catId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sub_categories, container, false);
        LinearLayout list = (LinearLayout) view.findViewById(R.id.sub_cat_list);
        String catId = getArguments().getString(CAT_ID);
        DatabaseHandler db = new DatabaseHandler(getActivity());
        // The id "featured" gets a fixed title instead of a database lookup.
        parent_cat_name = catId.equalsIgnoreCase("featured") ? "Featured Products" : db.getCatNameFromId(catId);
        getActivity().setTitle(parent_cat_name);
        frag_subcat_visible = true;

        // The first row opens the parent category itself.
        addRow(inflater, list, "View all " + parent_cat_name, catId);
        ArrayList<Categories> subCategories = db.getAllSubCategories(catId);
        Collections.sort(subCategories, new Comparator<Categories>() {
            @Override
            public int compare(Categories a, Categories b) {
                // Sorts sub-categories by ascending order value.
                return a.getOrder() - b.getOrder();
            }
        });
        for (Categories subCategory : subCategories) {
            addRow(inflater, list, subCategory.getname(), subCategory.getCid());
        }
        return view;
    }

    private void addRow(LayoutInflater inflater, LinearLayout list, String name, final String catId) {
        View row = inflater.inflate(R.layout.simple_text_item, list, false);
        TextView title = (TextView) row.findViewById(R.id.simple_tv);
        title.setText(name);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity.onBackPressed comes back to this screen while cat_visible is set.
                Category.cat_visible = true;
                // Cleared because the product grid now covers this list.
                frag_subcat_visible = false;
                ((Interfaces.viewCategory) getActivity()).onClickViewAll(catId);
            }
        });
        list.addView(row);
    }
}
