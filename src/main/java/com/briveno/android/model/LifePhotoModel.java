/*
 * Photo record with an id and an address, bound by Jackson with getters only.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 生活照片
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LifePhotoModel extends TravelCommonModel implements Serializable {

	private static final long serialVersionUID = 6488255561890694923L;

	@JsonProperty("Id")
	private int id;
	/**
	 * The Photo key is renamed photoUrl here; it is null when the key is missing.
	 */
	@JsonProperty("Photo")
	private String photoUrl;

	public int getId() {
		return id;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

}
