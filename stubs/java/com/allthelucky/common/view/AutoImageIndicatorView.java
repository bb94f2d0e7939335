// Replacement for the allthelucky auto-playing image carousel, which no registry serves.
package com.allthelucky.common.view;

import android.content.Context;
import android.util.AttributeSet;

/** An ImageIndicatorView that, when broadcast is enabled, moves to the next page on a timer. */
public class AutoImageIndicatorView extends ImageIndicatorView {

	private boolean mBroadcastEnable;
	private long mDelay = 3000;
	private long mPeriod = 3000;

	private final Runnable mNextPage = new Runnable() {
		@Override
		public void run() {
			int count = mPager.getAdapter() == null ? 0 : mPager.getAdapter().getCount();
			if (count > 1) {
				mPager.setCurrentItem((mPager.getCurrentItem() + 1) % count, true);
				postDelayed(this, mPeriod);
			}
		}
	};

	public AutoImageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBroadcastEnable(boolean enable) {
		mBroadcastEnable = enable;
	}

	public void setBroadcastTimeIntevel(long delay, long period) {
		mDelay = delay;
		mPeriod = period;
	}

	@Override
	public void show(boolean showIndicator) {
		super.show(showIndicator);
		removeCallbacks(mNextPage);
		if (mBroadcastEnable) {
			postDelayed(mNextPage, mDelay);
		}
	}

	public void onDestroyView() {
		removeCallbacks(mNextPage);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mNextPage);
		super.onDetachedFromWindow();
	}
}
