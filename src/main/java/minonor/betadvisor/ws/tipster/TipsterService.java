/*
 * Declares the Retrofit endpoints for tipster data, each a GET whose result comes back as a raw
 * Response through a Retrofit Callback instead of a return value. Every method carries session,
 * time and hash query parameters. Callers also use the path constants as input to calculateHash,
 * so changing a path also changes the signature.
 */
package minonor.betadvisor.ws.tipster;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface TipsterService {

    String URL_TIPSTERS = "/user/tipster/list";
    String URL_TIPSTERS_OF_THE_WEEK = "/user/tipster/listweek";
    String URL_TIPSTER_DETAIL = "/user/tipster/get";
    String URL_TIPSTER_STATISTICS = "/user/tipster/statistics";
    String URL_TIPSTER_SERVICE_DESCRIPTION = "/user/tipster/service_description";
    String URL_TIPSTER_NEWS = "/user/tipster/news";


    @GET(URL_TIPSTERS)
    void getTipsters(@Query("&page") int page, @Query("session") String session, @Query("time") long time, @Query("hash") String hash, Callback<Response> cb);

    /**
     * QueryMap adds any parameters the caller builds, next to the fixed page and signing
     * parameters.
     */
    @GET(URL_TIPSTERS)
    void getTipsters(@QueryMap Map<String, String> query, @Query("page") int page, @Query("session") String session, @Query("time") long time, @Query("hash") String hash, Callback<Response> cb);

    @GET(URL_TIPSTERS_OF_THE_WEEK)
    void getTipstersOfTheWeek(@Query("&page") int page, @Query("session") String session, @Query("time") long time, @Query("hash") String hash, Callback<Response> cb);

    @GET(URL_TIPSTER_DETAIL)
    void getTipsterDetail(@QueryMap Map<String, String> query, @Query("session") String session, @Query("time") long time, @Query("hash") String hash, Callback<Response> cb);

    /**
     * The statistics endpoint takes the tipster id as its own parameter and gets further options
     * through the map.
     */
    @GET(URL_TIPSTER_STATISTICS)
    void getTipsterStatistics(@QueryMap Map<String, String> query, @Query("id") String id, @Query("session") String session, @Query("time") long time, @Query("hash") String hash, Callback<Response> cb);

    @GET(URL_TIPSTER_SERVICE_DESCRIPTION)
    void getTipsterServiceDescription(@Query("&id") String id, @Query("session") String session, @Query("time") long time, @Query("hash") String hash, Callback<Response> cb);

    @GET(URL_TIPSTER_NEWS)
    void getTipsterNews(@Query("&id") String id, @Query("page") int page, @Query("session") String session, @Query("time") long time, @Query("hash") String hash, Callback<Response> cb);
}
