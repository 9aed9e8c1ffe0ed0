/*
 * Implements TipClient by building a new call object for each request, attaching the caller's
 * WSCallback and executing it; context is inherited from WSClient and handed to each call.
 */
package minonor.betadvisor.ws.tip;

import android.content.Context;

import it.fennozo.util.WSCallback;
import it.fennozo.util.WSClient;

import minonor.betadvisor.model.PagedData;
import minonor.betadvisor.model.Tip;
import minonor.betadvisor.model.TipFilter;

/**
 * Simple client for calling server APIs using Retrofit.
 * <p>
 * Every method execute an asynchronous call.
 */
public class TipClientImpl extends WSClient implements TipClient {

    public TipClientImpl(Context context) {
        super(context);
    }

    @Override
    public void getTips(TipFilter filter, int page, WSCallback<PagedData<Tip>> callback) {
        GetTipsCall call = new GetTipsCall(filter, page, context);
        // The callback is attached before execute so the call already has a receiver when its
        // result arrives.
        call.setCallback(callback);
        call.execute();
    }

    @Override
    public void getTipsCount(String tipsterId, String state, WSCallback<Long> callback) {
        GetTipsCountCall call = new GetTipsCountCall(tipsterId, state, context);
        call.setCallback(callback);
        call.execute();
    }

}
