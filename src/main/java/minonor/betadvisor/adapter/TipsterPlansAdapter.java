/*
 * Lists a tipster's plans with price, period and feature views, and keeps one stored selection.
 * Tapping a row's selector stores that position and redraws the list, so the selected row shows
 * the filled selector and its details while every other row hides them. getSelectedPlan returns
 * the plan at the stored position, or null when the list was empty at construction.
 */
package minonor.betadvisor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import minonor.betadvisor.R;
import minonor.betadvisor.fonts.FontsConfig;
import minonor.betadvisor.format.Formatter;
import minonor.betadvisor.model.TipsterPlan;
import minonor.betadvisor.model.User;

public class TipsterPlansAdapter extends BaseAdapter {

	private List<TipsterPlan> plans;
	private FontsConfig fontsConfig;
	private String currencySymbol;
	/**
	 * Holds -1 when there are no plans; otherwise it starts at 0, so the first plan is preselected
	 * and shown expanded.
	 */
	private int selectedPosition;
	private Formatter formatter;
	private Context context;

	public TipsterPlansAdapter(List<TipsterPlan> plans, User user, FontsConfig fontsConfig, Formatter formatter, Context context) {
		this.plans = plans;
		this.selectedPosition = plans.isEmpty() ? -1 : 0;
		this.currencySymbol = user.getCurrency().getSymbol();
		this.fontsConfig = fontsConfig;
		this.formatter = formatter;
		this.context = context;
	}

	public int getCount() {
		return plans.size();
	}

	public Object getItem(int position) {
		return plans.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.fragment_tipster_plan, null);
		}

		TipsterPlan plan = plans.get(position);

		TextView priceView = (TextView) convertView.findViewById(R.id.price);
		priceView.setTypeface(fontsConfig.getTitleFont());
		// Here the symbol follows the amount: a price of 15 shows the formatted 15 and then the
		// symbol, while 0 or less shows the free string.
		if (plan.getPrice() > 0) {
			priceView.setText(formatter.formatCurrency(plan.getPrice()) + currencySymbol);
		} else {
			priceView.setText(context.getString(R.string.free));
		}

		TextView periodView = (TextView) convertView.findViewById(R.id.period);
		periodView.setTypeface(fontsConfig.getTitleFont());
		String periodPattern = "%d %s";
		// Example: 3 units give "3 " followed by the full period text; %d needs getUnits to return
		// an integer type.
		periodView.setText(String.format(periodPattern, plan.getUnits(), plan.getFullPeriod(context)));

		// The next four views get only their fonts here; this adapter never sets their text.
		TextView subscriptionView = (TextView) convertView.findViewById(R.id.subscription);
		subscriptionView.setTypeface(fontsConfig.getContentFont());

		TextView realtimeReceptionView = (TextView) convertView.findViewById(R.id.realtime_reception);
		realtimeReceptionView.setTypeface(fontsConfig.getContentFont());

		TextView pauseAbilityView = (TextView) convertView.findViewById(R.id.pause_ability);
		pauseAbilityView.setTypeface(fontsConfig.getContentFont());

		TextView switchAbilityView = (TextView) convertView.findViewById(R.id.switch_ability);
		switchAbilityView.setTypeface(fontsConfig.getContentFont());

		final ImageView selectorView = (ImageView) convertView.findViewById(R.id.selector);
		View details = convertView.findViewById(R.id.details);

		if (position == selectedPosition) {
			selectorView.setImageResource(R.drawable.selector_filled);
			details.setVisibility(View.VISIBLE);
		} else {
			selectorView.setImageResource(R.drawable.selector_empty_white);
			details.setVisibility(View.GONE);
		}

		// The listener is set again on each call, because a recycled view would otherwise keep a
		// listener holding an earlier position.
		selectorView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectedPosition = position;
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	public TipsterPlan getSelectedPlan() {
		return selectedPosition >= 0 ? plans.get(selectedPosition) : null;
	}

}
