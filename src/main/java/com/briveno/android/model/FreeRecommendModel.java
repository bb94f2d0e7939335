/*
 * Holds one home-page recommendation entry as Jackson reads it from server JSON. Each field is
 * filled from the capitalised key named in its @JsonProperty, and because ignoreUnknown is set,
 * keys with no matching field are dropped instead of failing the parse. The nested Scity and Pcity
 * arrays are bound element by element into the departure and destination city model types, and the
 * whole object can also pass through Java serialization.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 主页-搭伙信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FreeRecommendModel extends TravelCommonModel implements
		Serializable {
	/**
	 * Java serialization checks this value when reading an object back; changing it makes
	 * instances written with the old value fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -4504141359194132399L;

	/**
	 * 用户编号
	 */
	@JsonProperty(value = "Id")
	private int id;
	/**
	 * 会员标识
	 */
	@JsonProperty(value = "Memberflag")
	private int memberflag;
	/**
	 * 头像
	 */
	@JsonProperty(value = "Avatara")
	private String avatar;
	/**
	 * 昵称
	 */
	@JsonProperty(value = "Nick_name")
	private String nickName;
	/**
	 * 个人介绍
	 */
	@JsonProperty(value = "Introduction")
	private String introduction;
	/**
	 * 认证状态
	 */
	@JsonProperty(value = "Identity_check_state")
	private String identityCheckState;
	/**
	 * 出发城市列表
	 */
	@JsonProperty(value = "Scity")
	private DepartureCityModel[] departureCityModels;
	/**
	 * 目的地城市列表
	 */
	@JsonProperty(value = "Pcity")
	private DestinationCityModel[] destinationCityModels;
	/**
	 * 性别
	 */
	@JsonProperty(value = "Gender")
	private String gender;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMemberflag() {
		return memberflag;
	}

	public void setMemberflag(int memberflag) {
		this.memberflag = memberflag;
	}

	/**
	 * This field is bound to the JSON key Avatara, not Avatar, so a payload that sends only Avatar
	 * leaves it null.
	 */
	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getIdentityCheckState() {
		return identityCheckState;
	}

	public void setIdentityCheckState(String identityCheckState) {
		this.identityCheckState = identityCheckState;
	}

	/**
	 * Both city arrays are returned and stored as given, with no copy, so a caller that edits an
	 * element edits the model too. If Scity or Pcity is absent, the array stays null.
	 */
	public DepartureCityModel[] getDepartureCityModels() {
		return departureCityModels;
	}

	public void setDepartureCityModels(DepartureCityModel[] departureCityModels) {
		this.departureCityModels = departureCityModels;
	}

	public DestinationCityModel[] getDestinationCityModels() {
		return destinationCityModels;
	}

	public void setDestinationCityModels(
			DestinationCityModel[] destinationCityModels) {
		this.destinationCityModels = destinationCityModels;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	@Override
	public String toString() {
		// Arrays.toString prints each city array through its elements' own toString and prints
		// null for a missing array, so an unset list does not throw here.
		return "FreeRecommendModel [id=" + id + ", memberflag=" + memberflag
				+ ", avatar=" + avatar + ", nickName=" + nickName
				+ ", introduction=" + introduction + ", identityCheckState="
				+ identityCheckState + ", departureCityModels="
				+ Arrays.toString(departureCityModels)
				+ ", destinationCityModels="
				+ Arrays.toString(destinationCityModels) + ", gender="
				+ gender + "]";
	}

}
