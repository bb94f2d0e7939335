/*
 * Drives the sign-in screen. A phone-or-email and password form posts to the login endpoint. The
 * Sina Weibo, QQ and WeChat buttons instead run a ShareSDK user-info authorization, and its result
 * is relayed through mHandler to the third-party login endpoint. For third-party sign-in the chain
 * is onComplete, then handleMessage, then optionally requestCitys to resolve a city id, then
 * requestOtherLogin; fields such as typelogin, otheraccount, othername, othergender, avatarUrl,
 * cityName, cityModel and cookie carry state between these steps. Both login paths parse the
 * returned data into an ApplicationModel, store the cookie and model, then either set RESULT_OK or
 * broadcast login success before finishing.
 */
package com.briveno.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.LoadingStringRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.briveno.android.helper.FileHelper;
import com.briveno.android.model.ApplicationModel;
import com.briveno.android.model.CityModel;
import com.briveno.android.model.ProfileModel;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * Registers itself as the ShareSDK PlatformActionListener in authorize, so onComplete, onCancel
 * and onError receive the outcome of each showUser request started from the social buttons.
 */
public class LoginActivity extends BaseActivity implements PlatformActionListener {

    @InjectView(R.id.login_sina_button)
    private Button sinaButton;

    @InjectView(R.id.login_qq_button)
    private Button qqButton;

    @InjectView(R.id.login_wechat_button)
    private Button wechatButton;

    @InjectView(R.id.login_back_textview)
    private TextView backTextView;

    @InjectView(R.id.login_register_textview)
    private TextView registerTextView;

    @InjectView(R.id.login_email_textview)
    private TextView emailTextView;

    @InjectView(R.id.login_forget_password_textview)
    private TextView forgetPasswordTextView;

    @InjectView(R.id.login_login_textview)
    private TextView loginTextView;

    @InjectView(R.id.login_phone_edittext)
    private EditText phoneEditText;

    @InjectView(R.id.login_password_edittext)
    private EditText passwordEditText;

    @InjectView(R.id.login_rootview_rel)
    private RelativeLayout rootView;

    @InjectView(R.id.login_remember_passwords_checkbox)
    private CheckBox rememberPwdCheckBox;

    /**
     * Read from the application in onCreate to prefill the form, then replaced by the model parsed
     * from a successful login response before it is saved.
     */
    private ApplicationModel applicationModel;

    /**
     * False means the first field takes a phone number and true means an email. The email link
     * toggles it, and login only checks the phone format while it is false.
     */
    private boolean bool = false;

    /**
     * Values sent with the third-party login request. typelogin is set per button: "1" for QQ
     * (also the default), "2" for Sina Weibo, "3" for WeChat. cookie is overwritten by each
     * request's parseNetworkResponse before that request's listener reads it.
     */
    private String phoneNum, pwd, cookie = "", typelogin = "1", otheraccount = "", othername = "",
            othergender = "", avatarUrl = "";

    private static final int MSG_SMSSDK_CALLBACK = 1;
    /**
     * Message codes posted to mHandler from the ShareSDK callbacks, so the follow-up work happens
     * in handleMessage.
     */
    private static final int MSG_AUTH_CANCEL = 2;
    private static final int MSG_AUTH_ERROR = 3;
    private static final int MSG_AUTH_COMPLETE = 4;

    /**
     * City sent with the third-party login and saved in the profile. It starts as id 0 with an
     * empty name and is replaced by the first match from the city lookup, if there is one.
     */
    private CityModel cityModel;

    /**
     * City name taken from the authorized user's info in onComplete; while it is empty the city
     * lookup is skipped.
     */
    private String cityName = "";

    /**
     * Intent extra "type". When it equals "other", a successful login returns RESULT_OK to the
     * caller instead of broadcasting; a missing extra (null) falls to the broadcast branch.
     */
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden when the screen opens, even though the form starts with edit
        // fields.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.login_view_lin);

        // Default city with id 0, used when no lookup runs or the lookup finds no match.
        cityModel = new CityModel();
        cityModel.setCityId(0);
        cityModel.setCityName("");

        type = getIntent().getStringExtra("type");

        // When Util.isAvilible returns false for this package name, the WeChat button is hidden;
        // INVISIBLE still keeps its space in the layout.
        boolean b = Util.isAvilible(mContext, "com.tencent.mm");
        if (b == false) {
            wechatButton.setVisibility(View.INVISIBLE);
        }

        applicationModel = application.getApplicationModel();

        // Prefills the form: the saved phone number always, and the password only when the
        // remember flag was saved as true.
        if (applicationModel != null) {
            phoneNum = applicationModel.getPhoneNumber();
            if (!TextUtils.isEmpty(phoneNum)) {
                phoneEditText.setText(phoneNum);
            }
            if (applicationModel.isHasRememberPasswords()) {
                pwd = applicationModel.getPassword();
                if (!TextUtils.isEmpty(pwd)) {
                    passwordEditText.setText(pwd);
                }
            }
        }

        // One shared listener dispatches every click by view id.
        rootView.setOnClickListener(listener);
        backTextView.setOnClickListener(listener);
        registerTextView.setOnClickListener(listener);
        loginTextView.setOnClickListener(listener);
        emailTextView.setOnClickListener(listener);
        forgetPasswordTextView.setOnClickListener(listener);
        sinaButton.setOnClickListener(listener);
        qqButton.setOnClickListener(listener);
        wechatButton.setOnClickListener(listener);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Each social button records its typelogin code first, because the later
                // otherlogin request reads that field. It then starts authorization, removes the
                // platform's stored account and asks ShareSDK to remove cookies on authorize.
                case R.id.login_sina_button:
                    typelogin = "2";
                    Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                    authorize(sina);
                    sina.removeAccount();
                    ShareSDK.removeCookieOnAuthorize(true);
                    break;
                case R.id.login_qq_button:
                    typelogin = "1";
                    Platform qq = ShareSDK.getPlatform(QQ.NAME);
                    authorize(qq);
                    qq.removeAccount();
                    ShareSDK.removeCookieOnAuthorize(true);
                    break;
                case R.id.login_wechat_button:
                    typelogin = "3";
                    Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                    authorize(wechat);
                    wechat.removeAccount();
                    ShareSDK.removeCookieOnAuthorize(true);
                    break;
                // Tapping the empty background dismisses the keyboard.
                case R.id.login_rootview_rel:
                    inputMethodManager.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
                    break;
                case R.id.login_back_textview:
                    finish();
                    break;
                case R.id.login_register_textview:
                    // Request code 288 must match the case in onActivityResult, which finishes
                    // this screen when registration returns RESULT_OK.
                    Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                    intent.putExtra("type", "register");
                    startActivityForResult(intent, 288);
                    break;
                case R.id.login_email_textview:
                    // Switching between phone and email mode clears both fields and swaps the link
                    // text, hint and left icon; bool records the new mode.
                    phoneEditText.setText("");
                    passwordEditText.setText("");
                    if (!bool) {
                        bool = true;
                        emailTextView.setText(R.string.with_registered_phone);
                        phoneEditText.setHint(R.string.input_email_number);
                        phoneEditText.setCompoundDrawablesWithIntrinsicBounds(
                                mResources.getDrawable(R.drawable.mail), null, null, null);
                    } else {
                        bool = false;
                        emailTextView.setText(R.string.with_registered_mail);
                        phoneEditText.setHint(R.string.input_phone_number);
                        phoneEditText.setCompoundDrawablesWithIntrinsicBounds(
                                mResources.getDrawable(R.drawable.icon_phone), null, null, null);
                    }
                    break;
                case R.id.login_login_textview:
                    login();
                    break;
                case R.id.login_forget_password_textview:
                    Intent intentForgetPwd = new Intent(LoginActivity.this,
                            ForgetPasswordActivity.class);
                    startActivity(intentForgetPwd);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("LoginActivity-requestCode->" + requestCode);
        Logger.d("LoginActivity-resultCode->" + resultCode);
        switch (requestCode) {
            // Result of RegisterActivity. A successful registration is treated as a login, so the
            // broadcast is sent and RESULT_OK is passed on before finishing; any other result
            // leaves this screen open.
            case 288:
                Logger.d("LoginActivity-request_code_register_activity->");
                if (resultCode == RESULT_OK) {
                    application.sendLoginSuccessfulBroadcastReceiver();
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    /**
     * 登录接口
     */
    private void login() {

        // Stores the inputs in fields because getParams and the response listener read them later,
        // after this method returns.
        phoneNum = phoneEditText.getText().toString();
        pwd = passwordEditText.getText().toString();
        // Checks run in order and stop at the first failure: empty account, phone format (only in
        // phone mode, so any non-empty email passes), empty password, then fewer than 6
        // characters. For example, "12345" as the password shows the length message and sends
        // nothing.
        if (TextUtils.isEmpty(phoneNum)) {
            Util.toastMessage(this, getString(R.string.input_phone_number), Toast.LENGTH_SHORT);
        } else if (!bool && !Util.isMobileNO(phoneNum)) {
            Util.toastMessage(this, getString(R.string.mobile_phone_number_format_error), Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(pwd)) {
            Util.toastMessage(this, getString(R.string.please_input_your_password), Toast.LENGTH_SHORT);
        } else if (pwd.length() < 6) {
            Util.toastMessage(this, getString(R.string.the_password_isnot_less_than_6), Toast.LENGTH_SHORT);
        } else {
            // POST whose form params are built in getParams from phoneNum and pwd. The activity is
            // passed as the last argument, the same object later given to cancelAll in onStop.
            LoadingStringRequest request = new LoadingStringRequest(Request.Method.POST,
                    "https://www.appserver.example/api/auth/login",
                    responseListenerLogin(), errorListener(), this) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("username", phoneNum);
                    params.put("password", pwd);

                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    String parsed;
                    try {
                        // Runs before the listener. It saves the response's "Cookie" header, null
                        // when that header is absent, into the cookie field so the listener can
                        // hand it to the application, then decodes the body as UTF-8.
                        Map<String, String> headers = response.headers;
                        cookie = headers.get("Cookie");

                        parsed = new String(response.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    }

                    // Wraps the decoded body with cache metadata parsed from the response headers.
                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                }
            };
            executeRequest(request);
        }
    }

    /**
     * Sends the third-party identity gathered in handleMessage. othercity is either empty (no city
     * known) or a city id as text, which is "0" when the lookup matched nothing.
     */
    private void requestOtherLogin(final String othercity) {

        LoadingStringRequest request = new LoadingStringRequest(Request.Method.POST,
                "https://www.appserver.example/api/auth/otherlogin",
                responseListenerOtherLogin(), errorListener(), this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("typelogin", typelogin);
                params.put("otheraccount", otheraccount);
                params.put("othername", othername);
                params.put("othercity", othercity);
                params.put("othergender", othergender);
                // Device details come from Util.getDeviceInfo, and the platform is always sent as
                // "android".
                params.put("device", Util.getDeviceInfo(LoginActivity.this));
                params.put("devicetype", "android");

                Logger.d("params-->" + params);
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    Map<String, String> headers = response.headers;
                    // Same cookie capture as the password login, so the success listener can store
                    // it in the application.
                    cookie = headers.get("Cookie");
                    parsed = new String(response.data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }

                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        executeRequest(request);
    }

    /**
     * Status 0 means success with a "data" object. Status 1 means failure, and error.msg is shown
     * as a toast. Any other status is ignored, and malformed JSON only prints a stack trace.
     */
    private Response.Listener<String> responseListenerLogin() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    switch (status) {
                        case 0:
                            // getJSONObject throws instead of returning null when "data" is
                            // missing, so that case ends in the JSONException handler.
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (data != null) {
                                try {
                                    ObjectMapper objectMapper = new ObjectMapper();
                                    applicationModel = objectMapper.readValue(data.toString(),
                                            ApplicationModel.class);
                                    // The remember choice is read at response time. The account is
                                    // saved either way, but the password only when the box is
                                    // checked; otherwise it is saved as an empty string, so
                                    // onCreate has nothing to prefill.
                                    applicationModel.setHasRememberPasswords(rememberPwdCheckBox.isChecked());
                                    applicationModel.setPhoneNumber(phoneNum);
                                    applicationModel.setPassword(rememberPwdCheckBox.isChecked() ? pwd : "");

                                    application.setCookie(cookie);

                                    // Saved under FileHelper.APPLICATION_MODEL before the screen
                                    // closes.
                                    FileHelper.saveMobilePhoneMemory(mContext, applicationModel,
                                            FileHelper.APPLICATION_MODEL);

                                    Logger.d("LoginActivity-applicationModel->" + applicationModel);
                                    Logger.d("LoginActivity-type->" + type);
                                    // A caller that sent type "other" gets RESULT_OK; other
                                    // callers rely on the login broadcast.
                                    if ("other".equals(type)) {
                                        setResult(RESULT_OK);
                                    } else {
                                        application.sendLoginSuccessfulBroadcastReceiver();
                                    }
                                    finish();
                                    Logger.d("LoginActivity-type->598565658");
                                } catch (JsonParseException e) {
                                    e.printStackTrace();
                                } catch (JsonMappingException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case 1:
                            JSONObject error = jsonObject.getJSONObject("error");
                            String msg = error.getString("msg");
                            Util.toastMessage(LoginActivity.this, msg, Toast.LENGTH_SHORT);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Calls cancelAll with this activity, the same object passed when each request is built,
     * whenever the screen stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        cancelAll(this);
    }

    /**
     * A null platform does nothing. Otherwise this activity becomes the listener, SSO is enabled,
     * and showUser(null) asks for the current user's info, which is why each callback filters for
     * ACTION_USER_INFOR.
     */
    private void authorize(Platform plat) {
        if (plat != null) {
            plat.setPlatformActionListener(this);
            plat.SSOSetting(true);
            plat.showUser(null);
        }
    }

    /**
     * Only user-info results are handled. "location" is read after "city", so it wins when both
     * are present.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        if (i == Platform.ACTION_USER_INFOR) {
            if (hashMap.containsKey("city")) {
                cityName = String.valueOf(hashMap.get("city"));
            }
            if (hashMap.containsKey("location")) {
                String location = String.valueOf(hashMap.get("location"));
                // Splits on spaces. A location "A B" gives B, unless it contains one of the four
                // listed names, in which case A is used. A location with no space yields itself
                // either way.
                String[] locations = location.split(" ");
                if (location.indexOf("北京") != -1 || location.indexOf("天津") != -1
                        || location.indexOf("上海") != -1 || location.indexOf("重庆") != -1) {
                    cityName = locations[0];
                } else {
                    cityName = locations[locations.length - 1];
                }
            }
            Logger.d("授权平台返回的数据-cityName->" + cityName);
            Logger.d("授权平台返回的数据-->" + hashMap.toString());
            // Passes the platform in the message so the rest of the work runs through mHandler on
            // its looper, whatever thread this callback arrives on.
            Message msg = new Message();
            msg.what = MSG_AUTH_COMPLETE;
            msg.obj = platform;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Only a cancelled user-info request shows a toast.
     */
    @Override
    public void onCancel(Platform platform, int i) {
        if (i == Platform.ACTION_USER_INFOR) {
            mHandler.sendEmptyMessage(MSG_AUTH_CANCEL);
        }
    }

    /**
     * The stack trace is printed for every action, but only user-info failures show a toast.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        if (i == Platform.ACTION_USER_INFOR) {
            mHandler.sendEmptyMessage(MSG_AUTH_ERROR);
        }
        throwable.printStackTrace();
    }

    /**
     * Created without an explicit Looper while the activity is constructed, so it delivers on that
     * thread's looper. It returns false, so Handler's own handleMessage also runs.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUTH_CANCEL:
                    Util.toastMessage(LoginActivity.this, "取消授权", Toast.LENGTH_SHORT);
                    break;
                case MSG_AUTH_ERROR:
                    Util.toastMessage(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT);
                    break;
                case MSG_AUTH_COMPLETE:
                    Platform platform = (Platform) msg.obj;
                    PlatformDb db = platform.getDb();
                    Logger.d("Platform-0->" + platform.getName());
                    Logger.d("Platform-->" + db.getUserId());
                    Logger.d("Platform-->" + db.getUserName());
                    Logger.d("Platform-->" + db.getUserIcon());
                    Logger.d("Platform-->" + db.getUserGender());
                    Logger.d("token的有效时常（单位：秒）->" + db.getExpiresIn());
                    Logger.d("token的有效截止时间（单位：毫秒）->" + db.getExpiresTime());
                    // The platform user id is sent as otheraccount, the account key for the
                    // third-party login.
                    otheraccount = db.getUserId();
                    try {
                        // The user name is URL-decoded as UTF-8; if decoding fails, othername
                        // keeps its previous value.
                        othername = URLDecoder.decode(db.getUserName(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    avatarUrl = db.getUserIcon();
                    // Maps platform gender to the server's codes: "m" becomes "b", "f" becomes
                    // "g", and anything else, including null, becomes "x".
                    if ("m".equals(db.getUserGender())) {
                        othergender = "b";
                    } else if ("f".equals(db.getUserGender())) {
                        othergender = "g";
                    } else {
                        othergender = "x";
                    }
                    // With no city the login is sent at once with an empty city. Otherwise the
                    // name is URI-encoded for the lookup path, and responseListenerCitys sends the
                    // login.
                    if (cityName.equals("")) {
                        requestOtherLogin("");
                    } else {
                        requestCitys(Uri.encode(cityName));
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Same status handling as the password login. It also stores the platform's avatar and
     * nickname in the model and saves a ProfileModel with the avatar, resolved city and gender; no
     * password is stored on this path.
     */
    private Response.Listener<String> responseListenerOtherLogin() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    switch (status) {
                        case 0:
                            Logger.d("第三方登录返回的数据-->" + response);
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (data != null) {
                                try {
                                    ObjectMapper objectMapper = new ObjectMapper();
                                    applicationModel = objectMapper.readValue(data.toString(),
                                            ApplicationModel.class);
                                    applicationModel.setAvatar(avatarUrl);
                                    applicationModel.setNick(othername);

                                    // The cookie captured in parseNetworkResponse becomes the
                                    // application's session cookie.
                                    application.setCookie(cookie);
                                    ProfileModel profileModel = new ProfileModel();
                                    profileModel.setAvatar(avatarUrl);
                                    profileModel.setCityModel(cityModel);
                                    profileModel.setGender(othergender);

                                    FileHelper.saveMobilePhoneMemory(mContext, applicationModel,
                                            FileHelper.APPLICATION_MODEL);
                                    FileHelper.saveMobilePhoneMemory(mContext, profileModel,
                                            FileHelper.PROFILE);
                                    if ("other".equals(type)) {
                                        setResult(RESULT_OK);
                                    } else {
                                        application.sendLoginSuccessfulBroadcastReceiver();
                                    }
                                    finish();
                                } catch (JsonParseException e) {
                                    e.printStackTrace();
                                } catch (JsonMappingException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case 1:
                            JSONObject error = jsonObject.getJSONObject("error");
                            String msg = error.getString("msg");
                            Util.toastMessage(LoginActivity.this, msg, Toast.LENGTH_SHORT);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Drops any queued auth messages so handleMessage cannot start requests after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * GET with the encoded city name appended to the path; its result continues the third-party
     * login in responseListenerCitys.
     */
    private void requestCitys(String city) {

        LoadingStringRequest request = new LoadingStringRequest(Request.Method.GET,
                "http://www.appserver.example/api/options/citys/" + city,
                responseListenerCitys(), errorListener(), this) {
        };
        executeRequest(request);
    }

    /**
     * Status 0 takes the first city in data.Citys and then always sends the third-party login with
     * cityModel's id. If the array is empty or parsing fails, cityModel keeps its prior value (id
     * 0 from onCreate), so "0" is sent. Statuses 1 and 2 show a toast and stop the login; other
     * statuses are ignored.
     */
    private Response.Listener<String> responseListenerCitys() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    switch (status) {
                        case 0:
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONArray cityarray = data.getJSONArray("Citys");
                            if (cityarray != null && cityarray.length() > 0) {
                                try {
                                    ObjectMapper objectMapper = new ObjectMapper();
                                    CityModel citys[] = objectMapper.readValue(cityarray.toString(),
                                            CityModel[].class);
                                    if (citys != null && citys.length > 0) {
                                        // Only the first match is used; a lookup returning two
                                        // cities sends the first one's id.
                                        cityModel = citys[0];
                                    }
                                } catch (JsonParseException e) {
                                    e.printStackTrace();
                                } catch (JsonMappingException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            requestOtherLogin(String.valueOf(cityModel.getCityId()));
                            break;
                        case 1:
                            JSONObject error = jsonObject.getJSONObject("error");
                            String msg = error.getString("msg");
                            Util.toastMessage(LoginActivity.this, msg, Toast.LENGTH_SHORT);
                            break;
                        case 2:
                            Util.toastMessage(LoginActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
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
}
