// Replacement for the pull-to-refresh library's header/footer view, which no registry serves.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Header or footer whose height follows the pull; it is held at full height while refreshing. */
final class LoadingLayout extends LinearLayout implements ILoadingLayout {

	private final String[] mLabels;
	final int mFullHeight;
	private final ProgressBar mProgress;
	private final LinearLayout mTexts;
	private final TextView mLabel;
	private final TextView mSubLabel;

	/** labels: pulling, release to refresh, refreshing. */
	LoadingLayout(Context context, String... labels) {
		super(context);
		mLabels = labels;
		mFullHeight = (int) (60 * getResources().getDisplayMetrics().density);
		setGravity(Gravity.CENTER);
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mProgress.setVisibility(View.GONE);
		addView(mProgress);
		mTexts = new LinearLayout(context);
		mTexts.setOrientation(VERTICAL);
		mTexts.setGravity(Gravity.CENTER_HORIZONTAL);
		mTexts.setPadding(mFullHeight / 6, 0, 0, 0);
		mLabel = new TextView(context);
		mSubLabel = new TextView(context);
		mSubLabel.setVisibility(View.GONE);
		mTexts.addView(mLabel);
		mTexts.addView(mSubLabel);
		addView(mTexts);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubLabel.setText(label);
		mSubLabel.setVisibility(label == null ? View.GONE : View.VISIBLE);
	}

	void hideTexts() {
		mTexts.setVisibility(View.GONE);
	}

	int getPull() {
		return getLayoutParams().height;
	}

	void setPull(int height) {
		mLabel.setText(mLabels[height >= mFullHeight ? 1 : 0]);
		setHeight(Math.max(0, height));
	}

	void setRefreshing() {
		mLabel.setText(mLabels[2]);
		mProgress.setVisibility(View.VISIBLE);
		setHeight(mFullHeight);
	}

	void reset() {
		mProgress.setVisibility(View.GONE);
		setHeight(0);
	}

	private void setHeight(int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = height;
		setLayoutParams(lp);
	}
}
