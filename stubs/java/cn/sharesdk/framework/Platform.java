// Stand-in for a ShareSDK platform (sign-in and sharing services that can't be had here): never authorized; a share is recorded and completes.
package cn.sharesdk.framework;

/** Every sign-in ends in onError: no platform account can be reached here. A share is recorded (shares) and completes. */
public class Platform {

	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_USER_INFOR = 8;
	private static final int ACTION_SHARE = 9;

	/** What a share was handed, and on which platform. */
	public static class ShareParams {
		public String platform, title, text, url, titleUrl;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setImagePath(String imagePath) {
		}

		public void setShareType(int shareType) {
		}
	}

	/** Every share made, the latest last. */
	public static final java.util.List<ShareParams> shares = new java.util.concurrent.CopyOnWriteArrayList<ShareParams>();

	private final String mName;
	private final PlatformDb mDb = new PlatformDb();
	private PlatformActionListener mListener;

	Platform(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public PlatformDb getDb() {
		return mDb;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	public void SSOSetting(boolean disableSSO) {
	}

	public void removeAccount() {
	}

	public void showUser(String account) {
		fail(ACTION_USER_INFOR);
	}

	public void share(ShareParams params) {
		params.platform = mName;
		shares.add(params);
		if (mListener != null) {
			mListener.onComplete(this, ACTION_SHARE, new java.util.HashMap<String, Object>());
		}
	}

	private void fail(int action) {
		if (mListener != null) {
			mListener.onError(this, action, new IllegalStateException(mName + " is not authorized"));
		}
	}
}
