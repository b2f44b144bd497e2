package com.quateno.admin.util;

import android.content.Context;
import android.widget.ImageView;

// SKELETON: to be written.
public class TouchImageView extends ImageView {
    public TouchImageView(Context context) {
        super(context);
    }
}
