/*
 * Feeds a list with travel comments, one row per model in the list passed in; the adapter keeps
 * that list by reference. Each row shows the commenter's avatar, URL-decoded nickname, a
 * transformed creation time and the comment text. Rows themselves are not selectable. Tapping the
 * avatar looks the comment up again by position and passes its user id to the ICallBack registered
 * through setmCallBack.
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
import com.briveno.android.model.TravelTrackCommentModel;
import com.briveno.android.utils.DateUtil;

import java.util.List;

/**
 * 旅途评论adapter
 */
public class TravelsCommentModelAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<TravelTrackCommentModel> mTravelsCommentModels = null;
	private ICallBack mCallBack = null;

	public TravelsCommentModelAdapter(Context context,
			List<TravelTrackCommentModel> travelTrackCommentModels) {
		this.mContext = context;
		this.mTravelsCommentModels = travelTrackCommentModels;
	}

	public void setmCallBack(ICallBack mCallBack) {
		this.mCallBack = mCallBack;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return (this.mTravelsCommentModels != null) ? this.mTravelsCommentModels.size()
				: 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Together with isEnabled, this makes every row unselectable and non-clickable, which leaves
	 * the avatar listener as the only tap target.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated only when no recycled view is offered; the setters below
		// overwrite the old row's content only when the model is present.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.mContext).inflate(
					R.layout.comment_list_item_view_rel, parent, false);
		}

		CircleImageView mCivAvatar = ViewHolder.get(
				convertView,
				R.id.comment_item_avatar_imageview);
		TextView mTvNickName = ViewHolder.get(
				convertView,
				R.id.comment_item_nickname_textview);
		TextView mTvTime = ViewHolder.get(
				convertView,
				R.id.comment_item_time_textview);
		TextView mTvContent = ViewHolder.get(
				convertView,
				R.id.comment_item_content_textview);

		TravelTrackCommentModel mModel = this.mTravelsCommentModels
				.get(position);

		// A null entry leaves the recycled view's old texts and image in place.
		if (mModel != null) {
			BaseUserInfoModel mUserInfoModel = mModel.getCommentUserInfo();
			if (mUserInfoModel != null) {
				ImageLoader.getInstance().displayImage(
						mUserInfoModel.getAvatar(), mCivAvatar,
						MainApplication.avatarOptions);
			}
			// A model without user info shows an empty nickname.
			mTvNickName.setText(mUserInfoModel != null ? java.net.URLDecoder.decode(mUserInfoModel.getNickName()) : "");
			mTvTime.setText(DateUtil.dateTransform(mModel.getCreated()));
			mTvContent.setText(mModel.getContent());
		}

		// The listener captures the final position, not the model, and is replaced on every bind,
		// so a recycled view always resolves the row it currently shows.
		mCivAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TravelTrackCommentModel mModel = TravelsCommentModelAdapter.this.mTravelsCommentModels
						.get(position);
				// The callback is null until setmCallBack is called, so it must be set before any
				// avatar is tapped. A comment without user info opens nobody.
				if (mModel.getCommentUserInfo() != null) {
					mCallBack.showUserInfo(mModel.getCommentUserInfo().getUid());
				}
			}

		});

		return convertView;
	}

	/**
	 * The host implements this to react to an avatar tap with the commenter's uid.
	 */
	public interface ICallBack {
		public void showUserInfo(int uid);
	}
}
