/*
 * Feeds a list view with tour reviews. Each row shows the reviewer's avatar, nickname, review
 * text, formatted creation time and a five-icon star rating. The adapter holds the list it is
 * given, and getView reuses a recycled row when one is offered, fetches the child views through
 * ViewHolder.get and fills them from the review at that position. Every row is reported as
 * disabled, so the list treats the rows as display-only.
 */
package com.briveno.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briveno.android.MainApplication;
import com.briveno.android.R;
import com.briveno.android.model.FreeOrderReviewsModel;
import com.briveno.android.utils.DateUtil;

import java.util.List;

public class TourEvaluationAdapter extends BaseAdapter {
	private Context mContext = null;
	/**
	 * May be null, in which case getCount reports 0. getItem and getView index the list directly,
	 * so they are reached only for positions below that count.
	 */
	private List<FreeOrderReviewsModel> mEvaluationModels;
	
	public TourEvaluationAdapter(Context mContext,
			List<FreeOrderReviewsModel> evaluationModels) {
		super();
		this.mContext = mContext;
		this.mEvaluationModels = evaluationModels;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return mEvaluationModels == null ? 0 : mEvaluationModels.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public FreeOrderReviewsModel getItem(int position) {
		return mEvaluationModels.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
    /**
     * Returning false from both this and isEnabled tells the list that no row can be clicked or
     * selected, so list item click listeners are not fired for these rows.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered. Passing false as the last
		// argument lets the row use parent's layout params without attaching it, because the list
		// attaches the row itself.
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.tour_evaluation_listview_item_rel, parent, false);
		}
		
		RoundedImageView avatarImageView = ViewHolder.get(convertView, R.id.tour_evaluation_listview_item_avatar_imageview);
		TextView nickName = ViewHolder.get(convertView, R.id.tour_evaluation_listview_item_nickname_textview);
		TextView contentTextView = ViewHolder.get(convertView, R.id.tour_evaluation_listview_item_content_textview);
		TextView timeTextView = ViewHolder.get(convertView, R.id.tour_evaluation_listview_item_time_textview);
		ImageView levelImageView1 = ViewHolder.get(convertView, R.id.tour_evaluation_listview_item_imageview1);
		ImageView levelImageView2 = ViewHolder.get(convertView, R.id.tour_evaluation_listview_item_imageview2);
		ImageView levelImageView3 = ViewHolder.get(convertView, R.id.tour_evaluation_listview_item_imageview3);
		ImageView levelImageView4 = ViewHolder.get(convertView, R.id.tour_evaluation_listview_item_imageview4);
		ImageView levelImageView5 = ViewHolder.get(convertView, R.id.tour_evaluation_listview_item_imageview5);
		
		// A null entry skips all binding, so a recycled row keeps whatever it showed before.
		FreeOrderReviewsModel tourEvaluationModel = mEvaluationModels.get(position);
		if(tourEvaluationModel != null) {
			String url = tourEvaluationModel.getAvatar(); 

			// The image loader fetches the avatar asynchronously, using the shared avatar display
			// options from MainApplication.
			ImageLoader.getInstance().displayImage(url, avatarImageView, MainApplication.avatarOptions);
			nickName.setText(tourEvaluationModel.getNickName());
			contentTextView.setText(tourEvaluationModel.getReviews());
			timeTextView.setText(DateUtil.dateTransform(tourEvaluationModel.getCreatDate()));
			
			// Stars are lit from left to right. For a count n from 1 to 4, the first n icons get
			// the light drawable and the rest get the grey one; for example, 3 lights icons 1 to 3
			// and greys 4 and 5. Within 0 to 5, every icon is set in each case, so a recycled row
			// shows no stars from an earlier review.
			switch (tourEvaluationModel.getStarNum()) {
			  // A count of 0 falls through to the 5 case and shows all five stars lit. Values
			  // outside 0 to 5 match no case and leave the five icons as they were.
			  case 0:
			  case 5:{
				  levelImageView1.setImageResource(R.drawable.star_light_small);
				  levelImageView2.setImageResource(R.drawable.star_light_small);
				  levelImageView3.setImageResource(R.drawable.star_light_small);
				  levelImageView4.setImageResource(R.drawable.star_light_small);
				  levelImageView5.setImageResource(R.drawable.star_light_small);
				  break;
			  }
			  case 1:
			  {
				  levelImageView1.setImageResource(R.drawable.star_light_small);
				  levelImageView2.setImageResource(R.drawable.star_grey_small);
				  levelImageView3.setImageResource(R.drawable.star_grey_small);
				  levelImageView4.setImageResource(R.drawable.star_grey_small);
				  levelImageView5.setImageResource(R.drawable.star_grey_small);
				  break;
			  }
			  case 2:
			  {
				  levelImageView1.setImageResource(R.drawable.star_light_small);
				  levelImageView2.setImageResource(R.drawable.star_light_small);
				  levelImageView3.setImageResource(R.drawable.star_grey_small);
				  levelImageView4.setImageResource(R.drawable.star_grey_small);
				  levelImageView5.setImageResource(R.drawable.star_grey_small);
				  break;
			  }
			  case 3:
			  {
				  levelImageView1.setImageResource(R.drawable.star_light_small);
				  levelImageView2.setImageResource(R.drawable.star_light_small);
				  levelImageView3.setImageResource(R.drawable.star_light_small);
				  levelImageView4.setImageResource(R.drawable.star_grey_small);
				  levelImageView5.setImageResource(R.drawable.star_grey_small);
				  break;
			  }
			  case 4:
			  {
				  levelImageView1.setImageResource(R.drawable.star_light_small);
				  levelImageView2.setImageResource(R.drawable.star_light_small);
				  levelImageView3.setImageResource(R.drawable.star_light_small);
				  levelImageView4.setImageResource(R.drawable.star_light_small);
				  levelImageView5.setImageResource(R.drawable.star_grey_small);
				  break;
			  }
			}
			
		}
		return convertView;
	}

}
