/*
 * Fetches one page of tips for the logged-in user, optionally narrowed by a TipFilter, and turns
 * the reply into PagedData<Tip>. executeAs builds the filter query map and copies it, followed by
 * page, session and time, into an ordered argument map for calculateHash. It then fires the
 * asynchronous TipService.getTips request, whose success callback hands the raw Response to
 * onGetTips. onGetTips parses the body through processResponse, reading plans before tips because
 * the tip converter is built from the plan list, and delivers the result with onSuccess.
 */
package minonor.betadvisor.ws.tip;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.fennozo.util.Dates;
import it.fennozo.util.Strings;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import retrofit.client.Response;

import minonor.betadvisor.model.PagedData;
import minonor.betadvisor.model.Tip;
import minonor.betadvisor.model.TipFilter;
import minonor.betadvisor.model.TipsterPlan;
import minonor.betadvisor.model.User;
import minonor.betadvisor.ws.ProtectedCall;

public class GetTipsCall extends ProtectedCall<PagedData<Tip>> {

    /**
     * Dereferenced in executeAs with no null check, so it must be injected before the call
     * executes.
     */
    @Inject
    TipService tipService;

    /**
     * May be null, in which case no filter parameters are sent at all.
     */
    private final TipFilter filter;
    /**
     * Sent as the page query parameter and also included in the hash arguments.
     */
    private final int page;

    public GetTipsCall(TipFilter filter, int page, Context context) {
        super(context);
        this.filter = filter;
        this.page = page;
    }

    @Override
    protected void executeAs(final User user) {
        // Read once so the value that is hashed and the value sent as the time parameter are
        // identical.
        final long time = currentTimeInSeconds();

        Map<String, String> filters;
        if (filter != null) {
            // Costruzione lista parametri filtri.
            // Uso LinkedHashMap per mantenere l'ordine di inserimento.
            filters = new LinkedHashMap<String, String>();
            // Only the first key put into the map carries a leading "&", because every put that
            // can be followed by another resets prefix to "". For example, with only sport and
            // state set, the keys are "&filter_sport_id" and "filter_state". The prefixed key is
            // also what enters the hash arguments.
            String prefix = "&";
            if (filter.getPeriod() != null) {
                Date from = filter.getPeriod().getFrom();
                Date until = filter.getPeriod().getUntil();
                if (from != null) {
                    // Timestamps use "yyyy-MM-dd HH:mm:ss" here, while the tipster calls send
                    // date-only values.
                    filters.put(prefix + "filter_date_from", Dates.format(from, "yyyy-MM-dd HH:mm:ss"));
                    prefix = "";
                }
                if (until != null) {
                    filters.put(prefix + "filter_date_to", Dates.format(until, "yyyy-MM-dd HH:mm:ss"));
                    prefix = "";
                }
            }
            if (filter.getEventDate() != null) {
                filters.put(prefix + "filter_event_date", Dates.format(filter.getEventDate(), "yyyy-MM-dd HH:mm:ss"));
                prefix = "";
            }
            if (filter.getSport() != null) {
                filters.put(prefix + "filter_sport_id", filter.getSport().getId());
                prefix = "";
            }
            // A null or empty state or tipster id is skipped, so it reaches neither the query nor
            // the hash.
            if (Strings.isNotEmpty(filter.getState())) {
                filters.put(prefix + "filter_state", filter.getState());
                prefix = "";
            }
            if (Strings.isNotEmpty(filter.getTipsterId())) {
                // This is the last possible key, so prefix is not reset after it.
                filters.put(prefix + "filter_tipster_id", filter.getTipsterId());
            }
        } else {
            // With a null filter the map is empty, and the request carries only page, session,
            // time and hash.
            filters = Collections.emptyMap();
        }

        // Costruzione lista per calcolo hash
        Map<String, Object> args = new LinkedHashMap<String, Object>(); // Preservo l'ordine
        // calculateHash receives the entries in this insertion order: filters first, then page,
        // session and time. Reordering the puts changes what it is given.
        for (Map.Entry<String, String> parameter : filters.entrySet()) {
            args.put(parameter.getKey(), parameter.getValue());
        }
        args.put("page", page);
        args.put("session", user.getSessionId());
        args.put("time", time);

        // Chiamata asincrona.
        final String hash = calculateHash(TipService.URL_TIPS, args, user.getSecret());
        // The same filters map goes out as the QueryMap, and the session and time sent match the
        // hashed ones.
        tipService.getTips(filters, page, user.getSessionId(), time, hash, new Callback() {
            @Override
            public void success(Response response, Response ignored) {
                // user is captured so that onGetTips can read its currency code.
                onGetTips(user, response);
            }
        });
    }

    /**
     * The body must hold a "data" object; Gson returns null for a missing key, so a body without
     * it fails at getAsJsonObject.
     */
    private void onGetTips(User user, Response response) {
        processResponse(response, new ResponseProcessor() {
            @Override
            public void process(JsonObject bodyJson) {
                PagedData<Tip> pagedData = new PagedData<Tip>();

				/* INIZIO: Carico i tip */
                JsonObject dataJson = bodyJson.get("data").getAsJsonObject();
                JsonElement itemsJsonElement = dataJson.get("items");
                JsonArray plansArrayJson = null;
                JsonArray tipsArrayJson = null;
                // If items is missing, is not an object, or lacks array-valued plans or tips, the
                // corresponding array stays null and becomes an empty list below.
                if (itemsJsonElement != null && itemsJsonElement.isJsonObject()) {
                    JsonObject itemsObjectJson = itemsJsonElement.getAsJsonObject();
                    if (itemsObjectJson.has("plans") && itemsObjectJson.get("plans").isJsonArray()) {
                        plansArrayJson = itemsObjectJson.get("plans").getAsJsonArray();
                    }
                    if (itemsObjectJson.has("tips") && itemsObjectJson.get("tips").isJsonArray()) {
                        tipsArrayJson = itemsObjectJson.get("tips").getAsJsonArray();
                    }
                }

                List<TipsterPlan> plans;
                if (plansArrayJson != null && plansArrayJson.size() > 0) {
                    // Plan amounts are converted using the currency code of the user who made the
                    // request.
                    TipsterPlan.Converter conv = new TipsterPlan.Converter(user.getCurrencyCode());
                    plans = conv.convertList(plansArrayJson, new TipsterPlan.Factory());
                } else {
                    plans = Collections.emptyList();
                }

                List<Tip> tips;
                if (tipsArrayJson != null && tipsArrayJson.size() > 0) {
                    // The converter receives the parsed plans, possibly an empty list, which is
                    // why plans must be read first.
                    Tip.Converter conv = new Tip.Converter(plans);
                    tips = conv.convertList(tipsArrayJson, new Tip.Factory());
                } else {
                    tips = Collections.emptyList();
                }

                pagedData.setData(tips);
				/* FINE: Carico i tip */

				/* INIZIO: Carico la paginazione */
                if (dataJson.has("current_page") && !dataJson.get("current_page").isJsonNull()) {
                    pagedData.setCurrentPage(dataJson.get("current_page").getAsInt());
                } else {
                    pagedData.setCurrentPage(1);
                }
                if (dataJson.has("total_page") && !dataJson.get("total_page").isJsonNull()) {
                    pagedData.setNumberOfPages(dataJson.get("total_page").getAsInt());
                } else {
                    pagedData.setNumberOfPages(1);
                }
				/* FINE: Carico la paginazione */

                onSuccess(pagedData);
            }
        });
    }

}
