/*
 * Shows a paged list of travel notes from the server, either everyone's (uid "all") or the
 * signed-in user's own, with pull-down refresh and pull-up paging. requestTrackList posts uid and
 * page, and its listener parses the reply with Jackson into TravelTrackModel arrays. updateData
 * then replaces or appends rows depending on refreshOrLoading. Adapter callbacks store the row
 * index in mPosition before a like, delete or detail screen starts, and the matching response or
 * onActivityResult reads it back to change that row. The back button returns RESULT_OK when a
 * login or a like/comment change happened here.
 */
package com.briveno.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.LoadingStringRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briveno.android.adapters.TravelTrackModelAdapter;
import com.briveno.android.alertdialog.CustomAlertDialog;
import com.briveno.android.model.ApplicationModel;
import com.briveno.android.model.TravelTrackModel;
import com.briveno.android.popupwindows.SharePopupWindow;
import com.briveno.android.popupwindows.TravelsGuidePopupWindow;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * Uses the injected views, the application's cookie and the network helpers (executeRequest,
 * cancelAll, errorListener) inherited from BaseActivity.
 */
public class TravelsActivity extends BaseActivity {

	private static final String TAG = "TravelsActivity";

	@InjectView(R.id.travel_notes_pull_refresh_listview)
	private PullToRefreshListView mPullToRefreshListView;

	@InjectView(R.id.travels_back_imageview)
	private ImageView backImageView;

	@InjectView(R.id.travel_note_add_imageview)
	private ImageView addImageView;

	@InjectView(R.id.tour_travel_radiogroup)
	private RadioGroup radioGroup;

	@InjectView(R.id.tour_travel_tour_pal_blogs_button)
	private RadioButton tourTravelButton;

	@InjectView(R.id.tour_travel_my_travelogue_button)
	private RadioButton myTravelogueButton;

	@InjectView(R.id.travels_rootview_lin)
	private LinearLayout rootView;

	private LinearLayout.LayoutParams linLayoutParams;

	private TravelTrackModelAdapter mAdapter;

	/**
	 * The adapter holds this same list, so rows are changed in place (clear, add, remove) and then
	 * notifyDataSetChanged is called.
	 */
	private List<TravelTrackModel> mTravelTrackModels;

	private ApplicationModel applicationModel;

	private ListView mListView;

	/**
	 * Set from the server's currentpage in the list reply; a pull-up adds one before requesting,
	 * and a failed load takes it back.
	 */
	private int currentpage = 1;

	private int pagecount = 1;

	/**
	 * True means the next list result replaces the rows (refresh); false means it is appended
	 * (load more).
	 */
	private boolean refreshOrLoading = true;
	
	/**
	 * Sent as the uid form field: "all" asks for everyone's notes, otherwise the user's uid as
	 * text. It also decides isSelf for the detail screen.
	 */
	private String uid = "all";

	/**
	 * Adapter index of the row last liked, deleted or opened; one slot, so each new action
	 * overwrites it before its reply is read.
	 */
	private int mPosition = -1;

	/**
	 * Either this or updateState makes the back button return RESULT_OK.
	 */
	private boolean loginSuccess = false;

	private SharePopupWindow sharePopupWindow;

	private boolean updateState = false;
	
	private TravelsGuidePopupWindow travelsGuidePopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG + "-->onCreateView");
		setContentView(R.layout.tour_travel_view_lin);

		// The inner ListView is kept for getChildAt lookups when a single row's counts are
		// updated.
		mListView = mPullToRefreshListView.getRefreshableView();
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tour_travel_tour_pal_blogs_button:
					mAdapter.setSelf(false);
					uid = "all";
					break;
				case R.id.tour_travel_my_travelogue_button:
					// Without a cookie the login screen opens under request code 291 and the
					// method returns without reloading; onActivityResult then either shows own
					// notes or checks the other button.
					if (TextUtils.isEmpty(application.getCookie())) {
						Intent intent = new Intent(mContext, LoginActivity.class);
						intent.putExtra("type", "other");
						startActivityForResult(intent, 291);
						return;
					} else {
						uid = String.valueOf(applicationModel.getUid());
						mAdapter.setSelf(true);
					}
					break;
				}
				// Reloads page 1 only with a cookie; choosing the first tab while logged out
				// changes uid but fetches nothing.
				if (!TextUtils.isEmpty(application.getCookie())) {
					refreshOrLoading = true;
					requestTrackList(1);
				}
			}
		});

		mTravelTrackModels = new ArrayList<TravelTrackModel>();
		mAdapter = new TravelTrackModelAdapter(this, mTravelTrackModels);
		mPullToRefreshListView.setAdapter(mAdapter);

		// 设置加载模式
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				String label = DateUtils.formatDateTime(TravelsActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);

				refreshOrLoading = true;
				requestTrackList(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉加载更多
				refreshOrLoading = false;
				// The page is raised before the check. Example: currentpage 3 and pagecount 3
				// gives 4, which is above 3, so no request is sent.
				currentpage += 1;
				if (currentpage > pagecount) {
					Util.toastMessage(TravelsActivity.this, getString(R.string.no_more_data), Toast.LENGTH_SHORT);
					// No reply will arrive to end the pull-up indicator, so it is ended here.
					onRefreshComplete();
					return;
				}
				requestTrackList(currentpage);
			}
		});

		linLayoutParams = (android.widget.LinearLayout.LayoutParams) mPullToRefreshListView.getLayoutParams();
		mPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		mAdapter.setmCallBack(new TravelTrackModelAdapter.ICallBack() {

			@Override
			public void showUserInfo(int userId) {
				// 用户信息
				Intent intent = new Intent(TravelsActivity.this, SwapReservationActivityNew.class);
				intent.putExtra("type", "unknown");
				intent.putExtra("uid", userId);
				startActivity(intent);
			}

			@Override
			public void share(TravelTrackModel model) {
				// 彈出分享窗口
				if (sharePopupWindow == null) {
					sharePopupWindow = new SharePopupWindow(TravelsActivity.this, getString(R.string.shared));
				}
				sharePopupWindow.setShareTitle(getString(R.string.qq_share_travels_title));
				sharePopupWindow.setShareContent(model.getContent());
				sharePopupWindow.setShareLinkUrl("http://www.travelapp.example/share.html?travel_id=" + model.getId());
				sharePopupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
			}

			@Override
			public void good(boolean isLiked, int id, int position) {
				// The index must be stored before the request, because the like reply handler
				// reads mPosition to find the model and row.
				mPosition = position;
				if (isLiked) {
					// 取消点赞
					requestTrackLikeOrUnLike("unlike", id);
				} else {
					// 点赞
					requestTrackLikeOrUnLike("like", id);
				}
			}

			@Override
			public void comment(int position) {
				mPosition = position;
				Intent intent = new Intent(TravelsActivity.this, TravelsDetailActivity.class);
				// Request code 264 routes the detail screen's result back to the count and delete
				// handling in onActivityResult.
				intent.putExtra("model", (Serializable) mTravelTrackModels.get(position));
				intent.putExtra("isSelf", !uid.equals("all"));
				startActivityForResult(intent, 264);
			}

			@Override
			public void delete(final int id, final int position) {
				// 弹出删除确认提示框
				CustomAlertDialog.Builder customBuilder = new CustomAlertDialog.Builder(TravelsActivity.this);
				customBuilder.setTitle(getString(R.string.reminder))
						.setMessage(getString(R.string.whether_to_delete_current_travels, getString(R.string.travels)))
						.setNegativeButton(getString(R.string.yht_cancel), new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, int which) {
								dialog.dismiss();
								// mPosition is set only on confirm, so cancelling the dialog
								// leaves the previous index in place.
								mPosition = position;
								requestTrack(id);
							}
						}).create().show();
			}
		});

		addImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logged-out users are sent to login without a result code, so nothing here reacts
				// when they come back.
				if (TextUtils.isEmpty(application.getCookie())) {
					Util.toastMessage(TravelsActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
					application.startLoginActivity(mContext);
				} else {
					Intent intent = new Intent(TravelsActivity.this, ReleaseNotesActivity.class);
					startActivityForResult(intent, 275);
				}
			}
		});

		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loginSuccess || updateState) {
					setResult(RESULT_OK);
				}
				finish();
			}
		});
		applicationModel = application.getApplicationModel();

		// The launching intent must carry a "type" string, or equals throws NullPointerException.
		// "all" shows everyone's notes; any other value shows own notes, and "mine" also hides the
		// tab group.
		String type = getIntent().getStringExtra("type");

		if (type.equals("all")) {
			uid = "all";
			mAdapter.setSelf(false);
		} else {
			if(applicationModel != null){
				uid = String.valueOf(applicationModel.getUid());
			}
			if(type.equals("mine")){
				radioGroup.setVisibility(View.INVISIBLE);
			}
			mAdapter.setSelf(true);
			// setChecked fires the group listener above, which either opens login when there is no
			// cookie or sends its own page-1 request.
			myTravelogueButton.setChecked(true);
		}
		requestTrackList(1);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The flag is cleared before the guide is posted, so it shows once until the application
		// sets it again; the 500 ms post runs on the add button's queue.
		if(application.isShowAddTravelsGuide()){
			application.setShowAddTravelsGuide(false);
			addImageView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					onShowAddTravelsGuide();
				}
			}, 500);
		}
	}
	
	private void onShowAddTravelsGuide(){
		if(travelsGuidePopupWindow == null){
			travelsGuidePopupWindow = new TravelsGuidePopupWindow(this);
		}
		travelsGuidePopupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		travelsGuidePopupWindow.updateView(addImageView);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Logger.d(TAG + "-->onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing open popups before the activity goes away keeps their windows from outliving
		// it.
		if (sharePopupWindow != null) {
			sharePopupWindow.dismiss();
			sharePopupWindow = null;
		}
		if(travelsGuidePopupWindow != null){
			travelsGuidePopupWindow.dismiss();
			travelsGuidePopupWindow = null;
		}
	}

	/**
	 * 获取曲迹列表或游友游记列表
	 */
	private void requestTrackList(final int page) {
		// Form fields uid and page, plus the session cookie as a header; success and failure go to
		// the list listeners below.
		LoadingStringRequest request = new LoadingStringRequest(Request.Method.POST,
				"https://www.travelapp.example/api/track/list/", responseListenerTrackList(),
				errorListenerTrack(), TravelsActivity.this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);// uid为all，表示请求游友游记列表
				map.put("page", String.valueOf(page));
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", application.getCookie());
				return headers;
			}
		};
		executeRequest(request);
	}

	private Response.Listener<String> responseListenerTrackList() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(final String responseStr) {
				// The indicator is ended before parsing, so it stops whatever status or parse
				// error follows.
				onRefreshComplete();

				try {
					JSONObject jsonObject = new JSONObject(responseStr);
					// 0 is success, 1 carries a server message under error.msg, 2 means not logged
					// in; any other value is ignored.
					int statuCode = jsonObject.getInt("status");

					switch (statuCode) {

					case 0:
						JSONObject jsonData = jsonObject.getJSONObject("data");
						String trackListStr = jsonData.getString("traveltracks");
						// getString turns a JSON null into the text "null". That case empties the
						// list on refresh, adds nothing on load more, and leaves the page counters
						// unchanged.
						if (trackListStr.equals("null")) {
							if (!uid.equals("all")) {
								Util.toastMessage(TravelsActivity.this, getString(R.string.you_have_posted_blogs_oh_wood), Toast.LENGTH_SHORT);
							}
							updateData(new TravelTrackModel[] {});
						} else {
							// Page counters are taken from the server only when tracks are
							// present, and they bound later pull-ups.
							currentpage = jsonData.getInt("currentpage");
							pagecount = jsonData.getInt("pagecount");
							try {
								ObjectMapper mapper = new ObjectMapper();
								TravelTrackModel[] nearbySwapModels = mapper.readValue(trackListStr,
										TravelTrackModel[].class);
								// An empty array leaves the list as it was, even on a refresh.
								if (nearbySwapModels != null && nearbySwapModels.length > 0) {
									updateData(nearbySwapModels);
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
						JSONObject errorObject = jsonObject.getJSONObject("error");
						String msg = errorObject.getString("msg");
						Util.toastMessage(TravelsActivity.this, msg, Toast.LENGTH_SHORT);
						break;
					case 2:
						Util.toastMessage(TravelsActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 
	 * 更新数据
	 * 
	 * @param nearbySwapModels
	 */
	protected void updateData(TravelTrackModel[] nearbySwapModels) {
		// Example: three rows shown and a two-item reply gives two rows on refresh and five on
		// load more.
		if (refreshOrLoading) {
			mTravelTrackModels.clear();
		}
		int len = nearbySwapModels.length;
		for (int i = 0; i < len; i++) {
			mTravelTrackModels.add(nearbySwapModels[i]);
		}
		mAdapter.notifyDataSetChanged();
	}

	private Response.ErrorListener errorListenerTrack() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(final VolleyError error) {
				onRefreshComplete();
				// Undoes the pull-up increment so the next pull asks for the same page again.
				// Example: page 2 goes to 3, the request fails, and it is back to 2.
				if (!refreshOrLoading) {
					currentpage -= 1;
				}

				String msg = error.getMessage();
				if (msg != null) {
					// A message mentioning "hostname" is shown as no connection; any other
					// message, or none, as network busy.
					if (msg.lastIndexOf("hostname") != -1) {
						msg = getString(R.string.the_network_not_connected);
					} else {
						msg = getString(R.string.network_busy);
					}
				} else {
					msg = getString(R.string.network_busy);
				}

				Util.toastMessage(TravelsActivity.this, msg, Toast.LENGTH_SHORT);
			}
		};
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.d(TAG + "-->onStop");
		// 取消所有的网络请求
		cancelAll(this);
	}

	/**
	 * 喜欢or不喜欢曲迹内容
	 */
	private void requestTrackLikeOrUnLike(final String appName, final int id) {
		// appName is appended to the path ("like" or "unlike"), and the note id is sent as TTid.
		// Failures go to the base errorListener, not errorListenerTrack, so currentpage is
		// untouched.
		LoadingStringRequest request = new LoadingStringRequest(Request.Method.POST, "https://www.travelapp.example/api/track/" + appName,
				responseListenerTrackLikeOrUnLike(),
				errorListener(), TravelsActivity.this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("TTid", String.valueOf(id));
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", application.getCookie());
				return headers;
			}
		};
		executeRequest(request);
	}

	private Response.Listener<String> responseListenerTrackLikeOrUnLike() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(final String responseStr) {
				try {
					JSONObject jsonObject = new JSONObject(responseStr);
					int statuCode = jsonObject.getInt("status");

					switch (statuCode) {
					case 0:
						// mPosition must still be a valid index here, or get throws.
						TravelTrackModel travelTrackModel = mTravelTrackModels.get(mPosition);
						int selectedPosition = mPosition + 1;
						// The adapter index is shifted by one to a ListView position, then made
						// relative to the first visible position, because getChildAt counts only
						// attached rows. Example: mPosition 4 with first visible 2 gives child 3.
						// An off-screen row gives null.
						View view = mListView.getChildAt(selectedPosition - mListView.getFirstVisiblePosition());
						Logger.d(TAG + "-selectedPosition/mPosition->" + selectedPosition + "/" + mPosition);
						Logger.d(TAG + "-view->" + view);
						// The adapter gets the state and count from before this change, and the
						// model is flipped afterwards.
						mAdapter.updateGoodCount(view, travelTrackModel.isSiLikeByMe(), travelTrackModel.getLikeCount());
						String goodMsg = null;
						if (travelTrackModel.isSiLikeByMe()) {
							goodMsg = getString(R.string.cancel_success);
							// The toggle follows the model's stored flag, not the action sent;
							// only a new like sets updateState.
							travelTrackModel.setLikeCount(travelTrackModel.getLikeCount() - 1);
							travelTrackModel.setSiLikeByMe(false);
						} else {
							updateState = true;
							goodMsg = getString(R.string.praise_success);
							travelTrackModel.setLikeCount(travelTrackModel.getLikeCount() + 1);
							travelTrackModel.setSiLikeByMe(true);
						}
						Util.toastMessage(TravelsActivity.this, goodMsg, Toast.LENGTH_SHORT);
						break;
					case 1:
						JSONObject errorObject = jsonObject.getJSONObject("error");
						String msg = errorObject.getString("msg");
						Util.toastMessage(TravelsActivity.this, msg, Toast.LENGTH_SHORT);
						break;
					case 2:
						Util.toastMessage(TravelsActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	private void requestTrack(final int id) {
		// DELETE to the note's own path with only the cookie header and no form fields.
		LoadingStringRequest request = new LoadingStringRequest(Request.Method.DELETE, "https://www.travelapp.example/api/track/" + id,
				responseListenerTrack(),
				errorListener(), TravelsActivity.this) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", application.getCookie());
				return headers;
			}
		};
		executeRequest(request);
	}

	private Response.Listener<String> responseListenerTrack() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(final String responseStr) {
				try {
					JSONObject jsonObject = new JSONObject(responseStr);
					int statuCode = jsonObject.getInt("status");

					switch (statuCode) {

					case 0:
						Logger.d(TAG + "-mPosition->" + mPosition);
						// Removes the row chosen in the confirm dialog, using the index stored
						// there.
						mTravelTrackModels.remove(mPosition);
						mAdapter.notifyDataSetChanged();
						Util.toastMessage(TravelsActivity.this, getString(R.string.delete_success), Toast.LENGTH_SHORT);
						break;
					case 1:
						JSONObject errorObject = jsonObject.getJSONObject("error");
						String msg = errorObject.getString("msg");
						Util.toastMessage(TravelsActivity.this, msg, Toast.LENGTH_SHORT);
						break;
					case 2:
						Util.toastMessage(TravelsActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 延时结束下拉刷新/上拉加载状态
	 */
	private void onRefreshComplete() {
		// The Handler is bound to the calling thread's looper, and the list's indicator is ended
		// 500 ms later.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshListView.onRefreshComplete();
			}
		}, 500);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d(TAG + "-requestCode->" + requestCode);
		Logger.d(TAG + "-resultCode->" + resultCode);
		switch (requestCode) {
		// A new note was published, so the list is reloaded from page 1 and replaced.
		case 275:
			if (resultCode == RESULT_OK) {
				refreshOrLoading = true;
				requestTrackList(1);
			}
			break;
		case 291:
			Logger.d(TAG + "-->request_code_login_activity");
			// Login succeeded: the fresh application model supplies uid and the user's own notes
			// are loaded. If the button is already checked, setChecked does not fire the listener
			// again.
			if (resultCode == RESULT_OK) {
				loginSuccess = true;
				applicationModel = application.getApplicationModel();
				if(applicationModel != null){
					uid = String.valueOf(applicationModel.getUid());
				}
				mAdapter.setSelf(true);
				myTravelogueButton.setChecked(true);
				requestTrackList(1);
			} else {
				// Checking the first tab runs the listener with uid "all"; with no cookie it sends
				// no request.
				tourTravelButton.setChecked(true);
			}
			break;
		case 264:
			if (resultCode == RESULT_OK) {
				// With RESULT_OK the detail screen must return an Intent, or reading its extras
				// throws.
				boolean delectTravels = data.getBooleanExtra("delectTravels", false);
				if (delectTravels) {
					mTravelTrackModels.remove(mPosition);
					mAdapter.notifyDataSetChanged();
				} else {
					boolean updateGoodCount = data.getBooleanExtra("updateGoodCount", false);
					boolean updateCommentCount = data.getBooleanExtra("updateCommentCount", false);
					TravelTrackModel travelTrackModel = mTravelTrackModels.get(mPosition);
					int selectedPosition = mPosition + 1;
					View view = mListView.getChildAt(selectedPosition - mListView.getFirstVisiblePosition());
					if (updateGoodCount) {
						boolean isSiLikeByMe = data.getBooleanExtra("isSiLikeByMe", false);
						Logger.d(TAG + "-isSiLikeByMe->" + isSiLikeByMe);
						// As in the like reply, the adapter gets the earlier state (the inverse of
						// the returned flag) and the stored count. The model is then moved by one;
						// e.g. stored 5 with isSiLikeByMe true becomes 6.
						mAdapter.updateGoodCount(view, !isSiLikeByMe, travelTrackModel.getLikeCount());
						if (!isSiLikeByMe) {
							travelTrackModel.setLikeCount(travelTrackModel.getLikeCount() - 1);
						} else {
							travelTrackModel.setLikeCount(travelTrackModel.getLikeCount() + 1);
						}
						travelTrackModel.setSiLikeByMe(isSiLikeByMe);
					}
					if (updateCommentCount) {
						int commentCount = data.getIntExtra("commentCount", 0);
						Logger.d(TAG + "-commentCount->" + commentCount);
						// The returned count replaces the stored one instead of being added to it,
						// and this path also sets updateState.
						travelTrackModel.setCommentCount(commentCount);
						mAdapter.updateCommentCount(view, commentCount);
						updateState = true;
						
					}
				}
			}
			break;
		}
	}

}
