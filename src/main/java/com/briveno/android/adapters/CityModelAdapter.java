/*
 * Adapts an array of CityProvinceModel to list rows that show only each city's name, inflating a
 * row layout when none is recycled. The array may be null, which gives an empty list, and
 * setCityModel swaps the array and calls notifyDataSetChanged so the attached list redraws.
 */
package com.briveno.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briveno.android.R;
import com.briveno.android.model.CityProvinceModel;

public class CityModelAdapter extends BaseAdapter {

	private Context mContext = null;
	private CityProvinceModel[] mCityModels = null;
	
	public CityModelAdapter(Context context, CityProvinceModel[] cityModels) {
		mContext = context;
		mCityModels = cityModels;
	}
	
	/**
	 * Replaces the backing array reference without copying it; passing null empties the list.
	 */
	public void setCityModel(CityProvinceModel[] cityModels) {
		mCityModels = cityModels;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if(mCityModels != null) {
			count = mCityModels.length;
		}
		return count;
	}

	@Override
	public CityProvinceModel getItem(int position) {
		CityProvinceModel item = null;
		if(mCityModels != null) {
			item = mCityModels[position];
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_result_list_item_view_lin, parent, false);
		}
		TextView cityName = (TextView)convertView.findViewById(R.id.search_result_listview_item_cityname_textview);
		CityProvinceModel cityModel = getItem(position);
		// A recycled row whose item is null keeps the name text it already showed.
		if(cityModel != null) {
			cityName.setText(cityModel.getCityName());
		}
		return convertView;
	}

}
