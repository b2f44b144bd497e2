/*
 * Shows a product's images full screen in a swipeable pager of zoomable views. onCreate copies
 * image url pairs from the static arrays on ProductDetailActivity and keeps only pairs whose
 * description image is usable. TouchImageAdapter builds one page per kept pair, loading the zoom
 * image and falling back to the description image at the same index. The title comes from the
 * local database entry for the id extra, and the pos extra picks the opening page, 0 when absent.
 */
package com.quateno.admin;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.util.ExtendedViewPager;
import com.quateno.admin.util.TouchImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ZoomImageActivity extends AppCompatActivity {
    private ProgressBar progressBar;
    /**
     * Kept in step with zoomImages: index i in each list belongs to the same image.
     */
    ArrayList<String> descriptionImages = new ArrayList<>();
    ArrayList<String> zoomImages = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_image);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        ExtendedViewPager mExtendedViewPager = (ExtendedViewPager) findViewById(R.id.container);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        for (int i = 0; i < ProductDetailActivity.mainProductDescImages.length; i++) {
            // A pair is kept only if its description entry is neither empty nor the text null.
            // Both lists are added to together so indices stay aligned: description a, null, c
            // with zoom A, B, C leaves a, c and A, C. mainProductZoomImages must be at least as
            // long as the description array.
            if (!ProductDetailActivity.mainProductDescImages[i].equalsIgnoreCase("null") && !ProductDetailActivity.mainProductDescImages[i].isEmpty()) {
                descriptionImages.add(ProductDetailActivity.mainProductDescImages[i]);
                zoomImages.add(ProductDetailActivity.mainProductZoomImages[i]);
            }
        }

        // Set after the lists are filled, since getCount reads their size.
        mExtendedViewPager.setAdapter(new TouchImageAdapter());

        String prodId = getIntent().getStringExtra("id");
        DatabaseHandler databaseHandler = new DatabaseHandler(this);
        ProductDetail pc = databaseHandler.getProduct(prodId);
        String prod_name = pc.getTitle();

        getSupportActionBar().setTitle(prod_name);

        // pos counts pages in the kept list, not indices into the static arrays.
        mExtendedViewPager.setCurrentItem(getIntent().getIntExtra("pos", 0));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Small helper class to manage view pager adapter
     */
    class TouchImageAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            return descriptionImages.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            // A fresh view for each page; nothing is recycled, and destroyItem removes it again.
            final TouchImageView imageView = new TouchImageView(container.getContext());
            Picasso.with(ZoomImageActivity.this)
                    .load(zoomImages.get(position)).error(R.drawable.icon_no_image).placeholder(R.drawable.placeholder)
                    .into(imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // Fall back to the description image when no zoom image loads
                            Picasso.with(ZoomImageActivity.this)
                                    .load(descriptionImages.get(position)).error(R.drawable.icon_no_image).placeholder(R.drawable.placeholder)
                                    .into(imageView, new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {

                                        }

                                        @Override
                                        public void onError() {
                                            // Reached only when both the zoom image and the
                                            // description image fail.
                                            Utils.showToast("No zoom image available", ZoomImageActivity.this);
                                        }
                                    });
                        }
                    });

            // instantiateItem must add its view to the container itself; returning that same view
            // lets isViewFromObject match it by identity.
            container.addView(imageView, ViewPager.LayoutParams.MATCH_PARENT,
                    ViewPager.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
