package com.quateno.admin;

import android.content.Context;
import android.view.ViewGroup;

import com.quateno.admin.DataBase.ProductDetail;

import java.util.ArrayList;

/**
 * The same product cards for a home row: at most MAX_ITEMS of them, each of a fixed width so that
 * several fit side by side in the horizontal row.
 */
public class ProdListRecyclerViewAdapterLimited extends ProdListRecyclerViewAdapter {
    private static final int MAX_ITEMS = 6;
    private static final int CARD_WIDTH_DP = 150;

    public ProdListRecyclerViewAdapterLimited(ArrayList<ProductDetail> items, Context context) {
        super(items, context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        holder.mView.getLayoutParams().width = (int) (CARD_WIDTH_DP * parent.getResources().getDisplayMetrics().density);
        return holder;
    }

    @Override
    public int getItemCount() {
        return Math.min(super.getItemCount(), MAX_ITEMS);
    }
}
