/*
 * Lists tipsters page by page, optionally filtered by category level, date period and sport. The
 * page, tipsterService and onGetTipsters members come from GetTipstersCall. executeAs builds the
 * filter map and hashes it with page, session and time under "/user/tipster/list". It then picks a
 * getTipsters overload according to whether any filter ended up in the map.
 */
package minonor.betadvisor.ws.tipster;

import android.content.Context;

import it.fennozo.util.Dates;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import retrofit.client.Response;

import minonor.betadvisor.model.TipsterFilter;
import minonor.betadvisor.model.User;

public class GetAllTipstersCall extends GetTipstersCall {

    /**
     * Null means the listing is unfiltered.
     */
    private final TipsterFilter filter;

    public GetAllTipstersCall(TipsterFilter filter, int page, Context context) {
        super(page, context);
        this.filter = filter;
    }

    @Override
    protected void executeAs(final User user) {
        final long time = currentTimeInSeconds();

        Map<String, String> filters;
        if (filter != null) {
            // Costruzione lista parametri filtri.
            // Uso LinkedHashMap per mantenere l'ordine di inserimento.
            filters = new LinkedHashMap<String, String>();
            String prefix = "&";
            // A level of 0 or below adds no category filter; level 2, for example, adds
            // "&filter_category" = "2" as the first key.
            if (filter.getLevel() > 0) {
                filters.put(prefix + "filter_category", Integer.toString(filter.getLevel()));
                prefix = "";
            }
            if (filter.getPeriod() != null) {
                Date from = filter.getPeriod().getFrom();
                Date until = filter.getPeriod().getUntil();
                if (from != null) {
                    // Dates here are date-only, in "yyyy-MM-dd" form.
                    filters.put(prefix + "filter_date_from", Dates.format(from, "yyyy-MM-dd"));
                    prefix = "";
                }
                if (until != null) {
                    filters.put(prefix + "filter_date_to", Dates.format(until, "yyyy-MM-dd"));
                    prefix = "";
                }
            }
            if (filter.getSport() != null) {
                // This is the last possible key, so prefix is not reset after it.
                filters.put(prefix + "filter_sport_id", filter.getSport().getId());
            }
        } else {
            filters = Collections.emptyMap();
        }

        // Costruzione lista per calcolo hash
        Map<String, Object> args = new LinkedHashMap<String, Object>(); // Preservo l'ordine
        // The hash arguments are the filters in insertion order, then page, session and time.
        for (Map.Entry<String, String> parameter : filters.entrySet()) {
            args.put(parameter.getKey(), parameter.getValue());
        }
        args.put("page", page);
        args.put("session", user.getSessionId());
        args.put("time", time);

        // Chiamata asincrona.
        final String hash = calculateHash("/user/tipster/list", args, user.getSecret());
        // A non-null filter with nothing set still yields an empty map and so also takes the
        // overload without filters. In that case the hash covers only page, session and time.
        if (!filters.isEmpty()) {
            tipsterService.getTipsters(filters, page, user.getSessionId(), time, hash,
                    new Callback() {
                        @Override
                        public void success(Response response, Response ignored) {
                            onGetTipsters(user, response);
                        }
                    });
        } else {
            tipsterService.getTipsters(page, user.getSessionId(), time, hash,
                    new Callback() {
                        @Override
                        public void success(Response response, Response ignored) {
                            onGetTipsters(user, response);
                        }
                    });
        }
    }

}
