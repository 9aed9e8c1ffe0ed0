/*
 * Robolectric tests that drive the tipster screens from Home: lists by level and the paged list of
 * all tipsters, sport and period filtering, the period picker, six sort orders, profile
 * navigation, statistics, service description and news, and adding plans to the cart. Each test
 * logs in, launches Home and navigates with helpers. tipsters opens a list by level, shown and
 * names read its TipsterListAdapter, profile opens a row, and filter applies a sport or a reset.
 * Several tests recreate an activity to check what state and dialogs survive a restart.
 */
package minonor.betadvisor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import minonor.betadvisor.AppTestCase;
import minonor.betadvisor.R;
import minonor.betadvisor.adapter.TipsterListAdapter;
import minonor.betadvisor.adapter.TipsterPlansAdapter;
import minonor.betadvisor.model.Tipster;

public class TipsterJobsTest extends AppTestCase {

    /**
     * Level values passed as the sidebar's third argument; the news test also uses level 3, whose
     * first tipster has no news.
     */
    private static final int SENIOR = 1;
    private static final int JUNIOR = 0;

    /**
     * Opens the tipsters list for a level through the sidebar and waits until the list is visible,
     * meaning its first load is done.
     */
    private TipstersActivity tipsters(HomeActivity home, int level) {
        sidebar(home, TipstersActivity.SIDEBAR_POSITION, level);
        TipstersActivity tipsters = next(home, TipstersActivity.class);
        waitFor(() -> tipsters.findViewById(R.id.list).getVisibility() == View.VISIBLE);
        return tipsters;
    }

    private static List<Tipster> shown(Activity tipsters) {
        TipsterListAdapter adapter = adapterOf((ListView) tipsters.findViewById(R.id.list));
        List<Tipster> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add((Tipster) adapter.getItem(i));
        }
        return shown;
    }

    private static List<String> names(Activity tipsters) {
        List<String> names = new ArrayList<>();
        for (Tipster tipster : shown(tipsters)) {
            names.add(tipster.getFullName());
        }
        return names;
    }

    /**
     * Clicks a list row and waits for the profile view, which stays hidden until the tipster has
     * loaded.
     */
    private TipsterProfileActivity profile(Activity from, int row) {
        row((ListView) from.findViewById(R.id.list), row).performClick();
        TipsterProfileActivity profile = next(from, TipsterProfileActivity.class);
        waitFor(() -> profile.findViewById(R.id.tipster_profile).getVisibility() == View.VISIBLE);
        return profile;
    }

    /**
     * Applies a sport filter, or a reset when sport is null, and waits for the list to reload. The
     * filter is recreated before use, so the restored instance is the one tested.
     */
    private TipstersFilterActivity filter(TipstersActivity tipsters, String sport) {
        click(tipsters, R.id.filter_button);
        TipstersFilterActivity filter = recreate(next(tipsters, TipstersFilterActivity.class));
        PreferenceFragment fragment = (PreferenceFragment) filter.getFragmentManager().findFragmentById(R.id.filter_prefs);
        ListPreference sports = (ListPreference) fragment.findPreference("pref_filter_sport");
        waitFor(sports::isEnabled);
        if (sport == null) {
            click(filter, R.id.filter_reset);
        } else {
            // The sport is chosen by its label: its index in the entries gives the matching entry
            // value. For example, "Tennis" at entries[k] sets entryValues[k].
            sports.setValue(sports.getEntryValues()[Arrays.asList(sports.getEntries()).indexOf(sport)].toString());
            assertEquals(sport, sports.getSummary());
        }
        click(filter, R.id.filter_apply);
        returnResult(tipsters, filter);
        waitFor(() -> tipsters.findViewById(R.id.list).getVisibility() == View.VISIBLE);
        return filter;
    }

    @Test
    public void browseTipstersOfALevelAndAllOfThem() {
        loggedIn();
        HomeActivity home = next(launch(), HomeActivity.class);
        TipstersActivity seniors = tipsters(home, SENIOR);
        assertEquals(Arrays.asList("John Tips", "Marta Picks"), names(seniors));
        View card = row((ListView) seniors.findViewById(R.id.list), 0);
        // The first senior card is ranked 1 and shows five rating items, and every statistic field
        // below has text.
        assertEquals("1", text(card, R.id.tipster_rank));
        assertEquals(5, ((LinearLayout) card.findViewById(R.id.tipster_rating)).getChildCount());
        assertTrue(((LinearLayout) card.findViewById(R.id.tipster_last_tips_bar)).getChildCount() > 0);
        for (int id : new int[]{R.id.tipster_yield_rate, R.id.tipster_profit_uts, R.id.tipster_win_rate,
                R.id.tipster_number_of_tips, R.id.tipster_average_odds, R.id.stats_chart_from, R.id.stats_chart_until}) {
            assertFalse(text(card, id).isEmpty());
        }

        click(home, R.id.home_browse_all_tipsters_button);
        TipstersActivity all = next(home, TipstersActivity.class);
        // The all-tipsters list first loads a page of five; scrolling to the end loads the rest,
        // up to eight.
        waitFor(() -> shown(all).size() == 5);
        scrollUntil(all.findViewById(R.id.list), () -> shown(all).size() == 8);
    }

    @Test
    public void filterTipstersBySportKeepItAndReset() {
        loggedIn();
        HomeActivity home = next(launch(), HomeActivity.class);
        click(home, R.id.home_browse_all_tipsters_button);
        TipstersActivity all = next(home, TipstersActivity.class);
        waitFor(() -> shown(all).size() == 5);

        filter(all, "Tennis");
        // The list reloads asynchronously after the filter is applied, so the names are waited on
        // rather than read at once.
        waitFor(() -> names(all).equals(Arrays.asList("Net Master")));
        assertTrue(shown(all).get(0).getNumberOfTips() > 1);

        // the period comes from the period picker and sets the statistics' span
        click(all, R.id.filter_button);
        TipstersFilterActivity periodFilter = next(all, TipstersFilterActivity.class);
        Preference period = ((PreferenceFragment) periodFilter.getFragmentManager().findFragmentById(R.id.filter_prefs))
                .findPreference("pref_filter_period");
        // With no period chosen, the filter summary shows the six-month default.
        assertEquals(app().getString(R.string.filter_period_6_months), period.getSummary());
        period.getOnPreferenceClickListener().onPreferenceClick(period);
        FilterPeriodActivity week = next(periodFilter, FilterPeriodActivity.class);
        click(week, R.id.period_week);
        click(week, R.id.filter_apply);
        returnResult(periodFilter, week);
        assertEquals(app().getString(R.string.filter_period_week), period.getSummary());
        click(periodFilter, R.id.filter_apply);
        returnResult(all, periodFilter);
        // With a week period, the list still holds only Net Master, whose tip count drops to 1.
        waitFor(() -> shown(all).size() == 1 && shown(all).get(0).getNumberOfTips() == 1);
        click(home, R.id.home_browse_all_tipsters_button);
        TipstersActivity again = next(home, TipstersActivity.class);
        // A newly opened list keeps the Tennis filter.
        waitFor(() -> names(again).equals(Arrays.asList("Net Master")));

        // The Basketball filter also applies to the senior list, which opens empty with a
        // not-found toast.
        filter(again, "Basketball");
        TipstersActivity seniors = tipsters(home, SENIOR);
        waitFor(() -> app().getString(R.string.tipsters_not_found).equals(toast()));
        assertTrue(shown(seniors).isEmpty());

        // A reset clears the sport filter, and both seniors come back.
        filter(seniors, null);
        waitFor(() -> shown(seniors).size() == 2);
    }

    @Test
    public void pickAPeriodFromPresetsOrDates() {
        loggedIn();
        HomeActivity home = next(launch(), HomeActivity.class);
        sidebar(home, MyProfileActivity.SIDEBAR_POSITION, -1);
        MyProfileActivity profile = next(home, MyProfileActivity.class);
        click(profile, R.id.period);
        FilterPeriodActivity period = next(profile, FilterPeriodActivity.class);
        // The picker starts with the week preset checked.
        assertTrue(period.<android.widget.RadioButton>findViewById(R.id.period_week).isChecked());

        click(period, R.id.period_custom);
        click(period, R.id.filter_apply);
        // Choosing custom without dates is refused with a toast.
        assertEquals(app().getString(R.string.filter_period_date_missing), toast());
        click(period, R.id.from_picker);
        // Recreating while the date dialog is open checks that the dialog is not restored.
        period = recreate(period);
        // the restored screen closes the date dialog, whose listener is gone
        assertNull(period.getSupportFragmentManager().findFragmentByTag("datePicker"));
        click(period, R.id.period_custom);
        // The month argument is zero-based, as in DatePickerDialog, so 2 is March and 5 is June.
        // Together they give the 10/03/2016 - 01/06/2016 shown below.
        pickDate(period, R.id.from_picker, 2016, 2, 10);
        // Equal from and until dates are refused as wrong order, so until must come strictly
        // later.
        pickDate(period, R.id.until_picker, 2016, 2, 10);
        click(period, R.id.filter_apply);
        assertEquals(app().getString(R.string.filter_period_date_wrong_order), toast());
        pickDate(period, R.id.until_picker, 2016, 5, 1);
        click(period, R.id.filter_apply);
        returnResult(profile, period);
        assertEquals("10/03/2016 - 01/06/2016", text(profile.getWindow().getDecorView(), R.id.period_value));

        click(profile, R.id.period);
        FilterPeriodActivity presets = next(profile, FilterPeriodActivity.class);
        // Reopening the picker keeps the custom choice checked.
        assertTrue(presets.<android.widget.RadioButton>findViewById(R.id.period_custom).isChecked());
        click(presets, R.id.period_month);
        click(presets, R.id.filter_apply);
        returnResult(profile, presets);
        assertEquals(app().getString(R.string.filter_period_month), text(profile.getWindow().getDecorView(), R.id.period_value));
    }

    /**
     * Opens the date dialog for a picker, sets the date and confirms with the positive button.
     */
    private static void pickDate(Activity period, int picker, int year, int month, int day) {
        click(period, picker);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void sortTipstersSixWays() {
        loggedIn();
        HomeActivity home = next(launch(), HomeActivity.class);
        click(home, R.id.home_browse_all_tipsters_button);
        TipstersActivity all = next(home, TipstersActivity.class);
        waitFor(() -> shown(all).size() == 5);

        // The comparators follow the sort menu's option order: yield rate, number of tips and win
        // rate, each high-to-low then low-to-high.
        List<Comparator<Tipster>> orders = Arrays.asList(
                Comparator.comparingDouble(Tipster::getYieldRate).reversed(), Comparator.comparingDouble(Tipster::getYieldRate),
                Comparator.comparingInt(Tipster::getNumberOfTips).reversed(), Comparator.comparingInt(Tipster::getNumberOfTips),
                Comparator.comparingDouble(Tipster::getWinRate).reversed(), Comparator.comparingDouble(Tipster::getWinRate));
        for (int option = 0; option < orders.size(); option++) {
            click(all, R.id.sort_by_button);
            pick(option);
            List<Tipster> sorted = new ArrayList<>(shown(all));
            // List.sort is stable, so tipsters that tie keep their shown order and pass the check.
            sorted.sort(orders.get(option));
            assertEquals(sorted, shown(all));
        }
    }

    @Test
    public void profileShowsTheCardAndOpensEachScreen() {
        loggedIn();
        HomeActivity home = next(launch(), HomeActivity.class);
        TipsterProfileActivity profile = profile(tipsters(home, SENIOR), 0);
        View root = profile.getWindow().getDecorView();
        assertEquals("John Tips", text(root, R.id.tipster_fullname));
        // John's profile counts his three active tips.
        assertEquals("3", text(root, R.id.profile_active_tips_count));

        // Buttons and screens are paired by index; each click must open its matching activity.
        int[] buttons = {R.id.tipster_profile_subscribe, R.id.tipster_profile_active_tips, R.id.tipster_profile_last_tips,
                R.id.tipster_profile_statistics, R.id.tipster_profile_service_description, R.id.tipster_profile_news};
        Class<?>[] screens = {TipsterSubscriptionActivity.class, ActiveTipsActivity.class, LastTipsActivity.class,
                TipsterStatsActivity.class, TipsterServiceDescriptionActivity.class, TipsterNewsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(profile, buttons[i]);
            // asSubclass turns the Class<?> entry into an activity class for next.
            next(profile, screens[i].asSubclass(Activity.class));
        }
    }

    @Test
    public void statisticsShowTheChartAndTablesForAPeriod() {
        loggedIn();
        HomeActivity home = next(launch(), HomeActivity.class);
        TipsterProfileActivity profile = profile(tipsters(home, SENIOR), 0);
        click(profile, R.id.tipster_profile_statistics);
        TipsterStatsActivity stats = next(profile, TipsterStatsActivity.class);
        View root = stats.getWindow().getDecorView();
        waitFor(() -> stats.findViewById(R.id.stats).getVisibility() == View.VISIBLE);
        assertEquals("Profit", text(root, R.id.chart_legend));
        assertFalse(text(root, R.id.stats_chart_from).isEmpty());

        ListView countries = stats.findViewById(R.id.country_stats_list);
        assertTrue(countries.getAdapter().getCount() > 1);
        View header = countries.getChildAt(0);
        // Each click on next moves the header's dynamic column one step. After four clicks it is
        // back on Profit, so the cycle wraps around.
        for (String column : new String[]{"Profit", "Yield", "Tips", "Hit rate", "Profit"}) {
            assertEquals(column, text(header, R.id.dynamic));
            click(header.findViewById(R.id.next));
            // The header is read again after each click, since the list may rebuild its first
            // child.
            header = countries.getChildAt(0);
        }

        click(stats, R.id.build_chart);
        // Chart option 1 switches the chart to yield rate.
        pick(1);
        assertEquals("Yield rate", text(root, R.id.chart_legend));

        click(stats, R.id.period);
        FilterPeriodActivity period = next(stats, FilterPeriodActivity.class);
        click(period, R.id.period_year);
        click(period, R.id.filter_apply);
        returnResult(stats, period);
        assertEquals(app().getString(R.string.filter_period_year), text(root, R.id.period_value));
        // Choosing a year reloads the statistics, which hide until loaded.
        waitFor(() -> stats.findViewById(R.id.stats).getVisibility() == View.VISIBLE);
    }

    @Test
    public void serviceDescriptionAndNewsWithPaging() {
        loggedIn();
        HomeActivity home = next(launch(), HomeActivity.class);
        TipstersActivity seniors = tipsters(home, SENIOR);
        TipsterProfileActivity profile = profile(seniors, 0);
        click(profile, R.id.tipster_profile_service_description);
        TipsterServiceDescriptionActivity service = next(profile, TipsterServiceDescriptionActivity.class);
        waitFor(() -> service.findViewById(R.id.service_description).getVisibility() == View.VISIBLE);
        assertEquals("Premier League", text(service.getWindow().getDecorView(), R.id.favourite_league_value));
        // John's service description lists four rows of tips deposit.
        assertEquals(4, ((ListView) service.findViewById(R.id.tips_deposit_list)).getAdapter().getCount());

        click(profile, R.id.tipster_profile_news);
        TipsterNewsActivity news = next(profile, TipsterNewsActivity.class);
        ListView articles = news.findViewById(R.id.list);
        // News loads in pages as the list scrolls, up to seven articles.
        scrollUntil(articles, () -> adapterOf(articles).getCount() == 7);

        // The first tipster at level 3 has no news, and the screen reports this with a toast.
        TipsterProfileActivity silent = profile(tipsters(home, 3), 0);
        click(silent, R.id.tipster_profile_news);
        next(silent, TipsterNewsActivity.class);
        waitFor(() -> app().getString(R.string.tipster_news_not_found).equals(toast()));
    }

    @Test
    public void plansGoIntoTheCartOncePerTipster() {
        loggedIn();
        HomeActivity home = next(launch(), HomeActivity.class);
        TipsterProfileActivity profile = profile(tipsters(home, SENIOR), 0);
        click(profile, R.id.tipster_profile_subscribe);
        TipsterSubscriptionActivity subscription = next(profile, TipsterSubscriptionActivity.class);
        ListView plans = subscription.findViewById(R.id.plans_list);
        assertEquals(3, adapterOf(plans).getCount());
        // The plans list shows the first plan's price, period and details.
        assertEquals("19.90€", text(row(plans, 0), R.id.price));
        assertEquals("1 month", text(row(plans, 0), R.id.period));
        assertEquals(View.VISIBLE, row(plans, 0).findViewById(R.id.details).getVisibility());

        click(subscription, R.id.subscribe_button);
        // Subscribing adds the selected plan to the cart and opens a dialog titled with the plan's
        // period.
        assertEquals("1 month added to cart", dialogTitle());
        assertEquals("1", text(subscription.getWindow().getDecorView(), R.id.main_cart_size));

        ShadowDialog.getLatestDialog().dismiss();
        // After choosing another plan of the same tipster, subscribing again opens no dialog and
        // adds nothing: the cart keeps one item per tipster.
        click(row(plans, 1).findViewById(R.id.selector));
        assertEquals("3 months", ((TipsterPlansAdapter) adapterOf(plans)).getSelectedPlan().getDescription(app()));
        click(subscription, R.id.subscribe_button);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, storedUser().getCart().size());

        TipstersActivity shown = tipsters(home, JUNIOR);
        // The plans dialog is opened before recreating, so the restore of an open plans dialog is
        // tested.
        click(row((ListView) shown.findViewById(R.id.list), 0).findViewById(R.id.select_plan_button));
        // the restored screen closes the plans dialog, whose plans are gone, and shows its cart dialog again
        TipstersActivity juniors = recreate(shown);
        assertNull(dialog());
        waitFor(() -> juniors.findViewById(R.id.list).getVisibility() == View.VISIBLE);
        View card = row((ListView) juniors.findViewById(R.id.list), 0);
        click(card.findViewById(R.id.select_plan_button));
        // Option 1 in the junior's plan chooser is plan p142, which becomes the second cart item.
        pick(1);
        click(card.findViewById(R.id.buy_plan_button));
        assertEquals(2, storedUser().getCart().size());
        assertEquals("p142", storedUser().getCart().getItem(1).getProduct().getId());
        assertEquals("2", text(juniors.getWindow().getDecorView(), R.id.main_cart_size));
        String inCart = dialogTitle();
        // Recreating after the purchase must show the same cart dialog again.
        recreate(juniors);
        assertEquals(inCart, dialogTitle());
    }

    /**
     * Reads the title of the current dialog from appcompat's alertTitle view.
     */
    private static String dialogTitle() {
        return text(dialog().getWindow().getDecorView(), android.support.v7.appcompat.R.id.alertTitle);
    }
}
