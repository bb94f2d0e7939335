/*
 * One exchange rule bound by Jackson with getters only; a missing key leaves 0.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 积分兑现规则：IntegralNum 积分兑 Cash 元
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QIntegralChangeRulesModel extends TravelCommonModel implements Serializable {

	private static final long serialVersionUID = 774678826663027296L;

	@JsonProperty("IntegralNum")
	private int integralNum;
	/**
	 * A double keeps fractional amounts: IntegralNum 100 with Cash 1.5 gives 1.5 / 100 = 0.015 per
	 * point.
	 */
	@JsonProperty("Cash")
	private double cash;

	public int getIntegralNum() {
		return integralNum;
	}

	public double getCash() {
		return cash;
	}

}
