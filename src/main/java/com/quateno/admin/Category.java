/*
 * Fragment that lists the products of one category and its subcategories, or of the featured set,
 * in a two-column grid that loads more pages as you scroll. Each request goes through GetRequest
 * with this fragment as callback. preexecute shows the progress bar, and processResponse parses
 * the body: product pages are appended to productDetails, and attribute keys are passed to Parser.
 * postexecute then uses the request URL to decide whether to build the list for the first time or
 * only refresh it. Sorting and attribute filters from the hosting activity clear the list and
 * request the first page again with extra query text. The activity must implement
 * Interfaces.HideRfa and Interfaces.changeTitle.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.quateno.admin.DataBase.Categories;
import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.util.Interfaces;
import com.quateno.admin.util.Parser;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

public class Category extends Fragment implements Callbacks, Interfaces.filter {
    private static final String CAT_ID = "CatId";
    public static boolean cat_visible;
    /**
     * Static, so it is shared by every Category instance. The scroll handler appends it to
     * uri_products to fetch the next page and stops paging when it is null or the text "null".
     */
    public static String next_url = "?format=json&limit=10&grouped=true&fields=i|t|cats|p|dp|bp|di&cats__id=";
    /**
     * The comma-separated category ids are appended after "cats__in=". filterBy and
     * attributeFilerBy add their own parameters after those ids.
     */
    public static String next_url_first = "?format=json&order_by=so&limit=10&grouped=true&fields=i|t|cats|bp|p|dp|di|sd|d&cats__in=";
    ProdListRecyclerViewAdapter productAdapter;
    /**
     * Recomputed by maxMin from productDetails and passed to the activity's setTitle together with
     * the title.
     */
    float maxPrice = 0, minPrice = 0;
    private ArrayList<ProductDetail> productsArrayList;
    private LinearLayout catListHeaderLayout, noResultsLayout, resultsLayout;
    private String mCatId = "";
    private String mCatId_withSubcat;
    private ArrayList<ProductDetail> productDetails;
    private RecyclerView recyclerView;
    private ProgressDialog progressDialog;
    private int previousTotal = 0;
    private boolean loading = true;
    private ProgressBar progressBar;
    private String uri_products = "http://shop.example/store/api/v4/product/";

    private String url_get_attributes = "http://shop.example/store/api/v4/attribute-key/?format=json&fields=n|f|ft|so|kgp|kvs|cats|v|vsc&kgp__gcats__in=";
    private String url_featured = "?format=json&f=true&grouped=true&limit=10&fields=i|cats|p|dp|di|f|sd|t";

    private DatabaseHandler dbh;
    private GridLayoutManager layoutManager;
    private String filter_attributes_param = "";
    private DatabaseHandler databaseHandler;
    private NestedScrollView nestedScrollView;
    /**
     * Set when a next-page request starts and cleared in postexecute, so repeated scroll events at
     * the bottom start only one request at a time.
     */
    private boolean request_in_progress = false;

    /**
     * The category id travels in the fragment arguments and is read back in onCreate. "featured"
     * selects the featured list instead of a category.
     */
    public static Category newInstance(String catId) {
        Category fragment = new Category();
        Bundle args = new Bundle();
        args.putString(CAT_ID, catId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCatId = getArguments().getString(CAT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);

        Context context = view.getContext();
        recyclerView = (RecyclerView) view.findViewById(R.id.catList);
        recyclerView.setBackgroundColor(Color.WHITE);
        resultsLayout = (LinearLayout) view.findViewById(R.id.results);
        noResultsLayout = (LinearLayout) view.findViewById(R.id.noResults);
        nestedScrollView = (NestedScrollView) view.findViewById(R.id.nestedScrollView);
        recyclerView.setNestedScrollingEnabled(false);
        catListHeaderLayout = (LinearLayout) view.findViewById(R.id.catListHeaderLayout);
        catListHeaderLayout.setVisibility(View.GONE);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        productDetails = new ArrayList<>();
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        databaseHandler = new DatabaseHandler(getActivity());
        // Clears attributes stored for an earlier category before this category's attributes are
        // requested.
        databaseHandler.removeAllAttributres();
        // Must run after databaseHandler is created, because getSubcatIds queries it.
        mCatId_withSubcat = getSubcatIds(mCatId);
        // The featured list needs no attribute request and no subcategory ids. Only the featured
        // product URL is fetched.
        if (mCatId.equalsIgnoreCase("featured")) {
            new GetRequest(Category.this, uri_products + url_featured, getActivity());
        } else {
            new GetRequest(Category.this, url_get_attributes + mCatId_withSubcat, getActivity());
            new GetRequest(Category.this, uri_products + next_url_first + mCatId_withSubcat, getActivity());
        }
        return view;

    }

    /**
     * Builds a comma list from the id, each child id and each grandchild id, and stops at two
     * levels. If "5" has children "7" (with children "9" and "10") and "8" (with none), the result
     * is "5,7,9,10,8".
     */
    private String getSubcatIds(String cid) {
        if (cid != null && !cid.equalsIgnoreCase("featured")) {
            ArrayList<Categories> dataList = databaseHandler.getAllSubCategories(cid);
            if (dataList.size() > 0) {
                for (int i = 0; i < dataList.size(); i++) {
                    cid = cid + "," + getSubSubcatIds(dataList.get(i).getCid());
                }
            }
        }
        return cid;
    }

    /**
     * Returns the id followed by its direct children only. With children "9" and "10", "7" becomes
     * "7,9,10".
     */
    private String getSubSubcatIds(String cid) {
        if (cid != null && !cid.equalsIgnoreCase("featured")) {
            ArrayList<Categories> dataList = databaseHandler.getAllSubCategories(cid);
            if (dataList.size() > 0) {
                for (int i = 0; i < dataList.size(); i++) {
                    cid = cid + "," + dataList.get(i).getCid();
                }
            }
        }
        return cid;
    }

    private void afterProductLoad() {
        dbh = new DatabaseHandler(getActivity());
        // Only a comma-separated mCatId triggers this step. It adds each id's locally stored
        // products to the items already parsed from the network.
        if (mCatId.contains(",")) {
            String[] tempsubcatId = mCatId.split(",");
            for (int i = 0; i < tempsubcatId.length; i++) {
                productDetails.addAll(dbh.getAllProducts(tempsubcatId[i]));
            }
        }
        // Lets the activity hide its control when the category has nothing to show.
        if (productDetails.size() <= 0) {
            ((Interfaces.HideRfa) getActivity()).hide();
        }
        maxMin();

        // The title is fixed text for the featured list, and otherwise the category name looked up
        // by id. The price range goes with it in both cases.
        if (mCatId.equalsIgnoreCase("featured")) {
            ((Interfaces.changeTitle) getActivity()).setTitle("Featured Products", maxPrice, minPrice);
        } else {
            ((Interfaces.changeTitle) getActivity()).setTitle(dbh.getCatNameFromId(mCatId), maxPrice, minPrice);
        }
        if (productDetails.size() > 0) {
            resultsLayout.setVisibility(View.VISIBLE);
            noResultsLayout.setVisibility(View.GONE);
        } else {
            resultsLayout.setVisibility(View.GONE);
            noResultsLayout.setVisibility(View.VISIBLE);
        }

        // The adapter is created only when there are products, so this adapter holds the
        // productDetails list that later pages are added to.
        if (productDetails.size() > 0) {
            productAdapter = new ProdListRecyclerViewAdapter(productDetails, getActivity());
            recyclerView.setAdapter(productAdapter);
        }

        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int prevX, int prevY) {
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // The bottom is reached when scrollY is at least the last child's height minus
                    // the viewport height. Scrolling down past it is the only thing that triggers
                    // the next page. With a 3000 px child and a 1000 px viewport, that happens at
                    // scrollY 2000 or more.
                    if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) &&
                            scrollY > prevY) {
                        //code to fetch more data for endless scrolling
                        if (request_in_progress == false && next_url != null &&
                                !next_url.equalsIgnoreCase("null")) {
                            new GetRequest(Category.this, uri_products + next_url, getActivity());
                            request_in_progress = true;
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

    @Override
    public void filterBy(int sortType, boolean excludeOutOfStock, float min, float max) {
        try {
            Utils.log("sortType", "" + sortType);
            String order = "&order_by=";
            if (sortType == 3) {
                order = "&order_by=" + "-p";
            } else if (sortType == 2) {
                order = "&order_by=" + "p";
            } else if (sortType == 0) {
                order = "&order_by=" + "t";
            } else if (sortType == 1) {
                order = "&order_by=" + "-t";
            } else if (sortType == 4) {
                order = "&order_by=" + "rv";
            } else if (sortType == 5) {
                order = "&order_by=" + "-rv";
            }
            if (sortType == -1) {
                order = "";
            }
            // Clearing before the request makes the response replace the list instead of being
            // appended to it. The attribute filter saved earlier is applied again ahead of the
            // sort order.
            productDetails.clear();
            previousTotal = 0;
            // With no category ids, the featured list is requested as the general first page with
            // only the filter and order parameters.
            if (mCatId.equalsIgnoreCase("featured"))
                mCatId_withSubcat = "";
            new GetRequest(Category.this, uri_products + next_url_first + mCatId_withSubcat + filter_attributes_param + order, getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attributeFilerBy(String filterParams, ArrayList<String> attributes) {
        if (filterParams == null || filterParams.equalsIgnoreCase("null"))
            filterParams = "";
        filter_attributes_param = filterParams;
        productDetails.clear();
        previousTotal = 0;
        new GetRequest(Category.this, uri_products + next_url_first + mCatId_withSubcat + filterParams, getActivity());
    }

    /**
     * Sets the price range from productDetails and leaves both values at 0 when the list is empty.
     * Prices 12.5, 8 and 20 give a minimum of 8 and a maximum of 20. getPrice must return numeric
     * text, or Float.parseFloat throws.
     */
    private void maxMin() {
        maxPrice = 0;
        if (productDetails.size() > 0) {
            minPrice = Float.parseFloat(productDetails.get(0).getPrice());
        } else {
            minPrice = 0;
        }
        for (int i = 0; i < productDetails.size(); i++) {
            float price = Float.parseFloat(productDetails.get(i).getPrice());
            if (price > maxPrice) {
                maxPrice = price;
            }
            if (price < minPrice) {
                minPrice = price;
            }
        }

    }


    @Override
    public void postexecute(String url, int status) {
        // Runs after every request, so the progress bar is hidden and the paging guard released
        // whichever URL finished.
        progressBar.setVisibility(View.GONE);
        request_in_progress = false;
        // The exact first-page and featured URLs are checked before the broader contains() test,
        // because every product URL contains uri_products. A reload with no filter and no order
        // gives this same URL, so it goes through afterProductLoad again and gets a new adapter.
        if (url.equalsIgnoreCase(uri_products + next_url_first + mCatId_withSubcat)) {
            afterProductLoad();
        } else if (url.equalsIgnoreCase(uri_products + url_featured)) {
            afterProductLoad();
        } else if (url.contains(uri_products)) {
            maxMin();
            resultsLayout.setVisibility(productDetails.size() > 0 ? View.VISIBLE : View.GONE);
            noResultsLayout.setVisibility(productDetails.size() > 0 ? View.GONE : View.VISIBLE);

            if (mCatId.equalsIgnoreCase("featured")) {
                ((Interfaces.changeTitle) getActivity()).setTitle("Featured Products", maxPrice, minPrice);
            } else {
                ((Interfaces.changeTitle) getActivity()).setTitle(dbh.getCatNameFromId(mCatId), maxPrice, minPrice);
            }
            productAdapter.notifyDataSetChanged();
        } else if (url.contains(url_get_attributes)) {

        }
    }

    @Override
    public void preexecute(String url) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void processResponse(HttpResponse response, String url) {

        try {
            // Only a status-200 product response adds items. Parser.add_product_search receives
            // mCatId along with the response.
            if (response.getStatusLine().getStatusCode() == 200 && url.contains(uri_products)) {
                ArrayList<ProductDetail> productList = Parser.add_product_search(response, getActivity(), mCatId);
                productDetails.addAll(productList);
            } else if (url.contains(url_get_attributes)) {
                if (response.getStatusLine().getStatusCode() == 200) {
                    Utils.log("url groups", url);
                    try {
                        String responseString = Utils.convertInputStreamToString(response.getEntity().getContent());
                        Utils.log("response groups  ", responseString);
                        Parser.parse_attributes(responseString, getActivity());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost postURL) {
        return null;
    }

}
