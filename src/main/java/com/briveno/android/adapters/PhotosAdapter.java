/*
 * Shows square image cells, each a third of the screen width left after the two offsets, followed
 * by one add cell. The image cells show URLs from setPhotos first, then bitmaps from
 * BitmapUtil.bmp. Each image cell has a delete icon that reports its position to the registered
 * callback.
 */
package com.briveno.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.briveno.android.MainApplication;
import com.briveno.android.R;
import com.briveno.android.utils.BitmapUtil;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;

import java.io.InputStream;
import java.util.List;

public class PhotosAdapter extends BaseAdapter {
	private Context mContext;
	private int mWidth = 0;
	private IDeletePhotoPopupWindowCallBack mCallBack;
	private RelativeLayout.LayoutParams layoutParams;
	
	private List<String> mPhotosList;
	
	public PhotosAdapter(Context context, int offsetX, int offsetY) {
		this.mContext = context;
		
		// 屏幕宽度
		mWidth = Util.getScreenWidth(mContext);
		// For example, a 1080 px screen with offsets 30 and 30 gives (1080 - 60) / 3 = 340 px
		// square cells.
		mWidth = (mWidth - offsetX - offsetY) / 3;

		Logger.d("mWidth-->" + mWidth);
		layoutParams = new RelativeLayout.LayoutParams(mWidth, mWidth);
	}

	@Override
	public int getCount() {
		// BitmapUtil.max image cells plus one add cell, whatever number of photos has been set.
		return BitmapUtil.max + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView == null) {
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.travels_images_gridview_rel, parent, false);
		}
		
		ImageView imageView = ViewHolder.get(convertView, R.id.travels_gridview_item_imageview);
		ImageView deleteImageView = ViewHolder.get(convertView, R.id.travels_gridview_item_delete_imageview);
		
		imageView.setLayoutParams(layoutParams);
		imageView.setVisibility(View.VISIBLE);
		
		if(position == BitmapUtil.max) {
			deleteImageView.setVisibility(View.GONE);
			
			// The add icon is decoded from the raw resource each time this cell is bound. When the
			// add cell falls at position 9, it is hidden.
			InputStream is = this.mContext.getResources().openRawResource(R.drawable.icon_addpic_focused);
			Bitmap bitmap = BitmapFactory.decodeStream(is);  
			imageView.setImageBitmap(bitmap); 
			if(position == 9) {
				imageView.setVisibility(View.GONE);
			}
		} else {
			deleteImageView.setVisibility(View.VISIBLE);
			if(mPhotosList != null && mPhotosList.size() > 0 && position < mPhotosList.size()) {
				ImageLoader.getInstance().displayImage(mPhotosList.get(position), imageView, MainApplication.defaultOptions);
			} else {
				// Local bitmaps follow the URLs. With 2 URLs, position 3 reads BitmapUtil.bmp
				// index 1; with no URLs, the position is used directly.
				int temp = position;
				if(mPhotosList != null && mPhotosList.size() > 0) {
					temp = position - mPhotosList.size();
				}
				imageView.setImageBitmap(BitmapUtil.bmp.get(temp));
			}
		}
		
		deleteImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(mCallBack != null) {
					mCallBack.deletePhoto(position);
				}
			}
		});
		
		return convertView;
	}

	public void setPhotos(List<String> photosList) {
		this.mPhotosList = photosList;
		// Triggers a rebind so the cells pick up the new list.
		notifyDataSetChanged();
	}

	public void setOnCallBack(IDeletePhotoPopupWindowCallBack callBack) {
		this.mCallBack = callBack;
	}

	public interface IDeletePhotoPopupWindowCallBack {
		void deletePhoto(int postion);
	}
}
