/*
 * Shows a list of tipsters, each drawn by TipsterRenderer with its rank and, when actions are on,
 * with a button to pick a plan and a button to buy it. The plan chosen for each tipster is
 * remembered in a map, so getView restores the button texts from it when the row is rebuilt. The
 * buy button hands the remembered product and the tipster's plan list to the buy listener. sortBy
 * reorders the held list in place, and setTipsters, addTipsters and clear replace or extend it;
 * each of them then calls notifyDataSetChanged.
 */
package minonor.betadvisor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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

import it.fennozo.util.BaselineShiftSpan;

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
import minonor.betadvisor.model.Product;
import minonor.betadvisor.model.SortOption;
import minonor.betadvisor.model.Tipster;
import minonor.betadvisor.model.TipsterPlan;
import minonor.betadvisor.model.TipsterSortField;
import minonor.betadvisor.model.User;
import minonor.betadvisor.ui.OnProductBuyListener;
import minonor.betadvisor.ui.OnTipsterSelectListener;
import minonor.betadvisor.ui.TipsterRenderer;

public class TipsterListAdapter extends BaseAdapter {

	private List<Tipster> tipsters = new ArrayList<Tipster>();
	private FontsConfig fontsConfig;
	/**
	 * When false, rows use the plain layout and no plan or buy buttons are wired.
	 */
	private boolean showActions;
	private String currencySymbol;
	private User user;
	private Drawable cartDrawable;
	private Formatter formatter;
	private Context context;
	private FragmentManager fragmentManager;
	private OnProductBuyListener onBuyListener;
	private OnTipsterSelectListener onTipsterSelectListener;
	/**
	 * Keeps the product chosen for each tipster across view rebuilds; neither clear nor
	 * setTipsters removes entries.
	 */
	private Map<Tipster, Product> selectedProducts = new HashMap<Tipster, Product>();

	public TipsterListAdapter(User user, FontsConfig fontsConfig, Formatter formatter, FragmentManager fragmentManager, Context context) {
		this(user, fontsConfig, formatter, fragmentManager, true, context);
	}

	public TipsterListAdapter(User user, FontsConfig fontsConfig, Formatter formatter, FragmentManager fragmentManager, boolean showActions, Context context) {
		this.user = user;
		this.currencySymbol = user.getCurrency().getSymbol();
		this.fontsConfig = fontsConfig;
		this.formatter = formatter;
		this.fragmentManager = fragmentManager;
		this.showActions = showActions;
		this.context = context;
		this.cartDrawable = context.getResources().getDrawable(R.drawable.cart);
	}

	/**
	 * Sorts by the chosen numeric field, ascending or descending; a null option leaves the list
	 * and sends no change notice. Fields outside the three handled cases compare as equal, and
	 * Collections.sort is stable, so the current order is kept. Example: sorting by win rate
	 * descending with rates 0.4 and 0.7 gives Double.compare = -1, which is negated to 1, so the
	 * 0.7 tipster comes first.
	 */
	public void sortBy(final SortOption<TipsterSortField> sortOption) {
		if (sortOption != null) {
			Collections.sort(tipsters, new Comparator<Tipster>() {
				public int compare(Tipster lhs, Tipster rhs) {
					double lhsNum;
					double rhsNum;
					switch (sortOption.getField()) {
						case YIELD_RATE:
							lhsNum = lhs.getYieldRate();
							rhsNum = rhs.getYieldRate();
							break;
						case NUMBER_OF_TIPS:
							lhsNum = lhs.getNumberOfTips();
							rhsNum = rhs.getNumberOfTips();
							break;
						case WIN_RATE:
							lhsNum = lhs.getWinRate();
							rhsNum = rhs.getWinRate();
							break;
						default:
							lhsNum = 0.0;
							rhsNum = 0.0;
							break;
					}
					int diff = Double.compare(lhsNum, rhsNum);
					return sortOption.isAsc() ? diff : -diff;
				}
			});
			notifyDataSetChanged();
		}
	}

	public int getCount() {
		return tipsters.size();
	}

	public Object getItem(int position) {
		return tipsters.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int layoutId = showActions ? R.layout.fragment_tipster_item_with_actions : R.layout.fragment_tipster_item;
		// A new view is inflated on every call rather than reusing convertView, so the listeners
		// below always capture this position's tipster and buttons.
		View view = inflater.inflate(layoutId, null);
		final Tipster tipster = tipsters.get(position);
		TipsterRenderer tipsterRenderer = new TipsterRenderer(view, tipster, fontsConfig, formatter, context);
		tipsterRenderer.setOnTipsterSelectListener(onTipsterSelectListener);
		// The rank is the position plus one, so it follows the current sort order.
		tipsterRenderer.setTipsterRank(position + 1);
		tipsterRenderer.render();

		if (showActions) {
			final Button selectPlanButton = (Button) view.findViewById(R.id.select_plan_button);
			final Button buyPlanButton = (Button) view.findViewById(R.id.buy_plan_button);

			selectPlanButton.setTypeface(fontsConfig.getContentFont());
			selectPlanButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					SelectProductFragment productsFragment = SelectProductFragment.getInstance(tipster.getPlans(), new SelectProductFragment.OnSelectProductListener() {
						public void onSelectProduct(Product product) {
							selectProduct(tipster, product, selectPlanButton, buyPlanButton);
						}
					}, user, formatter);
					productsFragment.show(fragmentManager, "products");
				}
			});

			buyPlanButton.setTypeface(fontsConfig.getContentFont());
			buyPlanButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Does nothing until a product is remembered for this tipster, either picked
					// in the dialog or selected automatically below.
					if (onBuyListener != null) {
						Product product = selectedProducts.get(tipster);
						if (product != null) {
							onBuyListener.onBuyProduct(product, tipster.getPlans());
						}
					}
				}
			});

			// A remembered choice wins. Otherwise a single plan is selected automatically, several
			// plans show their lowest price, and a null or empty plan list puts the not-available
			// text on both buttons.
			Product selectedProduct = selectedProducts.get(tipster);
			if (selectedProduct != null) {
				selectProduct(tipster, selectedProduct, selectPlanButton, buyPlanButton);
			} else {
				if (tipster.getPlans() != null && !tipster.getPlans().isEmpty()) {
					if (tipster.getPlans().size() == 1) {
						TipsterPlan plan = tipster.getPlans().get(0);
						selectProduct(tipster, plan, selectPlanButton, buyPlanButton);
					} else {
						selectPlanButton.setText(R.string.tipster_plan_select);
						// Example: plans priced 9.5 and 4 leave minPrice at 4, shown as the
						// currency symbol plus the formatted 4; a lowest price of 0 or less shows
						// the uppercased free string instead.
						Double minPrice = null;
						for (TipsterPlan plan : tipster.getPlans()) {
							if (minPrice == null || minPrice > plan.getPrice()) {
								minPrice = plan.getPrice();
							}
						}
						String startChunk = context.getString(R.string.tipster_plan_starting_from);
						String priceChunk = minPrice > 0 ? (currencySymbol + formatter.formatCurrency(minPrice)) : context.getString(R.string.free).toUpperCase();
						SpannableString buyText = new SpannableString(startChunk + " " + priceChunk);
						// From the end of the starting-from text to the end, which takes in the
						// space and the price, the text is enlarged 1.3 times and made bold; the
						// starting-from text alone gets the baseline shift span.
						buyText.setSpan(new RelativeSizeSpan(1.3f), startChunk.length(), buyText.length(), 0);
						buyText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startChunk.length(), buyText.length(), 0);
						buyText.setSpan(new BaselineShiftSpan(0.25), 0, startChunk.length(), 0);
						buyPlanButton.setText(buyText);
					}
				} else {
					selectPlanButton.setText(R.string.tipster_plan_not_available);
					buyPlanButton.setText(R.string.tipster_plan_not_available);
				}
			}
		}

		return view;
	}

	/**
	 * Remembers the product for the tipster and rewrites both buttons. The select button shows the
	 * product description, and the buy button gets a cart icon on its right and text built from
	 * the price in the user's currency code. Example: a price of 0 gives the uppercased free
	 * string, then " | ", then the uppercased add string; the first part, separator included, is
	 * enlarged and bold.
	 */
	private void selectProduct(Tipster tipster, Product product, Button selectPlanButton, Button buyButton) {
		selectedProducts.put(tipster, product);
		selectPlanButton.setText(product.getDescription(context));
		buyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cart, 0);
		double price = product.getPrice(user.getCurrencyCode());
		String priceChunk = price > 0 ? (currencySymbol + formatter.formatCurrency(price)) : context.getString(R.string.free).toUpperCase();
		priceChunk += " | ";
		String addChunk = context.getString(R.string.add).toUpperCase();
		SpannableString buyText = new SpannableString(priceChunk + addChunk);
		buyText.setSpan(new RelativeSizeSpan(1.3f), 0, priceChunk.length(), 0);
		buyText.setSpan(new StyleSpan(Typeface.BOLD), 0, priceChunk.length(), 0);
		buyText.setSpan(new BaselineShiftSpan(0.25), priceChunk.length(), buyText.length(), 0);
		buyButton.setText(buyText);
	}

	public void clear() {
		tipsters.clear();
		notifyDataSetChanged();
	}

	/**
	 * Clears the list, then appends through addTipsters, so only one change notice is sent.
	 */
	public void setTipsters(List<Tipster> tipsters) {
		this.tipsters.clear();
		addTipsters(tipsters);
	}

	public void addTipsters(List<Tipster> tipsters) {
		this.tipsters.addAll(tipsters);
		notifyDataSetChanged();
	}

	public void setOnBuyListener(OnProductBuyListener onBuyListener) {
		this.onBuyListener = onBuyListener;
	}

	public void setOnTipsterSelectListener(OnTipsterSelectListener onTipsterSelectListener) {
		this.onTipsterSelectListener = onTipsterSelectListener;
	}

}
