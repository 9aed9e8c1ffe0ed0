/*
 * Declares the order operations offered to callers: check in the current cart with or without a
 * coupon, and check out an order with a payment method, with or without extra parameters. Results
 * arrive through a WSCallback.
 */
package minonor.betadvisor.ws.order;

import it.fennozo.util.WSCallback;

import java.util.Map;

import minonor.betadvisor.model.Order;
import minonor.betadvisor.model.Payment;

public interface OrderClient {
	void checkin(WSCallback<Order> callback);

	void checkin(String coupon, WSCallback<Order> callback);

	void checkout(Order order, String paymentMethod, WSCallback<Payment> callback);

	void checkout(Order order, String paymentMethod, Map<String, Object> params,
							WSCallback<Payment> callback);
}
