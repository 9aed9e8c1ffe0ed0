package minonor.betadvisor.ui;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller that always takes the same time, for a smooth change of the pages of a view pager.
 */
public class FixedSpeedScroller extends Scroller {

    private final int duration;

    public FixedSpeedScroller(Context context, int duration) {
        super(context);
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // The four-argument form would otherwise use the scroller's default duration.
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int ignoredDuration) {
        // The requested duration is ignored, so every scroll takes the same time whatever its
        // distance.
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
