/*
 * Base for the app's screens: it locks them to portrait, keeps a typed reference to the
 * application, and reports resume and pause to MobclickAgent analytics. Network requests go
 * through RequestManager, tagged with the activity. Subclasses call executeRequest to queue work
 * and can use errorListener for a standard toast, and stopping the activity cancels the requests
 * tagged with it.
 */
package com.briveno.android;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.inject.Inject;
import com.briveno.android.managers.RequestManager;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;
import com.umeng.analytics.MobclickAgent;

import roboguice.activity.RoboFragmentActivity;

public class BaseActivity extends RoboFragmentActivity {
	@Inject
	protected LayoutInflater mLayoutInflater;
	@Inject
	protected Context mContext;
	@Inject
	protected InputMethodManager inputMethodManager;
	@Inject
	protected PackageInfo mPackageInfo;// 包对象
	@Inject(optional = false)
	protected DisplayMetrics displayMetrics;
	@Inject
	protected Resources mResources;

	protected MainApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Throws ClassCastException unless the application class is MainApplication; subclasses
		// can read application only after calling super.onCreate.
		application = (MainApplication) getApplication();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set to true on each resume; nothing in this class sets it back to false.
		MainApplication.mForegroundOperation = true;
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// cancel when onStop
		RequestManager.cancelAll(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 保证 onPause 和 onResume 在同一个 Activity 里面，这里的参数要跟 onResume 的一样
	}

	protected void executeRequest(Request<?> request) {
		RequestManager.addRequest(request, this);
	}

	protected void cancelAll(Object tag) {
		RequestManager.cancelAll(tag);
	}
	
	/**
	 * Each call returns a new listener that logs the error and toasts not-connected text when the
	 * message contains "hostname", or network-busy text otherwise, including for a null message.
	 */
	protected Response.ErrorListener errorListener(){
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("BaseActivity VolleyError-->" + error.getMessage());
				String msg = error.getMessage();
				if (msg != null) {
					if (msg.lastIndexOf("hostname") != -1) {
						msg = getString(R.string.the_network_not_connected);
					} else {
						msg = getString(R.string.network_busy);
					}
				} else {
					msg = getString(R.string.network_busy);
				}
				Util.toastMessage(BaseActivity.this, msg, Toast.LENGTH_SHORT);
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
