package com.quateno.admin;

import android.support.v4.app.Fragment;

import com.quateno.admin.attributemodel.AttributeFilterModel;

import java.util.ArrayList;

// SKELETON: to be written.
public class AttributeFilterFragment extends Fragment {
    public static AttributeFilterFragment getInstance(String catId, ArrayList<AttributeFilterModel> attributeFilters, int minPrice, int maxPrice) {
        return new AttributeFilterFragment();
    }

    public interface ApplyFilterInterface {
        void applyFilter(String filterParams, ArrayList<String> attributes, ArrayList<AttributeFilterModel> attributeFilters);

        void applyPriceFilter(int filterSort, boolean filterExcludeOOS, float filterMinPrice, float filterMaxPrice);
    }
}
