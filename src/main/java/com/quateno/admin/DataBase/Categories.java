/*
 * Holds one category row as mutable fields plus a list of its child categories. parent and image
 * default to the text "null" and featured to "false"; the "null" parent is one of the forms
 * DatabaseHandler.getAllParentCategories treats as top level.
 */
package com.quateno.admin.DataBase;

import java.util.ArrayList;

/**
 * A shop category; parent is "null" for a top level one, order places it among its siblings.
 */
public class Categories {
    private String cid;
    private String name;
    private String parent = "null";
    /**
     * Defaults to 0 until set.
     */
    private int order;
    private String image = "null";
    private String featured = "false";
    /**
     * Starts empty and is never null, since setSubCats swaps a null argument for a new empty list.
     */
    private ArrayList<Categories> subCats = new ArrayList<>();

    public Categories() {
    }

    /**
     * Sets only cid and name; the other fields keep their defaults.
     */
    public Categories(String cid, String name) {
        this.cid = cid;
        this.name = name;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getname() {
        return name;
    }

    public void setname(String name) {
        this.name = name;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getFeatured() {
        return featured;
    }

    public void setFeatured(String featured) {
        this.featured = featured;
    }

    public ArrayList<Categories> getSubCats() {
        return subCats;
    }

    public void setSubCats(ArrayList<Categories> subCats) {
        this.subCats = subCats == null ? new ArrayList<Categories>() : subCats;
    }
}
