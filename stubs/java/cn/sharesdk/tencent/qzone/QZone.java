// Stand-in for ShareSDK's QZone platform name (a sign-in and sharing service that can't be had here).
package cn.sharesdk.tencent.qzone;

public class QZone {
	public static final String NAME = "QZone";
}
