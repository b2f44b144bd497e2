/*
 * Subclasses pass a fixed title and page url to the constructor. onCreate starts a GetRequest for
 * that url with this activity as its callbacks. processResponse keeps a 200 body as text, and
 * postexecute loads it into the WebView or shows a toast.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.quateno.admin.DataBase.GetRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

/**
 * One of the shop's pages (TnC, PrivacyPolicy, CancellationAndRefund name theirs): fetched with
 * GetRequest and shown in a WebView.
 */
public abstract class ShopPage extends AppCompatActivity implements Callbacks {
    private final String title, url_page;
    /**
     * Stays null unless a 200 body was read; postexecute treats null as a failure.
     */
    private String page;
    private WebView webView;
    private ProgressDialog progressDialog;

    protected ShopPage(String title, String url_page) {
        this.title = title;
        this.url_page = url_page;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        webView = (WebView) findViewById(R.id.webview);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        new GetRequest(this, url_page, this);
    }

    @Override
    public void preexecute(String url) {
        progressDialog.show();
    }

    @Override
    public void processResponse(HttpResponse response, String url) {
        if (url.equalsIgnoreCase(url_page) && response.getStatusLine().getStatusCode() == 200) {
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
        if (url.equalsIgnoreCase(url_page) && page != null) {
            // Uses the page url as the base, so the page's relative links and images resolve
            // against its own address.
            webView.loadDataWithBaseURL(url_page, page, "text/html", "UTF-8", null);
        } else {
            // A failed fetch or any other url shows the toast and leaves the WebView empty.
            Utils.showToast("Could not load the page, please try again.", this);
        }
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost httpPost) {
        return httpPost;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
