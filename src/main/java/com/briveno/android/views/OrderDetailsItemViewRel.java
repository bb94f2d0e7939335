/*
 * Builds one service row of an order detail from an inflated layout. It fills the type, time and
 * price texts, and can hide the price and the bottom separator.
 */
package com.briveno.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveno.android.R;

/**
 * 自定义模块服务标准配置模块
 *
 */
public class OrderDetailsItemViewRel extends RelativeLayout
{
	/**
	 * This and the next two constructors inflate nothing, so a view made through them, as from
	 * XML, has no children.
	 */
	public OrderDetailsItemViewRel(Context context)
	{
		super(context);
	}

	public OrderDetailsItemViewRel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public OrderDetailsItemViewRel(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public OrderDetailsItemViewRel(Context context, String modesType, String modesTime, 
			String modesPrice, boolean isDisplayPriceTextview, boolean isDisplaySeparatorTextView)
	{
		super(context);
		
		// With attachToRoot true, the layout's views become children of this view and the call
		// returns this, so the lookups below search this view.
		RelativeLayout mViewRel = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.order_details_service_model_item_rel, this, true);
		TextView modesTypeTextView = (TextView) mViewRel.findViewById(R.id.order_details_service_mode_type_textview);
		TextView modesTimeTextView = (TextView) mViewRel.findViewById(R.id.order_details_service_mode_time_textview);
		TextView modesPriceTextView = (TextView) mViewRel.findViewById(R.id.order_details_service_mode_price_textview);
		View separatorTextView = mViewRel.findViewById(R.id.order_details_service_mode_separator_view);//底部分隔线
		
		modesTypeTextView.setText(modesType);
		modesTimeTextView.setText(modesTime);
		modesPriceTextView.setText(modesPrice);
		
		// GONE removes the price or separator from layout instead of leaving blank space.
		if(!isDisplayPriceTextview){
			modesPriceTextView.setVisibility(View.GONE);
		}
		if(!isDisplaySeparatorTextView){
			separatorTextView.setVisibility(View.GONE);
		}
	}


}
