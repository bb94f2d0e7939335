/*
 * Holds one pair-trip order as read from JSON: its id, order number and state, the two cities A
 * and B, the two users A and B with nickname, identity check state and avatar, a creation date and
 * the child orders. Each field binds to the JSON key in its annotation and unknown keys are
 * skipped; every accessor reads or writes one field with no checks.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 成对旅行订单信息列表
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FreeOrderInformationModel extends TravelCommonModel implements
		Serializable {

	private static final long serialVersionUID = 5538718171291963513L;

	/**
	 * The numeric id comes from F_id, while the order number below is a separate string key,
	 * Forder_no.
	 */
	@JsonProperty("F_id")
	private int id;// 订单id

	@JsonProperty("Forder_no")
	private String forderNo;

	/**
	 * Kept as the raw int from Forderstate; no state values are defined or checked in this class.
	 */
	@JsonProperty("Forderstate")
	private int forderState;

	@JsonProperty("Citya_id")
	private int cityAId;

	@JsonProperty("Citya_name")
	private String cityAName;

	@JsonProperty("Cityb_id")
	private int cityBId;

	@JsonProperty("Cityb_name")
	private String cityBName;

	/**
	 * User A's id, nickname, check state and avatar sit in four fields; user B's fields mirror
	 * them below.
	 */
	@JsonProperty("Usera_id")
	private int userAId;

	@JsonProperty("Nicka_name")
	private String nickAName;

	/**
	 * Identity check states are held as strings, unlike the int state fields, and are stored
	 * exactly as the JSON gives them.
	 */
	@JsonProperty("Identitya_check_state")
	private String identityACheckState;

	@JsonProperty("Avatara")
	private String avatarA;

	@JsonProperty("Userb_id")
	private int userBId;

	@JsonProperty("Nickb_name")
	private String nickBName;

	@JsonProperty("Identityb_check_state")
	private String identityBCheckState;

	@JsonProperty("Avatarb")
	private String avatarB;

	/**
	 * Creat_date arrives and stays as a string; nothing here parses it.
	 */
	@JsonProperty("Creat_date")
	private String creatDate;

	/**
	 * Each element is a ChildOrderModel built by Jackson from the Children array; the field stays
	 * null when that key is missing.
	 */
	@JsonProperty("Children")
	private ChildOrderModel[] childOrderModels;

	/**
	 * @return the creatDate
	 */
	public String getCreatDate() {
		return creatDate;
	}

	/**
	 * @param creatDate
	 *            the creatDate to set
	 */
	public void setCreatDate(String creatDate) {
		this.creatDate = creatDate;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getForderNo() {
		return forderNo;
	}

	public void setForderNo(String forderNo) {
		this.forderNo = forderNo;
	}

	public int getForderState() {
		return forderState;
	}

	public void setForderState(int forderState) {
		this.forderState = forderState;
	}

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

	public String getIdentityACheckState() {
		return identityACheckState;
	}

	public void setIdentityACheckState(String identityACheckState) {
		this.identityACheckState = identityACheckState;
	}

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

	public String getIdentityBCheckState() {
		return identityBCheckState;
	}

	public void setIdentityBCheckState(String identityBCheckState) {
		this.identityBCheckState = identityBCheckState;
	}

	public String getAvatarB() {
		return avatarB;
	}

	public void setAvatarB(String avatarB) {
		this.avatarB = avatarB;
	}

	public ChildOrderModel[] getChildOrderModels() {
		// Hands out the stored array itself, so changing an element through it changes this order
		// too.
		return childOrderModels;
	}

	public void setChildOrderModels(ChildOrderModel[] childOrderModels) {
		this.childOrderModels = childOrderModels;
	}

	@Override
	public String toString() {
		// Prints every field and expands each child order, and through it that child's reviews, so
		// the output grows with the number of children.
		return "FreeOrderInformationModel [id=" + id + ", forderNo="
				+ forderNo + ", forderState=" + forderState + ", cityAId="
				+ cityAId + ", cityAName=" + cityAName + ", cityBId=" + cityBId
				+ ", cityBName=" + cityBName + ", userAId=" + userAId
				+ ", nickAName=" + nickAName + ", identityACheckState="
				+ identityACheckState + ", avatarA=" + avatarA + ", userBId="
				+ userBId + ", nickBName=" + nickBName
				+ ", identityBCheckState=" + identityBCheckState + ", avatarB="
				+ avatarB + ", creatDate=" + creatDate + ", childOrderModels="
				+ Arrays.toString(childOrderModels) + "]";
	}

}
