// Replacement for Umeng feedback's conversation; the feedback service can't be had, so it is kept in SharedPreferences.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The user's feedback messages and the replies, stored on the device. */
public class Conversation {

	public interface SyncListener {
		void onReceiveDevReply(List<DevReply> replies);

		void onSendUserReply(List<Reply> replies);
	}

	public static final String PREFS = "umeng_fb";
	private static final String KEY = "conversation";

	private final SharedPreferences mPrefs;
	private final List<Reply> mReplies = new ArrayList<Reply>();

	public Conversation(Context context) {
		mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		try {
			JSONArray array = new JSONArray(mPrefs.getString(KEY, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				mReplies.add(new Reply(o.getString("content"), new Date(o.getLong("time")),
						Reply.STATUS.valueOf(o.getString("status"))));
			}
		} catch (JSONException e) {
			mReplies.clear();
		}
	}

	/** A copy: replies added later reach the caller through the sync listener. */
	public List<Reply> getReplyList() {
		return new ArrayList<Reply>(mReplies);
	}

	public void addUserReply(String content) {
		mReplies.add(new Reply(content, new Date(), Reply.STATUS.NOT_SENT));
		save();
	}

	/** Marks the unsent user replies sent and hands them over; no developer replies can arrive here. */
	public void sync(SyncListener listener) {
		List<Reply> sent = new ArrayList<Reply>();
		for (Reply reply : mReplies) {
			if (reply.status == Reply.STATUS.NOT_SENT) {
				reply.status = Reply.STATUS.SENT;
				sent.add(reply);
			}
		}
		save();
		if (listener != null) {
			listener.onSendUserReply(sent);
			listener.onReceiveDevReply(new ArrayList<DevReply>());
		}
	}

	private void save() {
		JSONArray array = new JSONArray();
		try {
			for (Reply reply : mReplies) {
				array.put(new JSONObject().put("content", reply.content).put("time", reply.datetime.getTime())
						.put("status", reply.status.name()));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		mPrefs.edit().putString(KEY, array.toString()).apply();
	}
}
