/*
 * Binds one tipster's data to views that already exist under a given root: rank, sport icon, star
 * rating, name, avatar, level, recent results, summary stats and a profit chart. The constructor
 * looks up every child view once and creates a StatsChartRenderer that plots each Stat's profit.
 * render() then runs the basic info, last tips, chart and stats steps in that order, and each step
 * can also be called by itself. Rank and the select listener are only read in renderBasicInfo, so
 * their setters must run before it.
 */
package minonor.betadvisor.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.fennozo.util.Bitmaps;
import it.fennozo.util.Path;
import it.fennozo.util.Res;
import it.fennozo.util.Strings;

import java.util.List;

import minonor.betadvisor.R;
import minonor.betadvisor.fonts.FontsConfig;
import minonor.betadvisor.format.Formatter;
import minonor.betadvisor.model.LastTip;
import minonor.betadvisor.model.Stat;
import minonor.betadvisor.model.Tipster;

public class TipsterRenderer {

  /**
   * Upper bound for the star count and for the rating value itself.
   */
  private static final double MAX_RATING = 5.;
  
  private View root;
  
  private Tipster tipster;

  private FontsConfig fontsConfig;
  
  private Formatter formatter;
  
  private Context context;
  
  private StatsChartRenderer chartRenderer;

  private OnTipsterSelectListener onTipsterSelectListener;
  
  /**
   * Zero until setTipsterRank is called, and zero or below hides the rank label.
   */
  private int tipsterRank;
  
  private TextView rankText;
  
  private ImageView sportImage;
  
  private LinearLayout ratingBar;
  
  private TextView fullnameText;
  
  private ImageView avatarImage;
  
  private TextView levelText;
  
  private TextView lastTipsText;

  private LinearLayout lastTipsBar;
  
  private TextView yieldRateText;
  
  private TextView profitText;
  
  private TextView winRateText;
  
  private TextView tipsNoText;
  
  private TextView averageOddsText;
  
  public TipsterRenderer(View root, Tipster tipster, FontsConfig fontsConfig, Formatter formatter, Context context) {
    super();
    this.root = root;
    this.tipster = tipster;
    this.fontsConfig = fontsConfig;
    this.formatter = formatter;
    this.context = context;
    // The views must be found before any render method runs, because each one writes straight into
    // these fields.
    findViews();
    
    // The chart reads the profit of each entry in the tipster's stats list.
    this.chartRenderer = new StatsChartRenderer(root, tipster.getStats(), fontsConfig, context, new Stat.ValueProvider() {
      @Override
      public double getValue(Stat stat) {
        return stat.getProfit();
      }
    });
  }

  protected void findViews() {
    rankText = (TextView) root.findViewById(R.id.tipster_rank);
    sportImage = (ImageView) root.findViewById(R.id.tipster_sport);
    ratingBar = (LinearLayout) root.findViewById(R.id.tipster_rating);
    fullnameText = (TextView) root.findViewById(R.id.tipster_fullname);
    avatarImage = (ImageView) root.findViewById(R.id.tipster_avatar);
    levelText = (TextView) root.findViewById(R.id.tipster_level);
    lastTipsText = (TextView) root.findViewById(R.id.tipster_last_tips_label);
    lastTipsBar = (LinearLayout) root.findViewById(R.id.tipster_last_tips_bar);
    
    yieldRateText = (TextView) root.findViewById(R.id.tipster_yield_rate);
    profitText = (TextView) root.findViewById(R.id.tipster_profit_uts);
    winRateText = (TextView) root.findViewById(R.id.tipster_win_rate);
    tipsNoText = (TextView) root.findViewById(R.id.tipster_number_of_tips);
    averageOddsText = (TextView) root.findViewById(R.id.tipster_average_odds);
  }
  
  public void render() {
    renderBasicInfo();    
    renderLastTips();
    renderChart();
    renderStats();
  }
  
  public void renderBasicInfo() {
    if (tipsterRank > 0) {
      rankText.setVisibility(View.VISIBLE);
      rankText.setTypeface(fontsConfig.getTitleFont());
      // The rank number is underlined across its whole length, so 12 is shown as an underlined
      // "12".
      final SpannableString spannableRank = new SpannableString(Integer.toString(tipsterRank));
      spannableRank.setSpan(new UnderlineSpan(), 0, spannableRank.length(), 0);
      rankText.setText(spannableRank);
    } else {
      rankText.setVisibility(View.GONE);
    }

    if (tipster.getSport() != null) {
      // Hyphens become underscores to form the drawable name, the same rule the cart rows use.
      final String drawableName = tipster.getSport().getSlug().replace("-", "_");    
      final int resDrawable = Res.id(context, String.format("@drawable/%s", drawableName));
      if (resDrawable > 0) {
        sportImage.setImageResource(resDrawable);
      }
    }
    
    renderRating();
    
    fullnameText.setTypeface(fontsConfig.getTitleFont());
    fullnameText.setText(tipster.getFullName());
    
    if (Strings.isNotEmpty(tipster.getPhoto())) {
      final String photoFilename = Path.filename(tipster.getPhoto());
      // Only the file name of the stored photo path is kept. It is put into the URL template
      // string resource, and the corners are rounded by 20.
      final String photoUrl = String.format(context.getString(R.string.bet_advisor_photo_url), photoFilename);
      Picasso.with(context)
             .load(photoUrl).placeholder(R.drawable.avatar).error(R.drawable.avatar)
             .transform(Bitmaps.roundCornersTransformation(20)).fit().into(avatarImage);
    }
    
    levelText.setTypeface(fontsConfig.getTitleFont());
    levelText.setText(tipster.getLevel());
    
    // A listener set after this point is not attached until renderBasicInfo runs again. A null
    // listener leaves any earlier click handler on the root in place.
    if (onTipsterSelectListener != null) {
      root.setClickable(true);
      root.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onTipsterSelectListener.onTipsterSelect(tipster.getId(), tipsterRank);
        }
      });
    }
  }
  
  private void renderRating() {
    // Clearing first lets this run again without piling up stars.
    ratingBar.removeAllViews();
    
    // Values above 5 are capped. With 3.5, fullRating is 3 and the rating is above it, so stars 1
    // to 3 are filled, star 4 is half and star 5 is empty. Any fraction counts as a half star, so
    // 3.1 is drawn the same way as 3.5.
    final double rating = Math.min(tipster.getRating(), MAX_RATING); 
    final int fullRating = (int) rating;
    final boolean hasHalfRating;
    final int decimalPart = (int) (rating - fullRating);
    if (rating > fullRating) {
      hasHalfRating = true;
    } else {
      hasHalfRating = false;
    }

    // Always adds five images, one per possible star, each with a 4-pixel left margin and centered
    // vertically.
    for (int start = 1; start <= MAX_RATING; start++) {
      final int resDrawable;      
      if (start <= fullRating) {
        resDrawable = R.drawable.star_filled;
      } else if (hasHalfRating && start == fullRating + 1) {
        resDrawable = R.drawable.star_half;
      } else {
        resDrawable = R.drawable.star_empty;
      }
      
      final ImageView img = new ImageView(context);
      final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      layoutParams.setMargins(4, 0, 0, 0);
      layoutParams.gravity = Gravity.CENTER_VERTICAL;
      img.setLayoutParams(layoutParams);
      img.setImageResource(resDrawable);
      ratingBar.addView(img);
    }
  }
  
  public void renderLastTips() {
    lastTipsText.setTypeface(fontsConfig.getTitleFont());

    // Old result icons are removed so that running this again replaces them.
    lastTipsBar.removeAllViews();
    
    final List<LastTip> lastTips = tipster.getLastTips();
    // A null or empty list leaves the bar empty. Otherwise each result adds one icon, in list
    // order.
    if (lastTips != null && !lastTips.isEmpty()) {
      for (final LastTip lastTip : lastTips) {
        final String result = lastTip.getResult();
        int resDrawable;
        switch (result) {
          case "w":
            resDrawable = R.drawable.tip_w;
            break;
          case "hw":
            resDrawable = R.drawable.tip_hw;
            break;
          case "l":
            resDrawable = R.drawable.tip_l;
            break;
          case "hl":
            resDrawable = R.drawable.tip_hl;
            break;
          // "v" and every code not listed above share the same icon.
          case "v":
          default:
            resDrawable = R.drawable.tip_v;
        }

        final ImageView resultImage = new ImageView(context);
        final LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageLayoutParams.setMargins(4, 0, 0, 0);
        imageLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        resultImage.setLayoutParams(imageLayoutParams);
        resultImage.setImageResource(resDrawable);
        lastTipsBar.addView(resultImage);                
      }           
    }
  }
  
  public void renderStats() {
    yieldRateText.setTypeface(fontsConfig.getTitleFont());
    // Yield and win rate go through the plain number format, while profit uses the currency format
    // with a sign.
    yieldRateText.setText(formatter.formatDouble(tipster.getYieldRate()));

    profitText.setTypeface(fontsConfig.getTitleFont());
    profitText.setText(formatter.formatCurrencyWithSign(tipster.getProfit()));

    winRateText.setTypeface(fontsConfig.getTitleFont());
    winRateText.setText(formatter.formatDouble(tipster.getWinRate()));

    tipsNoText.setTypeface(fontsConfig.getTitleFont());
    // The tip count is shown as a plain integer with no formatting.
    tipsNoText.setText(Integer.toString(tipster.getNumberOfTips()));

    averageOddsText.setTypeface(fontsConfig.getTitleFont());
    averageOddsText.setText(tipster.getAverageOdds());
  }
  
  public void renderChart() {
    chartRenderer.render();
  }

  public void setOnTipsterSelectListener(OnTipsterSelectListener onTipsterSelectListener) {
    this.onTipsterSelectListener = onTipsterSelectListener;
  }
  
  public void setTipsterRank(int tipsterRank) {
    this.tipsterRank = tipsterRank;
  }
}
