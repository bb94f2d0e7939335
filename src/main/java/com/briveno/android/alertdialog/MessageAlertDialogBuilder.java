/*
 * Builds standard alert dialogs, then restyles them once they are shown: the buttons get larger
 * text, and the message gets more vertical padding and line spacing.
 */
package com.briveno.android.alertdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

/**
 * 信息提示框builder
 */
public class MessageAlertDialogBuilder extends AlertDialog.Builder {

	/* 显示标准 */
	private DisplayMetrics displayMetrics;

	/**
	 * 信息提示框builder 构造方法
	 * 
	 * @param context
	 *            上下文
	 * @param displayMetrics
	 *            显示标准
	 */
	public MessageAlertDialogBuilder(Context context,
			DisplayMetrics displayMetrics) {
		super(context);

		this.displayMetrics = displayMetrics;
	}

	/** 信息提示框builder */
	@SuppressWarnings("deprecation")
	@Override
	public AlertDialog show() {
		// The buttons and message view exist only after the dialog is created, so styling must
		// follow super.show(). Each lookup returns null for a part that was never set.
		AlertDialog alertDialog = super.show();

		Button negativeButton = alertDialog
				.getButton(Dialog.BUTTON_NEGATIVE);
		if (negativeButton != null) {
			negativeButton.setTextSize(17);
		}

		Button neutralButton = alertDialog
				.getButton(Dialog.BUTTON_NEUTRAL);
		if (neutralButton != null) {
			neutralButton.setTextSize(17);
		}

		Button positiveButton = alertDialog
				.getButton(Dialog.BUTTON_POSITIVE);
		if (positiveButton != null) {
			positiveButton.setTextSize(17);
		}

		TextView messageTextView = (TextView) alertDialog
				.findViewById(android.R.id.message);

		if (messageTextView != null) {
			// Converts 24 dp to pixels with the given metrics; at density 2.0 this gives 48 px,
			// applied top and bottom while the side padding is kept.
			int messagePadding = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 24, displayMetrics);
			messageTextView
					.setPadding(messageTextView.getPaddingLeft(),
							messagePadding, messageTextView.getPaddingRight(),
							messagePadding);
			// Adds 2 extra pixels between lines and leaves the multiplier at 1.
			messageTextView.setLineSpacing(2, 1);
		}

		return alertDialog;
	}
}
