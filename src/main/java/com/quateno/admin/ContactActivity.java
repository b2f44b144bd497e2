/*
 * Feedback screen that checks name, email and message on Send, then starts a PostRequest that
 * calls back into this activity. preparePostData posts the trimmed values form-encoded,
 * processResponse keeps the reply's "message", and postexecute shows it or a generic text.
 * responseMessage is cleared in preexecute, so each send shows only its own answer.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.quateno.admin.DataBase.PostRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Feedback form: name, email and message, checked, then posted; the shop's answer is shown.
 */
public class ContactActivity extends AppCompatActivity implements Callbacks {
    private String url_feedback = MainActivity.base_uri + "feedback/";
    private EditText name, email, message;
    private String responseMessage;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("Contact/Feedback");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        name = (EditText) findViewById(R.id.name);
        email = (EditText) findViewById(R.id.email);
        message = (EditText) findViewById(R.id.message);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Sending...");
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a name of only spaces counts as empty; the same trimmed values are
                // what preparePostData sends.
                if (name.getText().toString().trim().length() == 0) {
                    Utils.showToast("Please enter your name", ContactActivity.this);
                } else if (!Utils.validateEmail(email.getText().toString().trim())) {
                    Utils.showToast("Please enter a valid email", ContactActivity.this);
                } else if (message.getText().toString().trim().length() == 0) {
                    Utils.showToast("Please write your message", ContactActivity.this);
                } else {
                    new PostRequest(ContactActivity.this, url_feedback, ContactActivity.this);
                }
            }
        });
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost httpPost) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("name", name.getText().toString().trim()));
        nameValuePairs.add(new BasicNameValuePair("email", email.getText().toString().trim()));
        nameValuePairs.add(new BasicNameValuePair("message", message.getText().toString().trim()));
        try {
            // The form is encoded as UTF-8; if building the entity throws, the error is only
            // logged and the post is returned without a body.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpPost;
    }

    @Override
    public void preexecute(String url) {
        responseMessage = null;
        progressDialog.show();
    }

    @Override
    public void processResponse(HttpResponse response, String url) {
        try {
            // The null fallback makes a reply without "message" leave responseMessage null, the
            // same as a failed read or parse, so postexecute falls back to its generic text.
            responseMessage = new JSONObject(Utils.convertInputStreamToString(response.getEntity().getContent())).optString("message", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void postexecute(String url, int status) {
        progressDialog.dismiss();
        // A toast shows for every outcome, including a failed connection, which arrives as url
        // "failed" and status 0.
        Utils.showToast(responseMessage != null ? responseMessage : "Something went wrong, please try again.", this);
        // Only the message box is cleared on success, so name and email stay filled for another
        // message.
        if (url.equalsIgnoreCase(url_feedback) && status == 200) {
            message.setText("");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the activity; the call still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
