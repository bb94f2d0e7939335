/*
 * Adds no fields; it is a distinct type that keeps CityModel's keys, getters and setters.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 省市
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CityProvinceModel extends CityModel implements Serializable {

	private static final long serialVersionUID = 1739443552384596695L;

}
