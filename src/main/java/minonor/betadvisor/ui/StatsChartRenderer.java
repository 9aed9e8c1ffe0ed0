package minonor.betadvisor.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import it.fennozo.util.Dates;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;

import minonor.betadvisor.R;
import minonor.betadvisor.fonts.FontsConfig;
import minonor.betadvisor.model.Stat;

/**
 * Classe per il render del grafico delle statistiche
 */
public class StatsChartRenderer {
	/** Pattern per la formattazione delle date delle statistiche */
	private static final String STATS_DATE_PATTERN = "dd MMM yyyy";

	/** View di controllo per il rendering */
	private View root;
	
	/** Grafico */
	private StatsChartView chart;
	
	/** Data da */
	private TextView chartFrom;
	
	/** Data a */
	private TextView chartUntil;
	
	/** Mappa date => statistiche */
	private SortedMap<Date, Stat> stats;
	
	/** Fonts */
	private FontsConfig fontsConfig;
	
	/** Context */
	private Context context;
	
	/** Value provider statistico */
	private Stat.ValueProvider valueProvider;
	
	public StatsChartRenderer(View root, SortedMap<Date, Stat> stats, FontsConfig fontsConfig, Context context, Stat.ValueProvider valueProvider) {
		super();

		this.root = root;
		this.stats = stats;
		this.fontsConfig = fontsConfig;
		this.context = context;
		this.valueProvider = valueProvider;
		
		findViews();
	}
	
	/**
	 * Trova le view dai rispettivi id
	 */
	protected void findViews() {
		chart = (StatsChartView) root.findViewById(R.id.stats_chart);
		chartFrom = (TextView) root.findViewById(R.id.stats_chart_from);
		chartUntil = (TextView) root.findViewById(R.id.stats_chart_until);
	}

	/**
	 * Esegue il rendering
	 */
	public void render() {
		Date start = null;
		Date end = null;

		if (stats != null && !stats.isEmpty()) {
			List<Date> dates = new ArrayList<Date>(stats.keySet());
			
			start = dates.get(0);
			end = dates.get(dates.size() - 1);			
		}
		
		chart.configure(stats, valueProvider);
		chart.invalidate();
		
		chartFrom.setTypeface(fontsConfig.getContentFont());
		chartFrom.setText(start != null ? Dates.format(start, STATS_DATE_PATTERN) : "");
		
		chartUntil.setTypeface(fontsConfig.getContentFont());
		chartUntil.setText(end != null ? Dates.format(end, STATS_DATE_PATTERN) : "");
	}
	
	/**
	 * Setta le statistiche
	 * @param stats statistiche
	 */
	public void setStats(SortedMap<Date, Stat> stats) {
		this.stats = stats;
	}
}
