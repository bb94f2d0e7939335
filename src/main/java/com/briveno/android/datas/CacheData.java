/*
 * Four public unread counters with no checks; each starts at 0.
 */
package com.briveno.android.datas;

/**
 * 未读消息计数缓存
 */
public class CacheData {
	public int imMessageCount;
	public int orderMessageCount;
	public int likeMessageCount;
	public int commentMessageCount;
}
