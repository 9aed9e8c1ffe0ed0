/*
 * Asynchronous lookup API for registry data: sports with their categories and contexts, countries,
 * currencies, bookmakers per sport, time zones and tipster records. Each method returns nothing
 * and delivers either the list or the errors through the given WSCallback.
 */
package minonor.betadvisor.ws.registry;

import it.fennozo.util.WSCallback;

import java.util.List;

import minonor.betadvisor.model.Bookmaker;
import minonor.betadvisor.model.Country;
import minonor.betadvisor.model.RegEntry;
import minonor.betadvisor.model.TimeZone;
import minonor.betadvisor.model.TipsterRecord;

public interface RegistryClient {

  void getSportEntries(WSCallback<List<RegEntry>> callback);

  /**
   * parentId is the sport whose categories are listed.
   */
  void getCategoryEntries(String parentId, WSCallback<List<RegEntry>> callback);

  /**
   * parentId is the category whose contexts are listed.
   */
  void getContextEntries(String parentId, WSCallback<List<RegEntry>> callback);

  void getCountryEntries(WSCallback<List<Country>> callback);

  void getCurrencies(WSCallback<List<RegEntry>> callback);

  void getBookmakers(String sportId, WSCallback<List<Bookmaker>> callback);

  void getTimeZones(WSCallback<List<TimeZone>> callback);

  void getTipsterRecords(WSCallback<List<TipsterRecord>> callback);

}
