/*
 * Implements the registry lookups by creating one call object per request, attaching the caller's
 * callback and executing it. Sports, countries and per-sport categories go through the generic
 * getRegEntries helper, wrapped in a cache check. A hit answers the callback at once. A miss
 * fetches the data, stores the successful list and then forwards it, while failures pass straight
 * through uncached. Contexts are fetched every time. Currencies, bookmakers, time zones and
 * tipster records use their dedicated call classes.
 */
package minonor.betadvisor.ws.registry;

import android.content.Context;

import com.google.inject.Inject;

import it.fennozo.util.Factory;
import it.fennozo.util.JsonConverter;
import it.fennozo.util.WSCallback;
import it.fennozo.util.WSClient;
import it.fennozo.util.WSError;

import java.util.List;

import minonor.betadvisor.model.Bookmaker;
import minonor.betadvisor.model.Country;
import minonor.betadvisor.model.RegEntry;
import minonor.betadvisor.model.TimeZone;
import minonor.betadvisor.model.TipsterRecord;
import minonor.betadvisor.ws.Cache;

public class RegistryClientImpl extends WSClient implements RegistryClient {

  /**
   * Cache keys shaped like endpoint paths; the categories key is only a prefix, extended with the
   * sport id.
   */
  private static final String CACHE_KEY_SPORTS = "/user/util/list_sports";
  private static final String CACHE_KEY_CATEGORIES = "/user/util/list_categories";
  private static final String CACHE_KEY_COUNTRIES = "/user/util/list_countries";

  @Inject
  Cache cache;

  public RegistryClientImpl(Context context) {
    super(context);
  }

  /**
   * Sports, countries, categories and contexts all end in this helper; the converter and factory
   * fix the element type T of the list given to callback.
   */
  public <T extends RegEntry> void getRegEntries(String type, String parentId, JsonConverter<T> converter, Factory<T> factory, WSCallback<List<T>> callback) {
    GetRegEntriesCall<T> getRegEntriesCall = new GetRegEntriesCall<T>(type, parentId, converter, factory, context);
    // The callback is attached before execute so the call has somewhere to report its result.
    getRegEntriesCall.setCallback(callback);
    getRegEntriesCall.execute();
  }

  @Override
  public void getSportEntries(final WSCallback<List<RegEntry>> callback) {
    // Unchecked cast; only getSportEntries writes this key, and it always stores a List of
    // RegEntry.
    List<RegEntry> cachedEntries = (List<RegEntry>) cache.get(CACHE_KEY_SPORTS);
    if (cachedEntries != null) {
      callback.onSuccess(cachedEntries);

      return;
    }

    getRegEntries("sport", null, new RegEntry.Converter<RegEntry>(), new RegEntry.Factory(), new WSCallback<List<RegEntry>>() {
      @Override
      public void onSuccess(List<RegEntry> regEntries) {
        // Only successful results are cached; onFailure below stores nothing, so the next request
        // goes to the network again.
        cache.put(CACHE_KEY_SPORTS, regEntries);

        callback.onSuccess(regEntries);
      }

      @Override
      public void onFailure(WSError... errors) {
        callback.onFailure(errors);
      }
    });
  }

  @Override
  public void getCountryEntries(final WSCallback<List<Country>> callback) {
    // Unchecked cast; this key is written only in the success branch below, with a List of
    // Country.
    List<Country> cachedEntries = (List<Country>) cache.get(CACHE_KEY_COUNTRIES);
    if (cachedEntries != null) {
      callback.onSuccess(cachedEntries);

      return;
    }

    getRegEntries("country", null, new Country.Converter(), new Country.Factory(), new WSCallback<List<Country>>() {
      @Override
      public void onSuccess(List<Country> countries) {
        cache.put(CACHE_KEY_COUNTRIES, countries);

        callback.onSuccess(countries);
      }

      @Override
      public void onFailure(WSError... errors) {
        callback.onFailure(errors);
      }
    });
  }

  @Override
  public void getCategoryEntries(String sportId, final WSCallback<List<RegEntry>> callback) {
    // For example, sport id "7" gives "/user/util/list_categories_7", so each sport keeps its own
    // cached categories.
    final String cacheKey = CACHE_KEY_CATEGORIES + "_" + sportId;

    List<RegEntry> cachedEntries = (List<RegEntry>) cache.get(cacheKey);
    if (cachedEntries != null) {
      callback.onSuccess(cachedEntries);

      return;
    }

    // The sport id goes in as parentId, so the request uses the parent_id overload and hash.
    getRegEntries("category", sportId, new RegEntry.Converter<RegEntry>(), new RegEntry.Factory(), new WSCallback<List<RegEntry>>() {
      @Override
      public void onSuccess(List<RegEntry> regEntries) {
        cache.put(cacheKey, regEntries);

        callback.onSuccess(regEntries);
      }

      @Override
      public void onFailure(WSError... errors) {
        callback.onFailure(errors);
      }
    });
  }

  @Override
  public void getContextEntries(final String categoryId, WSCallback<List<RegEntry>> callback) {
    // No caching here, so every call sends a request for the given category.
    getRegEntries("context", categoryId, new RegEntry.Converter<RegEntry>(), new RegEntry.Factory(), callback);
  }

  @Override
  public void getCurrencies(WSCallback<List<RegEntry>> callback) {
    GetCurrenciesCall getCurrenciesCall = new GetCurrenciesCall(context);
    getCurrenciesCall.setCallback(callback);
    getCurrenciesCall.execute();
  }

  @Override
  public void getBookmakers(String sportId, WSCallback<List<Bookmaker>> callback) {
    // Bookmakers are fetched on every call; no cache is consulted.
    GetBookmakersCall getBookmakersCall = new GetBookmakersCall(sportId, context);
    getBookmakersCall.setCallback(callback);
    getBookmakersCall.execute();
  }

  @Override
  public void getTimeZones(WSCallback<List<TimeZone>> callback) {
    GetTimeZonesCall getTimeZonesCall = new GetTimeZonesCall(context);
    getTimeZonesCall.setCallback(callback);
    getTimeZonesCall.execute();
  }

  @Override
  public void getTipsterRecords(WSCallback<List<TipsterRecord>> callback) {
    // Caching for tipster records happens inside GetTipsterRecordsCall, not in this class.
    GetTipsterRecordsCall getTipsterRecordsCall = new GetTipsterRecordsCall(context);
    getTipsterRecordsCall.setCallback(callback);
    getTipsterRecordsCall.execute();
  }

}
