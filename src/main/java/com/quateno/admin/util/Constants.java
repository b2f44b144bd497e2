package com.quateno.admin.util;

import java.util.Arrays;
import java.util.List;

public class Constants {
    /**
     * Ids of the drawer's fixed entries. They start with "-" so the drawer tells them from shop
     * categories; "-1", "-2" and "-4" are taken by the code itself.
     */
    public static final String home = "-3";
    public static final String changepwd = "-5";
    public static final String myaddresses = "-6";
    public static final String trackorder = "-7";
    public static final String orders = "-8";
    public static final String wishlist = "-9";
    public static final String contact = "-10";
    public static final String tnc = "-11";
    public static final String cancellation = "-12";
    public static final String privacy = "-13";

    public static final String hosted_url = "https://play.google.com/store/apps/details?id=com.quateno.admin";

    /**
     * Categories with a minimum order value (Fruits and Spices), and those minimum totals.
     */
    public static final List<String> catList = Arrays.asList("21", "22");
    public static final List<Float> catCap = Arrays.asList(200f, 200f);
}
