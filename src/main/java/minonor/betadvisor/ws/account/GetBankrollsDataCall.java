/*
 * Calls the same bankroll endpoint as GetBankrollsCall, with identical signing. Instead of
 * extracting only the bankroll array, it converts the whole data.bitems object into one
 * BankrollsData.
 */
package minonor.betadvisor.ws.account;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import retrofit.client.Response;

import minonor.betadvisor.model.BankrollsData;
import minonor.betadvisor.model.User;
import minonor.betadvisor.ws.ProtectedCall;

public class GetBankrollsDataCall extends ProtectedCall<BankrollsData> {
    @Inject AccountService accountService;

    public GetBankrollsDataCall(final Context context) {
        super(context);
    }

    @Override
    protected void executeAs(final User user) {
        // Time is read once and reused for both the hash and the query so that they match.
        final long time = currentTimeInSeconds();
        final Map<String,Object> parameters = new LinkedHashMap<>();
        parameters.put("session", user.getSessionId());
        parameters.put("time", time);
        final String hash = calculateHash(AccountService.URL_BANKROLL, parameters, user.getSecret());
        // This is the same request GetBankrollsCall sends; only the response handling below
        // differs.
        accountService.getBankroll(hash, user.getSessionId(), time,
                new Callback() {
                    @Override
                    public void success(final Response response, final Response response2) {
                        onGetBankrollsData(response, user);
                    }
                });
    }

    private void onGetBankrollsData(final Response response, final User user) {
        processResponse(response, new ResponseProcessor() {
            @Override
            public void process(final JsonObject body) {
                // There is no emptiness check here: the converter always receives the bitems
                // object, and the user is passed to the converter as in GetBankrollsCall.
                final JsonObject object = body.get("data").getAsJsonObject()
                        .get("bitems").getAsJsonObject();
                final BankrollsData.Factory factory = new BankrollsData.Factory();
                final BankrollsData.Converter converter = new BankrollsData.Converter(user);
                final BankrollsData data = converter.convert(object, factory);
                onSuccess(data);
            }
        });
    }
}
