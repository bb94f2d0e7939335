// Stand-in for a ShareSDK platform (sign-in and sharing services that can't be had here): never authorized.
package cn.sharesdk.framework;

/** Every sign-in and share ends in onError: no platform account can be reached here. */
public class Platform {

	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_USER_INFOR = 8;
	private static final int ACTION_SHARE = 9;

	public static class ShareParams {
		public void setTitle(String title) {
		}

		public void setText(String text) {
		}

		public void setUrl(String url) {
		}

		public void setTitleUrl(String titleUrl) {
		}

		public void setImagePath(String imagePath) {
		}

		public void setShareType(int shareType) {
		}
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

	public void removeAccount() {
	}

	public void showUser(String account) {
		fail(ACTION_USER_INFOR);
	}

	public void share(ShareParams params) {
		fail(ACTION_SHARE);
	}

	private void fail(int action) {
		if (mListener != null) {
			mListener.onError(this, action, new IllegalStateException(mName + " is not authorized"));
		}
	}
}
