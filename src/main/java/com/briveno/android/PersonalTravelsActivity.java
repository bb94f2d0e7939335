/*
 * Shows a paged, pull-to-refresh list of one user's travel posts and lets the viewer open a
 * poster's page, share, like or unlike, comment on and delete entries. onCreate reads the user id
 * and nickname from the launching Intent, wires the list and the adapter callbacks, and asks for
 * page 1. Each network call is a POST or DELETE carrying the application cookie, and its listener
 * switches on a JSON "status" of 0, 1 or 2. The list mTravelTrackModels is shared by the adapter
 * and every response handler. mPosition carries the row index chosen by a callback to the response
 * or activity result that later acts on it, and refreshOrLoading, set by the pull direction,
 * decides whether a page replaces or extends the list.
 */
package com.briveno.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.LoadingStringRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briveno.android.adapters.TravelTrackModelAdapter;
import com.briveno.android.adapters.TravelTrackModelAdapter.ICallBack;
import com.briveno.android.alertdialog.CustomAlertDialog;
import com.briveno.android.managers.RequestManager;
import com.briveno.android.model.TravelTrackModel;
import com.briveno.android.popupwindows.SharePopupWindow;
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

public class PersonalTravelsActivity extends BaseActivity {

	/**
	 * Backing list handed to the adapter by reference, so it is changed in place and each change
	 * is followed by notifyDataSetChanged.
	 */
	private List<TravelTrackModel> mTravelTrackModels;
	private TravelTrackModelAdapter mAdapter;
	@InjectView(R.id.personal_travels_pull_refresh_listview)
	private PullToRefreshListView mPullToRefreshListView;

	@InjectView(R.id.personal_travels_back_imageview)
	private ImageView backImageView;
	@InjectView(R.id.personal_travels_rootview_lin)
	private LinearLayout rootView;
	@InjectView(R.id.personal_travels_title_textview)
	private TextView titleTextView;

	/**
	 * Last page loaded and total pages as reported by the server. Both start at 1, so a pull-up
	 * before any response finds no next page (1 + 1 > 1) and only shows the no-more-data toast.
	 */
	private int currentpage = 1;
	private int pagecount = 1;
	/**
	 * True for pull-down and for the first load, so updateData clears the list before adding;
	 * false for pull-up, so a page is appended.
	 */
	private boolean refreshOrLoading = true;
	private SharePopupWindow sharePopupWindow;

	/**
	 * Replaced in onCreate by the Intent's int "uid" turned into a string.
	 */
	private String uid = "all";
	/**
	 * Row index of the item the latest adapter callback acted on; -1 until one has run. The like
	 * and delete responses and onActivityResult read it later, so the most recent callback's index
	 * is the one used.
	 */
	private int mPosition = -1;

	private ListView mListView;

	/**
	 * 创建时调用
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// getIntExtra falls back to 0 when "uid" is absent, so the list request then sends "0".
		uid = String.valueOf(intent.getIntExtra("uid", 0));

		setContentView(R.layout.personal_travels_view_lin);

		// The nickname extra is URL-decoded before it is put into the title format string.
		titleTextView.setText(getString(R.string.someone_travels,
				java.net.URLDecoder.decode(intent.getStringExtra("nickname"))));

		mTravelTrackModels = new ArrayList<TravelTrackModel>();

		mAdapter = new TravelTrackModelAdapter(this, mTravelTrackModels);

		mPullToRefreshListView.setAdapter(mAdapter);

		// BOTH enables pull-down refresh and pull-up paging.
		mPullToRefreshListView.setMode(Mode.BOTH);

		// The inner ListView is kept so getChildAt can find a single row when its counts change.
		mListView = mPullToRefreshListView.getRefreshableView();

		mPullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新
						String label = DateUtils.formatDateTime(
								PersonalTravelsActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy(true, false)
								.setLastUpdatedLabel(label);
						// Page 1 again, and refreshOrLoading true makes updateData discard the old
						// rows.
						refreshOrLoading = true;
						requestTrackList(1);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉加载
						refreshOrLoading = false;
						// Example: with currentpage 2 and pagecount 3, nextpage is 3 and page 3 is
						// requested; with pagecount 2 the toast is shown and no request is made.
						int nextpage = currentpage + 1;
						if (nextpage > pagecount) {
							Util.toastMessage(
									PersonalTravelsActivity.this,
									getString(R.string.no_more_data),
									Toast.LENGTH_SHORT);
							// No response will arrive in this branch, so the pull-up indicator is
							// stopped here.
							onRefreshComplete();
						} else {
							requestTrackList(nextpage);
						}
					}
				});

		mAdapter.setmCallBack(new ICallBack() {

			@Override
			public void showUserInfo(int userId) {
				// 进入到他的个人中心
				Intent intent = new Intent(PersonalTravelsActivity.this,
						SwapReservationActivityNew.class);
				// The next screen receives type "unknown" and the tapped user's id.
				intent.putExtra("type", "unknown");
				intent.putExtra("uid", userId);
				startActivity(intent);
			}

			@Override
			public void share(TravelTrackModel model) {
				// 分享弹出窗口
				if (sharePopupWindow == null) {
					sharePopupWindow = new SharePopupWindow(
							PersonalTravelsActivity.this,
							getString(R.string.shared));
				}
				sharePopupWindow.setShareTitle(getString(R.string.qq_share_travels_title));
				sharePopupWindow.setShareContent(model.getContent());
				// The share link carries the travel id as a query parameter.
				sharePopupWindow
						.setShareLinkUrl("http://www.travelapp.example/share.html?travel_id="
								+ model.getId());
				sharePopupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
			}

			@Override
			public void good(boolean bool, int id, int position) {
				// Remembered so the like response can find the model and the row to update.
				mPosition = position;
				// bool is the current liked state from the adapter: true sends "unlike", false
				// sends "like", and the word becomes the endpoint path.
				if (bool) {
					// unlike
					requestTrackLikeOrUnLike("unlike", id);
				} else {
					// like
					requestTrackLikeOrUnLike("like", id);
				}
			}

			@Override
			public void comment(int position) {
				// Kept so onActivityResult knows which row the detail screen's result refers to.
				mPosition = position;
				Intent intent = new Intent(PersonalTravelsActivity.this,
						TravelsDetailActivity.class);
				intent.putExtra("model", (Serializable) mTravelTrackModels.get(position));
				intent.putExtra("isSelf", false);
				// Request code 264 is the one matched in onActivityResult.
				startActivityForResult(intent, 264);
			}

			@Override
			public void delete(final int id, final int position) {
				CustomAlertDialog.Builder customBuilder = new CustomAlertDialog.Builder(
						PersonalTravelsActivity.this);
				customBuilder
						.setTitle(getString(R.string.reminder))
						.setMessage(
								getString(R.string.whether_to_delete_current_travels, getString(R.string.travels)))
						.setNegativeButton(getString(R.string.yht_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								})
						.setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// Set only on confirm, just before the DELETE, so
										// cancelling leaves the previous index in place.
										mPosition = position;
										requestTrack(id);
									}
								}).create().show();
			}
		});

		// The adapter is told the list is not the viewer's own.
		mAdapter.setSelf(false);
		// Initial load; refreshOrLoading still holds its default true, so the list is filled
		// fresh.
		requestTrackList(1);

		backImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The popup is dismissed and dropped so it does not outlive the activity.
		if (sharePopupWindow != null) {
			sharePopupWindow.dismiss();
			sharePopupWindow = null;
		}
	}

	/**
	 * Posts uid and page as form parameters. Responses go to responseListenerTrackList and
	 * failures to this class's errorListener override.
	 */
	private void requestTrackList(final int page) {
		// 分页请求
		String url = "https://www.travelapp.example/api/track/list/";
		LoadingStringRequest loadingStringRequest = new LoadingStringRequest(
				Method.POST, url, responseListenerTrackList(),
				errorListener(), this) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				params.put("page", String.valueOf(page));
				return params;
			}

			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// The session cookie from the application object goes on every request in this
				// class.
				headers.put("Cookie", application.getCookie());
				return headers;
			}
		};
		executeRequest(loadingStringRequest);
	}

	private Response.Listener<String> responseListenerTrackList() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The pull indicator is scheduled to stop first, whatever the status turns out to
				// be.
				onRefreshComplete();

				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:// 成功

						JSONObject data = jsonObject.getJSONObject("data");
						// traveltracks is read as raw text so the JSON literal null can be told
						// apart from an array before mapping.
						String traveltrackStr = data.getString("traveltracks");
						// No posts: a toast plus an empty update, which clears the list on
						// refresh; currentpage and pagecount keep their old values in this branch.
						if (traveltrackStr.equals("null")) {
							// 还没有发过游记
							Util.toastMessage(PersonalTravelsActivity.this,
									getString(R.string.ta_have_not_issued_a_travels),
									Toast.LENGTH_SHORT);
							updateData(new TravelTrackModel[] {});
							return;
						}

						// These two values bound later pull-ups in onPullUpToRefresh.
						currentpage = data.getInt("currentpage");
						pagecount = data.getInt("pagecount");

						try {
							// Jackson maps the array text straight into TravelTrackModel objects.
							ObjectMapper objectMapper = new ObjectMapper();
							TravelTrackModel[] travetrackresArray = objectMapper
									.readValue(traveltrackStr,
											TravelTrackModel[].class);

							// An empty page leaves the list untouched, even on refresh.
							if (null != travetrackresArray
									&& travetrackresArray.length > 0) {
								updateData(travetrackresArray);
							}

						} catch (JsonParseException e1) {
							e1.printStackTrace();
						} catch (JsonMappingException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						}

						break;

					case 1:// 错误
						// Status 1 shows the server's own error text, status 2 the not-logged-in
						// string, and any other status does nothing.
						JSONObject error = jsonObject.getJSONObject("error");
						String errormsg = error.getString("msg");
						Util.toastMessage(PersonalTravelsActivity.this,
								errormsg, Toast.LENGTH_SHORT);
						break;
					case 2:// 未登录
						Util.toastMessage(PersonalTravelsActivity.this,
								getString(R.string.not_logged),
								Toast.LENGTH_SHORT);
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
	}

	/**
	 * Replaces or appends depending on refreshOrLoading, then has the adapter redraw. Example:
	 * with 10 rows shown, a pull-up returning 10 gives 20 rows; a pull-down returning 10 gives 10.
	 */
	protected void updateData(TravelTrackModel[] travetrackresArray) {

		if (refreshOrLoading) {
			mTravelTrackModels.clear();
		}
		for (TravelTrackModel travelTrackModel : travetrackresArray) {
			mTravelTrackModels.add(travelTrackModel);
		}

		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		// After stopping, outstanding requests for this activity are cancelled through
		// RequestManager, so their listeners do not run while the screen is stopped.
		super.onStop();
		// 取消请求
		RequestManager.cancelAll(this);
	}

	/**
	 * str is the endpoint suffix, "like" or "unlike", and id is sent as TTid. Failures go to
	 * errorListenerTrack, which does not touch the pull indicator.
	 */
	private void requestTrackLikeOrUnLike(String str, final int id) {
		// 喜欢或者取消喜欢
		String url = "https://www.travelapp.example/api/track/" + str;
		LoadingStringRequest loadingStringRequest = new LoadingStringRequest(
				Method.POST, url, responseListenerTrackLikeOrUnLike(),
				errorListenerTrack(), this) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("TTid", String.valueOf(id));
				return params;
			}

			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", application.getCookie());
				return headers;
			}
		};
		executeRequest(loadingStringRequest);
	}

	private Response.Listener<String> responseListenerTrackLikeOrUnLike() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					String msg;
					switch (status) {
					case 0:// 成功
						// mPosition is the index set by the good callback.
						TravelTrackModel model = mTravelTrackModels
								.get(mPosition);
						// The child index adds one to mPosition and subtracts the first visible
						// position. Example: mPosition 4 with first visible position 2 gives child
						// 3. For an index outside the visible children, getChildAt returns null.
						int selectedPosition = mPosition + 1;
						View view = mListView.getChildAt(selectedPosition
								- mListView.getFirstVisiblePosition());

						Logger.d("TravelsFragment-selectedPosition/mPosition->"
								+ selectedPosition + "/" + mPosition);
						Logger.d("TravelsFragment-view->" + view);

						// The adapter receives the liked state and count from before the toggle
						// below. The model is then flipped and its count moved by one, e.g. liked
						// with 5 becomes not liked with 4.
						mAdapter.updateGoodCount(view, model.isSiLikeByMe(),
								model.getLikeCount());
						if (model.isSiLikeByMe()) {
							msg = getString(R.string.cancel_success);

							model.setLikeCount(model.getLikeCount() - 1);
							model.setSiLikeByMe(false);
						} else {
							msg = getString(R.string.praise_success);

							model.setLikeCount(model.getLikeCount() + 1);
							model.setSiLikeByMe(true);
						}
						Util.toastMessage(PersonalTravelsActivity.this, msg,
								Toast.LENGTH_SHORT);
						break;
					case 1:// 错误
						JSONObject error = jsonObject.getJSONObject("error");
						msg = error.getString("msg");
						Util.toastMessage(PersonalTravelsActivity.this, msg,
								Toast.LENGTH_SHORT);
						break;
					case 2:// 没有登录
						msg = getString(R.string.not_logged);
						Util.toastMessage(PersonalTravelsActivity.this, msg,
								Toast.LENGTH_SHORT);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
	}

	/**
	 * DELETE to the track's own path with only the cookie header and no form parameters.
	 */
	private void requestTrack(int id) {
		// 删除单独的游记
		String url = "https://www.travelapp.example/api/track/" + id;
		LoadingStringRequest loadingStringRequest = new LoadingStringRequest(
				Method.DELETE, url, responseListenerTrack(),
				errorListenerTrack(), this) {

			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", application.getCookie());
				return headers;
			}
		};
		executeRequest(loadingStringRequest);
	}

	private Response.Listener<String> responseListenerTrack() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					String msg;
					switch (status) {
					case 0:// 成功
						Logger.d("TravelsFragment-mPosition->" + mPosition);
						// Removes the row whose index was recorded when the delete was confirmed.
						mTravelTrackModels.remove(mPosition);
						mAdapter.notifyDataSetChanged();
						Util.toastMessage(PersonalTravelsActivity.this,
								getString(R.string.delete_success),
								Toast.LENGTH_SHORT);
						break;
					case 1:// 错误
						JSONObject error = jsonObject.getJSONObject("error");
						msg = error.getString("msg");
						Util.toastMessage(PersonalTravelsActivity.this, msg,
								Toast.LENGTH_SHORT);
						break;
					case 2:// 没有登录
						msg = getString(R.string.not_logged);
						Util.toastMessage(PersonalTravelsActivity.this, msg,
								Toast.LENGTH_SHORT);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
	}

	/**
	 * Used by both the like and the delete requests. A message containing "hostname" maps to the
	 * not-connected text; any other message, or none, maps to the network-busy text.
	 */
	protected Response.ErrorListener errorListenerTrack() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				String msg = error.getMessage();
				if (msg != null) {
					int hostname_index = msg.lastIndexOf("hostname");
					if (hostname_index != -1) {
						msg = getString(R.string.the_network_not_connected);
					} else {
						msg = getString(R.string.network_busy);
					}
				} else {
					msg = getString(R.string.network_busy);
				}
				Util.toastMessage(PersonalTravelsActivity.this, msg,
						Toast.LENGTH_SHORT);
			}
		};
	}

	/**
	 * Runs when requestTrackList builds its request, so the pull indicator is scheduled to stop at
	 * that point; the listener itself comes from BaseActivity.
	 */
	@Override
	protected Response.ErrorListener errorListener() {
		onRefreshComplete();
		return super.errorListener();
	}

	/**
	 * A new Handler, bound to the calling thread's looper, stops the indicator 500 ms later.
	 */
	private void onRefreshComplete() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshListView.onRefreshComplete();
			}
		}, 500L);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d("PersonalTravelsActivity-requestCode->" + requestCode);
		Logger.d("PersonalTravelsActivity-resultCode->" + resultCode);

		switch (requestCode) {
		case 264:
			// Only an OK result from the detail screen is acted on.
			if (resultCode == RESULT_OK) {
				boolean delectTravels = data.getBooleanExtra("delectTravels",
						false);
				// The detail screen reported a deletion, so the row at mPosition, set by the
				// comment callback, is removed.
				if (delectTravels) {
					mTravelTrackModels.remove(mPosition);
					mAdapter.notifyDataSetChanged();
				} else {
					boolean updateGoodCount = data.getBooleanExtra(
							"updateGoodCount", false);
					boolean updateCommentCount = data.getBooleanExtra(
							"updateCommentCount", false);

					TravelTrackModel model = mTravelTrackModels.get(mPosition);
					int selectedPosition = mPosition + 1;
					View view = mListView.getChildAt(selectedPosition
							- mListView.getFirstVisiblePosition());

					// isSiLikeByMe is the state returned by the detail screen. The adapter gets
					// its negation, and the stored count moves toward it, e.g. true with count 5
					// gives count 6 and liked.
					if (updateGoodCount) {
						boolean isSiLikeByMe = data.getBooleanExtra(
								"isSiLikeByMe", false);
						Logger.d("PersonalTravelsActivity-isSiLikeByMe->"
								+ isSiLikeByMe);

						mAdapter.updateGoodCount(view, !isSiLikeByMe,
								model.getLikeCount());
						if (!isSiLikeByMe) {
							model.setLikeCount(model.getLikeCount() - 1);
						} else {
							model.setLikeCount(model.getLikeCount() + 1);
						}
						model.setSiLikeByMe(isSiLikeByMe);
					}

					if (updateCommentCount) {
						// The returned comment count, 0 when the extra is missing, overwrites both
						// the model's value and the visible row.
						int commentCount = data.getIntExtra("commentCount", 0);
						Logger.d("PersonalTravelsActivity-commentCount->"
								+ commentCount);
						model.setCommentCount(commentCount);
						mAdapter.updateCommentCount(view, commentCount);
					}

				}
			}
			break;

		default:
			break;
		}
	}

}
