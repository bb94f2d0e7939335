/*
 * Lets the user write a description and attach one picture, taken with the camera or picked from
 * the gallery, then uploads both and returns the server's photo URL to the calling screen. Every
 * click goes through one shared listener. Camera and gallery results arrive in onActivityResult,
 * which hands off to setPicToView to shrink the picture, write it into the capture file and store
 * its path in pathToOurFile. uploadLifePhoto needs that path and a non-empty description, and
 * passes the server's JSON reply to resultHandle. On success resultHandle deletes the local file,
 * sets the activity result and finishes.
 */
package com.briveno.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.RoundedImageView;
import com.briveno.android.constants.AppConfigure;
import com.briveno.android.helper.FileHelper;
import com.briveno.android.popupwindows.ChoosePicturePopupWindow;
import com.briveno.android.upload.FileUploadAsyncTask;
import com.briveno.android.upload.UpParameter;
import com.briveno.android.utils.BitmapUtil;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class UploadLifePhotoActivity extends BaseActivity {

	@InjectView(R.id.upload_life_photos_describe_edittext)
	private EditText describeEdittext;
	
	
	// 添加图片
	@InjectView(R.id.upload_life_photos_choose_imageview)
	private RoundedImageView chooseImageView;
	// 已添加图片
	@InjectView(R.id.upload_life_photos_selected_imageview)
	private RoundedImageView selectedImageView;

	@InjectView(R.id.upload_life_photos_upload_textview)
	private TextView uploadTextView;
	@InjectView(R.id.upload_life_photos_back_imageview)
	private ImageView backImageView;
	@InjectView(R.id.upload_life_photos_rootview)
	private LinearLayout root;

	private ChoosePicturePopupWindow choosePicturePopupWindow;

	/**
	 * Created lazily by getCaptureImageFile and reused as the target for both the camera output
	 * and the re-encoded gallery picture.
	 */
	private File captureImageFile;
	// 记录相机拍照后获取的时间
	private long captureImageTime;
	// 图片描述
	private String content = "";
	/**
	 * Filled from the success reply in resultHandle and passed back through setResultHandler;
	 * descriptiveContent stays empty when id is 0.
	 */
	private String photoURL = "";
	private String descriptiveContent = "";
	
	/**
	 * Comes from the "id" extra; 0 selects the profile life-photo endpoint and field names, any
	 * other value is sent as FSid to the feature-photo endpoint.
	 */
	private int id;
	

	// 文件上传异步服务类
	private FileUploadAsyncTask mFileUploadTask;
	// 图片路径
	private String pathToOurFile;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		id = intent.getIntExtra("id", 0);
		
		
		// Restoring the time keeps the capture file name stable if the activity is recreated while
		// the camera app is open, so onActivityResult looks for the same file the camera wrote,
		// e.g. 123456.jpg before and after.
		if (savedInstanceState != null) {
			captureImageTime = savedInstanceState.getLong("captureImageTime");
		}
		// RoboGuice fills the @InjectView fields once the content view is set, so the listener
		// calls below must come after this line.
		setContentView(R.layout.upload_life_photos_view);

		root.setOnClickListener(onClickListener);
		backImageView.setOnClickListener(onClickListener);
		uploadTextView.setOnClickListener(onClickListener);
		chooseImageView.setOnClickListener(onClickListener);

		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("captureImageTime", captureImageTime);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.upload_life_photos_rootview:
				inputMethodManager.hideSoftInputFromWindow(describeEdittext.getWindowToken(), 0);
				break;
			case R.id.upload_life_photos_back_imageview:
				// Leaving deletes the prepared picture so an abandoned copy is not kept in the
				// app's files directory.
				if (!TextUtils.isEmpty(pathToOurFile)) {
					FileHelper.delSDFile(pathToOurFile);
				}
				finish();
				break;
			case R.id.upload_life_photos_upload_textview:
				uploadLifePhoto();
				break;
			case R.id.upload_life_photos_choose_imageview:
				Util.forcedToHideKeyboard(describeEdittext);
				// The popup and its callback are built once and reused on later taps; onDestroy
				// dismisses and clears it.
				if (choosePicturePopupWindow == null) {
					choosePicturePopupWindow = new ChoosePicturePopupWindow(
							UploadLifePhotoActivity.this);
					choosePicturePopupWindow
							.setCallBack(new ChoosePicturePopupWindow.IChoosePictureCallBack() {
								public void selectPicture() {
									UploadLifePhotoActivity.this
											.selectPicture();
								}

								@Override
								public void photograph() {
									// 调用相机拍照，照片存入指定文件
									Intent intent = new Intent(
											"android.media.action.IMAGE_CAPTURE");
									intent.putExtra("orientation", 0);
									// The camera writes the full picture to the capture file given
									// as the output extra, so the result intent carries no image;
									// request code 259 tells onActivityResult to read that file.
									intent.putExtra(
											"output",
											Uri.fromFile(getCaptureImageFile()));
									UploadLifePhotoActivity.this
											.startActivityForResult(intent,
													259);
								}
							});
				}
				choosePicturePopupWindow
						.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			}
		}
	};

	/**
	 * 上传生活照片
	 */
	private void uploadLifePhoto() {
		content = describeEdittext.getText().toString();
		// The description is checked before the picture, so when both are missing only the
		// description toast appears.
		if (content != null && !content.equals("")) {

			if (TextUtils.isEmpty(pathToOurFile)) {
				Util.toastMessage(this, getString(R.string.please_upload_picture),
						Toast.LENGTH_SHORT);
			} else {
				List<UpParameter> parameters = new ArrayList<UpParameter>();
				String url = "";
				// Example: id 12 sends FSid=12, Descript and a Photo file part; id 0 sends
				// content, the life_photo label string and a photo file part to the other
				// endpoint.
				if (id!=0) {
					UpParameter para1 = new UpParameter();
					para1.name = "FSid";
					para1.data = id;
					parameters.add(para1);
					
					UpParameter para2 = new UpParameter();
					para2.name = "Descript";
					para2.data = content;
					parameters.add(para2);
					
					UpParameter lablePara = new UpParameter();
					lablePara.name = "Photo";
					lablePara.type = UpParameter.ParType.File;
					lablePara.data = pathToOurFile;
					parameters.add(lablePara);
					url = "https://www.app-server.example/api/feature/postphoto";
				}else {
					UpParameter para2 = new UpParameter();
					para2.name = "content";
					para2.data = content;
					parameters.add(para2);
					
					UpParameter para3 = new UpParameter();
					para3.name = "label";
					para3.data = getString(R.string.life_photo);
					parameters.add(para3);
					
					UpParameter lablePara = new UpParameter();
					lablePara.name = "photo";
					lablePara.type = UpParameter.ParType.File;
					lablePara.data = pathToOurFile;
					parameters.add(lablePara);
					url = "https://www.app-server.example/api/profile/addlifephoto";
				}
				

				// The application's cookie is handed to the task together with the parameter list
				// and the chosen URL.
				mFileUploadTask = new FileUploadAsyncTask(
						UploadLifePhotoActivity.this, parameters,
						application.getCookie());
				mFileUploadTask.execute(url);
				mFileUploadTask.setListener(new FileUploadAsyncTask.OnGetResultListener() {
									public void onGetResult(String message) {
										resultHandle(message);
									}
								});
			}
		} else {
			Util.toastMessage(this, getString(R.string.input_describe_content),
					Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 选择本地图片
	 */
	private void selectPicture() {
		if (!FileHelper.SDCardState()) {
			Util.toastMessage(this, getString(R.string.toast_no_sdcard),
					Toast.LENGTH_SHORT);
		} else {
			Intent intent = new Intent();
			if (Build.VERSION.SDK_INT < 19) {
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
			} else {
				intent.setAction(Intent.ACTION_PICK);
				intent.setType("vnd.android.cursor.dir/image");
			}
			// Starting an intent that no app handles would throw ActivityNotFoundException, so the
			// user gets a toast naming the album app instead.
			if (!Util.isIntentAvailable(this, intent)) {
				Util.toastMessage(
						this,
						getString(
								R.string.toast_no_match_app_found,
								getString(R.string.photo_album_application)),
						Toast.LENGTH_SHORT);
			} else {
				startActivityForResult(intent, 260);
			}
		}
	}

	/**
	 * 获取本地相机拍摄的照片存储路径
	 * 
	 * @return 图片存储路径
	 */
	private File getCaptureImageFile() {
		// The time is fixed on the first call and the File is cached, so each later call returns
		// the same path, named as milliseconds plus ".jpg".
		if (captureImageTime == 0) {
			captureImageTime = System.currentTimeMillis();
		}
		if (captureImageFile == null) {
			captureImageFile = new File(mContext.getExternalFilesDir(
					FileHelper.LIFE_PHOTOS_DIR), captureImageTime + ".jpg");
		}
		return captureImageFile;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results do nothing. A camera result needs the file to exist and a gallery
		// result needs non-null data; otherwise a toast is shown and the previous picture stays.
		if (resultCode == RESULT_OK) {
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
					Util.toastMessage(this,
							getString(R.string.toast_selected_image_failed),
							Toast.LENGTH_SHORT);
					return;
				}
			}
			setPicToView(requestCode == 259 ? null : data);
		}
	}

	/**
	 * 保存方法
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		Bitmap mBitmap = null;
		File file = getCaptureImageFile();
		String filePath = file.getPath();
		// Camera branch: decodes at a quarter of each side (4000x3000 becomes 1000x750), rotates
		// by the angle read from the file, then scales with a 500x500 bound. The rotated
		// intermediate is recycled once the scaled copy exists.
		if (picdata == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inInputShareable = true;
			options.inPurgeable = true;
			options.inSampleSize = 4;
			Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
			// 按拍摄角度旋转图片
			int angle = BitmapUtil.readPictureDegree(filePath);
			Bitmap rotateBitmap = BitmapUtil.rotaingImageView(
					angle, bitmap);
			mBitmap = BitmapUtil.zoomBitmap(rotateBitmap,
					500, 500);
			if (!rotateBitmap.isRecycled()) {

				rotateBitmap.recycle();
			}
		} else {
			// Gallery branch: loads a thumbnail bounded by 500; on an I/O failure the bitmap stays
			// null, so the toast shows and nothing changes.
			Uri originalUri = picdata.getData();
			try {
				mBitmap = BitmapUtil.getThumbnail(this, originalUri,
						500);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (mBitmap == null) {
				Util.toastMessage(this,
						getString(R.string.toast_selected_image_failed),
						Toast.LENGTH_SHORT);
				return;
			}
		}
		// The bitmap from either branch is re-encoded at quality 80 into the capture file, so the
		// upload sends this reduced copy rather than the original picture.
		try {
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			mBitmap.compress(AppConfigure.COMPRESS_FORMAT, 80, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
		}
		// 设置上照片的路径
		pathToOurFile = file.getPath();
		// Shows the same bitmap as a preview and makes the preview visible.
		selectedImageView.setImageBitmap(mBitmap);
		selectedImageView.setVisibility(View.VISIBLE);
		
	}

	/**
	 * Reads the stream one character at a time as UTF-8 and returns the text, or whatever was read
	 * before an I/O error, closing the readers and the stream when the read succeeds.
	 */
	public String getResultStr(InputStream is) {
		StringBuffer sb = new StringBuffer();
		try {
			InputStreamReader isr = new InputStreamReader(is, "utf-8");
			BufferedReader br = new BufferedReader(isr);
			int ch;
			while ((ch = isr.read()) != -1) {
				sb.append((char) ch);
			}
			br.close();
			isr.close();
			is.close();
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();

	}

	
	/**
	 * 上传后的回调
	 * @param results
	 */
	private void resultHandle(String results) {
		try {
			JSONObject jsonObject = new JSONObject(results);
			int status = jsonObject.getInt("status");
			// Status 0 is success, 1 shows error.msg, 2 shows the not-logged-in message. Other
			// values and malformed JSON leave the screen open with the picture kept, so the user
			// can try again.
			switch (status) {
			case 0:// 成功
				JSONObject data = jsonObject.getJSONObject("data");
				Logger.d("response-lifephoto->" + results);
				// A feature-photo reply nests the URL and description under data.FeatureServePhoto
				// as Img and Descript; a life-photo reply gives only data.lifephoto.Photo.
				if (id!=0) {
					JSONObject featureServePhoto = data.getJSONObject("FeatureServePhoto");
					photoURL = featureServePhoto.getString("Img");
					descriptiveContent = featureServePhoto.getString("Descript");
				}else {
					JSONObject lifephoto = data.getJSONObject("lifephoto");
					photoURL = lifephoto.getString("Photo");
				}
				// The local copy is deleted only after success, and the result is set before
				// finish so the caller receives it.
				FileHelper.delSDFile(pathToOurFile);
				Util.toastMessage(this, getString(R.string.upload_lifephoto_success), Toast.LENGTH_SHORT);
				setResultHandler();
				finish();
				break;
			case 1:// 错误
				JSONObject errorJsonObj = jsonObject.getJSONObject("error");
				String message = errorJsonObj.getString("msg");
				Util.toastMessage(
						UploadLifePhotoActivity.this,
						message,
						Toast.LENGTH_SHORT);
				break;
			case 2:// 未登陆
				Util.toastMessage(this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Stopping the activity cancels an upload still in progress and may interrupt its thread.
		if (mFileUploadTask != null) {
			mFileUploadTask.cancel(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (choosePicturePopupWindow != null) {
			choosePicturePopupWindow.dismiss();
			choosePicturePopupWindow = null;
		}
	}

	
	/**
	 * Returns RESULT_OK with the photoURL and descriptiveContent extras, the latter empty for life
	 * photos.
	 */
	private void setResultHandler() {
		Intent i = new Intent();
		i.putExtra("photoURL", photoURL);
		i.putExtra("descriptiveContent", descriptiveContent);
		setResult(RESULT_OK, i);
	}

	
}
