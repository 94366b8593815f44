/*
 * Tracks the scroll position and calls the subclass's onLoadMore with a one-based page number.
 * loading and previousTotalItemCount keep it from asking twice for the same page.
 */
package zalmeza.com;

import android.widget.AbsListView;

/**
 * Asks once for the next page when the list is scrolled near its end. The request stays pending
 * until the list has grown.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

	// righe dalla fine a cui chiedere la pagina successiva
	private int visibleThreshold = 5;
	private int currentPage = 0;
	private int previousTotalItemCount = 0;
	private boolean loading = false;

	public abstract void onLoadMore(int page, int totalItemsCount);

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (loading && totalItemCount > previousTotalItemCount) {
			loading = false;
			currentPage++;
		}
		// With 10 rows, first visible 0 and 6 visible, 0+6+5 >= 10 fires onLoadMore(1, 10). The
		// next request comes only after the count exceeds 10.
		if (!loading && totalItemCount > 0 && visibleItemCount > 0
				&& firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
			loading = true;
			previousTotalItemCount = totalItemCount;
			onLoadMore(currentPage + 1, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
