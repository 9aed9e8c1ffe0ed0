/*
 * Draws a StatsChartView with native graphics into a 200 by 100 bitmap from a few daily profits,
 * two days apart. It then samples pixels to find where the line and the grey zero line land.
 */
package minonor.betadvisor.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import it.fennozo.util.Dates;

import java.util.SortedMap;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import minonor.betadvisor.model.Stat;

/** The chart spans its width with the days and its height with the values, with a zero line when it is crossed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatsChartViewTest {

    /**
     * These are the colours the pixel checks look for: the line colour and the zero-line grey,
     * both fully opaque.
     */
    private static final int LINE = 0xFF5FB5B0;
    private static final int ZERO = 0xFF999999;

    private static Bitmap draw(double... profits) {
        SortedMap<java.util.Date, Stat> stats = new TreeMap<>();
        for (int day = 0; day < profits.length; day++) {
            Stat stat = new Stat();
            stat.setProfit(profits[day]);
            // Day n is dated 2016-03-0 followed by 2+2n, giving 02, 04 and 06. This holds for at
            // most four profits; a fifth would give "010".
            stats.put(Dates.parse("2016-03-0" + (2 + day * 2), "yyyy-MM-dd"), stat);
        }
        StatsChartView chart = new StatsChartView(RuntimeEnvironment.getApplication());
        // configure gets the dated stats and the function that reads the plotted value from each
        // Stat.
        chart.configure(stats, Stat::getProfit);
        // Measuring and laying out at exactly 200 by 100 makes the view draw at the bitmap's size.
        chart.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 200, 100);
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean drawn(Bitmap bitmap, int x, int y, int color) {
        // Searches a 5 by 5 box around the point to allow for antialiasing. A pixel counts when
        // its summed RGB distance from the colour is under 60 and its alpha is over 128.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                int pixel = bitmap.getPixel(x + dx, y + dy);
                if (Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
                        + Math.abs(Color.blue(pixel) - Color.blue(color)) < 60 && Color.alpha(pixel) > 128) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void valuesSpanTheChartAndZeroIsMarked() {
        // -10 on the first day, +10 two days later, 0 two days after: bottom left, top middle, half way on the right
        Bitmap chart = draw(-10, 10, 0);
        // The days sit at x 0, 100 and 200, and the values -10, 10 and 0 at y 100, 0 and 50. The
        // first segment therefore passes (50,50) and the second (150,25). Zero at y 50 crosses
        // (20,50), while (50,20) lies off both segments.
        assertTrue(drawn(chart, 50, 50, LINE));
        assertTrue(drawn(chart, 150, 25, LINE));
        assertTrue(drawn(chart, 20, 50, ZERO));
        assertFalse(drawn(chart, 50, 20, LINE));
    }

    @Test
    public void noZeroLineWhenTheValuesStayAboveIt() {
        // 5 and 15 span the height from bottom left to top right, passing the centre (100,50).
        // With no negative value, no zero grey appears near the bottom edge.
        Bitmap chart = draw(5, 15);
        assertTrue(drawn(chart, 100, 50, LINE));
        assertFalse(drawn(chart, 20, 97, ZERO));
    }
}
