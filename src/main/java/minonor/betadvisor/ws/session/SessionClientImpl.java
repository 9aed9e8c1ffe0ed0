/*
 * Implements the session contract by reading the user stored through UserUtils and by running one
 * LoginCall or LogoutCall per request. Each call gets the caller's callback before execute starts
 * it. The three login variants differ only in the auth-type string and the credential pair passed
 * to LoginCall.
 */
package minonor.betadvisor.ws.session;

import android.content.Context;

import it.fennozo.util.WSCallback;
import it.fennozo.util.WSClient;

import javax.inject.Inject;

import minonor.betadvisor.model.User;
import minonor.betadvisor.util.UserUtils;

public class SessionClientImpl extends WSClient implements SessionClient {
	/**
	 * Every method uses this injected field rather than the constructor argument, which only
	 * reaches the superclass.
	 */
	@Inject Context context;
	
	public SessionClientImpl(Context context) {
		super(context);
	}

	@Override
	public boolean isLoggedIn() {
		User user = getUser();
		// No stored user and a stored user with an expired session both give false.
		return user!=null && !user.isSessionExpired();
	}
	
	@Override
	public User getUser() {
		return UserUtils.getUser(context);
	}

	@Override
	public void login(String username,String password,WSCallback<User> callback) {
		// The literal matches SessionService.AUTH_TYPE_BASIC; the fb and gp variants below match
		// the other two constants.
		LoginCall loginCall = new LoginCall("basic", username, password,context);
		loginCall.setCallback(callback);
		loginCall.execute();
	}

	@Override
	public void loginWithFacebook(String facebookId, String accessToken, WSCallback<User> callback) {
		LoginCall loginCall = new LoginCall("fb", facebookId, accessToken,context);
		loginCall.setCallback(callback);
		loginCall.execute();
	}

	@Override
	public void loginWithGooglePlus(String googlePlusId, String accessToken, WSCallback<User> callback) {
		LoginCall loginCall = new LoginCall("gp", googlePlusId, accessToken,context);
		loginCall.setCallback(callback);
		loginCall.execute();
	}

	@Override
	public void logout(WSCallback<Void> callback) {
		LogoutCall logoutCall = new LogoutCall(context);
		logoutCall.setCallback(callback);
		logoutCall.execute();
	}
}
