/*
 * Edits one part of the locally cached profile. The part is chosen by the "sign" extra: name,
 * introduction, three travel-wish places, or a single text for real name, identity card number or
 * other info. onCreate inflates the matching ViewStub, and setEditTextHint then prefills or adds
 * hints to its fields. submit reads the cached ProfileModel, builds form parameters and calls
 * requestProfile, which POSTs them with the session cookie. On status 0 the response listener
 * writes the edited values back into the cache through updateProfileData and closes the screen.
 * submit only sends a request for the name, introduction and wish signs.
 */
package com.briveno.android;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.LoadingStringRequest;
import com.briveno.android.helper.FileHelper;
import com.briveno.android.model.CityModel;
import com.briveno.android.model.ProfileModel;
import com.briveno.android.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class PersonalInformationInputActivity extends BaseActivity {
	/**
	 * Required extra that decides the layout, the hints, the endpoint and which cached fields are
	 * rewritten. equals is called on it directly.
	 */
	@InjectExtra("sign")
	private String mSign;
	@InjectView(R.id.personal_information_input_rootview)
	private LinearLayout rootView;
	@InjectView(R.id.personal_information_input_back_imageview)
	private ImageView backImageView;

	/**
	 * Set only when the single-text stub is inflated. On the wish screen it stays null.
	 */
	private EditText contentEditText;
	private ViewStub viewStub;
	private Button submitButton;

	/**
	 * These three fields are set only on the wish screen.
	 */
	private EditText beenPlaceEditText;
	private EditText wishPlaceEditText;
	private EditText willPlaceEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_information_input_view_lin);
		// Name, introduction, real name, identity card and other info share the single-text stub;
		// the wish screen uses three place fields. Any other sign inflates neither, leaving
		// submitButton null, so the listener setup below throws.
		if (mSign.equals("name_sign") || mSign.equals("personal_profile_sign")
				|| mSign.equals("real_name_sign")
				|| mSign.equals("certification_identity_card_sign")
				|| mSign.equals("other_info_sign")) {
			// inflate replaces the stub with its layout and returns that layout's root, so the
			// children are looked up from the returned view.
			viewStub = (ViewStub) findViewById(R.id.edit_personal_information_view_viewstub);
			View inflateView = viewStub.inflate();
			contentEditText = (EditText) inflateView
					.findViewById(R.id.edit_personal_information_content_edittext);
			submitButton = (Button) inflateView
					.findViewById(R.id.edit_personal_information_submit_button);
			// Only the single-text screen gets the watcher, so the wish screen's button state is
			// never changed by typing.
			contentEditText.addTextChangedListener(textWatcher);
		} else if (mSign.equals("my_wish_sign")) {
			viewStub = (ViewStub) findViewById(R.id.my_wish_view_viewstub);
			View inflateView = viewStub.inflate();
			beenPlaceEditText = (EditText) inflateView
					.findViewById(R.id.my_wish_been_place_edittext);
			wishPlaceEditText = (EditText) inflateView
					.findViewById(R.id.my_wish_wish_place_edittext);
			willPlaceEditText = (EditText) inflateView
					.findViewById(R.id.my_wish_will_place_edittext);
			submitButton = (Button) inflateView
					.findViewById(R.id.my_wish_submit_button);
		}
		
		// Must run after inflation, because the hints are set on views that come from the stub.
		setEditTextHint();
		rootView.setOnClickListener(onClickListener);
		backImageView.setOnClickListener(onClickListener);
		submitButton.setOnClickListener(onClickListener);
	}

	private void setEditTextHint() {
		if (mSign.equals("name_sign")) {
			contentEditText.setHint(R.string.input_name_hint);
		} else if (mSign.equals("personal_profile_sign")) {
			// The introduction box is 150 dp tall, converted to pixels for this screen's density.
			contentEditText.setHeight(Util.dpToPx(getResources(), 150));
			ProfileModel model = (ProfileModel) FileHelper
					.readDataFromLocal(mContext, FileHelper.PROFILE);
			// With no cached profile, the field is left empty and no hint is set.
			if (model != null) {
				String introduction = model.getIntroduction();
				if (introduction != null) {
					contentEditText.setText(introduction);
				} else {
					contentEditText
							.setHint(R.string.input_personal_profile_hint);
				}
			}
			contentEditText.setGravity(Gravity.LEFT | Gravity.TOP);
		} else if (mSign.equals("my_wish_sign")) {
			ProfileModel model = (ProfileModel) FileHelper
					.readDataFromLocal(mContext, FileHelper.PROFILE);
			if (model != null) {
				// The wish fields start with the cached values, so the user edits rather than
				// retypes them.
				beenPlaceEditText.setText(model.getBeenGo());
				wishPlaceEditText.setText(model.getWishToGo());
				willPlaceEditText.setText(model.getWillGo());
			}
		} else if (mSign.equals("real_name_sign")) {
			// These signs use the single-text stub.
			contentEditText.setHint(R.string.input_you_real_name_hint);
		} else if (mSign.equals("certification_identity_card_sign")) {
			contentEditText.setHint(R.string.input_identity_card_number_hint);
		} else if (mSign.equals("other_info_sign")) {
			contentEditText.setHint(R.string.input_other_info_hint);
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Enables submit only while the field holds text. For example, deleting the last
			// character disables it.
			if (s.toString().equals("") || s == null) {
				submitButton.setEnabled(false);
			} else {
				submitButton.setEnabled(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.edit_personal_information_submit_button:
			case R.id.my_wish_submit_button:
				submit();
				break;
			case R.id.personal_information_input_rootview:
				// Tapping outside the fields hides the keyboard, using the root view's window
				// token.
				inputMethodManager.hideSoftInputFromWindow(
						rootView.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			// Back closes the screen without sending or saving anything.
			case R.id.personal_information_input_back_imageview:
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void submit() {
		// For setbaseinfo, every key is sent. Fields not being edited are copied from the cache,
		// with null turned into "".
		Map<String, String> params = new HashMap<String, String>();
		ProfileModel profileModel = (ProfileModel) FileHelper
				.readDataFromLocal(mContext, FileHelper.PROFILE);
		// With no cached profile, submit silently does nothing.
		if (profileModel != null) {
			CityModel cityModle = profileModel.getCityModel();
			String cityId = "";
			// With no city model, CityId is sent as an empty string.
			if (cityModle != null) {
				cityId = String.valueOf(cityModle.getCityId());
			}
			String api = "";
			if (mSign.equals("name_sign")) {
				String name = contentEditText.getText().toString();
				// An empty name only shows the hint as a toast, and no request is sent.
				if (TextUtils.isEmpty(name)) {
					Util.toastMessage(this, getString(R.string.input_name_hint), Toast.LENGTH_SHORT);
				} else {
					params.put("FullName", name);
					params.put("Birthday",
							String.valueOf(profileModel.getBirthday()));
					if (profileModel.getGender() == null) {
						params.put("Gender", "");
					} else {
						params.put("Gender", profileModel.getGender());
					}
					if (profileModel.getUrgentContactName() == null) {
						params.put("UrgentContactName", "");
					} else {
						params.put("UrgentContactName",
								profileModel.getUrgentContactName());
					}
					if (profileModel.getUrgentContactPhone() == null) {
						params.put("UrgentContactPhone", "");
					} else {
						params.put("UrgentContactPhone",
								profileModel.getUrgentContactPhone());
					}
					if (profileModel.getUrgentContactRelation() == null) {
						params.put("UrgentContactRelation", "");
					} else {
						params.put("UrgentContactRelation",
								profileModel.getUrgentContactRelation());
					}
					if (profileModel.getIntroduction() == null) {
						params.put("Introduction", "");
					} else {
						params.put("Introduction",
								profileModel.getIntroduction());
					}
					if (profileModel.getEducation() == null) {
						params.put("Education", "");
					} else {
						params.put("Education", profileModel.getEducation());
					}
					if (profileModel.getVocation() == null) {
						params.put("Vocation", "");
					} else {
						params.put("Vocation", profileModel.getVocation());
					}
					params.put("CityId", cityId);
					api = "setbaseinfo";
					requestProfile(params, api);
				}

			} else if (mSign.equals("personal_profile_sign")) {
				String introduction = contentEditText.getText().toString();
				// An empty introduction is refused in the same way as an empty name.
				if (TextUtils.isEmpty(introduction)){ 
					Util.toastMessage(this, getString(R.string.input_personal_profile_hint ), Toast.LENGTH_SHORT);
				}else{
					if (profileModel.getFullName() == null) {
						params.put("FullName", "");
					} else {
						params.put("FullName", profileModel.getFullName());
					}
					params.put("Birthday",
							String.valueOf(profileModel.getBirthday()));
					if (profileModel.getGender() == null) {
						params.put("Gender", "");
					} else {
						params.put("Gender", profileModel.getGender());
					}
					if (profileModel.getUrgentContactName() == null) {
						params.put("UrgentContactName", "");
					} else {
						params.put("UrgentContactName",
								profileModel.getUrgentContactName());
					}
					if (profileModel.getUrgentContactPhone() == null) {
						params.put("UrgentContactPhone", "");
					} else {
						params.put("UrgentContactPhone",
								profileModel.getUrgentContactPhone());
					}
					if (profileModel.getUrgentContactRelation() == null) {
						params.put("UrgentContactRelation", "");
					} else {
						params.put("UrgentContactRelation",
								profileModel.getUrgentContactRelation());
					}
					// Only the introduction comes from the field. The other values repeat the
					// cache.
					params.put("Introduction", introduction);
					if (profileModel.getEducation() == null) {
						params.put("Education", "");
					} else {
						params.put("Education", profileModel.getEducation());
					}
					if (profileModel.getVocation() == null) {
						params.put("Vocation", "");
					} else {
						params.put("Vocation", profileModel.getVocation());
					}
					params.put("CityId", cityId);
					api = "setbaseinfo";
					requestProfile(params, api);
				}

			} else if (mSign.equals("my_wish_sign")) {
				// The wish places are sent exactly as typed, empty text included, and no base-info
				// keys go with them.
				String been_go = beenPlaceEditText.getText().toString();
				String wish_to_go = wishPlaceEditText.getText().toString();
				String will_go = willPlaceEditText.getText().toString();
				params.put("BeenGo", been_go);
				params.put("WishToGo", wish_to_go);
				params.put("WillGo", will_go);
				api = "setwish";
				requestProfile(params, api);
			}
		}

	}

	/**
	 * params is final so the anonymous request can return it from getParams as the form fields.
	 */
	private void requestProfile(final Map<String, String> params, String api) {
		// The endpoint ends with the api name, for example ".../api/profile/setwish" for the wish
		// screen.
		LoadingStringRequest loadingStringRequest = new LoadingStringRequest(
				Method.POST, "https://www.travelhub.example/api/profile/" + api,
				responseListenerProfile(), errorListener(),
				PersonalInformationInputActivity.this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", application.getCookie());
				return headers;
			}
		};
		this.executeRequest(loadingStringRequest);
	}

	private Response.Listener<String> responseListenerProfile() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject reponseJsonObject = new JSONObject(response);
					int status = reponseJsonObject.getInt("status");
					// Unlike the message list, this reply carries its code under "status". 0 is
					// success, 1 toasts a generic error and 2 toasts the not-logged-in text; other
					// codes do nothing.
					switch (status) {
					case 0:
						// The cache is updated before finish() so that screens reading the cached
						// profile see the new values.
						updateProfileData();
						Util.toastMessage(
								PersonalInformationInputActivity.this,
								getString(R.string.update_success_prompt),
								Toast.LENGTH_SHORT);
						finish();
						break;
					case 1:
						Util.toastMessage(PersonalInformationInputActivity.this, getString(R.string.operate_error_prompt), Toast.LENGTH_SHORT);
						break;
					case 2:
						Util.toastMessage(PersonalInformationInputActivity.this,
								getString(R.string.not_logged),
								Toast.LENGTH_SHORT);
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

	private void updateProfileData() {
		ProfileModel profileModel = (ProfileModel) FileHelper
				.readDataFromLocal(mContext, FileHelper.PROFILE);
		// Only the name, introduction and wish signs change the cached model. Any other sign saves
		// it back unchanged.
		if (mSign.equals("name_sign")) {
			profileModel.setFullName(contentEditText.getText().toString());
		} else if (mSign.equals("personal_profile_sign")) {
			profileModel.setIntroduction(contentEditText.getText().toString());
		} else if (mSign.equals("my_wish_sign")) {
			profileModel.setBeenGo(beenPlaceEditText.getText().toString());
			profileModel.setWishToGo(wishPlaceEditText.getText().toString());
			profileModel.setWillGo(willPlaceEditText.getText().toString());
		}
		// The whole model is written back under the PROFILE key, replacing the earlier cached
		// copy.
		FileHelper.saveMobilePhoneMemory(mContext, profileModel,
				FileHelper.PROFILE);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Passes this activity to cancelAll when the screen stops, the same as the message list.
		this.cancelAll(PersonalInformationInputActivity.this);
	}
}
