/*
 * Ends the signed-in user's server session. It builds a signed logout request from the stored
 * user's session id and secret. On a successful reply it clears the locally stored user, then
 * reports success with no value.
 */
package minonor.betadvisor.ws.session;

import android.content.Context;

import com.google.gson.JsonObject;

import it.fennozo.util.WSCall;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import retrofit.client.Response;

import minonor.betadvisor.model.User;
import minonor.betadvisor.util.UserUtils;
import minonor.betadvisor.ws.ProtectedCall;

public class LogoutCall extends ProtectedCall<Void> {
	@Inject SessionService sessionService;
	
	public LogoutCall(Context context){
		super(context);
	}
	
	@Override
	protected void executeAs(User user) {
		// The same time value goes into both the hash input and the request, so the two agree.
		long time = currentTimeInSeconds();
		// LinkedHashMap keeps insertion order (session, then time), so calculateHash always
		// receives the parameters in that order.
		Map<String,Object> parameters = new LinkedHashMap<String,Object>();
		parameters.put("session", user.getSessionId());
		parameters.put("time", time);
		String hash = calculateHash(SessionService.URL_LOGOUT, parameters, user.getSecret());
		sessionService.logout(hash, user.getSessionId(), time, new Callback(){
			@Override
			public void success(Response result, Response response) {
				onLogoutSuccess(result);
			}
		});
	}
	
	private void onLogoutSuccess(Response result){
		processResponse(result,new ResponseProcessor(){
			@Override
			public void process(JsonObject success) {
				// Clearing the stored user first means isLoggedIn already returns false when the
				// caller's success callback runs.
				UserUtils.setUser(null, getContext());
				onSuccess(null);
			}
		});
	}
}
