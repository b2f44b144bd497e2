/*
 * Implements user registration in a fixed sequence: on open it fetches the membership types and,
 * on success, shows them in a spinner. When the user taps sign up and the form validates, a HEAD
 * request to the CSRF endpoint runs first, and its completion triggers the form POST to the
 * register endpoint. A successful registration opens the login screen with the entered email and
 * password. Every network callback arrives with its URL, and the methods branch on that URL. The
 * processResponse results (the success flag, error text and membership list) are read later by
 * postexecute and preparePostData.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.HeadRequest;
import com.quateno.admin.DataBase.MembershipType;
import com.quateno.admin.DataBase.PostRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUp extends AppCompatActivity implements Callbacks {
    Toolbar toolbar;
    EditText firstNameEditText, lastNameEditText, emailEditText, contactEditText, passwordEditText, confirmPasswordEditText;
    ProgressDialog progressDialog;
    private Pattern pattern;
    private Matcher matcher;
    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
            + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    String csrfUrl, registerUrl;
    /**
     * Field messages from a failed registration reply; they are shown and then reset to empty by
     * postexecute.
     */
    String errorMessage = "";
    /**
     * Set from the register reply's status code, and read by postexecute to decide whether to move
     * to the login screen.
     */
    boolean registrationSucceeded = false;
    private String url_user_type;
    private LinearLayout membership_container;
    private Spinner membership_spinner;
    /**
     * Order matches the spinner entries, so the spinner's selected position indexes directly into
     * this list.
     */
    private ArrayList<MembershipType> membershipTypes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        firstNameEditText = (EditText) findViewById(R.id.fname);
        lastNameEditText = (EditText) findViewById(R.id.lname);
        emailEditText = (EditText) findViewById(R.id.email);
        contactEditText = (EditText) findViewById(R.id.contact);
        passwordEditText = (EditText) findViewById(R.id.password);
        confirmPasswordEditText = (EditText) findViewById(R.id.c_password);
        csrfUrl = "https://store.shop.example/user/login/?type=csrf";
        registerUrl = "https://store.shop.example/user/register/";
        membership_container = (LinearLayout) findViewById(R.id.membership_container);
        membership_spinner = (Spinner) findViewById(R.id.spinner_membership);

        progressDialog = new ProgressDialog(this);
        // The dialog cannot be dismissed by the user; only postexecute closes it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        url_user_type = "https://store.shop.example/user/api/v1/user-type/?format=json&loc_currency=INR";
        // Starts the membership-type fetch right away. The spinner stays hidden unless this
        // request returns 200.
        new GetRequest(this, url_user_type, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything gives this screen an empty options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onClickSignup(View view) {
        if (validate_input()) {
            // Registration always starts with the CSRF HEAD request; the POST is issued from
            // postexecute once that request finishes.
            new HeadRequest(this, csrfUrl, this);
        }
    }

    public void onClickLogin(View view) {
        finish();
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast. The contact
     * field must be exactly ten characters long; only its length is checked. The password must be
     * non-empty and equal to the confirmation.
     */
    public boolean validate_input() {
        boolean status = false;
        if (firstNameEditText.getText().toString().length() == 0) Utils.showToast("Please enter first name", this);
        else if (lastNameEditText.getText().toString().length() == 0) Utils.showToast("Please enter last name", this);
        else if (emailEditText.getText().toString().length() == 0 || !validateEmail(emailEditText.getText().toString())) {
            Utils.showToast("Please enter valid email", this);
        } else if (contactEditText.getText().toString().length() != 10) {
            Utils.showToast("Please enter valid contact number", this);
        } else if (passwordEditText.getText().toString().length() == 0) {
            Utils.showToast("Please enter password", this);
        } else if (!confirmPasswordEditText.getText().toString().equals(passwordEditText.getText().toString())) {
            Utils.showToast("Passwords do not match, Please enter same passwords", this);
        } else status = true;
        return status;
    }


    @Override
    public void postexecute(String url, int status) {
        // The dialog is dismissed for every completed request, including the membership fetch.
        progressDialog.dismiss();
        // The CSRF step leads straight into the register POST, whatever its status.
        if (url.equalsIgnoreCase(csrfUrl)) {
            new PostRequest(this, registerUrl, this);
        } else if (url.equalsIgnoreCase(registerUrl) && registrationSucceeded) {
            // Registration succeeded, so open the login screen with the entered credentials
            goToLogin();
        } else if (url.equalsIgnoreCase(url_user_type) && status == 200) {
            setMembershipUI();
        } else if (errorMessage.length() != 0) {
            Utils.showToast(errorMessage, this);
            errorMessage = "";
        } else
            Utils.showToast("connection problem", this);
    }

    /**
     * Copies the names into an array in list order and only then shows the container.
     * preparePostData uses that visibility to decide whether to send membership fields.
     */
    private void setMembershipUI() {
        String[] membership_types = new String[membershipTypes.size()];
        for (int i = 0; i < membershipTypes.size(); i++)
            membership_types[i] = membershipTypes.get(i).getName();
        ArrayAdapter<String> membershipAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, membership_types);
        membership_spinner.setAdapter(membershipAdapter);
        membership_container.setVisibility(View.VISIBLE);

    }

    @Override
    public void preexecute(String url) {
        // Only the CSRF and register requests set a message; the membership fetch shows the dialog
        // with whatever message it already holds.
        if (url.equalsIgnoreCase(csrfUrl))
            progressDialog.setMessage("initializing secure connection, please wait...");
        else if (url.equalsIgnoreCase(registerUrl))
            progressDialog.setMessage("registering user, please wait...");
        progressDialog.show();
    }

    /**
     * The body is read for every URL. For the register URL, a non-200 reply is parsed as JSON with
     * per-field errors, for example contact "taken" and email "invalid", which gives "taken ,
     * invalid".
     */
    @Override
    public void processResponse(HttpResponse response, String url) {
        try {
            String responseString = Utils.convertInputStreamToString(response.getEntity().getContent());
            if (url.equalsIgnoreCase(registerUrl)) {
                if (response.getStatusLine().getStatusCode() == 200) registrationSucceeded = true;
                else {
                    registrationSucceeded = false;
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.has("contact"))
                        errorMessage = jsonObject.getString("contact");
                    if (jsonObject.has("email")) {
                        if (errorMessage.length() != 0)
                            errorMessage = errorMessage + " , " + jsonObject.getString("email");
                        else
                            errorMessage = jsonObject.getString("email");
                    }
                }
            } else if (url.equalsIgnoreCase(url_user_type) && response.getStatusLine().getStatusCode() == 200) {
                // A non-200 membership reply is ignored here, so membershipTypes stays empty and
                // the spinner stays hidden.
                parseMembership(responseString);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a UTF-8 form-encoded body. The confirm_password field is filled from the password
     * field, which validate_input has already required to match.
     */
    @Override
    public HttpPost preparePostData(String url, HttpPost httpPost) {
        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("firstname", firstNameEditText.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("lastname", lastNameEditText.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("email", emailEditText.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("password", passwordEditText.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("confirm_password", passwordEditText.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("contact", contactEditText.getText().toString()));
        // Membership fields are added only after setMembershipUI has shown the spinner, so the
        // selected position is guaranteed to refer to a loaded entry.
        if (membership_container.getVisibility() == View.VISIBLE) {
            nameValuePairs.add(new BasicNameValuePair("enduser_type[pk]", membershipTypes.get(membership_spinner.getSelectedItemPosition()).getPk()));
            nameValuePairs.add(new BasicNameValuePair("enduser_type[name]", membershipTypes.get(membership_spinner.getSelectedItemPosition()).getName()));
            // The boolean values are sent as the strings "true" or "false".
            nameValuePairs.add(new BasicNameValuePair("enduser_type[show_on_registration]", membershipTypes.get(membership_spinner.getSelectedItemPosition()).isShow_on_registration() + ""));
            nameValuePairs.add(new BasicNameValuePair("enduser_type[is_default]", membershipTypes.get(membership_spinner.getSelectedItemPosition()).is_default() + ""));
        }
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return httpPost;
    }

    private void goToLogin() {
        // The email is passed under the "uname" key together with the password, so the login
        // screen can fill in both.
        Intent intent = new Intent(SignUp.this, Login.class);
        intent.putExtra("uname", emailEditText.getText().toString());
        intent.putExtra("password", passwordEditText.getText().toString());
        startActivity(intent);
    }

    /**
     * Validate Email with regular expression
     *
     * @param email address to check
     * @return true for Valid Email and false for Invalid Email
     */
    private boolean validateEmail(String email) {

        // The pattern is compiled again on every call, and the compiled pattern and matcher are
        // kept in fields.
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();

    }

    /**
     * Replaces membershipTypes with a new list built in reply order. Missing "pk" or "name" values
     * become empty strings and missing flags become false.
     */
    public void parseMembership(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.optJSONArray("results");
            membershipTypes = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objectRegisteredUserTypes = jsonArray.optJSONObject(i);
                MembershipType membershipType = new MembershipType();
                membershipType.setPk(objectRegisteredUserTypes.optString("pk"));
                membershipType.setName(objectRegisteredUserTypes.optString("name"));
                membershipType.setIs_default(objectRegisteredUserTypes.optBoolean("is_default"));
                membershipType.setShow_on_registration(objectRegisteredUserTypes.optBoolean("show_on_registration"));
                membershipTypes.add(membershipType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
