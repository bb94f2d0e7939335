/*
 * Reacts to an incoming push message carried in a serializable content extra. It wraps the content
 * in a JSON object and posts it on the default event bus as a message_receiver event, then decides
 * whether to also raise a system notification. That check uses the injected activity manager to
 * read process importance. Before notifying, it reads the locally stored application model to drop
 * order pushes addressed to another user, and the notification it posts opens the main activity on
 * its message fragment.
 */
package com.briveno.android.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.inject.Inject;
import com.kyleduo.icomet.message.Message;
import com.briveno.android.MainActivity;
import com.briveno.android.MainApplication;
import com.briveno.android.R;
import com.briveno.android.events.CustomEvent;
import com.briveno.android.helper.FileHelper;
import com.briveno.android.model.ApplicationModel;
import com.briveno.android.utils.Logger;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.receiver.RoboBroadcastReceiver;

public class MessageBroadcastReceiver extends RoboBroadcastReceiver {
	@Inject protected ActivityManager activityManager;
	@Inject protected Context mContext;
	@Override
	protected void handleReceive(Context context, Intent intent) {
		Message.Content mContent = (Message.Content) intent.getSerializableExtra("content");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("content", mContent);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		//通知事件
		CustomEvent event = new CustomEvent();
		event.type = "message_receiver";
		event.jsonObject = jsonObject;
		// The event is posted before any notification check, so subscribers get every message,
		// including order pushes that showNotification later drops.
		EventBus.getDefault().post(event);
		
		// A notification is skipped only when the app is not judged backgrounded and the
		// foreground-operation flag is true; for example, backgrounded false with the flag false
		// still notifies.
		if (isAppOnBackground()){
			showNotification(mContent);
		}else{
			//如果在后台操作则显示提示!
			if(!MainApplication.mForegroundOperation){
				showNotification(mContent);
			}
		}
	}
	
	/**
	 * 判断app 状态是否处于后台
	 * @return
	 */
	private boolean isAppOnBackground(){
		boolean isOnBackground = false;
		List<ActivityManager.RunningAppProcessInfo> appProcesses =activityManager.getRunningAppProcesses();
		String mPackageName = mContext.getPackageName();
		// With no process list or no package name the method answers false, which sends
		// handleReceive to the foreground-flag check.
		if (appProcesses == null || mPackageName == null) {
	        return isOnBackground;
	    }
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	        // Only a process named exactly like the package and at perceptible importance counts
	        // as backgrounded; any other importance, or no match, leaves the result false.
	        if (appProcess.processName.equals(mPackageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE) {
	        	isOnBackground = true;
	            break;
	        }
	    }
		return isOnBackground;
	}
	
	/**
	 * 显示通知
	 */
	private void showNotification(Message.Content mContent) {
		
		Intent resultIntent = new Intent(mContext,MainActivity.class);
		resultIntent.putExtra("showMessageFragment",true);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
		// extras, so every notification opens the same target.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		ApplicationModel applicationModel = (ApplicationModel) FileHelper.readDataFromLocal(mContext,FileHelper.APPLICATION_MODEL);
		Logger.d("MessageBroadcastReceiver-applicationModel->"+applicationModel);
		
		String defaultMessage = null;
		if(mContent.protocol.equals("freeorder")){
			//过滤非当前用户的订单信息
			if(applicationModel!=null){
				// For order pushes the id field holds the recipient user id, and a mismatch with
				// the stored uid shows nothing. With no stored model, every order push is shown.
				int uid = Integer.valueOf(mContent.id);
				if(uid!=applicationModel.getUid()){
					return;
				}
			}
			//订单推送
			defaultMessage = mContent.text;
		}else{
			//聊天内容
			defaultMessage = mContent.nick + " : " + mContent.text;
		}

		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
	    .setSmallIcon(R.drawable.ic_launcher)
	    .setContentTitle(mContext.getString(R.string.app_name))
	    .setContentText(defaultMessage);
		mBuilder.setTicker(mContext.getString(R.string.new_message));
		mBuilder.setAutoCancel(true);
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setDefaults(Notification.DEFAULT_ALL);
		mBuilder.setContentIntent(contentIntent);
		
		NotificationManager mNotificationManager =(NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 0 makes each new message replace the previous notification instead of
		// stacking.
		mNotificationManager.notify(0, mBuilder.build());
	}
}
