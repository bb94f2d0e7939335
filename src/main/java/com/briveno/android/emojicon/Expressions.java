package com.briveno.android.emojicon;

/**
 * The emojis offered in the chat and comment keyboards.
 */
public class Expressions {

	private static final int[] CODE_POINTS = {
			0x1f349, 0x1f35a, 0x1f35c, 0x1f366, 0x1f36d, 0x1f377, 0x1f379, 0x1f37a, 0x1f381, 0x1f382,
			0x1f428, 0x1f436, 0x1f437, 0x1f439, 0x1f44a, 0x1f44b, 0x1f44c, 0x1f44d, 0x1f44e, 0x1f44f,
			0x1f48c, 0x1f48d, 0x1f493, 0x1f494, 0x1f498, 0x2764 };

	/**
	 * Built once, when the class loads.
	 */
	public static final Emojicon[] DATA = data();

	/** The faces 1f600-1f637 (without 1f608) first, then the others. */
	private static Emojicon[] data() {
		// 0x1f600-0x1f637 is 0x38 = 56 values; minus the skipped one that is 55, plus 26 listed,
		// for 81 slots.
		Emojicon[] data = new Emojicon[0x38 - 1 + CODE_POINTS.length];
		int i = 0;
		for (int codePoint = 0x1f600; codePoint <= 0x1f637; codePoint++) {
			if (codePoint != 0x1f608) {
				data[i++] = Emojicon.fromCodePoint(codePoint);
			}
		}
		for (int codePoint : CODE_POINTS) {
			data[i++] = Emojicon.fromCodePoint(codePoint);
		}
		return data;
	}
}
