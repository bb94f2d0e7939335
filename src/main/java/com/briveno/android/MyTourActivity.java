/*
 * Shows the user's social list in one of four kinds (followings, followers, friends, invites),
 * picked first by the intent extra and then by a radio group, with a separate paged recommendation
 * list below it. requestFollowers and requestRecommendList send Volley requests carrying the
 * session cookie. Their response listeners read a status-coded JSON reply, copy the server's
 * currentpage and pagecount into fields, map the array with Jackson, and pass it to the matching
 * updateData overload. The refreshOrLoading flags, set by whichever gesture started a request,
 * tell updateData whether to replace or append. Tapping an entry opens SwapReservationActivityNew
 * with request code 294, and a positive result reloads the first list.
 */
package com.briveno.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.LoadingStringRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briveno.android.adapters.FollowerModelAdapter;
import com.briveno.android.adapters.TourRecommendModelAdapter;
import com.briveno.android.model.ApplicationModel;
import com.briveno.android.model.FollowerModel;
import com.briveno.android.model.RecommendModel;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class MyTourActivity extends BaseActivity {

	@InjectView(R.id.my_tour_pal_top_container_radiogroup)
	private RadioGroup radioGroup = null;
	@InjectView(R.id.my_tour_pal_my_concern_button)
	private RadioButton concernRadioButton = null;
	@InjectView(R.id.my_tour_pal_my_fans_button)
	private RadioButton fansRadioButton = null;
	@InjectView(R.id.my_tour_pal_care_button)
	private RadioButton palCareRadioButton = null;
	@InjectView(R.id.my_tour_pal_invite_button)
	private RadioButton invitesRadioButton = null;

	@InjectView(R.id.my_tour_pal_listview)
	private PullToRefreshListView mPullToRefreshListView = null;
	@InjectView(R.id.my_tour_pal_recommend_listview)
	private PullToRefreshListView recommendListView = null;
	@InjectView(R.id.my_tour_pal_none_textview)
	private TextView noneTextView = null;
	@InjectView(R.id.my_tour_pal_textview)
	private TextView recommedTipTextView = null;
	@InjectView(R.id.my_tour_pal_back_imageview)
	private ImageView backImageView;

	/**
	 * Used three ways: as the URL path segment in requestFollowers, as the key of the array read
	 * from the reply, and to choose the empty-list message in updateData.
	 */
	private String apiName = "followings";
	private List<FollowerModel> mFollowerModels;
	private FollowerModelAdapter mAdapter;
	private TourRecommendModelAdapter mTourAdapter;
	private List<RecommendModel> recommendModelList;
	private LayoutParams layoutParams;
	private LayoutParams layoutParams1;
	/**
	 * Paging state for the follower list. Both start at 1, so a load-more before any reply
	 * computes page 2 > 1 and reports no more data.
	 */
	private int currentpage = 1, pagecount = 1;
	/**
	 * The same paging state for the recommendation list, kept apart so the two lists page
	 * independently.
	 */
	private int currentpage1 = 1, pagecount1 = 1;
	/**
	 * True means the next follower reply replaces the list (a first-page load). False means it is
	 * appended (a load-more).
	 */
	private boolean refreshOrLoading = true;
	private boolean refreshOrLoading1 = true;
	private String uid;
	/**
	 * Set from the isFollowing extra of a returned result. The back image reports RESULT_OK only
	 * while it is true.
	 */
	private boolean updatePoint = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		apiName = getIntent().getStringExtra("api_name_sign");
		setContentView(R.layout.my_tour_view_rel);

		// The checked-change listener is attached only after this block, so checking a button here
		// sends no request. The first load happens in the uid branch further down.
		if (apiName.equals("followings")) {
			concernRadioButton.setChecked(true);
		} else if (apiName.equals("followers")) {
			fansRadioButton.setChecked(true);
		} else if (apiName.equals("friends")) {
			palCareRadioButton.setChecked(true);
		} else if (apiName.equals("invites")) {
			invitesRadioButton.setChecked(true);
		}
		// Each tab change reloads page 1 in replace mode. An id that matches no case leaves
		// apiName as it was but still reloads.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.my_tour_pal_my_concern_button:
							apiName = "followings";
							break;
						case R.id.my_tour_pal_my_fans_button:
							apiName = "followers";
							break;
						case R.id.my_tour_pal_care_button:
							apiName = "friends";
							break;
						case R.id.my_tour_pal_invite_button:
							apiName = "invites";
							break;
						}
						refreshOrLoading = true;
						requestFollowers(1);
					}
				});

		mFollowerModels = new ArrayList<FollowerModel>();
		mAdapter = new FollowerModelAdapter(MyTourActivity.this, mFollowerModels);
		mPullToRefreshListView.setAdapter(mAdapter);

		// BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FollowerModel model = (FollowerModel) parent.getItemAtPosition(position);
				Intent intent = new Intent(MyTourActivity.this, SwapReservationActivityNew.class);
				intent.putExtra("type", "unknown");
				intent.putExtra("uid", model.getUid());
				// 294 is the request code that onActivityResult matches to reload after the opened
				// screen returns.
				startActivityForResult(intent, 294);
			}
		});
		
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refreshOrLoading = true;
						requestFollowers(1);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refreshOrLoading = false;
						// Only a reply moves the page counter, so a page that fails is asked
						// again by the next pull.
						int nextpage = currentpage + 1;
						// Example: after a reply with currentpage 3 and pagecount 3, nextpage is
						// 4, which is over 3, so only the toast shows and the spinner is stopped.
						if (nextpage > pagecount) {
							Util.toastMessage(MyTourActivity.this,
									getString(R.string.no_more_data), Toast.LENGTH_SHORT);
							onRefreshComplete();
						} else {
							requestFollowers(nextpage);
						}
					}
				});

		recommendModelList = new ArrayList<RecommendModel>();
		mTourAdapter = new TourRecommendModelAdapter(MyTourActivity.this,
				recommendModelList);
		recommendListView.setAdapter(mTourAdapter);
		// The recommendation list refreshes with a single listener and pages when its last row
		// becomes visible, not on pull-up.
		recommendListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshOrLoading1 = true;
				requestRecommendList(1);
			}
		});
		recommendListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						refreshOrLoading1 = false;
						int nextpage = currentpage1 + 1;
						// Unlike the follower list, running out of recommendation pages just stops
						// the spinner without a toast.
						if (nextpage > pagecount1) {
							onRefreshComplete1();
						} else {
							requestRecommendList(nextpage);
						}
					}
				});
		
		recommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RecommendModel model = (RecommendModel) parent.getItemAtPosition(position);
				// Recommendations without user info have no uid to open, so a tap on them is
				// ignored.
				if (model.getUserInfo() == null) {
					return;
				}
				Intent intent = new Intent(MyTourActivity.this, SwapReservationActivityNew.class);
				intent.putExtra("type", "unknown");
				intent.putExtra("uid", model.getUserInfo().getUid());
				startActivityForResult(intent, 294);
			}
		});

		// Both params objects are captured once. updateData later mutates the first to move the
		// tip text, and setListViewHeight mutates the second to size the follower list.
		layoutParams = (LayoutParams) recommedTipTextView.getLayoutParams();
		layoutParams1 = (LayoutParams) mPullToRefreshListView.getLayoutParams();
		ApplicationModel applicationModel = application.getApplicationModel();
		// The follower request posts uid, so it is sent only when an application model exists. The
		// recommendation request needs no uid and is always sent.
		if (applicationModel != null) {
			uid = String.valueOf(applicationModel.getUid());
			requestFollowers(1);
		}
		requestRecommendList(1);
		
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A RESULT_OK here tells the caller that following state changed in a screen
				// opened from this list.
				if (updatePoint) {
					setResult(RESULT_OK);
				}
				finish();
			}
		});
	}

	private void onRefreshComplete() {

		// The pull indicator is stopped 500 ms after the call rather than at once. The Handler
		// binds to the looper of the calling thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				mPullToRefreshListView.onRefreshComplete();
			}
		}, 500);
	}

	private void onRefreshComplete1() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				recommendListView.onRefreshComplete();
			}
		}, 500);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * page is final because getParams reads it later, when Volley builds the body. uid is also
	 * read at that point, while apiName is fixed into the URL now.
	 */
	private void requestFollowers(final int page) {

		LoadingStringRequest request = new LoadingStringRequest(
				Request.Method.POST,
				"https://www.sample-app.example/api/profile/" + apiName + "/",
				responseListenerFollowers(), errorListener(), this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				params.put("page", String.valueOf(page));
				return params;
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

	private Response.Listener<String> responseListenerFollowers() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The spinner is stopped before parsing, so it ends even if the reply is
				// malformed.
				onRefreshComplete();
				try {

					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					// Status 0 carries data, 1 carries an error message, and 2 means not logged
					// in. Any other status is ignored silently.
					switch (status) {
					case 0:
						JSONObject data = jsonObject.getJSONObject("data");
						// The server's page numbers overwrite the local counters, so currentpage
						// is the last page that arrived.
						currentpage = data.getInt("currentpage");
						pagecount = data.getInt("pagecount");

						// Example: with apiName "followers" the entries are read from
						// data.followers. A missing key throws JSONException, which the outer
						// catch logs.
						JSONArray mArray = data.getJSONArray(apiName);
						// An empty array takes the empty-message path in updateData, whatever page
						// was requested.
						if (mArray.length() == 0) {
							updateData(new FollowerModel[0]);
							return;
						}

						try {
							ObjectMapper mapper = new ObjectMapper();
							FollowerModel[] modelArray = mapper.readValue(
									mArray.toString(), FollowerModel[].class);
							// A null or empty mapping result leaves the list as it is. Parse
							// failures are only logged.
							if (modelArray != null && modelArray.length > 0) {
								updateData(modelArray);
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
						JSONObject error = jsonObject.getJSONObject("error");
						String msg = error.getString("msg");
						Util.toastMessage(MyTourActivity.this, msg, Toast.LENGTH_SHORT);
						break;
					case 2:
						Util.toastMessage(MyTourActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * With no entries, this shows the message for the current kind, hides the list and places the
	 * tip under the message. Otherwise it clears (in replace mode) or appends, shows the list,
	 * places the tip under it and resizes the list.
	 */
	protected void updateData(FollowerModel[] modelArray) {
		int len = modelArray.length;
		if (len == 0) {
			if (apiName.equals("followings")) {
				noneTextView.setText(R.string.you_have_not_pay_attention_to_any_tour);
			} else if (apiName.equals("followers")) {
				noneTextView.setText(R.string.you_have_not_tour_is_your_fans);
			} else if (apiName.equals("friends")) {
				noneTextView.setText(R.string.you_have_not_mutual_concern_tour);
			} else if(apiName.equals("invites")) {
				noneTextView.setText(R.string.you_have_not_mutual_invites_tour);
			}
			noneTextView.setVisibility(View.VISIBLE);
			mPullToRefreshListView.setVisibility(View.GONE);
			// addRule changes the shared params object in place. The rule for the opposite branch
			// is set by the later call.
			layoutParams.addRule(RelativeLayout.BELOW, R.id.my_tour_pal_none_textview);
			return;
		}
		if (refreshOrLoading) {
			mFollowerModels.clear();
		}
		for (int i = 0; i < len; i++) {
			mFollowerModels.add(modelArray[i]);
		}
		mAdapter.notifyDataSetChanged();
		noneTextView.setVisibility(View.GONE);
		mPullToRefreshListView.setVisibility(View.VISIBLE);
		layoutParams.addRule(RelativeLayout.BELOW, R.id.my_tour_pal_listview);
		// A layout pass is needed for the changed rule on the tip's params to take effect.
		recommedTipTextView.requestLayout();
		// This runs after notifyDataSetChanged so the adapter count used for measuring includes
		// the new rows.
		setListViewHeight();
	}

	protected void updateData(RecommendModel[] modelArray) {
		// Clearing happens before the length check, so an empty page in replace mode empties the
		// recommendation list.
		if (refreshOrLoading1) {
			recommendModelList.clear();
		}
		int len = modelArray.length;

		for (int i = 0; i < len; i++) {
			recommendModelList.add(modelArray[i]);
		}
		mTourAdapter.notifyDataSetChanged();
	}

	@Override
	public void onStop() {
		super.onStop();
		// This passes the activity, which is the same object given to each LoadingStringRequest.
		cancelAll(MyTourActivity.this);
	}

	@Override
	protected Response.ErrorListener errorListener() {
		onRefreshComplete();
		onRefreshComplete1();
		return super.errorListener();
	}

	/**
	 * Recommendations are fetched with GET and the page number in the path, with no body
	 * parameters.
	 */
	private void requestRecommendList(int page) {
		LoadingStringRequest request = new LoadingStringRequest(
				Request.Method.GET, "https://www.sample-app.example/api/recommend/list/"
						+ page, responseListenerRecommendList(),
				errorListener(), this) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", application.getCookie());
				return headers;
			}
		};
		executeRequest(request);
	}
	
	private Response.Listener<String> responseListenerRecommendList() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				onRefreshComplete1();
				try {

					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						JSONObject data = jsonObject.getJSONObject("data");
						// As with the follower list, the server's values replace the local paging
						// counters.
						currentpage1 = data.getInt("currentpage");
						pagecount1 = data.getInt("pagecount");
						JSONArray recommends = data.getJSONArray("Recommends");
						
						// An empty array goes to updateData, which clears the list in replace mode
						// and appends nothing otherwise.
						if (recommends != null && recommends.length() == 0) {
							updateData(new RecommendModel[0]);
							return;
						}

						try {
							ObjectMapper mapper = new ObjectMapper();
							RecommendModel[] modelArray = mapper.readValue(
									recommends.toString(), RecommendModel[].class);
							if (modelArray != null && modelArray.length > 0) {
								updateData(modelArray);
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
						JSONObject error = jsonObject.getJSONObject("error");
						String msg = error.getString("msg");
						Util.toastMessage(MyTourActivity.this, msg, Toast.LENGTH_SHORT);
						break;
					case 2:
						Util.toastMessage(MyTourActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * The height is sized to the rows themselves so the follower list does not take space beyond
	 * its content inside the relative layout.
	 */
	private void setListViewHeight() {
		int totalHeight = 0;
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// Passing a null convert view makes the adapter build a new row view for each
			// position, so this costs one view per entry.
			View temp = mAdapter.getView(i, null, mPullToRefreshListView);
			// measure(0, 0) passes unspecified specs, so each row reports its natural height.
			temp.measure(0, 0);
			totalHeight += temp.getMeasuredHeight();
		}
		// Example: three rows of 120 px sum to 360 px. With a cap of 300 px the list gets 300 px,
		// and with a larger cap it gets 360 px.
		layoutParams1.height = Math.min(totalHeight, getResources()
				.getDimensionPixelSize(R.dimen.dimen300));
		mPullToRefreshListView.setLayoutParams(layoutParams1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 294:
				Logger.d("MyTourActivity-->request_code_swap_reservation_activity");
				if (resultCode == RESULT_OK) {
					// A result carrying false resets updatePoint, while a result without the extra
					// keeps its earlier value.
					if (data != null && data.hasExtra("isFollowing")) {
						updatePoint = data.getBooleanExtra("isFollowing", false);
					}
					refreshOrLoading = true;
					// Any positive result reloads the current kind from page 1 in replace mode.
					requestFollowers(1);
				}
				break;
		}
	}
}
