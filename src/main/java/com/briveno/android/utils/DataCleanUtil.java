package com.briveno.android.utils;

import com.briveno.android.helper.FileHelper;

import java.io.File;
import java.util.Locale;

/**
 * 缓存大小统计与清理
 */
public class DataCleanUtil {

	/**
	 * 目录大小，单位 Byte、KB、MB 或 GB
	 */
	public static String getCacheSize(File dir) throws Exception {
		double size = FileHelper.getFileOrFilesSize(dir.getPath(), 1);
		String[] units = { "Byte", "KB", "MB", "GB" };
		int unit = 0;
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.2f%s", size, units[unit]);
	}

	/**
	 * 删除目录下的全部内容，全部删除成功时返回true
	 */
	public static boolean cleanCustomCache(String dirPath) {
		boolean success = true;
		File[] files = new File(dirPath).listFiles();
		if (files != null) {
			for (File file : files) {
				success &= FileHelper.deleteDir(file);
			}
		}
		return success;
	}
}
