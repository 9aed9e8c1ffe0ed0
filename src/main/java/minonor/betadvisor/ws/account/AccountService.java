/*
 * Declares the account endpoints as a Retrofit interface. Each method issues an HTTP request and
 * hands the raw Response to a Callback rather than returning a value, which leaves JSON parsing to
 * the call classes. The URL constants serve both the annotations and the call classes, which pass
 * the same path to calculateHash. A path change here therefore alters both the request and its
 * hash input.
 */
package minonor.betadvisor.ws.account;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface AccountService {
    String URL_REGISTER_INIT = "/user/account/register_init";
    String URL_REGISTER_SIMPLE = "/user/account/register_simple";
    String URL_STATS = "/user/account/my_statistics";
    String URL_TIPS = "/user/account/listtips";
    String URL_BANKROLL = "/user/account/bankroll";
    String URL_PLACE_BET = "/user/account/place_bet";
    String URL_SETTINGS = "/user/account/settings";
    String URL_PERSONAL = "/user/account/personal";
    String URL_LANGUAGE = "/user/account/language";

    /**
     * Takes only a time query parameter and no hash, unlike the session-based endpoints below.
     */
    @GET(URL_REGISTER_INIT)
    void initRegister(@Query("time") final long time, Callback<Response> callback);

    /**
     * Sends username, password_hash, nonce, session and time as a form-encoded body.
     */
    @FormUrlEncoded
    @POST(URL_REGISTER_SIMPLE)
    void registerSimple(@Field("username") String username,
                        @Field("password_hash") String passwordHash,
                        @Field("nonce") String nonce,
                        @Field("session") String sessionId,
                        @Field("time") final long time,
                        Callback<Response> callback);

    /**
     * The whole parameter map, including session, time and any filter keys exactly as spelled, is
     * sent as query parameters. GetUserStatsCall passes the same map it hashed, so only hash is
     * added separately.
     */
    @GET(URL_STATS)
    void getStats(@QueryMap Map<String, Object> params, @Query("hash") String hash,
                  Callback<Response> callback);

    /**
     * Filter keys arrive as a map, while page, session and time are separate query parameters.
     * GetUserTipsCall hashes all of them together.
     */
    @GET(URL_TIPS)
    void getTips(@QueryMap Map<String, String> params, @Query("page") int page,
                 @Query("session") String sessionId, @Query("time") long time,
                 @Query("hash") String hash, Callback<Response> callback);

    /**
     * Shared by GetBankrollsCall and GetBankrollsDataCall, which differ only in how they read the
     * response.
     */
    @GET(URL_BANKROLL)
    void getBankroll(@Query("hash") String hash, @Query("session") String sessionId,
                     @Query("time") long time, Callback<Response> callback);

    /**
     * This PUT and the POST below target the same path, and each sends a form field map plus the
     * hash.
     */
    @FormUrlEncoded
    @PUT(URL_BANKROLL)
    void updateBankroll(@FieldMap Map<String, Object> parameters, @Field("hash") String hash,
                        Callback<Response> callback);

    @FormUrlEncoded
    @POST(URL_BANKROLL)
    void addBankroll(@FieldMap Map<String, Object> parameters, @Field("hash") String hash,
                     Callback<Response> callback);

    /**
     * enabled travels as a byte form field, not a boolean.
     */
    @FormUrlEncoded
    @POST(URL_PLACE_BET)
    void placeBet(@Field("bet_id") String tipId, @Field("stake") double stake,
                  @Field("odds") String odds, @Field("currency_id") String currencyId,
                  @Field("bookmaker_id") String bookmakerId, @Field("enabled") byte enabled,
                  @Field("session") String sessionId, @Field("time") long time,
                  @Field("hash") String hash, Callback<Response> callback);

    /**
     * Reuses the tips listing path, with filter_state as its only filter.
     */
    @GET(URL_TIPS)
    void getTipsCount(@Query("filter_state") String filter,
                      @Query("session") String sessionId, @Query("time") long time,
                      @Query("hash") String hash, Callback<Response> callback);

    @GET(URL_PERSONAL)
    void getPersonalData(@Query("hash") String hash, @Query("session") String sessionId,
                         @Query("time") long time, Callback<Response> callback);

    @FormUrlEncoded
    @PUT(URL_PERSONAL)
    void setPersonalData(@FieldMap Map<String, Object> params, @Field("hash") String hash,
                         Callback<Response> callback);

    @GET(URL_SETTINGS)
    void getSettings(@Query("hash") String hash, @Query("session") String sessionId,
                     @Query("time") long time, Callback<Response> callback);

    @FormUrlEncoded
    @PUT(URL_SETTINGS)
    void setSettings(@FieldMap Map<String, Object> params, @Field("hash") String hash,
                     Callback<Response> callback);

    @GET(URL_LANGUAGE)
    void getLanguage(@Query("hash") String hash, @Query("session") String sessionId,
                     @Query("time") long time, Callback<Response> callback);
}
