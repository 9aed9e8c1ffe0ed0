/*
 * Retrofit declaration of the tip list endpoint: both methods issue a GET to the same path and
 * differ only in their query parameters, and results go to a Callback<Response>.
 */
package minonor.betadvisor.ws.tip;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface TipService {

    /**
     * The call classes also pass this as the path argument of calculateHash, so changing it alters
     * both the request and the hash input.
     */
    String URL_TIPS = "/user/tip/list";

    /**
     * QueryMap keys are sent exactly as given, including the "&"-prefixed first key that
     * GetTipsCall builds.
     */
    @GET(URL_TIPS)
    void getTips(@QueryMap Map<String, String> filters, @Query("page") int page,
                 @Query("session") String session, @Query("time") long time, @Query("hash") String hash,
                 Callback<Response> callback);

    @GET(URL_TIPS)
    void getTipsCount(@Query("filter_tipster_id") String tipsterId, @Query("filter_state") String state,
                      @Query("session") String session, @Query("time") long time, @Query("hash") String hash,
                      Callback<Response> callback);

}
