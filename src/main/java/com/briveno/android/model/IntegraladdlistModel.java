/*
 * Maps one row of a points-added list from server JSON through Jackson, using the key named in
 * each @JsonProperty and ignoring unknown keys.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 积分增加列表元素数据对象
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IntegraladdlistModel extends TravelCommonModel implements
		Serializable {
	private static final long serialVersionUID = -5524045724978401111L;

	/**
	 * 编号
	 */
	@JsonProperty(value = "Id")
	private int Id;
	/**
	 * 积分数量
	 */
	@JsonProperty(value = "Intgral_number")
	private int intgralNumber;
	/**
	 * 积分项目名称
	 */
	@JsonProperty(value = "Program_name")
	private String programName;
	/**
	 * 积分操作名称
	 */
	@JsonProperty(value = "Operation_name")
	private String operationName;
	/**
	 * 积分名称
	 */
	@JsonProperty(value = "Intgral_name")
	private String intgralName;

	/**
	 * The value is read from Rules_number; like the other int fields, it stays 0 when the key is
	 * missing.
	 */
	@JsonProperty(value = "Rules_number")
	private int rulesNumber;

	public int getId() {
		return Id;
	}

	/**
	 * The backing field is named Id with a capital letter, and the parameter id is lowercase, so
	 * the assignment needs no this. and nothing shadows the field.
	 */
	public void setId(int id) {
		Id = id;
	}

	/**
	 * Intgral_number keeps its spelling in both the key and the field name. The key must match the
	 * server's key letter for letter, or the value stays 0.
	 */
	public int getIntgralNumber() {
		return intgralNumber;
	}

	public void setIntgralNumber(int intgralNumber) {
		this.intgralNumber = intgralNumber;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public String getOperationName() {
		return operationName;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	public String getIntgralName() {
		return intgralName;
	}

	public void setIntgralName(String intgralName) {
		this.intgralName = intgralName;
	}

	public int getRulesNumber() {
		return rulesNumber;
	}

	public void setRulesNumber(int rulesNumber) {
		this.rulesNumber = rulesNumber;
	}

	@Override
	public String toString() {
		// The text is built by plain concatenation, so a null name appears as the word null.
		return "IntegraladdlistModel [Id=" + Id + ", intgralNumber="
				+ intgralNumber + ", programName=" + programName
				+ ", operationName=" + operationName + ", intgralName="
				+ intgralName + ", rulesNumber=" + rulesNumber + "]";
	}

}
