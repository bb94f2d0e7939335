/*
 * Represents one entry of an order review list as Jackson reads it from server JSON. The HostUser
 * and ClientUser keys are bound as nested BaseUserInfoModel objects, so one review carries both
 * parties' user data. The remaining flat fields describe the host's review type, grade,
 * satisfaction level and grade, review text, whether the host has been reviewed, and the created
 * and updated times. Unknown keys are skipped.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 订单评价列表元素实体
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderEstimateModel extends TravelCommonModel implements
		Serializable {
	private static final long serialVersionUID = 708490755318984356L;

	/**
	 * 评价编号
	 */
	@JsonProperty(value = "Id")
	private int id;
	/**
	 * 房主用户
	 */
	@JsonProperty(value = "HostUser")
	private BaseUserInfoModel hostUser;
	/**
	 * 客户用户
	 */
	@JsonProperty(value = "ClientUser")
	private BaseUserInfoModel clientUser;
	/**
	 * 评价类型编号
	 */
	@JsonProperty(value = "HostEstimateType")
	private String hostEstimateType;
	/**
	 * 评价等级编号
	 */
	@JsonProperty(value = "HostEstimateGrade")
	private int hostEstimateGrade;
	/**
	 * 房主满意度等级
	 */
	@JsonProperty(value = "HostSatisfyLevel")
	private int hostSatisfyLevel;
	/**
	 * 房主满意度分级
	 */
	@JsonProperty(value = "HostSatisfyGrade")
	private int hostSatisfyGrade;
	/**
	 * 评价内容
	 */
	@JsonProperty(value = "HostEstimateContent")
	private String HostEstimateContent;
	/**
	 * 是否被评价
	 */
	@JsonProperty(value = "IsHostBeEstimate")
	private boolean hostBeEstimate;
	/**
	 * 创建时间
	 */
	@JsonProperty(value = "Created")
	private String created;
	/**
	 * 更新时间
	 */
	@JsonProperty(value = "Updated")
	private String updated;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * HostUser and ClientUser stay null when their keys are absent, so code that reads a user's
	 * fields needs a null check first.
	 */
	public BaseUserInfoModel getHostUser() {
		return hostUser;
	}

	public void setHostUser(BaseUserInfoModel hostUser) {
		this.hostUser = hostUser;
	}

	public BaseUserInfoModel getClientUser() {
		return clientUser;
	}

	public void setClientUser(BaseUserInfoModel clientUser) {
		this.clientUser = clientUser;
	}

	public String getHostEstimateType() {
		return hostEstimateType;
	}

	public void setHostEstimateType(String hostEstimateType) {
		this.hostEstimateType = hostEstimateType;
	}

	public int getHostEstimateGrade() {
		return hostEstimateGrade;
	}

	public void setHostEstimateGrade(int hostEstimateGrade) {
		this.hostEstimateGrade = hostEstimateGrade;
	}

	public int getHostSatisfyLevel() {
		return hostSatisfyLevel;
	}

	public void setHostSatisfyLevel(int hostSatisfyLevel) {
		this.hostSatisfyLevel = hostSatisfyLevel;
	}

	public int getHostSatisfyGrade() {
		return hostSatisfyGrade;
	}

	public void setHostSatisfyGrade(int hostSatisfyGrade) {
		this.hostSatisfyGrade = hostSatisfyGrade;
	}

	public String getHostEstimateContent() {
		return HostEstimateContent;
	}

	/**
	 * The backing field starts with a capital H. The setter writes it directly, and toString
	 * labels it HostEstimateContent.
	 */
	public void setHostEstimateContent(String hostEstimateContent) {
		HostEstimateContent = hostEstimateContent;
	}

	/**
	 * The IsHostBeEstimate key binds to this boolean; an absent key leaves false, the same value
	 * as an explicit false from the server.
	 */
	public boolean isHostBeEstimate() {
		return hostBeEstimate;
	}

	public void setHostBeEstimate(boolean hostBeEstimate) {
		this.hostBeEstimate = hostBeEstimate;
	}

	/**
	 * Created and Updated are kept as raw strings and no date parsing happens here, so ordering or
	 * comparing them requires the caller to parse the server's format.
	 */
	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	@Override
	public String toString() {
		// The nested users print through BaseUserInfoModel's own toString, or as null when unset.
		return "OrderEstimateModel [id=" + id + ", hostUser=" + hostUser
				+ ", clientUser=" + clientUser + ", hostEstimateType="
				+ hostEstimateType + ", hostEstimateGrade="
				+ hostEstimateGrade + ", hostSatisfyLevel=" + hostSatisfyLevel
				+ ", hostSatisfyGrade=" + hostSatisfyGrade
				+ ", HostEstimateContent=" + HostEstimateContent
				+ ", hostBeEstimate=" + hostBeEstimate + ", created=" + created
				+ ", updated=" + updated + "]";
	}

}
