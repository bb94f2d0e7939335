/*
 * Shows the personal tab in one of two states of the same layout: a login form when the
 * application holds no cookie, and a profile header with avatar, counts and menu rows once it
 * does. The form offers phone and password login, plus QQ, Sina Weibo and WeChat sign-in through
 * ShareSDK. onResume picks the state from application.getCookie() and fills the profile from
 * locally saved models, and pull-to-refresh fetches the profile again over Volley. Third-party
 * sign-in runs authorize, onComplete, mHandler, an optional requestCitys, then requestOtherLogin,
 * passing platform data through shared fields. Changing the avatar runs pick or capture, crop,
 * setPicToView, upload and resultHandle, and captureImageTime keeps the capture file name across
 * recreation.
 */
package com.briveno.android.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.LoadingStringRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briveno.android.AlipayListActivity;
import com.briveno.android.ForgetPasswordActivity;
import com.briveno.android.FreeExchangeOrderActivity;
import com.briveno.android.IntegralCollarAwardActivity;
import com.briveno.android.MainApplication;
import com.briveno.android.MyTourActivity;
import com.briveno.android.OrderActivity;
import com.briveno.android.PersonalInformationActivity;
import com.briveno.android.PublishServiceActivity;
import com.briveno.android.R;
import com.briveno.android.RechargeWithdrawalsActivity;
import com.briveno.android.RegisterActivity;
import com.briveno.android.SystemSettingsActivity;
import com.briveno.android.TravelsActivity;
import com.briveno.android.alertdialog.CustomLoadingDialog;
import com.briveno.android.constants.AppConfigure;
import com.briveno.android.events.CustomEvent;
import com.briveno.android.helper.FileHelper;
import com.briveno.android.managers.RequestManager;
import com.briveno.android.model.ApplicationModel;
import com.briveno.android.model.CityModel;
import com.briveno.android.model.ProfileModel;
import com.briveno.android.popupwindows.ChoosePicturePopupWindow;
import com.briveno.android.popupwindows.MyOrdersPopupWindow;
import com.briveno.android.popupwindows.PersonalGuidePopupWindow;
import com.briveno.android.popupwindows.SharePopupWindow;
import com.briveno.android.upload.FileUploadAsyncTask;
import com.briveno.android.upload.UpParameter;
import com.briveno.android.utils.BitmapUtil;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.fragment.RoboFragment;

/**
 * Implements PlatformActionListener so ShareSDK reports authorization results directly to
 * onComplete, onCancel and onError on this fragment, which authorize registers as the listener for
 * each platform.
 */
public class PersonalFragment extends RoboFragment implements PlatformActionListener {

    /**
     * Injected by RoboGuice; used for the input method service, loading dialogs, file storage and
     * the external files directory that holds the capture image.
     */
    @Inject private Context mContext;
    /**
     * Set in onAttach from the host activity, so it is available before onCreateView reads the
     * cookie; it holds the session cookie, the saved ApplicationModel and the invitation-guide
     * flag.
     */
    private MainApplication application;
    private ApplicationModel applicationModel;
    /**
     * phoneNum and pwd are read again later by the login request's getParams when Volley builds
     * the body, so they carry whatever login() last copied from the form.
     */
    private String phoneNum = "";
    private String pwd = "";
    /**
     * Filled from the response headers inside parseNetworkResponse of either login request, and
     * copied into the application only when the response status is 0.
     */
    private String cookie;
    /**
     * Starts as the mysterious-friend resource string, replaced by the saved nick in updateView,
     * and used as the argument of the share title.
     */
    private String nickName = "";
    /**
     * Zero means no invite code is known; showSharePopupWindow picks the share text by comparing
     * it with 0.
     */
    private int idcode = 0;

    private Activity mActivity;
    private RelativeLayout rootView;
    private RelativeLayout containerLayout;
    private EditText accountEditText;
    private EditText passwordEditText;
    private TextView loginTextView;
    private TextView registerTextView;
    private TextView forgetPasswordTextView;
    private Button sinaButton;
    private Button qqButton;
    private Button wechatButton;

    private RelativeLayout unloginRel;
    private FrameLayout avatarContainer;
    private CircleImageView avatarImageView;
    private TextView integrityTextView;
    private TextView nickNameTextView;
    private LinearLayout topOperateLin;
    private TextView friendsTextview;
    private TextView concernTextview;
    private TextView fansTextview;
    private TextView inviteTextview;
    private RelativeLayout inviteFriends;
    private RelativeLayout basicInformation;
    private RelativeLayout inviteFriendsRel;
    private RelativeLayout ordersRel;
    private RelativeLayout scoreRel;
    private RelativeLayout rechargeWithdrawalsRel;
    private RelativeLayout servicesMode;
    private RelativeLayout payRel;
    private RelativeLayout systemSettings;

    private InputMethodManager inputMethodManager;
    private CheckBox rememberPwdCheckBox;
    private ChoosePicturePopupWindow choosePicturePopupWindow;
    private MyOrdersPopupWindow myOrdersPopupWindow;
    private SharePopupWindow sharePopupWindow;
    /**
     * Holds the rotated, cropped bitmap from setPicToView until resultHandle shows it, so the
     * image view only changes after the server accepts the upload.
     */
    private Bitmap avatarBitmap;
    private File captureImageFile;
    /**
     * Zero until the first call to getCaptureImageFile fixes it; it is saved in
     * onSaveInstanceState so a recreated fragment rebuilds the same file name when the camera
     * returns.
     */
    private long captureImageTime;
    /**
     * Path of the compressed avatar file sent by the upload task; resultHandle deletes it after a
     * successful upload.
     */
    private String pathToOurFile;
    private FileUploadAsyncTask fileUploadTask;
    private RelativeLayout.LayoutParams layoutParams;
    private RelativeLayout topContainer;
    private PullToRefreshScrollView mPullToRefreshScrollView;

    //第三方平台登录专用
    private Dialog loadingDialog;
    /**
     * Reset to id 0 and an empty name in every onCreateView; requestCitys may replace it with the
     * first matching city, and its id is sent as othercity.
     */
    private CityModel cityModel;//第三方平台登录城市
    private String typelogin = "1";//1:qq登录;2:sina登录;3:weixin登录。默认1。
    /**
     * otheraccount, othername and avatarUrl are filled from the platform's stored user data in the
     * MSG_AUTH_COMPLETE branch and read later by requestOtherLogin and its response listener.
     */
    private String otheraccount = "";
    private String othername = "";
    private String othergender = "x";//b:male/g:female/x:unknown
    private String avatarUrl = "";
    /**
     * An empty value makes the auth handler skip the city lookup; it is only overwritten when the
     * platform returns a city or location key, so otherwise it keeps the value from an earlier
     * attempt.
     */
    private String cityName = "";

    /**
     * Message codes posted to mHandler from the ShareSDK callbacks, which move the follow-up work
     * from the listener methods into the handler.
     */
    private static final int MSG_SMSSDK_CALLBACK = 1;
    private static final int MSG_AUTH_CANCEL = 2;
    private static final int MSG_AUTH_ERROR= 3;
    private static final int MSG_AUTH_COMPLETE = 4;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
        application = (MainApplication) activity.getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d("PersonalFragment-->onCreateView");
        // Restores the timestamp so getCaptureImageFile returns the same path the camera was told
        // to write to, even if the fragment was recreated while the camera was open.
        if (savedInstanceState != null){
            captureImageTime = savedInstanceState.getLong("captureImageTime");
        }
        // A fresh default city for each view, so a third-party login whose city lookup finds
        // nothing sends id 0.
        cityModel = new CityModel();
        cityModel.setCityId(0);
        cityModel.setCityName("");
        nickName = getString(R.string.the_mysterious_friend);
        inputMethodManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        rootView = (RelativeLayout)inflater.inflate(R.layout.self_view_rel, container, false);
        containerLayout = (RelativeLayout)rootView.findViewById(R.id.self_rootview_rel);
        unloginRel = (RelativeLayout)rootView.findViewById(R.id.self_unlogin_container_rel);
        accountEditText = (EditText)rootView.findViewById(R.id.self_account_edittext);
        passwordEditText = (EditText)rootView.findViewById(R.id.self_password_edittext);
        loginTextView = (TextView)rootView.findViewById(R.id.self_login_textview);
        rememberPwdCheckBox = (CheckBox)rootView.findViewById(R.id.self_remember_passwords_checkbox);
        registerTextView = (TextView)rootView.findViewById(R.id.self_register_textview);
        forgetPasswordTextView = (TextView)rootView.findViewById(R.id.self_forget_password_textview);
        sinaButton = (Button)rootView.findViewById(R.id.self_sina_button);
        qqButton = (Button)rootView.findViewById(R.id.self_qq_button);
        wechatButton = (Button)rootView.findViewById(R.id.self_wechat_button);

        //logined
        topContainer = (RelativeLayout)rootView.findViewById(R.id.self_top_container_rel);
        avatarContainer = (FrameLayout)rootView.findViewById(R.id.self_avatar_container_fr);
        avatarImageView = (CircleImageView) rootView.findViewById(R.id.self_avatar_imageview);
        integrityTextView = (TextView)rootView.findViewById(R.id.self_integrity_textview);
        nickNameTextView = (TextView)rootView.findViewById(R.id.self_nickname_textview);
        topOperateLin = (LinearLayout)rootView.findViewById(R.id.self_top_operate_container_lin);
        friendsTextview = (TextView)rootView.findViewById(R.id.self_sincerity_friends_textview);
        concernTextview = (TextView)rootView.findViewById(R.id.self_sincerity_concern_textview);
        fansTextview = (TextView)rootView.findViewById(R.id.self_sincerity_fans_textview);
        inviteTextview = (TextView)rootView.findViewById(R.id.self_sincerity_invite_textview);
        inviteFriends = (RelativeLayout) rootView.findViewById(R.id.self_my_travelogue_rel);
        basicInformation = (RelativeLayout) rootView.findViewById(R.id.self_basic_information_rel);
        inviteFriendsRel = (RelativeLayout) rootView.findViewById(R.id.self_invite_friends_rel);
        ordersRel = (RelativeLayout) rootView.findViewById(R.id.self_my_orders_rel);
        scoreRel = (RelativeLayout) rootView.findViewById(R.id.self_my_score_rel);
        rechargeWithdrawalsRel = (RelativeLayout) rootView.findViewById(R.id.self_recharge_withdrawals_rel);
        servicesMode = (RelativeLayout) rootView.findViewById(R.id.self_service_provision_rel);
        payRel = (RelativeLayout) rootView.findViewById(R.id.self_pay_rel);
        systemSettings = (RelativeLayout) rootView.findViewById(R.id.self_system_settings_rel);

        mPullToRefreshScrollView = (PullToRefreshScrollView)rootView.findViewById(R.id.self_scrollview);

        // The focus listeners are attached only when there is no cookie at view creation; they
        // copy each edit text's focus state into the static MainApplication.focus.
        if (TextUtils.isEmpty(application.getCookie())) {
            accountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focus) {
                    Logger.d("PersonalFragment-focus1->" + focus);
                    MainApplication.focus = focus;
                }
            });
            passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focus) {
                    Logger.d("PersonalFragment-focus2->" + focus);
                    MainApplication.focus = focus;
                }
            });
        }

        mPullToRefreshScrollView.setTextContainerVisibility();
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> userrefreshView) {
                // With no cookie there is no profile to fetch, so a pull only ends the refresh
                // animation.
                if (TextUtils.isEmpty(application.getCookie())) {
                    onRefreshComplete();
                } else {
                    requestProfileData();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });

        // Every clickable view shares one listener, which dispatches on the view id; a new
        // clickable view needs both a registration here and a case in onClickListener.
        containerLayout.setOnClickListener(onClickListener);
        sinaButton.setOnClickListener(onClickListener);
        qqButton.setOnClickListener(onClickListener);
        wechatButton.setOnClickListener(onClickListener);
        loginTextView.setOnClickListener(onClickListener);
        registerTextView.setOnClickListener(onClickListener);
        forgetPasswordTextView.setOnClickListener(onClickListener);

        avatarContainer.setOnClickListener(onClickListener);
        friendsTextview.setOnClickListener(onClickListener);
        inviteTextview.setOnClickListener(onClickListener);
        concernTextview.setOnClickListener(onClickListener);
        fansTextview.setOnClickListener(onClickListener);
        inviteFriends.setOnClickListener(onClickListener);
        basicInformation.setOnClickListener(onClickListener);
        inviteFriendsRel.setOnClickListener(onClickListener);
        ordersRel.setOnClickListener(onClickListener);
        scoreRel.setOnClickListener(onClickListener);
        rechargeWithdrawalsRel.setOnClickListener(onClickListener);
        servicesMode.setOnClickListener(onClickListener);
        payRel.setOnClickListener(onClickListener);
        systemSettings.setOnClickListener(onClickListener);
        return rootView;
    }

    /**分享*/
    private void showSharePopupWindow(){
        if (sharePopupWindow == null){
            sharePopupWindow = new SharePopupWindow(mActivity, getString(R.string.invite_friends));
        }
        sharePopupWindow.setShareTitle(getString(R.string.friends_share_title, nickName));
        // For example idcode 12345 formats friends_share_content2 with 12345, while 0 falls back
        // to friends_share_content1, which takes no argument.
        if (idcode != 0) {
            sharePopupWindow.setShareContent(getString(R.string.friends_share_content2, idcode));
        } else {
            sharePopupWindow.setShareContent(getString(R.string.friends_share_content1));
        }
        sharePopupWindow.setShareLinkUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.briveno.android");
        sharePopupWindow.showAtLocation(containerLayout, Gravity.CENTER, 0, 0);
    }

    /**
     * Single click handler for both states; rows that need an account check the cookie first and
     * show the not_logged toast when it is empty.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // A tap on the background hides the keyboard while the login form is shown, using
                // the account field's window token.
                case R.id.self_rootview_rel:
                    if (accountEditText.getVisibility() == View.VISIBLE){
                        inputMethodManager.hideSoftInputFromWindow(accountEditText.getWindowToken(), 0);
                    }
                    break;
                // Each third-party button shows a loading dialog, records typelogin (2 Sina, 1 QQ,
                // 3 WeChat), then calls authorize before removeAccount and
                // removeCookieOnAuthorize(true). Results arrive asynchronously; the dialog is
                // dismissed in onCancel, onError, the shared errorListener or the other-login
                // response.
                case R.id.self_sina_button:
                    loadingDialog = CustomLoadingDialog.createLoadingDialog(mContext);
                    loadingDialog.show();
                    typelogin = "2";
                    Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                    authorize(sina);
                    sina.removeAccount();
                    ShareSDK.removeCookieOnAuthorize(true);
                    break;
                case R.id.self_qq_button:
                    loadingDialog = CustomLoadingDialog.createLoadingDialog(mContext);
                    loadingDialog.show();
                    typelogin = "1";
                    Platform qq = ShareSDK.getPlatform(QQ.NAME);
                    authorize(qq);
                    qq.removeAccount();
                    ShareSDK.removeCookieOnAuthorize(true);
                    break;
                case R.id.self_wechat_button:
                    loadingDialog = CustomLoadingDialog.createLoadingDialog(mContext);
                    loadingDialog.show();
                    typelogin = "3";
                    Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                    authorize(wechat);
                    wechat.removeAccount();
                    ShareSDK.removeCookieOnAuthorize(true);
                    break;
                // The picture popup is built once; its camera choice writes into
                // getCaptureImageFile via EXTRA_OUTPUT and returns with request code 259, and its
                // gallery choice goes through selectPicture with code 260.
                case R.id.self_avatar_container_fr:
                    if (choosePicturePopupWindow == null) {
                        choosePicturePopupWindow = new ChoosePicturePopupWindow(mActivity);
                        choosePicturePopupWindow.setCallBack(new ChoosePicturePopupWindow.IChoosePictureCallBack() {
                            @Override
                            public void selectPicture() {
                                PersonalFragment.this.selectPicture();
                            }

                            @Override
                            public void photograph() {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra("orientation", 0);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getCaptureImageFile()));
                                startActivityForResult(intent, 259);
                            }
                        });
                    }
                    choosePicturePopupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                // The four count views open MyTourActivity, and the api_name_sign extra
                // (followings, followers, friends or invites) selects which list it shows.
                case R.id.self_sincerity_concern_textview:
                    Intent intent1 = new Intent(mActivity, MyTourActivity.class);
                    intent1.putExtra("api_name_sign", "followings");
                    startActivity(intent1);
                    break;
                case R.id.self_sincerity_fans_textview:
                    Intent intent2 = new Intent(mActivity, MyTourActivity.class);
                    intent2.putExtra("api_name_sign", "followers");
                    startActivity(intent2);
                    break;
                case R.id.self_sincerity_friends_textview:
                    Intent intent5 = new Intent(mActivity, MyTourActivity.class);
                    intent5.putExtra("api_name_sign", "friends");
                    startActivity(intent5);
                    break;
                case R.id.self_sincerity_invite_textview:
                    Intent intent6 = new Intent(mActivity, MyTourActivity.class);
                    intent6.putExtra("api_name_sign", "invites");
                    startActivity(intent6);
                    break;
                case R.id.self_basic_information_rel:
                    if (TextUtils.isEmpty(application.getCookie())) {
                        Util.toastMessage(mActivity, getString(R.string.not_logged), Toast.LENGTH_SHORT);
                    } else {
                        Intent intent15 = new Intent(mActivity, PersonalInformationActivity.class);
                        startActivity(intent15);
                    }
                    break;
                case R.id.self_invite_friends_rel:
                    if (TextUtils.isEmpty(application.getCookie())) {
                        Util.toastMessage(mActivity, getString(R.string.not_logged), Toast.LENGTH_SHORT);
                    } else {
                        showSharePopupWindow();
                    }
                    break;
                case R.id.self_my_travelogue_rel:
                    if (TextUtils.isEmpty(application.getCookie())) {
                        Util.toastMessage(mActivity, getString(R.string.not_logged), Toast.LENGTH_SHORT);
                    } else {
                        // Started through mActivity rather than the fragment, so result code 306
                        // is delivered to the host activity's onActivityResult, not to this
                        // fragment's.
                        Intent intent10 = new Intent(mContext, TravelsActivity.class);
                        intent10.putExtra("type", "mine");
                        mActivity.startActivityForResult(intent10, 306);
                    }
                    break;
                case R.id.self_my_orders_rel:
                    if (TextUtils.isEmpty(application.getCookie())) {
                        Util.toastMessage(mActivity, getString(R.string.not_logged), Toast.LENGTH_SHORT);
                    } else {
                        // The orders popup is built once; its two callbacks open the journey-order
                        // and reception-order activities.
                        if (myOrdersPopupWindow == null) {
                            myOrdersPopupWindow = new MyOrdersPopupWindow(mActivity);
                            myOrdersPopupWindow.setCallBack(new MyOrdersPopupWindow.IMyOrdersCallBack() {
                                @Override
                                public void journeyOrder() {
                                    Intent intent = new Intent(mActivity, FreeExchangeOrderActivity.class);
                                    startActivity(intent);
                                }

                                @Override
                                public void receptionOrder() {
                                    Intent intent = new Intent(mActivity, OrderActivity.class);
                                    startActivity(intent);
                                }
                            });
                        }
                        myOrdersPopupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                    break;
                case R.id.self_service_provision_rel:
                    if (TextUtils.isEmpty(application.getCookie())) {
                        Util.toastMessage(mActivity, getString(R.string.not_logged), Toast.LENGTH_SHORT);
                    } else {
                        Intent intent14 = new Intent(mActivity, PublishServiceActivity.class);
                        startActivity(intent14);
                    }
                    break;
                case R.id.self_my_score_rel:
                    if (TextUtils.isEmpty(application.getCookie())) {
                        Util.toastMessage(mActivity, getString(R.string.not_logged), Toast.LENGTH_SHORT);
                    } else {
                        Intent intent7 = new Intent(mActivity, IntegralCollarAwardActivity.class);
                        startActivity(intent7);
                    }
                    break;
                case R.id.self_recharge_withdrawals_rel:
                    if (TextUtils.isEmpty(application.getCookie())) {
                        Util.toastMessage(mActivity, getString(R.string.not_logged), Toast.LENGTH_SHORT);
                    } else {
                        Intent intent12 = new Intent(mActivity, RechargeWithdrawalsActivity.class);
                        startActivity(intent12);
                    }
                    break;
                case R.id.self_pay_rel:
                    if (TextUtils.isEmpty(application.getCookie())) {
                        Util.toastMessage(mActivity, getString(R.string.not_logged), Toast.LENGTH_SHORT);
                    } else {
                        Intent integralIntent = new Intent(mActivity, AlipayListActivity.class);
                        integralIntent.putExtra("type", "normal");
                        startActivity(integralIntent);
                    }
                    break;
                // Settings need no login; code 295 is delivered to the host activity because the
                // activity starts it.
                case R.id.self_system_settings_rel:
                    Intent system = new Intent(mActivity, SystemSettingsActivity.class);
                    mActivity.startActivityForResult(system, 295);
                    break;
                case R.id.self_login_textview:
                    login();
                    break;
                case R.id.self_register_textview:
                    // Register also starts from the activity, so code 288 is handled by the host
                    // activity rather than here.
                    Intent intent3 = new Intent(mActivity, RegisterActivity.class);
                    intent3.putExtra("type", "register");
                    mActivity.startActivityForResult(intent3, 288);
                    break;
                case R.id.self_forget_password_textview:
                    Intent intent4 = new Intent(mActivity, ForgetPasswordActivity.class);
                    startActivity(intent4);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("captureImageTime", captureImageTime);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 259) {
                File file = getCaptureImageFile();
                // The camera can report success without writing the file, so existence is checked
                // before cropping.
                if (!file.exists()) {
                    Util.toastMessage(mActivity, getString(R.string.toast_capture_image_failed), Toast.LENGTH_SHORT);
                } else {
                    startPhotoZoom(Uri.fromFile(file));
                }
            } else if (requestCode == 260) {
                // A gallery result needs both an intent and a content Uri; either one missing
                // shows the selection-failed toast.
                if (data == null) {
                    Util.toastMessage(mActivity, getString(R.string.toast_selected_image_failed), Toast.LENGTH_SHORT);
                } else {
                    Uri uri = data.getData();
                    if (uri == null) {
                        Util.toastMessage(mActivity, getString(R.string.toast_selected_image_failed), Toast.LENGTH_SHORT);
                    } else {
                        startPhotoZoom(uri);
                    }
                }
            } else if (requestCode == 258) {
                if (data != null) {
                    setPicToView(data);
                }
            }
        }
    }

    /**
     * Takes the cropped bitmap from the "data" extra, the key filled because startPhotoZoom asks
     * for return-data. It rotates it by the capture file's stored degree, overwrites that file at
     * quality 80 and uploads it as field "avatar" with the current cookie.
     */
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            avatarBitmap = extras.getParcelable("data");

            /* 压缩合成保存头像 */
            File file = getCaptureImageFile();
            try {
                //按图片角度旋转
                avatarBitmap = BitmapUtil.rotaingImageView(BitmapUtil.readPictureDegree(file.getPath()), avatarBitmap);
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                avatarBitmap.compress(AppConfigure.COMPRESS_FORMAT,80,fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {

            }

            // The path is recorded even when writing failed, and the upload still starts with it.
            pathToOurFile = file.getPath();
            List<UpParameter> params = new ArrayList<UpParameter>();
            UpParameter upParameter = new UpParameter();
            upParameter.name = "avatar";
            upParameter.type = UpParameter.ParType.File;
            upParameter.data = pathToOurFile;
            params.add(upParameter);

            fileUploadTask = new FileUploadAsyncTask(mActivity, params, application.getCookie());
            fileUploadTask.execute("https://www.app-server.example/api/profile/setavatar");
            // The upload result string is handed to resultHandle, which parses the server's status
            // field.
            fileUploadTask.setListener(new FileUploadAsyncTask.OnGetResultListener() {
                @Override
                public void onGetResult(String result) {
                    resultHandle(result);
                }
            });
        }
    }

    /** 头像上传返回结果 */
    private void resultHandle(String result) {
        try {
            JSONObject rootJSONObject = new JSONObject(result);
            int status = rootJSONObject.getInt("status");
            switch (status) {
                case 0:
                    JSONObject dataJSONObject = rootJSONObject.getJSONObject("data");
                    if (dataJSONObject != null) {
                        avatarImageView.setImageBitmap(avatarBitmap);
                        applicationModel.setAvatar(dataJSONObject.getString("avatar"));
                        FileHelper.saveMobilePhoneMemory(mContext, applicationModel, FileHelper.APPLICATION_MODEL);
                        FileHelper.delSDFile(pathToOurFile);
                    }
                    break;
                case 1:
                    JSONObject errorJSONObject = rootJSONObject.getJSONObject("error");
                    String message = errorJSONObject.getString("msg");
                    Util.toastMessage(mActivity, message, Toast.LENGTH_SHORT);
                    break;
                case 2:
                    Util.toastMessage(mActivity, getString(R.string.not_logged), Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the image to the system crop action with a 1:1 aspect and a 144 by 144 output;
     * return-data true puts the bitmap in the result extras read by setPicToView under request
     * code 258.
     */
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri,"image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 144);
        intent.putExtra("outputY", 144);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 258);
    }

    private void selectPicture(){
        if (!FileHelper.SDCardState()){
            Util.toastMessage(mActivity, getString(R.string.toast_no_sdcard), Toast.LENGTH_SHORT);
        } else {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT < 19) {
                //低版本，如2.3
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
            } else {
                //高版本（SDK版本在19以上）
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("vnd.android.cursor.dir/image");
            }
            if (!Util.isIntentAvailable(mActivity, intent)){
                Util.toastMessage(mActivity, getString(R.string.toast_no_match_app_found, getString(R.string.photo_album_application)), Toast.LENGTH_SHORT);
            } else {
                startActivityForResult(intent, 260);
            }
        }
    }

    /**
     * The timestamp and then the file are fixed on first use and reused afterwards. With
     * captureImageTime T the file is T.jpg in the AVATAR_DIR external files folder, and the same
     * file serves every capture and the compressed crop.
     */
    private File getCaptureImageFile(){
        if (captureImageTime == 0){
            captureImageTime = System.currentTimeMillis();
        }
        if (captureImageFile == null){
            captureImageFile = new File(mContext.getExternalFilesDir(FileHelper.AVATAR_DIR), captureImageTime + ".jpg");
        }
        return captureImageFile;
    }

    /**
     * Shared by the password login, the city lookup and the third-party login. It dismisses any
     * loading dialog, shows the not-connected text when the error message contains "hostname", and
     * shows network_busy for any other or null message.
     */
    private Response.ErrorListener errorListener(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                String emptyContent = null;
                String errorString = volleyError.getMessage();
                if (errorString != null) {
                    if (errorString.lastIndexOf("hostname") != -1) {
                        emptyContent = getString(R.string.the_network_not_connected);
                    } else {
                        emptyContent = getString(R.string.network_busy);
                    }
                } else {
                    emptyContent = getString(R.string.network_busy);
                }
                Util.toastMessage(mActivity, emptyContent, Toast.LENGTH_SHORT);
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.d("PersonalFragment-->onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("PersonalFragment-->onResume");
        MobclickAgent.onPageStart("PersonalFragment");

        applicationModel = application.getApplicationModel();
        if (TextUtils.isEmpty(application.getCookie())){
            unloginRel.setVisibility(View.VISIBLE);
            avatarContainer.setVisibility(View.INVISIBLE);
            integrityTextView.setVisibility(View.INVISIBLE);
            nickNameTextView.setVisibility(View.INVISIBLE);
            topOperateLin.setVisibility(View.INVISIBLE);

            // Prefills the phone from the saved model, and the password only when the remember
            // flag is set; empty saved values leave the fields untouched.
            if (applicationModel != null){
                if (applicationModel.getPhoneNumber() != null){
                    phoneNum = applicationModel.getPhoneNumber();
                }
                if (!TextUtils.isEmpty(phoneNum)){
                    accountEditText.setText(phoneNum);
                }

                if (applicationModel.isHasRememberPasswords()) {
                    if (applicationModel.getPassword() != null){
                        pwd = applicationModel.getPassword();
                    }
                    if (!TextUtils.isEmpty(pwd)){
                        passwordEditText.setText(pwd);
                    }
                }
            }

            // The WeChat button is made invisible when Util.isAvilible reports the given package
            // as absent, and is never made visible again in this method.
            if (!Util.isAvilible(mContext, "com.tencent.mm")){
                wechatButton.setVisibility(View.INVISIBLE);
            }

            // Replaces the top container's params with MATCH_PARENT by WRAP_CONTENT, undoing the
            // fixed 175dp height that updateView sets for the logged-in state.
            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            topContainer.setLayoutParams(layoutParams);
        } else {
            // With a cookie but no saved profile, the view is left as it was and nothing is
            // fetched until a pull-to-refresh.
            ProfileModel profileModel = (ProfileModel) FileHelper.readDataFromLocal(mContext, FileHelper.PROFILE);
            if (profileModel != null) {
                updateView(profileModel);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d("PersonalFragment-->onPause");
        MobclickAgent.onPageEnd("PersonalFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("PersonalFragment-->onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d("PersonalFragment-->onDestroyView");
        if (choosePicturePopupWindow != null){
            choosePicturePopupWindow.dismiss();
            choosePicturePopupWindow = null;
        }
        if (myOrdersPopupWindow != null){
            myOrdersPopupWindow.dismiss();
            myOrdersPopupWindow = null;
        }
        if (sharePopupWindow != null){
            sharePopupWindow.dismiss();
            sharePopupWindow = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.d("PersonalFragment-->onDetach");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.d("PersonalFragment-->onStop");
        RequestManager.cancelAll(this);
        if (fileUploadTask != null){
            fileUploadTask.cancel(true);
        }
        if (personalGuidePopupWindow != null){
            personalGuidePopupWindow.dismiss();
            personalGuidePopupWindow = null;
        }
    }

    private PersonalGuidePopupWindow personalGuidePopupWindow;

    /**
     * Builds the guide popup once, shows it at the bottom of the root view, then passes
     * inviteTextview so the popup can place itself relative to that view.
     */
    private void showPersonalGuidePopupWindow(){
        Logger.d("8978gf================5sfrete");
        if (personalGuidePopupWindow == null){
            personalGuidePopupWindow = new PersonalGuidePopupWindow(mActivity);
        }
        personalGuidePopupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        personalGuidePopupWindow.updateView(inviteTextview);
    }

    /**
     * True shows the guide at once. False waits for the next global layout of inviteTextview, so
     * the view has been measured before the popup uses it; the listener removes itself so it fires
     * only once.
     */
    public void showPersonalGuidePopupWindow(boolean status){
        if (status) {
            Logger.d("8978gf5sfrete");
            showPersonalGuidePopupWindow();
        } else {
            Logger.d("8978gf---------5sfrete");
            inviteTextview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    showPersonalGuidePopupWindow();
                    inviteTextview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    /**
     * Switches to the logged-in state: fixes the top container at 175dp, swaps visibilities and
     * fills counts, avatar, nick and integrity. The concern count comes from the static
     * MainApplication.updateConcernCount and the fan count from the profile.
     */
    public void updateView(ProfileModel profileModel){
        Logger.d("PersonalFragment-updateView->"+applicationModel);
        Logger.d("PersonalFragment-updateView->"+profileModel);

        layoutParams = (RelativeLayout.LayoutParams) topContainer.getLayoutParams();
        layoutParams.height = Util.dip2px(getResources(), 175);
        topContainer.requestLayout();

        unloginRel.setVisibility(View.GONE);
        avatarContainer.setVisibility(View.VISIBLE);
        integrityTextView.setVisibility(View.VISIBLE);
        nickNameTextView.setVisibility(View.VISIBLE);
        topOperateLin.setVisibility(View.VISIBLE);
        concernTextview.setText(getString(R.string.concern_count, MainApplication.updateConcernCount));
        fansTextview.setText(getString(R.string.fans_count, profileModel.getFollowers()));
        String avatar = "";
        // The model is read again from the application so an avatar or nick saved after onResume
        // is used; with no model or no avatar, an empty string is passed to the image loader.
        applicationModel = application.getApplicationModel();
        if (applicationModel != null && applicationModel.getAvatar() != null) {
            avatar = applicationModel.getAvatar();
        }
        ImageLoader.getInstance().displayImage(avatar, avatarImageView, MainApplication.avatarOptions);
        if (applicationModel.getNick() != null) {
            nickName = applicationModel.getNick();
            idcode = applicationModel.getIdcode();
        }
        // The nick is stored URL-encoded and decoded here. For example "a%20b" becomes "a b";
        // URLDecoder also turns "+" into a space.
        try {
            nickName = URLDecoder.decode(nickName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        nickNameTextView.setText(getString(R.string.nickname, nickName));
        // Identity check state "ok" gives "100%"; null or any other state gives "80%".
        int integrity = 80;
        String userState = profileModel.getIdentityCheckState();
        if (userState != null){
            if (userState.equals("ok")){
                integrity = 100;
            }
        }
        integrityTextView.setText(getString(R.string.self_sincerity_level, integrity+"%"));

        // The flag is cleared before posting, so the guide event is sent once per time the flag is
        // set. After 2000 ms a CustomEvent of type show_invitation_guide with an empty JSON object
        // goes out on the default EventBus.
        if (application.isShowInvitationGuide()){
            application.setShowInvitationGuide(false);
            inviteTextview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObject = new JSONObject();
                    CustomEvent customEvent = new CustomEvent();
                    customEvent.type = "show_invitation_guide";
                    customEvent.jsonObject = jsonObject;
                    EventBus.getDefault().post(customEvent);
                }
            }, 2000);
        }
    }

    /**
     * Public hook that rewrites only the concern count from the static
     * MainApplication.updateConcernCount, leaving the rest of the header alone.
     */
    public void updateConcernCount(){
        concernTextview.setText(getString(R.string.concern_count, MainApplication.updateConcernCount));
    }

    /**
     * Checks in this order and stops at the first failure: empty phone, phone format from
     * Util.isMobileNO, empty password, then a password under 6 characters. For example "12345" is
     * refused and "123456" passes. It then posts username and password.
     */
    private void login() {
        phoneNum = accountEditText.getText().toString();
        pwd = passwordEditText.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            Util.toastMessage(mActivity, getString(R.string.input_phone_number), Toast.LENGTH_SHORT);
        } else if (!Util.isMobileNO(phoneNum)){
            Util.toastMessage(mActivity, getString(R.string.mobile_phone_number_format_error), Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(pwd)) {
            Util.toastMessage(mActivity, getString(R.string.please_input_your_password), Toast.LENGTH_SHORT);
        } else if (pwd.length() < 6){
            Util.toastMessage(mActivity, getString(R.string.the_password_isnot_less_than_6), Toast.LENGTH_SHORT);
        } else {
            LoadingStringRequest request = new LoadingStringRequest(
                    Request.Method.POST,"https://www.app-server.example/api/auth/login",
                    responseListenerLogin(), errorListener(), mActivity){

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("username", phoneNum);
                    params.put("password", pwd);
                    return params;
                }

                // Runs when Volley parses the response, before the listener runs; it keeps the
                // "Cookie" response header in the field and decodes the body as UTF-8 whatever the
                // charset header says.
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    Response<String> result;
                    try {
                        Map<String, String> responseHeaders = response.headers;
                        cookie = responseHeaders.get("Cookie");
                        String jsonString = new String(response.data,"UTF-8");
                        result = Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
                    }catch (UnsupportedEncodingException e){
                        result = Response.error(new ParseError(e));
                    }
                    return result;
                }
            };
            RequestManager.addRequest(request, this);
        }
    }

    /**
     * Status 0 maps "data" into a new ApplicationModel with Jackson, then adds the remember flag,
     * the phone and the password (an empty string unless remembered). It stores the cookie, saves
     * the model and broadcasts login success. Status 1 shows the server's msg, and any other
     * status does nothing.
     */
    private Response.Listener<String> responseListenerLogin(){
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject rootJSONObject = new JSONObject(s);
                    int status = rootJSONObject.getInt("status");
                    switch (status){
                        case 0:
                            JSONObject dataJSONObject = rootJSONObject.getJSONObject("data");
                            if (dataJSONObject != null){
                                try {
                                    ObjectMapper objectMapper = new ObjectMapper();
                                    applicationModel = objectMapper.readValue(dataJSONObject.toString(), ApplicationModel.class);
                                    applicationModel.setHasRememberPasswords(rememberPwdCheckBox.isChecked());
                                    applicationModel.setPhoneNumber(phoneNum);
                                    applicationModel.setPassword(rememberPwdCheckBox.isChecked() ? pwd : "");
                                    application.setCookie(cookie);
                                    FileHelper.saveMobilePhoneMemory(mContext, applicationModel, FileHelper.APPLICATION_MODEL);
                                    application.sendLoginSuccessfulBroadcastReceiver();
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
                            JSONObject errorJSONObject = rootJSONObject.getJSONObject("error");
                            String message = errorJSONObject.getString("msg");
                            Util.toastMessage(mActivity, message, Toast.LENGTH_SHORT);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    //第三方登录授权
    private void authorize(Platform plat) {
        if(plat == null) {
            return;
        }
        plat.setPlatformActionListener(this);
        plat.SSOSetting(true);
        plat.showUser(null);
        // true不使用SSO授权，false使用SSO授权
    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        if (action == Platform.ACTION_USER_INFOR) {
            // A key present with a null value becomes the string "null" through String.valueOf.
            if (res.containsKey("city")){
                cityName = String.valueOf(res.get("city"));
            }
            if (res.containsKey("location")){
                // The location is split on spaces. When it contains any of the four listed city
                // names the first token is kept, otherwise the last: "X Y" without a listed name
                // gives "Y", and with one gives "X".
                String oldCityName = String.valueOf(res.get("location"));
                String[] cityNameStrings = oldCityName.split(" ");
                if (oldCityName.indexOf("北京") != -1
                        || oldCityName.indexOf("天津") != -1
                        || oldCityName.indexOf("上海") != -1
                        || oldCityName.indexOf("重庆") != -1){
                    cityName = cityNameStrings[0];
                } else {
                    cityName = cityNameStrings[cityNameStrings.length-1];
                }
            }
            Logger.d("授权平台返回的数据-cityName->"+cityName);
            Logger.d("授权平台返回的数据-->"+res.toString());
            Message msg = new Message();
            msg.what = MSG_AUTH_COMPLETE;
            msg.obj = plat;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onCancel(Platform plat, int action) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (action == Platform.ACTION_USER_INFOR) {
            mHandler.sendEmptyMessage(MSG_AUTH_CANCEL);
        }
    }

    @Override
    public void onError(Platform plat, int action, Throwable t) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (action == Platform.ACTION_USER_INFOR) {
            mHandler.sendEmptyMessage(MSG_AUTH_ERROR);
        }
        t.printStackTrace();
    }

    /**
     * Created at field initialization, so it uses the looper of the thread that constructs the
     * fragment. handleMessage returns false, and each case only reads msg.what and msg.obj.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SMSSDK_CALLBACK:

                    break;
                case MSG_AUTH_CANCEL:
                    Util.toastMessage(mContext, "取消授权", Toast.LENGTH_SHORT);

                    break;
                case MSG_AUTH_ERROR:
                    Util.toastMessage(mContext, "授权失败", Toast.LENGTH_SHORT);

                    break;
                case MSG_AUTH_COMPLETE:
                    // The platform object travels in msg.obj; its PlatformDb holds the user id,
                    // name, icon and gender that ShareSDK stored during authorization.
                    Platform plat = (Platform) msg.obj;
                    PlatformDb db = plat.getDb();
                    Logger.d("Platform-0->"+plat.getName());
                    Logger.d("Platform-->"+db.getUserId());
                    Logger.d("Platform-->"+db.getUserName());
                    Logger.d("Platform-->"+db.getUserIcon());
                    Logger.d("Platform-->"+db.getUserGender());
                    Logger.d("token的有效时常（单位：秒）->"+db.getExpiresIn());
                    Logger.d("token的有效截止时间（单位：毫秒）->"+db.getExpiresTime());

                    otheraccount = db.getUserId();
                    try {
                        // If decoding fails, othername keeps its earlier value.
                        othername = URLDecoder.decode(db.getUserName(),"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    avatarUrl = db.getUserIcon();
                    String gender = db.getUserGender();
                    // Gender "m" becomes "b", "f" becomes "g" and any other value "x"; a null
                    // gender leaves the earlier value, which starts as "x".
                    if (gender != null){
                        if (gender.equals("m")) {
                            othergender = "b";
                        } else if (gender.equals("f")) {
                            othergender = "g";
                        } else {
                            othergender = "x";
                        }
                    }
                    // With no city known the login goes out with an empty othercity; otherwise the
                    // URL-encoded name is looked up first and requestOtherLogin runs from the city
                    // response.
                    if (cityName.equals("")){
                        requestOtherLogin("");
                    } else {
                        requestCitys(Uri.encode(cityName));
                    }

                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Posts the fields gathered in the auth handler together with device info; othercity is either
     * empty or a city id as text, so id 12 is sent as "12".
     */
    private void requestOtherLogin(final String othercity){
        LoadingStringRequest request = new LoadingStringRequest(
                Request.Method.POST,"https://www.app-server.example/api/auth/otherlogin",
                responseListenerOtherLogin(), errorListener(), mActivity){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("typelogin", typelogin);
                params.put("otheraccount", otheraccount);
                params.put("othername", othername);
                params.put("othercity", othercity);
                params.put("othergender", othergender);
                params.put("device", Util.getDeviceInfo(mContext));
                params.put("devicetype", "android");
                Logger.d("params-->"+params);
                return params;
            }

            // Same header capture as in login(), so the third-party response also leaves its
            // cookie in the shared field for the listener to store.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response<String> result;
                try {
                    Map<String, String> responseHeaders = response.headers;
                    cookie = responseHeaders.get("Cookie");
                    String jsonString = new String(response.data,"UTF-8");
                    result = Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
                }catch (UnsupportedEncodingException e){
                    result = Response.error(new ParseError(e));
                }
                return result;
            }
        };
        RequestManager.addRequest(request, this);
    }

    /**
     * Dismisses the loading dialog on every response. Status 0 maps "data", overwrites avatar and
     * nick with the platform's values, stores the cookie and builds a ProfileModel with avatar,
     * cityModel and gender. Both models are saved before login success is broadcast.
     */
    private Response.Listener<String> responseListenerOtherLogin(){
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                try {
                    JSONObject rootJSONObject = new JSONObject(s);
                    int status = rootJSONObject.getInt("status");
                    switch (status){
                        case 0:
                            Logger.d("第三方登录返回的数据-->"+s);
                            JSONObject dataJSONObject = rootJSONObject.getJSONObject("data");
                            if (dataJSONObject != null){
                                try {
                                    ObjectMapper objectMapper = new ObjectMapper();
                                    applicationModel = objectMapper.readValue(dataJSONObject.toString(), ApplicationModel.class);
                                    applicationModel.setAvatar(avatarUrl);
                                    applicationModel.setNick(othername);
                                    application.setCookie(cookie);
                                    ProfileModel profileModel = new ProfileModel();
                                    profileModel.setAvatar(avatarUrl);
                                    profileModel.setCityModel(cityModel);
                                    profileModel.setGender(othergender);
                                    FileHelper.saveMobilePhoneMemory(mContext, applicationModel, FileHelper.APPLICATION_MODEL);
                                    FileHelper.saveMobilePhoneMemory(mContext, profileModel, FileHelper.PROFILE);
                                    application.sendLoginSuccessfulBroadcastReceiver();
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
                            JSONObject errorJSONObject = rootJSONObject.getJSONObject("error");
                            String message = errorJSONObject.getString("msg");
                            Util.toastMessage(mActivity, message, Toast.LENGTH_SHORT);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * The encoded name is appended as the last path segment; the anonymous subclass overrides
     * nothing and sends no cookie.
     */
    private void requestCitys(String name){
        LoadingStringRequest request = new LoadingStringRequest(
                Request.Method.GET,"http://www.app-server.example/api/options/citys/"+name,
                responseListenerCitys(), errorListener(), mActivity){
        };
        RequestManager.addRequest(request, this);
    }

    /**
     * Status 0 takes the first entry of the Citys array as cityModel and then always calls
     * requestOtherLogin. An empty array or a failed mapping keeps the current cityModel, so the
     * default sends "0". Statuses 1 and 2 only show a toast and do not log in.
     */
    private Response.Listener<String> responseListenerCitys(){
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject rootJSONObject = new JSONObject(s);
                    int status = rootJSONObject.getInt("status");
                    switch (status){
                        case 0:
                            JSONObject dataJSONObject = rootJSONObject.getJSONObject("data");
                            JSONArray citysJSONArray = dataJSONObject.getJSONArray("Citys");
                            if (citysJSONArray != null && citysJSONArray.length() > 0){
                                try {
                                    ObjectMapper objectMapper = new ObjectMapper();
                                    CityModel[] cityModels = objectMapper.readValue(citysJSONArray.toString(), CityModel[].class);
                                    if (cityModels != null && cityModels.length > 0){
                                        cityModel = cityModels[0];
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
                            JSONObject errorJSONObject = rootJSONObject.getJSONObject("error");
                            String message = errorJSONObject.getString("msg");
                            Util.toastMessage(mActivity, message, Toast.LENGTH_SHORT);
                            break;
                        case 2:
                            Util.toastMessage(mActivity, getString(R.string.not_logged), Toast.LENGTH_SHORT);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Sends the application's current cookie as the Cookie header; the pull listener only calls
     * this when that cookie is non-empty.
     */
    private void requestProfileData(){
        LoadingStringRequest request = new LoadingStringRequest(
                Request.Method.GET,"https://www.app-server.example/api/profile/",
                responseListenerProfile(), errorListenerProfile(), mActivity){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", application.getCookie());
                return headers;
            }
        };
        RequestManager.addRequest(request, this);
    }

    /**
     * Ends the refresh first, so the indicator stops even when parsing fails. Status 0 reads
     * Avatar, Followers and Following from data.profile and writes them straight into the views
     * without saving them locally.
     */
    private Response.Listener<String> responseListenerProfile(){
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onRefreshComplete();
                try {
                    JSONObject rootJSONObject = new JSONObject(response);
                    int status = rootJSONObject.getInt("status");
                    switch (status){
                        case 0:
                            JSONObject dataJSONObject = rootJSONObject.getJSONObject("data");
                            JSONObject profileJSONObject = dataJSONObject.getJSONObject("profile");
                            Logger.d("Avatar-->"+profileJSONObject.getString("Avatar"));
                            Logger.d("Followers-->"+profileJSONObject.getInt("Followers"));
                            Logger.d("Following-->"+profileJSONObject.getInt("Following"));
                            ImageLoader.getInstance().displayImage(profileJSONObject.getString("Avatar"),
                                    avatarImageView, MainApplication.avatarOptions);
                            concernTextview.setText(getString(R.string.concern_count, profileJSONObject.getInt("Following")));
                            fansTextview.setText(getString(R.string.fans_count, profileJSONObject.getInt("Followers")));
                            break;
                        case 1:
                            Util.toastMessage(mActivity, getString(R.string.access_to_personal_information_failed), Toast.LENGTH_SHORT);
                            break;
                        case 2:
                            Util.toastMessage(mActivity, getString(R.string.not_logged), Toast.LENGTH_SHORT);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Picks the same messages as errorListener but ends the pull-to-refresh instead of dismissing
     * a loading dialog.
     */
    private Response.ErrorListener errorListenerProfile(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                onRefreshComplete();
                String emptyContent = null;
                String errorString = volleyError.getMessage();
                if (errorString != null) {
                    if (errorString.lastIndexOf("hostname") != -1) {
                        emptyContent = getString(R.string.the_network_not_connected);
                    } else {
                        emptyContent = getString(R.string.network_busy);
                    }
                } else {
                    emptyContent = getString(R.string.network_busy);
                }
                Util.toastMessage(mActivity, emptyContent, Toast.LENGTH_SHORT);
            }
        };
    }

    /**
     * Stops the pull-to-refresh indicator 500 ms after the call rather than at once, using a new
     * Handler on the calling thread's looper.
     */
    private void onRefreshComplete(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshScrollView.onRefreshComplete();
            }
        }, 500);
    }
}
