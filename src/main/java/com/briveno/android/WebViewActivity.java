/*
 * Shows a web page named by the launching Intent's "url" extra in a ProgressWebView, with the
 * "name" extra as its title, and turns navigations containing "xiyou::" into app actions instead
 * of page loads. onCreate configures the WebView, optionally appends an auth token read from the
 * application cookie, and wires the download and back handlers. The WebViewClient splits each
 * special URL into a status and URL-encoded JSON, then acts on the JSON code: it sets
 * updateScoreData, returns RESULT_OK or opens the share popup, shows a failure toast, or finishes.
 * setResultHandler reports updateScoreData to the caller when the page closes through the back
 * button or code 1001.
 */
package com.briveno.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.briveno.android.popupwindows.SharePopupWindow;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;
import com.briveno.android.views.ProgressWebView;

import java.lang.reflect.Field;
import java.net.URLDecoder;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class WebViewActivity extends BaseActivity {

	@InjectView(R.id.webview_rootview_lin)
	private LinearLayout rootView;
	
	@InjectView(R.id.webview_title_textview)
	private TextView titleTextView;
	@InjectView(R.id.webview_back_imageview)
	private ImageView backImageView;
	@InjectView(R.id.webview_page_webview)
	private ProgressWebView pageWebView;

	/**
	 * Read from the "isVerification" extra; when true, onCreate adds the auth token to the URL as
	 * an "auth" query parameter.
	 */
	private boolean isVerification = false;
	
	private SharePopupWindow sharePopupWindow;

	/**
	 * Set to true by codes 1008, 1021 and 1001, and handed back to the caller by setResultHandler.
	 */
	private boolean updateScoreData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		isVerification = intent.getBooleanExtra("isVerification", false);

		setContentView(R.layout.webview_view_lin);
		
		titleTextView.setText(intent.getStringExtra("name"));
		
		WebSettings webSettings = pageWebView.getSettings();  
        webSettings.setUseWideViewPort(true);  
        webSettings.setLoadWithOverviewMode(true);  
        webSettings.setJavaScriptEnabled(true);  
        webSettings.setSupportZoom(true);  
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDefaultTextEncodingName("GBK");  
        pageWebView.setWebViewClient(webViewClient); 
		
 
		// The auth parameter is joined with "&" when the URL already has a query and with "?"
		// otherwise, so "page?id=3" becomes "page?id=3&auth=<token>". Exceptions thrown while
		// building or loading the URL are swallowed.
		try {
			if (isVerification) {
				String authToken = Util.getAuthTokenFormCookie(application
						.getCookie());
				if (url.contains("?")) {
					url = url + "&auth=" + authToken;
				} else {
					url = url + "?auth=" + authToken;
				}
				pageWebView.loadUrl(url);
			} else {
				pageWebView.loadUrl(url);
			}
		} catch (Exception e) {
		}
		pageWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				if (url != null && url.startsWith("http://")) {
					WebViewActivity.this.startActivity(new Intent(
							Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}
		});
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result is set before finish so the caller still receives the updateScoreData
				// flag.
				setResultHandler();
				finish();
			}
		});
	}
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			Logger.d("onPageFinished-->" + url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Logger.d("onPageStarted-->" + url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Logger.d("errorCode-->" + errorCode);
			Logger.d("description-->" + description);
			Logger.d("failingUrl-->" + failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
		        SslError error) {
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.d("shouldOverrideUrlLoading-->" + url);
			try {
				// A URL such as "xiyou::success::<encoded JSON>" is split on "::" after its first
				// 7 characters into a status and a JSON payload. Returning true keeps the WebView
				// from navigating to it, and any parse error falls through to the default handling
				// below.
				if (url.indexOf("xiyou::") != -1) {
					int code = 0;
					String message = "";
					String results[] = url.substring(7, url.length()).split("::");
					if (results != null) {
						if (results[0].equals("success")) {

							JSONObject json = new JSONObject(
									URLDecoder.decode(results[1]));
							code = Util.getJsonCode(json, "code");
							message = Util.getJsonMessage(json, "message");
							// 1008 has no break, so it shares the 1021 branch; in the same way
							// 1016 falls into 1005.
							switch (code) {
							case 1008:
								//签到成功
							case 1021:
								updateScoreData = true;
								Logger.d("message-1->签到成功 +1 柚币");
								break;
							case 1016:
								//邀请好友
							case 1005:
								Logger.d("message-0->邀请朋友");
								if (getCallingActivity() != null) {// 304: RESULT_OK asks the caller to show its share popup
									setResult(RESULT_OK);
									finish();
								} else {
									showSharePopupWindow(message);
								}
								break;
							case 1001:
								//关闭页面
								Logger.d("message-2->关闭页面,返回到积分获取页面");
								// The flag is set before setResultHandler, so the caller gets true
								// even though the result code is RESULT_CANCELED.
								updateScoreData = true;
								setResultHandler();
								finish();
								break;

							}
						} else if (results[0].equals("failure")) {
							JSONObject json = new JSONObject(
									URLDecoder.decode(results[1]));
							code = Util.getJsonCode(json, "code");
							message = Util.getJsonMessage(json, "message");
							switch (code) {
							// A toast appears only for code -1 with a non-empty message; other
							// failure codes are only logged.
							case -1:
								// 弹出错误提示
								if (!Util.isStringEmpty(message)) {
									Util.toastMessage(WebViewActivity.this, message, Toast.LENGTH_SHORT);
								}
								break;

							}
						}
						Logger.d("code-->" + code);
						Logger.d("message-->" + message);
					}

					return true;
				}
			} catch (Exception e) {

			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	};
	/**
	 * Uses reflection to put a new controller with hidden zoom buttons into WebView's private
	 * "mZoomButtonsController" field. If the field is missing or cannot be set, the stack trace is
	 * printed and the view is left unchanged.
	 */
	public void setZoomControlGone(View view) {
        Field field;
        try {
            field = WebView.class.getDeclaredField("mZoomButtonsController");
            field.setAccessible(true);
            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(view);
            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
            try {
                field.set(view, mZoomButtonsController);

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

    }

	/**
	 * 显示分享popwin
	 */
	private void showSharePopupWindow(String mTitle) {
		// The popup is built once and reused, while its title and content are filled in again from
		// the user's nick and idcode on every call.
		if (sharePopupWindow == null) {
			sharePopupWindow = new SharePopupWindow(this,getString(R.string.invite_friends));
		}
		sharePopupWindow.setShareTitle(getString(R.string.friends_share_title,application.getApplicationModel().getNick()));
		sharePopupWindow.setShareContent(getString(R.string.friends_share_content2, application.getApplicationModel().getIdcode()));
		sharePopupWindow.setShareLinkUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.briveno.android");
		sharePopupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a popup that is still open, so it does not outlive the activity.
		if (sharePopupWindow != null) {
			sharePopupWindow.dismiss();
			sharePopupWindow = null;
		}
	}
	/**
	 * Always sets RESULT_CANCELED and sends the current updateScoreData value as an extra.
	 */
	private void setResultHandler() {
		Intent i = new Intent();
		i.putExtra("updateScoreData", updateScoreData);
		setResult(RESULT_CANCELED, i);
	}

}
