package com.android.volley.toolbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.briveno.android.alertdialog.CustomLoadingDialog;

import java.io.UnsupportedEncodingException;

/**
 * StringRequest that shows the loading dialog while it runs. The body is read as UTF-8 unless
 * the response names another charset.
 */
public class LoadingStringRequest extends StringRequest {
	/**
	 * Shared handler, so show and dismiss both run on the main thread in the order they were
	 * posted.
	 */
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final Context mContext;
	private Dialog mLoadingDialog;

	public LoadingStringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, Context context) {
		super(method, url, listener, errorListener);
		mContext = context;
	}

	@Override
	public Request<?> setRequestQueue(RequestQueue requestQueue) {
		// Called when the request is added to the queue, on the caller's thread.
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				// The post can run after cancel(), so the check is repeated here. Only a live
				// Activity gets a dialog; any other Context never shows one.
				if (!isCanceled() && mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
					mLoadingDialog = CustomLoadingDialog.createLoadingDialog(mContext);
					mLoadingDialog.show();
				}
			}
		});
		return super.setRequestQueue(requestQueue);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// When the named charset is unsupported, the body is decoded with the platform default
			// charset.
			return Response.success(new String(response.data), HttpHeaderParser.parseCacheHeaders(response));
		}
	}

	@Override
	public void cancel() {
		super.cancel();
		// cancel() and onFinish() can both run for one request. The second dismiss finds the field
		// null and does nothing.
		dismissLoading();
	}

	@Override
	protected void onFinish() {
		super.onFinish();
		// Runs after delivery, or on a dispatcher thread for a cancelled request.
		dismissLoading();
	}

	private void dismissLoading() {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				// A show posted earlier runs before this dismiss, so the dialog is never left open
				// by a late show.
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				mLoadingDialog = null;
			}
		});
	}
}
