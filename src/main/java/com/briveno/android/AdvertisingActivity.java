/*
 * Shows a launch ad in a WebView with a five-second countdown on the skip label, then moves on
 * exactly once to SlidingScreenActivity on first launch or to MainActivity otherwise. The
 * countdown, the skip label, the back key, a page load error and special "xiyou::" links all end
 * in leave(), and the leaving flag makes only the first call count. A link the page opens after
 * the user has touched it is kept in advertisingUrl. When this activity is destroyed, that link is
 * posted on the EventBus as a show_advertising event.
 */
package com.briveno.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.briveno.android.events.CustomEvent;
import com.briveno.android.utils.Util;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 启动广告页：显示广告页面，倒计时结束或跳过后进入引导页(首次启动)或首页
 */
public class AdvertisingActivity extends BaseActivity {

	@InjectView(R.id.advertising_webview)
	private WebView webView;
	@InjectView(R.id.advertising_skip_textview)
	private TextView skipTextView;

	private Handler handler = new Handler();
	/**
	 * Remaining seconds shown on the skip label. The first tick shows 5 and each later tick one
	 * less, so the tick after showing 1 (about five seconds in) finds 0 and calls leave.
	 */
	private int seconds = 5;
	/**
	 * Set by the first leave call, so further triggers such as a late countdown tick, a second
	 * skip tap or a page error cannot start a second activity.
	 */
	private boolean leaving = false;
	/**
	 * Becomes true on any touch of the WebView, so later URL loads count as ad clicks rather than
	 * redirects the page makes on its own.
	 */
	private boolean touched = false;
	/** 广告中被点击的链接，进入首页后以show_advertising事件打开 */
	private String advertisingUrl;

	private Runnable countdown = new Runnable() {
		@Override
		public void run() {
			// Reached only after the tick that showed 1 has set seconds to 0.
			if (seconds <= 0) {
				leave(false);
			} else {
				skipTextView.setText(getString(R.string.advertising_skip, seconds));
				seconds--;
				// Re-posts itself each second until leave removes it or seconds runs out.
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advertising_view_fl);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				leave(false);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.indexOf("xiyou::") != -1) {
					// xiyou::success::{json}: 1005/1016 邀请好友, 1001 关闭页面
					try {
						// The offset 7 is the length of "xiyou::". results[1] is the URL-encoded
						// JSON part, and a missing part or bad JSON lands in the empty catch.
						String[] results = url.substring(url.indexOf("xiyou::") + 7).split("::");
						int code = Util.getJsonCode(new JSONObject(URLDecoder.decode(results[1], "UTF-8")), "code");
						if (code == 1005 || code == 1016) {
							leave(true);
						} else if (code == 1001) {
							leave(false);
						}
					} catch (Exception e) {
					}
				} else if (touched) {// 点击了广告
					advertisingUrl = url;
					leave(false);
				} else {
					// Before any touch, the WebView loads the URL itself, so the ad page can
					// redirect freely.
					return false;
				}
				// Both the "xiyou::" links and clicked links are kept out of the WebView, even
				// when parsing fails.
				return true;
			}
		});
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				touched = true;
				// Returning false leaves the touch for the WebView, so scrolling and clicking
				// still work.
				return false;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
		skipTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leave(false);
			}
		});
		// The first tick runs at once instead of after a one-second delay.
		handler.post(countdown);
	}

	@Override
	public void onBackPressed() {
		leave(false);
	}

	private void leave(boolean inviteFriends) {
		if (leaving) {
			return;
		}
		leaving = true;
		// Stops the countdown so it cannot call leave again or touch the label after finish.
		handler.removeCallbacks(countdown);
		Intent intent;
		if (application.isFirstStartApp()) {
			// On first launch the clicked link is dropped, so onDestroy posts no show_advertising
			// event.
			advertisingUrl = null;
			intent = new Intent(this, SlidingScreenActivity.class);
			intent.putExtra("type", "normal");
		} else {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("inviteFriends", inviteFriends);
		}
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(countdown);
		webView.destroy();
		// MainActivity is already created (and subscribed) when this activity is destroyed
		if (advertisingUrl != null) {
			try {
				CustomEvent event = new CustomEvent();
				event.type = "show_advertising";
				event.jsonObject = new JSONObject().put("url", advertisingUrl);
				EventBus.getDefault().post(event);
			} catch (Exception e) {
			}
		}
	}
}
