/*
 * Asks the server which subscriptions one subscription can be switched to and returns them as a
 * list of SubscriptionSwitch objects. executeAs is handed the User by ProtectedCall and signs the
 * session, sub_id and time with the user's secret. It then sends the request through the injected
 * SubscriptionService. The reply arrives in onGetSubscriptionSwitches, which turns
 * data.tipsters_to_switch into the list given to onSuccess.
 */
package minonor.betadvisor.ws.subscription;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import retrofit.client.Response;

import minonor.betadvisor.model.SubscriptionSwitch;
import minonor.betadvisor.model.User;
import minonor.betadvisor.ws.ProtectedCall;

public class GetSubscriptionSwitchesCall extends ProtectedCall<List<SubscriptionSwitch>> {

    /**
     * Sent as sub_id both in the query and in the signed parameters.
     */
    private final String id;

    @Inject
    SubscriptionService subscriptionService;

    public GetSubscriptionSwitchesCall(String id, Context context) {
        super(context);
        this.id = id;
    }

    @Override
    protected void executeAs(final User user) {
        // Read once so the time that is signed and the time that is sent are the same value.
        final long time = currentTimeInSeconds();

        // Keys are added in alphabetical order, and LinkedHashMap keeps that order, so
        // calculateHash sees session, sub_id, time in that sequence. The same three values go into
        // the request below.
        Map<String, Object> paramsToHash = new LinkedHashMap<>();
        paramsToHash.put("session", user.getSessionId());
        paramsToHash.put("sub_id", id);
        paramsToHash.put("time", time);

        String hash = calculateHash(SubscriptionService.URL_SWITCHES, paramsToHash, user.getSecret());

        // Only the first Response of success is used; it is passed to the handler.
        subscriptionService.getSubscriptionSwitches(id, user.getSessionId(), time, hash,
                new Callback() {
                    @Override
                    public void success(Response response, Response response2) {
                        onGetSubscriptionSwitches(response);
                    }
                });
    }

    private void onGetSubscriptionSwitches(Response response) {
        processResponse(response, new ResponseProcessor() {
            @Override
            public void process(JsonObject bodyJson) {
                // Only data has to be present. If tipsters_to_switch is missing or is not an
                // array, switchesArray stays null.
                JsonObject data = bodyJson.get("data").getAsJsonObject();
                JsonArray switchesArray = null;
                if (data.has("tipsters_to_switch") &&
                        data.get("tipsters_to_switch").isJsonArray()) {
                    switchesArray = data.get("tipsters_to_switch").getAsJsonArray();
                }

                List<SubscriptionSwitch> switches;
                // A null array and an empty array both give the shared empty list, so onSuccess
                // never receives null.
                if (switchesArray != null && switchesArray.size() > 0) {
                    SubscriptionSwitch.Factory factory = new SubscriptionSwitch.Factory();

                    SubscriptionSwitch.Converter
                            converter = new SubscriptionSwitch.Converter();
                    switches = converter.convertList(switchesArray, factory);
                } else {
                    switches = Collections.emptyList();
                }

                onSuccess(switches);
            }
        });
    }
}
