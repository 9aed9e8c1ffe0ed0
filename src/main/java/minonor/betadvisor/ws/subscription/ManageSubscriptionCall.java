/*
 * Sends one action for one subscription, such as the pause or activate used by
 * SubscriptionClientImpl, and reports the server's answer as a WSResult. executeAs signs the
 * session, sub_id, time and type with the user's secret, then calls
 * SubscriptionService.manageSubscription. onManageSubscription copies data.status and data.msg
 * into the result.
 */
package minonor.betadvisor.ws.subscription;

import android.content.Context;

import com.google.gson.JsonObject;

import it.fennozo.util.WSResult;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import retrofit.client.Response;

import minonor.betadvisor.model.User;
import minonor.betadvisor.ws.ProtectedCall;

public class ManageSubscriptionCall extends ProtectedCall<WSResult> {

    private final String id;
    /**
     * Sent as the type query parameter and included in the hash; this class does not check its
     * value.
     */
    private final String action;

    @Inject
    SubscriptionService subscriptionService;

    public ManageSubscriptionCall(String id, String action, Context context) {
        super(context);
        this.id = id;
        this.action = action;
    }

    @Override
    protected void executeAs(final User user) {
        final long time = currentTimeInSeconds();

        // The four keys are in alphabetical order, and their values match the query arguments
        // passed below, so the hash covers exactly what is sent.
        Map<String, Object> paramsToHash = new LinkedHashMap<>();
        paramsToHash.put("session", user.getSessionId());
        paramsToHash.put("sub_id", id);
        paramsToHash.put("time", time);
        paramsToHash.put("type", action);

        String hash = calculateHash(SubscriptionService.URL_MANAGE, paramsToHash, user.getSecret());

        subscriptionService.manageSubscription(id, action, user.getSessionId(), time, hash,
                new Callback() {
                    @Override
                    public void success(Response response, Response response2) {
                        onManageSubscription(response);
                    }
                });
    }

    private void onManageSubscription(Response response) {
        processResponse(response, new ResponseProcessor() {
            @Override
            public void process(JsonObject bodyJson) {
                WSResult wsResponse = new WSResult();

                JsonObject data = bodyJson.get("data").getAsJsonObject();
                // A false status still reaches onSuccess. The outcome of the action is carried in
                // the result's successful flag, not in whether the callback fires. Both status and
                // msg must be present.
                wsResponse.setSuccessful(data.get("status").getAsBoolean());
                wsResponse.setMessage(data.get("msg").getAsString());

                onSuccess(wsResponse);
            }
        });
    }
}
