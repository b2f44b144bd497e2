/*
 * Binds products to product_item rows showing name, image, percent off and prices, and opens a
 * product when its row is tapped. Two lists are kept: mValues holds every product and is what
 * setFilter sorts and filters, while mVisibleValues is what the rows and the item count read. Both
 * start as the very list passed in, so setFilter's in-place sort also reorders the caller's list.
 * After the first setFilter the visible list is a new list, and the full list stays whole for
 * later calls.
 */
package com.quateno.admin;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.util.Interfaces;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * a custom adapter class that displays the product list with details of product - Prod. NAME , Prod. PIC ,  MRP , Discount, Final Price of product
 */
public class SearchListRecyclerViewAdapter extends RecyclerView.Adapter<SearchListRecyclerViewAdapter.ViewHolder>
{
    /**
     * Rows and getItemCount read this list; setFilter replaces it with a fresh list on each call.
     */
    private ArrayList<ProductDetail> mVisibleValues;
    private final Context mContext;
    /**
     * Full product set; setFilter only reorders it, so a looser filter later can bring hidden
     * products back.
     */
    private ArrayList<ProductDetail> mValues;


    public SearchListRecyclerViewAdapter(ArrayList<ProductDetail> mArray , Context context)
    {
        mVisibleValues = mArray;
        mContext = context;
        mValues = mArray;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        holder.mProdName.setText(Utils.capitalizeFirstLetter(mVisibleValues.get(position).getTitle()));
        // The percent text comes from Utils using the price and discount strings of the same
        // product.
        holder.mDiscount.setText(Utils.percentOff(mVisibleValues.get(position).getPrice(), mVisibleValues.get(position).getDiscount()));

        // Only the first image is shown, so each product needs at least one entry in getImages.
        Utils.setImageWithCheck(mContext,mVisibleValues.get(position).getImages()[0],holder.mImage);

        // position is captured at bind time, and the context must implement Interfaces.viewProduct
        // or the cast fails on tap.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Interfaces.viewProduct)mContext).viewProduct(mVisibleValues.get(position).getProd_id());
            }
        });

        // The price is parsed to float before display, so "499" shows as " 499.0"; the view stays
        // visible only when a discount exists.
        holder.mOldPrice.setText(" " + Float.parseFloat(mVisibleValues.get(position).getPrice()));
        // A discount that is empty or the text "null" counts as none; otherwise the discount value
        // becomes the displayed price and the original price is struck through.
        if (!mVisibleValues.get(position).getDiscount().equalsIgnoreCase("") && !mVisibleValues.get(position).getDiscount().equalsIgnoreCase("null")) {
            holder.mOldPrice.setVisibility(View.VISIBLE);
            holder.mProdPrice.setText("" + mVisibleValues.get(position).getDiscount());
        } else {
            holder.mOldPrice.setVisibility(View.GONE);
            holder.mProdPrice.setText(" " + mVisibleValues.get(position).getPrice());
        }
        // OR-ing keeps the row's other paint flags, and setting the flag again on a recycled row
        // changes nothing.
        holder.mOldPrice.setPaintFlags(holder.mOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    public int getItemCount()
    {
        return mVisibleValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public final View mView;
        public final ImageView mImage;
        public final TextView mProdName;
        public final TextView mDiscount;
        public final TextView mProdPrice;
        private final TextView mOldPrice;

        public ViewHolder(View view)
        {
            super(view);
            mView = view;
            mProdName = (TextView) view.findViewById(R.id.prod_name);
            mDiscount = (TextView) view.findViewById(R.id.off);
            mProdPrice = (TextView) view.findViewById(R.id.prod_price);
            mImage = (ImageView) view.findViewById(R.id.prod_image);
            mOldPrice = (TextView) view.findViewById(R.id.oldPrice);

        }
    }

    public void setFilter(final int sortType, boolean applyFilter, float range_min, float range_max)
    {
        ArrayList<ProductDetail> mFilteredList = new ArrayList<>();

        // Sort codes: 0 title descending, 1 title ascending, 2 and 3 by price; any other code
        // keeps the order.
        Collections.sort(mValues,new Comparator<ProductDetail>() {
            @Override
            public int compare(ProductDetail lhs, ProductDetail rhs) {
                int returnValue = 0;
                // Code 2 puts higher prices first and 3 lower first; prices compare as floats, so
                // "9" sorts before "10" under code 3, and titles use case-sensitive
                // String.compareTo.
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

        // Products that fail the price-range or stock check are kept anyway when applyFilter is false;
        // the range includes both ends.
        for (int i = 0; i < mValues.size(); i++)
        {
            // Price and stock are parsed for every product even when applyFilter is false, so both
            // must be numeric text.
            float price = Float.parseFloat(mValues.get(i).getPrice());
            boolean inRangeAndInStock = range_min <= price && range_max >= price && Integer.parseInt(mValues.get(i).getStock()) > 0;

            if (inRangeAndInStock || !applyFilter)
                mFilteredList.add(mValues.get(i));
        }
        // Only the visible list is replaced; notifyDataSetChanged then redraws every row from it.
        mVisibleValues = mFilteredList;
        notifyDataSetChanged();
    }

}
