/*
 * Draws a vertical picker wheel whose middle row holds the current item. Touch gestures and a
 * Scroller both feed pixel deltas into doScroll. doScroll adds the delta to scrollingOffset, and
 * each whole item height in that offset moves currentItem by one. computeScroll replays fling and
 * snap animations as deltas against lastScrollY. When motion stops, justify starts a short scroll
 * that settles the nearest item into the middle. onDraw draws each visible item moved by
 * scrollingOffset, and setCurrentItem tells the listeners about each change.
 */
package com.briveno.android.views.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: the item in the middle row is the current one.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	/**
	 * Drawing, measuring and item height all derive from this pixel size.
	 */
	private int textSize = 24;
	/** How far the items are drawn below their rest place, less than one item. */
	private int scrollingOffset;
	/**
	 * The Scroller's last y position. computeScroll hands doScroll only the change since this
	 * value, so every new scroll or fling starts it at 0.
	 */
	private int lastScrollY;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops any fling or snap that is still running, so the finger takes over
				// at once.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous y minus the current y, so it is negated: dragging down
				// gives a positive delta and brings earlier items into view.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// The fling starts at 0 with near-int-range limits, so it runs until friction
				// stops it. Only its deltas are used.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				invalidate();
				return true;
			}
		});
		gestureDetector.setIsLongpressEnabled(false);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Only the offset is reset; callers choose the current item again after changing the
		// adapter.
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	/** Text size in pixels. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		// Cyclic wheels wrap: index -1 with 12 items gives (-1 % 12 + 12) % 12 = 11. Other wheels
		// clamp to 0..count-1.
		index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
		// Listeners fire only on an actual change, not when the same index is set again.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int itemHeight() {
		// With the default size of 24, each row is 48 pixels high.
		return textSize * 2;
	}

	private void doScroll(int delta) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		scrollingOffset += delta;
		// Java division truncates toward zero, so the offset left after subtracting whole steps
		// keeps its sign and stays under one item height. With a height of 48, an offset of 100
		// gives 2 steps and leaves 4.
		int steps = scrollingOffset / itemHeight();
		int target = currentItem - steps;
		if (!cyclic) {
			// At either end the wheel stops instead of running past the items.
			if (target <= 0 && scrollingOffset > 0 || target >= count - 1 && scrollingOffset < 0) {
				// At the first item, with current item 1 and an offset of 100, the target -1 is
				// clamped to 0. That gives 1 step, the offset becomes 48 and then 0, so the wheel
				// sits on item 0 and any fling stops.
				target = Math.max(0, Math.min(target, count - 1));
				steps = currentItem - target;
				scrollingOffset = steps * itemHeight();
				scroller.forceFinished(true);
			}
		}
		scrollingOffset -= steps * itemHeight();
		setCurrentItem(target);
		invalidate();
	}

	/** Moves the nearest item into the middle row. */
	private void justify() {
		// Snapping goes to whichever neighbour is nearer. With a height of 48 and an offset of 30,
		// more than the half of 24, the wheel scrolls 18 more pixels to the next step. An offset
		// of 10 scrolls back by 10 pixels.
		int half = itemHeight() / 2;
		int distance = -scrollingOffset;
		if (scrollingOffset > half) {
			distance = itemHeight() - scrollingOffset;
		} else if (scrollingOffset < -half) {
			distance = -itemHeight() - scrollingOffset;
		}
		if (distance != 0) {
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, distance, 200);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		// Only the delta since the last frame is applied, because doScroll adds to the offset
		// rather than setting it.
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			// Once a fling or snap ends, justify settles the wheel. A snap that ends exactly on an
			// item starts no further scroll.
			if (scroller.isFinished()) {
				justify();
			}
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Keeps scrolling parents from taking over a drag that started on the wheel.
		getParent().requestDisallowInterceptTouchEvent(true);
		gestureDetector.onTouchEvent(event);
		// The detector runs first, so a fling started by this ACTION_UP already makes the scroller
		// busy. In that case computeScroll justifies later instead.
		if (event.getActionMasked() == MotionEvent.ACTION_UP && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(textSize);
		int length = adapter == null ? 2 : adapter.getMaximumLength();
		// The width holds the widest value plus two spare digit widths, and twice the label's
		// width.
		float width = paint.measureText("0") * (length + 2) + (label == null ? 0 : paint.measureText(label) * 2);
		// The height is five rows, for example 48 × 5 = 240 pixels at the default text size.
		setMeasuredDimension(resolveSize((int) width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// This offset puts the middle of the text's ascent and descent on each row's y.
		float baseline = -(paint.ascent() + paint.descent()) / 2;
		// VISIBLE_ITEMS / 2 is 2, so i runs from -3 to 3. The extra row on each side fills the
		// edges while the wheel is between items.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			float y = centerY + i * itemHeight() + scrollingOffset;
			// Only the row within half an item of the centre is drawn black as the selected row.
			boolean middle = Math.abs(y - centerY) < itemHeight() / 2f;
			paint.setColor(middle ? Color.BLACK : Color.GRAY);
			canvas.drawText(adapter.getItem(index), centerX, y + baseline, paint);
		}
		if (label != null) {
			paint.setColor(Color.BLACK);
			paint.setTextAlign(Paint.Align.LEFT);
			// The label starts one space to the right of the widest value, which is centred, so it
			// sits just after the digits.
			float textWidth = paint.measureText("0") * adapter.getMaximumLength();
			canvas.drawText(label, centerX + textWidth / 2 + paint.measureText(" "), centerY + baseline, paint);
		}
		paint.setColor(Color.LTGRAY);
		float top = centerY - itemHeight() / 2f;
		float bottom = centerY + itemHeight() / 2f;
		// The two lines frame the middle row.
		canvas.drawLine(0, top, getWidth(), top, paint);
		canvas.drawLine(0, bottom, getWidth(), bottom, paint);
	}
}
