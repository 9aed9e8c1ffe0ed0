/*
 * Fetches the bookmakers for one sport for a logged-in user and delivers them as a list. executeAs
 * signs the session id, sport id and current time with the user's secret, then calls the
 * bookmakers endpoint. The success callback hands the raw body to processResponse. Its processor
 * converts the "bookmakers_lookup" array and reports the result through onSuccess.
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

import minonor.betadvisor.model.Bookmaker;
import minonor.betadvisor.model.User;
import minonor.betadvisor.ws.ProtectedCall;

public class GetBookmakersCall extends ProtectedCall<List<Bookmaker>> {

  @Inject
  RegistryService registryService;

  /**
   * Sent as the sport_id query parameter and also signed into the hash, so both parts of the
   * request carry the same value.
   */
  private final String sportId;

  public GetBookmakersCall(final String sportId, Context context) {
    super(context);

    this.sportId = sportId;
  }

  @Override
  protected void executeAs(User user) {
    // Read once so the time that is hashed equals the time sent in the query.
    long time = currentTimeInSeconds();

    // LinkedHashMap keeps insertion order, and the keys go in alphabetically (session, sport_id,
    // time); reordering the puts may change the computed hash.
    Map<String, Object> hashParams = new LinkedHashMap<String, Object>();
    hashParams.put("session", user.getSessionId());
    hashParams.put("sport_id", sportId);
    hashParams.put("time", time);

    String hash = calculateHash(RegistryService.URL_BOOKMAKERS, hashParams, user.getSecret());

    registryService.getBookmakers(sportId, user.getSessionId(), time, hash, new Callback() {
      @Override
      public void success(Response result, Response response) {
        onGetBookmakers(result);
      }
    });
  }

  private void onGetBookmakers(final Response response) {
    processResponse(response, new ResponseProcessor() {
      @Override
      public void process(JsonObject bodyJson) {
        JsonArray bookmakersJson = bodyJson.get("data").getAsJsonObject().get("bookmakers_lookup").getAsJsonArray();

        List<Bookmaker> bookmakers;
        if (bookmakersJson.size() > 0) {
          Factory<Bookmaker> factory = new Bookmaker.Factory();
          JsonConverter<Bookmaker> converter = new Bookmaker.Converter();

          bookmakers = converter.convertList(bookmakersJson, factory);
        } else {
          // An empty array yields the shared immutable empty list, so consumers must not add to
          // it; the factory and converter are built only when there are items.
          bookmakers = Collections.emptyList();
        }

        onSuccess(bookmakers);
      }
    });
  }

}
