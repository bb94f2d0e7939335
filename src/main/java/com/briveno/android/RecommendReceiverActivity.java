/*
 * Shows a pull-to-refresh list of users that match a search given in the launching Intent, fetched
 * page by page from a POST endpoint. onCreate reads searchType and content, sets the title, wires
 * the list and asks for page 1. Pulling down reloads page 1, and pulling up asks for currentpage +
 * 1 while that stays within pagecount. The response listener uses searchType to choose which JSON
 * array and page total to read. It maps the array with Jackson, then replaces or extends mList
 * depending on refreshOrLoading.
 */
package com.briveno.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.briveno.android.adapters.SwapTourFriendsRecommendedAdapter;
import com.briveno.android.model.FreeRecommendModel;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class RecommendReceiverActivity extends BaseActivity {

	@InjectView(R.id.recommend_receiver_listview)
	private PullToRefreshListView mPullToRefreshListView;

	private SwapTourFriendsRecommendedAdapter mAdapter;
	private List<FreeRecommendModel> mList;

	@InjectView(R.id.recommend_receiver_back_imageview)
	private ImageView backImageView;

	@InjectView(R.id.recommend_receiver_title_textview)
	private TextView titleTextView;
	
	@InjectView(R.id.recommend_receiver_count_textview)
	private TextView countTextView;
	

	/**
	 * Both are overwritten in onCreate by the Intent extras "searchType" and "content".
	 */
	private String searchType = "";
	private String content ="";
	/**
	 * currentpage comes from the server's "currentpage" field, and pagecount from the total that
	 * matches searchType; the first load from onCreate leaves refreshOrLoading true, so page 1
	 * replaces the list.
	 */
	private int currentpage = 1;
	private int pagecount = 1;
	private boolean refreshOrLoading = true; // true代表从网络刷新数据，false -->代表要从网络加载数据

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.recommend_receiver_back_imageview:
				finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent mIntent = getIntent();
		searchType = mIntent.getStringExtra("searchType");
		content = mIntent.getStringExtra("content");
		Logger.d("searchType-->" + searchType + "/" +content);

		setContentView(R.layout.recommend_receiver_view_lin);

		// Only a nickname search formats content into an HTML string resource; every other type
		// shows content as plain text.
		if (searchType.equals("nickName")) {
			titleTextView
					.setText(Html.fromHtml(getString(R.string.nickname_contains_tour_html, content)));
		} else {
			titleTextView.setText(content);
		}

		mList = new ArrayList<FreeRecommendModel>();
		mAdapter = new SwapTourFriendsRecommendedAdapter(this, mList);
		mPullToRefreshListView.setAdapter(mAdapter);
		// BOTH enables pull-down (reload) and pull-up (next page) on the same list.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Do work to refresh the list here.
						refreshOrLoading = true;
						requestExchangetravFreeUserList(1);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refreshOrLoading = false;
						int nextpage = currentpage + 1;

						// Example: currentpage 2 and pagecount 2 give nextpage 3 > 2, so a toast
						// appears and no request is sent.
						if (nextpage > pagecount) {
							Util.toastMessage(RecommendReceiverActivity.this,
									getString(R.string.no_more_data),
									Toast.LENGTH_SHORT);
							// No request runs on this path, so the indicator must be ended here or
							// the list would stay in its refreshing state.
							onRefreshComplete();
						} else {
							requestExchangetravFreeUserList(nextpage);
						}
					}
				});
		mPullToRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						FreeRecommendModel model = (FreeRecommendModel) parent
								.getItemAtPosition(position);
						Intent mIntent = new Intent(
								RecommendReceiverActivity.this,
								SwapReservationActivityNew.class);

						// A memberflag of 1 opens the reservation screen as "free_exchange"; any
						// other value opens it as "local_service".
						if (model.getMemberflag() == 1) {

							mIntent.putExtra("type", "free_exchange");
						} else {
							mIntent.putExtra("type", "local_service");
						}
						mIntent.putExtra("uid", model.getId());
						startActivity(mIntent);
					}
				});

		requestExchangetravFreeUserList(1);

		backImageView.setOnClickListener(onClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		// cancelAll receives this activity, the same object passed into each LoadingStringRequest.
		cancelAll(this);
	}

	// 结束刷新数据
	private void onRefreshComplete() {
		// Ends the pull indicator 500 ms after the call instead of at once.
		Handler handle = new Handler();
		handle.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Call onRefreshComplete when the list has been refreshed.
				mPullToRefreshListView.onRefreshComplete();
			}
		}, 500);
	}

	@Override
	protected Response.ErrorListener errorListener() {
		// This also runs every time a request is built, because requestExchangetravFreeUserList
		// calls errorListener() to obtain the listener.
		onRefreshComplete();
		return super.errorListener();
	}

	// 获取空闲用户List
	private void requestExchangetravFreeUserList(final int page) {
		LoadingStringRequest loadingStringRequest = new LoadingStringRequest(
				Request.Method.POST,
				"http://www.tourswap.example/api/exchangetrav/freeuserlist",
				responseListenerExchangetravFreeUserList(), errorListener(),
				this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Sends the requested page and content under "Cityname", whatever the searchType.
				Map<String, String> params = new HashMap<String, String>();
				params.put("page", String.valueOf(page));
				params.put("Cityname", content);
				Logger.d("RecommendReceiverActivity-params->" + params);
				return params;
			}
		};
		executeRequest(loadingStringRequest);
	}

	private Response.Listener<String> responseListenerExchangetravFreeUserList() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				onRefreshComplete();
				try {
					JSONObject jsonObject = new JSONObject(response);
					int commandStatus = jsonObject.getInt("status");
					switch (commandStatus) {
					case 0:
						JSONObject data = jsonObject.getJSONObject("data");
						Logger.d("RecommendReceiverActivity-data->" + data);

						String FreeRecommend = "";
						// The page number is taken from the reply rather than from the page that
						// was requested.
						currentpage = data.getInt("currentpage");
						// An unknown searchType leaves FreeRecommend empty and pagecount
						// unchanged, so the mapping step below is skipped.
						if (searchType.equals("destination")) {
							FreeRecommend = data.getString("FreeRecommendPurposeadr");
							pagecount = data.getInt("totalpagePurposeadr");
						} else if (searchType.equals("departure")) {
							FreeRecommend = data.getString("FreeRecommendStartadr");
							pagecount = data.getInt("totalpageStartadr");
						} else if (searchType.equals("location")) {
							FreeRecommend = data.getString("FreeRecommendUseradr");
							pagecount = data.getInt("totalpageUseradr");
						} else if (searchType.equals("nickName")) {
							FreeRecommend = data.getString("FreeRecommendUsername");
							pagecount = data.getInt("totalpageUsername");
						}
						
						ObjectMapper om = new ObjectMapper();
						// org.json returns the text "null" for a JSON null, so both that and an
						// empty string skip mapping.
						if(!FreeRecommend.equals("null") && !FreeRecommend.equals("")) {
							FreeRecommendModel[] recommendModel = om.readValue(FreeRecommend,
							FreeRecommendModel[].class);
							if (recommendModel != null
									&& recommendModel.length > 0) {
								// A refresh clears the list before adding; a pull-up appends. An
								// empty array leaves the list as it was, even on a refresh.
								if (refreshOrLoading) {
									mList.clear();
								}
								for (FreeRecommendModel model : recommendModel) {
									mList.add(model);
								}
								mAdapter.notifyDataSetChanged();
							}
						}
						
						if (searchType.equals("destination")
								|| searchType.equals("departure")
								|| searchType.equals("nickName")) {
							
								// The count shows mList.size(), meaning the rows loaded so far,
								// not a server total.
								countTextView.setText(Html.fromHtml(getString(R.string.search_receiver_number,mList.size())));
						}  else if (searchType.equals("location")) {
							countTextView.setText(Html.fromHtml(getString(R.string.search_city_tour_number,mList.size())));
						}

						Logger.d("RecommendReceiverActivity-currentpage/pagecount->"
								+ currentpage + "/" + pagecount);
						Logger.d("RecommendReceiverActivity-mList->"
								+ String.valueOf(mList));
						break;

					case 1:
						// Status 1 carries a server message under error.msg, which is shown as a
						// toast.
						JSONObject error = jsonObject.getJSONObject("error");
						String msg = error.getString("msg");
						Util.toastMessage(RecommendReceiverActivity.this, msg,
								Toast.LENGTH_SHORT);

						break;

					case 2:
						Util.toastMessage(RecommendReceiverActivity.this,
								getString(R.string.not_logged),
								Toast.LENGTH_SHORT);
						break;

					// Any other status is ignored and the list stays unchanged.
					default:
						break;
					}
				} catch (JSONException e) {

					// Parse failures are only printed; the refresh indicator has already been
					// scheduled to end at the top of onResponse.
					e.printStackTrace();
				} catch (JsonParseException e) {

					e.printStackTrace();
				} catch (JsonMappingException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		};
	}
}
