// Stand-in for ShareSDK's resource helper (a sharing service that can't be had here).
package cn.sharesdk.framework.utils;

import android.content.Context;

import java.io.File;

public class R {

	/** The app's cache folder, ending with a separator. */
	public static String getCachePath(Context context, String folder) {
		return context.getCacheDir().getAbsolutePath() + File.separator;
	}
}
