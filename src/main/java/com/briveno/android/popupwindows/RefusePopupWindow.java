package com.briveno.android.popupwindows;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.briveno.android.R;

/**
 * 拒绝理由弹窗: the caller dismisses it once the refusal has gone through.
 */
public class RefusePopupWindow extends PopupWindow {

	public interface IRefuseCallBack {
		void onPositiveHandler(String refuseContent);
	}

	private IRefuseCallBack callBack;

	public RefusePopupWindow(Context context) {
		super(context);
		View rootView = LayoutInflater.from(context).inflate(R.layout.refuse_alert_dialog_lin, null);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(rootView);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.c55000000)));
		final EditText contentEditText = (EditText) rootView.findViewById(R.id.refuse_alert_dialog_content_edittext);
		rootView.findViewById(R.id.refuse_alert_dialog_negative_textview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The positive button does not dismiss the popup, so the callback must do it. With no
		// callback set, tapping it does nothing.
		rootView.findViewById(R.id.refuse_alert_dialog_positive_textview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBack != null) {
					// The text is trimmed, so input of only spaces arrives as an empty string.
					callBack.onPositiveHandler(contentEditText.getText().toString().trim());
				}
			}
		});
	}

	public void setCallBack(IRefuseCallBack callBack) {
		this.callBack = callBack;
	}
}
