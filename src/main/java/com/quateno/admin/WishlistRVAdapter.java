/*
 * Binds a list of ProductDetail records into wishlist cards that show the title, the current
 * price, a struck-through original price, the percent off and the first image. Card taps and the
 * card menu reach the host by casting the Context to Interfaces.viewProduct and RemoveItem. Cards
 * are drawn from mVisibleValues. mValues starts as that very same list, and setFilter sorts
 * mValues in place, then replaces mVisibleValues with a new filtered list. Because the sort works
 * on the list passed in, it also reorders the caller's list.
 */
package com.quateno.admin;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.util.Interfaces;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class WishlistRVAdapter extends RecyclerView.Adapter<WishlistRVAdapter.ViewHolder> {

    /**
     * What the grid shows; getItemCount and every bind read from it.
     */
    private ArrayList<ProductDetail> mVisibleValues;
    private ArrayList<ProductDetail> mValues;
    private final Context mContext;
    private final SharedPreferences sp;
    /**
     * Read once at construction; with no stored currency each price is shown after a lone leading
     * space.
     */
    private final String local_currency;
    private final DatabaseHandler dbh;
    private PopupMenu popup;


    public WishlistRVAdapter(ArrayList<ProductDetail> mVisibleValues, Context activity) {
        this.mVisibleValues = mVisibleValues;
        this.mContext = activity;
        this.mValues = mVisibleValues;
        sp = activity.getSharedPreferences("Users", Context.MODE_PRIVATE);
        local_currency = sp.getString("local_currency", "");
        dbh = new DatabaseHandler(activity);

    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_item_wishlist, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mProdName.setText(Utils.capitalizeFirstLetter(mVisibleValues.get(position).getTitle()));

        // A discount holding the text null means no sale, so only the price shows. Otherwise the
        // discount is the price paid and the listed price appears struck through: price 500 with
        // discount 400 puts 400 in prod_price and 500 in oldPrice.
        if (mVisibleValues.get(position).getDiscount().equalsIgnoreCase("null")) {
            holder.mOldPrice.setVisibility(View.GONE);
            holder.mProdPrice.setText(local_currency + " " + mVisibleValues.get(position).getPrice());
        } else {
            holder.mOldPrice.setVisibility(View.VISIBLE);
            holder.mProdPrice.setText(local_currency + " " + mVisibleValues.get(position).getDiscount());
            holder.mOldPrice.setText(local_currency + " " + mVisibleValues.get(position).getPrice());
        }
        // The flag is added on every bind; while oldPrice is hidden it has no visible effect.
        holder.mOldPrice.setPaintFlags(holder.mOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        holder.mDiscount.setText(Utils.percentOff(mVisibleValues.get(position).getPrice(), mVisibleValues.get(position).getDiscount()));
        // Only the first image is used, so each product needs a non-empty images array; the
        // launcher icon shows while loading and icon_no_image on failure.
        Picasso.with(mContext).load(Utils.imageUrl(mVisibleValues.get(position).getImages()[0])).error(R.drawable.icon_no_image).placeholder(R.mipmap.ic_launcher).into(holder.mImage);
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap checks the local database copy of the product. The detail screen opens
                // only when that copy has a category that is neither null nor the text null;
                // otherwise a toast is shown.
                ProductDetail product = dbh.getProduct(mVisibleValues.get(position).getProd_id());
                if (product.getCategory() != null && !product.getCategory().equalsIgnoreCase("null")) {
                    ((Interfaces.viewProduct) mContext).viewProduct(mVisibleValues.get(position).getProd_id());
                } else {
                    Utils.showToast("Product not available now", mContext);
                }
            }
        });

        holder.imgOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup = new PopupMenu(mContext, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.whishlist_item_menu, popup.getMenu());
                // Only the first menu item is wired; it passes the product id and the position
                // this holder was bound at to the host's removeItem.
                popup.getMenu().getItem(0).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        ((RemoveItem) mContext).removeItem(mVisibleValues.get(position).getProd_id(), position);
                        return true;
                    }
                });
                popup.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mVisibleValues.size();
    }

    public interface RemoveItem {
        void removeItem(String prodID, int pos);

    }

    /**
     * Finds each card's views once so that binds only set values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mImage;
        public final TextView mProdPrice;
        public final TextView mProdName;
        public final TextView mOldPrice;
        public final TextView mDiscount;
        public final ImageView imgOptions;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mProdName = (TextView) view.findViewById(R.id.prod_name);
            mOldPrice = (TextView) view.findViewById(R.id.oldPrice);
            mDiscount = (TextView) view.findViewById(R.id.off);
            mProdPrice = (TextView) view.findViewById(R.id.prod_price);
            mImage = (ImageView) view.findViewById(R.id.prod_image);
            imgOptions = (ImageView) view.findViewById(R.id.imageViewOptions);
        }

    }

    public void setFilter(final int sortType, final boolean excludeOutOfStock, final float minPrice, final float maxPrice) {
        ArrayList<ProductDetail> filtered = new ArrayList<>();
        // sortType 0 sorts by title A to Z, 1 by title Z to A, 2 by price low to high and 3 by
        // price high to low. Any other value treats every pair as equal, and since
        // Collections.sort is stable the order stays as it was.
        Collections.sort(mValues, new Comparator<ProductDetail>() {
            @Override
            public int compare(ProductDetail lhs, ProductDetail rhs) {
                int diff = 0;
                String lhsPrice, rhsPrice;
                // The price compared is the discount when one is set, otherwise the listed price;
                // either string must parse as a float.
                lhsPrice = lhs.getDiscount().equalsIgnoreCase("null") ? lhs.getPrice()
                        : lhs.getDiscount();
                rhsPrice = rhs.getDiscount().equalsIgnoreCase("null") ? rhs.getPrice()
                        : rhs.getDiscount();

                if (sortType == 0) {
                    diff = lhs.getTitle().compareTo(rhs.getTitle());
                } else if (sortType == 1) {
                    diff = rhs.getTitle().compareTo(lhs.getTitle());
                } else if (sortType == 3) {
                    diff = Float.compare(Float.parseFloat(rhsPrice), Float.parseFloat(lhsPrice));
                } else if (sortType == 2) {
                    diff = Float.compare(Float.parseFloat(lhsPrice), Float.parseFloat(rhsPrice));
                }
                return diff;
            }
        });
        float currPrice;
        for (int i = 0; i < mValues.size(); i++) {
            currPrice = Float.parseFloat(mValues.get(i).getPrice());
            // The range test uses the listed price, not the discount, and both ends are inclusive:
            // with min 100 and max 500, a price of 500 stays and 500.5 is dropped.
            if (minPrice <= currPrice && maxPrice >= currPrice) {
                boolean stock = true;
                if (excludeOutOfStock) {
                    // Stock must parse as an int; zero or a negative count is out of stock.
                    if (Integer.parseInt(mValues.get(i).getStock()) <= 0) {
                        stock = false;
                    }
                }
                if (stock)
                    filtered.add(mValues.get(i));
            }
        }
        // filtered is a new list, so mValues keeps every product and a later call can widen the
        // filter again.
        mVisibleValues = filtered;
        notifyDataSetChanged();
    }
}
