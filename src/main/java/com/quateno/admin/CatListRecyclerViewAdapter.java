/*
 * Feeds a vertical RecyclerView whose first row is a banner slider and whose later rows each show
 * one category, so row n shows category n-1 from mValues. The header row builds one slide per
 * banner entry and stores that entry's key and link in the slide's Bundle. When a slide is
 * clicked, onSliderClick reads the link back and opens a category, opens a product, or hands the
 * link to an external viewer. Category rows show either a static drawable (id "-2") or a titled
 * horizontal product list whose clicks go to MainActivity. The Context passed in must be a
 * MainActivity that also implements Interfaces.viewProduct, or those clicks fail with a
 * ClassCastException.
 */
package com.quateno.admin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.quateno.admin.DataBase.BannerObject;
import com.quateno.admin.DataBase.CategoryWithProducts;
import com.quateno.admin.util.Interfaces;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CatListRecyclerViewAdapter extends RecyclerView.Adapter<CatListRecyclerViewAdapter.ViewHolder>
        implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {
    private final ArrayList<CategoryWithProducts> mValues;
    private final Context mContext;
    /**
     * Insertion-ordered, so slides appear in the order the entries were put in the map. Each key
     * is both the slide's description source and the "extra" value in its bundle.
     */
    private LinkedHashMap<String, BannerObject> url_maps;

    public CatListRecyclerViewAdapter(ArrayList<CategoryWithProducts> items, LinkedHashMap<String, BannerObject> url_maps, Context context) {
        mValues = items;
        mContext = context;
        this.url_maps = url_maps;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {

        ViewHolder viewHolder;
        // getItemViewType returns the position itself, so viewType here is a position. Only
        // position 0 gets the header layout, and every other value gets the category row layout.
        if (getItemViewType(viewType) == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rv_main_cat_header, parent, false);

            viewHolder = new ViewHolder(view, 0);

        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_item, parent, false);
            viewHolder = new ViewHolder(view, 1);
        }
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The header row has no backing item, which is why every category row below reads mValues
        // at position - 1.
        if (position == 0) {
            holder.mDemoSlider.setVisibility(View.VISIBLE);
            // Clears earlier slides so that rebinding the header does not add a second copy of
            // every banner.
            holder.mDemoSlider.removeAllSliders();
            for (String name : url_maps.keySet()) {
                DefaultSliderView textSliderView = new DefaultSliderView(mContext);
                // The description is the key cut off one character before its last "n". For the
                // key "Sale n1", lastIndexOf("n") is 5, so substring(0, 4) gives "Sale". A key
                // with no "n" at index 1 or later makes substring throw.
                textSliderView
                        .description(name.substring(0, name.lastIndexOf("n") - 1))
                        .image(Utils.imageUrl(url_maps.get(name).getImage()))
                        .empty(R.drawable.placeholder)
                        .setScaleType(BaseSliderView.ScaleType.FitCenterCrop)
                        .setOnSliderClickListener(this);

                //add your extra information
                textSliderView.bundle(new Bundle());
                // The link stored here is the only thing onSliderClick uses to decide where a tap
                // goes.
                textSliderView.getBundle()
                        .putString("extra", name);
                textSliderView.getBundle()
                        .putString("slider_link", url_maps.get(name).getLink());
                textSliderView.setOnSliderClickListener(this);
                holder.mDemoSlider.addSlider(textSliderView);
            }
        } else {
            // Id "-2" marks a static image row whose image field holds a drawable resource id as
            // text. Integer.parseInt throws if it is not numeric.
            if (mValues.get(position - 1).get_cId().equalsIgnoreCase("-2")) {
                holder.catContainer.setVisibility(View.GONE);
                holder.imageContainer.setVisibility(View.VISIBLE);
                holder.image_static.setBackgroundResource(Integer.parseInt(mValues.get(position - 1).get_cImage()));
            } else {
                // A category with a null or empty product list has its whole row hidden instead of
                // showing an empty strip.
                if (mValues.get(position - 1).get_cListProd() != null && mValues.get(position - 1).get_cListProd().size() > 0) {
                    holder.catContainer.setVisibility(View.VISIBLE);
                    holder.mCatName.setText(mValues.get(position - 1).get_cName());
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
                    mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    holder.mContentView.setLayoutManager(mLayoutManager);
                    if (position != 1)
                        holder.mContentView.setAdapter(new ProdListRecyclerViewAdapterLimited(mValues.get(position - 1).get_cListProd(), mContext));
                    else
                        holder.mContentView.setAdapter(new ProdListRecyclerViewAdapter(mValues.get(position - 1).get_cListProd(), mContext));
                    holder.mContentView.setAdapter(new ProdListRecyclerViewAdapterLimited(mValues.get(position - 1).get_cListProd(), mContext));
                    // Both "view all" and the category name open the same category. The listeners
                    // capture the bound position, so they read the item that was at position - 1
                    // when bound.
                    holder.mViewAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.log("category id", mValues.get(position - 1).get_cId());
                            ((MainActivity) mContext).onClickparentCat(mValues.get(position - 1).get_cId());
                        }
                    });
                    holder.mCatName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MainActivity) mContext).onClickparentCat(mValues.get(position - 1).get_cId());
                        }
                    });
                } else
                    holder.catContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView only recycles a holder into the
        // same position it was created for.
        return position;
    }

    @Override
    public int getItemCount() {
        // One extra row for the banner header.
        return mValues.size() + 1;
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Slides without a link do nothing when tapped.
        if (slider.getBundle().getString("slider_link") != null) {
            Log.e("slider", slider.getBundle().getString("slider_link"));
            String sliderStart = "";
            String sliderLink = slider.getBundle().getString("slider_link");
            // "category" is tested before "product", so a link containing both words opens a
            // category.
            if (sliderLink.contains("category")) {
                // The id is the text after "category/" up to the next "/", with the link's last
                // character dropped first. For "/category/12/shoes/", the slice is "12/shoes" and
                // split gives "12".
                sliderStart = sliderLink.substring(sliderLink.indexOf("category") + "category/".length(), sliderLink.length() - 1);
                String catId = sliderStart.split("/")[0];
                ((MainActivity) mContext).onClickparentCat(catId);
            } else if (sliderLink.contains("product")) {
                // Same slicing as for categories. "/product/77/" slices to "77", which becomes the
                // product id.
                sliderStart = sliderLink.substring(sliderLink.indexOf("product") + "product/".length(), sliderLink.length() - 1);
                String productId = sliderStart.split("/")[0];
                ((Interfaces.viewProduct) mContext).viewProduct(productId);
            } else if (!sliderLink.contains("/home")) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sliderLink));
                    mContext.startActivity(browserIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The three page-change callbacks are required by ViewPagerEx.OnPageChangeListener, and page
     * changes need no handling here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Only the views for its type are looked up. A header holder leaves the category fields null,
     * and a category holder leaves mDemoSlider null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        private SliderLayout mDemoSlider;
        private TextView mCatName;
        private TextView mViewAll;
        private ImageView image_static;
        private RecyclerView mContentView;
        LinearLayout catContainer, imageContainer;

        public ViewHolder(View view, int type) {
            super(view);
            mView = view;

            // The slider is configured once per holder. It uses a zoom-out transition, a
            // bottom-centre indicator, a 5000 ms auto-advance duration and the adapter as page
            // listener.
            if (type == 0) {
                mDemoSlider = (SliderLayout) mView.findViewById(R.id.slider);
                mDemoSlider.setPresetTransformer(SliderLayout.Transformer.ZoomOutSlide);
                mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                mDemoSlider.setCustomAnimation(new DescriptionAnimation());
                mDemoSlider.setDuration(5000);
                mDemoSlider.addOnPageChangeListener(CatListRecyclerViewAdapter.this);
            } else {
                mCatName = (TextView) view.findViewById(R.id.catName);
                mContentView = (RecyclerView) view.findViewById(R.id.catItems);
                mViewAll = (TextView) view.findViewById(R.id.viewAll);
                catContainer = (LinearLayout) view.findViewById(R.id.cat_container);
                imageContainer = (LinearLayout) view.findViewById(R.id.image_container);
                image_static = (ImageView) view.findViewById(R.id.image_static);
            }
        }
    }
}
