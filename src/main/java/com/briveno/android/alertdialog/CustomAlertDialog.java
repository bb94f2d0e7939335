/*
 * Dialog with a title, a message and two text buttons, put together by the nested Builder. The
 * builder collects texts and listeners, then create inflates the layout, fills it and binds each
 * button. A button click only calls its listener with the dialog and the button constant; the
 * dialog is not dismissed unless that listener does so.
 */
package com.briveno.android.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.briveno.android.R;

/**
 * 自定义提示框: title, message, cancel and confirm.
 */
public class CustomAlertDialog extends Dialog {

	public CustomAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Setters return the builder so calls can be chained before create().
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String negativeButtonText;
		private String positiveButtonText;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private DialogInterface.OnClickListener positiveButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public CustomAlertDialog create() {
			// Uses the CustomAlertDialog style as the dialog theme.
			final CustomAlertDialog dialog = new CustomAlertDialog(context, R.style.CustomAlertDialog);
			// Inflated without a parent, so it takes its size from the dialog window set by
			// setContentView.
			View layout = LayoutInflater.from(context).inflate(R.layout.custom_alert_dialog_view_lin, null);
			((TextView) layout.findViewById(R.id.custom_alert_dialog_title_textview)).setText(title);
			((TextView) layout.findViewById(R.id.custom_alert_dialog_content_textview)).setText(message);
			bindButton(dialog, (TextView) layout.findViewById(R.id.custom_alert_dialog_negative_textview),
					negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			bindButton(dialog, (TextView) layout.findViewById(R.id.custom_alert_dialog_positive_textview),
					positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * The button constant reaches the listener as "which", letting one listener tell cancel
		 * from confirm.
		 */
		private void bindButton(final Dialog dialog, TextView button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A button with no listener shows its text but ignores clicks.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
