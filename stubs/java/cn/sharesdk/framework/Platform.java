// Stand-in for a ShareSDK platform (sign-in and sharing services that can't be had here): a sign-in completes only with a test's platform user; a share is recorded and completes.
package cn.sharesdk.framework;

/** A sign-in ends in onError unless a test's call set the platform user (setUser). A share is recorded (shares) and completes. */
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

		/**
		 * Image path and share type are dropped here; ShareSDK keeps both.
		 */
		public void setImagePath(String imagePath) {
		}

		public void setShareType(int shareType) {
		}
	}

	/** Every share made, the latest last. */
	public static final java.util.List<ShareParams> shares = new java.util.concurrent.CopyOnWriteArrayList<ShareParams>();

	private static final java.util.Map<String, String[]> users = new java.util.concurrent.ConcurrentHashMap<String, String[]>();

	/** The user (id, name, gender m|f|null, city) with whom the next sign-in on that platform completes. */
	public static void setUser(String platform, String id, String name, String gender, String city) {
		users.put(platform, new String[] { id, name, gender, city });
	}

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

	/**
	 * Keeps getDb's account here; ShareSDK clears it.
	 */
	public void removeAccount() {
	}

	public void showUser(String account) {
		String[] user = users.remove(mName);
		if (user == null) {
			fail(ACTION_USER_INFOR);
			return;
		}
		mDb.userId = user[0];
		mDb.userName = user[1];
		mDb.userGender = user[2];
		java.util.HashMap<String, Object> res = new java.util.HashMap<String, Object>();
		if (user[3] != null) {
			res.put("city", user[3]);
		}
		if (mListener != null) {
			mListener.onComplete(this, ACTION_USER_INFOR, res);
		}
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
