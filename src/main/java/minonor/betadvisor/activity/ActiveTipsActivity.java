/*
 * Active-tips screen built on the shared tips list. It gives TipsActivity a filter restricted to
 * the active state without period presets, its own saved-filter preference key, and title and
 * screen-name resources.
 */
package minonor.betadvisor.activity;

import minonor.betadvisor.R;
import minonor.betadvisor.model.TipFilter;

public class ActiveTipsActivity extends TipsActivity {
	public static final String PREF_FILTER = "pref_active_tips_filter";
	public static final int SIDEBAR_POSITION = 4;

	@Override
	public int getSidebarGroupPosition() {
		// Highlights sidebar group 4 only when showing everyone's tips. With a tipster set or
		// userOnly true, it returns -1 instead.
		return tipster == null && !userOnly ? SIDEBAR_POSITION : -1;
	}

	@Override
	protected int getTitleText() {
		return userOnly ? R.string.my_active_tips_title : R.string.active_tips_title;
	}

	@Override
	protected String getFilterPref() {
		return PREF_FILTER;
	}

	@Override
	protected TipFilter createFilter() {
		TipFilter filter = new TipFilter();
		filter.setState("active");
		filter.setEnablePeriodPresets(false);
		return filter;
	}

	@Override
	protected int getScreenNameResourceId() {
		return R.string.screen_name_active_tips;
	}
}
