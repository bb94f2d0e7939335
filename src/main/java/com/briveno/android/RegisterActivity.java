/*
 * Collects a phone number or email, a password, a nickname and an invite code, checks them
 * locally, and posts them as a registration form. The click listener switches between phone and
 * email mode through the bool flag and calls register(). The JSON reply goes to
 * responseListenerRegister, which finishes the screen, shows the server message, or, on error code
 * 8, requests a verification code for the same number. When that request succeeds,
 * responseListenerCode opens IdentifyingCodeActivity under request code 289, and onActivityResult
 * finishes this screen when it returns. register() and getParams() fill phoneNum, pwd, nickname
 * and device_id, and the listeners read them later.
 */
package com.briveno.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.LoadingStringRequest;
import com.briveno.android.utils.EmojiFilter;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class RegisterActivity extends BaseActivity {

	@InjectView(R.id.register_rootview_rel)
	private RelativeLayout rootView;
	@InjectView(R.id.register_back_textview)
	private TextView backTextView;
	@InjectView(R.id.register_phone_edittext)
	private EditText phoneEditText;
	@InjectView(R.id.register_password_edittext)
	private EditText passwordEdittext;
	@InjectView(R.id.register_nickname_edittext)
	private EditText nicknameEdittext;
	@InjectView(R.id.register_invite_code_edittext)
	private EditText inviteCodeEdittext;
	@InjectView(R.id.register_register_textview)
	private TextView registerTextView;
	@InjectView(R.id.register_email_textview)
	private TextView emailTextView;

	/**
	 * True means email mode, false means phone mode; the single phoneEditText holds whichever the
	 * mode asks for, and register() validates it accordingly.
	 */
	private boolean bool = false;// 是否为邮箱注册
	private String phoneNum;// 手机号码或邮箱
	private String pwd;
	private String device_id;
	private String nickname;
	/**
	 * Comes from the launching intent's "type" extra, is forwarded to the code screen, and decides
	 * whether RESULT_OK is passed back.
	 */
	private String type = "";

	private String tmp;
	/**
	 * Set before the filtered text is written back, so the onTextChanged call triggered by that
	 * setText only clears it instead of filtering again.
	 */
	private boolean resetText;
	private int cursorPos = 0;
	private int mStart = 0;

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// A tap on the empty background hides the soft keyboard.
			case R.id.register_rootview_rel:
				inputMethodManager.hideSoftInputFromWindow(
						v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case R.id.register_back_textview:
				finish();
				break;

			case R.id.register_email_textview:// 切换手机注册与邮箱注册
				// All three fields are cleared on every toggle, so a value typed for one mode is
				// never validated against the other mode's format; the invite code is kept.
				phoneEditText.setText("");
				passwordEdittext.setText("");
				nicknameEdittext.setText("");
				
				if (!bool) {
					bool = true;
					emailTextView.setText(R.string.with_registered_phone);
					phoneEditText.setHint(R.string.input_email_number);
					phoneEditText.setCompoundDrawablesWithIntrinsicBounds(
							mResources.getDrawable(R.drawable.mail), null,
							null, null);

				} else {
					bool = false;
					emailTextView.setText(R.string.with_registered_mail);
					phoneEditText.setHint(R.string.input_phone_number);
					phoneEditText.setCompoundDrawablesWithIntrinsicBounds(
							mResources.getDrawable(R.drawable.icon_phone),
							null, null, null);
				}
				break;

			case R.id.register_register_textview:// 用户注册
				register();
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_view_rel);

		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		
		nicknameEdittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each character that EmojiFilter.containsEmoji reports false for is dropped and
				// raises a toast; the rest are kept in order. For "ab" with 'b' rejected, the
				// field is rewritten to "a", and the re-entrant callback only resets the flag.
				if(!resetText) {
					StringBuffer b =  new StringBuffer("");
					final int len = s.length();
					for(int i=0;i<len;i++) {
						final char input = s.charAt(i);
						if(!EmojiFilter.containsEmoji(String.valueOf(input))) {
							resetText = true;
							Util.toastMessage(RegisterActivity.this, getString(R.string.nickname_cannot_enter_special_symbol), Toast.LENGTH_SHORT);
						} else {
							b.append(String.valueOf(input));
						}
					}
					
					if(resetText){
					    nicknameEdittext.setText(b.toString());
					}
				}else {
					resetText = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		rootView.setOnClickListener(onClickListener);
		backTextView.setOnClickListener(onClickListener);
		registerTextView.setOnClickListener(onClickListener);
		emailTextView.setOnClickListener(onClickListener);
	}

	private void register() {
		phoneNum = phoneEditText.getText().toString();
		pwd = passwordEdittext.getText().toString();
		nickname = nicknameEdittext.getText().toString();

		String msg = "";
		// Only one message is shown: an empty account is reported first, otherwise its format is
		// checked with the current mode's rule, e.g. "abc" in email mode fails Util.isEmail and
		// shows the email format error.
		if (TextUtils.isEmpty(phoneNum)) {
			if (bool) {
				msg = getString(R.string.input_email_number);
			} else {
				msg = getString(R.string.input_phone_number);
			}

		} else {
			if (!TextUtils.isEmpty(phoneNum)) {
				if (bool) {
					if (!Util.isEmail(phoneNum)) {
						msg = getString(R.string.email_account_format_error);
					}
				} else {
					if (!Util.isMobileNO(phoneNum)) {
						msg = getString(R.string.mobile_phone_number_format_error);
					}
				}
			}
		}

		if (!TextUtils.isEmpty(msg)) {
			Util.toastMessage(RegisterActivity.this, msg, Toast.LENGTH_SHORT);
			return;
		}
		
		
		if (TextUtils.isEmpty(pwd)) {
			Util.toastMessage(RegisterActivity.this,
					getString(R.string.please_input_your_password),
					Toast.LENGTH_SHORT);
			return;
		}
		// Passwords need at least 6 characters, so "12345" (length 5) stops here before any
		// request is made.
		if (pwd.length() < 6) {
			Util.toastMessage(RegisterActivity.this,
					getString(R.string.the_password_isnot_less_than_6),
					Toast.LENGTH_SHORT);
			return;
		}
		if (TextUtils.isEmpty(nickname)) {
			Util.toastMessage(RegisterActivity.this,
					getString(R.string.please_enter_your_nickname),
					Toast.LENGTH_SHORT);
			return;
		}
		
		// The request subclass supplies its own form fields and response decoding; the activity is
		// passed in along with the two listeners.
		LoadingStringRequest loadingStringRequest = new LoadingStringRequest(
				Request.Method.POST, "https://www.tourswap.example/api/auth/regist",
				responseListenerRegister(), errorListener(), this) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// The device id is read when Volley builds the body and kept in the field, because
				// the verification screen is later given the same value.
				device_id = Util.getDeviceInfo(RegisterActivity.this);
				// regioncode and verifycode go out empty on this first attempt; when the server
				// asks for a code, responseListenerCode opens IdentifyingCodeActivity with the
				// collected fields.
				params.put("regioncode", "");
				params.put("username", phoneNum);
				params.put("password", pwd);
				params.put("device_id", device_id);
				params.put("nickname", nickname);
				params.put("verifycode", "");
				params.put("invitecode", inviteCodeEdittext
						.getText().toString());
				return params;
			}
			
			@Override
			protected Response<String> parseNetworkResponse(
					NetworkResponse response) {
				String parsed;
				Response<String> res = null;
				try {
					// The body is decoded as UTF-8 whatever charset the headers name, and an
					// unsupported-encoding failure becomes a ParseError delivered to the error
					// listener.
					parsed = new String(response.data, "UTF-8");
					res = Response.success(parsed,
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					res = Response.error(new ParseError(e));
				}
				return res;
			}
		};
		executeRequest(loadingStringRequest);
	}

	private Response.Listener<String> responseListenerRegister() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Status 0 closes the screen, status 1 carries an error object, and any other
					// status is ignored; a missing key throws JSONException, which is only
					// printed, so the user sees nothing.
					int commandStatus = jsonObject.getInt("status");
					switch (commandStatus) {
					case 0:// 用户注册成功
						finish();
						break;
					case 1:// 用户注册失败,提示错误信息

						JSONObject error = jsonObject.getJSONObject("error");
						int code = error.getInt("code");
						// Error code 8 starts a second request that posts only the phone number;
						// any other code shows the server's msg text.
						if (code == 8) {// 需要验证码，发送验证码给该手机
							LoadingStringRequest loadingStringRequest = new LoadingStringRequest(
									Request.Method.POST,
									"http://www.tourswap.example/api/auth/verify_code",
									responseListenerCode(), errorListener(), RegisterActivity.this) {
								@Override
								protected Map<String, String> getParams()
										throws AuthFailureError {
									Map<String, String> params = new HashMap<String, String>();
									params.put("phonenum",phoneNum);
									return params;
								}
							};
							executeRequest(loadingStringRequest);

						} else {
							String msg = error.getString("msg");
							Util.toastMessage(RegisterActivity.this, msg,
									Toast.LENGTH_SHORT);
						}
						break;

					default:
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 请求验证码的响应
	 */
	private Response.Listener<String> responseListenerCode() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int commandStatus = jsonObject.getInt("status");

					switch (commandStatus) {

					case 0: // 发送验证码成功，进入验证码界面
						Intent idIntent = new Intent(RegisterActivity.this,
								IdentifyingCodeActivity.class);
						// Every collected value goes along so the next screen can repeat the
						// registration together with the code.
						idIntent.putExtra("type", type);
						idIntent.putExtra("phoneNum", phoneNum);
						idIntent.putExtra("password", pwd);
						idIntent.putExtra("device_id", device_id);
						idIntent.putExtra("nickname", nickname);
						idIntent.putExtra("invitecode", inviteCodeEdittext
								.getText().toString());
						// Request code 289 is matched in onActivityResult below.
						startActivityForResult(idIntent, 289);
						break;
					case 1: // 请求验证码失败，提示错误信息
					// Statuses 1 and 2 are handled alike by showing error.msg.
					case 2:
						JSONObject error = jsonObject.getJSONObject("error");
						String msg = error.getString("msg");
						Util.toastMessage(RegisterActivity.this, msg, Toast.LENGTH_SHORT);
						break;
					default:
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	public void onStop() {
		super.onStop();
		// cancelAll is called with this activity every time the activity stops.
		cancelAll(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d("RegisterActivity-requestCode->"+requestCode);
		Logger.d("RegisterActivity-resultCode->"+resultCode);
		switch (requestCode) {
		case 289:
			Logger.d("RegisterActivity-->request_code_identifying_code_activity");
			// 验证成功且type为register时，返回RESULT_OK
			if (resultCode == Activity.RESULT_OK) {
				if (type.equals("register")) {
					setResult(RESULT_OK);
				}

			}
			finish();
			break;

		default:
			break;
		}
	}

}
