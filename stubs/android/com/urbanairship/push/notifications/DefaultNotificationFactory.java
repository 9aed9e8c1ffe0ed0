/* Stand-in for Urban Airship's default notification factory (see UAirship): the push's alert text with the set icon. */
package com.urbanairship.push.notifications;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.urbanairship.push.PushMessage;

public class DefaultNotificationFactory extends NotificationFactory {

    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

    private int smallIconId;
    private int color;

    public DefaultNotificationFactory(Context context) {
        super(context);
    }

    public void setSmallIconId(int smallIconId) {
        this.smallIconId = smallIconId;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public Notification createNotification(PushMessage message, int notificationId) {
        // Builds a notification even for a push without alert text; Urban Airship's factory
        // returns null then.
        return new NotificationCompat.Builder(getContext())
                .setSmallIcon(smallIconId)
                .setColor(color)
                .setContentText(message.getPushBundle().getString(EXTRA_ALERT))
                .setAutoCancel(true)
                .build();
    }
}
