/*
 * Saves the signed-in user's currency, odds format, time zone and notification setting. executeAs
 * builds one map with the session and time, computes a hash over it, and sends the map and hash
 * through setSettings. Success carries no value.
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

public class SetSettingsCall extends ProtectedCall<Void> {
	private final String currency;
	private final String oddsFormat;
	private final String timeZone;
	private final boolean notificationsEnabled;

	@Inject
	AccountService accountService;

	public SetSettingsCall(final String currency, final String oddsFormat, final String timeZone,
			final boolean notificationsEnabled, final Context context) {
		super(context);
		this.currency = currency;
		this.oddsFormat = oddsFormat;
		this.timeZone = timeZone;
		this.notificationsEnabled = notificationsEnabled;
	}

	@Override
	protected void executeAs(final User user) {
		final long time = currentTimeInSeconds();
		// The keys go in alphabetical order: currency, notification_status, odds_format, session,
		// time, timezone. "time" sorts before "timezone" because it is a prefix of it.
		final Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("currency", currency);
		// The boolean is sent as 1 or 0 under "notification_status".
		params.put("notification_status", notificationsEnabled ? 1 : 0);
		params.put("odds_format", oddsFormat);
		params.put("session", user.getSessionId());
		params.put("time", time);
		params.put("timezone", timeZone);
		final String hash = calculateHash("/user/account/settings", params, user.getSecret());

		accountService.setSettings(params, hash, new Callback() {
			@Override
			public void success(final Response result, final Response response) {
				onSetSettings(result);
			}
		});
	}

	private void onSetSettings(final Response response) {
		processResponse(response, new ResponseProcessor() {
			@Override
			public void process(final JsonObject bodyJson) {
				// Void result, so null is passed on success.
				onSuccess(null);
			}
		});
	}
}
