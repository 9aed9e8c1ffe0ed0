/*
 * Pages through a list of banners with one HomeBannerFragment per position, and takes the page
 * count from the list size.
 */
package minonor.betadvisor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import minonor.betadvisor.activity.HomeBannerFragment;
import minonor.betadvisor.model.Banner;

public class HomeBannerPagerAdapter extends FragmentStatePagerAdapter {

	private List<Banner> banners;

	public HomeBannerPagerAdapter(FragmentManager fm, List<Banner> banners) {
		super(fm);
		// The list is held, not copied, so a change to it shows up in getCount and getItem only
		// after the adapter is notified of the change.
		this.banners = banners;
	}

	public Fragment getItem(int position) {
		return HomeBannerFragment.getInstance(banners.get(position));
	}

	public int getCount() {
		return banners.size();
	}
}
