/*
 * Callback-based contract for fetching a page of tips and for counting tips; results arrive
 * through the WSCallback, not as return values.
 */
package minonor.betadvisor.ws.tip;

import it.fennozo.util.WSCallback;

import minonor.betadvisor.model.PagedData;
import minonor.betadvisor.model.Tip;
import minonor.betadvisor.model.TipFilter;

public interface TipClient {

    void getTips(TipFilter filter, int page, WSCallback<PagedData<Tip>> callback);

    void getTipsCount(String tipsterId, String state, WSCallback<Long> callback);

}
