/*
 * Screen for publishing a new service or editing an existing one. It edits a theme, a city, a
 * type, a price, an explanation and a set of photos, and sends them to the server as a multipart
 * upload. Edit mode applies when the intent carries a featureServeModel; its photos that are
 * already on the server are held in mPhotoList and mPhotoIdList. Photos added here are held in the
 * static lists of BitmapUtil: drr has the file paths and bmp has the decoded bitmaps.
 * BitmapUtil.max counts server and local photos together. A camera result is queued in drr and
 * decoded on a background thread, and the grid is then refreshed through mHandler.
 */
package com.briveno.android;

import static com.briveno.android.utils.BitmapUtil.bmp;
import static com.briveno.android.utils.BitmapUtil.drr;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.LoadingStringRequest;
import com.android.volley.toolbox.StringRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.briveno.android.adapters.PhotosAdapter;
import com.briveno.android.adapters.PhotosAdapter.IDeletePhotoPopupWindowCallBack;
import com.briveno.android.alertdialog.CustomAlertDialog;
import com.briveno.android.helper.FileHelper;
import com.briveno.android.model.CityModel;
import com.briveno.android.model.FeatureServeModel;
import com.briveno.android.popupwindows.ChoosePicturePopupWindow;
import com.briveno.android.popupwindows.ChoosePicturePopupWindow.IChoosePictureCallBack;
import com.briveno.android.popupwindows.SearchCityPopupWindow;
import com.briveno.android.popupwindows.SearchCityPopupWindow.ICallBack;
import com.briveno.android.popupwindows.SpinnerPopupWindow;
import com.briveno.android.popupwindows.SpinnerPopupWindow.IOnItemSelectListener;
import com.briveno.android.upload.FileUploadAsyncTask;
import com.briveno.android.upload.UpParameter;
import com.briveno.android.utils.BitmapUtil;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;
import com.briveno.android.views.CustomGridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * Every exit path that ends the screen empties the shared BitmapUtil state and deletes the image
 * directory: back, and a successful submit. This matters because bmp, drr and max are static and
 * outlive the activity.
 */
public class CreateServiceActivity extends BaseActivity {
	@InjectView(R.id.create_service_rootview)
	private RelativeLayout rootView;
	@InjectView(R.id.create_service_back_imageview)
	private ImageView backImageView;
	@InjectView(R.id.create_service_type_textview)
	private TextView serviceTypeTextView;
	@InjectView(R.id.create_service_submit_textview)
	private TextView submitTextView;
	@InjectView(R.id.create_service_theme_edittext)
	private EditText themeEditText;
	@InjectView(R.id.publish_service_service_city_edittext)
	private EditText cityEditText;
	@InjectView(R.id.create_service_type_content_textview)
	private TextView typeTextView;
	@InjectView(R.id.create_service_price_edittext)
	private EditText priceEditText;
	@InjectView(R.id.create_service_explain_edittext)
	private EditText explainEditText;
	@InjectView(R.id.create_service_photos_gridview)
	private CustomGridView photosGirdView;
	private ChoosePicturePopupWindow choosePicturePopupWindow;
	private SpinnerPopupWindow mSpinnerPopupWindow;
	private SearchCityPopupWindow cityPopupWindow;
	private PhotosAdapter mAdapter;
	/**
	 * Path of the file the camera was asked to write. It is set in photograph() and read in
	 * onActivityResult.
	 */
	private String imagePath = "";
	/**
	 * Service type id sent to the server, as a string from "1" to "4". It matches the index of the
	 * label in the service_types array plus one.
	 */
	private String serviceType = "1";
	/**
	 * Index into mPhotoList and mPhotoIdList of the server photo whose DELETE request is pending.
	 * It stays -1 until a server photo is chosen for deletion.
	 */
	private int selectedPosition = -1;
	/**
	 * Label of the chosen service type, as shown in typeTextView.
	 */
	private String type = "";
	/**
	 * Name of the city last chosen or received. The city text watcher skips the lookup when the
	 * typed text equals this value.
	 */
	private String original = "";
	private String cityId = "199";
	/**
	 * Parallel lists for server photos: mPhotoIdList holds the ids and mPhotoList holds the photo
	 * strings at the same index. Both stay empty when creating a new service.
	 */
	private List<String> mPhotoIdList;
	private List<String> mPhotoList;
	/**
	 * Set after a server photo is deleted, so that pressing back still returns RESULT_OK to the
	 * caller.
	 */
	private boolean updateSign = false;
	/**
	 * Non-null only in edit mode. That choice selects requestFeatureEdit over requestFeatureCreate
	 * and decides how grid positions map to photos.
	 */
	private FeatureServeModel featureServeModel;
	private FileUploadAsyncTask mFileUploadTask;
	/**
	 * Written and read only by the loadingPhoto thread. It holds the number of local photos
	 * already decoded.
	 */
	private int temp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard closed when the screen opens, even though it starts with edit fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.create_service_view_lin);
		Intent intent = getIntent();
		final List<String> types = new ArrayList<String>();
		String[] datas = getResources().getStringArray(R.array.service_types);
		for (int i = 0, len = datas.length; i < len; i++) {
			types.add(datas[i]);
		}
		// Defaults to the first label. serviceType keeps its default "1" unless a later branch
		// changes it.
		type = types.get(0);
		int offset = mResources.getDimensionPixelOffset(R.dimen.dimen20);
		Logger.d("offset-->" + offset);
		photosGirdView.setSelector(new ColorDrawable(0));
		// The same offset is passed twice, so the photo cells get equal spacing in both
		// directions.
		mAdapter = new PhotosAdapter(this, offset, offset);
		photosGirdView.setAdapter(mAdapter);
		mPhotoIdList = new ArrayList<String>();
		mPhotoList = new ArrayList<String>();
		if (intent.hasExtra("featureServeModel")) {
			featureServeModel = (FeatureServeModel) intent.getSerializableExtra("featureServeModel");
		}
		if (featureServeModel != null) {
			Logger.d("featureServeModel-->" + featureServeModel);
			// Maps the model's type id to a label: id 1 gives types.get(0) and id 4 gives
			// types.get(3). Any other id leaves the first label, but serviceType still takes the
			// raw id.
			int temp = featureServeModel.getServiceType().getId();
			if (temp == 1) {
				type = types.get(0);
			} else if (temp == 2) {
				type = types.get(1);
			} else if (temp == 3) {
				type = types.get(2);
			} else if (temp == 4) {
				type = types.get(3);
			}
			serviceType = String.valueOf(temp);
			CityModel cityModel = featureServeModel.getServiceCity();
			if (cityModel != null) {
				cityId = String.valueOf(cityModel.getCityId());
				original = cityModel.getCityName();
			}
			Logger.d("cityId/serviceType/original-->" + cityId + "/" + serviceType + "/" + original);
			serviceTypeTextView.setText(getString(R.string.modify_service));
			themeEditText.setText(featureServeModel.getName());
			typeTextView.setText(type);
			priceEditText.setText(String.valueOf(featureServeModel.getServeCharge()));
			explainEditText.setText(featureServeModel.getContent());
			int[] photoIds = featureServeModel.getPhotoIds();
			if (photoIds != null && photoIds.length > 0) {
				for (int i = 0; i < photoIds.length; i++) {
					mPhotoIdList.add(String.valueOf(photoIds[i]));
				}
			}
			String[] photos = featureServeModel.getPhotos();
			if (photos != null && photos.length > 0) {
				mPhotoList = new ArrayList<String>(Arrays.asList(photos));
			}
			// Server photos are added to BitmapUtil.max. With 3 server photos and max at 0, max
			// becomes 3, so local photos are counted after them.
			if (mPhotoList.size() > 0) {
				BitmapUtil.max += mPhotoList.size();
				mAdapter.setPhotos(mPhotoList);
			}
		} else {
			// Create mode. The type, city id and city name may be passed in by the caller. Without
			// them, the field defaults stay.
			if (intent.hasExtra("type")) {
				type = intent.getStringExtra("type");
			}
			if (intent.hasExtra("cityId")) {
				cityId = intent.getStringExtra("cityId");
			}
			if (intent.hasExtra("cityName")) {
				original = intent.getStringExtra("cityName");
			}
			Logger.d("CreateServiceActivity-->" + original + "/" + cityId);
			// Turns the label back into its id. A label that matches none of the first four
			// entries leaves serviceType at "1".
			if (type.equals(types.get(0))) {
				serviceType = "1";
			} else if (type.equals(types.get(1))) {
				serviceType = "2";
			} else if (type.equals(types.get(2))) {
				serviceType = "3";
			} else if (type.equals(types.get(3))) {
				serviceType = "4";
			}
		}
		typeTextView.setText(type);
		cityEditText.setText(original);
		Logger.d("CreateServiceActivity-type->" + type);
		mSpinnerPopupWindow = new SpinnerPopupWindow(this);
		mSpinnerPopupWindow.refreshData(types);
		// Choosing from the spinner updates both the shown label and serviceType. The mapping is
		// the same one used for the intent label.
		mSpinnerPopupWindow.setItemListener(new IOnItemSelectListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				String value = (String) adapterView.getItemAtPosition(position);
				typeTextView.setText(value);
				if (value.equals(types.get(0))) {
					serviceType = "1";
				} else if (value.equals(types.get(1))) {
					serviceType = "2";
				} else if (value.equals(types.get(2))) {
					serviceType = "3";
				} else if (value.equals(types.get(3))) {
					serviceType = "4";
				}
				Logger.d("value-->" + value + "/" + serviceType);
			}
		});
		cityEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int start, int before, int count) {
				// A lookup is sent only when the text is non-empty and differs from original.
				// Setting the field to a chosen city therefore does not trigger a second search.
				if (cs.length() != 0 && !cs.equals("")) {
					if (!original.equals(cs.toString())) {
						final String content = cs.toString();
						Logger.d("content-02->" + content);
						requestCitys(Uri.encode(content));
					}
				} else {
					// An emptied field closes the city popup after a 200 ms delay. Nothing happens
					// if the popup was never created.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (cityPopupWindow != null) {
								cityPopupWindow.dismiss();
							}
						}
					}, 200);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		photosGirdView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the position equal to BitmapUtil.max opens the picture chooser. With 2
				// photos counted, only position 2 reacts; taps on positions 0 and 1 do nothing
				// here.
				if (position == BitmapUtil.max) {
					if (choosePicturePopupWindow == null) {
						choosePicturePopupWindow = new ChoosePicturePopupWindow(CreateServiceActivity.this);
						choosePicturePopupWindow.setCallBack(new IChoosePictureCallBack() {
							@Override
							public void selectPicture() {
								Intent intent = new Intent(CreateServiceActivity.this, AlbumSelectionActivity.class);
								intent.putExtra("extra_activity_sign", "CreateServiceActivity");
								// Request code 262 goes to the album screen. onActivityResult acts
								// on code 259 only.
								startActivityForResult(intent, 262);
							}

							@Override
							public void photograph() {
								CreateServiceActivity.this.photograph();
							}
						});
					}
					choosePicturePopupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});
		// A delete tap on a photo cell goes through a confirmation dialog before anything is
		// removed.
		mAdapter.setOnCallBack(new IDeletePhotoPopupWindowCallBack() {
			@Override
			public void deletePhoto(int position) {
				deletePhotoHandler(position);
			}
		});
		photosGirdView.setOnTouchBlankPositionListener(new CustomGridView.OnTouchBlankPositionListener() {
			@Override
			public boolean onTouchBlankPosition() {
				Logger.d("CreateServiceActivity-0->release_notes_rootview_lin");
				inputMethodManager.hideSoftInputFromWindow(photosGirdView.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// Returning false leaves the touch event to the grid's normal handling.
				return false;
			}
		});
		rootView.setOnClickListener(onClickListener);
		backImageView.setOnClickListener(onClickListener);
		typeTextView.setOnClickListener(onClickListener);
		submitTextView.setOnClickListener(onClickListener);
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
	protected void onDestroy() {
		super.onDestroy();
		Logger.d("CreateServiceActivity-->onDestroy");
		// Drops the posted loadingPhoto runnable and any pending refresh message, so neither runs
		// after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		if (choosePicturePopupWindow != null) {
			choosePicturePopupWindow.dismiss();
			choosePicturePopupWindow = null;
		}
		if (mSpinnerPopupWindow != null) {
			mSpinnerPopupWindow.dismiss();
			mSpinnerPopupWindow = null;
		}
		if (cityPopupWindow != null) {
			cityPopupWindow.dismiss();
			cityPopupWindow = null;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Decodes any paths added to drr while another screen was in front, such as the camera,
		// and brings bmp and max up to date. It is posted, because Android delivers the camera's
		// onActivityResult after onRestart, in the same pass.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				loadingPhoto();
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		// Leaving the screen during an upload cancels it, including when the camera is opened on
		// top.
		if (mFileUploadTask != null) {
			mFileUploadTask.cancel(true);
		}
	}

	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.create_service_rootview:
					Logger.d("CreateServiceActivity-rootView->");
					inputMethodManager.hideSoftInputFromWindow(themeEditText.getWindowToken(), 0);
					break;
				case R.id.create_service_back_imageview:
					// Back discards every local photo: the saved copies on disk, the bitmaps, the
					// paths and the count.
					FileHelper.deleteDir(mContext.getExternalFilesDir(FileHelper.IMAGES_DIR));
					bmp.clear();
					drr.clear();
					BitmapUtil.max = 0;
					// The result is set only after a server photo was deleted. Otherwise the
					// caller gets the default result.
					if (updateSign) {
						Intent intent = new Intent();
						intent.putExtra("cityId", cityId);
						intent.putExtra("cityName", original);
						intent.putExtra("serviceType", serviceType);
						setResult(Activity.RESULT_OK, intent);
					}
					finish();
					break;
				case R.id.create_service_type_content_textview:
					// The spinner toggles. When opened, it is sized to the width of the type field
					// and shown 5 pixels below it.
					if (mSpinnerPopupWindow.isShowing()) {
						mSpinnerPopupWindow.dismiss();
					} else {
						mSpinnerPopupWindow.setWidth(typeTextView.getWidth());
						mSpinnerPopupWindow.showAsDropDown(typeTextView, 0, 5);
					}
					break;
				case R.id.create_service_submit_textview:
					// Fields are checked in order: theme, city, price, explanation. Only the first
					// empty one is reported, and the submit stops there.
					if (TextUtils.isEmpty(themeEditText.getText().toString())) {
						Util.toastMessage(CreateServiceActivity.this,
								CreateServiceActivity.this.getString(R.string.cannot_be_empty,
										getString(R.string.service_theme)), Toast.LENGTH_SHORT);
						return;
					} else if (TextUtils.isEmpty(cityEditText.getText().toString())) {
						Util.toastMessage(CreateServiceActivity.this,
								CreateServiceActivity.this.getString(R.string.cannot_be_empty,
										getString(R.string.service_city)), Toast.LENGTH_SHORT);
						return;
					} else if (TextUtils.isEmpty(priceEditText.getText().toString())) {
						Util.toastMessage(CreateServiceActivity.this,
								CreateServiceActivity.this.getString(R.string.cannot_be_empty,
										getString(R.string.service_price)), Toast.LENGTH_SHORT);
						return;
					} else if (TextUtils.isEmpty(explainEditText.getText())) {
						Util.toastMessage(CreateServiceActivity.this,
								CreateServiceActivity.this.getString(R.string.cannot_be_empty,
										getString(R.string.service_explain)), Toast.LENGTH_SHORT);
						return;
					} else {
						// max counts server and local photos, so an edited service that keeps a
						// server photo passes even with no new photos.
						if (BitmapUtil.max <= 0) {
							Util.toastMessage(CreateServiceActivity.this,
									CreateServiceActivity.this
											.getString(R.string.master_please_provide_least_photo),
									Toast.LENGTH_SHORT);
							return;
						} else {
							if (featureServeModel != null) {
								// modify the service
								requestFeatureEdit();
							} else {
								// publish new service
								requestFeatureCreate();
							}
						}
					}
					break;
			}
		}
	};

	/**
	 * Starts the camera and asks it to write into a new file in the app's image directory. The
	 * file is named by the current time in milliseconds, so each shot gets its own name.
	 */
	private void photograph() {
		// 用来保存照相的原图
		File mFile = new File(mContext.getExternalFilesDir(FileHelper.IMAGES_DIR),
				System.currentTimeMillis() + ".jpg");
		// 下面这句指定调用相机拍照后的照片存储的路径
		imagePath = mFile.getPath();
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定期望返回的照片方向
		Uri mUri = Uri.fromFile(mFile);
		// Fixed extras ask for orientation 0 and give the file URI as the output, so the camera
		// writes straight to imagePath.
		openCameraIntent.putExtra("orientation", 0);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
		// Request code 259 marks a camera result in onActivityResult.
		startActivityForResult(openCameraIntent, 259);
	}

	/**
	 * Removes one local photo at a grid position. It then runs loadingPhoto, which only refreshes
	 * the grid because drr and the count now agree.
	 */
	private void updateDate(int position) {
		// 更新数据
		if (BitmapUtil.max == 1) {
			bmp.clear();
			drr.clear();
			BitmapUtil.max = 0;
			FileHelper.deleteDir(mContext.getExternalFilesDir(FileHelper.IMAGES_DIR));
		} else {
			// In edit mode the server photos take the first grid positions, so the local index is
			// shifted. With 2 server photos, position 3 removes drr and bmp index 1.
			if (featureServeModel != null) {
				bmp.remove(position - mPhotoList.size());
				drr.remove(position - mPhotoList.size());
			} else {
				bmp.remove(position);
				drr.remove(position);
			}
			BitmapUtil.max -= 1;
		}
		loadingPhoto();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a camera result is handled. Its path is queued while fewer than 9 photos are
		// counted, so the total stays at 9 or below. Decoding is left to loadingPhoto, run from
		// onRestart.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 259:
					if (BitmapUtil.max < 9 && resultCode == -1)
						drr.add(imagePath);
					break;
			}
		}
	}

	/**
	 * Background loop that catches bmp up with drr. Each pass subtracts the server photos from max
	 * to get the number of local photos already decoded. It decodes drr at that index, saves a
	 * copy, and adds 1 to max. When the number equals drr.size(), it sends message 1 and stops.
	 */
	private void loadingPhoto() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					temp = BitmapUtil.max;
					if (mPhotoList.size() > 0)
						temp = temp - mPhotoList.size();
					if (temp == drr.size()) {
						Message message = new Message();
						message.what = 1;
						mHandler.sendMessage(message);
						break;
					} else {
						Logger.d("loadingPhoto-->" + temp);
						// Example: 2 server photos, max 3 and drr size 2 give temp 1. So drr index
						// 1 is decoded, max becomes 4 and temp reaches 2, which ends the loop.
						String path = drr.get(temp);
						Bitmap bm = BitmapUtil.revitionImageSize(path);
						bmp.add(bm);
						// Takes the base name between the last slash and the last dot; a path
						// ending in "/1234.jpg" gives "1234". The upload methods later look for
						// the file with that base name plus ".jpg" in the same directory.
						String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
						FileHelper.saveBitmap(bm,
								mContext.getExternalFilesDir(FileHelper.IMAGES_DIR).getAbsolutePath(),
								"" + newStr);
					}
					BitmapUtil.max += 1;
				}
			}
		}).start();
	}

	/**
	 * Created on the main thread, so it runs on the main looper. This lets the loader thread
	 * refresh the adapter safely through message 1.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					mAdapter.notifyDataSetChanged();
					break;
			}
			Logger.d("handleMessage-->" + msg);
			super.handleMessage(msg);
		}
	};

	/**
	 * Builds the multipart form for a new service from the fields and the chosen city and type.
	 * Each local photo becomes a file part.
	 */
	private void requestFeatureCreate() {
		List<UpParameter> parameters = new ArrayList<UpParameter>();
		UpParameter parameter = new UpParameter();
		parameter.name = "Name";
		parameter.data = themeEditText.getText().toString();
		parameters.add(parameter);

		parameter = new UpParameter();
		parameter.name = "Content";
		parameter.data = explainEditText.getText().toString();
		parameters.add(parameter);

		parameter = new UpParameter();
		parameter.name = "ServiceType";
		parameter.data = serviceType;
		parameters.add(parameter);

		parameter = new UpParameter();
		parameter.name = "City";
		parameter.data = cityId;
		parameters.add(parameter);

		parameter = new UpParameter();
		parameter.name = "ServeCharge";
		parameter.data = priceEditText.getText().toString();
		parameters.add(parameter);

		parameter = new UpParameter();
		// Order is always sent as "1".
		parameter.name = "Order";
		parameter.data = "1";
		parameters.add(parameter);

		// Only local photos in drr are uploaded. Each one points at the resized copy that
		// loadingPhoto saved under the same base name in the image directory.
		int len = drr.size();
		for (int i = 0; i < len; i++) {
			String item = drr.get(i);
			String temp = item.substring(item.lastIndexOf("/") + 1, item.lastIndexOf("."));
			parameter = new UpParameter();
			parameter.name = "photos";
			parameter.type = UpParameter.ParType.File;
			parameter.data = mContext.getExternalFilesDir(FileHelper.IMAGES_DIR).getAbsoluteFile()
					+ "/" + temp + ".jpg";
			parameters.add(parameter);
		}
		// The task is kept in mFileUploadTask so that onStop can cancel it. Its JSON result goes
		// to resultHandle.
		mFileUploadTask = new FileUploadAsyncTask(CreateServiceActivity.this, parameters, application.getCookie());
		mFileUploadTask.execute(new String[] { "https://www.service-host.example/api/feature/create" });
		mFileUploadTask.setListener(new FileUploadAsyncTask.OnGetResultListener() {
			@Override
			public void onGetResult(String json) {
				resultHandle(json);
			}
		});
	}

	/**
	 * Same form as for creation, with the service id sent first as fsid. Server photos are not
	 * sent again; deletions of those go through separate DELETE requests.
	 */
	private void requestFeatureEdit() {
		List<UpParameter> parameters = new ArrayList<UpParameter>();
		UpParameter parameter = new UpParameter();
		parameter.name = "fsid";
		parameter.data = String.valueOf(featureServeModel.getId());
		parameters.add(parameter);

		parameter = new UpParameter();
		parameter.name = "Name";
		parameter.data = themeEditText.getText().toString();
		parameters.add(parameter);

		parameter = new UpParameter();
		parameter.name = "Content";
		parameter.data = explainEditText.getText().toString();
		parameters.add(parameter);

		parameter = new UpParameter();
		parameter.name = "ServiceType";
		parameter.data = serviceType;
		parameters.add(parameter);

		parameter = new UpParameter();
		parameter.name = "City";
		parameter.data = cityId;
		parameters.add(parameter);

		parameter = new UpParameter();
		parameter.name = "ServeCharge";
		parameter.data = priceEditText.getText().toString();
		parameters.add(parameter);

		parameter = new UpParameter();
		parameter.name = "Order";
		parameter.data = "1";
		parameters.add(parameter);

		int len = drr.size();
		for (int i = 0; i < len; i++) {
			String item = drr.get(i);
			String temp = item.substring(item.lastIndexOf("/") + 1, item.lastIndexOf("."));
			parameter = new UpParameter();
			parameter.name = "photos";
			parameter.type = UpParameter.ParType.File;
			parameter.data = mContext.getExternalFilesDir(FileHelper.IMAGES_DIR).getAbsoluteFile()
					+ "/" + temp + ".jpg";
			Logger.d("parameter-->" + parameter.data);
			parameters.add(parameter);
		}
		mFileUploadTask = new FileUploadAsyncTask(CreateServiceActivity.this, parameters, application.getCookie());
		mFileUploadTask.execute(new String[] { "https://www.service-host.example/api/feature/edit" });
		mFileUploadTask.setListener(new FileUploadAsyncTask.OnGetResultListener() {
			@Override
			public void onGetResult(String json) {
				resultHandle(json);
			}
		});
	}

	/**
	 * Status 0 means success: the shared photo state is cleared, a message fitting the mode is
	 * shown, and the city and type go back with RESULT_OK before finishing. Status 1 shows the
	 * server's error message, and 2 reports not logged in. Other statuses and malformed JSON
	 * change nothing.
	 */
	private void resultHandle(String response) {
		Logger.d("CreateServiceActivity-->" + response);
		try {
			JSONObject jsonObject = new JSONObject(response);
			int status = jsonObject.getInt("status");
			switch (status) {
				case 0:
					JSONObject dataJsonObj = jsonObject.getJSONObject("data");
					String featureServe = dataJsonObj.getString("FeatureServe");
					ObjectMapper objectMapper = new ObjectMapper();
					try {
						// A parse failure here is only printed. The success steps below still run.
						FeatureServeModel fsm = objectMapper.readValue(featureServe, FeatureServeModel.class);
						CityModel cityModel = fsm.getServiceCity();
						if (cityModel != null) {
							cityModel.setCityName(original);
							fsm.setServiceCity(cityModel);
						}
					} catch (JsonParseException e1) {
						e1.printStackTrace();
					} catch (JsonMappingException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					bmp.clear();
					drr.clear();
					BitmapUtil.max = 0;
					FileHelper.deleteDir(mContext.getExternalFilesDir(FileHelper.IMAGES_DIR));
					if (featureServeModel != null)
						Util.toastMessage(CreateServiceActivity.this, getString(R.string.modify_success),
								Toast.LENGTH_SHORT);
					else
						Util.toastMessage(CreateServiceActivity.this, getString(R.string.release_success),
								Toast.LENGTH_SHORT);
					Intent intent = new Intent();
					intent.putExtra("cityId", cityId);
					intent.putExtra("cityName", original);
					intent.putExtra("serviceType", serviceType);
					setResult(Activity.RESULT_OK, intent);
					finish();
					break;
				case 1:
					JSONObject errorObject = jsonObject.getJSONObject("error");
					String msg = errorObject.getString("msg");
					Util.toastMessage(CreateServiceActivity.this, msg, Toast.LENGTH_SHORT);
					break;
				case 2:
					Util.toastMessage(CreateServiceActivity.this, getString(R.string.not_logged),
							Toast.LENGTH_SHORT);
					break;
				default:
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a DELETE for one server photo, with the session cookie in the Cookie header. The reply
	 * is handled by responseListenerFeaturePhoto using selectedPosition.
	 */
	private void requestFeaturePhoto(String photoId) {
		LoadingStringRequest request = new LoadingStringRequest(Request.Method.DELETE,
				"https://www.service-host.example/api/feature/photo/" + photoId, responseListenerFeaturePhoto(),
				errorListener(), this) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Cookie", application.getCookie());
				return params;
			}
		};
		executeRequest(request);
	}

	/**
	 * On status 0, the photo at selectedPosition leaves both parallel lists and the count. The
	 * model's arrays are then rebuilt from the lists, so the model matches what remains.
	 */
	private Response.Listener<String> responseListenerFeaturePhoto() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					switch (status) {
						case 0:
							updateSign = true;
							BitmapUtil.max -= 1;
							mPhotoIdList.remove(selectedPosition);
							mPhotoList.remove(selectedPosition);
							mAdapter.setPhotos(mPhotoList);
							int len = mPhotoIdList.size();
							// When no server photos remain, the model's arrays are set to null
							// rather than to empty arrays.
							if (len == 0) {
								featureServeModel.setPhotoIds(null);
								featureServeModel.setPhotos(null);
							} else {
								int[] photoIds = new int[len];
								String[] photos = new String[len];
								for (int i = 0; i < len; i++) {
									// The ids are turned back into ints, since they were stored as
									// strings.
									photoIds[i] = Integer.valueOf(mPhotoIdList.get(i));
									photos[i] = mPhotoList.get(i);
								}
								featureServeModel.setPhotoIds(photoIds);
								featureServeModel.setPhotos(photos);
							}
							break;
						case 1:
							JSONObject errorObject = jsonObject.getJSONObject("error");
							String msg = errorObject.getString("msg");
							Util.toastMessage(CreateServiceActivity.this, msg, Toast.LENGTH_SHORT);
							break;
						case 2:
							Util.toastMessage(CreateServiceActivity.this, getString(R.string.not_logged),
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

	/**
	 * The value is already URL-encoded by the caller and is appended to the path as it is.
	 */
	private void requestCitys(final String value) {
		StringRequest request = new StringRequest(Request.Method.GET,
				"https://www.service-host.example/api/options/citys/" + value, responseListenerCitys(),
				errorListener()) {
		};
		executeRequest(request);
	}

	/**
	 * Handles a city search. Matches fill and show the popup, an empty result shows the not-found
	 * state, and status 1 or 2 is shown as a toast.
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
							JSONObject dataJsonObj = jsonObject.getJSONObject("data");
							// 第一步取得包含数组的字段
							JSONArray jsonArray = dataJsonObj.getJSONArray("Citys");
							// An empty result shows the not-found state only if the popup already
							// exists. A first search with no match shows nothing.
							if (jsonArray.length() == 0) {
								if (cityPopupWindow != null) {
									if (!cityPopupWindow.isShowing()) {
										cityPopupWindow.showAsDropDown(cityEditText, 0, 5);
									}
									cityPopupWindow.notFindCity();
								}
								break;
							}
							try {
								ObjectMapper objectMapper = new ObjectMapper();
								// The array is parsed again with Jackson into CityModel objects. A
								// parse error is only printed and leaves the popup unchanged.
								CityModel[] positions = objectMapper.readValue(jsonArray.toString(), CityModel[].class);
								if (positions != null && positions.length > 0) {
									updateCityData(positions);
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
							String msg = errorObject.getString("msg");
							Util.toastMessage(CreateServiceActivity.this, msg, Toast.LENGTH_SHORT);
							break;
						case 2:
							Util.toastMessage(CreateServiceActivity.this, getString(R.string.not_logged),
									Toast.LENGTH_SHORT);
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Creates the popup on first use, with the width of the city field and a fixed height. Later
	 * calls only refresh its data and show it if it is hidden.
	 */
	private void updateCityData(final CityModel[] positions) {
		if (cityPopupWindow == null) {
			cityPopupWindow = new SearchCityPopupWindow(this);
			cityPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			cityPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			cityPopupWindow.setWidth(cityEditText.getWidth());
			cityPopupWindow.setHeight(mResources.getDimensionPixelSize(R.dimen.dimen160));
			cityPopupWindow.setCallBack(new ICallBack() {
				@Override
				public void onSelectedCity(CityModel cityModel) {
					// original is set before setText, so the text watcher sees matching text and
					// sends no new search.
					original = cityModel.getCityName();
					cityId = String.valueOf(cityModel.getCityId());
					cityPopupWindow.dismiss();
					cityEditText.setText(original);
					Logger.d("loadingPhoto-cityId/original->" + cityId + "/" + original);
				}
			});
		}
		cityPopupWindow.refreshData(positions);
		if (!cityPopupWindow.isShowing()) {
			cityPopupWindow.showAsDropDown(cityEditText, 0, 5);
		}
	}

	/**
	 * Asks for confirmation. A server photo in edit mode is removed by a server request; any other
	 * position is removed locally through updateDate.
	 */
	private void deletePhotoHandler(final int position) {
		CustomAlertDialog.Builder customBuilder = new CustomAlertDialog.Builder(CreateServiceActivity.this);
		customBuilder
				.setTitle(getString(R.string.reminder))
				.setMessage(getString(R.string.delete_photo_message))
				.setNegativeButton(getString(R.string.yht_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Positions below mPhotoList.size() are server photos in edit
								// mode. Their index is kept in selectedPosition for the response
								// handler.
								if (featureServeModel != null && position < mPhotoList.size()) {
									selectedPosition = position;
									Logger.d("deletePhoto-->" + selectedPosition);
									Logger.d("deletePhoto-->" + mPhotoIdList.get(selectedPosition));
									requestFeaturePhoto(mPhotoIdList.get(selectedPosition));
								} else {
									updateDate(position);
								}
							}
						}).create().show();
	}
}
