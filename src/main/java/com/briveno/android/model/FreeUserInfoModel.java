/*
 * Carries the pairing record for two users, A and B, as Jackson reads it from server JSON. It
 * holds an order number and state, each side's departure city id and name, and each side's id,
 * nickname, gender and avatar. Every field comes from the key in its @JsonProperty, and
 * unrecognised keys are skipped. The A and B data are kept as separate flat properties rather than
 * two nested objects, so code showing either side picks the getters that carry the matching
 * letter.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 主页-自由搭配-（3/3）
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FreeUserInfoModel extends TravelCommonModel implements
		Serializable {
	/**
	 * This value must stay fixed for serialized copies of this class to keep reading back.
	 */
	private static final long serialVersionUID = -5904621968205466423L;

	/**
	 * 订单标号
	 */
	@JsonProperty(value = "Forder_no")
	private String forderNo;
	/**
	 * 订单状态
	 */
	@JsonProperty(value = "Forderstate")
	private int forderState;

	/**
	 * A的出发城市
	 */
	@JsonProperty(value = "Citya_id")
	private int cityAId;

	/**
	 * A的出发城市名字
	 */
	@JsonProperty(value = "Citya_name")
	private String cityAName;

	/**
	 * B的出发城市
	 */
	@JsonProperty(value = "Cityb_id")
	private int cityBId;

	/**
	 * B的出发城市名字
	 */
	@JsonProperty(value = "Cityb_name")
	private String cityBName;

	// =============user A开始================

	/**
	 * 用户编号
	 */
	@JsonProperty(value = "Usera_id")
	private int userAId;

	/**
	 * 昵称
	 */
	@JsonProperty(value = "Nicka_name")
	private String nickAName;

	/**
	 * 性别
	 */
	@JsonProperty(value = "Gendera")
	private String genderA;
	/**
	 * 头像
	 */
	@JsonProperty(value = "Avatara")
	private String avatarA;

	// =================user A结束 ===================

	// ==================user B 开始 ================

	/**
	 * 用户b编号
	 */
	@JsonProperty(value = "Userb_id")
	private int userBId;

	/**
	 * 昵称
	 */
	@JsonProperty(value = "Nickb_name")
	private String nickBName;
	/**
	 * 头像
	 */
	@JsonProperty(value = "Avatarb")
	private String avatarB;

	/**
	 * 性别
	 */
	@JsonProperty(value = "Genderb")
	private String genderB;

	/**
	 * City ids are ints, so a missing Citya_id key leaves 0 here; a caller cannot tell an absent
	 * id from an id that really is 0.
	 */
	public int getCityAId() {
		return cityAId;
	}

	public void setCityAId(int cityAId) {
		this.cityAId = cityAId;
	}

	public String getCityAName() {
		return cityAName;
	}

	public void setCityAName(String cityAName) {
		this.cityAName = cityAName;
	}

	public int getCityBId() {
		return cityBId;
	}

	public void setCityBId(int cityBId) {
		this.cityBId = cityBId;
	}

	public String getCityBName() {
		return cityBName;
	}

	public void setCityBName(String cityBName) {
		this.cityBName = cityBName;
	}

	public int getUserAId() {
		return userAId;
	}

	public void setUserAId(int userAId) {
		this.userAId = userAId;
	}

	public String getNickAName() {
		return nickAName;
	}

	public void setNickAName(String nickAName) {
		this.nickAName = nickAName;
	}

	public String getGenderA() {
		return genderA;
	}

	public void setGenderA(String genderA) {
		this.genderA = genderA;
	}

	/**
	 * The Avatara key feeds user A's avatar here; FreeRecommendModel uses the same key for its
	 * single avatar field.
	 */
	public String getAvatarA() {
		return avatarA;
	}

	public void setAvatarA(String avatarA) {
		this.avatarA = avatarA;
	}

	public int getUserBId() {
		return userBId;
	}

	public void setUserBId(int userBId) {
		this.userBId = userBId;
	}

	public String getNickBName() {
		return nickBName;
	}

	public void setNickBName(String nickBName) {
		this.nickBName = nickBName;
	}

	public String getAvatarB() {
		return avatarB;
	}

	public void setAvatarB(String avatarB) {
		this.avatarB = avatarB;
	}

	public String getGenderB() {
		return genderB;
	}

	public void setGenderB(String genderB) {
		this.genderB = genderB;
	}

	public String getForderNo() {
		return forderNo;
	}

	public void setForderNo(String forderNo) {
		this.forderNo = forderNo;
	}

	/**
	 * Forderstate is read as an int code. This class gives its values no meaning and does no range
	 * check, so it keeps any integer the server sends.
	 */
	public int getForderState() {
		return forderState;
	}

	public void setForderState(int forderState) {
		this.forderState = forderState;
	}

	@Override
	public String toString() {
		// Fields are listed in this order: order, cities, user A, then user B. Each value is
		// concatenated as is, and a null string prints as null.
		return "FreeUserInfoModel [forderNo=" + forderNo + ", forderState="
				+ forderState + ", cityAId=" + cityAId + ", cityAName="
				+ cityAName + ", cityBId=" + cityBId + ", cityBName="
				+ cityBName + ", userAId=" + userAId + ", nickAName="
				+ nickAName + ", genderA=" + genderA + ", avatarA=" + avatarA
				+ ", userBId=" + userBId + ", nickBName=" + nickBName
				+ ", avatarB=" + avatarB + ", genderB=" + genderB + "]";
	}

}
