/*
 * Fetches the user's bankrolls. executeAs signs a request with the session id, the current time in
 * seconds and the user's secret. The response handler then extracts the bankroll array from the
 * JSON, converts it, and passes the resulting list to onSuccess.
 */
package minonor.betadvisor.ws.account;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import retrofit.client.Response;

import minonor.betadvisor.model.Bankroll;
import minonor.betadvisor.model.User;
import minonor.betadvisor.ws.ProtectedCall;

public class GetBankrollsCall extends ProtectedCall<List<Bankroll>> {
    @Inject AccountService accountService;

    public GetBankrollsCall(final Context context) {
        super(context);
    }

    @Override
    protected void executeAs(final User user) {
        // The same time value goes into both the hash and the request, so both describe one
        // moment.
        final long time = currentTimeInSeconds();
        // LinkedHashMap keeps session before time when calculateHash iterates the parameters.
        final Map<String,Object> parameters = new LinkedHashMap<>();
        parameters.put("session", user.getSessionId());
        parameters.put("time", time);
        final String hash = calculateHash(AccountService.URL_BANKROLL, parameters, user.getSecret());
        accountService.getBankroll(hash, user.getSessionId(), time,
                new Callback() {
                    @Override
                    public void success(final Response response, final Response response2) {
                        onGetBankrolls(response, user);
                    }
                });
    }

    private void onGetBankrolls(final Response response, final User user) {
        processResponse(response, new ResponseProcessor() {
            @Override
            public void process(final JsonObject body) {
                // The expected path is data.bitems.bankroll. If any level is missing, get returns
                // null and the chained call throws inside the processor.
                final JsonArray array = body.get("data").getAsJsonObject()
                        .get("bitems").getAsJsonObject()
                        .get("bankroll").getAsJsonArray();
                final List<Bankroll> bankrolls;

                // An empty array yields a shared immutable empty list and skips creating the
                // converters.
                if (array.size() > 0) {
                    final Bankroll.Factory factory = new Bankroll.Factory();
                    final Bankroll.Converter converter = new Bankroll.Converter(user);
                    bankrolls = converter.convertList(array, factory);
                } else {
                    bankrolls = Collections.emptyList();
                }

                onSuccess(bankrolls);
            }
        });
    }
}
