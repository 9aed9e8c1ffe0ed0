/*
 * Shows a tipster's statistics: header info, a chart of profit or yield rate keyed by date, and
 * lists broken down by type of bet, odds range and country. The first chart comes from the stats
 * carried in the launching intent, while the three lists are fetched for a default six-month
 * period. Choosing another period in FilterPeriodActivity fetches the chart stats and all three
 * lists again. The four result fields double as load flags: null means pending, each callback
 * fills its field (empty on failure) and calls stopLoading, which shows the stats container only
 * once all four are non-null.
 */
package minonor.betadvisor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import it.fennozo.util.Strings;
import it.fennozo.util.WSError;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import minonor.betadvisor.R;
import minonor.betadvisor.adapter.TipsterStatsAdapter;
import minonor.betadvisor.model.CountryStat;
import minonor.betadvisor.model.OddsRangeStat;
import minonor.betadvisor.model.Period;
import minonor.betadvisor.model.Stat;
import minonor.betadvisor.model.TipsterDetail;
import minonor.betadvisor.model.TypeOfBetStat;
import minonor.betadvisor.ui.NestedListView;
import minonor.betadvisor.ui.StatsChartRenderer;
import minonor.betadvisor.ui.TipsterRenderer;

@ContentView(R.layout.activity_tipster_stats)
public class TipsterStatsActivity extends SidebarActivity implements Stat.ValueProvider {

	public static final String EXTRA_TIPSTER_DETAIL = "extra_tipster_detail";

	private static final String CHART_FIELD_PROFIT = "profit";
	private static final String CHART_FIELD_YIELD_RATE = "yield_rate";

	@InjectView(R.id.scrollable_content) ScrollView scrollableContent;
	@InjectView(R.id.period) Button selectPeriod;
	@InjectView(R.id.period_value) TextView periodValue;
	@InjectView(R.id.tipster_info) View tipsterInfo;
	@InjectView(R.id.chart_legend) TextView chartLegend;
	@InjectView(R.id.build_chart) Button buildChart;
	@InjectView(R.id.stats) View statsContainer;

	@InjectView(R.id.type_of_bet_stats_header) TextView typeOfBetStatsHeader;
	@InjectView(R.id.type_of_bet_stats_list) NestedListView typeOfBetStatsList;
	@InjectView(R.id.odds_stats_header) TextView oddsStatsHeader;
	@InjectView(R.id.odds_stats_list) NestedListView oddsStatsList;
	@InjectView(R.id.country_stats_header) TextView countryStatsHeader;
	@InjectView(R.id.country_stats_list) NestedListView countryStatsList;

	private TipsterDetail tipsterDetail;
	private StatsChartRenderer chartRenderer;

	private Period period;
	/**
	 * A LinkedHashMap keeps insertion order, so the picker offers profit before yield rate; keys
	 * are field ids and values are the capitalized labels shown to the user.
	 */
	private Map<String, String> chartFields = new LinkedHashMap<String, String>();
	private String chartField;

	private Map<Date, Stat> tipsterStats;
	private List<TypeOfBetStat> typeOfBetStats;
	private List<OddsRangeStat> oddsRangeStats;
	private List<CountryStat> countryStats;

	private TipsterStatsAdapter typeOfBetStatsAdapter;
	private TipsterStatsAdapter oddsRangeStatsAdapter;
	private TipsterStatsAdapter countryStatsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tipsterDetail = getIntent().getParcelableExtra(EXTRA_TIPSTER_DETAIL);
		tipsterStats = tipsterDetail.getStats();

		// The renderer receives this activity, which implements Stat.ValueProvider, so which value
		// is charted follows chartField through getValue.
		chartRenderer = new StatsChartRenderer(statsContainer, tipsterDetail.getStats(), fontsConfig, this, this);

		chartFields.put(CHART_FIELD_PROFIT, Strings.capitalize(getString(R.string.chart_field_profit)));
		chartFields.put(CHART_FIELD_YIELD_RATE, Strings.capitalize(getString(R.string.chart_field_yield_rate)));
		chartField = CHART_FIELD_PROFIT;

		period = new Period(getString(R.string.filter_period_6_months),
				Calendar.MONTH, 6);
		periodValue.setText(period.toString());

		renderTipsterInfo();
		renderChart();
		// Only the three lists are requested here; tipsterStats is already set from the intent, so
		// just those three results decide when the container appears.
		refreshStats();

		selectPeriod.setTypeface(fontsConfig.getContentFont());
		periodValue.setTypeface(fontsConfig.getContentFont());

		chartLegend.setTypeface(fontsConfig.getTitleFont());
		buildChart.setTypeface(fontsConfig.getContentFont());

		typeOfBetStatsHeader.setTypeface(fontsConfig.getTitleFont());
		oddsStatsHeader.setTypeface(fontsConfig.getTitleFont());
		countryStatsHeader.setTypeface(fontsConfig.getTitleFont());

		typeOfBetStatsAdapter = new TipsterStatsAdapter(
				getString(R.string.tipster_stat_type_of_bet), fontsConfig, formatter,this);
		typeOfBetStatsList.setAdapter(typeOfBetStatsAdapter);
		oddsRangeStatsAdapter = new TipsterStatsAdapter(
				getString(R.string.tipster_stat_odds_range), fontsConfig, formatter,this);
		oddsStatsList.setAdapter(oddsRangeStatsAdapter);
		countryStatsAdapter = new TipsterStatsAdapter(
				getString(R.string.tipster_stat_country), fontsConfig, formatter,this);
		countryStatsList.setAdapter(countryStatsAdapter);

		selectPeriod.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TipsterStatsActivity.this, FilterPeriodActivity.class);
				// The cast picks the Parcelable overload of putExtra; the key must match the one
				// read back in onActivityResult.
				intent.putExtra("extra_period", (Parcelable) period);

				startActivityForResult(intent, FilterPeriodActivity.REQUEST_FILTER_PERIOD);
			}

		});

		buildChart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SelectItemFragment<String> fragment = SelectItemFragment.getInstance(
					getString(R.string.chart_build_by), chartFields,
					new SelectItemFragment.OnSelectItemListener<String>() {

						@Override
						public void onSelectItem(String item) {
							// Only the chosen field changes; renderChart redraws from the stats
							// already held, without a new request.
							chartField = item;
							renderChart();
						};

					});

				fragment.show(getSupportFragmentManager(), "fields");
			}

		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker or any other request code leaves the period and shown data unchanged.
		if (requestCode == FilterPeriodActivity.REQUEST_FILTER_PERIOD && resultCode == RESULT_OK) {
			period = data.getParcelableExtra("extra_period");

			refresh();
		}
	}

	@Override
	public int getSidebarGroupPosition() {
		return -1;
	}

	@Override
	public double getValue(Stat stat) {
		// Any chartField other than the yield-rate key, null included, charts profit.
		return CHART_FIELD_YIELD_RATE.equals(chartField) ?
			stat.getYieldRate() : stat.getProfit();
	}

	@Override
	protected int getScreenNameResourceId() {
		return R.string.screen_name_tipster_stats;
	}

	private void renderTipsterInfo() {
		new TipsterRenderer(tipsterInfo, tipsterDetail, fontsConfig,formatter, this).renderBasicInfo();
	}

	private void refresh() {
		periodValue.setText(period.toString());

		refreshChart();
		refreshStats();
	}

	private void refreshChart() {
		// Clearing this marks chart data as pending, so stopLoading keeps the container hidden
		// until this request ends.
		tipsterStats = null;

		betAdvisor.getTipsterDetail(tipsterDetail.getId(), period,
				new Callback<TipsterDetail>("Failed to get tipster stats") {

			@Override
			public void onSuccess(TipsterDetail tipsterDetail) {
				tipsterStats = tipsterDetail.getStats();

				// The renderer needs the new stats before renderChart redraws, or it would draw
				// the previous period.
				chartRenderer.setStats(tipsterDetail.getStats());

				renderChart();

				stopLoading();
			}

			@Override
			public void onFailure(WSError... errors) {
				// An empty map rather than null counts the chart request as finished, so the other
				// results can still reveal the container; error handling is left to the base
				// Callback.
				tipsterStats = Collections.emptyMap();

				super.onFailure(errors);

				stopLoading();
			}

		});
	}

	private void renderChart() {
		chartLegend.setText(chartFields.get(chartField));

		chartRenderer.render();
	}

	private void refreshStats() {
		// All three are reset before hiding the container so lists from the previous period are
		// not taken as already loaded.
		typeOfBetStats = null;
		oddsRangeStats = null;
		countryStats = null;

		startLoading();

		// The three requests are independent; each callback stores its result and calls
		// stopLoading, and the one that completes the set is the one that shows the container.
		betAdvisor.getTipsterTypeOfBetStats(tipsterDetail.getId(), period,
				new Callback<List<TypeOfBetStat>>("Failed to get type of bet statistics") {

			@Override
			public void onSuccess(List<TypeOfBetStat> stats) {
				typeOfBetStats = stats;
				typeOfBetStatsAdapter.setStats(typeOfBetStats);

				stopLoading();
			}

			@Override
			public void onFailure(WSError... errors) {
				// Failure stores an empty list so the loading check still counts this request as
				// done.
				typeOfBetStats = Collections.emptyList();

				super.onFailure(errors);

				stopLoading();
			}

		});

		betAdvisor.getTipsterOddsRangeStats(tipsterDetail.getId(), period,
				new Callback<List<OddsRangeStat>>("Failed to get odds range statistics") {

			@Override
			public void onSuccess(List<OddsRangeStat> stats) {
				oddsRangeStats = stats;
				oddsRangeStatsAdapter.setStats(oddsRangeStats);

				stopLoading();
			}

			@Override
			public void onFailure(WSError... errors) {
				oddsRangeStats = Collections.emptyList();

				super.onFailure(errors);

				stopLoading();
			}

		});

		betAdvisor.getTipsterCountryStats(tipsterDetail.getId(), period,
				new Callback<List<CountryStat>>("Failed to get country statistics") {

			@Override
			public void onSuccess(List<CountryStat> stats) {
				countryStats = stats;
				countryStatsAdapter.setStats(countryStats);

				stopLoading();
			}

			@Override
			public void onFailure(WSError... errors) {
				countryStats = Collections.emptyList();

				super.onFailure(errors);

				stopLoading();
			}

		});
	}

	private void startLoading() {
		// INVISIBLE rather than GONE keeps the container's space in the layout while data loads.
		statsContainer.setVisibility(View.INVISIBLE);

	}

	private void stopLoading() {
		// For example, with chart, type-of-bet and odds results in but countryStats still null,
		// nothing is shown; once the country callback stores its list, even an empty one after
		// failure, the container appears.
		if (tipsterStats != null && typeOfBetStats != null && oddsRangeStats != null && countryStats != null) {
			statsContainer.setVisibility(View.VISIBLE);

			// After the content is revealed the view returns to the top instead of staying at the
			// old scroll position.
			scrollableContent.fullScroll(ScrollView.FOCUS_UP);
		}
	}

}
