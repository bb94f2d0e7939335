// Stand-in for ShareSDK's stored account (sign-in services that can't be had here): the user a test set, else empty.
package cn.sharesdk.framework;

public class PlatformDb {
	String userId = "", userName = "", userIcon = "", userGender = "";

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getUserGender() {
		return userGender;
	}

	/**
	 * Always 0 here; ShareSDK reports the token's lifetime.
	 */
	public long getExpiresIn() {
		return 0;
	}

	public long getExpiresTime() {
		return 0;
	}
}
