/*
 * Carries a user's id code, nickname, uid, avatar, phone number, password and remember-password
 * choice, together with a start and a part city by id and name and a member flag. Jackson fills it
 * from JSON through the setters and skips unknown keys, and Java serialization can also store it.
 * Each accessor reads or writes one field as is, with no checks or derived values.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 程序
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApplicationModel extends TravelCommonModel implements Serializable {

	/**
	 * Kept fixed so that stored serialized instances still load while the field layout stays
	 * compatible; a changed value makes old streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -5990133956061988092L;
	private int idcode;
	private String nick;
	/**
	 * Stays 0 until setUid runs, including when the JSON has no matching key.
	 */
	private int uid = 0;
	private String avatar;
	private String phoneNumber;
	private String password;
	/** 是否记住密码 */
	private boolean hasRememberPasswords;
	/** Start City Id */
	private int sCityId;
	/** Part City Id */
	private int pCityId;
	/** Start City Name */
	private String sCityName;
	/** Part City Name */
	private String pCityName;
	/** 会员标识 */
	private int memberFlag;

	/**
	 * Jackson needs this no-argument constructor to create the bean before it calls the setters.
	 */
	public ApplicationModel() {
		super();
	}

	public int getIdcode() {
		return idcode;
	}

	public void setIdcode(int idcode) {
		this.idcode = idcode;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isHasRememberPasswords() {
		return hasRememberPasswords;
	}

	public void setHasRememberPasswords(boolean hasRememberPasswords) {
		this.hasRememberPasswords = hasRememberPasswords;
	}

	public int getsCityId() {
		return sCityId;
	}

	public void setsCityId(int sCityId) {
		this.sCityId = sCityId;
	}

	public int getpCityId() {
		return pCityId;
	}

	public void setpCityId(int pCityId) {
		this.pCityId = pCityId;
	}

	public String getsCityName() {
		return sCityName;
	}

	public void setsCityName(String sCityName) {
		this.sCityName = sCityName;
	}

	public String getpCityName() {
		return pCityName;
	}

	public void setpCityName(String pCityName) {
		this.pCityName = pCityName;
	}

	public int getMemberFlag() {
		return memberFlag;
	}

	public void setMemberFlag(int memberFlag) {
		this.memberFlag = memberFlag;
	}

	@Override
	public String toString() {
		// Lists this class's own fields only; fields from TravelCommonModel are not printed.
		return "ApplicationModel [idcode=" + idcode + ", nick=" + nick
				+ ", uid=" + uid + ", avatar=" + avatar + ", phoneNumber="
				+ phoneNumber + ", password=" + password
				+ ", hasRememberPasswords=" + hasRememberPasswords
				+ ", sCityId=" + sCityId + ", pCityId=" + pCityId
				+ ", sCityName=" + sCityName + ", pCityName=" + pCityName
				+ ", memberFlag=" + memberFlag + "]";
	}

}
