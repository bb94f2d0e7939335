/*
 * Shows the user's feedback conversation as chat bubbles, sends new messages and pulls developer
 * replies. onCreate syncs the agent and takes the default conversation's reply list as the
 * adapter's backing list. It also wires the buttons and the pull-to-refresh. A pull and a send
 * both call conversation.sync with this activity as listener. The two sync callbacks then append
 * sent or received replies to that list and notify the adapter, so the list and the adapter must
 * stay the same objects.
 */
package com.briveno.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briveno.android.adapters.ViewHolder;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;
import com.umeng.fb.ContactActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * @see <h5>自定义意见反馈Activity</h5>
 */
public class FeedbackActivity extends BaseActivity implements Conversation.SyncListener {

	@InjectView(R.id.umeng_fb_back)
	private Button backButton;
	@InjectView(R.id.umeng_fb_conversation_contact_entry)
	private RelativeLayout contactLayout;
	@InjectView(R.id.umeng_fb_send)
	private Button sendButton;
	@InjectView(R.id.umeng_fb_reply_content)
	private EditText contentEditText;
	@InjectView(R.id.umeng_fb_reply_list)
	private PullToRefreshListView mPullToRefreshListView;

	private Conversation conversation;
	/**
	 * Backing list for ReplyAdapter; the sync callbacks append to it directly.
	 */
	private List<Reply> mReplyList;

	private SimpleDateFormat dateFormat;
	private FeedbackAgent agent;

	private ReplyAdapter mAdapter;

	/**
	 * Account code used to prefix outgoing messages; 0 means no prefix.
	 */
	private int idcode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_fb_activity_conversation);

		idcode = application.getApplicationModel().getIdcode();
		// Format for each row's timestamp, e.g. "2020-01-31 14:05:09".
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		agent = new FeedbackAgent(this);
		agent.sync();

		conversation = agent.getDefaultConversation();
		mReplyList = conversation.getReplyList();
		if (mReplyList == null) {
			// A null reply list is replaced by an empty one so getCount never dereferences null.
			mReplyList = new ArrayList<Reply>();
		}
		Logger.d("mReplyList-->" + mReplyList.size());
		mAdapter = new ReplyAdapter();
		mPullToRefreshListView.setAdapter(mAdapter);

		backButton.setOnClickListener(onClickListener);
		contactLayout.setOnClickListener(onClickListener);
		sendButton.setOnClickListener(onClickListener);

		mPullToRefreshListView.setTextContainerVisibility();
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				Logger.d("onRefresh-->");
				// The pull animation is ended in onReceiveDevReply, which this sync reports to.
				conversation.sync(FeedbackActivity.this);
			}
		});
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.umeng_fb_back:
				finish();
				break;
			case R.id.umeng_fb_conversation_contact_entry:
				Intent intent = new Intent(FeedbackActivity.this, ContactActivity.class);
				startActivity(intent);
				break;
			case R.id.umeng_fb_send:
				String replyContent = contentEditText.getText().toString().trim();
				// The field is cleared before the check, so even a blank submission empties it.
				contentEditText.getEditableText().clear();
				if (replyContent.equals("")) {
					Util.toastMessage(FeedbackActivity.this, getString(R.string.feedback_information_not_empty),
							Toast.LENGTH_SHORT);
				} else {
					if (idcode != 0) {
						// For example, idcode 1024 and text "hi" send "1024：hi", using a
						// full-width colon.
						replyContent = idcode + "：" + replyContent;
					}
					conversation.addUserReply(replyContent);
					conversation.sync(FeedbackActivity.this);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onSendUserReply(List<Reply> replyList) {
		Logger.d("onSendUserReply-->");
		contentEditText.setText("");
		int len = replyList.size();
		Logger.d("reply-->" + len);
		if (len > 0) {
			// Only the first reply in the callback list is appended to the display.
			Reply reply = replyList.get(0);
			if (reply != null) {
				mReplyList.add(reply);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onReceiveDevReply(List<DevReply> devReplyList) {
		Logger.d("onReceiveDevReply-->");
		// Ends the pull animation on every developer-reply callback, including when no reply
		// arrived.
		onRefreshComplete();
		int len = devReplyList.size();
		Logger.d("devReply-->" + len);
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				mReplyList.add(devReplyList.get(i));
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	private void onRefreshComplete() {
		// The Handler binds to the calling thread's looper and ends the refresh 500 ms later.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshListView.onRefreshComplete();
			}
		}, 500);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Renders mReplyList by position; the item id is simply the position.
	 */
	class ReplyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mReplyList.size();
		}

		@Override
		public Reply getItem(int position) {
			return mReplyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.umeng_fb_list_item, parent, false);
			}
			TextView dateTextView = ViewHolder.get(convertView, R.id.umeng_fb_reply_date);
			TextView contentTextView = ViewHolder.get(convertView, R.id.umeng_fb_reply_content);

			Reply reply = mReplyList.get(position);
			dateTextView.setText(dateFormat.format(reply.getDatetime()));

			// Recycled views keep earlier rules, so the opposite side's rule is cleared before
			// the new one is applied.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentTextView.getLayoutParams();
			// Sent user replies go right with the right-hand bubble; all others go left with the
			// customer service label in front.
			if (reply.getStatus().equals(Reply.STATUS.SENT)) {
				contentTextView.setText(reply.getContent());
				contentTextView.setBackgroundResource(R.drawable.umeng_fb_reply_right_bg);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			} else {
				contentTextView.setText(getString(R.string.customer_service) + reply.getContent());
				contentTextView.setBackgroundResource(R.drawable.umeng_fb_reply_left_bg);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
			// Requests a new layout so the changed alignment rules take effect on the recycled
			// view.
			contentTextView.requestLayout();

			return convertView;
		}
	}

}
