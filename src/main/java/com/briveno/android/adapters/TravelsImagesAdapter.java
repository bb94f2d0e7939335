/*
 * Shows image URLs as square thumbnails, each a third of the available width, loaded through the
 * shared ImageLoader with the app's default options.
 */
package com.briveno.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.briveno.android.MainApplication;
import com.briveno.android.R;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;

public class TravelsImagesAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mUrls = null;
	private int mWidth = 0;
	private FrameLayout.LayoutParams layoutParams;

	public TravelsImagesAdapter(Context context, String[] urls,
								int offsetForLeft, int offsetForRight) {
		this.mContext = context;
		this.mUrls = urls;
		this.mWidth = Util.getScreenWidth(mContext);
		// Subtracts both side offsets and splits the remainder into three. For example, a
		// 1080-pixel screen with offsets of 30 and 30 gives (1080-30-30)/3 = 340, and integer
		// division drops any remainder.
		this.mWidth = (this.mWidth - offsetForLeft - offsetForRight) / 3;
		Logger.d("mWidth-->"+mWidth);
		// Every cell shares this one params object, so changing it resizes all thumbnails.
		layoutParams = new FrameLayout.LayoutParams(mWidth,mWidth);
	}

	@Override
	public int getCount() {
		return this.mUrls != null ? this.mUrls.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.travels_images_gridview_fl, parent, false);
		}

		ImageView mIvThumb = ViewHolder.get(convertView, R.id.travels_gridview_item_imageview);
		mIvThumb.setLayoutParams(layoutParams);
		// The position stays inside the array because getCount reports its length.
		String url = this.mUrls[position];
		ImageLoader.getInstance().displayImage(url, mIvThumb,MainApplication.defaultOptions);

		return convertView;
	}

}
