/*
 * Lists an order's feature services as read-only rows of two kinds. A model with id -1 becomes a
 * plain message row. Any other model becomes a service row with coloured theme, price and
 * frequency text and a grid of its photos. getView picks the layout by view type, caches the child
 * views in a holder kept as the row's tag, then fills them. The photo grid is filled in a task
 * posted to the grid, after its screen position is known. That task then resizes the grid so every
 * image row fits inside the list item.
 */
package com.briveno.android.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.briveno.android.R;
import com.briveno.android.model.FeatureServeModel;
import com.briveno.android.utils.Logger;
import com.briveno.android.views.CustomGridView;

import java.lang.reflect.Field;
import java.util.List;

public class OrderDetailsAdapter extends BaseAdapter {
	
	private Context mContext;
	
	private List<FeatureServeModel> mFeatureServeModels;
	private SpannableStringBuilder style = null;
	
	/**
	 * Replaced by a new TravelsImagesAdapter each time a posted grid task runs, so it refers to
	 * the grid bound most recently.
	 */
	private TravelsImagesAdapter mTravelsImagesAdapter;
	
	public OrderDetailsAdapter(Context context, List<FeatureServeModel> featureServeModels, int listViewWidth) {
		this.mContext = context;
		this.mFeatureServeModels = featureServeModels;
	}
	
	@Override
	public int getCount() {
		return mFeatureServeModels == null ? 0 : mFeatureServeModels.size();
	}

	@Override
	public FeatureServeModel getItem(int position) {
		return mFeatureServeModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returning false here and from areAllItemsEnabled makes every row unclickable and
	 * unselectable.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public int getItemViewType(int position) {
		// Id -1 gives type 1 (message row) and any other id gives type 0 (service row).
		// getViewTypeCount must stay 2 so the list recycles each kind separately and the tag cast
		// in getView gets the matching holder.
		return mFeatureServeModels.get(position).getId() == -1 ? 1 : 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * These holder fields are overwritten on every getView call, so each is valid only for the row
	 * being bound at that moment.
	 */
	private ServiceListViewHolder listViewHolder = null;
	private MessageViewHolder textViewHolder = null;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// 如果是服务类型
		int type = getItemViewType(position);
		if(convertView == null) {
			if(type == 0) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.service_list_item_rel, parent, false);
				listViewHolder = new ServiceListViewHolder();
				listViewHolder.themeTextView = (TextView)convertView.findViewById(R.id.service_list_item_theme_textview);							
				listViewHolder.priceTextView = (TextView)convertView.findViewById(R.id.service_list_item_price_textview); 
				
				listViewHolder.numberTextView = (TextView)convertView.findViewById(R.id.service_list_item_service_number_textview);				
				listViewHolder.addImageView = (ImageView)convertView.findViewById(R.id.service_list_item_add_imageview);				
				listViewHolder.countTextView = (TextView)convertView.findViewById(R.id.service_list_item_number_textview); 
				listViewHolder.decreaseImageView = (ImageView)convertView.findViewById(R.id.service_list_item_decrease_imageview);				
				listViewHolder.reserveCheckBox = (CheckBox)convertView.findViewById(R.id.service_list_item_reserve_checkbox); 
				
				listViewHolder.contentTextView = (TextView)convertView.findViewById(R.id.service_list_item_content_textview);								
				listViewHolder.imagesView = (CustomGridView)convertView.findViewById(R.id.service_list_item_images_gridview);				
							
				listViewHolder.editImageView = (ImageView)convertView.findViewById(R.id.service_list_item_edit_imageview);
					
				listViewHolder.statusLayout = (LinearLayout)convertView.findViewById(R.id.service_list_item_status_container_lin);
				
				convertView.setTag(listViewHolder);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.order_details_message_lin, parent, false);
				textViewHolder = new MessageViewHolder();
				textViewHolder.textView = (TextView)convertView.findViewById(R.id.order_details_message_textview);	
				convertView.setTag(textViewHolder);
			}
		} else {
			if(type == 0) {
				listViewHolder = (ServiceListViewHolder)convertView.getTag();
			} else {
				textViewHolder = (MessageViewHolder)convertView.getTag();
			}			
		}
		
		final FeatureServeModel model = this.mFeatureServeModels.get(position);
		
		if(type == 0) {
			// 主题
			String chars = String.valueOf(model.getName());
			style = new SpannableStringBuilder(this.mContext.getString(R.string.theme_content, chars));
			// The colour span runs from index 3 to 3 plus the value's length. It lands on the
			// inserted value only if the string resource places it after exactly three characters.
			// For a 6-character name the span is 3 to 9.
			style.setSpan(new ForegroundColorSpan(this.mContext.getResources().getColor(R.color.cF47A00)), 3, 3 + chars.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			listViewHolder.themeTextView.setText(style);
			
			// 价格
			if(model.getServeCharge() == 0) {
				chars = this.mContext.getString(R.string.yuan_day_explan);
				style = new SpannableStringBuilder(this.mContext.getString(R.string.price_content_zero, chars));
			} else {
				chars = String.valueOf(model.getServeCharge());
				style = new SpannableStringBuilder(this.mContext.getString(R.string.price_content, chars));
			}
			// With a charge of 0, the yuan_day_explan text is inserted instead of a number, so
			// that text's length sets where the span ends.
			style.setSpan(new ForegroundColorSpan(this.mContext.getResources().getColor(R.color.cF47A00)), 3, 3 + chars.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);					
			listViewHolder.priceTextView.setText(style);
			// 说明
			listViewHolder.contentTextView.setText(model.getContent());
			
			// Service rows here are read-only, so the quantity, reserve, status and edit controls
			// are hidden. The edit icon uses INVISIBLE, so it still takes up its space in the
			// layout.
			listViewHolder.decreaseImageView.setVisibility(View.GONE);
			listViewHolder.addImageView.setVisibility(View.GONE);
			listViewHolder.countTextView.setVisibility(View.GONE);
			listViewHolder.reserveCheckBox.setVisibility(View.GONE);
			listViewHolder.editImageView.setVisibility(View.INVISIBLE);
			listViewHolder.statusLayout.setVisibility(View.GONE);
			listViewHolder.numberTextView.setVisibility(View.VISIBLE);
			
			chars = String.valueOf(model.getFrequency());
			style = new SpannableStringBuilder(this.mContext.getString(R.string.number_content, chars));
			style.setSpan(new ForegroundColorSpan(this.mContext.getResources().getColor(R.color.cF47A00)), 3, 3 + chars.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);					
			listViewHolder.numberTextView.setText(style);
			listViewHolder.countTextView.setText(String.valueOf(model.getFrequency()));
			
			// the posted task runs later, so it keeps this row's holder
			final ServiceListViewHolder holder = listViewHolder;
			holder.imagesView.post(new Runnable() {				
				@Override
				public void run() {
					int[] location = new int[2];
				    // By the time the posted task runs the grid has been laid out, so its
				    // on-screen x position is available. That value is passed as both offsets to
				    // TravelsImagesAdapter.
				    holder.imagesView.getLocationOnScreen(location);
				    int offsetX = location[0];
				    Logger.d("offsetX-->" + offsetX);
					String[] urls = model.getPhotos();
					if(urls != null && urls.length > 0) {
						// A ColorDrawable of 0 is fully transparent, which removes the touch
						// highlight on grid cells.
						holder.imagesView.setSelector(new ColorDrawable(0));
						mTravelsImagesAdapter = new TravelsImagesAdapter(mContext, urls, offsetX, offsetX);				
						holder.imagesView.setAdapter(mTravelsImagesAdapter);
						setGridViewHeightBasedOnChildren(holder.imagesView);
					} else {
						// An empty adapter is still set so a recycled row stops showing the
						// previous row's photos.
						mTravelsImagesAdapter = new TravelsImagesAdapter(mContext, new String[0], offsetX, offsetX);				
						holder.imagesView.setAdapter(mTravelsImagesAdapter);
					}
				}
			});
		} else {
			textViewHolder.textView.setText(model.getContent());
		}

		return convertView;
	}
	
	/**
	 * Sets the grid's height to one measured cell per row plus the spacing between rows, so a grid
	 * nested in a list item shows all its images. It is called only after a non-empty adapter is
	 * set, so rows is at least 1.
	 */
	private void setGridViewHeightBasedOnChildren(GridView gridView) {
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int columns = 0;
		int horizontalBorderHeight = 0;
		Class<?> clazz = GridView.class;
		try {
			// The requested column count and horizontal spacing are read from GridView's private
			// fields by reflection. If a lookup fails, the exception is printed and the value
			// stays 0.
			Field column = clazz.getDeclaredField("mRequestedNumColumns");
			column.setAccessible(true);
			columns = (Integer) column.get(gridView);

			Field horizontalSpacing = clazz.getDeclaredField("mRequestedHorizontalSpacing");
			horizontalSpacing.setAccessible(true);
			horizontalBorderHeight = (Integer) horizontalSpacing.get(gridView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (columns == 0) {
			return;
		}

		int totalHeight = 0;
		int rows;
		// Rows are rounded up: for example, 7 images in 3 columns gives 7 / 3 + 1 = 3 rows. If the
		// reflection failed, columns stays 0 and the grid is left at its current height.
		if (listAdapter.getCount() % columns > 0) {
			rows = listAdapter.getCount() / columns + 1;
		} else {
			rows = listAdapter.getCount() / columns;
		}
		for (int i = 0; i < rows; i++) {
			// Each row's height comes from the cell at adapter position i, measured with
			// unspecified size. For example, 3 rows of 100 px cells with 10 px spacing give 300 +
			// 2 * 10 = 320 px.
			View listItem = listAdapter.getView(i, null, gridView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight + (rows - 1) * horizontalBorderHeight;
		gridView.setLayoutParams(params);
	}
	
	/**
	 * Caches a service row's child views so a recycled row skips the findViewById lookups.
	 */
	class ServiceListViewHolder {
		TextView themeTextView;
		TextView priceTextView;
		TextView countTextView;
		TextView contentTextView;
		TextView numberTextView;
		CustomGridView imagesView;
		ImageView editImageView;
		ImageView addImageView;
		ImageView decreaseImageView;
		LinearLayout statusLayout;
		
		CheckBox reserveCheckBox;
	}
	
	class MessageViewHolder {
		TextView textView;
	}
}
