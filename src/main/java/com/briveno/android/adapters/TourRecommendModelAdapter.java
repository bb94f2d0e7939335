/*
 * Feeds a list view with recommended users. Each row shows the user's avatar, nickname and city
 * name, read from the user info nested in each RecommendModel. getView reuses a recycled row when
 * one is offered and fills it from the entry at that position.
 */
package com.briveno.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briveno.android.MainApplication;
import com.briveno.android.R;
import com.briveno.android.model.BaseUserInfoModel;
import com.briveno.android.model.CityModel;
import com.briveno.android.model.RecommendModel;

import java.util.List;

public class TourRecommendModelAdapter extends BaseAdapter {
	private Context mContext = null;
	/**
	 * Held as given, and null makes getCount report 0.
	 */
	private List<RecommendModel> mRecommendModels = null;

	public TourRecommendModelAdapter(Context mContext,
			List<RecommendModel> mRecommendModels) {
		super();
		this.mContext = mContext;
		this.mRecommendModels = mRecommendModels;
	}

	@Override
	public int getCount() {
		return mRecommendModels != null ? mRecommendModels.size() : 0;
	}

	@Override
	public RecommendModel getItem(int position) {
		return mRecommendModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_tour_listview_item_rel, parent, false);
		}
		
		CircleImageView avatarImageView = ViewHolder.get(convertView, R.id.my_tour_pal_listview_item_avatar_imageview);
		TextView nickNameView = ViewHolder.get(convertView, R.id.my_tour_pal_listview_item_nickname_textview);
		TextView cityNameView = ViewHolder.get(convertView, R.id.my_tour_pal_listview_item_city_textview);
		
		// A null entry leaves the row unchanged. The user info is read without a check, so each
		// non-null entry must carry one.
		RecommendModel recommendModel = mRecommendModels.get(position);
		if(recommendModel != null) {
			BaseUserInfoModel userInfoModel = recommendModel.getUserInfo();
			ImageLoader.getInstance().displayImage(userInfoModel.getAvatar(), avatarImageView, MainApplication.avatarOptions);
			nickNameView.setText(userInfoModel.getNickName());
			
			CityModel cityModel = userInfoModel.getCityModel();
			// The city text is cleared explicitly when there is no city. Otherwise a recycled row
			// would still show the previous user's city.
			if(cityModel != null) {
				cityNameView.setText(cityModel.getCityName());
			} else {
				cityNameView.setText("");
			}
			
			
		}
		
		
		return convertView;
	}

}
