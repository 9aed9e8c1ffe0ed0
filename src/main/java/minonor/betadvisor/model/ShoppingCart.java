package minonor.betadvisor.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's cart: the items to buy, in the order they were added, and the coupon.
 */
public class ShoppingCart implements Serializable {

    private static final long serialVersionUID = 4208577195262739156L;

    private List<ShoppingCartItem> items = new ArrayList<ShoppingCartItem>();
    private String coupon;

    /**
     * Adds an item, unless the cart holds its product or one that intersects with it.
     *
     * @return True when the item was added.
     */
    public boolean addItem(ShoppingCartItem item) {
        for (ShoppingCartItem cartItem : items) {
            if (cartItem.getProduct().equals(item.getProduct())
                    || cartItem.getProduct().intersectsWithProduct(item.getProduct())) {
                return false;
            }
        }
        return items.add(item);
    }

    public void removeItem(ShoppingCartItem item) {
        items.remove(item);
    }

    public void clear() {
        items.clear();
        coupon = null;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public int size() {
        return items.size();
    }

    public List<ShoppingCartItem> getItems() {
        return items;
    }

    /**
     * Returns the item at the given position, or null when there is none.
     */
    public ShoppingCartItem getItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public boolean containsItemWithProduct(Product product) {
        return getItemWithProduct(product) != null;
    }

    public ShoppingCartItem getItemWithProduct(Product product) {
        for (ShoppingCartItem item : items) {
            if (item.getProduct().equals(product)) {
                return item;
            }
        }
        return null;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }
}
