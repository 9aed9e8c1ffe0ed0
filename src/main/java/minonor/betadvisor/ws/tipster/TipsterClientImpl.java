/*
 * Implements TipsterClient by building one call object per request, attaching the caller's
 * WSCallback and executing it, with the context field inherited from WSClient passed to each call.
 * Overloads without a filter or period forward with null. The three statistics methods share
 * getTipsterStats and differ only in a type string and the factory that builds each stat.
 */
package minonor.betadvisor.ws.tipster;

import android.content.Context;

import it.fennozo.util.Factory;
import it.fennozo.util.WSCallback;
import it.fennozo.util.WSClient;

import java.util.List;

import minonor.betadvisor.model.CountryStat;
import minonor.betadvisor.model.OddsRangeStat;
import minonor.betadvisor.model.PagedData;
import minonor.betadvisor.model.Period;
import minonor.betadvisor.model.Stat;
import minonor.betadvisor.model.Tipster;
import minonor.betadvisor.model.TipsterArticle;
import minonor.betadvisor.model.TipsterDetail;
import minonor.betadvisor.model.TipsterFilter;
import minonor.betadvisor.model.TipsterServiceDescription;
import minonor.betadvisor.model.TypeOfBetStat;

public class TipsterClientImpl extends WSClient implements TipsterClient {

    public TipsterClientImpl(final Context context) {
        super(context);
    }

    @Override
    public void getTipsters(final int page, final WSCallback<PagedData<Tipster>> callback) {

        // Forwards with a null filter and leaves the unfiltered case to GetAllTipstersCall.
        getTipsters(null, page, callback);
    }

    @Override
    public void getTipsters(final TipsterFilter filter, final int page, final WSCallback<PagedData<Tipster>> callback) {

        // Each request gets a fresh call object, and the callback is set before execute so the
        // result has somewhere to go.
        GetAllTipstersCall call = new GetAllTipstersCall(filter, page, context);
        call.setCallback(callback);
        call.execute();
    }

    @Override
    public void getTipstersOfTheWeek(final int page, final WSCallback<PagedData<Tipster>> callback) {
        GetTipstersOfTheWeekCall call = new GetTipstersOfTheWeekCall(page, context);
        call.setCallback(callback);
        call.execute();
    }

    @Override
    public void getTipsterDetail(final String tipsterId, final WSCallback<TipsterDetail> callback) {

        // Forwards with a null period to the two-argument overload.
        getTipsterDetail(tipsterId, null, callback);
    }

    @Override
    public void getTipsterDetail(final String tipsterId, final Period period, final WSCallback<TipsterDetail> callback) {

        GetTipsterDetailCall call = new GetTipsterDetailCall(tipsterId, period, context);
        call.setCallback(callback);
        call.execute();
    }

    @Override
    public void getTipsterCountryStats(final String tipsterId, final Period period, final WSCallback<List<CountryStat>> callback) {

        // The explicit type argument here and the inferred one in getTipsterTypeOfBetStats resolve
        // the same way, because T is fixed by the factory and callback types.
        this.<CountryStat>getTipsterStats(tipsterId, period, "country", new CountryStat.Factory(), callback);
    }

    @Override
    public void getTipsterTypeOfBetStats(final String tipsterId, final Period period, final WSCallback<List<TypeOfBetStat>> callback) {

        this.getTipsterStats(tipsterId, period, "type_of_bet", new TypeOfBetStat.Factory(), callback);
    }

    @Override
    public void getTipsterOddsRangeStats(final String tipsterId, final Period period, final WSCallback<List<OddsRangeStat>> callback) {

        this.<OddsRangeStat>getTipsterStats(tipsterId, period, "odds_range", new OddsRangeStat.Factory(), callback);
    }

    /**
     * Shared path for the three statistics kinds: the public methods pass type as "country",
     * "type_of_bet" or "odds_range", and factory builds each Stat element of the resulting list.
     */
    private <T extends Stat> void getTipsterStats(final String tipsterId, final Period period, final String type, final Factory<T> factory, final WSCallback<List<T>> callback) {

        GetTipsterStatsCall<T> call = new GetTipsterStatsCall<>(tipsterId, period, type, factory, context);
        call.setCallback(callback);
        call.execute();
    }

    @Override
    public void getTipsterServiceDescription(final String tipsterId, final WSCallback<TipsterServiceDescription> callback) {

        GetTipsterServiceDescriptionCall call = new GetTipsterServiceDescriptionCall(tipsterId, context);
        call.setCallback(callback);
        call.execute();
    }

    @Override
    public void getTipsterNews(final String tipsterId, final int page, final WSCallback<PagedData<TipsterArticle>> callback) {

        GetTipsterNewsCall call = new GetTipsterNewsCall(tipsterId, page, context);
        call.setCallback(callback);
        call.execute();
    }
}
