package minonor.betadvisor.ws.order;

import android.content.Context;

import com.google.gson.JsonObject;

import it.fennozo.util.WSError;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import javax.inject.Inject;

import retrofit.client.Response;

import minonor.betadvisor.model.Order;
import minonor.betadvisor.model.Payment;
import minonor.betadvisor.model.User;
import minonor.betadvisor.ws.ProtectedCall;

/**
 * Starts payment of an order with a given method and optional extra parameters. executeAs computes
 * a hash over method, reference, session, time and any extra parameters, then sends them through
 * orderService.checkout. The response's data object becomes either a WSError when it holds a
 * non-null "error" or a Payment built by Payment.Converter.
 */
public class CheckoutCall extends ProtectedCall<Payment> {
	private final Order order;
	private final String method;
	/**
	 * May be null until executeAs swaps in an empty map, and it must be set before execute.
	 */
	private Map<String, Object> params;

	@Inject
	OrderService orderService;

	public CheckoutCall(final Order order, final String method, final Context context) {
		super(context);
		this.order = order;
		this.method = method;
	}

	@Override
	protected void executeAs(final User user) {
		final long time = currentTimeInSeconds();
		if(params == null) {
			// The null case becomes an immutable empty map, so both the isEmpty check and the
			// checkout call get a map.
			params = Collections.emptyMap();
		}

		// TreeMap sorts the merged keys. Because putAll runs last, an extra parameter named
		// method, reference, session or time replaces that value in the hash input.
		final Map<String, Object> hashParams = new TreeMap<String, Object>();
		hashParams.put("method", method);
		hashParams.put("reference", order.getReference());
		hashParams.put("session", user.getSessionId());
		hashParams.put("time", time);
		if(!params.isEmpty())
			hashParams.putAll(params);

		final String hash = calculateHash(OrderService.URL_CHECKOUT, hashParams, user.getSecret());

		orderService.checkout(method, order.getReference(), params, user.getSessionId(), time, hash, new Callback() {
			@Override
			public void success(final Response result, final Response response) {
				onCheckout(result);
			}
		});
	}

	private void onCheckout(final Response response) {
		processResponse(response, new ResponseProcessor() {
			@Override
			public void process(final JsonObject bodyJson) {
				final JsonObject dataJson = bodyJson.get("data").getAsJsonObject();
				// A present but JSON-null "error" counts as success, so {"error":null,...} goes on
				// to Payment conversion.
				if(dataJson.has("error") && !dataJson.get("error").isJsonNull()) {
					final String error = dataJson.get("error").getAsString();
					onFailure(new WSError(error));
				} else {
					final Payment.Factory factory = new Payment.Factory();
					final Payment.Converter converter = new Payment.Converter();
					final Payment payment = converter.convert(dataJson, factory);
					onSuccess(payment);
				}
			}
		});
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(final Map<String, Object> params) {
		this.params = params;
	}
}
