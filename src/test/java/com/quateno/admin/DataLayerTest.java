/*
 * Exercises Parser and DatabaseHandler without any screen. Canned JSON answers, wrapped as HTTP
 * responses, feed the parsers, which set static next-page fields or an order_next preference and
 * store categories and products. DatabaseHandler then reads those back. A stored cart is also sent
 * through Cart and back to JSON to check that no key is lost.
 */
package com.quateno.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.quateno.admin.DataBase.Cart;
import com.quateno.admin.DataBase.Categories;
import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.Orders;
import com.quateno.admin.util.Parser;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * Robolectric's application context supplies the Users preferences and the database that the
     * parsers write to.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds an HTTP 200 whose body is the JSON with single quotes turned into double quotes, so
     * fixtures need no escaping. For the same reason, no fixture may contain an apostrophe.
     */
    private static HttpResponse answer(String json) throws Exception {
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        response.setEntity(new StringEntity(json.replace('\'', '"'), "UTF-8"));
        return response;
    }

    /**
     * Wraps the objects in a paged envelope with limit 2. A null next gives offset 2 and next
     * null; any other next gives offset 0 and that path. For example, page("", null) yields an
     * empty objects list with next null.
     */
    private static String page(String objects, String next) {
        return "{'meta': {'limit': 2, 'offset': " + (next == null ? 2 : 0) + ", 'next': " + (next == null ? "null" : "'" + next + "'")
                + "}, 'objects': [" + objects + "]}";
    }

    @Test
    public void theCartKeepsEveryKeyThroughARoundTrip() throws Exception {
        JSONArray stored = new JSONArray(("[{'id': 1, 'variant_id': '31', 'attr_id': '', 'attr_unit': '', 'attr_value': '', 'cat_id': ',6',"
                + " 'bank': 'true', 'title': 'Cotton Kurta', 'COD': 1, 'moq': 'null', 'ws_discount_price': '359.1', 'discounted_price': '399.00',"
                + " 'price': '499.00', 'options_charge': '20', 'options': '[{}, {}]', 'optionValue1': 'Red',"
                + " 'optionValue2': 'M', 'optionValue3': '', 'hash': '1_31', 'quantity': 2, 'image': 'products/p1.png'},"
                + " {'id': 13, 'variant_id': '-1', 'attr_id': '', 'attr_unit': '', 'attr_value': '', 'cat_id': ',22', 'bank': 'false',"
                + " 'title': 'Turmeric Powder', 'COD': 0, 'moq': '2', 'ws_discount_price': '', 'discounted_price': 'null', 'price': '60.00',"
                + " 'options_charge': '0', 'options': '[]', 'optionValue1': '', 'optionValue2': '', 'optionValue3': '', 'hash': '13_-1',"
                + " 'quantity': 3, 'image': ''}]").replace('\'', '"'));

        // Parse then write back; every listed key must keep its string form, so COD 1 compares as
        // "1".
        Cart cart = Parser.getCartfromJSON(stored);
        JSONArray written = Parser.getJSONfromCart(cart);

        for (int i = 0; i < stored.length(); i++) {
            JSONObject line = stored.getJSONObject(i);
            for (String key : new String[]{"id", "variant_id", "cat_id", "bank", "title", "COD", "moq", "ws_discount_price", "discounted_price",
                    "price", "options_charge", "options", "optionValue1", "optionValue2", "optionValue3", "hash", "quantity", "image"}) {
                assertEquals(key, line.getString(key), written.getJSONObject(i).getString(key));
            }
        }
        // The line with hash 13_-1 is at index 1; a hash in no line gives -1.
        assertEquals(1, cart.indexOfProdHash("13_-1"));
        assertEquals(-1, cart.indexOfProdHash("1_32"));
        // cartCount adds the quantities: 2 + 3 = 5.
        assertEquals(5, Utils.cartCount(cart));
    }

    @Test
    public void pagedAnswersSetTheNextQueryOrNull() throws Exception {
        Parser.add_product_search(answer(page("{'id': 3, 'title': 'linen shirt', 'cats': [{'id': 7}]}",
                "/store/api/v4/product/?format=json&cats__in=1,7&limit=2&offset=2")), context, "1");
        // Only the query part of next, from the question mark on, is kept in the static field.
        assertEquals("?format=json&cats__in=1,7&limit=2&offset=2", Category.next_url);
        Parser.add_product_search(answer(page("", null)), context, "1");
        // A null next is stored as the four-letter string "null", not as a Java null.
        assertEquals("null", Category.next_url);

        Parser.add_category(answer(page("{'id': 1, 'name': 'Clothing', 'parent': null}", "/shop/api/v4/category/?limit=2&offset=2")), context);
        assertEquals("?limit=2&offset=2", AllCategories.url_next_f_cat);
        Parser.add_category(answer(page("", null)), context);
        assertEquals("null", AllCategories.url_next_f_cat);
    }

    @Test
    public void theOrderListGrowsPageByPageAndStartsAfreshOnTheFirst() throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("Users", Context.MODE_PRIVATE);
        String first = page("{'id': 1, 'order_id': '100001', 'status': 'initiated', 'items': [{'id': '1', 'variant_id': '31', 'option1_value': 'Red'}]},"
                + " {'id': 2, 'order_id': '100002'}", "/user/orders/?offset=2");

        // The first page holds two orders and offset 0. order_next keeps a query of limit and
        // offset for the following call.
        assertEquals(2, Parser.reset_order_db(answer(first), prefs.edit()).size());
        assertEquals("&limit=2&offset=2", prefs.getString("order_next", ""));
        // A page with offset 2 adds to the list already held, making three orders, and a null next
        // sets order_next to "null".
        ArrayList<Orders> orders = Parser.reset_order_db(answer(page("{'id': 3, 'order_id': '100003'}", null)), prefs.edit());
        assertEquals("null", prefs.getString("order_next", ""));
        assertEquals("[100001, 100002, 100003]", oids(orders));
        // Item fields of an order survive parsing, here the first variant option value.
        assertEquals("Red", orders.get(0).getItems().get(0).getVariantOption1Value());
        // Feeding the offset-0 page again gives only its two orders, so the list starts over
        // instead of growing.
        assertEquals("[100001, 100002]", oids(Parser.reset_order_db(answer(first), prefs.edit())));
    }

    private static String oids(ArrayList<Orders> orders) {
        ArrayList<String> oids = new ArrayList<>();
        for (Orders order : orders) {
            oids.add(order.getOid());
        }
        return oids.toString();
    }

    @Test
    public void categoriesAndProductsAreLookedUpFromWhatWasStored() throws Exception {
        Parser.add_category(answer(page("{'id': 1, 'name': 'Clothing', 'parent': null, 'order': 2},"
                + " {'id': 5, 'name': 'Women', 'parent': 1, 'products': [{'id': 7, 'title': 'printed dress', 'price': '1299.00', 'stock': 9,"
                + " 'cats': [{'id': 5}, {'id': 15}]}]}, {'id': 4, 'name': 'Men', 'parent': 1}, {'id': 3, 'name': 'Electronics', 'parent': null}", null)), context);
        DatabaseHandler db = new DatabaseHandler(context);

        // Only categories with a null parent are parents, listed here as 1 then 3.
        assertEquals("[1, 3]", cids(db.getAllParentCategories()));
        // Children of category 1 come back in the order they arrived, 5 before 4.
        assertEquals("[5, 4]", cids(db.getAllSubCategories("1")));
        assertEquals("Men", db.getCatNameFromId("4"));
        // An unknown id gives an empty name rather than null.
        assertEquals("", db.getCatNameFromId("99"));
        // The stored title is title-cased, so printed dress becomes Printed Dress.
        assertEquals("Printed Dress", db.getAllProducts("5").get(0).getTitle());
        // Products are kept under the category whose products list they came in, so the parent 1
        // has none of its own.
        assertEquals(0, db.getAllProducts("1").size());
        assertEquals("9", db.getProduct("7").getStock());
        // An unknown product id still returns an object, with empty stock and a null category.
        assertEquals("", db.getProduct("99").getStock());
        assertNull(db.getProduct("99").getCategory());
    }

    private static String cids(ArrayList<Categories> categories) {
        ArrayList<String> cids = new ArrayList<>();
        for (Categories category : categories) {
            cids.add(category.getCid());
        }
        return cids.toString();
    }
}
