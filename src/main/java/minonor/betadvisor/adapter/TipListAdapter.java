/*
 * Renders a list of betting tips as list rows, building a new row view on every getView call from
 * the tip data and the adapter's fields. Each row takes one of two layouts: a locked layout with
 * product selection and a buy button when tip.isCanAccess() is false, or an unlocked layout with
 * results, comments, bet details and a bet footer. Per-tip UI state (the chosen product and
 * whether comments are expanded) lives in maps keyed by Tip, because the row views are rebuilt
 * each time. setCountries must be given a non-null list before rows are drawn. setBankrolls must
 * be given one before a userOnly row without a bet is drawn. Every listener is optional; a click
 * with no listener set does nothing.
 */
package minonor.betadvisor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.fennozo.util.BaselineShiftSpan;
import it.fennozo.util.Bitmaps;
import it.fennozo.util.Dates;
import it.fennozo.util.Res;
import it.fennozo.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import minonor.betadvisor.R;
import minonor.betadvisor.activity.SelectProductFragment;
import minonor.betadvisor.fonts.FontsConfig;
import minonor.betadvisor.format.Formatter;
import minonor.betadvisor.model.Bankroll;
import minonor.betadvisor.model.Country;
import minonor.betadvisor.model.Currency;
import minonor.betadvisor.model.Product;
import minonor.betadvisor.model.SortOption;
import minonor.betadvisor.model.Tip;
import minonor.betadvisor.model.TipSortField;
import minonor.betadvisor.model.User;
import minonor.betadvisor.ui.OnProductBuyListener;
import minonor.betadvisor.ui.OnTipsterSelectListener;

public class TipListAdapter extends BaseAdapter {
	
	/**
	 * Patterns for Dates.format: DATE and TIME build the publication note, and DATETIME formats
	 * the event date line.
	 */
	protected static final String DATE_PATTERN = "dd MMMM yyyy";
	protected static final String TIME_PATTERN = "HH:mm";
	protected static final String DATETIME_PATTERN = "MMMM dd, yyyy - HH:mm";
	
	/**
	 * Receives bet actions from rows. onBetTip gets the tip with the bankroll picked by
	 * getTipBankroll, which may be null.
	 */
	public interface OnBetTipListener {
		
		void onBetTip(Tip tip, Bankroll bankroll);
		void onCancelBet(Tip tip);
		
	}
	
	/**
	 * Id of the tip drawn with a shadow background and a "new" badge. It is compared with
	 * tip.getId().equals, so every tip must have a non-null id.
	 */
	protected String newTipId;
	/**
	 * Read in getView only. The setter does not notify, so a change shows only on rows built
	 * afterwards.
	 */
	protected boolean showTipsterInfo = true;
	/**
	 * Decides the footer of an accessible tip with no bet: true shows the bet button, false shows
	 * the empty footer.
	 */
	protected boolean userOnly = false;
	protected User user;
	protected Context context;
	protected FragmentManager fragmentManager;
	protected FontsConfig fontsConfig;
	protected Formatter formatter;
	protected List<Country> countries;
	protected List<Bankroll> bankrolls;
	protected OnProductBuyListener onBuyListener;
	protected OnBetTipListener onBetListener;
	protected OnTipsterSelectListener onTipsterSelectListener;
	protected List<Tip> tips = new ArrayList<Tip>();
	/**
	 * Product chosen for each locked tip; the buy button reads it. clear and setTips do not remove
	 * entries.
	 */
	protected Map<Tip, Product> selectedProducts = new HashMap<Tip, Product>();
	/**
	 * Expanded flag for each tip's comments; a missing entry means collapsed. Rows are rebuilt, so
	 * the state must live here.
	 */
	protected Map<Tip, Boolean> expandedComments = new HashMap<Tip, Boolean>();
	
	public TipListAdapter(String newTipId, 
							User user,
							FontsConfig fontsConfig, 
							Formatter formatter, 
							FragmentManager fragmentManager, 
							Context context) {
		this.newTipId = newTipId;
		this.user = user;
		this.fontsConfig = fontsConfig;
		this.formatter = formatter;
		this.fragmentManager = fragmentManager;
		this.context = context;
	}
	
	/**
	 * A null option does nothing. Only EVENT_DATE sets the compared values. Any other field leaves
	 * both values at 0, so the stable Collections.sort keeps the current order. Example: event
	 * times 1000 and 2000 ms compare as -1 in ascending order and +1 after negation for
	 * descending.
	 */
	public void sortBy(final SortOption<TipSortField> sortOption) {
		if (sortOption != null) {
			
			Collections.sort(tips, new Comparator<Tip>() {
				@Override
				public int compare(Tip lhs, Tip rhs) {
					
					double numValue1 = 0;
					double numValue2 = 0;

					switch (sortOption.getField()) {
						case EVENT_DATE:
							numValue1 = lhs.getEventDate().getTime();
							numValue2 = rhs.getEventDate().getTime();
						break;
					}
					
					int result = Double.compare(numValue1, numValue2);
					
					if (!sortOption.isAsc()) {
						result = -result;
					}
					
					return result;
					
				}
			});
			
			// Redraws the rows in their new order.
			notifyDataSetChanged();

		}
	}
	
	@Override
	public int getCount() {
		return tips.size();
	}

	@Override
	public Object getItem(int position) {
		return tips.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, not the tip, so after sorting the same id can refer to a
		// different tip.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A fresh row is inflated on every call and convertView is ignored, so nothing from an
		// earlier row carries over. All state must come from the fields and maps.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.fragment_tip_item, null);
		
		final Tip tip = tips.get(position);
		
		// Marks the row as new when its id matches newTipId; this sets both the background and the
		// badge below.
		boolean newTip = tip.getId().equals(newTipId);
		
		View tipContainer = view.findViewById(R.id.tip_container);
		
		if (newTip) {
			tipContainer.setBackgroundResource(R.drawable.tip_item_with_shadow_bg);
		} else {
			tipContainer.setBackgroundResource(R.drawable.tip_item_bg);
		}
		
		View tipsterInfo = view.findViewById(R.id.tipster_info);
		
		if (showTipsterInfo) {
			
			tipsterInfo.setVisibility(View.VISIBLE);
			
			tipsterInfo.setClickable(true);
			// A click reports the tip's tipster id with a fixed second argument of 0.
			tipsterInfo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onTipsterSelectListener != null) {
						onTipsterSelectListener.onTipsterSelect(tip.getTipsterId(), 0);
					}
				}
			});
			
			ImageView tipsterAvatar = (ImageView) view.findViewById(R.id.tipster_avatar);
			
			// The avatar is loaded only when a photo URL is present; otherwise the layout's own
			// image stays. Picasso shows the avatar drawable while loading and on error, rounds
			// the corners with radius 10, and fits the image to the view.
			if (Strings.isNotEmpty(tip.getTipsterPhoto())) {
				
				Picasso
					.with(context)
						.load(tip.getTipsterPhoto())
							.placeholder(R.drawable.avatar)
							.error(R.drawable.avatar)
							.transform(Bitmaps.roundCornersTransformation(10))
							.fit()
						.into(tipsterAvatar);

			}
			
			TextView tipsterLevel = (TextView) view.findViewById(R.id.tipster_level);
			tipsterLevel.setTypeface(fontsConfig.getTitleFont());
			tipsterLevel.setText(tip.getTipsterLevel());
			
			TextView tipsterFullname = (TextView) view.findViewById(R.id.tipster_fullname);
			tipsterFullname.setTypeface(fontsConfig.getTitleFont());
			tipsterFullname.setText(tip.getTipsterFullName());
			
			ImageView badgeNew = (ImageView) view.findViewById(R.id.badge_new);
			// INVISIBLE rather than GONE, so the header keeps the same layout whether or not the
			// tip is new.
			badgeNew.setVisibility(newTip ? View.VISIBLE : View.INVISIBLE);

		} else {
			tipsterInfo.setVisibility(View.GONE);
		}
		
		ImageView sportImage = (ImageView) view.findViewById(R.id.sport_image);
		TextView sportText = (TextView) view.findViewById(R.id.sport_text);
		sportText.setTypeface(fontsConfig.getContentFont());
		
		String sportName = "";
		
		if (tip.getSport() != null) {
			
			// The drawable name comes from the sport slug with dashes turned into underscores,
			// because resource names cannot contain dashes. For example "ice-hockey" looks up
			// @drawable/ice_hockey. When no drawable is found, the id is not positive and the
			// layout's image is kept.
			String sportSlug = tip.getSport().getSlug().replace("-", "_");
			
			int sportResId = Res.id(context, String.format("@drawable/%s", sportSlug));
			
			if (sportResId > 0) {
				sportImage.setImageResource(sportResId);
			}

			// The context name is appended after " - " when present, for example "Tennis - ATP".
			// Without a sport, the text is empty.
			sportName = tip.getSport().getName(); 
			
			if (tip.getContext() != null) {
				sportName += " - " + tip.getContext().getName();
			}
			
		}
		
		sportText.setText(sportName);
		
		ImageView countryImage = (ImageView) view.findViewById(R.id.country_image);
		
		int countryResId = 0;
		Country country = getTipCountry(tip);
		
		if (country != null) {
			
			String countryCode = country.getCode();
			// The flag drawable is "flag_" plus the lowercased country code, e.g. "IT" becomes
			// flag_it. If there is no country or no such drawable, the image is hidden entirely.
			String countrySlug = "flag_" + countryCode.toLowerCase();
			
			countryResId = Res.id(context, String.format("@drawable/%s", countrySlug));
			
		}
		
		if (countryResId > 0) {
			countryImage.setImageResource(countryResId);
		} else {
			countryImage.setVisibility(View.GONE);
		}
		
		TextView eventName = (TextView) view.findViewById(R.id.event_name);
		eventName.setTypeface(fontsConfig.getTitleFont());
		eventName.setText(tip.getEventName());
		
		TextView eventDate = (TextView) view.findViewById(R.id.event_date);
		eventDate.setTypeface(fontsConfig.getContentFont());
		eventDate.setText(Dates.format(tip.getEventDate(), DATETIME_PATTERN));
		
		// All optional sections start hidden. The branches below switch on only the ones that
		// apply to this tip.
		View profitRow = view.findViewById(R.id.profit_row);
		profitRow.setVisibility(View.GONE);
		
		View resultRow = view.findViewById(R.id.result_row);
		resultRow.setVisibility(View.GONE);

		final ImageView commentsSwitcher = (ImageView) view.findViewById(R.id.comments_switcher);
		commentsSwitcher.setVisibility(View.GONE);

		View details = view.findViewById(R.id.details);
		details.setVisibility(View.GONE);
		
		View footerBuy = view.findViewById(R.id.footer_buy);
		footerBuy.setVisibility(View.GONE);
		
		View footerBet = view.findViewById(R.id.footer_bet);
		footerBet.setVisibility(View.GONE);

		View footerMyBet = view.findViewById(R.id.footer_my_bet);
		footerMyBet.setVisibility(View.GONE);
		
		View footerNone = view.findViewById(R.id.footer_none);
		footerNone.setVisibility(View.GONE);
		
		// An accessible tip shows results, comments and details; otherwise the locked branch shows
		// the buy footer.
		if (tip.isCanAccess()) {
			
			if (tip.getResult() != null) {
			
				// A profit of exactly 0 hides the profit row, while the result row is still shown.
				if (tip.getProfit() != 0) {
			
					profitRow.setVisibility(View.VISIBLE);
					
					TextView profitLabel = (TextView) view.findViewById(R.id.profit_label);
					profitLabel.setTypeface(fontsConfig.getContentFont());
					
					TextView profitValue = (TextView) view.findViewById(R.id.profit_value);
					profitValue.setTypeface(fontsConfig.getContentFont());
					profitValue.setText(formatter.formatCurrency(tip.getProfit()) + " UTS");
			
				}
				
				resultRow.setVisibility(View.VISIBLE);
				
				TextView resultLabel = (TextView) view.findViewById(R.id.result_label);
				resultLabel.setTypeface(fontsConfig.getContentFont());
				
				ImageView resultIcon = (ImageView) view.findViewById(R.id.result_icon);
				
				int result = R.drawable.tip_v;
		
				// Result codes map to icons: w, hw, l, hl. "v" and any unknown code fall back to
				// tip_v. getResult is known to be non-null here, so the switch cannot throw.
				switch (tip.getResult()) {
					
					case "w":
						result = R.drawable.tip_w;
					break;
					
					case "hw":
						result = R.drawable.tip_hw;
					break;
					
					case "l":
						result = R.drawable.tip_l;
					break;
					
					case "hl":
						result = R.drawable.tip_hl;
					break;
					
					case "v":
					default:
						result = R.drawable.tip_v;
					break;
				
				}
				
				resultIcon.setImageResource(result);
				
			}
			
			commentsSwitcher.setVisibility(View.VISIBLE);
			
			final View comments = view.findViewById(R.id.comments);
			
			// Applies the stored expanded state without toggling it. Only a click on the switcher
			// flips the state and stores it.
			updateComments(tip, comments, commentsSwitcher);
			
			commentsSwitcher.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					updateComments(tip, comments, commentsSwitcher, true);
				}
			});
			
			details.setVisibility(View.VISIBLE);

			TextView prematchCommentLabel = (TextView) view.findViewById(R.id.prematch_comment_label);
			prematchCommentLabel.setTypeface(fontsConfig.getContentFont());
			
			if (tip.getPublicationDate() != null) {
				
				String date = Dates.format(tip.getPublicationDate(), DATE_PATTERN);
				String time = Dates.format(tip.getPublicationDate(), TIME_PATTERN);
				
				String chunk1 = context.getString(R.string.tip_prematch_comment).toUpperCase();
				String chunk2 = context.getString(R.string.tip_published_note, date, time);
				
				// The label is uppercased. The spans run from the end of the label to the end of
				// the text, so " - " and the publication note appear at 70% size in italics while
				// the label stays normal.
				SpannableString note = new SpannableString(chunk1 + " - " + chunk2);
				note.setSpan(new RelativeSizeSpan(0.7f), chunk1.length(), note.length(), 0);
				note.setSpan(new StyleSpan(Typeface.ITALIC), chunk1.length(), note.length(), 0);

				prematchCommentLabel.setText(note);
				
			} else {
				prematchCommentLabel.setText(R.string.tip_prematch_comment);
			}

			TextView prematchCommentValue = (TextView) view.findViewById(R.id.prematch_comment_value);
			prematchCommentValue.setTypeface(fontsConfig.getContentFont());
			prematchCommentValue.setText(tip.getPreview());
			
			
			TextView postmatchCommentLabel = (TextView) view.findViewById(R.id.postmatch_comment_label);
			TextView postmatchCommentValue = (TextView) view.findViewById(R.id.postmatch_comment_value);
			
			// The post-match label and value appear only when an analysis text is present.
			if (Strings.isNotEmpty(tip.getAnalysis())) {
				
				postmatchCommentLabel.setVisibility(View.VISIBLE);
				postmatchCommentLabel.setTypeface(fontsConfig.getContentFont());

				postmatchCommentValue.setVisibility(View.VISIBLE);
				postmatchCommentValue.setTypeface(fontsConfig.getContentFont());
				postmatchCommentValue.setText(tip.getAnalysis());
				
			} else {
				
				postmatchCommentLabel.setVisibility(View.GONE);
				postmatchCommentValue.setVisibility(View.GONE);
				
			}
						
			TextView betOnLabel = (TextView) view.findViewById(R.id.bet_on_label);
			betOnLabel.setTypeface(fontsConfig.getContentFont());
			
			TextView betOnValue = (TextView) view.findViewById(R.id.bet_on_value);
			betOnValue.setTypeface(fontsConfig.getContentFont());
			betOnValue.setText(tip.getBetOn());
			
			TextView typeLabel = (TextView) view.findViewById(R.id.type_label);
			typeLabel.setTypeface(fontsConfig.getContentFont());

			TextView typeValue = (TextView) view.findViewById(R.id.type_value);
			typeValue.setTypeface(fontsConfig.getContentFont());

			String type = tip.getType();
			
			// The line is appended after a space when present, e.g. a type with line "-1.5" shows
			// as type + " -1.5".
			if (Strings.isNotEmpty(tip.getLine())) {
				
				type += " " + tip.getLine();
				
			}
			
			typeValue.setText(type);
			
			TextView oddsLabel = (TextView) view.findViewById(R.id.odds_label);
			oddsLabel.setTypeface(fontsConfig.getContentFont());

			TextView oddsValue = (TextView) view.findViewById(R.id.odds_value);
			oddsValue.setTypeface(fontsConfig.getContentFont());
			oddsValue.setText(tip.getOdds());

			TextView notUnderLabel = (TextView) view.findViewById(R.id.not_under_label);
			notUnderLabel.setTypeface(fontsConfig.getContentFont());

			TextView notUnderValue = (TextView) view.findViewById(R.id.not_under_value);
			notUnderValue.setTypeface(fontsConfig.getContentFont());
			notUnderValue.setText(tip.getBetNotUnder());

			TextView stakeLabel = (TextView) view.findViewById(R.id.stake_label);
			stakeLabel.setTypeface(fontsConfig.getContentFont());
			
			TextView stakeValue = (TextView) view.findViewById(R.id.stake_value);
			stakeValue.setTypeface(fontsConfig.getContentFont());
			// The stake is shown with a " %" suffix.
			stakeValue.setText(tip.getStake() + " %");

			TextView bookmakerLabel = (TextView) view.findViewById(R.id.bookmaker_label);
			bookmakerLabel.setTypeface(fontsConfig.getContentFont());

			TextView bookmakeValue = (TextView) view.findViewById(R.id.bookmaker_value);
			bookmakeValue.setTypeface(fontsConfig.getContentFont());
			bookmakeValue.setText(tip.getBookmaker());

			TextView bestOddsLabel = (TextView) view.findViewById(R.id.best_odds_label);
			bestOddsLabel.setTypeface(fontsConfig.getContentFont());

			TextView bestOddsValue = (TextView) view.findViewById(R.id.best_odds_value);
			bestOddsValue.setTypeface(fontsConfig.getContentFont());
			
			// Exactly one footer is shown for an accessible tip: the user's bet if one exists,
			// else the bet button in userOnly mode, else the empty footer.
			if (tip.getBet() != null) {
				
				footerMyBet.setVisibility(View.VISIBLE);
				
				TextView myBetOddsLabel = (TextView) view.findViewById(R.id.my_bet_odds_label);
				myBetOddsLabel.setTypeface(fontsConfig.getContentFont());

				TextView myBetOddsValue = (TextView) view.findViewById(R.id.my_bet_odds_value);
				myBetOddsValue.setTypeface(fontsConfig.getContentFont());
				myBetOddsValue.setText(tip.getBet().getOdds());
				
				TextView myBetStakeLabel = (TextView) view.findViewById(R.id.my_bet_stake_label);
				myBetStakeLabel.setTypeface(fontsConfig.getContentFont());

				TextView myBetStakeValue = (TextView) view.findViewById(R.id.my_bet_stake_value);
				myBetStakeValue.setTypeface(fontsConfig.getContentFont());

				String betStake = formatter.formatStake(tip.getBet().getStake());
				
				// The stake is prefixed with the currency symbol only when the user has a currency
				// matching the bet's currency id. Otherwise the bare formatted number is shown.
				Currency betCurrency = user.getCurrencyById(tip.getBet().getCurrencyId());
				
				if (betCurrency != null) {
					betStake = betCurrency.getSymbol() + betStake;
				}
				
				myBetStakeValue.setText(betStake);
				
				TextView myBetBookmakerLabel = (TextView) view.findViewById(R.id.my_bet_bookmaker_label);
				myBetBookmakerLabel.setTypeface(fontsConfig.getContentFont());

				TextView myBetBookmakerValue = (TextView) view.findViewById(R.id.my_bet_bookmaker_value);
				myBetBookmakerValue.setTypeface(fontsConfig.getContentFont());
				myBetBookmakerValue.setText(tip.getBet().getBookmakerName());
				
				View myBetProfit = view.findViewById(R.id.my_bet_profit);
				
				TextView myBetProfitLabel = (TextView) view.findViewById(R.id.my_bet_profit_label);
				TextView myBetProfitValue = (TextView) view.findViewById(R.id.my_bet_profit_value);
				
				// A zero profit uses INVISIBLE, so the footer keeps its height either way.
				if (tip.getBet().getProfit() != 0) {
					
					myBetProfit.setVisibility(View.VISIBLE);
					
					myBetProfitLabel.setTypeface(fontsConfig.getContentFont());
					
					myBetProfitValue.setTypeface(fontsConfig.getContentFont());
					myBetProfitValue.setText(formatter.formatCurrency(tip.getBet().getProfit()) + " UTS");

				} else {
					myBetProfit.setVisibility(View.INVISIBLE);
				}
				
				
			} else if (userOnly) {
				
				footerBet.setVisibility(View.VISIBLE);
				
				TextView betButtonText = (TextView) view.findViewById(R.id.bet_button_text);
				betButtonText.setTypeface(fontsConfig.getTitleFont());
				
				// The bankroll is chosen once, when the row is built, and captured by the click
				// listener. Later calls to setBankrolls affect only rows built afterwards.
				final Bankroll bankroll = getTipBankroll(tip);
				
				View betButton = view.findViewById(R.id.bet_button);
				betButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (onBetListener != null) {
							onBetListener.onBetTip(tip, bankroll);
						}
					}
				});
				
			} else {
				footerNone.setVisibility(View.VISIBLE);
			}
			
		} else {
			
			footerBuy.setVisibility(View.VISIBLE);
			
			final Button selectButton = (Button) view.findViewById(R.id.select_button);
			final Button buyButton = (Button) view.findViewById(R.id.buy_button);
			
			// The tip itself comes first, followed by any tipster plans. The same list feeds the
			// selection dialog and the buy callback.
			final List<Product> products = new ArrayList<Product>();
			products.add(tip);
			if (tip.getTipsterPlans() != null && !tip.getTipsterPlans().isEmpty()) {
				products.addAll(tip.getTipsterPlans());
			}
			
			selectButton.setTypeface(fontsConfig.getContentFont());
			selectButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Picking a product in the dialog calls selectProduct, which stores the choice
					// and updates the button texts of this row.
					SelectProductFragment f = SelectProductFragment.getInstance(products, new SelectProductFragment.OnSelectProductListener() {
						@Override
						public void onSelectProduct(Product product) {
							selectProduct(tip, product, selectButton, buyButton);
						}
					}, user, formatter);
					f.show(fragmentManager, "products");
				}
			});
			
			buyButton.setTypeface(fontsConfig.getContentFont());
			buyButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {

					if (onBuyListener != null) {
						// A buy is sent only when a product has been selected for this tip. The
						// line after the listeners preselects the tip itself, so a selection is
						// normally present.
						Product selectedProduct = selectedProducts.get(tip);
						if (selectedProduct != null) {
							onBuyListener.onBuyProduct(selectedProduct, products);
						}
					}
					
				}
			});
			
			// Selects the tip itself as the default product. This runs on every rebuild of the
			// row, so an earlier choice from the dialog is replaced.
			selectProduct(tip, tip, selectButton, buyButton);
			
		}

		return view;
	}
	
	private void updateComments(Tip tip, View comments, ImageView commentsSwitcher) {
		updateComments(tip, comments, commentsSwitcher, false);
	}
	
	/**
	 * A missing map entry means collapsed. With switchSate true, the flag is flipped and stored,
	 * so later rebuilds of the row keep it. The icon shows collapse when expanded and expand when
	 * collapsed.
	 */
	private void updateComments(Tip tip, View comments, ImageView commentsSwitcher, boolean switchSate) {
		
		Boolean expand = expandedComments.get(tip);
		
		if (expand == null) {
			expand = false;
		}
		
		if (switchSate) {
			expand = !expand;
			expandedComments.put(tip, expand);
		}
			
		if (expand) {
				
			commentsSwitcher.setImageResource(R.drawable.collapse);
			comments.setVisibility(View.VISIBLE);
	
		} else  {
			
			commentsSwitcher.setImageResource(R.drawable.expand);
			comments.setVisibility(View.GONE);

		}
		
	}
	
	/**
	 * Stores the choice for the buy button and shows the product description on the select button.
	 */
	private void selectProduct(Tip tip, Product product, Button selectButton, Button buyButton) {
		
		selectedProducts.put(tip, product);

		selectButton.setText(product.getDescription(context));
		buyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cart, 0);
		
		// The price is asked for in the user's currency code. A positive price is shown as the
		// currency symbol, or the code when the user has no currency object, followed by the
		// formatted amount. A price of 0 or less shows the uppercased "free" string.
		double price = product.getPrice(user.getCurrencyCode());
		
		String priceChunk;
		
		if (price > 0) {
			
			Currency currency = user.getCurrency();
			
			priceChunk = currency != null ? currency.getSymbol() : user.getCurrencyCode();
			priceChunk += formatter.formatCurrency(price);
			
		} else {
			priceChunk = context.getString(R.string.free).toUpperCase();
		}
		
		// The separator is part of priceChunk, so the size and bold spans cover it as well.
		priceChunk += " | ";
		
		String addChunk = context.getString(R.string.add).toUpperCase();
		
		// The price part and separator are enlarged 1.3 times and made bold. The uppercased "add"
		// text after them is shifted by a baseline span of 0.25.
		SpannableString text = new SpannableString(priceChunk + addChunk);
		text.setSpan(new RelativeSizeSpan(1.3f), 0, priceChunk.length(), 0);
		text.setSpan(new StyleSpan(Typeface.BOLD), 0, priceChunk.length(), 0);
		text.setSpan(new BaselineShiftSpan(0.25), priceChunk.length(), text.length(), 0);

		buyButton.setText(text);
		
	}

	/**
	 * Empties the list and redraws. selectedProducts and expandedComments keep their entries.
	 */
	public void clear() {
		tips.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces the contents, with a single notify coming from addTips.
	 */
	public void setTips(List<Tip> tips) {
		this.tips.clear();		
		addTips(tips);
	}
	
	/**
	 * Appends the given tips after the current ones and redraws; a null list throws.
	 */
	public void addTips(List<Tip> tips) {
		this.tips.addAll(tips);		
		notifyDataSetChanged();
	}
	
	public boolean isShowTipsterInfo() {
		return showTipsterInfo;
	}

	public void setShowTipsterInfo(boolean showTipsterInfo) {
		this.showTipsterInfo = showTipsterInfo;
	}
	
	public boolean isUserOnly() {
		return userOnly;
	}

	public void setUserOnly(boolean userOnly) {
		this.userOnly = userOnly;
	}

	public void setOnBuyListener(OnProductBuyListener onBuyListener) {
		this.onBuyListener = onBuyListener;
	}
	
	public void setOnBetListener(OnBetTipListener onBetListener) {
		this.onBetListener = onBetListener;
	}
	
	public void setOnTipsterSelectListener(OnTipsterSelectListener onTipsterSelectListener) {
		this.onTipsterSelectListener = onTipsterSelectListener;
	}

	public List<Country> getCountries() {
		return countries;
	}

	/**
	 * Must be non-null before rows are drawn, because getTipCountry calls isEmpty on it for every
	 * row.
	 */
	public void setCountries(List<Country> countries) {
		this.countries = countries;
	}

	public List<Bankroll> getBankrolls() {
		return bankrolls;
	}

	public void setBankrolls(List<Bankroll> bankrolls) {
		this.bankrolls = bankrolls;
	}

	/**
	 * Matches the tip's category slug against each country slug and returns the first match. It
	 * returns null when the list is empty, the tip has no category, or no slug matches.
	 */
	protected Country getTipCountry(Tip tip) {

		if (!countries.isEmpty() && tip.getCategory() != null) {
			
			String slug = tip.getCategory().getSlug();
			
			for (Country country : countries) {
				
				if (country.getSlug().equals(slug)) {
					return country;
				}
				
			}
			
		}
		
		return null;
		
	}
	
	/**
	 * Only enabled bankrolls count. A bankroll for the tip's tipster is returned as soon as it is
	 * found; otherwise the last enabled type-0 bankroll is returned. Example: with [A enabled type
	 * 0, B enabled for tipster t1], a t1 tip gets B and a t2 tip gets A. An empty list or no match
	 * returns null.
	 */
	protected Bankroll getTipBankroll(Tip tip) {

		if (!bankrolls.isEmpty()) {
			
			String tipsterId = tip.getTipsterId();
			Bankroll defaultBankroll = null;
			
			for (Bankroll bankroll : bankrolls) {
				
				if (bankroll.isEnabled()) {
					
					if (tipsterId.equals(bankroll.getTipsterId())) {
						return bankroll;
					}
					
					// an enabled bankroll of type 0 is the fallback when the tipster has none
					if (bankroll.getType() == 0) {
						defaultBankroll = bankroll;
					}
					
				}
				
			}
			
			return defaultBankroll;
			
		}

		return null;
		
	}
	
}
