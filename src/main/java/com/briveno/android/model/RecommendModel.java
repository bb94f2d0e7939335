/*
 * Pairs a nested BaseUserInfoModel under UserInfo with a Photos string array; either is null when
 * its key is missing.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 推荐旅友
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendModel extends TravelCommonModel implements Serializable {

	private static final long serialVersionUID = 631200871636111610L;

	@JsonProperty("UserInfo")
	private BaseUserInfoModel userInfo;
	@JsonProperty("Photos")
	private String[] photos;

	public BaseUserInfoModel getUserInfo() {
		return userInfo;
	}

	/**
	 * Returns the field's own array, so a caller's changes to the array show in this object.
	 */
	public String[] getPhotos() {
		return photos;
	}

}
