package com.briveno.android.upload;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.briveno.android.R;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;
import com.briveno.android.views.ProgressingDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 以 multipart/form-data POST 上传表单和文件，带上登录Cookie；结果在主线程交给监听器
 */
public class FileUploadAsyncTask extends AsyncTask<String, Integer, String> {
	private static final String BOUNDARY = "----TravelUploadBoundary7MA4YWxkTrZu0gW";
	private static final String END = "\r\n";

	public interface OnGetResultListener {
		void onGetResult(String result);
	}

	private final Context mContext;
	private final List<UpParameter> mParameters;
	private final String mCookie;
	private OnGetResultListener mListener;
	private Dialog mProgressDialog;

	public FileUploadAsyncTask(Context context, List<UpParameter> parameters, String cookie) {
		mContext = context;
		mParameters = parameters;
		mCookie = cookie;
	}

	public void setListener(OnGetResultListener listener) {
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		// The dialog is shown only for a live Activity; with any other Context, no progress
		// appears.
		if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
			mProgressDialog = new ProgressingDialog(mContext);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
	}

	/**
	 * 返回响应内容；网络错误或非2xx状态时返回null
	 */
	@Override
	protected String doInBackground(String... urls) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			// mCookie is sent as the whole Cookie header value, exactly as the caller passes it.
			conn.setRequestProperty("Cookie", mCookie);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// writeTo ends each part with the boundary it is given: a delimiter between parts, the
			// closing delimiter after the last one.
			String delimiter = "--" + BOUNDARY + END;
			// The opening delimiter goes before the first part. With an empty parameter list, only
			// this line is written and no closing delimiter follows.
			dos.writeBytes(delimiter);
			for (int i = 0; i < mParameters.size(); i++) {
				boolean last = i == mParameters.size() - 1;
				// For example, two parts give: delimiter, part 1, delimiter, part 2, then
				// --BOUNDARY-- as the closing line.
				mParameters.get(i).writeTo(dos, last ? "--" + BOUNDARY + "--" + END : delimiter, END);
			}
			dos.flush();
			dos.close();

			// For status 400 and above, getInputStream throws IOException, so those responses also
			// return null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			Logger.e("FileUploadAsyncTask->" + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		dismissProgress();
		// null covers both network errors and error statuses, and the listener is not called then.
		if (result == null) {
			Util.toastMessage(mContext, mContext.getString(R.string.upload_image_to_failure), Toast.LENGTH_SHORT);
		} else if (mListener != null) {
			mListener.onGetResult(result);
		}
	}

	@Override
	protected void onCancelled() {
		dismissProgress();
	}

	private void dismissProgress() {
		// The cast holds whenever the dialog exists, because it is only created for an Activity.
		if (mProgressDialog != null && mProgressDialog.isShowing() && !((Activity) mContext).isDestroyed()) {
			mProgressDialog.dismiss();
		}
		// Cleared even when not dismissed, so a second call does nothing.
		mProgressDialog = null;
	}
}
