/*
 * Full-screen dimmed popup that draws a copy of a target view at that view's screen position and
 * places a dot and a line relative to the copy. The constructor inflates the layout and looks up
 * the three views once. updateView must then be called with the target before the popup shows
 * anything useful, and it can be called again to follow the target. A tap on the know text
 * dismisses the popup.
 */
package com.briveno.android.popupwindows;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.briveno.android.R;
import com.briveno.android.utils.BitmapUtil;
import com.briveno.android.utils.Util;

/**
 * Full-screen guide overlay on the personal page that points at the invite entry.
 */
public class PersonalGuidePopupWindow extends PopupWindow {

	private ImageView imageView;
	private View pointView, lineView;
	private Context mContext;

	public PersonalGuidePopupWindow(Context context) {
		super(context);
		this.mContext = context;
		RelativeLayout mContentView = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.personal_mask_guidance, null);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setContentView(mContentView);
		// Focusable, so the popup takes key and touch input and Back can dismiss it.
		setFocusable(true);
		// 0x99000000 is black at alpha 0x99, which is 153 of 255, or about 60 percent. This gives
		// the dim layer.
		this.setBackgroundDrawable(new ColorDrawable(0x99000000));
		this.setAnimationStyle(R.style.GuideAnimation);

		lineView = mContentView.findViewById(R.id.mask_guidance_line);
		pointView = mContentView.findViewById(R.id.mask_guidance_point);
		imageView = (ImageView) mContentView.findViewById(R.id.mask_guidance_options_imageview);
		mContentView.findViewById(R.id.mask_guidance_know_textview).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/** Draws a snapshot of v at its screen position, with the point and line centred under it. */
	public void updateView(View v) {
		int[] locations = new int[2];
		// Screen coordinates become the margins of the full-screen content, so the copy lands over
		// the original view.
		v.getLocationOnScreen(locations);
		Resources resources = mContext.getResources();
		// The returned bitmap is shown as the highlighted copy.
		imageView.setImageBitmap(BitmapUtil.saveViewBitmap(v));
		RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		mParams.leftMargin = locations[0];
		mParams.topMargin = locations[1];
		// requestLayout is needed because changing margins on existing LayoutParams does not
		// trigger a new layout by itself.
		imageView.requestLayout();
		int x = v.getWidth();
		mParams = (RelativeLayout.LayoutParams) pointView.getLayoutParams();
		// For a 200 px view with dimen10 of 20 px, (200 − 20) >> 1 gives a right margin of 90 px.
		mParams.rightMargin = (x - resources.getDimensionPixelSize(R.dimen.dimen10)) >> 1;
		pointView.requestLayout();
		mParams = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
		// The same arithmetic with a width of Util.dip2px(resources, 1f): a 200 px view at a 2 px
		// result gives (200 − 2) >> 1 = 99 px.
		mParams.rightMargin = (x - Util.dip2px(resources, 1f)) >> 1;
		lineView.requestLayout();
	}
}
