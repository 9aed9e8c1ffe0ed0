/*
 * Declares the Retrofit endpoints of the session API: nonce retrieval, login initialisation, plain
 * and social login, and logout. Each method returns void and takes a Callback, so Retrofit runs it
 * asynchronously and hands back the raw Response for the caller to parse. The path constants serve
 * both as annotation values and as inputs elsewhere; for example, LogoutCall passes URL_LOGOUT to
 * its hash calculation.
 */
package minonor.betadvisor.ws.session;

import it.fennozo.util.DELETE_WITH_BODY;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface SessionService {
	/**
	 * SessionClientImpl passes these auth-type values to LoginCall, written there as literals.
	 */
	public final String AUTH_TYPE_BASIC = "basic";
	public final String AUTH_TYPE_FACEBOOK = "fb";
	public final String AUTH_TYPE_GOOGLE_PLUS = "gp";
	
	public final String URL_NONCE = "/user/session/nonce";
	public final String URL_LOGIN_INIT = "/user/session/login_init";
	public final String URL_LOGIN = "/user/session/login";
	public final String URL_LOGIN_SOCIAL = "/user/session/social_login";
	public final String URL_LOGOUT = "/user/session/logout";
	
	@GET(URL_NONCE)
	public void getNonce(
			@Query("time") long time,
			Callback<Response> callback);
	
	@GET(URL_LOGIN_INIT)
	public void initLogin(
			@Query("username") String username,
			@Query("session") String session,
			@Query("time") long time,
			Callback<Response> callback);
	
	/**
	 * This overload adds device id and OS fields before the common nonce, session, time, username
	 * and hash fields; both overloads post to the same path.
	 */
	@POST(URL_LOGIN)
	@FormUrlEncoded
	public void login(
			@Field("device_id") String deviceId,
			@Field("device_os") int deviceOs,
			@Field("nonce") String nonce,
			@Field("session") String session,
			@Field("time") long time,
			@Field("username") String username,
			@Field("hash") String hash,
			Callback<Response> callback);
	
	@POST(URL_LOGIN)
	@FormUrlEncoded
	public void login(
			@Field("nonce") String nonce,
			@Field("session") String session,
			@Field("time") long time,
			@Field("username") String username,
			@Field("hash") String hash,
			Callback<Response> callback);
	
	@GET(URL_LOGIN_SOCIAL)
	public void loginWithSocial(
			@Query("auth_type") String authType,
			@Query("client_id") String clientId,
			@Query("auth_token") String authToken,
			@Query("session") String session,
			@Query("time") long time,
			Callback<Response> callback);
	
	/**
	 * Declared with DELETE_WITH_BODY and FormUrlEncoded, so hash, session and time travel as form
	 * fields; LogoutCall computes the hash from session and time in that order.
	 */
	@DELETE_WITH_BODY(URL_LOGOUT)
	@FormUrlEncoded
	public void logout(
			@Field("hash") String hash,
			@Field("session") String session,
			@Field("time") long time,
			Callback<Response> callback);
}
