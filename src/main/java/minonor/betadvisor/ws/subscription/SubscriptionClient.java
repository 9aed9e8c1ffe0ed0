/*
 * Callback-based entry point for subscription operations: listing by state, pausing, resuming,
 * listing switch targets and switching. Each operation reports its result through a WSCallback.
 */
package minonor.betadvisor.ws.subscription;

import it.fennozo.util.WSCallback;
import it.fennozo.util.WSResult;

import java.util.List;

import minonor.betadvisor.model.Subscription;
import minonor.betadvisor.model.SubscriptionSwitch;

public interface SubscriptionClient {

    void getSubscriptions(String state, WSCallback<List<Subscription>> callback);

    void pauseSubscription(String id, WSCallback<WSResult> callback);

    void resumeSubscription(String id, WSCallback<WSResult> callback);

    void getSubscriptionSwitches(String id, WSCallback<List<SubscriptionSwitch>> callback);

    /**
     * currentId is sent as curr_sub_id and destinationId as dest_sub_id.
     */
    void switchSubscription(String currentId, String destinationId,
                            WSCallback<WSResult> callback);
}
