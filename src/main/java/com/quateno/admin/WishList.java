/*
 * Shows the wishlist of the user whose id is stored under userId as a two-column grid, and removes
 * items on request. onCreate starts a GET. The shared callbacks get each request's url and compare
 * it with url_get_wishlist or url_remove_item to pick a branch. processResponse parses the list
 * into productDetails, and postexecute then wraps it in a WishlistRVAdapter or shows the
 * empty-state text, so it relies on processResponse running first. A removal starts in removeItem,
 * which stores the product id and grid position for the PUT callbacks to read later.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.DataBase.PutRequest;
import com.quateno.admin.util.Interfaces;
import com.quateno.admin.util.Parser;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * The adapter casts its Context to RemoveItem and viewProduct, so this activity must implement
 * both.
 */
public class WishList extends AppCompatActivity implements Callbacks, PutCallbacks, WishlistRVAdapter.RemoveItem, Interfaces.viewProduct {
    private ProgressDialog progressDialog;
    /**
     * Starts empty and is replaced by the parsed list; the adapter is given this same list object.
     */
    private ArrayList<ProductDetail> productDetails = new ArrayList<>();
    /**
     * Both urls also act as keys that the callbacks match against the url they receive.
     */
    private String url_get_wishlist, url_remove_item;
    private RecyclerView recyclerView;
    private WishlistRVAdapter wishlistAdapter;
    /**
     * prodIDtoRemove and posToDelete carry the pending removal from removeItem to preparePutData
     * and postexecute.
     */
    private String responseString, prodIDtoRemove;
    private SharedPreferences sharedPreferences;
    private int posToDelete;
    private TextView nodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_list);
        progressDialog = new ProgressDialog(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        sharedPreferences = getSharedPreferences("Users", Context.MODE_PRIVATE);

        // Falls back to an empty user id when none is stored; this exact string is matched later,
        // so it must not change while the request runs.
        url_get_wishlist = "http://shop.example/store/api/v3/wish-list/" + sharedPreferences.getString("userId", "") + "/?format=json&fields=p|d|dp|i|pr|t";
        new GetRequest(this, url_get_wishlist, this);
        recyclerView = (RecyclerView) findViewById(R.id.catList);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        nodata = (TextView) findViewById(R.id.nodata);
    }

    @Override
    public void postexecute(String url, int status) {
        // Dismissed for every url and status, including failures.
        progressDialog.dismiss();
        if (url.equalsIgnoreCase(url_get_wishlist) && status == 200) {
            wishlistAdapter = new WishlistRVAdapter(productDetails, this);
            // An empty list, from a wishlist with no items or a failed parse, swaps the grid for
            // the nodata text.
            if (productDetails.size() <= 0) {
                recyclerView.setVisibility(View.GONE);
                nodata.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                nodata.setVisibility(View.GONE);
                recyclerView.setAdapter(wishlistAdapter);

            }

        } else if (url.equalsIgnoreCase(url_remove_item) && status == 200) {
            // The adapter holds this same list object, so removing here and notifying is enough to
            // redraw the grid.
            productDetails.remove(posToDelete);
            wishlistAdapter.notifyDataSetChanged();
            if (nodata != null && productDetails.size() <= 0) {
                nodata.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void preexecute(String url) {
        // Only the wishlist load sets a message; other requests show the dialog with the message
        // it already holds.
        if (url.equalsIgnoreCase(url_get_wishlist))
            progressDialog.setMessage("Loading");
        progressDialog.show();
    }

    @Override
    public void processResponse(HttpResponse response, String url) {
        if (url.equalsIgnoreCase(url_get_wishlist) && response.getStatusLine().getStatusCode() == 200) {

            try {
                // If parsing throws, the assignment never happens and productDetails keeps its
                // earlier contents, which postexecute then shows.
                productDetails = Parser.parse_product_wishlist(response, WishList.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (url.equalsIgnoreCase(url_remove_item)) {
            try {
                InputStream inputStream  = response.getEntity().getContent();
                Utils.log("tag", "data sent from cust=" + Utils.convertInputStreamToString(inputStream));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public HttpPut preparePutData(String url, HttpPut httpPut) {

        // The body is a UTF-8 JSON object with one key, product_id, set to prodIDtoRemove; any
        // other url gets null instead of a request.
        if (url.equalsIgnoreCase(url_remove_item)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("product_id", prodIDtoRemove);
                StringEntity se = new StringEntity(jsonObject.toString(), HTTP.UTF_8);
                se.setContentType("application/json");
                httpPut.setEntity(se);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            httpPut = null;
        return httpPut;
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost httpPost) {
        // No POST requests are built here, so every url gets null.
        return null;
    }

    @Override
    public void viewProduct(String id) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    @Override
    public void removeItem(String prodID, int pos) {
        // The fields are set before the request starts because the PUT callbacks read them later.
        url_remove_item = "http://shop.example/v1/user/wish-list/" + sharedPreferences.getString("userId", "") + "/remove-item/?format=json";
        prodIDtoRemove = prodID;
        posToDelete = pos;
        new PutRequest(this, url_remove_item, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
