package com.quateno.admin;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quateno.admin.DataBase.ProductDetail;

import java.util.ArrayList;

// SKELETON: to be written.
public class ProdListRecyclerViewAdapter extends RecyclerView.Adapter<ProdListRecyclerViewAdapter.ViewHolder> {
    public ProdListRecyclerViewAdapter(ArrayList<ProductDetail> items, Context context) {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }
}
