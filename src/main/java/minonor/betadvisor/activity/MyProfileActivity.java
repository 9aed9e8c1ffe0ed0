/*
 * Shows the signed-in user's profile: name and avatar from the cached user, a strip of last-tip
 * icons, live statistics, a chart for a chosen period, and a badge with the active-tips count.
 * refreshStats starts two independent requests, one for user stats and one for the active-tips
 * count. It hides the profile container, and stopLoading shows it again only after both loading
 * flags are cleared. The period comes back from FilterPeriodActivity through onActivityResult and
 * triggers a new refresh. The chart field comes from a SelectItemFragment and only re-renders the
 * existing chart. The four profile buttons open the subscriptions, active tips, last tips and
 * account screens.
 */
package minonor.betadvisor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.fennozo.util.Bitmaps;
import it.fennozo.util.Strings;
import it.fennozo.util.WSError;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import minonor.betadvisor.R;
import minonor.betadvisor.model.LastTip;
import minonor.betadvisor.model.Period;
import minonor.betadvisor.model.Stat;
import minonor.betadvisor.model.User;
import minonor.betadvisor.model.UserStats;
import minonor.betadvisor.ui.StatsChartRenderer;
import minonor.betadvisor.util.UserUtils;

@ContentView(R.layout.activity_my_profile)
public class MyProfileActivity extends SidebarActivity {

    /**
     * This value is returned by getSidebarGroupPosition.
     */
    public static final int SIDEBAR_POSITION = 2;
    /**
     * These two constants are the keys of chartFields. The chart's value provider checks only for
     * the yield-rate key, so any other value of chartField plots profit.
     */
    private static final String CHART_FIELD_PROFIT = "profit";
    private static final String CHART_FIELD_YIELD_RATE = "yield_rate";

    @InjectView(R.id.avatar)
    ImageView avatar;
    @InjectView(R.id.fullname)
    TextView fullname;
    @InjectView(R.id.last_tips_bar)
    LinearLayout lastTipsBar;
    @InjectView(R.id.last_tips_label)
    TextView lastTipsLabel;
    @InjectView(R.id.profile_active_tips_count)
    TextView activeTipsCountBadge;
    @InjectView(R.id.profile)
    View profileContainer;
    @InjectView(R.id.profile_subscriptions)
    Button profileSubscriptions;
    @InjectView(R.id.profile_active_tips)
    Button profileActiveTips;
    @InjectView(R.id.profile_last_tips)
    Button profileLastTips;
    @InjectView(R.id.profile_account)
    Button profileAccount;
    @InjectView(R.id.stats)
    View statsContainer;
    @InjectView(R.id.yield_rate)
    TextView yieldRate;
    @InjectView(R.id.profit_uts)
    TextView profitUts;
    @InjectView(R.id.win_rate)
    TextView winRate;
    @InjectView(R.id.number_of_tips)
    TextView numberOfTips;
    @InjectView(R.id.average_odds)
    TextView averageOdds;
    @InjectView(R.id.period)
    Button selectPeriod;
    @InjectView(R.id.period_value)
    TextView periodValue;
    @InjectView(R.id.build_chart)
    Button buildChart;
    @InjectView(R.id.chart_legend)
    TextView chartLegend;

    private User user;
    private Period period;
    private UserStats userStats;
    /**
     * Each request has its own flag. Both are set in refreshStats, and each callback clears only
     * its own flag, on success or failure, before calling stopLoading.
     */
    private boolean userStatsLoading = false;
    /**
     * The LinkedHashMap keeps put order, so iterating it yields profit and then yield rate. The
     * values are the capitalized labels used for the legend.
     */
    private Map<String, String> chartFields = new LinkedHashMap<>();
    private String chartField;
    private StatsChartRenderer chartRenderer;
    /**
     * A null count means the count request failed, and the badge is then hidden.
     */
    private Long activeTipsCount;
    private boolean activeTipsCountLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        user = UserUtils.getUser(this);

        chartFields.put(CHART_FIELD_PROFIT, Strings.capitalize(getString(R.string.chart_field_profit)));
        chartFields.put(CHART_FIELD_YIELD_RATE, Strings.capitalize(getString(R.string.chart_field_yield_rate)));
        // The chart plots profit until the user picks another field.
        chartField = CHART_FIELD_PROFIT;

        selectPeriod.setTypeface(fontsConfig.getContentFont());
        periodValue.setTypeface(fontsConfig.getContentFont());

        chartLegend.setTypeface(fontsConfig.getTitleFont());
        buildChart.setTypeface(fontsConfig.getContentFont());

        selectPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(MyProfileActivity.this, FilterPeriodActivity.class);
                // The period is null until a first choice has been made and is passed as is. The
                // cast selects the Parcelable overload of putExtra.
                intent.putExtra("extra_period", (Parcelable) period);
                startActivityForResult(intent, FilterPeriodActivity.REQUEST_FILTER_PERIOD);
            }
        });

        buildChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SelectItemFragment<String> fragment = SelectItemFragment.getInstance(getString(R.string.chart_build_by), chartFields,
                        new SelectItemFragment.OnSelectItemListener<String>() {
                            @Override
                            public void onSelectItem(String field) {
                                // Changing chartField is enough because the renderer's value
                                // provider reads chartField each time it asks for a value, so the
                                // existing renderer is simply rendered again.
                                chartField = field;
                                renderChart();
                            }
                        });
                fragment.show(getSupportFragmentManager(), "fields");
            }
        });

        profileSubscriptions.setTypeface(fontsConfig.getContentFont());
        profileSubscriptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(MyProfileActivity.this, MySubscriptionsActivity.class);
                startActivity(intent);
            }
        });

        profileActiveTips.setTypeface(fontsConfig.getContentFont());
        profileActiveTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(MyProfileActivity.this, ActiveTipsActivity.class);
                // Both tip screens get the same extra_user_only flag. The last-tips button below
                // passes it too.
                intent.putExtra("extra_user_only", true);
                startActivity(intent);
            }
        });

        profileLastTips.setTypeface(fontsConfig.getContentFont());
        profileLastTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(MyProfileActivity.this, LastTipsActivity.class);
                intent.putExtra("extra_user_only", true);
                startActivity(intent);
            }
        });

        profileAccount.setTypeface(fontsConfig.getContentFont());
        profileAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(MyProfileActivity.this, MyAccountActivity.class);
                startActivity(intent);
            }
        });

        // Name and avatar come from the cached user, not from the network, so they are drawn once
        // here and not on each refresh.
        renderBasicInfo();

        refreshStats();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled period picker, or any other request code, leaves the period and the stats
        // unchanged.
        if (requestCode == FilterPeriodActivity.REQUEST_FILTER_PERIOD && resultCode == RESULT_OK) {
            period = data.getParcelableExtra("extra_period");
            refreshStats();
        }
    }

    @Override
    public int getSidebarGroupPosition() {
        return SIDEBAR_POSITION;
    }

    @Override
    protected int getScreenNameResourceId() {
        return R.string.screen_name_my_profile;
    }

    /**
     * Clears the old stats and raises both flags before either request starts, so stopLoading
     * cannot reveal the container early. For example, if the count answers first, its flag clears
     * but the stats flag is still true and the container stays invisible. When the stats then
     * succeed, both flags are false and the container appears.
     */
    private void refreshStats() {
        userStats = null;
        userStatsLoading = true;
        activeTipsCountLoading = true;
        startLoading();

        if (period != null) {
            periodValue.setText(period.toString());
        } else {
            // With no chosen period the label shows the six-month text, while getUserStats
            // receives null.
            periodValue.setText(R.string.filter_period_6_months);
        }

        betAdvisor.getUserStats(period, new Callback<UserStats>("Failed to get my stats") {
            @Override
            public void onSuccess(final UserStats userStats) {
                MyProfileActivity.this.userStats = userStats;
                // A new renderer is built on every successful load, bound to that load's stats
                // list and the container.
                MyProfileActivity.this.chartRenderer = new StatsChartRenderer(profileContainer, userStats.getStats(), fontsConfig, MyProfileActivity.this,
                        new Stat.ValueProvider() {
                            @Override
                            public double getValue(Stat stat) {
                                return CHART_FIELD_YIELD_RATE.equals(chartField) ? stat.getYieldRate() : stat.getProfit();
                            }
                        });
                // renderChart depends on chartRenderer having been assigned just above, so it must
                // run after that assignment.
                renderLastTips();
                renderChart();
                renderStats();
                // The flag is cleared only after rendering, so stopLoading sees userStats already
                // set and shows the stats section.
                userStatsLoading = false;
                stopLoading();
            }

            @Override
            public void onFailure(WSError... errors) {
                super.onFailure(errors);
                userStatsLoading = false;
                stopLoading();
            }
        });
        betAdvisor.getUserTipsCount("active", new Callback<Long>("Failed to get my active tips count") {
            @Override
            public void onSuccess(Long count) {
                MyProfileActivity.this.activeTipsCount = count;
                activeTipsCountLoading = false;
                stopLoading();
            }

            @Override
            public void onFailure(WSError... errors) {
                super.onFailure(errors);
                // Resetting the count to null hides the badge instead of showing a count left over
                // from an earlier refresh.
                MyProfileActivity.this.activeTipsCount = null;
                activeTipsCountLoading = false;
                stopLoading();
            }
        });
    }

    private void renderBasicInfo() {
        fullname.setTypeface(fontsConfig.getTitleFont());
        String fullName = user.getFullName();
        // The username is used when the full name is empty.
        fullname.setText(Strings.isNotEmpty(fullName) ? fullName : user.getUsername());

        // Without a photo URL the avatar keeps its layout image. With one, the same avatar
        // drawable serves as placeholder while loading and as fallback on error.
        if (Strings.isNotEmpty(user.getPhoto())) {
            Picasso.with(this).load(user.getPhoto())
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .transform(Bitmaps.roundCornersTransformation(20))
                    .fit()
                    .into(avatar);
        }
    }

    private void renderLastTips() {
        lastTipsLabel.setTypeface(fontsConfig.getTitleFont());
        // The bar is cleared first so that repeated refreshes replace the icons instead of
        // appending to them.
        lastTipsBar.removeAllViews();
        final List<LastTip> lastTips = userStats.getLastTips();
        if (lastTips != null && !lastTips.isEmpty()) {
            for (LastTip lastTip : lastTips) {
                final String result = lastTip.getResult();
                int tipIcon;
                // Each result code maps to one icon. "v" and any unrecognized code both get the
                // tip_v icon.
                switch (result) {
                    case "w":
                        tipIcon = R.drawable.tip_w;
                        break;
                    case "hw":
                        tipIcon = R.drawable.tip_hw;
                        break;
                    case "l":
                        tipIcon = R.drawable.tip_l;
                        break;
                    case "hl":
                        tipIcon = R.drawable.tip_hl;
                        break;
                    case "v":
                    default:
                        tipIcon = R.drawable.tip_v;
                        break;
                }
                final ImageView tipView = new ImageView(this);

                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so each icon sits 4 px after the previous one.
                layoutParams.setMargins(4, 0, 0, 0);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;

                tipView.setLayoutParams(layoutParams);
                tipView.setImageResource(tipIcon);

                lastTipsBar.addView(tipView);
            }
        }
    }

    private void renderChart() {
        // The legend shows the capitalized label stored in chartFields for the current field.
        chartLegend.setText(chartFields.get(chartField));
        chartRenderer.render();
    }

    private void renderStats() {
        final Stat liveStats = userStats.getLiveStats();

        yieldRate.setTypeface(fontsConfig.getTitleFont());
        yieldRate.setText(formatter.formatDouble(liveStats.getYieldRate()));

        profitUts.setTypeface(fontsConfig.getTitleFont());
        // Profit is formatted as currency with an explicit sign, while yield rate and win rate use
        // plain double formatting.
        profitUts.setText(formatter.formatCurrencyWithSign(liveStats.getProfit()));

        winRate.setTypeface(fontsConfig.getTitleFont());
        winRate.setText(formatter.formatDouble(liveStats.getHitRate()));

        numberOfTips.setTypeface(fontsConfig.getTitleFont());
        numberOfTips.setText(Integer.toString(liveStats.getNumberOfTips()));

        averageOdds.setTypeface(fontsConfig.getTitleFont());
        averageOdds.setText(liveStats.getAverageOdds());
    }

    private void startLoading() {
        profileContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Does nothing until both requests have finished. It then shows the container, hides the stats
     * section (GONE) if the stats request failed, and shows the badge only when a count was
     * received.
     */
    private void stopLoading() {
        if (!userStatsLoading && !activeTipsCountLoading) {
            profileContainer.setVisibility(View.VISIBLE);
            statsContainer.setVisibility(userStats != null ? View.VISIBLE : View.GONE);
            if (activeTipsCount != null) {
                activeTipsCountBadge.setVisibility(View.VISIBLE);
                activeTipsCountBadge.setText(activeTipsCount.toString());
            } else {
                activeTipsCountBadge.setVisibility(View.GONE);
            }
        }
    }

}
