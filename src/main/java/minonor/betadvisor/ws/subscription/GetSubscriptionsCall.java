/*
 * Loads the user's subscriptions for a given state and turns them into Subscription objects priced
 * in the user's currency. executeAs signs the session, state and time with the user's secret and
 * calls SubscriptionService. onGetSubscriptions then converts data.items into the list handed to
 * onSuccess. The User is passed on to the response handler because the converter needs its
 * currency code.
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

import minonor.betadvisor.model.Subscription;
import minonor.betadvisor.model.User;
import minonor.betadvisor.ws.ProtectedCall;

public class GetSubscriptionsCall extends ProtectedCall<List<Subscription>> {

    /**
     * Passed unchanged to the request, the hash and the converter, so each Subscription is built
     * with the state it was requested for.
     */
    private final String state;

    @Inject
    SubscriptionService subscriptionService;

    public GetSubscriptionsCall(String state, Context context) {
        super(context);
        this.state = state;
    }

    @Override
    protected void executeAs(final User user) {
        final long time = currentTimeInSeconds();

        // Insertion order here is session, state, time. A parameter added to the request must also
        // be added here, or the hash will not cover it.
        Map<String, Object> paramsToHash = new LinkedHashMap<>();
        paramsToHash.put("session", user.getSessionId());
        paramsToHash.put("state", state);
        paramsToHash.put("time", time);

        String hash = calculateHash(SubscriptionService.URL_SUBSCRIPTIONS, paramsToHash,
                user.getSecret());

        subscriptionService.getSubscriptions(state, user.getSessionId(), time, hash,
                new Callback() {
                    @Override
                    public void success(Response response, Response response2) {
                        onGetSubscriptions(response, user);
                    }
                });
    }

    private void onGetSubscriptions(Response response, final User user) {
        processResponse(response, new ResponseProcessor() {
            @Override
            public void process(JsonObject bodyJson) {
                JsonObject data = bodyJson.get("data").getAsJsonObject();
                // Unlike the switches call, items is read with no presence check, so the reply
                // must contain data.items as an array.
                JsonArray itemsArray = data.get("items").getAsJsonArray();

                List<Subscription> subscriptions;
                // An empty array gives the shared immutable empty list, so callers must not add to
                // the result.
                if (itemsArray.size() > 0) {
                    Subscription.Factory subscriptionFactory = new Subscription.Factory();

                    Subscription.Converter
                            converter = new Subscription.Converter(user.getCurrencyCode(), state);
                    subscriptions = converter.convertList(itemsArray, subscriptionFactory);
                } else {
                    subscriptions = Collections.emptyList();
                }

                onSuccess(subscriptions);
            }
        });
    }

}
