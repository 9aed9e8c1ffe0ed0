/*
 * Sets the common contract for items that can be sold: an id, a class and tipster, a localized
 * description, a price looked up by country code, and rendering into an Android View that may
 * reuse convertView.
 */
package minonor.betadvisor.model;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;

import java.io.Serializable;
import java.util.List;

import minonor.betadvisor.fonts.FontsConfig;
import minonor.betadvisor.format.Formatter;

public interface Product extends Parcelable, Serializable {

    String getId();

    String getProductClass();

    String getTipsterId();

    String getDescription(Context context);

    double getPrice(String countryCode);

    View renderProduct(View convertView, User user, List<Country> countries, FontsConfig fontsConfig, Formatter formatter, Context context);

    /**
     * Reports whether this product overlaps another one; the rule depends on each implementation.
     */
    boolean intersectsWithProduct(Product other);
}
