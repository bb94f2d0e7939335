/*
 * Resets a forgotten password with a text-message code: the user enters a phone number, asks for a
 * code, then submits the code and the new password twice. One click listener routes taps by view
 * id. The obtain button checks the phone, starts a 60-second lockout and posts the code request.
 * Submit repeats the phone check before its own field checks and the reset request. Both server
 * answers go through showError, which reads the JSON status, and the countdown timer is the only
 * state kept between calls and is cancelled in onDestroy.
 */
package com.briveno.android;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.LoadingStringRequest;
import com.briveno.android.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 忘记密码：短信验证码重置密码
 */
public class ForgetPasswordActivity extends BaseActivity {

	@InjectView(R.id.forget_password_rootview_rel)
	private View rootView;
	@InjectView(R.id.forget_password_back_textview)
	private TextView backTextView;
	@InjectView(R.id.forget_password_phone_edittext)
	private EditText phoneEditText;
	@InjectView(R.id.forget_password_obtain_textview)
	private TextView obtainTextView;
	/** 短信验证码输入框 */
	@InjectView(R.id.forget_password_invite_code_edittext)
	private EditText codeEditText;
	@InjectView(R.id.forget_password_password_edittext)
	private EditText passwordEditText;
	@InjectView(R.id.forget_password_repeat_password_edittext)
	private EditText repeatPasswordEditText;
	@InjectView(R.id.forget_password_submit_textview)
	private TextView submitTextView;

	private CountDownTimer countDownTimer;

	/**
	 * One listener serves all four clickable views, told apart by id; a tap on the background only
	 * hides the keyboard.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.forget_password_rootview_rel:
				inputMethodManager.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
				break;
			case R.id.forget_password_back_textview:
				finish();
				break;
			case R.id.forget_password_obtain_textview:
				if (checkPhone()) {
					requestVerifyCode(phoneEditText.getText().toString());
				}
				break;
			case R.id.forget_password_submit_textview:
				submit();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password_view_rel);
		// Listeners are attached only after setContentView, once the injected views exist.
		rootView.setOnClickListener(onClickListener);
		backTextView.setOnClickListener(onClickListener);
		obtainTextView.setOnClickListener(onClickListener);
		submitTextView.setOnClickListener(onClickListener);
	}

	/**
	 * Answers true only for a non-empty number that Util.isMobileNO accepts; otherwise it shows a
	 * toast for the first check that failed and answers false.
	 */
	private boolean checkPhone() {
		String phoneNum = phoneEditText.getText().toString();
		if (TextUtils.isEmpty(phoneNum)) {
			Util.toastMessage(this, getString(R.string.input_phone_number), Toast.LENGTH_SHORT);
		} else if (!Util.isMobileNO(phoneNum)) {
			Util.toastMessage(this, getString(R.string.mobile_phone_number_format_error), Toast.LENGTH_SHORT);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Disables the obtain button for 60 seconds in 1-second ticks, with the label showing whole
	 * seconds left; 59,400 ms remaining reads as 59 after the integer division. When the timer
	 * ends, the button is enabled and its label restored.
	 */
	private void startCountDown() {
		obtainTextView.setEnabled(false);
		countDownTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				obtainTextView.setText(getString(R.string.countdown_tip, (int) (millisUntilFinished / 1000)));
			}

			@Override
			public void onFinish() {
				obtainTextView.setEnabled(true);
				obtainTextView.setText(R.string.get_verification_code);
			}
		}.start();
	}

	private void requestVerifyCode(final String phoneNum) {
		// The lockout starts before the request is sent, so it runs even when the request fails.
		startCountDown();
		LoadingStringRequest request = new LoadingStringRequest(Request.Method.POST,
				"http://www.tourswap.example/api/auth/verify_code", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Only the error toast matters here; a success answer changes nothing on
						// screen.
						showError(response);
					}
				}, errorListener(), this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("phonenum", phoneNum);
				return params;
			}
		};
		executeRequest(request);
	}

	/**
	 * Checks run in order and stop at the first failure with one toast: the phone, a code present,
	 * a password present, at least 6 characters, and the repeat equal. For example, "abc12" fails
	 * the length check and no request is sent.
	 */
	private void submit() {
		if (!checkPhone()) {
			return;
		}
		final String phoneNum = phoneEditText.getText().toString();
		final String verifyCode = codeEditText.getText().toString();
		final String password = passwordEditText.getText().toString();
		if (TextUtils.isEmpty(verifyCode)) {
			Util.toastMessage(this, getString(R.string.please_input_verification_code), Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(password)) {
			Util.toastMessage(this, getString(R.string.please_input_your_password), Toast.LENGTH_SHORT);
		} else if (password.length() < 6) {
			Util.toastMessage(this, getString(R.string.the_password_isnot_less_than_6), Toast.LENGTH_SHORT);
		} else if (!password.equals(repeatPasswordEditText.getText().toString())) {
			Util.toastMessage(this, getString(R.string.two_passwords_differ), Toast.LENGTH_SHORT);
		} else {
			LoadingStringRequest request = new LoadingStringRequest(Request.Method.POST,
					"https://www.tourswap.example/api/auth/reset_password", new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Only status 0 closes the screen, after the success toast; any other
							// answer leaves the form as it was.
							if (showError(response)) {
								Util.toastMessage(ForgetPasswordActivity.this, getString(R.string.change_password_successfully_the_need_to_re_login), Toast.LENGTH_SHORT);
								finish();
							}
						}
					}, errorListener(), this) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					// The account is named by the phone number under the username key.
					params.put("username", phoneNum);
					params.put("verifycode", verifyCode);
					params.put("password", password);
					return params;
				}
			};
			executeRequest(request);
		}
	}

	/** 状态非0时提示错误信息，返回是否成功 */
	private boolean showError(String response) {
		// Statuses 1 and 2 show the server's error.msg. Any other non-zero status, a missing key
		// or non-JSON text shows nothing and answers false.
		try {
			JSONObject jsonObject = new JSONObject(response);
			int status = jsonObject.getInt("status");
			if (status == 0) {
				return true;
			}
			if (status == 1 || status == 2) {
				Util.toastMessage(this, jsonObject.getJSONObject("error").getString("msg"), Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, the timer would outlive the screen and its ticks would write to this
		// activity's views; it is null when no code was ever requested.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}
}
