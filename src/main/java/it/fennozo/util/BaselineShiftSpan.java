package it.fennozo.util;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Changes the baseline of the text.
 */
public class BaselineShiftSpan extends MetricAffectingSpan {

    private static final double DEFAULT_RATIO = 0.5;
    private double ratio;

    public BaselineShiftSpan() {
        this(DEFAULT_RATIO);
    }

    /**
     * Builds the span.
     * @param ratio 1 means shifting baseline up "1 ascent", -1 means shifting down "1 ascent"
     */
    public BaselineShiftSpan(double ratio) {
        this.ratio = ratio;
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        textPaint.baselineShift += (int) (textPaint.ascent() * ratio);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        updateMeasureState(textPaint);
    }
}
