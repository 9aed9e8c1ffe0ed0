/*
 * Builds a grid with one header row and one row per map entry. The constructor flattens each key
 * and its byte array into a string row. getView draws position 0 from the header array and every
 * later position from those rows, choosing the layout and fonts to match. Row order follows the
 * iteration order of the passed map.
 */
package minonor.betadvisor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import minonor.betadvisor.R;
import minonor.betadvisor.fonts.FontsConfig;

public class TipsterDepositAdapter extends BaseAdapter {

	/**
	 * Header labels are the localized time caption, then one letter per day from Sunday to
	 * Saturday, matching the seven day views that getView fills.
	 */
	private String[] headers;
	private List<String[]> data;
	private FontsConfig fontsConfig;
	private Context context;

	public TipsterDepositAdapter(Map<String, byte[]> tipsDeposit,
			FontsConfig fontsConfig, Context context) {
		headers = new String[] {
				context.getString(R.string.tipster_service_desc_time), "S", "M",
				"T", "W", "T", "F", "S" };
		data = new ArrayList<String[]>();
		for (Map.Entry<String, byte[]> entry : tipsDeposit.entrySet()) {
			byte[] days = entry.getValue();
			// Column 0 holds the key and the later columns hold the day values, so a seven-byte
			// array gives an eight-cell row; getView reads indexes 0 to 7, so each array needs at
			// least seven entries.
			String[] row = new String[days.length + 1];
			row[0] = entry.getKey();
			for (int i = 0; i < days.length; i++) {
				row[i + 1] = Byte.toString(days[i]);
			}
			data.add(row);
		}
		this.fontsConfig = fontsConfig;
		this.context = context;
	}

	@Override
	public int getCount() {
		// One extra position holds the header row at position 0.
		return data.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position == 0 ? headers : data.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String[] row;
		Typeface dayTypeface;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (position == 0) {
			row = headers;
			// A recycled convertView may come from either layout, so the row id tells whether it
			// is a header; any other view is replaced by a fresh inflation.
			if (convertView == null || convertView.findViewById(R.id.th_row) == null) {
				convertView = inflater.inflate(R.layout.fragment_tipster_deposit_th, null);
			}
			dayTypeface = fontsConfig.getTitleFont();
		} else {
			row = data.get(position - 1);
			if (convertView == null || convertView.findViewById(R.id.td_row) == null) {
				convertView = inflater.inflate(R.layout.fragment_tipster_deposit_td, null);
			}
			// Position 1, the first data row, gets the odd colour, position 2 the even one, and so
			// on.
			int bgColor = position % 2 == 0 ? R.color.tipster_stat_row_bg_even : R.color.tipster_stat_row_bg_odd;
			convertView.setBackgroundColor(context.getResources().getColor(bgColor));
			dayTypeface = fontsConfig.getContentFont();
		}

		TextView timeView = (TextView) convertView.findViewById(R.id.time);
		// The time column uses the content font in both kinds of row; only the day columns switch
		// between title and content font.
		timeView.setTypeface(fontsConfig.getContentFont());
		timeView.setText(row[0]);

		TextView sundayView = (TextView) convertView.findViewById(R.id.sunday);
		sundayView.setTypeface(dayTypeface);
		sundayView.setText(row[1]);

		TextView mondayView = (TextView) convertView.findViewById(R.id.monday);
		mondayView.setTypeface(dayTypeface);
		mondayView.setText(row[2]);

		TextView tuesdayView = (TextView) convertView.findViewById(R.id.tuesday);
		tuesdayView.setTypeface(dayTypeface);
		tuesdayView.setText(row[3]);

		TextView wednesdayView = (TextView) convertView.findViewById(R.id.wednesday);
		wednesdayView.setTypeface(dayTypeface);
		wednesdayView.setText(row[4]);

		TextView thursdayView = (TextView) convertView.findViewById(R.id.thursday);
		thursdayView.setTypeface(dayTypeface);
		thursdayView.setText(row[5]);

		TextView fridayView = (TextView) convertView.findViewById(R.id.friday);
		fridayView.setTypeface(dayTypeface);
		fridayView.setText(row[6]);

		TextView saturdayView = (TextView) convertView.findViewById(R.id.saturday);
		saturdayView.setTypeface(dayTypeface);
		saturdayView.setText(row[7]);

		return convertView;
	}

}
