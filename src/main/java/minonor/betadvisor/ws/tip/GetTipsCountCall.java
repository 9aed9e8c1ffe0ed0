/*
 * Asks the tip list endpoint for the number of tips matching a tipster id and a state, and returns
 * that number as a Long. executeAs hashes filter_state, filter_tipster_id, session and time, in
 * that order, under TipService.URL_TIPS. It then calls getTipsCount asynchronously, and
 * onGetTipsCount reads data.count and passes it to onSuccess.
 */
package minonor.betadvisor.ws.tip;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import retrofit.client.Response;

import minonor.betadvisor.model.User;
import minonor.betadvisor.ws.ProtectedCall;

public class GetTipsCountCall extends ProtectedCall<Long> {

    @Inject
    TipService tipService;

    private final String tipsterId;
    private final String state;

    public GetTipsCountCall(String tipsterId, String state, Context context) {
        super(context);
        this.tipsterId = tipsterId;
        this.state = state;
    }

    @Override
    protected void executeAs(final User user) {
        final long time = currentTimeInSeconds();

        // Costruzione lista per calcolo hash
        Map<String, Object> args = new LinkedHashMap<String, Object>(); // Preservo l'ordine
        // These keys carry no "&" prefix, unlike GetTipsCall. State is hashed before tipster id
        // even though the Retrofit method takes tipster id first.
        args.put("filter_state", state);
        args.put("filter_tipster_id", tipsterId);
        args.put("session", user.getSessionId());
        args.put("time", time);

        // Chiamata asincrona.
        final String hash = calculateHash(TipService.URL_TIPS, args, user.getSecret());
        tipService.getTipsCount(tipsterId, state, user.getSessionId(), time, hash, new Callback() {
            @Override
            public void success(Response response, Response ignored) {
                onGetTipsCount(response);
            }
        });
    }

    private void onGetTipsCount(Response response) {
        processResponse(response, new ResponseProcessor() {
            @Override
            public void process(JsonObject bodyJson) {
                JsonObject dataJson = bodyJson.get("data").getAsJsonObject();

                long count;
                // A reply without a count key reports 0 instead of failing.
                if (dataJson.has("count")) {
                    count = dataJson.get("count").getAsLong();
                } else {
                    count = 0l;
                }

                onSuccess(count);
            }
        });
    }

}
