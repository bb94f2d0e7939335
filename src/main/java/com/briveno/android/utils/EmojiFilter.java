package com.briveno.android.utils;

/**
 * 昵称输入的字符过滤
 */
public class EmojiFilter {

	/**
	 * 返回true表示可以输入（不是表情符号）；RegisterActivity按此含义使用
	 */
	public static boolean containsEmoji(String source) {
		for (int i = 0; i < source.length(); i++) {
			if (isEmojiCharacter(source.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	// 代理对（补充平面表情）、杂项符号与箭头、变体选择符和零宽连接符
	private static boolean isEmojiCharacter(char c) {
		return Character.isSurrogate(c) || (c >= 0x2190 && c <= 0x21FF) || (c >= 0x2300 && c <= 0x27BF)
				|| (c >= 0x2900 && c <= 0x297F) || (c >= 0x2B00 && c <= 0x2BFF) || c == 0x3030 || c == 0x303D
				|| c == 0x3297 || c == 0x3299 || c == 0x200D || c == 0x20E3 || (c >= 0xFE00 && c <= 0xFE0F);
	}
}
