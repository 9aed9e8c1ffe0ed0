package it.fennozo.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Utility methods for the application's assets.
 */
public class Assets {

    /**
     * Constructor made private to prevent instantiation.
     */
    private Assets() {
        throw new UnsupportedOperationException("Utility class should not be instantiated.");
    }

    /**
     * Reads a whole asset as text.
     *
     * @param assetPath Path of the asset.
     * @param context Android context.
     * @return Content of the asset.
     * @throws IOException
     */
    public static String read(String assetPath, Context context) throws IOException {
        InputStream in = context.getAssets().open(assetPath);
        try {
            return Strings.fromStream(in);
        } finally {
            in.close();
        }
    }
}
