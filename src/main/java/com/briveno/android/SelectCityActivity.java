/*
 * Lets the user pick a departure or destination city and hands it back to the caller as a
 * RESULT_OK intent holding type, cityId and cityName; the "type" extra decides which one is
 * picked. Cities can come from typed search results shown in a list, a fixed hot-city array, the
 * device location city, or the user's saved exchange cities, which are queried on start and drawn
 * in a flow layout. When the cookie is non-empty, a newly picked city is first posted to the
 * exchange-city add endpoint, and the result is returned only after that call replies with status
 * 0. Otherwise the result is returned at once. The selectedCityId and selectedCityName fields
 * carry the pick between handlers: containsCityName and the click handlers write them, and
 * setResultHandler reads them. Saved cities can also be deleted, but the last one must stay.
 */
package com.briveno.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.LoadingStringRequest;
import com.android.volley.toolbox.StringRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.briveno.android.model.ApplicationModel;
import com.briveno.android.model.CityModel;
import com.briveno.android.model.FreeCityModel;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;
import com.briveno.android.views.CustomViewGroup;
import com.briveno.android.views.HotCityTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 选择城市
 */
public class SelectCityActivity extends BaseActivity {

	/**
	 * 类型
	 */
	private String type;

	/**
	 * 选择城市ID
	 */
	private int selectedCityId;
	/**
	 * 选择城市Name
	 */
	private String selectedCityName;

	/**
	 * Binds each mData map's "cityName" value to the row's text view. After updateAdapter, row
	 * positions match cityModels indexes.
	 */
	private SimpleAdapter mSimpleAdapter;

	/**
	 * 城市列表
	 */
	private CityModel[] cityModels;

	/**
	 * Hot-city entries from resources, each split at its first hyphen into a label and an id. For
	 * example, "Foo-12" shows "Foo" and resolves to id 12.
	 */
	private String[] hotCitys;

	/**
	 * Saved exchange cities for the current type, filtered by name on load. containsCityName and
	 * the flow-layout click and delete handlers all search this list, and entries leave it only
	 * after a delete succeeds.
	 */
	private List<FreeCityModel> freeCityModelList;

	/**
	 * Sent as Userid with the add and query requests. It stays -1 when there is no application
	 * model, and in that case the saved-city query is never sent.
	 */
	private int uid = -1;

	/**
	 * Rows behind the search list, one single-key map per city. It holds a lone placeholder row
	 * when a search returns an empty array.
	 */
	private List<Map<String, String>> mData = new ArrayList<Map<String, String>>();

	@InjectView(R.id.select_city_type_textview)
	private TextView typeTextView;

	@InjectView(R.id.select_city_title_textview)
	private TextView titleTextView;

	@InjectView(R.id.select_city_rootview_rel)
	private RelativeLayout rootView;

	@InjectView(R.id.select_city_back_imageview)
	private ImageView backImageView;

	@InjectView(R.id.select_city_search_edittext)
	private EditText searchEditText;

	@InjectView(R.id.select_city_listview)
	private ListView cityListView;

	@InjectView(R.id.select_city_location_positioning_textview)
	private TextView cityPositioningTextView;

	/**
	 * Holds one TextView per hot-city entry, all added in onCreate.
	 */
	@InjectView(R.id.select_city_hot_citys_viewgroup)
	private CustomViewGroup hotCityCustomViewGroup;

	/**
	 * Holds one HotCityTextView per saved city, added by updateCityView and removed one at a time
	 * after a successful delete.
	 */
	@InjectView(R.id.select_city_citys_fl)
	private FlowLayout cityCustomFlowLayout;

	/**
	 * 选中的HotCityTextView
	 */
	private HotCityTextView selectedHotCityTextView;

	/**
	 * 城市模型ID
	 */
	private int modelId;

	/**
	 * One listener shared by the root view, the back button and the location line, dispatching on
	 * the clicked view's id.
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.select_city_rootview_rel: // 根视图
				// Tapping anywhere on the background hides the soft keyboard opened by the search
				// field.
				inputMethodManager.hideSoftInputFromWindow(
						searchEditText.getWindowToken(), 0);
				break;
			case R.id.select_city_back_imageview: // 返回
				SelectCityActivity.this.finish();
				break;
			case R.id.select_city_location_positioning_textview: // 位置定位
				// With no known location city, tapping the location line does nothing.
				if (TextUtils.isEmpty(MainApplication.locationCity)) {
					break;
				}
				// When it matches, containsCityName has already filled selectedCityId and
				// selectedCityName, which is why those fields can be passed straight on here.
				if (containsCityName(MainApplication.locationCity)) {
					setResultHandler(selectedCityId, selectedCityName);
				} else {
					// The location name is URL-encoded into the request path. responseListenerCity
					// then takes the first matching city and saves it.
					String encodeCityName = Uri.encode(MainApplication
							.locationCity);
					requestCity(encodeCityName);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city_view_rel);

		// type must be non-null because it is compared with equals throughout. Only "departure"
		// and "destination" change the titles and request parameters.
		type = getIntent().getStringExtra("type");
		Logger.d("SelectCityActivity-type->" + type);

		freeCityModelList = new ArrayList<FreeCityModel>();

		mSimpleAdapter = new SimpleAdapter(mContext, mData,
				R.layout.search_result_list_item_view_lin,
				new String[] { "cityName" },
				new int[] { R.id.search_result_listview_item_cityname_textview });

		cityListView.setAdapter(mSimpleAdapter);

		// 由TYPE决定显示内容
		if (type.equals("departure")) {
			titleTextView.setText(getString(R.string.select_swap_departure));
			searchEditText
					.setHint(getString(R.string.would_you_please_exchange_you_set_out));
			typeTextView
					.setText(getString(R.string.please_select_swap_departure));
		} else if (type.equals("destination")) {
			titleTextView.setText(getString(R.string.select_swap_destination));
			searchEditText.setHint(getString(R.string.what_to));
			typeTextView
					.setText(getString(R.string.please_select_swap_destination));
			// The location shortcut is hidden for destinations, so only a departure pick can use
			// it.
			cityPositioningTextView.setVisibility(View.GONE);
		}

		// 点击listview
		cityListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores taps while cityModels is null, which includes the "not found"
				// placeholder row, because that path sets cityModels to null.
				if (cityModels != null && cityModels.length > 0) {
					// Clearing the text fires onTextChanged with empty text, which empties mData
					// and hides the list after a delay.
					searchEditText.setText(""); // 清除editText里的文字
					cityListView.setVisibility(View.GONE); // 隐藏listview

					// position indexes cityModels directly because updateAdapter builds the rows
					// in array order.
					CityModel cityModel = cityModels[position];
					Logger.d("选中的目的地-->" + cityModel.getCityName() + "/"
							+ cityModel.getCityId());

					if (containsCityName(cityModel.getCityName())) { // 选择已添加的目的地
						setResultHandler(selectedCityId, selectedCityName);
					} else { // 新添加
						selectedCityId = cityModel.getCityId();
						selectedCityName = cityModel.getCityName();
						// Without a cookie the pick is not saved on the server and is returned
						// immediately.
						if (TextUtils.isEmpty(application.getCookie())) {
							setResultHandler(selectedCityId, selectedCityName);
						} else {
							// The result comes later from responseListenerExchangetravExchangeCity
							// on status 0, using the two fields set just above.
							requestExchangetravExchangeCityAdd(cityModel
									.getCityId());
						}
					}

				}
			}
		});

		searchEditText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// A search action, or any event carrying the Enter key code, starts a lookup.
				// Returning true consumes the event even when the text is empty and no request is
				// sent.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH)
						|| (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) { // 点击搜索或回车
					String content = v.getText().toString();
					Logger.d("TextView-->" + content);

					if (!TextUtils.isEmpty(content)) {
						String encodeCityName = Uri.encode(content);
						requestCitys(encodeCityName);
					}
					return true;
				}
				return false;
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Empty text clears the rows at once and hides the list after 200 ms.
				if (arg0.length() == 0 || arg0.equals("")) {
					mData.clear();
					mSimpleAdapter.notifyDataSetChanged();

					// 延时隐藏列表
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							cityListView.setVisibility(View.GONE);
						}
					}, 200);
				} else {
					// Each change to non-empty text sends its own search request, and every
					// response that parses overwrites cityModels.
					final String content = arg0.toString();
					Logger.d("content-->" + content);

					String encodeCityName = Uri.encode(content);
					requestCitys(encodeCityName);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		// Each entry must contain a hyphen: the label is the text before the first one, and
		// substring would throw if indexOf returned -1.
		hotCitys = getResources().getStringArray(R.array.hot_city);
		int len = hotCitys.length;
		for (int i = 0; i < len; i++) {
			String cityString = hotCitys[i];
			TextView textview = new TextView(this);
			textview.setTextSize(16.0f);
			textview.setTextColor(mResources
					.getColor(R.color.top_container_background_color));
			textview.setText(cityString.substring(0, cityString.indexOf("-")));
			hotCityCustomViewGroup.addView(textview);

			// 点击热门城市
			textview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					TextView tv = (TextView) arg0;
					String cityName = tv.getText().toString();
					// An already saved city that contains this label is returned without another
					// add request.
					if (containsCityName(cityName)) { // 选择已添加的目的地
						setResultHandler(selectedCityId, selectedCityName);
					} else { // 新添加
						int len = hotCitys.length;
						for (int i = 0; i < len; i++) {
							String cityString = hotCitys[i];
							// Takes the first entry whose text contains the clicked label. For
							// "Foo-12", cityId becomes "12", then 12, and the stored name gets "市"
							// appended.
							if (cityString.indexOf(cityName) != -1) {
								String cityId = cityString.substring(
										cityString.indexOf("-") + 1,
										cityString.length());
								selectedCityId = Integer.valueOf(cityId);
								selectedCityName = cityName + "市";
								if (TextUtils.isEmpty(application.getCookie())) {
									setResultHandler(selectedCityId,
											selectedCityName);
									// return ends the handler after the result is handed back. On
									// the signed-in path, break stops the scan so only one add
									// request is sent.
									return;
								} else {
									requestExchangetravExchangeCityAdd(Integer
											.valueOf(cityId));
								}
								break;
							}
						}
					}
				}
			});
		}

		String desc = MainApplication.locationCity;
		// Without a location city, the line shows a fallback message instead of the formatted
		// text.
		if (TextUtils.isEmpty(desc)) {
			desc = getString(R.string.unable_to_properly_access_location);
			cityPositioningTextView.setText(desc);
		} else {
			// 改变字体颜色
			SpannableStringBuilder style = new SpannableStringBuilder(
					getString(R.string.location_positioning, desc));
			// Colors characters 0 to 6 of the formatted location text, so that text must be at
			// least six characters long or setSpan throws.
			style.setSpan(
					new ForegroundColorSpan(mResources
							.getColor(R.color.top_container_background_color)),
					0, 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			cityPositioningTextView.setText(style);
		}

		// 进行交换之旅查询
		ApplicationModel applicationModel = application.getApplicationModel();
		// The saved-city query runs only when an application model exists. Its uid is also what
		// later add requests send.
		if (applicationModel != null) {
			uid = applicationModel.getUid();
			requestExchangetravExchangeQuery();
		}

		rootView.setOnClickListener(onClickListener);
		backImageView.setOnClickListener(onClickListener);
		cityPositioningTextView.setOnClickListener(onClickListener);
	}

	/**
	 * 获取city
	 * 
	 * @param cityName
	 */
	private void requestCity(final String cityName) {
		// Looks up one city for the location shortcut. cityName must already be URL-encoded by the
		// caller.
		String uri = "http://www.swapcity.example/api/options/citys/" + cityName;
		StringRequest stringRequest = new StringRequest(Method.GET, uri,
				responseListenerCity(), errorListener()) {

		};
		executeRequest(stringRequest);
	}

	/**
	 * 根据城市添加自动选择城市
	 * 
	 * @return
	 */
	private Response.Listener<String> responseListenerCity() {
		// On status 0, parses data.Citys into cityModels and saves the first match through the add
		// request. A JSON null makes org.json's getString return the text "null", and that case is
		// skipped.
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						JSONObject dataObject = jsonObject
								.getJSONObject("data");
						String citys = dataObject.getString("Citys");
						if (citys != null && !citys.equals("null")) {
							Logger.d("SelectCityActivity-citys->" + citys);

							try {
								ObjectMapper objectMapper = new ObjectMapper();
								cityModels = objectMapper.readValue(citys
										.toString(), CityModel[].class);

								if (cityModels != null && cityModels.length > 0) {
									Logger.d("SelectCityActivity-cityModels->"
											+ cityModels.length);

									// Only element 0 is used as the located city; any other
									// matches are ignored.
									CityModel cityModel = cityModels[0];
									Logger.d("定位城市-->" + cityModel.getCityName()
											+ "/" + cityModel.getCityId());

									selectedCityId = cityModel.getCityId();
									selectedCityName = cityModel.getCityName();
									requestExchangetravExchangeCityAdd(cityModel
											.getCityId());
								}
							} catch (JsonParseException e) {
								e.printStackTrace();
							} catch (JsonMappingException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						break;
					// Status 1 toasts the server's error.msg, status 2 toasts the not-logged
					// message, and any other status is ignored. All four response listeners share
					// this pattern.
					case 1:
						JSONObject errorJsonObject = jsonObject
								.getJSONObject("error");
						String msg = errorJsonObject.getString("msg");
						Util.toastMessage(SelectCityActivity.this, msg,
								Toast.LENGTH_SHORT);
						break;
					case 2:
						Util.toastMessage(SelectCityActivity.this,
								getString(R.string.not_logged),
								Toast.LENGTH_SHORT);
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					// Malformed or missing JSON fields are only printed, so the screen stays as it
					// was.
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 获取citys
	 * 
	 * @param cityName
	 */
	private void requestCitys(final String cityName) {
		// Uses the same endpoint as requestCity; only the listener that handles the reply differs.
		String uri = "http://www.swapcity.example/api/options/citys/" + cityName;
		StringRequest stringRequest = new StringRequest(Method.GET, uri,
				responseListenerCitys(), errorListener()) {

		};
		executeRequest(stringRequest);
	}

	/**
	 * 根据城市名称获取城市列表
	 * 
	 * @return
	 */
	private Response.Listener<String> responseListenerCitys() {
		// On status 0, fills the search list from data.Citys, or shows a single "not found" row
		// when the array is empty.
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						JSONObject dataObject = jsonObject
								.getJSONObject("data");
						String citys = dataObject.getString("Citys");
						if (citys != null && !citys.equals("null")) {
							Logger.d("SelectCityActivity-citys->" + citys);

							try {
								ObjectMapper objectMapper = new ObjectMapper();
								cityModels = objectMapper.readValue(citys
										.toString(), CityModel[].class);

								if (cityModels != null && cityModels.length > 0) {
									Logger.d("SelectCityActivity-cityModels->"
											+ cityModels.length);

									// Rebuilds the rows from the new cityModels and makes the list
									// visible.
									updateAdapter();
								} else {
									// Setting cityModels to null makes the item-click guard ignore
									// taps on the placeholder row.
									cityModels = null;

									mData.clear();
									Map<String, String> item = new HashMap<String, String>();
									item.put("cityName",
											getString(R.string.sorry_city_not_found));
									mData.add(item);
									mSimpleAdapter.notifyDataSetChanged();
								}
							} catch (JsonParseException e) {
								e.printStackTrace();
							} catch (JsonMappingException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						break;
					case 1:
						JSONObject errorJsonObject = jsonObject
								.getJSONObject("error");
						String msg = errorJsonObject.getString("msg");
						Util.toastMessage(SelectCityActivity.this, msg,
								Toast.LENGTH_SHORT);
						break;
					case 2:
						Util.toastMessage(SelectCityActivity.this,
								getString(R.string.not_logged),
								Toast.LENGTH_SHORT);
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 更新Adapter
	 */
	private void updateAdapter() {
		// Rebuilds mData in cityModels order, so a list position equals its array index.
		int lengh = cityModels.length;
		mData.clear();
		for (int i = 0; i < lengh; i++) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("cityName", cityModels[i].getCityName());
			mData.add(item);
		}
		mSimpleAdapter.notifyDataSetChanged();
		cityListView.setVisibility(View.VISIBLE);

		// 500 ms after the list is shown, scrolls its content by one pixel.
		cityListView.postDelayed(new Runnable() {
			public void run() {
				cityListView.scrollTo(0, 1);
			}
		}, 500);
	}

	/**
	 * 添加交换之旅目的地和出发地
	 * @param cityId
	 */
	private void requestExchangetravExchangeCityAdd(final int cityId) {
		// Posts the picked city with Userid and the cookie header. For departures, Scity carries
		// the id and Pcity is "-1"; destinations swap them. For example, departure id 12 sends
		// Scity=12 and Pcity=-1.
		String uri = "https://www.swapcity.example/api/exchangetrav/exchangecityadd";
		LoadingStringRequest loadingStringRequest = new LoadingStringRequest(
				Method.POST, uri, responseListenerExchangetravExchangeCity(),
				errorListener(), this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Userid", String.valueOf(uid));

				// Any other type sends only Userid.
				if (type.equals("departure")) {
					params.put("Scity", String.valueOf(cityId));
					params.put("Pcity", "-1");
				} else if (type.equals("destination")) {
					params.put("Scity", "-1");
					params.put("Pcity", String.valueOf(cityId));
				}
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", application.getCookie());
				return headers;
			}
		};

		executeRequest(loadingStringRequest);
	}

	/**
	 * 交换之旅目的地和出发地
	 * 
	 * @return
	 */
	private Response.Listener<String> responseListenerExchangetravExchangeCity() {
		// On status 0, returns selectedCityId and selectedCityName. Every caller sets both fields
		// before sending the add request.
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						setResultHandler(selectedCityId, selectedCityName);
						break;
					case 1:
						JSONObject errorJsonObject = jsonObject
								.getJSONObject("error");
						String msg = errorJsonObject.getString("msg");
						Util.toastMessage(SelectCityActivity.this, msg,
								Toast.LENGTH_SHORT);
						break;
					case 2:
						Util.toastMessage(SelectCityActivity.this,
								getString(R.string.not_logged),
								Toast.LENGTH_SHORT);
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 交换之旅查询
	 */
	private void requestExchangetravExchangeQuery() {
		// Fetches this user's saved exchange cities, sending Userid and the cookie header.
		String uri = "https://www.swapcity.example/api/exchangetrav/exchangecityquery";
		LoadingStringRequest loadingStringRequest = new LoadingStringRequest(
				Method.POST, uri, responseListenerExchangetravExchangeQuery(),
				errorListener(), this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Userid", String.valueOf(uid));
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", application.getCookie());
				return headers;
			}
		};

		executeRequest(loadingStringRequest);
	}

	/**
	 * 交换之旅查询
	 * 
	 * @return
	 */
	private Response.Listener<String> responseListenerExchangetravExchangeQuery() {
		// On status 0, reads FreeStartCity or FreePurposeCity according to type as JSON text, maps
		// it to FreeCityModel[], and hands it to updateCityData.
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						JSONObject dataObject = jsonObject
								.getJSONObject("data");
						String freeCityModel = "";
						if (type.equals("departure")) {
							freeCityModel = dataObject
									.getString("FreeStartCity");
						} else if (type.equals("destination")) {
							freeCityModel = dataObject
									.getString("FreePurposeCity");
						}

						ObjectMapper objectMapper = new ObjectMapper();
						// A JSON null comes back as the text "null" and is skipped, so
						// updateCityData is not called and the flow layout stays as it was.
						if (!freeCityModel.equals("null")) {
							FreeCityModel[] freeCityModels = objectMapper
									.readValue(freeCityModel,
											FreeCityModel[].class);
							Logger.d("SelectCityActivity-freeCityModels->"
									+ freeCityModels.length);

							updateCityData(freeCityModels);
						}
						break;
					case 1:
						JSONObject errorJsonObject = jsonObject
								.getJSONObject("error");
						String msg = errorJsonObject.getString("msg");
						Util.toastMessage(SelectCityActivity.this, msg,
								Toast.LENGTH_SHORT);
						break;
					case 2:
						Util.toastMessage(SelectCityActivity.this,
								getString(R.string.not_logged),
								Toast.LENGTH_SHORT);
						break;
					default:
						break;
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 更新城市数据
	 * @param freeCityModels
	 */
	private void updateCityData(FreeCityModel[] freeCityModels) {
		// temp joins the names already taken, and a name is skipped when it appears anywhere in
		// temp. For example, after "AB" and "CD", temp is "ABCD", so "BC" is skipped.
		String temp = "";
		if (freeCityModels != null && freeCityModels.length > 0) {
			// The flow layout's views are cleared here; freeCityModelList is appended to, not
			// reset.
			cityCustomFlowLayout.removeAllViews();
			int len = freeCityModels.length;
			if (type.equals("departure")) {
				for (int i = 0; i < len; i++) {
					CityModel cityModel = freeCityModels[i].getsCityModel();
					String cityName = cityModel.getCityName();
					if (temp.lastIndexOf(cityName) == -1) {
						temp += cityName;
						freeCityModelList.add(freeCityModels[i]);
					}
				}
			} else if (type.equals("destination")) {
				for (int i = 0; i < len; i++) {
					CityModel cityModel = freeCityModels[i].getpCityModel();
					String cityName = cityModel.getCityName();
					if (temp.lastIndexOf(cityName) == -1) {
						temp += cityName;
						freeCityModelList.add(freeCityModels[i]);
					}
				}
			}
		}
		
		// Runs even for a null or empty array and redraws the layout from freeCityModelList.
		updateCityView();
	}

	/**
	 * 更新城市视图
	 */
	private void updateCityView() {
		// Adds one HotCityTextView per list entry, labelled with the start or end city name
		// according to type.
		int len = freeCityModelList.size();
		Logger.d("SelectCityActivity-freeCityModelList->" + len);
		String cityName = "";
		for (int i = 0; i < len; i++) {
			FreeCityModel model = freeCityModelList.get(i);
			if (type.equals("departure")) {
				CityModel cityModel = model.getsCityModel();
				cityName = cityModel.getCityName();
			} else if (type.equals("destination")) {
				CityModel cityModel = model.getpCityModel();
				cityName = cityModel.getCityName();
			}

			HotCityTextView hotCityTextView = new HotCityTextView(this);
			hotCityTextView.setCityName(cityName);
			cityCustomFlowLayout.addView(hotCityTextView);

			// 点击
			hotCityTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Scans the list for an entry whose name equals the label exactly and returns
					// that city's id and name through setResultHandler.
					HotCityTextView tv = (HotCityTextView) arg0;
					String cityName = tv.getCityName();
					int len = freeCityModelList.size();
					if (len > 0) {
						for (int i = 0; i < len; i++) {
							CityModel cityModel = null;
							if (type.equals("departure")) {
								cityModel = freeCityModelList.get(i)
										.getsCityModel();
								if (cityModel.getCityName().equals(cityName)) {
									setResultHandler(cityModel.getCityId(),
											cityModel.getCityName());
								}
							} else if (type.equals("destination")) {
								cityModel = freeCityModelList.get(i)
										.getpCityModel();
								if (cityModel.getCityName().equals(cityName)) {
									setResultHandler(cityModel.getCityId(),
											cityModel.getCityName());
								}
							}
						}
					}
				}
			});

			// 删除事件
			hotCityTextView
					.setListener(new HotCityTextView.IOnDeleteClickListener() {

						@Override
						public void onDeleteHandler(View view) {
							// Remembers the view so responseListenerExchangetravFreeCity can
							// remove it once the server confirms the delete.
							selectedHotCityTextView = (HotCityTextView) view;

							String cityName = selectedHotCityTextView.getCityName();
							int len = freeCityModelList.size();
							// A delete is sent only while more than one saved city is listed.
							// Otherwise a toast asks the user to keep at least one.
							if (len > 1) {
								for (int i = 0; i < len; i++) {
									CityModel cityModel = null;
									if (type.equals("departure")) {
										cityModel = freeCityModelList.get(i)
												.getsCityModel();
										if (cityModel.getCityName().equals(
												cityName)) {
											// modelId feeds both the delete URL and the response
											// handler, which drops list entries carrying this id.
											modelId = freeCityModelList.get(i).getId();
											requestExchangetravFreeStartCity();
										}
									} else if (type.equals("destination")) {
										cityModel = freeCityModelList.get(i)
												.getpCityModel();
										if (cityModel.getCityName().equals(
												cityName)) {
											modelId = freeCityModelList.get(i).getId();
											requestExchangetravFreePurposeCity();
										}
									}
								}
							} else {
								Util.toastMessage(
										SelectCityActivity.this,
										getString(R.string.please_keep_least_one_swap_city),
										Toast.LENGTH_SHORT);
							}

						}
					});
		}
	}

	/**
	 * 交换之旅出发地删除
	 */
	private void requestExchangetravFreeStartCity() {
		// Sends a DELETE with modelId appended to the path and only the cookie header, so modelId
		// must be set before the call.
		String uri = "https://www.swapcity.example/api/exchangetrav/freestartcity/"
				+ modelId;
		LoadingStringRequest loadingStringRequest = new LoadingStringRequest(
				Method.DELETE, uri,
				responseListenerExchangetravFreeCity(), errorListener(),
				this) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", application.getCookie());
				return headers;
			}
		};

		executeRequest(loadingStringRequest);
	}

	/**
	 * 交换之旅目的地删除
	 */
	private void requestExchangetravFreePurposeCity() {
		// Same as the start-city delete, but against the destination path.
		String uri = "https://www.swapcity.example/api/exchangetrav/freepurposecity/"
				+ modelId;
		LoadingStringRequest loadingStringRequest = new LoadingStringRequest(
				Method.DELETE, uri,
				responseListenerExchangetravFreeCity(), errorListener(),
				this) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", application.getCookie());
				return headers;
			}
		};

		executeRequest(loadingStringRequest);
	}

	/**
	 * Shared reply handler for both deletes. On status 0 it removes the remembered view and every
	 * list entry whose id equals modelId. The loop runs backwards so that removals do not shift
	 * indexes not yet visited.
	 */
	private Response.Listener<String> responseListenerExchangetravFreeCity() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						cityCustomFlowLayout.removeView(selectedHotCityTextView);
						
						int len = freeCityModelList.size();
						for (int i = len - 1; i >= 0; i--) {
							if (modelId == freeCityModelList.get(i).getId()) {
								freeCityModelList.remove(i);
							}
						}
						Logger.d("SelectCityActivity-freeCityModelList->"
								+ String.valueOf(freeCityModelList));
						Logger.d("SelectCityActivity-freeCityModelList->"
								+ freeCityModelList.size());
						break;
					case 1:
						JSONObject errorJsonObject = jsonObject
								.getJSONObject("error");
						String msg = errorJsonObject.getString("msg");
						Util.toastMessage(SelectCityActivity.this, msg,
								Toast.LENGTH_SHORT);
						break;
					case 2:
						Util.toastMessage(SelectCityActivity.this,
								getString(R.string.not_logged),
								Toast.LENGTH_SHORT);
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Every successful pick ends here: the keyboard is hidden, type, cityId and cityName are
	 * packed into a RESULT_OK intent, and the activity finishes.
	 */
	private void setResultHandler(int cityId, String cityName) {
		inputMethodManager.hideSoftInputFromWindow(
				searchEditText.getWindowToken(), 0);

		Intent intent = new Intent();
		intent.putExtra("type", type);
		intent.putExtra("cityId", cityId);
		intent.putExtra("cityName", cityName);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Runs after the base stop handling and hands this activity to cancelAll.
		cancelAll(this);
	}
	
	/**
	 * 是否包含城市名称
	 * @param cityName
	 * @return
	 */
	private boolean containsCityName(String cityName) {
		// Matches when a saved name contains cityName; for example, "Ab" matches a saved "Abc".
		// The first match fills selectedCityId and selectedCityName and returns true. An empty
		// list, or a type other than the two known ones, returns false.
		int len = freeCityModelList.size();
		for (int i = 0; i < len; i++) {
			CityModel cityModel;
			if (type.equals("departure")) {
				cityModel = freeCityModelList.get(i).getsCityModel();
				if (cityModel.getCityName().indexOf(cityName) != -1) {
					selectedCityId = cityModel.getCityId();
					selectedCityName = cityModel.getCityName();
					return true;
				}
			} else if (type.equals("destination")) {
				cityModel = freeCityModelList.get(i).getpCityModel();
				if (cityModel.getCityName().indexOf(cityName) != -1) {
					selectedCityId = cityModel.getCityId();
					selectedCityName = cityModel.getCityName();
					return true;
				}
			}
		}
		return false;
	}
	
}
