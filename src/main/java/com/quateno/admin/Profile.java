/*
 * Loads a user profile from a JSON endpoint into a form, lets the user edit name and phone and
 * pick a birthday, and posts the changes back. Requests go through GetRequest and PostRequest with
 * this activity as the callback target. preexecute shows a blocking progress dialog.
 * processResponse stores the body and either parses profile fields or builds errorMessage, and
 * postexecute dismisses the dialog and acts on the status. postexecute reads what processResponse
 * stored, so it relies on that running first for the same request; a successful profile load then
 * starts a second GET for the store-credit balance.
 */
package com.quateno.admin;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.PostRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends AppCompatActivity implements Callbacks{

    EditText firstNameInput , lastNameInput,phoneInput;
    /**
     * Static so the static DatePickerFragment, which holds no reference to this activity, can
     * write the chosen date into it; it points at the view of the most recently created Profile.
     */
    static TextView birthdayView;
    String profileUrl;
    String profileUpdateUrl;
    /**
     * Body of the latest response, set in processResponse and read again in postexecute for the
     * store-credit request.
     */
    private String responseString;
    String errorMessage;
    /**
     * Filled either from the server by parseValues or from the form by getValues; they stay null
     * until one of those has run.
     */
    String firstName,lastName,contact,birthday;

    ProgressDialog progressDialog;
    private String url_get_store_credits;
    private TextView store_credits;

    @Override
    protected void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        firstNameInput = (EditText) findViewById(R.id.fname);
        lastNameInput = (EditText) findViewById(R.id.lname);
        phoneInput = (EditText) findViewById(R.id.phone);
        birthdayView = (TextView) findViewById(R.id.birthday);
        store_credits = (TextView)findViewById(R.id.store_credits);

        Button btnsave = (Button) findViewById(R.id.save);
        btnsave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The update is sent only when validate passes; validate already shows the reason
                // when it fails.
                if(validate())
                {
                    new PostRequest(Profile.this,profileUpdateUrl,Profile.this);
                }
            }});

        progressDialog = new ProgressDialog(this);
        // Neither back nor a touch outside closes the dialog, so it stays up until postexecute
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        birthdayView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDatePickerDialog();
            }});

        profileUrl = "https://shop.example/user/home/?format=json";
        profileUpdateUrl = "https://shop.example/user/home/";

        // Initial load; its response reaches the form through processResponse and then setValues
        // in postexecute.
        new GetRequest(this,profileUrl,this);

    }

    public void showDatePickerDialog() {
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
            // The picker opens on today and is capped at the current moment, so a future birthday
            // can't be chosen.
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());

            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            // DatePicker months are zero-based, hence the +1, and nothing is zero-padded, so month
            // index 2 and day 5 give year-3-5.
            birthdayView.setText(year + "-" + (month + 1) + "-" + day);
        }
    }

    @Override
    public void postexecute(String url ,int status)
    {
        progressDialog.dismiss();
        if(status == 200)
        {
            // URLs are matched case-insensitively against the stored fields to tell which request
            // finished.
            if (url.equalsIgnoreCase(profileUpdateUrl))
                Utils.showToast("Successfully Updated", this);
            else if (url.equalsIgnoreCase(profileUrl))
            {
                setValues();
                // This URL is set only after a profile load succeeds, so before that the
                // store-credit check below is false for every URL.
                url_get_store_credits = "https://shop.example/store/dapi/store-credit/store/wallet/?loc_currency=INR";
                new GetRequest(this,url_get_store_credits,this);
            }

            if (url.equalsIgnoreCase(url_get_store_credits)&& status == 200)
            {
                try {
                    // Uses the body that processResponse stored for this same request; a body
                    // without balance lands in the catch and the label keeps its old text.
                    JSONObject jsonObject = new JSONObject(responseString);
                    String bal = jsonObject.getString("balance");
                    store_credits.setText("Store Credits: "+bal);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        else if(status == 400)
        {
            // errorMessage was built from the 400 body in processResponse.
            Utils.showToast(errorMessage, this);
        }
        else
            Utils.showToast("Something went wrong, please try again later",this);
    }

    @Override
    public void preexecute(String url)
    {
        // Only the profile load sets a message; any other request reuses whatever message the
        // dialog last had.
        if (url.equalsIgnoreCase(profileUrl))
            progressDialog.setMessage("Retrieving information , please wait..");

        progressDialog.show();
    }

    @Override
    public void processResponse(HttpResponse response,String url)
    {
        try
        {
            responseString = Utils.convertInputStreamToString(response.getEntity().getContent());

            System.out.println("device id registration response: "+responseString);

            // The body is read once before the status check, so both branches and postexecute work
            // from the same string.
            if(response.getStatusLine().getStatusCode() == 200)
            {
                parseValues(responseString);
            }
            else if(response.getStatusLine().getStatusCode() == 400)
            {
                JSONObject details = new JSONObject(responseString);
                errorMessage = "";
                // Collects every key except status and errors; each value loses its first two and
                // last two characters, so ["Invalid phone"] becomes Invalid phone, and each entry
                // ends with CRLF.
                for (int i=0;i<details.names().length();i++)
                {
                    if(!details.names().getString(i).equalsIgnoreCase("status") && !details.names().getString(i).equalsIgnoreCase("errors"))
                    {
                        String temp = details.getString(details.names().getString(i));
                        errorMessage += temp.substring(2,temp.length()-2) + "\r\n";
                    }
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost post)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Re-reads the form so the post carries what is on screen now, not what the server last
        // returned.
        getValues();

        params.add(new BasicNameValuePair("contact", contact));
        params.add(new BasicNameValuePair("firstname", firstName));
        params.add(new BasicNameValuePair("lastname", lastName));
        params.add(new BasicNameValuePair("birthday", birthday));

        try {
            // Encoded as UTF-8 form fields; if the charset is rejected the exception is only
            // printed and the post is returned without this entity.
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return post;
    }

    private void getValues()
    {
        birthday = birthdayView.getText().toString();
        contact = phoneInput.getText().toString();
        firstName = firstNameInput.getText().toString();
        lastName = lastNameInput.getText().toString();
    }

    private void setValues()
    {
        // The literal text "null" is skipped so that word is never written into a field; the field
        // keeps its current content instead.
        if (!birthday.equalsIgnoreCase("null"))
            birthdayView.setText(birthday);
        if(!contact.equalsIgnoreCase("null"))
            phoneInput.setText(""+contact);
        if(!firstName.equalsIgnoreCase("null"))
            firstNameInput.setText(Utils.capitalizeFirstLetter(firstName));
        if(!lastName.equalsIgnoreCase("null"))
            lastNameInput.setText(Utils.capitalizeFirstLetter(lastName));
    }

    private void parseValues(String response)
    {
        try {
            JSONObject profile = new JSONObject(response);

            // getString throws on the first missing key, so the fields after it keep their
            // previous values.
            birthday = profile.getString("birthday");
            firstName = profile.getString("firstname");
            lastName = profile.getString("lastname");
            contact = profile.getString("contact");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean validate()
    {
        boolean isValid = false;
        getValues();

        // Checks stop at the first failure: an empty first name is reported before the phone, and
        // a contact such as 12345 (5 characters) fails while any text of 10 or more characters
        // passes.
        if (firstName.length() == 0)
            Utils.showToast("Please enter a valid first name", this);
        else if (contact.length() < 10)
            Utils.showToast("Please enter a valid contact number", this);
        else
            isValid = true;
        return isValid;
    }
}
