/*
 * Combines the seven client interfaces into one facade type and adds registration of listeners
 * that are told when the user's session has expired; BetAdvisorImpl implements it and
 * BetAdvisorModule binds it.
 */
package minonor.betadvisor.ws;

import minonor.betadvisor.ws.account.AccountClient;
import minonor.betadvisor.ws.order.OrderClient;
import minonor.betadvisor.ws.registry.RegistryClient;
import minonor.betadvisor.ws.session.SessionClient;
import minonor.betadvisor.ws.subscription.SubscriptionClient;
import minonor.betadvisor.ws.tip.TipClient;
import minonor.betadvisor.ws.tipster.TipsterClient;

public interface BetAdvisor extends
        SessionClient,
        AccountClient,
        TipsterClient,
        RegistryClient,
        TipClient,
        OrderClient,
        SubscriptionClient {
    void addOnSessionExpiredListener(OnSessionExpiredListener l);

    interface OnSessionExpiredListener {
        void onSessionExpired();
    }
}
