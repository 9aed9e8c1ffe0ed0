/*
 * Runs end-to-end push scenarios on AppTestCase, combining its test server, login helpers and
 * activity drivers with Urban Airship's push manager. A subscriber to three plans takes the last
 * tip on page 2 of their active tips as the new one. A push naming that tip and user is delivered,
 * its notification checked, then opened. The resulting ActiveTipsActivity must badge that row as
 * new. Other cases cover a push for another user, opening while logged out through LoginActivity,
 * and the device id sent at login.
 */
package minonor.betadvisor.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushMessage;

import java.util.Date;

import org.junit.Test;

import minonor.betadvisor.AppTestCase;
import minonor.betadvisor.R;
import minonor.betadvisor.activity.ActiveTipsActivity;
import minonor.betadvisor.activity.LoginActivity;
import minonor.betadvisor.activity.TipsActivity;
import minonor.betadvisor.adapter.TipListAdapter;
import minonor.betadvisor.model.PagedData;
import minonor.betadvisor.model.Tip;
import minonor.betadvisor.model.TipFilter;
import minonor.betadvisor.util.UserUtils;

public class PushJobsTest extends AppTestCase {

    private static PushManager push() {
        return UAirship.shared().getPushManager();
    }

    private static PushMessage newTip(String tipId, String username) {
        Bundle bundle = new Bundle();
        // The alert sits under Urban Airship's alert key. baData carries the Bet item type, the
        // tip id and the username.
        bundle.putString("com.urbanairship.push.ALERT", "A new tip");
        bundle.putString("baData", "{\"itemType\":\"Bet\",\"itemId\":\"" + tipId + "\",\"username\":\"" + username + "\"}");
        return new PushMessage(bundle);
    }

    /** A subscriber to three tipsters, whose newest active tip is on the second page of their tips. */
    private static String subscriberWithNewTip(String[] newTipId) {
        String username = loggedIn();
        // Each of the three plans is subscribed from now for the logged-in user on the test
        // server.
        for (String plan : new String[]{"p121", "p131", "p141"}) {
            server.subscribe(username, plan, new Date());
        }
        // call waits for the callback to deliver page 2 of the active-tips query.
        PagedData<Tip> secondPage = call(callback -> {
            TipFilter filter = new TipFilter();
            filter.setState(TipFilter.STATE_ACTIVE);
            betAdvisor().getUserTips(filter, 2, callback);
        });
        // The last tip of that page becomes the new tip, so it lies past the first rows of the
        // list.
        newTipId[0] = secondPage.getData().get(secondPage.getData().size() - 1).getId();
        return username;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The screen the opened push started, with its tips loaded. */
    private static ActiveTipsActivity openedTips(Intent intent) {
        // The intent's target is checked before the activity is started from it.
        assertEquals(ActiveTipsActivity.class.getName(), intent.getComponent().getClassName());
        ActiveTipsActivity tips = (ActiveTipsActivity) start(intent);
        // Waits until the list adapter holds at least one row before the list is inspected.
        waitFor(() -> adapterOf((ListView) tips.findViewById(R.id.list)).getCount() > 0);
        return tips;
    }

    private static void assertMarkedNew(ActiveTipsActivity tips, String tipId) {
        ListView list = tips.findViewById(R.id.list);
        TipListAdapter adapter = adapterOf(list);
        // Every row is scanned and the last match is kept; position stays -1 when the tip is
        // absent.
        int position = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((Tip) adapter.getItem(i)).getId().equals(tipId)) {
                position = i;
            }
        }
        // The new tip must sit at position 5 or later, so it must have loaded beyond the first
        // rows.
        assertTrue("the new tip is not loaded", position >= 5);
        // The badge is VISIBLE on the new tip, and INVISIBLE rather than GONE on the first row.
        assertEquals(View.VISIBLE, row(list, position).findViewById(R.id.badge_new).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.badge_new).getVisibility());
    }

    @Test
    public void aPushForMeOpensMyActiveTipsWithTheNewOne() {
        String[] newTipId = new String[1];
        String username = subscriberWithNewTip(newTipId);
        PushMessage message = newTip(newTipId[0], username);
        // deliver returns the notification id, which is used to fetch the posted notification from
        // the shadow manager.
        int id = push().deliver(message);
        Notification notification = shadowOf(notifications()).getNotification(id);
        assertEquals(R.drawable.ic_silhouette, notification.getSmallIcon().getResId());

        // The started activity is awaited, then taken with getNextStartedActivity, which removes
        // it from the shadow's queue.
        push().open(message, id);
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra(TipsActivity.EXTRA_USER_ONLY, false));
        assertMarkedNew(openedTips(intent), newTipId[0]);
    }

    @Test
    public void aPushForSomebodyElseShowsNothing() {
        loggedIn();
        // deliver returns 0 when nothing is posted, and the shadow records no notification.
        assertEquals(0, push().deliver(newTip("1007", "somebody@example.com")));
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void aPushOpenedLoggedOutLeadsThroughLogin() {
        String[] newTipId = new String[1];
        String username = subscriberWithNewTip(newTipId);
        // The user is cleared only after the subscriptions exist, so the push still names a
        // subscriber.
        UserUtils.setUser(null, app());
        push().open(newTip(newTipId[0], username), 1);
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        // The started activity must be LoginActivity. Once the user logs in with the test password
        // it finishes and starts the tips screen, which is checked as in the logged-in case.
        LoginActivity login = (LoginActivity) start(shadowOf(app()).getNextStartedActivity());
        type(login, R.id.login_username_input, username);
        type(login, R.id.login_password_input, PASSWORD);
        click(login, R.id.login_button);
        waitFor(login::isFinishing);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertMarkedNew(openedTips(shadowOf(login).getNextStartedActivity()), newTipId[0]);
    }

    @Test
    public void loginSendsTheChannelIdAsDeviceId() {
        String username = loggedIn();
        // The server's stored device id must equal the channel id. The second check rules out both
        // being null.
        assertEquals(push().getChannelId(), server.deviceIdOf(username));
        assertNotEquals(null, push().getChannelId());
    }
}
