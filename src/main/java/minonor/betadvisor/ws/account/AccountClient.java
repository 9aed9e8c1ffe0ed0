/*
 * Declares the asynchronous account operations of the web-service client. Each method starts a
 * request and reports its result, or its errors, through the WSCallback it is given instead of
 * returning a value. AccountClientImpl fulfils each method by running a call object, and it builds
 * the id-based getUserTips overload from the page-based one.
 */
package minonor.betadvisor.ws.account;

import it.fennozo.util.WSCallback;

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

public interface AccountClient {
    void register(String username, String password, WSCallback<User> callback);
    void getBankrolls(WSCallback<List<Bankroll>> callback);
    void getBankrollsData(WSCallback<BankrollsData> callback);
    void saveBankroll(Bankroll bankroll, WSCallback<Void> callback);
    void placeBet(String tipId, double stake, String odds, String currencyId,
                  String bookmakerId, boolean enabled, WSCallback<Bet> callback);
    void getUserStats(WSCallback<UserStats> callback);
    void getUserStats(Period period, WSCallback<UserStats> callback);
    void getUserTips(TipFilter filter, int page, WSCallback<PagedData<Tip>> callback);
    /**
     * Unlike the page-based overload, this one can fetch several pages and delivers their tips
     * merged into one PagedData.
     */
    void getUserTips(TipFilter filter, String id, WSCallback<PagedData<Tip>> callback);
    void getUserTipsCount(String filter, WSCallback<Long> callback);
    void setPersonalData(String firstName, String lastName, String street, String postalCode,
                         String city, String country, WSCallback<Boolean> callback);
    void setSettings(String currency, String oddsFormat, String timeZone, boolean notificationsEnabled,
                     WSCallback<Void> callback);
    void getUserLanguage(WSCallback<String> callback);
}
