/*
 * Shows the signed-in user's basic profile and lets them change gender, birthday and city in
 * place; other rows open separate screens. A row click either starts another activity or opens a
 * picker: a gender popup, a date-wheel dialog or a city-search popup. A pick stores the new value
 * in requestParameter and its field tag in requestType, then requestSetbaseinfo posts the whole
 * base profile, built from the locally saved ProfileModel with only that one field replaced. On a
 * success status the response listener applies the same field to the saved model, redraws the rows
 * and saves it again. Because those two fields are shared, a pick must set both before the request
 * starts, and they must hold those values until its response is handled.
 */
package com.briveno.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.LoadingStringRequest;
import com.android.volley.toolbox.StringRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.briveno.android.helper.FileHelper;
import com.briveno.android.model.ApplicationModel;
import com.briveno.android.model.CityModel;
import com.briveno.android.model.ProfileModel;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;
import com.briveno.android.views.time.JudgeDate;
import com.briveno.android.views.time.ScreenInfo;
import com.briveno.android.views.time.WheelMain;

import java.io.IOException;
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

public class PersonalInformationActivity extends BaseActivity {

    @InjectView(R.id.personal_information_back_imageview)
    private ImageView backImageView;
    @InjectView(R.id.personal_information_name_rel)
    private RelativeLayout nameRel;
    @InjectView(R.id.personal_information_sex_rel)
    private RelativeLayout sexRel;
    @InjectView(R.id.personal_information_birthday_rel)
    private RelativeLayout birthdayRel;
    @InjectView(R.id.personal_information_location_rel)
    private RelativeLayout locationRel;
    @InjectView(R.id.personal_information_invitation_code_textview)
    private TextView invitationCodeTextView;
    @InjectView(R.id.personal_information_name_textview)
    private TextView nameTextView;
    @InjectView(R.id.personal_information_sex_textview)
    private TextView sexTextView;
    @InjectView(R.id.personal_information_birthday_textview)
    private TextView birthdayTextView;
    @InjectView(R.id.personal_information_location_textview)
    private TextView locationTextView;
    @InjectView(R.id.personal_information_personal_profile_rel)
    private RelativeLayout personalProfileRel;
    @InjectView(R.id.personal_information_my_wish_rel)
    private RelativeLayout myWishRel;
    @InjectView(R.id.personal_information_setting_life_photos_rel)
    private RelativeLayout lifePhotosRel;
    @InjectView(R.id.personal_information_integrity_certification_rel)
    private RelativeLayout integrityCertificationRel;
    @InjectView(R.id.personal_information_integrity_certification_textview)
    private TextView integrityCertificationView;

    @InjectView(R.id.personal_information_rootview_rel)
    private RelativeLayout rootView;

    /**
     * Created on the first tap of the gender row and reused afterwards; released in onDestroy.
     */
    private SexPopupWindow sexPopupWindow;
    /**
     * Unlike the gender popup, this one is rebuilt on every tap of the location row, and each
     * rebuild also replaces mData and cityAdapter.
     */
    private CityPopupWindow cityPopupWindow;
    /**
     * Value for the one field being changed: "b", "g" or "x" for gender, the converted date for
     * birthday, or the city id as text. It starts as the same code the third gender button sends.
     */
    private String requestParameter = "x";
    /**
     * One of "Birthday", "Gender" or "CityId". It is read both when the request body is built and
     * when the success response is applied, and it stays null until the first pick.
     */
    private String requestType;
    /**
     * Stays 0 unless onCreate finds an application model; passed on to the life-photos screen as
     * "userId".
     */
    private int uid = 0;

    /**
     * Binds each mData entry's "cityName" value to one row of the city list.
     */
    private SimpleAdapter cityAdapter;
    private List<Map<String, String>> mData;
    /**
     * Results of the last successful city search, in the same order as the rows in mData, so a row
     * position is also an index here; null before any search and after a search that found
     * nothing.
     */
    private CityModel[] cityModels;
    /**
     * The city the user tapped, kept so the success handler can store the whole model rather than
     * just its id.
     */
    private CityModel cityModel;

    /**
     * One listener serves every row registered in onCreate and picks the action by the clicked
     * view's id.
     */
    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                case R.id.personal_information_back_imageview:
                    finish();
                    break;
                // The name, personal-profile and wish rows all open the same input screen; only
                // the "sign" extra tells it which field to edit.
                case R.id.personal_information_name_rel:
                    Intent nameIntent = new Intent(PersonalInformationActivity.this, PersonalInformationInputActivity.class);
                    nameIntent.putExtra("sign", "name_sign");
                    startActivity(nameIntent);
                    break;
                case R.id.personal_information_sex_rel:
                    if (null == sexPopupWindow) {
                        sexPopupWindow = new SexPopupWindow();
                    }
                    sexPopupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.personal_information_birthday_rel:
                    showTimePopupWindow();
                    break;
                // A fresh popup is built here each time, so the search box and result list start
                // empty on every opening.
                case R.id.personal_information_location_rel:
                    cityPopupWindow = new CityPopupWindow();
                    cityPopupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.personal_information_personal_profile_rel:
                    Intent profileIntent = new Intent(PersonalInformationActivity.this, PersonalInformationInputActivity.class);
                    profileIntent.putExtra("sign", "personal_profile_sign");
                    startActivity(profileIntent);
                    break;
                case R.id.personal_information_my_wish_rel:
                    Intent wishIntent = new Intent(PersonalInformationActivity.this, PersonalInformationInputActivity.class);
                    wishIntent.putExtra("sign", "my_wish_sign");
                    startActivity(wishIntent);
                    break;
                // The photo screen receives the uid read in onCreate, or 0 if no application model
                // was available.
                case R.id.personal_information_setting_life_photos_rel:
                    Intent lifeIntent = new Intent(PersonalInformationActivity.this, LifePhotosActivity.class);
                    lifeIntent.putExtra("userId", uid);
                    startActivity(lifeIntent);
                    break;
                case R.id.personal_information_integrity_certification_rel:
                    Intent certificationIntent = new Intent(PersonalInformationActivity.this, IntegrityCertificationActivity.class);
                    startActivity(certificationIntent);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.personal_information_view_rel);

        // If there is no application model, the invitation code keeps its layout text and uid
        // stays 0.
        ApplicationModel applicationModel = application.getApplicationModel();
        if (null != applicationModel) {
            // String.valueOf turns the code into text; an int passed straight to setText would be
            // taken as a string resource id.
            invitationCodeTextView.setText(String.valueOf(applicationModel.getIdcode()));
            uid = applicationModel.getUid();
        }

        backImageView.setOnClickListener(onClickListener);
        nameRel.setOnClickListener(onClickListener);
        sexRel.setOnClickListener(onClickListener);
        birthdayRel.setOnClickListener(onClickListener);
        locationRel.setOnClickListener(onClickListener);
        personalProfileRel.setOnClickListener(onClickListener);
        myWishRel.setOnClickListener(onClickListener);
        lifePhotosRel.setOnClickListener(onClickListener);
        integrityCertificationRel.setOnClickListener(onClickListener);
    }

    /**
     * Every call sends the full set of base fields. Fields that are not being changed are copied
     * from the saved profile, nulls go out as empty strings, and only the field named by
     * requestType takes requestParameter.
     */
    private void requestSetbaseinfo() {
        LoadingStringRequest stringRequest = new LoadingStringRequest(Method.POST, "https://www.tripswap.example/api/profile/setbaseinfo", responseListenerSetbaseinfo(), errorListener(), this) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it writes the request body, so the saved profile and
                // requestType are read at send time, not when the request is queued.
                ProfileModel profileModel = (ProfileModel) FileHelper.readDataFromLocal(PersonalInformationActivity.this.mContext, FileHelper.PROFILE);
                CityModel cityModel = profileModel.getCityModel();
                // With no saved city the CityId parameter is sent as an empty string.
                String cityId = "";
                if (null != cityModel){
                    cityId = String.valueOf(cityModel.getCityId());
                }
                Map<String, String> map = new HashMap<String, String>();
                if (profileModel.getFullName() == null) {
                    map.put("FullName", "");
                } else {
                    map.put("FullName", profileModel.getFullName());
                }
                // Exactly one branch supplies the changed field and copies the other two. For
                // example, after the second gender button the body carries Birthday from the saved
                // int, Gender "g" and CityId from the saved city. If requestType matched none of
                // the three, these keys would be left out.
                if (requestType.equals("Birthday")) {
                    map.put("Birthday", requestParameter);
                    if (profileModel.getGender() == null) {
                        map.put("Gender", "");
                    } else {
                        map.put("Gender", profileModel.getGender());
                    }
                    map.put("CityId", cityId);
                } else if (requestType.equals("Gender")) {
                    // The saved birthday is an int, so an unset birthday goes out as "0".
                    map.put("Birthday", String.valueOf(profileModel.getBirthday()));
                    map.put("Gender", requestParameter);
                    map.put("CityId", cityId);
                } else if (requestType.equals("CityId")) {
                    map.put("Birthday", String.valueOf(profileModel.getBirthday()));
                    if (profileModel.getGender() == null) {
                        map.put("Gender", "");
                    } else {
                        map.put("Gender", profileModel.getGender());
                    }
                    map.put("CityId", requestParameter);
                }

                // The remaining fields are copied as saved, with each null replaced by an empty
                // string.
                if (profileModel.getUrgentContactName() == null) {
                    map.put("UrgentContactName", "");
                } else {
                    map.put("UrgentContactName", profileModel.getUrgentContactName());
                }
                if (profileModel.getUrgentContactPhone() == null) {
                    map.put("UrgentContactPhone", "");
                } else {
                    map.put("UrgentContactPhone", profileModel.getUrgentContactPhone());
                }
                if (profileModel.getUrgentContactRelation() == null) {
                    map.put("UrgentContactRelation", "");
                } else {
                    map.put("UrgentContactRelation", profileModel.getUrgentContactRelation());
                }
                if (profileModel.getIntroduction() == null) {
                    map.put("Introduction", "");
                } else {
                    map.put("Introduction", profileModel.getIntroduction());
                }
                if (profileModel.getEducation() == null) {
                    map.put("Education", "");
                } else {
                    map.put("Education", profileModel.getEducation());
                }
                if (profileModel.getVocation() == null) {
                    map.put("Vocation", "");
                } else {
                    map.put("Vocation", profileModel.getVocation());
                }
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", application.getCookie());
                return headers;
            }
        };
        executeRequest(stringRequest);
    }

    /**
     * 生日选择
     */
    private void showTimePopupWindow() {
        // The dialog's wheels are preset from the birthday row's text when it parses as a date,
        // and to today otherwise.
        View timepickerview = mLayoutInflater.inflate(R.layout.choose_time_alert_dialog_view_rel, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCanceledOnTouchOutside(true);
        // The dialog is shown before its window content is set, so its own layout is already
        // installed when the custom view replaces it.
        alertDialog.show();
        final Window window = alertDialog.getWindow();
        window.setContentView(timepickerview);
        ScreenInfo screenInfo = new ScreenInfo(this);
        final WheelMain wheelMain = new WheelMain(timepickerview);
        // The wheel is given the screen height from ScreenInfo.
        wheelMain.screenheight = screenInfo.getHeight();
        String time = birthdayTextView.getText().toString();
        Calendar calendar = Calendar.getInstance();
        // Only text in yyyy-MM-dd form is parsed. For "1990-05-17" the calendar gives year 1990,
        // month 4 (Calendar months count from zero) and day 17. Any other text, such as an empty
        // row, leaves the calendar at the current date.
        if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
            try {
                calendar.setTime(Util.dateFormat.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        wheelMain.initDateTimePicker(year, month, day);

        TextView confirm = (TextView) window.findViewById(R.id.choose_time_alert_dialog_confirm_textview);
        confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog closes before the check, so after a future date the user has to
                // reopen it to choose again.
                alertDialog.cancel();
                String temp = wheelMain.getTime();
                // A picked day later than today is rejected with a toast and nothing is sent.
                boolean greaterThan = Util.greaterThanToday(temp);
                if (greaterThan) {
                    Util.toastMessage(PersonalInformationActivity.this, getString(R.string.greater_larger_than_time), Toast.LENGTH_SHORT);
                } else {
                    // The result of Util.getDateValue is later passed to Integer.valueOf by the
                    // success handler, so it has to be a plain decimal integer string.
                    requestParameter = Util.getDateValue(temp);
                    requestType = "Birthday";
                    requestSetbaseinfo();
                }
            }
        });
        TextView cancel = (TextView) window.findViewById(R.id.choose_time_alert_dialog_cancel_textview);
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
    }

    /**
     * A full-screen, dimmed popup with a bottom sheet of three gender choices and a cancel button.
     * Each choice closes the popup, records its code with the "Gender" tag and posts the change.
     */
    class SexPopupWindow extends PopupWindow {

        private RelativeLayout contentView;

        private Button boyButton;
        private Button girlButton;
        private Button secretButton;
        private Button cancelButton;

        public SexPopupWindow() {
            super(PersonalInformationActivity.this);
            contentView = (RelativeLayout) mLayoutInflater.inflate(R.layout.sex_choose_popupwindow_rel, null);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setContentView(contentView);
            setFocusable(true);
            // Semi-transparent black fills the full-screen popup behind the sheet.
            ColorDrawable dw = new ColorDrawable(0x55000000);
            setBackgroundDrawable(dw);
            setAnimationStyle(R.style.AnimBottom);

            boyButton = (Button) contentView.findViewById(R.id.sex_pop_boy_button);
            girlButton = (Button) contentView.findViewById(R.id.sex_pop_girl_button);
            secretButton = (Button) contentView.findViewById(R.id.sex_pop_secret_button);
            cancelButton = (Button) contentView.findViewById(R.id.sex_pop_cancel_btn);

            boyButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The shared fields are set just before the request because getParams and the
                    // success handler both read them.
                    dismiss();
                    requestParameter = "b";
                    requestType = "Gender";
                    requestSetbaseinfo();
                }
            });

            girlButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                    requestParameter = "g";
                    requestType = "Gender";
                    requestSetbaseinfo();
                }
            });

            secretButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                    requestParameter = "x";
                    requestType = "Gender";
                    requestSetbaseinfo();
                }
            });

            cancelButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // A finger lifted above the top edge of sex_pop_layout closes the popup. For example,
            // with the sheet's top at 900 px, a release at y = 400 dismisses it and a release at y
            // = 1000 does not. Returning true consumes every touch that reaches the backdrop.
            contentView.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int height = contentView.findViewById(R.id.sex_pop_layout).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });

        }

    }

    /**
     * The profile is re-read on every resume, so values edited on screens launched from here
     * appear on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ProfileModel profileModel = (ProfileModel) FileHelper.readDataFromLocal(mContext, FileHelper.PROFILE);
        if (null != profileModel){
            Logger.d("PersonalInformationActivity-->updateView");
            updateView(profileModel);
        }
    }

    /**
     * Only rows whose values are present are shown and filled. An empty value leaves the row
     * exactly as it was; it is neither hidden nor cleared.
     */
    private void updateView(ProfileModel profileModel){
        String name = profileModel.getFullName();
        if (!TextUtils.isEmpty(name)) {
            nameTextView.setVisibility(View.VISIBLE);
            nameTextView.setText(name);
        }

        String sex = profileModel.getGender();
        if (!TextUtils.isEmpty(sex)) {
            sexTextView.setVisibility(View.VISIBLE);
            sexTextView.setText(Util.getSexValue(this, sex));
        }

        // A birthday of 0 counts as unset; any other value is formatted with "-" as the separator.
        int birthday = profileModel.getBirthday();
        if (birthday != 0) {
            birthdayTextView.setVisibility(View.VISIBLE);
            birthdayTextView.setText(Util.getDateValue(birthday, "-"));
        }
        CityModel cityModel = profileModel.getCityModel();
        // A saved city takes priority. Only when the profile has no city model at all is the city
        // from MainApplication.locationCity shown.
        if (null != cityModel){
            if (!TextUtils.isEmpty(cityModel.getCityName())) {
                locationTextView.setVisibility(View.VISIBLE);
                locationTextView.setText(cityModel.getCityName());
            }
        }else if (!TextUtils.isEmpty(MainApplication.locationCity)){
            locationTextView.setVisibility(View.VISIBLE);
            locationTextView.setText(MainApplication.locationCity);
        }

        // "wait" and "ok" disable the certification row so it can no longer be opened. "fail"
        // shows a failure label but leaves the row clickable. Any other value changes nothing.
        String identityCheckState = profileModel.getIdentityCheckState();
        if (!TextUtils.isEmpty(identityCheckState)) {
            if (identityCheckState.equals("wait")) { // 等待审核
                integrityCertificationRel.setEnabled(false);
                integrityCertificationView.setVisibility(View.VISIBLE);
                integrityCertificationView.setText(getString(R.string.wait_for_audit));
            } else if (identityCheckState.equals("ok")) {
                integrityCertificationRel.setEnabled(false);
                integrityCertificationView.setVisibility(View.VISIBLE);
                integrityCertificationView.setText(getString(R.string.through_certification));
            } else if (identityCheckState.equals("fail")) {
                integrityCertificationView.setVisibility(View.VISIBLE);
                integrityCertificationView.setText(identityCheckState);
                integrityCertificationView.setText(getString(R.string.fail_certification));
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Requests started from this activity are handed to cancelAll when it stops, so a save
        // still in flight may never reach the success handler that updates the local profile.
        cancelAll(this);
    }

    @Override
    protected void onDestroy() {
        // Any popup still showing is dismissed so it is not left attached to the window of an
        // activity that is going away.
        super.onDestroy();
        if (null != sexPopupWindow) {
            sexPopupWindow.dismiss();
            sexPopupWindow = null;
        }

        if (null != cityPopupWindow) {
            cityPopupWindow.dismiss();
            cityPopupWindow = null;
        }
    }

    /**
     * A full-screen search popup: each change to the text box sends a city lookup, the results
     * fill the list, and tapping a result saves it as the user's city.
     */
    class CityPopupWindow extends PopupWindow {
        private RelativeLayout contentView;
        private EditText cityEditText;
        private ListView cityListView;
        private TextView cancelTextView;

        public CityPopupWindow() {
            super(PersonalInformationActivity.this);
            contentView = (RelativeLayout) mLayoutInflater.inflate(R.layout.location_city_search_popupwindow_rel, null);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setContentView(contentView);
            setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0x55000000);
            setBackgroundDrawable(dw);
            setAnimationStyle(R.style.AnimBottom);
            cityEditText = (EditText) contentView.findViewById(R.id.location_city_pop_city_edittext);
            cityListView = (ListView) contentView.findViewById(R.id.location_city_pop_listview);
            cancelTextView = (TextView) contentView.findViewById(R.id.location_city_cancel_textview);

            // The list starts with five blank rows. mData and cityAdapter are activity fields, so
            // the search response always updates the lists that belong to the most recently built
            // popup.
            mData = new ArrayList<Map<String, String>>();
            for (int i = 0; i < 5; i++) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("cityName", "");
                mData.add(map);
            }
            cityAdapter = new SimpleAdapter(mContext, mData, R.layout.search_result_list_item_view_lin, new String[]{"cityName"}, new int[]{R.id.search_result_listview_item_cityname_textview});
            cityListView.setAdapter(cityAdapter);
            cityListView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Taps do nothing while cityModels is null, that is, on the blank placeholder
                    // rows or the "not found" row. Otherwise position i matches cityModels[i],
                    // because updateAdapter builds one row per model in the same order.
                    if (null != cityModels && cityModels.length > 0) {
                        cityModel = cityModels[i];
                        cityPopupWindow.dismiss();
                        requestParameter = String.valueOf(cityModel.getCityId());
                        requestType = "CityId";
                        requestSetbaseinfo();
                    }
                }
            });

            cityEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Clearing the box sends nothing, so the list keeps the last results. Every
                    // other change sends its own request, and the list shows whichever response is
                    // handled last.
                    if (charSequence.length() != 0 && !charSequence.equals("")){
                        String content = charSequence.toString();
                        Logger.d("content-->"+content);
                        // Uri.encode percent-escapes the text so it can form the last path
                        // segment; a space, for example, becomes %20.
                        requestCitys(Uri.encode(content));
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
            cancelTextView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            contentView.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int height = contentView.findViewById(R.id.location_city_pop_layout)
                            .getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * The encoded name is appended as the final path segment of a GET request; unlike the profile
     * post, no cookie header is added here.
     */
    private void requestCitys(String cityName) {
        StringRequest stringRequest = new StringRequest(Method.GET, "https://www.tripswap.example/api/options/citys/" + cityName,
                responseListenerCitys(), errorListener()) {
        };
        executeRequest(stringRequest);
    }

    /**
     * Status 0 with an empty Citys array shows a single "not found" row and clears cityModels so
     * taps are ignored. A non-empty array is mapped by Jackson into CityModel[] and the list is
     * rebuilt. Status 1 shows the server's error.msg, status 2 shows the not-logged-in message,
     * and any other status is ignored.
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
                            JSONArray citys = data.getJSONArray("Citys");
                            if (null != citys && citys.length() == 0){
                                cityModels = null;
                                mData.clear();
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("cityName", getString(R.string.sorry_city_not_found));
                                mData.add(map);
                                cityAdapter.notifyDataSetChanged();
                                return;
                            }
                            try {
                                ObjectMapper om = new ObjectMapper();
                                // If Jackson throws, the assignment never happens, so both the
                                // earlier cityModels and the list stay as they were.
                                cityModels = om.readValue(citys.toString(), CityModel[].class);
                                if (null != cityModels && cityModels.length > 0)
                                    updateAdapter();
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            } catch (JsonMappingException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 1:// 错误信息
                            JSONObject error = jsonObject.getJSONObject("error");
                            String msg = error.getString("msg");
                            Util.toastMessage(PersonalInformationActivity.this, msg, Toast.LENGTH_SHORT);
                            break;
                        case 2:
                            Util.toastMessage(PersonalInformationActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Rebuilds mData with one row per city, in array order, so the list position passed to
     * onItemClick can index cityModels directly. It must be called only while cityModels is
     * non-null.
     */
    private void updateAdapter() {
        int lengh = cityModels.length;
        mData.clear();
        for (int i = 0; i < lengh; i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("cityName", cityModels[i].getCityName());
            mData.add(map);
        }
        cityAdapter.notifyDataSetChanged();
    }

    /**
     * Applies the field named by requestType to the saved profile, redraws the rows and saves the
     * profile, relying on the shared fields still holding the pick that started this request.
     */
    private Response.Listener<String> responseListenerSetbaseinfo() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    switch (status) {
                        case 0:
                            ProfileModel profileModel = (ProfileModel) FileHelper.readDataFromLocal(mContext, FileHelper.PROFILE);
                            if (requestType.equals("Birthday")) {
                                // The birthday is stored as the integer parsed from the request
                                // value sent to the server.
                                profileModel.setBirthday(Integer.valueOf(requestParameter));
                            } else if (requestType.equals("Gender")) {
                                profileModel.setGender(requestParameter);
                            } else if (requestType.equals("CityId")) {
                                // The whole selected CityModel is stored, so updateView can show
                                // its name without a second lookup.
                                profileModel.setCityModel(cityModel);
                            }
                            updateView(profileModel);
                            // The model is saved after the redraw; the next onResume reads this
                            // saved copy.
                            FileHelper.saveMobilePhoneMemory(mContext, profileModel, FileHelper.PROFILE);
                            break;
                        case 1:
                            // Status 1 shows a fixed failure message here, whereas the city search
                            // shows the server's own text.
                            Util.toastMessage(PersonalInformationActivity.this, getString(R.string.access_to_personal_information_failed), Toast.LENGTH_SHORT);
                            break;
                        case 2:
                            Util.toastMessage(PersonalInformationActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

}
