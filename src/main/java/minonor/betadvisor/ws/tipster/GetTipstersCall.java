/*
 * Turns a paged tipster list response into a PagedData of Tipster objects and passes it to
 * onSuccess. Subclasses implement executeAs, send their own signed request using the page field,
 * and pass the raw Response and the calling User to onGetTipsters. There, processResponse extracts
 * the body JSON, and the paging fields and items are read from its "data" object. The user's
 * currency code sets how each tipster is converted.
 */
package minonor.betadvisor.ws.tipster;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.fennozo.util.WSCall;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import retrofit.client.Response;

import minonor.betadvisor.model.PagedData;
import minonor.betadvisor.model.Tipster;
import minonor.betadvisor.model.User;
import minonor.betadvisor.ws.ProtectedCall;

public abstract class GetTipstersCall extends ProtectedCall<PagedData<Tipster>> {

    @Inject
    TipsterService tipsterService;

    /**
     * Requested page number, which subclasses put both in the request and in the hash parameters.
     */
    protected final int page;

    public GetTipstersCall(final int page, final Context context) {

        super(context);

        this.page = page;
    }

    @SuppressWarnings("unchecked")
    protected void onGetTipsters(final User user, final Response response) {

        processResponse(response, new WSCall.ResponseProcessor() {

            @Override
            public void process(final JsonObject bodyJson) {

                PagedData<Tipster> pagedData = new PagedData();

                JsonObject dataJson = bodyJson.get("data").getAsJsonObject();

                // A missing or JSON-null current_page falls back to 1, and total_page does the
                // same: for example {"current_page": 3, "total_page": null} gives page 3 of 1.
                if(dataJson.has("current_page") && !dataJson.get("current_page").isJsonNull()) {
                    pagedData.setCurrentPage(dataJson.get("current_page").getAsInt());
                } else {
                    pagedData.setCurrentPage(1);
                }

                if(dataJson.has("total_page") && !dataJson.get("total_page").isJsonNull()) {
                    pagedData.setNumberOfPages(dataJson.get("total_page").getAsInt());
                } else {
                    pagedData.setNumberOfPages(1);
                }

                JsonElement itemsJson = dataJson.get("items");

                JsonArray tipstersJson = itemsJson != null && !itemsJson.isJsonNull() ? itemsJson.getAsJsonArray() : null;

                // Stays an empty list when items is absent, JSON null or an empty array, so
                // setData never receives null and the converter only runs when there is something
                // to convert.
                List<Tipster> tipsters = Collections.emptyList();

                if(tipstersJson != null && tipstersJson.size() > 0) {
                    Tipster.Factory factory = new Tipster.Factory();
                    Tipster.Converter converter = new Tipster.Converter(user.getCurrencyCode());
                    tipsters =  converter.convertList(tipstersJson, factory);
                }

                pagedData.setData(tipsters);

                onSuccess(pagedData);
            }
        });
    }
}
