/*
 * Feeds a list view with travel notes. Each row shows the author, time, place, an optional title,
 * collapsible text, a grid of photos, and share, comment, like and delete actions. getView binds
 * the text and counts at once, then posts a task to the photo grid that runs after layout; the
 * task builds the grid's image adapter from the grid's screen position and resizes the grid to fit
 * its rows. Taps are forwarded to an ICallBack, which must be set through setmCallBack before any
 * row is tapped. updateGoodCount and updateCommentCount let the caller patch one visible row after
 * a like or comment without rebinding it.
 */
package com.briveno.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.briveno.android.MainApplication;
import com.briveno.android.R;
import com.briveno.android.SeePictureActivity;
import com.briveno.android.model.BaseUserInfoModel;
import com.briveno.android.model.TravelTrackModel;
import com.briveno.android.utils.DateUtil;
import com.briveno.android.utils.Logger;
import com.briveno.android.views.CustomGridView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.List;

public class TravelTrackModelAdapter extends BaseAdapter {
	private static final int VIDEO_CONTENT_DESC_MAX_LINE = 5;//内容收起时最多显示的行数

	/**
	 * Receives every row action from the listeners that getView sets.
	 */
	private ICallBack mCallBack;
	
	private List<TravelTrackModel> mTravelTrackModels = null;
	private Context mContext = null;
	/**
	 * Replaced by each posted grid task, so it refers to the adapter of whichever row's task ran
	 * last.
	 */
	private TravelsImagesAdapter mTravelsImagesAdapter;
	/**
	 * Overwritten on every bind, so it holds the user of the most recently bound row rather than
	 * of any fixed item.
	 */
	private BaseUserInfoModel userInfoModel;
	
	/**
	 * When true, every row shows its delete action. It is set through setSelf and takes effect on
	 * the next bind.
	 */
	private boolean isSelf = false;
	
	/**
	 * A single expand/collapse flag for all rows, flipped by the more toggle of any row. False
	 * means the next tap expands.
	 */
	private boolean mFlag = false;
	
	public TravelTrackModelAdapter(Context mContext, List<TravelTrackModel> mTravelTrackModels) {
		this.mContext = mContext;
		this.mTravelTrackModels = mTravelTrackModels;
	}
	
	public void setmCallBack(ICallBack mCallBack) {
		this.mCallBack = mCallBack;
	}
	
	public void setSelf(boolean self) {
		this.isSelf = self;
	}
	
	@Override
	public int getCount() {
		return mTravelTrackModels == null ? 0 : mTravelTrackModels.size();
	}

	@Override
	public TravelTrackModel getItem(int position) {
		// Returns null when no list is held.
		return mTravelTrackModels == null ? null : mTravelTrackModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.travel_note_listview_item_rel, parent, false);
		}
		
		ImageView avatarView = ViewHolder.get(convertView, R.id.travel_note_item_avatar_imageview);
		TextView nicknameView = ViewHolder.get(convertView, R.id.travel_note_item_nickname_textview);
		TextView timeView = ViewHolder.get(convertView, R.id.travel_note_item_time_textview);
		TextView locationView = ViewHolder.get(convertView, R.id.travel_note_item_location_textview);
		TextView titleView = ViewHolder.get(convertView,R.id.travel_note_item_title_textview);
		final TextView contentView = ViewHolder.get(convertView, R.id.travel_note_item_content_textview);
        final TextView moreTextView = ViewHolder.get(convertView, R.id.travel_note_item_more_textview);
		final CustomGridView imagesView = ViewHolder.get(convertView, R.id.travel_note_item_images_gridview);
		
		TextView shareView = ViewHolder.get(convertView, R.id.travel_note_item_share_textview);
		TextView commentView = ViewHolder.get(convertView, R.id.travel_note_item_comment_textview);
		TextView goodView = ViewHolder.get(convertView, R.id.travel_note_item_good_textview);
		TextView deleteView = ViewHolder.get(convertView,R.id.travel_note_item_delete_textview);

		// Visibility is set on every bind, so a recycled row follows the current isSelf value.
		deleteView.setVisibility(isSelf ?View.VISIBLE: View.GONE);
		
		final TravelTrackModel travelTrackModel = mTravelTrackModels.get(position);
		if(travelTrackModel != null) {
			userInfoModel = travelTrackModel.getUserInfo();
			if(userInfoModel != null) {
				try {
					// The nickname is URL-decoded as UTF-8 before display. Java always supports
					// UTF-8, so the catch branch is not expected to run.
					nicknameView.setText(URLDecoder.decode(userInfoModel.getNickName(),"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String avatar = userInfoModel.getAvatar();
				ImageLoader.getInstance().displayImage(avatar, avatarView, MainApplication.avatarOptions);
			}
			
			timeView.setText(DateUtil.dateTransform(travelTrackModel.getCreated()));
			locationView.setText(travelTrackModel.getLngLatAddress());
			String title = travelTrackModel.getTitle();
			String content = travelTrackModel.getContent();
			// A null or empty title hides the title view so that it takes no space. Otherwise the
			// title is formatted through the travels_content string.
			if (TextUtils.isEmpty(title)) {
				titleView.setVisibility(View.GONE);
			}else {
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(mContext.getString(R.string.travels_content, title));
			}

			if (TextUtils.isEmpty(content)) {
				contentView.setText("");
			}else {
				contentView.setText(content);
			}
			// The full-text toggle appears only when the content has at least
			// MainApplication.char_length characters. Null content hides the toggle.
			if (content != null && content.length() >= MainApplication.char_length){
                moreTextView.setVisibility(View.VISIBLE);
                moreTextView.setText(mContext.getString(R.string.full_text));
            }else {
                moreTextView.setVisibility(View.GONE);
            }
			// Each bind resets the text to the collapsed line limit, whatever mFlag holds, so a
			// recycled row starts collapsed.
			contentView.setMaxLines(VIDEO_CONTENT_DESC_MAX_LINE);
			int count = travelTrackModel.getCommentCount();
			// A count of 0 shows the comment label instead of a number. The like count below
			// follows the same rule with the good label.
			if(count > 0) {
				commentView.setText(String.valueOf(count));
			} else {
				commentView.setText(mContext.getString(R.string.comment));
			}
			
			count = travelTrackModel.getLikeCount();
			if(count > 0) {
				goodView.setText(String.valueOf(count));
			} else {
				goodView.setText(mContext.getString(R.string.good));
			}
			
			// The like icon shows whether the current user liked the note. It is drawn at its
			// intrinsic size to the left of the count.
			boolean isLike = travelTrackModel.isSiLikeByMe();
			if(isLike){
				goodView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.like), null, null, null);
			}else {
				goodView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.un_like), null, null, null);
			}


			String[] urls = travelTrackModel.getPhotos();


			// The bottom action bar is anchored again on each bind: below the photo grid when the
			// note has photos, otherwise below the more toggle.
			RelativeLayout.LayoutParams newLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			if (urls != null && urls.length > 0){
				newLayoutParams.addRule(RelativeLayout.BELOW, R.id.travel_note_item_images_gridview);
				LinearLayout bottomLayout = (LinearLayout) convertView.findViewById(R.id.travel_note_item_bottom_container_lin);
				bottomLayout.setLayoutParams(newLayoutParams);
			}else{
				// Without photos, the grid's height is forced to 0 so that it leaves no gap. This
				// height stays on the recycled view until a later bind with photos recomputes it
				// in the posted task.
				ViewGroup.LayoutParams params = imagesView.getLayoutParams();
				params.height = 0;
				imagesView.requestLayout();
				newLayoutParams.addRule(RelativeLayout.BELOW, R.id.travel_note_item_more_textview);
				LinearLayout bottomLayout = (LinearLayout) convertView.findViewById(R.id.travel_note_item_bottom_container_lin);
				bottomLayout.setLayoutParams(newLayoutParams);
			}
		}
		
		// Posting defers the grid setup until the view has been laid out, so getLocationOnScreen
		// reports the grid's laid-out position.
		imagesView.post(new Runnable() {			
			@Override
			public void run() {
				final int[] location = new int[2];
				imagesView.getLocationOnScreen(location);
				int offsetX = location[0];
				// offsetX is the grid's left edge on screen and offsetY is the dimen10 resource in
				// pixels. Both are passed to TravelsImagesAdapter.
				int offsetY = mContext.getResources().getDimensionPixelOffset(R.dimen.dimen10);
				
				Logger.d("offsetX/offsetY-->" + offsetX + "/" + offsetY);
				
				// The photos are read again inside the task. The null check covers a null model,
				// which the outer bind skipped.
				final String[] urls = travelTrackModel == null ? null : travelTrackModel.getPhotos();
				if (urls != null && urls.length > 0){
					// A transparent selector hides the default highlight on tapped cells.
					imagesView.setSelector(new ColorDrawable(0));
					mTravelsImagesAdapter = new TravelsImagesAdapter(mContext, urls, offsetX, offsetY);
					imagesView.setAdapter(mTravelsImagesAdapter);
					
					// This call must follow setAdapter, because the height is computed from the
					// adapter's items.
					setGridViewHeightBasedOnChildren(imagesView);
					
					// 相册功能主要针对的图片查看
                	imagesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {
                            Logger.d("TravelTrackModelAdapter--ImageView->" + position);
                            //点击图片时打开图片查看页
							Intent intent = new Intent(mContext,SeePictureActivity.class);
							intent.putExtra("urls",urls);
							// The picture viewer receives the full URL array and the tapped index
							// as selectedID.
							intent.putExtra("selectedID", position);
							mContext.startActivity(intent);
						}
					});
				}else{
					// An adapter is still set when there are no photos, which replaces any photo
					// adapter left on the recycled grid.
					mTravelsImagesAdapter = new TravelsImagesAdapter(mContext, urls, offsetX, offsetY);
					imagesView.setAdapter(mTravelsImagesAdapter);
				}
			}
		});
		

		// Tapping the row, the comment view or a blank part of the grid all lead to the same
		// comment callback for this position.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCallBack.comment(position);
			}
		});
		
		avatarView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The model is looked up again at click time. A later change to the list changes
				// which item is used. A null model or user info is ignored.
				TravelTrackModel travelTrackModel = mTravelTrackModels.get(position);
				if (travelTrackModel != null && travelTrackModel.getUserInfo() != null) {
					mCallBack.showUserInfo(travelTrackModel.getUserInfo().getUid());
				}
			}
		});
		
		imagesView.setOnTouchBlankPositionListener(new CustomGridView.OnTouchBlankPositionListener() {
			
			@Override
			public boolean onTouchBlankPosition() {
				// Returning true reports the touch to CustomGridView as handled.
				mCallBack.comment(position);
				return true;
			}
		});
		
		// The share, good and delete listeners use the model captured when the row was bound,
		// whereas the avatar listener looks the model up again at click time.
		shareView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCallBack.share(travelTrackModel);
			}
		});
		commentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCallBack.comment(position);
			}
		});
		goodView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the like state as it was before the tap, together with the note id and
				// the row position.
				mCallBack.good(travelTrackModel.isSiLikeByMe(),travelTrackModel.getId(),position);
			}
		});
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallBack.delete(travelTrackModel.getId(),position);
			}
		});
		moreTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle switches between the collapsed limit and Integer.MAX_VALUE lines and
				// relabels itself. Because mFlag is adapter-wide, the state it reads may come from
				// a tap on another row.
				moreTextView.setVisibility(View.VISIBLE);
				if (mFlag){
					contentView.setMaxLines(VIDEO_CONTENT_DESC_MAX_LINE);
					moreTextView.setText(mContext.getString(R.string.full_text));
					mFlag = false;
				}else{
					contentView.setMaxLines(Integer.MAX_VALUE);
					moreTextView.setText(mContext.getString(R.string.pack_up));
					mFlag = true;
				}

			}
		});
		return convertView;
	}
	
	/**
	 * isLike is the state before the change. For example, a count of 4 that is not yet liked shows
	 * 5 with the like icon, and unliking at a count of 1 shows the good label instead of 0. view
	 * must be the row view that contains the good text view.
	 */
	public void updateGoodCount(View view,boolean isLike, int count) {
		if(view != null) {
			TextView goodView = (TextView) view.findViewById(R.id.travel_note_item_good_textview);
			if (!isLike){
				goodView.setText(String.valueOf(count + 1));
				goodView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.like), null, null, null);
			}else{
				if (count > 1){
					goodView.setText(String.valueOf(count - 1));
				}else{
					goodView.setText(mContext.getString(R.string.good));
				}
				goodView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.un_like), null, null, null);
			}
		}
	}
	
	/**
	 * Unlike getView, a count of 0 is shown as the digit 0 rather than as the comment label.
	 */
	public void updateCommentCount(View view, int count) {
		if(view != null) {
			TextView commentView = (TextView) view.findViewById(R.id.travel_note_item_comment_textview);
			commentView.setText(String.valueOf(count));
		}
	}
	
	/**
     * 通过反射 获取当前GridView所属性的列数，然后通过计算计算出所需要的高
     * @param gridView
     */
    @SuppressWarnings("rawtypes")
	private void setGridViewHeightBasedOnChildren(GridView gridView){
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null){
            return;
        }
        Class<?> clazz = GridView.class;    //字段声明在GridView中，子类上查不到
        int numColumns = 0;    //列数
        int horizontalSpacing = 0;    //水平间隔
        try {
            // Reads the requested column count and spacing from GridView's private fields. If a
            // lookup fails, the exception is printed and numColumns stays 0, so the method returns
            // without changing the height.
            Field column = clazz.getDeclaredField("mRequestedNumColumns");
            column.setAccessible(true);    //把私有属性 设置为可读
            numColumns = (int) column.get(gridView);
            Field horizontalSpace = clazz.getDeclaredField("mRequestedHorizontalSpacing");
            horizontalSpace.setAccessible(true);
            horizontalSpacing = (int) horizontalSpace.get(gridView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (numColumns <= 0) {
            return;
        }
        int rows;
        // rows is the item count divided by the column count, rounded up. For example, 5 photos in
        // 3 columns give 5 % 3 = 2, which is above 0, so rows = 5 / 3 + 1 = 2.
        if(listAdapter.getCount() % numColumns > 0){//如果除不尽
            rows = listAdapter.getCount() / numColumns + 1;
        }else {
            rows = listAdapter.getCount() / numColumns;//如果数据项的数目和列数除得尽
        }
        int totalHeight = 0;
        // Measures one item per row, items 0 to rows - 1, with measure(0, 0) meaning an
        // unspecified width and height. The total therefore takes each row to be as tall as the
        // item measured for it.
        for(int i = 0; i < rows; i ++){
            View listItem = listAdapter.getView(i,null,gridView);//通过item进行渲染 并算出高度
            listItem.measure(0,0);
            totalHeight +=listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // For example, 2 rows of 100 px with a horizontal spacing of 10 give 100 + 100 + 10 × 1 =
        // 210 px.
        params.height = totalHeight + horizontalSpacing * (rows - 1);//总高度 = 项高度+水平间隔*（行数-1）
        gridView.setLayoutParams(params);
    }


    
    
    /**
	  * 重新计算ListView的高度，解决ScrollView和ListView两个View都有滚动的效果，在嵌套使用时起冲突的问题
	  * @param listView目标
	  */
	 private void setListViewHeightBasedOnChildren(ListView listView) {
	     // 获取ListView对应的Adapter
	    	ListAdapter listAdapter = listView.getAdapter();
	        if (listAdapter == null) {
	            return;
	        }
	 
	        int totalHeight = 0;
	        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
	            // listAdapter.getCount()返回数据项的数目
	            View listItem = listAdapter.getView(i, null, listView);
	            listItem.measure(0, 0);
	            // 计算子项View 的宽高
	            totalHeight += listItem.getMeasuredHeight();
	            // 统计所有子项的总高度
	        }
	        ViewGroup.LayoutParams params = listView.getLayoutParams();
	        // For example, 3 items of 50 px with a 2 px divider give 150 + 2 × 2 = 154 px.
	        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	        /**listView.getDividerHeight()获取子项间分隔符占用的高度
	        * params.height最后得到整个ListView完整显示需要的高度
	        */
	        listView.setLayoutParams(params);
	    }
	    
	    /**
	     * Row actions raised by the adapter. position is the row index at bind time, id is the
	     * note's id and uid is the author's id.
	     */
	    public static interface ICallBack {
		    void comment(int position);
		    void good(boolean isLike,int id,int position);
		    void share(TravelTrackModel travelTrackModel);
		    void showUserInfo(int uid);
		    void delete(int id,int position);
	    }
}
