package com.briveno.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A GridView that shows all its rows (for grids inside lists and scroll views) and reports taps on
 * its empty space.
 */
public class CustomGridView extends GridView {

	public interface OnTouchBlankPositionListener {
		/** Returns true when the tap is consumed. */
		boolean onTouchBlankPosition();
	}

	private OnTouchBlankPositionListener mTouchBlankPositionListener;

	public CustomGridView(Context context) {
		super(context);
	}

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
		mTouchBlankPositionListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTouchBlankPositionListener != null && event.getActionMasked() == MotionEvent.ACTION_UP
				&& pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION) {
			super.onTouchEvent(event);
			return mTouchBlankPositionListener.onTouchBlankPosition();
		}
		return super.onTouchEvent(event);
	}
}
