/*
 * Binds ProductDetail items to product cards in a RecyclerView. onBindViewHolder parses the price
 * and the discount to choose between a single price and a discounted layout. A click calls back
 * into the hosting context, which must implement Interfaces.viewProduct.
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

/**
 * Product cards of the category grid: image, name, price (the discounted one when there is one)
 * with the old price struck through and the percent off. A tap opens the product.
 */
public class ProdListRecyclerViewAdapter extends RecyclerView.Adapter<ProdListRecyclerViewAdapter.ViewHolder> {
    /**
     * The caller's list itself; getItemCount reads its size directly, so the caller must notify
     * the adapter after changing it.
     */
    private final ArrayList<ProductDetail> mValues;
    private final Context mContext;
    private final String local_currency;

    public ProdListRecyclerViewAdapter(ArrayList<ProductDetail> items, Context context) {
        mValues = items;
        mContext = context;
        // Read once at construction, so a currency changed later shows only in a newly built
        // adapter.
        local_currency = context.getSharedPreferences("Users", Context.MODE_PRIVATE).getString("local_currency", "");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ProductDetail product = mValues.get(position);
        holder.mProdName.setText(product.getTitle());
        String[] images = product.getImages();
        // Passes an empty address when there are no images and leaves that case to
        // Utils.setImageWithCheck.
        Utils.setImageWithCheck(mContext, images == null || images.length == 0 ? "" : images[0], holder.mImage);
        float price = parse(product.getPrice());
        float discounted = parse(product.getDiscount());
        // Only a positive discount below the price counts. For example, price "500" with discount
        // "400" shows 400 and strikes through 500; discount "null" parses to 0 and shows 500
        // alone; discount "600" also shows 500 alone.
        if (discounted > 0 && discounted < price) {
            holder.mProdPrice.setText(local_currency + " " + product.getDiscount());
            holder.mOldPrice.setText(local_currency + " " + product.getPrice());
            // Recycled holders keep their earlier state, so both branches set each view's
            // visibility explicitly; the strike flag stays on the old-price view, but the else
            // branch hides that view.
            holder.mOldPrice.setPaintFlags(holder.mOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.mOff.setText(Utils.percentOff(product.getPrice(), product.getDiscount()));
            holder.mOldPrice.setVisibility(View.VISIBLE);
            holder.mOff.setVisibility(View.VISIBLE);
        } else {
            holder.mProdPrice.setText(local_currency + " " + product.getPrice());
            holder.mOldPrice.setVisibility(View.GONE);
            holder.mOff.setVisibility(View.GONE);
        }
        // The cast throws ClassCastException at click time if the context does not implement
        // Interfaces.viewProduct.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Interfaces.viewProduct) mContext).viewProduct(product.getProd_id());
            }
        });
    }

    /**
     * The price as a number, 0 when there is none ("null") or it can not be read.
     */
    private static float parse(String price) {
        // Float.parseFloat throws both on null and on text such as "null", and each case becomes
        // 0.
        try {
            return Float.parseFloat(price);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mImage;
        public final TextView mProdName, mProdPrice, mOldPrice, mOff;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mImage = (ImageView) view.findViewById(R.id.prod_image);
            mProdName = (TextView) view.findViewById(R.id.prod_name);
            mProdPrice = (TextView) view.findViewById(R.id.prod_price);
            mOldPrice = (TextView) view.findViewById(R.id.oldPrice);
            mOff = (TextView) view.findViewById(R.id.off);
        }
    }
}
