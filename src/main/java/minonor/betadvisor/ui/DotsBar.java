package minonor.betadvisor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Barra composta da pallini
 */
public class DotsBar extends View {
	/** Colore pieno per i pallini */
	private static final int COLOR_FILLED = 0xFF6A7378;

	/** Colore vuoto per i pallini */
	private static final int COLOR_EMPTY = 0xFFFFFFFF;
	
	/** Raggio dei pallini */
	private static final int RADIUS = 6;
	
	/** Margine tra i pallini */
	private static final int MARGIN = 6;
	
	/** Indice del pallino pieno */
	private int index;
	
	/** Numero di pallini */
	private int size;
	
	/** Paint per il disegno del punto vuoto */
	private Paint emptyPaint;
	
	/** Paint per il disegno del punto pieno */
	private Paint filledPaint;
	
	/** Larghezza effettiva della barra */
	private int width;
	
	/** Altezza effettiva della barra */
	private int height;
	
	public DotsBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}

	public DotsBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public DotsBar(Context context) {
		super(context);

		init();
	}
	
	/**
	 * Inizializza l'oggetto
	 */
	private void init() {
		this.emptyPaint = new Paint();
		emptyPaint.setStyle(Paint.Style.FILL);
		emptyPaint.setColor(COLOR_EMPTY);
		emptyPaint.setAntiAlias(true);
		
		this.filledPaint = new Paint();
		filledPaint.setStyle(Paint.Style.FILL);
		filledPaint.setColor(COLOR_FILLED);
		filledPaint.setAntiAlias(true);
		
		this.size = 3;
		this.index = 0;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		this.width = w;
		this.height = h;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		float x = (width - size * RADIUS * 2 - (size - 1) * MARGIN) / 2.0F;
		final float y = height / 2;
		
		for (int i = 0; i < size; i++) {
			if (i == index) {
				canvas.drawCircle(x, y, RADIUS, filledPaint);
			} else {
				canvas.drawCircle(x, y, RADIUS, emptyPaint);
			}
			
			x += RADIUS * 2 + MARGIN;
		}
	}
	
	/**
	 * Torna il numero di pallini della barra
	 * @return numero di pallini della barra
	 */
	public int getSize() {
		return size;
	}
	
	/**
	 * Imposta i pallini della barra
	 * @param size numero di pallini della barra 
	 */
	public void setSize(int size) {
		if (size > 0) {
			boolean sizeChanged = this.size != size;
			this.size = size;
			
			if (sizeChanged) {
				if (index >= size) {
					index = size - 1;
				}
				
				invalidate();				
			}
		}
	}
	
	/**
	 * Torna l'indice del pallino pieno
	 * @return indice del pallino pieno
	 */
	public int getIndex() {
		return index;
	}
	
	/**
	 * Imposta l'indice del pallino pieno
	 * @param index indice del pallino pieno
	 */
	public void setIndex(int index) {
		if (index >= 0 && index < size) {
			boolean indexChanged = this.index != index;		
			this.index = index;
			
			if (indexChanged) {
				invalidate();
			}
		}
	}
}
