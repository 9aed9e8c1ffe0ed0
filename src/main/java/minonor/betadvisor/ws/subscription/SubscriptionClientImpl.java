/*
 * Implements SubscriptionClient by building a new ProtectedCall subclass for each request,
 * attaching the caller's WSCallback and executing it. Pause and resume share
 * ManageSubscriptionCall and differ only in the action string. Each call receives the context held
 * by WSClient.
 */
package minonor.betadvisor.ws.subscription;

import android.content.Context;

import it.fennozo.util.WSCallback;
import it.fennozo.util.WSClient;
import it.fennozo.util.WSResult;

import java.util.List;

import minonor.betadvisor.model.Subscription;
import minonor.betadvisor.model.SubscriptionSwitch;

public class SubscriptionClientImpl extends WSClient implements SubscriptionClient {

    public SubscriptionClientImpl(Context context) {
        super(context);
    }

    @Override
    public void getSubscriptions(String state, WSCallback<List<Subscription>> callback) {
        // A new call object is made for each request, so the state it carries belongs to that
        // request alone.
        GetSubscriptionsCall call = new GetSubscriptionsCall(state, context);
        // The callback is attached before execute, so it is in place when the call starts.
        call.setCallback(callback);
        call.execute();
    }

    @Override
    public void pauseSubscription(String id, WSCallback<WSResult> callback) {
        manageSubscription(id, "pause", callback);
    }

    @Override
    public void resumeSubscription(String id, WSCallback<WSResult> callback) {
        // Resume is sent as the action "activate", not "resume". This string goes into both the
        // type query parameter and the hash.
        manageSubscription(id, "activate", callback);
    }

    /**
     * Shared by pause and resume; only the action string differs between them.
     */
    private void manageSubscription(String id, String action, WSCallback<WSResult> callback) {
        ManageSubscriptionCall call = new ManageSubscriptionCall(id, action, context);
        call.setCallback(callback);
        call.execute();
    }

    @Override
    public void getSubscriptionSwitches(String id, WSCallback<List<SubscriptionSwitch>> callback) {
        GetSubscriptionSwitchesCall call = new GetSubscriptionSwitchesCall(id, context);
        call.setCallback(callback);
        call.execute();
    }

    @Override
    public void switchSubscription(String currentId, String destinationId,
                                   WSCallback<WSResult> callback) {
        SwitchSubscriptionCall call = new SwitchSubscriptionCall(currentId, destinationId, context);
        call.setCallback(callback);
        call.execute();
    }
}
