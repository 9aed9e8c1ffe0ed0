/*
 * Implements OrderClient by creating a new call object for each request, setting its optional
 * values and callback, and executing it. The shorter overloads delegate with null for the missing
 * coupon or parameters.
 */
package minonor.betadvisor.ws.order;

import android.content.Context;

import it.fennozo.util.WSCallback;
import it.fennozo.util.WSClient;

import java.util.Map;

import minonor.betadvisor.model.Order;
import minonor.betadvisor.model.Payment;

public class OrderClientImpl extends WSClient implements OrderClient {

	public OrderClientImpl(final Context context) {
		super(context);
	}

	@Override
	public void checkin(final WSCallback<Order> callback) {
		// A null coupon ends up omitted from the request, because CheckinCall adds it only when
		// non-empty.
		checkin(null, callback);
	}

	@Override
	public void checkin(final String coupon, final WSCallback<Order> callback) {
		final CheckinCall checkinCall = new CheckinCall(context);
		// The coupon and callback are set before execute, since executeAs reads the coupon.
		checkinCall.setCoupon(coupon);
		checkinCall.setCallback(callback);

		checkinCall.execute();
	}

	@Override
	public void checkout(final Order order, final String method, final WSCallback<Payment> callback) {
		// CheckoutCall turns the null parameters into an empty map.
		checkout(order, method, null, callback);
	}

	@Override
	public void checkout(final Order order, final String method, final Map<String, Object> params,
			final WSCallback<Payment> callback) {
		final CheckoutCall checkoutCall = new CheckoutCall(order, method, context);
		checkoutCall.setParams(params);
		checkoutCall.setCallback(callback);

		checkoutCall.execute();
	}
}
