package com.briveno.android.constants;

import android.graphics.Bitmap;

/**
 * 应用配置常量
 */
public class AppConfigure {
	// 图片保存格式
	public static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
	// 图片磁盘缓存大小（字节）
	public static final int CACHE_THE_IMAGE_SIZE = 50 * 1024 * 1024;
}
