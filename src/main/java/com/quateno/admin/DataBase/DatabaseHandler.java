/*
 * Keeps a local SQLite copy of shop data in five tables and hands it back as model objects.
 * Writers either replace one row by its primary key (categories, products, attributes) or clear a
 * table and refill it (store regions and the single statistics row). The list readers all order by
 * rowid, so lists come back in the order rows were written, and the private categories and
 * products helpers build the objects for every category and product query. Raising
 * DATABASE_VERSION drops and recreates every table.
 */
package com.quateno.admin.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.quateno.admin.attributemodel.AttributeFilterModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The app's local copy of the shop: categories, the products seen so far, the attribute values of
 * the category on screen, the store regions and the cached home template JSON.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "shop.db";
    /**
     * Raising this number makes onUpgrade drop every table, so all cached rows are lost.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each id column is TEXT PRIMARY KEY, which lets the add methods below replace an existing
        // row instead of adding a second one.
        db.execSQL("CREATE TABLE categories (id TEXT PRIMARY KEY, name TEXT, parent TEXT, sort_order INTEGER, image TEXT, featured TEXT)");
        db.execSQL("CREATE TABLE products (id TEXT PRIMARY KEY, title TEXT, price TEXT, discount TEXT, stock TEXT, category TEXT, images TEXT, is_active TEXT, is_featured TEXT)");
        db.execSQL("CREATE TABLE attributes (value_id TEXT PRIMARY KEY, value_name TEXT, key_id TEXT, key_name TEXT)");
        // No key here: setStoreRegions clears the table before each refill, so rows never pile up.
        db.execSQL("CREATE TABLE store_regions (country_name TEXT, currency TEXT)");
        db.execSQL("CREATE TABLE statistics (json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The list must name every table created in onCreate, or onCreate would fail on a table
        // that still exists.
        for (String table : new String[]{"categories", "products", "attributes", "store_regions", "statistics"}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    public void removeAllcat() {
        getWritableDatabase().delete("categories", null, null);
    }

    public void removeAllProducts() {
        getWritableDatabase().delete("products", null, null);
    }

    public void removeAllAttributres() {
        getWritableDatabase().delete("attributes", null, null);
    }

    public void enterStatisticsJson(String json) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting first keeps at most one row, which getStatisticsJson reads back with
        // moveToFirst.
        db.delete("statistics", null, null);
        ContentValues values = new ContentValues();
        values.put("json", json);
        db.insert("statistics", null, values);
    }

    /**
     * The stored template JSON, "" when none is stored.
     */
    public String getStatisticsJson() {
        Cursor cursor = getReadableDatabase().query("statistics", new String[]{"json"}, null, null, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            // The finally closes the cursor even when getString throws.
            cursor.close();
        }
    }

    public void setStoreRegions(ArrayList<StoreRegionModel> regions) {
        SQLiteDatabase db = getWritableDatabase();
        // Replaces the whole set; an empty list leaves the table empty.
        db.delete("store_regions", null, null);
        for (StoreRegionModel region : regions) {
            ContentValues values = new ContentValues();
            values.put("country_name", region.getCountry_name());
            values.put("currency", region.getCurrency());
            db.insert("store_regions", null, values);
        }
    }

    public ArrayList<StoreRegionModel> getStoreRegions() {
        ArrayList<StoreRegionModel> regions = new ArrayList<>();
        // Ordered by rowid, so regions come back in the order setStoreRegions received them.
        Cursor cursor = getReadableDatabase().query("store_regions", new String[]{"country_name", "currency"}, null, null, null, null, "rowid");
        while (cursor.moveToNext()) {
            regions.add(new StoreRegionModel(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return regions;
    }

    public void addCategory(Categories category) {
        ContentValues values = new ContentValues();
        values.put("id", category.getCid());
        values.put("name", category.getname());
        values.put("parent", category.getParent());
        values.put("sort_order", category.getOrder());
        values.put("image", category.getImage());
        values.put("featured", category.getFeatured());
        // A category whose id is already stored overwrites that row rather than failing on the
        // primary key.
        getWritableDatabase().insertWithOnConflict("categories", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Top level categories, in the order the shop sent them.
     */
    public ArrayList<Categories> getAllParentCategories() {
        // The parent may be SQL NULL, an empty string or the text "null" that Categories.parent
        // carries by default, so all three count as top level.
        return categories("parent IS NULL OR parent = '' OR parent = 'null'", null);
    }

    public ArrayList<Categories> getAllSubCategories(String cid) {
        return categories("parent = ?", new String[]{cid});
    }

    /**
     * The category's name, "" for an unknown id.
     */
    public String getCatNameFromId(String cid) {
        // Takes the first match; the primary key allows at most one.
        ArrayList<Categories> found = categories("id = ?", new String[]{cid});
        return found.isEmpty() ? "" : found.get(0).getname();
    }

    private ArrayList<Categories> categories(String where, String[] args) {
        ArrayList<Categories> list = new ArrayList<>();
        // Sorted by rowid, the order rows were written; sort_order is only copied into each
        // category's order field.
        Cursor cursor = getReadableDatabase().query("categories",
                new String[]{"id", "name", "parent", "sort_order", "image", "featured"}, where, args, null, null, "rowid");
        while (cursor.moveToNext()) {
            Categories category = new Categories(cursor.getString(0), cursor.getString(1));
            category.setParent(cursor.getString(2));
            category.setOrder(cursor.getInt(3));
            category.setImage(cursor.getString(4));
            category.setFeatured(cursor.getString(5));
            list.add(category);
        }
        cursor.close();
        return list;
    }

    public void addallproduct(ProductDetail product) {
        ContentValues values = new ContentValues();
        values.put("id", product.getProd_id());
        values.put("title", product.getTitle());
        values.put("price", product.getPrice());
        values.put("discount", product.getDiscount());
        values.put("stock", product.getStock());
        values.put("category", product.getCategory());
        // Images are joined with newlines, e.g. {"a.jpg","b.jpg"} becomes "a.jpg\nb.jpg"; a null
        // array is stored as "".
        values.put("images", product.getImages() == null ? "" : TextUtils.join("\n", product.getImages()));
        values.put("is_active", product.getIsActive());
        values.put("is_featured", product.getIsFeatured());
        getWritableDatabase().insertWithOnConflict("products", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The stored product with this id, or an empty ProductDetail when it is not stored.
     */
    public ProductDetail getProduct(String id) {
        ArrayList<ProductDetail> found = products("id = ?", new String[]{id});
        return found.isEmpty() ? new ProductDetail() : found.get(0);
    }

    /**
     * The stored products that belong to the category.
     */
    public ArrayList<ProductDetail> getAllProducts(String catId) {
        // Appending a comma lets the last id match: for catId 5, a stored "7,5" becomes "7,5," and
        // contains ",5,", while "7,15," does not, so ids that merely end in 5 are skipped.
        return products("category || ',' LIKE ?", new String[]{"%," + catId + ",%"});
    }

    private ArrayList<ProductDetail> products(String where, String[] args) {
        ArrayList<ProductDetail> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("products", new String[]{"id", "title", "price", "discount",
                "stock", "category", "images", "is_active", "is_featured"}, where, args, null, null, "rowid");
        while (cursor.moveToNext()) {
            ProductDetail product = new ProductDetail();
            product.setProd_id(cursor.getString(0));
            product.setTitle(cursor.getString(1));
            product.setPrice(cursor.getString(2));
            product.setDiscount(cursor.getString(3));
            product.setStock(cursor.getString(4));
            product.setCategory(cursor.getString(5));
            // The -1 limit keeps empty parts, so "a.jpg\nb.jpg" gives two entries and a stored ""
            // gives one empty entry.
            product.setImages(cursor.getString(6).split("\n", -1));
            product.setIsActive(cursor.getString(7));
            product.setIsFeatured(cursor.getString(8));
            list.add(product);
        }
        cursor.close();
        return list;
    }

    public void addAttribute(String keyId, String keyName, String valueId, String valueName) {
        ContentValues values = new ContentValues();
        values.put("value_id", valueId);
        values.put("value_name", valueName);
        values.put("key_id", keyId);
        values.put("key_name", keyName);
        // The value id is the key, so a value id belongs to one attribute at a time; adding it
        // again with another key moves it there.
        getWritableDatabase().insertWithOnConflict("attributes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The stored attribute values grouped by their attribute, each unchecked.
     */
    public ArrayList<AttributeFilterModel> getAttributeFilters() {
        LinkedHashMap<String, AttributeFilterModel> groups = new LinkedHashMap<>();
        Cursor cursor = getReadableDatabase().query("attributes", new String[]{"key_id", "key_name", "value_id", "value_name"},
                null, null, null, null, "rowid");
        while (cursor.moveToNext()) {
            // The LinkedHashMap keeps groups in the order their first value appears, and each
            // group's name comes from that first row.
            if (!groups.containsKey(cursor.getString(0))) {
                groups.put(cursor.getString(0), new AttributeFilterModel(cursor.getString(0), cursor.getString(1)));
            }
            // Every row, the first included, adds its value to its group, so no group comes back
            // without values.
            groups.get(cursor.getString(0)).getValues().add(new AttributeFilterModel.Value(cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
        return new ArrayList<>(groups.values());
    }
}
