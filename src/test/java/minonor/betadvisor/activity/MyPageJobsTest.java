/*
 * Covers the user's own screens: the profile page with its statistics, chart and period filter,
 * personal data, the subscriptions list and its actions, and settings. Tests prepare state through
 * server.subscribe, direct API calls or edits to the stored user before a screen opens. Each test
 * checks what the screen shows, and most also check what a fresh login returns, so saved values
 * must survive the round trip to the server.
 */
package minonor.betadvisor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

import minonor.betadvisor.AppTestCase;
import minonor.betadvisor.R;
import minonor.betadvisor.model.Currency;
import minonor.betadvisor.model.Order;
import minonor.betadvisor.model.Payment;
import minonor.betadvisor.model.ShoppingCartItem;
import minonor.betadvisor.model.TipsterPlan;
import minonor.betadvisor.model.User;
import minonor.betadvisor.util.UserUtils;

public class MyPageJobsTest extends AppTestCase {

    /**
     * Opens My Profile from Home's sidebar and waits for the profile view to become visible, so
     * its numbers can be read.
     */
    private static MyProfileActivity myPage() {
        HomeActivity home = next(launch(), HomeActivity.class);
        sidebar(home, MyProfileActivity.SIDEBAR_POSITION, -1);
        MyProfileActivity me = next(home, MyProfileActivity.class);
        waitFor(() -> me.findViewById(R.id.profile).getVisibility() == View.VISIBLE);
        return me;
    }

    /**
     * Calendar.add moves back by calendar months and clamps days a shorter month lacks: 31 May
     * minus one month gives 30 April.
     */
    private static Date monthsAgo(int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -months);
        return calendar.getTime();
    }

    /** Logs in again, as after a restart with a new login, and returns the user the login stored. */
    private static User loginAgain(String username) {
        // Clearing the stored user first means the login starts without a session; the returned
        // user holds what the server sent back.
        UserUtils.setUser(null, app());
        return call(callback -> betAdvisor().login(username, PASSWORD, callback));
    }

    @Test
    public void myPageShowsMyStatisticsAndOpensMyScreens() {
        String username = loggedIn();
        // A p121 subscription bought now gives the page three active tips.
        server.subscribe(username, "p121", new Date());
        MyProfileActivity me = myPage();
        View root = me.getWindow().getDecorView();
        assertEquals(username, text(root, R.id.fullname));
        // The last tips bar has six children, matching the six tips counted.
        assertEquals("6", text(root, R.id.number_of_tips));
        assertEquals(6, ((LinearLayout) me.findViewById(R.id.last_tips_bar)).getChildCount());
        for (int id : new int[]{R.id.yield_rate, R.id.profit_uts, R.id.win_rate, R.id.average_odds, R.id.stats_chart_from}) {
            assertFalse(text(root, id).isEmpty());
        }
        assertEquals("3", text(root, R.id.profile_active_tips_count));
        assertEquals(app().getString(R.string.filter_period_6_months), text(root, R.id.period_value));

        // The chart's second entry switches the chart to yield rate.
        click(me, R.id.build_chart);
        pick(1);
        assertEquals("Yield rate", text(root, R.id.chart_legend));

        click(me, R.id.period);
        FilterPeriodActivity period = next(me, FilterPeriodActivity.class);
        // The period screen is applied as it opens and its result handed back to the page; the
        // statistics then reload with one tip.
        click(period, R.id.filter_apply);
        returnResult(me, period);
        waitFor(() -> "1".equals(text(root, R.id.number_of_tips)));

        // Buttons and the screens they open are paired by index.
        int[] buttons = {R.id.profile_subscriptions, R.id.profile_active_tips, R.id.profile_last_tips, R.id.profile_account};
        Class<?>[] screens = {MySubscriptionsActivity.class, ActiveTipsActivity.class, LastTipsActivity.class, MyAccountActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(me, buttons[i]);
            next(me, screens[i].asSubclass(android.app.Activity.class));
        }
    }

    @Test
    public void personalDataIsCheckedSavedAndReadBack() {
        String username = loggedIn();
        MyProfileActivity me = myPage();
        click(me, R.id.profile_account);
        MyAccountActivity account = next(me, MyAccountActivity.class);
        // The country showing the "select" text means the form has loaded with no country chosen
        // yet.
        waitFor(() -> app().getString(R.string.select).equals(text(account.getWindow().getDecorView(), R.id.country_text)));

        // Each press of update names the first empty field, then the test fills it, so the fields
        // are named in this order. Country, marked null, is picked from a list, and entry 2 is IT.
        String[][] fields = {{"First name", "Anna"}, {"Last name", "Rossi"}, {"Address", "Via Roma 1"},
                {"Zip code", "00100"}, {"Country", null}, {"City", "Rome"}};
        int[] inputs = {R.id.firstname_text, R.id.lastname_text, R.id.address_text, R.id.zipcode_text, R.id.country_text, R.id.city_text};
        for (int i = 0; i < fields.length; i++) {
            click(account, R.id.update);
            assertEquals(fields[i][0] + " is required.", toast());
            if (fields[i][1] != null) {
                type(account, inputs[i], fields[i][1]);
            } else {
                click(account, R.id.country_text);
                pick(2);
                assertEquals("IT", text(account.getWindow().getDecorView(), R.id.country_text));
            }
        }
        click(account, R.id.update);
        waitFor(account::isFinishing);
        // The saved first and last names form the stored full name.
        assertEquals("Anna Rossi", storedUser().getFullName());

        // A fresh login must return every saved field, and the profile and account screens must
        // show them again.
        User again = loginAgain(username);
        assertEquals(Arrays.asList("Anna", "Rossi", "Via Roma 1", "00100", "IT", "Rome"), Arrays.asList(again.getFirstName(),
                again.getLastName(), again.getAddress(), again.getZipCode(), again.getCountry(), again.getCity()));
        MyProfileActivity renamed = myPage();
        assertEquals("Anna Rossi", text(renamed.getWindow().getDecorView(), R.id.fullname));
        click(renamed, R.id.profile_account);
        MyAccountActivity prefilled = next(renamed, MyAccountActivity.class);
        assertEquals("Rome", text(prefilled.getWindow().getDecorView(), R.id.city_text));
    }

    @Test
    public void subscriptionsByStateWithTheirActions() {
        String username = loggedIn();
        // Three subscriptions in three states: p123 started now is active, and p131 started two
        // months ago has ended. p141 goes through checkin and checkout with PayPal but is never
        // marked paid, and the list shows it as locked.
        server.subscribe(username, "p123", new Date());
        server.subscribe(username, "p131", monthsAgo(2));
        User user = storedUser();
        TipsterPlan locked = new TipsterPlan();
        locked.setId("p141");
        locked.setTipsterId("14");
        // The plan is put straight into the stored cart, and checkin turns that cart into the
        // order that checkout then sends.
        user.getCart().addItem(new ShoppingCartItem(locked, null));
        UserUtils.setUser(user, app());
        Order order = call(callback -> betAdvisor().checkin(null, callback));
        AppTestCase.<Payment>call(callback -> betAdvisor().checkout(order, "PayPal", callback));

        MyProfileActivity me = myPage();
        click(me, R.id.profile_subscriptions);
        MySubscriptionsActivity subscriptions = next(me, MySubscriptionsActivity.class);
        ListView list = subscriptions.findViewById(R.id.list);
        // The rows are read only once all three have loaded.
        waitFor(() -> list.getAdapter().getCount() == 3);
        String[] sections = {"Active", "Ended", "Locked"};
        String[] tipsters = {"John Tips", "Marta Picks", "Net Master"};
        for (int i = 0; i < 3; i++) {
            assertEquals(sections[i], text(row(list, i), R.id.section));
            assertEquals(tipsters[i], text(row(list, i), R.id.tipster_fullname));
        }
        // A locked subscription offers no renew button.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.renew_button).getVisibility());

        // each action reloads the list under the loading dialog, which a user waits out
        click(row(list, 0).findViewById(R.id.toggle_button));
        // The toggle pauses and then resumes the same subscription. Waiting for the row count as
        // well as the toast makes sure all three rows are back before the next click.
        waitFor(() -> "Subscription paused.".equals(toast()) && list.getAdapter().getCount() == 3);
        click(row(list, 0).findViewById(R.id.toggle_button));
        waitFor(() -> "Subscription resumed.".equals(toast()) && list.getAdapter().getCount() == 3);

        // Switching to the first tipster offered replaces the active subscription's tipster. A
        // switched subscription offers no further switch.
        click(row(list, 0).findViewById(R.id.switch_button));
        pick(0);
        waitFor(() -> "Switched to Hoops Guru.".equals(toast()));
        waitFor(() -> "Hoops Guru".equals(text(row(list, 0), R.id.tipster_fullname)));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.switch_button).getVisibility());

        click(row(list, 1).findViewById(R.id.renew_button));
        TipsterSubscriptionActivity renew = next(subscriptions, TipsterSubscriptionActivity.class);
        // The plan list has one row more than the plans, so subtracting one leaves the ended
        // tipster's two plans.
        assertEquals(2, ((ListView) renew.findViewById(R.id.plans_list)).getAdapter().getCount() - 1);
        click(row(list, 1).findViewById(R.id.tipster_info));
        assertEquals("13", next(subscriptions, TipsterProfileActivity.class).getIntent()
                .getStringExtra(TipsterProfileActivity.EXTRA_TIPSTER_ID));
    }

    /** The settings screen, opened from Home's sidebar after the stored user is changed as given. */
    private static SettingsActivity settings(java.util.function.Consumer<User> change) {
        HomeActivity home = next(launch(), HomeActivity.class);
        User user = storedUser();
        change.accept(user);
        UserUtils.setUser(user, app());
        sidebar(home, SettingsActivity.SIDEBAR_POSITION, -1);
        return next(home, SettingsActivity.class);
    }

    @Test
    public void settingsAreSavedUsedAndReadBack() {
        String username = loggedIn();
        SettingsActivity settings = settings(user -> { });
        View root = settings.getWindow().getDecorView();
        // A new user starts on Europe/London, EUR, European odds and notifications on.
        waitFor(() -> "Europe/London".equals(text(root, R.id.timezone_text)));
        assertEquals("EUR", text(root, R.id.currency_text));
        assertEquals(app().getString(R.string.odds_format_eu), text(root, R.id.odds_format_text));
        assertTrue(((SwitchCompat) settings.findViewById(R.id.notifications_switch)).isChecked());

        // The entries picked are currency 1, odds format 0 and time zone 1; the fresh login below
        // reads them back as USD, UK and Europe/Rome.
        click(settings, R.id.currency_text);
        pick(1);
        click(settings, R.id.odds_format_text);
        pick(0);
        click(settings, R.id.timezone_text);
        pick(1);
        ((SwitchCompat) settings.findViewById(R.id.notifications_switch)).setChecked(false);
        click(settings, R.id.update);
        waitFor(settings::isFinishing);
        assertEquals("USD", storedUser().getCurrencyCode());

        TipsterProfileActivity profile = (TipsterProfileActivity) start(new android.content.Intent(app(), TipsterProfileActivity.class)
                .putExtra(TipsterProfileActivity.EXTRA_TIPSTER_ID, "12"));
        waitFor(() -> profile.findViewById(R.id.tipster_profile).getVisibility() == View.VISIBLE);
        click(profile, R.id.tipster_profile_subscribe);
        TipsterSubscriptionActivity plans = next(profile, TipsterSubscriptionActivity.class);
        // With USD chosen, the plan shown at €19.90 in the cart test reads 21.89$.
        assertEquals("21.89$", text(row((ListView) plans.findViewById(R.id.plans_list), 0), R.id.price));

        User again = loginAgain(username);
        assertEquals(Arrays.asList("USD", "UK", "Europe/Rome", false), Arrays.asList(again.getCurrencyCode(),
                again.getOddsFormat(), again.getTimezone(), again.isNotificationsEnabled()));
    }

    @Test
    public void settingsRequireEachValueFromItsList() {
        loggedIn();
        // Values missing from the lists show as unselected. Each press of update names the next
        // one, in the order currency, time zone, odds format, and picking entry 0 fills it.
        SettingsActivity settings = settings(user -> {
            user.setCurrencyCode("XXX");
            user.setOddsFormat(null);
            user.setTimezone("Mars/Base");
        });
        waitFor(() -> app().getString(R.string.select).equals(text(settings.getWindow().getDecorView(), R.id.timezone_text)));
        for (String check : new String[]{"Currency", "Time zone", "Odds format"}) {
            click(settings, R.id.update);
            assertEquals(check + " is required.", toast());
            click(settings, check.equals("Currency") ? R.id.currency_text : check.equals("Time zone") ? R.id.timezone_text
                    : R.id.odds_format_text);
            pick(0);
        }
        click(settings, R.id.update);
        waitFor(settings::isFinishing);

        // An empty currency list and a secret that does not match the session make the time zone
        // request fail. Both pickers then refuse to open, each with its own toast.
        SettingsActivity broken = settings(user -> {
            user.setCurrencies(Collections.<Currency>emptyList());
            user.setSecret("not the session's");
        });
        waitFor(() -> toast().startsWith("Failed to get time zones"));
        click(broken, R.id.currency_text);
        assertEquals("No currencies to select from.", toast());
        click(broken, R.id.timezone_text);
        assertEquals("No time zones to select from.", toast());
    }
}
