/*
 * Logs a user in and builds a stored User through a chain of asynchronous web-service calls, each
 * started from the success callback of the one before. execute either returns the stored user when
 * its session is still valid and force is off, or takes the basic path (nonce, init login, signed
 * login) or the social path (nonce, social login). Both paths meet in onLoginSuccess, which then
 * fetches personal data, settings and currencies in that order, filling one User instance. That
 * user is saved with UserUtils and passed to onSuccess. Every response is unpacked through
 * processResponse.
 */
package minonor.betadvisor.ws.session;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.urbanairship.UAirship;

import it.fennozo.util.Json;
import it.fennozo.util.WSCall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import retrofit.client.Response;

import minonor.betadvisor.model.Currency;
import minonor.betadvisor.model.User;
import minonor.betadvisor.util.UserUtils;
import minonor.betadvisor.ws.account.AccountService;
import minonor.betadvisor.ws.registry.RegistryService;

public class LoginCall extends WSCall<User> {
	@Inject SessionService sessionService;
	@Inject AccountService accountService;
	@Inject RegistryService registryService;
	
	/**
	 * Sent as device_os only when push is available; otherwise deviceOs stays 0 and is left out of
	 * the request.
	 */
	private static final int DEVICE_OS_ANDROID = 1;
	
	private final String authType;
	private final String username;
	private final String password;
	/**
	 * When true, execute ignores a stored, unexpired user and runs the full login again; it must
	 * be set through setForce before execute is called.
	 */
	private boolean force = false;
	
	public LoginCall(String authType,String username,String password,Context context){
		super(context);
		this.authType = authType;
		this.username = username;
		this.password = password;
	}
	
	@Override
	public void execute() {
		User currentUser = UserUtils.getUser(getContext());
		// A stored user whose session has not expired is returned at once, with no network call.
		if(!force && currentUser!=null && !currentUser.isSessionExpired()){
			onSuccess(currentUser);
		}else{
			// Any authType other than AUTH_TYPE_BASIC takes the social path, with username and
			// password passed on unchanged.
			if(SessionService.AUTH_TYPE_BASIC.equals(authType)){
				basicLogin();
			}else{
				socialLogin();
			}
		}
	}
	
	//LOGIN BASIC PROCEDURE METHODS
	
	private void basicLogin(){
		long time = currentTimeInSeconds();
		sessionService.getNonce(time,new Callback(){
			public void success(Response result,Response response){
				onGetNonceSuccess(result);
			}
		});
	}
	
	private void onGetNonceSuccess(Response result){
		processResponse(result, new ResponseProcessor(){
			@Override
			public void process(JsonObject success) {
				// Kept final so the init-login callback can hand the same session id on to the
				// login step.
				final String sessionId = success.get("session").getAsString();
				long time = currentTimeInSeconds();
				sessionService.initLogin(username, sessionId, time, new Callback(){
					@Override
					public void success(Response result, Response response) {
						onInitLoginSuccess(sessionId, result);
					}
				});
			}
		});
	}
	
	private void onInitLoginSuccess(final String sessionId,Response result){
		processResponse(result, new ResponseProcessor(){
			@Override
			public void process(JsonObject success) {
				
				//CHECK FOR PUSH NOTIFICATIONS SUPPORT
				boolean pushEnabled = UAirship.isFlying();
				String deviceId = null;
				int deviceOs = 0;
				
				// The salt and the password together give the secret that signs the login request;
				// the nonce is sent back with it.
				String nonce = success.getAsJsonObject("data").get("nonce").getAsString();
				String salt = success.getAsJsonObject("data").get("salt").getAsString();
				long time = currentTimeInSeconds();
				String secret = calculateSecret(password, salt);
				// LinkedHashMap keeps insertion order, so calculateHash sees device_id and
				// device_os first when push is on, then nonce, session, time and username, in
				// exactly this order.
				Map<String,Object> parameters = new LinkedHashMap<String,Object>();
				
				if(pushEnabled){
					deviceId = UAirship.shared().getPushManager().getChannelId();
					parameters.put("device_id", deviceId);
					deviceOs = DEVICE_OS_ANDROID;
					parameters.put("device_os", deviceOs);
				}
				parameters.put("nonce", nonce);
				parameters.put("session", sessionId);
				parameters.put("time", time);
				parameters.put("username", username);
				String hash = calculateHash(SessionService.URL_LOGIN, parameters, secret);
				
				Callback loginCallback = new Callback(){
					@Override
					public void success(Response result, Response response) {
						onLoginSuccess(result);
					}
				};
				
				// The overload matches the hashed parameters: device fields are sent only when
				// they were also put into the hash.
				if(pushEnabled){
					sessionService.login(deviceId, deviceOs, nonce, sessionId, time, username, hash, loginCallback);
				}else{
					sessionService.login(nonce, sessionId, time, username, hash, loginCallback);
				}
			}
		});
	}
	
	private void onLoginSuccess(Response result){
		processResponse(result, new ResponseProcessor() {
			@Override
			public void process(JsonObject success) {
				// The secret from the login response, not the salt-derived one, signs every later
				// request in this chain.
				String secret = success.getAsJsonObject("data").get("secret").getAsString();
				String photo = success.getAsJsonObject("data").get("photo").getAsString();
				String sessionId = success.get("session").getAsString();
				
				// This single instance is carried through the next three callbacks and filled in
				// step by step before it is stored.
				final User user = new User();
				user.setUsername(username);
				user.setPassword(password);
				user.setAuthType(authType);
				user.setSecret(secret);
				user.setPhoto(photo);
				user.setSessionId(sessionId);
				
				long time = currentTimeInSeconds();
				Map<String,Object> parameters = new LinkedHashMap<String,Object>();
				parameters.put("session", user.getSessionId());
				parameters.put("time", time);
				// Signed with only session and time, in that order, using the secret just
				// received.
				String hash = calculateHash("/user/account/personal", parameters, user.getSecret());
				
				accountService.getPersonalData(hash, user.getSessionId(), time,new Callback(){
					@Override
					public void success(Response result, Response response){
						onGetPersonalDataSuccess(user,result);
					}
				});
				
			}
		});
	}
	
	private void onGetPersonalDataSuccess(final User user,Response result){
		processResponse(result,new ResponseProcessor(){
			
			@Override
			public void process(JsonObject success) {
				JsonElement firstName = success.getAsJsonObject("data").get("firstname");
				JsonElement lastName = success.getAsJsonObject("data").get("lastname");
				JsonElement address = success.getAsJsonObject("data").get("address");
				JsonElement zipCode = success.getAsJsonObject("data").get("zipcode");
				JsonElement city = success.getAsJsonObject("data").get("city");
				JsonElement country = success.getAsJsonObject("data").get("country");
				// A JSON null field becomes a Java null instead of making getAsString fail.
				user.setFirstName(firstName.isJsonNull()?null:firstName.getAsString());
				user.setLastName(lastName.isJsonNull()?null:lastName.getAsString());
				user.setAddress(address.isJsonNull()?null:address.getAsString());
				user.setZipCode(zipCode.isJsonNull()?null:zipCode.getAsString());
				user.setCity(city.isJsonNull()?null:city.getAsString());
				user.setCountry(country.isJsonNull()?null:country.getAsString());
				
				long time = currentTimeInSeconds();
				Map<String,Object> parameters = new LinkedHashMap<String,Object>();
				parameters.put("session", user.getSessionId());
				parameters.put("time", time);
				String hash = calculateHash("/user/account/settings", parameters, user.getSecret());
				accountService.getSettings(hash, user.getSessionId(), time,new Callback(){
					@Override
					public void success(Response result, Response response) {
						onGetSettingsSuccess(user,result);
					}
				});
			}
		});
	}
	
	private void onGetSettingsSuccess(final User user,Response result){
		processResponse(result,new ResponseProcessor(){
			@Override
			public void process(JsonObject success) {
				JsonElement oddsFormat = success.getAsJsonObject("data").get("odds_format");
				JsonElement currencyId = success.getAsJsonObject("data").get("currency");
				JsonElement timezone = success.getAsJsonObject("data").get("timezone");
				JsonElement notificationStatus = success.getAsJsonObject("data").get("notification_status");
				// Unlike the personal data, these fields are read without null checks.
				user.setOddsFormat(oddsFormat.getAsString());
				user.setCurrencyCode(currencyId.getAsString());
				user.setTimezone(timezone.getAsString());
				user.setNotificationsEnabled(Json.asBoolean(notificationStatus));
				
				long time = currentTimeInSeconds();
				Map<String,Object> parameters = new LinkedHashMap<String,Object>();
				parameters.put("session", user.getSessionId());
				parameters.put("time", time);
				String hash = calculateHash("/user/util/currencies_lookup", parameters, user.getSecret());
				// Unlike the account calls, the arguments here are session, time, then hash.
				registryService.getCurrencies(user.getSessionId(), time, hash,new Callback(){
					@Override
					public void success(Response result, Response response) {
						onGetCurrenciesSuccess(user,result);
					}
				});
			}
		});
	}
	
	private void onGetCurrenciesSuccess(final User user,Response result){
		processResponse(result, new ResponseProcessor(){
			@Override
			public void process(JsonObject success) {
				JsonElement currenciesElement = success.get("data").getAsJsonObject().get("currencies_lookup");
				// A missing or non-object currencies_lookup gives an empty list instead of
				// failing. Otherwise each key becomes the first Currency argument and its string
				// value the second; for example {"a":"b"} yields one Currency("a","b").
				JsonObject currenciesObject = currenciesElement!=null && currenciesElement.isJsonObject()?currenciesElement.getAsJsonObject():null;
				List<Currency> currencies;
				if(currenciesObject!=null){
					currencies = new ArrayList<Currency>();
					for(Map.Entry<String,JsonElement> currencyEntry : currenciesObject.entrySet()){
						currencies.add(new Currency(currencyEntry.getKey(),currencyEntry.getValue().getAsString()));
					}
				}
				else{
					// Collections.emptyList is immutable, so the user's list cannot be added to in
					// this case.
					currencies = Collections.emptyList();
				}
				user.setCurrencies(currencies);
				
				// Saved before onSuccess, so a later execute finds this user through
				// UserUtils.getUser and skips the network while the session lasts.
				UserUtils.setUser(user, getContext());
				onSuccess(user);
			}
		});
	}
	
	//LOGIN SOCIAL PROCEDURE METHODS
	
	private void socialLogin(){
		long time = currentTimeInSeconds();
		sessionService.getNonce(time,new Callback(){
			public void success(Response result,Response response){
				onGetNonceSocialSuccess(result);
			}
		});
	}
	
	private void onGetNonceSocialSuccess(Response result){
		processResponse(result, new ResponseProcessor(){
			@Override
			public void process(JsonObject success) {
				// The social path has no init-login step and no hash; only the session id from the
				// nonce response is passed along.
				String sessionId = success.get("session").getAsString();
				long time = currentTimeInSeconds();
				sessionService.loginWithSocial(authType, username, password, sessionId, time, new Callback(){
					@Override
					public void success(Response result, Response response) {
						// This reuses the basic path's handler, so the social login response must
						// carry the same data.secret, data.photo and session fields.
						onLoginSuccess(result);
					}
				});
			}
		});
	}

	/**
	 * Reports whether the next execute will bypass the stored user.
	 */
	public boolean isForce() {
		return force;
	}

	public void setForce(boolean force) {
		this.force = force;
	}
}
