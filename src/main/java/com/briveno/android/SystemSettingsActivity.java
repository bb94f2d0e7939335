/*
 * Settings screen that shows the installed version name and the size of the external cache. One
 * shared click listener handles six views: back, feedback, help, update check, cache clearing and
 * logout. Logout and the update check each send a GET request with the application's cookie as a
 * Cookie header. Their response listeners first dismiss the matching progress dialog, then branch
 * on the integer "status" field of the JSON reply. onStop passes the activity to cancelAll, and
 * each request is built with this activity as its last constructor argument.
 */
package com.briveno.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.LoadingStringRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briveno.android.alertdialog.CustomAlertDialog;
import com.briveno.android.alertdialog.MessageAlertDialogBuilder;
import com.briveno.android.enums.MobileVersionState;
import com.briveno.android.helper.FileHelper;
import com.briveno.android.model.MobileAppUpdateModel;
import com.briveno.android.utils.ContextToast;
import com.briveno.android.utils.DataCleanUtil;
import com.briveno.android.utils.Util;
import com.briveno.android.views.ProgressingDialog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 系统设置页面
 * 
 */
public class SystemSettingsActivity extends BaseActivity {
	/**
	 * The views are looked up by RoboGuice once setContentView runs in onCreate, so none of these
	 * fields may be used before that call.
	 */
	@InjectView(R.id.system_settings_back_imageview)
	private ImageView backImageView;// 页面后退imageview
	@InjectView(R.id.system_settings_version_container_lin)
	private LinearLayout versionContainer;// 系统版本容器
	@InjectView(R.id.system_settings_version_code_textview)
	private TextView versionCodeView;// 系统版本号
	@InjectView(R.id.system_settings_clear_cache_container_rel)
	private RelativeLayout clearCacheRelativeLayout;// 清除缓存容器
	@InjectView(R.id.system_settings_cache_size_textview)
	private TextView cacheSizeTextView;// 系统缓存大小
	@InjectView(R.id.system_settings_feedback_textview)
	private TextView feedbackTextView;// 意见反馈
	@InjectView(R.id.system_settings_help_textview)
	private TextView helpTextView;// 帮助
	@InjectView(R.id.system_settings_logout_textview)
	private TextView logoutTextView;// 退出登录
	/**
	 * versionName is used twice: as the text shown on screen and as the v query parameter of the
	 * update check.
	 */
	@Inject
	private PackageInfo packageInfo;// 包信息
	/**
	 * Null until the user confirms logout; the logout response listener and errorListener check
	 * for null before dismissing it.
	 */
	private ProgressDialog progressDialog;// 中断弹出提示
	/**
	 * Created only for a manual update check; a background check leaves whatever value was there
	 * before.
	 */
	private ProgressingDialog updateProgressDialog;// 检查更新弹出提示
	/**
	 * Written by checkAppUpdate on every call; in this class it is read only there, to decide
	 * whether to show the checking dialog.
	 */
	private boolean autoUpdate;// 是否自动检查更新

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before any injected view is touched below.
		setContentView(R.layout.system_settings_view_lin);
		// 设置当前系统的版本号
		versionCodeView.setText(getString(R.string.version_number_for_the_current, packageInfo.versionName));
		try {
			// Any size string containing "Byte" is shown as "0.0MB", and any other string is shown
			// exactly as returned. If anything in this block throws, the exception is printed and
			// the size label keeps its layout text.
			String size = DataCleanUtil.getCacheSize(mContext.getExternalCacheDir());
			if (size.indexOf("Byte") != -1) {
				cacheSizeTextView.setText("0.0MB");
			} else {
				cacheSizeTextView.setText(size);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every view gets the same listener, which tells them apart by view id.
		backImageView.setOnClickListener(onClickListener);
		helpTextView.setOnClickListener(onClickListener);
		clearCacheRelativeLayout.setOnClickListener(onClickListener);
		logoutTextView.setOnClickListener(onClickListener);
		feedbackTextView.setOnClickListener(onClickListener);
		versionContainer.setOnClickListener(onClickListener);
	}

	/**
	 * Field initializers run while the activity is constructed, so this listener already exists
	 * when onCreate registers it.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.system_settings_back_imageview:// 页面后退
				finish();
				break;
			case R.id.system_settings_feedback_textview:// 意见反馈
				Intent intent = new Intent(SystemSettingsActivity.this, FeedbackActivity.class);
				startActivity(intent);
				break;
			case R.id.system_settings_help_textview:// 帮助
				intent = new Intent(SystemSettingsActivity.this, HelpActivity.class);
				startActivity(intent);
				break;
			// Passing false marks the check as manual, so the "checking for updates" dialog is
			// shown.
			case R.id.system_settings_version_container_lin:// 系统版本检测
				checkAppUpdate(false);
				break;
			case R.id.system_settings_clear_cache_container_rel:// 清楚缓存
				// Asks for confirmation first; only the positive button clears anything.
				CustomAlertDialog.Builder customBuilder = new CustomAlertDialog.Builder(SystemSettingsActivity.this);
				customBuilder.setTitle(getString(R.string.reminder))
						.setMessage(getString(R.string.whether_to_clear_the_cache))
						.setNegativeButton(getString(R.string.yht_cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, int which) {
								dialog.dismiss();
								// The click arrives on the main thread, so this Handler posts to
								// the main looper. The clearing work and the UI updates run there
								// 200 ms later.
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									public void run() {
										// The image loader's memory and disk caches are cleared
										// first. The imageloader folder is then removed with
										// DataCleanUtil.
										ImageLoader.getInstance().clearMemoryCache();
										ImageLoader.getInstance().clearDiskCache();
										File cacheDir;
										// With an SD card the folder sits under the external cache
										// directory, otherwise under the internal one. Both
										// branches end in an "imageloader" subfolder.
										if (FileHelper.SDCardState()) {
											cacheDir = new File(mContext.getExternalCacheDir(), "/imageloader/");
										} else {
											cacheDir = new File(mContext.getCacheDir() + "/imageloader/");
										}
										// The label is reset to "0.0MB" only when cleanCustomCache
										// returns true; on failure it keeps the old size and a
										// failure toast is shown.
										if (DataCleanUtil.cleanCustomCache(cacheDir.getAbsolutePath())) {
											cacheSizeTextView.setText("0.0MB");
											Util.toastMessage(SystemSettingsActivity.this,
													getString(R.string.clear_cache_success), Toast.LENGTH_SHORT);
										} else {
											Util.toastMessage(SystemSettingsActivity.this,
													getString(R.string.clear_cache_failed), Toast.LENGTH_SHORT);
										}
									}
								}, 200);
							}
						}).create().show();
				break;
			case R.id.system_settings_logout_textview:// 退出登录
				// A null or empty cookie is treated as not logged in, so a tip dialog is shown and
				// no request is sent.
				if (TextUtils.isEmpty(application.getCookie())) {
					showAlertDialog(getString(R.string.cannot_logoff_tip));
				} else {
					logout();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 登出情况
	 */
	private void logout() {
		// Logout needs two steps: a confirmation dialog, then the network request.
		CustomAlertDialog.Builder customBuilder = new CustomAlertDialog.Builder(this);
		customBuilder.setTitle(getString(R.string.reminder)).setMessage(getString(R.string.logout_message))
				.setNegativeButton(getString(R.string.yht_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Kept in a field so the response listener can dismiss it later.
						progressDialog = ProgressDialog.show(SystemSettingsActivity.this, "",
								getString(R.string.aborting));
						// GET to the logout endpoint with the current cookie attached; the reply
						// goes to responseListenerLogout.
						LoadingStringRequest request = new LoadingStringRequest(Request.Method.GET,
								"https://www.api-host.example/api/auth/logout",
								responseListenerLogout(), errorListener(), SystemSettingsActivity.this) {
							@Override
							public Map<String, String> getHeaders() throws AuthFailureError {
								HashMap<String, String> headers = new HashMap<String, String>();
								headers.put("Cookie", application.getCookie());
								return headers;
							}
						};
						executeRequest(request);
					}
				}).create().show();
	}

	/**
	 * 网络监听回调(退出操作)
	 * 
	 * @see SystemSettingsActivity#responseListenerLogout()
	 * 
	 */
	private Response.Listener<String> responseListenerLogout() {
		return new Listener<String>() {
			public void onResponse(String response) {
				// The dialog is dismissed before parsing, so it closes even when the reply is not
				// valid JSON.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				try {
					JSONObject jObject = new JSONObject(response);
					int status = jObject.getInt("status");
					// Status 0 sets RESULT_OK and closes the screen, so the caller can tell logout
					// succeeded. Status 1 and 2 show toasts and keep the screen open. Any other
					// value does nothing more.
					switch (status) {
					case 0:
						setResult(RESULT_OK);
						finish();
						break;
					case 1:
						Util.toastMessage(SystemSettingsActivity.this, getString(R.string.exit_failed),
								Toast.LENGTH_SHORT);
						break;
					case 2:
						Util.toastMessage(SystemSettingsActivity.this, getString(R.string.not_logged),
								Toast.LENGTH_SHORT);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
	}

	/**
	 * 网络请求回调(错误操作)
	 * 
	 * @see SystemSettingsActivity#errorListener()
	 * 
	 */
	@Override
	protected Response.ErrorListener errorListener() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
			updateProgressDialog.dismiss();
		}
		// The listener object itself comes from the base class.
		return super.errorListener();
	}

	/**
	 * 展示自定义弹出框
	 * 
	 * @param content
	 *            弹出框内容
	 */
	private void showAlertDialog(String content) {
		// Plain Dialog with a custom layout; touching outside does not close it, so the confirm
		// text view's click is what cancels it.
		final Dialog dialog = new Dialog(this, R.style.CustomInputDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.reminder_tip_dialog_lin);
		dialog.show();
		// Both views are looked up after setContentView and show, from the dialog's own hierarchy
		// rather than the activity's.
		TextView contentTextView = (TextView) dialog.findViewById(R.id.reminder_tip_dialog_content_textview);// 内容
		TextView knowTextView = (TextView) dialog.findViewById(R.id.reminder_tip_dialog_know_textview);// 我知道了
		contentTextView.setText(content);
		knowTextView.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				dialog.cancel();
			}
		});
	}

	/**
	 * 程序手动检测更新
	 * 
	 * @param backgroundWork
	 *            是否为后台自动检测更新？true代表是的。
	 * 
	 *            如果不是后台检测更新，则弹出"正在检查更新"对话框。
	 */
	private void checkAppUpdate(boolean backgroundWork) {
		// Only a manual check (false) shows the dialog. A background check runs without visible
		// progress.
		autoUpdate = backgroundWork;
		if (!autoUpdate) {
			updateProgressDialog = new ProgressingDialog(this, R.string.update_checking);
			updateProgressDialog.show();
		}
		// The version name is appended as is, without encoding; for example, versionName "2.1"
		// produces "...android?v=2.1".
		LoadingStringRequest request = new LoadingStringRequest(Request.Method.GET,
				"https://www.api-host.example/api/upgrade/android?v=" + packageInfo.versionName,
				responseListenerUpgrade(), errorListener(), this) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", application.getCookie());
				return headers;
			}
		};
		executeRequest(request);
	}

	/**
	 * 网络请求回调(更新)
	 * 
	 * @see SystemSettingsActivity#responseListenerUpgrade()
	 * 
	 */
	private Response.Listener<String> responseListenerUpgrade() {
		return new Listener<String>() {
			public void onResponse(String response) {
				// Dismissed first, so every reply closes the checking dialog, whatever its status.
				if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
					updateProgressDialog.dismiss();
				}
				try {
					JSONObject jObject = new JSONObject(response);
					int status = jObject.getInt("status");
					switch (status) {
					case 0:
						// The check time is saved as soon as status is 0, before the payload is
						// parsed, so it is saved even if mapping below fails.
						application.setLastCheckUpdateTime(System.currentTimeMillis());
						JSONObject data = jObject.getJSONObject("data");
						JSONObject mobileAppUpdateInfo = data.getJSONObject("mobileAppUpdateInfo");
						// The nested JSONObject is turned back into a string so Jackson can map it
						// onto MobileAppUpdateModel.
						ObjectMapper mapper = new ObjectMapper();
						try {
							final MobileAppUpdateModel mobileAppUpdateModel = mapper.readValue(
									mobileAppUpdateInfo.toString(), MobileAppUpdateModel.class);
							MobileVersionState versionState = mobileAppUpdateModel.getVersionState();
							// When already on the newest version, only a toast naming that version
							// is shown, and the method returns before any dialog is built.
							if (versionState == MobileVersionState.NEWEST) {
								ContextToast toast = new ContextToast(SystemSettingsActivity.this);
								toast.show(getString(R.string.is_latest_version,
										mobileAppUpdateModel.getNewestVersion()), Toast.LENGTH_SHORT);
								return;
							}

							MessageAlertDialogBuilder messageBuilder = new MessageAlertDialogBuilder(
									SystemSettingsActivity.this, displayMetrics);
							messageBuilder.setCancelable(true);
							// SUPPORT offers two choices: update now starts the download service,
							// and later records the newest version as ignored.
							if (versionState == MobileVersionState.SUPPORT) {
								messageBuilder
										.setTitle(
												getString(R.string.update_to_latest_version,
														mobileAppUpdateModel.getNewestVersion()))
										.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												application.startAppDownloadService(mobileAppUpdateModel);
											}
										})
										.setNegativeButton(R.string.update_later,
												new DialogInterface.OnClickListener() {

													public void onClick(DialogInterface dialog, int which) {
														application.setIgnoredUpdateVersion(mobileAppUpdateModel
																.getNewestVersion());
													}
												});
							} else if (versionState == MobileVersionState.MUST_UPDATE) {
								messageBuilder.setTitle(R.string.update_now).setNeutralButton(
										R.string.must_update_to_new_version, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												application.startAppDownloadService(mobileAppUpdateModel);
											}
										});
							}
							// Release notes are set for every state that reaches here. A state
							// other than SUPPORT or MUST_UPDATE still gets a dialog, with no title
							// or buttons set by this code.
							messageBuilder.setMessage(mobileAppUpdateModel.getReleaseNote());
							messageBuilder.show();
						} catch (JsonParseException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					// Status 1 means the check failed and status 2 means not logged in; both only
					// show a toast.
					case 1:
						Util.toastMessage(SystemSettingsActivity.this, getString(R.string.update_failed),
								Toast.LENGTH_SHORT);
						break;
					case 2:
						Util.toastMessage(SystemSettingsActivity.this, getString(R.string.not_logged),
								Toast.LENGTH_SHORT);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
	}

	@Override
	public void onStop() {
		super.onStop();
		// The activity is handed to cancelAll each time the screen stops.
		cancelAll(this);
	}
}
