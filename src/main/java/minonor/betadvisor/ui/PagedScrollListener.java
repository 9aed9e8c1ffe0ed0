/*
 * Triggers loading of the next page as a list nears its end. onScroll calls the subclass's
 * onLoadNextPage once the items below the visible window fall to bufferSize or fewer. The loading
 * flag then blocks further calls until the list's item count grows.
 */
package minonor.betadvisor.ui;

import android.widget.AbsListView;

public abstract class PagedScrollListener implements AbsListView.OnScrollListener {
	private static int DEFAULT_BUFFER_SIZE = 1;
	
	private int totalItemCountOld;
	private int headerSize;
	private int footerSize;
	private int bufferSize;
	private boolean loading;

	public PagedScrollListener(int bufferSize, boolean hasHeader, boolean hasFooter) {
		this.loading = true;
		this.bufferSize = bufferSize;
		this.headerSize = hasHeader ? 1 : 0;
		this.footerSize = hasFooter ? 1 : 0;
		// Loading starts true and the baseline starts at the header plus footer count, so no load
		// fires until the first data pushes the count above that baseline.
		this.totalItemCountOld = this.headerSize + this.footerSize;
	}
	
	public PagedScrollListener() {
		this(DEFAULT_BUFFER_SIZE, false, false);
	}
	
	public PagedScrollListener(int bufferSize) {
		this(bufferSize, false, false);
	}
	
	public PagedScrollListener(boolean hasHeader, boolean hasFooter) {
		this(DEFAULT_BUFFER_SIZE, hasHeader, hasFooter);		
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// A shrinking count, such as after the adapter is cleared, lowers the baseline; at zero
		// the listener waits again for fresh data.
		if (totalItemCount < totalItemCountOld) {
			totalItemCountOld = totalItemCount;
			
			if (totalItemCount == 0) {
				loading = true;
			}
		}

		if (loading && (totalItemCount > totalItemCountOld)) {
			totalItemCountOld = totalItemCount;
			loading = false;
		}

		// Example with bufferSize 1: 20 items, 5 visible and the first at 14 give 15 <= 15, so a
		// load fires. Returning true keeps loading set until the count grows; returning false lets
		// the next scroll try again.
		if (!loading && (totalItemCount - visibleItemCount) <= (bufferSize + firstVisibleItem)) {
			loading = onLoadNextPage();
		}
	}
	
	public abstract boolean onLoadNextPage();
}
