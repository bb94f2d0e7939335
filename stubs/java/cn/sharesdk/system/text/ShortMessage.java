// Stand-in for ShareSDK's ShortMessage platform name (a sign-in and sharing service that can't be had here).
package cn.sharesdk.system.text;

public class ShortMessage {
	public static final String NAME = "ShortMessage";
}
