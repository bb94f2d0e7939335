/*
 * Inherits every key and getter from BaseUserInfoModel and adds none of its own.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 关注、粉丝、好友、邀请列表中的用户
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FollowerModel extends BaseUserInfoModel implements Serializable {

	private static final long serialVersionUID = 4590918294016240934L;

}
