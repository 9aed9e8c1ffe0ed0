/*
 * Edits a tipster filter's sport and period as preferences. getInstance hands in the web service,
 * fonts config and an existing filter. onCreate copies the filter's values into the preferences,
 * fetches the sport choices asynchronously and opens a separate activity to edit the period.
 * onActivityResult stores the returned period, and applyFilter reads both preferences back into
 * the filter.
 */
package minonor.betadvisor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.Gravity;
import android.widget.Toast;

import it.fennozo.util.Preferences;
import it.fennozo.util.Strings;
import it.fennozo.util.WSCallback;
import it.fennozo.util.WSError;

import java.util.Arrays;
import java.util.List;

import roboguice.RoboGuice;

import minonor.betadvisor.R;
import minonor.betadvisor.fonts.FontsConfig;
import minonor.betadvisor.model.Period;
import minonor.betadvisor.model.RegEntry;
import minonor.betadvisor.model.TipsterFilter;
import minonor.betadvisor.ws.BetAdvisor;

public class TipstersFilterFragment extends FilterFragment<TipsterFilter>
{
    // Constants -----------------------------------------------------------------------------------

    private static final String PREF_SPORT = "pref_filter_sport";
    private static final String PREF_PERIOD = "pref_filter_period";


	// Constants: private --------------------------------------------------------------------------

    private static final List<String> PREFS = Arrays.asList(PREF_SPORT, PREF_PERIOD);


    // Fields: private -----------------------------------------------------------------------------

	private BetAdvisor betAdvisor;
	private FontsConfig fontsConfig;
	/**
	 * May be null. applyFilter then creates a new filter; otherwise it updates this same instance
	 * in place.
	 */
	private TipsterFilter filter;
	private ListPreference sportPref;
	private Preference periodPref;


    // Static: constructors ------------------------------------------------------------------------

	public static TipstersFilterFragment getInstance(BetAdvisor betAdvisor, FontsConfig fontsConfig, TipsterFilter filter)
	{
		// Fields are assigned directly, not through an arguments bundle. A fragment recreated by
		// the system therefore starts with all three null, and onCreate recovers only betAdvisor.
		TipstersFilterFragment instance = new TipstersFilterFragment();
		instance.betAdvisor = betAdvisor;
		instance.fontsConfig = fontsConfig;
		instance.filter = filter;
		return instance;
	}


	// Methods: lifecycle --------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(betAdvisor == null)
		{
			// recreated by the system, which hands nothing in
			betAdvisor = RoboGuice.getInjector(getActivity()).getInstance(BetAdvisor.class);
		}

		addPreferencesFromResource(R.xml.tipster_filter_prefs);

		// Sport.

		sportPref = (ListPreference) findPreference(PREF_SPORT);

		RegEntry sport = null;
		if(filter != null)
		{
			sport = filter.getSport();
		}
		// Written even when no filter was given, so the screen starts from the handed-in filter's
		// sport, or null when there is none.
		Preferences.setSerializable(PREF_SPORT, sport, preferences);

		updateSummary(sportPref, preferences);
		// Disabled while the sport choices are fetched by the call below.
		sportPref.setEnabled(false);

		betAdvisor.getSportEntries(new WSCallback<List<RegEntry>>()
		{
			@Override
			public void onSuccess(List<RegEntry> sports)
			{
				setPreferenceEntries(sportPref, sports);
			}

			@Override
			public void onFailure(WSError... errors)
			{
				// The colon prefix is added only when there is error text. Two errors A and B give
				// "Failed to get sports:\nA\nB", while no text gives just "Failed to get sports".
				String errorString = Strings.join("\n", errors);
				if(Strings.isNotEmpty(errorString))
				{
					errorString = ":\n" + errorString;
				}

				Toast toast = Toast.makeText(getActivity(), "Failed to get sports" + errorString, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});

		// Period.

		periodPref = findPreference(PREF_PERIOD);

		Period period = null;
		if(filter != null)
		{
			period = filter.getPeriod();
		}
		// Same rule as the sport: the stored period always starts from the handed-in filter, or
		// null.
		Preferences.setSerializable(PREF_PERIOD, period, preferences);

		updateSummary(periodPref, preferences);

		periodPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// Get period.

				Period period = Preferences.getSerializable(PREF_PERIOD, null, preferences);

				// Edit period.

				Intent intent = new Intent(getActivity(), FilterPeriodActivity.class);
				// Passed under the same key that onActivityResult reads the edited period back
				// from.
				intent.putExtra("extra_period", (Parcelable) period);
				startActivityForResult(intent, FilterPeriodActivity.REQUEST_FILTER_PERIOD);

				// Returning false leaves the click unconsumed, so the preference's default click
				// handling still runs.
				return false;
			}
		});
	}


	// Methods: results ----------------------------------------------------------------------------

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled result or any other request code leaves the stored period unchanged.
		if((requestCode == FilterPeriodActivity.REQUEST_FILTER_PERIOD) && (resultCode == Activity.RESULT_OK))
		{
			// Save period.

			Period period = data.getParcelableExtra("extra_period");
			Preferences.setSerializable(PREF_PERIOD, period, preferences);
		}
	}


	// Methods: FilterFragment ---------------------------------------------------------------------

    @Override
    protected List<String> getPreferenceKeys()
    {
        return PREFS;
    }

	@Override
	public TipsterFilter applyFilter()
	{
		// The returned filter is the handed-in instance when there was one, so its caller sees the
		// new values.
		if(filter == null)
			filter = new TipsterFilter();

		RegEntry sport = Preferences.getSerializable(PREF_SPORT, null, preferences);
		filter.setSport(sport);

		Period period = Preferences.getSerializable(PREF_PERIOD, null, preferences);
		filter.setPeriod(period);

		return filter;
	}
}
