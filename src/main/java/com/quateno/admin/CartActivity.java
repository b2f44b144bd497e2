/*
 * Shows the shopping cart kept as JSON under "cartJson" in shared preferences, lets the user
 * change quantities, remove items and apply a promo code, and builds the checkout form for a
 * payment web view. Cart totals are computed locally from each item's discounted or list price
 * plus option charges. Wholesale discounts, promo results and server-side cart storage come from
 * requests started with PostRequest. Those requests report back through the Callbacks methods,
 * which branch by comparing the tag with the URL fields: preparePostData builds each body,
 * processResponse parses replies into shared fields, and postexecute updates the screen. Every
 * successful discount reply ends by storing the cart on the server when a user name is saved.
 */
package com.quateno.admin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.IconButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quateno.admin.DataBase.Cart;
import com.quateno.admin.DataBase.CartProduct;
import com.quateno.admin.DataBase.CategoryPriceMap;
import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.PostRequest;
import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.util.Constants;
import com.quateno.admin.util.Parser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity passes itself both as the Callbacks listener and as the Context to each
 * PostRequest, so every request's results come back to the methods below and are told apart only
 * by the tag string.
 */
public class CartActivity extends AppCompatActivity implements Callbacks {
    private Activity activity;
    private Context context;
    private Callbacks mCallback;
    private Button checkout,buy_more;
    public ListView listView;
    private TextView grand_total,choose_promo;
    private AlertDialog alertDialogPromo;
    /**
     * Set from the parsed cart each time a promo or discount body is built; nothing in this class
     * reads it.
     */
    private ArrayList<CartProduct> cProducts;
    private TextView tvApplyPromo,tvAfterPromo,tvdiscount,discount_precentage;
    EditText promoInput;
    private ViewGroup promoLayout,discountLayout;
    /**
     * The URL strings double as request tags, so preexecute, processResponse, preparePostData and
     * postexecute match against these exact values; changing one URL changes which branch its
     * replies take.
     */
    private String url_store_cart, url_cart_details,responseString,url_promo,url_calculate_discount,local_currency;
    /**
     * Locally computed cart total, rebuilt from the products after each load, removal or quantity
     * change, and sent as total_price in the checkout form and the store-cart body.
     */
    private float total_cart;
    /**
     * Server total after the wholesale discount, before any promo; the promo watcher falls back to
     * it when a promo code is removed.
     */
    private float totalAfterWSDiscount;
    /**
     * Static so it can be set without a reference to this activity; onResume reloads the cart only
     * when it is true and then clears it.
     */
    public static boolean cart_changed;
    Intent intent;
    /**
     * jsonObjectResponse and promoResponse hold the parsed bodies of the latest discount and promo
     * replies, filled in processResponse and read in postexecute; ws_breakup keeps the wholesale
     * breakup from the last discount reply for checkout and store-cart.
     */
    private JSONObject jsonObjectResponse,ws_breakup,promoResponse;
    /**
     * Shared between processResponse, which sets it from the HTTP status, and postexecute, which
     * shows a generic error while it is false.
     */
    Boolean responseOk=true;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Reset to true on each checkout click and cleared by checkForcategoryCapping when a category
     * total is below its cap, which blocks building the checkout form.
     */
    boolean canCheckout=true;
    ProgressDialog progressDialog;
    /**
     * Working quantity in the item dialog; it is written to the cart only when the user presses
     * "set".
     */
    int dialogQuantity=0;
    private Cart mCart = new Cart();
    /**
     * Per-category totals used for the minimum order check, replaced with a new list on every
     * checkout click so totals don't add up across clicks.
     */
    private ArrayList<CategoryPriceMap> categoryPriceMaps = new ArrayList<CategoryPriceMap>();
    private OrderProductListViewAdapter adapter;
    /**
     * Either empty or "promo_code=" followed by the applied code; non-empty means a promo is
     * applied, and it is appended as-is to the checkout form.
     */
    private String promoString ="";
    /**
     * Discount amount from the last successful promo reply, subtracted from the wholesale total
     * when the discount layout is shown; reset to 0 when the code is edited.
     */
    private float promoDiscount=0;
    /**
     * Wires up the views and listeners, loads the cart from preferences, shows its local total and
     * starts the first wholesale discount request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        activity = this;
        mCallback = this;
        context = this;
        // The "Users" preferences hold the cart JSON, the currency label, a promo code under
        // "promo_from_noti" and the user name that callStoreCart checks.
        sp = getSharedPreferences("Users", MODE_PRIVATE);
        editor = sp.edit();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarWebview);
        setSupportActionBar(toolbar);

        listView = (ListView) findViewById(R.id.listView1);
        grand_total = (TextView) findViewById(R.id.textView5_1);
        checkout = (Button) findViewById(R.id.checkout);
        buy_more = (Button)findViewById(R.id.buy_more);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        url_store_cart="http://shop.example/demostore/dapi/user/store-cart/";
        promoInput = (EditText)findViewById(R.id.editPromo);
        tvApplyPromo = (TextView)findViewById(R.id.textView3);
        tvAfterPromo = (TextView)findViewById(R.id.tvAfterPromo);
        promoLayout = (ViewGroup)findViewById(R.id.promolayout);
        url_promo="http://shop.example/promotions/run/";
        url_calculate_discount="http://shop.example/calculate-wholesale-discount/";
        local_currency=sp.getString("local_currency","");
        discountLayout = (ViewGroup)findViewById(R.id.discountlayout);
        tvdiscount = (TextView)findViewById(R.id.tvAfterDiscount);
        discount_precentage = (TextView)findViewById(R.id.discount_precentage);
        // Starts the promo request only when the field has text; the request body is built later
        // in preparePostData from the current field contents.
        tvApplyPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(promoInput.getText().length()>0){
                    new PostRequest(CartActivity.this,url_promo,CartActivity.this);
                }
                else{
                    Utils.showToast("Please enter a promo code",CartActivity.this);
                }

            }
        });
        // Any edit to the code hides the promo result; if a promo had been applied, it is dropped
        // and the discounted total goes back to the wholesale-only value.
        promoInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                promoLayout.setVisibility(View.GONE);
                if(promoString.length()>0){
                    Utils.showToast("Promo code removed",CartActivity.this);
                    if(discountLayout.getVisibility()==View.VISIBLE){
                        tvdiscount.setText(local_currency+" "+totalAfterWSDiscount);
                    }
                    promoString = "";
                    promoDiscount = 0;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Pre-fills a stored promo code; the text watcher fires, but promoString is still empty
        // here, so no "removed" toast appears and the code is not yet applied.
        if(!sp.getString("promo_from_noti","").equalsIgnoreCase("")){
            promoInput.setText(sp.getString("promo_from_noti",""));
        }
        intent = getIntent();
        // With no stored cart, new JSONArray("") throws JSONException, and mCart keeps the fresh
        // Cart created on the line above.
        try {
            mCart = new Cart();
            mCart = Parser.getCartfromJSON(new JSONArray(sp.getString("cartJson", "")));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<CartProduct> products= mCart.getProducts();
        // Sums (unit price + option price) × quantity per item, where the unit price is the
        // discounted price when it is set and otherwise the list price. Example: discounted "80",
        // option "5", quantity 3 gives 80×3 + 5×3 = 255.
        float amount=0;
        for(int i=0;i<products.size();i++){
            float option_price=0,total_price=0;
            // A discounted price counts as missing when it is empty or the text "null", in which
            // case the list price is used.
            if(!products.get(i).getDiscountedPrice().isEmpty() && !products.get(i).getDiscountedPrice().equalsIgnoreCase("null")){
                total_price=Float.parseFloat(products.get(i).getDiscountedPrice())*products.get(i).getQuantity();
                option_price=Float.parseFloat(products.get(i).getOption_price());
                amount=amount+(total_price+(option_price*products.get(i).getQuantity()));
            }else{
                total_price=Float.parseFloat(products.get(i).getPrice())*products.get(i).getQuantity();
                option_price=Float.parseFloat(products.get(i).getOption_price());
                amount=amount+(total_price+(option_price*products.get(i).getQuantity()));
            }
        }

        // total_cart is still 0 from field initialisation at this point, so this is just the
        // computed amount.
        total_cart = total_cart + amount;
        grand_total.setText(local_currency+" " + total_cart);
        adapter = new OrderProductListViewAdapter(activity, mCart.getProducts());
        listView.setAdapter(adapter);

        // Tapping a row opens a quantity dialog for that product, with cancel, remove and set
        // buttons.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                final CartProduct product = mCart.getProducts().get(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                final View dialogView = getLayoutInflater().inflate(R.layout.quantity_dialog, null);
                builder.setView(dialogView);
                builder.setTitle(product.getName());
                // The dialog starts from the product's current quantity, and the shared
                // dialogQuantity field is overwritten each time a dialog opens.
                dialogQuantity=product.getQuantity();
                final TextView quantityText = (TextView)dialogView.findViewById(R.id.quantity);
                final TextView priceText = (TextView)dialogView.findViewById(R.id.prod_price);
                quantityText.setText(dialogQuantity+"");
                // an empty or "null" discounted price means there is none
                final String unitPrice = product.getDiscountedPrice().equalsIgnoreCase("null") || product.getDiscountedPrice().isEmpty()
                        ? product.getPrice() : product.getDiscountedPrice();
                // The dialog price is quantity × unit price with no option charge, so it can
                // differ from the row's share of the grand total; e.g. 3 × "80" shows 240.0.
                priceText.setText(local_currency+" "+ dialogQuantity*Float.parseFloat(unitPrice));
                IconButton plus = (IconButton)dialogView.findViewById(R.id.plus);
                IconButton minus = (IconButton)dialogView.findViewById(R.id.minus);
                plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            dialogQuantity = dialogQuantity + 1;
                            quantityText.setText(dialogQuantity+"");
                            priceText.setText(local_currency+" "+ dialogQuantity*Float.parseFloat(unitPrice));

                    }
                });
                minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The quantity never drops below 1 here; taking an item out is done with
                        // the remove button.
                        if(dialogQuantity > 1){
                            dialogQuantity = dialogQuantity - 1;
                            quantityText.setText(dialogQuantity+"");
                            priceText.setText(local_currency+" "+ dialogQuantity*Float.parseFloat(unitPrice));
                        }

                    }
                });
                builder.setNeutralButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                // After removal, an applied promo is re-sent against the smaller cart, then the
                // wholesale discount is recalculated.
                builder.setNegativeButton("remove", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        removeFromCart(position);
                        // callOnClick re-runs the apply-promo listener, which reads the
                        // still-filled promo field and sends a new promo request.
                        if(promoLayout.getVisibility()==View.VISIBLE){
                            tvApplyPromo.callOnClick();
                        }
                        new PostRequest(mCallback,url_calculate_discount,context);
                    }
                });
                // Saves the chosen quantity (subject to the stock check in changeQuantityInCart),
                // then refreshes the promo and discount the same way as removal.
                builder.setPositiveButton("set", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        changeQuantityInCart(position, dialogQuantity);


                        if(promoLayout.getVisibility()==View.VISIBLE){
                            tvApplyPromo.callOnClick();

                        }
                        new PostRequest(mCallback,url_calculate_discount,context);
                    }
                });
                builder.show();
            }
        });

        // Builds the checkout form from the stored cart JSON and opens the payment web view,
        // unless a category is below its minimum or the cart is empty.
        checkout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // canCheckout and the category list are reset before each check, so an earlier
                // failed check doesn't block a later one.
                canCheckout = true;
                categoryPriceMaps = new ArrayList<>();
                setupCategoryTotalPrices(mCart.getProducts());
                if(canCheckout){
                    if (mCart.getProducts().size() > 0) {
                        String cartJson = sp.getString("cartJson", "");
                        // Replaces each backslash-slash pair in the stored JSON text with a plain
                        // slash before it is parsed.
                        cartJson = cartJson.replace("\\/", "/");
                        try {
                            JSONArray ja = new JSONArray(cartJson);
                            // total_items is the number of cart entries, not the sum of
                            // quantities.
                            String postData = "total_price=" + total_cart + "&total_items=" + ja.length()+"&username=demostore";
                            if(promoString.length()>0){
                                postData = postData + "&" +promoString;

                            }
                            // ws_breakup is only sent when a discount reply supplied one; its JSON
                            // text goes straight into the form string.
                            if(ws_breakup!=null && !ws_breakup.toString().equalsIgnoreCase("null") ){
                                postData = postData + "&ws_breakup="+String.valueOf(ws_breakup);
                            }
                            // Each stored item is reshaped for the payment form: internal keys are
                            // dropped, flags become booleans, keys are renamed and a computed
                            // final_price is added.
                            for (int j = 0; j < ja.length(); j++) {
                                JSONObject jo = ja.getJSONObject(j);
                                jo.remove("variant_id");
                                // Reading id as an int and putting it back stores it as a number
                                // even if the stored value was numeric text; getInt throws
                                // JSONException when it can't be read as a number, which skips the
                                // whole checkout.
                                int id = jo.getInt("id");
                                jo.remove("id");
                                jo.put("id", id);
                                jo.remove("attr_id");
                                jo.remove("attr_unit");
                                jo.remove("attr_value");
                                jo.remove("cat_id");
                                // The stored bank value is compared as text, so only "true" in any
                                // case becomes true; any other value becomes false.
                                String bank = jo.getString("bank");
                                jo.remove("bank");
                                if(bank.equalsIgnoreCase("true")){
                                    jo.put("bank",true);
                                }
                                else{
                                    jo.put("bank",false);
                                }
                                String title = jo.getString("title");
                                jo.remove("title");
                                try{
                                    // An ampersand in the title would split the form string into a
                                    // new parameter, so it is written as %26 before the item JSON
                                    // is appended.
                                    title=title.replace("&","%26");
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                                jo.put("title",title);
                                // The stored COD integer becomes a lowercase cod boolean: 1 gives
                                // true, anything else gives false.
                                int cod = jo.getInt("COD");
                                jo.remove("COD");
                                if (cod==1) {
                                    jo.put("cod", true);
                                }
                                else{
                                    jo.put("cod",false);
                                }
                                // moq is dropped only when present and holding the text "null"; a
                                // real value is kept.
                                if (jo.has("moq") && jo.getString("moq").equalsIgnoreCase("null")) {
                                    jo.remove("moq");
                                }
                                // unit price: wholesale price if set, else discounted price, else list price, plus option charges
                                float final_price=0.0F;
                                // Unit price is the wholesale price when it parses above 0,
                                // otherwise the discounted price, otherwise the list price, plus
                                // options_charge. Example: ws "0", discounted "null", price "120",
                                // options "10" gives 130.
                                if(!jo.getString("ws_discount_price").isEmpty() && Float.parseFloat(jo.getString("ws_discount_price"))>0){
                                    final_price+=Float.parseFloat(jo.getString("ws_discount_price"));
                                }
                                else if(!jo.getString("discounted_price").equalsIgnoreCase("") && !jo.getString("discounted_price").equalsIgnoreCase("null"))
                                    final_price+=Float.parseFloat(jo.getString("discounted_price"));
                                else if(!jo.getString("price").equalsIgnoreCase("") && !jo.getString("price").equalsIgnoreCase("null"))
                                    final_price+=Float.parseFloat(jo.getString("price"));
                                final_price+=Float.parseFloat(jo.getString("options_charge"));
                                jo.put("final_price",final_price);
                                jo.remove("ws_discount_price");
                                // options is stored as JSON text; parsing and putting it back
                                // nests it as a real array in the item.
                                JSONArray arr = new JSONArray(jo.getString("options"));
                                jo.remove("options");
                                jo.put("options", arr);
                                jo.remove("options_charge");
                                // The optionValueN keys are renamed to optionN_value and the old
                                // keys removed.
                                if (jo.has("optionValue1")) {
                                    jo.put("option1_value", jo.getString("optionValue1"));
                                    jo.remove("optionValue1");
                                }
                                if (jo.has("optionValue2")) {
                                    jo.put("option2_value", jo.getString("optionValue2"));
                                    jo.remove("optionValue2");
                                }
                                if (jo.has("optionValue3")) {
                                    jo.put("option3_value", jo.getString("optionValue3"));
                                    jo.remove("optionValue3");
                                }
                                // Each item is appended as its own items= parameter holding that
                                // item's JSON, so the form repeats the items key once per cart
                                // entry.
                                postData+="&items="+jo.toString();
                            }
                            postData+="&source="+"app";
                            // The finished form string is handed to the payment web view as the
                            // postData extra.
                            Intent intent = new Intent(context, PaymentWebview.class);
                            intent.putExtra("postData",postData);
                            startActivity(intent);
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        Toast.makeText(view.getContext(), "Please add a product to continue", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Returns to the product that opened the cart when its id came in the currentProd extra;
        // otherwise this screen just closes.
        buy_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if(intent.getStringExtra("currentProd")!=null){
                    Intent i = new Intent(CartActivity.this,ProductDetailActivity.class);
                    i.putExtra("id",intent.getStringExtra("currentProd"));
                    startActivity(i);
                    finish();
                }else{
                    finish();
                }

            }
        });
        url_cart_details = "http://shop.example/mobile/demostore/charging-info/";
        // Not cancelable by back or an outside touch, so it stays up until postexecute dismisses
        // it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // The first wholesale discount request; on success it also triggers the store-cart
        // request.
        new PostRequest(mCallback,url_calculate_discount,context);



    }


    /**
     * The toolbar's up arrow goes through onBackPressed, which only finishes this activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();

        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Runs after a request completes: it dismisses the progress dialog, reports failures, and for
     * promo and discount replies with status 200 updates the promo and discount views from the
     * parsed responses.
     */
    @Override
    public void postexecute(String tag, int statusCode) {
        progressDialog.dismiss();
        // A "failed" tag or a false responseOk shows the generic error and skips all tag branches.
        if (tag.equalsIgnoreCase("failed") || !responseOk) {
            Utils.showToast(context, "Something went wrong. Please try again later.");
        } else {

            if (tag.equalsIgnoreCase(url_cart_details)) {

                Toast.makeText(context, "Cart loaded successfully", Toast.LENGTH_SHORT).show();


            }else if (tag.equalsIgnoreCase(url_promo)){
                // On success the code is saved as promoString, the discounted order total from the
                // reply is shown, the promo discount is stored, and the wholesale discount is
                // recalculated so the combined total includes it.
                if(statusCode==200){
                    Utils.showToast("Promo code applied successfully",CartActivity.this);
                    promoString ="promo_code=" + promoInput.getText().toString();
                    tvAfterPromo.setText(local_currency+" "+promoResponse.optString("discounted_total_order"));
                    promoLayout.setVisibility(View.VISIBLE);
                    promoDiscount = Float.parseFloat(promoResponse.optString("discount"));
                    new PostRequest(mCallback,url_calculate_discount,context);
                }
            }
            else if (tag.equalsIgnoreCase(url_calculate_discount)){
                if(statusCode==200){
                    // When the discount reply carries an error, it is shown, the upsell and
                    // discount views are left as they were, and the cart is still stored on the
                    // server.
                    if (jsonObjectResponse.has("error")) {
                        Utils.showToast(jsonObjectResponse.optString("error"),this);
                        callStoreCart();
                    }

                    else {
                        ws_breakup = jsonObjectResponse.optJSONObject("ws_breakup");
                        JSONArray items = jsonObjectResponse.optJSONArray("items");
                        // Upsell text and wholesale prices are cleared before the reply is
                        // applied, so items absent from the reply don't keep old values.
                        resetUpsellStatements();
                        setupUpsellMessageOnItems(items);
                        // A missing breakup, or one with an empty discounted_price, hides the
                        // discount layout; the cart is stored in every case.
                        if(ws_breakup==null){
                            discountLayout.setVisibility(View.GONE);
                            callStoreCart();
                        }
                        else if(ws_breakup.optString("discounted_price").equals("")){
                            discountLayout.setVisibility(View.GONE);
                            callStoreCart();
                        }
                        else{
                            discountLayout.setVisibility(View.VISIBLE);
                            // Shown total is the wholesale total minus any promo discount.
                            // Example: discounted_price "900" with promoDiscount 50 shows 850.0.
                            totalAfterWSDiscount=Float.parseFloat(ws_breakup.optString("discounted_price"));
                            float finalPriceAfterDiscount = totalAfterWSDiscount-promoDiscount;
                            tvdiscount.setText(local_currency+" "+finalPriceAfterDiscount);
                            // The congratulation line appears only when the store-level discount
                            // percent is non-empty.
                            if (!ws_breakup.optJSONObject("storelevel").optString("discount_percent").isEmpty()){
                                discount_precentage.setVisibility(View.VISIBLE);
                                discount_precentage.setText("Congratulations, you availed "+ws_breakup.optJSONObject("storelevel").optString("discount_percent")+"% discount");}
                            else{
                                discount_precentage.setVisibility(View.GONE);
                            }
                            callStoreCart();
                        }
                    }
                }

            }
        }
    }
    /**
     * Sends the store-cart request only when a user name is saved; otherwise nothing is sent.
     */
    private void callStoreCart(){
        if(sp!=null && !sp.getString("userName","").equalsIgnoreCase("")){
            new PostRequest(this, url_store_cart, this);
        }
    }

    /**
     * -1 marks an item as having no wholesale price until a discount reply sets one.
     */
    private void resetUpsellStatements() {
        for(int i=0;i<mCart.getProducts().size();i++){
            mCart.getProducts().get(i).setUpsellStatement("");
            mCart.getProducts().get(i).setWs_discounted_price(-1f);
        }
    }

    /**
     * Adds an upsell message and wholesale prices from each item of the discount reply, then
     * rebuilds the list adapter so the rows show them; a null or empty array changes nothing.
     */
    private void setupUpsellMessageOnItems(JSONArray itemsArray) {
        if(itemsArray!=null && itemsArray.length()>0){
            for(int x=0;x<itemsArray.length();x++){
                JSONObject item = itemsArray.optJSONObject(x);

                try {
                    if(item.optJSONObject("ws_nearest_discount")!=null){
                        JSONObject ws_nearest_discount = item.getJSONObject("ws_nearest_discount");
                        // The upsell message is matched to a cart product by id and variant id
                        // through the adapter; -1 means no match and the message is skipped.
                        int index = adapter.indexOfProduct(item.optString("id"),item.optString("variant_id"));
                        if(index!=-1){
                            mCart.getProducts().get(index).setUpsellStatement("Buy "+ws_nearest_discount.getString("quantity")+" or more and get "+ws_nearest_discount.getString("discount_percent")+"% off");
                        }
                    }
                    // The wholesale price and percent are set on the cart product at the same
                    // position x as the reply item.
                    if(item.optJSONObject("ws_discount")!=null){
                        JSONObject ws_discount = item.getJSONObject("ws_discount");
                        mCart.getProducts().get(x).setWs_discounted_price(Float.parseFloat(ws_discount.getString("discounted_price")));
                        mCart.getProducts().get(x).setWs_discount_percent(Float.parseFloat(ws_discount.getString("discount_percent")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A new adapter is built instead of refreshing the old one, and the adapter field is
            // replaced, which is the one indexOfProduct uses on the next reply.
            adapter = new OrderProductListViewAdapter(activity, mCart.getProducts());
            listView.setAdapter(adapter);
        }

    }

    /**
     * Picks the progress message by tag and shows the dialog for every request, including
     * store-cart, which keeps the previous message.
     */
    @Override
    public void preexecute(String tag) {
        if (tag.equalsIgnoreCase(url_cart_details)) {
            progressDialog.setMessage("Preparing Cart. Please Wait");
        }
        if (tag.equalsIgnoreCase(url_promo)){
            progressDialog.setMessage("Applying Promo...");
        }
        else if (tag.equalsIgnoreCase(url_calculate_discount)){
            progressDialog.setMessage("Loading Cart...");
        }
        progressDialog.show();
    }

    /**
     * Reads the reply body and sets responseOk from the HTTP status for each known tag; replies
     * with unknown tags mark the response as failed.
     */
    @Override
    public void processResponse(HttpResponse response, String tag) {

        if (tag.equalsIgnoreCase(url_cart_details)) {
            if (response.getStatusLine().getStatusCode() == 200) {
                // For this tag only the status matters; the body is not read.
                responseOk = true;

            } else {
                responseOk = false;
            }

        }
        else if (tag.equalsIgnoreCase(url_promo)){
            try {
                String textResult = Utils.convertInputStreamToString(response.getEntity().getContent());
                Utils.log("response", textResult);
                // If the body isn't valid JSON the exception is caught and promoResponse keeps its
                // previous value.
                promoResponse = new JSONObject(textResult);
            }catch (Exception e) {
                e.printStackTrace();
            }
            // A 400 shows the server's error text and leaves responseOk unchanged, so postexecute
            // then skips the success branch because the status is not 200.
            if(response.getStatusLine().getStatusCode() == 400){
                // runOnUiThread posts the toast to the UI thread, so it can be shown from this
                // callback whichever thread calls it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showToast(promoResponse.optString("error"), CartActivity.this);
                    }
                });
            }
            else if(response.getStatusLine().getStatusCode() == 200){
                responseOk = true;
            }else{
                responseOk = false;
            }

        }
        else if (tag.equalsIgnoreCase(url_calculate_discount)){
            try {
                String textResult = Utils.convertInputStreamToString(response.getEntity().getContent());
                Utils.log("response", textResult);
                jsonObjectResponse = new JSONObject(textResult);
            }catch (Exception e) {
                e.printStackTrace();
            }
            // Unlike the promo branch, statuses other than 200 and 400 leave responseOk unchanged
            // here.
            if(response.getStatusLine().getStatusCode() == 400){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showToast(jsonObjectResponse.optString("error"), CartActivity.this);
                    }
                });
            }
            else if(response.getStatusLine().getStatusCode() == 200){
                responseOk = true;
            }

        }
        else if (tag.equalsIgnoreCase(url_store_cart)){
            // The store-cart reply is read into responseString and only logged; it does not change
            // responseOk or the screen.
            try {
                responseString = Utils.convertInputStreamToString(response.getEntity().getContent());
                Log.e("store-cart resonse",responseString);
            }catch (Exception e) {
                e.printStackTrace();
            }

        }
        else {
            responseOk = false;
        }

    }

    /**
     * Builds the request body for the three request tags from the stored cart JSON: a form-encoded
     * cart and promo_code for promo, a JSON itemlist with the promo for the discount, and a JSON
     * cart_json wrapper for store-cart. Any other tag, or a JSONException while building, returns
     * null.
     */
    @Override
    public HttpPost preparePostData(String tag, HttpPost post) {
        if (tag.equalsIgnoreCase(url_promo)) {
            try {
                JSONArray ja=new JSONArray(sp.getString("cartJson", ""));
                // mCart is replaced by a fresh parse of the stored cart, so the list rows and this
                // field stay in step with preferences.
                mCart = Parser.getCartfromJSON(ja);
                Utils.log("cart", mCart.toString());
                cProducts = mCart.getProducts();
                JSONObject items=new JSONObject();

                for (int i=0;i<ja.length();i++){
                    JSONObject jo=ja.getJSONObject(i);
                    // variant_id is sent only when it is a real value; "-1" and an empty string
                    // are dropped.
                    if (jo.getString("variant_id").equalsIgnoreCase("-1") || jo.getString("variant_id").equalsIgnoreCase("")) {
                        jo.remove("variant_id");
                    }
                    int id = jo.getInt("id");
                    jo.remove("id");
                    jo.put("id", id);
                    jo.remove("attr_id");
                    jo.remove("attr_unit");
                    jo.remove("attr_value");
                    // Here COD and moq must exist: getInt or getString on a missing key throws
                    // JSONException, which ends in the null return.
                    int cod = jo.getInt("COD");
                    jo.remove("COD");
                    if (cod==1) {
                        jo.put("cod", true);
                    }
                    else{
                        jo.put("cod",false);
                    }
                    if (jo.getString("moq").equalsIgnoreCase("null")) {
                        jo.remove("moq");
                    }
                    float final_price=0.0F;
                    if(!jo.getString("ws_discount_price").isEmpty() && Float.parseFloat(jo.getString("ws_discount_price"))>0){
                        final_price+=Float.parseFloat(jo.getString("ws_discount_price"));
                    }
                    else if(!jo.getString("discounted_price").equalsIgnoreCase("") && !jo.getString("discounted_price").equalsIgnoreCase("null"))
                        final_price+=Float.parseFloat(jo.getString("discounted_price"));
                    else if(!jo.getString("price").equalsIgnoreCase("") && !jo.getString("price").equalsIgnoreCase("null"))
                        final_price+=Float.parseFloat(jo.getString("price"));
                    final_price+=Float.parseFloat(jo.getString("options_charge"));
                    jo.put("final_price",final_price);


                    if (jo.has("optionValue1")) {
                        jo.put("option1_value", jo.getString("optionValue1"));
                        jo.remove("optionValue1");
                    }
                    if (jo.has("optionValue2")) {
                        jo.put("option2_value", jo.getString("optionValue2"));
                        jo.remove("optionValue2");
                    }
                    if (jo.has("optionValue3")) {
                        jo.put("option3_value", jo.getString("optionValue3"));
                        jo.remove("optionValue3");
                    }

                }
                // The reshaped items go under itemlist, and that object is sent as the cart form
                // field next to the promo code.
                items.put("itemlist",ja);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("cart", items.toString()));
                nameValuePairs.add(new BasicNameValuePair("promo_code", promoInput.getText().toString()));
                try {
                    // Form encoding with UTF-8 escapes the JSON text, so characters such as & in
                    // titles need no manual replacement here.
                    post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


                return post;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        else  if (tag.equalsIgnoreCase(url_calculate_discount)) {
            try {

                JSONArray ja=new JSONArray(sp.getString("cartJson", ""));
                mCart = Parser.getCartfromJSON(ja);
                Utils.log("cart", mCart.toString());
                cProducts = mCart.getProducts();
                JSONObject items=new JSONObject();

                for (int i=0;i<ja.length();i++){
                    JSONObject jo=ja.getJSONObject(i);
                    if (jo.getString("variant_id").equalsIgnoreCase("-1") || jo.getString("variant_id").equalsIgnoreCase("")) {
                        jo.remove("variant_id");
                    }
                    int id = jo.getInt("id");
                    jo.remove("id");
                    jo.put("id", id);
                    jo.remove("attr_id");
                    jo.remove("attr_unit");
                    jo.remove("attr_value");
                    int cod = jo.getInt("COD");
                    jo.remove("COD");
                    if (cod==1) {
                        jo.put("cod", true);
                    }
                    else{
                        jo.put("cod",false);
                    }
                    if (jo.getString("moq").equalsIgnoreCase("null")) {
                        jo.remove("moq");
                    }
                    float final_price=0.0F;
                    if(!jo.getString("ws_discount_price").isEmpty() && Float.parseFloat(jo.getString("ws_discount_price"))>0){
                        final_price+=Float.parseFloat(jo.getString("ws_discount_price"));
                    }
                    else if(!jo.getString("discounted_price").equalsIgnoreCase("") && !jo.getString("discounted_price").equalsIgnoreCase("null"))
                        final_price+=Float.parseFloat(jo.getString("discounted_price"));
                    else if(!jo.getString("price").equalsIgnoreCase("") && !jo.getString("price").equalsIgnoreCase("null"))
                        final_price+=Float.parseFloat(jo.getString("price"));
                    final_price+=Float.parseFloat(jo.getString("options_charge"));
                    jo.put("final_price",final_price);
                    // Unlike the promo body, the discount body turns options into a real array and
                    // drops the hash key.
                    JSONArray arr = new JSONArray(jo.getString("options"));
                    jo.remove("options");

                    jo.put("options", arr);
                    if (jo.has("optionValue1")) {
                        jo.put("option1_value", jo.getString("optionValue1"));
                        jo.remove("optionValue1");
                    }
                    if (jo.has("optionValue2")) {
                        jo.put("option2_value", jo.getString("optionValue2"));
                        jo.remove("optionValue2");
                    }
                    if (jo.has("optionValue3")) {
                        jo.put("option3_value", jo.getString("optionValue3"));
                        jo.remove("optionValue3");
                    }
                    jo.remove("hash");

                }
                items.put("itemlist",ja);
                // The promo text goes into the discount body even when it hasn't been applied, and
                // as an empty string when the field is blank.
                items.put("promo",promoInput.getText().toString());
                try {

                    post.setEntity(new StringEntity(items.toString(), "UTF8"));
                    post.setHeader("Content-type", "application/json");
                } catch (Exception e) {
                    e.printStackTrace();
                }


                return post;
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }




        else if (tag.equalsIgnoreCase(url_store_cart)) {
            try {

                JSONArray ja=new JSONArray(sp.getString("cartJson", ""));
                mCart.getProducts();
                JSONObject items=new JSONObject();

                for (int i=0;i<ja.length();i++){
                    JSONObject jo=ja.getJSONObject(i);
                    // For store-cart, variant_id is always dropped, and COD and moq are optional,
                    // so missing keys don't stop the body being built.
                    if (jo.has("variant_id")) {
                        jo.remove("variant_id");
                    }
                    int id = jo.getInt("id");
                    jo.remove("id");
                    jo.put("id", id);
                    jo.remove("attr_id");
                    jo.remove("attr_unit");
                    jo.remove("attr_value");
                    if(jo.has("COD")) {
                        int cod = jo.getInt("COD");
                        jo.remove("COD");
                        if (cod == 1) {
                            jo.put("cod", true);
                        } else {
                            jo.put("cod", false);
                        }
                    }
                    if (jo.has("moq")) {
                        jo.remove("moq");
                    }
                    float final_price=0.0F;
                    if(!jo.getString("ws_discount_price").isEmpty() && Float.parseFloat(jo.getString("ws_discount_price"))>0){
                        final_price+=Float.parseFloat(jo.getString("ws_discount_price"));
                    }
                    else if(!jo.getString("discounted_price").equalsIgnoreCase("") && !jo.getString("discounted_price").equalsIgnoreCase("null"))
                        final_price+=Float.parseFloat(jo.getString("discounted_price"));
                    else if(!jo.getString("price").equalsIgnoreCase("") && !jo.getString("price").equalsIgnoreCase("null"))
                        final_price+=Float.parseFloat(jo.getString("price"));
                    final_price+=Float.parseFloat(jo.getString("options_charge"));
                    jo.put("final_price",final_price);
                    JSONArray arr = new JSONArray(jo.getString("options"));
                    jo.remove("options");
                    jo.put("options", arr);
                    if (jo.has("optionValue1")) {
                        jo.put("option1_value", jo.getString("optionValue1"));
                        jo.remove("optionValue1");
                    }
                    if (jo.has("optionValue2")) {
                        jo.put("option2_value", jo.getString("optionValue2"));
                        jo.remove("optionValue2");
                    }
                    if (jo.has("optionValue3")) {
                        jo.put("option3_value", jo.getString("optionValue3"));
                        jo.remove("optionValue3");
                    }
                    jo.remove("hash");

                }
                items.put("itemlist",ja);
                // Totals use the local cart total for both total_price and total_order; ws_breakup
                // is added only when a discount reply supplied one.
                items.put("total_items",Utils.cartCount(mCart));
                items.put("total_price", total_cart);
                items.put("total_order", total_cart);
                if(ws_breakup!=null){
                    items.put("ws_breakup", ws_breakup);
                }
                JSONObject storeCart = new JSONObject();
                // The whole cart object is nested under cart_json before it is sent as a JSON
                // body.
                storeCart.put("cart_json", items);
                Log.e("store-cart date",items.toString());
                try {

                    post.setEntity(new StringEntity(storeCart.toString(), "UTF8"));
                    post.setHeader("Content-type", "application/json");
                } catch (Exception e) {
                    e.printStackTrace();
                }


                return post;
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        return null;

    }

    /**
     * Removes the product at the tapped position, saves the cart to preferences and recomputes the
     * local total; the server discount and promo are refreshed by the caller.
     */
    public void removeFromCart(final int position) {
        ArrayList<CartProduct> products = mCart.getProducts();
        String product_id = products.get(position).getProdID();
        // The index to remove is looked up by the product hash rather than taken from position
        // directly.
        products.remove(mCart.indexOfProdHash(products.get(position).getProduct_hash()));
        OrderProductListViewAdapter adapter = new OrderProductListViewAdapter(activity, products);
        listView.setAdapter(adapter);
        // An empty cart hides the discount layout, since there is nothing left to discount.
        if (products.size() <= 0)
        {
            discountLayout.setVisibility(View.GONE);
        }
        // commit writes the cart synchronously, so the requests started just after this read the
        // updated cartJson.
        editor.putString("cartJson", Parser.getJSONfromCart(mCart).toString());
        editor.commit();
        float amount=0;
        for(int i=0;i<products.size();i++){
            float option_price=0,total_price=0;
            if(!products.get(i).getDiscountedPrice().isEmpty() && !products.get(i).getDiscountedPrice().equalsIgnoreCase("null")){
                total_price=Float.parseFloat(products.get(i).getDiscountedPrice())*products.get(i).getQuantity();
                option_price=Float.parseFloat(products.get(i).getOption_price());
                amount=amount+(total_price+(option_price*products.get(i).getQuantity()));
            }else{
                total_price=Float.parseFloat(products.get(i).getPrice())*products.get(i).getQuantity();
                option_price=Float.parseFloat(products.get(i).getOption_price());
                amount=amount+(total_price+(option_price*products.get(i).getQuantity()));
            }
        }
        // The total is rebuilt from zero with the same price rule as onCreate.
        total_cart = 0;
        total_cart = total_cart + amount;
        grand_total.setText(local_currency+" " + total_cart);


    }
    /**
     * Sums quantity × list price per cart category that contains an entry of Constants.catList,
     * then runs the minimum-order check. Example: two products in a matching category at "60" × 2
     * and "50" × 1 give a total of 170.
     */
    private void setupCategoryTotalPrices(ArrayList<CartProduct> products) {
        for (int i = 0; i < products.size(); i++) {
            for (int j = 0; j < Constants.catList.size(); j++) {
                // contains is a substring test on the product's category id, and a product adds
                // once for every catList entry that matches it.
                if (products.get(i).getCatID().contains(Constants.catList.get(j))) {
                    // Grouping uses the product's full category id, matched case-insensitively,
                    // not the catList entry that matched.
                    if (indexOfCategory(products.get(i).getCatID()) >= 0) {
                        float total = Float.parseFloat(products.get(i).getPrice()) * products.get(i).getQuantity();
                        addCategoryTotal(products.get(i).getCatID(), total);

                    } else {
                        CategoryPriceMap categoryPriceMap = new CategoryPriceMap();
                        categoryPriceMap.setCategory(products.get(i).getCatID());
                        categoryPriceMap.setTotal(products.get(i).getQuantity() * Float.parseFloat(products.get(i).getPrice()));
                        categoryPriceMaps.add(categoryPriceMap);
                    }
                }

            }
        }
        checkForcategoryCapping(categoryPriceMaps);
    }

    /**
     * For each category total below its cap in Constants.catCap, shows an alert with the category
     * name from the database and clears canCheckout.
     */
    private void checkForcategoryCapping(ArrayList<CategoryPriceMap> categoryPriceMaps) {
        Utils.log("category map", categoryPriceMaps.toString());
        for (int i = 0; i < categoryPriceMaps.size(); i++) {
            for (int j = 0; j < Constants.catList.size(); j++) {
                if (categoryPriceMaps.get(i).getCategory().contains(Constants.catList.get(j))) {
                    // catCap is read at the same index j as the catList entry that matched, so the
                    // two lists are paired by position.
                    if (categoryPriceMaps.get(i).getTotal() < Constants.catCap.get(j)) {
                        DatabaseHandler db = new DatabaseHandler(context);
                        String categoryName = db.getCatNameFromId(Constants.catList.get(j));
                        new AlertDialog.Builder(this)
                                .setMessage("Min Order Value is Rs. 200/- for '" + categoryName + "'. Please add more products to the category to place an order.")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {


                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.dismiss();
                                    }
                                })
                                .create()
                                .show();
                        canCheckout = false;
                        // The break only leaves the inner loop, so every low category still gets
                        // its own alert.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sets a new quantity only when the product's stock in the local database is non-empty and at
     * least that quantity, then saves the cart and recomputes the total; otherwise shows "No stock
     * left". Example: stock "5" and quantity 6 shows the toast and leaves the cart unchanged.
     */
    public void changeQuantityInCart(int position, int quantity) {
        ArrayList<CartProduct> products = mCart.getProducts();
        String product_id = products.get(position).getProdID();
        DatabaseHandler dbHandler = new DatabaseHandler(CartActivity.this);
        ProductDetail checkQuantityProduct = dbHandler.getProduct(product_id);
        // The product to update is found again by its hash, and its index in the cart is used.
        int index = mCart.indexOfProdHash(products.get(position).getProduct_hash());
        if (!checkQuantityProduct.getStock().equalsIgnoreCase("") && Integer.parseInt(checkQuantityProduct.getStock()) >= quantity) {
            products.get(index).setQuantity(quantity);
            OrderProductListViewAdapter adapter = new OrderProductListViewAdapter(activity, products);
            listView.setAdapter(adapter);
            editor.putString("cartJson", Parser.getJSONfromCart(mCart).toString());
            editor.commit();
            float amount=0;
            for(int i=0;i<products.size();i++){
                float option_price=0,total_price=0;
                if(!products.get(i).getDiscountedPrice().isEmpty() && !products.get(i).getDiscountedPrice().equalsIgnoreCase("null")){
                    total_price=Float.parseFloat(products.get(i).getDiscountedPrice())*products.get(i).getQuantity();
                    option_price=Float.parseFloat(products.get(i).getOption_price());
                    amount=amount+(total_price+(option_price*products.get(i).getQuantity()));
                }else{
                    total_price=Float.parseFloat(products.get(i).getPrice())*products.get(i).getQuantity();
                    option_price=Float.parseFloat(products.get(i).getOption_price());
                    amount=amount+(total_price+(option_price*products.get(i).getQuantity()));
                }
            }
            total_cart = 0;
            total_cart = total_cart + amount;
            grand_total.setText(local_currency+" " + total_cart);
        } else {
            Utils.showToast("No stock left", CartActivity.this);
        }


    }

    /**
     * Case-insensitive search of the category totals; -1 when the category isn't there yet.
     */
    int indexOfCategory(String category) {
        for (int i = 0; i < categoryPriceMaps.size(); i++) {
            if (categoryPriceMaps.get(i).getCategory().equalsIgnoreCase(category)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds to an existing category total and does nothing when the category is missing.
     */
    void addCategoryTotal(String category, float value) {
        int index = indexOfCategory(category);
        if (index >= 0) {
            categoryPriceMaps.get(index).setTotal(categoryPriceMaps.get(index).getTotal() + value);
        }
    }
    /**
     * Back always closes this screen, without going through the default handling.
     */
    @Override
    public void onBackPressed(){
        finish();
    }
    /**
     * When cart_changed is set, the cart is reloaded from preferences, the total and list are
     * rebuilt, and the wholesale discount is requested again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(!cart_changed){
            cart_changed=false;
        }
        else{
            cart_changed=false;
            try {
                mCart = new Cart();
                mCart = Parser.getCartfromJSON(new JSONArray(sp.getString("cartJson", "")));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            ArrayList<CartProduct> products= mCart.getProducts();
            float amount=0;
            for(int i=0;i<products.size();i++){
                float option_price=0,total_price=0;
                if(!products.get(i).getDiscountedPrice().isEmpty() && !products.get(i).getDiscountedPrice().equalsIgnoreCase("null")){
                    total_price=Float.parseFloat(products.get(i).getDiscountedPrice())*products.get(i).getQuantity();
                    option_price=Float.parseFloat(products.get(i).getOption_price());
                    amount=amount+(total_price+(option_price*products.get(i).getQuantity()));
                }else{
                    total_price=Float.parseFloat(products.get(i).getPrice())*products.get(i).getQuantity();
                    option_price=Float.parseFloat(products.get(i).getOption_price());
                    amount=amount+(total_price+(option_price*products.get(i).getQuantity()));
                }
            }

            total_cart = 0;
            total_cart = total_cart + amount;
            grand_total.setText(local_currency+" " + total_cart);
            adapter = new OrderProductListViewAdapter(activity, mCart.getProducts());
            listView.setAdapter(adapter);

            url_cart_details = "http://shop.example/mobile/demostore/charging-info/";
            // The current progress dialog is dismissed and replaced before the new request, so any
            // dialog still showing doesn't stay on screen.
            progressDialog.dismiss();
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            new PostRequest(mCallback,url_calculate_discount,context);

        }

    }
}
