/*
 * Returns the tipster records list, served from a shared cache when present and otherwise fetched
 * from the tipsters lookup endpoint. executeAs checks the cache first. On a miss it signs the
 * session and time and calls the service. The response processor converts "tipsters_lookup",
 * stores the result under the cache key, and then reports it via onSuccess.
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

import minonor.betadvisor.model.TipsterRecord;
import minonor.betadvisor.model.User;
import minonor.betadvisor.ws.Cache;
import minonor.betadvisor.ws.ProtectedCall;

public class GetTipsterRecordsCall extends ProtectedCall<List<TipsterRecord>> {

  /**
   * Equal to the tipsters endpoint path; used here only as the cache key.
   */
  private static final String CACHE_KEY_TIPSTERS = "/user/util/tipsters_lookup";

  @Inject
  RegistryService registryService;

  @Inject
  Cache cache;

  public GetTipsterRecordsCall(Context context) {
    super(context);
  }

  @Override
  protected void executeAs(User user) {
    // Unchecked cast: anything under this key must be a List of TipsterRecord, which holds for the
    // entries onGetTipsters writes.
    List<TipsterRecord> cachedEntries = (List<TipsterRecord>) cache.get(CACHE_KEY_TIPSTERS);
    if (cachedEntries != null) {
      // A hit reports the cached list and returns before any timestamp, hash or network request.
      onSuccess(cachedEntries);

      return;
    }

    long time = currentTimeInSeconds();

    Map<String, Object> hashParams = new LinkedHashMap<String, Object>();
    hashParams.put("session", user.getSessionId());
    hashParams.put("time", time);

    String hash = calculateHash(RegistryService.URL_TIPSTERS, hashParams, user.getSecret());

    registryService.getTipsters(user.getSessionId(), time, hash, new Callback() {
      @Override
      public void success(Response result, Response response) {
        onGetTipsters(result);
      }
    });
  }

  private void onGetTipsters(final Response response) {
    processResponse(response, new ResponseProcessor() {
      @Override
      public void process(JsonObject bodyJson) {
        JsonArray tipstersJson = bodyJson.get("data").getAsJsonObject().get("tipsters_lookup").getAsJsonArray();

        List<TipsterRecord> tipsters;
        if (tipstersJson.size() > 0) {
          Factory<TipsterRecord> factory = new TipsterRecord.Factory();
          JsonConverter<TipsterRecord> converter = new TipsterRecord.Converter();

          tipsters = converter.convertList(tipstersJson, factory);
        } else {
          tipsters = Collections.emptyList();
        }

        // Stored before onSuccess, even when empty; an empty list is non-null, so later calls also
        // treat it as a cache hit.
        cache.put(CACHE_KEY_TIPSTERS, tipsters);

        onSuccess(tipsters);
      }
    });
  }

}
