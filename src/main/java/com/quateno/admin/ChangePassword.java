/*
 * Change-password screen: validate checks the three fields before a PostRequest is started, and
 * the request then calls back into this activity for each stage. preparePostData reads the fields
 * at send time and posts them form-encoded, processResponse keeps the server's "message" text, and
 * postexecute shows it and closes the screen on status 200. The message field is the only state
 * shared between these callbacks and is cleared once it has been shown.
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

import com.quateno.admin.DataBase.PostRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity implements Callbacks {
    EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;
    ProgressDialog progressDialog;
    String changePasswordUrl = "https://shop.example/user/change-password/";
    String message = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        oldPasswordInput = (EditText) findViewById(R.id.old_password);
        newPasswordInput = (EditText) findViewById(R.id.new_password);
        confirmPasswordInput = (EditText) findViewById(R.id.confirm_password);
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the dialog stays up until postexecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Changing password, please wait...");

        Button change = (Button) findViewById(R.id.change);
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PostRequest gets this activity as both context and Callbacks; nothing is
                // sent when a check fails.
                if (validate())
                    new PostRequest(ChangePassword.this, changePasswordUrl, ChangePassword.this);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean validate() {
        boolean isValid = false;
        // Checks run in order and stop at the first failure, so only one toast shows; empty fields
        // are reported before a mismatch, and the match compares the raw text, so "abc " and "abc"
        // differ.
        if (oldPasswordInput.getText().length() == 0)
            Utils.showToast("Please enter old password", this);
        else if (newPasswordInput.getText().length() == 0)
            Utils.showToast("Please enter new password", this);
        else if (confirmPasswordInput.getText().length() == 0)
            Utils.showToast("Please repeat new password", this);
        else if (!newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString()))
            Utils.showToast("New passwords do not match", this);
        else
            isValid = true;
        return isValid;
    }

    @Override
    public void preexecute(String url) {
        progressDialog.show();
    }

    @Override
    public void processResponse(HttpResponse response, String url) {
        try {
            // optString gives "" when the reply has no "message" key; after a read or parse
            // failure message also stays "", and postexecute then shows the generic toast.
            message = new JSONObject(Utils.convertInputStreamToString(response.getEntity().getContent())).optString("message");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void postexecute(String url, int status) {
        progressDialog.dismiss();
        // A request that could not connect arrives as url "failed" with status 0, which fails this
        // test and shows the generic toast.
        if (url.equalsIgnoreCase(changePasswordUrl) && message.length() != 0) {
            Utils.showToast(message, this);
            // Cleared so that a later request which gets no message does not show this one again.
            message = "";
            // Any other status that carries a message shows the server's text but keeps the screen
            // open for another try.
            if (status == 200)
                finish();
        } else
            Utils.showToast("Something went wrong, please try again later", this);
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost httpPost) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("old_password", oldPasswordInput.getText().toString()));
        params.add(new BasicNameValuePair("new_password", newPasswordInput.getText().toString()));
        params.add(new BasicNameValuePair("confirm_password", confirmPasswordInput.getText().toString()));
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return httpPost;
    }
}
