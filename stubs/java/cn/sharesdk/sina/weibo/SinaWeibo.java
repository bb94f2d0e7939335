// Stand-in for ShareSDK's SinaWeibo platform name (a sign-in and sharing service that can't be had here).
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
