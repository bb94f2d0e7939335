/*
 * Binds the snake_case keys service_city_id and city_name, unlike CityModel's CityId and CityName.
 * It has getters only, so only Jackson fills it.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 有特色服务的城市
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeatureServeCityModel extends TravelCommonModel implements Serializable {

	private static final long serialVersionUID = 3052300788000325047L;

	/**
	 * 0 when the key is missing; a null city_name likewise means the key was absent.
	 */
	@JsonProperty("service_city_id")
	private int service_city_id;
	@JsonProperty("city_name")
	private String city_name;

	public int getService_city_id() {
		return service_city_id;
	}

	public String getCity_name() {
		return city_name;
	}

}
