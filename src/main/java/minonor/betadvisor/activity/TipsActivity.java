/*
 * Shows a paged list of tips in one of three modes chosen by intent extras: a tipster's tips, the
 * user's own tips, or all tips. Subclasses supply the title, the filter preference key and the
 * default filter. onCreate wires the list, sort and filter buttons, then chains requests:
 * countries, then bankrolls for the user-only list, then the first page of tips. Each step runs
 * from the previous callback whether that step succeeded or failed. Scrolling loads further pages
 * while currentPage is below numberOfPages. The filter and bet screens return through
 * onActivityResult.
 */
package minonor.betadvisor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.fennozo.util.WSError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import minonor.betadvisor.R;
import minonor.betadvisor.adapter.TipListAdapter;
import minonor.betadvisor.model.Bankroll;
import minonor.betadvisor.model.Bet;
import minonor.betadvisor.model.Country;
import minonor.betadvisor.model.PagedData;
import minonor.betadvisor.model.Product;
import minonor.betadvisor.model.ShoppingCartItem;
import minonor.betadvisor.model.SortOption;
import minonor.betadvisor.model.Tip;
import minonor.betadvisor.model.TipFilter;
import minonor.betadvisor.model.TipSortField;
import minonor.betadvisor.model.Tipster;
import minonor.betadvisor.ui.OnProductBuyListener;
import minonor.betadvisor.ui.OnTipsterSelectListener;
import minonor.betadvisor.ui.PagedScrollListener;
import minonor.betadvisor.ui.TipsterRenderer;

/**
 * List of tips: all tips, a tipster's tips or the user's own tips, with filter, sort, purchase and bets.
 */
@ContentView(R.layout.activity_tips)
public abstract class TipsActivity extends SidebarActivity
        implements TipListAdapter.OnBetTipListener, OnProductBuyListener, OnTipsterSelectListener {

    public static final String EXTRA_TIPSTER = "extra_tipster";
    public static final String EXTRA_USER_ONLY = "extra_user_only";
    public static final String EXTRA_NEW_TIP_ID = "extra_new_tip_id";

    /**
     * Request codes that tell the filter and bet screens apart in onActivityResult.
     */
    private static final int REQUEST_FILTER = 101;
    private static final int REQUEST_BET = 104;

    @InjectView(R.id.filter_button) TextView filterButton;
    @InjectView(R.id.sort_by_button) TextView sortByButton;
    @InjectView(R.id.list) ListView tipList;
    @InjectView(R.id.no_tips) TextView noTipsView;
    @InjectView(R.id.tipster_info) View tipsterInfo;
    @InjectView(R.id.actions) View actions;

    protected Tipster tipster;
    protected boolean userOnly;
    /**
     * For the user-only list, a non-null id makes the first request use getUserTips with this id
     * instead of page 1. The id is also handed to the adapter.
     */
    private String newTipId;

    private SharedPreferences preferences;
    private TipFilter filter;
    private SortOption<TipSortField> sortOption;
    private TipListAdapter adapter;
    private ProgressBar footerView;
    /**
     * Paging state, set from each PagedData response.
     */
    private int currentPage;
    private int numberOfPages;
    /**
     * The tip whose bet screen is open. onActivityResult stores the returned bet on it.
     */
    private Tip bettingTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so these fields are already set when the base
        // class's setup runs.
        Intent intent = getIntent();
        tipster = intent.getParcelableExtra(EXTRA_TIPSTER);
        userOnly = intent.getBooleanExtra(EXTRA_USER_ONLY, false);
        newTipId = intent.getStringExtra(EXTRA_NEW_TIP_ID);

        super.onCreate(savedInstanceState);

        // getTitleText returns a resource id, so the setText(int) overload is used.
        title.setText(getTitleText());

        // A tipster's tips come unfiltered, the other lists keep their filter
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A tipster's list never reads a saved filter, so createFilter always supplies a fresh
        // one. The other lists fall back to createFilter only when fromPreference returns null.
        filter = tipster == null ? TipFilter.fromPreference(preferences, getFilterPref()) : null;
        if (filter == null) {
            filter = createFilter();
        }
        if (tipster != null) {
            // The tipster's id goes into the filter that is passed to every tips request.
            filter.setTipsterId(tipster.getId());
            new TipsterRenderer(tipsterInfo, tipster, fontsConfig, formatter, this).renderBasicInfo();
            actions.setVisibility(View.GONE);
        } else {
            tipsterInfo.setVisibility(View.GONE);
        }

        noTipsView.setTypeface(fontsConfig.getContentFont());
        noTipsView.setVisibility(View.GONE);

        // This ProgressBar footer is visible only while a next page is loading.
        footerView = new ProgressBar(this);
        footerView.setVisibility(View.GONE);
        tipList.addFooterView(footerView);

        adapter = new TipListAdapter(newTipId, betAdvisor.getUser(), fontsConfig, formatter, getSupportFragmentManager(), this);
        // Rows show tipster info only when the list is not already a single tipster's.
        adapter.setShowTipsterInfo(tipster == null);
        adapter.setUserOnly(userOnly);
        adapter.setOnBuyListener(this);
        adapter.setOnBetListener(this);
        adapter.setOnTipsterSelectListener(this);
        tipList.setAdapter(adapter);
        // onLoadNextPage reports whether a request was started. It returns false once the last
        // page has loaded.
        tipList.setOnScrollListener(new PagedScrollListener(false, true) {
            @Override
            public boolean onLoadNextPage() {
                return loadNextPage();
            }
        });

        // Both options sort by event date and differ only in the boolean, paired with the
        // descending and ascending labels.
        final List<SortOption<TipSortField>> options = new ArrayList<>();
        options.add(new SortOption<>(TipSortField.EVENT_DATE, getString(R.string.tips_sort_by_event_date_desc), false));
        options.add(new SortOption<>(TipSortField.EVENT_DATE, getString(R.string.tips_sort_by_event_date_asc), true));
        sortByButton.setTypeface(fontsConfig.getContentFont());
        sortByButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SortFragment<TipSortField> fragment = SortFragment.getInstance(options,
                        new SortFragment.OnSortListener<TipSortField>() {
                            @Override
                            public void onSort(SortOption<TipSortField> option) {
                                // The chosen option is kept so that later page loads re-sort the
                                // same way. Until one is chosen, sortOption is null and is passed
                                // to sortBy as is.
                                sortOption = option;
                                adapter.sortBy(option);
                            }
                        });
                fragment.show(getSupportFragmentManager(), "tips_sort");
            }
        });

        filterButton.setTypeface(fontsConfig.getContentFont());
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TipsActivity.this, TipsFilterActivity.class);
                // The current filter goes out as Parcelable, and the edited filter comes back
                // under the same extra key.
                intent.putExtra(FilterActivity.EXTRA_FILTER, (Parcelable) filter);
                startActivityForResult(intent, REQUEST_FILTER);
            }
        });

        // Flags and bankrolls are needed by the rows, so they come before the tips
        betAdvisor.getCountryEntries(new Callback<List<Country>>("Failed to get countries") {
            @Override
            public void onSuccess(List<Country> countries) {
                // Countries are set before the tips load. On failure an empty list takes their
                // place, so the chain still continues.
                adapter.setCountries(countries);
                loadBankrolls();
            }

            @Override
            public void onFailure(WSError... errors) {
                super.onFailure(errors);
                adapter.setCountries(Collections.<Country>emptyList());
                loadBankrolls();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_FILTER && resultCode == RESULT_OK) {
            filter = data.getParcelableExtra(FilterActivity.EXTRA_FILTER);
            // The returned filter is saved under the subclass's preference key, and then the first
            // page reloads with it.
            filter.persist(preferences, getFilterPref());
            refreshTips();
        } else if (requestCode == REQUEST_BET && resultCode == RESULT_OK) {
            Bet bet = data.getParcelableExtra(BetActivity.EXTRA_BET);
            // bettingTip was set in onBetTip before the bet screen opened. notifyDataSetChanged
            // redraws its row.
            bettingTip.setBet(bet);
            adapter.notifyDataSetChanged();
        }
    }

    protected abstract int getTitleText();

    protected abstract String getFilterPref();

    protected abstract TipFilter createFilter();

    @Override
    public void onBetTip(Tip tip, Bankroll bankroll) {
        bettingTip = tip;
        Intent intent = new Intent(this, BetActivity.class);
        intent.putExtra(BetActivity.EXTRA_TIP, (Parcelable) tip);
        intent.putExtra(BetActivity.EXTRA_BANKROLL, (Parcelable) bankroll);
        startActivityForResult(intent, REQUEST_BET);
    }

    @Override
    public void onCancelBet(Tip tip) {
        // Cancelling clears the bet on the local tip only. No server call is made here.
        tip.setBet(null);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBuyProduct(Product product, List<? extends Product> productOptions) {
        ShoppingCartItem item = new ShoppingCartItem(product, productOptions);
        // The in-cart dialog shows only when addToCart accepted the item. A rejected item shows
        // nothing.
        if (addToCart(item)) {
            String title = String.format(getString(R.string.tipster_plan_in_cart_title), product.getDescription(this));
            String message = getString(R.string.tipster_plan_in_cart_message);
            InCartFragment fragment = InCartFragment.getInstance(title, message);
            fragment.show(getSupportFragmentManager(), "in_cart");
        }
    }

    @Override
    public void onTipsterSelect(String tipsterId, int tipsterRank) {
        Intent intent = new Intent(this, TipsterProfileActivity.class);
        intent.putExtra(TipsterProfileActivity.EXTRA_TIPSTER_ID, tipsterId);
        intent.putExtra(TipsterProfileActivity.EXTRA_TIPSTER_RANK, tipsterRank);
        startActivity(intent);
    }

    private void loadBankrolls() {
        // Bankrolls load only for the user's own tips. Other lists go straight to the tips.
        if (userOnly) {
            betAdvisor.getBankrolls(new Callback<List<Bankroll>>("Failed to get bankrolls") {
                @Override
                public void onSuccess(List<Bankroll> bankrolls) {
                    adapter.setBankrolls(bankrolls);
                    refreshTips();
                }

                @Override
                public void onFailure(WSError... errors) {
                    super.onFailure(errors);
                    adapter.setBankrolls(Collections.<Bankroll>emptyList());
                    refreshTips();
                }
            });
        } else {
            refreshTips();
        }
    }

    private void refreshTips() {
        // The list is hidden while the first page loads. INVISIBLE keeps its layout space.
        tipList.setVisibility(View.INVISIBLE);
        noTipsView.setVisibility(View.GONE);
        Callback<PagedData<Tip>> callback = new Callback<PagedData<Tip>>("Failed to get tips") {
            @Override
            public void onSuccess(PagedData<Tip> result) {
                // The first page replaces the adapter's tips and resets paging from the response.
                // For example, page 1 of 5 lets four more pages load on scroll.
                currentPage = result.getCurrentPage();
                numberOfPages = result.getNumberOfPages();
                adapter.setTips(result.getData());
                adapter.sortBy(sortOption);
                tipList.setVisibility(View.VISIBLE);
                // The empty view shows only when the returned page had no tips.
                noTipsView.setVisibility(result.getData().isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(WSError... errors) {
                // On failure the state becomes page 0 of 1. loadNextPage then sees 0 < 1 and
                // requests page 1 on the next scroll.
                currentPage = 0;
                numberOfPages = 1;
                adapter.clear();
                super.onFailure(errors);
                tipList.setVisibility(View.VISIBLE);
            }
        };
        if (!userOnly) {
            betAdvisor.getTips(filter, 1, callback);
        } else if (newTipId != null) {
            betAdvisor.getUserTips(filter, newTipId, callback);
        } else {
            betAdvisor.getUserTips(filter, 1, callback);
        }
    }

    private boolean loadNextPage() {
        // No request is sent once the last page is reached. For example, currentPage 3 of 3
        // returns false.
        if (currentPage >= numberOfPages) {
            return false;
        }
        footerView.setVisibility(View.VISIBLE);
        Callback<PagedData<Tip>> callback = new Callback<PagedData<Tip>>("Failed to get tips") {
            @Override
            public void onSuccess(PagedData<Tip> result) {
                footerView.setVisibility(View.GONE);
                currentPage = result.getCurrentPage();
                numberOfPages = result.getNumberOfPages();
                // Later pages are appended, and then the whole list is re-sorted with the kept
                // option.
                adapter.addTips(result.getData());
                adapter.sortBy(sortOption);
            }

            @Override
            public void onFailure(WSError... errors) {
                footerView.setVisibility(View.GONE);
                super.onFailure(errors);
            }
        };
        // The next page never uses newTipId and always asks by page number.
        if (userOnly) {
            betAdvisor.getUserTips(filter, currentPage + 1, callback);
        } else {
            betAdvisor.getTips(filter, currentPage + 1, callback);
        }
        return true;
    }
}
