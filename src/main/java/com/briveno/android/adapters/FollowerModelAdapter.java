/*
 * List adapter that draws each FollowerModel as a row with avatar, nickname and city name. It
 * reads straight from the list it was given, so callers change that list and call
 * notifyDataSetChanged to refresh. Child views are looked up through ViewHolder, which caches them
 * in the row's tag across recycling.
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
import com.briveno.android.model.CityModel;
import com.briveno.android.model.FollowerModel;

import java.util.List;

/**
 * Adapter for followings, followers, friends and invites; each row shows avatar, nickname and city.
 */
public class FollowerModelAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<FollowerModel> mFollowerModels = null;

	public FollowerModelAdapter(Context mContext, List<FollowerModel> mFollowerModels) {
		super();
		this.mContext = mContext;
		this.mFollowerModels = mFollowerModels;
	}

	@Override
	public int getCount() {
		// A null list counts as empty rather than failing.
		return mFollowerModels != null ? mFollowerModels.size() : 0;
	}

	@Override
	public FollowerModel getItem(int position) {
		return mFollowerModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated only when no recycled view is passed; recycled rows keep their
			// cached children.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_tour_listview_item_rel, parent, false);
		}

		CircleImageView avatarImageView = ViewHolder.get(convertView, R.id.my_tour_pal_listview_item_avatar_imageview);
		TextView nickNameView = ViewHolder.get(convertView, R.id.my_tour_pal_listview_item_nickname_textview);
		TextView cityNameView = ViewHolder.get(convertView, R.id.my_tour_pal_listview_item_city_textview);

		FollowerModel followerModel = mFollowerModels.get(position);
		// A null entry leaves the recycled row showing whatever it held before.
		if (followerModel != null) {
			ImageLoader.getInstance().displayImage(followerModel.getAvatar(), avatarImageView, MainApplication.avatarOptions);
			nickNameView.setText(followerModel.getNickName());
			CityModel cityModel = followerModel.getCityModel();
			// Clears the city text when the follower has no city, so a recycled row does not keep
			// an old name.
			cityNameView.setText(cityModel != null ? cityModel.getCityName() : "");
		}
		return convertView;
	}
}
