/*
 * Fetches one page of a tipster's news articles as PagedData<TipsterArticle>. executeAs hashes id,
 * page, session and time, in that order, under "/user/tipster/news", then calls getTipsterNews
 * asynchronously. onGetTipsterNews reads the data.news array, converts it, fills in pagination
 * with defaults and delivers the result through onSuccess.
 */
package minonor.betadvisor.ws.tipster;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import retrofit.client.Response;

import minonor.betadvisor.model.PagedData;
import minonor.betadvisor.model.TipsterArticle;
import minonor.betadvisor.model.User;
import minonor.betadvisor.ws.ProtectedCall;

public class GetTipsterNewsCall extends ProtectedCall<PagedData<TipsterArticle>> {

    @Inject
    TipsterService tipsterService;

    private final String tipsterId;
    /**
     * Sent and hashed exactly as passed in.
     */
    private final int page;

    public GetTipsterNewsCall(String tipsterId, int page, Context context) {
        super(context);
        this.tipsterId = tipsterId;
        this.page = page;
    }

    @Override
    protected void executeAs(final User user) {
        final long time = currentTimeInSeconds();

        // Costruzione lista per calcolo hash
        Map<String, Object> args = new LinkedHashMap<String, Object>(); // Preservo l'ordine
        // Unlike GetTipsterDetailCall, these keys carry no "&" prefix, and id is sent as its own
        // query parameter.
        args.put("id", tipsterId);
        args.put("page", page);
        args.put("session", user.getSessionId());
        args.put("time", time);

        // Chiamata asincrona.
        final String hash = calculateHash("/user/tipster/news", args, user.getSecret());
        tipsterService.getTipsterNews(tipsterId, page, user.getSessionId(), time, hash,
                new Callback() {
                    @Override
                    public void success(Response response, Response ignored) {
                        onGetTipsterNews(response);
                    }
                });
    }

    private void onGetTipsterNews(Response response) {
        processResponse(response, new ResponseProcessor() {
            @Override
            public void process(JsonObject bodyJson) {
                PagedData<TipsterArticle> pagedData = new PagedData<TipsterArticle>();

				/* INIZIO: Carico le news */
                JsonObject dataJson = bodyJson.get("data").getAsJsonObject();
                JsonElement itemsJsonElement = dataJson.get("news");
                JsonArray asArray = null;
                // A missing or JSON-null news value gives an empty list, while a news value that
                // is present but is not an array makes getAsJsonArray throw.
                if (itemsJsonElement != null && !itemsJsonElement.isJsonNull()) {
                    asArray = itemsJsonElement.getAsJsonArray();
                }

                List<TipsterArticle> tipsters;
                if (asArray != null && asArray.size() > 0) {
                    // A new factory and converter are created for each response.
                    TipsterArticle.Factory factory = new TipsterArticle.Factory();
                    TipsterArticle.Converter conv = new TipsterArticle.Converter();
                    tipsters = conv.convertList(asArray, factory);
                } else {
                    tipsters = Collections.emptyList();
                }

                pagedData.setData(tipsters);
				/* FINE: Carico le news */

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
