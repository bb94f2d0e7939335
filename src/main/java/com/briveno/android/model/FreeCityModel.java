/*
 * Pairs a start city and a part city, each a nested CityModel read from the Scity and Pcity JSON
 * keys, under one id; unknown keys are skipped.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 成对旅行
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FreeCityModel extends TravelCommonModel implements Serializable {

	private static final long serialVersionUID = 1089986889452215433L;

	/** Id */
	@JsonProperty("Id")
	private int id;
	/** Start */
	@JsonProperty("Scity")
	private CityModel sCityModel;
	/** Part */
	@JsonProperty("Pcity")
	private CityModel pCityModel;

	public CityModel getpCityModel() {
		return pCityModel;
	}

	public void setpCityModel(CityModel pCityModel) {
		this.pCityModel = pCityModel;
	}

	public CityModel getsCityModel() {
		return sCityModel;
	}

	public void setsCityModel(CityModel sCityModel) {
		this.sCityModel = sCityModel;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public String toString() {
		// Prints the part city before the start city, each through string concatenation, so a
		// missing city shows as null.
		return "FreeCityModel [id=" + id + ", pCityModel=" + pCityModel
				+ ", sCityModel=" + sCityModel + "]";
	}

}
