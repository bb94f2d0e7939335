/*
 * Binds SingleFreeUserInfoModel entries to grid cells showing avatar, nickname with a gender icon,
 * a sincerity percentage, start and return city names and a member sign. When the bool flag passed
 * at construction is set, getCount caps the grid at six cells. The type string decides whether
 * each cell's cities come from the model's city arrays or from the departure and destination
 * passed in, and getView reads both on every bind.
 */
package com.briveno.android.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.briveno.android.model.SingleFreeUserInfoModel;
import com.briveno.android.utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class ExchangeRingAdapter extends BaseAdapter {
	
	private List<SingleFreeUserInfoModel> mList;
	private Context mContext = null;
	/**
	 * Upper bound on cells, applied only when mBool is true; for example 10 entries with mBool set
	 * show 6.
	 */
	private static final int maxCount = 6;
	private Resources mResources;
	private boolean mBool = false;
	
	public String type = "";
	public String departure = "";
	public String destination = "";
	
	public ExchangeRingAdapter(Context context, List<SingleFreeUserInfoModel> list, boolean bool, String types, String departures, String destinations) {
		mContext = context;
		mList = list;
		mResources = mContext.getResources();
		mBool = bool;
		type = types;
		departure = departures;
		destination = destinations;
	}

	@Override
	public int getCount() {
		int count = 0;
		if(mList != null) {
			count = mList.size();
			if(count > maxCount && mBool) {
				count = maxCount;
			}
		}
		return count;
	}

	@Override
	public SingleFreeUserInfoModel getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.exchange_ring_gridview_item_rel, parent, false);
		}
		ImageView avatarImageView = ViewHolder.get(convertView, R.id.exchange_ring_item_avatar_imageview);
		TextView nickNameTextView = ViewHolder.get(convertView, R.id.exchange_ring_item_nickname_textview);
		TextView sincerityLevelTextView = ViewHolder.get(convertView, R.id.exchange_ring_item_sincerity_level_textview);
		TextView startCityTextView = ViewHolder.get(convertView, R.id.exchange_ring_item_start_city_textview);
		TextView returnCityTextView = ViewHolder.get(convertView, R.id.exchange_ring_item_return_city_textview);
		RelativeLayout bottomLayout = ViewHolder.get(convertView, R.id.exchange_ring_item_bottom_container_rel);
		final RelativeLayout rootView = ViewHolder.get(convertView, R.id.exchange_ring_item_rootview_rel);
		ImageView signImageView = ViewHolder.get(convertView, R.id.exchange_ring_item_sign_imageview);
		
		// Each bind registers a one-shot layout listener that widens the bottom strip to the root
		// cell's width; it removes itself after its first call even when the width was still 0, in
		// which case the strip keeps its old width.
		ViewTreeObserver observer = rootView.getViewTreeObserver(); 
		final RelativeLayout relativeLayout = bottomLayout;
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){   
	       
	        @Override 
	        public void onGlobalLayout() { 
	        	int initialHeaderWidth =rootView.getWidth();
	            if(initialHeaderWidth > 0) {
	            	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)relativeLayout.getLayoutParams();
	                lp.width = initialHeaderWidth;
	                relativeLayout.requestLayout();
	            }
	            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
	        } 
		});
		
		SingleFreeUserInfoModel model = mList.get(position);
		ImageLoader.getInstance().displayImage(model.getAvatar(), avatarImageView, MainApplication.avatarOptions);
		
		String nickName = "";
		try {
			nickName = URLDecoder.decode(model.getNickName(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The gender icon is only updated when the decoded nickname is non-empty, so an empty name
		// leaves the recycled cell's previous icon in place.
		if(!TextUtils.isEmpty(nickName)) {
			String gender = model.getGender();
			
			// Util.getSexValue's result is compared with the male and female string resources; any
			// other value clears the drawables.
			if(mContext.getString(R.string.male).equals(Util.getSexValue(mContext, gender))) {
				nickNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.male_icon_small), null);
			} else {
				if(mContext.getString(R.string.female).equals(Util.getSexValue(mContext, gender))) {
					nickNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.female_icon_small), null);
				} else {
					nickNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
			}
		}
		
		nickNameTextView.setText(nickName);
		
		String integrity = "80%";
		
		// Identity check state "ok" raises the displayed level from 80% to 100%.
		if(model.getIdentityCheckState().equals("ok")) {
			integrity = "100%";
		}
		
		SpannableStringBuilder style = new SpannableStringBuilder(mResources.getString(R.string.sincerity_level, integrity));
        
        //设置部分文字颜色
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(mResources.getColor(R.color.cF47A00));
        // The colour span starts at character 3, so the formatted sincerity_level string must
        // place the percentage there; for "100%" it covers characters 3 to 7.
        style.setSpan(foregroundColorSpan, 3, 3+integrity.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		sincerityLevelTextView.setText(style);
		
		String sCityName = "";
		String pCityName = "";
		// MemberMateAll takes both cities from the model, MemberMateComplete takes both from the
		// constructor arguments, and the other two mix one of each; any other type leaves both
		// names empty. The model branches read element 0 of the city arrays.
		if(type.equals("MemberMateAll")) {
			sCityName = model.getsCityModels()[0].getCityName();
			pCityName = model.getpCityModels()[0].getCityName();
		} else if(type.equals("MemberMateComplete")) {
			sCityName = destination;
			pCityName = departure;
		} else if(type.equals("MemberMatePurpose")) {
			sCityName = destination;
			pCityName = model.getpCityModels()[0].getCityName();
		} else if(type.equals("MemberMateStart")) {
			sCityName = model.getsCityModels()[0].getCityName();
			pCityName = departure;
		}
		
		// If the name contains 市 anywhere, its last character is removed, so a name ending in 市
		// loses that suffix.
		if(sCityName.lastIndexOf("市") != -1) {
			sCityName = sCityName.substring(0, sCityName.length()-1);
		}
		if(pCityName.lastIndexOf("市") != -1) {
			pCityName = pCityName.substring(0, pCityName.length()-1);
		}
		
		startCityTextView.setText(sCityName);
		returnCityTextView.setText(pCityName);
		
		// Only member flag 1 shows the sign; INVISIBLE rather than GONE keeps the sign's space
		// reserved in the layout.
		if(model.getMemberflag() == 1) {
			signImageView.setVisibility(View.VISIBLE);
		} else {
			signImageView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

}
