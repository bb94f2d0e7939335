/*
 * User summary bound by Jackson through the field annotations, with getters only. A missing key
 * leaves the strings and city null and uid at 0.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 用户基本信息（UserInfoModel 的子集，JSON 键相同）
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseUserInfoModel extends TravelCommonModel implements Serializable {

	private static final long serialVersionUID = -8302193421795284035L;

	@JsonProperty("Uid")
	private int uid;
	@JsonProperty("NickName")
	private String nickName;
	@JsonProperty("Avatar")
	private String avatar;
	@JsonProperty("Gender")
	private String gender;
	/**
	 * The City key holds a nested object that Jackson maps through CityModel's CityId and CityName
	 * keys.
	 */
	@JsonProperty("City")
	private CityModel cityModel;

	/**
	 * 0 when Uid is missing, because the field is a primitive int.
	 */
	public int getUid() {
		return uid;
	}

	public String getNickName() {
		return nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getGender() {
		return gender;
	}

	public CityModel getCityModel() {
		return cityModel;
	}

}
