/*
 * Builds a modal loading dialog from a layout resource. The constructors only forward to Dialog,
 * and the static factory returns a plain Dialog styled with CustomLoadingDialog, not an instance
 * of this class.
 */
package com.briveno.android.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.briveno.android.R;

/**
 * 自定义加载中对话框
 */
public class CustomLoadingDialog extends Dialog {

	public CustomLoadingDialog(Context context) {
		super(context);
	}

	public CustomLoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomLoadingDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public static Dialog createLoadingDialog(Context context) {
		LinearLayout rootView = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.custom_loading_dialog_view_lin, null);

		LinearLayout rootLayout = (LinearLayout) rootView
				.findViewById(R.id.custom_loading_dialog_rootview);

		Dialog loadingDialog = new Dialog(context, R.style.CustomLoadingDialog);
		// Neither a back press nor an outside touch closes it, so the caller must dismiss it when
		// loading ends.
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		// Only the inner layout found by id becomes the content, sized to fill the window.
		loadingDialog.setContentView(rootLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		return loadingDialog;
	}
}
