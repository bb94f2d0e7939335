/*
 * Lists the reviews received by the user whose id arrives as the "hostid" extra, loaded page by
 * page from the free reviews endpoint. Pulling down reloads page 1 and replaces the list; pulling
 * up asks for the page after the last one that returned data and appends it. The adapter holds the
 * same list object that the response handler clears and fills, so notifyDataSetChanged is enough
 * to redraw it. An empty-state text is shown whenever the list ends up empty.
 */
package com.briveno.android;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.LoadingStringRequest;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briveno.android.adapters.TourEvaluationAdapter;
import com.briveno.android.model.FreeOrderReviewsModel;
import com.briveno.android.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * TA的旅游评价：用户hostid收到的评价列表
 */
public class TourEvaluationActivity extends BaseActivity {

	@InjectView(R.id.tour_evaluation_back_imageview)
	private ImageView backImageView;
	@InjectView(R.id.tour_evaluation_listview)
	private PullToRefreshListView mPullToRefreshListView;
	@InjectView(R.id.tour_evaluation_empty_textview)
	private TextView emptyTextView;

	/**
	 * Defaults to 0 when the intent carries no "hostid" extra.
	 */
	private int hostId;
	/**
	 * Last page that returned at least one review; pull-up asks for page + 1.
	 */
	private int page = 1;
	private List<FreeOrderReviewsModel> mReviewsModels = new ArrayList<FreeOrderReviewsModel>();
	private TourEvaluationAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tour_evaluation_view_lin);
		hostId = getIntent().getIntExtra("hostid", 0);
		mAdapter = new TourEvaluationAdapter(this, mReviewsModels);
		mPullToRefreshListView.setAdapter(mAdapter);
		// BOTH enables pull-down (reload from page 1) and pull-up (next page).
		mPullToRefreshListView.setMode(Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestReviews(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestReviews(page + 1);
			}
		});
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		requestReviews(1);
	}

	private void requestReviews(final int requestPage) {
		LoadingStringRequest request = new LoadingStringRequest(Request.Method.POST,
				"https://www.tripswap.example/api/exchangetrav/freereviewsquery", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Stops the refresh indicator first, so it also ends on error statuses and
						// unparsable responses.
						onRefreshComplete();
						try {
							JSONObject jsonObject = new JSONObject(response);
							switch (jsonObject.getInt("status")) {
							case 0:
								String reviews = jsonObject.getJSONObject("data").getString("FreeReviews");
								// The literal text "null" in FreeReviews means no reviews and
								// becomes an empty array.
								FreeOrderReviewsModel[] models = reviews.equals("null") ? new FreeOrderReviewsModel[0]
										: new ObjectMapper().readValue(reviews, FreeOrderReviewsModel[].class);
								// A page 1 response replaces the list; a later page that comes
								// back empty only shows the no-more-data toast.
								if (requestPage == 1) {
									mReviewsModels.clear();
								} else if (models.length == 0) {
									Util.toastMessage(TourEvaluationActivity.this, getString(R.string.no_more_data), Toast.LENGTH_SHORT);
								}
								// page moves only on non-empty results: with page 2, pull-up asks
								// for 3; if 3 is empty the toast shows, page stays 2, and the next
								// pull-up asks for 3 again.
								if (models.length > 0) {
									page = requestPage;
								}
								mReviewsModels.addAll(Arrays.asList(models));
								mAdapter.notifyDataSetChanged();
								// The empty text shows only when nothing is loaded at all, not
								// when a later page is empty.
								emptyTextView.setVisibility(mReviewsModels.isEmpty() ? View.VISIBLE : View.GONE);
								break;
							case 1:
								Util.toastMessage(TourEvaluationActivity.this, jsonObject.getJSONObject("error").getString("msg"), Toast.LENGTH_SHORT);
								break;
							case 2:
								Util.toastMessage(TourEvaluationActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, errorListener(), this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// The server takes the viewed user as "Userid" and the page number requested.
				params.put("Userid", String.valueOf(hostId));
				params.put("Page", String.valueOf(requestPage));
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", application.getCookie());
				return headers;
			}
		};
		executeRequest(request);
	}

	private void onRefreshComplete() {
		// The indicator is closed 500 ms later on a new main-thread Handler, not at once.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshListView.onRefreshComplete();
			}
		}, 500);
	}
}
