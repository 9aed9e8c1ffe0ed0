/*
 * Implements AccountClient by wrapping each operation in a call object built with the context held
 * by WSClient, attaching the caller's callback and executing it, so each call object serves one
 * request. Its only logic of its own is the id search over user tips. That search chains page
 * requests through one callback object, which keeps accumulating results until it hands them to
 * the caller. getUserStats without a period delegates to the period overload with null.
 */
package minonor.betadvisor.ws.account;

import android.content.Context;

import it.fennozo.util.WSCallback;
import it.fennozo.util.WSClient;
import it.fennozo.util.WSError;

import java.util.ArrayList;
import java.util.List;

import minonor.betadvisor.model.Bankroll;
import minonor.betadvisor.model.BankrollsData;
import minonor.betadvisor.model.Bet;
import minonor.betadvisor.model.PagedData;
import minonor.betadvisor.model.Period;
import minonor.betadvisor.model.Tip;
import minonor.betadvisor.model.TipFilter;
import minonor.betadvisor.model.User;
import minonor.betadvisor.model.UserStats;

public class AccountClientImpl extends WSClient implements AccountClient {
    public AccountClientImpl(final Context context) {
        super(context);
    }

    @Override
    public void register(final String username, final String password, final WSCallback<User> callback) {
        // Each method follows the same three steps: build the call with its arguments and the
        // context, attach the callback, then execute.
        final RegisterCall call = new RegisterCall(username, password, context);
        call.setCallback(callback);
        call.execute();
    }

    @Override
    public void getBankrolls(final WSCallback<List<Bankroll>> callback) {
        final GetBankrollsCall call = new GetBankrollsCall(context);
        call.setCallback(callback);
        call.execute();
    }

    @Override
    public void getBankrollsData(final WSCallback<BankrollsData> callback) {
        final GetBankrollsDataCall call = new GetBankrollsDataCall(context);
        call.setCallback(callback);
        call.execute();
    }

    @Override
    public void saveBankroll(final Bankroll bankroll, final WSCallback<Void> callback) {
        final SaveBankrollCall call = new SaveBankrollCall(bankroll, context);
        call.setCallback(callback);
        call.execute();
    }

    @Override
    public void placeBet(final String tipId, final double stake, final String odds,
                         final String currencyId, final String bookmakerId, final boolean enabled,
                         final WSCallback<Bet> callback) {
        final PlaceBetCall call = new PlaceBetCall(tipId, stake, odds, currencyId,
                bookmakerId, enabled, context);
        call.setCallback(callback);
        call.execute();
    }

    @Override
    public void getUserStats(final WSCallback<UserStats> callback) {
        // A null period leaves GetUserStatsCall without date filters, so its parameters are only
        // session and time.
        getUserStats(null, callback);
    }

    @Override
    public void getUserStats(final Period period, final WSCallback<UserStats> callback) {
        final GetUserStatsCall call = new GetUserStatsCall(context);
        // The period is set after construction rather than passed to the constructor, and it has
        // to be in place before execute() because executeAs reads it.
        call.setPeriod(period);
        call.setCallback(callback);
        call.execute();
    }

    @Override
    public void getUserTips(final TipFilter filter, final int page,
                            final WSCallback<PagedData<Tip>> callback) {
        final GetUserTipsCall call = new GetUserTipsCall(filter, page, context);
        call.setCallback(callback);
        call.execute();
    }

    @Override
    public void getUserTips(final TipFilter filter, final String id,
                            final WSCallback<PagedData<Tip>> callback) {
        // Loads pages one after another until the tip with the given id is found or the last page is reached
        final WSCallback<PagedData<Tip>> onGetUserTips = new WSCallback<PagedData<Tip>>() {
            // Accumulator shared by all page responses. Because the same anonymous callback
            // instance handles every follow-up request, this list keeps growing across pages until
            // the search ends.
            private PagedData<Tip> pagedData = new PagedData<>(new ArrayList<Tip>());

            @Override
            public void onSuccess(final PagedData<Tip> result) {
                // Page counters are overwritten by each response, so the caller sees the last page
                // loaded, for example currentPage 2 of 3 when the tip was on the second page.
                pagedData.setCurrentPage(result.getCurrentPage());
                pagedData.setNumberOfPages(result.getNumberOfPages());
                pagedData.getData().addAll(result.getData());

                // The id is searched only on pages before the last. On the last page the result is
                // delivered without checking, so an absent id still ends with every page's tips
                // merged. Example with 3 pages: an id on page 2 yields pages 1 and 2, and an
                // absent id yields pages 1 to 3.
                if (result.getCurrentPage() < result.getNumberOfPages()) {
                    boolean found = false;

                    for (final Tip tip : result.getData()) {
                        if (tip.getId().equals(id)) {
                            found = true;
                            break;
                        }
                    }

                    if (found) {
                        callback.onSuccess(pagedData);
                    } else {
                        // Passing this, rather than a new callback, keeps the accumulator and
                        // continues the loop with the next page.
                        getUserTips(filter, result.getCurrentPage() + 1, this);
                    }
                } else {
                    callback.onSuccess(pagedData);
                }
            }

            @Override
            public void onFailure(WSError... errors) {
                // A failure on any page discards the tips gathered so far and forwards only the
                // errors.
                callback.onFailure(errors);
            }
        };

        // Starts the chain at page 1. GetUserTipsCall defaults missing page counters to 1, so a
        // response without them stops the chain after one request.
        getUserTips(filter, 1, onGetUserTips);
    }

    @Override
    public void getUserTipsCount(final String filter, final WSCallback<Long> callback) {
        final GetUserTipsCountCall call = new GetUserTipsCountCall(filter, context);
        call.setCallback(callback);
        call.execute();
    }

    @Override
    public void setPersonalData(final String firstName, final String lastName, final String street,
                                final String postalCode, final String city, final String country,
                                final WSCallback<Boolean> callback) {
        final SetPersonalDataCall call = new SetPersonalDataCall(firstName, lastName, street,
                postalCode, city, country, context);
        call.setCallback(callback);
        call.execute();
    }

    @Override
    public void setSettings(final String currency, final String oddsFormat,
                            final String timeZone, final boolean notificationsEnabled,
                            final WSCallback<Void> callback) {
        final SetSettingsCall call = new SetSettingsCall(currency, oddsFormat, timeZone,
                notificationsEnabled, context);
        call.setCallback(callback);
        call.execute();
    }

    @Override
    public void getUserLanguage(final WSCallback<String> callback) {
        final GetUserLanguageCall call = new GetUserLanguageCall(context);
        call.setCallback(callback);
        call.execute();
    }
}
