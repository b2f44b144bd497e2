/*
 * Lists the user's saved addresses and adds new ones. A GET starts on creation, and the add button
 * POSTs the five form fields. Both answers pass through the same processResponse, which on status
 * 200 rebuilds addresses from the "objects" array. postexecute then redraws the list on the UI
 * thread and, for the add URL only, confirms the save and clears the form. Other answers show the
 * server's message or a generic toast.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.PostRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAddresses extends AppCompatActivity implements Callbacks {
    EditText nameInput, addressInput, cityInput, pincodeInput, contactInput;
    LinearLayout addressList;
    ProgressDialog progressDialog;
    /**
     * Differs from url_add_address only by its query string, which is how postexecute tells the
     * two requests apart.
     */
    String url_get_addresses = "https://shop.example/user/addresses/?format=json";
    String url_add_address = "https://shop.example/user/addresses/";
    /**
     * Written on the background thread by processResponse and read on the UI thread by
     * postexecute, which runs afterwards for the same request.
     */
    ArrayList<String> addresses = new ArrayList<>();
    String errorMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_addresses);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addressList = (LinearLayout) findViewById(R.id.address_list);
        nameInput = (EditText) findViewById(R.id.name);
        addressInput = (EditText) findViewById(R.id.address);
        cityInput = (EditText) findViewById(R.id.city);
        pincodeInput = (EditText) findViewById(R.id.pincode);
        contactInput = (EditText) findViewById(R.id.contact);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        // One fixed message serves both the load and the add request.
        progressDialog.setMessage("Loading...");

        Button add = (Button) findViewById(R.id.add_address);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field values are read in preparePostData while the request is built on the
                // background thread, not at click time, and empty fields are sent as they are.
                new PostRequest(MyAddresses.this, url_add_address, MyAddresses.this);
            }
        });
        // The fetch starts at once, and preexecute shows the dialog on the UI thread.
        new GetRequest(this, url_get_addresses, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void preexecute(String url) {
        progressDialog.show();
    }

    @Override
    public void processResponse(HttpResponse response, String url) {
        try {
            // Both requests' answers are parsed as a JSON object; a body that is not one leaves
            // addresses unchanged.
            JSONObject jsonObject = new JSONObject(Utils.convertInputStreamToString(response.getEntity().getContent()));
            if (response.getStatusLine().getStatusCode() == 200) {
                JSONArray objects = jsonObject.getJSONArray("objects");
                // Replaced rather than appended to, so every 200 answer shows exactly the server's
                // list. If "objects" is missing, the exception is thrown before this line and the
                // old list stays.
                addresses = new ArrayList<>();
                for (int i = 0; i < objects.length(); i++) {
                    JSONObject a = objects.getJSONObject(i);
                    // Each entry becomes three lines, with optString turning missing keys into
                    // empty text. For example, name A, address 1 Main St, city X, pincode 123 and
                    // contact 555 give "A\n1 Main St, X - 123\n555".
                    addresses.add(a.optString("name") + "\n" + a.optString("address") + ", " + a.optString("city")
                            + " - " + a.optString("pincode") + "\n" + a.optString("contact"));
                }
            } else
                errorMessage = jsonObject.optString("message");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void postexecute(String url, int status) {
        progressDialog.dismiss();
        // A failed request arrives with status 0, so it goes to the toast branches.
        if (status == 200) {
            // Removes the old rows before adding new ones, so a reload does not duplicate entries.
            addressList.removeAllViews();
            for (String address : addresses) {
                // Inflated with attachToRoot false so that addView below attaches it exactly once
                // while the parent's layout params still apply.
                View row = getLayoutInflater().inflate(R.layout.simple_text_item, addressList, false);
                ((TextView) row.findViewById(R.id.simple_tv)).setText(address);
                addressList.addView(row);
            }
            if (url.equalsIgnoreCase(url_add_address)) {
                Utils.showToast("Address added", this);
                nameInput.setText("");
                addressInput.setText("");
                cityInput.setText("");
                pincodeInput.setText("");
                contactInput.setText("");
            }
        } else if (errorMessage.length() != 0) {
            Utils.showToast(errorMessage, this);
            errorMessage = "";
        } else
            Utils.showToast("Something went wrong, please try again later", this);
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost httpPost) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("name", nameInput.getText().toString()));
        params.add(new BasicNameValuePair("address", addressInput.getText().toString()));
        params.add(new BasicNameValuePair("city", cityInput.getText().toString()));
        params.add(new BasicNameValuePair("pincode", pincodeInput.getText().toString()));
        params.add(new BasicNameValuePair("contact", contactInput.getText().toString()));
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return httpPost;
    }
}
