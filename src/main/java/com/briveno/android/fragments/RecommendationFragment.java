/*
 * Runs a screen with two parts: a city search box whose text fills a dropdown list of matching
 * cities, and a paged pull-to-refresh list of recommended users fetched from the backend. Typing
 * sends a city lookup on every text change, and the Volley callbacks parse the JSON reply with
 * org.json and map its array to models with Jackson. Picking a city, or pressing search, opens a
 * results activity. The list keeps currentpage and pagecount from the last reply, and the
 * refreshOrLoading flag decides whether a reply replaces the rows or is appended to them.
 */
package com.briveno.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.LoadingStringRequest;
import com.android.volley.toolbox.StringRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.briveno.android.MainApplication;
import com.briveno.android.R;
import com.briveno.android.RecommendReceiverActivity;
import com.briveno.android.SearchResultsActivity;
import com.briveno.android.SwapReservationActivityNew;
import com.briveno.android.adapters.ViewHolder;
import com.briveno.android.managers.RequestManager;
import com.briveno.android.model.BaseUserInfoModel;
import com.briveno.android.model.CityModel;
import com.briveno.android.model.RecommendModel;
import com.briveno.android.utils.BitmapUtil;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.fragment.RoboFragment;

public class RecommendationFragment extends RoboFragment {
	private Activity mActivity;
	private Context mContext;
	private RelativeLayout rootView;
	private EditText searchEditText;
	private ImageView deleteImageView;
	private ListView cityListView;
	private MainApplication application;
	/**
	 * Rows for the city dropdown, one map per row under the key "cityName"; simpleAdapter reads
	 * them by that key.
	 */
	private List<Map<String, String>> mData = new ArrayList<Map<String, String>>();
	private SimpleAdapter simpleAdapter;
	/**
	 * Parallel to mData: updateAdapter fills mData in this array's order, so row position i is
	 * cityModels[i]. It is null when the last lookup found no cities and mData holds only the hint
	 * row.
	 */
	private CityModel cityModels[];
	private PullToRefreshListView mPullToRefreshListView;
	
	/**
	 * Both counters start at 1 and are overwritten from each successful list reply. A pull-up asks
	 * for currentpage + 1 only while that does not pass pagecount.
	 */
	private int currentpage = 1;
	private int pagecount = 1;
	private RecommendModelAdapter recommendModelAdapter;
	private List<RecommendModel> recommendModelList;
	/**
	 * True means the next list reply replaces the rows (pull-down or first load); false means it
	 * is appended (pull-up). It is set before each request is sent.
	 */
	private boolean refreshOrLoading = true;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// The application context is kept for adapters, inflaters and intents, and the Activity
		// for toasts.
		mContext = activity.getApplicationContext();
		application = (MainApplication) activity.getApplication();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d("RecommendationFragment-->onCreateView");
		rootView = (RelativeLayout)inflater.inflate(R.layout.local_service_view_rel, container, false);
		searchEditText = (EditText)rootView.findViewById(R.id.local_service_input_search_edittext);
		deleteImageView = (ImageView)rootView.findViewById(R.id.local_service_delete_imageview);
		cityListView = (ListView)rootView.findViewById(R.id.local_service_serach_city_listview);
		mPullToRefreshListView = (PullToRefreshListView)rootView.findViewById(R.id.local_service_travel_daren_listview);
		// Binds each map's "cityName" value to the row's city-name TextView.
		simpleAdapter = new SimpleAdapter(mContext, mData, R.layout.search_result_list_item_view_lin, new String []{"cityName"}, new int []{R.id.search_result_listview_item_cityname_textview});
		cityListView.setAdapter(simpleAdapter);
		cityListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With real city results, the tapped position indexes cityModels directly. With
				// none, the only row is the nickname hint, and tapping it runs a nickname search
				// with the typed text.
				if(cityModels != null && cityModels.length > 0){
					CityModel cityModel = cityModels[position];
					Intent intent = new Intent(mContext, SearchResultsActivity.class);
					intent.putExtra("nickName", searchEditText.getText().toString());
					intent.putExtra("cityId", cityModel.getCityId());
					intent.putExtra("cityName", cityModel.getCityName());
					startActivity(intent);
					// Clears the search box and hides the dropdown; clearing the text also fires
					// the TextWatcher's empty branch.
					updateView(true);
				}else{
					Intent intent = new Intent(mContext, RecommendReceiverActivity.class);
					intent.putExtra("searchType", "nickName");
					intent.putExtra("content", searchEditText.getText().toString());
					startActivity(intent);
				}
			}
		});
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Accepts either the IME search action or a hardware Enter key; event is null for
				// IME actions, hence the null check.
				if(actionId == EditorInfo.IME_ACTION_SEARCH || 
						(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){//搜索事件
					Logger.d("TextView-->"+v.getText().toString());
					// An empty box still consumes the action (returns true) but starts nothing.
					if(!TextUtils.isEmpty(v.getText().toString())){
						Intent intent = new Intent(mContext, RecommendReceiverActivity.class);
						intent.putExtra("searchType", "nickName");
						intent.putExtra("content", searchEditText.getText().toString());
						startActivity(intent);
					}
					return true;
				}
				return false;
			}
		});
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Empty text clears the dropdown rows at once and hides the delete icon and list
				// 200 ms later.
				if(arg0.length() == 0 || arg0.equals("")){//为空
					mData.clear();
					simpleAdapter.notifyDataSetChanged();
					new Handler().postDelayed(new Runnable(){
						@Override
						public void run() {
							deleteImageView.setVisibility(View.GONE);
							cityListView.setVisibility(View.GONE);
						}
					}, 200);
				}else{//不为空
					deleteImageView.setVisibility(View.VISIBLE);
					String content = arg0.toString();
					Logger.d("content-->"+content);
					// The text is URI-encoded before it is appended to the request path, e.g. "new
					// york" becomes "new%20york". A request is sent on every change, so typing
					// five characters sends five lookups.
					requestCitys(Uri.encode(content));
				}
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		searchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				Logger.d("RecommendationFragment-focus->"+arg1);
				// Writes the focus state to a static field on MainApplication, where any other
				// code can read it.
				MainApplication.focus = arg1;
			}
		});
		deleteImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEditText.setText("");
			}
		});
		
		recommendModelList = new ArrayList<RecommendModel>();
		recommendModelAdapter = new RecommendModelAdapter();
		mPullToRefreshListView.setAdapter(recommendModelAdapter);
		// BOTH enables pull-down (reload page 1) and pull-up (load the next page).
		mPullToRefreshListView.setMode(Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshOrLoading = true;
				requestRecommendList(1);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshOrLoading = false;
				// Example: after a reply with currentpage 3 and pagecount 3, nextpage is 4, so no
				// request is sent; the no-more-data toast shows and the pull indicator is reset.
				int nextpage = currentpage + 1;
				if(nextpage > pagecount){
					Util.toastMessage(mActivity, getString(R.string.no_more_data), Toast.LENGTH_SHORT);
					onRefreshComplete();
				}else{
					requestRecommendList(nextpage);
				}
			}
		});
		requestRecommendList(1);
		return rootView;
	}
	
	/**
	 * Sends a GET for cities matching the encoded text; this request sets no Cookie header, unlike
	 * the list request.
	 */
	private void requestCitys(final String value) {
		StringRequest stringRequest = new StringRequest(Method.GET,
				"http://www.app-backend.example/api/options/citys/"+value,
				responseListenerCitys(), errorListener()) {
			};
		// The fragment is passed with the request, and onStop hands the same fragment to
		// RequestManager.cancelAll.
		RequestManager.addRequest(stringRequest, this);
	}
	
	private Listener<String> responseListenerCitys() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					// Status 0 carries data, 1 carries a server message under error.msg, 2 shows
					// the not-logged toast; other values and JSON errors are ignored apart from a
					// stack trace.
					switch (status) {
					case 0:
						JSONObject dataObject = jsonObject
								.getJSONObject("data");
						JSONArray cityArray = dataObject.getJSONArray("Citys");
						int clength = cityArray.length();
						// No matches: cityModels becomes null and the dropdown shows one hint row
						// suggesting a nickname search, which the item click handler treats as
						// that search.
						if(clength == 0){
							cityModels = null;
							mData.clear();
							Map<String, String> tipMap = new HashMap<String, String>();
							tipMap.put("cityName", getString(R.string.try_the_nickname_search));
							mData.add(tipMap);
							simpleAdapter.notifyDataSetChanged();
							updateView(false);
							break;
						}
						ObjectMapper mapper = new ObjectMapper();
						try {
							// Jackson maps the JSON array to CityModel[]; on a parse or mapping
							// failure the dropdown keeps its previous rows.
							cityModels = mapper.readValue(cityArray.toString(),
									CityModel[].class);
							if (cityModels != null && cityModels.length > 0) {
								updateAdapter();
								updateView(false);
							}
						} catch (JsonParseException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					case 1:
						String msg = jsonObject.getJSONObject("error")
								.getString("msg");
						Util.toastMessage(mActivity, msg, Toast.LENGTH_SHORT);
						break;
					case 2:
						Util.toastMessage(mActivity,
								getString(R.string.not_logged),
								Toast.LENGTH_SHORT);
						break;
					default:
						break;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * Error handler for the city lookup: a message containing "hostname" shows the not-connected
	 * toast, any other message the busy toast, and a null message shows nothing.
	 */
	protected ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				String s = error.getMessage();
				if(s != null){
					if(s.lastIndexOf("hostname") != -1){
						s = getString(R.string.the_network_not_connected);
					}else{
						s = getString(R.string.network_busy);
					}
					Util.toastMessage(mActivity, s, Toast.LENGTH_SHORT);
				}
			}
		};
	}
	
	/**
	 * Error handler for the recommendation list; it always resets the pull indicator first and,
	 * unlike errorListener, shows the busy toast even when the message is null.
	 */
	protected ErrorListener errorListenerRecommendList() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onRefreshComplete();
				String s = error.getMessage();
				if(s != null){
					if(s.lastIndexOf("hostname") != -1){
						s = getString(R.string.the_network_not_connected);
					}else{
						s = getString(R.string.network_busy);
					}
				}else{
					s = getString(R.string.network_busy);
				}
				Util.toastMessage(mActivity, s, Toast.LENGTH_SHORT);
			}
		};
	}
	
	/**
	 * Rebuilds mData from cityModels in the same order, keeping positions aligned for the item
	 * click handler.
	 */
	private void updateAdapter() {
		int lengh = cityModels.length;
		mData.clear();
		for (int i = 0; i < lengh; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("cityName", cityModels[i].getCityName());
			mData.add(map);
		}
		simpleAdapter.notifyDataSetChanged();
	}
	
	/**
	 * true hides the dropdown and clears the box (used after a city is picked); false shows the
	 * list and, after 500 ms, scrolls its content by one pixel.
	 */
	private void updateView(boolean bool){
		if(bool){
			searchEditText.setText("");
			deleteImageView.setVisibility(View.GONE);
			cityListView.setVisibility(View.GONE);
		}else{
			cityListView.setVisibility(View.VISIBLE);
			cityListView.postDelayed(new Runnable(){
				@Override
				public void run() {
					cityListView.scrollTo(0, 1);
				}
			}, 500);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Logger.d("RecommendationFragment-->onResume");
		MobclickAgent.onPageStart("RecommendationFragment"); 
		// Clearing the text on every resume goes through the TextWatcher, so the dropdown is
		// emptied and hidden as well.
		searchEditText.setText("");
		searchEditText.setHint(R.string.select_the_search_term);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RecommendationFragment");
	}
	

	/**
	 * Loads one page of recommendations; the page number is appended to the path, e.g. page 2
	 * requests ".../list/2".
	 */
	private void requestRecommendList(final int page){
		LoadingStringRequest request = new LoadingStringRequest(Method.GET, "https://www.app-backend.example/api/recommend/list/"+page, responseListenerRecommendList(), errorListenerRecommendList(), mActivity){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headerParams = new HashMap<String, String>();
				// getHeaders is called when Volley builds the request, so the cookie is read from
				// the application at send time, not when the fragment was created.
				headerParams.put("Cookie", application.getCookie());
				return headerParams;
			}
		};
		RequestManager.addRequest(request, RecommendationFragment.this);
	}
	
	private Listener<String> responseListenerRecommendList() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The pull indicator is reset on every reply, including error statuses and
				// unparseable bodies.
				onRefreshComplete();
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						JSONObject dataObject = jsonObject.getJSONObject("data");
						// Page counters come from the server, not from the page that was
						// requested.
						currentpage = dataObject.getInt("currentpage");
						pagecount = dataObject.getInt("pagecount");
						Logger.d("currentpage/pagecount-->"+currentpage+"/"+pagecount);
						JSONArray travelDarens = dataObject.getJSONArray("Recommends");
						// An empty page is passed on as a zero-length array so a refresh still
						// clears the old rows.
						if (travelDarens != null && travelDarens.length() == 0) {
							updateData(new RecommendModel[0]);
							break;
						}
						ObjectMapper mapper = new ObjectMapper();
						try {
							RecommendModel[] arrayDaren = mapper.readValue(
									travelDarens.toString(),RecommendModel[].class);
							if (arrayDaren != null && arrayDaren.length > 0) {
								updateData(arrayDaren);
							}
						} catch (JsonParseException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					case 1:
						String msg = jsonObject.getJSONObject("error")
								.getString("msg");
						Util.toastMessage(mActivity, msg, Toast.LENGTH_SHORT);
						break;
					case 2:
						Util.toastMessage(mActivity,
								getString(R.string.not_logged),
								Toast.LENGTH_SHORT);
						break;
					default:
						break;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * Example: after page 1 with 10 rows, a pull-up (refreshOrLoading false) returning 10 more
	 * leaves 20 rows; a pull-down returning 10 leaves 10.
	 */
	private void updateData(RecommendModel[] array){
		if(refreshOrLoading){
			recommendModelList.clear();
		}
		int len = array.length;
		for(int i=0; i<len; ++i){
			recommendModelList.add(array[i]);
		}
		recommendModelAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Renders recommendationList rows; the list is read directly, so changes must be followed by
	 * notifyDataSetChanged, as updateData does.
	 */
	class RecommendModelAdapter extends BaseAdapter{
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		
		@Override
		public int getCount() {
			return recommendModelList.size();
		}

		@Override
		public RecommendModel getItem(int position) {
			return recommendModelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused; only a null convertView inflates a new layout.
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.recommended_daren_listview_item_rel, parent, false);
			}
			ImageView recommend_imageView = ViewHolder.get(convertView, R.id.recommended_daren_item_imageview);
			CircleImageView recommend_avatar_imageview = ViewHolder.get(convertView, R.id.recommended_daren_item_avatar_imageview);
			TextView nameTextView =ViewHolder.get(convertView, R.id.recommended_daren_item_nickname_textview);
			final TextView citynameTextView =ViewHolder.get(convertView, R.id.recommended_daren_item_cityname_textview);
			
			RecommendModel model = recommendModelList.get(position);
			final BaseUserInfoModel userInfoModel = model.getUserInfo();
			if(userInfoModel != null){
				nameTextView.setText(userInfoModel.getNickName());
				String sex = userInfoModel.getGender();
				String genderString = Util.getSexValue(mContext, sex);
				// The gender icon is chosen by comparing the localized string from
				// Util.getSexValue with the male and female resources; any other value removes the
				// icon.
				if(getString(R.string.male).equals(genderString)){
					Drawable drawable= getResources().getDrawable(R.drawable.male_icon_small);
					nameTextView.setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);
				}else if(getString(R.string.female).equals(genderString)){
					Drawable drawable= getResources().getDrawable(R.drawable.female_icon_small);
					nameTextView.setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);
				}else{
					nameTextView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
				}
				String avatar = userInfoModel.getAvatar();
				ImageLoader.getInstance().displayImage(avatar, recommend_avatar_imageview, MainApplication.avatarOptions, animateFirstListener);
				CityModel cityModel = userInfoModel.getCityModel();
				if(cityModel != null){
					String cityString = cityModel.getCityName();
					citynameTextView.setText(cityString);
				}else{
					citynameTextView.setText("");
				}
			}
			
			String[] photos = model.getPhotos();
			if(photos != null){
				int len = photos.length;
				if(len > 0){
					// Only the first photo is shown; an empty or null photo array falls back to
					// the bundled default image, decoded for a 400 by 300 target.
					ImageLoader.getInstance().displayImage(photos[0], recommend_imageView, MainApplication.defaultOptions, animateFirstListener);
				}else{
					recommend_imageView.setImageBitmap(BitmapUtil.decodeSampledBitmapFromResource(getResources(), R.drawable.default400, 400, 300));
				}
			}else{
				recommend_imageView.setImageBitmap(BitmapUtil.decodeSampledBitmapFromResource(getResources(), R.drawable.default400, 400, 300));
			}
			
			// Both the photo and the avatar open the same user page by uid, and do nothing when
			// the row has no user info.
			recommend_imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(userInfoModel == null){
						return;
					}
					Intent intent = new Intent(mContext, SwapReservationActivityNew.class);
					intent.putExtra("type", "unknown");
					intent.putExtra("uid", userInfoModel.getUid());
					startActivity(intent);
				}
			});
			
			recommend_avatar_imageview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(userInfoModel == null){
						return;
					}
					Intent intent = new Intent(mContext, SwapReservationActivityNew.class);
					intent.putExtra("type", "unknown");
					intent.putExtra("uid", userInfoModel.getUid());
					startActivity(intent);
				}
			});
			return convertView;
		}
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Logger.d("RecommendationFragment-->onStop");
		// Cancels every pending request tagged with this fragment, so no reply arrives once the
		// screen has stopped.
		RequestManager.cancelAll(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// displayedImages is static and shared by every instance; clearing it here lets the
		// fade-in play again the next time images load.
		AnimateFirstDisplayListener.displayedImages.clear();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	/**
	 * The pull indicator is reset 500 ms after the call, not at once, on a Handler created on the
	 * calling thread.
	 */
	private void onRefreshComplete(){
		new Handler().postDelayed(new Runnable(){
			public void run() {
				mPullToRefreshListView.onRefreshComplete();
			}
		}, 500);
	}
	
	/**
	 * Fades an image in only the first time its URI finishes loading; later loads of the same URI,
	 * for example in a recycled row, show it without animation.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * A synchronized list, because the set of shown URIs is static and shared across adapters.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// contains is a linear scan of the list, so its cost grows with the number of
				// distinct images shown since the last onDestroy.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
