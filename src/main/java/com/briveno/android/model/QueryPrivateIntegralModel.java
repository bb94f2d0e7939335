/*
 * Holds a user's private points query result as Jackson reads it: the current points as an int,
 * plus principal and interest amounts as doubles. Each field is bound from the key in its
 * @JsonProperty, and unknown keys are ignored.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 查询私有积分响应数据对象
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryPrivateIntegralModel extends TravelCommonModel implements
		Serializable {

	private static final long serialVersionUID = -6377748142078177636L;

	/**
	 * 当前的积分
	 */
	@JsonProperty(value = "Integral")
	private int integral;

	/**
	 * 本金
	 */
	@JsonProperty(value = "Principle")
	private double principle;

	/**
	 * 当前利息
	 */
	@JsonProperty(value = "Interest")
	private double interest;

	/**
	 * 将会获得的利息
	 */
	@JsonProperty(value = "Willintegral")
	private double willintegral;

	/**
	 * 累计获得的利息
	 */
	@JsonProperty(value = "Totalinterest")
	private double totalinterest;

	/**
	 * Integral is an int while the interest fields are doubles, so arithmetic that mixes them
	 * widens the int to double.
	 */
	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	/**
	 * Principle, Interest, Willintegral and Totalinterest are doubles, so a value such as 0.1 is
	 * stored as a binary approximation; sums or displayed amounts may need rounding.
	 */
	public double getPrinciple() {
		return principle;
	}

	public void setPrinciple(double principle) {
		this.principle = principle;
	}

	public double getInterest() {
		return interest;
	}

	public void setInterest(double interest) {
		this.interest = interest;
	}

	public double getWillintegral() {
		return willintegral;
	}

	public void setWillintegral(double willintegral) {
		this.willintegral = willintegral;
	}

	public double getTotalinterest() {
		return totalinterest;
	}

	public void setTotalinterest(double totalinterest) {
		this.totalinterest = totalinterest;
	}

	@Override
	public String toString() {
		// The doubles are concatenated with Java's default formatting, so 0.1 + 0.2 would print as
		// 0.30000000000000004.
		return "QueryPrivateIntegralModel [integral=" + integral
				+ ", principle=" + principle + ", interest=" + interest
				+ ", willintegral=" + willintegral + ", totalinterest="
				+ totalinterest + "]";
	}

}
