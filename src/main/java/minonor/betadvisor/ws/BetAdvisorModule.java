/*
 * Builds the whole web-service layer eagerly in its constructor and hands each piece to Guice as a
 * fixed instance, so every injection of a given type receives the same object. The network manager
 * is created first because every service interface is turned into an implementation through it.
 * The facade receives only the context at construction and depends on the injector to fill its
 * client fields with the instances bound here.
 */
package minonor.betadvisor.ws;

import android.content.Context;

import com.google.inject.Binder;

import minonor.betadvisor.ws.account.AccountClient;
import minonor.betadvisor.ws.account.AccountClientImpl;
import minonor.betadvisor.ws.account.AccountService;
import minonor.betadvisor.ws.order.OrderClient;
import minonor.betadvisor.ws.order.OrderClientImpl;
import minonor.betadvisor.ws.order.OrderService;
import minonor.betadvisor.ws.registry.RegistryClient;
import minonor.betadvisor.ws.registry.RegistryClientImpl;
import minonor.betadvisor.ws.registry.RegistryService;
import minonor.betadvisor.ws.session.SessionClient;
import minonor.betadvisor.ws.session.SessionClientImpl;
import minonor.betadvisor.ws.session.SessionService;
import minonor.betadvisor.ws.subscription.SubscriptionClient;
import minonor.betadvisor.ws.subscription.SubscriptionClientImpl;
import minonor.betadvisor.ws.subscription.SubscriptionService;
import minonor.betadvisor.ws.tip.TipClient;
import minonor.betadvisor.ws.tip.TipClientImpl;
import minonor.betadvisor.ws.tip.TipService;
import minonor.betadvisor.ws.tipster.TipsterClient;
import minonor.betadvisor.ws.tipster.TipsterClientImpl;
import minonor.betadvisor.ws.tipster.TipsterService;

public class BetAdvisorModule implements com.google.inject.Module {

    /**
     * Created here but passed to nothing in the constructor; other code can reach it only through
     * its binding.
     */
    private final Cache cache;
    private final NetworkManager networkManager;

    /**
     * One implementation per service interface, each produced by the single network manager built
     * from the endpoint URL.
     */
    private final SessionService sessionService;
    private final AccountService accountService;
    private final TipsterService tipsterService;
    private final RegistryService registryService;
    private final TipService tipService;
    private final OrderService orderService;
    private final SubscriptionService subscriptionService;

    private final SessionClient sessionClient;
    private final AccountClient accountClient;
    private final TipsterClient tipsterClient;
    private final RegistryClient registryClient;
    private final TipClient tipClient;
    private final OrderClient orderClient;
    private final SubscriptionClient subscriptionClient;

    private final BetAdvisor client;

    /**
     * Order matters in that networkManager must exist before the createService calls.
     * BetAdvisorImpl registers its preference listener right here, before any injection has set
     * its fields.
     */
    public BetAdvisorModule(String endpointUrl, Context context) {
        cache = new CacheImpl();
        networkManager = new NetworkManagerImpl(endpointUrl);
        sessionService = networkManager.createService(SessionService.class);
        accountService = networkManager.createService(AccountService.class);
        tipsterService = networkManager.createService(TipsterService.class);
        registryService = networkManager.createService(RegistryService.class);
        tipService = networkManager.createService(TipService.class);
        orderService = networkManager.createService(OrderService.class);
        subscriptionService = networkManager.createService(SubscriptionService.class);
        sessionClient = new SessionClientImpl(context);
        accountClient = new AccountClientImpl(context);
        tipsterClient = new TipsterClientImpl(context);
        registryClient = new RegistryClientImpl(context);
        tipClient = new TipClientImpl(context);
        orderClient = new OrderClientImpl(context);
        subscriptionClient = new SubscriptionClientImpl(context);
        client = new BetAdvisorImpl(context);
    }

    /**
     * Guice allows each type to be bound only once, so a second binding for any of these types
     * makes injector creation fail. Instances bound with toInstance are member-injected when the
     * injector is built, which is how the facade receives its clients.
     */
    @Override
    public void configure(Binder binder) {
        binder.bind(Cache.class).toInstance(cache);

        binder.bind(NetworkManager.class).toInstance(networkManager);
        binder.bind(SessionService.class).toInstance(sessionService);
        binder.bind(AccountService.class).toInstance(accountService);
        binder.bind(TipsterService.class).toInstance(tipsterService);
        binder.bind(RegistryService.class).toInstance(registryService);
        binder.bind(TipService.class).toInstance(tipService);
        binder.bind(OrderService.class).toInstance(orderService);
        binder.bind(SubscriptionService.class).toInstance(subscriptionService);

        binder.bind(SessionClient.class).toInstance(sessionClient);
        binder.bind(AccountClient.class).toInstance(accountClient);
        binder.bind(TipsterClient.class).toInstance(tipsterClient);
        binder.bind(RegistryClient.class).toInstance(registryClient);
        binder.bind(TipClient.class).toInstance(tipClient);
        binder.bind(OrderClient.class).toInstance(orderClient);
        binder.bind(SubscriptionClient.class).toInstance(subscriptionClient);

        // Binds the facade interface rather than BetAdvisorImpl, which is package-private, so
        // callers outside the package can only ask for BetAdvisor.
        binder.bind(BetAdvisor.class).toInstance(client);
    }
}
