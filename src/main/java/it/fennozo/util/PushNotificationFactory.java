package it.fennozo.util;

import android.app.Notification;
import android.content.Context;
import android.support.annotation.NonNull;

import com.urbanairship.push.PushMessage;
import com.urbanairship.push.notifications.DefaultNotificationFactory;

import minonor.betadvisor.R;
import minonor.betadvisor.model.PushPayload;
import minonor.betadvisor.model.User;
import minonor.betadvisor.util.UserUtils;

/**
 * Wrapper around the Urban Airship notification factory, to bind the icon
 * to the ones defined in this application. It will discard notifications
 * that have not been issued to the current user.
 */
public class PushNotificationFactory extends DefaultNotificationFactory {

    public PushNotificationFactory(Context context) {
        super(context);
        setSmallIconId(R.drawable.ic_silhouette);
        setColor(0);
    }

    @Override
    public Notification createNotification(@NonNull PushMessage message, int notificationId) {
        PushPayload payload = PushPayload.fromMessage(message);

        // Ignore notifications for which payload could not be fetched
        if (payload == null) {
            return null;
        }

        // Ignore notifications for a different user
        User user = UserUtils.getUser(getContext());
        if (user == null || !payload.isFor(user)) {
            return null;
        }

        return super.createNotification(message, notificationId);
    }
}
