/*
 * Sends one checkout POST on creation, with its body taken unchanged from the intent.
 * processResponse keeps the answer's HTML in page, and postexecute then loads it into the WebView
 * and clears the stored cart when the page contains the success text.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.quateno.admin.DataBase.PostRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * Posts the cart's form data (extra "postData") to the shop's checkout and shows the page it
 * answers; once the page says the order is placed, the cart is emptied.
 */
public class PaymentWebview extends AppCompatActivity implements Callbacks {
    /**
     * page starts as empty text, so an answer whose body cannot be read still loads a blank page
     * instead of failing.
     */
    private String url_checkout, postData, page = "";
    private WebView webView;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_webview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Checkout");
        webView = (WebView) findViewById(R.id.webView);
        progressDialog = new ProgressDialog(this);
        postData = getIntent().getStringExtra("postData");
        url_checkout = "http://shop.example/demostore/checkout/";
        new PostRequest(this, url_checkout, this);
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
        progressDialog.setMessage("Placing your order...");
        progressDialog.show();
    }

    @Override
    public void processResponse(HttpResponse response, String url) {
        if (url.equalsIgnoreCase(url_checkout)) {
            try {
                page = Utils.convertInputStreamToString(response.getEntity().getContent());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void postexecute(String url, int status) {
        progressDialog.dismiss();
        // ServerRequest reports a failed request with the url "failed".
        if (url.equalsIgnoreCase("failed")) {
            Utils.showToast("Something went wrong. Please try again later.", this);
        } else if (url.equalsIgnoreCase(url_checkout)) {
            // Using the checkout URL as the base lets relative links and resources in the page
            // resolve against it.
            webView.loadDataWithBaseURL(url_checkout, page, "text/html", "UTF-8", null);
            if (page.contains("Order placed successfully")) {
                // Stores an empty JSON array as the cart. The test is an exact text match, so
                // different wording on the page leaves the cart as it was.
                getSharedPreferences("Users", MODE_PRIVATE).edit().putString("cartJson", "[]").commit();
            }
        }
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost post) {
        try {
            post.setEntity(new StringEntity(postData, "UTF-8"));
            post.setHeader("Content-type", "application/x-www-form-urlencoded");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return post;
    }
}
