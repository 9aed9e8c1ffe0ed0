/*
 * Registers a new account in two round trips and needs no existing user. initRegister returns a
 * salt, a nonce and a session. The password is combined with the salt through calculateSecret, and
 * the result goes to registerSimple together with the username, nonce and session. The second
 * response supplies the secret and session that make up the new User passed to onSuccess.
 */
package minonor.betadvisor.ws.account;

import android.content.Context;

import com.google.gson.JsonObject;

import it.fennozo.util.WSCall;

import javax.inject.Inject;

import retrofit.client.Response;

import minonor.betadvisor.model.User;

/**
 * Extends WSCall rather than ProtectedCall and overrides execute directly, since no signed-in user
 * exists yet.
 */
public class RegisterCall extends WSCall<User> {
	private final String username;
	private final String password;

	@Inject
	AccountService accountService;

	public RegisterCall(final String username, final String password, final Context context) {
		super(context);
		this.username = username;
		this.password = password;
	}

	@Override
	public void execute() {
		final long time = currentTimeInSeconds();
		accountService.initRegister(time, new Callback() {
			@Override
			public void success(final Response result, final Response response) {
				onInitRegisterSuccess(result);
			}
		});
	}

	private void onInitRegisterSuccess(final Response response) {
		processResponse(response, new ResponseProcessor() {
			@Override
			public void process(final JsonObject bodyJson) {
				// The salt and nonce are read from data, while the session is read from the top
				// level of the body.
				final String salt = bodyJson.getAsJsonObject("data").get("salt").getAsString();
				final String nonce = bodyJson.getAsJsonObject("data").get("nonce").getAsString();
				final String sessionId = bodyJson.get("session").getAsString();

				// The password field is only used here, so the plain password is not among the
				// values sent to registerSimple.
				final String passwordHash = calculateSecret(password, salt);

				// A fresh timestamp is taken for the second request instead of reusing the first
				// one.
				final long time = currentTimeInSeconds();
				accountService.registerSimple(username, passwordHash, nonce, sessionId, time, new Callback() {
					@Override
					public void success(final Response result, final Response response) {
						onRegisterSimpleSuccess(result);
					}
				});
			}
		});
	}

	private void onRegisterSimpleSuccess(final Response response) {
		processResponse(response, new ResponseProcessor() {
			@Override
			public void process(final JsonObject bodyJson) {
				final String secret = bodyJson.getAsJsonObject("data").get("secret").getAsString();
				// The session from the second response is the one stored, not the one from
				// initRegister.
				final String sessionId = bodyJson.get("session").getAsString();

				final User user = new User();
				user.setUsername(username);
				user.setSecret(secret);
				user.setSessionId(sessionId);

				onSuccess(user);
			}
		});
	}
}
