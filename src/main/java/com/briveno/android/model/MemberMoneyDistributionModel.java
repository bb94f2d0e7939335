/*
 * A single Money amount bound by Jackson, with a getter only.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 平台奖励
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MemberMoneyDistributionModel extends TravelCommonModel implements Serializable {

	private static final long serialVersionUID = -9022796373018519420L;

	/**
	 * Bound as an int and left at 0 when Money is missing.
	 */
	@JsonProperty("Money")
	private int money;

	public int getMoney() {
		return money;
	}

}
