/*
 * Builds a preference screen for editing a tip filter's sport, tipster and period. The filter
 * comes in through the fragment arguments. onCreate copies its sport and period into the shared
 * preferences, then asks the web service for the sport and tipster lists; the sport and tipster
 * preferences start disabled. Tipster and period are picked in separate activities, and
 * onActivityResult writes their results back into the preferences. applyFilter reads the three
 * stored values into the filter, creating one if none was given, and returns it.
 */
package minonor.betadvisor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.view.Gravity;
import android.widget.Toast;

import it.fennozo.util.Preferences;
import it.fennozo.util.Strings;
import it.fennozo.util.WSCallback;
import it.fennozo.util.WSError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import roboguice.RoboGuice;

import minonor.betadvisor.R;
import minonor.betadvisor.model.Period;
import minonor.betadvisor.model.RegEntry;
import minonor.betadvisor.model.TipFilter;
import minonor.betadvisor.model.TipsterRecord;
import minonor.betadvisor.ws.BetAdvisor;

public class TipsFilterFragment extends FilterFragment<TipFilter> {
	private static final String PREF_SPORT = "pref_filter_sport";

	private static final String PREF_TIPSTER = "pref_filter_tipster";

	private static final String PREF_PERIOD = "pref_filter_period";

	private static final String ARG_FILTER = "arg_filter";

	private static final List<String> PREFS = Arrays.asList(PREF_SPORT, PREF_TIPSTER, PREF_PERIOD);

	private BetAdvisor betAdvisor;
	private TipFilter filter;

	private ListPreference sportPref;
	private Preference tipsterPref;

	private Preference periodPref;

	private ArrayList<TipsterRecord> tipsterRecords;

	/**
	 * The service is held only in a field, which is lost if the system recreates the fragment. The
	 * filter goes into the arguments bundle, so it survives that recreation.
	 */
	public static TipsFilterFragment getInstance(BetAdvisor betAdvisor, TipFilter filter) {
		TipsFilterFragment instance = new TipsFilterFragment();
		instance.betAdvisor = betAdvisor;
		Bundle args = new Bundle();
		args.putParcelable(ARG_FILTER, filter);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is null when getInstance was given a null filter, and each later use checks for
		// that.
		filter = getArguments().getParcelable(ARG_FILTER);
		if (betAdvisor == null) {
			// recreated by the system, which keeps the arguments only
			betAdvisor = RoboGuice.getInjector(getActivity()).getInstance(BetAdvisor.class);
		}

		addPreferencesFromResource(R.xml.tip_filter_prefs);

		sportPref = (ListPreference) findPreference(PREF_SPORT);

		RegEntry sport = filter != null ? filter.getSport() : null;
		// Seeds the stored value from the incoming filter before the summary is drawn, so the
		// summary shows that filter's sport. A null sport stores null.
		Preferences.setSerializable(PREF_SPORT, sport, preferences);
		updateSummary(sportPref, preferences);
		sportPref.setEnabled(false);
		betAdvisor.getSportEntries(new WSCallback<List<RegEntry>>() {
			@Override
			public void onSuccess(List<RegEntry> sports) {
				setPreferenceEntries(sportPref, sports);
			}

			@Override
			public void onFailure(WSError... errors) {
				// The error text is appended only when the joined errors are not empty; one error
				// gives "Failed to get sports:\n" followed by that error.
				String error = Strings.join("\n", errors);
				if (Strings.isNotEmpty(error)) {
					error = ":\n" + error;
				}
				Toast toast = Toast.makeText(getActivity(), "Failed to get sports" + error, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});

		tipsterPref = findPreference(PREF_TIPSTER);
		// Only onGetTipsters enables this, at the moment it also fills tipsterRecords, so the
		// click handler below sends the loaded list.
		tipsterPref.setEnabled(false);
		tipsterPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(getActivity(), FilterTipsterActivity.class);

				intent.putParcelableArrayListExtra("extra_tipster_records", tipsterRecords);

				startActivityForResult(intent, FilterTipsterActivity.REQUEST_FILTER_TIPSTER);
				// Returning false leaves the preference's default click handling in place.
				return false;
			}
		});
		betAdvisor.getTipsterRecords(new WSCallback<List<TipsterRecord>>() {
			@Override
			public void onSuccess(List<TipsterRecord> tipsterRecords) {
				onGetTipsters(tipsterRecords);
			}

			@Override
			public void onFailure(WSError... errors) {
				// Clearing the stored tipster here means applyFilter sets a null tipster id.
				Preferences.setSerializable(PREF_TIPSTER, null, preferences);
				updateSummary(tipsterPref, preferences);
				String error = Strings.join("\n", errors);
				if (Strings.isNotEmpty(error)) {
					error = ":\n" + error;
				}
				Toast toast = Toast.makeText(getActivity(), "Failed to get tipsters" + error, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});

		periodPref = findPreference(PREF_PERIOD);
		Period period = (filter != null ? filter.getPeriod() : null);
		Preferences.setSerializable(PREF_PERIOD, period, preferences);
		updateSummary(periodPref, preferences);
		periodPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Period period = Preferences.getSerializable(PREF_PERIOD, null, preferences);

				Intent intent = new Intent(getActivity(), FilterPeriodActivity.class);
				intent.putExtra("extra_period", (Parcelable) period);
				// Presets are enabled when no filter was passed.
				intent.putExtra("extra_enable_presets", filter == null || filter.isEnablePeriodPresets());
				startActivityForResult(intent, FilterPeriodActivity.REQUEST_FILTER_PERIOD);
				return false;
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == FilterPeriodActivity.REQUEST_FILTER_PERIOD) {
			// Only an OK result writes to preferences, so a cancelled picker keeps the previously
			// stored period.
			if (resultCode == Activity.RESULT_OK) {
				Period period = data.getParcelableExtra("extra_period");
				Preferences.setSerializable(PREF_PERIOD, period, preferences);
			}
		} else if (requestCode == FilterTipsterActivity.REQUEST_FILTER_TIPSTER) {
			if (resultCode == Activity.RESULT_OK) {
				TipsterRecord tipsterRecord = data.getParcelableExtra("extra_tipster_record");
				Preferences.setSerializable(PREF_TIPSTER, tipsterRecord, preferences);
			}
		}
	}

	@Override
	public TipFilter applyFilter() {
		// When a filter was passed, that same instance is changed and returned.
		if (filter == null) {
			filter = new TipFilter();
		}

		RegEntry sport = Preferences.getSerializable(PREF_SPORT, null, preferences);
		filter.setSport(sport);

		TipsterRecord tipster = Preferences.getSerializable(PREF_TIPSTER, null, preferences);
		// Only the tipster's id reaches the filter, and it is null when no tipster is stored.
		filter.setTipsterId(tipster != null ? tipster.getId() : null);

		Period period = Preferences.getSerializable(PREF_PERIOD, null, preferences);
		filter.setPeriod(period);

		return filter;

	}

	@Override
	protected List<String> getPreferenceKeys() {
		return PREFS;
	}

	/**
	 * Restores the filter's tipster by matching ids, so a filter id "7" selects the record whose
	 * getId() equals "7". If nothing matches, or the list is null or empty, null is stored and any
	 * earlier tipster is cleared. An empty list also leaves the preference disabled.
	 */
	private void onGetTipsters(List<TipsterRecord> tipsterRecords) {
		TipsterRecord tipsterRecord = null;
		if (tipsterRecords != null && !tipsterRecords.isEmpty()) {
			// The list is copied into an ArrayList because the tipster picker receives it as a
			// parcelable array list extra.
			this.tipsterRecords = new ArrayList<TipsterRecord>(tipsterRecords);
			tipsterPref.setEnabled(true);
			if (filter != null && Strings.isNotEmpty(filter.getTipsterId())) {
				for (TipsterRecord tr : tipsterRecords) {
					if (filter.getTipsterId().equals(tr.getId())) {
						tipsterRecord = tr;
						break;
					}
				}
			}
		}
		Preferences.setSerializable(PREF_TIPSTER, tipsterRecord, preferences);
		updateSummary(tipsterPref, preferences);
	}
}
