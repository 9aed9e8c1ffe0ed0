/*
 * Lists shopping cart items, letting each item's Product build its own row view and then adding
 * shared wiring to it: a tipster click, a cancel button, a description button that can open a
 * product picker, and a price label. Tipster and cancel wiring happen only if their listener was
 * set before the row is built, while the product-change listener is checked at click time.
 * setItems() replaces the list and refreshes, but setCountries() only stores the list, so
 * countries must be set before items for rows to receive them. countries stays null until set and
 * is passed to renderProduct as it is.
 */
package minonor.betadvisor.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import minonor.betadvisor.R;
import minonor.betadvisor.activity.SelectProductFragment;
import minonor.betadvisor.fonts.FontsConfig;
import minonor.betadvisor.format.Formatter;
import minonor.betadvisor.model.Country;
import minonor.betadvisor.model.Currency;
import minonor.betadvisor.model.Product;
import minonor.betadvisor.model.ShoppingCartItem;
import minonor.betadvisor.model.User;
import minonor.betadvisor.ui.OnTipsterSelectListener;

public class CartItemsAdapter extends BaseAdapter {

    private List<ShoppingCartItem> items = Collections.emptyList();

    private User user;
    private FontsConfig fontsConfig;
    private Formatter formatter;

    private List<Country> countries;

    private Context context;
    private FragmentManager fragmentManager;

    private OnTipsterSelectListener onTipsterSelectListener;
    private OnItemCancelListener onItemCancelListener;
    private OnItemProductChangeListener onItemProductChangeListener;

    public CartItemsAdapter(User user, FontsConfig fontsConfig, Formatter formatter, FragmentManager fragmentManager, Context context) {
        this.user = user;
        this.fontsConfig = fontsConfig;
        this.formatter = formatter;
        this.fragmentManager = fragmentManager;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int itemPosition, View convertView, ViewGroup parent) {
        // Both are final so the click listeners below can capture this row's item and product.
        final ShoppingCartItem item = items.get(itemPosition);
        final Product product = item.getProduct();

        // product-specific item view
        View itemLayout = product.renderProduct(convertView, user, countries, fontsConfig, formatter, context);

        // tipster info
        if (onTipsterSelectListener != null) {
            View tipsterInfoLayout = itemLayout.findViewById(R.id.tipster_info);
            // A product's layout may lack the tipster area; in that case the row is left without a
            // tipster click.
            if (tipsterInfoLayout != null) {
                tipsterInfoLayout.setClickable(true);
                tipsterInfoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reports the product's tipster id with a second argument of 0.
                        onTipsterSelectListener.onTipsterSelect(product.getTipsterId(), 0);
                    }
                });
            }
        }

        // item cancel
        if (onItemCancelListener != null) {
            View itemCancel = itemLayout.findViewById(R.id.item_cancel);
            // Only layouts that have a cancel view get one; the adapter does not remove the item
            // itself, as its list changes only through setItems().
            if (itemCancel != null) {
                itemCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemCancelListener.onItemCancel(item);
                    }
                });
            }
        }

        // item description
        Button description = (Button) itemLayout.findViewById(R.id.item_description);
        // Unlike the tipster and cancel views, the description button is used without a null
        // check, so every product layout must contain item_description.
        description.setTypeface(fontsConfig.getContentFont());
        description.setText(product.getDescription(context));
        description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens only when a change listener is set and the item has at least
                // one product option; otherwise the tap does nothing. The adapter does not swap
                // the product itself, it only reports the old and new product.
                if (onItemProductChangeListener != null && item.getProductOptions() != null && !item.getProductOptions().isEmpty()) {
                    SelectProductFragment selectProductFragment = SelectProductFragment.getInstance(item.getProductOptions(), new SelectProductFragment.OnSelectProductListener() {
                        @Override
                        public void onSelectProduct(Product newProduct) {
                            onItemProductChangeListener.onItemProductChange(product, newProduct);
                        }
                    }, user, formatter);
                    selectProductFragment.show(fragmentManager, "products");
                }
            }
        });

        // price
        TextView price = (TextView) itemLayout.findViewById(R.id.item_price);
        price.setTypeface(fontsConfig.getContentFont());
        // A null or non-positive price in the user's currency shows the "free" string in upper
        // case. Otherwise the currency symbol is prefixed, or the bare currency code when the user
        // has no Currency object: a price of 9.99 with code "EUR" and no Currency gives "EUR"
        // followed by the formatter's rendering of 9.99.
        Double productPrice = product.getPrice(user.getCurrencyCode());
        String priceText;
        if (productPrice == null || productPrice <= 0) {
            priceText = context.getString(R.string.free).toUpperCase();
        } else {
            String currencySymbol;
            Currency currency = user.getCurrency();
            if (currency != null)
                currencySymbol = currency.getSymbol();
            else
                currencySymbol = user.getCurrencyCode();
            priceText = currencySymbol + formatter.formatCurrency(productPrice);
        }
        price.setText(priceText);

        return itemLayout;
    }

    public List<ShoppingCartItem> getItems() {
        return items;
    }

    public void setItems(List<ShoppingCartItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<Country> getCountries() {
        return countries;
    }

    public void setCountries(List<Country> countries) {
        // Does not refresh the list, so rows already drawn keep the previous countries until the
        // next redraw.
        this.countries = countries;
    }

    public void setOnTipsterSelectListener(OnTipsterSelectListener onTipsterSelectListener) {
        this.onTipsterSelectListener = onTipsterSelectListener;
    }

    public void setOnItemCancelListener(OnItemCancelListener onItemCancelListener) {
        this.onItemCancelListener = onItemCancelListener;
    }

    public void setOnItemProductChangeListener(OnItemProductChangeListener onItemProductChangeListener) {
        this.onItemProductChangeListener = onItemProductChangeListener;
    }

    /**
     * Receives the row's cart item when its cancel view is tapped.
     */
    public interface OnItemCancelListener {
        public void onItemCancel(ShoppingCartItem item);
    }

    /**
     * Receives the row's current product and the one chosen in the picker.
     */
    public interface OnItemProductChangeListener {
        public void onItemProductChange(Product oldProduct, Product newProduct);
    }

}
