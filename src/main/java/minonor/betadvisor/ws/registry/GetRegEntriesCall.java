/*
 * Performs a generic registry lookup that fetches entries of one type, optionally under a parent
 * entry. It converts them with a caller-supplied converter and factory, so the same request can
 * yield RegEntry or a subclass. executeAs builds the signed parameter set and picks the endpoint
 * overload with or without parent_id. It routes the response through processResponse into
 * onGetRegEntries, which unwraps, converts and reports the list.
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

public class GetRegEntriesCall<T extends RegEntry> extends ProtectedCall<List<T>> {

  @Inject
  RegistryService registryService;

  /**
   * Registry type name sent as the type query parameter, such as "sport", "category", "context" or
   * "country" in RegistryClientImpl.
   */
  private final String type;
  /**
   * Null means a top-level lookup; when set it is both hashed and sent, for example the sport id
   * when listing categories.
   */
  private final String parentId;
  private final JsonConverter<T> converter;
  private final Factory<T> factory;


  public GetRegEntriesCall(final String type, final String parentId, final JsonConverter<T> converter, final Factory<T> factory, Context context) {
    super(context);

    this.type = type;
    this.parentId = parentId;
    this.converter = converter;
    this.factory = factory;
  }

  @Override
  protected void executeAs(User user) {
    long time = currentTimeInSeconds();

    Map<String, Object> hashParams = new LinkedHashMap<String, Object>();
    // parent_id is added first and only when present, so the hashed keys stay alphabetical:
    // parent_id, session, time, type, or just session, time, type.
    if (parentId != null) {
      hashParams.put("parent_id", parentId);
    }
    hashParams.put("session", user.getSessionId());
    hashParams.put("time", time);
    hashParams.put("type", type);

    String hash = calculateHash(RegistryService.URL_REGISTRY, hashParams, user.getSecret());

    // The overload must match the hash: a hash that included parent_id has to go with the request
    // that sends it, and the same holds when it is absent.
    if (parentId != null) {
      registryService.getRegEntries(parentId, user.getSessionId(), time, type, hash, new Callback() {
        @Override
        public void success(Response result, Response response) {
          onGetRegEntries(result, converter, factory);
        }
      });
    } else {
      registryService.getRegEntries(user.getSessionId(), time, type, hash, new Callback() {
        @Override
        public void success(Response result, Response response) {
          onGetRegEntries(result, converter, factory);
        }
      });
    }
  }

  private void onGetRegEntries(final Response response, final JsonConverter<T> converter, final Factory<T> factory) {
    processResponse(response, new ResponseProcessor() {
      @Override
      public void process(JsonObject bodyJson) {
        JsonArray regEntriesJson = bodyJson.get("data").getAsJsonObject().get("items").getAsJsonArray();

        // Unwrap the items when they arrive nested in a single inner array
        if (regEntriesJson.size() == 1 && regEntriesJson.get(0).isJsonArray()) {
          // Example: [[a,b,c]] becomes [a,b,c]; a lone element that is not an array stays as it
          // is.
          regEntriesJson = regEntriesJson.get(0).getAsJsonArray();
        }

        List<T> regEntries;
        if (regEntriesJson.size() > 0) {
          // The converter and factory fix the concrete element type; Country.Converter with
          // Country.Factory, for instance, yields a List<Country>.
          regEntries = converter.convertList(regEntriesJson, factory);
        } else {
          regEntries = Collections.emptyList();
        }

        onSuccess(regEntries);
      }
    });
  }

}
