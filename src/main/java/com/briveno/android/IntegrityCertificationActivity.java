/*
 * Collects an identity type, an identity number and up to two document photos (front and back),
 * then uploads them and stores the server's verdict in the cached profile. Each tap first records
 * the tapped view's id in currentId; the two image views open a chooser that starts either the
 * camera or the gallery. Results come back through onActivityResult to setPicToView, which shrinks
 * the picture, writes it to a file whose name comes from captureImageTime and currentId, and
 * stores that path in the front or back slot chosen by currentId. captureImageTime and currentId
 * are saved in the instance state so the same file and slot are used if the activity is recreated
 * while the other app is open. complete validates the fields and starts FileUploadAsyncTask, and
 * resultHandle acts on the returned status.
 */
package com.briveno.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.android.constants.AppConfigure;
import com.briveno.android.helper.FileHelper;
import com.briveno.android.model.ProfileModel;
import com.briveno.android.popupwindows.ChoosePicturePopupWindow;
import com.briveno.android.popupwindows.SpinnerPopupWindow;
import com.briveno.android.upload.FileUploadAsyncTask;
import com.briveno.android.upload.UpParameter;
import com.briveno.android.utils.BitmapUtil;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * Description：实名认证
 */
public class IntegrityCertificationActivity extends BaseActivity {

	/**
	 * Tapping this root view hides the keyboard. It is also the anchor that the picture chooser
	 * popup is shown against.
	 */
	@InjectView(R.id.integrity_certification_rootview_lin)
	private LinearLayout rootView;
	@InjectView(R.id.integrity_certification_back_imageview)
	private ImageView backImageView;
	@InjectView(R.id.integrity_certification_complete_textview)
	private TextView completeTextView;
	@InjectView(R.id.integrity_certification_authentication_type_textview)
	private TextView authenticationTypeView;
	@InjectView(R.id.integrity_certification_authentication_number_edittext)
	private EditText authenticationNumberEditText;
	/**
	 * Each of these image views both shows the chosen photo and, when tapped, opens the picture
	 * chooser for its own slot.
	 */
	@InjectView(R.id.integrity_certification_upload_documents_front_license_imageview)
	private ImageView frontLicenseImageView;
	@InjectView(R.id.integrity_certification_upload_documents_front_license_textview)
	private TextView frontLicenseTextView;
	@InjectView(R.id.integrity_certification_upload_documents_back_as_imageview)
	private ImageView backAsImageView;
	@InjectView(R.id.integrity_certification_upload_documents_back_as_textview)
	private TextView backAsTextView;

	private SpinnerPopupWindow mSpinnerPopupWindow;
	private ChoosePicturePopupWindow choosePicturePopupWindow;

	/**
	 * Zero means no time has been set yet. getCaptureImageFile sets it on its first call and
	 * reuses it afterwards, so the camera's output path and the later decode path match.
	 */
	private long captureImageTime;
	private File captureImageFile;
	/**
	 * Id of the most recently tapped view. It picks which slot receives the picture and is part of
	 * the file name, so the front and back photos get different files.
	 */
	private int currentId;

	private String identityType;
	private String identityCode;
	/**
	 * An empty string means no photo was chosen for that slot. complete skips empty paths, and the
	 * back button deletes only paths that are not empty.
	 */
	private String identityImageFrontPath = "";
	private String identityImageBackPath = "";

	/**
	 * Kept so onStop can cancel an upload that is still running.
	 */
	private FileUploadAsyncTask mFileUploadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integrity_certification_view_lin);

		// Copies the resource array into a list, because refreshData takes a List.
		List<String> types = new ArrayList<String>();
		String[] datas = getResources().getStringArray(
				R.array.authentication_types);
		int len = datas.length;
		for (int i = 0; i < len; i++) {
			types.add(datas[i]);
		}

		if (savedInstanceState != null) {
			captureImageTime = savedInstanceState.getLong("captureImageTime");
			currentId = savedInstanceState.getInt("currentId");
		}

		mSpinnerPopupWindow = new SpinnerPopupWindow(this);
		mSpinnerPopupWindow.refreshData(types);
		// The chosen label is written into authenticationTypeView, and complete later reads it as
		// IdentityType.
		mSpinnerPopupWindow
				.setItemListener(new SpinnerPopupWindow.IOnItemSelectListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						String value = (String) adapterView
								.getItemAtPosition(position);
						authenticationTypeView.setText(value);
					}
				});

		// One shared listener handles every clickable view and tells them apart by view id.
		rootView.setOnClickListener(onClickListener);
		backImageView.setOnClickListener(onClickListener);
		completeTextView.setOnClickListener(onClickListener);
		authenticationTypeView.setOnClickListener(onClickListener);
		frontLicenseImageView.setOnClickListener(onClickListener);
		backAsImageView.setOnClickListener(onClickListener);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("captureImageTime", captureImageTime);
		outState.putInt("currentId", currentId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Request code 259 is the camera request from photograph(). The camera writes straight
			// to the capture file, so success is judged by whether that file exists rather than by
			// data.
			if (requestCode == 259) {
				File file = getCaptureImageFile();
				if (!file.exists()) {
					Util.toastMessage(this,
							getString(R.string.toast_capture_image_failed),
							Toast.LENGTH_SHORT);
					return;
				}
			} else if (requestCode == 260) {
				if (data == null) {
					Util.toastMessage(this, getString(R.string.toast_selected_image_failed), Toast.LENGTH_SHORT);
					return;
				}
			}
			// Passing null tells setPicToView to decode the captured file; otherwise it reads the
			// picked Uri.
			setPicToView(requestCode == 259 ? null : data);
		}
	}

	private void selectPicture() {
		if (!FileHelper.SDCardState()) {
			Util.toastMessage(this, getString(R.string.toast_no_sdcard),
					Toast.LENGTH_SHORT);
			return;
		}

		Intent intent = new Intent();
		if (Build.VERSION.SDK_INT < 19) {
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent.setAction(Intent.ACTION_PICK);
			intent.setType("vnd.android.cursor.dir/image");
		}

		// When no app matches the intent, a toast names the photo album application and nothing is
		// launched.
		if (Util.isIntentAvailable(this, intent)) {
			startActivityForResult(intent, 260);
		} else {
			Util.toastMessage(
					this,
					getString(R.string.toast_no_match_app_found,
							getString(R.string.photo_album_application)),
					Toast.LENGTH_SHORT);
		}
	}

	/**
	 * captureImageTime and currentId are both numbers, so they are added before ".jpg" is
	 * appended. For example, time 1000 and id 7 give "1007.jpg", and a different id gives a
	 * different name. The file sits in the app's external files directory under IMAGES_DIR.
	 */
	private File getCaptureImageFile() {
		if (captureImageTime == 0)
			captureImageTime = System.currentTimeMillis();
		captureImageFile = new File(mContext.getExternalFilesDir(FileHelper.IMAGES_DIR), captureImageTime + currentId + ".jpg");
		return captureImageFile;
	}

	private void setPicToView(Intent picdata) {

		Bitmap mBitmap = null;
		File file = getCaptureImageFile();
		String path = file.getPath();

		// Camera branch. inSampleSize 4 decodes at a quarter of the width and height, so a
		// 4000x3000 photo becomes 1000x750. It is then rotated by the degree readPictureDegree
		// reports and zoomed to 500 by 500 bounds.
		if (picdata == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inInputShareable = true;
			options.inPurgeable = true;
			options.inSampleSize = 4;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			int readPictureDegree = BitmapUtil.readPictureDegree(path);
			bitmap = BitmapUtil.rotaingImageView(readPictureDegree, bitmap);
			mBitmap = BitmapUtil.zoomBitmap(bitmap, 500, 500);
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		} else {
			// Gallery branch. The image is loaded as a thumbnail bounded by 500. If that fails, a
			// toast is shown and both slots stay unchanged.
			Uri originalUri = picdata.getData();
			try {
				mBitmap = BitmapUtil.getThumbnail(this, originalUri, 500);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (mBitmap == null) {
				Util.toastMessage(this, getString(R.string.toast_selected_image_failed), Toast.LENGTH_SHORT);
				return;
			}
		}

		// The shrunk bitmap is re-encoded at quality 80 into the capture file, so the upload sends
		// the reduced image. A gallery pick is copied into the app's own file the same way.
		try {
			file.createNewFile();
			FileOutputStream out = new FileOutputStream(file);
			mBitmap.compress(AppConfigure.COMPRESS_FORMAT, 80, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException ex) {
		}

		// Only the two image ids fill a slot. Any other currentId leaves both paths and views
		// untouched.
		if (currentId == R.id.integrity_certification_upload_documents_front_license_imageview) {// 设置身份证正面照
			identityImageFrontPath = file.getPath();
			frontLicenseImageView.setImageBitmap(mBitmap);
			frontLicenseImageView.setVisibility(View.VISIBLE);
		} else if (currentId == R.id.integrity_certification_upload_documents_back_as_imageview) {// 设置身份证反面照
			identityImageBackPath = file.getPath();
			backAsImageView.setImageBitmap(mBitmap);
			backAsImageView.setVisibility(View.VISIBLE);
		}

		Logger.d("identityImageFrontPath-->" + identityImageFrontPath);
		Logger.d("identityImageBackPath-->" + identityImageBackPath);
	}

	private void complete() {
		identityType = authenticationTypeView.getText().toString();
		identityCode = authenticationNumberEditText.getText().toString();

		// Type and number are both required. The photos are optional and are sent only when a path
		// is set.
		if (TextUtils.isEmpty(identityType)) {
			Util.toastMessage(this, getString(R.string.input_authentication_type), Toast.LENGTH_SHORT);
			return;
		}

		if (TextUtils.isEmpty(identityCode)) {
			Util.toastMessage(this, getString(R.string.input_authentication_number), Toast.LENGTH_SHORT);
			return;
		}

		List<UpParameter> parameters = new ArrayList<UpParameter>();

		UpParameter par = new UpParameter();
		par.name = "IdentityType";
		par.data = identityType;
		parameters.add(par);

		par = new UpParameter();
		par.name = "IdentityCode";
		par.data = identityCode;
		parameters.add(par);

		// Image parameters are marked ParType.File, so the path is sent as a file, while the two
		// text parameters carry their strings in data.
		if (!TextUtils.isEmpty(identityImageFrontPath)) {
			par = new UpParameter();
			par.name = "IdentityImageFront";
			par.type = UpParameter.ParType.File;
			par.data = identityImageFrontPath;
			parameters.add(par);
		}

		if (!TextUtils.isEmpty(identityImageBackPath)) {
			par = new UpParameter();
			par.name = "IdentityImageBack";
			par.type = UpParameter.ParType.File;
			par.data = identityImageBackPath;
			parameters.add(par);
		}

		// The application's cookie goes with the request, and the response text is passed to
		// resultHandle.
		mFileUploadTask = new FileUploadAsyncTask(this, parameters,
				application.getCookie());
		mFileUploadTask.execute("https://www.swapstay.example/api/profile/identitycheck");
		mFileUploadTask
				.setListener(new FileUploadAsyncTask.OnGetResultListener() {
					@Override
					public void onGetResult(String jsonData) {
						resultHandle(jsonData);
					}
				});

	}

	/**
	 * 结果处理
	 */
	private void resultHandle(String jsonData) {
		try {
			JSONObject json = new JSONObject(jsonData);
			int status = json.getInt("status");
			// Status 0 means success, 1 means the server sent an error message, and 2 means the
			// user is not logged in. Other statuses and malformed JSON only print a stack trace.
			switch (status) {
			case 0:
				// On success, the locally stored profile is loaded, its three identity fields are
				// replaced from data.profile, and it is saved back. The cached photos are then
				// deleted, and the activity finishes with RESULT_OK so the caller can refresh.
				ProfileModel profileModel = (ProfileModel) FileHelper
						.readDataFromLocal(mContext, FileHelper.PROFILE);
				
				json = json.getJSONObject("data").getJSONObject("profile");
				profileModel.setIdentityType(json.getString("IdentityType"));
				profileModel.setIdentityCode(json.getString("IdentityCode"));
				profileModel.setIdentityCheckState(json.getString("IdentityCheckState"));
				
				FileHelper.saveMobilePhoneMemory(mContext, profileModel, FileHelper.PROFILE);
				
				// 删除上传的缓存照片
				FileHelper.delSDFile(identityImageFrontPath);
				FileHelper.delSDFile(identityImageBackPath);
				
				Util.toastMessage(this, getString(R.string.certification_success), Toast.LENGTH_SHORT);
				setResult(RESULT_OK);
				finish();
				break;
			case 1:
				String msg = json.getJSONObject("error").getString("msg");
				Util.toastMessage(this, msg, Toast.LENGTH_SHORT);
				break;
			case 2:
				Util.toastMessage(this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		cancelAll(this);

		// Cancels the upload when the screen stops, so resultHandle is not reached for a screen
		// that is no longer visible.
		if (mFileUploadTask != null)
			mFileUploadTask.cancel(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both popups are dismissed and dropped before the activity goes away.
		if (choosePicturePopupWindow != null) {
			choosePicturePopupWindow.dismiss();
			choosePicturePopupWindow = null;
		}

		if (mSpinnerPopupWindow != null) {
			mSpinnerPopupWindow.dismiss();
			mSpinnerPopupWindow = null;
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// currentId is recorded before dispatch on every click, so the most recent image view
			// tapped decides where the next picture result goes.
			currentId = v.getId();
			switch (currentId) {
			case R.id.integrity_certification_rootview_lin:
				inputMethodManager.hideSoftInputFromWindow(
						authenticationNumberEditText.getWindowToken(), 0);
				break;
			case R.id.integrity_certification_back_imageview:
				// Leaving by the back button deletes any cached photos before finishing, so
				// abandoned pictures are not left on external storage.
				if(!TextUtils.isEmpty(identityImageFrontPath))
					FileHelper.delSDFile(identityImageFrontPath);
				if(!TextUtils.isEmpty(identityImageBackPath))
					FileHelper.delSDFile(identityImageBackPath);
				
				finish();
				break;
			case R.id.integrity_certification_complete_textview:
				complete();
				break;
			case R.id.integrity_certification_authentication_type_textview:
				// Toggles the dropdown. When it opens, it is sized to the type field's width and
				// placed 5 pixels below it.
				if (mSpinnerPopupWindow.isShowing()) {
					mSpinnerPopupWindow.dismiss();
				} else {
					mSpinnerPopupWindow.setWidth(authenticationTypeView
							.getWidth());
					mSpinnerPopupWindow.showAsDropDown(authenticationTypeView,
							0, 5);
				}
				break;
			case R.id.integrity_certification_upload_documents_front_license_imageview:
			case R.id.integrity_certification_upload_documents_back_as_imageview:
				// The chooser is created once and reused for both image views. Its callbacks rely
				// on currentId, which was already set by this click.
				if (choosePicturePopupWindow == null) {
					choosePicturePopupWindow = new ChoosePicturePopupWindow(
							IntegrityCertificationActivity.this);
					choosePicturePopupWindow
							.setCallBack(new ChoosePicturePopupWindow.IChoosePictureCallBack() {
								@Override
								public void selectPicture() {
									IntegrityCertificationActivity.this
											.selectPicture();
								}

								@Override
								public void photograph() {
									// EXTRA_OUTPUT points the camera at getCaptureImageFile, and
									// onActivityResult later checks that same file for the photo.
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									intent.putExtra(
											"orientation", 0);
									intent.putExtra(MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(getCaptureImageFile()));
									startActivityForResult(intent,
											259);
								}
							});
				}
				choosePicturePopupWindow.showAtLocation(rootView,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			default:
				break;
			}
		}
	};
}
