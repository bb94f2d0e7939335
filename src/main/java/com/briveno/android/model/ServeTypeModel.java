/*
 * Binds only the numeric Id; values outside those in the class note are not checked here.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 服务类型：1 吃，2 住，3 行为，4 游
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServeTypeModel extends TravelCommonModel implements Serializable {

	private static final long serialVersionUID = -6921692654056874783L;

	@JsonProperty("Id")
	private int id;

	public int getId() {
		return id;
	}

}
