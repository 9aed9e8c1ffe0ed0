/*
 * Supplies one TipsterSlideFragment for each tipster in the given list, which is held by
 * reference. Each fragment's rank is its position plus one, so the first tipster is rank 1.
 */
package minonor.betadvisor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import minonor.betadvisor.activity.TipsterSlideFragment;
import minonor.betadvisor.model.Tipster;

public class TipsterPagerAdapter extends FragmentStatePagerAdapter {

	private List<Tipster> tipsters;

	public TipsterPagerAdapter(FragmentManager fm, List<Tipster> tipsters) {
		super(fm);
		this.tipsters = tipsters;
	}

	public Fragment getItem(int position) {
		Tipster tipster = tipsters.get(position);
		TipsterSlideFragment tipsterSlideFragment = TipsterSlideFragment.getInstance(tipster);
		tipsterSlideFragment.setTipsterRank(position + 1);
		return tipsterSlideFragment;
	}

	public int getCount() {
		return tipsters.size();
	}

}
