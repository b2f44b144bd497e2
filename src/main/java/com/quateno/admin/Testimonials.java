/*
 * Fetches testimonials with GetRequest. processResponse keeps the "objects" array from a 200
 * reply, and postexecute adds one inflated row to the list for each entry, or shows a toast when
 * nothing was parsed.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateno.admin.DataBase.GetRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONObject;

public class Testimonials extends AppCompatActivity implements Callbacks {
    /**
     * Also the key that processResponse compares the callback url against.
     */
    private String url_testimonials = MainActivity.base_uri + "api/v1/testimonial/?format=json";
    /**
     * Null until a 200 reply with an "objects" array is parsed; null means failure.
     */
    private JSONArray testimonials;
    private LinearLayout list;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testimonials);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("Testimonials");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        list = (LinearLayout) findViewById(R.id.list);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        new GetRequest(this, url_testimonials, this);
    }

    @Override
    public void preexecute(String url) {
        progressDialog.show();
    }

    @Override
    public void processResponse(HttpResponse response, String url) {
        if (url.equalsIgnoreCase(url_testimonials) && response.getStatusLine().getStatusCode() == 200) {
            try {
                // A body that is not a JSON object, or has no "objects" array, throws here and
                // leaves testimonials null.
                testimonials = new JSONObject(Utils.convertInputStreamToString(response.getEntity().getContent())).getJSONArray("objects");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void postexecute(String url, int status) {
        progressDialog.dismiss();
        // Any failure, including a reply other than 200, shows this toast and leaves the list
        // empty.
        if (testimonials == null) {
            Utils.showToast("Something went wrong, please try again.", this);
            return;
        }
        for (int i = 0; i < testimonials.length(); i++) {
            // Each row shows the text and a line such as "- Name, City"; a missing field shows as
            // "".
            JSONObject testimonial = testimonials.optJSONObject(i);
            View view = getLayoutInflater().inflate(R.layout.testimonial_item, list, false);
            ((TextView) view.findViewById(R.id.text)).setText(testimonial.optString("text"));
            ((TextView) view.findViewById(R.id.name)).setText("- " + testimonial.optString("name") + ", " + testimonial.optString("city"));
            list.addView(view);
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
