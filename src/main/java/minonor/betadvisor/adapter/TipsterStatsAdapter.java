/*
 * Backs a statistics table in which position 0 is a header row and each later position is one
 * formatted Stat. setStats turns each Stat into a string array in header order. getView shows
 * three cells of a row: the name, the last (average odds) cell, and one switchable cell chosen by
 * dynamicColumnIndex. The header's prev and next arrows call changeDynamicColumnIndex, which
 * cycles that index and refreshes every row, so all rows show the same column.
 */
package minonor.betadvisor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import minonor.betadvisor.R;
import minonor.betadvisor.fonts.FontsConfig;
import minonor.betadvisor.format.Formatter;
import minonor.betadvisor.model.Stat;

public class TipsterStatsAdapter extends BaseAdapter {

	/**
	 * Column titles, in the same order as the arrays that setStats builds; index 0 is the name and
	 * the last index is average odds.
	 */
	private String[] headers;
	/**
	 * Bounds of the switchable column: 1 to headers.length - 2, which is 1 to 4 for the six
	 * headers. This leaves out the name and average odds cells, which are always shown.
	 */
	private int dynamicColumnIndexMin;
	private int dynamicColumnIndexMax;
	
	private int dynamicColumnIndex;
	private List<String[]> data;
	
	private FontsConfig fontsConfig;
	private Formatter formatter;
	private Context context;
	
	public TipsterStatsAdapter(String nameColumnHeader, FontsConfig fontsConfig, Formatter formatter, Context context) {
		
		headers = new String[] {
				nameColumnHeader,
				context.getString(R.string.tipster_stat_profit),
				context.getString(R.string.tipster_stat_yield_rate),
				context.getString(R.string.tipster_stat_number_of_tips),
				context.getString(R.string.tipster_stat_hit_rate),
				context.getString(R.string.tipster_stat_average_odds)
		};
		
		data = new ArrayList<String[]>();
		dynamicColumnIndexMin = 1;
		dynamicColumnIndexMax = headers.length - 2;
		dynamicColumnIndex = dynamicColumnIndexMin;
		
		this.fontsConfig = fontsConfig;
		this.formatter = formatter;
		this.context = context;
		
	}
	
	@Override
	public int getCount() {
		// One extra position for the header row, so an empty stats list still shows the header.
		return data.size() + 1;
	}

	@Override
	public Object getItem(int i) {
		// Position 0 returns the headers array, so data rows are shifted down by one.
		return i==0 ? headers : data.get(i-1);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
	
	@Override
	public View getView(int i, View view, ViewGroup vg) {
		
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		String[] row;
		
		if (i==0) {
			
			row = headers;
			
			// Header and data rows use different layouts and no view types are declared. A
			// recycled view is therefore reused only if it holds the matching row id; otherwise a
			// fresh one is inflated.
			if (view==null || view.findViewById(R.id.th_row)==null) {
				view = layoutInflater.inflate(R.layout.fragment_tipster_stat_th, null);
			}
			
			ImageView prevView = (ImageView)view.findViewById(R.id.prev);
			// Listeners are set again on each call, replacing those of a recycled header view.
			prevView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					changeDynamicColumnIndex(-1);
				}
			});
			
			ImageView nextView = (ImageView)view.findViewById(R.id.next);
			nextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					changeDynamicColumnIndex(1);
				}
			});
			
		}
		else {
			
			row = data.get(i-1);
			
			if (view==null || view.findViewById(R.id.td_row)==null) {
				view = layoutInflater.inflate(R.layout.fragment_tipster_stat_td, null);
			}
			
			// The parity counts the header, so the first data row (i = 1) gets the odd color and
			// the second (i = 2) gets the even one.
			int colorRes = i%2==0 ? R.color.tipster_stat_row_bg_even : R.color.tipster_stat_row_bg_odd;
			
			view.setBackgroundColor(context.getResources().getColor(colorRes));
			
		}
		
		TextView nameView = (TextView)view.findViewById(R.id.name);
		nameView.setTypeface(fontsConfig.getContentFont());
		nameView.setText(row[0]);
		
		TextView dynamicView = (TextView)view.findViewById(R.id.dynamic);
		dynamicView.setTypeface(fontsConfig.getContentFont());
		// Every row reads the same index, so switching the column changes all rows at once.
		dynamicView.setText(row[dynamicColumnIndex]);
		
		TextView averageOddsView = (TextView)view.findViewById(R.id.average_odds);
		averageOddsView.setTypeface(fontsConfig.getContentFont());
		averageOddsView.setText(row[row.length-1]);
		
		return view;
		
	}
	
	public void setStats(List<? extends Stat> stats) {
		
		data.clear();
		
		for (Stat stat : stats) {
			data.add(new String[] {
					stat.getName(),
					formatter.formatDouble(stat.getProfit()),
					formatter.formatDouble(stat.getYieldRate()) + "%",
					Integer.toString(stat.getNumberOfTips()),
					formatter.formatDouble(stat.getHitRate()) + "%",
					stat.getAverageOdds()
			});
		}
		
		// A new stats list always starts on column 1, the profit column.
		dynamicColumnIndexMin = 1;
		dynamicColumnIndexMax = headers.length - 2;
		dynamicColumnIndex = dynamicColumnIndexMin;
		
		notifyDataSetChanged();
		
	}
	
	private void changeDynamicColumnIndex(int value) {
		
		// Wraps at both ends: from 4, +1 gives 5 and becomes 1; from 1, -1 gives 0 and becomes 4.
		dynamicColumnIndex += value;
		
		if (dynamicColumnIndex > dynamicColumnIndexMax) {
			dynamicColumnIndex = dynamicColumnIndexMin;
		}
		else if (dynamicColumnIndex < dynamicColumnIndexMin) {
			dynamicColumnIndex = dynamicColumnIndexMax;
		}
		
		// Redraws all rows so that the header and the data show the new column together.
		notifyDataSetChanged();
		
	}

}
