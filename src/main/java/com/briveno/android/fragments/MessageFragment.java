/*
 * Shows one list whose first three rows are the comment, like and order message categories, with
 * unread counts from the application's cache, followed by recent private-chat contacts fetched
 * with the session cookie. Logged-in state is judged only by a non-empty cookie; when logged out,
 * the list is hidden behind a text that opens the login screen. Opening a category clears its
 * cached count, while returning from a chat refetches the contacts, and both paths post an
 * unread-count event on EventBus. The public update methods do nothing until onCreateView has
 * built the adapter, and requests in flight are cancelled in onStop.
 */
package com.briveno.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.LoadingStringRequest;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.briveno.android.ChatActivity;
import com.briveno.android.LoginActivity;
import com.briveno.android.MainApplication;
import com.briveno.android.OrderMessageActivity;
import com.briveno.android.R;
import com.briveno.android.SwapReservationActivityNew;
import com.briveno.android.adapters.ContactsAdapter;
import com.briveno.android.events.CustomEvent;
import com.briveno.android.managers.RequestManager;
import com.briveno.android.model.ChatPushMessageModel;
import com.briveno.android.model.ContactsModel;
import com.briveno.android.utils.Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import roboguice.fragment.RoboFragment;

/**
 * 消息：评论、赞、订单三类消息入口和私信联系人列表
 */
public class MessageFragment extends RoboFragment {

	/**
	 * Indexed by row position, which works because the three category rows are always the first
	 * three entries of the list.
	 */
	private static final String[] API_NAMES = { "comments", "likes", "orders" };

	private Activity mActivity;
	private MainApplication application;
	private ListView listView;
	private TextView unloginTextView;
	private ContactsAdapter mAdapter;
	/**
	 * The adapter draws from this same list, so it is changed in place and the adapter notified.
	 */
	private List<ContactsModel> mContactsModels = new ArrayList<ContactsModel>();
	/**
	 * Built once per view creation and reused, so count changes show without rebuilding the rows.
	 */
	private ContactsModel[] messageModels = new ContactsModel[3];
	/**
	 * Remembers which category was opened, so onActivityResult knows which count to clear.
	 */
	private String openedApiName;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		application = (MainApplication) activity.getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.message_view_lin, container, false);
		listView = (ListView) rootView.findViewById(R.id.message_listview);
		unloginTextView = (TextView) rootView.findViewById(R.id.message_unlogin_textview);
		// The icons, names and API_NAMES arrays are read with the same index, 0 to 2.
		int[] icons = { android.R.drawable.sym_action_chat, android.R.drawable.star_on, android.R.drawable.ic_menu_agenda };
		int[] names = { R.string.comment_message, R.string.praise_message, R.string.order_message };
		for (int i = 0; i < 3; i++) {
			messageModels[i] = new ContactsModel();
			messageModels[i].setMessageType(ContactsAdapter.TYPE_MESSAGE);
			messageModels[i].setIconDrawable(getResources().getDrawable(icons[i]));
			messageModels[i].setMessageName(getString(names[i]));
		}
		mAdapter = new ContactsAdapter(mActivity, mContactsModels);
		mAdapter.setmCallBack(new ContactsAdapter.ICallBack() {
			@Override
			public void onAvatarClickHandler(int uid) {
				Intent intent = new Intent(mActivity, SwapReservationActivityNew.class);
				intent.putExtra("type", "unknown");
				intent.putExtra("uid", uid);
				startActivity(intent);
			}
		});
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Category rows open the order-message screen with request code 298 and contact
				// rows open a chat with 299; onActivityResult tells the two apart by these codes.
				ContactsModel model = mContactsModels.get(position);
				if (model.getMessageType() == ContactsAdapter.TYPE_MESSAGE) {
					openedApiName = API_NAMES[position];
					Intent intent = new Intent(mActivity, OrderMessageActivity.class);
					intent.putExtra("apiName", openedApiName);
					startActivityForResult(intent, 298);
				} else {
					Intent intent = new Intent(mActivity, ChatActivity.class);
					intent.putExtra("uid", String.valueOf(model.getUid()));
					intent.putExtra("avatar", model.getAvatar());
					intent.putExtra("nickName", model.getName());
					startActivityForResult(intent, 299);
				}
			}
		});
		unloginTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, LoginActivity.class);
				intent.putExtra("type", "common");
				startActivity(intent);
			}
		});
		// The first fill happens here, so the categories show as soon as the view exists.
		updateData();
		return rootView;
	}

	/**
	 * 刷新消息条目，已登录时重新获取私信联系人
	 */
	public void updateData() {
		// mAdapter is null until onCreateView runs, so calls from the host before then do nothing.
		if (mAdapter == null) {
			return;
		}
		boolean logined = !TextUtils.isEmpty(application.getCookie());
		listView.setVisibility(logined ? View.VISIBLE : View.GONE);
		unloginTextView.setVisibility(logined ? View.GONE : View.VISIBLE);
		// Category rows are refreshed even when logged out, though hidden; contacts are fetched
		// only with a cookie.
		updateMessageRows();
		if (logined) {
			requestImContacts();
		}
	}

	/**
	 * 收到推送消息（计数已由MainActivity累加）
	 */
	public void updateView(ChatPushMessageModel chatPushMessageModel) {
		// Protocol im means a chat message, so the contacts and their unread counts are refetched;
		// any other protocol only redraws the category counts.
		if ("im".equals(chatPushMessageModel.getProtocol())) {
			requestImContacts();
		} else {
			updateMessageRows();
		}
	}

	/**
	 * 退出登录后清空
	 */
	public void clearData() {
		if (mAdapter == null) {
			return;
		}
		// Emptying the list first lets updateData re-add just the three category rows, since no
		// contacts are fetched without a cookie.
		mContactsModels.clear();
		updateData();
	}

	private void updateMessageRows() {
		if (mAdapter == null) {
			return;
		}
		messageModels[0].setMessageCount(application.cacheData.commentMessageCount);
		messageModels[1].setMessageCount(application.cacheData.likeMessageCount);
		messageModels[2].setMessageCount(application.cacheData.orderMessageCount);
		// Rows are added only to an empty list, so repeated calls never duplicate them; when
		// contacts are present, the same objects already sit at the top and only their counts
		// change.
		if (mContactsModels.isEmpty()) {
			for (ContactsModel model : messageModels) {
				mContactsModels.add(model);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	private void postUnreadCountChanged() {
		CustomEvent event = new CustomEvent();
		// Subscribers match on this type string exactly as spelled; the payload is an empty JSON
		// object.
		event.type = "upate_unread_msg_count";
		event.jsonObject = new JSONObject();
		EventBus.getDefault().post(event);
	}

	/**
	 * 获取私信联系人列表
	 */
	public void requestImContacts() {
		if (mAdapter == null) {
			return;
		}
		// A GET carrying the session cookie from getHeaders; it is registered under this fragment
		// so that onStop can cancel it.
		LoadingStringRequest request = new LoadingStringRequest(Method.GET, "https://www.server.example/api/im/contacts?type=recent",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							int errno = jsonObject.getInt("errno");
							// Because errmsg is read before the switch, an answer without that key
							// is dropped by the catch, whatever its errno.
							String errmsg = jsonObject.getString("errmsg");
							switch (errno) {
							case 0:
								ContactsModel[] contactsModels = new ObjectMapper().readValue(jsonObject.getJSONArray("data").toString(), ContactsModel[].class);
								int count = 0;
								// Clearing and then calling updateMessageRows puts the three
								// category rows back first, keeping positions 0 to 2 for
								// API_NAMES, before the contacts are appended.
								mContactsModels.clear();
								updateMessageRows();
								for (ContactsModel model : contactsModels) {
									count += model.getUnread();
									mContactsModels.add(model);
								}
								mAdapter.notifyDataSetChanged();
								listView.setVisibility(View.VISIBLE);
								unloginTextView.setVisibility(View.GONE);
								// The sum of every contact's unread count replaces the cached
								// value rather than adding to it; contacts with 2 and 3 unread
								// give 5.
								application.cacheData.imMessageCount = count;
								postUnreadCountChanged();
								break;
							case 1:
								Util.toastMessage(mActivity, errmsg, Toast.LENGTH_SHORT);
								break;
							case 2:
								Util.toastMessage(mActivity, getString(R.string.not_logged), Toast.LENGTH_SHORT);
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String msg = error.getMessage();
						// A message containing "hostname" is taken as no connection; any other
						// message, or none, shows the busy text.
						Util.toastMessage(mActivity, getString(msg != null && msg.lastIndexOf("hostname") != -1
								? R.string.the_network_not_connected : R.string.network_busy), Toast.LENGTH_SHORT);
					}
				}, mActivity) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", application.getCookie());
				return headers;
			}
		};
		RequestManager.addRequest(request, this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is ignored, so coming back from either screen counts as having viewed
		// it.
		if (requestCode == 298) {
			// 已查看该类消息，清零计数
			if ("comments".equals(openedApiName)) {
				application.cacheData.commentMessageCount = 0;
			} else if ("likes".equals(openedApiName)) {
				application.cacheData.likeMessageCount = 0;
			} else {
				application.cacheData.orderMessageCount = 0;
			}
			updateMessageRows();
			postUnreadCountChanged();
		} else if (requestCode == 299) {
			// 私信已读，重新获取未读数
			requestImContacts();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Drops requests still in flight, so their listeners don't touch the view after the
		// fragment stops.
		RequestManager.cancelAll(this);
	}
}
