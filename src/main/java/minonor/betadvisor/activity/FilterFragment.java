package minonor.betadvisor.activity;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;

import it.fennozo.util.Preferences;
import it.fennozo.util.Serializer;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import minonor.betadvisor.R;
import minonor.betadvisor.model.RegEntry;

/**
 * Abstract fragment in which filter options are displayed. {@link FilterActivity} places its
 * instance in the placeholder with id {@code filter_prefs}.
 */
public abstract class FilterFragment<Filter extends Parcelable> extends PreferenceFragment
	implements OnSharedPreferenceChangeListener {
	
	protected final String TAG = getClass().getName();
	
	protected SharedPreferences preferences;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		preferences.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		preferences.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		if (getPreferenceKeys().contains(key)) {
			Preference preference = findPreference(key);
			onPreferenceChange(preference, preferences);
		}
	}
	
	/**
	 * Resets all filter options by clearing their stored values.
	 */
	public void reset() {
		for (String prefKey : getPreferenceKeys()) {
			Preferences.setSerializable(prefKey, null, preferences);
		}
	}
	
	/**
	 * Returns filter representing this fragment. In typical implementation this value should be
	 * extracted from shared preferences.
	 */
	public abstract Filter applyFilter();

	protected abstract List<String> getPreferenceKeys();

	/**
	 * Handles change of preference specified with {@code preference} parameter. Default implementation
	 * updates preference summary.
	 */
	protected void onPreferenceChange(Preference preference, SharedPreferences preferences) {
		updateSummary(preference, preferences);
	}
	
	/**
	 * Updates preference summary with value obtained from {@code preferences}.
	 */
	protected void updateSummary(Preference preference, SharedPreferences preferences) {
		Serializable value = Preferences.getSerializable(preference.getKey(), null, preferences);
		if (value != null) {
			preference.setSummary(value.toString());
		} else {
			preference.setSummary(R.string.all);
		}
	}
	
	/**
	 * Sets provided registry {@code entries} to preference specified with {@code preference} argument.
	 */
	protected <T extends RegEntry> void setPreferenceEntries(ListPreference preference, List<T> entries) {
		List<CharSequence> entriesLabels = new ArrayList<CharSequence>(entries.size());
		List<CharSequence> entriesValues = new ArrayList<CharSequence>(entries.size());
	
		for (T entry : entries) {
			try {
				entriesValues.add(Serializer.serialize(entry));
				entriesLabels.add(entry.toString());
			} catch (IOException ioe) {
				Log.d(TAG, "Cannot serialize registry entry '" + entry.getName() + "'.", ioe);
			}
		}
		
		preference.setEntries(entriesLabels.toArray(new CharSequence[entriesLabels.size()]));
		preference.setEntryValues(entriesValues.toArray(new CharSequence[entriesValues.size()]));
		preference.setEnabled(true);
	}
	
	
}
