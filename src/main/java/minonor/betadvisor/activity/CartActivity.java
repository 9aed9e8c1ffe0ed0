/*
 * Shows the stored shopping cart as a list whose footer holds a coupon field and the subtotal,
 * discount and total. The cart is read from and saved through UserUtils on every change, and each
 * change is followed by refreshCart to redraw rows and totals. Before the rows are shown, the
 * country list is fetched for the adapter. Both the coupon button and the checkout button call
 * checkin: the first keeps the returned discount, and the second opens CheckoutActivity with the
 * returned Order. This activity closes when checkout reports success. Check-in errors can remove
 * items from the stored cart.
 */
package minonor.betadvisor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;

import it.fennozo.util.Strings;
import it.fennozo.util.WSError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import minonor.betadvisor.R;
import minonor.betadvisor.adapter.CartItemsAdapter;
import minonor.betadvisor.model.Country;
import minonor.betadvisor.model.Currency;
import minonor.betadvisor.model.Order;
import minonor.betadvisor.model.Product;
import minonor.betadvisor.model.ShoppingCart;
import minonor.betadvisor.model.ShoppingCartItem;
import minonor.betadvisor.model.User;
import minonor.betadvisor.ui.OnTipsterSelectListener;
import minonor.betadvisor.util.UserUtils;

@ContentView(value = R.layout.activity_cart)
public class CartActivity extends SidebarActivity implements CartItemsAdapter.OnItemCancelListener, 
        CartItemsAdapter.OnItemProductChangeListener, OnTipsterSelectListener {

    /**
     * Request code used to start CheckoutActivity; onActivityResult closes the cart only for this
     * code together with RESULT_OK.
     */
    private static final int REQUEST_CHECKOUT = 101;
    
    @InjectView(R.id.list)
    ListView itemsList;

    /**
     * These footer views are looked up in the inflated footer during onCreate rather than
     * injected, so they stay null until then.
     */
    TextView couponLabel;
    TextView couponCode;
    TextView couponApply;

    TextView subtotalLabel;
    TextView subtotalValue;

    TextView discountLabel;
    TextView discountValue;
    
    TextView totalLabel;
    TextView totalValue;
    
    @InjectView(R.id.checkout_button)
    TextView checkoutButton;
    
    private CartItemsAdapter adapter;

    /**
     * Discount from the last successful coupon check-in. It starts at 0 and is subtracted from the
     * subtotal on every refreshTotals call for the rest of this activity's life.
     */
    private double discount = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The header and the footer are both added before setAdapter, which ListView requires on
        // older Android versions.
        itemsList.addHeaderView(new View(this));
        
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footer = inflater.inflate(R.layout.cart_footer, null);
        itemsList.addFooterView(footer);
        
        couponLabel = (TextView) footer.findViewById(R.id.coupon_label);
        couponLabel.setTypeface(fontsConfig.getContentFont());
        
        couponCode = (TextView) footer.findViewById(R.id.coupon_code);
        couponCode.setTypeface(fontsConfig.getContentFont());
        
        couponApply = (TextView) footer.findViewById(R.id.coupon_apply);
        couponApply.setTypeface(fontsConfig.getContentFont());
        couponApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applying a coupon needs a non-empty code and a non-empty stored cart. On success
                // the returned discount is kept, and the code is saved on the cart, which also
                // redraws the totals.
                final String coupon = couponCode.getText().toString();
                if (Strings.isNotEmpty(coupon)) {
                    User user = UserUtils.getUser(CartActivity.this);
                    if (user != null && !user.getCart().isEmpty()) {
                        betAdvisor.checkin(coupon, 
                                new Callback<Order>("Failed to apply coupon") {
                            @Override
                            public void onSuccess(Order order) {
                                CartActivity.this.discount = order.getDiscount();
                                setCoupon(coupon);
                            }
                            
                            @Override
                            public void onFailure(WSError... errors) {
                                // This override does not call super, so errors are reported only
                                // through processCheckinFailure, which may also prune the cart.
                                processCheckinFailure(getErrorTitle(), errors);
                            }
                        });
                    } else {
                        showMessage("The cart is empty.");
                    }
                } else {
                    showMessage("Enter a coupon code please.");
                }
            }
            
        });
        
        subtotalLabel = (TextView) footer.findViewById(R.id.subtotal_label);
        subtotalLabel.setTypeface(fontsConfig.getContentFont());
        
        subtotalValue = (TextView) footer.findViewById(R.id.subtotal_value);
        subtotalValue.setTypeface(fontsConfig.getTitleFont());
        
        discountLabel = (TextView) footer.findViewById(R.id.discount_label);
        discountLabel.setTypeface(fontsConfig.getContentFont());
        
        discountValue = (TextView) footer.findViewById(R.id.discount_value);
        discountValue.setTypeface(fontsConfig.getContentFont());
        
        totalLabel = (TextView) footer.findViewById(R.id.total_label);
        totalLabel.setTypeface(fontsConfig.getContentFont());
        
        totalValue = (TextView) footer.findViewById(R.id.total_value);
        totalValue.setTypeface(fontsConfig.getTitleFont());
        
        User user = UserUtils.getUser(this);
        adapter = new CartItemsAdapter(user, fontsConfig, formatter, getSupportFragmentManager(), this);
        adapter.setOnTipsterSelectListener(this);
        adapter.setOnItemCancelListener(this);
        adapter.setOnItemProductChangeListener(this);
        itemsList.setAdapter(adapter);
        
        if (user != null && !user.getCart().isEmpty()) {
            // The list stays hidden until the adapter has its country list. Both outcomes show it
            // again and refresh; a failure supplies an empty list of countries.
            itemsList.setVisibility(View.INVISIBLE);
            
            betAdvisor.getCountryEntries(new Callback<List<Country>>("Failed to get countries") {
                @Override
                public void onSuccess(List<Country> countries) {
                    itemsList.setVisibility(View.VISIBLE);
                    adapter.setCountries(countries);
                    refreshCart();
                }
                
                @Override
                public void onFailure(WSError... errors) {
                    itemsList.setVisibility(View.VISIBLE);
                    
                    super.onFailure(errors);
                    List<Country> countries = Collections.emptyList();
                    adapter.setCountries(countries);
                    refreshCart();
                }
            });
        } else {
            refreshCart();
        }
        
        checkoutButton.setTypeface(fontsConfig.getContentFont());
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = UserUtils.getUser(CartActivity.this);
                if (user != null && !user.getCart().isEmpty()) {
                    String coupon = couponCode.getText().toString();
                    // Unlike the apply button, this sends the coupon field as it is, empty or not,
                    // and on success opens checkout with the returned Order.
                    betAdvisor.checkin(coupon, 
                            new Callback<Order>("Failed to checkin") {
                        @Override
                        public void onSuccess(Order order) {
                            CartActivity.this.checkout(order);
                        }
                        
                        @Override
                        public void onFailure(WSError... errors) {
                            processCheckinFailure(getErrorTitle(), errors);
                        }
                    });
                } else {
                    showMessage("The cart is empty.");
                }
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (requestCode == REQUEST_CHECKOUT && resultCode == RESULT_OK) {
            finish();
        }
    }
    
    @Override
    public int getSidebarGroupPosition() {
        return -1;
    }
    
    @Override
    public void onItemCancel(ShoppingCartItem item) {
        removeFromCart(item);
        refreshCart();
    }
    
    /**
     * Saves the coupon code on the stored cart and redraws. With no stored user, nothing changes.
     */
    protected void setCoupon(String coupon) {
        User user = UserUtils.getUser(this);
        if (user != null) {
            user.getCart().setCoupon(coupon);
            UserUtils.setUser(user, this);
            
            refreshCart();
        }
    }

    @Override
    public void onItemProductChange(Product oldProduct, Product newProduct) {
        // Ignores a change to the same product, and a change to a product that another item
        // already holds, so no two items share a product. Otherwise the item holding oldProduct is
        // switched to newProduct, saved, and the cart size and list are refreshed.
        if (!newProduct.equals(oldProduct)) {
            User user = UserUtils.getUser(this);
            if (user != null && !user.getCart().containsItemWithProduct(newProduct)) {
                user.getCart().getItemWithProduct(oldProduct).setProduct(newProduct);
                UserUtils.setUser(user, this);
                
                refreshCartSize();
                refreshCart();
            }
        }
    }
    
    @Override
    public void onTipsterSelect(String tipsterId, int tipsterRank) {
        Intent intent = new Intent(this, TipsterProfileActivity.class);
        intent.putExtra("extra_tipster_id", tipsterId);
        intent.putExtra("extra_tipster_rank", tipsterRank);
        startActivity(intent);
    }
    
    @Override
    protected int getScreenNameResourceId() {
        return R.string.screen_name_cart;
    }
    
    /**
     * Reads the cart fresh from UserUtils each time, so it reflects saves made elsewhere in this
     * class. No user or an empty cart gives an empty list.
     */
    private void refreshCart() {
        User user = UserUtils.getUser(this);
        List<ShoppingCartItem> items;
        if (user != null && !user.getCart().isEmpty()) {
            items = user.getCart().getItems();
        } else {
            items = Collections.emptyList();
        }
        
        adapter.setItems(items);
        refreshTotals(items, user);
    }
    
    private void refreshTotals(List<ShoppingCartItem> items, User user) {
        // Prices are looked up by the user's currency code. For example, items priced 10 and 20
        // with a discount of 5 give a subtotal of 30, a discount shown as "-" then 5, and a total
        // of 25, each prefixed by the symbol and a space when a symbol exists.
        Currency currency = user.getCurrency();
        String symbol = currency.getSymbol();
        String code = currency.getCode();
        
        double subtotal = 0;
        for (ShoppingCartItem item : items) {
            subtotal += item.getProduct().getPrice(code);
            
        }
        
        double total = subtotal - discount;
        
        String subtotalStr = formatter.formatCurrency(subtotal);
        String discountStr = formatter.formatCurrency(discount);
        String totalStr = formatter.formatCurrency(total);
        
        if (Strings.isNotEmpty(symbol)) {
            subtotalStr = symbol + " " + subtotalStr;
            discountStr = symbol + " " + discountStr;
            totalStr = symbol + " " + totalStr;
        }
        
        subtotalValue.setText(subtotalStr);
        discountValue.setText("-" + discountStr);
        totalValue.setText(totalStr);
    }

    private void checkout(Order order) {
        // The check-in's Order goes to CheckoutActivity under "extra_order", and the result is
        // handled in onActivityResult.
        Intent intent = new Intent(this, CheckoutActivity.class);
        intent.putExtra("extra_order", (Parcelable) order);
        startActivityForResult(intent, REQUEST_CHECKOUT);
    }

    /**
     * Builds one message with a line per error and prunes the stored cart when an error names
     * items. For example, title "Failed to checkin" with one coupon error gives the title, ":", a
     * newline and that error's message; with no errors, only the title is shown.
     */
    private void processCheckinFailure(String errorTitle, WSError... errors) {
        String errorsString;
        
        if (errors != null && errors.length > 0) {
            List<String> errorList = new ArrayList<String>();
            for (WSError error : errors) {
                String errorString;
                
                // An "items" error whose data is an array clears the whole cart. When the data is
                // an object, each numeric key is taken as the index of an item to remove.
                if ("items".equals(error.getCode())) {
                    errorString = getString(R.string.cart_items_error);
                    
                    JsonElement itemsJson = error.getJsonData();
                    User user = UserUtils.getUser(this);
                    if (itemsJson != null && user != null && !user.getCart().isEmpty()) {
                        ShoppingCart cart = user.getCart();
                        
                        if (itemsJson.isJsonArray()) {
                            cart.clear();
                        } else if (itemsJson.isJsonObject()) {
                            // Items are collected first and removed afterwards, so every index is
                            // resolved against the cart as it was before any removal. Non-numeric
                            // keys and indexes with no item are skipped.
                            List<ShoppingCartItem> cartItemsToRemove = new ArrayList<ShoppingCartItem>();
                            
                            for (Map.Entry<String, JsonElement> entry : itemsJson.getAsJsonObject().entrySet()) {
                                try {
                                    int index = Integer.parseInt(entry.getKey());
                                    ShoppingCartItem cartItem = cart.getItem(index);
                                    
                                    if (cartItem != null) {
                                        cartItemsToRemove.add(cartItem);
                                    }
                                } catch (NumberFormatException e) { 
                                  //noop
                                }
                            }
                            
                            for (ShoppingCartItem cartItem : cartItemsToRemove) {
                                cart.removeItem(cartItem);
                            }
                        }
                        
                        // The cart is saved and the size and list refreshed only when the items
                        // data could be applied to a non-empty cart.
                        UserUtils.setUser(user, this);
                        refreshCartSize();
                        refreshCart();
                    }
                    
                } else if ("coupon".equals(error.getCode())) {
                    errorString = error.getMessage();
                } else {
                    errorString = error.toString();
                }
                
                errorList.add(errorString);
            }
            
            errorsString = Strings.join("\n", errorList);
        } else {
            errorsString = "";
        }
        
        if (Strings.isNotEmpty(errorsString)) {
            errorsString = ":\n" + errorsString;
        }

        showMessage(errorTitle + errorsString);
    }
    
}
