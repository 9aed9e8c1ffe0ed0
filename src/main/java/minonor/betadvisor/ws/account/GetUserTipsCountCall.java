/*
 * Asks the server how many tips the signed-in user has in one state and reports the number as a
 * Long. executeAs computes a hash over the path, the state filter, the session and the time, then
 * calls getTipsCount. onGetTipsCount reads the count from the response's data object.
 */
package minonor.betadvisor.ws.account;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import retrofit.client.Response;

import minonor.betadvisor.model.User;
import minonor.betadvisor.ws.ProtectedCall;

public class GetUserTipsCountCall extends ProtectedCall<Long> {
	private final String state;
	
	@Inject
	AccountService accountService;
	
	public GetUserTipsCountCall(final String state, final Context context) {
		super(context);
		this.state = state;
	}

	@Override
	protected void executeAs(final User user) {
		// The same timestamp goes into the hash input and the request, so the two carry one value.
		final long time = currentTimeInSeconds();
		// LinkedHashMap keeps insertion order, and the keys are put in alphabetical order.
		final Map<String, Object> hashParams = new LinkedHashMap<String, Object>();
		hashParams.put("filter_state", state);
		hashParams.put("session", user.getSessionId());
		hashParams.put("time", time);
		// The secret is only an input to the hash and is not passed to getTipsCount.
		final String hash = calculateHash("/user/account/listtips", hashParams, user.getSecret());

		accountService.getTipsCount(state, user.getSessionId(), time, hash, new Callback() {
			@Override
			public void success(Response result, Response response) {
				onGetTipsCount(result);
			}
		});
	}

	private void onGetTipsCount(final Response response) {
		processResponse(response, new ResponseProcessor() {
			@Override
			public void process(final JsonObject bodyJson) {
				final JsonObject dataJson = bodyJson.get("data").getAsJsonObject();
				// The count defaults to 0 when data has no "count" member, so {"data":{}} gives
				// onSuccess(0).
				long count = 0;
				if(dataJson.has("count")) {
					count = dataJson.get("count").getAsLong();
				}
				onSuccess(count);
			}
		});
	}
}
