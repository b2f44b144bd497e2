/*
 * Builds one row for each product in an order's cart. A row shows the name and image, the original
 * and discounted totals for the quantity, the quantity itself, the chosen variant values, any
 * upsell statement and any option surcharge. Tapping the options text opens a dialog that reads
 * the product's options JSON and adds one row per option, laid out according to the option type.
 * The number of rows comes from mProducts, not from ArrayAdapter's own storage. Prices arrive as
 * strings and go through Float.parseFloat every time a row is drawn, so a price string that is not
 * a number throws inside getView. indexOfProduct returns the row index of a product matched by id and,
 * when one is given, by variant.
 */
package com.quateno.admin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateno.admin.DataBase.CartProduct;
import com.quateno.admin.util.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderProductListViewAdapter extends ArrayAdapter<String> {

    private final Activity context;
    private ArrayList<CartProduct> mProducts;
    private final String local_currency;
    private final SharedPreferences sp;


    public OrderProductListViewAdapter(Activity context, ArrayList<CartProduct> products) {
        // No items are handed to the superclass; the overridden getCount and getView supply the
        // rows from mProducts.
        super(context, R.layout.order_item);
        this.context=context;
        mProducts = products;
        sp =context.getSharedPreferences("Users", Context.MODE_PRIVATE);
        // The currency is read once here and placed before every amount in the rows.
        local_currency=sp.getString("local_currency", "");

    }

    public int getCount() {
        return mProducts.size();
    }


    public View getView(final int position,View view,ViewGroup parent) {
        LayoutInflater inflater=context.getLayoutInflater();
        View rowView=inflater.inflate(R.layout.order_item, null,true);

        TextView name_txt=(TextView)rowView.findViewById(R.id.name);
        TextView oldprice_txt=(TextView)rowView.findViewById(R.id.oldprice);
        TextView price_txt=(TextView)rowView.findViewById(R.id.price);
        TextView quantity_txt=(TextView)rowView.findViewById(R.id.quantity);
        ImageView image=(ImageView)rowView.findViewById(R.id.image);
        TextView tvVariantDetail = (TextView) rowView.findViewById(R.id.tvVariantDetail);
        final TextView tvOptionDetail = (TextView) rowView.findViewById(R.id.tvOptionDetail);
        LinearLayout optionLayout = (LinearLayout) rowView.findViewById(R.id.option_view);
        final TextView upsellTv=(TextView)rowView.findViewById(R.id.upsellTv);
        TextView extraCharges=(TextView) rowView.findViewById(R.id.xtra_charges);


        Utils.setImageWithCheck(context, mProducts.get(position).getImage(), image);


        name_txt.setText(Utils.capitalizeFirstLetter(mProducts.get(position).getName()));
        // This text is always either replaced or hidden by the discount check that follows; the
        // strike-through flag set next is what stays.
        oldprice_txt.setText(local_currency+" "+Float.parseFloat(mProducts.get(position).getPrice()));
        // OR-ing in the strike-through flag keeps any paint flags the layout already set.
        oldprice_txt.setPaintFlags(oldprice_txt.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);


        // The literal text "null", or none, marks a product with no discount. With price "100", discounted
        // price "80" and quantity 2, the struck-out text shows 200.0 and the price shows 160.0.
        if(mProducts.get(position).getDiscountedPrice().equalsIgnoreCase("null") || mProducts.get(position).getDiscountedPrice().isEmpty()){
            oldprice_txt.setVisibility(View.GONE);
            price_txt.setText(local_currency+ " " + Float.parseFloat(mProducts.get(position).getPrice())*mProducts.get(position).getQuantity());
        }else {
            oldprice_txt.setVisibility(View.VISIBLE);
            oldprice_txt.setText(local_currency+ " " + Float.parseFloat(mProducts.get(position).getPrice())*mProducts.get(position).getQuantity());
            price_txt.setText(local_currency+ " " + Float.parseFloat(mProducts.get(position).getDiscountedPrice())*mProducts.get(position).getQuantity());
        }


        // A quantity of -1 shows just the label "Qty" without a number.
        if (mProducts.get(position).getQuantity()==-1)
        {
            quantity_txt.setText("Qty");
        }else {
            quantity_txt.setText("Qty: "+mProducts.get(position).getQuantity().toString());
        }


        String variantText = "";

        // Variant values appear only when the variant id is non-null, not empty and not "-1". Each
        // option value is skipped when it is empty or "null", so "Red", "" and "L" give "Red, L".
        if (mProducts.get(position).getVariantId() != null &&
                !mProducts.get(position).getVariantId().equalsIgnoreCase("") &&
                !mProducts.get(position).getVariantId().equalsIgnoreCase("-1")) {
            if (!mProducts.get(position).getVariantOption1Value().equalsIgnoreCase("") &&
                    !mProducts.get(position).getVariantOption1Value().equalsIgnoreCase("null"))
                variantText = variantText + mProducts.get(position).getVariantOption1Value();
            if (!mProducts.get(position).getVariantOption2Value().equalsIgnoreCase("") &&
                    !mProducts.get(position).getVariantOption2Value().equalsIgnoreCase("null"))
                variantText = variantText + (variantText.isEmpty() ? "" : ", ") + mProducts.get(position).getVariantOption2Value();
            if (!mProducts.get(position).getVariantOption3Value().equalsIgnoreCase("") &&
                    !mProducts.get(position).getVariantOption3Value().equalsIgnoreCase("null"))
                variantText = variantText + (variantText.isEmpty() ? "" : ", ") + mProducts.get(position).getVariantOption3Value();

            tvVariantDetail.setText(variantText);
        } else {
            tvVariantDetail.setVisibility(View.GONE);
        }

        // Option text of two characters or fewer, such as "[]", hides the options row.
        if (mProducts.get(position).getOptions().length() > 2) {
            optionLayout.setVisibility(View.VISIBLE);
        } else {
            optionLayout.setVisibility(View.GONE);
        }

        // The listener uses the final position captured from this getView call, so it opens the
        // options of the product this row was built for.
        tvOptionDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptionsPopup(mProducts.get(position).getOptions());
            }
        });


        for (int m = 0; m< Constants.catList.size(); m++) {

            if (mProducts.get(position).getCatID().contains(Constants.catList.get(m))) {

            }
        }

        Utils.log("upsell statement",mProducts.get(position).getUpsellStatement());

        // The statement is logged just above and shown only when it is non-empty.
        if(!mProducts.get(position).getUpsellStatement().equalsIgnoreCase("")){
            upsellTv.setVisibility(View.VISIBLE);
            upsellTv.setText(mProducts.get(position).getUpsellStatement());
        }else {
            upsellTv.setVisibility(View.GONE);
        }


        // This check runs after the discount check, so a positive wholesale price overrides the
        // price text set there. A wholesale price of 90 with quantity 3 and 10 percent shows 270
        // followed by "(10%) off".
        if(mProducts.get(position).getWs_discounted_price()>0){
            price_txt.setText(local_currency+ " " + (mProducts.get(position).getWs_discounted_price())*mProducts.get(position).getQuantity() + " (" + mProducts.get(position).getWs_discount_percent() + "%) off");
            oldprice_txt.setVisibility(View.GONE);
        }

        /**
         * set extra charges
         */
        if(!mProducts.get(position).getOption_price().isEmpty() && Float.parseFloat(mProducts.get(position).getOption_price())>0){
            // The isEmpty check runs first, so an empty string never reaches parseFloat. The
            // surcharge is multiplied by quantity, so 15 with quantity 2 shows 30.0.
            extraCharges.setVisibility(View.VISIBLE);
            extraCharges.setText("Extra charges: "+" " + local_currency+ " " + Float.parseFloat(mProducts.get(position).getOption_price())*mProducts.get(position).getQuantity());

        }else{
            extraCharges.setVisibility(View.GONE);
        }


        return rowView;
    }

    /**
     * Expects a JSON array whose elements each hold an "option" object with "name" and "type". The
     * shape of "value" depends on the type: an object with "text" for select and radio, an array
     * of such objects for checkbox, an image reference for file, and plain text otherwise.
     */
    private void showOptionsPopup(String options) {
        // Build the options dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.options_orderlist_popup, null);
        // Option rows are added to this container in array order.
        LinearLayout long_options_list = (LinearLayout) view.findViewById(R.id.main_container);

        try {
            JSONArray optionsArray = new JSONArray(options);

            for (int v = 0; v < optionsArray.length(); v++) {
                JSONObject option_obj = optionsArray.getJSONObject(v);

                final View child = inflater.inflate(R.layout.option_listorder_row, null);

                final TextView title = (TextView) child.findViewById(R.id.title);
                final TextView value = (TextView) child.findViewById(R.id.value);
                LinearLayout image_linear = (LinearLayout) child.findViewById(R.id.imgContainer);
                ImageView image = (ImageView) child.findViewById(R.id.img);

                title.setText(option_obj.getJSONObject("option").getString("name"));

                // The type is compared ignoring case, so "Select" and "select" are handled the
                // same way.
                if (option_obj.getJSONObject("option").getString("type").equalsIgnoreCase("select") || option_obj.getJSONObject("option").getString("type").equalsIgnoreCase("radio")) {
                    value.setText(option_obj.getJSONObject("value").getString("text"));

                } else if (option_obj.getJSONObject("option").getString("type").equalsIgnoreCase("checkbox")) {
                    for (int n = 0; n < option_obj.getJSONArray("value").length(); n++) {
                        // Checkbox texts are joined with no separator, so "Red" and "Blue" show as
                        // "RedBlue".
                        value.setText(value.getText().toString() + option_obj.getJSONArray("value").getJSONObject(n).getString("text"));

                    }
                } else if (option_obj.getJSONObject("option").getString("type").equalsIgnoreCase("file")) {

                    image_linear.setVisibility(View.VISIBLE);
                    // File options show the image container and hide the text value.
                    value.setVisibility(View.GONE);

                    Utils.setImageWithCheck(context, option_obj.getString("value"), image);

                } else {
                    value.setText(option_obj.getString("value"));
                }
                long_options_list.addView(child);
            }
        } catch (JSONException e) {
            // A JSONException stops the loop, but the rows added before it stay and the dialog is
            // still shown.
            e.printStackTrace();
        }

        builder.setView(view);

        // Create and show the dialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * This only calls the superclass and adds no behavior of its own.
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }


    /**
     * Returns the index of the first product that matches, or -1 if none does. When the variant is
     * non-empty and not "null", both the product id and the variant id must match, ignoring case.
     * Otherwise the product id alone decides, so for products ("7","2") and ("7","5"), asking for
     * ("7","5") gives 1 and asking for ("7","") gives 0.
     */
    public int indexOfProduct(String prodId,String variantId){
        int index = -1;
        for(int a=0;a<mProducts.size();a++){
            if(!variantId.isEmpty() && !variantId.equalsIgnoreCase("null")){
               if(mProducts.get(a).getProdID().equalsIgnoreCase(prodId) && mProducts.get(a).getVariantId().equalsIgnoreCase(variantId)) {
                   index = a;
                   break;
               }
            }else {
                if(mProducts.get(a).getProdID().equalsIgnoreCase(prodId)) {
                    index = a;
                    break;
                }
            }
        }

        return index;
    }

}
