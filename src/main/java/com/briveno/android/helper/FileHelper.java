/*
 * Static storage helpers. Whole objects are written with Java serialization to app-private files
 * named by their key and read back the same way. Files and directory trees are deleted or measured
 * recursively, bitmaps are written as JPEG, and a cache file path is chosen. The save and read
 * methods are synchronized on the class, so through these methods a read never overlaps a save
 * running in the same process. Every stream is closed through the private close helper, which
 * drops close errors.
 */
package com.briveno.android.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.briveno.android.constants.AppConfigure;
import com.briveno.android.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 文件工具：对象存取（应用私有目录，文件名即key）、SD卡文件与图片保存
 */
public class FileHelper {
	/**
	 * Passed as a key, each string becomes the name of the private file that holds the object.
	 */
	public static final String PROFILE = "profile";
	public static final String APPLICATION_MODEL = "application_model";
	public static final String ALIPAY_MODEL = "alipay_model";

	public static final String IMAGES_DIR = "images";
	public static final String LIFE_PHOTOS_DIR = "life_photos";
	public static final String AVATAR_DIR = "avatar";

	/**
	 * 保存对象，覆盖该key下原有的内容
	 */
	public static synchronized boolean saveMobilePhoneMemory(Context context, Serializable object, String key) {
		ObjectOutputStream out = null;
		try {
			// MODE_PRIVATE truncates an existing file of the same name, so a save replaces the old
			// object rather than adding to it.
			out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE));
			out.writeObject(object);
			return true;
		} catch (IOException e) {
			Logger.e("FileHelper-save " + key + "->" + e);
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * 读取saveMobilePhoneMemory保存的对象，没有或读取失败时返回null
	 */
	public static synchronized Object readDataFromLocal(Context context, String key) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(context.openFileInput(key));
			return in.readObject();
		} catch (Exception e) {
			// Any failure, such as a missing file, an I/O error or a stored class that no longer
			// matches, returns null, the same as when no data exists.
			return null;
		} finally {
			close(in);
		}
	}

	public static boolean SDCardState() {
		// True only when storage is mounted read-write; MEDIA_MOUNTED_READ_ONLY gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean delSDFile(String path) {
		File file = new File(path);
		// isFile is checked first, so directories and missing paths return false without an
		// attempt to delete.
		return file.isFile() && file.delete();
	}

	/**
	 * 删除目录及其中的全部内容
	 */
	public static boolean deleteDir(File dir) {
		if (dir == null || !dir.exists()) {
			return false;
		}
		// listFiles returns null for a plain file, so a file skips the loop and is deleted
		// directly.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				// Children go first because File.delete fails on a non-empty directory. Their
				// results are ignored, so the final delete shows whether the whole tree was
				// removed.
				deleteDir(file);
			}
		}
		return dir.delete();
	}

	/**
	 * 以JPEG格式保存为 dirPath/fileName.jpg
	 */
	public static void saveBitmap(Bitmap bitmap, String dirPath, String fileName) {
		if (bitmap == null) {
			return;
		}
		File dir = new File(dirPath);
		// The result of mkdirs is ignored; if the directory cannot be made, the stream below
		// throws and the error is only logged.
		dir.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, fileName + ".jpg"));
			// 80 is the compression quality on the 0 to 100 scale.
			bitmap.compress(AppConfigure.COMPRESS_FORMAT, 80, out);
			out.flush();
		} catch (IOException e) {
			Logger.e("FileHelper-saveBitmap->" + e);
		} finally {
			close(out);
		}
	}

	/**
	 * 文件或目录的大小，sizeType：1 B，2 KB，3 MB，4 GB
	 */
	public static double getFileOrFilesSize(String path, int sizeType) {
		double size = sizeOf(new File(path));
		// Divides by 1024 once for each step above 1: with sizeType 3, 3,145,728 bytes gives
		// 3145728 / 1024 / 1024 = 3.0. A sizeType of 1 or less leaves the value in bytes.
		for (int i = 1; i < sizeType; i++) {
			size /= 1024;
		}
		return size;
	}

	private static long sizeOf(File file) {
		// Anything that is not a directory, including a missing path, returns length(), which is 0
		// for a missing file.
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		// listFiles gives null when a directory cannot be listed, and that directory then counts
		// as 0 bytes.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += sizeOf(f);
			}
		}
		return size;
	}

	/**
	 * 外部缓存目录中的文件（安装程序可读），没有SD卡时用内部缓存目录
	 */
	public static File getTempFile(Context context, String fileName) {
		// getExternalCacheDir returns null when shared storage is unavailable, so the internal
		// cache directory is the fallback.
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return new File(dir, fileName);
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				// Close errors are dropped so that cleanup in finally never replaces the method's
				// own result or exception.
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
