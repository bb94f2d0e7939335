package com.briveno.android.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * 控件位置工具
 */
public class WidgetUtil {

	/**
	 * 用左、上边距把控件放到 x, y 处
	 */
	public static void setLayout(View view, int x, int y) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.leftMargin = x;
		params.topMargin = y;
		view.setLayoutParams(params);
	}
}
