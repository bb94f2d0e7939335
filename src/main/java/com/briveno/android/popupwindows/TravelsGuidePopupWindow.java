/*
 * Full-screen translucent guide overlay that highlights a view on screen. The Context constructor
 * inflates the mask layout, dims the background and closes the popup when the acknowledgment text
 * is tapped. updateView then copies a bitmap of a target view into an ImageView placed at that
 * view's screen position, and shifts a point view and a line view by half of the target's width.
 * The other constructors only pass through to PopupWindow and leave the child view fields null, so
 * updateView needs the Context constructor.
 */
package com.briveno.android.popupwindows;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveno.android.R;
import com.briveno.android.utils.BitmapUtil;
import com.briveno.android.utils.Util;

public class TravelsGuidePopupWindow extends PopupWindow {

	private ImageView imageView;
	private View pointView, lineView;
	private Context mContext;

	public TravelsGuidePopupWindow(Context context) {
		super(context);
		this.mContext = context;
		RelativeLayout mContentView = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.travels_mask_guidance, null);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setContentView(mContentView);
		setFocusable(true);
		// Black at alpha 0x99, so the screen behind stays partly visible.
		ColorDrawable colorDrawable = new ColorDrawable(0x99000000);
		this.setBackgroundDrawable(colorDrawable);
		this.setAnimationStyle(R.style.GuideAnimation);

		TextView kv = (TextView) mContentView.findViewById(R.id.mask_guidance_know_textview);
		lineView = (View) mContentView.findViewById(R.id.mask_guidance_line);
		pointView = (View) mContentView.findViewById(R.id.mask_guidance_point);
		imageView = (ImageView) mContentView.findViewById(R.id.mask_guidance_options_imageview);
		kv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * 
	 * @描述: 更新显示View
	 * @param v
	 * @返回 void
	 */
	public void updateView(View v) {
		int[] locations = new int[2];
		// Screen coordinates are used directly as margins, which lines the image up with the
		// original view when the mask fills the screen from its top-left corner.
		v.getLocationOnScreen(locations);
		Resources resources = mContext.getResources();
		imageView.setImageBitmap(BitmapUtil.saveViewBitmap(v));
		int diment = resources.getDimensionPixelSize(R.dimen.dimen10);
		RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		mParams.leftMargin = locations[0];
		mParams.topMargin = locations[1];
		// The layout params are changed in place, so a layout request is needed for the new
		// margins to take effect.
		imageView.requestLayout();
		int x = v.getWidth();
		mParams = (RelativeLayout.LayoutParams) pointView.getLayoutParams();
		// Right margin is half of the target width minus dimen10, using a shift by 1. For example,
		// width 300 and dimen10 = 20px give 140.
		mParams.rightMargin = (x - diment) >> 1;
		pointView.requestLayout();
		mParams = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
		mParams.rightMargin = (x - Util.dip2px(resources, 1f)) >> 1;
		lineView.requestLayout();
	}

	public TravelsGuidePopupWindow(View contentView) {
		super(contentView);
	}

	public TravelsGuidePopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TravelsGuidePopupWindow(int width, int height) {
		super(width, height);
	}

	public TravelsGuidePopupWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TravelsGuidePopupWindow(View contentView, int width, int height) {
		super(contentView, width, height);
	}

	public TravelsGuidePopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public TravelsGuidePopupWindow(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
	}
}
