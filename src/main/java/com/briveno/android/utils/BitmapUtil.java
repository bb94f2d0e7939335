package com.briveno.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 图片工具，以及发布页面共用的已选图片状态
 */
public class BitmapUtil {
	// 网格中已加载的图片数
	public static volatile int max = 0;
	// 已加载的图片
	public static List<Bitmap> bmp = Collections.synchronizedList(new ArrayList<Bitmap>());
	// 已选图片的路径
	public static List<String> drr = Collections.synchronizedList(new ArrayList<String>());

	// 压缩后图片的最长边
	private static final int MAX_SIDE = 1000;

	/**
	 * 按采样率解码本地图片，超过2000像素的最长边缩到1000至2000；失败时返回null
	 */
	public static Bitmap revitionImageSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(Math.max(options.outWidth, options.outHeight), MAX_SIDE);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = Math.min(sampleSize(options.outWidth, reqWidth), sampleSize(options.outHeight, reqHeight));
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * 照片EXIF记录的旋转角度：0、90、180或270
	 */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		if (bitmap == null || angle % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 缩放为 width x height 的新图片（调用方随后回收原图）
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		Bitmap zoomed = Bitmap.createScaledBitmap(bitmap, width, height, true);
		return zoomed == bitmap ? bitmap.copy(bitmap.getConfig(), true) : zoomed;
	}

	/**
	 * 从Uri解码缩略图，最长边约为 maxSide 到 2 x maxSide
	 */
	public static Bitmap getThumbnail(Context context, Uri uri, int maxSide) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream input = context.getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(input, null, options);
		} finally {
			input.close();
		}
		options.inSampleSize = sampleSize(Math.max(options.outWidth, options.outHeight), maxSide);
		options.inJustDecodeBounds = false;
		input = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(input, null, options);
		} finally {
			input.close();
		}
	}

	/**
	 * 视图当前显示内容的截图
	 */
	public static Bitmap saveViewBitmap(View view) {
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	// 使 size / inSampleSize 不小于 required 的最大2的幂
	private static int sampleSize(int size, int required) {
		int sample = 1;
		while (required > 0 && size / (sample * 2) >= required) {
			sample *= 2;
		}
		return sample;
	}
}
