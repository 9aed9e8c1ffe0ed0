/*
 * Implements the combined web-service facade by forwarding each call, with its arguments and
 * callback unchanged, to one of seven injected client objects chosen by interface. It also
 * registers itself for changes to the app's default shared preferences. When the stored user entry
 * changes and the session client reports that user's session as expired, it notifies every
 * registered session-expired listener. The constructor does not set the client fields; field
 * injection does, so the object must be injected before any forwarded call or preference change
 * reaches it.
 */
package minonor.betadvisor.ws;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import it.fennozo.util.WSCallback;
import it.fennozo.util.WSResult;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.inject.Inject;

import minonor.betadvisor.model.Bankroll;
import minonor.betadvisor.model.BankrollsData;
import minonor.betadvisor.model.Bet;
import minonor.betadvisor.model.Bookmaker;
import minonor.betadvisor.model.Country;
import minonor.betadvisor.model.CountryStat;
import minonor.betadvisor.model.OddsRangeStat;
import minonor.betadvisor.model.Order;
import minonor.betadvisor.model.PagedData;
import minonor.betadvisor.model.Payment;
import minonor.betadvisor.model.Period;
import minonor.betadvisor.model.RegEntry;
import minonor.betadvisor.model.Subscription;
import minonor.betadvisor.model.SubscriptionSwitch;
import minonor.betadvisor.model.TimeZone;
import minonor.betadvisor.model.Tip;
import minonor.betadvisor.model.TipFilter;
import minonor.betadvisor.model.Tipster;
import minonor.betadvisor.model.TipsterArticle;
import minonor.betadvisor.model.TipsterDetail;
import minonor.betadvisor.model.TipsterFilter;
import minonor.betadvisor.model.TipsterRecord;
import minonor.betadvisor.model.TipsterServiceDescription;
import minonor.betadvisor.model.TypeOfBetStat;
import minonor.betadvisor.model.User;
import minonor.betadvisor.model.UserStats;
import minonor.betadvisor.util.UserUtils;
import minonor.betadvisor.ws.account.AccountClient;
import minonor.betadvisor.ws.order.OrderClient;
import minonor.betadvisor.ws.registry.RegistryClient;
import minonor.betadvisor.ws.session.SessionClient;
import minonor.betadvisor.ws.subscription.SubscriptionClient;
import minonor.betadvisor.ws.tip.TipClient;
import minonor.betadvisor.ws.tipster.TipsterClient;

class BetAdvisorImpl implements
        BetAdvisor, SharedPreferences.OnSharedPreferenceChangeListener {

    protected final String TAG = getClass().getName();

    /**
     * Set by member injection rather than by the constructor. BetAdvisorModule binds this instance
     * with toInstance, which Guice injects when the injector is created, so these fields are null
     * before that.
     */
    @Inject
    SessionClient sessionClient;
    @Inject
    AccountClient accountClient;
    @Inject
    TipsterClient tipsterClient;
    @Inject
    RegistryClient registryClient;
    @Inject
    TipClient tipClient;
    @Inject
    OrderClient orderClient;
    @Inject
    SubscriptionClient subscriptionClient;

    /**
     * Weak keys: a listener referenced only from here can be collected and silently dropped, so
     * callers must keep their own reference to it. The Boolean values are never read; the map
     * works as a set, so adding the same listener twice keeps one entry.
     */
    private Map<OnSessionExpiredListener, Boolean> sessionExpiredListeners =
            new WeakHashMap<>();

    /**
     * Only registers the preference listener. SharedPreferences holds its listeners weakly, so
     * notifications continue only while this object is strongly referenced elsewhere, as it is by
     * the module's field and binding.
     */
    BetAdvisorImpl(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Session group: login state, the user and the login and logout calls all go to the session
     * client. getUser here and onSharedPreferenceChanged read the same source, so both see the
     * same user.
     */
    @Override
    public boolean isLoggedIn() {
        return sessionClient.isLoggedIn();
    }

    @Override
    public User getUser() {
        return sessionClient.getUser();
    }

    /**
     * The three login paths forward their credential pairs as given; nothing here checks or stores
     * the result, and the callback gets it directly from the session client.
     */
    @Override
    public void login(String username, String password, WSCallback<User> callback) {
        sessionClient.login(username, password, callback);
    }

    @Override
    public void loginWithFacebook(String accountId, String authToken, WSCallback<User> callback) {
        sessionClient.loginWithFacebook(accountId, authToken, callback);
    }

    @Override
    public void loginWithGooglePlus(String id, String authToken, WSCallback<User> callback) {
        sessionClient.loginWithGooglePlus(id, authToken, callback);
    }

    @Override
    public void logout(WSCallback<Void> callback) {
        sessionClient.logout(callback);
    }

    /**
     * Account group: everything from register to getUserLanguage goes to the account client, with
     * the arguments in the same order.
     */
    @Override
    public void register(String username, String password, WSCallback<User> callback) {
        accountClient.register(username, password, callback);
    }

    @Override
    public void getBankrolls(WSCallback<List<Bankroll>> callback) {
        accountClient.getBankrolls(callback);
    }

    @Override
    public void getBankrollsData(WSCallback<BankrollsData> callback) {
        accountClient.getBankrollsData(callback);
    }

    @Override
    public void saveBankroll(Bankroll bankroll, WSCallback<Void> callback) {
        accountClient.saveBankroll(bankroll, callback);
    }

    /**
     * All seven arguments pass straight through; the stake is a double and is neither rounded nor
     * range-checked here.
     */
    @Override
    public void placeBet(String tipId, double stake, String currency, String bankroll,
                         String bookmaker, boolean confirm, WSCallback<Bet> callback) {
        accountClient.placeBet(tipId, stake, currency, bankroll, bookmaker, confirm, callback);
    }

    @Override
    public void getUserStats(WSCallback<UserStats> callback) {
        accountClient.getUserStats(callback);
    }

    /**
     * Overload that takes a Period; the overload above passes no period, which leaves any default
     * to the account client.
     */
    @Override
    public void getUserStats(Period p, WSCallback<UserStats> callback) {
        accountClient.getUserStats(p, callback);
    }

    @Override
    public void getUserTips(TipFilter filter, int page, WSCallback<PagedData<Tip>> callback) {
        accountClient.getUserTips(filter, page, callback);
    }

    /**
     * Same filter as above, but takes a tip id string in place of the page number; both overloads
     * deliver PagedData.
     */
    @Override
    public void getUserTips(TipFilter filter, String lastTipId,
                            WSCallback<PagedData<Tip>> callback) {
        accountClient.getUserTips(filter, lastTipId, callback);
    }

    /**
     * Takes the filter as a String, unlike the TipFilter objects used by getUserTips, and forwards
     * it as is.
     */
    @Override
    public void getUserTipsCount(String filter, WSCallback<Long> callback) {
        accountClient.getUserTipsCount(filter, callback);
    }

    /**
     * All six fields are Strings, so a swapped argument still compiles; keep this order matching
     * AccountClient.setPersonalData.
     */
    @Override
    public void setPersonalData(String firstName, String lastName, String address, String zipCode,
                                String city, String country, WSCallback<Boolean> callback) {
        accountClient.setPersonalData(firstName, lastName, address, zipCode, city, country,
                callback);
    }

    /**
     * Three String settings, then the notifications flag, forwarded in this order; as above, the
     * compiler would not catch a reordering of the Strings.
     */
    @Override
    public void setSettings(String defaultCurrency, String defaultOddsFormat, String defaultTimeZone,
                            boolean enableNotifications, WSCallback<Void> callback) {
        accountClient.setSettings(defaultCurrency, defaultOddsFormat, defaultTimeZone,
                enableNotifications, callback);
    }

    @Override
    public void getUserLanguage(WSCallback<String> callback) {
        accountClient.getUserLanguage(callback);
    }

    /**
     * Tipster group: the listings, detail, per-period statistics, service description and news all
     * go to the tipster client.
     */
    @Override
    public void getTipstersOfTheWeek(int page, WSCallback<PagedData<Tipster>> callback) {
        tipsterClient.getTipstersOfTheWeek(page, callback);
    }

    @Override
    public void getTipsters(int page, WSCallback<PagedData<Tipster>> callback) {
        tipsterClient.getTipsters(page, callback);
    }

    @Override
    public void getTipsters(TipsterFilter filter, int page, WSCallback<PagedData<Tipster>> callback) {
        tipsterClient.getTipsters(filter, page, callback);
    }

    @Override
    public void getTipsterDetail(String tipsterId, WSCallback<TipsterDetail> callback) {
        tipsterClient.getTipsterDetail(tipsterId, callback);
    }

    /**
     * Period-specific variant of the detail call; the three statistics methods below always
     * require a period.
     */
    @Override
    public void getTipsterDetail(String tipsterId, Period period,
                                 WSCallback<TipsterDetail> callback) {
        tipsterClient.getTipsterDetail(tipsterId, period, callback);
    }

    @Override
    public void getTipsterCountryStats(String tipsterId, Period period,
                                       WSCallback<List<CountryStat>> callback) {
        tipsterClient.getTipsterCountryStats(tipsterId, period, callback);
    }

    @Override
    public void getTipsterTypeOfBetStats(String tipsterId, Period period,
                                         WSCallback<List<TypeOfBetStat>> callback) {
        tipsterClient.getTipsterTypeOfBetStats(tipsterId, period, callback);
    }

    @Override
    public void getTipsterOddsRangeStats(String tipsterId, Period period,
                                         WSCallback<List<OddsRangeStat>> callback) {
        tipsterClient.getTipsterOddsRangeStats(tipsterId, period, callback);
    }

    @Override
    public void getTipsterServiceDescription(String tipsterId,
                                             WSCallback<TipsterServiceDescription> callback) {
        tipsterClient.getTipsterServiceDescription(tipsterId, callback);
    }

    @Override
    public void getTipsterNews(String tipsterId, int page,
                               WSCallback<PagedData<TipsterArticle>> callback) {
        tipsterClient.getTipsterNews(tipsterId, page, callback);
    }

    /**
     * Registry group: the lookup lists go to the registry client; the category and context lookups
     * each take one entry id string.
     */
    @Override
    public void getSportEntries(WSCallback<List<RegEntry>> callback) {
        registryClient.getSportEntries(callback);
    }

    @Override
    public void getCountryEntries(WSCallback<List<Country>> callback) {
        registryClient.getCountryEntries(callback);
    }

    @Override
    public void getCategoryEntries(String fromSportEntryId, WSCallback<List<RegEntry>> callback) {
        registryClient.getCategoryEntries(fromSportEntryId, callback);
    }

    @Override
    public void getContextEntries(String fromCategoryEntryId, WSCallback<List<RegEntry>> callback) {
        registryClient.getContextEntries(fromCategoryEntryId, callback);
    }

    @Override
    public void getBookmakers(String countryId, WSCallback<List<Bookmaker>> callback) {
        registryClient.getBookmakers(countryId, callback);
    }

    @Override
    public void getCurrencies(WSCallback<List<RegEntry>> callback) {
        registryClient.getCurrencies(callback);
    }

    @Override
    public void getTimeZones(WSCallback<List<TimeZone>> callback) {
        registryClient.getTimeZones(callback);
    }

    @Override
    public void getTipsterRecords(WSCallback<List<TipsterRecord>> callback) {
        registryClient.getTipsterRecords(callback);
    }

    /**
     * Tip group: a paged listing and a count, both forwarded to the tip client.
     */
    @Override
    public void getTips(TipFilter filter, int page, WSCallback<PagedData<Tip>> callback) {
        tipClient.getTips(filter, page, callback);
    }

    /**
     * Unlike getTips, takes both the type and the filter as plain strings.
     */
    @Override
    public void getTipsCount(String type, String filter, WSCallback<Long> callback) {
        tipClient.getTipsCount(type, filter, callback);
    }

    /**
     * Order group: the checkin overloads, with or without a coupon code, produce an Order; the
     * checkout overloads take an Order and a gateway plugin id and produce a Payment.
     */
    @Override
    public void checkin(WSCallback<Order> callback) {
        orderClient.checkin(callback);
    }

    @Override
    public void checkin(String couponCode, WSCallback<Order> callback) {
        orderClient.checkin(couponCode, callback);
    }

    @Override
    public void checkout(Order order, String gwPluginId, WSCallback<Payment> callback) {
        orderClient.checkout(order, gwPluginId, callback);
    }

    /**
     * The parameters map reference is handed over uncopied, so any later change the caller makes
     * reaches the same map the order client received.
     */
    @Override
    public void checkout(Order order, String gwPluginId, Map<String, Object> parameters,
                         WSCallback<Payment> callback) {
        orderClient.checkout(order, gwPluginId, parameters, callback);
    }

    /**
     * Subscription group: every operation takes a transaction id except getSubscriptions, which
     * filters by a state string.
     */
    @Override
    public void getSubscriptions(String state, WSCallback<List<Subscription>> callback) {
        subscriptionClient.getSubscriptions(state, callback);
    }

    @Override
    public void pauseSubscription(String transactionId, WSCallback<WSResult> callback) {
        subscriptionClient.pauseSubscription(transactionId, callback);
    }

    @Override
    public void resumeSubscription(String transactionId, WSCallback<WSResult> callback) {
        subscriptionClient.resumeSubscription(transactionId, callback);
    }

    @Override
    public void getSubscriptionSwitches(String transactionId,
                                        WSCallback<List<SubscriptionSwitch>> callback) {
        subscriptionClient.getSubscriptionSwitches(transactionId, callback);
    }

    @Override
    public void switchSubscription(String transactionId, String targetType, WSCallback<WSResult> callback) {
        subscriptionClient.switchSubscription(transactionId, targetType, callback);
    }

    /**
     * Adding is idempotent per listener. There is no removal method, so a listener stays
     * registered until it is garbage-collected.
     */
    @Override
    public void addOnSessionExpiredListener(BetAdvisor.OnSessionExpiredListener l) {
        sessionExpiredListeners.put(l, true);
    }

    /**
     * Called for every key change in the default preferences, but only the user entry matters, and
     * the user is read back through the session client rather than from sharedPreferences. Nothing
     * records that a dispatch already happened, so each further write of the user entry while that
     * user is still expired notifies all listeners again. A null user or a live session triggers
     * nothing.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (UserUtils.PREF_USER.equals(key)) {
            User user = sessionClient.getUser();
            if (user != null && user.isSessionExpired()) {
                dispatchSessionExpired();
            }
        }
    }

    /**
     * Iterates the weak map's current keys, so listeners that were already collected are skipped;
     * each remaining listener is called synchronously, in the map's unspecified order.
     */
    private void dispatchSessionExpired() {
        for (BetAdvisor.OnSessionExpiredListener l : sessionExpiredListeners.keySet()) {
            l.onSessionExpired();
        }
    }
}
