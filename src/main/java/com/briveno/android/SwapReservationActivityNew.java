/*
 * Builds a reservation screen for another user's profile, with two modes picked by a radio group:
 * a free exchange request between a departure and a destination city, and a local service order
 * built from bookable services. onCreate reads the target uid, the route cities, the mode and an
 * optional existing order from the Intent, starts the profile and service-list requests, and sends
 * every clickable view to one shared click listener. Each server reply is JSON whose status picks
 * a branch: 0 carries data, 1 carries an error message, 2 means not logged in. The replies refill
 * shared fields such as userInfoModel, cityModelList and the four per-type service lists. Service
 * picks go to a list screen and come back through onActivityResult, where dataAnalysis merges them
 * into selectedServicesList and recomputes the total before the order goes to a confirmation
 * screen.
 */
package com.briveno.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allthelucky.common.view.AutoImageIndicatorView;
import com.allthelucky.common.view.ImageIndicatorView;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.LoadingStringRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briveno.android.events.CustomEvent;
import com.briveno.android.layout.CustomRelLayout;
import com.briveno.android.model.ApplicationModel;
import com.briveno.android.model.CityModel;
import com.briveno.android.model.FeatureServeCityModel;
import com.briveno.android.model.FeatureServeModel;
import com.briveno.android.model.FreeCityModel;
import com.briveno.android.model.LifePhotoModel;
import com.briveno.android.model.OrderFeatureModel;
import com.briveno.android.model.TravelOrderModel;
import com.briveno.android.model.UserInfoModel;
import com.briveno.android.popupwindows.CityPopupWindow;
import com.briveno.android.popupwindows.DateSelectionPopupWindow;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;
import com.briveno.android.views.time.JudgeDate;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * Activity that also listens for keyboard show and hide events from the root CustomRelLayout, so
 * it can hide the bottom reserve buttons while the soft keyboard covers them. All of its state
 * lives in fields shared by onCreate, the request callbacks, the click listener and
 * onActivityResult, so a change to one field's meaning must be checked against every place that
 * reads it.
 */
public class SwapReservationActivityNew extends BaseActivity implements CustomRelLayout.OnKeyBoardStateListener {

	@InjectView(R.id.swap_reservation_rootview_rel)
	private CustomRelLayout rootView;
	@InjectView(R.id.swap_reservation_container_rel)
	private RelativeLayout containerLayout;
	@InjectView(R.id.swap_reservation_back_imageview)
	private ImageView backImageView;
	@InjectView(R.id.swap_reservation_autoimageindicatorview)
	private AutoImageIndicatorView autoImageIndicatorView;
	@InjectView(R.id.swap_reservation_avatar_imageview)
	private ImageView avatarView;
	@InjectView(R.id.swap_reservation_nickname_textview)
	private TextView nickNameTextView;
	@InjectView(R.id.swap_reservation_cityname_textview)
	private TextView cityNameTextView;
	@InjectView(R.id.swap_reservation_integrity_textview)
	private TextView integrityTextView;
	@InjectView(R.id.swap_reservation_personal_profile_textview)
	private TextView personalProfileTextView;
	@InjectView(R.id.swap_reservation_privately_imageview)
	private ImageView privatelyImageView;
	@InjectView(R.id.swap_reservation_concern_imageview)
	private ImageView concernImageView;
	@InjectView(R.id.swap_reservation_more_imageview)
	private ImageView moreImageView;
	@InjectView(R.id.swap_reservation_radiogroup)
	private RadioGroup radioGroup;
	@InjectView(R.id.swap_reservation_free_exchange_radiobutton)
	private RadioButton freeExchangeButton;
	@InjectView(R.id.swap_reservation_local_service_radiobutton)
	private RadioButton localServiceButton;
	@InjectView(R.id.swap_reservation_departure_textview)
	private TextView departureTextView;
	@InjectView(R.id.swap_reservation_destination_textview)
	private TextView destinationTextView;
	@InjectView(R.id.swap_reservation_traveling_routes_lin)
	private LinearLayout travelRoutesLayout;
	@InjectView(R.id.swap_reservation_travel_plan_imageview)
	private ImageView travelPlanImageView;
	@InjectView(R.id.swap_reservation_travel_time_lin)
	private LinearLayout travelTimeLayout;
	@InjectView(R.id.swap_reservation_travel_wish_imageview)
	private ImageView travelWishImageView;
	@InjectView(R.id.swap_reservation_starttime_content_textview)
	private TextView startTimeTextView;
	@InjectView(R.id.swap_reservation_endtime_content_textview)
	private TextView endTimeTextView;
	@InjectView(R.id.swap_reservation_travel_wish_edittext)
	private EditText travelMoodEditText;
	@InjectView(R.id.swap_reservation_clause_checkbox_container)
	private LinearLayout clauseLayout;
	@InjectView(R.id.swap_reservation_clause_checkbox)
	private CheckBox clauseCheckBox;
	@InjectView(R.id.swap_reservation_detailed_terms_textview)
	private TextView detailedTermsTextView;
	@InjectView(R.id.reservation_service_space_view1)
	private View spaceView1;
	@InjectView(R.id.swap_reservation_reserve_textview1)
	private TextView reserveTextView1;
	@InjectView(R.id.reservation_service_service_city_container_lin)
	private LinearLayout cityLayout;
	@InjectView(R.id.reservation_service_city_textview)
	private TextView cityTextView;
	@InjectView(R.id.reservation_service_eating_imageview)
	private ImageView eatingImageView;
	@InjectView(R.id.reservation_service_food_imageview)
	private ImageView foodImageView;
	@InjectView(R.id.reservation_service_eating_textview)
	private TextView eatingTextView;
	@InjectView(R.id.reservation_service_eating_sign_imageview)
	private ImageView eatingSignImageView;
	@InjectView(R.id.reservation_service_living_imageview)
	private ImageView livingImageView;
	@InjectView(R.id.reservation_service_living_icon_imageview)
	private ImageView livingIconImageView;
	@InjectView(R.id.reservation_service_living_textview)
	private TextView livingTextView;
	@InjectView(R.id.reservation_service_living_sign_imageview)
	private ImageView livingSignImageView;
	@InjectView(R.id.reservation_service_behaviour_imageview)
	private ImageView behaviourImageView;
	@InjectView(R.id.reservation_service_behaviour_textview)
	private TextView behaviourTextView;
	@InjectView(R.id.reservation_service_behaviour_icon_imageview)
	private ImageView behaviourIconImageView;
	@InjectView(R.id.reservation_service_behaviour_sign_imageview)
	private ImageView behaviourSignImageView;
	@InjectView(R.id.reservation_service_travel_imageview)
	private ImageView travelImageView;
	@InjectView(R.id.reservation_service_travel_textview)
	private TextView travelTextView;
	@InjectView(R.id.reservation_service_travel_icon_imageview)
	private ImageView travelIconImageView;
	@InjectView(R.id.reservation_service_travel_sign_imageview)
	private ImageView travelSignImageView;
	@InjectView(R.id.reservation_service_line_view)
	private View lineView1;
	@InjectView(R.id.reservation_service_date_number_textview)
	private TextView dateNumberTextView;
	@InjectView(R.id.reservation_service_starttime_container_rel)
	private RelativeLayout startTimeLayout;
	@InjectView(R.id.reservation_service_starttime_content_textview)
	private TextView startTimeTextView1;
	@InjectView(R.id.reservation_service_endtime_container_rel)
	private RelativeLayout endTimeLayout;
	@InjectView(R.id.reservation_service_endtime_content_textview)
	private TextView endTimeTextView1;
	@InjectView(R.id.reservation_service_travel_number_container_lin)
	private LinearLayout travelNumberLayout;
	@InjectView(R.id.reservation_service_decrease_imageview)
	private ImageView decreaseImageView;
	@InjectView(R.id.reservation_service_travel_number_textview)
	private TextView travelNumberTextView;
	@InjectView(R.id.reservation_service_add_imageview)
	private ImageView addImageView;
	@InjectView(R.id.reservation_service_agreement_price_lin)
	private LinearLayout agreementPriceLayout;
	@InjectView(R.id.reservation_service_agreement_price_edittext)
	private EditText agreementPriceEditText;
	@InjectView(R.id.reservation_service_line2_view)
	private View lineView2;
	@InjectView(R.id.reservation_service_message_textview)
	private TextView messageTextView;
	@InjectView(R.id.reservation_service_message_content_edittext)
	private EditText messageEditText;
	@InjectView(R.id.swap_reservation_reserve_container_lin)
	private LinearLayout reserveLayout;
	@InjectView(R.id.swap_reservation_total_price_textview)
	private TextView totalPriceTextView;
	@InjectView(R.id.swap_reservation_reserve_textview2)
	private TextView reserveTextView2;
	@InjectView(R.id.reservation_service_space_view)
	private View spaceView;

	/**
	 * Rebuilt on every date click in showTimePopupWindow. It is kept in a field only so that
	 * onDestroy can dismiss the last one.
	 */
	private DateSelectionPopupWindow dateSelectionPopupWindow;
	/**
	 * Moved to the date already shown in a field before the picker opens. It is created once per
	 * activity instance.
	 */
	private Calendar calendar;
	/**
	 * Created lazily on the first tap of the more icon. Each menu item sets it back to null after
	 * use, so the next tap builds a fresh one.
	 */
	private PopupWindow operatePopupWindow;//弹出窗口
	private UserInfoModel userInfoModel;//用户信息
	private LifePhotoModel[] lifePhotoModels;//生活照片
	private CityPopupWindow destinationPopupWindow;//目的地
	private CityPopupWindow serviceCityPopupWindow;//服务城市
	/**
	 * Filled from the FreeStartCity array of the profile reply with duplicates dropped, and used
	 * as the data source of the destination popup.
	 */
	private List<CityModel> departureCityList;//目的地列表
	/**
	 * Taken from the profile reply and flipped locally after each successful follow or unfollow
	 * request. It picks which concern icon is shown.
	 */
	private boolean isFollowing;//是否关注
	private ApplicationModel applicationModel;//全局
	/**
	 * Stays 0 when the application model is missing. The self-order checks compare it with uid.
	 */
	private int ownId;//自己的id
	/**
	 * Profile owner that the reservation targets. In edit mode it is replaced by the host user id
	 * of the existing order.
	 */
	private int uid;//用户id
	/**
	 * 0 means no departure has been chosen, and reserveFreeExchange refuses to send while it is 0.
	 */
	private int sCity = 0;//出发城市id
	/**
	 * 0 means no destination has been chosen. It is set from the Intent, from the first free start
	 * city, or from the destination popup.
	 */
	private int pCity = 0;//目的城市id
	private String sCityName = "";//出发城市名字
	private String pCityName = "";//目的城市名字
	/**
	 * Becomes true after the first successful follow change, so the back button returns the new
	 * isFollowing to the caller.
	 */
	private boolean updateConcernState = false;//刷新关注不关注
	/**
	 * Service cities offered in the city popup. They come either from the server's
	 * FeatureServeCity array or, in edit mode, from the cities of the order's services.
	 */
	private List<CityModel> cityModelList;//城市列表
	/**
	 * Latest FeatureServes array from the server. updateServiceView(-1) sorts it into the four
	 * per-type lists.
	 */
	private FeatureServeModel[] featureServeModels;//服务列表
	/**
	 * These four lists hold the services shown under the eat, live, behaviour and travel tiles,
	 * keyed by service type id 1, 2, 3 and 4. onActivityResult may replace them with the list
	 * returned by ServiceListActivity.
	 */
	private List<FeatureServeModel> eatList;
	private List<FeatureServeModel> liveList;
	private List<FeatureServeModel> behaviourList;
	private List<FeatureServeModel> travelList;
	/**
	 * Number of travellers. updateTravelNumber keeps it at 1 or more.
	 */
	private int mCount = 1;
	/**
	 * -1 means no service city has been chosen yet. The service-list request then omits cityid and
	 * asks the server for the city list as well.
	 */
	private int mCityId = -1;
	/**
	 * Sum of frequency times serve charge over all reserved services, as recomputed by
	 * dataAnalysis. In edit mode it starts at the order's original price.
	 */
	private int originalPrice = 0;
	private SpannableStringBuilder style = null;
	/**
	 * Id of the last clicked view, written at the top of every click.
	 */
	private int currentViewId;//当前控件id
	/**
	 * Every service the user has touched, reserved or not, across all cities and types. The
	 * isReserve flag marks what will actually be ordered.
	 */
	private List<FeatureServeModel> selectedServicesList;//已选服务列表
	/**
	 * Mirrors the ids added to selectedServicesList, so dataAnalysis can skip a service that is
	 * already there.
	 */
	private List<Integer> idList;

	public static final String FREE_EXCHANGE = "free_exchange";
	public static final String LOCAL_SERVICE = "local_service";
	public static final String UNKNOWN = "unknown";

	/**
	 * Holds one of the three constants above. The radio group listener rewrites it whenever a mode
	 * button becomes checked.
	 */
	private String mType = FREE_EXCHANGE;
	/**
	 * When false, the next switch to free exchange may show the invitation toast once. The
	 * listener then sets it back to true.
	 */
	private boolean inviteTip = true;
	/**
	 * Non-null only when an existing order is being modified. It switches the reserve button text,
	 * the initial data and the result handling for request code 280.
	 */
	private TravelOrderModel travelOrderModel;//本地服务Model
	/**
	 * These four counters count reserved services in the current service city for each type. A
	 * positive count shows the tick image on that tile.
	 */
	private int eatCount = 0;
	private int liveCount = 0;
	private int behaviourCount = 0;
	private int travelCount = 0;

	/**
	 * Sets up the views, reads the Intent, fires the first requests and wires all listeners. The
	 * mode buttons are checked only after the radio group listener exists, so that the check runs
	 * the listener and applies the matching visibility.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d("SwapReservationActivityNew-->"+"onCreate");
        //初始化时隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        //初始化日历控件
        calendar  = Calendar.getInstance(); 
        // Every @InjectView field points into this layout, so none of them is touched before this
        // call.
        setContentView(R.layout.swap_reservation_view_rel_new);
        //目的地数组
        departureCityList = new ArrayList<CityModel>();
        //服务城市列表
        cityModelList = new ArrayList<CityModel>();
		eatList = new ArrayList<FeatureServeModel>();
		liveList = new ArrayList<FeatureServeModel>();
		behaviourList = new ArrayList<FeatureServeModel>();
		travelList = new ArrayList<FeatureServeModel>();
		selectedServicesList = new ArrayList<FeatureServeModel>();
		idList = new ArrayList<Integer>();
		//获取包裹传过来的数据
		Intent intent = getIntent();
		// Without a type extra the screen starts in FREE_EXCHANGE. UNKNOWN leaves the choice to
		// the profile reply.
		if (intent.hasExtra("type")) {
			mType = intent.getStringExtra("type");
		}
		if (intent.hasExtra("uid")) {
			uid = intent.getIntExtra("uid", 0);
		}
		// The route cities come as a group keyed on sCity: when it is present, all four extras are
		// read and shown together.
		if (intent.hasExtra("sCity")) {
			sCity = intent.getIntExtra("sCity",0);
			sCityName = intent.getStringExtra("sCityName");
			pCity = intent.getIntExtra("pCity",0);
			pCityName = intent.getStringExtra("pCityName");
			//设置目的地
			departureTextView.setText(sCityName);
			destinationTextView.setText(pCityName);
		}
		// An order passed in puts the screen into edit mode. Its host user becomes the target uid,
		// overriding any uid extra.
		if (intent.hasExtra("travelOrderModel")) {
			travelOrderModel = (TravelOrderModel)intent.getSerializableExtra("travelOrderModel");
		}
		if (travelOrderModel != null) {
			reserveTextView2.setText(getString(R.string.modify_order));
			uid = travelOrderModel.getHostUser().getUid();
		}
		//自己的id
		applicationModel = application.getApplicationModel();
		// If there is no application model, ownId stays 0, so only a target uid of 0 would count
		// as ordering for yourself.
		if (applicationModel != null) {
			ownId = applicationModel.getUid();
		}
		Logger.d("SwapReservationActivity-type->"+mType);
		Logger.d("SwapReservationActivity-sCity->"+sCity);
		Logger.d("SwapReservationActivity-sCityName->"+sCityName);
		Logger.d("SwapReservationActivity-pCity->"+pCity);
		Logger.d("SwapReservationActivity-pCityName->"+pCityName);
		Logger.d("SwapReservationActivity-uid/ownId->"+uid+"/"+ownId);
		//请求个人信息
		requestOtherProfile();
		// Turns on auto-scrolling of the life photos. The two 500 ms values are passed to the
		// view's interval setter as given.
		autoImageIndicatorView.setBroadcastEnable(true);
		autoImageIndicatorView.setBroadcastTimeIntevel(500L, 500L);
		// Any photo tap opens the full life photo screen for the target user, whatever the
		// position.
		autoImageIndicatorView.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {
			@Override
			public void OnItemClick(View view, int position) {
				Intent intent = new Intent(SwapReservationActivityNew.this, LifePhotosActivity.class);
				intent.putExtra("userId", uid);
				startActivity(intent);
			}
		});
		//目的地PopupWindow
		destinationPopupWindow = new CityPopupWindow(this);
		// The popup height is fixed from a dimension. Its width is set from the anchor view each
		// time it is shown.
		destinationPopupWindow.setHeight(mResources.getDimensionPixelSize(R.dimen.dimen150));
		// Choosing a destination only updates pCity and its label. Nothing is sent until reserve
		// is pressed.
		destinationPopupWindow.setItemListener(new CityPopupWindow.IOnItemSelectListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CityModel cityModel = (CityModel)parent.getItemAtPosition(position);
				pCity = cityModel.getCityId();
				destinationTextView.setText(cityModel.getCityName());
				Logger.d("SwapReservationActivity-position/pCity->"+position+"/"+pCity);
			}
			
		});
		//服务城市PopupWindow
		serviceCityPopupWindow = new CityPopupWindow(this);
		serviceCityPopupWindow.setHeight(mResources.getDimensionPixelSize(R.dimen.dimen150));
		// Choosing a service city stores it in mCityId and fetches the services for that city.
		// Because mCityId is then not -1, the request adds cityid and the reply leaves
		// cityModelList as it is.
		serviceCityPopupWindow.setItemListener(new CityPopupWindow.IOnItemSelectListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CityModel cityModel = (CityModel)parent.getItemAtPosition(position);
				mCityId = cityModel.getCityId();
				cityTextView.setText(cityModel.getCityName());
				Logger.d("SwapReservationActivity-position/cityId->"+position+"/"+mCityId);
				//请求套餐列表
				requestFeatureConditionsServeList();
			}
			
		});
		//check状态
		clauseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The reserve button of free exchange is enabled only while the clause box is
				// checked.
				checkState();
			}
		});
		// This only warns. The profile and service requests are still sent without a login cookie.
		if (TextUtils.isEmpty(application.getCookie())) {
			Util.toastMessage(this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
		}
		//RadioGroup
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each mode shows its own group of views and hides the other, so a view added to
				// one mode must be listed in both cases.
				switch (checkedId) {
					case R.id.swap_reservation_free_exchange_radiobutton:
						mType = FREE_EXCHANGE;
						// The invitation toast shows only once the profile is loaded, the user is
						// logged in and the target is not a member (flag other than 1). inviteTip
						// false means the screen started in local service mode, so this fires on
						// the first switch to free exchange; setting inviteTip to true stops it
						// from repeating.
						if (!inviteTip 
								&& !TextUtils.isEmpty(application.getCookie())
								&& userInfoModel != null
								&& userInfoModel.getMemberFlag() != 1){
							Util.toastMessage(SwapReservationActivityNew.this, getString(R.string.sent_other_side_swap_invitation_message), Toast.LENGTH_SHORT);
							inviteTip = true;
						}
						//目的地布局显示
						departureTextView.setVisibility(View.VISIBLE);
						destinationTextView.setVisibility(View.VISIBLE);
						//行程计划图标显示
						travelPlanImageView.setVisibility(View.VISIBLE);
						travelWishImageView.setVisibility(View.VISIBLE);
						//出行时间布局
						travelRoutesLayout.setVisibility(View.VISIBLE);
						travelTimeLayout.setVisibility(View.VISIBLE);
						clauseLayout.setVisibility(View.VISIBLE);
						//行程计划布局
						startTimeTextView.setVisibility(View.VISIBLE);
						endTimeTextView.setVisibility(View.VISIBLE);
						travelMoodEditText.setVisibility(View.VISIBLE);
						//源点协议
						clauseCheckBox.setVisibility(View.VISIBLE);
						detailedTermsTextView.setVisibility(View.VISIBLE);
						spaceView1.setVisibility(View.VISIBLE);
						reserveTextView1.setVisibility(View.VISIBLE);
						//服务城市布局
						cityLayout.setVisibility(View.GONE);
						eatingImageView.setVisibility(View.GONE);
						eatingTextView.setVisibility(View.GONE);
						//吃布局
						foodImageView.setVisibility(View.GONE);
						eatingSignImageView.setVisibility(View.GONE);
						//住布局
						livingImageView.setVisibility(View.GONE);
						livingTextView.setVisibility(View.GONE);
						livingIconImageView.setVisibility(View.GONE);
						livingSignImageView.setVisibility(View.GONE);
						//行布局
						behaviourImageView.setVisibility(View.GONE);
						behaviourTextView.setVisibility(View.GONE);
						behaviourIconImageView.setVisibility(View.GONE);
						behaviourSignImageView.setVisibility(View.GONE);
						//游布局
						travelImageView.setVisibility(View.GONE);
						travelTextView.setVisibility(View.GONE);
						travelIconImageView.setVisibility(View.GONE);
						travelSignImageView.setVisibility(View.GONE);
						lineView1.setVisibility(View.GONE);
						dateNumberTextView.setVisibility(View.GONE);
						startTimeLayout.setVisibility(View.GONE);
						endTimeLayout.setVisibility(View.GONE);
						travelNumberLayout.setVisibility(View.GONE);
						agreementPriceLayout.setVisibility(View.GONE);
						lineView2.setVisibility(View.GONE);
						messageTextView.setVisibility(View.GONE);
						messageEditText.setVisibility(View.GONE);
						//预定箭头
						reserveLayout.setVisibility(View.GONE);
						//总价
						totalPriceTextView.setVisibility(View.GONE);
						//预定
						reserveTextView2.setVisibility(View.GONE);
						//下方空白
						spaceView.setVisibility(View.GONE);
						break;
					case R.id.swap_reservation_local_service_radiobutton:
						// The placeholder text of each tile is shown only when its list is empty,
						// and the tick only when its counter is positive. This matches what
						// updateServiceView sets for local service mode.
						mType = LOCAL_SERVICE;
						//目的地布局显示
						departureTextView.setVisibility(View.GONE);
						destinationTextView.setVisibility(View.GONE);
						//行程计划图标显示
						travelPlanImageView.setVisibility(View.GONE);
						travelWishImageView.setVisibility(View.GONE);
						//出行时间布局
						travelRoutesLayout.setVisibility(View.GONE);
						travelTimeLayout.setVisibility(View.GONE);
						clauseLayout.setVisibility(View.GONE);
						//行程计划布局
						startTimeTextView.setVisibility(View.GONE);
						endTimeTextView.setVisibility(View.GONE);
						travelMoodEditText.setVisibility(View.GONE);
						//源点协议
						clauseCheckBox.setVisibility(View.GONE);
						detailedTermsTextView.setVisibility(View.GONE);
						spaceView1.setVisibility(View.GONE);
						reserveTextView1.setVisibility(View.GONE);
						//服务城市显示
						if(eatList.size() > 0) {
							eatingTextView.setVisibility(View.GONE);
						} else {
							eatingTextView.setVisibility(View.VISIBLE);
						}
						if(liveList.size() > 0) {
							livingTextView.setVisibility(View.GONE);
						} else {
							livingTextView.setVisibility(View.VISIBLE);
						}
						if(behaviourList.size() > 0) {
							behaviourTextView.setVisibility(View.GONE);
						} else {
							behaviourTextView.setVisibility(View.VISIBLE);
						}
						if(travelList.size() > 0) {
							travelTextView.setVisibility(View.GONE);
						} else {
							travelTextView.setVisibility(View.VISIBLE);
						}
						// The counters kept by updateServiceView and dataAnalysis decide the ticks
						// here, so returning to this mode restores the marks for the current city.
						if (eatCount > 0) {
							eatingSignImageView.setVisibility(View.VISIBLE);
						} else {
							eatingSignImageView.setVisibility(View.GONE);
						}
						if (liveCount > 0) {
							livingSignImageView.setVisibility(View.VISIBLE);
						} else {
							livingSignImageView.setVisibility(View.GONE);
						}
						if (behaviourCount > 0) {
							behaviourSignImageView.setVisibility(View.VISIBLE);
						} else {
							behaviourSignImageView.setVisibility(View.GONE);
						}
						if (travelCount > 0) {
							travelSignImageView.setVisibility(View.VISIBLE);
						} else {
							travelSignImageView.setVisibility(View.GONE);
						}
						cityLayout.setVisibility(View.VISIBLE);
						eatingImageView.setVisibility(View.VISIBLE);
						//吃布局
						foodImageView.setVisibility(View.VISIBLE);
						//住布局
						livingImageView.setVisibility(View.VISIBLE);
						livingIconImageView.setVisibility(View.VISIBLE);
						//行布局
						behaviourImageView.setVisibility(View.VISIBLE);
						behaviourIconImageView.setVisibility(View.VISIBLE);
						//游
						travelImageView.setVisibility(View.VISIBLE);
						travelIconImageView.setVisibility(View.VISIBLE);
						lineView1.setVisibility(View.VISIBLE);
						dateNumberTextView.setVisibility(View.VISIBLE);
						startTimeLayout.setVisibility(View.VISIBLE);
						endTimeLayout.setVisibility(View.VISIBLE);
						travelNumberLayout.setVisibility(View.VISIBLE);
						agreementPriceLayout.setVisibility(View.VISIBLE);
						lineView2.setVisibility(View.VISIBLE);
						messageTextView.setVisibility(View.VISIBLE);
						messageEditText.setVisibility(View.VISIBLE);
						//预定箭头
						reserveLayout.setVisibility(View.VISIBLE);
						//总价
						totalPriceTextView.setVisibility(View.VISIBLE);
						//预定
						reserveTextView2.setVisibility(View.VISIBLE);
						//下方空白
						spaceView.setVisibility(View.VISIBLE);
						break;
				}
			}
		});
		//请求所有服务列表
		if (travelOrderModel == null) {
			// A new reservation loads all services with mCityId -1, so the reply also carries the
			// service city list. Edit mode instead builds everything from the order and sends no
			// request here.
			requestFeatureConditionsServeList();
		} else {
			// Edit mode: each service of the existing order is marked reserved with its ordered
			// times as frequency, and goes into selectedServicesList and idList.
			OrderFeatureModel[] orderFeatureses = travelOrderModel.getOrderFeatures();
			if (orderFeatureses != null && orderFeatureses.length > 0) {
				List<Integer> cityIdList = new ArrayList<Integer>();
				// If the order has no features, this branch does nothing, and the dates, count,
				// price and message below are not filled in either.
				for (int i = 0, len = orderFeatureses.length; i < len; i++) {
					FeatureServeModel temp = orderFeatureses[i].getFeatureServe();
					temp.setReserve(true);
					temp.setFrequency(orderFeatureses[i].getTimes());
					selectedServicesList.add(temp);
					idList.add(temp.getId());
					Logger.d("SwapReservationActivity-model->"+temp);
					CityModel cityModel = temp.getServiceCity();
					// Cities are kept unique by id. For example, services in cities 5, 5 and 8
					// give a city list of [5, 8].
					if (!cityIdList.contains(cityModel.getCityId())) {
						cityModelList.add(cityModel);
						cityIdList.add(cityModel.getCityId());
					}
				}
				// The first city becomes the current one. updateServiceView then gets a city id
				// other than -1, so it fills the tiles from selectedServicesList instead of from
				// featureServeModels.
				if (cityModelList.size() > 0) {
					//初始化选中服务城市
					cityTextView.setText(cityModelList.get(0).getCityName());
					//刷新服务列表
					serviceCityPopupWindow.refreshData(cityModelList);
					//更新服务列表
					mCityId = cityModelList.get(0).getCityId();
					// Called with the field value, which is never -1 here because it comes from a
					// city of the order.
					updateServiceView(mCityId);
				}
				// The order's times are turned into dash-separated dates by Util.getDateValue. The
				// date picker later accepts this text only if it matches yyyy-MM-dd.
				startTimeTextView1.setText(Util.getDateValue(travelOrderModel.getStartTime(), "-"));
				endTimeTextView1.setText(Util.getDateValue(travelOrderModel.getEndTime(), "-"));
				mCount = travelOrderModel.getMemberCount();
				travelNumberTextView.setText(String.valueOf(mCount));
				originalPrice = travelOrderModel.getOriginalPrice();
				agreementPriceEditText.setText(String.valueOf(travelOrderModel.getDiscount()));
				messageEditText.setText(travelOrderModel.getClientLeaveWord());
			}
		}
		// Builds the total price label. For a price of 350, chars is "350" and the colour span
		// covers indices 4 to 7, so the format must put the price at index 4 for the highlight to
		// land on it.
		String chars = String.valueOf(originalPrice);
		style = new SpannableStringBuilder(getString(R.string.total_price_reserve, chars));
		// SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the end of the span take the same colour.
		style.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.cF47A00)),4,4+chars.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		totalPriceTextView.setText(style);
		//判断选中的是否是分摊(好多游)或本地服务(全陪等)
		if (mType.equals(FREE_EXCHANGE)) {
			// Checking the button runs the radio group listener, which sets the free exchange
			// visibility. inviteTip is set to true first so that listener does not show the
			// invitation toast. With UNKNOWN neither branch runs, and the profile reply checks a
			// button instead.
			inviteTip = true;
			freeExchangeButton.setSelected(true);
			freeExchangeButton.setChecked(true);
		} else if (mType.equals(LOCAL_SERVICE)) {
			// inviteTip false lets a later manual switch to free exchange show the invitation
			// toast once.
			inviteTip = false;
			localServiceButton.setSelected(true);
			localServiceButton.setChecked(true);
		}
		//软键盘监听
		rootView.setOnKeyBoardStateListener(this);
		// Every click goes through the single listener, which tells views apart by id, so a new
		// clickable view needs both a listener here and a case there.
		containerLayout.setOnClickListener(onClickListener);
		//返回
		backImageView.setOnClickListener(onClickListener);
		avatarView.setOnClickListener(onClickListener);
		privatelyImageView.setOnClickListener(onClickListener);
		concernImageView.setOnClickListener(onClickListener);
		moreImageView.setOnClickListener(onClickListener);
		//好多游
		departureTextView.setOnClickListener(onClickListener);
		destinationTextView.setOnClickListener(onClickListener);
		startTimeTextView.setOnClickListener(onClickListener);
		endTimeTextView.setOnClickListener(onClickListener);
		detailedTermsTextView.setOnClickListener(onClickListener);
		reserveTextView1.setOnClickListener(onClickListener);
		// 地服任务
		cityTextView.setOnClickListener(onClickListener);
		eatingImageView.setOnClickListener(onClickListener);
		livingImageView.setOnClickListener(onClickListener);
		behaviourImageView.setOnClickListener(onClickListener);
		travelImageView.setOnClickListener(onClickListener);
		startTimeTextView1.setOnClickListener(onClickListener);
		endTimeTextView1.setOnClickListener(onClickListener);
		decreaseImageView.setOnClickListener(onClickListener);
		addImageView.setOnClickListener(onClickListener);
		//预定
		reserveTextView2.setOnClickListener(onClickListener);
		//初始化图片大小
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) eatingImageView.getLayoutParams();
		// Sizes each tile so two fit in a row with three gaps. For a 1080 px screen and a 30 px
		// gap: (1080 - 90) / 2 = 495 wide and 495 * 3 / 4 = 371 high, with integer division.
		int width = Util.getScreenWidth(this);
		int offset = mResources.getDimensionPixelOffset(R.dimen.dimen10);
		width = (width-offset*3)/2;
		int height = width*3/4;
		Logger.d("width/offset/height-->"+width+"/"+offset+"/"+height);
		// The image and its placeholder text share one size, so the text fully covers an empty
		// tile. The layout params are changed in place, and requestLayout applies them.
		layoutParams.width = width;
		layoutParams.height = height;
		eatingImageView.requestLayout();
		layoutParams = (RelativeLayout.LayoutParams)eatingTextView.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		eatingTextView.requestLayout();
		layoutParams = (RelativeLayout.LayoutParams)livingImageView.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		livingImageView.requestLayout();
		layoutParams = (RelativeLayout.LayoutParams)livingTextView.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		livingTextView.requestLayout();
		layoutParams = (RelativeLayout.LayoutParams)behaviourImageView.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		behaviourImageView.requestLayout();
		layoutParams = (RelativeLayout.LayoutParams)behaviourTextView.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		behaviourTextView.requestLayout();
		layoutParams = (RelativeLayout.LayoutParams)travelImageView.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		travelImageView.requestLayout();
		layoutParams = (RelativeLayout.LayoutParams)travelTextView.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		travelTextView.requestLayout();
	}

	/**
	 * State 0 is the hidden case and 1 the shown case, as the log lines say. While
	 * MainApplication.swap_keyboard is true both are ignored; this class only ever sets that flag
	 * to true, when it opens FreeExchangeActivity.
	 */
	@Override
	public void onKeyBoardStateChange(int keyBoardState, int softKeyboardHeight) {
		// Only the reserve control of the checked mode is touched, so the other mode's hidden
		// views stay hidden.
		switch (keyBoardState) {
		case 0:
			if (!MainApplication.swap_keyboard) {
				Logger.d("SwapReservationActivity-->软键盘隐藏");
				if (freeExchangeButton.isChecked()) {
					reserveTextView1.setVisibility(View.VISIBLE);
				}
				if (localServiceButton.isChecked()) {
					reserveLayout.setVisibility(View.VISIBLE);
				}
			}
			break;
		case 1:
			if (!MainApplication.swap_keyboard) {
				Logger.d("SwapReservationActivity-->软键盘弹出");
				if (freeExchangeButton.isChecked()) {
					reserveTextView1.setVisibility(View.GONE);
				}
				if (localServiceButton.isChecked()) {
					reserveLayout.setVisibility(View.GONE);
				}
			}
			break;
		}
	}

	/**
	 * 时间选择弹窗
	 */
	private void showTimePopupWindow(final TextView textView){
		// The current date is fetched, and its result is not used here.
		Util.getCurrentDate();
		String dateValue = textView.getText().toString();
		// Only text matching yyyy-MM-dd moves the shared calendar. An empty field or another
		// format leaves the calendar where the last valid parse put it.
		if (JudgeDate.isDate(dateValue, "yyyy-MM-dd")) {
			try {
				calendar.setTime(Util.dateFormat.parse(dateValue));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// A new popup is made on each call, and the callback writes into the TextView that was
		// tapped. This lets all four date fields share one method.
		dateSelectionPopupWindow = new DateSelectionPopupWindow(this);
		dateSelectionPopupWindow.setCallBack(new DateSelectionPopupWindow.IOnSelectedDateCallBack() {
			@Override
			public void onSelectedDate(String date) {
				Logger.d("date-->"+date);
				// Dates that Util.greaterThanToday rejects only raise a toast and leave the field
				// as it was.
				if (!Util.greaterThanToday(date)) {
					Util.toastMessage(SwapReservationActivityNew.this,
                            getString(R.string.greater_less_than_time), Toast.LENGTH_SHORT);
				} else {
					textView.setText(date);
				}
			}
		});
		dateSelectionPopupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Re-reads the application model after returning from another screen, so the membership checks
	 * in both reserve paths see the latest flag.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Logger.d("SwapReservationActivityNew-->"+"onRestart");
		// ownId is not refreshed here. It keeps the value read in onCreate.
		applicationModel = application.getApplicationModel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.d("SwapReservationActivityNew-->"+"onResume");
	}

	/* 请求个人信息 */
	private void requestOtherProfile(){
		// Fetches the target user's profile, follow state, life photos and free start cities. The
		// login cookie is sent as a header, and uid must already be final, because it is
		// concatenated into the URL now.
		LoadingStringRequest stringRequest = new LoadingStringRequest(0,
				"https://www.tripswap.example/api/profile/"+uid, responseOtherProfile(),errorListener(),this){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", application.getCookie());
				return headers;
		    }
		};
		executeRequest(stringRequest);
	}
	
	/**
	 * Parses the profile reply. A JSON error stops the whole reply silently, while a Jackson error
	 * stops the work after the field that failed, leaving the fields read so far updated.
	 */
	private Response.Listener<String> responseOtherProfile(){
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int httpCode = jsonObject.getInt("status");
					// Any status other than 0, 1 or 2 is ignored without a message.
					switch (httpCode) {
						case 0:
							// getJSONArray and getJSONObject throw if a key is missing, so the
							// data branch needs FreeStartCity, data, IsFollowing, lifePhotos and
							// userInfo all present.
							JSONArray freeStartCity = jsonObject.getJSONArray("FreeStartCity");
							JSONObject jsonObject2 = jsonObject.getJSONObject("data");
							isFollowing = jsonObject2.getBoolean("IsFollowing");
							JSONArray lifePhotosArray = jsonObject2.getJSONArray("lifePhotos");
							JSONObject userInfoObject = jsonObject2.getJSONObject("userInfo");
							ObjectMapper objectMapper = new ObjectMapper() ;
							FreeCityModel[] freeCityModels = null;
							try {
								// An empty array leaves freeCityModels null and keeps the old
								// lifePhotoModels. updateUserInfo then shows the default image or
								// skips the destination setup.
								if (freeStartCity != null && freeStartCity.length() > 0) {
									freeCityModels = objectMapper.readValue(freeStartCity.toString(), FreeCityModel[].class);
								}
								if (lifePhotosArray != null && lifePhotosArray.length() > 0) {
									lifePhotoModels = objectMapper.readValue(lifePhotosArray.toString(), LifePhotoModel[].class);
								}
								userInfoModel = objectMapper.readValue(userInfoObject.toString(), UserInfoModel.class);
								// In UNKNOWN mode the target's member flag picks the mode: flag 1
								// checks free exchange, any other value checks local service. The
								// check fires the radio group listener, which then rewrites mType.
								if (mType.equals(UNKNOWN)) {
									if (userInfoModel.getMemberFlag() == 1) {
										inviteTip = true;
										freeExchangeButton.setSelected(true);
										freeExchangeButton.setChecked(true);
									} else {
										inviteTip = false;
										localServiceButton.setSelected(true);
										localServiceButton.setChecked(true);
									}
								}
								// For a logged-in user viewing a non-member in free exchange mode,
								// the invitation toast shows once here. inviteTip is then set to
								// true so switching modes does not repeat it.
								if (!TextUtils.isEmpty(application.getCookie())
										&& userInfoModel.getMemberFlag() != 1) {
									if (mType.equals(FREE_EXCHANGE)) {
										Util.toastMessage(SwapReservationActivityNew.this, getString(R.string.sent_other_side_swap_invitation_message), Toast.LENGTH_SHORT);
										inviteTip = true;
									}
								}
								// Runs after userInfoModel is set, because updateUserView reads it
								// directly.
								updateUserInfo(freeCityModels);
							} catch (JsonParseException e) {
								e.printStackTrace();
							} catch (JsonMappingException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							break;
						case 1:
							JSONObject object = jsonObject.getJSONObject("error");
							String value = object.getString("msg");
							Util.toastMessage(SwapReservationActivityNew.this, value, Toast.LENGTH_SHORT);
							break;
						case 2: // 未登录
							Util.toastMessage(SwapReservationActivityNew.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * Loads up to nine life photo URLs into the slider, or a single default drawable when there
	 * are none. It then refreshes the header and builds the list of destination cities.
	 */
	private void updateUserInfo(FreeCityModel[] freeCityModels){
		if (lifePhotoModels != null) {
			int len = lifePhotoModels.length;
			// For example, 12 photos show as the first 9 only.
			if (len > 9) {
				len = 9;
			}
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < len; i++) {
				LifePhotoModel lifePhotoModel = lifePhotoModels[i];
				list.add(lifePhotoModel.getPhotoUrl());
			}
			autoImageIndicatorView.setupLayoutByImageUrl(list,true);
		} else {
			autoImageIndicatorView.setupLayoutByDrawable(new Integer[]{R.drawable.default400});
		}
		autoImageIndicatorView.show(true);
		updateUserView();
		String temp = "";
		if (freeCityModels != null && freeCityModels.length > 0) {
			FreeCityModel freeCityModel = null;
			String cityName = "";
			CityModel cityModel = null;
			// Names are joined into temp, and a city is added only if its name does not already
			// occur anywhere in that joined string. A second entry with the same name is therefore
			// skipped even when its id differs.
			for (int i = 0, len = freeCityModels.length; i < len; i++) {
				//判断改城市是否已经添加
				freeCityModel = freeCityModels[i];
				cityName = freeCityModel.getsCityModel().getCityName();
				if (temp.lastIndexOf(cityName) == -1) {
					temp += cityName;
					cityModel = new CityModel();
					cityModel.setCityId(freeCityModels[i].getsCityModel().getCityId());
					cityModel.setCityName(cityName);
					departureCityList.add(cityModel);
				}
			}
			//获取默认目的地
			pCity = departureCityList.get(0).getCityId();
			destinationTextView.setText(departureCityList.get(0).getCityName());
			Logger.d("SwapReservationActivity-departureCityList->"+departureCityList.size());
		}
	}

	/* 关注/不关注 */
	private void requestConcern(final String interfaceName){
		// interfaceName is "follow" or "unfollow" and becomes the last path segment. The uid form
		// field comes from userInfoModel, so this must only run after the profile has loaded.
		LoadingStringRequest stringRequest = new LoadingStringRequest(1,
				"https://www.tripswap.example/api/profile/"+interfaceName, responseListenerFollow(),errorListener(),this){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
			    Map<String, String> map = new HashMap<String, String>();
                // Uses the uid from the profile reply rather than the uid field. The two match
                // only when the server echoes the requested user.
                map.put("uid", String.valueOf(userInfoModel.getUid()));
			    return map;
			}
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", application.getCookie());
				return headers;
		    }
		};
		executeRequest(stringRequest);
	}
	
	/**
	 * Only status 0 changes local state, through updateConcernView. Status 1 and 2 only show a
	 * toast, so isFollowing stays as it was.
	 */
	private Response.Listener<String> responseListenerFollow(){
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int httpCode = jsonObject.getInt("status");
					switch (httpCode) {
						case 0:
							JSONObject object = jsonObject.getJSONObject("data");
							String value = object.getString("msg");
							Util.toastMessage(SwapReservationActivityNew.this, value, Toast.LENGTH_SHORT);
							// The server's reply is not read back. The local flag is simply
							// flipped, which assumes the request matched the current isFollowing.
							updateConcernView();
							break;
						case 1:
							object = jsonObject.getJSONObject("error");
							value = object.getString("msg");
							Util.toastMessage(SwapReservationActivityNew.this, value, Toast.LENGTH_SHORT);
							break;
						case 2: // 未登录
							Util.toastMessage(SwapReservationActivityNew.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		};
	}
	
	/**
	 * Flips isFollowing, swaps the concern icon and posts an update_concern_count event with the
	 * new state through the default EventBus. Subscribers elsewhere can then adjust their counts.
	 */
	private void updateConcernView(){
		updateConcernState = true;
		CustomEvent customEvent = new CustomEvent();
		customEvent.type = "update_concern_count";
		JSONObject jsonObject = new JSONObject();
		// Both branches put the flipped value into the event, so the event always carries the
		// state after the change.
		if (isFollowing) {
			isFollowing = false;
			concernImageView.setBackgroundResource(R.drawable.attention_image);
			try {
				jsonObject.put("isFollowing", isFollowing);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			isFollowing = true;
			concernImageView.setBackgroundResource(R.drawable.attentioned_image);
			try {
				jsonObject.put("isFollowing", isFollowing);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		customEvent.jsonObject = jsonObject;
		// post delivers to subscribers registered on the default bus. The event is built fresh on
		// each call.
		EventBus.getDefault().post(customEvent);
	}
	
	/**
	 * Fills the avatar, nickname with a gender icon, introduction, city, sincerity level and
	 * concern icon from userInfoModel and isFollowing.
	 */
	private void updateUserView(){
		if (userInfoModel != null) {
			String photoUrl = userInfoModel.getAvatar();
			String nickName = userInfoModel.getNickName();
			ImageLoader.getInstance().displayImage(photoUrl, avatarView, MainApplication.avatarOptions);
			if (!TextUtils.isEmpty(nickName)) {
				String sex = userInfoModel.getGender();
				// Util.getSexValue turns the gender value into a label that is compared with the
				// male and female strings. Any other value leaves the nickname without an icon.
				if (getString(R.string.male).equals(Util.getSexValue(this, sex))) {// 男
					nickNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.male_icon_small), null);
				} else if (getString(R.string.female).equals(Util.getSexValue(this, sex))) {// 女
					nickNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.female_icon_small), null);
				}
				nickNameTextView.setText(nickName);
			}
			personalProfileTextView.setText(userInfoModel.getIntroduction());
			CityModel cityModel = userInfoModel.getCityModel();
			if (cityModel != null) {
				String cityName = cityModel.getCityName();
				if (!TextUtils.isEmpty(cityName)) {
					cityNameTextView.setText(cityName);
				}
			}
		} else {
			avatarView.setImageDrawable(mResources.getDrawable(R.drawable.default_avatar_icon));
			nickNameTextView.setText("");
		}
		// Sincerity shows 80% by default and 100% only when the identity check state is exactly
		// "ok". The value is passed as, for example, "100%" into the sincerity_level format.
		int integrity = 80;
		String state = userInfoModel.getIdentityCheckState();
		if (!TextUtils.isEmpty(state) && state.equals("ok")) {
			integrity = 100;
		}
		integrityTextView.setText(getString(R.string.sincerity_level, new StringBuilder(String.valueOf(integrity)).append("%").toString()));
		if (isFollowing) {
			concernImageView.setBackgroundResource(R.drawable.attentioned_image);
		} else {
			concernImageView.setBackgroundResource(R.drawable.attention_image);
		}
	}
	
	/*******************************************即时预定 好多游Start********************************************/
	/**
	 * 预定 好多游
	 */
	private void reserveFreeExchange(){
		//用户是否登陆
		if (TextUtils.isEmpty(application.getCookie())) {
			// Without a login cookie the user is sent to the login screen and nothing else is
			// checked.
			Util.toastMessage(this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
			application.startLoginActivity(mContext);
			return;
		}
		//不能给自己下单
		if (uid == ownId) {
			// The target uid must differ from the user's own id.
			Util.toastMessage(this, getString(R.string.not_order_for_themselves), Toast.LENGTH_SHORT);
			return;
		}
		//是否加入分摊圈子
		if (applicationModel.getMemberFlag() != 1) {
			// A user who is not a member (flag other than 1) is sent to join through
			// FreeExchangeActivity. Setting swap_keyboard to true makes onKeyBoardStateChange stop
			// toggling the reserve controls.
			Util.toastMessage(this, getString(R.string.please_join_free_exchange_circle), Toast.LENGTH_SHORT);
			Intent intent = new Intent(mContext, FreeExchangeActivity.class);
			intent.putExtra("type", FREE_EXCHANGE);
			startActivity(intent);
			MainApplication.swap_keyboard = true;
			return;
		}
		//出发时间不能不填
		String startTimeValue = startTimeTextView.getText().toString();
		String endTimeValue = endTimeTextView.getText().toString();
		// The checks run in this order: departure, destination, start date, end date, date order.
		// The first failure shows its toast and stops.
		if (sCity == 0) {
			Util.toastMessage(this, getString(R.string.please_select_swap_departure), Toast.LENGTH_SHORT);
			return;
		}
		if (pCity == 0) {
			Util.toastMessage(this, getString(R.string.please_select_swap_destination), Toast.LENGTH_SHORT);
			return;
		}
		if (TextUtils.isEmpty(startTimeValue)) {
			Util.toastMessage(this, getString(R.string.cannot_be_empty,getString(R.string.start_time)), Toast.LENGTH_SHORT);
			return;
		}
		if (TextUtils.isEmpty(endTimeValue)) {
			Util.toastMessage(this, getString(R.string.cannot_be_empty,getString(R.string.end_time)), Toast.LENGTH_SHORT);
			return;
		}
		//开始时间不能比结束时间晚
		if (!Util.judgeTime(startTimeValue, endTimeValue)) {
			// Util.judgeTime decides whether the start date is allowed before the end date. Its
			// exact rule on equal dates lives in Util.
			Util.toastMessage(this, getString(R.string.service_time_error), Toast.LENGTH_SHORT);
			return;
		}
		// The target must also be a member. Otherwise only the invitation toast appears and no
		// order is sent.
		if (userInfoModel.getMemberFlag() != 1) {// 不是好多游会员
			Util.toastMessage(this, getString(R.string.sent_other_side_swap_invitation_message), Toast.LENGTH_SHORT);
			return;
		}
		//请求
		requestExchangetravFreeOrderadd();
	}
	
	/* 请求下单 */
	private void requestExchangetravFreeOrderadd(){
		// Sends the free exchange order with both user ids, both city ids, the converted dates and
		// the wish text.
		LoadingStringRequest stringRequest = new LoadingStringRequest(1,
				"https://www.tripswap.example/api/exchangetrav/freeOrderadd", responseListenerExchangetravFreeOrderadd(),errorListener(),this){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
			    Map<String, String> map = new HashMap<String, String>();
                map.put("Suid", String.valueOf(ownId));
                map.put("Scity", String.valueOf(sCity));
                map.put("Pcity", String.valueOf(pCity));
                map.put("Puid", String.valueOf(uid));
                // The form fields are read from the views when the request asks for its params,
                // not when it is built. Text edited in between would be sent.
                map.put("BeginDate", Util.getDateValue(startTimeTextView.getText().toString()));
                map.put("EndDate", Util.getDateValue(endTimeTextView.getText().toString()));
                map.put("Wish", travelMoodEditText.getText().toString());
                Logger.d("SwapReservationActivity-params->"+map);
			    return map;
			}
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", application.getCookie());
				return headers;
		    }
		};
		executeRequest(stringRequest);
	}
	
	/**
	 * On status 0, reads data.FreeOrder.Id and opens the order details with request code 293.
	 * onActivityResult closes this screen when that screen returns RESULT_OK.
	 */
	private Response.Listener<String> responseListenerExchangetravFreeOrderadd(){
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int httpCode = jsonObject.getInt("status");
					switch (httpCode) {
						case 0:
							JSONObject dataObject = jsonObject.getJSONObject("data");
							Logger.d("SwapReservationActivity-data->"+dataObject);
							JSONObject freeOrderObject = dataObject.getJSONObject("FreeOrder");
							int orderId = freeOrderObject.getInt("Id");
							Logger.d("SwapReservationActivity-orderId->"+orderId);
							Intent intent = new Intent(SwapReservationActivityNew.this, FreeExchangeOrderDetailsActivity.class);
							intent.putExtra("type", "reserve");
							intent.putExtra("orderId", orderId);
							// The type extra "reserve" is passed to the details screen together
							// with the new order id.
							startActivityForResult(intent, 293);
							break;
						case 1:
							JSONObject object = jsonObject.getJSONObject("error");
							String value = object.getString("msg");
							Util.toastMessage(SwapReservationActivityNew.this, value, Toast.LENGTH_SHORT);
							break;
						case 2: // 未登录
							Util.toastMessage(SwapReservationActivityNew.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}


	/**
	 * 点击监听
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Stored before the switch, so the field always holds the last clicked id, even for
			// cases that return early.
			currentViewId = v.getId();
			switch (currentViewId) {
			// Tapping the background closes the more menu and hides the keyboard, using
			// travelMoodEditText's window token.
			case R.id.swap_reservation_container_rel:
				if (operatePopupWindow != null) {
					operatePopupWindow.dismiss();
				}
				inputMethodManager.hideSoftInputFromWindow(travelMoodEditText.getWindowToken(), 0);
				break;
			case R.id.swap_reservation_back_imageview:
				// A result is set only if the follow state changed. Otherwise the caller gets the
				// default result.
				if (updateConcernState) {
					Intent intent = new Intent();
					intent.putExtra("isFollowing", isFollowing);
					setResult(RESULT_OK, intent);
				}
				finish();
				break;
			case R.id.swap_reservation_avatar_imageview: {
				if (userInfoModel == null) {
					break;
				}
				Intent intent = new Intent(mContext, SeeAvatarActivity.class);
				intent.putExtra("avatar", userInfoModel.getAvatar());
				intent.putExtra("profile", userInfoModel.getIntroduction());
				mContext.startActivity(intent);
				break;
			}
			case R.id.swap_reservation_privately_imageview: {
				//是否登陆
				if (TextUtils.isEmpty(application.getCookie())) {
					Util.toastMessage(SwapReservationActivityNew.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
					application.startLoginActivity(mContext);
					// return and break have the same effect here, since nothing follows the
					// switch.
					return;
				}
				//聊天
				if (userInfoModel == null) {
					break;
				}
				Intent intent = new Intent(SwapReservationActivityNew.this, ChatActivity.class);
				intent.putExtra("uid", String.valueOf(userInfoModel.getUid()));
				intent.putExtra("avatar", userInfoModel.getAvatar());
				intent.putExtra("nickName", userInfoModel.getNickName());
				startActivity(intent);
				break;
			}
			case R.id.swap_reservation_concern_imageview:
				//是否登陆
				if (TextUtils.isEmpty(application.getCookie())) {
					Util.toastMessage(SwapReservationActivityNew.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
					application.startLoginActivity(mContext);
					return;
				}
				if (isFollowing) {
					requestConcern("unfollow");
				}else{
					requestConcern("follow");
				}
				break;
			case R.id.swap_reservation_more_imageview:
				//是否登陆
				if (TextUtils.isEmpty(application.getCookie())) {
					Util.toastMessage(SwapReservationActivityNew.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
					application.startLoginActivity(mContext);
					return;
				}
				// The menu is built on first use and again after a menu item has nulled it.
				if (operatePopupWindow == null) {
					initPopupWindowView();
				}
				operatePopupWindow.showAsDropDown(moreImageView, 10, 10);
				break;
				
			//出发地
			case R.id.swap_reservation_departure_textview: {
				Intent intent = new Intent(mContext, SelectCityActivity.class);
				intent.putExtra("type", "departure");
				// The city picker answers with request code 292. onActivityResult then sets sCity
				// and the departure label.
				startActivityForResult(intent, 292);
				break;
			}
			case R.id.swap_reservation_destination_textview:
				//目的地路线选择
				if (destinationPopupWindow.isShowing()) {
					destinationPopupWindow.dismiss();
				}else{
					// The popup width follows the anchor view, and the list is refreshed from
					// departureCityList on every open, so cities added by a later profile reply
					// appear.
					destinationPopupWindow.setWidth(destinationTextView.getWidth());
					destinationPopupWindow.refreshData(departureCityList);
					destinationPopupWindow.showAsDropDown(destinationTextView,0,5);
				}
				break;
			//出发日期
			case R.id.swap_reservation_starttime_content_textview:
			// All four date fields share the picker. The tapped view is the one that receives the
			// date.
			case R.id.swap_reservation_endtime_content_textview:
			case R.id.reservation_service_starttime_content_textview:
			case R.id.reservation_service_endtime_content_textview:
				showTimePopupWindow((TextView)v);
				break;
			//详细条款
			case R.id.swap_reservation_detailed_terms_textview: {
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("isVerification", false);
				intent.putExtra("name", getString(R.string.detailed_terms));
				intent.putExtra("url", "http://www.tripswap.example/stipulation.html");
				startActivity(intent);
				break;
			}
			//下个页面
			case R.id.swap_reservation_reserve_textview1:
				// The button can be tapped only while enabled, and checkState enables it only
				// while the clause box is checked.
				reserveFreeExchange();
				break;

			/*****************************预定服务Start****************************************************************************/
				//行程城市
			case R.id.reservation_service_city_textview:
				// Shows cityModelList, which is built either from the server's city array or from
				// the cities of an existing order.
				if (serviceCityPopupWindow.isShowing()) {
					serviceCityPopupWindow.dismiss();
				}else{
					serviceCityPopupWindow.setWidth(cityTextView.getWidth());
					serviceCityPopupWindow.refreshData(cityModelList);
					serviceCityPopupWindow.showAsDropDown(cityTextView,0,5);
				}
				break;
			// Each tile opens the service list for its type only when that list is not empty; see
			// startActivityHandler.
			case R.id.reservation_service_eating_imageview:
				//吃
				startActivityHandler(eatList);
				break;
			case R.id.reservation_service_living_imageview:
				//住
				startActivityHandler(liveList);
				break;
			case R.id.reservation_service_behaviour_imageview:
				//行
				startActivityHandler(behaviourList);
				break;
			case R.id.reservation_service_travel_imageview:
				//游
				startActivityHandler(travelList);
				break;
			// Decrease stops at 1, and increase has no upper bound.
			case R.id.reservation_service_decrease_imageview:
				updateTravelNumber(false);
				break;
			case R.id.reservation_service_add_imageview:
				updateTravelNumber(true);
				break;
			// The local service reserve runs its checks inline: login, then self-order, then own
			// membership. Only after all three pass does reserveLocalService validate the form.
			case R.id.swap_reservation_reserve_textview2:
				//用户是否登陆
				if (TextUtils.isEmpty(application.getCookie())) {
					application.startLoginActivity(mContext);
				} else if (uid == ownId) {
					Util.toastMessage(SwapReservationActivityNew.this, getString(R.string.not_order_for_themselves), Toast.LENGTH_SHORT);
				} else if (applicationModel.getMemberFlag() != 1) {
					//是否加入分摊圈子
					Util.toastMessage(SwapReservationActivityNew.this, getString(R.string.please_pay_good_faith_margin), Toast.LENGTH_SHORT);
					Intent intent = new Intent(mContext, FreeExchangeActivity.class);
					intent.putExtra("type", LOCAL_SERVICE);
					startActivity(intent);
					MainApplication.swap_keyboard = true;
				} else {
					reserveLocalService();
				}
				break;
			default:
				break;
			}
		}
	};

	//弹出窗口初始化
	private void initPopupWindowView() {
	    // 获取自定义布局的视图
	    View customView = LayoutInflater.from(this).inflate(R.layout.userinfo_operate_popupwindow_lin, null, false);
	    // 创建PopupWindow实例
	    operatePopupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    

	    // Outside touch closes the menu. It is shown below the more icon, offset by 10 px in each
	    // direction.
	    operatePopupWindow.setOutsideTouchable(true);
	    TextView taTravelsTextView = (TextView) customView.findViewById(R.id.user_info_ta_travels_textview);
	    TextView evaluationTextView = (TextView) customView.findViewById(R.id.user_info_evaluation_textview);
	    
	    taTravelsTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both items dismiss and drop the popup before starting their screen, so it is
				// rebuilt on the next open.
				if (operatePopupWindow != null) {
					operatePopupWindow.dismiss();
					operatePopupWindow = null;
				}
				if (userInfoModel == null) {
					return;
				}
				Intent intent = new Intent(SwapReservationActivityNew.this, PersonalTravelsActivity.class);
				intent.putExtra("uid", uid);
				intent.putExtra("nickname", userInfoModel.getNickName());
				startActivity(intent);
			}
		});
	    evaluationTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (operatePopupWindow != null) {
					operatePopupWindow.dismiss();
					operatePopupWindow = null;
				}
				Intent intent = new Intent(SwapReservationActivityNew.this, TourEvaluationActivity.class);
				intent.putExtra("hostid", uid);
				startActivity(intent);
			}
		});
	    
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.d("SwapReservationActivityNew-->"+"onPause");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.d("SwapReservationActivityNew-->"+"onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.d("SwapReservationActivityNew-->"+"onStop");
		// Cancels pending requests when the screen stops. Every request here passes this activity
		// as its last constructor argument.
		cancelAll(this);
	}
	
	/**
	 * Dismisses each popup that still exists and clears its field.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.d("SwapReservationActivityNew-->"+"onDestroy");
		if (operatePopupWindow != null) {
			operatePopupWindow.dismiss();
			operatePopupWindow = null;
		}
		if (dateSelectionPopupWindow != null) {
			dateSelectionPopupWindow.dismiss();
			dateSelectionPopupWindow = null;
		}
		if (destinationPopupWindow != null) {
			destinationPopupWindow.dismiss();
			destinationPopupWindow = null;
		}
		if (serviceCityPopupWindow != null) {
			serviceCityPopupWindow.dismiss();
			serviceCityPopupWindow = null;
		}
	}

	/**
	 * Request codes: 292 returns a departure city, 293 comes back from free order details, 279
	 * returns services, 280 comes back from order confirmation, and 276 comes back from local
	 * order details.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only the city id and name are used. The type extra is only logged.
		case 292:
			Logger.d("SwapReservationActivity-->request_code_select_city_activity");
			// With any result other than RESULT_OK the departure stays as it was.
			if (resultCode == RESULT_OK) {
				String type = data.getStringExtra("type");
				int cityId = data.getIntExtra("cityId", 0);
				String cityName = data.getStringExtra("cityName");
				Logger.d("SwapReservationActivity-->"+type+"/"+cityId+"/"+cityName);
				sCity = cityId;
				departureTextView.setText(cityName);
			}
			break;
		// A confirmed free order closes this screen too.
		case 293:
			Logger.d("SwapReservationActivity-->request_code_free_exchange_order_details_activity");
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		/*******************************本地服务套餐Start********************************/
		case 279:
			Logger.d("SwapReservationActivity-->request_code_services_list_activity");
			if (resultCode == RESULT_OK) {
				// The returned list replaces whole per-type list of its kind. The type is read
				// from its first element, so the list is expected to hold one service type only.
				List<FeatureServeModel> dataList = (List<FeatureServeModel>) data.getSerializableExtra("featureServes");
				if (dataList != null && dataList.size() > 0) {
					// Type ids map 1 to eat, 2 to live, 3 to behaviour and 4 to travel. Any other
					// id replaces no list but is still merged below.
					if (dataList.get(0).getServiceType().getId() == 1) {
						eatList = dataList;
					} else if (dataList.get(0).getServiceType().getId() == 2) {
						liveList = dataList;
					} else if (dataList.get(0).getServiceType().getId() == 3) {
						behaviourList = dataList;
					} else if (dataList.get(0).getServiceType().getId() == 4) {
						travelList = dataList;
					}
					// Merges the returned picks into selectedServicesList and recomputes the total
					// and the ticks.
					dataAnalysis(dataList);
				}
			}
			break;
		case 280:
			Logger.d("SwapReservationActivity-->request_code_confirm_order_activity");
			if (resultCode == RESULT_OK) {
				// When modifying an order, a confirmed change closes this screen with RESULT_OK
				// right away.
				if (travelOrderModel != null) {
					setResult(RESULT_OK, new Intent());
					finish();
					return;
				}
				// This local variable shadows the field and holds the newly created order returned
				// by the confirmation screen.
				TravelOrderModel travelOrderModel = (TravelOrderModel)data.getSerializableExtra("travelOrderModel");
				Logger.d("SwapReservationActivity-->"+travelOrderModel);
				Intent intent = new Intent(SwapReservationActivityNew.this, OrderDetailsActivity.class);
				intent.putExtra("type", "reserve");
				intent.putExtra("orderId",travelOrderModel.getId());
				// The details screen answers with request code 276. On RESULT_OK that result is
				// passed on and this screen closes.
				startActivityForResult(intent, 276);
			}
			break;
		case 276:
			Logger.d("SwapReservationActivity-->request_code_order_details_activity");
			// Passes RESULT_OK to this screen's caller, with no data.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}

	/**
	 * Ties the enabled state and the background colour of the free exchange reserve button to the
	 * clause checkbox.
	 */
	private void checkState() {
		if (clauseCheckBox.isChecked()) {
			reserveTextView1.setEnabled(true);
			reserveTextView1.setBackgroundColor(mResources.getColor(R.color.top_container_background_color));
		} else {
			reserveTextView1.setEnabled(false);
			reserveTextView1.setBackgroundColor(mResources.getColor(R.color.cE5E5E5));
		}
	}

	/**
	 * true adds one traveller and false removes one, with 1 as the floor. For example, at 1, a
	 * decrease gives 0, which is reset to 1.
	 */
	private void updateTravelNumber(boolean flag) {
		if (flag) {
			mCount++;
		} else {
			mCount--;
			// The floor also covers values below 1, so the count never shows 0 or less.
			if (mCount <= 1) {
				mCount = 1;
			}
		}
		travelNumberTextView.setText(String.valueOf(mCount));
	}

	/**
	 * Asks for the target user's services. The login cookie is not sent with this request.
	 */
	private void requestFeatureConditionsServeList() {
		LoadingStringRequest stringRequest = new LoadingStringRequest(1,
				"http://www.tripswap.example/api/feature/ConditionsServeList/", responseFeatureConditionsServeList(),errorListener(),this){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
			    HashMap<String, String> map = new HashMap<String, String>() ;
			    map.put("uid", String.valueOf(uid)) ;
				// cityid is sent only after a city has been chosen. Without it, the reply also
				// lists the service cities.
				if (mCityId != -1) {
					map.put("cityid",String.valueOf(mCityId));
				}
				Logger.d("params-->"+map);
			    return map ;
			}
		};
		executeRequest(stringRequest);
	}
	
	/**
	 * Fills featureServeModels and, on the first load, cityModelList. It then redraws the tiles
	 * from the server list with updateServiceView(-1).
	 */
	private Response.Listener<String> responseFeatureConditionsServeList(){
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int httpCode = jsonObject.getInt("status") ;
					switch (httpCode) {
						case 0:
							JSONObject jsonObject2 = jsonObject.getJSONObject("data");
							String featureServe = jsonObject2.getString("FeatureServes");
							// A JSON null FeatureServes comes back from getString as the text
							// "null". The reply is then dropped, and the tiles and lists stay as
							// they were.
							if (featureServe.equals("null")) {
								Logger.d("SwapReservationActivity-featureServe->"+featureServe);
								return;
							}
							JSONArray featureServeCityArray = null;
							// The city array is read only while no city is chosen. Later replies
							// for a chosen city keep the existing city list.
							if (mCityId == -1) {
								featureServeCityArray = jsonObject2.getJSONArray("FeatureServeCity");
							}
							JSONArray featureServesArray = jsonObject2.getJSONArray("FeatureServes");
							FeatureServeCityModel[] featureServeCityModels = null;
							ObjectMapper objectMapper = new ObjectMapper();
							try {
								if (featureServeCityArray != null && featureServeCityArray.length() > 0) {
									featureServeCityModels = objectMapper.readValue(featureServeCityArray.toString(), FeatureServeCityModel[].class);
								}
								if (featureServesArray != null && featureServesArray.length() > 0) {
									featureServeModels = objectMapper.readValue(featureServesArray.toString(), FeatureServeModel[].class);
								}
								// The city list is rebuilt from scratch. Entries without a name
								// are skipped.
								if (featureServeCityModels != null) {
									cityModelList.clear();
									FeatureServeCityModel featureServeCityModel = null;
									for (int i = 0, len = featureServeCityModels.length; i < len; i++) {
										featureServeCityModel = featureServeCityModels[i];
										// Only named cities are kept. For example, entries named
										// A, empty and B give a popup of [A, B].
										if (!TextUtils.isEmpty(featureServeCityModel.getCity_name())) {
											CityModel cityModel = new CityModel();
											cityModel.setCityId(featureServeCityModel.getService_city_id());
											cityModel.setCityName(featureServeCityModel.getCity_name());
											cityModelList.add(cityModel);
										}
									}
									// The first city becomes current before the tiles are built,
									// so the tick counters in updateServiceView count for this
									// city.
									mCityId = cityModelList.get(0).getCityId();
									cityTextView.setText(cityModelList.get(0).getCityName());
									serviceCityPopupWindow.refreshData(cityModelList);
								}
								//刷新服务列表
								if (featureServeModels != null) {
									// -1 makes updateServiceView sort the fresh server list into
									// the tiles and not the saved selections.
									updateServiceView(-1);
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
							JSONObject errorObject = jsonObject.getJSONObject("error");
							String msg = errorObject.getString("msg") ;
							Util.toastMessage(SwapReservationActivityNew.this, msg, Toast.LENGTH_SHORT) ;
							break;
						case 2: // 未登录 
							Util.toastMessage(SwapReservationActivityNew.this, getString(R.string.not_logged), Toast.LENGTH_SHORT) ;
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * Clears the four per-type lists, the tile images and the counters, then refills them. With -1
	 * the lists come from featureServeModels; with any other value they come from the saved
	 * selections of the current city. The parameter only picks the branch, while the city filters
	 * use the field this.mCityId.
	 */
	private void updateServiceView(int mCityId) {
		eatList.clear();
		liveList.clear();
		behaviourList.clear();
		travelList.clear();
		eatingImageView.setImageResource(R.drawable.default400);
		livingImageView.setImageResource(R.drawable.default400);
		behaviourImageView.setImageResource(R.drawable.default400);
		travelImageView.setImageResource(R.drawable.default400);
		eatCount = 0;
		liveCount = 0;
		behaviourCount = 0;
		travelCount = 0;
		// Server branch: only services with siFlag 0 are placed into the tiles, by type id 1 to 4.
		if (mCityId == -1) {//不限由后台返回
			for (int i = 0, len = featureServeModels.length; i < len; i++) {
				FeatureServeModel	temp = featureServeModels[i];
				// Services with any other siFlag value are not shown on any tile.
				if (temp.getSiFlag() == 0) {
					if (temp.getServiceType().getId() == 1) {
						eatList.add(temp);
					} else if (temp.getServiceType().getId() == 2) {
						liveList.add(temp);
					} else if (temp.getServiceType().getId() == 3) {
						behaviourList.add(temp);
					} else if (temp.getServiceType().getId() == 4) {
						travelList.add(temp);
					}
				}
			}
			// Ticks count only reserved selections in the current city, so picks made in other
			// cities do not mark these tiles.
			for (int i = 0, len = selectedServicesList.size(); i < len; i++) {
				FeatureServeModel temp = selectedServicesList.get(i);
				CityModel cityModel = temp.getServiceCity();
				if (temp.isReserve() && cityModel.getCityId() == this.mCityId) {
					if (temp.getServiceType().getId() == 1) {
						eatCount++;
					} else if (temp.getServiceType().getId() == 2) {
						liveCount++;
					} else if (temp.getServiceType().getId() == 3) {
						behaviourCount++;
					} else if (temp.getServiceType().getId() == 4) {
						travelCount++;
					}
				}
			}
			if (eatCount > 0) {
				eatingSignImageView.setVisibility(View.VISIBLE);
			} else {
				eatingSignImageView.setVisibility(View.GONE);
			}
			if (liveCount > 0) {
				livingSignImageView.setVisibility(View.VISIBLE);
			} else {
				livingSignImageView.setVisibility(View.GONE);
			}
			if (behaviourCount > 0) {
				behaviourSignImageView.setVisibility(View.VISIBLE);
			} else {
				behaviourSignImageView.setVisibility(View.GONE);
			}
			if (travelCount > 0) {
				travelSignImageView.setVisibility(View.VISIBLE);
			} else {
				travelSignImageView.setVisibility(View.GONE);
			}
		} else {
			//选中已选择的
			for (int j = 0, size1 = selectedServicesList.size(); j < size1; j++) {
				// Selection branch: the tiles show exactly the saved services of the current city,
				// reserved or not, and the counters count only the reserved ones.
				FeatureServeModel temp = selectedServicesList.get(j);
				CityModel cityModel = temp.getServiceCity();
				if (cityModel != null) {
					if (cityModel.getCityId() == this.mCityId) {
						if (temp.getServiceType().getId() == 1) {
							eatList.add(temp);
						} else if (temp.getServiceType().getId() == 2) {
							liveList.add(temp);
						} else if (temp.getServiceType().getId() == 3) {
							behaviourList.add(temp);
						} else if (temp.getServiceType().getId() == 4) {
							travelList.add(temp);
						}
					}
				}
				if (temp.isReserve() && cityModel.getCityId() == this.mCityId) {
					if (temp.getServiceType().getId() == 1) {
						eatCount++;
					} else if (temp.getServiceType().getId() == 2) {
						liveCount++;
					} else if (temp.getServiceType().getId() == 3) {
						behaviourCount++;
					} else if (temp.getServiceType().getId() == 4) {
						travelCount++;
					}
				}
			}
		}
		// Applied after both branches, so the ticks always follow the counters that were just
		// computed.
		if (eatCount > 0) {
			eatingSignImageView.setVisibility(View.VISIBLE);
		} else {
			eatingSignImageView.setVisibility(View.GONE);
		}
		if (liveCount > 0) {
			livingSignImageView.setVisibility(View.VISIBLE);
		} else {
			livingSignImageView.setVisibility(View.GONE);
		}
		if (behaviourCount > 0) {
			behaviourSignImageView.setVisibility(View.VISIBLE);
		} else {
			behaviourSignImageView.setVisibility(View.GONE);
		}
		if (travelCount > 0) {
			travelSignImageView.setVisibility(View.VISIBLE);
		} else {
			travelSignImageView.setVisibility(View.GONE);
		}
		// Each tile's placeholder text hides when its list has items. It is shown for an empty
		// list only in local service mode, so free exchange mode keeps it hidden.
		int len = eatList.size();
		if (len > 0) {
			eatingTextView.setVisibility(View.GONE);
		} else if (mType.equals(LOCAL_SERVICE)){
			eatingTextView.setVisibility(View.VISIBLE);
		}
		String[] photoAlbum = null;
		// The tile shows the first photo of the first service that has one. If none has a photo,
		// the default image set above stays.
		for (int i = 0; i < len; i++) {
			photoAlbum = eatList.get(i).getPhotos();
			if (photoAlbum != null && photoAlbum.length > 0) {
				ImageLoader.getInstance().displayImage(photoAlbum[0], eatingImageView, MainApplication.defaultOptions);
				break;
			}
		}
		len = liveList.size();
		if (len > 0) {
			livingTextView.setVisibility(View.GONE);
		} else if (mType.equals(LOCAL_SERVICE)) {
			livingTextView.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < len; i++) {
			photoAlbum = liveList.get(i).getPhotos();
			if (photoAlbum != null && photoAlbum.length > 0) {
				ImageLoader.getInstance().displayImage(photoAlbum[0], livingImageView, MainApplication.defaultOptions);
				break;
			}
		}
		len = behaviourList.size();
		if (len > 0) {
			behaviourTextView.setVisibility(View.GONE);
		} else if (mType.equals(LOCAL_SERVICE)) {
			behaviourTextView.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < len; i++) {
			photoAlbum = behaviourList.get(i).getPhotos();
			if (photoAlbum != null && photoAlbum.length > 0) {
				ImageLoader.getInstance().displayImage(photoAlbum[0], behaviourImageView, MainApplication.defaultOptions);
				break;
			}
		}
		len = travelList.size();
		if (len > 0) {
			travelTextView.setVisibility(View.GONE);
		} else if (mType.equals(LOCAL_SERVICE)){
			travelTextView.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < len; i++) {
			photoAlbum = travelList.get(i).getPhotos();
			if (photoAlbum != null && photoAlbum.length > 0) {
				ImageLoader.getInstance().displayImage(photoAlbum[0], travelImageView, MainApplication.defaultOptions);
				break;
			}
		}
	}

	/**
	 * Checks that at least one service is reserved and that both dates are set and in order. It
	 * then hands the whole order to ConfirmOrderActivity with request code 280.
	 */
	private void reserveLocalService() {
		Logger.d("selectedServicesList-->"+selectedServicesList);
		int len = selectedServicesList.size();
		int count = 0;
		// Counts only reserved entries, because unticked services stay in selectedServicesList
		// with isReserve false.
		for (int i = 0; i < len; i++) {
			if (selectedServicesList.get(i).isReserve()) {
				count++;
			}
		}
		if (count == 0) {
			Util.toastMessage(this, getString(R.string.select_service_mode), Toast.LENGTH_SHORT);
			return;
		} else if (TextUtils.isEmpty(startTimeTextView1.getText())) {
			Util.toastMessage(this, getString(R.string.cannot_be_empty,getString(R.string.start_time)), Toast.LENGTH_SHORT);
			return;
		} else if (TextUtils.isEmpty(endTimeTextView1.getText())) {
			Util.toastMessage(this, getString(R.string.cannot_be_empty,getString(R.string.end_time)), Toast.LENGTH_SHORT);
			return;
		} else if (!Util.judgeTime(startTimeTextView1.getText().toString(), endTimeTextView1.getText().toString())) {
			Util.toastMessage(this, getString(R.string.service_time_error), Toast.LENGTH_SHORT);
			return;
		}
		// An empty agreed price is filled with the computed total before it is sent as Discount.
		if (TextUtils.isEmpty(agreementPriceEditText.getText().toString())) {// 自动填入
			agreementPriceEditText.setText(String.valueOf(originalPrice));
		}
		Intent intent = new Intent(SwapReservationActivityNew.this, ConfirmOrderActivity.class);
		intent.putExtra("Host",String.valueOf(userInfoModel.getUid()));
		intent.putExtra("MemberCount", travelNumberTextView.getText().toString());
		intent.putExtra("OriginalPrice", originalPrice);
		intent.putExtra("Discount", agreementPriceEditText.getText().toString());
		intent.putExtra("StartTime", startTimeTextView1.getText().toString());
		intent.putExtra("EndTime", endTimeTextView1.getText().toString());
		intent.putExtra("ClientLeaveWord", messageEditText.getText().toString());
		// The full list, unreserved entries included, is sent as a Serializable. The confirmation
		// screen has to check isReserve itself.
		intent.putExtra("featureServes", (Serializable)selectedServicesList);
		// orderId -1 marks a new order; otherwise the id of the order being modified is passed.
		if (travelOrderModel != null) {
			intent.putExtra("orderId", travelOrderModel.getId());
		} else {
			intent.putExtra("orderId", -1);
		}
		startActivityForResult(intent, 280);
	}

	/**
	 * Merges the services returned for one type into selectedServicesList. It then recomputes
	 * originalPrice, the tick counters and both price displays from the whole selected list.
	 */
	private void dataAnalysis(List<FeatureServeModel> list) {
		Logger.d("SwapReservationActivity-->"+list);
		FeatureServeModel model;
		eatCount = 0;
		liveCount = 0;
		behaviourCount = 0;
		travelCount = 0;
		// 已选数量在合并前确定，新加入的服务不参与本轮比对
		int size1 = selectedServicesList.size();
		// Each returned service is compared with the existing selections one by one.
		for (int i = 0, len = list.size(); i < len; i++) {
			model = list.get(i);
			// With nothing selected yet, only the reserved services are added. Unticked ones are
			// not recorded.
			if (size1 == 0) {
				if (model.isReserve()) {
					selectedServicesList.add(model);
					idList.add(Integer.valueOf(model.getId()));
				}
			}
			// A match by id copies the new frequency and reserve flag onto the stored entry. A
			// reserved service whose id is not yet in idList is appended once, and idList keeps it
			// from being added again for the other stored entries.
			for (int j = 0; j < size1; j++) {
				FeatureServeModel temp = selectedServicesList.get(j);
				if (temp.getId() == model.getId()) {
					temp.setFrequency(model.getFrequency());
					temp.setReserve(model.isReserve());
				} else {
					if (model.isReserve() && !idList.contains(model.getId())) {
						selectedServicesList.add(model);
						idList.add(Integer.valueOf(model.getId()));
					}
				}
			}
		}
		
		//计算勾选总价
		originalPrice = 0;
		// For example, reserved services with frequency 2 at charge 100 and frequency 1 at charge
		// 50 give 2*100 + 1*50 = 250. Unreserved entries add nothing.
		for (int i = 0, len = selectedServicesList.size(); i < len; i++) {
			model = selectedServicesList.get(i);
			if (model.isReserve()) {
				// Counted for the ticks only when the service's city is the current mCityId.
				originalPrice += model.getFrequency() * model.getServeCharge();
				if (model.getServiceCity().getCityId() == mCityId) {
					if (model.getServiceType().getId() == 1) {
						eatCount++;
					} else if (model.getServiceType().getId() == 2) {
						liveCount++;
					} else if (model.getServiceType().getId() == 3) {
						behaviourCount++;
					} else if (model.getServiceType().getId() == 4) {
						travelCount++;
					}
				}
			}
		}
		if (eatCount > 0) {
			eatingSignImageView.setVisibility(View.VISIBLE);
		} else {
			eatingSignImageView.setVisibility(View.GONE);
		}
		if (liveCount > 0) {
			livingSignImageView.setVisibility(View.VISIBLE);
		} else {
			livingSignImageView.setVisibility(View.GONE);
		}
		if (behaviourCount > 0) {
			behaviourSignImageView.setVisibility(View.VISIBLE);
		} else {
			behaviourSignImageView.setVisibility(View.GONE);
		}
		if (travelCount > 0) {
			travelSignImageView.setVisibility(View.VISIBLE);
		} else {
			travelSignImageView.setVisibility(View.GONE);
		}
		// Overwrites the agreed price field with the new total, replacing anything the user typed
		// there.
		agreementPriceEditText.setText(String.valueOf(originalPrice));
		String chars = String.valueOf(originalPrice);
		style = new SpannableStringBuilder(getString(R.string.total_price_reserve, chars));
		style.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.cF47A00)),4,4+chars.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		totalPriceTextView.setText(style);
	}

	/**
	 * Copies each saved selection's reserve flag and frequency onto the matching entries of the
	 * tapped tile's list. It then opens ServiceListActivity in view type 2 with that list, with
	 * request code 279.
	 */
	private void startActivityHandler(List<FeatureServeModel> list) {
		// An empty list opens nothing, so a tile with no services does not react to taps.
		if (list.size() > 0) {
			int size1 = selectedServicesList.size();
			int size2 = list.size();
			// Entries are matched by id across the two lists. Entries of the list with no saved
			// match keep their current flag and frequency.
			for (int j = 0; j < size1; j++) {
				FeatureServeModel model1 = selectedServicesList.get(j);
				for (int k = 0; k < size2; k++) {
					FeatureServeModel model2 = list.get(k);
					if (model1.getId() == model2.getId()) {
						model2.setReserve(model1.isReserve());
						if (model1.isReserve()) {
							model2.setFrequency(model1.getFrequency());
						} else {
							// A stored entry that is no longer reserved resets its frequency to 1,
							// so the list screen starts from one unit if it is ticked again.
							model2.setFrequency(1);
						}
					}
				}
			}
			// The list is passed by serialization, so changes made there come back only through
			// the 279 result and dataAnalysis.
			Intent intent = new Intent(SwapReservationActivityNew.this, ServiceListActivity.class);
			intent.putExtra("viewType", 2);
			intent.putExtra("featureServes", (Serializable)list);
			startActivityForResult(intent, 279);
		}
	}
}
