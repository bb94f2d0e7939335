package com.briveno.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.LocationSource.OnLocationChangedListener;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.LoadingStringRequest;
import com.android.volley.toolbox.StringRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.kyleduo.icomet.message.Message;
import com.briveno.android.alertdialog.MessageAlertDialogBuilder;
import com.briveno.android.enums.MobileVersionState;
import com.briveno.android.events.CustomEvent;
import com.briveno.android.fragments.ExchangeRingFragment;
import com.briveno.android.fragments.HomepageFragment;
import com.briveno.android.fragments.MessageFragment;
import com.briveno.android.fragments.PersonalFragment;
import com.briveno.android.fragments.RecommendationFragment;
import com.briveno.android.helper.FileHelper;
import com.briveno.android.layout.CustomRelLayout;
import com.briveno.android.layout.CustomRelLayout.OnKeyBoardStateListener;
import com.briveno.android.model.ApplicationModel;
import com.briveno.android.model.ChatPushMessageModel;
import com.briveno.android.model.CityModel;
import com.briveno.android.model.ContactsModel;
import com.briveno.android.model.MobileAppUpdateModel;
import com.briveno.android.model.ProfileModel;
import com.briveno.android.model.QueryPayAccountModel;
import com.briveno.android.receiver.HomeWatcherBroadcastReceiver;
import com.briveno.android.utils.ContextToast;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;
import com.briveno.android.utils.WidgetUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class MainActivity extends BaseActivity implements OnKeyBoardStateListener,
		LocationSource, AMapLocationListener {
	@InjectView(R.id.rootview)
	private CustomRelLayout rootView;
	@InjectView(R.id.fragment_container)
	private FrameLayout frameLayout;
	@InjectView(R.id.tab_menu)
	private RadioGroup mTabMenu;
	@InjectView(R.id.homepage)
	private RadioButton homepageButton;
	@InjectView(R.id.service)
	private RadioButton serviceButton;
	@InjectView(R.id.recommended)
	private RadioButton recommendedButton;
	@InjectView(R.id.message)
	private RadioButton messageButton;
	@InjectView(R.id.unread_messages_count_textview)
	private TextView countTextView;
	@InjectView(R.id.mapview)
	private MapView mapView;

	private ApplicationModel applicationModel;

	public static final String HOMEPAGE_TAG = "homepage";
	public static final String RECOMMENDATION_TAG = "recommendation";
	public static final String EXCHANGE_RING_TAG = "exchangeRing";
	public static final String MESSAGE_TAG = "message";
	public static final String PERSONAL_TAG = "personal";
	private HomepageFragment homepageFragment;
	private RecommendationFragment recommendationFragment;
	private ExchangeRingFragment exchangeRingFragment;
	private MessageFragment messageFragment;
	private PersonalFragment personalFragment;
	private FragmentManager fragmentManager;
	private String currentFragmentTag = HOMEPAGE_TAG;

	private RelativeLayout.LayoutParams layoutParams;
	private RoboFragment lastFragment;

	private boolean isPersonalGuide = false;
	private int uid = 0;
	private boolean showExchangeRing = false;
	private boolean showHomepage = false;
	private boolean showLocalService = false;
	private boolean loginSuccessful = false;
	private HomeWatcherBroadcastReceiver mHomeKeyReceiver;
	private boolean inviteFriends = false;

	private AMap aMap;
	private LocationManagerProxy mAMapLocationManager;
	private OnLocationChangedListener mListener;
	private ContactsModel[] contactsModels;
	private long mExitTime;

	private OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.homepage:
				showFragment(HOMEPAGE_TAG);
				break;
			case R.id.service:
				showFragment(RECOMMENDATION_TAG);
				break;
			case R.id.recommended:
				showFragment(EXCHANGE_RING_TAG);
				break;
			case R.id.message:
				showFragment(MESSAGE_TAG);
				break;
			case R.id.self:
				showFragment(PERSONAL_TAG);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d("MainActivity-->onCreate");
		setContentView(R.layout.activity_main);

		layoutParams = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();

		Intent intent = getIntent();
		boolean showMessageFragment = false;
		if (intent.hasExtra("showMessageFragment")) {
			showMessageFragment = intent.getBooleanExtra("showMessageFragment", false);
		}
		if (intent.hasExtra("inviteFriends")) {
			inviteFriends = getIntent().getBooleanExtra("inviteFriends", false);
		}

		fragmentManager = getSupportFragmentManager();
		if (showMessageFragment) {
			messageFragment = new MessageFragment();
			fragmentManager.beginTransaction().add(R.id.fragment_container, messageFragment, MESSAGE_TAG).commit();
			currentFragmentTag = MESSAGE_TAG;
		} else {
			if (TextUtils.isEmpty(application.getCookie())) {
				inviteFriends = false;
			}
			homepageFragment = new HomepageFragment();
			homepageFragment.showShareSign = inviteFriends;
			fragmentManager.beginTransaction().add(R.id.fragment_container, homepageFragment, HOMEPAGE_TAG).commit();
			currentFragmentTag = HOMEPAGE_TAG;
		}

		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}

		mapView.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		ShareSDK.initSDK(this);
		ShareSDK.setConnTimeout(5000);
		ShareSDK.setReadTimeout(10000);

		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);

		mHomeKeyReceiver = new HomeWatcherBroadcastReceiver();
		IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(mHomeKeyReceiver, homeFilter);

		if (!TextUtils.isEmpty(application.getCookie())) {
			applicationModel = application.getApplicationModel();
			if (applicationModel != null) {
				uid = applicationModel.getUid();
			}

			application.startICometService();
			requestProfileData();
			requestImContacts();
			requestPayAccountQuery();
		}

		checkAppUpdate();

		rootView.setOnKeyBoardStateListener(this);
		mTabMenu.setOnCheckedChangeListener(onCheckedChangeListener);
		countTextView.post(new Runnable() {
			@Override
			public void run() {
				int offsetX[] = new int[2];
				messageButton.getLocationOnScreen(offsetX);
				int offsetX1 = offsetX[0];
				int offsetY1 = offsetX[1];
				Logger.d("offsetX/offsetY-->" + offsetX1 + "/" + offsetY1);
				WidgetUtil.setLayout(countTextView, messageButton.getWidth() + offsetX1
						- mResources.getDimensionPixelOffset(R.dimen.dimen15), offsetY1 - messageButton.getHeight()
						+ mResources.getDimensionPixelOffset(R.dimen.dimen10));
			}
		});
	}

	@Override
	protected void onStart() {
		Logger.d("MainActivity-->onStart");
		super.onStart();
	}

	@Override
	protected void onRestart() {
		Logger.d("MainActivity-->onRestart");
		super.onRestart();
		if (TextUtils.isEmpty(MainApplication.locationCity)) {
			if (mAMapLocationManager != null) {
				mAMapLocationManager.requestLocationUpdates("lbs", -1, 10, this);
			}
		}

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		float density = displayMetrics.density;
		int densityDpi = displayMetrics.densityDpi;
		Logger.d("width-->" + width);
		Logger.d("height-->" + height);
		Logger.d("density-->" + density);
		Logger.d("densityDpi-->" + densityDpi);
	}

	@Override
	public void onKeyBoardStateChange(int state, int offsetY) {
		if (MainApplication.focus) {
			switch (state) {
			case 1: // keyboard shown
				Logger.d("MainActivity-->软键盘弹出");
				mTabMenu.setVisibility(View.GONE);
				countTextView.setVisibility(View.GONE);
				layoutParams.bottomMargin = 0;
				break;
			case 0: // keyboard hidden
				Logger.d("MainActivity-->软键盘隐藏");
				layoutParams.bottomMargin = (int) mResources.getDimensionPixelSize(R.dimen.dimen50);
				mTabMenu.setVisibility(View.VISIBLE);
				updateMessageCount();
				break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	private void showFragment(String fragmentTag) {
		Logger.d("currentFragmentTag/fragmentTag-->" + currentFragmentTag + "/" + fragmentTag);
		if (!currentFragmentTag.equals(fragmentTag)) {
			lastFragment = (RoboFragment) fragmentManager.findFragmentByTag(currentFragmentTag);
			if (HOMEPAGE_TAG.equals(fragmentTag)) {
				homepageFragment = (HomepageFragment) fragmentManager.findFragmentByTag(HOMEPAGE_TAG);
				if (homepageFragment == null) {
					homepageFragment = new HomepageFragment();
					fragmentManager.beginTransaction().add(R.id.fragment_container, homepageFragment, HOMEPAGE_TAG)
							.hide(lastFragment).commit();
				} else {
					fragmentManager.beginTransaction().show(homepageFragment).hide(lastFragment).commit();
				}
			} else if (RECOMMENDATION_TAG.equals(fragmentTag)) {
				recommendationFragment = (RecommendationFragment) fragmentManager
						.findFragmentByTag(RECOMMENDATION_TAG);
				if (recommendationFragment == null) {
					recommendationFragment = new RecommendationFragment();
					fragmentManager.beginTransaction()
							.add(R.id.fragment_container, recommendationFragment, RECOMMENDATION_TAG)
							.hide(lastFragment).commit();
				} else {
					fragmentManager.beginTransaction().show(recommendationFragment).hide(lastFragment).commit();
				}
			} else if (EXCHANGE_RING_TAG.equals(fragmentTag)) {
				exchangeRingFragment = (ExchangeRingFragment) fragmentManager.findFragmentByTag(EXCHANGE_RING_TAG);
				if (exchangeRingFragment == null) {
					exchangeRingFragment = new ExchangeRingFragment();
					fragmentManager.beginTransaction()
							.add(R.id.fragment_container, exchangeRingFragment, EXCHANGE_RING_TAG).hide(lastFragment)
							.commit();
				} else {
					fragmentManager.beginTransaction().show(exchangeRingFragment).hide(lastFragment).commit();
				}
			} else if (MESSAGE_TAG.equals(fragmentTag)) {
				messageFragment = (MessageFragment) fragmentManager.findFragmentByTag(MESSAGE_TAG);
				if (messageFragment == null) {
					messageFragment = new MessageFragment();
					fragmentManager.beginTransaction().add(R.id.fragment_container, messageFragment, MESSAGE_TAG)
							.hide(lastFragment).commit();
				} else {
					fragmentManager.beginTransaction().show(messageFragment).hide(lastFragment).commit();
					messageFragment.updateData();
					if (TextUtils.isEmpty(application.getCookie())) {
						Logger.d("8978gf5sfrete");
						Util.toastMessage(MainActivity.this, getString(R.string.not_logged), android.widget.Toast.LENGTH_SHORT);
						Intent intent = new Intent(MainActivity.this, LoginActivity.class);
						intent.putExtra("type", "common");
						startActivity(intent);
					}
				}
			} else if (PERSONAL_TAG.equals(fragmentTag)) {
				personalFragment = (PersonalFragment) fragmentManager.findFragmentByTag(PERSONAL_TAG);
				if (personalFragment == null) {
					personalFragment = new PersonalFragment();
					fragmentManager.beginTransaction().add(R.id.fragment_container, personalFragment, PERSONAL_TAG)
							.hide(lastFragment).commit();
				} else {
					fragmentManager.beginTransaction().show(personalFragment).hide(lastFragment).commit();
					personalFragment.updateConcernCount();
					if (isPersonalGuide) {
						personalFragment.showPersonalGuidePopupWindow(false);
						isPersonalGuide = false;
					}
				}
			}
			currentFragmentTag = fragmentTag;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.d("MainActivity-->onDestroy");
		mapView.onDestroy();
		EventBus.getDefault().unregister(this);
		application.stopICometService();
		if (mHomeKeyReceiver != null) {
			try {
				unregisterReceiver(mHomeKeyReceiver);
			} catch (Exception e) {
			}
		}
	}

	public void onEventMainThread(CustomEvent event) throws JSONException {
		Logger.d("MainActivity-CustomEvent->" + event.type);
		Logger.d("MainActivity-CustomEvent->" + event.jsonObject);
		if (event.type.equals("network_state")) {
			if (event.jsonObject.getInt("network_state") != 0) {
				if (!TextUtils.isEmpty(application.getCookie())) {
					requestProfileData();
					requestImContacts();
					if (homepageFragment != null) {
						homepageFragment.requestData();
					}
				}
			}
		} else if (event.type.equals("show_local_service")) {
			serviceButton.setChecked(true);
		} else if (event.type.equals("show_exchange_ring")) {
			recommendedButton.setChecked(true);
		} else if (event.type.equals("show_exchange_ring1")) {
			showExchangeRing = true;
		} else if (event.type.equals("private")) {
			if(TextUtils.isEmpty(application.getCookie())) {
				Util.toastMessage(MainActivity.this, getString(R.string.not_logged), android.widget.Toast.LENGTH_SHORT);
				application.startLoginActivity(MainActivity.this.mContext);
			} else {
				int id = event.jsonObject.getInt("uid");
				if (id == uid) {
					Util.toastMessage(this, getString(R.string.not_your_private_letter), android.widget.Toast.LENGTH_SHORT);
				} else {
					Intent intent = new Intent(this, ChatActivity.class);
					intent.putExtra("uid", String.valueOf(id));
					intent.putExtra("avatar", event.jsonObject.getString("avatar"));
					intent.putExtra("nickName", event.jsonObject.getString("nickName"));
					startActivity(intent);
				}
			}
		} else if (event.type.equals("evaluate")) {
			if (TextUtils.isEmpty(application.getCookie())) {
				Util.toastMessage(MainActivity.this, getString(R.string.not_logged), android.widget.Toast.LENGTH_SHORT);
				application.startLoginActivity(MainActivity.this.mContext);
			} else {
				Intent intent = new Intent(this, TourEvaluationActivity.class);
				intent.putExtra("hostid", event.jsonObject.getInt("uid"));
				startActivity(intent);
			}
		} else if (event.type.equals("travels")) {
			if (TextUtils.isEmpty(application.getCookie())) {
				Util.toastMessage(this, getString(R.string.not_logged), android.widget.Toast.LENGTH_SHORT);
				application.startLoginActivity(mContext);
			} else {
				Intent intent = new Intent(this, PersonalTravelsActivity.class);
				intent.putExtra("uid", event.jsonObject.getInt("uid"));
				intent.putExtra("nickname", event.jsonObject.getString("nickName"));
				startActivity(intent);
			}
		} else if (event.type.equals("update_concern_count")) {
			boolean isFollowing = event.jsonObject.getBoolean("isFollowing");
			if (isFollowing) {
				MainApplication.updateConcernCount = MainApplication.updateConcernCount + 1;
			} else {
				MainApplication.updateConcernCount = MainApplication.updateConcernCount - 1;
			}
		} else if (event.type.equals("show_advertising")) {
			String url = event.jsonObject.getString("url");
			if (TextUtils.isEmpty(application.getCookie())) {
				url += "?invite=noinvite";
			} else {
				applicationModel = application.getApplicationModel();
				if (applicationModel != null) {
					url += "?invite=" + applicationModel.getIdcode();
				}
			}
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("isVerification", false);
			intent.putExtra("name", getString(R.string.activities_details));
			intent.putExtra("url", url);
			startActivity(intent);
		} else if (event.type.equals("show_invitation_guide")) {
			Logger.d("currentFragmentTag-->" + currentFragmentTag);
			if (currentFragmentTag.equals(PERSONAL_TAG)) {
				personalFragment.showPersonalGuidePopupWindow(true);
			} else {
				isPersonalGuide = true;
			}
		} else if (event.type.equals("upate_unread_msg_count")) {
			updateMessageCount();
		} else if (event.type.equals("message_receiver")) {
			Message.Content content = (Message.Content) event.jsonObject.get("content");
			if (!TextUtils.isEmpty(application.getCookie())) {
				ChatPushMessageModel chatPushMessageModel = new ChatPushMessageModel(content);
				if (chatPushMessageModel.getProtocol().equals("order")
						|| chatPushMessageModel.getProtocol().equals("freeorder")) {
					if (Integer.valueOf(chatPushMessageModel.getId()) == uid) {
						application.cacheData.orderMessageCount += 1;
					}
				}
				if (chatPushMessageModel.getProtocol().equals("like")) {
					application.cacheData.likeMessageCount += 1;
				}
				if (chatPushMessageModel.getProtocol().equals("comment")) {
					application.cacheData.commentMessageCount += 1;
				}
				if (chatPushMessageModel.getProtocol().equals("im")) {
					application.cacheData.imMessageCount += 1;
				}
				if (messageFragment != null) {
					messageFragment.updateView(chatPushMessageModel);
				}
				updateMessageCount();
			}
		} else if (event.type.equals("login_successful")) {
			loginSuccessHandler();
		}
	}

	private void loginSuccessHandler() {
		if (currentFragmentTag.equals(MESSAGE_TAG)) {
			loginSuccessful = true;
		} else {
			applicationModel = application.getApplicationModel();
			if (applicationModel != null) {
				uid = applicationModel.getUid();
			}
			application.startICometService();
			requestProfileData();
			if (messageFragment != null) {
				messageFragment.requestImContacts();
			} else {
				requestImContacts();
			}
			requestPayAccountQuery();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.d("MainActivity-->onResume");
		mapView.onResume();
		applicationModel = application.getApplicationModel();
		if (applicationModel != null) {
			uid = applicationModel.getUid();
		}
		if (showHomepage) {
			homepageButton.setChecked(true);
			showHomepage = false;
		}
		if (showExchangeRing) {
			recommendedButton.setChecked(true);
			showExchangeRing = false;
		}
		if (showLocalService) {
			serviceButton.setChecked(true);
			showLocalService = false;
		}
		if (loginSuccessful) {
			application.startICometService();
			requestProfileData();
			if (messageFragment != null) {
				messageFragment.requestImContacts();
			}
			requestPayAccountQuery();
			loginSuccessful = false;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.d("MainActivity-->onStop");
		cancelAll(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.d("MainActivity-->onPause");
		mapView.onPause();
		deactivate();
	}

	private void updateMessageCount() {
		int messageTotal = application.cacheData.orderMessageCount
				+ application.cacheData.likeMessageCount + application.cacheData.commentMessageCount
				+ application.cacheData.imMessageCount;
		if (messageTotal <= 0) {
			countTextView.setVisibility(View.GONE);
		} else {
			if (messageTotal >= 100) {
				countTextView.setText("99+");
			} else {
				countTextView.setText(String.valueOf(messageTotal));
			}
			countTextView.setVisibility(mTabMenu.getVisibility());
		}
	}

	/***********************************************
	 * 获取用户私信列表
	 ***********************************************/
	private void requestImContacts() {
		LoadingStringRequest loadingStringRequest = new LoadingStringRequest(Method.GET, "https://www.server.example/api/im/contacts?type=recent",
				responseListenerImContacts(), errorListener(), this) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", application.getCookie());
				return headers;
			}
		};
		executeRequest(loadingStringRequest);
	}

	private Listener<String> responseListenerImContacts() {
		return new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int errno = jsonObject.getInt("errno");
					String errmsg = jsonObject.getString("errmsg");
					switch (errno) {
					case 0:
						JSONArray datas = jsonObject.getJSONArray("data");
						if (datas != null && datas.length() > 0) {
							try {
								ObjectMapper mapper = new ObjectMapper();
								contactsModels = mapper.readValue(datas.toString(), ContactsModel[].class);
								int count = 0;
								int len = contactsModels.length;
								if (contactsModels != null) {
									for (int i = 0; i < len; i++) {
										ContactsModel model = contactsModels[i];
										if (model.getUnread() != 0) {
											count += model.getUnread();
										}
									}
								}
								application.cacheData.imMessageCount = count;
								updateMessageCount();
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
						Util.toastMessage(MainActivity.this, errmsg, android.widget.Toast.LENGTH_SHORT);
						break;
					case 2:
						Util.toastMessage(MainActivity.this, getString(R.string.not_logged), android.widget.Toast.LENGTH_SHORT);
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

	/**************************************
	 * 检测app是否需要更新
	 **************************************/
	private void checkAppUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				StringRequest stringRequest = new StringRequest(
						Method.GET,
						"http://www.server.example/api/upgrade/android?v=" + mPackageInfo.versionName,
						responseListenerUpgrade(), errorListener());
				executeRequest(stringRequest);
			}
		}).start();
	}

	private Listener<String> responseListenerUpgrade() {
		return new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						application.setLastCheckUpdateTime(System.currentTimeMillis());
						JSONObject data = jsonObject.getJSONObject("data");
						JSONObject mobileAppUpdateInfo = data.getJSONObject("mobileAppUpdateInfo");
						try {
							ObjectMapper mapper = new ObjectMapper();
							final MobileAppUpdateModel mobileAppUpdateModel = mapper.readValue(
									mobileAppUpdateInfo.toString(), MobileAppUpdateModel.class);

							MobileVersionState versionState = mobileAppUpdateModel.getVersionState();
							if (versionState == MobileVersionState.NEWEST) {
								String newestVersion = mobileAppUpdateModel.getNewestVersion();
								String versionName = Util.getVersionOther(MainActivity.this);
								if (!newestVersion.equals(versionName)) {
									ContextToast contextToast = new ContextToast(MainActivity.this);
									contextToast.show(getString(R.string.is_latest_version, mobileAppUpdateModel
											.getNewestVersion()), android.widget.Toast.LENGTH_SHORT);
								}
							} else {
								MessageAlertDialogBuilder builder = new MessageAlertDialogBuilder(MainActivity.this,
										displayMetrics);
								builder.setCancelable(true);
								if (versionState == MobileVersionState.SUPPORT) {
									builder.setTitle(getString(R.string.reminder, mobileAppUpdateModel.getNewestVersion()))
											.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													application.startAppDownloadService(mobileAppUpdateModel);
												}
											})
											.setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													application.setIgnoredUpdateVersion(mobileAppUpdateModel.getNewestVersion());
												}
											});
								} else if (versionState == MobileVersionState.MUST_UPDATE) {
									builder.setTitle(R.string.reminder).setNeutralButton(R.string.update_now, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											application.startAppDownloadService(mobileAppUpdateModel);
										}
									});
								}
								builder.setCancelable(false);
								builder.setMessage(mobileAppUpdateModel.getReleaseNote());
								builder.show();
							}
						} catch (JsonParseException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					case 1:
						Util.toastMessage(MainActivity.this, getString(R.string.update_failed), android.widget.Toast.LENGTH_SHORT);
						break;
					case 2:
						Util.toastMessage(MainActivity.this, getString(R.string.not_logged), android.widget.Toast.LENGTH_SHORT);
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
	 * 双击后退键退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean allow = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Util.toastMessage(MainActivity.this, getString(R.string.press_again_to_exit_the_program), android.widget.Toast.LENGTH_SHORT);
				mExitTime = System.currentTimeMillis();
			} else {
				MainApplication.mForegroundOperation=false;
				MobclickAgent.onKillProcess(this);
				finish(); // 结束程序
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			allow = true;
		} else {
			allow = super.onKeyDown(keyCode, event);
		}
		return allow;
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
		myLocationStyle.strokeColor(Color.BLACK);
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
		myLocationStyle.strokeWidth(1.0f);
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (mListener != null && aLocation != null) {
			if (aLocation != null) {
				MainApplication.locationCity = aLocation.getCity();
			}
			Logger.d("MainActivity-->"+ aLocation);
			mAMapLocationManager.removeUpdates(this);
		}
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationUpdates("lbs", -1, 10, this);
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 288:
			Logger.d("MainActivity-request_code_register_activity->");
			if (resultCode == RESULT_OK) {
				loginSuccessHandler();
			}
			break;
		case 290:
			Logger.d("MainActivity-->request_code_free_exchange_activity");
			if (resultCode == RESULT_OK) {
				if (data != null && data.getStringExtra("type").equals("local_service")) {
					showLocalService = true;
				} else {
					showExchangeRing = true;
				}
			}
			break;
		case 295:
			Logger.d("MainActivity-->request_code_system_settings_activity");
			if (resultCode == RESULT_OK) {
				applicationModel = application.getApplicationModel();
				applicationModel.setIdcode(0);
				applicationModel.setNick("");
				applicationModel.setUid(0);
				applicationModel.setAvatar("");
				applicationModel.setMemberFlag(0);
				FileHelper.saveMobilePhoneMemory(mContext, applicationModel, FileHelper.APPLICATION_MODEL);

				QueryPayAccountModel model = new QueryPayAccountModel();
				FileHelper.saveMobilePhoneMemory(mContext, model, FileHelper.ALIPAY_MODEL);

				application.stopICometService();
				application.setCookie("");
				application.clearCacheData();
				if (messageFragment != null) {
					messageFragment.clearData();
				}

				showHomepage = true;
				MainApplication.focus = true;
				application.cacheData.imMessageCount = 0;
				updateMessageCount();
			}
			break;
		case 291:
			Logger.d("MainActivity-->request_code_login_activity");
			if (resultCode == RESULT_OK) {
				homepageFragment.showSharePopupWindow();
				loginSuccessHandler();
			}
			break;
		case 306:
			Logger.d("MainActivity-->request_travels_activity");
			if (resultCode == RESULT_OK) {
				loginSuccessHandler();
			}
			break;
		case 304:
			Logger.d("MainActivity-->request_code_webview_activity");
			if (resultCode == RESULT_OK) {
				if (currentFragmentTag.equals(HOMEPAGE_TAG)) {
					if(TextUtils.isEmpty(application.getCookie())) {
						Util.toastMessage(this, getString(R.string.not_logged), android.widget.Toast.LENGTH_SHORT);
						Intent intent = new Intent(MainActivity.this, LoginActivity.class);
						intent.putExtra("type", "other");
						startActivityForResult(intent, 291);
					} else {
						homepageFragment.showSharePopupWindow();
					}
				}
			}
			break;
		}
	}

	/***********************************************
	 * 获取个人信息
	 ***********************************************/
	private void requestProfileData() {
		LoadingStringRequest loadingStringRequest = new LoadingStringRequest(Method.GET, "https://www.server.example/api/profile/",
				responseListenerProfile(), errorListener(), this) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", application.getCookie());
				return headers;
			}
		};
		executeRequest(loadingStringRequest);
	}

	private Listener<String> responseListenerProfile() {
		return new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						JSONObject data = jsonObject.getJSONObject("data");
						JSONObject profile = data.getJSONObject("profile");
						JSONObject user = data.getJSONObject("user");
						try {
							ObjectMapper mapper = new ObjectMapper();
							ProfileModel profileModel = mapper.readValue(profile.toString(), ProfileModel.class);
							if (user != null) {
								int memberflag = user.getInt("Memberflag");
								applicationModel = MainActivity.this.application.getApplicationModel();
								applicationModel.setMemberFlag(memberflag);
								String city = user.getString("City");
								Logger.d("city-->" + city);
								if (!city.equals("null")) {
									CityModel cityModel = mapper.readValue(city, CityModel.class);
									profileModel.setCityModel(cityModel);
								}
								profileModel.setGender(user.getString("Gender"));
							}
							MainApplication.updateConcernCount = profileModel.getFollowing();
							FileHelper.saveMobilePhoneMemory(mContext, profileModel, FileHelper.PROFILE);
							FileHelper.saveMobilePhoneMemory(mContext, applicationModel, FileHelper.APPLICATION_MODEL);
							Logger.d("MainActivity-profileModel->" + profileModel);
							Logger.d("MainActivity-applicationModel->" + applicationModel);
							if (personalFragment != null) {
								personalFragment.updateView(profileModel);
							}
						} catch (JsonParseException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					case 1:
						Util.toastMessage(MainActivity.this, getString(R.string.access_to_personal_information_failed),
								android.widget.Toast.LENGTH_SHORT);
						break;
					case 2:
						Util.toastMessage(MainActivity.this, getString(R.string.not_logged), android.widget.Toast.LENGTH_SHORT);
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

	/***********************************************
	 * 查询已有的支付宝帐号
	 ***********************************************/
	private void requestPayAccountQuery() {
		LoadingStringRequest loadingStringRequest = new LoadingStringRequest(Method.POST,
				"https://www.server.example/api/exchangetrav/payAccountQuery", responseListenerPayAccountQuery(), errorListener(),
				this) {
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Uid", String.valueOf(uid));
				return map;
			}

			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", application.getCookie());
				return headers;
			}
		};
		executeRequest(loadingStringRequest);
	}

	private Listener<String> responseListenerPayAccountQuery() {
		return new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						JSONObject data = jsonObject.getJSONObject("data");
						String queryPayAccount = data.getString("QueryPayAccount");
						QueryPayAccountModel queryPayAccountModel = null;
						if (!queryPayAccount.equals("null")) {
							ObjectMapper mapper = new ObjectMapper();
							try {
								QueryPayAccountModel[] queryPayAccountModels = mapper.readValue(
										queryPayAccount.toString(), QueryPayAccountModel[].class);
								if (queryPayAccountModels != null && queryPayAccountModels.length > 0) {
									int len = queryPayAccountModels.length;
									QueryPayAccountModel model = null;
									for (int i = 0; i < len; i++) {
										model = queryPayAccountModels[i];
										if (model.getDefaultAccount() == 1) {
											queryPayAccountModel = model;
											break;
										}
									}
									if (queryPayAccountModel == null) {
										queryPayAccountModel = queryPayAccountModels[0];
									}

									Logger.d("MainActivity-queryPayAccountModel->" + queryPayAccountModel);
									FileHelper.saveMobilePhoneMemory(mContext, queryPayAccountModel, FileHelper.ALIPAY_MODEL);
								}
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
						Util.toastMessage(MainActivity.this, msg, android.widget.Toast.LENGTH_SHORT);
						break;
					case 2:
						Util.toastMessage(MainActivity.this, getString(R.string.not_logged), android.widget.Toast.LENGTH_SHORT);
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
