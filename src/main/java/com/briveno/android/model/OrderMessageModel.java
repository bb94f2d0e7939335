/*
 * Adds the sources key to ChatMessageModel, so all of that class's lower-case keys and accessors
 * still apply.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 评论、点赞、订单消息；from 是订单或游记 id
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderMessageModel extends ChatMessageModel implements Serializable {

	private static final long serialVersionUID = 9077926645179537627L;

	/** "0" 普通订单，"1" 自由换订单 */
	@JsonProperty("sources")
	private String sources;

	public String getSources() {
		return sources;
	}

}
