/*
 * Robolectric tests that drive the tip screens against the base class's server: open and locked
 * rows with paging, filtering by sport, tipster and period, sorting, buying a locked tip,
 * recording a bet and saving bankrolls. Most tests start from subscriberHome, which subscribes the
 * user before Home opens, so JOHN's tips show as open rows and other tipsters' tips as locked
 * ones. The helpers tips, shown and indexOf read rows from the list's TipListAdapter once loading
 * has ended. tipRow fetches the view at the same index, so each tip's model and its row are
 * checked together.
 */
package minonor.betadvisor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import minonor.betadvisor.AppTestCase;
import minonor.betadvisor.R;
import minonor.betadvisor.adapter.TipListAdapter;
import minonor.betadvisor.model.Bankroll;
import minonor.betadvisor.model.Tip;

public class TipJobsTest extends AppTestCase {

    /**
     * Tipster id that indexOf and the scroll checks use to tell the subscribed tipster's open tips
     * from other tipsters' locked ones.
     */
    private static final String JOHN = "12";

    /** A logged-in user subscribed to John Tips, on Home. */
    private static HomeActivity subscriberHome() {
        // The subscription is recorded before launch so that Home and every tips list load with it
        // in force; the value loggedIn() returns is the user that is subscribed.
        server.subscribe(loggedIn(), "p121", new Date());
        return next(launch(), HomeActivity.class);
    }

    private static <T extends TipsActivity> T tips(Activity from, Class<T> type) {
        T tips = next(from, type);
        // Either exit condition ends the wait: rows in the adapter, or the no_tips view shown.
        // Callers can then assert on an empty list without racing the load.
        waitFor(() -> !shown(tips).isEmpty() || tips.findViewById(R.id.no_tips).getVisibility() == View.VISIBLE);
        return tips;
    }

    /**
     * Items are copied in adapter order, so index i here is the same index tipRow uses for the row
     * view.
     */
    private static List<Tip> shown(Activity tips) {
        TipListAdapter adapter = adapterOf((ListView) tips.findViewById(R.id.list));
        List<Tip> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add((Tip) adapter.getItem(i));
        }
        return shown;
    }

    /**
     * Returns the first index whose tipster equality with JOHN matches ofJohn, so false gives the
     * first locked tip. If no row matches, for example before scrolling has loaded John's first
     * tip, an AssertionError fails the test.
     */
    private static int indexOf(Activity tips, boolean ofJohn) {
        List<Tip> shown = shown(tips);
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).getTipsterId().equals(JOHN) == ofJohn) {
                return i;
            }
        }
        throw new AssertionError("no such tip");
    }

    private static View tipRow(Activity tips, int index) {
        return row((ListView) tips.findViewById(R.id.list), index);
    }

    @Test
    public void tipsListsShowOpenAndLockedRowsPageByPage() {
        HomeActivity home = subscriberHome();
        sidebar(home, ActiveTipsActivity.SIDEBAR_POSITION, -1);
        ActiveTipsActivity active = tips(home, ActiveTipsActivity.class);
        // A locked row hides its details and shows the buy footer instead.
        View locked = tipRow(active, indexOf(active, false));
        assertEquals(View.GONE, locked.findViewById(R.id.details).getVisibility());
        assertEquals(View.VISIBLE, locked.findViewById(R.id.footer_buy).getVisibility());

        // pages of five follow as the list scrolls to its end, up to John's first tip
        scrollUntil(active.findViewById(R.id.list), () -> shown(active).stream().anyMatch(tip -> JOHN.equals(tip.getTipsterId())));
        // More than five rows proves that at least one more page was appended after the first.
        assertTrue(shown(active).size() > 5);
        View open = tipRow(active, indexOf(active, true));
        assertEquals(View.VISIBLE, open.findViewById(R.id.details).getVisibility());
        assertFalse(text(open, R.id.odds_value).isEmpty());
        // An open row shows its odds and its stake as a percentage.
        assertTrue(text(open, R.id.stake_value).endsWith(" %"));

        // The profile is opened straight from an intent carrying the tipster id, not through the
        // tipsters list.
        TipsterProfileActivity profile = (TipsterProfileActivity) start(new android.content.Intent(app(), TipsterProfileActivity.class)
                .putExtra(TipsterProfileActivity.EXTRA_TIPSTER_ID, JOHN));
        waitFor(() -> profile.findViewById(R.id.tipster_profile).getVisibility() == View.VISIBLE);
        click(profile, R.id.tipster_profile_last_tips);
        LastTipsActivity johns = tips(profile, LastTipsActivity.class);
        assertEquals("John Tips", text(johns.findViewById(R.id.tipster_info), R.id.tipster_fullname));
        // On a single tipster's last tips, the header shows the tipster and the action bar is
        // hidden.
        assertEquals(View.GONE, johns.findViewById(R.id.actions).getVisibility());
        // Scrolling stops once all six of John's settled tips are loaded.
        scrollUntil(johns.findViewById(R.id.list), () -> shown(johns).size() == 6);
        View settled = tipRow(johns, 0);
        assertEquals(View.VISIBLE, settled.findViewById(R.id.result_row).getVisibility());
        // Settled rows show their result and leave out tipster info, which the header already
        // shows.
        assertEquals(View.GONE, settled.findViewById(R.id.tipster_info).getVisibility());

        // Sidebar position 2 leads to MyProfileActivity, whose active tips list only the user's
        // tips.
        sidebar(home, 2, -1);
        MyProfileActivity me = next(home, MyProfileActivity.class);
        click(me, R.id.profile_active_tips);
        ActiveTipsActivity mine = tips(me, ActiveTipsActivity.class);
        assertEquals(app().getString(R.string.my_active_tips_title), text(mine.getWindow().getDecorView(), R.id.main_title));
        // The subscriber has three active tips, and a non-empty list keeps no_tips hidden.
        assertEquals(3, shown(mine).size());
        assertEquals(View.GONE, mine.findViewById(R.id.no_tips).getVisibility());

        loggedIn();
        click(me, R.id.profile_last_tips);
        LastTipsActivity none = tips(me, LastTipsActivity.class);
        // An empty list must show no_tips, the second exit condition in tips().
        assertTrue(shown(none).isEmpty());
        assertEquals(View.VISIBLE, none.findViewById(R.id.no_tips).getVisibility());
    }

    private static TipsFilterActivity openFilter(TipsActivity tips) {
        click(tips, R.id.filter_button);
        // The filter opens as a new activity on top of the tips list.
        return next(tips, TipsFilterActivity.class);
    }

    private static PreferenceFragment prefs(TipsFilterActivity filter) {
        // The preference fragment is looked up by its container id on the given activity, so a
        // recreated filter must be passed in again.
        return (PreferenceFragment) filter.getFragmentManager().findFragmentById(R.id.filter_prefs);
    }

    /**
     * Clicking apply only sets the filter's result; returnResult hands it back to the list. The
     * list reloads and is waited on until it is visible again.
     */
    private static void apply(TipsActivity tips, TipsFilterActivity filter) {
        click(filter, R.id.filter_apply);
        returnResult(tips, filter);
        waitFor(() -> tips.findViewById(R.id.list).getVisibility() == View.VISIBLE);
    }

    @Test
    public void filterTipsBySportTipsterAndPeriod() {
        HomeActivity home = subscriberHome();
        sidebar(home, ActiveTipsActivity.SIDEBAR_POSITION, -1);
        ActiveTipsActivity active = tips(home, ActiveTipsActivity.class);

        // The filter is recreated right after opening, so the rest of the test runs on the
        // restored instance and its fragment.
        TipsFilterActivity filter = recreate(openFilter(active));
        ListPreference sports = (ListPreference) prefs(filter).findPreference("pref_filter_sport");
        Preference tipster = prefs(filter).findPreference("pref_filter_tipster");
        // Sport and tipster preferences stay disabled until their choices have loaded; setting a
        // value earlier would race the load.
        waitFor(() -> sports.isEnabled() && tipster.isEnabled());
        // Entry value 1 is the one whose summary reads Tennis.
        sports.setValue(sports.getEntryValues()[1].toString());
        assertEquals("Tennis", sports.getSummary());

        // The click listener is called directly rather than through the preference list view.
        tipster.getOnPreferenceClickListener().onPreferenceClick(tipster);
        FilterTipsterActivity picker = next(filter, FilterTipsterActivity.class);
        ListView records = picker.findViewById(R.id.list);
        // With no search text, the first row is the "all" entry.
        assertEquals(app().getString(R.string.all), text(row(records, 0), R.id.fullname));
        type(picker, R.id.search_text, "t");
        assertTrue(records.getAdapter().getCount() > 1);
        click(picker, R.id.search_clear);
        assertEquals(1, records.getAdapter().getCount());
        // Searching is case-insensitive: NET leaves one row, and clicking it selects Net Master.
        type(picker, R.id.search_text, "NET");
        assertEquals(1, records.getAdapter().getCount());
        click(row(records, 0).findViewById(R.id.fullname));
        // The picker's result reaches the filter only through returnResult, which updates the
        // tipster summary.
        returnResult(filter, picker);
        assertEquals("Net Master", tipster.getSummary());

        Preference period = prefs(filter).findPreference("pref_filter_period");
        period.getOnPreferenceClickListener().onPreferenceClick(period);
        FilterPeriodActivity periods = next(filter, FilterPeriodActivity.class);
        // Opened from the tips filter, the period picker hides its period view; opened bare, it
        // shows it.
        assertEquals(View.GONE, periods.findViewById(R.id.period).getVisibility());

        apply(active, filter);
        assertFalse(shown(active).isEmpty());
        for (Tip tip : shown(active)) {
            // Net Master's tipster id is 14, so every row must belong to him.
            assertEquals("14", tip.getTipsterId());
        }

        // A new list instance shows the same rows, so the filter outlives the activity that set
        // it.
        ActiveTipsActivity again = (ActiveTipsActivity) start(new android.content.Intent(app(), ActiveTipsActivity.class));
        waitFor(() -> !shown(again).isEmpty());
        assertEquals(shown(active), shown(again));
        sidebar(home, LastTipsActivity.SIDEBAR_POSITION, -1);
        LastTipsActivity last = tips(home, LastTipsActivity.class);
        // Last tips are not narrowed to the chosen tipster, so the first two rows come from
        // different tipsters.
        assertFalse(shown(last).get(0).getTipsterId().equals(shown(last).get(1).getTipsterId()));

        TipsFilterActivity reset = openFilter(again);
        // Reset must wait until the tipster preference has loaded, or its load could restore the
        // old value afterwards.
        waitFor(() -> prefs(reset).findPreference("pref_filter_tipster").isEnabled());
        click(reset, R.id.filter_reset);
        apply(again, reset);
        // After reset, at least a full page of five tips is shown again.
        assertTrue(shown(again).size() >= 5);

        // Started without extras, the filter's period picker shows its period view.
        TipsFilterActivity bare = (TipsFilterActivity) start(new android.content.Intent(app(), TipsFilterActivity.class));
        Preference barePeriod = prefs(bare).findPreference("pref_filter_period");
        barePeriod.getOnPreferenceClickListener().onPreferenceClick(barePeriod);
        assertEquals(View.VISIBLE, next(bare, FilterPeriodActivity.class).findViewById(R.id.period).getVisibility());
    }

    @Test
    public void sortTipsByEventDate() {
        HomeActivity home = subscriberHome();
        sidebar(home, ActiveTipsActivity.SIDEBAR_POSITION, -1);
        ActiveTipsActivity active = tips(home, ActiveTipsActivity.class);
        click(active, R.id.sort_by_button);
        // Option 0 sorts latest first and option 1 earliest first. The checks use not-after and
        // not-before so that equal event dates pass.
        pick(0);
        List<Tip> latestFirst = shown(active);
        for (int i = 1; i < latestFirst.size(); i++) {
            assertFalse(latestFirst.get(i).getEventDate().after(latestFirst.get(i - 1).getEventDate()));
        }
        click(active, R.id.sort_by_button);
        pick(1);
        List<Tip> earliestFirst = shown(active);
        for (int i = 1; i < earliestFirst.size(); i++) {
            assertFalse(earliestFirst.get(i).getEventDate().before(earliestFirst.get(i - 1).getEventDate()));
        }
    }

    @Test
    public void aLockedTipOffersItselfAndItsTipstersPlans() {
        HomeActivity home = subscriberHome();
        sidebar(home, ActiveTipsActivity.SIDEBAR_POSITION, -1);
        ActiveTipsActivity active = tips(home, ActiveTipsActivity.class);
        // The tip and its row come from the same index, so the options counted below belong to
        // this tip.
        Tip tip = shown(active).get(indexOf(active, false));
        View locked = tipRow(active, indexOf(active, false));
        // The selector starts on the single tip, and the buy button shows a euro price.
        assertEquals(app().getString(R.string.single_tip), text(locked, R.id.select_button));
        assertTrue(text(locked, R.id.buy_button).startsWith("€"));

        click(locked.findViewById(R.id.select_button));
        waitFor(() -> dialogList() != null);
        ListView options = dialogList();
        // The dialog offers the single tip plus each of the tipster's plans. Picking 1 selects
        // plans[0], which then lands in the cart as item 0.
        assertEquals(1 + tip.getTipsterPlans().size(), options.getAdapter().getCount());
        pick(1);
        click(locked.findViewById(R.id.buy_button));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(tip.getTipsterPlans().get(0), storedUser().getCart().getItem(0).getProduct());
        assertEquals("1", text(active.getWindow().getDecorView(), R.id.main_cart_size));
    }

    /**
     * Opens the user's own active tips through My profile, where every row has a bet button.
     */
    private static ActiveTipsActivity myActiveTips(HomeActivity home) {
        sidebar(home, 2, -1);
        MyProfileActivity me = next(home, MyProfileActivity.class);
        click(me, R.id.profile_active_tips);
        return tips(me, ActiveTipsActivity.class);
    }

    @Test
    public void recordABetOnMyTip() {
        HomeActivity home = subscriberHome();
        // Only a total bankroll of 1000 in the user's currency is saved, through the API, before
        // the list opens. The stake shown is this total times the tip's stake coefficient, so
        // 10.00 means a coefficient of 0.01.
        Bankroll total = new Bankroll();
        total.setValue(1000);
        total.setEnabled(true);
        total.setCurrency(storedUser().getCurrency());
        AppTestCase.<Void>call(callback -> betAdvisor().saveBankroll(total, callback));
        ActiveTipsActivity mine = myActiveTips(home);
        // Row 1 of the user's active tips is tip 1009.
        int index = 1;
        Tip tip = shown(mine).get(index);
        assertEquals("1009", tip.getId());
        click(tipRow(mine, index).findViewById(R.id.bet_button));
        BetActivity bet = next(mine, BetActivity.class);
        assertEquals(tip.getOdds(), text(bet.getWindow().getDecorView(), R.id.odds_value));
        assertEquals("10.00", text(bet.getWindow().getDecorView(), R.id.stake_value));

        // Validation runs in order: odds first, then each stake case with its toast. The last
        // stake, 25, is valid, so the only error left is the missing bookmaker.
        type(bet, R.id.odds_value, "");
        click(bet, R.id.confirm);
        assertEquals("Odds are required.", toast());
        type(bet, R.id.odds_value, "3.40");
        for (String[] stakeCheck : new String[][]{{"", "Stake is required."}, {"-5", "Stake must be positive."},
                {"ten", "Stake is invalid."}, {"25", "You must select a bookmaker."}}) {
            type(bet, R.id.stake_value, stakeCheck[0]);
            click(bet, R.id.confirm);
            assertEquals(stakeCheck[1], toast());
        }

        click(bet, R.id.bookmaker_value);
        // Option 2 of the bookmaker list is Pinnacle.
        pick(2);
        assertEquals("Pinnacle", text(bet.getWindow().getDecorView(), R.id.bookmaker_value));
        click(bet, R.id.confirm);
        // The result is handed back only after BetActivity finishes, so the row is read after the
        // list has taken in the saved bet.
        waitFor(bet::isFinishing);
        returnResult(mine, bet);
        View row = tipRow(mine, index);
        // The saved bet appears in the row's footer with the odds and bookmaker that were entered.
        assertEquals(View.VISIBLE, row.findViewById(R.id.footer_my_bet).getVisibility());
        assertEquals("3.40", text(row, R.id.my_bet_odds_value));
        assertEquals("Pinnacle", text(row, R.id.my_bet_bookmaker_value));
    }

    /**
     * Finds a bankroll row by tipster name, since the position of a tipster's row is not fixed. If
     * no row matches, an AssertionError fails the test.
     */
    private static View bankrollOf(ListView list, String tipster) {
        for (int i = 0; i < adapterOf(list).getCount(); i++) {
            if (tipster.equals(text(row(list, i), R.id.tipster_fullname))) {
                return row(list, i);
            }
        }
        throw new AssertionError("no bankroll of " + tipster);
    }

    @Test
    public void bankrollsAreSavedAndFollowedByBets() {
        HomeActivity home = subscriberHome();
        server.subscribe(storedUser().getUsername(), "p131", new Date());
        sidebar(home, BankrollActivity.SIDEBAR_POSITION, -1);
        BankrollActivity bankrolls = next(home, BankrollActivity.class);
        ListView list = bankrolls.findViewById(R.id.list);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        // With both subscriptions in force, the list holds two bankroll rows.
        assertEquals(2, adapterOf(list).getCount());

        ((EditText) list.getChildAt(0).findViewById(R.id.amount_text)).setText("1000");
        click(list.getChildAt(0).findViewById(R.id.currency_text));
        // Option 1 of the currency list is USD.
        pick(1);
        View john = bankrollOf(list, "John Tips");
        ((SwitchCompat) john.findViewById(R.id.enabled_switch)).setChecked(true);
        ((EditText) john.findViewById(R.id.amount_text)).setText("200");
        click(bankrolls, R.id.update);
        // once every bankroll is saved the screen shows what the server holds
        waitFor(() -> list.getVisibility() == View.VISIBLE && "1000.00".equals(text(list.getChildAt(0), R.id.amount_text)));
        assertEquals("USD", text(list.getChildAt(0), R.id.currency_text));
        assertEquals("200.00", text(bankrollOf(list, "John Tips"), R.id.amount_text));
        assertTrue(((SwitchCompat) bankrollOf(list, "John Tips").findViewById(R.id.enabled_switch)).isChecked());
        // After saving, the server holds three bankrolls.
        assertEquals(3, call(betAdvisor()::getBankrolls).size());

        // saved bankrolls are updated, not added again
        ((EditText) bankrollOf(list, "John Tips").findViewById(R.id.amount_text)).setText("300");
        click(bankrolls, R.id.update);
        waitFor(() -> list.getVisibility() == View.VISIBLE && "300.00".equals(text(bankrollOf(list, "John Tips"), R.id.amount_text)));
        // The count stays at three after a second save, so saving changes the existing bankroll.
        assertEquals(3, call(betAdvisor()::getBankrolls).size());

        // John's enabled bankroll sets the stake of his tips, the total one that of Marta's
        ActiveTipsActivity mine = myActiveTips(home);
        for (boolean ofJohn : new boolean[]{true, false}) {
            int index = indexOf(mine, ofJohn);
            click(tipRow(mine, index).findViewById(R.id.bet_button));
            BetActivity bet = next(mine, BetActivity.class);
            Tip tip = shown(mine).get(index);
            // The expected stake is the bankroll times the tip's coefficient, with two decimals
            // and Locale.US for a dot separator. For example, 300 × 0.05 gives "15.00" on John's
            // tips, and 1000 × 0.05 gives "50.00" on Marta's.
            assertEquals(String.format(Locale.US, "%.2f", (ofJohn ? 300 : 1000) * tip.getStakeCoefficient()),
                    text(bet.getWindow().getDecorView(), R.id.stake_value));
        }
    }
}
