/*
 * Reads the user's language setting through a request signed with the session, the time and the
 * secret. It reports the data.language string, or null when the response data has no language
 * member.
 */
package minonor.betadvisor.ws.account;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import retrofit.client.Response;

import minonor.betadvisor.model.User;
import minonor.betadvisor.ws.ProtectedCall;

public class GetUserLanguageCall extends ProtectedCall<String> {
    @Inject AccountService accountService;

    public GetUserLanguageCall(final Context context) {
        super(context);
    }

    @Override
    protected void executeAs(final User user) {
        final long time = currentTimeInSeconds();
        final Map<String,Object> parameters = new LinkedHashMap<>();
        // Session is inserted before time, so calculateHash sees them in that order.
        parameters.put("session", user.getSessionId());
        parameters.put("time", time);
        // Hashed with the same path constant that getLanguage is annotated with.
        final String hash = calculateHash(AccountService.URL_LANGUAGE, parameters,
                user.getSecret());
        accountService.getLanguage(hash, user.getSessionId(), time,
                new Callback() {
                    @Override
                    public void success(final Response response, final Response response2) {
                        onGetUserLanguage(response);
                    }
                });
    }

    private void onGetUserLanguage(final Response response) {
        processResponse(response, new ResponseProcessor() {
            @Override
            public void process(final JsonObject body) {
                // Stays null when data has no language key, so onSuccess can receive null as a
                // successful result.
                String language = null;
                final JsonObject data = body.get("data").getAsJsonObject();

                if (data.has("language")) {
                    language = data.get("language").getAsString();
                }

                onSuccess(language);
            }
        });
    }
}
