/*
 * Logs a user in with two requests in sequence: a HEAD to csrfUrl, whose csrftoken cookie
 * ServerRequest stores, and then, only on status 200, a POST of the email and password to
 * loginUrl. Each callback tells the two requests apart by comparing the URL it receives with
 * csrfUrl and loginUrl. A successful login stores the user name, the returned user_id and the
 * sessionid cookie in the "Users" preferences and opens MainActivity. A failure shows the server's
 * message or a generic toast.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.quateno.admin.DataBase.HeadRequest;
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

public class Login extends AppCompatActivity implements Callbacks {
    EditText emailEditText, passwordEditText;
    ProgressDialog progressDialog;
    String csrfUrl, loginUrl;
    String email, password;
    /**
     * Set by processResponse from the server's message and read once by postexecute, which resets
     * it so a later failure does not show an old message.
     */
    String errorMessage = "";
    private SharedPreferences userPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        emailEditText = (EditText) findViewById(R.id.email);
        passwordEditText = (EditText) findViewById(R.id.password);
        // Prefills the form when the starting intent carries a user name.
        if (getIntent().getStringExtra("uname") != null) {
            emailEditText.setText(getIntent().getStringExtra("uname"));
            passwordEditText.setText(getIntent().getStringExtra("password"));
        }
        csrfUrl = "https://store.shop.example/user/login/?type=csrf";
        loginUrl = "https://store.shop.example/user/login/";
        userPrefs = getSharedPreferences("Users", Context.MODE_PRIVATE);

        // Not cancelable, so the user cannot dismiss it while a request runs; every postexecute
        // dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts only the HEAD request; the login POST is sent later from postexecute once that
     * request returns 200. The email is trimmed, but the password is sent exactly as typed.
     */
    public void onClickLogin(View view) {
        email = emailEditText.getText().toString().trim();
        password = passwordEditText.getText().toString();
        if (email.length() == 0 || password.length() == 0)
            Utils.showToast("Please enter email and password", this);
        else
            new HeadRequest(this, csrfUrl, this);
    }

    public void onClickSignup(View view) {
        startActivity(new Intent(Login.this, SignUp.class));
    }

    @Override
    public void preexecute(String url) {
        if (url.equalsIgnoreCase(csrfUrl))
            progressDialog.setMessage("initializing secure connection, please wait...");
        else if (url.equalsIgnoreCase(loginUrl))
            progressDialog.setMessage("Logging in, please wait...");
        progressDialog.show();
    }

    @Override
    public void processResponse(HttpResponse response, String url) {
        // The csrf HEAD answer has no body worth parsing, so only the login answer is read here.
        if (!url.equalsIgnoreCase(loginUrl))
            return;
        try {
            // The body must be a JSON object even on failure. If it is not, the JSONException is
            // only printed, nothing is stored, and postexecute still decides by the status code.
            JSONObject jsonObject = new JSONObject(Utils.convertInputStreamToString(response.getEntity().getContent()));
            if (response.getStatusLine().getStatusCode() == 200) {
                SharedPreferences.Editor editor = userPrefs.edit();
                editor.putString("userName", email);
                editor.putString("userId", jsonObject.getString("user_id"));
                // ServerRequest reads this key and sends it back as the sessionid cookie on every
                // later request.
                editor.putString("sessionid", Utils.getCookie(response, "sessionid"));
                editor.commit();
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
        // ServerRequest reports a failed request as url "failed" with status 0, so that case skips
        // both 200 branches and ends in a toast.
        if (url.equalsIgnoreCase(csrfUrl) && status == 200) {
            new PostRequest(this, loginUrl, this);
        } else if (url.equalsIgnoreCase(loginUrl) && status == 200) {
            Intent intent = new Intent(Login.this, MainActivity.class);
            // With CLEAR_TOP, any activities above an existing MainActivity are closed, so Back
            // does not return to this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else if (errorMessage.length() != 0) {
            Utils.showToast(errorMessage, this);
            errorMessage = "";
        } else
            Utils.showToast("connection problem", this);
    }

    /**
     * Called by PostRequest on the background thread while it builds the login POST. Sends email
     * and password as a UTF-8 url-encoded form; if encoding fails, the POST goes without a body.
     */
    @Override
    public HttpPost preparePostData(String url, HttpPost httpPost) {
        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("password", password));
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return httpPost;
    }
}
