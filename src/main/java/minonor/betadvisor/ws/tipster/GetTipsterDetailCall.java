/*
 * Loads one tipster's detail record, optionally limited to a date period, and converts it with the
 * user's currency code. executeAs puts any date filters and the id into one ordered map, hashes it
 * with session and time under "/user/tipster/get", and sends the map as query parameters. On
 * success the reply's data.item object goes through TipsterDetail.Converter and then to onSuccess.
 */
package minonor.betadvisor.ws.tipster;

import android.content.Context;

import com.google.gson.JsonObject;

import it.fennozo.util.Dates;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import retrofit.client.Response;

import minonor.betadvisor.model.Period;
import minonor.betadvisor.model.TipsterDetail;
import minonor.betadvisor.model.User;
import minonor.betadvisor.ws.ProtectedCall;

public class GetTipsterDetailCall extends ProtectedCall<TipsterDetail> {

    @Inject
    TipsterService tipsterService;

    private final String tipsterId;
    private final Period period;

    public GetTipsterDetailCall(String tipsterId, Period period, Context context) {
        super(context);
        this.tipsterId = tipsterId;
        this.period = period;
    }

    @Override
    protected void executeAs(final User user) {
        final long time = currentTimeInSeconds();

        // Costruzione lista parametri filtri.
        // Uso LinkedHashMap per mantenere l'ordine di inserimento.
        Map<String, String> filters = new LinkedHashMap<String, String>();

        // Because id is added unconditionally, the map is never empty and exactly one key carries
        // "&". With no period that key is "&id"; with only a from date the keys are
        // "&filter_date_from" and "id".
        String prefix = "&";
        if (period != null) {
            Date from = period.getFrom();
            Date until = period.getUntil();
            if (from != null) {
                filters.put(prefix + "filter_date_from", Dates.format(from, "yyyy-MM-dd"));
                prefix = "";
            }
            if (until != null) {
                filters.put(prefix + "filter_date_to", Dates.format(until, "yyyy-MM-dd"));
                prefix = "";
            }
        }
        filters.put(prefix + "id", tipsterId);

        // Costruzione lista per calcolo hash
        Map<String, Object> args = new LinkedHashMap<String, Object>(); // Preservo l'ordine
        // There is no page here: the hash arguments are the filter map, then session, then time.
        for (Map.Entry<String, String> filter : filters.entrySet()) {
            args.put(filter.getKey(), filter.getValue());
        }
        args.put("session", user.getSessionId());
        args.put("time", time);

        // Chiamata asincrona.
        final String hash = calculateHash("/user/tipster/get", args, user.getSecret());
        // The tipster id travels inside the filters map, not as a separate query parameter.
        tipsterService.getTipsterDetail(filters, user.getSessionId(), time, hash,
                new Callback() {
                    @Override
                    public void success(Response response, Response ignored) {
                        onGetTipsterDetail(user, response);
                    }
                });
    }

    private void onGetTipsterDetail(User user, Response response) {
        processResponse(response, new ResponseProcessor() {
            @Override
            public void process(JsonObject bodyJson) {
				/* Carico il tipster detail */
                JsonObject asObject = bodyJson.get("data").getAsJsonObject().get("item").getAsJsonObject();

                // Forzo l'utilizzo di un nuovo Factory.
                TipsterDetail.Factory factory = new TipsterDetail.Factory();
                // The currency code comes from the user captured in executeAs.
                TipsterDetail.Converter conv = new TipsterDetail.Converter(user.getCurrencyCode());
                TipsterDetail tipsterDetail = conv.convert(asObject, factory);

                onSuccess(tipsterDetail);
            }
        });
    }

}
