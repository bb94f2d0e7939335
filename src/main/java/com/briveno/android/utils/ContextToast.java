package com.briveno.android.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 显示Toast提示
 */
public class ContextToast {
	private final Context mContext;

	public ContextToast(Context context) {
		mContext = context;
	}

	public void show(String message, int duration) {
		Toast.makeText(mContext, message, duration).show();
	}
}
