/*
 * Empty Serializable base for the models, annotated so Jackson ignores unknown JSON properties.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 表示公共实体，其它类继承此类<br>
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TravelCommonModel implements Serializable {

	private static final long serialVersionUID = 8830321329494824064L;

}
