/*
 * Downloads an update package in the background, checks it and hands it to the system installer,
 * keeping the user informed through one notification. onStartCommand creates the shared
 * notification, posts it as non-clearable and starts a worker thread that copies the URL into a
 * temporary file. The thread reports the outcome to a handler created with the service instance.
 * The handler reads the notification, apkFile and versionState fields set before it, so
 * onStartCommand must run first, and the service stops after either outcome.
 */
package com.briveno.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.WindowManager;

import com.google.inject.Inject;
import com.briveno.android.R;
import com.briveno.android.alertdialog.MessageAlertDialogBuilder;
import com.briveno.android.enums.MobileVersionState;
import com.briveno.android.helper.FileHelper;
import com.briveno.android.utils.Logger;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;

import roboguice.service.RoboService;

public class AppDownloadService extends RoboService{
	private static final int DOWN_COMPLETE=0;
	private static final int DOWN_EXCEPTION=1;
	
	@Inject private NotificationManager notificationManager;
	
	private Notification notification;
	private File apkFile;
	private MobileVersionState versionState;
	
	/**
	 * Both outcomes reuse the id notify_app_download, so the progress notification is replaced
	 * rather than joined by a second one.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
				//下载成功，安装应用
				case DOWN_COMPLETE:
					notification.when = System.currentTimeMillis();
					Intent intent=new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse("file://"+apkFile.getPath()),"application/vnd.android.package-archive");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					
					// Wrapping the same install intent lets a tap on the finished notification
					// open the installer again.
					PendingIntent pendingIntent = PendingIntent.getActivity(AppDownloadService.this, 0, intent,0);
					String text = getString(R.string.notification_success_download);
					setLatestEventInfo(getString(R.string.app_name), text, pendingIntent);
					notification.tickerText = text;
					// Assigning flags replaces FLAG_NO_CLEAR with FLAG_AUTO_CANCEL, so the
					// notification can now be dismissed.
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notificationManager.notify(R.id.notify_app_download, notification);
					break;
				case DOWN_EXCEPTION:
					notificationManager.cancel(R.id.notify_app_download);
					String error = getString(R.string.toast_download_error);
					boolean reported = false;
					// Only a mandatory update gets the dialog; its button calls the analytics
					// agent's onKillProcess and then kills this process.
					if(versionState == MobileVersionState.MUST_UPDATE){
						MessageAlertDialogBuilder dialog = new MessageAlertDialogBuilder(AppDownloadService.this, getResources().getDisplayMetrics());
						dialog.setTitle(R.string.confirm).setMessage(error)
						.setNeutralButton(R.string.app_update, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								MobclickAgent.onKillProcess(AppDownloadService.this);  
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						});
						// a service has no window token: where the dialog can't be shown, the notification reports the failure
						try {
							dialog.show();
							reported = true;
						} catch (WindowManager.BadTokenException e) {
							Logger.e(e.toString());
						}
					}
					// Reached for optional updates and whenever showing the dialog threw, so each
					// failure is reported one way or the other.
					if(!reported){
						notification.when = System.currentTimeMillis();
						setLatestEventInfo(getString(R.string.app_name), error, PendingIntent.getActivity(AppDownloadService.this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						notification.tickerText = error;
						notificationManager.notify(R.id.notify_app_download, notification); 
					}
					break;
			}
			// Runs after every message, including an unknown what value, so each download ends the
			// service.
			stopSelf();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The extras versionState, newestVersion and url are read here. START_REDELIVER_INTENT
		// delivers the same intent again if the process dies, restarting the download.
		versionState = (MobileVersionState) intent.getSerializableExtra("versionState");
		
		int icon = R.drawable.ic_launcher;
		String text = getString(R.string.app_downloading); 
		long when = System.currentTimeMillis();; 
		notification = new Notification(icon,text,when);
		notification.icon = R.drawable.ic_launcher;
		notification.flags = Notification.FLAG_NO_CLEAR;
		final String contentTitle = getString(R.string.app_name);
		setLatestEventInfo(contentTitle, text, PendingIntent.getActivity(this, 0, new Intent(), 0));
		notificationManager.notify(R.id.notify_app_download, notification);
		
		final String newestVersion = (String) intent.getSerializableExtra("newestVersion");
		final String url = (String) intent.getSerializableExtra("url");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The file name joins the app name and the version; for example, title Shop and
				// version 2.1 give Shop-2.1.apk.
				apkFile = FileHelper.getTempFile(getApplicationContext(),contentTitle+"-"+newestVersion+".apk");
				try {
					FileUtils.copyURLToFile(new URL(url), apkFile);
					// A downloaded file that fails the signature check is reported like an IO
					// error.
					if (isSignedAsThisApp(apkFile)) {
						handler.sendEmptyMessage(DOWN_COMPLETE);
					} else {
						Logger.e("downloaded package does not match this application");
						handler.sendEmptyMessage(DOWN_EXCEPTION);
					}
				} catch (IOException e) {
					Logger.e(e.toString());
					handler.sendEmptyMessage(DOWN_EXCEPTION);
				}
			}
		}).start();
		return START_REDELIVER_INTENT;
	}

	// Notification.setLatestEventInfo is gone since SDK 23: title, text and intent go on the notification directly.
	private void setLatestEventInfo(CharSequence title, CharSequence text, PendingIntent intent) {
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, text);
		notification.contentIntent = intent;
	}

	private boolean isSignedAsThisApp(File file) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
		// A file that cannot be parsed, lacks signatures or declares another package name is
		// rejected before the installed signatures are read.
		if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares element by element and in order, so both arrays must hold the
			// same signatures in the same sequence.
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
