package it.fennozo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Utility methods for bitmaps.
 */
public final class Bitmaps {

    /**
     * Constructor made private to prevent instantiation.
     */
    private Bitmaps() {
        throw new UnsupportedOperationException("Utility class should not be instantiated.");
    }

    /**
     * Returns a copy of the bitmap with rounded corners.
     *
     * @param source Bitmap to round.
     * @param radius Radius of the corners, in pixels.
     * @return Rounded bitmap.
     */
    public static Bitmap roundCorners(Bitmap source, int radius) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return output;
    }

    /**
     * Returns a Picasso transformation that rounds the corners of the loaded images.
     *
     * @param radius Radius of the corners, in pixels.
     */
    public static Transformation roundCornersTransformation(final int radius) {
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                Bitmap output = roundCorners(source, radius);
                source.recycle();
                return output;
            }

            @Override
            public String key() {
                return "roundCorners(" + radius + ")";
            }
        };
    }
}
