/*
 * Retrofit interface describing the registry HTTP endpoints. Each method issues an asynchronous
 * GET and hands the raw Response to its callback, which the call classes then parse. The call
 * classes also pass these path constants to calculateHash. That way the signed path and the
 * requested path come from the same string.
 */
package minonor.betadvisor.ws.registry;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface RegistryService {

  String URL_REGISTRY = "/user/util/list";
  String URL_BOOKMAKERS = "/user/util/bookmakers_lookup";
  String URL_CURRENCIES = "/user/util/currencies_lookup";
  String URL_TIMEZONES = "/user/util/timezones_lookup";
  String URL_TIPSTERS = "/user/util/tipsters_lookup";

  /**
   * Overload used when no parent is given; the request carries no parent_id.
   */
  @GET(URL_REGISTRY)
  public void getRegEntries(@Query("&session") String sessionId, @Query("time") long time, @Query("type") String type, @Query("hash") String hash, Callback<Response> callback);

  /**
   * Used when a parent id is set; it must be paired with a hash that included parent_id.
   */
  @GET(URL_REGISTRY)
  public void getRegEntries(@Query("&parent_id") String parentId, @Query("session") String sessionId, @Query("time") long time, @Query("type") String type, @Query("hash") String hash, Callback<Response> callback);

  @GET(URL_CURRENCIES)
  public void getCurrencies(@Query("&session") String sessionId, @Query("time") long time, @Query("hash") String hash, Callback<Response> callback);

  /**
   * The sport id is sent here and must match the sport_id value that was hashed.
   */
  @GET(URL_BOOKMAKERS)
  public void getBookmakers(@Query("&sport_id") String sportId, @Query("session") String sessionId, @Query("time") long time, @Query("hash") String hash, Callback<Response> callback);

  @GET(URL_TIMEZONES)
  public void getTimeZones(@Query("&session") String sessionId, @Query("time") long time, @Query("hash") String hash, Callback<Response> callback);

  @GET(URL_TIPSTERS)
  public void getTipsters(@Query("&session") String sessionId, @Query("time") long time, @Query("hash") String hash, Callback<Response> callback);

}
