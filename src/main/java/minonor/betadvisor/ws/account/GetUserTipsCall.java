/*
 * Fetches one page of the user's tips, with optional filters. executeAs turns the TipFilter into
 * an ordered key map, signs it together with page, session and time, and sends the request.
 * onGetTips converts the response's plans and tips into a PagedData. Tips are converted with the
 * already converted plans, so the plans are read first. Missing page counters default to 1, which
 * makes such a response look like the last page to the id search in AccountClientImpl.
 */
package minonor.betadvisor.ws.account;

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

public class GetUserTipsCall extends ProtectedCall<PagedData<Tip>> {
    @Inject AccountService accountService;

    /**
     * A null filter means no filter keys. The page number goes unchanged into both the hash and
     * the query.
     */
    private final TipFilter filter;
    private final int page;

    public GetUserTipsCall(final TipFilter filter, final int page, final Context context) {
        super(context);
        this.filter = filter;
        this.page = page;
    }

    @Override
    protected void executeAs(final User user) {
        final long time = currentTimeInSeconds();
        final Map<String,String> filterMap;

        if (filter != null) {
            filterMap = new LinkedHashMap<>();
            // Only the first filter key carries the "&" prefix
            String prefix = "&";

            // Keys are added in a fixed order: date from, date to, event date, sport, state,
            // tipster. Whichever key comes first takes the prefix. Example: only sport 5 and state
            // won give &filter_sport_id=5, then filter_state=won.
            if (filter.getPeriod() != null) {
                final Date from = filter.getPeriod().getFrom();
                final Date until = filter.getPeriod().getUntil();

                if (from != null) {
                    // Dates here include the time of day, in the format yyyy-MM-dd HH:mm:ss.
                    filterMap.put(prefix + "filter_date_from", Dates.format(from,
                            "yyyy-MM-dd HH:mm:ss"));
                    prefix = "";
                }

                if (until != null) {
                    filterMap.put(prefix + "filter_date_to", Dates.format(until,
                            "yyyy-MM-dd HH:mm:ss"));
                    prefix = "";
                }
            }

            if (filter.getEventDate() != null) {
                filterMap.put(prefix + "filter_event_date", Dates.format(filter.getEventDate(),
                        "yyyy-MM-dd HH:mm:ss"));
                prefix = "";
            }

            if (filter.getSport() != null) {
                filterMap.put(prefix + "filter_sport_id", filter.getSport().getId());
                prefix = "";
            }

            if (Strings.isNotEmpty(filter.getState())) {
                filterMap.put(prefix + "filter_state", filter.getState());
                prefix = "";
            }

            if (Strings.isNotEmpty(filter.getTipsterId())) {
                // This is the last possible key, so the prefix needs no reset.
                filterMap.put(prefix + "filter_tipster_id", filter.getTipsterId());
            }
        } else {
            // An immutable empty map, so no filter keys are sent or hashed.
            filterMap = Collections.emptyMap();
        }

        final Map<String,Object> parameters = new LinkedHashMap<>();

        // Filter entries are copied first, so the hash input starts with the filter keys, followed
        // by page, session and time.
        for (final Map.Entry<String,String> entry : filterMap.entrySet()) {
            parameters.put(entry.getKey(), entry.getValue());
        }

        parameters.put("page", page);
        parameters.put("session", user.getSessionId());
        parameters.put("time", time);
        final String hash = calculateHash(AccountService.URL_TIPS, parameters, user.getSecret());
        // filterMap and the separate page, session and time arguments carry the same values that
        // were hashed.
        accountService.getTips(filterMap, page, user.getSessionId(), time, hash,
                new Callback() {
                    @Override
                    public void success(final Response response, final Response response2) {
                        onGetTips(user, response);
                    }
                });
    }

    private void onGetTips(final User user, final Response response) {
        processResponse(response, new ResponseProcessor() {
            @Override
            public void process(final JsonObject body) {
                final PagedData<Tip> pagedData = new PagedData<>();
                final JsonObject dataObject = body.get("data").getAsJsonObject();
                final JsonElement itemsElement = dataObject.get("items");
                final JsonArray plansArray;
                final JsonArray tipsArray;

                // items must be a JSON object. If it is absent or anything else, both arrays stay
                // null and the page comes back empty.
                if ((itemsElement != null) && itemsElement.isJsonObject()) {
                    final JsonObject itemsObject = itemsElement.getAsJsonObject();
                    // Plans and tips are each taken only when present as arrays, so a null or
                    // non-array member counts as missing.
                    plansArray = (itemsObject.has("plans") && itemsObject.get("plans").isJsonArray())
                            ? itemsObject.get("plans").getAsJsonArray()
                            : null;
                    tipsArray = (itemsObject.has("tips") && itemsObject.get("tips").isJsonArray())
                            ? itemsObject.get("tips").getAsJsonArray()
                            : null;
                } else {
                    plansArray = null;
                    tipsArray = null;
                }

                final List<TipsterPlan> plans;

                if ((plansArray != null) && (plansArray.size() > 0)) {
                    // Plans are converted using the user's currency code.
                    final TipsterPlan.Converter planConverter = new TipsterPlan.Converter(
                            user.getCurrencyCode());
                    plans = planConverter.convertList(plansArray, new TipsterPlan.Factory());
                } else {
                    plans = Collections.emptyList();
                }

                final List<Tip> tips;

                if ((tipsArray != null) && (tipsArray.size() > 0)) {
                    // Tips are converted with the plan list, which is empty when no plans came
                    // back.
                    final Tip.Converter tipConverter = new Tip.Converter(plans);
                    tips = tipConverter.convertList(tipsArray, new Tip.Factory());
                } else {
                    tips = Collections.emptyList();
                }

                pagedData.setData(tips);

                // A missing or null current_page counts as page 1, and a missing or null
                // total_page as a single page, so such a response ends the paging in
                // AccountClientImpl at once.
                if (dataObject.has("current_page") && !dataObject.get("current_page").isJsonNull()) {
                    pagedData.setCurrentPage(dataObject.get("current_page").getAsInt());
                } else {
                    pagedData.setCurrentPage(1);
                }

                if (dataObject.has("total_page") && !dataObject.get("total_page").isJsonNull()) {
                    pagedData.setNumberOfPages(dataObject.get("total_page").getAsInt());
                } else {
                    pagedData.setNumberOfPages(1);
                }

                onSuccess(pagedData);
            }
        });
    }
}
