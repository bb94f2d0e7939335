/*
 * Wraps one Name string bound by Jackson. There is no setter, and a missing Name leaves null.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 订单状态：created、confirmed、manualpay、paymented、finished、rejected
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderStatusModel extends TravelCommonModel implements Serializable {

	private static final long serialVersionUID = -3196725921109904760L;

	@JsonProperty("Name")
	private String name;

	/**
	 * Callers match this against the status words listed in the class note; the comparison is
	 * case-sensitive text.
	 */
	public String getName() {
		return name;
	}

}
