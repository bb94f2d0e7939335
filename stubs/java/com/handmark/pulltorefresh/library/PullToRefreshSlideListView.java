// Replacement for the app's header/footer pull-to-refresh container, which no registry serves.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Wraps the list given as its XML child; pull down refreshes the header, pull up the footer. */
public class PullToRefreshSlideListView extends PullToRefreshBase<View> {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshSlideListView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshSlideListView view);
	}

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshSlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMode(Mode.BOTH);
		setOnRefreshListener(new OnRefreshListener2<View>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<View> refreshView) {
				if (mOnHeaderRefreshListener != null) {
					mOnHeaderRefreshListener.onHeaderRefresh(PullToRefreshSlideListView.this);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<View> refreshView) {
				if (mOnFooterRefreshListener != null) {
					mOnFooterRefreshListener.onFooterRefresh(PullToRefreshSlideListView.this);
				}
			}
		});
	}

	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs) {
		return null;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public void setLastUpdated(CharSequence label) {
		getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);
	}

	public void onHeaderRefreshComplete() {
		onRefreshComplete();
	}

	public void onFooterRefreshComplete() {
		onRefreshComplete();
	}
}
