/*
 * City id and name bound to CityId and CityName, with setters so the app can also build an
 * instance itself. CityProvinceModel, DepartureCityModel and DestinationCityModel extend this
 * class, add no fields and reuse the same mapping.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 城市
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CityModel extends TravelCommonModel implements Serializable {

	private static final long serialVersionUID = 6733131366023003391L;

	/**
	 * 0 when CityId is missing, so 0 cannot be told apart from an absent city.
	 */
	@JsonProperty("CityId")
	private int cityId;
	@JsonProperty("CityName")
	private String cityName;

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

}
