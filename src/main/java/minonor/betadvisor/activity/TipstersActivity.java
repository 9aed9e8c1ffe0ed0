/*
 * Shows a paged, sortable list of tipsters. The list is fetched with a filter that is restored
 * from preferences, saved back whenever the filter screen returns a result, and narrowed by the
 * sidebar subsection level. onCreate builds the list with a header and a progress footer, wires
 * the sort dialog and the filter screen, then calls refreshTipsters, which loads page 1 and
 * replaces the adapter contents. Scrolling calls loadNextPage, which fetches currentPage + 1 while
 * currentPage is below numberOfPages and appends the result. Both loads reapply the current sort
 * option, which survives recreation through the saved instance state bundle.
 */
package minonor.betadvisor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.fennozo.util.Preferences;
import it.fennozo.util.WSError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import minonor.betadvisor.R;
import minonor.betadvisor.adapter.TipsterListAdapter;
import minonor.betadvisor.model.PagedData;
import minonor.betadvisor.model.Period;
import minonor.betadvisor.model.Product;
import minonor.betadvisor.model.ShoppingCartItem;
import minonor.betadvisor.model.SortOption;
import minonor.betadvisor.model.Tipster;
import minonor.betadvisor.model.TipsterFilter;
import minonor.betadvisor.model.TipsterSortField;
import minonor.betadvisor.ui.OnProductBuyListener;
import minonor.betadvisor.ui.OnTipsterSelectListener;
import minonor.betadvisor.ui.PagedScrollListener;

@ContentView(R.layout.activity_tipsters)
public class TipstersActivity extends SidebarActivity implements OnProductBuyListener, OnTipsterSelectListener
{
    // Constants -----------------------------------------------------------------------------------

    public static final int SIDEBAR_POSITION = 3;

    /**
     * Bundle key under which sortOption is saved in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_SORT_OPTION = "state_sort_option";
    /**
     * Preferences key holding the serialized TipsterFilter, so the last applied filter is reused
     * on the next onCreate.
     */
    public static final String PREF_FILTER = "pref_tipsters_filter";
    /**
     * Request code matched in onActivityResult to recognise the filter screen's reply.
     */
    public static final int REQUEST_FILTER = 101;


    // Fields: private -----------------------------------------------------------------------------

    @InjectView(R.id.sort_by_button) TextView sortByButton;
    @InjectView(R.id.filter_button) TextView filterButton;
    @InjectView(R.id.list) ListView tipsterList;

    /**
     * Null until the user picks a sort or saved state restores one, yet it is still passed to
     * adapter.sortBy after every successful load.
     */
    private SortOption<TipsterSortField> sortOption;
    private TipsterListAdapter adapter;
    private TipsterFilter filter;

    /**
     * Page number last reported by the server; with numberOfPages it decides in loadNextPage
     * whether another page exists. After a failed first load they become 0 and 1, so a later
     * scroll requests page 1 again.
     */
    private int currentPage;
    private int numberOfPages;
    ProgressBar footerView;


    // Methods: lifecycle --------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Initialize state.

        if(savedInstanceState != null)
            sortOption = savedInstanceState.getParcelable(STATE_SORT_OPTION);

        // Initialize filter.

        filter = Preferences.getSerializable(PREF_FILTER, null, this);
        // With no stored filter, a new one covering six months (Calendar.MONTH, 6) is used.
        if(filter == null)
        {
            filter = new TipsterFilter();
            filter.setPeriod(new Period(getString(R.string.filter_period_6_months), Calendar.MONTH, 6));
        }
        // A non-negative subsection picks the level from Tipster.LEVELS; a negative one keeps
        // whatever level the filter already has.
        if(subsection >= 0)
            filter.setLevel(Tipster.LEVELS[subsection]);

        // Add fake padding at top of list.
        tipsterList.addHeaderView(new View(this));

        // Add progress bar at bottom of the list.
        footerView = new ProgressBar(this);
        // Stays hidden until loadNextPage starts a request; both callbacks of that request hide it
        // again.
        footerView.setVisibility(View.GONE);
        tipsterList.addFooterView(footerView);

        // Initialize adapter.

        adapter = new TipsterListAdapter(betAdvisor.getUser(), fontsConfig, formatter, getSupportFragmentManager(), this);
        // Buy and tipster-selection events raised by list rows are routed back to this activity's
        // onBuyProduct and onTipsterSelect.
        adapter.setOnBuyListener(this);
        adapter.setOnTipsterSelectListener(this);
        tipsterList.setAdapter(adapter);

        // The value returned here is loadNextPage's result: true only when a request for the next
        // page was actually started.
        tipsterList.setOnScrollListener(new PagedScrollListener(true, true)
        {
            @Override
            public boolean onLoadNextPage()
            {
                return TipstersActivity.this.loadNextPage();
            }
        });

        // Sort.

        List<SortOption<TipsterSortField>> options = new ArrayList<>();
        // Each sort field gets two entries, with the boolean set to true on the asc-labelled one
        // and false on the desc-labelled one.
        options.add(new SortOption<>(TipsterSortField.YIELD_RATE, getString(R.string.tipsters_sort_by_yield_rate_desc), false));
        options.add(new SortOption<>(TipsterSortField.YIELD_RATE, getString(R.string.tipsters_sort_by_yield_rate_asc), true));
        options.add(new SortOption<>(TipsterSortField.NUMBER_OF_TIPS, getString(R.string.tipsters_sort_by_number_of_tips_desc), false));
        options.add(new SortOption<>(TipsterSortField.NUMBER_OF_TIPS, getString(R.string.tipsters_sort_by_number_of_tips_asc), true));
        options.add(new SortOption<>(TipsterSortField.WIN_RATE, getString(R.string.tipsters_sort_by_win_rate_desc), false));
        options.add(new SortOption<>(TipsterSortField.WIN_RATE, getString(R.string.tipsters_sort_by_win_rate_asc), true));

        sortByButton.setTypeface(fontsConfig.getContentFont());
        sortByButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The options list is captured by the listener; the chosen option is kept in
                // sortOption so that later page loads re-sort the same way.
                SortFragment<TipsterSortField> fragment = SortFragment.getInstance(options,
                        new SortFragment.OnSortListener<TipsterSortField>()
                        {
                            @Override
                            public void onSort(SortOption<TipsterSortField> sortOption)
                            {
                                TipstersActivity.this.sortOption = sortOption;

                                if(adapter != null)
                                    adapter.sortBy(sortOption);
                            }
                        });

                fragment.show(TipstersActivity.this.getSupportFragmentManager(), "tipsters_sort");
            }
        });

        // Filter.

        filterButton.setTypeface(fontsConfig.getContentFont());
        filterButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(TipstersActivity.this, TipstersFilterActivity.class);
                // The cast requires TipsterFilter to be Parcelable; the same object is also stored
                // through Preferences.setSerializable.
                intent.putExtra("extra_filter", (Parcelable) filter);
                startActivityForResult(intent, REQUEST_FILTER);
            }
        });

        // Initialize UI.

        refreshTipsters();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Only the sort option is saved; the filter comes back from preferences and the list is
        // fetched again in onCreate.
        outState.putParcelable(STATE_SORT_OPTION, sortOption);
    }


    // Methods: results ----------------------------------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled filter screen leaves the current filter and list unchanged.
        if((requestCode == REQUEST_FILTER) && (resultCode == RESULT_OK))
        {
            // Apply filter.

            filter = data.getParcelableExtra("extra_filter");
            // Stored before refreshing so the next onCreate starts from the same filter.
            Preferences.setSerializable(PREF_FILTER, filter, this);

            // Refresh tipsters.

            refreshTipsters();
        }
    }


    // Methods: sidebar ----------------------------------------------------------------------------

    @Override
    public int getSidebarGroupPosition()
    {
        return SIDEBAR_POSITION;
    }

    @Override
    protected void onSubsectionSelect(int subsection)
    {
        // The level is changed in place without writing the filter to preferences; only a
        // filter-screen result is persisted.
        filter.setLevel(Tipster.LEVELS[subsection]);
        refreshTipsters();
    }


    // Methods: callbacks --------------------------------------------------------------------------

    @Override
    public void onBuyProduct(Product product, List<? extends Product> productOptions)
    {
        ShoppingCartItem item = new ShoppingCartItem(product, productOptions);
        if(addToCart(item))
        {
            String titlePattern = getString(R.string.tipster_plan_in_cart_title);
            String title = String.format(titlePattern, product.getDescription(this));
            String message = getString(R.string.tipster_plan_in_cart_message);

            InCartFragment fragment = InCartFragment.getInstance(title, message);
            fragment.show(getSupportFragmentManager(), "in_cart");
        }
    }

    @Override
    public void onTipsterSelect(String tipsterId, int tipsterRank)
    {
        Intent intent = new Intent(this, TipsterProfileActivity.class);
        intent.putExtra("extra_tipster_id", tipsterId);
        intent.putExtra("extra_tipster_rank", tipsterRank);
        startActivity(intent);
    }


    // Methods: analytics --------------------------------------------------------------------------

    @Override
    protected int getScreenNameResourceId()
    {
        return R.string.screen_name_tipsters;
    }


    // Methods: helpers ----------------------------------------------------------------------------

    private void refreshTipsters()
    {
        // Hidden while page 1 loads; both callbacks make it visible again.
        tipsterList.setVisibility(View.INVISIBLE);

        // Requests page 1 and replaces the adapter contents, dropping any pages appended by
        // scrolling.
        betAdvisor.getTipsters(filter, 1, new BaseActivity.Callback<PagedData<Tipster>>("Failed to get tipsters")
        {
            @Override
            public void onSuccess(PagedData<Tipster> result)
            {
                currentPage = result.getCurrentPage();
                numberOfPages = result.getNumberOfPages();

                List<Tipster> tipsters = result.getData();
                // Null or empty data clears the old rows and shows a message instead of leaving
                // stale results.
                if((tipsters == null) || tipsters.isEmpty())
                {
                    adapter.clear();
                    showMessage(R.string.tipsters_not_found);
                }
                else
                {
                    adapter.setTipsters(tipsters);
                    adapter.sortBy(sortOption);
                }

                tipsterList.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(WSError... errors)
            {
                // Resetting to 0 of 1 keeps currentPage below numberOfPages, so the next scroll
                // retries page 1 through loadNextPage.
                currentPage = 0;
                numberOfPages = 1;

                adapter.clear();

                // The base callback's failure handling runs after the rows are cleared; the list
                // is shown again afterwards.
                super.onFailure(errors);
                tipsterList.setVisibility(View.VISIBLE);
            }
        });
    }

    private boolean loadNextPage()
    {
        boolean loadingNext = false;
        // Example: after page 2 of 3 has loaded, 2 < 3, so page 3 is requested; once page 3
        // arrives, 3 < 3 fails and false is returned.
        if(currentPage < numberOfPages)
        {
            loadingNext = true;

            footerView.setVisibility(View.VISIBLE);

            betAdvisor.getTipsters(filter, currentPage + 1, new Callback<PagedData<Tipster>>("Failed to get tipsters")
            {
                @Override
                public void onSuccess(PagedData<Tipster> result)
                {
                    // Hidden before the data is handled, so it does not stay visible when the page
                    // turns out empty.
                    footerView.setVisibility(View.GONE);

                    currentPage = result.getCurrentPage();
                    numberOfPages = result.getNumberOfPages();

                    List<Tipster> tipsters = result.getData();
                    // An empty page adds no rows, but the counters above have already advanced.
                    if((tipsters != null) && !tipsters.isEmpty())
                    {
                        adapter.addTipsters(tipsters);
                        // The whole adapter is re-sorted with the current option after the new
                        // rows are appended.
                        adapter.sortBy(sortOption);
                    }
                }

                @Override
                public void onFailure(WSError... errors)
                {
                    // currentPage is left unchanged on failure, so the next scroll asks for the
                    // same page again.
                    footerView.setVisibility(View.GONE);

                    super.onFailure(errors);
                }
            });
        }
        return loadingNext;
    }
}
