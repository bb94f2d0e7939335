/*
 * Home banner bound from JSON with an image address and a link. Unknown keys are skipped, and a
 * missing key leaves its field null. There are no setters, so only Jackson fills the fields.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 首页活动广告
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityModel extends TravelCommonModel implements Serializable {

	private static final long serialVersionUID = -1730142987879398416L;

	@JsonProperty("ImgUrl")
	private String imgUrl;
	@JsonProperty("WebUrl")
	private String webUrl;

	public String getImgUrl() {
		return imgUrl;
	}

	public String getWebUrl() {
		return webUrl;
	}

}
