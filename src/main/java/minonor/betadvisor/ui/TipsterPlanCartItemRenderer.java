/*
 * Fills a newly inflated cart row for a tipster plan with the tipster's avatar, level and full
 * name. It follows the same steps as the tip cart row but has no sport, country or event fields.
 */
package minonor.betadvisor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.fennozo.util.Bitmaps;
import it.fennozo.util.Strings;

import java.util.List;

import minonor.betadvisor.R;
import minonor.betadvisor.fonts.FontsConfig;
import minonor.betadvisor.format.Formatter;
import minonor.betadvisor.model.Country;
import minonor.betadvisor.model.TipsterPlan;
import minonor.betadvisor.model.User;

public class TipsterPlanCartItemRenderer {
  
  public static View render(TipsterPlan plan, View convertView, User user, List<Country> countries,
      final FontsConfig fontsConfig, final Formatter formatter, Context context) {

    final LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Each call inflates its own row, so no earlier view is reused.
    View v = vi.inflate(R.layout.cart_item_tipster_plan, null);

    final ImageView tipsterAvatar = (ImageView) v.findViewById(R.id.tipster_avatar);
    final String photoUrl = plan.getTipsterPhoto();
    // The avatar is only requested for a non-empty URL. While it loads and on failure the default
    // avatar drawable is shown, and the corners are rounded by 10.
    if (Strings.isNotEmpty(photoUrl)) {
      Picasso.with(context)
             .load(photoUrl).placeholder(R.drawable.avatar).error(R.drawable.avatar)
             .transform(Bitmaps.roundCornersTransformation(10)).fit().into(tipsterAvatar);
    }
    
    final TextView tipsterLevel = (TextView) v.findViewById(R.id.tipster_level);
    tipsterLevel.setTypeface(fontsConfig.getTitleFont());
    tipsterLevel.setText(plan.getTipsterLevel());    
    
    final TextView tipsterFullname = (TextView) v.findViewById(R.id.tipster_fullname);
    tipsterFullname.setTypeface(fontsConfig.getTitleFont());
    tipsterFullname.setText(plan.getTipsterFullName());     
   
    return v;
  }  
  
}
