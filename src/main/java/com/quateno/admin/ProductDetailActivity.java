package com.quateno.admin;

import android.support.v7.app.AppCompatActivity;

// SKELETON: to be written.
public class ProductDetailActivity extends AppCompatActivity {
    public static String[] mainProductDescImages = new String[0];
    public static String[] mainProductZoomImages = new String[0];
}
