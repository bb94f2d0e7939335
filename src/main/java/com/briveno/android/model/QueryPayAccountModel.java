/*
 * Payment account bound from JSON. Setters let the app fill an instance itself. id, type and phone
 * have setters but no getters, so they can be set yet not read back here. The int fields default
 * to 0 when a key is missing.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 支付宝账户
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryPayAccountModel extends TravelCommonModel implements Serializable {

	private static final long serialVersionUID = -1566622676683807415L;

	/**
	 * Id has no getter; it is only set by Jackson or by setId.
	 */
	@JsonProperty("Id")
	private int id;
	@JsonProperty("Type")
	private int type;
	@JsonProperty("Account")
	private String account;
	@JsonProperty("Phone")
	private String phone;
	@JsonProperty("UserName")
	private String userName;
	/** 1 为默认账户 */
	@JsonProperty("DefaultAccount")
	private int defaultAccount;
	/** 0 表示未绑定 */
	@JsonProperty("Uid")
	private int uid;

	public void setId(int id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Any value other than 1, including 0 from a missing key, means the account is not the
	 * default.
	 */
	public int getDefaultAccount() {
		return defaultAccount;
	}

	public void setDefaultAccount(int defaultAccount) {
		this.defaultAccount = defaultAccount;
	}

	/**
	 * A missing Uid key also leaves 0, so an absent value reads as unbound.
	 */
	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

}
