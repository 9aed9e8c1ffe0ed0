/*
 * Offers tipster records as clickable options filtered by name. filterBy rebuilds the option list
 * from the full record list, and getView shows each option's label and reports a click to the
 * select listener. Without a non-empty filter the list holds a single all option that carries no
 * record, so a click on it passes null to the listener.
 */
package minonor.betadvisor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.fennozo.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import minonor.betadvisor.R;
import minonor.betadvisor.fonts.FontsConfig;
import minonor.betadvisor.model.TipsterRecord;

public class TipsterRecordListAdapter extends BaseAdapter {

	private List<TipsterRecord> tipsterRecords;
	/**
	 * Rebuilt on every filterBy call; the source record list itself is never changed.
	 */
	private List<TipsterOption> tipsterOptions;
	private Context context;
	private FontsConfig fontsConfig;
	private OnTipsterRecordSelectListener onTipsterRecordSelectListener;

	public TipsterRecordListAdapter(List<TipsterRecord> tipsterRecords, FontsConfig fontsConfig, Context context) {
		this.tipsterRecords = tipsterRecords;
		this.fontsConfig = fontsConfig;
		this.context = context;
		// Builds the initial single all option so getCount works before any filter is given; it
		// needs the context assigned above.
		filterBy(null);
	}

	public void filterBy(String filter) {
		tipsterOptions = new ArrayList<TipsterOption>();
		if (Strings.isNotEmpty(filter)) {
			// Quoting the filter makes regex characters match literally, and the surrounding .*
			// turns the full match into a substring test that ignores case, including non-ASCII
			// letters. Example: filter "ro" keeps full names containing "Ro", "RO" or "ro"; when
			// nothing matches, the option list is empty.
			String regex = ".*" + Pattern.quote(filter) + ".*";
			Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
			for (TipsterRecord tipsterRecord : tipsterRecords) {
				// Matching uses the full name, while the label shown comes from the record's
				// toString.
				if (pattern.matcher(tipsterRecord.getFullName()).matches()) {
					tipsterOptions.add(new TipsterOption(tipsterRecord));
				}
			}
		} else {
			tipsterOptions.add(new TipsterOption(context.getString(R.string.all)));
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		return tipsterOptions.size();
	}

	public Object getItem(int position) {
		return tipsterOptions.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.fragment_tipster_record, null);
		}
		final TipsterOption tipsterOption = tipsterOptions.get(position);
		TextView fullnameView = (TextView) convertView.findViewById(R.id.fullname);
		fullnameView.setTypeface(fontsConfig.getTitleFont());
		fullnameView.setText(tipsterOption.getLabel());

		// The click listener is attached only if one is already set when the row is drawn; a
		// recycled view keeps whatever listener it had before.
		if (onTipsterRecordSelectListener != null) {
			fullnameView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					onTipsterRecordSelectListener.onTipsterRecordSelect(tipsterOption.getTipsterRecord());
				}
			});
		}

		return convertView;
	}
	
	public void setOnTipsterRecordSelectListener(OnTipsterRecordSelectListener onTipsterRecordSelectListener) {
		this.onTipsterRecordSelectListener = onTipsterRecordSelectListener;
	}
	
	public static interface OnTipsterRecordSelectListener {
		void onTipsterRecordSelect(TipsterRecord tipsterRecord);
	}

	/**
	 * Pairs a display label with an optional record; the all option has a label and a null record.
	 */
	private static class TipsterOption {

		private String label;
		private TipsterRecord tipsterRecord;

		public TipsterOption(TipsterRecord tipsterRecord) {
			this.tipsterRecord = tipsterRecord;
			this.label = tipsterRecord.toString();
		}

		public TipsterOption(String label) {
			this.label = label;
		}

		public TipsterRecord getTipsterRecord() {
			return tipsterRecord;
		}

		public void setTipsterRecord(TipsterRecord tipsterRecord) {
			this.tipsterRecord = tipsterRecord;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

	}

}
