/*
 * Saves the signed-in user's name and postal address. executeAs puts the six fields plus the
 * session and time into one map, computes a hash over it with the path and secret, and passes both
 * the map and the hash to setPersonalData. A processed response yields true.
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

public class SetPersonalDataCall extends ProtectedCall<Boolean> {
	private final String firstName;
	private final String lastName;
	private final String address;
	private final String zipCode;
	private final String city;
	private final String country;

	@Inject
	AccountService accountService;

	public SetPersonalDataCall(final String firstName, final String lastName, final String address, final String zipCode,
			final String city, final String country, final Context context) {
		super(context);
		this.firstName = firstName;
		this.lastName = lastName;
		this.address = address;
		this.zipCode = zipCode;
		this.city = city;
		this.country = country;
	}

	@Override
	protected void executeAs(final User user) {
		final long time = currentTimeInSeconds();
		// The keys are inserted alphabetically: address, city, country, firstname, lastname,
		// session, time, zipcode. That is why "zipcode" follows "time".
		final Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("address", address);
		params.put("city", city);
		params.put("country", country);
		params.put("firstname", firstName);
		params.put("lastname", lastName);
		params.put("session", user.getSessionId());
		params.put("time", time);
		params.put("zipcode", zipCode);
		final String hash = calculateHash("/user/account/personal", params, user.getSecret());

		// The map already holds the session and time, so the request fields match the hash input.
		// The hash itself travels as a separate argument.
		accountService.setPersonalData(params, hash, new Callback() {
			@Override
			public void success(final Response result, final Response response) {
				onSetPersonalData(result);
			}
		});
	}

	private void onSetPersonalData(final Response response) {
		processResponse(response, new ResponseProcessor() {
			@Override
			public void process(final JsonObject bodyJson) {
				// Only true is ever passed here, and the body is not inspected.
				onSuccess(true);
			}
		});
	}
}
