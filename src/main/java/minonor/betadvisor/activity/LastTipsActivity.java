/*
 * A TipsActivity variant that lists tips in the "last" state, with its own preference key for the
 * saved filter and separate titles for all tips and for the user's own tips.
 */
package minonor.betadvisor.activity;

import minonor.betadvisor.R;
import minonor.betadvisor.model.TipFilter;

public class LastTipsActivity extends TipsActivity {

    public static final String PREF_FILTER = "pref_last_tips_filter";

    public static final int SIDEBAR_POSITION = 5;

    @Override
    public int getSidebarGroupPosition() {
        // Highlights sidebar entry 5 only for the general list. Returns -1 when a tipster is set
        // or the list is limited to the user.
        return tipster == null && !userOnly ? SIDEBAR_POSITION : -1;
    }

    @Override
    protected int getTitleText() {
        return userOnly ? R.string.my_last_tips_title : R.string.last_tips_title;
    }

    @Override
    protected String getFilterPref() {
        return PREF_FILTER;
    }

    /**
     * New filters use the state "last" with the period presets enabled.
     */
    @Override
    protected TipFilter createFilter() {
        TipFilter filter = new TipFilter();
        filter.setState("last");
        filter.setEnablePeriodPresets(true);
        return filter;
    }

    @Override
    protected int getScreenNameResourceId() {
        return R.string.screen_name_last_tips;
    }

}
