/*
 * Shows the news list for a tipster passed in the launching intent, loading it page by page from
 * the betAdvisor service. onCreate renders the tipster header, adds a footer spinner and the
 * adapter, then refreshNews fetches page 1. After that, the scroll listener calls loadNextPage,
 * which asks for the page after currentPage while currentPage is below numberOfPages. Both
 * callbacks take the page counters from each response, so the next request follows the page the
 * server reports.
 */
package minonor.betadvisor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import it.fennozo.util.WSError;

import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import minonor.betadvisor.R;
import minonor.betadvisor.adapter.TipsterNewsAdapter;
import minonor.betadvisor.model.PagedData;
import minonor.betadvisor.model.Tipster;
import minonor.betadvisor.model.TipsterArticle;
import minonor.betadvisor.ui.PagedScrollListener;
import minonor.betadvisor.ui.TipsterRenderer;

@ContentView(R.layout.activity_tipster_news)
public class TipsterNewsActivity extends SidebarActivity {
	public static final String EXTRA_TIPSTER = "extra_tipster";

	@InjectView(R.id.tipster_info) View tipsterInfo;
	@InjectView(R.id.list) ListView newsList;

	private TipsterNewsAdapter adapter;
	ProgressBar footerView;

	private Tipster tipster;

	private int numberOfPages;
	private int currentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The tipster is read from the intent and its id is used for every request, so the extra
		// must be present.
		tipster = getIntent().getParcelableExtra(EXTRA_TIPSTER);

		TipsterRenderer tipsterRenderer = new TipsterRenderer(tipsterInfo, tipster, fontsConfig, formatter, this);
		tipsterRenderer.renderBasicInfo();

		// The footer spinner is hidden except while a next-page request is in flight.
		footerView = new ProgressBar(this);
		footerView.setVisibility(View.GONE);
		newsList.addFooterView(footerView);
		adapter = new TipsterNewsAdapter(fontsConfig, this);
		newsList.setAdapter(adapter);
		newsList.setOnScrollListener(new PagedScrollListener(true, true) {
			@Override
			public boolean onLoadNextPage() {
				return loadNextPage();
			}
		});

		refreshNews();
	}

	@Override
	public int getSidebarGroupPosition() {
		return -1;
	}

	@Override
	protected int getScreenNameResourceId() {
		return R.string.screen_name_tipster_news;
	}

	private void refreshNews() {
		newsList.setVisibility(View.INVISIBLE);
		// The list stays invisible until page 1 answers, and both branches make it visible again.
		betAdvisor.getTipsterNews(tipster.getId(), 1, new Callback<PagedData<TipsterArticle>>("Failed to get tipster news") {
			@Override
			public void onSuccess(PagedData<TipsterArticle> news) {
				currentPage = news.getCurrentPage();
				numberOfPages = news.getNumberOfPages();
				List<TipsterArticle> l = news.getData();
				if (l != null && !l.isEmpty()) {
					adapter.setNews(l);
				} else {
					adapter.clear();
					showMessage(R.string.tipster_news_not_found);
				}
				newsList.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(WSError... errors) {
				// Setting page 0 of 1 lets a later scroll call loadNextPage, which then requests
				// page 1 again.
				currentPage = 0;
				numberOfPages = 1;
				adapter.clear();
				super.onFailure(errors);
				newsList.setVisibility(View.VISIBLE);
			}
		});
	}

	private boolean loadNextPage() {
		// Both counters are 0 until the first response arrives, so no next page is requested
		// before then. For example, after page 3 of 5 this asks for page 4, and after page 5 of 5
		// it returns false.
		if (currentPage < numberOfPages) {
			footerView.setVisibility(View.VISIBLE);
			betAdvisor.getTipsterNews(tipster.getId(), currentPage + 1, new Callback<PagedData<TipsterArticle>>("Failed to get tipster news") {
				@Override
				public void onSuccess(PagedData<TipsterArticle> news) {
					footerView.setVisibility(View.GONE);
					currentPage = news.getCurrentPage();
					numberOfPages = news.getNumberOfPages();
					List<TipsterArticle> l = news.getData();
					if (l != null && !l.isEmpty()) {
						adapter.addNews(l);
					}
				}

				@Override
				public void onFailure(WSError... errors) {
					footerView.setVisibility(View.GONE);
					super.onFailure(errors);
				}
			});
			// The return value tells the scroll listener whether a request was started.
			return true;
		} else {
			return false;
		}
	}

}
