/*
 * Fetches the service description of one tipster. executeAs hashes id, session and time, in that
 * order, under "/user/tipster/service_description", then calls getTipsterServiceDescription
 * asynchronously. The success callback passes the Response to onGetTipsterServiceDescription,
 * which converts data.services and delivers it through onSuccess.
 */
package minonor.betadvisor.ws.tipster;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import retrofit.client.Response;

import minonor.betadvisor.model.TipsterServiceDescription;
import minonor.betadvisor.model.User;
import minonor.betadvisor.ws.ProtectedCall;

public class GetTipsterServiceDescriptionCall extends ProtectedCall<TipsterServiceDescription> {

    @Inject
    TipsterService tipsterService;

    private final String tipsterId;

    public GetTipsterServiceDescriptionCall(String tipsterId, Context context) {
        super(context);
        this.tipsterId = tipsterId;
    }

    @Override
    protected void executeAs(final User user) {
        final long time = currentTimeInSeconds();

        // Costruzione lista per calcolo hash
        Map<String, Object> args = new LinkedHashMap<String, Object>(); // Preservo l'ordine
        // There are no filters or page here; the hash arguments are exactly these three, in this
        // order.
        args.put("id", tipsterId);
        args.put("session", user.getSessionId());
        args.put("time", time);

        // Chiamata asincrona.
        final String hash = calculateHash("/user/tipster/service_description", args, user.getSecret());
        tipsterService.getTipsterServiceDescription(tipsterId, user.getSessionId(), time, hash,
                new Callback() {
                    @Override
                    public void success(Response response, Response ignored) {
                        onGetTipsterServiceDescription(response);
                    }
                });
    }

    private void onGetTipsterServiceDescription(Response response) {
        // The body must contain data.services as a JSON object; a missing key makes get return
        // null, so the chained getAsJsonObject throws and the conversion is not reached.
        processResponse(response, new ResponseProcessor() {
            @Override
            public void process(JsonObject bodyJson) {
				/* Carico la descrizione dei servizi */
                JsonObject asObject = bodyJson.get("data").getAsJsonObject().get("services").getAsJsonObject();

                // Forzo l'utilizzo di un nuovo Factory.
                TipsterServiceDescription.Factory factory = new TipsterServiceDescription.Factory();
                // This converter takes no currency code, unlike the one for TipsterDetail.
                TipsterServiceDescription.Converter conv = new TipsterServiceDescription.Converter();
                TipsterServiceDescription tipsterServiceDescription = conv.convert(asObject, factory);

                onSuccess(tipsterServiceDescription);
            }
        });
    }

}
