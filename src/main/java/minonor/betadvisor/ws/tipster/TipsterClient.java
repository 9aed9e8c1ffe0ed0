/*
 * Declares the tipster operations the app can request: paged lists (all, filtered, of the week),
 * detail, statistics per category for a period, service description and paged news. Every method
 * returns void and delivers its result, typed per operation, through the WSCallback it is given.
 */
package minonor.betadvisor.ws.tipster;

import it.fennozo.util.WSCallback;

import java.util.List;

import minonor.betadvisor.model.CountryStat;
import minonor.betadvisor.model.OddsRangeStat;
import minonor.betadvisor.model.PagedData;
import minonor.betadvisor.model.Period;
import minonor.betadvisor.model.Tipster;
import minonor.betadvisor.model.TipsterArticle;
import minonor.betadvisor.model.TipsterDetail;
import minonor.betadvisor.model.TipsterFilter;
import minonor.betadvisor.model.TipsterServiceDescription;
import minonor.betadvisor.model.TypeOfBetStat;

public interface TipsterClient {

    /**
     * Unfiltered list; the implementation forwards it to the filtered overload with a null filter.
     */
    public void getTipsters(int page, WSCallback<PagedData<Tipster>> callback);
    public void getTipsters(TipsterFilter filter, int page, WSCallback<PagedData<Tipster>> callback);
    public void getTipstersOfTheWeek(int page, WSCallback<PagedData<Tipster>> callback);
    public void getTipsterDetail(String tipsterId, WSCallback<TipsterDetail> callback);
    /**
     * Overload that adds a period; the shorter overload passes null for it.
     */
    public void getTipsterDetail(String tipsterId, Period period, WSCallback<TipsterDetail> callback);
    public void getTipsterCountryStats(String tipsterId, Period period, WSCallback<List<CountryStat>> callback);
    public void getTipsterTypeOfBetStats(String tipsterId, Period period, WSCallback<List<TypeOfBetStat>> callback);
    public void getTipsterOddsRangeStats(String tipsterId, Period period, WSCallback<List<OddsRangeStat>> callback);
    public void getTipsterServiceDescription(final String tipsterId, WSCallback<TipsterServiceDescription> callback);
    public void getTipsterNews(final String tipsterId, int page, WSCallback<PagedData<TipsterArticle>> callback);
}
