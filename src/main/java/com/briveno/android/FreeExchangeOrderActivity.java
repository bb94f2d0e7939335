/*
 * Lists the user's free-exchange orders page by page in a pull-to-refresh list. Pulling down
 * reloads page 1 and pulling up asks for the next page. Every loaded order is kept in mAllModels.
 * filter() copies into mModels the orders that match the checked tab, and the adapter shows only
 * mModels. Tapping a row opens FreeExchangeOrderDetailsActivity, and an OK result reloads page 1.
 * Each row shows the other party and one or two child orders: the first child with route A → B and
 * the second, when present, with the route reversed.
 */
package com.briveno.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briveno.android.adapters.ViewHolder;
import com.briveno.android.model.ApplicationModel;
import com.briveno.android.model.ChildOrderModel;
import com.briveno.android.model.FreeOrderInformationModel;
import com.briveno.android.model.FreeOrderReviewsModel;
import com.briveno.android.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 行程中的订单：我的自由交换订单列表
 */
public class FreeExchangeOrderActivity extends BaseActivity {

	@InjectView(R.id.free_exchange_order_back_imageview)
	private ImageView backImageView;
	@InjectView(R.id.free_exchange_order_tab_radiogroup)
	private RadioGroup tabRadioGroup;
	@InjectView(R.id.free_exchange_order_listview)
	private PullToRefreshListView mPullToRefreshListView;

	/**
	 * The user's uid, used both as the request parameter and to tell which side of an order the
	 * user is on. It stays 0 if no model is stored.
	 */
	private int ownId;
	/**
	 * Last page that returned data. It advances only when a response holds orders.
	 */
	private int page = 1;
	/**
	 * All orders loaded so far across pages, unfiltered. It is cleared only by a successful page-1
	 * response.
	 */
	private List<FreeOrderInformationModel> mAllModels = new ArrayList<FreeOrderInformationModel>();
	/**
	 * Subset of mAllModels for the checked tab. The adapter reads only this list.
	 */
	private List<FreeOrderInformationModel> mModels = new ArrayList<FreeOrderInformationModel>();
	private OrderAdapter mAdapter = new OrderAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_exchange_order_view_lin);
		ApplicationModel applicationModel = application.getApplicationModel();
		if (applicationModel != null) {
			ownId = applicationModel.getUid();
		}
		mPullToRefreshListView.setAdapter(mAdapter);
		// Both pull directions are enabled: down reloads and up loads more.
		mPullToRefreshListView.setMode(Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestOrders(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestOrders(page + 1);
			}
		});
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is taken through the parent, so the position is resolved by the list's
				// own adapter.
				FreeOrderInformationModel model = (FreeOrderInformationModel) parent.getItemAtPosition(position);
				Intent intent = new Intent(FreeExchangeOrderActivity.this, FreeExchangeOrderDetailsActivity.class);
				intent.putExtra("type", "other");
				intent.putExtra("orderId", model.getId());
				// Request code 293. Only an OK result triggers a reload in onActivityResult.
				startActivityForResult(intent, 293);
			}
		});
		tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Changing tabs only refilters the loaded orders and sends no request.
				filter();
			}
		});
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		requestOrders(1);
	}

	/** 按选中的标签筛选：待处理(待同意/待提交返程)、待评价、已拒绝 */
	private void filter() {
		int checkedId = tabRadioGroup.getCheckedRadioButtonId();
		for (int i = 0; i < tabRadioGroup.getChildCount(); i++) {
			// Colours the checked tab orange and the rest grey on every filter call.
			View tab = tabRadioGroup.getChildAt(i);
			((TextView) tab).setTextColor(mResources.getColor(tab.getId() == checkedId ? R.color.cF47A00 : R.color.c333333));
		}
		mModels.clear();
		for (FreeOrderInformationModel model : mAllModels) {
			// An order starts shown only under the "all" tab. Any child order whose state matches
			// the checked tab turns it on. For example, an order with child states 2 and 3 appears
			// under "all" and "evaluate", but not under "pending" (0 or 6) or "reject" (1).
			boolean show = checkedId == R.id.free_exchange_order_all_textview;
			// Orders without child orders can appear only under "all".
			if (model.getChildOrderModels() != null) {
				for (ChildOrderModel child : model.getChildOrderModels()) {
					int state = child.getChildState();
					show |= checkedId == R.id.free_exchange_order_pending_textview && (state == 0 || state == 6)
							|| checkedId == R.id.free_exchange_order_evaluate_textview && state == 2
							|| checkedId == R.id.free_exchange_order_reject_textview && state == 1;
				}
			}
			if (show) {
				mModels.add(model);
			}
		}
		// Called after every load as well, so new pages are filtered by the current tab.
		mAdapter.notifyDataSetChanged();
	}

	private void requestOrders(final int requestPage) {
		LoadingStringRequest request = new LoadingStringRequest(Request.Method.POST,
				"https://www.tripswap.example/api/exchangetrav/freeOrderquery", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Runs before parsing, so the refresh indicator stops even on an error
						// status or a bad response.
						onRefreshComplete();
						try {
							JSONObject jsonObject = new JSONObject(response);
							switch (jsonObject.getInt("status")) {
							case 0:
								String orders = jsonObject.getJSONObject("data").getString("FreeOrderInformation");
								// The server can send the literal text "null" for no orders, which
								// is read as an empty array.
								FreeOrderInformationModel[] models = orders.equals("null") ? new FreeOrderInformationModel[0]
										: new ObjectMapper().readValue(orders, FreeOrderInformationModel[].class);
								// Page 1 replaces the list. Later pages append. An empty later
								// page shows "no more data" and leaves page unchanged, so with
								// page at 2 a pull-up that asks for page 3 and gets nothing will
								// ask for page 3 again next time.
								if (requestPage == 1) {
									mAllModels.clear();
									if (models.length == 0) {
										Util.toastMessage(FreeExchangeOrderActivity.this, getString(R.string.no_free_exchange_order), Toast.LENGTH_SHORT);
									}
								} else if (models.length == 0) {
									Util.toastMessage(FreeExchangeOrderActivity.this, getString(R.string.no_more_data), Toast.LENGTH_SHORT);
								}
								if (models.length > 0) {
									page = requestPage;
								}
								for (FreeOrderInformationModel model : models) {
									mAllModels.add(model);
								}
								filter();
								break;
							case 1:
								Util.toastMessage(FreeExchangeOrderActivity.this, jsonObject.getJSONObject("error").getString("msg"), Toast.LENGTH_SHORT);
								break;
							case 2:
								Util.toastMessage(FreeExchangeOrderActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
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
				params.put("Uid", String.valueOf(ownId));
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
		// Delays the list's refresh-complete call by 500 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshListView.onRefreshComplete();
			}
		}, 500);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 293 && resultCode == RESULT_OK) {
			requestOrders(1);
		}
	}

	private String stateText(ChildOrderModel child) {
		switch (child.getChildState()) {
		case 0:
			return getString(R.string.wait_agree);
		case 1:
			return getString(R.string.rejected);
		case 2:
			FreeOrderReviewsModel[] reviews = child.getReviewsModels();
			// State 2 shows "evaluated" once the child has at least one review, and "wait
			// evaluate" otherwise.
			return getString(reviews != null && reviews.length > 0 ? R.string.been_evaluated : R.string.wait_evaluate);
		case 3:
			return getString(R.string.finished);
		case 4:
			return getString(R.string.canceled);
		case 6:
			return getString(R.string.wait_submit_return);
		// States with no case, such as 5, show an empty label.
		default:
			return "";
		}
	}

	private String timeText(ChildOrderModel child) {
		// A date of 0 means not set yet and shows the pending text. Otherwise the date is
		// formatted with "-".
		String begin = child.getBeginDate() == 0 ? getString(R.string.pending) : Util.getDateValue(child.getBeginDate(), "-");
		String end = child.getEndDate() == 0 ? getString(R.string.pending) : Util.getDateValue(child.getEndDate(), "-");
		return begin + " ~ " + end;
	}

	private class OrderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mModels.size();
		}

		@Override
		public FreeOrderInformationModel getItem(int position) {
			return mModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.free_exchange_order_listview_item_rel, parent, false);
			}
			ImageView avatarImageView = ViewHolder.get(convertView, R.id.free_exchange_order_item_avatar_imageview);
			TextView nickNameTextView = ViewHolder.get(convertView, R.id.free_exchange_order_item_nickname_textview);
			TextView mineStateTextView = ViewHolder.get(convertView, R.id.free_exchange_order_item_mine_state_textview);
			TextView mineCityTextView = ViewHolder.get(convertView, R.id.free_exchange_order_item_mine_city_textview);
			TextView mineTimeTextView = ViewHolder.get(convertView, R.id.free_exchange_order_item_mine_time_textview);
			View taContainer = ViewHolder.get(convertView, R.id.free_exchange_order_item_ta_container_lin);
			TextView taStateTextView = ViewHolder.get(convertView, R.id.free_exchange_order_item_ta_state_textview);
			TextView taCityTextView = ViewHolder.get(convertView, R.id.free_exchange_order_item_ta_city_textview);
			TextView taTimeTextView = ViewHolder.get(convertView, R.id.free_exchange_order_item_ta_time_textview);

			FreeOrderInformationModel model = mModels.get(position);
			// Compares the order's user A id with ownId. The row then shows the avatar and
			// nickname of the other user.
			boolean isUserA = ownId == model.getUserAId();
			ImageLoader.getInstance().displayImage(isUserA ? model.getAvatarB() : model.getAvatarA(), avatarImageView, MainApplication.avatarOptions);
			nickNameTextView.setText(isUserA ? model.getNickBName() : model.getNickAName());
			ChildOrderModel[] children = model.getChildOrderModels();
			// The first child fills the mine_ fields and the second the ta_ fields, with the
			// cities swapped. This does not depend on isUserA.
			mineStateTextView.setText(children != null && children.length > 0 ? stateText(children[0]) : "");
			mineCityTextView.setText(model.getCityAName() + " → " + model.getCityBName());
			mineTimeTextView.setText(children != null && children.length > 0 ? timeText(children[0]) : "");
			if (children != null && children.length > 1) {
				taContainer.setVisibility(View.VISIBLE);
				taStateTextView.setText(stateText(children[1]));
				taCityTextView.setText(model.getCityBName() + " → " + model.getCityAName());
				taTimeTextView.setText(timeText(children[1]));
			} else {
				// Hidden explicitly, because a recycled row may still show the second block from
				// an earlier order.
				taContainer.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
