/* Stand-in for Urban Airship's base receiver (see UAirship): turns the push broadcasts into callbacks. */
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BaseIntentReceiver extends BroadcastReceiver {

    /**
     * Only the opened and received broadcasts reach callbacks here, while the Urban Airship
     * receiver also reports channel registration, background pushes and action button taps.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        PushMessage message = new PushMessage(intent.getBundleExtra(PushManager.EXTRA_PUSH_BUNDLE));
        int notificationId = intent.getIntExtra(PushManager.EXTRA_NOTIFICATION_ID, 0);
        if (PushManager.ACTION_OPENED.equals(intent.getAction())) {
            onNotificationOpened(context, message, notificationId);
        } else if (PushManager.ACTION_RECEIVED.equals(intent.getAction())) {
            onPushReceived(context, message, notificationId);
        }
    }

    protected abstract void onChannelRegistrationSucceeded(Context context, String channelId);

    protected abstract void onChannelRegistrationFailed(Context context);

    protected abstract void onPushReceived(Context context, PushMessage message, int notificationId);

    protected abstract void onBackgroundPushReceived(Context context, PushMessage message);

    protected abstract boolean onNotificationOpened(Context context, PushMessage message, int notificationId);

    protected abstract boolean onNotificationActionOpened(Context context, PushMessage message, int notificationId,
                                                          String buttonId, boolean isForeground);
}
