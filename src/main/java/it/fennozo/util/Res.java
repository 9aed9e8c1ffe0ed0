package it.fennozo.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Utility methods for Android resources.
 */
public class Res {

    public static final String DRAWABLE = "@drawable/%s";

    /**
     * Constructor made private to prevent instantiation.
     */
    private Res() {
        throw new UnsupportedOperationException("Utility class should not be instantiated.");
    }

    /**
     * Returns the resource ID for the given resource name.
     * @param context Android context.
     * @param name Resource name.
     * @return Resource ID.
     */
    public static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, null, context.getPackageName());
    }

    /**
     * Converts device-independent pixel unit (DP) to real pixels (PX)
     * for the currently used device.
     * @param dp Number of device-independent pixels.
     * @return Number of pixels that corresponds to the given 'dp' value,
     * for the currently used device.
     */
    public static int dpToPx(Context context, int dp) {
        Resources resources = context.getResources();
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
