/*
 * Stand-in for the Urban Airship SDK (com.urbanairship:urbanairship-sdk), which no registry here serves.
 * It stands in for the push service and the device: take-off is immediate and the ready callback runs at once.
 */
package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;

public class UAirship {

    private static UAirship shared;

    private final PushManager pushManager;

    private UAirship(Application application) {
        pushManager = new PushManager(application);
    }

    public static void takeOff(Application application, OnReadyCallback callback) {
        shared = new UAirship(application);
        callback.onAirshipReady(shared);
    }

    public static boolean isFlying() {
        return shared != null;
    }

    public static UAirship shared() {
        return shared;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }
}
