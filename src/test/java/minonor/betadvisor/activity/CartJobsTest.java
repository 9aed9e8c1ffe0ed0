/*
 * Exercises the cart and checkout: adding plans and tips, editing and removing items, coupons,
 * cart and server errors, and payment through the checkout WebView. The test plays the payment
 * gateway itself: it fetches the gateway page over HTTP, then passes the resulting URL to the
 * WebView's client. The server object adds subscriptions or marks orders paid to steer each
 * outcome. Results are read from toasts, the stored user's cart and the app's API.
 */
package minonor.betadvisor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.google.android.gms.tagmanager.TagManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import minonor.betadvisor.AppTestCase;
import minonor.betadvisor.R;
import minonor.betadvisor.model.Order;
import minonor.betadvisor.model.PagedData;
import minonor.betadvisor.model.Tip;
import minonor.betadvisor.model.TipFilter;

public class CartJobsTest extends AppTestCase {

    /** A tipster's subscribe screen, reached from the tipster's profile. */
    private static TipsterSubscriptionActivity subscribeScreen(String tipsterId) {
        // The profile is started directly with the tipster id extra. Subscribe is pressed only
        // once the profile view is visible.
        TipsterProfileActivity profile = (TipsterProfileActivity) start(new Intent(app(), TipsterProfileActivity.class)
                .putExtra(TipsterProfileActivity.EXTRA_TIPSTER_ID, tipsterId));
        waitFor(() -> profile.findViewById(R.id.tipster_profile).getVisibility() == View.VISIBLE);
        click(profile, R.id.tipster_profile_subscribe);
        return next(profile, TipsterSubscriptionActivity.class);
    }

    /** Puts a tipster's first plan into the cart. */
    private static TipsterSubscriptionActivity addFirstPlan(String tipsterId) {
        // The subscription screen is returned still open, so the caller can answer the dialog that
        // follows or go on to the cart.
        TipsterSubscriptionActivity subscription = subscribeScreen(tipsterId);
        click(subscription, R.id.subscribe_button);
        return subscription;
    }

    private static CartActivity cart(Activity from) {
        click(from, R.id.main_cart_button);
        CartActivity cart = next(from, CartActivity.class);
        // Waits for the list to become visible before returning, so rows and footer can be read at
        // once.
        waitFor(() -> cart.findViewById(R.id.list).getVisibility() == View.VISIBLE);
        return cart;
    }

    private static String footer(CartActivity cart, int id) {
        // The footer values sit outside the list, so they are read from the window's whole view
        // tree.
        return text(cart.getWindow().getDecorView(), id);
    }

    @Test
    public void cartShowsChangesAndKeepsItsItems() {
        loggedIn();
        TipsterSubscriptionActivity subscription = addFirstPlan("12");
        // Pressing the positive button of the dialog shown after subscribing leads to the cart.
        click(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        next(subscription, CartActivity.class);

        // Opens active tips for the same tipster, passing on the parcelable extra the subscription
        // screen was started with.
        ActiveTipsActivity tips = (ActiveTipsActivity) start(new Intent(app(), ActiveTipsActivity.class)
                .putExtra(TipsActivity.EXTRA_TIPSTER, (android.os.Parcelable) subscription.getIntent()
                        .getParcelableExtra(TipsterSubscriptionActivity.EXTRA_TIPSTER)));
        waitFor(() -> adapterOf((ListView) tips.findViewById(R.id.list)).getCount() > 0);
        // Buying the first active tip adds it as the cart's second item.
        click(row((ListView) tips.findViewById(R.id.list), 0).findViewById(R.id.buy_button));

        CartActivity cart = cart(tips);
        ListView items = cart.findViewById(R.id.list);
        assertEquals(2, adapterOf(items).getCount());
        View plan = row(items, 0);
        assertEquals("John Tips", text(plan, R.id.tipster_fullname));
        assertEquals("1 month", text(plan, R.id.item_description));
        assertEquals("€19.90", text(plan, R.id.item_price));
        Tip tip = (Tip) storedUser().getCart().getItem(1).getProduct();
        // The tip's price is read from the stored cart rather than fixed. With a tip at 5.00, for
        // example, 19.9 + 5.00 gives "€ 24.90". No coupon is applied, so the discount is zero and
        // the total equals the subtotal.
        String total = String.format("€ %.2f", 19.9 + tip.getPrice("EUR"));
        assertEquals(total, footer(cart, R.id.subtotal_value));
        assertEquals("-€ 0.00", footer(cart, R.id.discount_value));
        assertEquals(total, footer(cart, R.id.total_value));

        // the tip may become the plan already held: refused; or another plan: taken
        click(row(items, 1).findViewById(R.id.item_description));
        // pick chooses an entry in the dialog that opens. Entry 1 leaves the item as the tip;
        // entry 3 swaps it for plan p123, so the subtotal becomes € 19.90 + € 149.00 = € 168.90.
        pick(1);
        assertEquals(tip, storedUser().getCart().getItem(1).getProduct());
        click(row(items, 1).findViewById(R.id.item_description));
        pick(3);
        assertEquals("p123", storedUser().getCart().getItem(1).getProduct().getId());
        assertEquals("€ 168.90", footer(cart, R.id.subtotal_value));

        // Cancelling the second row removes it from the stored cart. The tipster info link on the
        // remaining row opens that tipster's profile.
        click(row(items, 1).findViewById(R.id.item_cancel));
        assertEquals(1, storedUser().getCart().size());
        click(row(items, 0).findViewById(R.id.tipster_info));
        next(cart, TipsterProfileActivity.class);

        // A new launch reads the cart back with its one remaining item, and the cart badge shows
        // 1.
        CartActivity again = cart(next(launch(), HomeActivity.class));
        assertEquals(1, adapterOf((ListView) again.findViewById(R.id.list)).getCount());
        assertEquals("1", text(again.getWindow().getDecorView(), R.id.main_cart_size));
    }

    @Test
    public void couponsAndCheckinErrors() {
        String username = loggedIn();
        // On an empty cart the coupon code is checked before emptiness, and checkout is refused
        // with the same empty-cart toast.
        CartActivity empty = cart(next(launch(), HomeActivity.class));
        click(empty, R.id.coupon_apply);
        assertEquals("Enter a coupon code please.", toast());
        type(empty, R.id.coupon_code, "WELCOME10");
        click(empty, R.id.coupon_apply);
        assertEquals("The cart is empty.", toast());
        click(empty, R.id.checkout_button);
        assertEquals("The cart is empty.", toast());

        // Tipster 13's plan is added first, then tipster 12's, and the cart is opened from the
        // second subscription screen.
        addFirstPlan("13");
        CartActivity cart = cart(addFirstPlan("12"));
        type(cart, R.id.coupon_code, "BOGUS");
        click(cart, R.id.coupon_apply);
        // Server refusals arrive with a "Failed to apply coupon" prefix, so the test waits for
        // that before comparing.
        waitFor(() -> toast().startsWith("Failed to apply coupon"));
        assertEquals("Failed to apply coupon:\nInvalid coupon", toast());
        type(cart, R.id.coupon_code, "WELCOME10");
        click(cart, R.id.coupon_apply);
        waitFor(() -> "WELCOME10".equals(storedUser().getCart().getCoupon()));
        // The numbers fit a 10% coupon: a subtotal of € 34.80 loses € 3.48 and leaves € 31.32.
        assertEquals("-€ 3.48", footer(cart, R.id.discount_value));
        assertEquals("€ 31.32", footer(cart, R.id.total_value));

        // Subscribing the user to p121 on the server makes that cart item one the user already
        // holds. Checkin then fails, and the cart keeps only tipster 13's plan, p131.
        server.subscribe(username, "p121", new Date());
        click(cart, R.id.checkout_button);
        waitFor(() -> toast().startsWith("Failed to checkin"));
        assertEquals("Failed to checkin:\n" + app().getString(R.string.cart_items_error), toast());
        assertEquals(1, storedUser().getCart().size());
        assertEquals("p131", storedUser().getCart().getItem(0).getProduct().getId());
    }

    /**
     * Each call opens a fresh checkout screen, so one cart can go through checkout several times
     * in a test.
     */
    private static CheckoutActivity checkout(CartActivity cart) {
        click(cart, R.id.checkout_button);
        CheckoutActivity checkout = next(cart, CheckoutActivity.class);
        assertEquals(4, ((ListView) checkout.findViewById(R.id.methods_list)).getAdapter().getCount());
        return checkout;
    }

    /** Continues to the payment page of the chosen method, and returns that page. */
    private static String payOn(CheckoutActivity checkout) {
        // Polls until the WebView has loaded a URL, which is the gateway page, and returns it.
        click(checkout, R.id.continue_button);
        WebView webView = checkout.findViewById(R.id.webview);
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Pays on the gateway's page, or cancels there, and hands the page the gateway leads to to the app. */
    private static void onGateway(CheckoutActivity checkout, boolean pay) throws IOException {
        WebView webView = checkout.findViewById(R.id.webview);
        // Requests the loaded page directly: an empty POST to pay, or ?cancel=1 to cancel.
        // Redirects are not followed, so the target can be read from the Location header.
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()
                + (pay ? "" : "?cancel=1")).openConnection();
        connection.setInstanceFollowRedirects(false);
        if (pay) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.getOutputStream().close();
        }
        // If the client does not take over the redirect target, the target is reported as a
        // finished page. Otherwise the page last loaded into the WebView is reported as finished.
        String page = connection.getHeaderField("Location");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        if (!client.shouldOverrideUrlLoading(webView, page)) {
            client.onPageFinished(webView, page);
        } else {
            client.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        }
    }

    private static int myActiveTips() {
        // Asks the API for page 1 of the user's active tips and counts them; a paid order shows up
        // as new active tips.
        PagedData<Tip> tips = call(callback -> {
            TipFilter filter = new TipFilter();
            filter.setState(TipFilter.STATE_ACTIVE);
            betAdvisor().getUserTips(filter, 1, callback);
        });
        return tips.getData().size();
    }

    @Test
    public void checkoutIsDeclinedUnlessPaid() throws Exception {
        String username = loggedIn();
        CartActivity cart = cart(addFirstPlan("12"));
        CheckoutActivity declined = checkout(cart);
        payOn(declined);
        // The order was never marked paid on the server, so paying on the gateway ends in the
        // declined toast.
        onGateway(declined, true);
        assertEquals(app().getString(R.string.payment_declined), toast());
        // returnResult hands the checkout's result back to the cart. After a decline the cart
        // stays open, keeps its item, and no tips are active.
        returnResult(cart, declined);
        assertFalse(cart.isFinishing());
        assertEquals(1, storedUser().getCart().size());
        assertEquals(0, myActiveTips());

        CheckoutActivity canceled = checkout(cart);
        payOn(canceled);
        onGateway(canceled, false);
        assertEquals(app().getString(R.string.payment_canceled), toast());

        CheckoutActivity paid = checkout(cart);
        // The gateway URL ends with the id of the order the server last made for this user.
        // Marking that order paid before paying makes the payment accepted.
        assertTrue(payOn(paid).endsWith(server.lastOrderOf(username)));
        server.markPaid(server.lastOrderOf(username));
        onGateway(paid, true);
        assertEquals(app().getString(R.string.payment_accepted), toast());
        assertTrue(storedUser().getCart().isEmpty());
        // A paid order is pushed to the Tag Manager data layer as an ecommerce map with a checkout
        // entry and a transaction event.
        Map<?, ?> ecommerce = (Map<?, ?>) TagManager.getInstance(app()).getDataLayer().get("ecommerce");
        assertTrue(ecommerce.containsKey("checkout"));
        assertEquals("transaction", TagManager.getInstance(app()).getDataLayer().get("event"));
        returnResult(cart, paid);
        assertTrue(cart.isFinishing());
        // Once paid, tipster 12's plan gives three active tips.
        assertEquals(3, myActiveTips());
    }

    @Test
    public void creditCardPaysThroughAForm() {
        loggedIn();
        CheckoutActivity checkout = checkout(cart(addFirstPlan("13")));
        // The method in row 3 loads an HTML card form into the WebView instead of a URL and hides
        // the method list.
        click(row((ListView) checkout.findViewById(R.id.methods_list), 3).findViewById(R.id.selector));
        click(checkout, R.id.continue_button);
        WebView webView = checkout.findViewById(R.id.webview);
        waitFor(() -> shadowOf(webView).getLastLoadData() != null);
        String form = shadowOf(webView).getLastLoadData().data;
        assertTrue(form.contains("name=\"cardNumber\""));
        assertTrue(form.contains("class=\"one-third\""));
        assertTrue(form.contains("We accept Visa"));
        assertTrue(form.contains("action=\"http://localhost:8090/pay/"));
        assertEquals(View.GONE, checkout.findViewById(R.id.methods_list).getVisibility());
    }

    @Test
    public void paymentPagesEndTheCheckout() {
        loggedIn();
        Order order = new Order();
        // Each pair holds a page the WebView may finish on and the name of the string resource its
        // toast must show; getIdentifier turns that name into a resource id.
        String[][] pages = {{"http://localhost:8089/payment/cancel.html?reference=1", "payment_canceled"},
                {"http://localhost:8089/payment/decline.html", "payment_declined"},
                {"http://localhost:8089/shop/error.html", "payment_failed"}};
        for (String[] page : pages) {
            // Each page finishes its screen, so a new checkout is started for every page.
            CheckoutActivity checkout = (CheckoutActivity) start(new Intent(app(), CheckoutActivity.class)
                    .putExtra(CheckoutActivity.EXTRA_ORDER, (android.os.Parcelable) order));
            WebView webView = checkout.findViewById(R.id.webview);
            shadowOf(webView).getWebViewClient().onPageFinished(webView, page[0]);
            assertEquals(app().getString(app().getResources().getIdentifier(page[1], "string", app().getPackageName())), toast());
            assertTrue(checkout.isFinishing());
        }
        CheckoutActivity checkout = (CheckoutActivity) start(new Intent(app(), CheckoutActivity.class)
                .putExtra(CheckoutActivity.EXTRA_ORDER, (android.os.Parcelable) order));
        WebView webView = checkout.findViewById(R.id.webview);
        // A gateway page under /pay/ does not end the checkout: the screen stays open and the
        // WebView stays visible.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://localhost:8090/pay/ORD-1");
        assertFalse(checkout.isFinishing());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }
}
