/*
 * Lets the user compose a travel note with a title, body text, an optional map-derived location
 * and photos, then posts it as a multipart upload. Photo state lives in the statically imported
 * drr (paths), bmp (bitmaps) and max (count of loaded entries) from BitmapUtil, so it outlives
 * this activity and is shared with other screens. loadingPhoto copies new paths from drr into bmp
 * on a background thread under PHOTO_LOCK, then asks mHandler to refresh the grid on the main
 * thread. Location comes from the AMap location manager once the user taps the location text.
 * release sends the fields to the server, and resultHandle reads the reply and returns the created
 * model.
 */
package com.briveno.android;

import static com.briveno.android.utils.BitmapUtil.bmp;
import static com.briveno.android.utils.BitmapUtil.drr;
import static com.briveno.android.utils.BitmapUtil.max;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.LocationSource.OnLocationChangedListener;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.briveno.android.adapters.PhotosAdapter;
import com.briveno.android.helper.FileHelper;
import com.briveno.android.model.TravelTrackModel;
import com.briveno.android.popupwindows.ChoosePicturePopupWindow;
import com.briveno.android.upload.FileUploadAsyncTask;
import com.briveno.android.upload.UpParameter;
import com.briveno.android.upload.UpParameter.ParType;
import com.briveno.android.utils.BitmapUtil;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;
import com.briveno.android.views.CustomGridView;
import com.briveno.android.views.CustomGridView.OnTouchBlankPositionListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * Acts as the map's LocationSource, so the map hands its listener to activate and takes it back
 * through deactivate, and as the AMapLocationListener that receives the fixes.
 */
public class ReleaseNotesActivity extends BaseActivity implements
		LocationSource, AMapLocationListener {

	@InjectView(R.id.release_notes_mapview)
	private MapView mapView;
	/**
	 * Stays null until the first tap on the location text runs init, so the map is configured only
	 * once.
	 */
	private AMap aMap;

	@InjectView(R.id.release_notes_rootview_lin)
	private LinearLayout rootView;
	@InjectView(R.id.release_notes_content_container_lin)
	private LinearLayout containerLayout;
	@InjectView(R.id.release_notes_photos_gridview)
	private CustomGridView photosGirdView;
	@InjectView(R.id.release_notes_travel_content_edittext)
	private EditText travelsEditText;
	@InjectView(R.id.release_notes_travelogue_title_edittext)
	private EditText travelsTitleEditText;
	@InjectView(R.id.release_notes_location_textview)
	private TextView locationTextView;
	@InjectView(R.id.release_notes_back_imageview)
	private ImageView backImageView;
	@InjectView(R.id.release_notes_publish_textview)
	private TextView publishTextView;
	@InjectView(R.id.release_notes_delete_location_imageview)
	private ImageView deleteLocationView;

	/**
	 * Kept so onStop can cancel an upload that is still running.
	 */
	private FileUploadAsyncTask mFileUploadTask;
	private float latitude = 0; // 纬度
	private float longitude = 0; // 经度
	/**
	 * Holds the address text sent as lnglataddress, or an empty string once the user removes the
	 * location.
	 */
	private String location = "";
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	private ChoosePicturePopupWindow choosePicturePopupWindow;
	/**
	 * Set by photograph just before the camera starts and read back in onActivityResult, because
	 * the camera result does not carry the file path.
	 */
	private String imagePath = "";
	private PhotosAdapter mAdapter; // 照片集合
	/**
	 * Becomes true after the user deletes the location, which lets the next tap on the location
	 * text request updates again on the existing manager.
	 */
	private boolean isShowLocation = false;
	private boolean updatePoint = false;

	private TravelTrackModel travelTrackModel;

	/**
	 * Static, so every instance of this activity serialises on the same lock when changing the
	 * shared static lists.
	 */
	private static final Object PHOTO_LOCK = new Object();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.release_notes_view_lin);
		// The same pixel offset is passed as both adapter arguments.
		int offset = mResources.getDimensionPixelOffset(R.dimen.dimen10);
		Logger.d("offset-->" + offset);
		photosGirdView.setSelector(new ColorDrawable(0));
		mAdapter = new PhotosAdapter(this, (int) offset, (int) offset);
		photosGirdView.setAdapter(mAdapter);
		photosGirdView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the cell at index bmp.size(), one past the last loaded bitmap, opens the
				// picture chooser; taps on photo cells do nothing here. With three photos loaded,
				// position 3 opens it.
				if (position == bmp.size()) {

					if (choosePicturePopupWindow == null) {
						choosePicturePopupWindow = new ChoosePicturePopupWindow(
								ReleaseNotesActivity.this);

						choosePicturePopupWindow
								.setCallBack(new ChoosePicturePopupWindow.IChoosePictureCallBack() {

									@Override
									public void selectPicture() {
										Intent intent = new Intent(
												ReleaseNotesActivity.this,
												AlbumSelectionActivity.class);
										intent.putExtra("extra_activity_sign",
												"ReleaseNotesActivity");
										// Request code 262 has no case in onActivityResult; photos
										// picked this way reach drr by another route and are
										// loaded when onRestart calls loadingPhoto.
										startActivityForResult(intent, 262);
									}

									@Override
									public void photograph() {
										ReleaseNotesActivity.this.photograph();
									}
								});
					}

					choosePicturePopupWindow.showAtLocation(rootView,
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});
		mAdapter.setOnCallBack(new PhotosAdapter.IDeletePhotoPopupWindowCallBack() {

			@Override
			public void deletePhoto(int position) {
				// Deleting a photo in the adapter removes it from the shared lists and reloads the
				// grid.
				updateDate(position);
			}
		});
		photosGirdView
				.setOnTouchBlankPositionListener(new OnTouchBlankPositionListener() {

					@Override
					public boolean onTouchBlankPosition() {
						Logger.d("ReleaseNotesActivity-0->release_notes_rootview_lin");
						// getCurrentFocus() is null when no view has focus, so the keyboard is
						// only hidden when a focused view exists.
						View focusView = getCurrentFocus();
						if (focusView != null) {
							inputMethodManager.hideSoftInputFromWindow(
									focusView.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
						return false;
					}
				});

		// MapView needs each lifecycle call passed through, so onCreate, onResume, onPause,
		// onSaveInstanceState and onDestroy all forward to it.
		mapView.onCreate(savedInstanceState);

		containerLayout.setOnClickListener(onClickListener);
		backImageView.setOnClickListener(onClickListener);
		publishTextView.setOnClickListener(onClickListener);
		locationTextView.setOnClickListener(onClickListener);
		deleteLocationView.setOnClickListener(onClickListener);

	}

	/**
	 * Runs from the location-text tap; a second call does nothing because aMap is already set.
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	private void setUpMap() {
	
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));
		myLocationStyle.strokeColor(Color.BLACK);
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
		myLocationStyle.strokeWidth(1.0f);
		aMap.setMyLocationStyle(myLocationStyle);
		// Registering this activity as the location source is what routes the map's listener into
		// activate.
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location updates and releases the manager while the screen is paused;
		// mAMapLocationManager becomes null as a result.
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (choosePicturePopupWindow != null) {
			choosePicturePopupWindow.dismiss();
			choosePicturePopupWindow = null;
		}
		mapView.onDestroy();
		// Drops any pending refresh message so handleMessage cannot touch the adapter after
		// destruction.
		mHandler.removeCallbacksAndMessages(null);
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
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes that arrive after deactivate cleared mListener are ignored, as are null fixes.
		if (mListener != null && amapLocation != null) {
			mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
			Logger.d("ReleaseNotesActivity-->" + amapLocation);
			// Coordinates are stored even when no address description comes back, so a publish
			// without an address can still carry them.
			latitude = (float) amapLocation.getLatitude();
			longitude = (float) amapLocation.getLongitude();
			Bundle locBundle = amapLocation.getExtras();
			String desc = "";
			if (locBundle != null) {
				desc = locBundle.getString("desc");
			}
			// An empty or missing desc shows a fallback message and keeps updates running; the
			// first fix with a description stops updates and reveals the delete-location button.
			if (TextUtils.isEmpty(desc)) {
				location = getString(R.string.unable_to_properly_access_location);
			} else {
				location = desc;
				if (deleteLocationView.getVisibility() == View.GONE) {
					deleteLocationView.setVisibility(View.VISIBLE);
				}
				mAMapLocationManager.removeUpdates(this);
			}
			locationTextView.setText(location);
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		// Creates the manager only once, so repeat activations only swap the listener.
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// Network-based updates with -1 as the time argument and 10 as the distance argument,
			// delivered to this activity's onLocationChanged.
			mAMapLocationManager.requestLocationUpdates(
					LocationProviderProxy.AMapNetwork, -1, 10, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Clears the listener first so any fix that still arrives is dropped by onLocationChanged.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	// 把流转换成字符串。
	public String getResultStr(InputStream inputStream) {
		// Reads the stream one UTF-8 decoded character at a time into a buffer; on an encoding or
		// I/O error the text read so far is returned.
		int ch;
		StringBuffer result = new StringBuffer();
		try {
			InputStreamReader isr = new InputStreamReader(inputStream, "utf-8");
			BufferedReader br = new BufferedReader(isr);
			while ((ch = isr.read()) != -1)
				result.append((char) ch);

			br.close();
			isr.close();
			inputStream.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result.toString();
	}

	public void loadingPhoto() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Copies every path in drr from index max onward into bmp, so max is the count of
				// paths already loaded and must never exceed drr.size(). This runs off the main
				// thread and holds PHOTO_LOCK while it touches the shared lists.
				synchronized (PHOTO_LOCK) {
					while (max != drr.size()) {
						String path = drr.get(max);
						Bitmap bm = BitmapUtil.revitionImageSize(path);
						bmp.add(bm);
						// The saved copy's name is the base name between the last slash and the
						// last dot, so the path /a/b/IMG_7.png is saved as IMG_7 in the app images
						// directory, which release later rebuilds as IMG_7.jpg.
						String newStr = path.substring(path.lastIndexOf("/") + 1,
								path.lastIndexOf("."));
						FileHelper.saveBitmap(bm, mContext
								.getExternalFilesDir(FileHelper.IMAGES_DIR)
								.getAbsolutePath(), "" + newStr);
						max++;
					}
				}
				// Sent after the lock is released so the adapter refresh runs on the main thread
				// with the lists settled.
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		}).start();
	}

	Handler mHandler = new Handler() {
		// Created on the main thread, so handleMessage runs there; what 1 is the only message that
		// refreshes the grid.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Overloads the inherited getString(int), so the calls with R.string ids elsewhere still
	 * resolve to resource lookups; this one returns an empty string for null and null otherwise.
	 */
	public String getString(String s) {
		if (s == null)
			return "";
		for (int i = s.length() - 1; i > 0; i--) {
			s.charAt(i);
		}
		return null;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to this screen loads any paths appended to drr while the user was away,
		// starting at the current max.
		loadingPhoto();
	}

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.release_notes_back_imageview:
				// Going back discards the draft: saved copies are deleted and the shared lists and
				// counter reset, so the next visit starts empty.
				FileHelper.deleteDir(mContext
						.getExternalFilesDir(FileHelper.IMAGES_DIR));
				bmp.clear();
				drr.clear();
				max = 0;
				finish();
				break;
			case R.id.release_notes_publish_textview:
				// Title is checked before content, so an empty title is reported even when both
				// are empty, and nothing is sent.
				if (TextUtils.isEmpty(travelsTitleEditText.getText())) {
					Util.toastMessage(ReleaseNotesActivity.this,
							getString(R.string.write_thoughts_title_not_null),
							Toast.LENGTH_SHORT);
					return;
				}
				if (TextUtils.isEmpty(travelsEditText.getText())) {
					Util.toastMessage(ReleaseNotesActivity.this,
							getString(R.string.write_thoughts_not_null),
							Toast.LENGTH_SHORT);
					return;
				}
				release();
				break;
			case R.id.release_notes_content_container_lin:
				Logger.d("ReleaseNotesActivity-->release_notes_content_container_lin");
				inputMethodManager.hideSoftInputFromWindow(
						travelsTitleEditText.getWindowToken(), 0);
				break;
			case R.id.release_notes_location_textview:
				// The first tap sets up the map, which starts locating; after a delete, a tap
				// restarts updates on the existing manager; any other tap does nothing.
				if (mAMapLocationManager == null) {
					init();
					locationTextView.setText(getString(R.string.location));
				} else if (isShowLocation) {
					isShowLocation = false;
					mAMapLocationManager.requestLocationUpdates(
							LocationProviderProxy.AMapNetwork, -1, 10,
							ReleaseNotesActivity.this);
					locationTextView.setText(getString(R.string.location));
				}
				break;
			case R.id.release_notes_delete_location_imageview:
				// Clearing location means the upload sends an empty address, and latitude and
				// longitude go back to their initial values.
				isShowLocation = true;
				location = "";
				latitude = 0;
				longitude = 0;
				if (deleteLocationView.getVisibility() == View.VISIBLE)
					deleteLocationView.setVisibility(View.GONE);
				locationTextView.setText(getString(R.string.insert_location));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 拍照调用相机
	 */
	private void photograph() {
		/*
		 * 这里将时间转换成字符串
		 */
		File file = new File(mContext
				.getExternalFilesDir(FileHelper.IMAGES_DIR), String
				.valueOf(System.currentTimeMillis()) + ".jpg");
		// The file is named after the current time in milliseconds inside the app images
		// directory, the same directory release uploads from.
		imagePath = file.getPath();
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the picture to this file rather than returning a
		// thumbnail.
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra("orientation", 0);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, 259);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d("ReleaseNotesActivity-requestCode->" + requestCode);
		Logger.d("ReleaseNotesActivity-resultCode->" + resultCode);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 259:
				// A camera photo is added only while fewer than nine are loaded; with max at 9 the
				// shot is left out of drr and the grid.
				if (max < 9 && resultCode == RESULT_OK) {
					drr.add(imagePath);
					loadingPhoto();
				}
				break;
			default:
				break;
			}
		}
	}

	private void resultHandle(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Status 0 is success, 1 carries an error message, 2 means not logged in; any other
			// status is ignored.
			int status = jsonObject.getInt("status");
			switch (status) {
			case 0:
				// The traveltrack object is mapped into TravelTrackModel with Jackson and returned
				// to the caller through the result intent.
				JSONObject data = jsonObject.getJSONObject("data");
				JSONObject traveltrack = data.getJSONObject("traveltrack");
				try {
					ObjectMapper mapper = new ObjectMapper();

					travelTrackModel = mapper.readValue(traveltrack.toString(),
							TravelTrackModel.class);
					Util.toastMessage(ReleaseNotesActivity.this,
							getString(R.string.publish_success),
							Toast.LENGTH_SHORT);

					// The shared photo state and saved copies are cleared only after the reply
					// parsed, so a failed parse keeps the draft intact.
					bmp.clear();
					drr.clear();
					max = 0;
					FileHelper.deleteDir(mContext
							.getExternalFilesDir(FileHelper.IMAGES_DIR));
					Intent intent = new Intent();
					intent.putExtra("travelTrackModel", travelTrackModel);
					setResult(RESULT_OK, intent);
					finish();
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
				Util.toastMessage(ReleaseNotesActivity.this, msg,
						Toast.LENGTH_SHORT);
				break;
			case 2:
				Util.toastMessage(ReleaseNotesActivity.this,
						getString(R.string.not_logged), Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void release() {
		// Parameters go out in this order: title, content, longitude, latitude, address, then one
		// photos entry per path in drr.
		List<UpParameter> parameters = new ArrayList<UpParameter>();

		UpParameter parameter = new UpParameter();
		parameter.name = "title";
		parameter.data = travelsTitleEditText.getText().toString();
		parameters.add(parameter);

		parameter = new UpParameter();
		parameter.name = "content";
		parameter.data = travelsEditText.getText().toString();
		parameters.add(parameter);

		parameter = new UpParameter();
		parameter.name = "longitude";
		// Longitude and latitude are sent as floats and stay 0 when no fix was taken or the
		// location was removed.
		parameter.data = longitude;
		parameters.add(parameter);

		parameter = new UpParameter();
		parameter.name = "latitude";
		parameter.data = latitude;
		parameters.add(parameter);

		parameter = new UpParameter();
		parameter.name = "lnglataddress";
		parameter.data = location;
		parameters.add(parameter);

		// Uses drr.size() rather than max, so a path queued but not yet copied by loadingPhoto is
		// still listed.
		int len = drr.size();
		Logger.d("parameter-len->" + len);
		for (int index = 0; index < len; index++) {
			String item = drr.get(index);
			// Rebuilds the path of the copy saved by loadingPhoto from the same base name plus a
			// .jpg suffix, rather than sending the original file.
			String temp = item.substring(item.lastIndexOf("/") + 1,
					item.lastIndexOf("."));
			parameter = new UpParameter();
			parameter.name = "photos";
			parameter.type = ParType.File;
			parameter.data = mContext.getExternalFilesDir(FileHelper.IMAGES_DIR).getAbsoluteFile()
					+ "/" + temp + ".jpg";
			Logger.d("parameter-->" + parameter.data);
			// The size is only logged.
			double d = FileHelper.getFileOrFilesSize(
					parameter.data.toString(), 2);
			Logger.d("parameter-d->" + d);
			parameters.add(parameter);
		}

		// The session cookie from the application object goes with the request so the server can
		// tell who is posting.
		mFileUploadTask = new FileUploadAsyncTask(this, parameters,
				application.getCookie());
		mFileUploadTask
				.execute("https://www.travel-notes.example/api/track/post");
		mFileUploadTask
				.setListener(new FileUploadAsyncTask.OnGetResultListener() {

					@Override
					public void onGetResult(String result) {
						resultHandle(result);
					}
				});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen cancels an upload in progress, so its result never reaches
		// resultHandle.
		if (mFileUploadTask != null)
			mFileUploadTask.cancel(true);
	}

	/**
	 * 删除指定照片
	 */
	private void updateDate(int currPhotoIndex) {
		synchronized (PHOTO_LOCK) {
			// Removing the only photo resets everything and deletes the saved copies, whatever the
			// index; otherwise the entry at the index leaves both lists and max drops by one,
			// keeping it equal to bmp.size().
			if (max == 1) {
				bmp.clear();
				drr.clear();
				max = 0;
				FileHelper.deleteDir(mContext
						.getExternalFilesDir(FileHelper.IMAGES_DIR));
			} else {
				// 将此照片删除
				bmp.remove(currPhotoIndex);
				drr.remove(currPhotoIndex);
				max--;
			}
		}
		// Reloads after the lock is released to pick up any remaining unloaded paths and refresh
		// the grid.
		loadingPhoto();
	}

}
