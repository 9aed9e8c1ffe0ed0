package minonor.betadvisor.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A product in the cart, with the products it may be changed for (such as the other plans of a tipster).
 */
public class ShoppingCartItem implements Serializable {

    private static final long serialVersionUID = -6803317519520338752L;

    private Product product;
    private ArrayList<Product> productOptions;
    private int quantity = 1;

    public ShoppingCartItem(Product product, List<? extends Product> productOptions) {
        this.product = product;
        this.productOptions = productOptions != null ? new ArrayList<Product>(productOptions) : null;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public List<? extends Product> getProductOptions() {
        return productOptions;
    }

    public int getQuantity() {
        return quantity;
    }
}
