/*
 * onCreate fetches the statistics. processResponse stores the currency, the store regions and
 * query_status from a 200 reply. postexecute then either requests the categories or opens
 * MainActivity. When the category reply comes back, the old categories and products are replaced,
 * and that second postexecute opens MainActivity, so the home screen starts only after this chain
 * ends.
 */
package com.quateno.admin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.StoreRegionModel;
import com.quateno.admin.util.Parser;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The launcher. Reads the store statistics (currency and store regions), fetches the categories
 * when the database holds none or the statistics say they must be fetched again, then opens the
 * home screen.
 */
public class SplashScreen extends AppCompatActivity implements Callbacks {
    public static String url_statistics = MainActivity.base_uri + "demoshop/api/v1/store-statistics/?format=json";
    private final String uri_category = MainActivity.base_uri + "demoshop/api/v4/category/" + "?format=json&limit=1000&a=true&prs_limit=0&ia=true&fields=prs|f|o|pc|i|p|dp";
    /**
     * Stays "" until a statistics reply is parsed; "required" forces the categories to be fetched
     * again.
     */
    private String query_status = "";
    private DatabaseHandler databaseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        databaseHandler = new DatabaseHandler(this);
        new GetRequest(this, url_statistics, this);
    }

    @Override
    public void preexecute(String url) {
    }

    @Override
    public void processResponse(HttpResponse response, String url) {
        // Replies that are not 200 are ignored for both urls. The database is then left untouched,
        // and query_status stays "".
        if (response.getStatusLine().getStatusCode() != 200) {
            return;
        }
        if (url.equalsIgnoreCase(url_statistics)) {
            try {
                JSONObject statistics = new JSONObject(Utils.convertInputStreamToString(response.getEntity().getContent()));
                // Saves the currency that product screens put before prices.
                getSharedPreferences("Users", MODE_PRIVATE).edit().putString("local_currency", statistics.optString("local_currency")).commit();
                ArrayList<StoreRegionModel> regions = new ArrayList<>();
                JSONArray array = statistics.optJSONArray("store_regions");
                // A missing "store_regions" array stores an empty region list.
                for (int i = 0; array != null && i < array.length(); i++) {
                    regions.add(new StoreRegionModel(array.getJSONObject(i).optString("country_name"), array.getJSONObject(i).optString("currency")));
                }
                databaseHandler.setStoreRegions(regions);
                // Read last, so any exception earlier in the parse leaves it "" and only an empty
                // database triggers a refetch.
                query_status = statistics.optString("query_status");
            } catch (Exception e) {
                Utils.log("statistics", e.toString());
            }
        } else if (url.equalsIgnoreCase(uri_category)) {
            // Old categories and products are cleared only when a 200 category reply has arrived,
            // just before the parser adds the new ones.
            databaseHandler.removeAllcat();
            databaseHandler.removeAllProducts();
            Parser.add_category(response, this);
        }
    }

    @Override
    public void postexecute(String url, int status) {
        // For example, a statistics reply with "required" clears the statistics JSON and fetches
        // the categories. The category postexecute then falls to the else branch and opens
        // MainActivity.
        if (url.equalsIgnoreCase(url_statistics) && (query_status.equalsIgnoreCase("required") || databaseHandler.getAllParentCategories().isEmpty())) {
            // The cached home template goes with the old categories.
            if (query_status.equalsIgnoreCase("required")) {
                databaseHandler.enterStatisticsJson("");
            }
            new GetRequest(this, uri_category, this);
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost httpPost) {
        return httpPost;
    }
}
