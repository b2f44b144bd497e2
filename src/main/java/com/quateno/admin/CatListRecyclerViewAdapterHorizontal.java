/*
 * Binds a flat list of categories, with no header row, into items inflated from a horizontal item
 * layout. A category whose id is "-2" shows a static drawable whose resource id is stored as text
 * in its image field. Any other category is filled in only when its featured flag is "true" and it
 * has an image that is neither null nor the text "null". In that case its image and its name both
 * open the category through MainActivity. Categories that fail these checks have no views changed
 * during binding. The Context passed in must be a MainActivity for the clicks to work.
 */
package com.quateno.admin;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateno.admin.DataBase.CategoryWithProducts;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class CatListRecyclerViewAdapterHorizontal extends RecyclerView.Adapter<CatListRecyclerViewAdapterHorizontal.ViewHolder> {
    private final ArrayList<CategoryWithProducts> mValues;
    private final Context mContext;

    public CatListRecyclerViewAdapterHorizontal(ArrayList<CategoryWithProducts> items, Context context) {
        mValues = items;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {

        ViewHolder viewHolder;
        getItemViewType(viewType);
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_item_horizontal, parent, false);
        viewHolder = new ViewHolder(view, 1);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Integer.parseInt on the image field throws if a "-2" row holds anything other than a
        // numeric resource id.
        if (mValues.get(position).get_cId().equalsIgnoreCase("-2")) {
            holder.catContainer.setVisibility(View.GONE);
            holder.imageContainer.setVisibility(View.VISIBLE);
            holder.image_static.setBackgroundResource(Integer.parseInt(mValues.get(position).get_cImage()));
        } else {
            // The flag is compared as text, case-insensitively, so "TRUE" also counts as featured.
            if (mValues.get(position).get_cIsFeat() != null && mValues.get(position).get_cIsFeat().equalsIgnoreCase("true")) {
                // The literal string "null" is treated the same as a missing image.
                if (mValues.get(position).get_cImage() != null && !mValues.get(position).get_cImage().equalsIgnoreCase("null")) {
                    holder.imageContainer.setVisibility(View.VISIBLE);
                    holder.mCatName.setVisibility(View.VISIBLE);
                    holder.mCatName.setText(mValues.get(position).get_cName());
                    Utils.setImageWithCheck(mContext, mValues.get(position).get_cImage(), holder.image_static);
                    // The listener captures the bound position and reads mValues at click time, so
                    // it opens whichever category is then at that index.
                    holder.image_static.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.log("category id", mValues.get(position).get_cId());
                            ((MainActivity) mContext).onClickparentCat(mValues.get(position).get_cId());
                        }
                    });
                    holder.mCatName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MainActivity) mContext).onClickparentCat(mValues.get(position).get_cId());
                        }
                    });
                }
            }
        }


    }

    @Override
    public int getItemViewType(int position) {
        // The position is returned as the view type, but onCreateViewHolder inflates the same
        // layout whatever type it gets.
        return position;
    }

    @Override
    public int getItemCount() {
        // One item per category, because this adapter has no header row.
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        private TextView mCatName;
        private TextView mViewAll;
        private RoundedImageView image_static;
        LinearLayout catContainer, imageContainer;

        /**
         * The type argument is not used, and all views are looked up every time.
         */
        public ViewHolder(View view, int type) {
            super(view);
            mView = view;
            mCatName = (TextView) view.findViewById(R.id.catName);
            mViewAll = (TextView) view.findViewById(R.id.viewAll);
            catContainer = (LinearLayout) view.findViewById(R.id.cat_container);
            imageContainer = (LinearLayout) view.findViewById(R.id.image_container);
            image_static = (RoundedImageView) view.findViewById(R.id.image_static);

        }
    }
}
