/*
 * Shows a searchable list of tipster records supplied by the caller and returns the one the user
 * selects. The records arrive in the EXTRA_TIPSTER_RECORDS extra and go straight into the adapter.
 * Each edit to the search box passes the whole text to the adapter's filter, and the clear icon
 * empties the box, which sets off that same refresh. Selecting a record puts it in the result
 * under EXTRA_TIPSTER_RECORD with RESULT_OK and closes the screen.
 */
package minonor.betadvisor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import minonor.betadvisor.R;
import minonor.betadvisor.adapter.TipsterRecordListAdapter;
import minonor.betadvisor.model.TipsterRecord;

@ContentView(R.layout.activity_filter_tipster)
public class FilterTipsterActivity extends ProtectedActivity implements TipsterRecordListAdapter.OnTipsterRecordSelectListener {

    public static final String EXTRA_TIPSTER_RECORD = "extra_tipster_record";
    public static final String EXTRA_TIPSTER_RECORDS = "extra_tipster_records";

    public static final int REQUEST_FILTER_TIPSTER = 103;

    @InjectView(R.id.search_text)
    EditText searchText;
    @InjectView(R.id.search_clear)
    ImageView searchClear;
    @InjectView(R.id.list)
    ListView listView;

    private List<TipsterRecord> tipsterRecords;
    private TipsterRecordListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // getIntent() is used without a null check here, and the list is handed to the adapter as
        // received.
        tipsterRecords = intent.getParcelableArrayListExtra(EXTRA_TIPSTER_RECORDS);


        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs in onTextChanged, so it happens on every keystroke as well as
                // when the text is cleared programmatically.
                refresh();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher above, which resets the filter to show
                // every record.
                searchText.setText("");
            }
        });


        adapter = new TipsterRecordListAdapter(tipsterRecords, fontsConfig, FilterTipsterActivity.this);
        adapter.setOnTipsterRecordSelectListener(this);

        listView.setAdapter(adapter);

    }

    @Override
    public void onTipsterRecordSelect(TipsterRecord tipsterRecord) {
        Intent intent = new Intent();
        // The cast selects the Parcelable overload of putExtra.
        intent.putExtra(EXTRA_TIPSTER_RECORD, (Parcelable) tipsterRecord);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected int getScreenNameResourceId() {
        return R.string.screen_name_tipster_filter;
    }

    /**
     * Re-filters using the full current contents of the search box, not only the changed part.
     */
    private void refresh() {
        this.adapter.filterBy(searchText.getText().toString());
    }
}
