/*
 * Builds a check-box filter screen from the attribute groups in the local database. A value starts
 * checked when a checked value with the same id is in the list handed to getInstance. Each box
 * writes its state straight into its value model, so apply reads the models rather than the views.
 * Apply and Clear both end in apply, which collects the checked ids across all groups and hands
 * the query text, the ids and the groups to the hosting activity. The host must implement
 * ApplyFilterInterface, or the cast in apply fails.
 */
package com.quateno.admin;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.attributemodel.AttributeFilterModel;

import java.util.ArrayList;

/**
 * The attribute values of the category on screen (stored by Parser.parse_attributes), a check box
 * each, checked as in the list handed in. Apply hands the activity the query text for the product
 * URL ("&attrs_v__in=11,12", or "" when none is chosen), the chosen value ids and the groups.
 */
public class AttributeFilterFragment extends Fragment {
    private ArrayList<AttributeFilterModel> attributeFilters = new ArrayList<>();
    private ArrayList<AttributeFilterModel> groups;

    public static AttributeFilterFragment getInstance(String catId, ArrayList<AttributeFilterModel> attributeFilters, int minPrice, int maxPrice) {
        AttributeFilterFragment fragment = new AttributeFilterFragment();
        // A null list leaves the empty default, so wasChecked finds nothing and every box starts
        // unchecked.
        if (attributeFilters != null)
            fragment.attributeFilters = attributeFilters;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attribute_filter, container, false);
        LinearLayout list = (LinearLayout) view.findViewById(R.id.attr_list);
        final ArrayList<CheckBox> checkBoxes = new ArrayList<>();
        // The groups are read afresh each time the view is created, so their state comes only from
        // wasChecked below and not from an earlier view.
        groups = new DatabaseHandler(getActivity()).getAttributeFilters();
        for (AttributeFilterModel group : groups) {
            TextView name = new TextView(getActivity());
            name.setText(group.getName());
            name.setTypeface(null, Typeface.BOLD);
            name.setPadding(0, 16, 0, 8);
            list.addView(name);
            for (final AttributeFilterModel.Value value : group.getValues()) {
                // The model is set before the box so that apply sees the carried-over choice even
                // if the user never touches this box.
                value.setChecked(wasChecked(value.getId()));
                CheckBox checkBox = new CheckBox(getActivity());
                checkBox.setText(value.getName());
                checkBox.setChecked(value.isChecked());
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Keeps the model in step with the box; the captured final value is what
                        // apply later reads.
                        value.setChecked(isChecked);
                    }
                });
                checkBoxes.add(checkBox);
                list.addView(checkBox);
            }
        }
        view.findViewById(R.id.apply_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });
        view.findViewById(R.id.clear_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each setChecked(false) fires the listener above, which unchecks its model, so
                // apply then finds nothing chosen and sends "".
                for (CheckBox checkBox : checkBoxes) {
                    checkBox.setChecked(false);
                }
                apply();
            }
        });
        return view;
    }

    private boolean wasChecked(String valueId) {
        for (AttributeFilterModel group : attributeFilters) {
            for (AttributeFilterModel.Value value : group.getValues()) {
                // Matches by id in any group, and only a checked entry counts; an id that is
                // present but unchecked lets the search go on.
                if (value.getId().equals(valueId) && value.isChecked())
                    return true;
            }
        }
        return false;
    }

    private void apply() {
        ArrayList<String> chosen = new ArrayList<>();
        for (AttributeFilterModel group : groups) {
            for (AttributeFilterModel.Value value : group.getValues()) {
                if (value.isChecked())
                    chosen.add(value.getId());
            }
        }
        // Example: with values 11 and 12 checked this gives "&attrs_v__in=11,12"; ids follow group
        // order, then value order within each group.
        String filterParams = chosen.isEmpty() ? "" : "&attrs_v__in=" + TextUtils.join(",", chosen);
        ((ApplyFilterInterface) getActivity()).applyFilter(filterParams, chosen, groups);
    }

    public interface ApplyFilterInterface {
        void applyFilter(String filterParams, ArrayList<String> attributes, ArrayList<AttributeFilterModel> attributeFilters);

        void applyPriceFilter(int filterSort, boolean filterExcludeOOS, float filterMinPrice, float filterMaxPrice);
    }
}
