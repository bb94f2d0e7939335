/*
 * One booked service and its count, bound by Jackson with getters only.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 订单中预订的特色服务及次数
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderFeatureModel extends TravelCommonModel implements Serializable {

	private static final long serialVersionUID = -3692030070762553288L;

	/**
	 * A nested FeatureServe object, null when the key is missing.
	 */
	@JsonProperty("FeatureServe")
	private FeatureServeModel featureServe;
	/**
	 * Times is 0 when missing, the same as zero bookings.
	 */
	@JsonProperty("Times")
	private int times;

	public FeatureServeModel getFeatureServe() {
		return featureServe;
	}

	public int getTimes() {
		return times;
	}

}
