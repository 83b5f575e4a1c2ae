/*
 * Extends ListView with a pull-down header that refreshes and a footer that loads more, reporting
 * both to one listener. Touch moves grow the header content's height. On release the header either
 * locks at the threshold height and calls onRefresh, or folds away. The footer asks for the next
 * page when clicked, or when scrolling stops with the footer as the last visible item. The flags
 * mRefreshing, mLoading and mNoMore gate both actions, and the owner must end each one with
 * stopRefresh or stopLoadMore to clear them.
 */
package com.velberel.debude.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.velberel.debude.R;

/**
 * 下拉刷新、上拉加载更多的ListView
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private View mHeaderContent;
	private TextView mHeaderHint, mHeaderTime, mFooterHint;
	/**
	 * This is the threshold past which a release refreshes, and also the height the header holds
	 * while refreshing; it is 60 dp.
	 */
	private int mHeaderHeight;
	/**
	 * -1 marks that no gesture is in progress: ACTION_DOWN sets it, and ACTION_UP or ACTION_CANCEL
	 * reset it, so a MOVE without a DOWN does not drag.
	 */
	private float mLastY = -1;
	/**
	 * Only pull refresh is on by default; load more stays off until setPullLoadEnable(true).
	 */
	private boolean mEnablePullRefresh = true, mEnablePullLoad, mRefreshing, mLoading, mNoMore;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderHeight = SysUtils.Dp2Px(context, 60);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		addHeaderView(header);
		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
		mFooterHint.setVisibility(View.GONE);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 停止滚动时已到底部（可见最后一项为footer）则加载更多
				if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("上次更新：" + time);
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	/** nomore为true时显示没有更多，不再加载，直到下次以false停止 */
	public void stopLoadMore(boolean nomore) {
		mLoading = false;
		mNoMore = nomore;
		mFooterHint.setText(nomore ? "没有更多了" : "查看更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float y = ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int height = mHeaderContent.getLayoutParams().height;
			// The header is dragged only at the top of the list while not refreshing, and only
			// when the header is already open or the finger moves down. Dividing by 1.8 makes it
			// lag the finger: a 90 px drag opens it 50 px.
			if (mLastY != -1 && mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
					&& (height > 0 || y > mLastY)) {
				setHeaderHeight(height + (int) ((y - mLastY) / 1.8f));
				// Keeps the header row first so the list does not scroll away while the header
				// grows.
				setSelection(0);
			}
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mRefreshing) {
				// Past the threshold the header is held at full height and a refresh starts;
				// otherwise it folds to 0.
				if (mEnablePullRefresh && mHeaderContent.getLayoutParams().height > mHeaderHeight) {
					mRefreshing = true;
					setHeaderHeight(mHeaderHeight);
					mHeaderHint.setText("正在刷新...");
					mListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// super still handles every event, so normal list scrolling goes on alongside the header
		// drag.
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		// Negative heights from an upward drag are clamped to 0.
		mHeaderContent.getLayoutParams().height = Math.max(height, 0);
		mHeaderContent.requestLayout();
		// The hint switches between release and pull text at the threshold; while refreshing it
		// keeps the refreshing text.
		if (!mRefreshing) {
			mHeaderHint.setText(height > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
		}
	}

	private void startLoadMore() {
		// Each guard stops an unwanted or duplicate request: load more disabled, a page already
		// loading, the last page reached, or a refresh under way.
		if (mEnablePullLoad && !mLoading && !mNoMore && !mRefreshing) {
			mLoading = true;
			mFooterHint.setText("正在加载...");
			mListener.onLoadMore();
		}
	}
}
