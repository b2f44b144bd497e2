/*
 * Holds one product with every value, including price, stock and the flags, kept as text exactly
 * as received, so callers parse numbers themselves. Each setter stores the given reference, so the
 * images array is kept and returned as the same object the caller passed in.
 */
package com.quateno.admin.DataBase;

/**
 * A product as the shop lists it. discount holds the discounted price, "null" when there is none;
 * category lists the product's category ids as ",id,id"; variants is the JSON array of its
 * variants as text. An unknown product has every field null but stock, which is "".
 */
public class ProductDetail {
    private String prod_id;
    private String title;
    private String price;
    private String discount;
    /**
     * Initialised to the empty string rather than null, so getStock can be checked for emptiness
     * without a null check until setStock(null) is called.
     */
    private String stock = "";
    private String category;
    private String[] images;
    private String isActive;
    private String isFeatured;
    private String description;
    private String variants;
    private String cod;
    private String bank;
    private String moq;

    public String getProd_id() {
        return prod_id;
    }

    public void setProd_id(String prod_id) {
        this.prod_id = prod_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Returns the raw text. ProdListRecyclerViewAdapter parses it and treats "null" or unreadable
     * text as 0. It uses the discount only when that value is above 0 and below the parsed price.
     */
    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Returns the stored array itself. The adapter shows images[0] and passes an empty address
     * instead when this is null or has no elements.
     */
    public String[] getImages() {
        return images;
    }

    public void setImages(String[] images) {
        this.images = images;
    }

    public String getIsActive() {
        return isActive;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public String getIsFeatured() {
        return isFeatured;
    }

    public void setIsFeatured(String isFeatured) {
        this.isFeatured = isFeatured;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVariants() {
        return variants;
    }

    public void setVariants(String variants) {
        this.variants = variants;
    }

    public String getCod() {
        return cod;
    }

    public void setCod(String cod) {
        this.cod = cod;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getMoq() {
        return moq;
    }

    public void setMoq(String moq) {
        this.moq = moq;
    }
}
