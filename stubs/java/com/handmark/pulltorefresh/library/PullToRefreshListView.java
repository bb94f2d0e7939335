// Replacement for the pull-to-refresh library's list view, which no registry serves.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/** The header sits inside the list as its row 0, so item positions start at 1. */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	private OnTouchBlankPositionListener mOnTouchBlankPositionListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		removeView(mHeader);
		mHeader.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		getRefreshableView().addHeaderView(mHeader, null, false);
		getRefreshableView().setHeaderDividersEnabled(false);
	}

	public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
		mOnTouchBlankPositionListener = listener;
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context, attrs) {
			private boolean mDownOnBlank;

			/** A tap that starts and ends below the rows goes to the blank-position listener. */
			@Override
			public boolean onTouchEvent(MotionEvent ev) {
				boolean blank = pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION;
				if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
					mDownOnBlank = blank;
				}
				boolean handled = super.onTouchEvent(ev);
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && blank && mDownOnBlank
						&& mOnTouchBlankPositionListener != null) {
					return mOnTouchBlankPositionListener.onTouchBlankPosition() || handled;
				}
				return handled;
			}
		};
	}
}
