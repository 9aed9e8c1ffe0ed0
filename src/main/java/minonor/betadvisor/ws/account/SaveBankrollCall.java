/*
 * Creates or updates a bankroll for the signed-in user. executeAs builds one parameter map,
 * computes a hash over it with the path and secret, then sends that same map to addBankroll or to
 * updateBankroll depending on whether the bankroll already has an id. A successful response
 * carries no result.
 */
package minonor.betadvisor.ws.account;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;

import javax.inject.Inject;

import retrofit.client.Response;

import minonor.betadvisor.model.Bankroll;
import minonor.betadvisor.model.User;
import minonor.betadvisor.ws.ProtectedCall;

public class SaveBankrollCall extends ProtectedCall<Void> {
	private final Bankroll bankroll;

	@Inject
	AccountService accountService;

	public SaveBankrollCall(final Bankroll bankroll, final Context context) {
		super(context);
		this.bankroll = bankroll;
	}

	@Override
	protected void executeAs(final User user) {
		final long time = currentTimeInSeconds();
		// TreeMap keeps the keys sorted alphabetically whichever optional keys are present, and
		// the same map is both hashed and sent.
		final Map<String, Object> params = new TreeMap<String, Object>();
		// The id is included only for an existing bankroll, and a null id also selects addBankroll
		// below.
		if(bankroll.getId() != null) {
			params.put("id", bankroll.getId());
		}
		// A bankroll of type 0 sends no tipster_id.
		if(bankroll.getType() != 0) {
			params.put("tipster_id", bankroll.getTipsterId());
		}
		params.put("type", bankroll.getType());
		params.put("value", bankroll.getValue());
		// A null currency leaves the "currency" key out entirely.
		if(bankroll.getCurrency() != null) {
			params.put("currency", bankroll.getCurrency().getCode());
		}
		params.put("enabled", bankroll.isEnabled() ? 1 : 0);
		params.put("session", user.getSessionId());
		params.put("time", time);
		final String hash = calculateHash("/user/account/bankroll", params, user.getSecret());

		final Callback callback = new Callback() {
			@Override
			public void success(final Response result, final Response response) {
				onSaveBankroll(result);
			}
		};
		if(bankroll.getId() == null) {
			accountService.addBankroll(params, hash, callback);
		} else {
			accountService.updateBankroll(params, hash, callback);
		}
	}

	private void onSaveBankroll(final Response response) {
		processResponse(response, new ResponseProcessor() {
			@Override
			public void process(final JsonObject bodyJson) {
				// Void result, so null is passed on success and the body is not read.
				onSuccess(null);
			}
		});
	}
}
