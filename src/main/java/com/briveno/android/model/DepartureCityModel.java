/*
 * Adds no fields; this separate type keeps CityModel's keys and accessors.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 出发城市
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DepartureCityModel extends CityModel implements Serializable {

	private static final long serialVersionUID = -8907186339906318643L;

}
