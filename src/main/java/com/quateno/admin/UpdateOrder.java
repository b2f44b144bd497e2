/*
 * Shows the order passed in and builds a cancel url from its server id. The cancel button sends a
 * PostRequest to that url with this activity as its callbacks. processResponse keeps the reply
 * body, and postexecute chooses, by status, between closing with RESULT_OK, showing the server's
 * error or showing a generic message.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quateno.admin.DataBase.Orders;
import com.quateno.admin.DataBase.PostRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * One order (extra "order"): its number, status, payment method, total and items, with a cancel
 * request while the order can still be cancelled. A sent cancel request sets RESULT_OK, so Orders
 * marks the row "cancel-request".
 */
public class UpdateOrder extends AppCompatActivity implements Callbacks {

    Toolbar toolbar;
    Orders order;
    ListView list;
    Button cancel_btn;
    SharedPreferences sp;
    ProgressDialog progressDialog;
    /**
     * Set in onCreate from the order's server id, not its order number.
     */
    String cancelUrl = "";
    /**
     * Kept so that postexecute can show the server's "error" message on a 400.
     */
    String responseString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_order);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Order Details");

        sp = getSharedPreferences("Users", Context.MODE_PRIVATE);
        // The "order" Parcelable extra is required; onCreate reads its fields immediately.
        order = getIntent().getParcelableExtra("order");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Sending cancel request, please wait...");
        // Not cancelable, so the dialog stays up until postexecute dismisses it.
        progressDialog.setCancelable(false);

        ((TextView) findViewById(R.id.order_number)).setText("Order # " + order.getOid());
        ((TextView) findViewById(R.id.order_status)).setText("Status: " + Utils.capitalizeFirstLetter(order.getOrderstatus()));
        ((TextView) findViewById(R.id.pay_method)).setText("Payment: " + Utils.capitalizeFirstLetter(order.getPaymethod()));
        ((TextView) findViewById(R.id.order_total)).setText("Total: " + sp.getString("local_currency", "") + " " + order.getTotalorder());

        list = (ListView) findViewById(R.id.order_items);
        list.setAdapter(new OrderProductListViewAdapter(this, order.getItems()));

        cancelUrl = "http://demo-store.example/user/orders/" + order.getServerid() + "/cancel/";
        cancel_btn = (Button) findViewById(R.id.cancel_order);
        String status = order.getOrderstatus();
        // Cancel is offered only for the statuses initiated, payment_pending and processing,
        // matched in any case.
        if (status.equalsIgnoreCase("initiated") || status.equalsIgnoreCase("payment_pending") || status.equalsIgnoreCase("processing")) {
            cancel_btn.setVisibility(View.VISIBLE);
        } else {
            cancel_btn.setVisibility(View.GONE);
        }
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap sends a new cancel request.
                new PostRequest(UpdateOrder.this, cancelUrl, UpdateOrder.this);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void preexecute(String url) {
        progressDialog.show();
    }

    @Override
    public void processResponse(HttpResponse response, String url) {
        // The body is read whatever the status, because a 400 reply carries the error text.
        if (url.equalsIgnoreCase(cancelUrl)) {
            try {
                responseString = Utils.convertInputStreamToString(response.getEntity().getContent());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void postexecute(String url, int status) {
        progressDialog.dismiss();
        // 200 closes with RESULT_OK. A 400 with a body such as {"error": "..."} shows that
        // message, and anything else shows the generic toast.
        if (url.equalsIgnoreCase(cancelUrl) && status == 200) {
            Utils.showToast("Cancel request sent", this);
            setResult(RESULT_OK);
            finish();
        } else if (url.equalsIgnoreCase(cancelUrl) && status == 400) {
            try {
                Utils.showToast(new JSONObject(responseString).getString("error"), this);
            } catch (JSONException e) {
                Utils.showToast("Something went wrong, please try again later", this);
            }
        } else {
            Utils.showToast("Something went wrong, please try again later", this);
        }
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost httppost) {
        return httppost;
    }
}
