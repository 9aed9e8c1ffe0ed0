/*
 * Stand-in for Urban Airship's push manager (see UAirship). The channel id is generated per install.
 * deliver() plays the push service: the notification factory builds the notification and the device posts it.
 * open() plays the user tapping it: the app's receiver gets the OPENED broadcast.
 */
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.push.notifications.NotificationFactory;

import java.util.UUID;

public class PushManager {

    static final String ACTION_OPENED = "com.urbanairship.push.OPENED";
    static final String ACTION_RECEIVED = "com.urbanairship.push.RECEIVED";
    static final String EXTRA_PUSH_BUNDLE = "com.urbanairship.push.EXTRA_PUSH_MESSAGE_BUNDLE";
    static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";

    private final Context context;
    private final String channelId = UUID.randomUUID().toString();
    private NotificationFactory notificationFactory;
    private boolean userNotificationsEnabled;
    private int lastNotificationId;

    public PushManager(Context context) {
        this.context = context;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setNotificationFactory(NotificationFactory notificationFactory) {
        this.notificationFactory = notificationFactory;
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    /** Delivers a push: returns the id of the posted notification, or 0 when none was shown. */
    public int deliver(PushMessage message) {
        int notificationId = 0;
        Notification notification = userNotificationsEnabled && notificationFactory != null
                ? notificationFactory.createNotification(message, ++lastNotificationId) : null;
        if (notification != null) {
            notificationId = lastNotificationId;
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(notificationId, notification);
        }
        broadcast(ACTION_RECEIVED, message, notificationId);
        return notificationId;
    }

    /** Opens a posted notification. */
    public void open(PushMessage message, int notificationId) {
        broadcast(ACTION_OPENED, message, notificationId);
    }

    private void broadcast(String action, PushMessage message, int notificationId) {
        Intent intent = new Intent(action)
                .addCategory(context.getPackageName())
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_PUSH_BUNDLE, message.getPushBundle())
                .putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        context.sendBroadcast(intent);
    }
}
