package com.quateno.admin;

import android.support.v7.app.AppCompatActivity;

// SKELETON: to be written.
public class WebViewAct extends AppCompatActivity {
}
