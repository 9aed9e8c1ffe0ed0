/*
 * Loads the currency list for the current session and returns it as registry entries. executeAs
 * signs the session and time with the user's secret and calls the currencies endpoint. The success
 * callback passes the body to processResponse. There the "items" array is unwrapped if needed,
 * converted to RegEntry objects and passed to onSuccess.
 */
package minonor.betadvisor.ws.registry;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import it.fennozo.util.Factory;
import it.fennozo.util.JsonConverter;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import retrofit.client.Response;

import minonor.betadvisor.model.RegEntry;
import minonor.betadvisor.model.User;
import minonor.betadvisor.ws.ProtectedCall;

public class GetCurrenciesCall extends ProtectedCall<List<RegEntry>> {

  @Inject
  RegistryService registryService;

  public GetCurrenciesCall(Context context) {
    super(context);
  }

  @Override
  protected void executeAs(User user) {
    // One timestamp feeds both the hash and the time query parameter; reading the clock twice
    // could make them differ.
    long time = currentTimeInSeconds();

    // Insertion order is kept, session before time, and the hash covers these values together with
    // the endpoint path.
    Map<String, Object> hashParams = new LinkedHashMap<String, Object>();
    hashParams.put("session", user.getSessionId());
    hashParams.put("time", time);

    String hash = calculateHash(RegistryService.URL_CURRENCIES, hashParams, user.getSecret());

    registryService.getCurrencies(user.getSessionId(), time, hash, new Callback() {
      @Override
      public void success(Response result, Response response) {
        onGetCurrencies(result);
      }
    });
  }

  private void onGetCurrencies(final Response response) {
    processResponse(response, new ResponseProcessor() {
      @Override
      public void process(JsonObject bodyJson) {
        JsonConverter<RegEntry> converter = new RegEntry.Converter();
        Factory<RegEntry> factory = new RegEntry.Factory();

        JsonArray currenciesJson = bodyJson.get("data").getAsJsonObject().get("items").getAsJsonArray();

        // Unwrap the items when they arrive nested in a single inner array
        if (currenciesJson.size() == 1 && currenciesJson.get(0).isJsonArray()) {
          // For example, items [[{...},{...}]] becomes [{...},{...}], while a single element that
          // is an object is left unchanged.
          currenciesJson = currenciesJson.get(0).getAsJsonArray();
        }

        List<RegEntry> currencies;
        if (currenciesJson.size() > 0) {
          currencies = converter.convertList(currenciesJson, factory);
        } else {
          // With no items the converter is skipped and the immutable empty list is reported.
          currencies = Collections.emptyList();
        }

        onSuccess(currencies);
      }
    });
  }
}
