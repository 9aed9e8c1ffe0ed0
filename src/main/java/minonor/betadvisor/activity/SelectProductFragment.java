/*
 * Offers products in a dialog, each labelled with its description and price. getInstance keeps the
 * products, listener, user and formatter in plain fields, and onAttach, which the fragment
 * lifecycle runs before onCreate, turns them into labels for the parent's setItems, with a
 * listener that forwards the choice. After a recreation by the system the fields are null, no
 * listener gets set, and the parent's onCreate dismisses the dialog.
 */
package minonor.betadvisor.activity;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import minonor.betadvisor.R;
import minonor.betadvisor.format.Formatter;
import minonor.betadvisor.model.Product;
import minonor.betadvisor.model.User;

/**
 * Dialog that picks a product, each shown with its price in the user's currency.
 */
public class SelectProductFragment extends SelectItemFragment<Product> {

    private List<? extends Product> products;
    private OnSelectProductListener productListener;
    private User user;
    private Formatter formatter;

    public static SelectProductFragment getInstance(List<? extends Product> products, OnSelectProductListener listener,
                                                    User user, Formatter formatter) {
        SelectProductFragment instance = new SelectProductFragment();
        instance.products = products;
        instance.productListener = listener;
        instance.user = user;
        instance.formatter = formatter;
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (products == null) {
            // Recreated by the system, which cannot hand the products back: SelectItemFragment closes it
            return;
        }
        // A LinkedHashMap keeps the list's order, so labels line up with the items by position;
        // products equal to one another collapse into one entry.
        Map<Product, String> items = new LinkedHashMap<Product, String>();
        for (Product product : products) {
            double price = product.getPrice(user.getCurrencyCode());
            // A price of zero or less shows the free label in capitals instead of a symbol and an
            // amount.
            String priceText = price > 0
                    ? user.getCurrency().getSymbol() + formatter.formatCurrency(price)
                    : context.getString(R.string.free).toUpperCase();
            items.put(product, product.getDescription(context) + " - " + priceText);
        }
        setItems(null, items, new OnSelectItemListener<Product>() {
            @Override
            public void onSelectItem(Product item) {
                productListener.onSelectProduct(item);
            }
        });
    }

    public interface OnSelectProductListener {
        void onSelectProduct(Product product);
    }
}
