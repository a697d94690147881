// Stand-in for the pull-to-refresh list me.maxwin.view.XListView (a widget no registry serves): pulling
// down at the top asks the listener to refresh, reaching the bottom asks it to load more.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

public class XListView extends ListView implements OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListViewListener;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	private float mDownY;
	private boolean mDownAtTop, mDownAtBottom;
	private float mPullDistance;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mPullDistance = 50 * context.getResources().getDisplayMetrics().density;
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
	}

	/** The listener calls this when its refresh is done; the next pull refreshes again. */
	public void stopRefresh() {
		mPullRefreshing = false;
	}

	/** The listener calls this when its page is loaded; the next time at the bottom loads again. */
	public void stopLoadMore() {
		mPullLoading = false;
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	private boolean isAtBottom() {
		return getCount() > 0 && getLastVisiblePosition() == getCount() - 1;
	}

	private void startRefresh() {
		if (mEnablePullRefresh && !mPullRefreshing && mListViewListener != null) {
			mPullRefreshing = true;
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading && !mPullRefreshing && mListViewListener != null) {
			mPullLoading = true;
			mListViewListener.onLoadMore();
		}
	}

	/** A drag that starts and ends at the top (down) or at the bottom (up), even when nothing scrolls. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDownAtTop = isAtTop();
			mDownAtBottom = isAtBottom();
			break;
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - mDownY;
			if (dy > mPullDistance && mDownAtTop && isAtTop()) {
				startRefresh();
			} else if (dy < -mPullDistance && mDownAtBottom && isAtBottom()) {
				startLoadMore();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && isAtBottom()) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
