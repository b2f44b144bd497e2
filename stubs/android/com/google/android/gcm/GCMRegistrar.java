/*
 * Stand-in for the GCM push registration helper, which is not served by any package registry
 * here. It answers the registration id stored in its preferences, "" before any registration.
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

    private GCMRegistrar() {
    }

    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).getString("regId", "");
    }
}
