package com.briveno.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.briveno.android.receiver.MessageBroadcastReceiver;
import com.briveno.android.utils.Logger;
import com.kyleduo.icomet.message.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM推送服务：以用户名 uname 长轮询消息服务器，每条消息作为 extra "content" 广播给
 * MessageBroadcastReceiver。重复启动时用户名变化才重新连接。
 */
public class ICometService extends Service {
	private static final String PUSH_URL = "http://www.chat-service.example/api/im/push?uname=";
	private static final long RETRY_DELAY = 5000;

	private String mUname;
	private PushThread mPushThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a missing uname leaves the current connection as it is.
		String uname = intent == null ? null : intent.getStringExtra("uname");
		// Reconnects when the name changes or no thread runs; the same name with a live thread
		// does nothing.
		if (uname != null && !(uname.equals(mUname) && mPushThread != null)) {
			stopPush();
			mUname = uname;
			mPushThread = new PushThread(uname);
			mPushThread.start();
		}
		// After the process is killed, the service restarts with the last intent, so uname comes
		// back.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopPush();
	}

	private void stopPush() {
		if (mPushThread != null) {
			mPushThread.quit();
			mPushThread = null;
		}
	}

	private void deliver(JSONObject json) {
		Message.Content content = new Message.Content();
		content.from = json.optString("from");
		content.id = json.optString("id");
		content.text = json.optString("text");
		// time and unread stay strings and default to "0" when absent.
		content.time = json.optString("time", "0");
		content.type = json.optString("type");
		content.unread = json.optString("unread", "0");
		content.protocol = json.optString("protocol");
		content.nick = json.optString("nick");
		Intent intent = new Intent(this, MessageBroadcastReceiver.class);
		intent.putExtra("content", content);
		sendBroadcast(intent);
	}

	private class PushThread extends Thread {
		private final String uname;
		private volatile boolean running = true;
		private volatile HttpURLConnection connection;

		PushThread(String uname) {
			this.uname = uname;
		}

		/**
		 * This sets the flag, wakes a retry sleep and aborts a blocking read, so the thread ends
		 * after at most one more step.
		 */
		void quit() {
			running = false;
			interrupt();
			// This is a local copy of the volatile field, since poll may set it to null at the
			// same time.
			HttpURLConnection conn = connection;
			if (conn != null) {
				conn.disconnect();
			}
		}

		@Override
		public void run() {
			while (running) {
				try {
					JSONObject json = new JSONObject(poll());
					JSONArray data = json.optJSONArray("data");
					// Anything other than errno 0 with a data array is dropped, and the next poll
					// starts at once without RETRY_DELAY.
					if (json.optInt("errno", -1) == 0 && data != null) {
						// running is checked for each message so that quit stops delivery in the
						// middle of a batch.
						for (int i = 0; i < data.length() && running; i++) {
							deliver(data.getJSONObject(i));
						}
					}
				} catch (IOException | JSONException e) {
					Logger.e("ICometService->" + e);
					try {
						// This pause keeps failures from looping tightly. An interrupt here ends
						// the thread.
						Thread.sleep(RETRY_DELAY);
					} catch (InterruptedException ie) {
						return;
					}
				}
			}
		}

		// Waits until the server answers with the messages that arrived for uname.
		private String poll() throws IOException {
			// uname is URL-encoded, so spaces or & in a name don't break the query.
			HttpURLConnection conn = (HttpURLConnection) new URL(PUSH_URL + URLEncoder.encode(uname, "UTF-8"))
					.openConnection();
			connection = conn;
			conn.setConnectTimeout(15000);
			// The 90s read timeout bounds one long poll. A timeout throws, and the loop waits
			// RETRY_DELAY before it reconnects.
			conn.setReadTimeout(90000);
			try {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
				in.close();
				return out.toString("UTF-8");
			} finally {
				conn.disconnect();
				connection = null;
			}
		}
	}
}
