/*
 * Builds a city chip from an inflated layout with a name label and a delete icon. Tapping the icon
 * logs the name and passes this view to the registered listener, so the owner can remove the chip.
 */
package com.briveno.android.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveno.android.R;
import com.briveno.android.utils.Logger;

public class HotCityTextView extends LinearLayout {
	private View mView;
	private TextView textView;
	private ImageView deleteImageView;
	private String cityName;
	public IOnDeleteClickListener listener;
	
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
		textView.setText(cityName);
	}
	public HotCityTextView(Context context) {
		super(context);
		// Inflating with this as root attaches the layout here and returns this view, so mView is
		// the chip itself.
		mView = LayoutInflater.from(context).inflate(R.layout.hot_city_textview_lin, this);
		
		textView = (TextView) findViewById(R.id.hot_city_name_textview);
		deleteImageView = (ImageView) findViewById(R.id.hot_city_delete_imageview);
		textView.setTextSize(16);
		textView.setTextColor(context.getResources().getColor(R.color.c333333));
		deleteImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Logger.d("deleteImageView-->" + textView.getText().toString());
				// While no listener is set, a tap is only logged.
				if(listener != null){
					listener.onDeleteHandler(mView);
				}
			}
		});
	}
	public void setListener(IOnDeleteClickListener listener){
		this.listener = listener;
	}
	public static interface IOnDeleteClickListener{
		public void onDeleteHandler(View view);
	}
}
