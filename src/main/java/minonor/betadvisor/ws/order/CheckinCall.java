/*
 * Turns the signed-in user's shopping cart, with an optional coupon, into an order on the server.
 * executeAs fails with a WSError and sends nothing when the cart is null or empty. Otherwise it
 * flattens the items into indexed form fields, computes a hash over them plus the session and
 * time, and calls orderService.checkin. onCheckin converts the data object into an Order.
 */
package minonor.betadvisor.ws.order;

import android.content.Context;

import com.google.gson.JsonObject;

import it.fennozo.util.Strings;
import it.fennozo.util.WSError;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import retrofit.client.Response;

import minonor.betadvisor.model.Order;
import minonor.betadvisor.model.ShoppingCart;
import minonor.betadvisor.model.ShoppingCartItem;
import minonor.betadvisor.model.User;
import minonor.betadvisor.ws.ProtectedCall;

public class CheckinCall extends ProtectedCall<Order> {
	/**
	 * Read inside executeAs, so it must be set before execute, as OrderClientImpl does.
	 */
	private String coupon;

	@Inject
	OrderService orderService;

	public CheckinCall(final Context context) {
		super(context);
	}

	@Override
	protected void executeAs(final User user) {
		final ShoppingCart cart = user.getCart();
		if(cart != null && !cart.isEmpty()) {
			final long time = currentTimeInSeconds();
			// The capacity is three entries per item plus one for the coupon, so 2 items give 7.
			final Map<String, String> cartMap = new LinkedHashMap<String, String>(cart.size() * 3 + 1);
			// The coupon key is left out when Strings.isNotEmpty rejects the value, for example a
			// null coupon from the one-argument checkin.
			if(Strings.isNotEmpty(coupon)) {
				cartMap.put("coupon", coupon);
			}
			int i = 0;
			for(ShoppingCartItem item : cart.getItems()) {
				// Each item produces items[i][class], items[i][id] and items[i][quantity], with i
				// counting from 0 in cart order. The quantity is always "1".
				cartMap.put("items[" + i + "][class]", item.getProduct().getProductClass());
				cartMap.put("items[" + i + "][id]", item.getProduct().getId());
				cartMap.put("items[" + i + "][quantity]", "1");
				++i;
			}
			// A copy is made so that session and time join the hash input without being added to
			// cartMap, which is sent alongside them as separate fields.
			final Map<String, Object> hashParams = new LinkedHashMap<String, Object>();
			for(Map.Entry<String, String> entry : cartMap.entrySet()) {
				hashParams.put(entry.getKey(), entry.getValue());
			}
			hashParams.put("session", user.getSessionId());
			hashParams.put("time", time);
			// Uses the same constant as the @POST annotation, so the hashed path equals the
			// request path.
			final String hash = calculateHash(OrderService.URL_CHECKIN, hashParams, user.getSecret());

			orderService.checkin(cartMap, user.getSessionId(), time, hash, new Callback() {
				@Override
				public void success(final Response result, final Response response) {
					onCheckin(result);
				}
			});
		} else {
			onFailure(new WSError("The cart is empty."));
		}
	}

	private void onCheckin(final Response response) {
		processResponse(response, new ResponseProcessor() {
			@Override
			public void process(final JsonObject bodyJson) {
				final JsonObject dataJson = bodyJson.get("data").getAsJsonObject();
				final Order.Factory factory = new Order.Factory();
				final Order.Converter converter = new Order.Converter();
				final Order order = converter.convert(dataJson, factory);
				onSuccess(order);
			}
		});
	}

	public String getCoupon() {
		return coupon;
	}

	public void setCoupon(final String coupon) {
		this.coupon = coupon;
	}
}
