/*
 * Shows the user's orders in a list with pull-to-refresh, page loading on scroll, and a tap that
 * opens the order detail screen. Loads go through GetRequest objects that call back into this
 * activity. preexecute shows the list. processResponse parses the response into orders through
 * Parser, passing the preferences editor. postexecute compares the returned request URL with the
 * first-page and next-page URLs to decide how to render. NotifyData either rebuilds the adapter
 * from the parsed orders or appends only the newly arrived tail. When UpdateOrder comes back with
 * RESULT_OK, the tapped order is marked "cancel-request" in place.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.IconTextView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.util.Parser;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

public class Orders extends AppCompatActivity implements Callbacks {


    private ListView list;
    public String uri_order;
    public String username;
    GetRequest currentRequest;
    Callbacks callbacks;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    OrderListAdapter adapter;
    private View footer;
    private ProgressBar prgrs;
    /**
     * Set while a load is running so the scroll listener does not start another page request.
     */
    private Boolean request_in_progress = false;
    ProgressDialog progressDialog;
    RelativeLayout emptyItemsLayout;
    SwipeRefreshLayout swipeRefresh;
    private Boolean refreshing = false;
    IconTextView emptyIcon;
    int shownLayout = 0;
    /**
     * Records the first visible row when a page load starts, to return to it once the first page
     * has been rebuilt.
     */
    int firstVisiblePosition = -1;
    /**
     * Zero until the first paging response arrives; that response rebuilds the adapter and every
     * later page is appended.
     */
    int pagesLoaded = 0;
    boolean firstLoad;
    String nextUrl, nextKey = "order_next";

    /**
     * Latest parsed result, written by processResponse and read by NotifyData.
     */
    private ArrayList<com.quateno.admin.DataBase.Orders> orders;
    /**
     * The list the adapter shows; the adapter holds this same instance, so appends and status
     * changes here reach the rows.
     */
    private ArrayList<com.quateno.admin.DataBase.Orders> orderList = new ArrayList<com.quateno.admin.DataBase.Orders>();
    String queryParams = "";
    /**
     * Index of the order opened for update, so its row can be changed when that screen returns.
     */
    int clickedPosition = -1;

    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_list_view);

        toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        callbacks = this;

        // The same "Users" preferences file the adapters read the currency from.
        preferences = getSharedPreferences("Users", Context.MODE_PRIVATE);
        editor = preferences.edit();

        username = preferences.getString("userName", "test");



        footer = getLayoutInflater().inflate(R.layout.loading_list_layout, null);
        prgrs = (ProgressBar) footer.findViewById(R.id.progressBar1);
        list = (ListView) findViewById(R.id.listView_myProducts);
        emptyIcon = (IconTextView) findViewById(R.id.empty_exclaimation);

        emptyItemsLayout = (RelativeLayout) findViewById(R.id.empty_items);

        // The footer is added before any adapter is set, which older platform versions require for
        // footer views.
        list.addFooterView(footer);


        uri_order = "http://demo-store.example/user/orders/?format=json&order_by=id";
        // Read from preferences under nextKey, falling back to the text "null".
        nextUrl = preferences.getString(nextKey, "null");

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Please wait...");
        // Not cancelable by the user; it is only dismissed in postexecute.
        progressDialog.setCancelable(false);

        emptyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping the empty-state icon requests the first page again and shows the refresh
                // spinner.
                currentRequest = new GetRequest(callbacks, uri_order + queryParams, Orders.this);

                refreshing = true;
                swipeRefresh.setRefreshing(true);
            }
        });

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary,
                R.color.holo_green_light,
                R.color.holo_red_light);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {


                refreshing = true;
                currentRequest = new GetRequest(callbacks, uri_order + queryParams, Orders.this);
            }
        });

        // Both branches come before any response has been parsed, so renderOrders leaves the
        // screen as it is.
        if (firstLoad) {
            renderOrders(false);
        } else {
            renderOrders(false);
        }

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent in = new Intent(Orders.this, UpdateOrder.class);
                // The tapped order is passed as a Parcelable extra, and its index is kept for
                // onActivityResult. The loading row below the orders opens nothing.
                if (i >= orderList.size()) {
                    return;
                }
                in.putExtra("order", orderList.get(i));
                clickedPosition = i;
                startActivityForResult(in, 100);
            }
        });


        // Starts the first-page load with the base URL plus queryParams; postexecute recognises
        // the result by that same string.
        new GetRequest(callbacks, uri_order + queryParams, Orders.this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * After refreshing the adapter, shows either the list or the empty-state layout.
     * shownLayout records which of the two is showing, 0 for empty and 1 for the list.
     * Nothing is rendered before the first page has been parsed.
     */
    public void renderOrders(boolean refresh) {
        if (orders == null) {
            return;
        }
        try {
            NotifyData(refresh);
            if (orderList.isEmpty()) {
                shownLayout = 0;


                    swipeRefresh.setVisibility(View.GONE);
                    list.setVisibility(View.GONE);
                    emptyItemsLayout.setVisibility(View.VISIBLE);


            } else {
                shownLayout = 1;

                    list.setVisibility(View.VISIBLE);
                    swipeRefresh.setVisibility(View.VISIBLE);
                    emptyItemsLayout.setVisibility(View.GONE);

                setPagingScrollListener(refresh);

            }
            list.setSelector(android.R.color.transparent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Installs a scroll listener that asks for the next page when the end of the list is fully on
     * screen.
     */
    private void setPagingScrollListener(Boolean refresh) {
        if (orderList.size() > 0) {
            list.isScrollbarFadingEnabled();
            list.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {

                }

                @Override
                public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                    // The adapter count includes the footer, so with 20 orders the count is 21,
                    // and this fires when position 20 is visible and its bottom lies within the
                    // list height.
                    if (list.getLastVisiblePosition() == list.getAdapter().getCount() - 1 && list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight()) {
                        if (!request_in_progress) {
                            if (Utils.isConnectingToInternet(Orders.this)) {
                                // The next-page path is read fresh from preferences under nextKey
                                // on each check; an empty or "null" value means there are no more
                                // pages.
                                nextUrl = preferences.getString(nextKey, "null");
                                if (!nextUrl.equalsIgnoreCase("") && !nextUrl.equalsIgnoreCase("null")) {

                                    prgrs.setVisibility(View.VISIBLE);
                                    request_in_progress = true;
                                    // The footer spinner shows and request_in_progress is set
                                    // before the request, so further scroll events skip this
                                    // branch until postexecute clears the flag.
                                    firstVisiblePosition = list.getFirstVisiblePosition();

                                    currentRequest = new GetRequest(callbacks, uri_order + nextUrl, Orders.this);
                                }

                            }
                        }
                    }
                }
            });
        }

    }


    @Override
    public void postexecute(String url, int status) {

        // Whatever the outcome, the pull-to-refresh spinner is stopped.
        swipeRefresh.setRefreshing(false);
        refreshing = false;


        // "failed" is the URL text for a failed load; the flags are cleared so the user can
        // retry.
        if (url.equalsIgnoreCase("failed")) {        //loading list failed
            progressDialog.dismiss();
            prgrs.setVisibility(View.GONE);
            request_in_progress = false;
            Toast.makeText(Orders.this, "Your connection is too slow, Please try again later", Toast.LENGTH_LONG).show();
        } else if (url.equalsIgnoreCase(uri_order + queryParams)) {          //loading list success
            progressDialog.dismiss();
            renderOrders(false);
            request_in_progress = false;
            prgrs.setVisibility(View.GONE);
        } else if (url.equalsIgnoreCase(uri_order + nextUrl)) {           //paging list
            // The first paging response rebuilds the adapter, back at the row shown when the
            // page was asked for, and every later one appends through NotifyData(true).
            if (pagesLoaded == 0) {
                renderOrders(false);
                list.setSelection(firstVisiblePosition);
                pagesLoaded = 1;
            } else {
                renderOrders(true);
            }

            request_in_progress = false;
            prgrs.setVisibility(View.GONE);
        }
    }

    @Override
    public void preexecute(String url) {

        {
            // Before each load the list is shown and the empty layout hidden; request_in_progress
            // blocks paging until postexecute.
            list.setVisibility(View.VISIBLE);
            swipeRefresh.setVisibility(View.VISIBLE);
            emptyItemsLayout.setVisibility(View.GONE);
            request_in_progress = true;
        }
    }

    @Override
    public void processResponse(HttpResponse response, String url) {
        // Both the first-page and the next-page responses go through the same parser, which
        // replaces orders with its result.
        if (url.equalsIgnoreCase(uri_order + queryParams)) {

            orders = Parser.reset_order_db(response, editor);

        } else if (url.equalsIgnoreCase(uri_order + nextUrl)) {

            orders = Parser.reset_order_db(response, editor);
        }
    }


    @Override
    public HttpPost preparePostData(String url, HttpPost httpPost) {
        return null;
    }


    @Override
    public void onResume() {
        // Renders again each time the activity resumes once a page has been parsed.
        renderOrders(false);
        super.onResume();
    }



    /**
     * With refresh false, the parsed list becomes orderList and a new adapter is set. With refresh
     * true, only entries beyond the current size are copied: with 20 shown and 40 parsed, indexes
     * 20 to 39 are appended.
     */
    public void NotifyData(Boolean refresh) {
        if (!refresh) {
            orderList = orders;
            adapter = new OrderListAdapter(Orders.this, orderList);
            list.setAdapter(adapter);
        } else {
            for (int c = orderList.size(); c < orders.size(); c++) {
                orderList.add(orders.get(c));
            }
            // Tells the existing adapter to redraw, so the scroll position is kept instead of
            // resetting as it would with a new adapter.
            adapter.notifyDataSetChanged();
        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 100 is the request code used when an order row is tapped.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (clickedPosition != -1) {
                // The row is updated in place without a reload, so it shows the cancel icon and
                // status at once.
                orderList.get(clickedPosition).setOrderstatus("cancel-request");
                adapter.notifyDataSetChanged();
            }
        }
    }

}
