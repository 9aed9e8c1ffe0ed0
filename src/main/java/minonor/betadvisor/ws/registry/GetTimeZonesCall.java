/*
 * Requests the time zone lookup list for the current session and converts the "timezones_lookup"
 * array into TimeZone objects. executeAs signs the session and time with the user's secret. The
 * success callback forwards the body to processResponse, and the processor delivers the list
 * through onSuccess.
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

import minonor.betadvisor.model.TimeZone;
import minonor.betadvisor.model.User;
import minonor.betadvisor.ws.ProtectedCall;

public class GetTimeZonesCall extends ProtectedCall<List<TimeZone>> {

  @Inject
  RegistryService registryService;

  public GetTimeZonesCall(Context context) {
    super(context);
  }

  @Override
  protected void executeAs(User user) {
    // Captured once so the hashed time equals the time sent in the query.
    long time = currentTimeInSeconds();

    // Keys are inserted as session then time, and LinkedHashMap keeps that order for the hash
    // calculation.
    Map<String, Object> hashParams = new LinkedHashMap<String, Object>();
    hashParams.put("session", user.getSessionId());
    hashParams.put("time", time);

    String hash = calculateHash(RegistryService.URL_TIMEZONES, hashParams, user.getSecret());

    registryService.getTimeZones(user.getSessionId(), time, hash, new Callback() {
      @Override
      public void success(Response result, Response response) {
        onGetTimeZones(result);
      }
    });
  }

  private void onGetTimeZones(final Response response) {
    processResponse(response, new ResponseProcessor() {
      @Override
      public void process(JsonObject bodyJson) {
        JsonArray timeZonesJson = bodyJson.get("data").getAsJsonObject().get("timezones_lookup").getAsJsonArray();

        List<TimeZone> timeZones;
        if (timeZonesJson.size() > 0) {
          Factory<TimeZone> factory = new TimeZone.Factory();
          JsonConverter<TimeZone> converter = new TimeZone.Converter();

          timeZones = converter.convertList(timeZonesJson, factory);
        } else {
          // No items gives the immutable empty list; the factory and converter are created only
          // for a non-empty array.
          timeZones = Collections.emptyList();
        }

        onSuccess(timeZones);
      }
    });
  }

}
