/*
 * Builds one subscription from JSON with a chosen state, date range and switch flag, and renders
 * it as a SubscriptionsAdapter row under Robolectric. It then reports which action buttons the row
 * shows. The helper encodes the visibility of four views as a four-character string, so each case
 * in the test is a single comparison against an expected pattern.
 */
package minonor.betadvisor.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

import minonor.betadvisor.R;
import minonor.betadvisor.fonts.FontsConfig;
import minonor.betadvisor.model.Subscription;

/** A subscription offers pause when it lasts over 90 days, switch when allowed, and renew unless locked. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionActionsTest {

    /** The visibility of the actions, toggle, switch and renew buttons of a subscription's row. */
    private static String actions(String state, String start, String end, boolean canSwitch) {
        Application app = RuntimeEnvironment.getApplication();
        // The dates get a midnight time appended, and canSwitch is spliced in as a bare JSON
        // boolean. The currency and the state go to the Converter rather than into the JSON.
        Subscription subscription = new Subscription.Converter("EUR", state).convert(new JsonParser().parse(
                "{\"id\":\"1\",\"tipster\":{\"id\":\"12\",\"scene_name\":\"John Tips\",\"photo\":\"\"},\"start_date\":\""
                        + start + " 00:00:00\",\"end_date\":\"" + end + " 00:00:00\",\"price_ht\":10,\"can_switch\":"
                        + canSwitch + ",\"status\":1}").getAsJsonObject(), new Subscription.Factory());
        // The first two constructor arguments are null; only the font config, taken from
        // RoboGuice's injector for the application, and the application itself are supplied.
        SubscriptionsAdapter adapter = new SubscriptionsAdapter(null, null,
                RoboGuice.getInjector(app).getInstance(FontsConfig.class), app);
        adapter.setSubscriptions(java.util.Collections.singletonList(subscription));
        View row = adapter.getView(0, null, new FrameLayout(app));
        StringBuilder shown = new StringBuilder();
        // The order of the ids fixes the order of the characters: actions, toggle, switch, renew.
        // '+' means VISIBLE, and '-' covers both INVISIBLE and GONE.
        for (int id : new int[]{R.id.actions, R.id.toggle_button, R.id.switch_button, R.id.renew_button}) {
            shown.append(row.findViewById(id).getVisibility() == View.VISIBLE ? '+' : '-');
        }
        return shown.toString();
    }

    @Test
    public void actionsFollowTheStateAndTheLength() {
        assertEquals("++++", actions("active", "2016-01-01", "2016-12-31", true));
        // Day gaps in 2016, a leap year: Jan 1 to Apr 30 is 120 days, so the toggle shows without
        // switch. Jan 1 to Mar 31 is 90 days, not over 90, so only renew shows. Jan 1 to Mar 1 is
        // 60 days, yet switch alone still brings up the actions container.
        assertEquals("++-+", actions("active", "2016-01-01", "2016-04-30", false));
        assertEquals("---+", actions("active", "2016-01-01", "2016-03-31", false));
        assertEquals("+-++", actions("active", "2016-01-01", "2016-03-01", true));
        // An ended subscription keeps only renew visible; a locked one hides all four views,
        // whatever its length or switch flag.
        assertEquals("---+", actions("ended", "2016-01-01", "2016-12-31", true));
        assertEquals("----", actions("locked", "2016-01-01", "2016-12-31", true));
    }
}
