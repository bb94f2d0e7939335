/*
 * Shows a full-screen dimmed popup whose buttons share a title, text and link through ShareSDK to
 * QQ, QZone, SMS, WeChat or WeChat Moments. The constructor inflates the layout and wires all five
 * buttons to one click listener, which sends each platform to one of two methods that build
 * ShareParams. Each method registers a listener that toasts the outcome, starts the share and
 * closes the popup. A background thread started during construction writes the launcher icon into
 * ShareSDK's cache folder and stores that path in TEST_IMAGE, which both methods attach as the
 * image.
 */
package com.briveno.android.popupwindows;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.briveno.android.R;
import com.briveno.android.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class SharePopupWindow extends PopupWindow {

	private FrameLayout view;

	private TextView smsTextView, qqTextView, weiXinTextView, qzoneTextView, pYougQuanTextView;

	/**
	 * 测试图片地址
	 */
	private String TEST_IMAGE;
	private String TEST_IMAGE_URL;
	/**
	 * Appended straight to the cache path with no separator added, so the image path is the cache
	 * path followed by this name.
	 */
	private final String FILE_NAME = "logo.png";
	/**
	 * Default link used when setShareLinkUrl is never called; title and text default to empty
	 * strings.
	 */
	private String shareLinkUrl = "http://www.share-link.example";
	private String shareTitle = "";
	private String shareContent = "";

	private Activity mActivity;

	public void setShareLinkUrl(String shareLinkUrl) {
		this.shareLinkUrl = shareLinkUrl;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public SharePopupWindow(Activity activity, String title) {
		// The base PopupWindow gets the application context, while mActivity keeps the activity
		// for inflating the layout, reading resources and showing toasts.
		super(activity.getApplicationContext());
		mActivity = activity;
		initView(title);
	}

	private void initView(String title) {
		view = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.share_popupwindow_fl, null);
		// 设置宽高
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setContentView(view);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(mActivity.getResources().getColor(R.color.c55000000));
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.GuideAnimation);
		// Consumes every touch on the root and dismisses only on ACTION_UP whose y falls outside
		// the content container's top and bottom. For example, with the container spanning 600 to
		// 1200, a release at 400 closes the popup and a release at 900 does not.
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.share_popupwindow_content_container_rel);
				int top = layout.getTop();
				int bottom = layout.getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP)
					if (y < top || y > bottom)
						dismiss();
				return true;
			}
		});

		TextView titleTextView = (TextView) view.findViewById(R.id.share_popupwindow_title_textview);
		titleTextView.setText(title);

		qqTextView = (TextView) view.findViewById(R.id.share_qq);
		qzoneTextView = (TextView) view.findViewById(R.id.share_qzone);
		smsTextView = (TextView) view.findViewById(R.id.share_sms);
		weiXinTextView = (TextView) view.findViewById(R.id.share_weixin);
		pYougQuanTextView = (TextView) view.findViewById(R.id.share_pengyouquan);

		qqTextView.setOnClickListener(listener);
		qzoneTextView.setOnClickListener(listener);
		smsTextView.setOnClickListener(listener);
		weiXinTextView.setOnClickListener(listener);
		pYougQuanTextView.setOnClickListener(listener);

		// Builds the image file off the calling thread, so TEST_IMAGE stays null until
		// initImagePath has assigned it.
		new Thread(){
			public void run() {
				TEST_IMAGE_URL = "http://f1.sharesdk.cn/imgs/2014/05/21/oESpJ78_533x800.jpg";
				initImagePath();
			}
		}.start();
	}

	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// SMS also goes through doShareToQQ, which has its own branch for ShortMessage.
			switch (v.getId()) {
			case R.id.share_qq:
				doShareToQQ(QQ.NAME);
				break;
			case R.id.share_qzone:
				doShareToQQ(QZone.NAME);
				break;
			case R.id.share_sms:
				doShareToQQ(ShortMessage.NAME);
				break;
			case R.id.share_weixin:
				doShareToWeiXin(Wechat.NAME);
				break;
			case R.id.share_pengyouquan:
				doShareToWeiXin(WechatMoments.NAME);
				break;
			}
		}
	};

	/**
	 * Shares as a web page carrying title, text, link and the cached image path.
	 */
	private void doShareToWeiXin(String name) {
		ShareParams sp = new ShareParams();
		sp.setTitle(shareTitle);
		sp.setText(shareContent);
		sp.setUrl(shareLinkUrl);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setImagePath(TEST_IMAGE);

		Platform platform = ShareSDK.getPlatform(name);
		platform.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform plat, int action, Throwable t) {
				Util.toastMessage(mActivity, mActivity.getString(R.string.share_failed), Toast.LENGTH_SHORT);
			}

			@Override
			public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
				Util.toastMessage(mActivity, mActivity.getString(R.string.share_success), Toast.LENGTH_SHORT);
			}

			@Override
			public void onCancel(Platform plat, int action) {
				Util.toastMessage(mActivity, mActivity.getString(R.string.cancel_share), Toast.LENGTH_SHORT);
			}

		});
		// 执行图文分享
		platform.share(sp);
		// Closes the popup right after starting the share, so the result callbacks fire after it
		// is gone and toast through mActivity instead of the popup's views.
		dismiss();
	}

	private void doShareToQQ(String name) {
		ShareParams sp = new ShareParams();
		// SMS gets only a single text made of title, content and link joined by newlines. For
		// example, title "A" and content "B" give "A\nB\n" followed by the link, with no title
		// field and no image.
		if (name.equals(ShortMessage.NAME)) {
			String text = shareTitle + "\n" + shareContent + "\n" + shareLinkUrl;
			sp.setText(text);
		} else {
			sp.setTitle(shareTitle);
			// QQ and QZone put the link on the title and attach the cached image path.
			sp.setTitleUrl(shareLinkUrl); // 标题的超链接
			sp.setText(shareContent);
			sp.setImagePath(TEST_IMAGE);
		}

		Platform platform = ShareSDK.getPlatform(name);
		platform.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform plat, int action, Throwable t) {
				Util.toastMessage(mActivity, mActivity.getString(R.string.share_failed), Toast.LENGTH_SHORT);
			}

			@Override
			public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
				Util.toastMessage(mActivity, mActivity.getString(R.string.share_success), Toast.LENGTH_SHORT);
			}

			@Override
			public void onCancel(Platform plat, int action) {
				Util.toastMessage(mActivity, mActivity.getString(R.string.cancel_share), Toast.LENGTH_SHORT);

			}

		});
		// 执行图文分享
		platform.share(sp);
		dismiss();
	}

	/** 初始化测试图片地址 **/
	private void initImagePath() {
		// Any Throwable, including a failed decode or write, is caught and TEST_IMAGE is set to
		// null, so the share methods then pass a null image path.
		try {
			String cache = cn.sharesdk.framework.utils.R.getCachePath(mActivity, null);
			TEST_IMAGE = cache + FILE_NAME;
			File file = new File(TEST_IMAGE);
			// Writes the file only when it is absent, so an existing file at this path is reused
			// as is.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_launcher);
				FileOutputStream fos = new FileOutputStream(file);
				// Encodes the icon as JPEG at quality 100 into the new file. The bitmap is
				// recycled only after the stream is closed, since it is not needed again.
				pic.compress(CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
				pic.recycle();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			TEST_IMAGE = null;
		}
	}
}
