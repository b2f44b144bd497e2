/*
 * Runs the shop's home screen: a navigation drawer built from categories in the local database, a
 * content frame that switches between the AllCategories, SubCategories and Category fragments, an
 * action bar with a cart badge and search, and a floating action menu that opens sort and filter
 * dialogs. Network calls go through GetRequest and PostRequest, which are given this activity as
 * their callback target. preexecute, preparePostData, processResponse and postexecute then branch
 * on which stored URL string the call carries, so every URL field must hold exactly the string the
 * request was started with. Sort and price-filter choices live in activity fields and are pushed
 * to the current fragment through Interfaces.filter. Login state and the cart JSON are read from
 * the "Users" shared preferences.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quateno.admin.DataBase.Cart;
import com.quateno.admin.DataBase.Categories;
import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.PostRequest;
import com.quateno.admin.DataBase.StoreRegionModel;
import com.quateno.admin.attributemodel.AttributeFilterModel;
import com.quateno.admin.util.Constants;
import com.quateno.admin.util.Interfaces;
import com.quateno.admin.util.Parser;
import com.quateno.admin.util.RangeSeekBar;
import com.google.android.gcm.GCMRegistrar;
import com.joshdholtz.sentry.Sentry;
import com.wangjie.androidbucket.utils.ABTextUtil;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionButton;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionHelper;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, AttributeFilterFragment.ApplyFilterInterface, Callbacks, Interfaces.HideRfa, Interfaces.changeTitle, Interfaces.viewCategory, Interfaces.viewProduct, RapidFloatingActionContentLabelList.OnRapidFloatingActionContentLabelListListener {
    /**
     * Every endpoint in this class is built by appending to this prefix, so it must keep its
     * trailing slash.
     */
    public static final String base_uri = "https://demoshop.example/";
    /**
     * Track order endpoint, posted with trackid and trackemail (see preparePostData).
     */
    public final static String track_order = base_uri + "dapi/order/track-order-status/";
    private static final int REQUEST_WRITE_STORAGE = 112;
    /**
     * Price bounds of the category last reported through setTitle(String, float, float). Because
     * they are static, they can be read without an instance, and all instances in the process
     * share them.
     */
    public static float currentMax;
    public static float currentMin;
    /**
     * Number shown on the cart badge. onResume sets it from the stored cart and
     * onCreateOptionsMenu reads it. Being static, it keeps its value across activity instances in
     * the same process.
     */
    static int cartCount = 0;
    /**
     * Query for the first page of category products (limit 5, offset 0). The follow-up request
     * after featured products is this string appended to url_f_cat_prods, and the callbacks
     * recognise it by that concatenation.
     */
    public final String url_next_f_cat_first = "?format=json&limit=5&offset=0&a=true&attrs=1&prs_limit=4&fields=prs|f|o|pc|i|dp|p";
    DrawerLayout drawerLayout;
    ProgressDialog progressDialog;
    FrameLayout contentFrame;
    private String url_featured_prod;
    List<Categories> drawerCategories;
    /**
     * prepareListData replaces this with an empty map on every rebuild, and getChildrenCount reads
     * from it.
     */
    HashMap<Categories, List<Categories>> childCategoriesMap;
    LinearLayout leftDrawerList;
    private AllCategories fragClassAllCat;
    private SubCategories fragClassSubCat;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    /**
     * Holds the Category fragment last added by onClickViewAll. The sort and filter handlers cast
     * it to Interfaces.filter, so they throw ClassCastException if it holds another type and
     * NullPointerException while it is null.
     */
    Fragment currentFragment;
    /**
     * The callbacks compare incoming URLs with these two strings using equalsIgnoreCase. Each must
     * therefore equal the URL passed to its request, character for character apart from case.
     */
    String logoutUrl = "";
    String trackOrderUrl = "";
    SharedPreferences userPrefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * createDialogTrack assigns these and preparePostData reads them. The track dialog must
     * therefore exist before a track-order request is posted.
     */
    private EditText oid, emailid;
    private LinearLayout profileLayout;
    private TextView userName, userEmail;
    /**
     * Attribute selections returned through applyFilter. showFilterFragment passes them back to
     * AttributeFilterFragment when it opens again.
     */
    ArrayList<AttributeFilterModel> attributeFilters = new ArrayList<>();
    private ImageView profileImg;
    private Cart mCart;
    private TextView login, signup;
    private FrameLayout loginLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private RapidFloatingActionButton rfaBtn;
    private RapidFloatingActionLayout rfaLayout;
    private MenuItem cartMenuItem;
    private Button notifCount;
    /**
     * True while the AllCategories home fragment is showing. onBackPressed uses it to choose
     * between popping a fragment and the press-again-to-exit prompt, and the Home drawer entry
     * uses it to decide whether to go back.
     */
    private boolean drawer_open = false, frag_home = true;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Sort code passed to filterBy, as set by the radio listeners: -1 for none, 0 for AtoZ, 1 for
     * ZtoA, 2 for LtoH, 3 for HtoL, 4 for PhtoPl and 5 for PLtoPH.
     */
    private int filterSort = -1;
    /**
     * The selected price range. setTitle(String, float, float) and resetFilter reset it to the
     * full range held in minPrice and maxPrice.
     */
    private float filterMaxPrice = 0, filterMinPrice = 0;
    private boolean filterExcludeOOS = false;
    /**
     * Full price range of the current category. It sets the bounds of the range seek bar, and when
     * the two are equal the filter dialog hides the bar.
     */
    private float maxPrice = 0, minPrice = 0;
    private RapidFloatingActionHelper rfabHelper;
    /**
     * Category-list request, with limit=1000 in its query. The refresh menu item, swipe refresh
     * and the attribute chain all issue it, and its success ends in setLayout.
     */
    private String uri_category = base_uri + "demoshop/api/v4/category/" + "?format=json&limit=1000&a=true&prs_limit=0&ia=true&fields=prs|f|o|pc|i|p|dp";
    /**
     * processResponse stores the track-order response here so that postexecute can parse it into
     * an order afterwards.
     */
    private HttpResponse httpResponse;
    private String responseString;
    private String query_status;
    private String url_get_attributes = base_uri + "demoshop/api/v4/attribute-key/" + "?format=json&fields=n|f|ft|so|gp|vs|cats|v|prd|vsc";
    private AttributeFilterFragment attributeFilterFragment;
    /**
     * Base of the category endpoint. It is combined with url_next_f_cat_first for the first-page
     * request.
     */
    private String url_f_cat_prods = base_uri + "demoshop/api/v4/category/";
    private boolean frag_subcat = false;
    /**
     * Category last opened by onClickViewAll. It is handed to AttributeFilterFragment so the
     * filter knows its category.
     */
    private String cat_id;
    private DatabaseHandler databaseHandler;
    /**
     * Set by the first back press on the home screen and cleared by a delayed task after 2000 ms.
     * A second press while it is set leaves the activity.
     */
    private boolean backPressedToExitOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The notification branches further down need fragmentManager and the drawer, so the setup
        // order below matters.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // The "Users" preferences store userName, userId, sessionid, ETP, cartJson,
        // target_currency and promo_from_noti.
        userPrefs = getSharedPreferences("Users", Context.MODE_PRIVATE);
        prefsEditor = userPrefs.edit();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // This handler serves the refresh menu item. Other methods create their own
        // DatabaseHandler instances.
        databaseHandler = new DatabaseHandler(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        rfaLayout = (RapidFloatingActionLayout) findViewById(R.id.activity_main_rfal);
        rfaBtn = (RapidFloatingActionButton) findViewById(R.id.activity_main_rfab);
        // setFab needs rfaLayout and rfaBtn, so it must run after the two lookups just above it.
        setFab();
        contentFrame = (FrameLayout) findViewById(R.id.flContent);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Built once here from the GCM registration id and ANDROID_ID. onLogout requests this
        // exact string and the callbacks match against it, so it must not be rebuilt between a
        // request and its callbacks.
        logoutUrl = base_uri + "user/logout/" + "?registration_id=" + GCMRegistrar.getRegistrationId(MainActivity.this) + "&device_id=" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        leftDrawerList = (LinearLayout) findViewById(R.id.exList);
        // Must run before the notification handling below. setLayout creates fragmentManager,
        // which onClickparentCat uses, and it fills the drawer, which needs leftDrawerList from
        // the previous line.
        setLayout();
        // The dialog cannot be cancelled by back or outside touch. It stays up from preexecute
        // until postexecute dismisses it.
        progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        mDrawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout, toolbar, R.string.drawer_open,
                R.string.drawer_close);
        // Registering the toggle as drawer listener keeps the toolbar's hamburger icon in step
        // with drawer slides.
        drawerLayout.setDrawerListener(mDrawerToggle);

        url_featured_prod = base_uri + "demoshop/api/v3/product/?format=json&limit=5&f=true&fields=i|cats|attrs_v|p|dp|di";


        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.holo_green_light, R.color.holo_red_light);
        // Pull-to-refresh starts disabled, and every fragment switch below disables it again.
        swipeRefreshLayout.setEnabled(false);

        // Notification extras are checked in order: category, then product, then promo. Only the
        // first one present is acted on. For example, an intent carrying both cat_from_noti and
        // prod_from_noti opens only the category.
        if (getIntent() != null && getIntent().getStringExtra("cat_from_noti") != null) {
            onClickparentCat(getIntent().getStringExtra("cat_from_noti"));
        } else if (getIntent() != null && getIntent().getStringExtra("prod_from_noti") != null) {
            viewProduct(getIntent().getStringExtra("prod_from_noti"));
        } else if (getIntent() != null && getIntent().getStringExtra("promo_from_noti") != null) {
            // The promo code is upper-cased both for the toast and for storage under
            // promo_from_noti, where checkout can read it.
            Utils.showToast("Promo code " + getIntent().getStringExtra("promo_from_noti").toUpperCase() + " is saved for checkout", MainActivity.this);
            prefsEditor.putString("promo_from_noti", getIntent().getStringExtra("promo_from_noti").toUpperCase()).commit();
        }

        profileLayout = (LinearLayout) findViewById(R.id.profileLayout);
        userEmail = (TextView) findViewById(R.id.userEmail);
        userName = (TextView) findViewById(R.id.userName);
        profileImg = (ImageView) findViewById(R.id.profileImg);

        profileImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Profile.class));
            }
        });

        loginLayout = (FrameLayout) findViewById(R.id.loginLayout);
        // A non-empty stored userName counts as logged in. The login/signup panel is then swapped
        // for the profile panel, which shows userName in the email view.
        if (userPrefs != null && !userPrefs.getString("userName", "").equalsIgnoreCase("")) {
            loginLayout.setVisibility(View.GONE);
            profileLayout.setVisibility(View.VISIBLE);
            userEmail.setText(userPrefs.getString("userName",""));
        }
        login = (TextView) findViewById(R.id.login);
        signup = (TextView) findViewById(R.id.signup);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, Login.class));
            }
        });
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SignUp.class));
            }
        });
    }

    /**
     * Opens the SubCategories screen for a parent category. It first removes any earlier
     * SubCategories and Category fragments, each in its own transaction, then adds the new one
     * under the back-stack name "SubCat" so that a back press pops it. Clearing frag_home makes
     * onBackPressed go back instead of prompting to exit.
     */
    public void onClickparentCat(String cat_id) {
        frag_home = false;
        if (fragClassSubCat != null)
            fragmentManager.beginTransaction().remove(fragClassSubCat).commit();
        if (currentFragment != null)
            fragmentManager.beginTransaction().remove(currentFragment).commit();
        fragClassSubCat = SubCategories.newInstance(cat_id, "");
        fragmentManager.beginTransaction().addToBackStack("SubCat").add(R.id.flContent, fragClassSubCat).commit();

        swipeRefreshLayout.setEnabled(false);
    }

    /**
     * Requires fragClassSubCat to have been created by onClickparentCat.
     */
    public void removeSubCatFragment() {
        fragmentManager.beginTransaction().remove(fragClassSubCat).commit();
        swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (userPrefs != null && !userPrefs.getString("userName", "").equalsIgnoreCase("")) {
            getMenuInflater().inflate(R.menu.logged_in, menu);
        } else {
            getMenuInflater().inflate(R.menu.logged_out, menu);
        }
        cartMenuItem = menu.findItem(R.id.badge);
        // Replaces the cart item's view with the badge layout, whose notif_count button shows
        // cartCount.
        MenuItemCompat.setActionView(cartMenuItem, R.layout.feed_update_count);
        View view = MenuItemCompat.getActionView(cartMenuItem);
        SearchManager searchManager=(SearchManager)getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView=(SearchView)menu.findItem(R.id.action_search).getActionView();
        // Tapping the search icon opens SearchResultActivity instead of searching in place.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("clicked","");
                Intent intent=new Intent(MainActivity.this,SearchResultActivity.class);
                startActivity(intent);
            }
        });

        // Both the badge container and its inner button open the cart, so a tap reaches goToCart
        // whichever view receives it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCart();

            }
        });

        notifCount = (Button) view.findViewById(R.id.notif_count);

        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCart();
            }
        });

        notifCount.setText(String.valueOf(cartCount));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the four handled items and defers any other id to the superclass.
        int id = item.getItemId();

        if (id == R.id.login) {
            startActivity(new Intent(MainActivity.this, Login.class));
        } else if (id == R.id.logout) {
            onLogout();
        } else if (id == R.id.refresh) {
            // Manual refresh clears stored categories and the statistics JSON, then refetches the
            // category list. The swipe spinner is stopped at once, because the progress dialog
            // from preexecute covers the wait.
            databaseHandler.removeAllcat();
            databaseHandler.enterStatisticsJson("");
            new GetRequest(MainActivity.this, uri_category, MainActivity.this);
            swipeRefreshLayout.setRefreshing(false);
        } else if (id == R.id.profile) {
            startActivity(new Intent(MainActivity.this, Profile.class));
        }
        else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Shows a list with one row per stored store region. Tapping a row stores that region's
     * currency under target_currency, and the dialog stays open after the tap.
     */
    private void createDialogCurrency() {

        LayoutInflater mInflater
                = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.currency_select_dialog, null);
        LinearLayout ll_container = (LinearLayout) view.findViewById(R.id.listcontainer);
        DatabaseHandler db = new DatabaseHandler(MainActivity.this);
        ArrayList<StoreRegionModel> storeRegions = db.getStoreRegions();
        for (int i = 0; i < storeRegions.size(); i++) {
            final StoreRegionModel region = storeRegions.get(i);
            View v = mInflater.inflate(R.layout.simple_text_item, null);
            final TextView tv_Name = (TextView) v.findViewById(R.id.simple_tv);
            tv_Name.setText(storeRegions.get(i).getCountry_name());

            tv_Name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    prefsEditor.putString("target_currency", region.getCurrency());
                    prefsEditor.commit();
                }
            });
            ll_container.addView(v);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setView(view);
        builder.create().show();

    }

    /**
     * Called after a request with its URL and HTTP status. Both spinners are hidden first. A 200
     * then continues the chain tied to that URL: attributes lead to categories and then setLayout,
     * and featured products lead to the first category page and then setLayout. Any other status
     * shows a generic error toast.
     */
    @Override
    public void postexecute(String url, int statuscode) {
        swipeRefreshLayout.setRefreshing(false);
        progressDialog.dismiss();
        if (statuscode == 200) {
            // On logout the prefs are already cleared by processResponse, so invalidating the menu
            // swaps in the logged-out items and the login panel is shown again.
            if (url.equalsIgnoreCase(logoutUrl)) {
                Utils.showToast("Logged out succesfully", MainActivity.this);
                invalidateOptionsMenu();
                loginLayout.setVisibility(View.VISIBLE);
                profileLayout.setVisibility(View.GONE);
            } else if (url.equalsIgnoreCase(SplashScreen.url_statistics)) {
                if (query_status.equalsIgnoreCase("required")) {
                    DatabaseHandler db = new DatabaseHandler(MainActivity.this);
                    db.enterStatisticsJson("");
                    new GetRequest(MainActivity.this, uri_category, MainActivity.this);
                }
            } else if (url.equalsIgnoreCase(trackOrderUrl)) {
                progressDialog.dismiss();
                Intent intent = new Intent(MainActivity.this, UpdateOrder.class);
                // Parses the response kept by processResponse into an order. UpdateOrder receives
                // it with from=home.
                intent.putExtra("order", Parser.extractOrder(httpResponse));
                intent.putExtra("from", "home");
                startActivity(intent);
            } else if (url.equalsIgnoreCase(url_get_attributes)) {

                // Attributes were parsed in processResponse. Refetching categories continues the
                // chain, which ends in setLayout.
                new GetRequest(MainActivity.this, uri_category, MainActivity.this);

            } else if (url.equalsIgnoreCase(uri_category)) {

                setLayout();

            } else if (url.equalsIgnoreCase(url_featured_prod)) {

                // After featured products, requests the first page of category products, built
                // from the same two fields the next branch checks.
                new GetRequest(MainActivity.this, url_f_cat_prods + url_next_f_cat_first, MainActivity.this);

            } else if (url.contains(url_f_cat_prods + url_next_f_cat_first)) {
                setLayout();
            }

        } else
            Utils.showToast("Something went wrong, please try again.", MainActivity.this);
    }

    @Override
    public void preexecute(String url) {

        // Every request shows the modal progress dialog. Only logout and track order get their own
        // message, and everything else reads "Loading...".
        if (url.equalsIgnoreCase(logoutUrl)) {
            progressDialog.setMessage("Logging out, please wait...");
            progressDialog.show();
        } else if (url.equalsIgnoreCase(trackOrderUrl)) {
            progressDialog.setMessage("Checking order details, please wait...");
            progressDialog.show();
        } else {
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }
    }

    @Override
    public void processResponse(HttpResponse response, String url) {
        // Handles the raw response by URL before postexecute runs.
        if (url.equalsIgnoreCase(logoutUrl)) {
            // Logout removes only the session keys. cartJson, target_currency and the promo code
            // stay stored.
            prefsEditor.remove("userName");
            prefsEditor.remove("userId");
            prefsEditor.remove("sessionid");
            prefsEditor.remove("ETP");
            prefsEditor.commit();
        } else if (url.equalsIgnoreCase(trackOrderUrl)) {
            // kept for postexecute, which opens the order
            httpResponse = response;
        } else if (url.equalsIgnoreCase(uri_category)) {

            // Categories and products are wiped only on a 200, just before Parser.add_category
            // refills them. A failed response therefore leaves the earlier data in place.
            if (response.getStatusLine().getStatusCode() == 200) {

                DatabaseHandler databaseHandlerCategory = new DatabaseHandler(MainActivity.this);
                databaseHandlerCategory.removeAllcat();
                databaseHandlerCategory.removeAllProducts();
                Parser.add_category(response, MainActivity.this);
            }
        } else if (url.equalsIgnoreCase(url_featured_prod)) {

            Parser.add_product_search(response, MainActivity.this, "");

        } else if (url.equalsIgnoreCase(url_f_cat_prods + url_next_f_cat_first)) {

            // The first page of category products is parsed with add_category, without clearing
            // the tables first.
            Parser.add_category(response, MainActivity.this);

        } else if (url.equalsIgnoreCase(url_get_attributes)) {

            // The whole attribute body is read into a string before parsing. An IOException is
            // only printed, so attributes stay unparsed, yet postexecute still continues the chain
            // on a 200.
            String s = "";
            Utils.log("url groups", url);
            try {
                s = Utils.convertInputStreamToString(response.getEntity().getContent());
                Utils.log("response groups  ", s);
                Parser.parse_attributes(s, MainActivity.this);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public HttpPost preparePostData(String url, HttpPost httppost) {
        // Only the track-order POST gets a body: a UTF-8 form with trackid and trackemail taken
        // from the track dialog's fields. Any other URL returns httppost unchanged.
        if (url.equalsIgnoreCase(trackOrderUrl)) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("trackid", oid.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("trackemail", emailid.getText().toString()));

            try {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Sentry.captureEvent(new Sentry.SentryEventBuilder(e, Sentry.SentryEventBuilder.SentryEventLevel.WARNING));
            }
        }
        return httppost;
    }

    /**
     * Rebuilds the left drawer from the database. The list starts with Home, then parent
     * categories with two sorted levels of children, then fixed menu entries. Each entry gets a
     * row view with a click handler, and it is re-run by setLayout whenever categories are
     * refreshed.
     */
    private void prepareListData() {
        drawerCategories = new ArrayList<Categories>();
        List<String> productArray = new ArrayList<String>();
        childCategoriesMap = new HashMap<Categories, List<Categories>>();

        DatabaseHandler db = new DatabaseHandler(MainActivity.this);
        // add parent categories
        ArrayList<Categories> parentCategories = db.getAllParentCategories();

        leftDrawerList.removeAllViews();
        drawerCategories.add(new Categories(Constants.home, "Home"));
        // loop for all parent categories and adding to left drawer list
        for (int i = 0; i < parentCategories.size(); i++) {
            // Each parent gets its children sorted by order, and each child gets its own children
            // sorted, giving three category levels in the drawer.
            ArrayList<Categories> subcategories = sortCats(db.getAllSubCategories(parentCategories.get(i).getCid()));
            for (int j = 0; j < subcategories.size(); j++) {
                ArrayList<Categories> subcategories1 = sortCats(db.getAllSubCategories(subcategories.get(j).getCid()));
                subcategories.get(j).setSubCats(subcategories1);
            }
            parentCategories.get(i).setSubCats(subcategories);
            drawerCategories.add(parentCategories.get(i));
            //process order
            if (i != 0) {
                for (int k = 0; k < drawerCategories.size(); k++) {
                    if (parentCategories.get(i).getOrder() < (drawerCategories.get(k).getOrder())) {
                        drawerCategories.add(k, parentCategories.get(i));
                        drawerCategories.remove(drawerCategories.size() - 1);
                        break;
                    }
                }
            }
        }
        // Fixed entries always follow the categories. Their ids come from Constants, except the
        // literal "-1" and "-4".
        drawerCategories.add(new Categories(Constants.changepwd, "Change Password"));
        drawerCategories.add(new Categories(Constants.myaddresses, "My Addresses"));
        drawerCategories.add(new Categories(Constants.trackorder, "Track Order"));
        drawerCategories.add(new Categories(Constants.orders, "Orders"));
        drawerCategories.add(new Categories(Constants.wishlist, "Wishlist"));
        drawerCategories.add(new Categories("-1", "Share app with friends"));
        drawerCategories.add(new Categories("-4", "Testimonial"));
        drawerCategories.add(new Categories(Constants.contact, "Contact/Feedback"));
        drawerCategories.add(new Categories(Constants.tnc, "Terms and Conditions"));
        drawerCategories.add(new Categories(Constants.cancellation, "Cancellation and Refund"));
        drawerCategories.add(new Categories(Constants.privacy, "Privacy Policy"));



        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < drawerCategories.size(); i++) {
            final Categories category = drawerCategories.get(i);
            final View view = inflater.inflate(R.layout.left_drawer_item, null);
            final TextView title = (TextView) view.findViewById(R.id.tv);

            final LinearLayout sub_data_container = (LinearLayout) view.findViewById(R.id.sub_data_container);
            final ImageView img_plus = (ImageView) view.findViewById(R.id.img_plus);

            final ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
            // Runs before the bold override below, so later lines can overwrite the typeface it
            // sets.
            setIcon(drawerCategories.get(i).getname(), imgIcon, title);


            title.setText(category.getname());
            // Ids starting with "-" and entries with no subcategories hide the expand icon.
            if (category.getCid().trim().startsWith("-"))
                img_plus.setVisibility(View.GONE);
            if (category.getSubCats().size() > 0 == false) {
                img_plus.setVisibility(View.GONE);
            }


            // setIcon matches "home" inside "Home & Personal Care" and sets a normal typeface.
            // This line restores bold black for that one category.
            if (category.getname().equalsIgnoreCase("home & personal care")) {
                title.setTypeface(null, Typeface.BOLD);
                title.setTextColor(Color.BLACK);
            }
            //show 2nd level categories
            img_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (category.getSubCats().size() > 0) {
                        if (sub_data_container.getVisibility() == View.VISIBLE) {
                            sub_data_container.setVisibility(View.GONE);
                            img_plus.setImageResource(R.drawable.plus);
                        } else {
                            sub_data_container.setVisibility(View.VISIBLE);
                            img_plus.setImageResource(R.drawable.minus);
                            // Second-level rows are inflated again on every expand, so they always
                            // reflect the current subcategory list.
                            sub_data_container.removeAllViews();
                            //loop for 2nd level categories
                            for (int j = 0; j < category.getSubCats().size(); j++) {
                                final View view = inflater.inflate(R.layout.left_drawer_item, null);
                                final TextView title_sub_cat = (TextView) view.findViewById(R.id.tv);
                                final LinearLayout sub_data_container1 = (LinearLayout) view.findViewById(R.id.sub_data_container);
                                final ImageView img_plus1 = (ImageView) view.findViewById(R.id.img_plus);
                                final Categories category1 = category.getSubCats().get(j);

                                title_sub_cat.setText(category1.getname());
                                if (category1.getCid().trim().startsWith("-"))
                                    img_plus1.setVisibility(View.GONE);
                                if (category1.getSubCats().size() > 0 == false) {
                                    img_plus1.setVisibility(View.GONE);
                                }
                                title_sub_cat.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        drawerLayout.closeDrawers();
                                        // Tapping a second-level title opens the Category product
                                        // list through onClickViewAll, not another SubCategories
                                        // screen.
                                        onClickViewAll(category1.getCid());
                                    }

                                });
                                img_plus1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Utils.log("Clicked", "Second Level cat");
                                        if (sub_data_container1.getVisibility() == View.GONE) {
                                            sub_data_container1.setVisibility(View.VISIBLE);
                                            img_plus1.setImageResource(R.drawable.minus);
                                        } else {
                                            sub_data_container1.setVisibility(View.GONE);
                                            img_plus1.setImageResource(R.drawable.plus);
                                        }
                                        // Third-level rows are cleared and rebuilt on every tap,
                                        // collapse included, so a collapsed container also holds
                                        // fresh rows.
                                        sub_data_container1.removeAllViews();

                                        // loop for 3rd level categories
                                        for (int k = 0; k < category1.getSubCats().size(); k++) {
                                            final Categories category2 = category1.getSubCats().get(k);
                                            View view = inflater.inflate(R.layout.left_drawer_item, null);
                                            final TextView title_third_level = (TextView) view.findViewById(R.id.tv);
                                            final ImageView img_plus2 = (ImageView) view.findViewById(R.id.img_plus);
                                            if (category2.getSubCats().size() > 0 == false) {
                                                img_plus2.setVisibility(View.GONE);
                                            }

                                            title_third_level.setText(category2.getname());
                                            sub_data_container1.addView(view);
                                            title_third_level.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    drawerLayout.closeDrawers();
                                                    drawerLayout.closeDrawers();
                                                    onClickViewAll(category2.getCid());
                                                }
                                            });
                                        }
                                    }
                                });
                                sub_data_container.addView(view);
                            }
                        }
                    } else if (category.getname().equalsIgnoreCase("home")) {
                        drawerLayout.closeDrawers();
                        // From a non-home screen, Home goes back through onBackPressed instead of
                        // rebuilding the layout.
                        if (!frag_home) {
                            onBackPressed();
                        }
                    } else if (category.getname().contains("Testimonial")) {
                        drawerLayout.closeDrawers();
                        startActivity(new Intent(MainActivity.this, Testimonials.class));
                    } else if (category.getname().equalsIgnoreCase("Share app")) {
                        drawerLayout.closeDrawers();
                        Utils.share(MainActivity.this, "Get amazing offer using this app demoshop , download now " + Constants.hosted_url);
                    } else if (category.getname().equalsIgnoreCase("Membership Registration")) {
                        drawerLayout.closeDrawers();
                        openWebView("https://trialshop.example/p/register/");
                    } else {

                        drawerLayout.closeDrawers();
                        onClickparentCat(category.getCid());
                    }

                }
            });

            // Routes by exact display name, ignoring case. Addresses, password, orders and
            // wishlist require a non-empty stored userName and otherwise toast "Login First".
            // Track Order opens a dialog. Any name not listed is treated as a category id and
            // opens SubCategories.
            title.setOnClickListener(new View.OnClickListener() {// show cats and subcats
                @Override
                public void onClick(View v) {
                    if (category.getname().equalsIgnoreCase("home")) {
                        drawerLayout.closeDrawers();
                        if (!frag_home) {
                            onBackPressed();
                        }
                    } else if (category.getname().contains("Testimonial")) {
                        drawerLayout.closeDrawers();
                        startActivity(new Intent(MainActivity.this, Testimonials.class));
                    } else if (category.getname().equalsIgnoreCase("Contact/Feedback")) {
                        drawerLayout.closeDrawers();
                        startActivity(new Intent(MainActivity.this, ContactActivity.class));
                    } else if (category.getname().equalsIgnoreCase("Cancellation and Refund")) {
                        drawerLayout.closeDrawers();
                        startActivity(new Intent(MainActivity.this, CancellationAndRefund.class));
                    } else if (category.getname().equalsIgnoreCase("Privacy Policy")) {
                        drawerLayout.closeDrawers();
                        startActivity(new Intent(MainActivity.this, PrivacyPolicy.class));
                    } else if (category.getname().equalsIgnoreCase("Terms and Conditions")) {
                        drawerLayout.closeDrawers();
                        startActivity(new Intent(MainActivity.this, TnC.class));
                    } else if (category.getname().contains("Share app")) {
                        drawerLayout.closeDrawers();
                        Utils.share(MainActivity.this, "Get amazing offer using this app demoshop , download now " + Constants.hosted_url);
                    } else if (category.getname().equalsIgnoreCase("Membership Registration")) {
                        drawerLayout.closeDrawers();
                        openWebView("https://trialshop.example/p/register/");
                    } else if (category.getname().equalsIgnoreCase("My Addresses")) {
                        drawerLayout.closeDrawers();
                        if (userPrefs != null && !userPrefs.getString("userName", "").equalsIgnoreCase("")) {
                            startActivity(new Intent(MainActivity.this, MyAddresses.class));
                        } else
                            Utils.showToast("Login First", MainActivity.this);
                    } else if (category.getname().equalsIgnoreCase("Change Password")) {
                        drawerLayout.closeDrawers();
                        if (userPrefs != null && !userPrefs.getString("userName", "").equalsIgnoreCase("")) {
                            startActivity(new Intent(MainActivity.this, ChangePassword.class));
                        } else
                            Utils.showToast("Login First", MainActivity.this);
                    } else if (category.getname().equalsIgnoreCase("Track Order")) {
                        drawerLayout.closeDrawers();
                        createDialogTrack();
                    } else if (category.getname().equalsIgnoreCase("Orders")) {
                        drawerLayout.closeDrawers();
                        if (userPrefs != null && !userPrefs.getString("userName", "").equalsIgnoreCase("")) {
                            startActivity(new Intent(MainActivity.this, Orders.class));
                        } else
                            Utils.showToast("Login First", MainActivity.this);
                    } else if (category.getname().equalsIgnoreCase("Wishlist")) {
                        drawerLayout.closeDrawers();
                        if (userPrefs != null && !userPrefs.getString("userName", "").equalsIgnoreCase("")) {
                            startActivity(new Intent(MainActivity.this, WishList.class));
                        } else
                            Utils.showToast("Login First", MainActivity.this);
                    } else {
                        drawerLayout.closeDrawers();
                        onClickparentCat(category.getCid());
                    }
                }


            });
            leftDrawerList.addView(view);
        }
    }

    /**
     * Opens WebViewAct with the page passed under the "url" extra.
     */
    private void openWebView(String url) {
        Intent intent = new Intent(MainActivity.this, WebViewAct.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Styles a drawer row by its title, ignoring case, and the first matching branch wins. Menu
     * entries get a normal typeface, and the listed ones also get a visible icon. Any unmatched
     * title, in practice a category name, is drawn bold black.
     */
    private void setIcon(String title, ImageView img, TextView tv) {
        if (title.toLowerCase().contains(("privacy"))) {
            tv.setTypeface(null, Typeface.NORMAL);
        } else if (title.equalsIgnoreCase("my addresses")) {
            img.setImageResource(R.drawable.address_n);
            img.setVisibility(View.VISIBLE);
        } else if (title.equalsIgnoreCase("orders")) {
            img.setImageResource(R.drawable.orders);
            img.setVisibility(View.VISIBLE);
        } else if (title.equalsIgnoreCase("track order")) {
            img.setImageResource(R.drawable.trackorder_n);
            img.setVisibility(View.VISIBLE);
        } else if (title.equalsIgnoreCase("change password")) {
            img.setImageResource(R.drawable.changepassword);
            img.setVisibility(View.VISIBLE);
        } else if (title.equalsIgnoreCase("wishlist")) {
            img.setImageResource(R.drawable.wishlist);
            img.setVisibility(View.VISIBLE);
        } else if (title.toLowerCase().contains(("terms and condition"))) {
            tv.setTypeface(null, Typeface.NORMAL);

        } else if (title.toLowerCase().contains(("home"))) {
            tv.setTypeface(null, Typeface.NORMAL);
        } else if (title.toLowerCase().contains(("share app with friends"))) {
            tv.setTypeface(null, Typeface.NORMAL);
            img.setImageResource(R.drawable.share);
            img.setVisibility(View.VISIBLE);
        } else if (title.toLowerCase().contains(("testimonial"))) {
            tv.setTypeface(null, Typeface.NORMAL);

        } else if (title.toLowerCase().contains(("cancellation"))) {
            tv.setTypeface(null, Typeface.NORMAL);
        } else if (title.toLowerCase().contains(("invite your friend"))) {
            tv.setTypeface(null, Typeface.NORMAL);
            img.setImageResource(R.drawable.share);
            img.setVisibility(View.VISIBLE);
        } else if (title.toLowerCase().contains(("contact"))) {
            tv.setTypeface(null, Typeface.NORMAL);
        } else {
            tv.setTypeface(null, Typeface.BOLD);
            tv.setTextColor(Color.BLACK);
        }
    }

    /**
     * Returns a new list sorted by ascending order. Each item is appended, then moved in front of
     * the first existing item with a strictly greater order. For orders [3, 1, 2]: [3], then [1,
     * 3], then 2 is appended to [1, 3, 2] and moved before 3, giving [1, 2, 3]. Equal orders keep
     * input order because the test is strict.
     */
    private ArrayList<Categories> sortCats(ArrayList<Categories> subcategories) {

        ArrayList<Categories> sorted = null;
        if (subcategories.size() > 0) {
            sorted = new ArrayList<>();
            for (int k = 0; k < subcategories.size(); k++) {
                sorted.add(subcategories.get(k));
                for (int l = 0; l < sorted.size(); l++) {
                    if (subcategories.get(k).getOrder() < (sorted.get(l).getOrder())) {
                        sorted.add(l, subcategories.get(k));
                        sorted.remove(sorted.size() - 1);
                        break;
                    }
                }
            }
            for (int m = 0; m < sorted.size(); m++) {
                Utils.log(sorted.get(m).getname(), "Order: " + sorted.get(m).getOrder());
            }
        } else
            sorted = subcategories;
        return sorted;
    }

    /**
     * Returns 0 when the group at this position has no entry in childCategoriesMap.
     */
    public int getChildrenCount(int groupPosition) {
        return (childCategoriesMap.get(drawerCategories.get(groupPosition)) == null) ? 0
                : childCategoriesMap.get(drawerCategories.get(groupPosition)).size();
    }

    /**
     * Opens the Category product list for a category and makes the sort/filter floating menu
     * visible. Any previous Category fragment is removed, and the new one is added under
     * back-stack name "Category". cat_id is saved for showFilterFragment.
     */
    @Override
    public void onClickViewAll(String cat_id) {
        rfaLayout.setVisibility(View.VISIBLE);
        frag_home = false;
        if (currentFragment != null)
            fragmentManager.beginTransaction().remove(currentFragment).commit();
        currentFragment = Category.newInstance(cat_id);
        this.cat_id = cat_id;
        fragmentManager.beginTransaction().addToBackStack("Category").add(R.id.flContent, currentFragment).commit();
        swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Routes every title change to the support action bar set from the toolbar in onCreate.
        getSupportActionBar().setTitle(title);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Opens ProductDetailActivity with the product id under the "id" extra. Notification intents
     * use it too.
     */
    @Override
    public void viewProduct(String id) {
        Intent intent = new Intent(MainActivity.this, ProductDetailActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    /**
     * Resets to the home screen. The floating menu is hidden, frag_home is set, and AllCategories
     * replaces the content frame. The drawer is then rebuilt and the cart badge refreshed. This is
     * also where fragmentManager is first assigned.
     */
    private void setLayout() {

        rfaLayout.setVisibility(View.GONE);
        frag_home = true;
        fragClassAllCat = AllCategories.newInstance();
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.flContent, fragClassAllCat);
        fragmentTransaction.commit();
        prepareListData();
        reloadCart();
    }

    /**
     * Opens the cart only when the stored cart has products. An empty or missing cartJson makes
     * new JSONArray("") throw JSONException, so c stays the freshly built Cart.
     */
    public void goToCart() {

        Cart c = new Cart();
        try {
            c = Parser.getCartfromJSON(new JSONArray(userPrefs.getString("cartJson", "")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (c.getProducts().size() > 0) {
            startActivity(new Intent(MainActivity.this, CartActivity.class));
        } else {
            Toast.makeText(MainActivity.this, "Please add a product to cart", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reloads mCart from preferences and rebuilds the menu. The badge number comes from cartCount,
     * which only onResume recomputes.
     */
    public void reloadCart() {
        mCart = new Cart();
        try {
            mCart = Parser.getCartfromJSON(new JSONArray(userPrefs.getString("cartJson", "")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        invalidateOptionsMenu();
    }

    /**
     * Starts the logout GET. processResponse clears the session keys and postexecute updates the
     * UI.
     */
    public void onLogout() {
        new GetRequest(MainActivity.this, logoutUrl, MainActivity.this);
    }

    /**
     * Builds the price and stock filter dialog. Every change to the checkbox or the range bar is
     * applied to the current fragment at once, so Apply only closes the dialog and Clear resets
     * and re-applies.
     */
    public void createDialogFilter() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view;

        view = getLayoutInflater().inflate(R.layout.filter, null);

        final TextView maxPriceTxt = (TextView) view.findViewById(R.id.maxPrice);
        final TextView minPriceTxt = (TextView) view.findViewById(R.id.minPrice);
        final CheckBox exclude = (CheckBox) view.findViewById(R.id.exclude);
        if (filterExcludeOOS)
            exclude.setChecked(true);
        exclude.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                // Flips the stored flag rather than reading isChecked. The two stay in step
                // because the box was initialised from filterExcludeOOS above.
                if (filterExcludeOOS)
                    filterExcludeOOS = false;
                else
                    filterExcludeOOS = true;

                ((Interfaces.filter) currentFragment).filterBy(filterSort, filterExcludeOOS, filterMinPrice, filterMaxPrice);
            }
        });
        // The bar spans the category's full range from setTitle, and its thumbs start at the
        // current selection.
        RangeSeekBar<Float> rangeSeekBar = new RangeSeekBar<Float>(this.minPrice, this.maxPrice, this);
        rangeSeekBar.setSelectedMinValue(this.filterMinPrice);
        rangeSeekBar.setSelectedMaxValue(this.filterMaxPrice);
        minPriceTxt.setText(this.filterMinPrice + "");
        maxPriceTxt.setText(this.filterMaxPrice + "");
        // With equal bounds, for example a category where every product costs 250, there is no
        // range to pick, so the bar and the max label are hidden.
        if (this.minPrice == this.maxPrice) {
            rangeSeekBar.setVisibility(View.GONE);
            maxPriceTxt.setVisibility(View.GONE);
            minPriceTxt.setText("Price filtering not possible.");
        }
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Float>() {

            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Float minValue, Float maxValue) {

                try {
                    // Trims each label to one decimal place. For 12.345f the text is "12.345", the
                    // dot is at index 2, and substring(0, 4) gives "12.3".
                    minPriceTxt.setText((minValue + "").substring(0, ((minValue + "").indexOf(".") + 2)));
                    maxPriceTxt.setText((maxValue + "").substring(0, ((maxValue + "").indexOf(".") + 2)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                filterMaxPrice = maxValue;
                filterMinPrice = minValue;
                ((Interfaces.filter) currentFragment).filterBy(filterSort, filterExcludeOOS, filterMinPrice, filterMaxPrice);
                Log.i("Tag", "User selected new range values: MIN=" + filterMinPrice + ", MAX=" + filterMaxPrice);
            }
        });

        ((LinearLayout) view.findViewById(R.id.range)).addView(rangeSeekBar);


        builder.setView(view);
        TextView alerttitle = new TextView(this);

        alerttitle.setText("Filters");
        alerttitle.setPadding(50, 40, 10, 30);
        alerttitle.setTextSize(20);
        builder.setCustomTitle(alerttitle);

        // Clear resets price and stock but not filterSort, then re-applies so the list updates at
        // once.
        builder.setNegativeButton("Clear", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                resetFilter();
                ((Interfaces.filter) currentFragment).filterBy(filterSort, filterExcludeOOS, filterMinPrice, filterMaxPrice);
            }
        });

        builder.setPositiveButton("Apply", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Builds the price sort dialog. The current choice (3 for HtoL, 2 for LtoH) is pre-checked,
     * and picking a radio button stores its code, closes the dialog and applies. Clear sets
     * filterSort to -1 and re-applies.
     */
    public void createDialogSort() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view;
        view = getLayoutInflater().inflate(R.layout.sort, null);

        builder.setView(view);

        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.sort);
        if (this.filterSort == 3)
            ((RadioButton) view.findViewById(R.id.HtoL)).setChecked(true);
        else if (this.filterSort == 2)
            ((RadioButton) view.findViewById(R.id.LtoH)).setChecked(true);
        builder.setView(view);
        TextView alerttitle = new TextView(this);

        alerttitle.setPadding(20, 0, 10, 30);
        alerttitle.setTextSize(16);
        builder.setCustomTitle(alerttitle);

        builder.setNegativeButton("Clear", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                filterSort = -1;
                ((Interfaces.filter) currentFragment).filterBy(filterSort, filterExcludeOOS, filterMinPrice, filterMaxPrice);
            }
        });


        final AlertDialog d = builder.create();


        // The listener maps all four sort ids, so both the alpha and price sort layouts can share
        // this code table.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                int id = radioGroup.getCheckedRadioButtonId();
                if (id == R.id.HtoL)
                    filterSort = 3;
                else if (id == R.id.LtoH)
                    filterSort = 2;
                else if (id == R.id.AtoZ)
                    filterSort = 0;
                else if (id == R.id.ZtoA)
                    filterSort = 1;
                d.dismiss();

                ((Interfaces.filter) currentFragment).filterBy(filterSort, filterExcludeOOS, filterMinPrice, filterMaxPrice);
            }
        });

        d.show();


    }

    /**
     * Shows a Rate Us dialog with a rating bar. Its only dialog button is Cancel.
     */
    public void createDialogRate() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view;

        view = getLayoutInflater().inflate(R.layout.rate_us, null);

        builder.setView(view);

        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rate_us);
        Button submit = (Button) view.findViewById(R.id.submit);

        TextView alerttitle = new TextView(this);

        alerttitle.setText("Rate Us");
        alerttitle.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        alerttitle.setPadding(10, 10, 10, 10);
        alerttitle.setGravity(Gravity.CENTER);
        alerttitle.setTextColor(Color.WHITE);
        alerttitle.setTextSize(20);
        builder.setCustomTitle(alerttitle);

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                ratingBar.setRating(v);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();


    }

    /**
     * Builds the track-order dialog and stores its two EditTexts in oid and emailid, where
     * preparePostData reads them for the POST body.
     */
    public void createDialogTrack() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view;

        view = getLayoutInflater().inflate(R.layout.track_order, null);

        builder.setView(view);
        oid = ((EditText) view.findViewById(R.id.order_id));
        emailid = ((EditText) view.findViewById(R.id.email_id));


        TextView alerttitle = new TextView(this);

        alerttitle.setText("Track Order");
        alerttitle.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        alerttitle.setPadding(10, 30, 10, 30);
        alerttitle.setGravity(Gravity.CENTER);
        alerttitle.setTextColor(Color.WHITE);
        alerttitle.setTextSize(20);
        builder.setCustomTitle(alerttitle);

        builder.setPositiveButton("Track", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // An order id shorter than 5 characters is rejected, for example "1234". The email
                // must pass Utils.validateEmail before any request is sent.
                if (oid.getText().toString().length() < 5) {
                    Utils.showToast("Please enter a valid order id", MainActivity.this);
                } else if (!(Utils.validateEmail(emailid.getText().toString()))) {
                    Utils.showToast("Please enter a valid email id", MainActivity.this);

                } else {
                    // trackOrderUrl is set before the request starts, so preexecute,
                    // preparePostData, processResponse and postexecute can all recognise this URL.
                    trackOrderUrl = track_order;
                    new PostRequest(MainActivity.this, trackOrderUrl, MainActivity.this);
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        AlertDialog dialog = builder.create();
        dialog.show();


    }

    /**
     * List positions follow the order items were added in setFab: 0 Popular, 1 Alphabetical, 2
     * Price, 3 Filter. The menu is collapsed after every click.
     */
    @Override
    public void onRFACItemLabelClick(int position, RFACLabelItem item) {
        if (position == 0) {
            createDialogPopularSort();
        } else if (position == 1) {
            createDialogAlphaSort();
        } else if (position == 2) {
            createDialogSort();
        } else if (position == 3) {
            showFilterFragment();
        }
        // toggleContent closes the expanded floating menu after the choice.
        rfabHelper.toggleContent();

    }

    /**
     * Same mapping as the label click, so a tap on the icon and a tap on the label do the same
     * thing.
     */
    @Override
    public void onRFACItemIconClick(int position, RFACLabelItem item) {
        if (position == 0) {
            createDialogPopularSort();
        } else if (position == 1) {
            createDialogAlphaSort();
        } else if (position == 2) {
            createDialogSort();
        } else if (position == 3) {
            showFilterFragment();
        }
        rfabHelper.toggleContent();
    }

    /**
     * Shows AttributeFilterFragment over the content, without adding it to the back stack, and
     * hides the floating button. onBackPressed or applyFilter removes it and shows the button
     * again.
     */
    private void showFilterFragment() {
        rfaBtn.setVisibility(View.GONE);
        rfaLayout.setVisibility(View.GONE);
        // Price bounds are truncated to int, for example 199.99 becomes 199. The attributeFilters
        // from the last applyFilter are passed back in.
        attributeFilterFragment = AttributeFilterFragment.getInstance(cat_id, attributeFilters, (int) filterMinPrice, (int) filterMaxPrice);
        fragmentManager.beginTransaction().add(R.id.flContent, attributeFilterFragment).commit();
    }

    /**
     * Builds the alphabetical sort dialog. It pre-checks AtoZ for 0 or ZtoA for 1, and Clear
     * resets filterSort to -1 and re-applies.
     */
    private void createDialogAlphaSort() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view;
        view = getLayoutInflater().inflate(R.layout.alpha_sort, null);
        builder.setView(view);
        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.sort);
        if (this.filterSort == 0)
            ((RadioButton) view.findViewById(R.id.AtoZ)).setChecked(true);
        else if (this.filterSort == 1)
            ((RadioButton) view.findViewById(R.id.ZtoA)).setChecked(true);

        TextView alerttitle = new TextView(this);
        alerttitle.setPadding(20, 0, 10, 30);
        alerttitle.setTextSize(16);
        builder.setCustomTitle(alerttitle);

        builder.setNegativeButton("Clear", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                filterSort = -1;
                ((Interfaces.filter) currentFragment).filterBy(filterSort, filterExcludeOOS, filterMinPrice, filterMaxPrice);
            }
        });


        final AlertDialog d = builder.create();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                int id = radioGroup.getCheckedRadioButtonId();
                if (id == R.id.HtoL)
                    filterSort = 3;
                else if (id == R.id.LtoH)
                    filterSort = 2;
                else if (id == R.id.AtoZ)
                    filterSort = 0;
                else if (id == R.id.ZtoA)
                    filterSort = 1;
                d.dismiss();
                ((Interfaces.filter) currentFragment).filterBy(filterSort, filterExcludeOOS, filterMinPrice, filterMaxPrice);
            }
        });
        d.show();
    }

    /**
     * Builds the popularity sort dialog. Choosing PhtoPl stores 4 and PLtoPH stores 5, then the
     * dialog closes and the sort is applied. This dialog has no Clear button.
     */
    private void createDialogPopularSort() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view;
        view = getLayoutInflater().inflate(R.layout.popular_sort, null);
        builder.setView(view);
        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.sort);
        if (this.filterSort == 4)
            ((RadioButton) view.findViewById(R.id.AtoZ)).setChecked(true);
        else if (this.filterSort == 5)
            ((RadioButton) view.findViewById(R.id.ZtoA)).setChecked(true);

        final AlertDialog d = builder.create();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                int id = radioGroup.getCheckedRadioButtonId();
                if (id == R.id.PhtoPl)
                    filterSort = 4;
                else if (id == R.id.PLtoPH)
                    filterSort = 5;
                d.dismiss();
                ((Interfaces.filter) currentFragment).filterBy(filterSort, filterExcludeOOS, filterMinPrice, filterMaxPrice);
            }
        });
        d.show();
    }

    /**
     * Builds the floating action menu with four labelled items and registers this activity for
     * their clicks.
     */
    private void setFab() {
        RapidFloatingActionContentLabelList rfaContent = new RapidFloatingActionContentLabelList(this);
        rfaContent.setOnRapidFloatingActionContentLabelListListener(this);
        List<RFACLabelItem> items = new ArrayList<>();

        // The wrapper values (3, 0, 1, 2) are not used for dispatch. Clicks are routed by list
        // position.
        items.add(new RFACLabelItem<Integer>()
                .setLabel("Popular")
                .setResId(R.drawable.popular)
                .setIconNormalColor(0xff238b2a)
                .setIconPressedColor(0xff00adee)
                .setWrapper(3)
        );

        items.add(new RFACLabelItem<Integer>()
                .setLabel("Alphabetical")
                .setResId(R.drawable.alphabet)
                .setIconNormalColor(0xff5674b8)
                .setIconPressedColor(0xff5674b8)
                .setWrapper(0)
        );
        items.add(new RFACLabelItem<Integer>()
                .setLabel("Price")
                .setResId(R.drawable.quick_price)
                .setIconNormalColor(0xffa764a7)
                .setIconPressedColor(0xffa764a7)
                .setLabelSizeSp(14)
                .setWrapper(1)
        );

        items.add(new RFACLabelItem<Integer>()
                .setLabel("Filter")
                .setResId(R.drawable.quick_fliter)
                .setIconNormalColor(0xff00adee)
                .setIconPressedColor(0xff00adee)
                .setWrapper(2)
        );

        rfaContent.setItems(items)
                .setIconShadowRadius(ABTextUtil.dip2px(this, 5))
                .setIconShadowColor(0xff888888)
                .setIconShadowDy(ABTextUtil.dip2px(this, 5))
        ;

        rfabHelper = new RapidFloatingActionHelper(
                this,
                rfaLayout,
                rfaBtn,
                rfaContent
        ).build();
    }

    /**
     * Called through Interfaces.changeTitle when a category screen reports its title and price
     * range. It sets the full range and the selected range, publishes the static bounds, and
     * clears sort and stock filters, so each category starts unfiltered.
     */
    @Override
    public void setTitle(String title, float maxPrice, float minPrice) {
        getSupportActionBar().setTitle(title);
        this.maxPrice = maxPrice;
        this.minPrice = minPrice;
        filterMinPrice = minPrice;
        filterMaxPrice = maxPrice;
        currentMin = minPrice;
        currentMax = maxPrice;
        filterSort = -1;
        filterExcludeOOS = false;
    }

    /**
     * Back has three layers. An open attribute filter is removed first. Otherwise, off the home
     * screen, the back stack is popped. On the home screen, a second press within 2000 ms is
     * needed to leave.
     */
    @Override
    public void onBackPressed() {

        if (attributeFilterFragment != null && attributeFilterFragment.isAdded()) {
            fragmentManager.beginTransaction().remove(attributeFilterFragment).commit();
            rfaBtn.setVisibility(View.VISIBLE);
            rfaLayout.setVisibility(View.VISIBLE);
        } else if (!frag_home) {
            frag_home = true;
            rfaLayout.collapseContent();
            rfaLayout.setVisibility(View.GONE);
            setTitle(getResources().getString(R.string.app_name));
            // Pops the top back-stack entry, either "SubCat" or "Category". currentFragment is
            // then removed in a separate transaction.
            super.onBackPressed();
            if (currentFragment != null)
                fragmentManager.beginTransaction().remove(currentFragment).commit();
            // If the static Category.cat_visible flag is set, the screen is treated as
            // SubCategories again. frag_home is cleared, the parent name is restored as the title,
            // and the two static flags are swapped.
            if (Category.cat_visible) {

                frag_home = false;
                setTitle(SubCategories.parent_cat_name);
                SubCategories.frag_subcat_visible = true;
                Category.cat_visible = false;
            }
        } else {
            if (backPressedToExitOnce) {
                super.onBackPressed();
            } else {
                backPressedToExitOnce = true;
                Utils.showToast("Press again to exit", this);
                // Clears the flag after 2000 ms, so a press arriving later shows the toast again
                // instead of exiting.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedToExitOnce = false;
                    }
                }, 2000);
            }
        }

    }

    /**
     * Restores the full price range and includes out-of-stock items. filterSort is left unchanged.
     */
    public void resetFilter() {
        this.filterMaxPrice = this.maxPrice;
        this.filterMinPrice = this.minPrice;
        this.filterExcludeOOS = false;
    }

    /**
     * Refreshes the cart count and badge whenever the screen returns, then hides any open soft
     * keyboard.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // With no stored cart, new JSONArray("") throws JSONException. The catch below then
            // skips the count, badge and keyboard steps.
            mCart = Parser.getCartfromJSON(new JSONArray(userPrefs.getString("cartJson", "")));
            cartCount = Utils.cartCount(mCart);
            invalidateOptionsMenu();
            if (notifCount != null)
                notifCount.setText(cartCount + "");
            Utils.log("Cart main act", mCart.getProducts().size() + "");
            // Hides the keyboard only when some view holds focus, using that view's window token.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swipe handler: clears stored categories and refetches them, then stops the spinner at once
     * because the progress dialog covers the load.
     */
    @Override
    public void onRefresh() {
        DatabaseHandler db = new DatabaseHandler(MainActivity.this);
        db.removeAllcat();
        new GetRequest(MainActivity.this, uri_category, MainActivity.this);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void hide() {
        // Called through Interfaces.HideRfa to hide the floating menu layout, while rfaBtn keeps
        // its own visibility.
        rfaLayout.setVisibility(View.GONE);
    }

    /**
     * Receives the AttributeFilterFragment result. It keeps the selections for the next opening,
     * shows the floating menu again, removes the overlay and forwards the attributes to the
     * current fragment.
     */
    @Override
    public void applyFilter(String cat_id, ArrayList<String> attributes, ArrayList<AttributeFilterModel> attributeFilters) {

        this.attributeFilters = attributeFilters;
        rfaBtn.setVisibility(View.VISIBLE);
        rfaLayout.setVisibility(View.VISIBLE);
        fragmentManager.beginTransaction().remove(attributeFilterFragment).commit();
        ((Interfaces.filter) currentFragment).attributeFilerBy(cat_id, attributes);
    }

    /**
     * Forwards the price filter straight to the current fragment. The activity's own filter fields
     * are not updated, so the filter dialog keeps showing its earlier values.
     */
    @Override
    public void applyPriceFilter(int filterSort, boolean filterExcludeOOS, float filterMinPrice, float filterMaxPrice) {

        ((Interfaces.filter) currentFragment).filterBy(filterSort, filterExcludeOOS, filterMinPrice, filterMaxPrice);
    }

}
