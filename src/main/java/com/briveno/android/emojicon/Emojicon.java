package com.briveno.android.emojicon;

import java.io.Serializable;

/**
 * One emoji, kept as its text (passed in fragment arguments, hence Serializable).
 */
public class Emojicon implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String emoji;

	private Emojicon(String emoji) {
		this.emoji = emoji;
	}

	public static Emojicon fromCodePoint(int codePoint) {
		// toChars yields two chars for code points above 0xFFFF, so getEmoji may have length 2.
		return new Emojicon(new String(Character.toChars(codePoint)));
	}

	public String getEmoji() {
		return emoji;
	}
}
