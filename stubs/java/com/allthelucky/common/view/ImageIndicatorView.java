// Replacement for the allthelucky image indicator (a paged image carousel), which no registry serves.
package com.allthelucky.common.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/** Pages of images to swipe through, with a row of dots marking the current page. */
public class ImageIndicatorView extends RelativeLayout {

	public interface OnItemClickListener {
		void OnItemClick(View view, int position);
	}

	final ViewPager mPager;
	private final LinearLayout mDots;
	private final List<ImageView> mPages = new ArrayList<ImageView>();
	private OnItemClickListener mOnItemClickListener;
	private int mCurrent;

	public ImageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new ViewPager(context);
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mDots = new LinearLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.addRule(CENTER_HORIZONTAL);
		lp.bottomMargin = dp(8);
		addView(mDots, lp);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCurrent = position;
				markDots();
			}
		});
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/** crop: fill the page and cut off what overflows (true), or show the whole image (false). */
	public void setupLayoutByImageUrl(List<String> urls, boolean crop) {
		mPages.clear();
		for (String url : urls) {
			ImageLoader.getInstance().displayImage(url, addPage(crop));
		}
	}

	public void setupLayoutByDrawable(Integer[] resIds) {
		mPages.clear();
		for (Integer resId : resIds) {
			addPage(true).setImageResource(resId);
		}
	}

	private ImageView addPage(boolean crop) {
		ImageView page = new ImageView(getContext());
		page.setScaleType(crop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
		final int position = mPages.size();
		page.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.OnItemClick(view, position);
				}
			}
		});
		mPages.add(page);
		return page;
	}

	/** Puts the pages set up last on screen; showIndicator shows the dots under them. */
	public void show(boolean showIndicator) {
		final List<ImageView> pages = new ArrayList<ImageView>(mPages);
		mDots.removeAllViews();
		for (int i = 0; i < pages.size(); i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(7), dp(7));
			lp.leftMargin = lp.rightMargin = dp(3);
			mDots.addView(new View(getContext()), lp);
		}
		mDots.setVisibility(showIndicator ? VISIBLE : GONE);
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		setCurrentItem(mCurrent);
	}

	public void setCurrentItem(int index) {
		mCurrent = index;
		if (mPager.getAdapter() != null) {
			mPager.setCurrentItem(index);
			mCurrent = mPager.getCurrentItem();
			markDots();
		}
	}

	private void markDots() {
		for (int i = 0; i < mDots.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == mCurrent ? 0xffffffff : 0x80ffffff);
			mDots.getChildAt(i).setBackground(dot);
		}
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density);
	}
}
