// Replacement for Umeng feedback's agent; the feedback service can't be had, so the conversation stays on the device.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {

	private final Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context.getApplicationContext();
	}

	public void sync() {
		getDefaultConversation().sync(null);
	}

	public Conversation getDefaultConversation() {
		return new Conversation(mContext);
	}
}
