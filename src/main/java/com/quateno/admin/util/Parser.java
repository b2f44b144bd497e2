/*
 * Turns the shop's HTTP answers into category, product, order and cart models, writing categories,
 * products and attributes to the local database as it goes. Each public reader except
 * parse_attributes drains the response body through read, then shares the private builders
 * product, order and cartProduct. Paging state leaves through static fields on other classes or a
 * preferences entry, while orderList carries the orders gathered so far between calls, so order
 * pages must come from offset 0 onward. IOException and JSONException are caught and logged; the
 * caller gets what was built before the failure, an empty list, or null.
 */
package com.quateno.admin.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quateno.admin.AllCategories;
import com.quateno.admin.Category;
import com.quateno.admin.Utils;
import com.quateno.admin.DataBase.Cart;
import com.quateno.admin.DataBase.CartProduct;
import com.quateno.admin.DataBase.Categories;
import com.quateno.admin.DataBase.CategoryWithProducts;
import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.Orders;
import com.quateno.admin.DataBase.ProductDetail;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the shop's answers into the app's models and stores what later screens look up. Paged
 * answers carry meta.next; the query of the next page (from its "?") goes to the screen that
 * asks for it, or "null" on the last page.
 */
public class Parser {
    /**
     * The orders read so far, from the first page on.
     */
    private static ArrayList<Orders> orderList = new ArrayList<>();

    /**
     * Each category is stored and paired with its own embedded products, which products() also
     * stores; if reading fails midway, the categories built so far are returned and url_next_f_cat
     * keeps its old value.
     */
    public static ArrayList<CategoryWithProducts> add_category(HttpResponse response, Context context) {
        ArrayList<CategoryWithProducts> list = new ArrayList<>();
        try {
            JSONObject answer = read(response);
            DatabaseHandler db = new DatabaseHandler(context);
            // getJSONArray throws when "objects" is missing, so such an answer is logged and gives
            // an empty list, while a category without "products" just gets no products.
            JSONArray objects = answer.getJSONArray("objects");
            for (int i = 0; i < objects.length(); i++) {
                JSONObject obj = objects.getJSONObject(i);
                Categories category = new Categories(obj.optString("id"), obj.optString("name"));
                category.setParent(obj.optString("parent"));
                category.setOrder(obj.optInt("order"));
                category.setImage(obj.optString("image"));
                category.setFeatured(obj.optString("is_featured"));
                db.addCategory(category);
                list.add(new CategoryWithProducts(category, products(obj.optJSONArray("products"), db)));
            }
            AllCategories.url_next_f_cat = nextQuery(answer);
        } catch (IOException | JSONException e) {
            Utils.log("Parser", "categories: " + e);
        }
        return list;
    }

    public static ArrayList<ProductDetail> add_product_search(HttpResponse response, Context context, String catId) {
        ArrayList<ProductDetail> list = new ArrayList<>();
        try {
            JSONObject answer = read(response);
            list = products(answer.optJSONArray("objects"), new DatabaseHandler(context));
            // Set only after the whole page is read, so a failed read leaves Category.next_url and
            // the returned empty list as the only results.
            Category.next_url = nextQuery(answer);
        } catch (IOException | JSONException e) {
            Utils.log("Parser", "products: " + e);
        }
        return list;
    }

    public static ArrayList<ProductDetail> parse_product_wishlist(HttpResponse response, Context context) {
        try {
            // Wishlist products are stored like any other product, but no next-page query is kept
            // for them.
            return products(read(response).optJSONArray("objects"), new DatabaseHandler(context));
        } catch (IOException | JSONException e) {
            Utils.log("Parser", "wishlist: " + e);
            return new ArrayList<>();
        }
    }

    /**
     * One product answer, stored; null when the answer can not be read.
     */
    public static ProductDetail parse_product(HttpResponse response, Context context) {
        try {
            ProductDetail product = product(read(response));
            // Storing happens only once the answer has been read and built, so an unreadable
            // answer writes nothing and returns null.
            new DatabaseHandler(context).addallproduct(product);
            return product;
        } catch (IOException | JSONException e) {
            Utils.log("Parser", "product: " + e);
            return null;
        }
    }

    /**
     * Stores the attribute keys of an answer with their values, for the filter screen.
     */
    public static void parse_attributes(String json, Context context) {
        try {
            DatabaseHandler db = new DatabaseHandler(context);
            // Takes the raw JSON text instead of a response. Example: a key {id "3", name "Color",
            // values [{id "7", value "Red"}, {id "8", value "Blue"}]} writes two rows, both under
            // key "3" and "Color".
            JSONArray keys = new JSONObject(json).getJSONArray("objects");
            for (int i = 0; i < keys.length(); i++) {
                JSONObject key = keys.getJSONObject(i);
                JSONArray values = key.getJSONArray("values");
                for (int j = 0; j < values.length(); j++) {
                    JSONObject value = values.getJSONObject(j);
                    db.addAttribute(key.optString("id"), key.optString("name"), value.optString("id"), value.optString("value"));
                }
            }
        } catch (JSONException e) {
            Utils.log("Parser", "attributes: " + e);
        }
    }

    public static Orders extractOrder(HttpResponse response) {
        try {
            // The answer is a single order object at the top level, built by the same order() used
            // for list pages.
            return order(read(response));
        } catch (IOException | JSONException e) {
            Utils.log("Parser", "order: " + e);
            return null;
        }
    }

    /**
     * Reads a page of the order list: the first page starts the list afresh and later pages are
     * added to it. Stores the URL suffix of the next page under "order_next" ("null" on the last
     * page) and returns every order read so far.
     */
    public static ArrayList<Orders> reset_order_db(HttpResponse response, SharedPreferences.Editor editor) {
        try {
            JSONObject answer = read(response);
            JSONObject meta = answer.getJSONObject("meta");
            // optInt reads a missing offset or limit as 0, and a missing offset counts as a first
            // page.
            int offset = meta.optInt("offset");
            int limit = meta.optInt("limit");
            // Only offset 0 replaces the list; any other offset appends, so the same later page
            // read twice adds its orders twice.
            if (offset == 0) {
                orderList = new ArrayList<>();
            }
            JSONArray objects = answer.getJSONArray("objects");
            for (int i = 0; i < objects.length(); i++) {
                orderList.add(order(objects.getJSONObject(i)));
            }
            // Example: offset 20 and limit 10 with a non-null next store "&limit=10&offset=30".
            // commit writes synchronously, so the value is in place before this method returns.
            editor.putString("order_next", meta.isNull("next") ? "null" : "&limit=" + limit + "&offset=" + (offset + limit));
            editor.commit();
        } catch (IOException | JSONException e) {
            Utils.log("Parser", "orders: " + e);
        }
        // The caller gets a copy, so changing the returned list leaves orderList alone; after a
        // failure the copy still holds the earlier pages.
        return new ArrayList<>(orderList);
    }

    public static Cart getCartfromJSON(JSONArray array) {
        Cart cart = new Cart();
        for (int i = 0; i < array.length(); i++) {
            // Each entry goes through cartProduct, which reads the same keys getJSONfromCart
            // writes, so a stored cart round-trips to equal lines.
            cart.getProducts().add(cartProduct(array.optJSONObject(i)));
        }
        return cart;
    }

    /**
     * The cart as stored under "cartJson", one object per line.
     */
    public static JSONArray getJSONfromCart(Cart cart) {
        JSONArray array = new JSONArray();
        for (CartProduct product : cart.getProducts()) {
            try {
                JSONObject line = new JSONObject();
                // The id is written as a JSON number; cartProduct reads it back with optString,
                // which turns it into its digits again.
                line.put("id", Integer.parseInt(product.getProdID()));
                line.put("variant_id", product.getVariantId());
                line.put("attr_id", product.getAttr_id());
                line.put("attr_unit", product.getAttr_unit());
                line.put("attr_value", product.getAttr_value());
                line.put("cat_id", product.getCatID());
                line.put("bank", product.getBank());
                line.put("title", product.getName());
                line.put("COD", product.getCod());
                line.put("moq", product.getMoq());
                // A wholesale price of 0 or less is written as "", which cartProduct turns back
                // into 0.
                line.put("ws_discount_price", product.getWs_discounted_price() > 0 ? String.valueOf(product.getWs_discounted_price()) : "");
                line.put("discounted_price", product.getDiscountedPrice());
                line.put("price", product.getPrice());
                line.put("options_charge", product.getOption_price());
                line.put("options", product.getOptions());
                line.put("optionValue1", product.getVariantOption1Value());
                line.put("optionValue2", product.getVariantOption2Value());
                line.put("optionValue3", product.getVariantOption3Value());
                line.put("hash", product.getProduct_hash());
                line.put("quantity", product.getQuantity());
                line.put("image", product.getImage());
                array.put(line);
            } catch (JSONException e) {
                // A line that cannot be written is logged and left out, and the remaining lines
                // are still added.
                Utils.log("Parser", "cart: " + e);
            }
        }
        return array;
    }

    /**
     * Example: "  fresh  APPLE juice" is trimmed and lowercased, then each letter after a space is
     * title-cased, giving "Fresh  Apple Juice" with the inner double space kept.
     * Character.isSpaceChar does not count a tab, so the word after a tab stays lowercase.
     */
    public static String toTitleCase(String text) {
        StringBuilder builder = new StringBuilder();
        boolean next = true;
        for (char c : text.trim().toLowerCase().toCharArray()) {
            if (Character.isSpaceChar(c)) {
                next = true;
            } else if (next) {
                c = Character.toTitleCase(c);
                next = false;
            }
            builder.append(c);
        }
        return builder.toString();
    }

    private static JSONObject read(HttpResponse response) throws IOException, JSONException {
        return new JSONObject(Utils.convertInputStreamToString(response.getEntity().getContent()));
    }

    private static String nextQuery(JSONObject answer) {
        JSONObject meta = answer.optJSONObject("meta");
        // A missing meta, a JSON null next or a missing next all fall to "", which has no "?" and
        // so gives "null".
        String next = meta == null || meta.isNull("next") ? "" : meta.optString("next");
        // Example: a next of ".../product/?limit=20&offset=40" yields "?limit=20&offset=40", the
        // question mark included.
        return next.contains("?") ? next.substring(next.indexOf('?')) : "null";
    }

    private static ArrayList<ProductDetail> products(JSONArray array, DatabaseHandler db) {
        ArrayList<ProductDetail> list = new ArrayList<>();
        // Checking array inside the loop condition lets a missing array give an empty list instead
        // of failing.
        for (int i = 0; array != null && i < array.length(); i++) {
            ProductDetail product = product(array.optJSONObject(i));
            db.addallproduct(product);
            list.add(product);
        }
        return list;
    }

    private static ProductDetail product(JSONObject obj) {
        ProductDetail product = new ProductDetail();
        product.setProd_id(obj.optString("id"));
        product.setTitle(toTitleCase(obj.optString("title")));
        product.setPrice(obj.optString("price"));
        // A missing discounted price becomes the text "null", not a Java null.
        product.setDiscount(obj.optString("discounted_price", "null"));
        product.setStock(obj.optString("stock"));
        product.setIsActive(obj.optString("is_active"));
        product.setIsFeatured(obj.optString("is_featured"));
        product.setDescription(obj.optString("description"));
        product.setCod(obj.optString("cod"));
        product.setBank(obj.optString("bank"));
        product.setMoq(obj.optString("moq"));
        JSONArray variants = obj.optJSONArray("variants");
        // Variants are kept as raw JSON text, "[]" when the answer has none.
        product.setVariants(variants == null ? "[]" : variants.toString());
        String category = "";
        JSONArray cats = obj.optJSONArray("cats");
        for (int i = 0; cats != null && i < cats.length(); i++) {
            // Ids are joined with a leading comma: cats with ids 3 and 9 give ",3,9", and no cats
            // gives "".
            category += "," + cats.optJSONObject(i).optString("id");
        }
        product.setCategory(category);
        JSONArray images = obj.optJSONArray("images");
        // Without an images array the single "image" field is used; when both are absent the array
        // holds one empty string, since optString returns "" for a missing key.
        if (images == null || images.length() == 0) {
            product.setImages(new String[]{obj.optString("image")});
        } else {
            String[] list = new String[images.length()];
            for (int i = 0; i < list.length; i++) {
                list[i] = images.optString(i);
            }
            product.setImages(list);
        }
        return product;
    }

    private static Orders order(JSONObject obj) {
        Orders order = new Orders();
        order.setOid(obj.optString("order_id"));
        order.setServerid(obj.optString("id"));
        order.setOrderstatus(obj.optString("status"));
        order.setPaymethod(obj.optString("payment_method"));
        order.setTotalorder(obj.optString("total_order"));
        order.setEmail(obj.optString("email"));
        JSONArray items = obj.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // Order items are built as cart lines, but their option values sit under option1_value
            // and so on, so the three values read by cartProduct are replaced below.
            CartProduct product = cartProduct(item);
            product.setVariantOption1Value(item.optString("option1_value"));
            product.setVariantOption2Value(item.optString("option2_value"));
            product.setVariantOption3Value(item.optString("option3_value"));
            order.getItems().add(product);
        }
        return order;
    }

    private static CartProduct cartProduct(JSONObject line) {
        CartProduct product = new CartProduct();
        product.setProdID(line.optString("id"));
        // Missing keys fall back to defaults (variant "-1", bank "false", moq "null", options
        // charge "0", options "[]", quantity 1), so even a line holding only an id still builds.
        product.setVariantId(line.optString("variant_id", "-1"));
        product.setAttr_id(line.optString("attr_id"));
        product.setAttr_unit(line.optString("attr_unit"));
        product.setAttr_value(line.optString("attr_value"));
        product.setCatID(line.optString("cat_id"));
        product.setBank(line.optString("bank", "false"));
        product.setName(line.optString("title"));
        product.setCod(line.optInt("COD"));
        product.setMoq(line.optString("moq", "null"));
        String wholesale = line.optString("ws_discount_price");
        // A missing or empty wholesale price becomes 0; any other text must parse as a float.
        product.setWs_discounted_price(wholesale.isEmpty() ? 0 : Float.parseFloat(wholesale));
        product.setDiscountedPrice(line.optString("discounted_price", "null"));
        product.setPrice(line.optString("price"));
        product.setOption_price(line.optString("options_charge", "0"));
        product.setOptions(line.optString("options", "[]"));
        product.setVariantOption1Value(line.optString("optionValue1"));
        product.setVariantOption2Value(line.optString("optionValue2"));
        product.setVariantOption3Value(line.optString("optionValue3"));
        product.setProduct_hash(line.optString("hash"));
        product.setQuantity(line.optInt("quantity", 1));
        product.setImage(line.optString("image"));
        return product;
    }
}
