/*
 * Fills a newly inflated cart row for a single tip: the tipster's avatar, level and name, the
 * sport icon with a sport and context label, the country flag, and the event name and date. The
 * flag comes from getTipCountry, which matches the tip's category slug against the supplied
 * country list. Image resources are looked up by building a drawable name at runtime, and a result
 * above zero is treated as found.
 */
package minonor.betadvisor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.fennozo.util.Bitmaps;
import it.fennozo.util.Dates;
import it.fennozo.util.Res;
import it.fennozo.util.Strings;

import java.util.List;

import minonor.betadvisor.R;
import minonor.betadvisor.fonts.FontsConfig;
import minonor.betadvisor.format.Formatter;
import minonor.betadvisor.model.Country;
import minonor.betadvisor.model.Tip;
import minonor.betadvisor.model.User;

public class TipCartItemRenderer {
  
  /**
   * Full month name, two-digit day and four-digit year, then a 24-hour time after a dash.
   */
  protected static final String DATETIME_PATTERN = "MMMM dd, yyyy - HH:mm";

  public static View render(Tip tip, View convertView, User user, List<Country> countries,
      final FontsConfig fontsConfig, final Formatter formatter, Context context) {

    final LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // A new row view is inflated on every call, with no parent attached.
    View v = vi.inflate(R.layout.cart_item_tip, null);
    
    final ImageView tipsterAvatar = (ImageView) v.findViewById(R.id.tipster_avatar);
    final String photoUrl = tip.getTipsterPhoto();
    // With an empty or missing URL no request is made, so the image the layout already holds stays
    // in place.
    if (Strings.isNotEmpty(photoUrl)) {
      Picasso.with(context)
             .load(photoUrl).placeholder(R.drawable.avatar).error(R.drawable.avatar)
             .transform(Bitmaps.roundCornersTransformation(10)).fit().into(tipsterAvatar);
    }
    
    final TextView tipsterLevel = (TextView) v.findViewById(R.id.tipster_level);
    tipsterLevel.setTypeface(fontsConfig.getTitleFont());
    tipsterLevel.setText(tip.getTipsterLevel());    
    
    final TextView tipsterFullname = (TextView) v.findViewById(R.id.tipster_fullname);
    tipsterFullname.setTypeface(fontsConfig.getTitleFont());
    tipsterFullname.setText(tip.getTipsterFullName());        
    
    final ImageView sportImage = (ImageView) v.findViewById(R.id.sport_image); 
    final TextView sportText = (TextView) v.findViewById(R.id.sport_text);
    sportText.setTypeface(fontsConfig.getContentFont());

    String sportContextDesc = "";
    if (tip.getSport() != null) {
      // Hyphens in the slug become underscores to form a drawable name, so "ice-hockey" looks up
      // "@drawable/ice_hockey".
      final String drawableName = tip.getSport().getSlug().replace("-", "_");
      final int resDrawable = Res.id(context, String.format("@drawable/%s", drawableName));
      // When no drawable matches, the image view keeps whatever the layout gave it.
      if (resDrawable > 0) {
        sportImage.setImageResource(resDrawable);
      }

      // Gives "Sport" or "Sport - Context", and stays empty when the tip has no sport.
      sportContextDesc = tip.getSport().getName();
      if (tip.getContext() != null) {
        sportContextDesc += " - " + tip.getContext().getName();
      }
    }
    sportText.setText(sportContextDesc);

    final ImageView countryImage = (ImageView) v.findViewById(R.id.country_image);
    int resDrawable = 0;
    final Country country = getTipCountry(countries, tip);
    
    if (country != null) {
      final String code = country.getCode();
      // A country code "IT" looks up "@drawable/flag_it".
      final String drawableName = "flag_" + code.toLowerCase();
      resDrawable = Res.id(context, String.format("@drawable/%s", drawableName));
    }    
    // The flag is hidden when there is no matching country or no drawable with that name.
    if (resDrawable > 0) {
      countryImage.setImageResource(resDrawable);
    } else {
      countryImage.setVisibility(View.GONE);
    }    

    final TextView eventName = (TextView) v.findViewById(R.id.event_name);
    eventName.setTypeface(fontsConfig.getTitleFont());
    eventName.setText(tip.getEventName());    
    
    final TextView eventDate = (TextView) v.findViewById(R.id.event_date);
    eventDate.setTypeface(fontsConfig.getContentFont());
    eventDate.setText(Dates.format(tip.getEventDate(), DATETIME_PATTERN));     
    
    return v;
  }  
  
  /**
   * Returns the first country whose slug equals the tip's category slug, or null when the list is
   * empty, the tip has no category or nothing matches.
   */
  private static Country getTipCountry(List<Country> countries, Tip tip) {
    Country country = null;
    if (!countries.isEmpty()) {
      if (tip.getCategory() != null) {
        final String tipCountryCode = tip.getCategory().getSlug();
        
        for (Country curCountry: countries) {
          final String currCountryCode = curCountry.getSlug();
          if (currCountryCode.equals(tipCountryCode)) {
            country = curCountry;
            break;
          }
        }
      }        
    }
    
    return country;
  }
  
}
