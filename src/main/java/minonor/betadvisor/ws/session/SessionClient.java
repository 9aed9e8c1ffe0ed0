/*
 * Contract for checking and changing the app's sign-in state; each login and logout runs
 * asynchronously and reports its outcome, a User or nothing, through the given WSCallback.
 */
package minonor.betadvisor.ws.session;

import it.fennozo.util.WSCallback;

import minonor.betadvisor.model.User;

public interface SessionClient {
	public boolean isLoggedIn();

	public User getUser();
	
	public void login(String username,String password,WSCallback<User> callback);
	
	public void loginWithFacebook(String facebookId,String accessToken,WSCallback<User> callback);
	
	public void loginWithGooglePlus(String googlePlusId,String accessToken,WSCallback<User> callback);
	
	public void logout(WSCallback<Void> callback);
}
