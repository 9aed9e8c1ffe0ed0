/*
 * Reacts to a tapped push notification by choosing which screen to open. Only onNotificationOpened
 * does any work: it injects dependencies into this receiver, then processNotification reads the
 * payload and the current user from BetAdvisor and starts the Home, Login or payload-specific
 * activity. The other callbacks do nothing.
 */
package minonor.betadvisor.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.urbanairship.push.BaseIntentReceiver;
import com.urbanairship.push.PushMessage;

import javax.inject.Inject;

import roboguice.RoboGuice;

import minonor.betadvisor.activity.HomeActivity;
import minonor.betadvisor.activity.LoginActivity;
import minonor.betadvisor.model.PushPayload;
import minonor.betadvisor.model.User;
import minonor.betadvisor.ws.BetAdvisor;

public class PushReceiver extends BaseIntentReceiver {
	@Inject
	BetAdvisor betAdvisor;
	
	@Override
	protected void onChannelRegistrationSucceeded(Context context, String channelId) {
	}

	@Override
	protected void onChannelRegistrationFailed(Context context) {
	}

	@Override
	protected void onPushReceived(Context context, PushMessage message, int notificationId) {
	}

	@Override
	protected void onBackgroundPushReceived(Context context, PushMessage message) {
	}

	@Override
	protected boolean onNotificationOpened(Context context, PushMessage message, int notificationId) {
		// Members are injected here rather than at construction, and this must happen before
		// processNotification, which reads betAdvisor.
		RoboGuice.getInjector(context.getApplicationContext()).injectMembers(this);
		
		processNotification(context, message);

		return true;
	}

	@Override
	protected boolean onNotificationActionOpened(Context context, PushMessage message, int notificationId, String buttonId, boolean isForeground) {
		return false;
	}

	/**
	 * A logged-in user gets the payload's own intent when the payload is addressed to them, and
	 * HomeActivity otherwise. With no user, LoginActivity opens and receives the payload under
	 * extra_push_payload.
	 */
	private void processNotification(Context context, PushMessage message) {
		PushPayload payload = PushPayload.fromMessage(message);
		User user = betAdvisor.getUser();
        Intent intent;
        if (user != null) {			
			if (payload != null && payload.isFor(user)) {
				intent = payload.buildIntent(context);
			} else {
				intent = new Intent(context, HomeActivity.class);
			}			
		} else {
			intent = new Intent(context, LoginActivity.class);
			if (payload != null) {
	            intent.putExtra("extra_push_payload", (Parcelable) payload);				
			}
		}
        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TASK drops
        // any existing task, so the chosen screen becomes its only activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
	}
}
