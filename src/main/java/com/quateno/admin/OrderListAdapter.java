/*
 * Shows order records as list rows with an id, a status icon, a status label, the payment method
 * and a total that carries a currency read from preferences. Two Filter subclasses narrow what is
 * shown. One keeps orders whose server id plus email contains every space-separated search word.
 * The other keeps orders whose status equals the given text, ignoring case. mDataSet keeps the
 * full list handed in, and mVisibleDataSet holds what getCount and getView read. Each filter entry
 * point first points the visible list back at the full list, and both filters read the full list,
 * so a new search always starts from every order rather than from the previous result.
 */
package com.quateno.admin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends ArrayAdapter<com.quateno.admin.DataBase.Orders> {
    private ItemFilter mFilter = new ItemFilter();
    private ItemFilterType mFilterType = new ItemFilterType();
    /**
     * Full list as passed to the constructor, kept as the same instance, so the caller's later
     * changes to that list show up here.
     */
    private ArrayList<com.quateno.admin.DataBase.Orders> mDataSet = new ArrayList<com.quateno.admin.DataBase.Orders>();
    /**
     * What the ListView actually sees; the filters replace this reference with a new list when
     * their results are published.
     */
    private ArrayList<com.quateno.admin.DataBase.Orders> mVisibleDataSet = new ArrayList<com.quateno.admin.DataBase.Orders>();
    private final Activity context;
    private final String local_currency;
    private final SharedPreferences sp;


    public OrderListAdapter(Activity context, ArrayList<com.quateno.admin.DataBase.Orders> mList) {
        // Rows and their count come from the overridden getView and getCount, so ArrayAdapter's
        // own item storage stays empty and is never read here.
        super(context, R.layout.order_list_row, mList.size());
        this.context = context;
        mDataSet = mList;
        // Both fields start out pointing at the same list, so with no filter applied every order
        // is visible.
        mVisibleDataSet = mList;
        sp =context.getSharedPreferences("Users", Context.MODE_PRIVATE);
        // The currency is read once here; a later change to the preference is only picked up when
        // a new adapter is built.
        local_currency=sp.getString("local_currency", "");
    }


    /**
     * A fresh row is inflated on every call and the recycled view is ignored, which is why the
     * ViewHolder lint check is suppressed.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.order_list_row, null, true);

        TextView order_id_txt = (TextView) rowView.findViewById(R.id.order_id);
        TextView order_status_txt = (TextView) rowView.findViewById(R.id.order_status);
        TextView pay_status_txt = (TextView) rowView.findViewById(R.id.pay_status);
        TextView price_text_txt = (TextView) rowView.findViewById(R.id.order_price);
        ImageView status = (ImageView) rowView.findViewById(R.id.status_image);


        // Status text is matched ignoring case. "processing" and "payment_pending" share one icon,
        // and both cancel states share another; any other status keeps whatever image the row
        // layout declares.
        if (mVisibleDataSet.get(position).getOrderstatus().equalsIgnoreCase("initiated"))
            status.setImageResource(R.drawable.initiate);
        else if (mVisibleDataSet.get(position).getOrderstatus().equalsIgnoreCase("completed"))
            status.setImageResource(R.drawable.checkmark);
        else if (mVisibleDataSet.get(position).getOrderstatus().equalsIgnoreCase("processing"))
            status.setImageResource(R.drawable.process);
        else if (mVisibleDataSet.get(position).getOrderstatus().equalsIgnoreCase("payment_pending"))
            status.setImageResource(R.drawable.process);
        else if (mVisibleDataSet.get(position).getOrderstatus().equalsIgnoreCase("dispatched"))
            status.setImageResource(R.drawable.delivery_van);
        else if (mVisibleDataSet.get(position).getOrderstatus().equalsIgnoreCase("cancelled")
                || mVisibleDataSet.get(position).getOrderstatus().equalsIgnoreCase("cancel-request"))
            status.setImageResource(R.drawable.cancel_btn);


        order_id_txt.setText("# " + mVisibleDataSet.get(position).getOid());
        order_status_txt.setText(Utils.capitalizeFirstLetter(mVisibleDataSet.get(position).getOrderstatus()));
        pay_status_txt.setText(Utils.capitalizeFirstLetter(mVisibleDataSet.get(position).getPaymethod()));
        // The total is shown as stored, after the currency text and a space, with no number
        // formatting.
        price_text_txt.setText(local_currency + " " + mVisibleDataSet.get(position).getTotalorder());

        return rowView;
    }

    @Override
    public int getCount() {
        return mVisibleDataSet.size();
    }

    /**
     * Filter.filter runs performFiltering on a worker thread and publishResults on the UI thread,
     * so the visible list changes some time after this call returns.
     */
    public void setFilter(String filterText) {
        filterText = filterText.toLowerCase();
        // Every order shows until the filtered result is published; the list is told at once.
        mVisibleDataSet = mDataSet;
        notifyDataSetChanged();
        mFilter.filter(filterText);
    }

    public void setFilterType(String filterText) {
        filterText = filterText.toLowerCase();
        mVisibleDataSet = mDataSet;
        notifyDataSetChanged();
        mFilterType.filter(filterText);
    }

    class ItemFilterType extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final List<com.quateno.admin.DataBase.Orders> list = mDataSet;
            int count = list.size();

            final ArrayList<com.quateno.admin.DataBase.Orders> nlist = new ArrayList<com.quateno.admin.DataBase.Orders>(count);

            // An empty constraint copies every order, so passing "" clears the status filter.
            if (filterString.equalsIgnoreCase("")) {
                for (int i = 0; i < count; i++) {
                    nlist.add(list.get(i));
                }
            } else {
                for (int i = 0; i < count; i++) {
                    // Only whole-status matches count: "Completed" matches a "completed" order but
                    // "complete" does not.
                    if (list.get(i).getOrderstatus().equalsIgnoreCase(filterString))
                        nlist.add(list.get(i));
                }
            }
            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the visible list is swapped; mDataSet is left as it was, so a later reset can
            // still restore every order.
            mVisibleDataSet = (ArrayList<com.quateno.admin.DataBase.Orders>) results.values;
            notifyDataSetChanged();
        }

    }

    class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            String filterString = constraint.toString().toLowerCase();
            String[] filterWords;

            // A query such as "1042 mail" becomes the words "1042" and "mail". Repeated spaces
            // give empty words, and since every string contains "", those words match any order.
            if (filterString.contains(" ")) {
                filterWords = filterString.split(" ");
            } else {
                filterWords = new String[1];
                filterWords[0] = filterString;
            }

            FilterResults results = new FilterResults();

            final List<com.quateno.admin.DataBase.Orders> list = mDataSet;
            int count = list.size();

            final ArrayList<com.quateno.admin.DataBase.Orders> nlist = new ArrayList<com.quateno.admin.DataBase.Orders>(count);

            String filterableString;
            Boolean toAdd;
            for (int i = 0; i < count; i++) {
                filterableString = list.get(i).getServerid() + " " + list.get(i).getEmail();
                toAdd = true;
                for (int p = 0; p < filterWords.length; p++) {
                    // Every word must appear, so the loop ANDs the checks. "104 mail" keeps the
                    // order above, while "104 zz" drops it. An empty query is one empty word and
                    // keeps all orders.
                    toAdd &= filterableString.toLowerCase().contains(filterWords[p]);
                }

                if (toAdd)
                    nlist.add(list.get(i));
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The filtered list becomes the visible list, and notifyDataSetChanged makes the
            // ListView call getCount and getView again.
            mVisibleDataSet = (ArrayList<com.quateno.admin.DataBase.Orders>) results.values;
            notifyDataSetChanged();
        }

    }


}
