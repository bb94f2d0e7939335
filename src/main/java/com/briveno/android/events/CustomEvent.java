/*
 * Plain holder with two public mutable fields; either may be null.
 */
package com.briveno.android.events;

import org.json.JSONObject;

/**
 * EventBus事件：type区分事件，jsonObject携带数据
 */
public class CustomEvent {
	public String type;
	public JSONObject jsonObject;
}
