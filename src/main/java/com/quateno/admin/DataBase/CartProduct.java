/*
 * Holds one cart line as plain mutable fields, each with a getter and setter that neither checks
 * nor converts. Every String field but prodID starts non-null, with text placeholders such as
 * "null" and "false" rather than Java null or booleans, so code reading a fresh line must compare
 * against that text. Being Serializable with only String, Integer, float and int fields lets a
 * whole line be written into a Bundle or Intent.
 */
package com.quateno.admin.DataBase;

import java.io.Serializable;

/**
 * One line of the cart (or of an order): a product, or one variant of it, with its quantity.
 * Prices are kept as the shop sends them, with discountedPrice "null" when there is no discount;
 * options is the JSON array of the chosen product options as text and option_price their charge
 * per item. ws_discounted_price is the wholesale unit price, when the shop gives one.
 */
public class CartProduct implements Serializable {
    private String prodID;
    private String name = "";
    private String price = "";
    /**
     * The text "null", not Java null, marks that there is no discount.
     */
    private String discountedPrice = "null";
    /**
     * A new line counts one item.
     */
    private Integer quantity = 1;
    /**
     * Kept as text; "0" is the charge for a line built without options.
     */
    private String option_price = "0";
    /**
     * An empty JSON array, so a line without options still parses as a list.
     */
    private String options = "[]";
    /**
     * "-1" until a variant is set; the three option values below stay "" until then.
     */
    private String variantId = "-1";
    private String variantOption1Value = "";
    private String variantOption2Value = "";
    private String variantOption3Value = "";
    private String image = "";
    private String catID = "";
    /**
     * Cart.indexOfProdHash compares this with equals to find an existing line, so the default ""
     * matches any other line whose hash was never set.
     */
    private String product_hash = "";
    private String upsellStatement = "";
    /**
     * Primitive floats, left at 0 when never set, so a line without a wholesale price reads 0
     * rather than "null".
     */
    private float ws_discounted_price;
    private float ws_discount_percent;
    private String attr_id = "";
    private String attr_unit = "";
    private String attr_value = "";
    /**
     * Text, not a boolean; "false" until set.
     */
    private String bank = "false";
    /**
     * Left at 0 when never set.
     */
    private int cod;
    /**
     * The same "null" text placeholder as discountedPrice until set.
     */
    private String moq = "null";

    public String getProdID() {
        return prodID;
    }

    public void setProdID(String prodID) {
        this.prodID = prodID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDiscountedPrice() {
        return discountedPrice;
    }

    public void setDiscountedPrice(String discountedPrice) {
        this.discountedPrice = discountedPrice;
    }

    /**
     * Returns the boxed value, so a null passed to setQuantity comes back as null.
     */
    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public String getOption_price() {
        return option_price;
    }

    public void setOption_price(String option_price) {
        this.option_price = option_price;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getVariantId() {
        return variantId;
    }

    public void setVariantId(String variantId) {
        this.variantId = variantId;
    }

    public String getVariantOption1Value() {
        return variantOption1Value;
    }

    public void setVariantOption1Value(String variantOption1Value) {
        this.variantOption1Value = variantOption1Value;
    }

    public String getVariantOption2Value() {
        return variantOption2Value;
    }

    public void setVariantOption2Value(String variantOption2Value) {
        this.variantOption2Value = variantOption2Value;
    }

    public String getVariantOption3Value() {
        return variantOption3Value;
    }

    public void setVariantOption3Value(String variantOption3Value) {
        this.variantOption3Value = variantOption3Value;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCatID() {
        return catID;
    }

    public void setCatID(String catID) {
        this.catID = catID;
    }

    public String getProduct_hash() {
        return product_hash;
    }

    public void setProduct_hash(String product_hash) {
        this.product_hash = product_hash;
    }

    public String getUpsellStatement() {
        return upsellStatement;
    }

    public void setUpsellStatement(String upsellStatement) {
        this.upsellStatement = upsellStatement;
    }

    public float getWs_discounted_price() {
        return ws_discounted_price;
    }

    public void setWs_discounted_price(float ws_discounted_price) {
        this.ws_discounted_price = ws_discounted_price;
    }

    public float getWs_discount_percent() {
        return ws_discount_percent;
    }

    public void setWs_discount_percent(float ws_discount_percent) {
        this.ws_discount_percent = ws_discount_percent;
    }

    public String getAttr_id() {
        return attr_id;
    }

    public void setAttr_id(String attr_id) {
        this.attr_id = attr_id;
    }

    public String getAttr_unit() {
        return attr_unit;
    }

    public void setAttr_unit(String attr_unit) {
        this.attr_unit = attr_unit;
    }

    public String getAttr_value() {
        return attr_value;
    }

    public void setAttr_value(String attr_value) {
        this.attr_value = attr_value;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public int getCod() {
        return cod;
    }

    public void setCod(int cod) {
        this.cod = cod;
    }

    public String getMoq() {
        return moq;
    }

    public void setMoq(String moq) {
        this.moq = moq;
    }
}
