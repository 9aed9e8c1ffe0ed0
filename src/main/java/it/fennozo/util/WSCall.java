package it.fennozo.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.RoboGuice;

import minonor.betadvisor.util.UserUtils;
import minonor.betadvisor.ws.NetworkManager;

/**
 * Base class for web-service calls.
 */
public abstract class WSCall<Result> {

    /**
     * Date pattern used by the web services.
     * Uses the ISO8601 format.
     */
    protected static final String DATE_PATTERN = "yyyy-MM-dd";

    /**
     * Date-time pattern used by the web services.
     * Uses the ISO8601 format.
     */
    protected static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    protected static final String ERROR_SESSION_EXPIRED = "session expired";

    private static final int HASH_SIZE = 64;
    protected final String TAG = getClass().getName();
    private Context context;

    @Inject
    NetworkManager networkManager;

    protected WSCallback<Result> callback;

    public interface ResponseProcessor {
        void process(JsonObject bodyJson);
    }

    public abstract void execute();

    public abstract class Callback implements retrofit.Callback<Response> {
        protected Callback() {
            super();
        }

        @Override
        public void failure(RetrofitError error) {
            Log.e(TAG, error.getMessage(), error);
            onFailure(error.getMessage());
        }
    }

    public WSCall(Context context) {
        // Inject dependencies
        this.context = context;
        // networkManager stays null until this injection runs.
        RoboGuice.getInjector(context).injectMembers(this);
    }

    protected WSError[] validateResponse(JsonObject bodyJson) {

        // Get the list of errors (if any)
        if (bodyJson.has("errors")) {
            JsonElement errorsElement = bodyJson.get("errors");
            if (errorsElement.isJsonObject()) {
                List<WSError> errors = new ArrayList<WSError>();
                JsonObject errorsJson = errorsElement.getAsJsonObject();
                for (Map.Entry<String, JsonElement> errorEntry : errorsJson.entrySet()) {
                    String key = errorEntry.getKey();
                    JsonElement value = errorEntry.getValue();
                    WSError error;
                    if (value.isJsonPrimitive()) {
                        // Regular textual error code
                        error = new WSError(key, value.getAsString());
                    } else {
                        // Richer error data
                        error = new WSError(key, value);
                    }
                    Log.d(TAG, error.toString());
                    errors.add(error);
                }
                return errors.toArray(new WSError[errors.size()]);
            } else if (errorsElement.isJsonPrimitive()) {
                /*
                  Handle the Session Expired error for a field with a String
                  value instead of a JsonObject.
                */
                String error = errorsElement.getAsString();
                // The session-expired text is matched case-insensitively, and it expires the
                // session before the error is returned.
                if (ERROR_SESSION_EXPIRED.equalsIgnoreCase(error)) {
                    onSessionExpired();
                    return new WSError[]{new WSError("Session expired")};
                }
                return new WSError[]{new WSError(error)};
            }
        }
        return null;
    }

    protected void processResponse(Response response, ResponseProcessor processor) {
        try {
            String bodyString = Net.readBody(response).trim();

            // Strip string from possible debug messages
            bodyString = bodyString.trim();
            int endOfLastLine = bodyString.lastIndexOf("\n");
            if (endOfLastLine >= 0) {
                bodyString = bodyString.substring(endOfLastLine + 1);
            }
            // Keeps the last line, then the text from the first '{' to the last '}'. For example,
            // "dbg\n{"a":1}" becomes {"a":1}. With no brace, this throws and the call fails with
            // null errors.
            bodyString = bodyString.substring(
                    bodyString.indexOf("{"), bodyString.lastIndexOf("}") + 1);

            // Process
            JsonObject bodyJson = new JsonParser().parse(bodyString).getAsJsonObject();
            WSError[] errors = validateResponse(bodyJson);
            if (errors == null) {
                processor.process(bodyJson);
            } else {
                onFailure(errors);
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
            // The cast picks the WSError overload, because a bare null is ambiguous between the
            // two varargs methods.
            onFailure((WSError[]) null);
        }
    }

    /**
     * Returns the Api secret.
     * The API secret to be used is calculated from SHA-1 of the keys salt and the user password,
     * with the salt attached as a prefix (salt + password).
     *
     * @param password Password.
     * @param salt Salt.
     * @return Secret.
     */
    protected String calculateSecret(String password, String salt) {
        // Salt comes before password, and swapping them gives a different secret.
        return Crypto.sha1(salt + password);
    }

    /**
     * Returns the fixed-length SHA-256 hash calculated from the request.
     *
     * @param actionUrl Action URL relative part (e.g. <code>accounts/create</code>.
     * @param params Ordered map of request parameters and respective values, in alphabetical order.
     * @param secret Calculated secret, based on the user password.
     * @return Fixed-length SHA-256 hash calculated for the request.
     */
    protected String calculateHash(String actionUrl, Map<String, Object> params, String secret) {
        StringBuilder url = new StringBuilder(networkManager.getEndpointUrl() + actionUrl);

        // If there are parameters, add them to the URL (they should be already sorted in ascending order)
        if (!params.isEmpty()) {

            url.append("?");
            for (Map.Entry<String, Object> param: params.entrySet()) {

                // Append a parameter
                String paramStr = String.format("%s=%s", param.getKey(), param.getValue().toString());
                // Every parameter gets a leading '&', including the first. The result looks like
                // "...?&a=1&b=2&secret=s". The map's iteration order decides the hash, so a sorted
                // map is needed.
                url.append(paramStr.startsWith("&") ? paramStr : "&" + paramStr);
            }
        }

        // Append the secret
        url.append("&secret=" + secret);

        // Get a SHA-256 hash and pad it to the desired size
        String hash = Crypto.sha256(url.toString());
        // Left-pads with '0' to 64 characters. A 62-character hash gets "00" in front, and longer
        // ones are left unchanged.
        if (hash.length() < HASH_SIZE) {
            StringBuilder padding = new StringBuilder();
            for (int i = 0; i < HASH_SIZE - hash.length(); i++) {
                padding.append('0');
            }
            hash = padding.toString() + hash;
        }

        return hash;
    }

    /**
     * Returns the current time in seconds - as required by the API definition.
     * @return Current time in seconds
     */
    protected long currentTimeInSeconds() {
        // Integer division truncates, so 1999 ms becomes 1 second.
        return System.currentTimeMillis() / 1000;
    }

    protected void onSessionExpired() {
        UserUtils.expireSession(context);
    }

    protected void onSuccess(Result result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    protected void onFailure(WSError... errors) {
        if (callback != null) {
            callback.onFailure(errors);
        }
    }

    protected void onFailure(String... errors) {
        if (callback != null) {
            WSError[] wsErrors = null;
            // A null or empty array reaches the callback as null rather than an empty array.
            if (errors != null && errors.length > 0) {
                wsErrors = new WSError[errors.length];
                for (int i = 0; i < errors.length; i++) {
                    wsErrors[i] = new WSError(errors[i]);
                }
            }
            onFailure(wsErrors);
        }
    }

    public Context getContext() {
        return context;
    }

    public NetworkManager getNetworkManager() {
        return networkManager;
    }

    public WSCallback<Result> getCallback() {
        return callback;
    }

    public void setCallback(WSCallback<Result> callback) {
        this.callback = callback;
    }
}
