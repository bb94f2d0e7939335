/*
 * Finishes a registration: it takes the phone, password, device id, nickname and invite code
 * passed in the intent, lets the user type the text-message code, then registers and logs in
 * straight away. Register's success calls login. Login's parseNetworkResponse stores the Cookie
 * header in a field, and its success listener hands that cookie to the application along with the
 * saved user model. The activity ends with RESULT_OK only when both calls succeed. A 60-second
 * resend lockout starts as soon as the screen opens and is cancelled in onDestroy.
 */
package com.briveno.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.LoadingStringRequest;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.briveno.android.helper.FileHelper;
import com.briveno.android.model.ApplicationModel;
import com.briveno.android.utils.Util;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 注册验证码：输入短信验证码完成注册并登录
 */
public class IdentifyingCodeActivity extends BaseActivity {

	@InjectView(R.id.identifying_code_back_textview)
	private TextView backTextView;
	@InjectView(R.id.identifying_code_phone_textview)
	private TextView phoneTextView;
	@InjectView(R.id.identifying_code_code_edittext)
	private EditText codeEditText;
	@InjectView(R.id.identifying_code_obtain_textview)
	private TextView obtainTextView;
	@InjectView(R.id.identifying_code_submit_textview)
	private TextView submitTextView;

	/**
	 * Copied from the intent in onCreate and sent unchanged with register and login; any missing
	 * extra stays null.
	 */
	private String phoneNum;
	private String password;
	private String deviceId;
	private String nickname;
	private String inviteCode;
	/**
	 * Written in the parse step of the login response and read in its success listener, which
	 * Volley runs after parsing.
	 */
	private String cookie;
	private CountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.identifying_code_input_view_lin);
		Intent intent = getIntent();
		phoneNum = intent.getStringExtra("phoneNum");
		password = intent.getStringExtra("password");
		deviceId = intent.getStringExtra("device_id");
		nickname = intent.getStringExtra("nickname");
		inviteCode = intent.getStringExtra("invitecode");
		phoneTextView.setText(getString(R.string.verification_code_sent_to, phoneNum));
		startCountDown();// 验证码已由注册页发送

		// Submit only checks that the code is non-empty; whether the code is right is left to the
		// server.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.identifying_code_back_textview:
					finish();
					break;
				case R.id.identifying_code_obtain_textview:
					requestVerifyCode();
					break;
				case R.id.identifying_code_submit_textview:
					if (TextUtils.isEmpty(codeEditText.getText().toString())) {
						Util.toastMessage(IdentifyingCodeActivity.this, getString(R.string.please_input_verification_code), Toast.LENGTH_SHORT);
					} else {
						register();
					}
					break;
				}
			}
		};
		backTextView.setOnClickListener(onClickListener);
		obtainTextView.setOnClickListener(onClickListener);
		submitTextView.setOnClickListener(onClickListener);
	}

	/**
	 * Disables the resend button for 60 seconds with the label showing whole seconds left, for
	 * example 42,700 ms shown as 42, and re-enables it at the end.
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

	/**
	 * Resends to the phone number from the intent; the lockout restarts first, whatever the
	 * answer.
	 */
	private void requestVerifyCode() {
		startCountDown();
		LoadingStringRequest request = new LoadingStringRequest(Request.Method.POST,
				"http://www.tourswap.example/api/auth/verify_code", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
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

	/** 状态非0时提示错误信息，返回是否成功 */
	private boolean showError(String response) {
		// Status 0 is success. Status 1 shows the server's message and 2 the local not-logged-in
		// text, while anything else or unparsable text answers false without a toast.
		try {
			JSONObject jsonObject = new JSONObject(response);
			int status = jsonObject.getInt("status");
			if (status == 0) {
				return true;
			}
			if (status == 1) {
				Util.toastMessage(this, jsonObject.getJSONObject("error").getString("msg"), Toast.LENGTH_SHORT);
			} else if (status == 2) {
				Util.toastMessage(this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Posts every field gathered in onCreate plus the typed code; only a status-0 answer goes on
	 * to login.
	 */
	private void register() {
		final String verifyCode = codeEditText.getText().toString();
		LoadingStringRequest request = new LoadingStringRequest(Request.Method.POST,
				"https://www.tourswap.example/api/auth/regist", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (showError(response)) {
							login();
						}
					}
				}, errorListener(), this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("regioncode", "");
				params.put("username", phoneNum);
				params.put("password", password);
				params.put("device_id", deviceId);
				params.put("nickname", nickname);
				params.put("verifycode", verifyCode);
				params.put("invitecode", inviteCode);
				return params;
			}
		};
		executeRequest(request);
	}

	/** 注册成功后登录，保存cookie与用户信息 */
	private void login() {
		LoadingStringRequest request = new LoadingStringRequest(Request.Method.POST,
				"https://www.appserver.example/api/auth/login", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (showError(response)) {
							try {
								// The user model is read from the data object with Jackson, then
								// given the phone and password from registration before it is
								// saved.
								JSONObject data = new JSONObject(response).getJSONObject("data");
								ApplicationModel applicationModel = new ObjectMapper().readValue(data.toString(), ApplicationModel.class);
								applicationModel.setPhoneNumber(phoneNum);
								applicationModel.setPassword(password);
								// The cookie comes from the parse step and is null if the response
								// had no Cookie header.
								application.setCookie(cookie);
								FileHelper.saveMobilePhoneMemory(mContext, applicationModel, FileHelper.APPLICATION_MODEL);
								// RESULT_OK tells the caller that registration and login both went
								// through; a parse failure above prints the trace and leaves the
								// screen open.
								setResult(RESULT_OK);
								finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, errorListener(), this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", phoneNum);
				params.put("password", password);
				return params;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				try {
					cookie = response.headers.get("Cookie");
					return Response.success(new String(response.data, "UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					return Response.error(new ParseError(e));
				}
			}
		};
		executeRequest(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer exists from onCreate on; cancelling it stops its ticks from touching this
		// screen's views.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}
}
