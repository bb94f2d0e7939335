/*
 * Shows a grid of user pairs. Each cell has two avatars, two decoded nicknames with a gender icon,
 * and two city names. Cells are grey when the adapter is built as completed and orange otherwise.
 * When the bool flag is set, at most four cells are shown even if the list is longer. Tapping
 * either avatar opens SwapReservationActivityNew for that user's id, and a one-time layout
 * listener widens each cell's bottom bar to the cell's width.
 */
package com.briveno.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.briveno.android.MainApplication;
import com.briveno.android.R;
import com.briveno.android.SwapReservationActivityNew;
import com.briveno.android.model.FreeUserInfoModel;
import com.briveno.android.utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class OtherExchangeRingAdapter extends BaseAdapter {
	/**
	 * Upper limit on cells, applied by getCount only while mBool is true.
	 */
	private final static int maxCount = 4;
	private Context mContext = null;
	private List<FreeUserInfoModel> mFreeUserInfoModels;
	private Resources mResources;
	/**
	 * Set from the constructor's bool argument.
	 */
	private boolean mBool = false;
	private boolean mCompleted = false;

	public OtherExchangeRingAdapter(Context context, List<FreeUserInfoModel> freeUserInfoModels, boolean bool, boolean completed) {
		this.mContext = context;
		this.mFreeUserInfoModels = freeUserInfoModels;
		this.mResources = this.mContext.getResources();
		this.mBool = bool;
		this.mCompleted = completed;
	}

	@Override
	public int getCount() {
		int count = 0;
		if(this.mFreeUserInfoModels != null) {
			count = this.mFreeUserInfoModels.size();
			// For example, 7 models give 4 cells when mBool is true and 7 when it is false. A null
			// list gives 0.
			if(count > maxCount && this.mBool) {
				count = maxCount;
			}
		}
		
		return count;
	}

	@Override
	public FreeUserInfoModel getItem(int position) {
		return this.mFreeUserInfoModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(this.mContext).inflate(
					R.layout.other_exchange_ring_gridview_item_rel, parent, false);
		}
		
		final ImageView avatarImageView1 = ViewHolder.get(convertView, R.id.other_exchange_ring_item_avatar_imageview1);
		final ImageView avatarImageView2 = ViewHolder.get(convertView, R.id.other_exchange_ring_item_avatar_imageview2);
		ImageView arrowImageView = ViewHolder.get(convertView, R.id.other_exchange_ring_item_arrow_imageview);	
		final TextView nickNameTextView1 = ViewHolder.get(convertView, R.id.other_exchange_ring_item_nickname_textview1);
		final TextView nickNameTextView2 = ViewHolder.get(convertView, R.id.other_exchange_ring_item_nickname_textview2);
		TextView startCityTextView = ViewHolder.get(convertView, R.id.other_exchange_ring_item_start_city_textview);
		TextView returnCityTextView = ViewHolder.get(convertView, R.id.other_exchange_ring_item_return_city_textview);
		final RelativeLayout bottomLayout = ViewHolder.get(convertView, R.id.other_exchange_ring_item_bottom_container_rel);	
		RelativeLayout rootView = ViewHolder.get(convertView, R.id.other_exchange_ring_item_rootview_rel);
		
		final RelativeLayout rootView1 = rootView;
		ViewTreeObserver observer = rootView1.getViewTreeObserver();
		// The listener waits for a layout pass and copies the root's width to the bottom bar once
		// that width is non-zero. It then removes itself, so it runs once per bind.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout() {
		        int initialHeaderWidth = rootView1.getWidth();
		        if (initialHeaderWidth > 0) {                        
		            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)bottomLayout.getLayoutParams();
		            layoutParams.width = initialHeaderWidth;
		            bottomLayout.requestLayout();
		        }
		        rootView1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		    }
		});
		
		int color;
		// mCompleted selects the grey or orange scheme for the nickname text, the arrow and the
		// bottom bar background.
		if(this.mCompleted) {
			color = this.mResources.getColor(R.color.ccccccc);
			arrowImageView.setImageResource(R.drawable.gray_arrow);
			bottomLayout.setBackgroundResource(R.drawable.exchange_ring_item_bottom_bg_shape_gray);
		} else {
			color = this.mResources.getColor(R.color.cF47A00);
			arrowImageView.setImageResource(R.drawable.orange_arrow);
			bottomLayout.setBackgroundResource(R.drawable.exchange_ring_item_bottom_bg_shape_light);
		}
		nickNameTextView1.setTextColor(color);
		nickNameTextView2.setTextColor(color);
		
		final FreeUserInfoModel model = this.mFreeUserInfoModels.get(position);
		
		// Both avatars load through the shared ImageLoader with the application-wide avatar
		// options.
		ImageLoader.getInstance().displayImage(model.getAvatarA(), avatarImageView1, MainApplication.avatarOptions);
		ImageLoader.getInstance().displayImage(model.getAvatarB(), avatarImageView2, MainApplication.avatarOptions);
		
		
		// 昵称
		String nickName1 = "";
		String nickName2 = "";
		try {
			// The nicknames are decoded from URL encoding, so escapes and '+' turn back into text.
			// UTF-8 is always supported by Java, so the catch is not expected to run.
			nickName1 = URLDecoder.decode(model.getNickAName(), "UTF-8");
			nickName2 = URLDecoder.decode(model.getNickBName(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 加上性别的图标
		String gender;
		if(!TextUtils.isEmpty(nickName1)) {
			gender = model.getGenderA();
			// The label from Util.getSexValue is compared with the localized male and female
			// strings, and the matching icon is drawn to the right of the name. Any other value
			// clears the icon. The icon is touched only when the nickname is not empty.
			if(this.mContext.getString(R.string.male).equals(Util.getSexValue(this.mContext, gender))) {
				nickNameTextView1.setCompoundDrawablesWithIntrinsicBounds(null, null, this.mContext.getResources().getDrawable(R.drawable.male_icon_small), null);				
			} else if(this.mContext.getString(R.string.female).equals(Util.getSexValue(this.mContext, gender))) {
				nickNameTextView1.setCompoundDrawablesWithIntrinsicBounds(null, null, this.mContext.getResources().getDrawable(R.drawable.female_icon_small), null);
			} else {
				nickNameTextView1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		} 
		nickNameTextView1.setText(nickName1);
		if(!TextUtils.isEmpty(nickName2)) {
			gender = model.getGenderB();
			if(this.mContext.getString(R.string.male).equals(Util.getSexValue(this.mContext, gender))) {
				nickNameTextView2.setCompoundDrawablesWithIntrinsicBounds(null, null, this.mContext.getResources().getDrawable(R.drawable.male_icon_small), null);				
			} else if(this.mContext.getString(R.string.female).equals(Util.getSexValue(this.mContext, gender))) {
				nickNameTextView2.setCompoundDrawablesWithIntrinsicBounds(null, null, this.mContext.getResources().getDrawable(R.drawable.female_icon_small), null);
			} else {
				nickNameTextView2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}
		nickNameTextView2.setText(nickName2);
		
		// 城市
		String sCityName = model.getCityAName();
		// The check only asks whether 市 occurs in the name. Whenever it does, the final character
		// is dropped, which removes a trailing 市.
		if(sCityName.lastIndexOf("市") != -1) {
			sCityName = sCityName.substring(0, sCityName.length() - 1);
		}
		
		String pCityName = model.getCityBName();
		if(pCityName.lastIndexOf("市") != -1) {
			pCityName = pCityName.substring(0, pCityName.length() - 1);
		}
		startCityTextView.setText(sCityName);
		returnCityTextView.setText(pCityName);
		
		// 点击事件
		avatarImageView1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The model is looked up again by the captured position when the avatar is tapped,
				// so the click uses the list's contents at that moment.
				FreeUserInfoModel model = mFreeUserInfoModels.get(position);
				startActivity(model.getUserAId());
			}
		});
		
		avatarImageView2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				FreeUserInfoModel model = mFreeUserInfoModels.get(position);
				startActivity(model.getUserBId());
			}
		});
		
		return convertView;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an Activity. The
	 * target receives type free_exchange and the user id as uid.
	 */
	private void startActivity(int uid) {
		Intent intent = new Intent(this.mContext, SwapReservationActivityNew.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("type", "free_exchange");
		intent.putExtra("uid", uid);
		mContext.startActivity(intent);
	}
}
