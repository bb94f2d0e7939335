/*
 * Turns connectivity-change broadcasts into a network_state event on the default event bus,
 * carrying the state from NetWorkUtil in a JSON object; other actions are ignored.
 */
package com.briveno.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.briveno.android.events.CustomEvent;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.NetWorkUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkStateBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.d("NetWorkBroadcastReceiver-->onReceive");
		if (intent.getAction().equals(
				ConnectivityManager.CONNECTIVITY_ACTION)) {
			CustomEvent event = new CustomEvent();
			JSONObject jsonObject = new JSONObject();
			try {
				// If put throws, the exception is only printed and the event is still posted, with
				// an empty JSON object.
				jsonObject.put("network_state",NetWorkUtil.getNetworkState(context));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			event.type = "network_state";
			event.jsonObject = jsonObject;
			EventBus.getDefault().post(event);
		}
	}
}
