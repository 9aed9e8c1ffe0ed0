/*
 * Asks the server to switch from the subscription currentId to destinationId and reports its
 * answer as a WSResult. executeAs signs the curr_sub_id, dest_sub_id, session and time with the
 * user's secret, then calls SubscriptionService.switchSubscription. onSwitchSubscription reads
 * data.state and data.msg into the result passed to onSuccess.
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

public class SwitchSubscriptionCall extends ProtectedCall<WSResult> {

    private final String currentId;
    private final String destinationId;

    @Inject
    SubscriptionService subscriptionService;

    public SwitchSubscriptionCall(String currentId, String destinationId, Context context) {
        super(context);
        this.currentId = currentId;
        this.destinationId = destinationId;
    }

    @Override
    protected void executeAs(final User user) {
        // One timestamp is used for both the hash and the request, so they agree.
        final long time = currentTimeInSeconds();

        // Keys are in alphabetical order, and LinkedHashMap keeps that order, so calculateHash
        // sees curr_sub_id, dest_sub_id, session, time in sequence.
        Map<String, Object> paramsToHash = new LinkedHashMap<>();
        paramsToHash.put("curr_sub_id", currentId);
        paramsToHash.put("dest_sub_id", destinationId);
        paramsToHash.put("session", user.getSessionId());
        paramsToHash.put("time", time);

        String hash = calculateHash(SubscriptionService.URL_SWITCH, paramsToHash, user.getSecret());

        subscriptionService.switchSubscription(currentId, destinationId, user.getSessionId(), time,
                hash, new Callback() {
                    @Override
                    public void success(Response response, Response response2) {
                        onSwitchSubscription(response);
                    }
                });
    }

    private void onSwitchSubscription(Response response) {
        processResponse(response, new ResponseProcessor() {
            @Override
            public void process(JsonObject bodyJson) {
                WSResult wsResponse = new WSResult();

                JsonObject data = bodyJson.get("data").getAsJsonObject();
                // The success flag is read from state here, whereas ManageSubscriptionCall reads
                // status. Both state and msg must be present in data.
                wsResponse.setSuccessful(data.get("state").getAsBoolean());
                wsResponse.setMessage(data.get("msg").getAsString());

                onSuccess(wsResponse);
            }
        });
    }
}
