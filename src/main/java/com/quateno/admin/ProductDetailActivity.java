/*
 * Shows one product, loaded by the "id" extra, and lets the user add it to the cart, buy it now or
 * add it to the wishlist. onCreate starts a GetRequest with this activity as its callbacks.
 * processResponse parses a 200 reply into product, and postexecute then draws it with showProduct.
 * Once a product has variants, every price, stock and id is read through field(), which takes it
 * from the spinner's selected variant. The cart is a JSON array kept under "cartJson" in the
 * "Users" preferences: readCart parses it, addToCart rewrites it, and updateBadge shows its count
 * on the menu badge.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quateno.admin.DataBase.Cart;
import com.quateno.admin.DataBase.CartProduct;
import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.PostRequest;
import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.util.Parser;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailActivity extends AppCompatActivity implements Callbacks {
    /**
     * Public static and rebuilt on every showProduct call. Both arrays get the same entry for each
     * image index, so they outlive this activity with the last product shown.
     */
    public static String[] mainProductDescImages = new String[0];
    public static String[] mainProductZoomImages = new String[0];
    private String prodId, url_product, url_add_wishlist, local_currency;
    private ProductDetail product;
    /**
     * Stays empty when the product has no variants or its variants string is not a JSON array; an
     * empty array makes field() return the product's own values.
     */
    private JSONArray variantList = new JSONArray();
    private SharedPreferences sp;
    private TextView title, price, old_price, stock, description;
    private Spinner variants;
    private LinearLayout images;
    /**
     * Assigned only in onCreateOptionsMenu, so it is null until the menu exists; updateBadge
     * checks for that.
     */
    private Button notifCount;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // These preferences also hold the user name and id used for the wishlist, and the cart
        // JSON.
        sp = getSharedPreferences("Users", MODE_PRIVATE);
        local_currency = sp.getString("local_currency", "");
        prodId = getIntent().getStringExtra("id");
        title = (TextView) findViewById(R.id.title);
        price = (TextView) findViewById(R.id.price);
        old_price = (TextView) findViewById(R.id.old_price);
        stock = (TextView) findViewById(R.id.stock);
        description = (TextView) findViewById(R.id.description);
        variants = (Spinner) findViewById(R.id.variants);
        images = (LinearLayout) findViewById(R.id.images);
        progressDialog = new ProgressDialog(this);
        // The same string is the key that processResponse and postexecute compare the callback url
        // against.
        url_product = "http://shop.example/store/api/v4/product/" + prodId + "/?format=json";

        variants.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing another variant recomputes the shown price, old price and stock from
                // that variant.
                showPrices();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        findViewById(R.id.add_to_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addToCart();
            }
        });
        findViewById(R.id.buy_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes to the cart only when addToCart returns true, which includes the case where
                // the line was already in the cart but stock blocked one more unit.
                if (addToCart()) {
                    Intent intent = new Intent(ProductDetailActivity.this, CartActivity.class);
                    intent.putExtra("currentProd", prodId);
                    startActivity(intent);
                    finish();
                }
            }
        });
        findViewById(R.id.add_wishlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty stored user name counts as not logged in, and no request is sent.
                if (sp.getString("userName", "").equalsIgnoreCase("")) {
                    Utils.showToast("Login First", ProductDetailActivity.this);
                } else {
                    // Kept in a field so that postexecute and preparePostData can recognise the
                    // wishlist call by its url.
                    url_add_wishlist = "http://shop.example/v1/user/wish-list/" + sp.getString("userId", "") + "/add-item/?format=json";
                    new PostRequest(ProductDetailActivity.this, url_add_wishlist, ProductDetailActivity.this);
                }
            }
        });
        // Passes this activity as the callbacks that receive the product response.
        new GetRequest(this, url_product, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Does nothing before the menu is created, because notifCount is still null then;
        // onCreateOptionsMenu fills the badge in that case.
        updateBadge(readCart());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.product_detail, menu);
        View view = MenuItemCompat.getActionView(menu.findItem(R.id.badge));
        notifCount = (Button) view.findViewById(R.id.notif_count);
        View.OnClickListener openCart = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProductDetailActivity.this, CartActivity.class));
            }
        };
        view.setOnClickListener(openCart);
        notifCount.setOnClickListener(openCart);
        updateBadge(readCart());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showProduct() {
        getSupportActionBar().setTitle(product.getTitle());
        title.setText(product.getTitle());
        description.setText(Html.fromHtml(product.getDescription()));
        try {
            // A variants string that is missing or is not a JSON array leaves variantList empty,
            // so the spinner stays hidden.
            variantList = new JSONArray(product.getVariants());
        } catch (JSONException e) {
            variantList = new JSONArray();
        }
        if (variantList.length() > 0) {
            ArrayList<String> labels = new ArrayList<>();
            for (int i = 0; i < variantList.length(); i++) {
                String label = "";
                // Joins up to three option values and skips empty ones and the literal "null"; for
                // example "Red", "null", "XL" gives "Red, XL". Every variant gets a label, even an
                // empty one, so spinner positions match indexes in variantList.
                for (int n = 1; n <= 3; n++) {
                    String value = variantList.optJSONObject(i).optString("option" + n + "_value");
                    if (!value.isEmpty() && !value.equalsIgnoreCase("null")) {
                        label = label.isEmpty() ? value : label + ", " + value;
                    }
                }
                labels.add(label);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            variants.setAdapter(adapter);
            variants.setVisibility(View.VISIBLE);
        }
        // Runs even without variants, so that the product's own price and stock are shown.
        showPrices();

        String[] list = product.getImages();
        mainProductDescImages = new String[list.length];
        mainProductZoomImages = new String[list.length];
        images.removeAllViews();
        // 200 dp converted to pixels; for example, density 2.0 gives 400 px for each image.
        int size = (int) (200 * getResources().getDisplayMetrics().density);
        // Counts the zoomable images placed so far, so pos is this image's page in the zoom list,
        // which skips empty and "null" entries. For ["a", "null", "b"] the positions are 0, 1 and
        // 1: the unusable entry opens the page of the next real image.
        int zoomPage = 0;
        for (int i = 0; i < list.length; i++) {
            // the zoom screen pages through the images that are not empty or "null"
            boolean zoomable = !list[i].isEmpty() && !list[i].equalsIgnoreCase("null");
            // Only real entries are passed through Utils.imageUrl; empty and "null" entries are
            // stored and shown as they are.
            mainProductDescImages[i] = zoomable ? Utils.imageUrl(list[i]) : list[i];
            mainProductZoomImages[i] = mainProductDescImages[i];
            ImageView image = new ImageView(this);
            image.setLayoutParams(new LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.MATCH_PARENT));
            Utils.setImageWithCheck(this, mainProductDescImages[i], image);
            // Copied into a final local because the click listener reads it later, after zoomPage
            // has moved on.
            final int pos = zoomPage;
            if (zoomable) {
                zoomPage++;
            }
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ProductDetailActivity.this, ZoomImageActivity.class);
                    intent.putExtra("id", prodId);
                    intent.putExtra("pos", pos);
                    startActivity(intent);
                }
            });
            images.addView(image);
        }
    }

    /**
     * A value of the chosen variant, or the product's own when it has no variants.
     */
    private String field(String key, String productValue) {
        if (variantList.length() == 0) {
            return productValue;
        }
        // A selected position of -1 (nothing selected) falls back to the first variant. A key the
        // variant lacks gives "".
        return variantList.optJSONObject(Math.max(variants.getSelectedItemPosition(), 0)).optString(key);
    }

    private int stockLeft() {
        try {
            // A stock value that is empty, "null" or not a number counts as 0, which means out of
            // stock.
            return Integer.parseInt(field("stock", product.getStock()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void showPrices() {
        String discount = field("discounted_price", product.getDiscount());
        // With no real discount, one price is shown. Otherwise the discount is the price and the
        // normal price is shown struck through next to it.
        if (discount.isEmpty() || discount.equalsIgnoreCase("null")) {
            price.setText(local_currency + " " + field("price", product.getPrice()));
            old_price.setVisibility(View.GONE);
        } else {
            price.setText(local_currency + " " + discount);
            old_price.setText(local_currency + " " + field("price", product.getPrice()));
            old_price.setPaintFlags(old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            old_price.setVisibility(View.VISIBLE);
        }
        // stockLeft is called twice, and both calls give the same value because nothing changes
        // between them.
        stock.setText(stockLeft() > 0 ? "In stock: " + stockLeft() : "Out of stock");
    }

    /**
     * Adds one of the shown product (and variant) to the cart, never past its stock. True when the
     * cart holds it afterwards.
     */
    private boolean addToCart() {
        // Nothing can be added before the product response has been parsed.
        if (product == null) {
            return false;
        }
        Cart cart = readCart();
        // Without variants the id is "-1", so the hash for product 42 is "42_-1". With variants,
        // each variant has its own hash and therefore its own cart line.
        String variantId = field("id", "-1");
        String hash = product.getProd_id() + "_" + variantId;
        int index = cart.indexOfProdHash(hash);
        // The quantity after this add. For example, with stock 3 and 3 already in the cart, 4 > 3
        // gives "No more stock left" and true, because the line is still in the cart.
        int quantity = index >= 0 ? cart.getProducts().get(index).getQuantity() + 1 : 1;
        if (quantity > stockLeft()) {
            Utils.showToast(index >= 0 ? "No more stock left" : "Out of stock", this);
            return index >= 0;
        }
        if (index >= 0) {
            cart.getProducts().get(index).setQuantity(quantity);
        } else {
            CartProduct line = new CartProduct();
            line.setProdID(product.getProd_id());
            line.setVariantId(variantId);
            line.setVariantOption1Value(field("option1_value", ""));
            line.setVariantOption2Value(field("option2_value", ""));
            line.setVariantOption3Value(field("option3_value", ""));
            line.setCatID(product.getCategory());
            line.setName(product.getTitle());
            line.setPrice(field("price", product.getPrice()));
            line.setDiscountedPrice(field("discounted_price", product.getDiscount()));
            line.setImage(product.getImages()[0]);
            // A cod value of "true" in any case is stored as 1; any other value is stored as 0.
            line.setCod(product.getCod().equalsIgnoreCase("true") ? 1 : 0);
            line.setBank(product.getBank());
            line.setMoq(product.getMoq());
            line.setProduct_hash(hash);
            cart.getProducts().add(line);
        }
        // commit writes synchronously, so CartActivity, opened right after by buy now, reads the
        // updated cart.
        sp.edit().putString("cartJson", Parser.getJSONfromCart(cart).toString()).commit();
        updateBadge(cart);
        Utils.showToast("Added to cart", this);
        return true;
    }

    private Cart readCart() {
        try {
            // A missing key reads as "[]" and gives an empty cart; malformed JSON gives a new
            // empty Cart.
            return Parser.getCartfromJSON(new JSONArray(sp.getString("cartJson", "[]")));
        } catch (JSONException e) {
            return new Cart();
        }
    }

    private void updateBadge(Cart cart) {
        if (notifCount != null) {
            notifCount.setText(String.valueOf(Utils.cartCount(cart)));
        }
    }

    @Override
    public void preexecute(String url) {
        progressDialog.setMessage("Loading...");
        progressDialog.show();
    }

    @Override
    public void processResponse(HttpResponse response, String url) {
        // Only a 200 reply for the product url is parsed. Otherwise product stays null and
        // postexecute shows "Product not found".
        if (url.equalsIgnoreCase(url_product) && response.getStatusLine().getStatusCode() == 200) {
            product = Parser.parse_product(response, this);
        }
    }

    @Override
    public void postexecute(String url, int status) {
        progressDialog.dismiss();
        // A url of "failed" is handled as a failed request before it is compared with the product
        // or wishlist urls.
        if (url.equalsIgnoreCase("failed")) {
            Utils.showToast("Something went wrong. Please try again later.", this);
        } else if (url.equalsIgnoreCase(url_product)) {
            if (product == null) {
                Utils.showToast("Product not found", this);
            } else {
                showProduct();
            }
        } else if (url.equalsIgnoreCase(url_add_wishlist)) {
            Utils.showToast(status == 200 ? "Added to wishlist" : "Could not add to wishlist", this);
        }
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost post) {
        // Only the wishlist POST gets a body, {"product_id": prodId} sent as JSON; any other post
        // is returned unchanged.
        if (url.equalsIgnoreCase(url_add_wishlist)) {
            try {
                JSONObject body = new JSONObject();
                body.put("product_id", prodId);
                post.setEntity(new StringEntity(body.toString(), "UTF-8"));
                post.setHeader("Content-type", "application/json");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return post;
    }
}
