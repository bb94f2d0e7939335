/*
 * Holds one tour evaluation that Jackson fills from the JSON keys HostSatisfyLevel,
 * HostEstimateContent, ClientUser and Created, skipping any other keys because ignoreUnknown is
 * set. The four fields are plain state set by deserialization or the setters, the getters return
 * them unchanged, and toString prints all four; Serializable comes through TravelCommonModel as
 * well.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 表示游览评价实体<br>
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TourEvaluationModel extends TravelCommonModel implements
		Serializable {

	/**
	 * The fixed serialVersionUID keeps serialized instances readable after compatible class
	 * changes; changing it makes previously serialized objects fail to deserialize.
	 */
	private static final long serialVersionUID = 3708596799532822664L;

	/** 游览评价所属游客对导游满意度 */
	@JsonProperty("HostSatisfyLevel")
	private int hostSatisfyLevel;
	/** 游览评价所属游客对导游评价 */
	@JsonProperty("HostEstimateContent")
	private String hostEstimateContent;
	/** 游览评价所属游客信息设置 */
	@JsonProperty("ClientUser")
	private BaseUserInfoModel clientUser;

	/** 游览评价完成时间 */
	@JsonProperty("Created")
	private String created;

	/**
	 * 获取游览评价所属游客对导游满意度
	 * 
	 * @return hostSatisfyLevel
	 */
	public int getHostSatisfyLevel() {
		return hostSatisfyLevel;
	}

	/**
	 * 设置游览评价所属游客对导游满意度
	 * 
	 * @param hostSatisfyLevel
	 *            要设置的 hostSatisfyLevel
	 */
	public void setHostSatisfyLevel(int hostSatisfyLevel) {
		this.hostSatisfyLevel = hostSatisfyLevel;
	}

	/**
	 * 获取游览评价所属游客对导游评价
	 * 
	 * @return hostEstimateContent
	 */
	public String getHostEstimateContent() {
		return hostEstimateContent;
	}

	/**
	 * 设置游览评价所属游客对导游评价
	 * 
	 * @param hostEstimateContent
	 *            要设置的 hostEstimateContent
	 */
	public void setHostEstimateContent(String hostEstimateContent) {
		this.hostEstimateContent = hostEstimateContent;
	}

	/**
	 * 获取游览评价所属游客信息设置
	 * 
	 * @return clientUser
	 */
	public BaseUserInfoModel getClientUser() {
		// Returns the stored reference itself, so changes made through it alter this evaluation's
		// client user; it stays null until set or supplied in the JSON.
		return clientUser;
	}

	/**
	 * 设置游览评价所属游客信息设置
	 * 
	 * @param clientUser
	 *            要设置的 clientUser
	 */
	public void setClientUser(BaseUserInfoModel clientUser) {
		this.clientUser = clientUser;
	}

	/**
	 * 获取游览评价完成时间
	 * 
	 * @return created
	 */
	public String getCreated() {
		return created;
	}

	/**
	 * 设置游览评价完成时间
	 * 
	 * @param created
	 *            要设置的 created
	 */
	public void setCreated(String created) {
		this.created = created;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The nested clientUser is rendered by its own toString, and null fields print as "null".
		return "TourEvaluationModel [hostSatisfyLevel=" + hostSatisfyLevel
				+ ", hostEstimateContent=" + hostEstimateContent
				+ ", clientUser=" + clientUser + ", created=" + created + "]";
	}

}
