/*
 * Fetches one kind of statistics for a tipster, optionally limited to a date period, as a list
 * whose element type the caller chooses. The type string is sent as filter_type and also selects
 * the response key, and the caller's Factory creates each T during conversion. executeAs hashes
 * the filters, id, session and time under "/user/tipster/statistics" and calls
 * getTipsterStatistics asynchronously. onGetTipsterStats converts the selected array and passes it
 * to onSuccess.
 */
package minonor.betadvisor.ws.tipster;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.fennozo.util.Dates;
import it.fennozo.util.Factory;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import retrofit.client.Response;

import minonor.betadvisor.model.Period;
import minonor.betadvisor.model.Stat;
import minonor.betadvisor.model.User;
import minonor.betadvisor.ws.ProtectedCall;

public class GetTipsterStatsCall<T extends Stat> extends ProtectedCall<List<T>> {

    @Inject
    TipsterService tipsterService;

    private final String tipsterId;
    private final Period period;
    /**
     * Used twice: as the filter_type request parameter and as the prefix of the response key.
     */
    private final String type;
    /**
     * Determines the concrete Stat subtype of the returned elements and is reused for every
     * element of the response.
     */
    private final Factory<T> factory;

    public GetTipsterStatsCall(String tipsterId, Period period, String type, Factory<T> factory, Context context) {
        super(context);
        this.tipsterId = tipsterId;
        this.period = period;
        this.type = type;
        this.factory = factory;
    }

    @Override
    protected void executeAs(final User user) {
        final long time = currentTimeInSeconds();

        // Costruzione lista parametri filtri.
        // Uso LinkedHashMap per mantenere l'ordine di inserimento.
        Map<String, String> filters = new LinkedHashMap<String, String>();
        // filter_type is added unconditionally, so the map is never empty; with no period its
        // single key is "&filter_type".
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
        filters.put(prefix + "filter_type", type);

        // Costruzione lista per calcolo hash
        Map<String, Object> args = new LinkedHashMap<String, Object>(); // Preservo l'ordine
        for (Map.Entry<String, String> filter : filters.entrySet()) {
            args.put(filter.getKey(), filter.getValue());
        }
        // id is hashed after the filters but is sent as its own query parameter, not inside the
        // map.
        args.put("id", tipsterId);
        args.put("session", user.getSessionId());
        args.put("time", time);

        // Chiamata asincrona.
        final String hash = calculateHash("/user/tipster/statistics", args, user.getSecret());
        tipsterService.getTipsterStatistics(filters, tipsterId, user.getSessionId(), time, hash,
                new Callback() {
                    @Override
                    public void success(Response response, Response ignored) {
                        onGetTipsterStats(response);
                    }
                });
    }

    private void onGetTipsterStats(Response response) {
        processResponse(response, new ResponseProcessor() {
            @Override
            public void process(JsonObject bodyJson) {
				/* Carico le statistiche */
                JsonObject dataJson = bodyJson.get("data").getAsJsonObject();
                // The key is built from type; a type of "abc", for example, reads "abc_stats".
                JsonElement itemsJsonElement = dataJson.get(type + "_stats");
                JsonArray asArray = null;
                if (itemsJsonElement != null && !itemsJsonElement.isJsonNull()) {
                    // A missing or JSON-null array yields an empty list, while a present value
                    // that is not an array makes getAsJsonArray throw.
                    asArray = itemsJsonElement.getAsJsonArray();
                }

                List<T> stats;
                if (asArray != null && asArray.size() > 0) {
                    // The converter is applied with the caller's factory, so the list holds
                    // whatever T that factory creates.
                    Stat.Converter conv = new Stat.Converter();
                    stats = conv.convertList(asArray, factory);
                } else {
                    stats = Collections.emptyList();
                }

                onSuccess(stats);
            }
        });
    }

}
