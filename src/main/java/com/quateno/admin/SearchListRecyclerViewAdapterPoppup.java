/*
 * Lists products by name only, in product_item_search_popup rows, and opens a product when its row
 * is tapped. It keeps the same two lists as the main search adapter: mValues is the full set that
 * setFilter sorts in place and filters, and mVisibleValues is what the rows and count read. Both
 * start as the caller's list, so sorting reorders that list too.
 */
package com.quateno.admin;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.util.Interfaces;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SearchListRecyclerViewAdapterPoppup extends RecyclerView.Adapter<SearchListRecyclerViewAdapterPoppup.ViewHolder>
{
    private ArrayList<ProductDetail> mVisibleValues;
    private final Context mContext;
    private ArrayList<ProductDetail> mValues;
    /**
     * Opened on the "Users" preferences file in private mode.
     */
    private final SharedPreferences sp;
    private final String local_currency;

    public SearchListRecyclerViewAdapterPoppup(ArrayList<ProductDetail> mArray , Context context)
    {
        mVisibleValues = mArray;
        mContext = context;
        mValues = mArray;
        // Read once at construction with an empty default, so a later change to local_currency is
        // not seen by this adapter.
        sp = mContext.getSharedPreferences("Users",Context.MODE_PRIVATE);
        local_currency = sp.getString("local_currency" ,"");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_item_search_popup, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        holder.mProdName.setText(Utils.capitalizeFirstLetter(mVisibleValues.get(position).getTitle()));
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A context that does not implement Interfaces.viewProduct throws a
                // ClassCastException here, which is caught and printed, so the tap does nothing
                // instead of crashing.
                try
                {
                    ((Interfaces.viewProduct)mContext).viewProduct(mVisibleValues.get(position).getProd_id());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public int getItemCount()
    {
        return mVisibleValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public final View mView;
        public final TextView mProdName;

        public ViewHolder(View view)
        {
            super(view);
            mView = view;
            mProdName = (TextView) view.findViewById(R.id.prod_name);
        }
    }

    public void setFilter(final int sortType, boolean applyFilter, float range_min, float range_max)
    {
        ArrayList<ProductDetail> mFilteredList = new ArrayList<>();

        // This is the same sort as the main list adapter: 0 title descending, 1 title ascending, 2
        // and 3 by price, any other code keeps the order.
        Collections.sort(mValues,new Comparator<ProductDetail>() {
            @Override
            public int compare(ProductDetail lhs, ProductDetail rhs) {
                int returnValue = 0;
                // Code 2 ranks higher prices first and 3 lower first, comparing parsed floats;
                // titles use case-sensitive String.compareTo.
                if(sortType == 0)
                    returnValue = rhs.getTitle().compareTo(lhs.getTitle());
                else if(sortType == 1)
                    returnValue = lhs.getTitle().compareTo(rhs.getTitle());
                else if(sortType == 3)
                    returnValue = Float.compare(Float.parseFloat(lhs.getPrice()), Float.parseFloat(rhs.getPrice()));
                else if(sortType == 2)
                    returnValue = Float.compare(Float.parseFloat(rhs.getPrice()), Float.parseFloat(lhs.getPrice()));
                return returnValue;
            }
        });

        // When applyFilter is false every product stays; otherwise only ones priced within min..max, both
        // ends included, with stock above zero.
        for (int i = 0; i < mValues.size(); i++)
        {
            // Every product's price and stock are parsed even when applyFilter is false, so
            // non-numeric text throws here.
            float price = Float.parseFloat(mValues.get(i).getPrice());
            boolean inRangeAndInStock = (range_min <= price) && (range_max >= price) && (Integer.parseInt(mValues.get(i).getStock()) > 0);

            if (inRangeAndInStock || !applyFilter)
                mFilteredList.add(mValues.get(i));
        }
        // Only the visible list is swapped; mValues keeps every product so a later call with a
        // wider range can show them again.
        mVisibleValues = mFilteredList;
        notifyDataSetChanged();
    }

}
