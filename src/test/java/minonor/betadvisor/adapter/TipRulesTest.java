/*
 * Exercises two pieces of tip-list behaviour under Robolectric. First, a TipFilter is saved to
 * shared preferences under one key, read back and passed through a Parcel. Second, a
 * TipListAdapter hands a Bankroll to its bet listener when the bet button of a row is clicked. The
 * bankroll case builds a single open tip of tipster 12 from JSON and loads it with a chosen
 * bankroll list. A listener then captures what is handed on.
 */
package minonor.betadvisor.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;

import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

import minonor.betadvisor.R;
import minonor.betadvisor.fonts.FontsConfig;
import minonor.betadvisor.format.Formatter;
import minonor.betadvisor.model.Bankroll;
import minonor.betadvisor.model.Period;
import minonor.betadvisor.model.RegEntry;
import minonor.betadvisor.model.Tip;
import minonor.betadvisor.model.TipFilter;
import minonor.betadvisor.model.User;

/** The rules that tip lists rest on: the filter kept per list, and the bankroll a bet starts from. */
@RunWith(RobolectricTestRunner.class)
public class TipRulesTest {

    @Test
    public void aFilterIsKeptPerListAndTravelsWhole() {
        TipFilter filter = new TipFilter();
        // All four fields are set, so the parcel round trip below checks each of them.
        filter.setState(TipFilter.STATE_LAST);
        filter.setSport(new RegEntry("2", "Tennis", "tennis"));
        filter.setTipsterId("14");
        filter.setPeriod(new Period("Last week", Calendar.WEEK_OF_YEAR, 1));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Persisting under the last-tips key leaves the active-tips key unset, so reading that key
        // gives null.
        filter.persist(preferences, "pref_last_tips_filter");
        assertNull(TipFilter.fromPreference(preferences, "pref_active_tips_filter"));

        // The filter is written, then the read position is rewound to 0. createFromParcel reads
        // from the current position and would otherwise start after the written data.
        Parcel parcel = Parcel.obtain();
        TipFilter.fromPreference(preferences, "pref_last_tips_filter").writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        TipFilter copy = TipFilter.CREATOR.createFromParcel(parcel);
        // STATE_LAST reads back as the string "last".
        assertEquals("last", copy.getState());
        assertEquals("Tennis", copy.getSport().getName());
        assertEquals("14", copy.getTipsterId());
        assertEquals("Last week", copy.getPeriod().toString());
    }

    @Test
    public void aBetStartsFromTheTipstersEnabledBankrollElseTheTotalOne() {
        // As built here, the total bankroll is type 0 with no tipster, and John's is type 1 with
        // tipster 12. The second case puts the disabled tipster bankroll first, yet the enabled
        // total one is chosen. With both disabled, nothing is handed on.
        Bankroll total = bankroll(0, null, true);
        Bankroll johns = bankroll(1, "12", true);
        Bankroll disabledJohns = bankroll(1, "12", false);
        assertSame(johns, bankrollOfBet(Arrays.asList(total, johns)));
        assertSame(total, bankrollOfBet(Arrays.asList(disabledJohns, total)));
        assertNull(bankrollOfBet(Arrays.asList(disabledJohns, bankroll(0, null, false))));
    }

    private static Bankroll bankroll(int type, String tipsterId, boolean enabled) {
        Bankroll bankroll = new Bankroll();
        bankroll.setType((byte) type);
        bankroll.setTipsterId(tipsterId);
        bankroll.setEnabled(enabled);
        return bankroll;
    }

    /** The bankroll that the bet button of an open tip of tipster 12 hands on. */
    private static Bankroll bankrollOfBet(List<Bankroll> bankrolls) {
        Application app = RuntimeEnvironment.getApplication();
        // The tip's tipster_id is 12, matching the tipster bankrolls above, and can_access is
        // true. The Converter gets null for its only argument.
        Tip tip = new Tip.Converter(null).convert(new JsonParser().parse("{\"id\":\"1\",\"tipster_id\":\"12\","
                + "\"scene_name\":\"John Tips\",\"tipster_level\":\"Senior\",\"photo\":\"\",\"match_name\":\"A - B\","
                + "\"sport\":{\"id\":\"1\",\"name\":\"Football\",\"slug\":\"football\"},"
                + "\"category\":{\"id\":\"30\",\"name\":\"England\",\"slug\":\"england\"},"
                + "\"context\":{\"id\":\"300\",\"name\":\"Premier League\",\"slug\":\"premier-league\"},"
                + "\"firstevent_date\":\"2016-03-05 15:00:00\",\"type_of_bet\":\"1X2\",\"can_access\":true,"
                + "\"prematch_comment\":\"\",\"selection_name\":\"1\",\"odds\":\"2.00\",\"no_bet_under\":\"1.90\","
                + "\"stake\":3,\"bookmaker\":\"Bet365\"}").getAsJsonObject(), new Tip.Factory());
        // The first argument and the fifth are null; the user is a fresh User, and fonts and
        // formatter come from the RoboGuice injector.
        TipListAdapter adapter = new TipListAdapter(null, new User(),
                RoboGuice.getInjector(app).getInstance(FontsConfig.class),
                RoboGuice.getInjector(app).getInstance(Formatter.class), null, app);
        // User-only mode, an empty country list and the bankrolls are set before setTips, so the
        // row built below sees all of them.
        adapter.setUserOnly(true);
        adapter.setCountries(Collections.emptyList());
        adapter.setBankrolls(bankrolls);
        adapter.setTips(Collections.singletonList(tip));
        // A one-element array lets the anonymous listener store the bankroll it receives, since a
        // captured local must be effectively final.
        final Bankroll[] handed = new Bankroll[1];
        adapter.setOnBetListener(new TipListAdapter.OnBetTipListener() {
            @Override
            public void onBetTip(Tip betTip, Bankroll bankroll) {
                handed[0] = bankroll;
            }

            @Override
            public void onCancelBet(Tip betTip) {
            }
        });
        // The row is built into a throwaway FrameLayout parent, and the click is performed
        // straight away. handed[0] stays null unless the listener ran with a bankroll by the time
        // this returns.
        adapter.getView(0, null, new FrameLayout(app)).findViewById(R.id.bet_button).performClick();
        return handed[0];
    }
}
