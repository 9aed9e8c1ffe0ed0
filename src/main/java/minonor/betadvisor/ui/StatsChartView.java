package minonor.betadvisor.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import it.fennozo.util.Dates;

import minonor.betadvisor.R;
import minonor.betadvisor.model.Stat;

/**
 * View per rendere i grafici statistici
 */
public class StatsChartView extends View {
    /** Paint per le linee della griglia */
    private Paint gridPaint;
    
    /** Paint per le linee del rendimento */
    private Paint chartPaint;

    /** Paint per la linea del rendimento zero */
    private Paint zeroLinePaint;

    /** Paint per il testo della linea del rendimento zero */
    private Paint zeroTextPaint;

    /** Coordinate delle linee orizzontali della griglia */
    private float[] hGridLines;
    
    /** Coordinate delle linee verticali della griglia */
    private float[] vGridLines;
    
    /** Coordinate delle linee per lo zero */
    private float[] zeroLine;
    
    /** Coordinate del testo per lo zero */
    private PointF zeroTextPoint;

    /** Path per il rendimento */
    private Path chartPath;

    /** Range dell'asse X */
    private Range xRange;

    /** Range dell'asse Y */
    private Range yRange;
    
    /** Array delle coordinate X dove disegnare le linee verticali */
    private List<Float> xGridValues;
    
    /** Mappa dei valori, potrebbe essere una lista di PointF */
    private Map<Float, Float> values;
    
    /** Dimensioni correnti */
    private Size currentSize;

    public StatsChartView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public StatsChartView(Context context) {
        super(context);

        init(context);
    }
    
    /**
     * Dati da configurare
     * @param data dati
     * @param valueProvider estrattore del valore da ogni statistica
     */
    public void configure(SortedMap<Date, Stat> data, Stat.ValueProvider valueProvider) {
    	// Null or empty data clears every series, so refreshChart leaves nothing to draw.
    	if (data != null && !data.isEmpty()) {
    		// Keys come in ascending date order and LinkedHashMap keeps that order, which the path
    		// relies on to connect points left to right.
    		values = new LinkedHashMap<Float, Float>(data.size());
    		List<Date> dates = new ArrayList<Date>(data.keySet());
    		
    		Calendar calendar = Calendar.getInstance();
    		calendar.setTime(dates.get(0));
    		long minTimestamp = calendar.getTimeInMillis();

    		Calendar endCalendar = Calendar.getInstance();
    		endCalendar.setTime(dates.get(dates.size() - 1));
    		long maxTimestamp = endCalendar.getTimeInMillis();
			// The X unit is days since the first date, and it can be fractional.
			float totalDays = (maxTimestamp - minTimestamp) / (float) Dates.DAY_IN_MILLIS;
    		
    		// Configura il range X
    		xRange = new Range(0, totalDays);
    		
    		// Definisce le posizioni per le linee verticali della griglia (inizio di ogni mese)
    		xGridValues = new ArrayList<Float>();    		
    		
    		// Grid lines fall on the first day of each month from the first date to the last. A
    		// start on the 15th of January snaps to the 1st and moves one month on, so the first
    		// line is at the 1st of February. A start on the 1st gets a line at x = 0.
    		while (!calendar.after(endCalendar)) {
    			int day = calendar.get(Calendar.DATE);
    			
    			if (day == 1) {
            		long timestamp = calendar.getTimeInMillis();
            		float xValue = (timestamp - minTimestamp) / (float) Dates.DAY_IN_MILLIS;
            		
            		xGridValues.add(xValue);
    			} else {
        			calendar.set(Calendar.DATE, 1);
    			}
    			
    			calendar.add(Calendar.MONTH, 1);
    		}
    		
    		// Definisce le posizioni per la linea del rendimento e i valori per il range Y
    		Float minY = null, maxY = null;
    		
    		for (Date date : dates) {
        		long timestamp = date.getTime();
        		float xValue = (timestamp - minTimestamp) / (float) Dates.DAY_IN_MILLIS;
        		
        		// Estrae un valore dalla statistica della data
        		float yValue = (float) valueProvider.getValue(data.get(date));
        		
        		// Both bounds start from the first value, and equal values leave them unchanged.
        		if (minY == null || minY > yValue) {
        			minY = yValue;
        		}
        		
        		if (maxY == null || maxY < yValue) {
        			maxY = yValue;
        		}
    			
        		values.put(xValue, yValue);
    		}
    		
    		yRange = new Range(minY, maxY);
    	} else {
    		values = null;
    		xRange = null;
    		xGridValues = null;
    		yRange = null;
    	}
    	
		// Drawing needs both data and a size, so this works in either call order with
		// onSizeChanged.
		refreshChart();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (currentSize == null) {
        	currentSize = new Size();
        }
        
        currentSize.width = w;
        currentSize.height = h;

        refreshChart();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (hGridLines != null) {
        	canvas.drawLines(hGridLines, gridPaint);        	
        }
        
        if (vGridLines != null) {
        	canvas.drawLines(vGridLines, gridPaint);
        }
        
        if (chartPath != null) {
        	canvas.drawPath(chartPath, chartPaint);        	
        }

        if (zeroLine != null) {
        	canvas.drawLines(zeroLine, zeroLinePaint);
        	// zeroTextPoint is always set together with zeroLine.
        	canvas.drawText("0", zeroTextPoint.x, zeroTextPoint.y, zeroTextPaint);
        }
    }
    
    /**
     * Inizializza l'oggetto
     * @param context context
     */
    private void init(Context context) {
        Resources res = context.getResources();
    	
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(res.getColor(R.color.stats_chart_grid_color));
        gridPaint.setStrokeWidth(1);
        
        chartPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        chartPaint.setStyle(Paint.Style.STROKE);
        chartPaint.setColor(res.getColor(R.color.stats_chart_main_color));
        chartPaint.setStrokeWidth(2);

        zeroLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        zeroLinePaint.setStyle(Paint.Style.STROKE);
        zeroLinePaint.setColor(res.getColor(R.color.stats_chart_zero_line_color));
        zeroLinePaint.setStrokeWidth(2);

        zeroTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        zeroTextPaint.setColor(res.getColor(R.color.stats_chart_zero_line_color));
        zeroTextPaint.setTextSize(14f);
        zeroTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Ricrea il grafico a partire dai dati configurati
     */
    private void refreshChart() {
    	// Everything is reset first, so onDraw draws nothing unless it is rebuilt below.
    	hGridLines = null;
    	vGridLines = null;
    	chartPath = null;
    	zeroLine = null;
    	zeroTextPoint = null;
    	
    	if (currentSize != null && values != null && !(values.isEmpty())) {
	    	final int paddingLeft = getPaddingLeft();
			final int paddingRight = getPaddingRight();
			final int paddingTop = getPaddingTop();
			final int paddingBottom = getPaddingBottom();

	    	// Plot area without padding. The grid lines still span the full view size.
	    	final float w = currentSize.width - paddingLeft - paddingRight;
			final float h = currentSize.height - paddingTop - paddingBottom;
			
    		float lineH = 30f;

    		// Calcola le linee orizzontali da disegnare
    		float nH = xRange.length() / lineH;
    		// About one horizontal cell every 30 days of X, scaled by the view's aspect ratio and
    		// rounded up. For example, 90 days gives nH = 3. At 600x300 px that gives nV = 1.5,
    		// rounded up to 2, so lines are 150 px apart at y = 0, 150 and 300.
    		float nV = (currentSize.height * nH) / currentSize.width;
    		float nVNorm = (float) Math.ceil(nV);
    		float lineV = currentSize.height / nVNorm;
    		
    		// Four floats per line, x0, y0, x1, y1, as drawLines expects.
    		hGridLines = new float[(int) (nVNorm + 1) * 4];
    		
    		for (int i = 0; i <= nVNorm; i++) {
    			float align = 0;
    			
    			
    			// The first and last horizontal lines move inward by one stroke width so the view
    			// edges do not clip them.
    			if (i == 0) {
    				align = gridPaint.getStrokeWidth();
    			} else if (i == nVNorm) {
    				align = -gridPaint.getStrokeWidth();
    			}
    			
    			hGridLines[i*4 + 0] = 0;
    			hGridLines[i*4 + 1] = lineV * i + align;
    			hGridLines[i*4 + 2] = currentSize.width;
    			hGridLines[i*4 + 3] = hGridLines[i*4 + 1];
    		}

    		// Pixels per day along X.
    		float ratioH = w / xRange.length();

    		// Inizializza le linee verticali da disegnare
    		vGridLines = new float[xGridValues.size() * 4];
    		
    		for (int i = 0; i < xGridValues.size(); i++) {
    			vGridLines[i*4 + 0] = xGridValues.get(i) * ratioH + paddingLeft;
    			vGridLines[i*4 + 1] = 0;
    			vGridLines[i*4 + 2] = vGridLines[i*4 + 0];
    			vGridLines[i*4 + 3] = currentSize.height;
    		}
    		
    		// Calcola la linea del rendimento
    		float ratioV = yRange.length() > 0 ? h / yRange.length() : 0;
    		PointF previousPoint = null;
    		
    		chartPath = new Path();
    		
    		for (Map.Entry<Float, Float> entry : values.entrySet()) {
    			boolean hasPrevious = previousPoint != null;
    			// Screen Y grows downward, so yRange.min sits at the bottom edge above
    			// paddingBottom. When every value is equal, ratioV is 0 and all points lie on that
    			// bottom edge.
    			PointF currentPoint = new PointF(
	    			paddingLeft + entry.getKey() * ratioH,
	    			currentSize.height - (entry.getValue() - yRange.min) * ratioV - paddingBottom
    			);
    			
    			if (hasPrevious) {
    				chartPath.lineTo(currentPoint.x, currentPoint.y);
    			}
    			
    			// Each segment is its own contour: lineTo draws from the previous point, then
    			// moveTo restarts at the same point. The first point only sets the start.
    			chartPath.moveTo(currentPoint.x, currentPoint.y);
    			
    			previousPoint = currentPoint;
    		}
    		
    		// Controlla la linea del rendimento a zero
    		if (yRange.contains(0)) {
	    		// The zero line is drawn only when 0 lies within the values' min..max, bounds
	    		// included.
	    		zeroLine = new float[4];
	    		zeroLine[0] = 0;
	    		// This is the Y of value 0 under the same mapping as the chart points. With min =
	    		// -5, ratioV = 10, height 200 and paddingBottom 0, it gives y = 150.
	    		zeroLine[1] = currentSize.height + yRange.min * ratioV - paddingBottom;
	    		zeroLine[2] = currentSize.width;
	    		zeroLine[3] = zeroLine[1];
	    		
	    		// The label sits 3 px from the left and 6 px above the line.
	    		zeroTextPoint = new PointF(3, zeroLine[1] - 6);
    		}
    	}
    }
    
    /**
     * Classe del range
     */
    private static class Range {
    	/** Minimo del range */
    	public float min;
    	
    	/** Massimo del range */
    	public float max;
    	
    	/**
    	 * Create a range with a min and max value
    	 * @param min minimo
    	 * @param max massimo
    	 */
    	public Range(float min, float max) {
			super();
			
			this.min = min;
			this.max = max;
		}

    	/**
    	 * Controlla se il range contiene il valore
    	 * @param val valore
    	 * @return <code>true</code> se il range contiene il valore
    	 */
    	public boolean contains(float val) {
    		return min <= val && max >= val;
    	}
    	
    	/**
    	 * Torna la lunghezza del range
    	 * @return lunghezza del range
    	 */
    	public float length() {
    		// Zero when min equals max.
    		return max - min;
    	}
    }
    
    private static class Size {
    	public int width;
    	public int height;
    }
}
