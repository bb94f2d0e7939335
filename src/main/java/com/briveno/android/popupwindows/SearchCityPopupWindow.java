package com.briveno.android.popupwindows;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.briveno.android.R;
import com.briveno.android.model.CityModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * City suggestions shown under a text field while the user types; it never takes the focus.
 */
public class SearchCityPopupWindow extends CityPopupWindow {

	private Context mContext;
	private List<CityModel> cityModels = Collections.emptyList();
	/** True while the only row is the not-found notice, which can't be picked. */
	private boolean notFound;
	private ICallBack mCallBack;

	public interface ICallBack {
		void onSelectedCity(CityModel cityModel);
	}

	public SearchCityPopupWindow(Context context) {
		super(context);
		mContext = context;
		// Not focusable, so the text field keeps the keyboard and typing. Outside touches still
		// close the popup.
		setFocusable(false);
		setOutsideTouchable(true);
	}

	public void setCallBack(ICallBack callBack) {
		mCallBack = callBack;
	}

	public void refreshData(CityModel[] cityModels) {
		notFound = false;
		// Arrays.asList wraps the array without copying it, so later writes to the array show in
		// this list.
		this.cityModels = Arrays.asList(cityModels);
		refreshData(this.cityModels);
	}

	public void notFindCity() {
		notFound = true;
		CityModel notFoundModel = new CityModel();
		notFoundModel.setCityName(mContext.getString(R.string.sorry_city_not_found));
		// The notice row is not stored in cityModels, so clicks on it are blocked by notFound, not
		// by index.
		refreshData(Collections.singletonList(notFoundModel));
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		if (!notFound && mCallBack != null) {
			// position indexes cityModels, which matches the shown rows only while notFound is
			// false.
			mCallBack.onSelectedCity(cityModels.get(position));
		}
	}
}
