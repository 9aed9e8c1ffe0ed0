/*
 * Declares the form-encoded Retrofit endpoints for checking in a cart and checking out an order.
 * Each takes the session, time and hash as separate fields and reports the raw Response through an
 * asynchronous Callback.
 */
package minonor.betadvisor.ws.order;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.PUT;

public interface OrderService {
	/**
	 * The call classes pass these constants to calculateHash, so the hashed path and the annotated
	 * path cannot drift apart.
	 */
	final String URL_CHECKIN = "/user/order/checkin";
	final String URL_CHECKOUT = "/user/order/checkout";

	@FormUrlEncoded
	@POST(URL_CHECKIN)
	void checkin(@FieldMap Map<String, String> cartMap, @Field("session") String sessionId,
			@Field("time") long time, @Field("hash") String hash, Callback<Response> callback);
	
	@FormUrlEncoded
	@PUT(URL_CHECKOUT)
	void checkout(@Field("method") String method, @Field("reference") String reference,
			@FieldMap Map<String, Object> params, @Field("session") String sessionId, @Field("time") long time,
			@Field("hash") String hash, Callback<Response> callback);
}
