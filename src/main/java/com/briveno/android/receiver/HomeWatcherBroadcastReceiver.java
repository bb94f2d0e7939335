package com.briveno.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briveno.android.MainApplication;

/**
 * 监听Home键和最近任务键：应用转到后台后，推送消息改为通知栏提示
 */
public class HomeWatcherBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
			String reason = intent.getStringExtra("reason");
			// Only home and recent-apps presses clear the flag; other reasons leave it as it is.
			// This receiver never sets it back to true.
			if ("homekey".equals(reason) || "recentapps".equals(reason)) {
				MainApplication.mForegroundOperation = false;
			}
		}
	}
}
