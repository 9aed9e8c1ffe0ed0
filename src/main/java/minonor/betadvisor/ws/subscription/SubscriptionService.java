/*
 * Retrofit 1 interface for the four signed GET endpoints used by the call classes. Each method
 * takes session, time and hash query parameters plus its own arguments, and delivers the raw
 * Response asynchronously through the Callback. The URL constants are also passed to
 * calculateHash, so the signed path and the requested path come from one place.
 */
package minonor.betadvisor.ws.subscription;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface SubscriptionService {

    /**
     * Changing any of these paths changes both the request and its hash, because the calls sign
     * the same constant.
     */
    String URL_SUBSCRIPTIONS = "/user/subscription/list";
    String URL_MANAGE = "/user/subscription/manage";
    String URL_SWITCHES = "/user/subscription/list_tipsters_switch";
    String URL_SWITCH = "/user/subscription/switch_to_subscription";

    /**
     * The state argument is optional to the client code but always sent, because
     * GetSubscriptionsCall passes it straight through.
     */
    @GET(URL_SUBSCRIPTIONS)
    void getSubscriptions(@Query("state") String state,
                          @Query("session") String sessionId,
                          @Query("time") long time,
                          @Query("hash") String hash,
                          Callback<Response> callback);

    @GET(URL_MANAGE)
    void manageSubscription(@Query("sub_id") String id,
                            @Query("type") String action,
                            @Query("session") String sessionId,
                            @Query("time") long time,
                            @Query("hash") String hash,
                            Callback<Response> callback);

    @GET(URL_SWITCHES)
    void getSubscriptionSwitches(@Query("sub_id") String id,
                                 @Query("session") String sessionId,
                                 @Query("time") long time,
                                 @Query("hash") String hash,
                                 Callback<Response> callback);

    /**
     * These query names are the same keys that SwitchSubscriptionCall hashes. Renaming one side
     * only would make the signed parameters differ from the sent ones.
     */
    @GET(URL_SWITCH)
    void switchSubscription(@Query("curr_sub_id") String currentId,
                            @Query("dest_sub_id") String destinationId,
                            @Query("session") String sessionId,
                            @Query("time") long time,
                            @Query("hash") String hash,
                            Callback<Response> callback);
}
