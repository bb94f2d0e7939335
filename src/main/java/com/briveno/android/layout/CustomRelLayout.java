package com.briveno.android.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout root that tells when the soft keyboard shows or hides (the window resizes it).
 */
public class CustomRelLayout extends RelativeLayout {

	public interface OnKeyBoardStateListener {
		/** state 1: keyboard shown, 0: hidden; keyBoardHeight is the change of height. */
		void onKeyBoardStateChange(int state, int keyBoardHeight);
	}

	/**
	 * There is only one listener. A later set replaces it, and null stops the callbacks.
	 */
	private OnKeyBoardStateListener mListener;

	public CustomRelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyBoardStateListener(OnKeyBoardStateListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A change of more than 100dp is the keyboard; the first layout (oldh 0) is not.
		int threshold = (int) (100 * getResources().getDisplayMetrics().density);
		if (mListener != null && oldh != 0 && Math.abs(oldh - h) > threshold) {
			// A shrinking height means the keyboard opened. For example, at density 2, oldh 1800
			// and h 1000 differ by 800px, which is over the 200px threshold, so this reports state
			// 1 with height 800.
			mListener.onKeyBoardStateChange(h < oldh ? 1 : 0, Math.abs(oldh - h));
		}
	}
}
