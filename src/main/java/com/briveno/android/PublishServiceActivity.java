/*
 * Shows a screen for publishing services in a city. A POST request, first sent from onCreate only
 * when an application model exists, carries the user id and the selected city. Its JSON response
 * fills the city list behind a drop-down popup and sorts the returned feature services into four
 * tiles (eating, living, behaviour, travel) by service type id. Picking a city in the popup, or
 * getting RESULT_OK back from the create or list screens, stores a new cityId and sends the
 * request again, and each successful response rebuilds the tiles through updateServiceView. A
 * tile's text opens CreateServiceActivity for that category, and its image opens
 * ServiceListActivity with that category's services.
 */
package com.briveno.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.LoadingStringRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briveno.android.model.ApplicationModel;
import com.briveno.android.model.CityModel;
import com.briveno.android.model.FeatureServeCityModel;
import com.briveno.android.model.FeatureServeModel;
import com.briveno.android.popupwindows.CityPopupWindow;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * Activity whose views are injected by field annotations, so they can be used only after
 * setContentView in onCreate.
 */
public class PublishServiceActivity extends BaseActivity {

	@InjectView(R.id.publish_service_rootview_rel)
	private RelativeLayout rootView;
	@InjectView(R.id.publish_service_back_imageview)
	private ImageView backImageView;
	@InjectView(R.id.publish_service_city_textview)
	private TextView cityTextView;
	@InjectView(R.id.publish_service_add_imageview)
	private ImageView addImageView;
	@InjectView(R.id.publish_service_eating_textview)
	private TextView eatingTextView;
	@InjectView(R.id.publish_service_living_textview)
	private TextView livingTextView;
	@InjectView(R.id.publish_service_behaviour_textview)
	private TextView behaviourTextView;
	@InjectView(R.id.publish_service_travel_textview)
	private TextView travelTextView;
	@InjectView(R.id.publish_service_eating_imageview)
	private ImageView eatImageView;
	@InjectView(R.id.publish_service_living_imageview)
	private ImageView livingImageView;
	@InjectView(R.id.publish_service_behaviour_imageview)
	private ImageView behaviourImageView;
	@InjectView(R.id.publish_service_travel_imageview)
	private ImageView travelImageView;

	/**
	 * Empty means no city is chosen yet; while it is empty, the response's FeatureServeCity array
	 * is read and its first named city becomes the selection.
	 */
	private String cityId = "";
	/**
	 * Stays -1 when no ApplicationModel exists at create time, and any later request then sends -1
	 * as the uid.
	 */
	private int uid = -1;
	/**
	 * Null until the first successful response; the handler assigns it, possibly as an empty
	 * array, before every call to updateServiceView, which reads its length.
	 */
	private FeatureServeModel[] featureServeModels;
	/**
	 * The four category lists are cleared and refilled together by updateServiceView, and one is
	 * passed whole to ServiceListActivity when its tile image is tapped.
	 */
	private List<FeatureServeModel> eatList;
	private List<FeatureServeModel> liveList;
	private List<FeatureServeModel> behaviourList;
	private List<FeatureServeModel> travelList;
	/**
	 * Holds the cities from the server that have non-empty names, plus any city that a child
	 * screen returns which is not yet listed by name.
	 */
	private List<CityModel> cityModelList;
	private CityPopupWindow cityPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The lists are created before the first request is queued, because the response handler
		// clears them through updateServiceView.
		eatList = new ArrayList<FeatureServeModel>();
		liveList = new ArrayList<FeatureServeModel>();
		behaviourList = new ArrayList<FeatureServeModel>();
		travelList = new ArrayList<FeatureServeModel>();
		setContentView(R.layout.publish_service_view_rel);

		// application and mResources come from BaseActivity; without an application model no
		// request is sent here, and the tiles keep their layout defaults.
		ApplicationModel applicationModel = application.getApplicationModel();
		if (applicationModel != null) {
			uid = applicationModel.getUid();
			requestFeatureConditionsServeList();
		}
		// The list and popup are assigned after the request is queued but still within onCreate,
		// so they exist before the response listener, which runs later on the main thread, uses
		// them.
		cityModelList = new ArrayList<CityModel>();
		cityPopupWindow = new CityPopupWindow(this);
		cityPopupWindow.setHeight(mResources
				.getDimensionPixelSize(R.dimen.dimen150));
		cityPopupWindow
				.setItemListener(new CityPopupWindow.IOnItemSelectListener() {
					@Override
					public void onItemClick(AdapterView<?> adapter, View view,
							int position, long id) {
						// The cast assumes the popup's adapter holds CityModel items, which
						// refreshData fills from cityModelList.
						CityModel cityModel = (CityModel) adapter
								.getItemAtPosition(position);
						cityId = String.valueOf(cityModel.getCityId());
						cityTextView.setText(cityModel.getCityName());
						Logger.d("PublishServiceActivity-position/cityId->"
								+ position + "/" + cityId);
						// cityId is now non-empty, so the response for this request updates the
						// services but does not reload the city list.
						requestFeatureConditionsServeList();
					}
				});

		// One shared listener handles every tile, the back button and the city label, choosing the
		// action by view id.
		backImageView.setOnClickListener(onClickListener);
		cityTextView.setOnClickListener(onClickListener);
		addImageView.setOnClickListener(onClickListener);
		eatingTextView.setOnClickListener(onClickListener);
		livingTextView.setOnClickListener(onClickListener);
		behaviourTextView.setOnClickListener(onClickListener);
		travelTextView.setOnClickListener(onClickListener);
		eatImageView.setOnClickListener(onClickListener);
		livingImageView.setOnClickListener(onClickListener);
		behaviourImageView.setOnClickListener(onClickListener);
		travelImageView.setOnClickListener(onClickListener);

		// square tiles, two per row with three gaps across the screen
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) eatImageView
				.getLayoutParams();
		// Example: with a 1080 px screen and a 30 px offset, (1080 - 90) / 2 = 495 px for each
		// side of every square tile.
		int width = Util.getScreenWidth(this);
		int offset = mResources.getDimensionPixelOffset(R.dimen.dimen10);
		width = ((width - offset * 3) / 2);
		Logger.d("width/offset-->" + width + "/" + offset);
		// The LayoutParams object is changed in place, and requestLayout makes the view measure
		// again with the new size.
		layoutParams.height = width;
		layoutParams.width = width;
		eatImageView.requestLayout();

		layoutParams = (RelativeLayout.LayoutParams) eatingTextView
				.getLayoutParams();
		layoutParams.height = width;
		layoutParams.width = width;
		eatingTextView.requestLayout();

		layoutParams = (RelativeLayout.LayoutParams) livingImageView
				.getLayoutParams();
		layoutParams.height = width;
		layoutParams.width = width;
		livingImageView.requestLayout();

		layoutParams = (RelativeLayout.LayoutParams) livingTextView
				.getLayoutParams();
		layoutParams.height = width;
		layoutParams.width = width;
		livingTextView.requestLayout();

		layoutParams = (RelativeLayout.LayoutParams) behaviourImageView
				.getLayoutParams();
		layoutParams.height = width;
		layoutParams.width = width;
		behaviourImageView.requestLayout();

		layoutParams = (RelativeLayout.LayoutParams) behaviourTextView
				.getLayoutParams();
		layoutParams.height = width;
		layoutParams.width = width;
		behaviourTextView.requestLayout();

		layoutParams = (RelativeLayout.LayoutParams) travelImageView
				.getLayoutParams();
		layoutParams.height = width;
		layoutParams.width = width;
		travelImageView.requestLayout();

		layoutParams = (RelativeLayout.LayoutParams) travelTextView
				.getLayoutParams();
		layoutParams.height = width;
		layoutParams.width = width;
		travelTextView.requestLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.d("PublishServiceActivity-->onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Logger.d("PublishServiceActivity-->onDestroy");
		// Dismissing the popup on destroy keeps it from staying attached to the finished
		// activity's window; the field is then cleared.
		if (cityPopupWindow != null) {
			cityPopupWindow.dismiss();
			cityPopupWindow = null;
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The add button falls through to the eating text case, so both open the create screen
			// for the eating category.
			switch (view.getId()) {
			case R.id.publish_service_back_imageview:
				PublishServiceActivity.this.finish();
				break;
			case R.id.publish_service_add_imageview:
			case R.id.publish_service_eating_textview:
				startActivityHandler(getString(R.string.eating));
				break;
			case R.id.publish_service_eating_imageview:
				startActivityHandler(eatList);
				break;
			case R.id.publish_service_living_imageview:
				startActivityHandler(liveList);
				break;
			case R.id.publish_service_living_textview:
				startActivityHandler(getString(R.string.living));
				break;
			case R.id.publish_service_behaviour_imageview:
				startActivityHandler(behaviourList);
				break;
			case R.id.publish_service_behaviour_textview:
				startActivityHandler(getString(R.string.behaviour));
				break;
			case R.id.publish_service_travel_imageview:
				startActivityHandler(travelList);
				break;
			case R.id.publish_service_travel_textview:
				startActivityHandler(getString(R.string.travel));
				break;
			case R.id.publish_service_city_textview:
				// The label toggles the popup; before it is shown, the popup takes the label's
				// width and reloads the current list, so cities added in onActivityResult appear.
				if (cityPopupWindow.isShowing()) {
					cityPopupWindow.dismiss();
				} else {
					cityPopupWindow.setWidth(cityTextView.getWidth());
					cityPopupWindow.refreshData(cityModelList);
					cityPopupWindow.showAsDropDown(cityTextView, 0, 5);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends the form fields from getParams as a POST body; executeRequest comes from BaseActivity,
	 * and the reply goes to the listener below.
	 */
	private void requestFeatureConditionsServeList() {
		LoadingStringRequest loadingStringRequest = new LoadingStringRequest(
				Request.Method.POST,
				"http://www.travel-service.example/api/feature/ConditionsServeList/",
				responseFeatureConditionsServeList(), errorListener(), this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// The current uid and cityId are read each time the body is built, so each request
				// uses the latest selection; servicetypeid is always sent empty.
				map.put("uid", String.valueOf(uid));
				map.put("cityid", cityId);
				map.put("servicetypeid", "");
				return map;
			}
		};
		executeRequest(loadingStringRequest);
	}

	/**
	 * Status 0 carries data, 1 carries a server error message that is shown as a toast, and 2
	 * shows the not-logged-in text; any other status is ignored.
	 */
	private Response.Listener<String> responseFeatureConditionsServeList() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						JSONObject data = jsonObject.getJSONObject("data");
						String featureServe = data.getString("FeatureServes");
						// org.json's getString returns the text "null" for a JSON null, so that
						// case counts as no services: the tiles reset, and the city list stays as
						// it was.
						if (featureServe.equals("null")) {
							Logger.d("CopyReservationServiceActivity-featureServe->"
									+ featureServe);
							featureServeModels = new FeatureServeModel[0];
							updateServiceView();
							break;
						}
						// the city list is only loaded while no city is selected
						JSONArray featureServeCity = null;
						if (TextUtils.isEmpty(cityId)) {
							featureServeCity = data
									.getJSONArray("FeatureServeCity");
						}
						JSONArray featureServes = data
								.getJSONArray("FeatureServes");

						// Jackson maps each JSON array onto a model array; if mapping fails, the
						// exception is only printed and the tiles keep their previous state.
						ObjectMapper mapper = new ObjectMapper();
						FeatureServeCityModel[] featureServeCityModels = null;
						try {
							if (featureServeCity != null
									&& featureServeCity.length() > 0) {
								featureServeCityModels = mapper.readValue(
										featureServeCity.toString(),
										FeatureServeCityModel[].class);
							}
							if (featureServes != null
									&& featureServes.length() > 0) {
								featureServeModels = mapper.readValue(
										featureServes.toString(),
										FeatureServeModel[].class);
							} else {
								featureServeModels = new FeatureServeModel[0];
							}
							if (featureServeCityModels != null
									&& featureServeCityModels.length > 0) {
								// The list is rebuilt only when the response holds at least one
								// city, and cleared first so repeated responses don't duplicate
								// entries.
								cityModelList.clear();
								int len = featureServeCityModels.length;
								for (int i = 0; i < len; i++) {
									FeatureServeCityModel model = featureServeCityModels[i];
									// Cities without a name are skipped, so the popup never shows
									// an empty row.
									if (!TextUtils.isEmpty(model.getCity_name())) {
										CityModel cityModel = new CityModel();
										cityModel.setCityId(model
												.getService_city_id());
										cityModel.setCityName(model
												.getCity_name());
										cityModelList.add(cityModel);
									}
								}

								// The first city becomes the default selection, but no new request
								// is sent, so the services shown came from the request that had an
								// empty cityid.
								if (TextUtils.isEmpty(cityId) && !cityModelList.isEmpty()) {
									cityTextView.setText(cityModelList.get(0)
											.getCityName());
									cityId = String.valueOf(cityModelList
											.get(0).getCityId());
								}
								cityPopupWindow.refreshData(cityModelList);
							}
							// An empty FeatureServes array still reaches updateServiceView,
							// which resets the tiles to their defaults.
							updateServiceView();
						} catch (JsonParseException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					case 1:
						JSONObject error = jsonObject.getJSONObject("error");
						String msg = error.getString("msg");
						Util.toastMessage(PublishServiceActivity.this, msg,
								Toast.LENGTH_SHORT);
						break;
					case 2:
						Util.toastMessage(PublishServiceActivity.this,
								getString(R.string.not_logged),
								Toast.LENGTH_SHORT);
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					// A reply that is not JSON, or lacks a key read by the status 0, 1 or 2
					// branches, is only printed, leaving the screen unchanged.
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Resets all four tiles to the default image, sorts featureServeModels into the lists by type
	 * id, then sets each tile's text visibility and image from its list; models with other ids are
	 * dropped.
	 */
	private void updateServiceView() {
		eatList.clear();
		liveList.clear();
		behaviourList.clear();
		travelList.clear();

		eatImageView.setImageResource(R.drawable.default400);
		livingImageView.setImageResource(R.drawable.default400);
		behaviourImageView.setImageResource(R.drawable.default400);
		travelImageView.setImageResource(R.drawable.default400);

		// service type ids: 1 eating, 2 living, 3 behaviour, 4 travel
		int len = featureServeModels.length;
		for (int i = 0; i < len; i++) {
			FeatureServeModel model = featureServeModels[i];
			// Each model must have a non-null service type. Example: type ids 1, 1 and 4 give
			// eatList two entries and travelList one, while living and behaviour stay empty.
			if (model.getServiceType().getId() == 1) {
				eatList.add(model);
			} else if (model.getServiceType().getId() == 2) {
				liveList.add(model);
			} else if (model.getServiceType().getId() == 3) {
				behaviourList.add(model);
			} else if (model.getServiceType().getId() == 4) {
				travelList.add(model);
			}
		}

		len = eatList.size();
		if (len > 0) {
			// INVISIBLE rather than GONE keeps the text view's space in the layout; the text shows
			// only over an empty category.
			eatingTextView.setVisibility(View.INVISIBLE);
		} else {
			eatingTextView.setVisibility(View.VISIBLE);
		}
		// Loads the first photo of the first model that has any photos and stops there; if no
		// model has photos, the default drawable set above remains.
		for (int i = 0; i < len; i++) {
			FeatureServeModel model = eatList.get(i);
			String[] serves = model.getPhotos();
			if (serves != null && serves.length > 0) {
				String url = serves[0];
				ImageLoader.getInstance().displayImage(url, eatImageView,
						MainApplication.defaultOptions);
				break;
			}
		}

		len = liveList.size();
		if (len > 0) {
			livingTextView.setVisibility(View.INVISIBLE);
		} else {
			livingTextView.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < len; i++) {
			FeatureServeModel model = liveList.get(i);
			String[] serves = model.getPhotos();
			if (serves != null && serves.length > 0) {
				String url = serves[0];
				ImageLoader.getInstance().displayImage(url, livingImageView,
						MainApplication.defaultOptions);
				break;
			}
		}

		len = behaviourList.size();
		if (len > 0) {
			behaviourTextView.setVisibility(View.INVISIBLE);
		} else {
			behaviourTextView.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < len; i++) {
			FeatureServeModel model = behaviourList.get(i);
			String[] serves = model.getPhotos();
			if (serves != null && serves.length > 0) {
				String url = serves[0];
				ImageLoader.getInstance().displayImage(url, behaviourImageView,
						MainApplication.defaultOptions);
				break;
			}
		}

		len = travelList.size();
		if (len > 0) {
			travelTextView.setVisibility(View.INVISIBLE);
		} else {
			travelTextView.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < len; i++) {
			FeatureServeModel model = travelList.get(i);
			String[] serves = model.getPhotos();
			if (serves != null && serves.length > 0) {
				String url = serves[0];
				ImageLoader.getInstance().displayImage(url, travelImageView,
						MainApplication.defaultOptions);
				break;
			}
		}
	}

	/**
	 * Starts the create screen with the category label, the current cityId (possibly still empty)
	 * and the displayed city name, using request code 278.
	 */
	private void startActivityHandler(String type) {
		Intent intent = new Intent(this, CreateServiceActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("cityId", cityId);
		intent.putExtra("cityName", cityTextView.getText().toString());
		startActivityForResult(intent, 278);
	}

	/**
	 * Does nothing for an empty list, so tapping the image of an empty tile has no effect;
	 * otherwise it opens the list view with request code 279.
	 */
	private void startActivityHandler(List<FeatureServeModel> featureServes) {
		if (featureServes.size() > 0) {
			Intent intent = new Intent(this, ServiceListActivity.class);
			intent.putExtra("viewType", 1);
			// The cast works because each list field is created as an ArrayList, which is
			// Serializable.
			intent.putExtra("featureServes", (Serializable) featureServes);
			startActivityForResult(intent, 279);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both request codes are handled alike: any RESULT_OK sends the request again, even when
		// no data came back, in which case the previous city is kept.
		switch (requestCode) {
		case 278:
		case 279:
			Logger.d("PublishServiceActivity-->request_code_create_service_activity");
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// The child screen's returned city replaces the selection and the label text;
					// the id string is parsed as an integer only when the city has to be added to
					// the list.
					cityId = data.getStringExtra("cityId");
					String cityName = data.getStringExtra("cityName");
					cityTextView.setText(cityName);
					Logger.d("PublishServiceActivity-->" + cityName + "/"
							+ cityId);

					// true while the returned city is not yet in the list
					boolean hasCity = true;
					int len = cityModelList.size();
					for (int i = 0; i < len; i++) {
						// Matching is by city name, not id, and the loop keeps scanning after a
						// match.
						if (cityModelList.get(i).getCityName().equals(cityName)) {
							hasCity = false;
						}
					}

					if (hasCity) {
						CityModel cityModel = new CityModel();
						cityModel.setCityId(Integer.valueOf(cityId));
						cityModel.setCityName(cityName);
						cityModelList.add(cityModel);
					}
				}
				requestFeatureConditionsServeList();
			}
			break;
		default:
			break;
		}
	}

}
