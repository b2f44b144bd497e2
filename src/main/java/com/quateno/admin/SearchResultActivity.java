/*
 * Implements a product search screen: text typed into the toolbar's search view is sent as a
 * product search request, and the parsed results fill a two-column grid and a drop-down list under
 * the toolbar. Both views share one list, parentList, which is cleared before each request and
 * refilled when processResponse parses the JSON reply. postexecute then chooses between a "no
 * results" view and showing or refreshing the drop-down. Each parsed product is also written to
 * the local database, and tapping an item opens the product detail screen with that product's id.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.util.Interfaces;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the Callbacks receiver for its own GetRequest calls and as the viewProduct handler
 * passed to both adapters.
 */
public class SearchResultActivity extends AppCompatActivity implements Callbacks, Interfaces.viewProduct {
    RecyclerView recyclerView;
    LinearLayout noResultsLayout;
    String productPath = "/api/v4/product/";
    String searchQueryParams = "?format=json&limit=200&bp=none&fields=i|cats|attrs_v|p|dp&t__icontains=";
    private String responseString;
    private String buildUrl;
    /**
     * Holds the most recent parsed result; it is null when parsing failed, and its contents are
     * then copied into parentList.
     */
    private ArrayList<ProductDetail> list = new ArrayList<>();
    Toolbar toolbar;
    ProgressDialog progressDialog;
    /**
     * The single list read by both the grid adapter and the popup adapter; it is changed in place
     * and never reassigned, so both adapters keep seeing the same data.
     */
    private ArrayList<ProductDetail> parentList = new ArrayList<>();
    private SearchListRecyclerViewAdapter searchListRecyclerViewAdapter;
    private SearchListRecyclerViewAdapterPoppup searchListRecyclerViewAdapterPoppup;
    private boolean loading = true;
    private int previousTotal = 0;
    /**
     * The pending debounce timer; a new Timer replaces it on every qualifying keystroke.
     */
    private Timer timer;
    private String search_query;
    private SearchView searchView;
    /**
     * Non-null only while the drop-down is showing, because the dismiss listener resets it;
     * postexecute reads it to decide between refreshing the drop-down and building a new one.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        noResultsLayout = (LinearLayout) findViewById(R.id.noResults);
        recyclerView = (RecyclerView) findViewById(R.id.searchItemList);
        // Two columns, so results appear as a grid of pairs.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        // The adapter is bound to parentList once, so later updates only need
        // notifyDataSetChanged.
        searchListRecyclerViewAdapter = new SearchListRecyclerViewAdapter(parentList, this);

        recyclerView.setAdapter(searchListRecyclerViewAdapter);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_activity, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem mi = menu.findItem(R.id.action_search);
        searchView = (SearchView) mi.getActionView();
        searchView.setLayoutParams(new ActionBar.LayoutParams(Gravity.RIGHT));
        // Expanding the action view and requesting focus opens the search box as soon as the
        // screen appears.
        searchView.setIconifiedByDefault(false);
        searchView.requestFocus();
        menu.findItem(R.id.action_search).expandActionView();
        searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        recyclerView.setVisibility(View.VISIBLE);
                        // Submitting sends a request only when nothing is listed yet; if typing
                        // has already loaded results, submit just dismisses the drop-down.
                        if (parentList.size() <= 0) {
                            // The query is trimmed and URI-encoded, so " red shoes " is sent as
                            // red%20shoes.
                            buildUrl = "https://search.shop.example/dapi/search/product/?format=json&size=300&suggest=" + Uri.encode(query.trim());
                            try {
                                parentList.clear();
                                new GetRequest(SearchResultActivity.this, buildUrl, SearchResultActivity.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                            popupWindow = null;
                        }
                        // Returning false leaves the default SearchView submit handling in place.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(final String newText) {
                        // Only text longer than two characters schedules a search: "abc" does,
                        // "ab" does not. Shortening the text to two characters does not cancel a
                        // search that is already scheduled.
                        if (newText.length() > 2) {
                            // Debounce typing: only the last change within 300 ms triggers a search
                            if (timer != null) timer.cancel();
                            timer = new Timer();
                            timer.schedule
                                    (new TimerTask() {
                                        @Override
                                        public void run() {
                                            // the lists that the screen shows change on its own thread only
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    buildUrl = "http://store.shop.example/store/dapi/search/product/?format=json&size=300&suggest=" + Uri.encode(newText.trim());
                                                    try {
                                                        parentList.clear();
                                                        new GetRequest(SearchResultActivity.this, buildUrl, SearchResultActivity.this);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    }, 300);
                        }
                        return false;
                    }
                }
        );
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void postexecute(String url, int status) {
        // An empty parentList at this point means the reply had no results or could not be parsed,
        // because add_product_search returns null on failure.
        if (parentList.size() <= 0) {
            Utils.showToast("No product found, please try something else.", this);
            noResultsLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            // An open drop-down only has its adapter refreshed; otherwise a new one is built and
            // anchored to the toolbar.
            if (popupWindow != null) {
                showPopup(true);
            } else {
                showPopup(false);
            }
            noResultsLayout.setVisibility(View.GONE);
            searchListRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * With existing true, only the popup adapter is notified, which relies on
     * searchListRecyclerViewAdapterPoppup having been created by an earlier call with false.
     */
    private void showPopup(boolean existing) {
        if (!existing) {
            LayoutInflater inflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.popup_search, null);
            popupWindow = new PopupWindow(
                    popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.rv);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The popup list uses the same parentList as the grid, so one refill updates both.
            searchListRecyclerViewAdapterPoppup = new SearchListRecyclerViewAdapterPoppup(parentList, this);
            recyclerView.setAdapter(searchListRecyclerViewAdapterPoppup);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clearing the field on dismiss, including a touch outside the popup, makes
                    // the next postexecute build a fresh popup instead of refreshing a closed one.
                    popupWindow = null;
                }
            });
            // The gravity overload of showAsDropDown exists only from API 19, so older devices use
            // the plain anchor form. The 40 is an x offset in pixels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                popupWindow.showAsDropDown(toolbar, 40, 0, Gravity.CENTER);
            } else {
                popupWindow.showAsDropDown(toolbar);
            }
        } else {
            searchListRecyclerViewAdapterPoppup.notifyDataSetChanged();
        }
    }


    @Override
    public void preexecute(String url) {

    }

    @Override
    public void processResponse(HttpResponse response, String url) {
        // Parsing happens here, but the copy into parentList is posted to the UI thread because
        // both adapters read that list.
        list = add_product_search(response, SearchResultActivity.this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The list is cleared again before the copy, so a null result leaves parentList
                // empty rather than holding stale items.
                parentList.clear();
                if (list != null) {
                    parentList.addAll(list);
                }
                Utils.log("Product list", parentList.toString());
            }
        });
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost httpPost) {
        try {
            httpPost.setEntity(new StringEntity(search_query, "UTF8"));
            httpPost.setHeader("Content-type", "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpPost;
    }

    @Override
    public void viewProduct(String id) {
        // Receives the product id from the adapters and passes it to the detail screen under the
        // "id" key.
        Intent intent = new Intent(SearchResultActivity.this, ProductDetailActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    /**
     * Reads the whole body, parses its "results" array into ProductDetail objects, and stores each
     * one through DatabaseHandler.addallproduct as it is built. Missing scalar fields become empty
     * strings via optString. A JSON or read failure returns null, not a partial list.
     */
    private ArrayList<ProductDetail> add_product_search(HttpResponse response, Context context) {
        String responsestr = null;
        try {
            responsestr = Utils.convertInputStreamToString(response.getEntity().getContent());
            Utils.log("tag", "data sent from cust=" + responsestr);
            JSONObject jobject = new JSONObject(responsestr);
            DatabaseHandler db = new DatabaseHandler(context);

            JSONArray jarray = jobject.getJSONArray("results");
            ArrayList<ProductDetail> pdlist = new ArrayList<ProductDetail>();
            for (int i = 0; i < jarray.length(); i++) {
                ProductDetail prod = new ProductDetail();
                JSONObject obj = jarray.optJSONObject(i);
                prod.setProd_id(obj.optString("id"));
                prod.setIsActive(obj.optString("is_active"));
                prod.setIsFeatured(obj.optString("is_featured"));
                prod.setPrice(obj.optString("price"));
                prod.setStock(obj.optString("stock"));
                prod.setTitle(toTitleCase(obj.optString("title")));
                if (obj.has("cats")) {
                    // Category ids are joined with a leading comma: cats [{"id":3},{"id":7}]
                    // becomes ",3,7". Products without "cats" get no category set.
                    JSONArray catsArray = obj.getJSONArray("cats");
                    String prod_cat = "";
                    for (int j = 0; j < catsArray.length(); j++) {
                        prod_cat += "," + catsArray.optJSONObject(j).optString("id");
                    }
                    prod.setCategory(prod_cat);
                }
                // Ten image slots are allocated, but only slot 0 is filled, with the single
                // "image" field.
                String images[] = new String[10];
                images[0] = obj.optString("image");
                prod.setImages(images);
                prod.setDiscount(obj.optString("discounted_price"));
                db.addallproduct(prod);
                pdlist.add(prod);
            }
            return pdlist;
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * The whole string is lowercased first, then the first character after each space is
     * title-cased: "  red SHOES " becomes "Red Shoes". Repeated inner spaces are kept as they are.
     */
    private String toTitleCase(String str) {

        str = str.trim();
        str = str.toLowerCase();
        StringBuilder builder = new StringBuilder();
        boolean next = true;
        for (char c : str.toCharArray()) {
            // isSpaceChar tests Unicode space separators only, so a tab or newline does not start
            // a new word.
            if (Character.isSpaceChar(c)) {
                next = true;
            } else if (next) {
                c = Character.toTitleCase(c);
                next = false;
            }

            builder.append(c);
        }

        return builder.toString();
    }

}
