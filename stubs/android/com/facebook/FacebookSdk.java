/*
 * Stand-in for the Facebook SDK (com.facebook.android:facebook-android-sdk), a sign-in service that no registry
 * here serves: initialising it only records the application context.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
