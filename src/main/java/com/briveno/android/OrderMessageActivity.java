/*
 * Shows a paged list of messages of one kind (comments, likes or orders), chosen by the "apiName"
 * intent extra, and opens the matching detail screen when a row is tapped. requestImOrders sends a
 * GET with the session cookie and the max_msg_id cursor. Its response listener reads the JSON
 * envelope, maps the "data" array to OrderMessageModel objects and passes them to updateView,
 * which fills mData, the list behind the SimpleAdapter. A pull-down clears the cursor and sets
 * refreshOrLoading so the list is replaced, while a pull-up keeps the cursor and appends. onStop
 * passes the activity to cancelAll.
 */
package com.briveno.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.toolbox.LoadingStringRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briveno.android.model.OrderMessageModel;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class OrderMessageActivity extends BaseActivity {

	@InjectView(R.id.order_message_listview)
	private PullToRefreshListView mPullToRefreshListView = null;
	@InjectView(R.id.order_message_back_imageview)
	private ImageView backImageView;
	@InjectView(R.id.order_message_title_textview)
	private TextView titleTextView;
	
	/**
	 * Paging cursor sent as max_msg_id, where the empty string asks for the first page. updateView
	 * sets it to the id of the last model in each non-empty batch, and a pull-up sends that id
	 * back.
	 */
	private String max_msg_id = "";
	/**
	 * Rows bound by the adapter. Each map holds "content" and "time", which are displayed, and
	 * "orderId" and "sources", which are read only when a row is tapped.
	 */
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private SimpleAdapter adapter;
	/**
	 * Taken from the "apiName" extra. It picks both the title and the URL path segment. Because
	 * equals is called on it at once, the extra must be present.
	 */
	private String apiName = "";
	/**
	 * True means the next non-empty batch replaces mData (first load and pull-down). False means
	 * it is appended (pull-up).
	 */
	private boolean refreshOrLoading = true;;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		apiName = getIntent().getStringExtra("apiName");

		setContentView(R.layout.order_messages_view_lin);
		// Any other apiName leaves the title text from the layout.
		if (apiName.equals("comments")) {
			titleTextView.setText(getString(R.string.comment_message));
		} else if (apiName.equals("likes")) {
			titleTextView.setText(getString(R.string.praise_message));
		} else if (apiName.equals("orders")) {
			titleTextView.setText(getString(R.string.order_message));
		}

		// The "content" and "time" keys map, in order, onto the name and time text views of each
		// row.
		adapter = new SimpleAdapter(this, mData,
				R.layout.order_message_listview_item_lin, new String[] {
						"content", "time" }, new int[] {
						R.id.order_message_listview_item_name_textview,
						R.id.order_message_listview_item_time_textview });
		mPullToRefreshListView.setAdapter(adapter);
		// BOTH turns on both the pull-down and the pull-up gestures, which call the two listener
		// methods below.
		mPullToRefreshListView.setMode(Mode.BOTH);
		mPullToRefreshListView
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Logger.d("position-->" + position);
						// 列表头部占据第0位，所以数据下标为position-1
						int orderId = Integer
								.valueOf(mData.get(position - 1).get("orderId")
										.toString());
						Intent intent = null;
						// For orders, "sources" picks the screen: "0" opens the normal order
						// detail and "1" the free-exchange detail. Anything else, including the
						// "-1" that updateView stores when the model has no sources, ignores the
						// tap. Comment and like rows open the travel detail, with the stored id
						// passed as travelId.
						if (apiName.equals("orders")) {

							String sources = mData.get(position - 1)
									.get("sources").toString();
							Logger.d("sources-->" + sources);
							if (sources.equals("0")) {
								intent = new Intent(OrderMessageActivity.this,
										OrderDetailsActivity.class);
								intent.putExtra("type", "normal");
								intent.putExtra("orderId", orderId);
							} else if (sources.equals("1")) {
								intent = new Intent(OrderMessageActivity.this,
										FreeExchangeOrderDetailsActivity.class);
								intent.putExtra("type", "other");
								intent.putExtra("orderId", orderId);
							} else {
								return;
							}
							
						} else {

							intent = new Intent(OrderMessageActivity.this,
									TravelsDetailActivity.class);
							intent.putExtra("isSelf", true);
							intent.putExtra("travelId", orderId);

						}
						// intent is non-null here, because the only branch that leaves it null
						// returns first.
						startActivity(intent);
					}
				});
		mPullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Clearing the cursor fetches the first page, and refreshOrLoading makes
						// updateView replace the list.
						max_msg_id = "";
						refreshOrLoading = true;
						requestImOrders();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The cursor is kept, so the request continues from the last loaded
						// message and the result is appended.
						refreshOrLoading = false ;
						requestImOrders();
					}

				});
		// First load, with an empty cursor and refreshOrLoading true.
		requestImOrders();
		backImageView.setOnClickListener(onClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void requestImOrders() {
		// Example: apiName "likes" and cursor "57" give ".../api/im/likes?max_msg_id=57". The
		// errorListener() call here also schedules onRefreshComplete.
		LoadingStringRequest loadingStringRequest = new LoadingStringRequest(
				Method.GET, "https://www.travelhub.example/api/im/" + apiName
						+ "?max_msg_id=" + max_msg_id,
				responseListenerImOrders(), errorListener(),
				OrderMessageActivity.this) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", application.getCookie());
				return headers;
			}
		};
		this.executeRequest(loadingStringRequest);
	}

	private Response.Listener<String> responseListenerImOrders() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				onRefreshComplete();
				JSONObject reponseJsonObject;
				try {
					reponseJsonObject = new JSONObject(response);
					int errno = reponseJsonObject.getInt("errno");
					String errmsg = reponseJsonObject.getString("errmsg");
					// errno 0 loads the data, 1 toasts the server's errmsg and 2 toasts the
					// not-logged-in text; other codes do nothing. errmsg is read before the
					// switch, so if it is missing a JSONException is thrown and caught, and no
					// branch runs.
					switch (errno) {
					case 0:
						JSONArray dataArray = reponseJsonObject
								.getJSONArray("data");
						// An empty or missing batch skips updateView, so mData and the cursor stay
						// as they were.
						if (dataArray != null && dataArray.length() > 0) {
							try {
								// Jackson maps the array's JSON text to models. A parse failure is
								// printed, and the whole batch is dropped.
								ObjectMapper mapper = new ObjectMapper();
								OrderMessageModel[] orderMessageModels = mapper
										.readValue(dataArray.toString(),
												OrderMessageModel[].class);
								if (orderMessageModels != null
										&& orderMessageModels.length > 0) {
									updateView(orderMessageModels);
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
						Util.toastMessage(OrderMessageActivity.this, errmsg,
								0);
						break;
					case 2:
						Util.toastMessage(OrderMessageActivity.this,
								getString(R.string.not_logged),
								0);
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

	private void updateView(OrderMessageModel[] models) {
		// Replace on refresh, append on load more.
		if(refreshOrLoading){
			mData.clear();
		}
		int len = models.length;
		for (int i = 0; i < len; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			OrderMessageModel model = models[i];
			try {
				// The text is URL-decoded as UTF-8, so "a%20b" and "a+b" both become "a b". If
				// decoding throws, the map has no "content" and that row's text view is left
				// empty.
				map.put("content", URLDecoder.decode(model.getText(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			map.put("time", Util.timeTransform(model.getTime()));
			// The sender id is stored as orderId. The tap handler parses it with Integer.valueOf,
			// so it must be numeric text.
			map.put("orderId", model.getFrom());
			if(model.getSources() != null){
				map.put("sources", model.getSources());
			}else{
				map.put("sources", "-1");
			}
			mData.add(map);
			// The last model's id becomes the cursor for the next pull-up.
			if (i == len - 1) {
				max_msg_id = model.getId();
				Logger.d("max_msg_id-->" + max_msg_id);
			}
		}
		// The adapter reads mData directly, so it must be told that the list changed.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onStop() {
		super.onStop();
		this.cancelAll(OrderMessageActivity.this);
	}

	@Override
	protected ErrorListener errorListener() {
		// Runs each time a request is built, so the end of the refresh animation is scheduled at
		// send time as well as on response.
		onRefreshComplete();
		return super.errorListener();
	}

	private void onRefreshComplete() {
		// The Handler posts to the looper of the thread that builds it. After 500 ms it ends the
		// pull-to-refresh animation.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshListView.onRefreshComplete();
			}
		}, 500);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.order_message_back_imageview:
				// Returns RESULT_OK to the caller before closing.
				OrderMessageActivity.this.setResult(RESULT_OK);
				finish();
				break;

			default:
				break;
			}
		}
	};
}
