// Replacement for the bulletnoid StaggeredGridView widget, which no registry serves.
package com.bulletnoid.android.widget.StaggeredGridView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ScrollView;

/**
 * A vertically scrolling grid whose items keep their own heights: each item goes to the column that is
 * shortest so far. Reaching the bottom calls the load-more listener.
 */
public class StaggeredGridView extends ScrollView {

	public interface OnItemLongClickListener {
		boolean onItemLongClick(StaggeredGridView parent, View view, int position, long id);
	}

	public interface OnLoadmoreListener {
		void onLoadmore();
	}

	private final Columns mColumns;
	private ListAdapter mAdapter;
	private OnItemLongClickListener mOnItemLongClickListener;
	private OnLoadmoreListener mOnLoadmoreListener;
	private boolean mAtBottom;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}
	};

	private final View.OnLongClickListener mLongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			int position = mColumns.indexOfChild(view);
			return mOnItemLongClickListener != null && position >= 0
					&& mOnItemLongClickListener.onItemLongClick(StaggeredGridView.this, view, position,
							mAdapter.getItemId(position));
		}
	};

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mColumns = new Columns(context, 2);
		addView(mColumns, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		fill();
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		mOnItemLongClickListener = listener;
	}

	public void setOnLoadmoreListener(OnLoadmoreListener listener) {
		mOnLoadmoreListener = listener;
	}

	/** Rebinds every item, handing each adapter call the view that held that position before. */
	private void fill() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = mColumns.getChildAt(i);
			View view = mAdapter.getView(i, old, mColumns);
			if (view != old) {
				if (old != null) {
					mColumns.removeViewAt(i);
				}
				mColumns.addView(view, i);
			}
			view.setOnLongClickListener(mLongClick);
		}
		if (mColumns.getChildCount() > count) {
			mColumns.removeViews(count, mColumns.getChildCount() - count);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		boolean atBottom = mColumns.getHeight() > 0 && t + getHeight() >= mColumns.getHeight();
		if (atBottom && !mAtBottom && mOnLoadmoreListener != null) {
			mOnLoadmoreListener.onLoadmore();
		}
		mAtBottom = atBottom;
	}

	private static final class Columns extends ViewGroup {

		private final int mCount;
		private int[] mLefts = new int[0];
		private int[] mTops = new int[0];

		Columns(Context context, int count) {
			super(context);
			mCount = count;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int columnWidth = width / mCount;
			int[] heights = new int[mCount];
			int n = getChildCount();
			mLefts = new int[n];
			mTops = new int[n];
			int childWidthSpec = MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY);
			for (int i = 0; i < n; i++) {
				View child = getChildAt(i);
				int heightSpec = child.getLayoutParams().height >= 0
						? MeasureSpec.makeMeasureSpec(child.getLayoutParams().height, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				child.measure(childWidthSpec, heightSpec);
				int shortest = 0;
				for (int c = 1; c < mCount; c++) {
					if (heights[c] < heights[shortest]) {
						shortest = c;
					}
				}
				mLefts[i] = shortest * columnWidth;
				mTops[i] = heights[shortest];
				heights[shortest] += child.getMeasuredHeight();
			}
			int tallest = 0;
			for (int h : heights) {
				tallest = Math.max(tallest, h);
			}
			setMeasuredDimension(width, resolveSize(tallest, heightMeasureSpec));
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			for (int i = 0; i < getChildCount() && i < mLefts.length; i++) {
				View child = getChildAt(i);
				child.layout(mLefts[i], mTops[i], mLefts[i] + child.getMeasuredWidth(),
						mTops[i] + child.getMeasuredHeight());
			}
		}
	}
}
