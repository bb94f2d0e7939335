package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 表示单身自由人个人信息实体<br>
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SingleFreeUserInfoModel extends TravelCommonModel implements
		Serializable {
	/**
	 * Keep this value stable so that serialized user info stays readable.
	 */
	private static final long serialVersionUID = 5829889723435055769L;
	/** 单身自由人个人信息用户标识号id */
	@JsonProperty("Uid_id")
	private int uid;

	/** 单身自由人个人信息接受游客出发城市列表 */
	@JsonProperty("Scity")
	private DepartureCityModel[] sCityModels;

	/** 单身自由人个人信息接受游客的目的城市列表 */
	@JsonProperty("Pcity")
	private DestinationCityModel[] pCityModels;

	/** 单身自由人个人信息用户昵称 */
	@JsonProperty("Nick_name")
	private String nickName;
	/** 单身自由人个人信息用户实名制认证状态 */
	@JsonProperty("Identity_check_state")
	private String identityCheckState;
	/** 单身自由人个人信息用户头像路径 */
	@JsonProperty("Avatar")
	private String avatar;
	/** 单身自由人个人信息用户性别 */
	@JsonProperty("Gender")
	private String gender;
	/** 单身自由人个人信息是否上架 */
	@JsonProperty("Memberflag")
	private int memberflag;

	/**
	 * 获取单身自由人个人信息是否上架
	 * 
	 * @return memberflag
	 */
	public int getMemberflag() {
		// An int flag from "Memberflag". Nothing here limits it to 0 or 1.
		return memberflag;
	}

	/**
	 * 设置单身自由人个人信息是否上架
	 * 
	 * @param memberflag
	 *            要设置的 memberflag
	 */
	public void setMemberflag(int memberflag) {
		this.memberflag = memberflag;
	}

	/**
	 * 获取单身自由人个人信息用户标识号id
	 * 
	 * @return uid
	 */
	public int getUid() {
		// Comes from the JSON key "Uid_id", not "Id" as in the other models.
		return uid;
	}

	/**
	 * 设置单身自由人个人信息用户标识号id
	 * 
	 * @param uid
	 *            要设置的 uid
	 */
	public void setUid(int uid) {
		this.uid = uid;
	}

	/**
	 * 获取单身自由人个人信息接受游客出发城市列表
	 * 
	 * @return sCityModels
	 */
	public DepartureCityModel[] getsCityModels() {
		// Returns the array itself, not a copy, so changes made through it alter this model. It is
		// null when "Scity" is absent.
		return sCityModels;
	}

	/**
	 * 设置单身自由人个人信息接受游客出发城市列表
	 * 
	 * @param sCityModels
	 *            要设置的 sCityModels
	 */
	public void setsCityModels(DepartureCityModel[] sCityModels) {
		// Stores the reference passed in. Later edits to that array are visible here.
		this.sCityModels = sCityModels;
	}

	/**
	 * 获取单身自由人个人信息接受游客的目的城市列表
	 * 
	 * @return pCityModels
	 */
	public DestinationCityModel[] getpCityModels() {
		// Same as sCityModels: the returned array is the live one, and it is null when "Pcity" is
		// missing.
		return pCityModels;
	}

	/**
	 * 设置单身自由人个人信息接受游客的目的城市列表
	 * 
	 * @param pCityModels
	 *            要设置的 pCityModels
	 */
	public void setpCityModels(DestinationCityModel[] pCityModels) {
		this.pCityModels = pCityModels;
	}

	/**
	 * 获取单身自由人个人信息用户昵称
	 * 
	 * @return nickName
	 */
	public String getNickName() {
		return nickName;
	}

	/**
	 * 设置单身自由人个人信息用户昵称
	 * 
	 * @param nickName
	 *            要设置的 nickName
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * 获取单身自由人个人信息用户实名制认证状态
	 * 
	 * @return identityCheckState
	 */
	public String getIdentityCheckState() {
		// The verification state is a raw String. This class defines no allowed values.
		return identityCheckState;
	}

	/**
	 * 设置单身自由人个人信息用户实名制认证状态
	 * 
	 * @param identityCheckState
	 *            要设置的 identityCheckState
	 */
	public void setIdentityCheckState(String identityCheckState) {
		this.identityCheckState = identityCheckState;
	}

	/**
	 * 获取单身自由人个人信息用户头像路径
	 * 
	 * @return avatar
	 */
	public String getAvatar() {
		return avatar;
	}

	/**
	 * 设置单身自由人个人信息用户头像路径
	 * 
	 * @param avatar
	 *            要设置的 avatar
	 */
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * 获取单身自由人个人信息用户性别
	 * 
	 * @return gender
	 */
	public String getGender() {
		return gender;
	}

	/**
	 * 设置单身自由人个人信息用户性别
	 * 
	 * @param gender
	 *            要设置的 gender
	 */
	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Arrays.toString prints the elements of each array and returns "null" for a null array.
		return "SingleFreeUserInfoModel [uid=" + uid + ", sCityModels="
				+ Arrays.toString(sCityModels) + ", pCityModels="
				+ Arrays.toString(pCityModels) + ", nickName=" + nickName
				+ ", identityCheckState=" + identityCheckState + ", avatar="
				+ avatar + ", gender=" + gender + ", memberflag=" + memberflag
				+ "]";
	}

}
