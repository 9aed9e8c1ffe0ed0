/*
 * Checks ShoppingCart's adding rules and lookups, using tipster plans and a tip as products. Each
 * item wraps its product together with a one-element list holding only that product.
 */
package minonor.betadvisor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cart holds a product once and one plan per tipster. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartTest {

    private static TipsterPlan plan(String id, String tipsterId) {
        TipsterPlan plan = new TipsterPlan();
        plan.setId(id);
        plan.setTipsterId(tipsterId);
        return plan;
    }

    private static ShoppingCartItem item(Product product) {
        return new ShoppingCartItem(product, Collections.singletonList(product));
    }

    @Test
    public void refusesAHeldProductAndASecondPlanOfATipster() {
        ShoppingCart cart = new ShoppingCart();
        Tip tip = new Tip();
        tip.setId("77");
        tip.setTipsterId("12");

        // Plan p1 of tipster 12 goes in, while p1 again and p2 of the same tipster are refused. A
        // tip of that same tipster is still accepted, and a plan of tipster 13 is too, leaving 3
        // items.
        assertTrue(cart.addItem(item(plan("p1", "12"))));
        assertFalse(cart.addItem(item(plan("p1", "12"))));
        assertFalse(cart.addItem(item(plan("p2", "12"))));
        assertTrue(cart.addItem(item(tip)));
        assertTrue(cart.addItem(item(plan("p3", "13"))));
        assertEquals(3, cart.size());
        assertSame(tip, cart.getItemWithProduct(tip).getProduct());
        // p2 was refused, so the cart holds no item with it, even though it holds another plan of
        // tipster 12.
        assertFalse(cart.containsItemWithProduct(plan("p2", "12")));
    }

    @Test
    public void itemsAreFoundByPositionAndClearedWithTheCoupon() {
        ShoppingCart cart = new ShoppingCart();
        cart.addItem(item(plan("p1", "12")));
        cart.setCoupon("WELCOME10");
        assertEquals("p1", cart.getItem(0).getProduct().getId());
        // An index past the end, or a negative one, gives null instead of throwing.
        assertNull(cart.getItem(1));
        assertNull(cart.getItem(-1));

        // clear both empties the items and drops the coupon.
        cart.clear();
        assertTrue(cart.isEmpty());
        assertNull(cart.getCoupon());
    }
}
