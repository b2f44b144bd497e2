/*
 * Builds a store home screen by chaining network requests and filling two category lists from the
 * replies. When no saved state exists, the fragment requests a banner template (unless one is
 * already stored through DatabaseHandler), then featured products, then a page of categories, then
 * one product request per category in that page. processResponse parses each reply by matching its
 * URL and fills the shared lists. postexecute then matches the same URL to pick the next request
 * or to refresh an adapter. The vertical list shows a banner row and categories with their
 * products, the horizontal header shows categories that carry an image, and a scroll listener on
 * the NestedScrollView requests further category pages.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.IconTextView;
import android.widget.ProgressBar;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.quateno.admin.DataBase.BannerObject;
import com.quateno.admin.DataBase.Categories;
import com.quateno.admin.DataBase.CategoryWithProducts;
import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.util.Interfaces;
import com.quateno.admin.util.Parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives GetRequest callbacks through Callbacks (preexecute, processResponse, postexecute); the
 * slider and page-change listener methods have empty bodies.
 */
public class AllCategories extends Fragment implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener, Callbacks {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Static, so all instances share it. onCreate overwrites it with the first-page query, and the
     * scroll listener appends whatever it holds to url_f_cat_prods, stopping when it is null or
     * the text "null".
     */
    public static String url_next_f_cat = "?format=json&limit=20&offset=0&a=true&attrs=1&fields=t|prs|f|o|pc|i|p|dp";
    /**
     * postexecute compares replies against url_f_cat_prods plus this query to decide when to build
     * the horizontal adapter. It equals the value onCreate gives url_next_f_cat, so the first
     * category page requested after featured products matches it.
     */
    public final String url_next_f_cat_first = "?format=json&limit=20&prs_limit=4&offset=0&a=true&fields=t|prs|f|o|pc|i|p|dp";
    ProgressBar loadingProgressBar;
    DatabaseHandler databaseHandler;
    LinkedHashMap<String, BannerObject> sliderBanners = new LinkedHashMap<>();
    String featuredHeaderQuery;
    private int mColumnCount = 1;
    private RecyclerView recyclerView;
    private CatListRecyclerViewAdapter catListRecyclerViewAdapter;
    private RecyclerView catListHeader;
    private CatListRecyclerViewAdapterHorizontal catListRecyclerViewAdapterHorizontal;
    private ArrayList<Categories> categories;
    /**
     * Backing list of the vertical adapter: an optional "featured" entry at index 0, followed by
     * each category page appended in arrival order. Per-category product lists are filled in place
     * later.
     */
    private ArrayList<CategoryWithProducts> categoryWithProductses = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private LinearLayoutManager layoutManagerHorizontal;
    private SliderLayout mDemoSlider;
    private String responseString;
    private ProgressDialog progressDialog;
    /**
     * Set when the scroll listener starts a page request and cleared in postexecute, so the scroll
     * listener does not start a second page request while one is pending.
     */
    private boolean request_in_progress;

    private String url_featured_prod = "https://store.example/shop/api/v4/product/?format=json&limit=5&f=true&fields=t|i|cats|attrs_v|p|dp|di|f";
    private String url_f_cat_prods = "https://store.example/shop/api/v4/category/";
    private ArrayList<ProductDetail> productsArrayList;


    private int previousTotal = 0;
    private boolean loading = true;

    private ArrayList<CategoryWithProducts> categoryWithProductsesHorizontal = new ArrayList<>();
    /**
     * The category id is appended after "cats__in=", and processResponse reads it back from that
     * position to find the category.
     */
    private String uri_products = "https://store.example/shop/api/v4/product/?format=json&limit=10&grouped=true&fields=i|t|cats|bp|p|dp|di|sd|d&cats__in=";
    private boolean featuredCalled;
    private NestedScrollView nestedScrollView;
    private ArrayList<CategoryWithProducts> categoryWithProductHorizontal;
    /**
     * Holds only the categories from the latest category page; startProdRequests issues product
     * requests for just these.
     */
    private ArrayList<CategoryWithProducts> categoryWithProductNextPage;

    /**
     * Sets no arguments, so mColumnCount keeps its default of 1.
     */
    public static AllCategories newInstance() {
        AllCategories fragment = new AllCategories();
        return fragment;
    }

    public AllCategories() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }

        // Resets the shared static query on each creation, so paging starts again at offset 0.
        url_next_f_cat = "?format=json&limit=20&prs_limit=4&offset=0&a=true&fields=t|prs|f|o|pc|i|p|dp";

    }

    /**
     * Matches ids case-insensitively and updates only the first match; an id with no matching
     * category leaves every list unchanged.
     */
    private void setProdInCategory(String cpCatId, ArrayList<ProductDetail> cpProd) {
        for (int i = 0; i < categoryWithProductses.size(); i++) {
            if (categoryWithProductses.get(i).get_cId().equalsIgnoreCase(cpCatId)) {
                categoryWithProductses.get(i).set_cListProd(cpProd);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        ((Interfaces.changeTitle) getActivity()).setTitle(Parser.toTitleCase(getResources().getString(R.string.app_name)), 0, 0);
        final Context context = view.getContext();
        recyclerView = (RecyclerView) view.findViewById(R.id.catList);

        loadingProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        layoutManager = new LinearLayoutManager(context);

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        // Nested scrolling is off, so the outer NestedScrollView drives scrolling and the
        // end-of-list check in setScrollListener, not this RecyclerView.
        recyclerView.setNestedScrollingEnabled(false);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading");

        databaseHandler = new DatabaseHandler(getActivity());

        nestedScrollView = (NestedScrollView) view.findViewById(R.id.nestedScrollView);

        IconTextView facebook = (IconTextView) view.findViewById(R.id.facebook);
        IconTextView twitter = (IconTextView) view.findViewById(R.id.twitter);
        IconTextView insta = (IconTextView) view.findViewById(R.id.insta);

        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startFacebook("https://www.facebook.com/sampleshop");
            }
        });

        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent twitterIntent = null;
                try {
                    // Throws when the Twitter app is not installed, which lands in the catch. Both
                    // paths open the same web link and differ only in the new-task flag.
                    getActivity().getPackageManager().getPackageInfo("com.twitter.android", 0);
                    twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/sample_shop"));
                    twitterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                } catch (Exception e) {
                    twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/sample_shop"));
                }
                getActivity().startActivity(twitterIntent);
            }
        });

        insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Uri uri = Uri.parse("http://instagram.com/_u/sampleshop");
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

                // Restricting the intent to the Instagram app opens the profile there. Without the
                // app, startActivity throws ActivityNotFoundException and the plain web profile is
                // opened instead.
                likeIng.setPackage("com.instagram.android");

                try {
                    startActivity(likeIng);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://instagram.com/sampleshop")));
                }
            }
        });
        Utils.log("FRAGMENT BACKSTACK", "On oncreate");
        // Keeps this instance, and so its lists and adapters, across configuration changes.
        // Together with onSaveInstanceState, this makes onActivityCreated skip reloading.
        setRetainInstance(true);

        catListHeader = (RecyclerView) view.findViewById(R.id.catListHeader);

        layoutManagerHorizontal = new LinearLayoutManager(getActivity());
        layoutManagerHorizontal.setOrientation(LinearLayoutManager.HORIZONTAL);
        // The header gets its adapter only when the first category page arrives in postexecute.
        catListHeader.setLayoutManager(layoutManagerHorizontal);


        return view;
    }

    /**
     * Opens a page in the Facebook app if possible, otherwise in the browser. getPackageInfo
     * throws when the app is absent, and startActivity throws when no activity handles the fb URI;
     * catching Throwable sends both cases to the plain URL.
     */
    public void startFacebook(String facebookUrl) {

        try {
            int versionCode = getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
            Uri uri;
            if (versionCode >= 3002850) {
                String newFacebookUrl = facebookUrl.toLowerCase().replace("www.", "m.");
                if (!newFacebookUrl.startsWith("https")) {
                    newFacebookUrl = "https://" + newFacebookUrl;
                }
                uri = Uri.parse("fb://facewebmodal/f?href=" + newFacebookUrl);
            } else {
                String newFacebookUrl = facebookUrl.substring(facebookUrl.lastIndexOf("/"));
                uri = Uri.parse("fb://page" + newFacebookUrl);
            }
            Utils.log("", "startFacebook: uri = " + uri.toString());
            Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(myIntent);
        } catch (Throwable e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl)));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Any non-null saved bundle makes onActivityCreated skip the initial requests.
        outState.putBoolean("FeaturedCalled", true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A recreated fragment keeps its retained data, so only a first creation starts the
        // request chain.
        if (savedInstanceState == null) {
            // Without a stored template, the chain starts with the template request and
            // postexecute follows it with the featured request. With one stored, it goes straight
            // to featured products.
            if (databaseHandler.getStatisticsJson() == null || databaseHandler.getStatisticsJson().isEmpty())
                new GetRequest(this, "https://store.example/shop/api/data/customtemplate/?format=json&limit=10", getActivity());
            else {

                new GetRequest(this, url_featured_prod, getActivity());
            }
        }
    }

    /**
     * Stores a query in featuredHeaderQuery and requests the first category page using
     * url_next_f_cat_first.
     */
    private void createReqForFeaturedCatHeader() {
        featuredHeaderQuery = "?format=json&limit=50&offset=0&a=true&attrs=1&prs_limit=4&fields=t|prs|f|o|pc|i|p|dp";
        new GetRequest(this, url_f_cat_prods + url_next_f_cat_first, getActivity());

    }

    private void setScrollListener(RecyclerView recyclerView, final LinearLayoutManager layoutManager) {

        // Replaces any earlier listener on nestedScrollView each time a category page arrives.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // getChildAt returns null when the scroll view has no children, so nothing is
                // measured then.
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // The last child's height minus the viewport height is the largest scroll
                    // offset. With a 3000 px child in a 1200 px view, a downward scroll reaching
                    // 1800 requests the next page.
                    if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) &&
                            scrollY > oldScrollY) {
                        //code to fetch more data for endless scrolling, one page at a time
                        if (!request_in_progress && url_next_f_cat != null && !url_next_f_cat.equalsIgnoreCase("null")) {
                            // Set before the request, so further scroll events at the bottom are
                            // ignored until postexecute clears the flag.
                            request_in_progress = true;
                            new GetRequest(AllCategories.this, url_f_cat_prods + url_next_f_cat, getActivity());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Runs after each request with its URL and status, and advances the load chain or refreshes
     * the lists that processResponse filled.
     */
    @Override
    public void postexecute(String webpageUrl, int success) {

        loadingProgressBar.setVisibility(View.GONE);
        // a category's products do not end a page request
        if (!webpageUrl.contains(uri_products))
            request_in_progress = false;
        // This test stands apart from the if-else chain below. A first-page reply therefore
        // creates the horizontal adapter here and also takes the category branch, whose notify
        // call needs that adapter.
        if (webpageUrl.equalsIgnoreCase(url_f_cat_prods + url_next_f_cat_first) && success == 200) {
            catListRecyclerViewAdapterHorizontal = new CatListRecyclerViewAdapterHorizontal(categoryWithProductsesHorizontal, getActivity());
            catListHeader.setAdapter(catListRecyclerViewAdapterHorizontal);
        }
        loadingProgressBar.setVisibility(View.GONE);
        if (webpageUrl.equalsIgnoreCase(url_featured_prod) && success == 200) {
            Categories featured = new Categories();
            featured.setname("Featured Products");
            featured.setCid("featured");
            // The featured pseudo-category is added, at index 0 ahead of all categories, only when
            // products came back.
            if (productsArrayList.size() > 0) {
                categoryWithProductses.add(0, new CategoryWithProducts(featured, productsArrayList));
            }
            // Builds the vertical adapter from the stored template before any category page is
            // requested, so the category branch has an adapter to notify.
            prepareData(databaseHandler.getStatisticsJson());

            // Requests the first category page; unlike the scroll listener, this does not set
            // request_in_progress.
            new GetRequest(this, url_f_cat_prods + url_next_f_cat, getActivity());

        } else if (webpageUrl.contains(url_f_cat_prods) && success == 200) {
            catListRecyclerViewAdapter.notifyDataSetChanged();
            setScrollListener(recyclerView, layoutManager);

            // Starts one product request per category of the page just parsed.
            startProdRequests();
            catListRecyclerViewAdapterHorizontal.notifyDataSetChanged();

        } else if (webpageUrl.equalsIgnoreCase("https://store.example/shop/api/data/customtemplate/?format=json&limit=10")) {
            // Follows the template request with featured products whatever its status;
            // processResponse stores the template only on 200 or 201.
            new GetRequest(this, url_featured_prod, getActivity());
        } else if (webpageUrl.contains(uri_products) && success == 200) {
            // a category's products arrived: its row shows them (the banner row stays)
            catListRecyclerViewAdapter.notifyItemRangeChanged(1, categoryWithProductses.size());
        }
    }

    private void startProdRequests() {
        // A page of 20 categories gives 20 requests, and each reply fills one category's products
        // through setProdInCategory.
        for (int i = 0; i < categoryWithProductNextPage.size(); i++) {
            new GetRequest(this, uri_products + categoryWithProductNextPage.get(i).get_cId(), getActivity());
        }
    }

    @Override
    public void preexecute(String url) {
        loadingProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void processResponse(HttpResponse response, String url) {
        // Only 200 and 201 are parsed; any other status leaves every list unchanged.
        if (response.getStatusLine().getStatusCode() == 200 || response.getStatusLine().getStatusCode() == 201) {
            try {
                if (url.equalsIgnoreCase("https://store.example/shop/api/data/customtemplate/?format=json&limit=10")) {
                    String responseString = Utils.convertInputStreamToString(response.getEntity().getContent());
                    // Uses a new local handler and a local responseString, leaving the fields
                    // untouched.
                    DatabaseHandler databaseHandler = new DatabaseHandler(getActivity());
                    databaseHandler.enterStatisticsJson(responseString);
                } else if (url.equalsIgnoreCase(url_featured_prod)) {
                    productsArrayList = Parser.add_product_search(response, getActivity(), "");
                } else if (url.contains(url_f_cat_prods)) {
                    // The page is appended to the vertical list and kept as
                    // categoryWithProductNextPage for startProdRequests.
                    categoryWithProductNextPage = Parser.add_category(response, getActivity());
                    categoryWithProductses.addAll(categoryWithProductNextPage);
                    // The response is parsed a second time into separate objects for the header.
                    // Only entries whose image is neither null nor the text "null" are added.
                    categoryWithProductHorizontal = Parser.add_category(response, getActivity());
                    for (int i = 0; i < categoryWithProductHorizontal.size(); i++) {
                        if (categoryWithProductHorizontal.get(i).get_cImage() != null && !categoryWithProductHorizontal.get(i).get_cImage().equalsIgnoreCase("null"))
                            categoryWithProductsesHorizontal.add(categoryWithProductHorizontal.get(i));

                    }

                } else if (url.contains(uri_products)) {
                    ArrayList<ProductDetail> dProd = Parser.add_product_search(response, getActivity(), "");

                    // The id is everything after "cats__in=": a request ending in "cats__in=42"
                    // updates category "42".
                    setProdInCategory(url.substring(url.indexOf("cats__in=") + "cats__in=".length()), dProd);
                }


            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public HttpPost preparePostData(String Url, HttpPost httppost) {
        // Returns null; this fragment supplies no POST body.
        return null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSliderClick(BaseSliderView slider) {

    }

    /**
     * Reads the first element of "objects" in the template JSON and collects up to ten banners
     * from keys numbered 1 through 10, then creates the vertical adapter with categories and
     * banners. A missing slider_image key makes getString throw; the JSONException is printed and
     * no adapter is set.
     */
    private void prepareData(String responseString) {
        try {
            JSONObject jObjS = new JSONObject(responseString);

            JSONArray jsonArrayBanner = jObjS.getJSONArray("objects");

            jObjS = jsonArrayBanner.getJSONObject(0);
            sliderBanners = new LinkedHashMap<>();
            // Slots whose image is the text "null" are skipped, so a template with images only in
            // slots 2 and 5 gives two banners.
            for (int id = 1; id < 11; id++) if (!(jObjS.getString("slider_image" + id).equalsIgnoreCase("null"))) {
                BannerObject bannerObject = new BannerObject();
                bannerObject.setLink(jObjS.optString("slider_link" + String.valueOf(id)));

                // Relative image paths get the store host prepended; values starting with http are
                // kept as they are.
                if (!jObjS.optString("slider_image" + String.valueOf(id)).startsWith("http")) {
                    bannerObject.setImage("https://store.example" + jObjS.optString("slider_image" + String.valueOf(id)));
                } else
                    bannerObject.setImage(jObjS.optString("slider_image" + String.valueOf(id)));

                String heading = Html.fromHtml("<big>" + jObjS.optString("slider_heading" + String.valueOf(id)) + "</big>") + "\n" + Html.fromHtml("<small>" + jObjS.optString("slider_subheading" + String.valueOf(id)) + "</small>");
                // The key joins heading, "n" and slot number, so two slots with the same heading
                // stay separate, and LinkedHashMap keeps slot order.
                sliderBanners.put(heading + "n" + String.valueOf(id), bannerObject);
            }
            // The adapter shares categoryWithProductses, so later additions show up on notify
            // calls without a new adapter.
            catListRecyclerViewAdapter = new CatListRecyclerViewAdapter(categoryWithProductses, sliderBanners, getActivity());
            recyclerView.setAdapter(catListRecyclerViewAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls onScrolledToEnd when the list can no longer scroll down.
     */
    public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
        public String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();
        private LinearLayoutManager llm;

        public EndlessRecyclerOnScrollListener(LinearLayoutManager llm) {
            this.llm = llm;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // canScrollVertically(1) is false at the bottom, so each further scroll event there
            // calls onScrolledToEnd again; implementations must ignore repeats.
            if (!recyclerView.canScrollVertically(1)) {
                onScrolledToEnd();
            }
        }

        public abstract void onScrolledToEnd();


    }


}
