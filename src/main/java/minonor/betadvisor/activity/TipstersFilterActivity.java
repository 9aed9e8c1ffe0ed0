/*
 * Filter screen for tipsters: gives FilterActivity a TipstersFilterFragment built from the passed
 * filter and names the screen for analytics.
 */
package minonor.betadvisor.activity;

import minonor.betadvisor.R;
import minonor.betadvisor.model.TipsterFilter;

public class TipstersFilterActivity extends FilterActivity<TipsterFilter>
{
    @Override
    protected FilterFragment<TipsterFilter> getFilterFragment(TipsterFilter filter)
    {
        return TipstersFilterFragment.getInstance(betAdvisor, fontsConfig, filter);
    }

    @Override
    protected int getScreenNameResourceId()
    {
        return R.string.screen_name_tipsters_filter;
    }
}
