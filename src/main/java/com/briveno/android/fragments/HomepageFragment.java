/*
 * Builds the home screen: a rotating banner of activities fetched from the recommend endpoint, a
 * search box that looks up matching cities as the user types, and tiles that open the local
 * service, free exchange and travels screens. Search results flow from requestCitys through
 * responseListenerCitys into cityModels and mData, which back the dropdown list by position.
 * Banner taps index activityModels, filled by responseListenerActivity in the same order as the
 * banner images. All requests are tagged with this fragment and cancelled in onStop. onResume can
 * also show a share popup three seconds later when showShareSign is set.
 */
package com.briveno.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.allthelucky.common.view.AutoImageIndicatorView;
import com.allthelucky.common.view.ImageIndicatorView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.LoadingStringRequest;
import com.android.volley.toolbox.StringRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.briveno.android.FreeExchangeActivity;
import com.briveno.android.LoginActivity;
import com.briveno.android.MainApplication;
import com.briveno.android.WebViewActivity;
import com.briveno.android.R;
import com.briveno.android.RecommendReceiverActivity;
import com.briveno.android.SearchResultsActivity;
import com.briveno.android.TravelsActivity;
import com.briveno.android.events.CustomEvent;
import com.briveno.android.managers.RequestManager;
import com.briveno.android.model.ActivityModel;
import com.briveno.android.model.ApplicationModel;
import com.briveno.android.model.CityModel;
import com.briveno.android.popupwindows.SharePopupWindow;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.fragment.RoboFragment;

/**
 * 首页
 * 
 */
public class HomepageFragment extends RoboFragment{

	/**
	 * Application context, used for intents and system services; mActivity is kept separately so
	 * startActivityForResult delivers results to the hosting activity.
	 */
	private Context mContext;
	private Activity mActivity;

	/**
	 * Source of the login cookie and of the current ApplicationModel, which is re-read in onResume
	 * and on every tile click.
	 */
	private MainApplication application;
	private ApplicationModel applicationModel;

	//列表
	private List<Map<String, String>> mData = new ArrayList<Map<String,String>>();
	/**
	 * Binds each map's "cityName" entry to the row's text view, so rows are always rebuilt by
	 * editing mData and calling notifyDataSetChanged.
	 */
	private SimpleAdapter simpleAdapter;

	/**
	 * Holds the last city search result in the same order as mData rows, or null when the search
	 * found no cities and the list shows a single nickname-search hint row instead.
	 */
	private CityModel[] cityModels;

	private PullToRefreshScrollView mPullToRefreshScrollView;

	private RelativeLayout containerLayout;//页面主体

	private AutoImageIndicatorView autoImageIndicatorView;

	private EditText searchEditText;

	private ImageView deleteImageView;

	private ListView cityListView;

	private LinearLayout localServiceLayout;

	private LinearLayout freeExchangeLayout;

	private LinearLayout findLayout;

	private InputMethodManager inputMethodManager;

	private RelativeLayout rootView;

	//活动
	private ActivityModel[] activityModels;

	/**
	 * Caches the activity, its application context and the application before onCreateView runs,
	 * which relies on mContext being set.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		mContext = activity.getApplicationContext();
		application = (MainApplication) activity.getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d("HomepageFragment-->onCreateView");

		//获取输入法管理器
		inputMethodManager = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		rootView = (RelativeLayout) inflater.inflate(
				R.layout.homepage_view_rel_new,
				container, false);

		containerLayout = (RelativeLayout) rootView.findViewById(R.id.homepage_rootview_rel);

		searchEditText = (EditText) rootView.findViewById(R.id.homepage_input_search_edittext);

		deleteImageView = (ImageView) rootView.findViewById(R.id.homepage_delete_imageview);
	
		cityListView = (ListView) rootView.findViewById(R.id.homepage_serach_city_listview);
		// The adapter keeps a reference to mData itself, so mData must be cleared and refilled in
		// place rather than replaced.
		simpleAdapter = new SimpleAdapter(mContext, mData, R.layout.search_result_list_item_view_lin, new String[] { "cityName" }, new int[] { R.id.search_result_listview_item_cityname_textview});
		cityListView.setAdapter(simpleAdapter);
		// A city row opens the search results for that city; when cityModels is null the only row
		// is the hint, and tapping it searches users by the typed text as a nickname.
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Logger.d("position-->"+position);
				if (cityModels != null && cityModels.length > 0) {
					CityModel cityModel = cityModels[position];//选择的城市
					Intent intent = new Intent(mContext, SearchResultsActivity.class);
					intent.putExtra("cityName", cityModel.getCityName());
					startActivity(intent);
				}else {//按昵称搜索
					Intent intent = new Intent(mContext, RecommendReceiverActivity.class);
					intent.putExtra("searchType", "nickName");
					intent.putExtra("content", searchEditText.getText().toString());
					startActivity(intent);
				}
				// Clearing the text also fires the text watcher's empty branch, which empties
				// mData and hides the list.
				updateView(true);//更新输入框
			}
		});

		//输入框监听
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isSolve = false;
				// Covers both the keyboard's search action and a hardware Enter key; the event is
				// null for plain IME actions, hence the null check.
				if (actionId == EditorInfo.IME_ACTION_SEARCH||(event!=null &&event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {//如果是查找 或者 回车键被点击
					String searchContent = v.getText().toString();
					Logger.d("TextView-->"+searchContent);
					if (!TextUtils.isEmpty(searchContent)) {//按昵称搜索
						Intent intent = new Intent(mContext, RecommendReceiverActivity.class);
						intent.putExtra("searchType", "nickName");
						intent.putExtra("content", searchContent);
						startActivity(intent);
						updateView(true);//更新输入框
					}
					// The action is reported as handled even when the box is empty, so the empty
					// case does nothing but still consumes the key.
					isSolve = true;
				}
				return isSolve;
			}
		});

		//输入框内容变化监听事件
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every non-empty change starts a new city request with the text URL-encoded, so
				// typing "new york" requests ".../citys/new%20york".
				if (s.length()!=0&&!s.equals("")) {
					deleteImageView.setVisibility(View.VISIBLE);
					String content = s.toString();
					Logger.d("content-->"+content);
					//请求城市数据
					requestCitys(Uri.encode(content));
				}else {
					// Rows are cleared at once, but the delete button and list are hidden 200 ms
					// later on the main thread.
					mData.clear();
					simpleAdapter.notifyDataSetChanged();
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							deleteImageView.setVisibility(View.GONE);//隐藏删除按钮
							cityListView.setVisibility(View.GONE);//隐藏列表
						}
					}, 200);

				}
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		//输入框的获取焦点监听事件
		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Logger.d("HomepageFragment-focus->"+hasFocus);
				// Publishes the focus state through a static field of MainApplication, visible to
				// other screens.
				MainApplication.focus = hasFocus;//页面获取焦点
			}
		});

		//删除按钮(清空输入框)
		deleteImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateView(true);
			}
		});

		//自动轮播控件
		autoImageIndicatorView = (AutoImageIndicatorView) rootView.findViewById(R.id.homepage_auto_indicate_view);
		localServiceLayout = (LinearLayout) rootView.findViewById(R.id.homepage_local_service_container_lin);

		freeExchangeLayout = (LinearLayout) rootView.findViewById(R.id.homepage_free_exchange_container_lin);

		findLayout = (LinearLayout) rootView.findViewById(R.id.homepage_find_container_lin);

		// Turns on automatic rotation of the banner images.
		autoImageIndicatorView.setBroadcastEnable(true);//设置是否允许广播
		autoImageIndicatorView.setBroadcastTimeIntevel(500, 500);
		autoImageIndicatorView.requestLayout();

		//点击监听事件
		autoImageIndicatorView.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {
			@Override
			public void OnItemClick(View view, int position) {
				// The position matches an index of activityModels because the banner was built
				// from its image URLs in array order.
				ActivityModel model = activityModels[position];
				String url = model.getWebUrl();
				// Invite pages get an invite query: a guest without a cookie gets
				// "?invite=noinvite", a logged-in user with idcode 12345 gets "?invite=12345", and
				// if no ApplicationModel is present the URL is left unchanged.
				if (url.lastIndexOf("invite")!=-1) {
					if (TextUtils.isEmpty(application.getCookie())) {
						url += "?invite=noinvite";
					}else {
						ApplicationModel applicationModel = application.getApplicationModel();
						if (applicationModel != null) {
							url += "?invite="+applicationModel.getIdcode();
						}
					}
				}
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("isVerification", false);
				intent.putExtra("name", getString(R.string.activities_details));
				intent.putExtra("url", url);
				// Request codes 304, 290, 306 and 291 are started from the activity, so their
				// results reach the activity's onActivityResult, not this fragment.
				mActivity.startActivityForResult(intent, 304);
			}
		});

		//下拉刷新
		mPullToRefreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.homepage_scrollview);
		mPullToRefreshScrollView.setTextContainerVisibility();
		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Pull-down only refetches while activities are still missing; otherwise it just
				// ends the refresh indicator after the 500 ms delay.
				if (activityModels != null) {
					onRefreshComplete();
				}else {
					requestActivity();
				}

			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			}
		});

		//请求活动
		requestActivity();

		/******************** 设置监听事件 *****************/

		containerLayout.setOnClickListener(onClickListener);//主体布局
		localServiceLayout.setOnClickListener(onClickListener);
		freeExchangeLayout.setOnClickListener(onClickListener);
		findLayout.setOnClickListener(onClickListener);


		return rootView;
	}


	/**
	 * 点击监听
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tile cases for local service and free exchange differ only in the event type and
			// the "type" extra.
			Intent intent = null;
			CustomEvent customEvent = null;
			switch (v.getId()) {
			case R.id.homepage_rootview_rel://主体布局(收起输入法)
				Logger.d("HomepageFragment-->inputMethodManager");
				inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				break;
			case R.id.homepage_local_service_container_lin://本地服务
				applicationModel = application.getApplicationModel();
				// A user counts as a guest when there is no cookie or memberFlag is 1; guests get
				// a CustomEvent posted on the default EventBus for a subscriber to handle, others
				// open FreeExchangeActivity.
				if (TextUtils.isEmpty(application.getCookie())||applicationModel.getMemberFlag() == 1) {//游客
					customEvent = new CustomEvent();
					customEvent.type = "show_local_service";
					customEvent.jsonObject = new JSONObject();
					EventBus.getDefault().post(customEvent);
				}else {//非游客
					intent = new Intent(mContext, FreeExchangeActivity.class);//打开发布本地服务页面
					// Focus is cleared before leaving, which also updates MainApplication.focus
					// through the focus listener.
					searchEditText.clearFocus();//清除焦点
					intent.putExtra("type", "local_service");
					mActivity.startActivityForResult(intent, 290);
				}
				break;
			case R.id.homepage_free_exchange_container_lin://免费交换
				applicationModel = application.getApplicationModel();
				if (TextUtils.isEmpty(application.getCookie())||applicationModel.getMemberFlag() == 1) {//游客
					customEvent = new CustomEvent();
					customEvent.type = "show_exchange_ring";
					customEvent.jsonObject = new JSONObject();
					EventBus.getDefault().post(customEvent);
				}else {//非游客
					intent = new Intent(mContext, FreeExchangeActivity.class);//打开发布免费交换页面
					searchEditText.clearFocus();//清除焦点
					intent.putExtra("type", "free_exchange");
					mActivity.startActivityForResult(intent, 290);
				}
				break;
			case R.id.homepage_find_container_lin://发现
				// The travels screen is opened for all types with request code 306.
				intent = new Intent(mActivity, TravelsActivity.class);
				intent.putExtra("type", "all");//全部
				mActivity.startActivityForResult(intent, 306);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Created lazily on first use, reused afterwards, and dismissed and dropped in onDestroyView.
	 */
	private SharePopupWindow sharePopupWindow;
	/**
	 * nickName and idcode are copied from the ApplicationModel in onResume and only used to build
	 * the share text.
	 */
	private String nickName = "";
	private int idcode = 0;

	/**
	 * 显示分享菜单栏
	 */
	public void showSharePopupWindow() {
		if (sharePopupWindow==null) {
			sharePopupWindow = new SharePopupWindow(mActivity, getString(R.string.invite_friends));
		}
		sharePopupWindow.setShareTitle(getString(R.string.friends_share_title, nickName));
		// An idcode of 0 is treated as having no invite code, so the text without a code is used.
		if (idcode != 0) {
			sharePopupWindow.setShareContent(getString(R.string.friends_share_content2, idcode));
		}else {//不显示邀请码
			sharePopupWindow.setShareContent(getString(R.string.friends_share_content1));
		}
		sharePopupWindow.setShareLinkUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.briveno.android");
		sharePopupWindow.showAtLocation(containerLayout, Gravity.CENTER, 0, 0);
	}

	/**
	 * 下拉刷新完成
	 */
	private void onRefreshComplete() {
		// The indicator is ended after a 500 ms delay, both after a response and on the no-refetch
		// pull.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshScrollView.onRefreshComplete();
			}
		}, 500);
	}

	/**
	 * 请求城市列表
	 * @param cityName
	 */
	private void requestCitys(String cityName) {
		// Responses go to responseListenerCitys and failures to errorListener; the fragment is the
		// tag that onStop cancels by.
		StringRequest request = new StringRequest(Method.GET, "http://www.tripswap.example/api/options/citys/" +cityName, responseListenerCitys(), errorListener()) {
		};
		RequestManager.addRequest(request, this);
	}

	private Response.Listener<String> responseListenerCitys() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Status 0 is success, 1 carries an error object whose msg is toasted, 2 means
					// not logged in, and any other value is ignored.
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0://成功
						JSONObject dataJSONObject = jsonObject.getJSONObject("data");
						String citys = dataJSONObject.getString("Citys");//城市集合
						// org.json returns the text "null" for a JSON null, so that string is
						// excluded along with a Java null.
						if (citys != null && !citys.equals("null")) {
							Logger.d("SelectCityActivity-citys->"+citys);

							try {
								ObjectMapper objectMapper = new ObjectMapper();
								cityModels = objectMapper.readValue(citys.toString(), CityModel[].class);

								if (cityModels != null && cityModels.length > 0) {
									Logger.d("SelectCityActivity-cityModels->"+cityModels.length);
									updateAdapter();
									updateView(false);//更新输入框

								}else {
									cityModels = null;
									mData.clear();
									HashMap<String, String> item = new HashMap<String, String>();
									item.put("cityName", getString(R.string.try_the_nickname_search));
									mData.add(item);
									simpleAdapter.notifyDataSetChanged();//更新列表
									updateView(false);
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
					case 1://参数错误
						JSONObject errorObject = jsonObject.getJSONObject("error");
						String errorMessage = errorObject.getString("msg");
						Util.toastMessage(mActivity, errorMessage, Toast.LENGTH_SHORT);
						break;
					case 2:
						Util.toastMessage(mActivity, getString(R.string.not_logged), Toast.LENGTH_SHORT);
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
	 * 出错监听
	 * @return
	 */
	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A message containing "hostname" is shown as "network not connected"; any other
				// message, or none, is shown as "network busy".
				String errorMessage = error.getMessage();
				if (errorMessage != null) {
					if (errorMessage.lastIndexOf("hostname")!=-1) {
						errorMessage = getString(R.string.the_network_not_connected);
					}else {
						errorMessage = getString(R.string.network_busy);
					}
				}else {
					errorMessage = getString(R.string.network_busy);
				}
				Util.toastMessage(mActivity, errorMessage, Toast.LENGTH_SHORT);
			}
		};
	}

	/**
	 * 出错监听
	 * @return
	 */
	private Response.ErrorListener errorListenerActivity() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Same mapping as errorListener, but first ends the pull-to-refresh indicator so
				// it does not stay open after a failed load.
				onRefreshComplete();
				String errorMessage = error.getMessage();
				if (errorMessage != null) {
					if (errorMessage.lastIndexOf("hostname")!=-1) {
						errorMessage = getString(R.string.the_network_not_connected);
					}else {
						errorMessage = getString(R.string.network_busy);
					}
				}else {
					errorMessage = getString(R.string.network_busy);
				}
				Util.toastMessage(mActivity, errorMessage, Toast.LENGTH_SHORT);
			}
		};
	}

	/**
	 * 更新适配器
	 */
	private void updateAdapter() {
		// Rebuilds mData in cityModels order so a clicked row's position is the index into
		// cityModels.
		int lengh = cityModels.length;
		mData.clear();
		for (int i = 0; i < lengh; i++) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("cityName", cityModels[i].getCityName());
			mData.add(item);
		}
		simpleAdapter.notifyDataSetChanged();//更新列表
	}

	/**
	 * 更新输入框和城市列表
	 * @param isInitData true 清空输入框并隐藏列表, false 显示列表
	 */
	private void updateView(boolean isInitData) {
		// true resets the search UI: clearing the text fires the watcher's empty branch, and the
		// button, list and keyboard are hidden; false shows the list and scrolls it to y = 1 after
		// 500 ms.
		if (isInitData) {//是否初始化
			searchEditText.setText("");
			deleteImageView.setVisibility(View.GONE);//隐藏删除按钮
			cityListView.setVisibility(View.GONE);//隐藏列表
			inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

		}else {
			cityListView.setVisibility(View.VISIBLE);//显示列表
			cityListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					cityListView.scrollTo(0, 1);//点击时滚动
				}
			}, 500);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.d("HomepageFragment-->onResume");
		// Paired with onPageEnd in onPause for Umeng page analytics.
		MobclickAgent.onPageStart("HomepageFragment");
		/**更新输入框*/
		searchEditText.setText("");
		searchEditText.setHint(R.string.select_the_search_term);//设置提示文字
		/**更新用户*/
		applicationModel = application.getApplicationModel();
		if (applicationModel != null) {
			if (applicationModel.getNick() != null) {
				nickName = applicationModel.getNick();
			}
			idcode = applicationModel.getIdcode();
		}
		//显示首页分享
		if (showShareSign) {
			shareHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (TextUtils.isEmpty(application.getCookie())) {
						Util.toastMessage(mActivity, getString(R.string.not_logged), Toast.LENGTH_SHORT);//提示登录
						//打开登录页面
						Intent intent = new Intent(mContext, LoginActivity.class);
						intent.putExtra("type", "other");//从其他页面进入登录页面
						mActivity.startActivityForResult(intent, 291);
					}else {
						showSharePopupWindow();
					}
					showShareSign = false;
				}
			}, 3000);
		}
	}

	//是否在onResume时显示分享
	public boolean showShareSign = false;
	//延时显示分享，onPause时取消，onResume时重新开始
	private Handler shareHandler = new Handler();

	@Override
	public void onStart() {
		super.onStart();
		Logger.d("HomepageFragment-->onStart");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HomepageFragment");
		// Drops the pending share runnable; because the flag is only reset when that runnable
		// runs, pausing within the three seconds leaves it set and the next onResume schedules it
		// again.
		shareHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.d("HomepageFragment-->onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Logger.d("HomepageFragment-->onDestroyView");
		// Stops the banner and removes the popup together with the view hierarchy;
		// showSharePopupWindow recreates the popup when needed.
		if (autoImageIndicatorView != null) {
			autoImageIndicatorView.onDestroyView();
		}
		if (sharePopupWindow != null) {
			sharePopupWindow.dismiss();
			sharePopupWindow = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Logger.d("HomepageFragment-->onDetach");
	}

	/**
	 * 请求活动
	 */
	private void requestActivity() {
		// Unlike the city request, this one is built with the activity and sends the login cookie
		// as a Cookie header.
		LoadingStringRequest request = new LoadingStringRequest(Method.GET, "https://www.tripswap.example/api/recommend/activity", responseListenerActivity(), errorListenerActivity(), mActivity) {
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Cookie", application.getCookie());
				return map;
			}
		};
		RequestManager.addRequest(request, this);
	}

	private Response.Listener<String> responseListenerActivity() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// The refresh indicator is ended on every response, whatever its status.
				onRefreshComplete();
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0://成功
						JSONObject dataJSONObject = jsonObject.getJSONObject("data");
						String activitys = dataJSONObject.getString("Activitys");//活动
						// An empty string leaves activityModels and the banner unchanged.
						if (activitys != null&&!TextUtils.isEmpty(activitys)) {
							try {
								ObjectMapper objectMapper = new ObjectMapper();
								activityModels = objectMapper.readValue(activitys, ActivityModel[].class);
								//设置图片url
								int length = activityModels.length;
								List<String> imageUrls = new ArrayList<String>();
								for (int i = 0; i < length; i++) {
									imageUrls.add(activityModels[i].getImgUrl());
								}
								// Rebuilds the banner pages from the URLs, then shows it starting
								// at the first item.
								autoImageIndicatorView.setupLayoutByImageUrl(imageUrls, true);
								autoImageIndicatorView.show(false);
								autoImageIndicatorView.setCurrentItem(0);
							} catch (JsonParseException e) {
								e.printStackTrace();
							} catch (JsonMappingException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						break;
					case 1://参数错误
						JSONObject errorObject = jsonObject.getJSONObject("error");
						String errorMessage = errorObject.getString("msg");
						Util.toastMessage(mActivity, errorMessage, Toast.LENGTH_SHORT);
						break;
					case 2:
						Util.toastMessage(mActivity, getString(R.string.not_logged), Toast.LENGTH_SHORT);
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

	@Override
	public void onStop() {
		super.onStop();
		Logger.d("HomepageFragment-->onStop");
		// Cancels every request tagged with this fragment; Volley does not deliver responses for
		// cancelled requests, so no callback runs after stop.
		RequestManager.cancelAll(this);
	}

	/**
	 * 请求数据
	 */
	public void requestData() {
		// Public entry for callers; it loads activities only while none have been loaded yet.
		if (activityModels == null) {
			requestActivity();
		}
	}
}
