/*
 * Adds no fields; it shares the CityModel mapping and keeps its own serialVersionUID.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 目的城市
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DestinationCityModel extends CityModel implements Serializable {

	private static final long serialVersionUID = 3283504794315334565L;

}
