/*
 * Read-only points rule bound from JSON, with four fields that have getters only. A missing int
 * key leaves 0, which a caller cannot tell from a real 0.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 积分规则
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IntegralRulesListModel extends TravelCommonModel implements Serializable {

	private static final long serialVersionUID = 4003377155545844410L;

	/** 积分项目名称，与界面文字比较 */
	@JsonProperty("IntegralObjectName")
	private String integralObjectName;
	/** 积分数 */
	@JsonProperty("Number")
	private int number;
	/** 每日次数 */
	@JsonProperty("Time")
	private int time;
	/** 邀请好友：0 邀请人，其它为被邀请人 */
	@JsonProperty("Source")
	private int source;

	/**
	 * Null when IntegralObjectName is missing, so a caller comparing it with text should call
	 * equals on the non-null side.
	 */
	public String getIntegralObjectName() {
		return integralObjectName;
	}

	public int getNumber() {
		return number;
	}

	/**
	 * A missing Time key reads as 0 per day, the same as an explicit 0.
	 */
	public int getTime() {
		return time;
	}

	public int getSource() {
		return source;
	}

}
