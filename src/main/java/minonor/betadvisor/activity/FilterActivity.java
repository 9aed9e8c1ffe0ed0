/*
 * Hosts a filter fragment supplied by a subclass: the starting filter arrives in an intent extra,
 * reset is delegated to the fragment, and apply returns the fragment's filter under the same extra
 * key with RESULT_OK before finishing. Leaving with back sets no result, so the caller gets the
 * default canceled result.
 */
package minonor.betadvisor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import javax.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import minonor.betadvisor.R;
import minonor.betadvisor.fonts.FontsConfig;

/**
 * Abstract activity for filter modification.
 */
@ContentView(R.layout.activity_filter)
public abstract class FilterActivity<Filter extends Parcelable> extends ProtectedActivity {
	
	/**
	 * Used both for the filter passed in and for the one returned on apply.
	 */
	public static final String EXTRA_FILTER = "extra_filter";
	
	@Inject
	FontsConfig fontsConfig;
	
	@InjectView(R.id.filter_apply)
	TextView applyButton;

	@InjectView(R.id.filter_reset)
	TextView resetButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// get current filter from extra if provided
		Filter filter = null;
		Intent intent = getIntent();
		// The filter stays null when the extra is absent, so getFilterFragment must accept null.
		if (intent != null) {
			filter = intent.getParcelableExtra(EXTRA_FILTER);
		}
		
		// create filter fragment and push to filter preferences placeholder
		final FilterFragment<Filter> fragment = getFilterFragment(filter);
		// Replacing rather than adding keeps a single fragment in the placeholder.
		getFragmentManager()
			.beginTransaction()
			.replace(R.id.filter_prefs, fragment)
			.commit();
		
		resetButton.setTypeface(fontsConfig.getContentFont());
		resetButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.reset();
			}
		});
		
		applyButton.setTypeface(fontsConfig.getContentFont());
		applyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The fragment builds the resulting filter only when apply is pressed.
				intent.putExtra(EXTRA_FILTER, fragment.applyFilter());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	/**
	 * Creates instance of {@link FilterFragment} specific for {@code Filter}, initialized
	 * with provided start {@code filter}.
	 */
	protected abstract FilterFragment<Filter> getFilterFragment(Filter filter);


}
