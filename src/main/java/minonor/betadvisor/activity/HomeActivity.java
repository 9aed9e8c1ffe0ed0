/*
 * Home screen with an auto-advancing banner carousel, a first page of tipsters of the week and a
 * button that opens the full tipster list. onCreate builds four banners from string resources and
 * uses reflection to swap in a FixedSpeedScroller as the ViewPager's private scroller. It then
 * loads tipsters asynchronously and binds them to a pager or a list, whichever the layout
 * supplies. A Timer started in onResume and cancelled in onPause moves the banner forward every
 * three seconds, and the timer field ensures only one loop runs at a time.
 */
package minonor.betadvisor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import minonor.betadvisor.R;
import minonor.betadvisor.adapter.HomeBannerPagerAdapter;
import minonor.betadvisor.adapter.TipsterListAdapter;
import minonor.betadvisor.adapter.TipsterPagerAdapter;
import minonor.betadvisor.model.Banner;
import minonor.betadvisor.model.PagedData;
import minonor.betadvisor.model.Tipster;
import minonor.betadvisor.ui.DotsBar;
import minonor.betadvisor.ui.FixedSpeedScroller;
import minonor.betadvisor.ui.OnTipsterSelectListener;

@ContentView(R.layout.activity_home)
public class HomeActivity extends SidebarActivity implements OnTipsterSelectListener {

    private static final String TAG = HomeActivity.class.getName();

    /**
     * Returned by getSidebarGroupPosition to mark this screen's sidebar entry.
     */
    public static final int SIDEBAR_POSITION = 1;

    @InjectView(R.id.home_banner_pager)
    ViewPager bannerPager;
    @InjectView(R.id.home_banner_progress)
    DotsBar bannerProgress;

    @InjectView(R.id.home_tipsters_of_the_week)
    TextView tipstersOfTheWeekText;
    /**
     * Typed as View because the layout may supply either a ViewPager or a ListView; onSuccess
     * checks which one at runtime.
     */
    @InjectView(R.id.home_tipsters)
    View tipstersView;
    @InjectView(R.id.home_browse_all_tipsters_button)
    TextView browseAllTipstersButton;

    /**
     * Null whenever the banner loop is stopped; startBannerLoop and stopBannerLoop rely on this.
     */
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<Banner> banners = Arrays.asList(
            new Banner(getString(R.string.home_banner_1_header), getString(R.string.home_banner_1_text)),
            new Banner(getString(R.string.home_banner_2_header), getString(R.string.home_banner_2_text)),
            new Banner(getString(R.string.home_banner_3_header), getString(R.string.home_banner_3_text)),
            new Banner(getString(R.string.home_banner_4_header), getString(R.string.home_banner_4_text))
        );

        // Replaces ViewPager's private mScroller field through reflection. Any failure, such as a
        // missing field, is only logged, and the pager keeps its default scroller.
        try {
            Field scrollerField =
                    ViewPager.class.getDeclaredField("mScroller");

            scrollerField.setAccessible(true);

            FixedSpeedScroller scroller =
                    new FixedSpeedScroller(this, 2000);

            scrollerField.set(bannerPager, scroller);

        } catch (Exception e) {
            Log.d(TAG, "Smooth banners change setup failed.", e);
        }

        HomeBannerPagerAdapter bannerAdapter = new HomeBannerPagerAdapter(getSupportFragmentManager(), banners);
        bannerPager.setAdapter(bannerAdapter);
        // Keeps the dots bar in step with the page shown, whether it changed by swipe or by the
        // timer.
        bannerPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                bannerProgress.setIndex(position);
            }
        });

        // One dot per banner, so four here.
        bannerProgress.setSize(banners.size());

        tipstersOfTheWeekText.setTypeface(fontsConfig.getSectionFont());
        // Requests page 1 of tipsters of the week. The view is bound only when the result arrives.
        betAdvisor.getTipstersOfTheWeek(1, new Callback<PagedData<Tipster>>("Failed to get tipsters of the week") {
            @Override
            public void onSuccess(PagedData<Tipster> result) {

                List<Tipster> tipsters = result.getData();

                // A view of any other type is left unbound.
                if (tipstersView instanceof ViewPager) {
                    ViewPager tipstersPager = (ViewPager) tipstersView;
                    tipstersPager.setAdapter(new TipsterPagerAdapter(getSupportFragmentManager(), tipsters));

                } else if (tipstersView instanceof ListView) {
                    ListView tipstersList = (ListView) tipstersView;
                    // An empty footer view is added before setAdapter is called, which older
                    // ListView versions require for footers.
                    tipstersList.addFooterView(new View(HomeActivity.this));

                    TipsterListAdapter adapter = new TipsterListAdapter(
                            betAdvisor.getUser(), fontsConfig, formatter, getSupportFragmentManager(), false, HomeActivity.this
                    );
                    adapter.setOnTipsterSelectListener(HomeActivity.this);
                    adapter.setTipsters(tipsters);

                    tipstersList.setAdapter(adapter);


                }

            }
        });

        browseAllTipstersButton.setTypeface(fontsConfig.getContentFont());
        browseAllTipstersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, TipstersActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        startBannerLoop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopBannerLoop();
    }

    @Override
    protected boolean isHome() {
        return true;
    }

    @Override
    public int getSidebarGroupPosition() {
        return SIDEBAR_POSITION;
    }

    /**
     * Opens the selected tipster's profile, passing the id and rank under literal extra keys.
     */
    @Override
    public void onTipsterSelect(String tipsterId, int tipsterRank) {
        Intent intent = new Intent(this, TipsterProfileActivity.class);
        intent.putExtra("extra_tipster_id", tipsterId);
        intent.putExtra("extra_tipster_rank", tipsterRank);
        startActivity(intent);
    }

    @Override
    protected int getScreenNameResourceId() {
        return R.string.screen_name_home;
    }

    /**
     * Moves forward one page and wraps around. With 4 banners, position 1 goes to 2, and position
     * 3 goes back to 0. It relies on the adapter set in onCreate.
     */
    private void selectNextBanner() {
        int count = bannerPager.getAdapter().getCount();
        int position = bannerPager.getCurrentItem();
        if (position < count - 1) {
            position++;
        } else {
            position = 0;
        }
        bannerPager.setCurrentItem(position, true);
    }

    /**
     * The null check prevents a second Timer. A delay of 0 means the first advance happens at
     * once, then every 3000 ms. Timer runs on a background thread, so each step is posted to the
     * UI thread.
     */
    private void startBannerLoop() {
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            selectNextBanner();
                        }
                    });
                }
            }, 0, 3000);
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is cleared and the next onResume
     * creates a new one.
     */
    private void stopBannerLoop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
