/*
 * Binds a list of LifePhotoModel entries to rows. Each row shows one photo, loaded with Picasso
 * from the model's URL. getCount returns 0 when the list is null, so an adapter built without a
 * list shows an empty view.
 */
package com.briveno.android.adapters;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.briveno.android.R;
import com.briveno.android.model.LifePhotoModel;

import java.util.List;

public class LifePhotoAdapter extends BaseAdapter {

	private List<LifePhotoModel> mLifePhotoModels;
	private Context mContext;
	private Application mAppContext;
	private Drawable drawable;
	
	public LifePhotoAdapter(List<LifePhotoModel> lifePhotoModels, Context context, Application application) {
		this.mLifePhotoModels = lifePhotoModels;
		this.mContext = context;
		this.mAppContext = application;
		drawable = this.mContext.getResources().getDrawable(R.drawable.default400);
	}
	
	@Override
	public int getCount() {
		return this.mLifePhotoModels != null ? this.mLifePhotoModels.size() : 0;
	}

	@Override
	public LifePhotoModel getItem(int position) {
		return this.mLifePhotoModels != null ? this.mLifePhotoModels.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null) {
			// A row is inflated only when there is none to recycle. A recycled row keeps its
			// layout and only gets a new image.
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.life_photos_listview_item_fr, parent, false);
		}
		
		ImageView imageView = ViewHolder.get(convertView, R.id.life_photos_listview_item_imageview);

		final LifePhotoModel model = this.mLifePhotoModels.get(position);

		// Picasso fetches the image asynchronously. It gets the application context rather than
		// the row's context.
		Picasso.with(this.mAppContext).load(model.getPhotoUrl()).into(imageView);
		
		return convertView;
	}
}
