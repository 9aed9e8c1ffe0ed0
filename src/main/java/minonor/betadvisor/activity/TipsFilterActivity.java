/*
 * Gives the generic filter screen its tips version: a filter fragment built from the inherited
 * betAdvisor object and the given TipFilter, plus the tips filter screen name resource.
 */
package minonor.betadvisor.activity;

import minonor.betadvisor.R;
import minonor.betadvisor.model.TipFilter;

public class TipsFilterActivity extends FilterActivity<TipFilter> {

    @Override
    protected FilterFragment<TipFilter> getFilterFragment(TipFilter filter) {
        return TipsFilterFragment.getInstance(betAdvisor, filter);
    }

    @Override
    protected int getScreenNameResourceId() {
        return R.string.screen_name_tips_filter;
    }
}
