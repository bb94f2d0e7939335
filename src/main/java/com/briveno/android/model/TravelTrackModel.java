/*
 * Travel note bound from JSON with its author, text, place, photos and counters. Only the like
 * count, the comment count and the liked-by-me flag have setters, so those three can be changed
 * locally while the other fields stay as received. A missing int key leaves 0, a missing flag
 * leaves false, and missing objects leave null.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 游记
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TravelTrackModel extends TravelCommonModel implements Serializable {

	private static final long serialVersionUID = -2391255910322615627L;

	@JsonProperty("Id")
	private int id;
	@JsonProperty("UserInfo")
	private BaseUserInfoModel userInfo;
	@JsonProperty("Title")
	private String title;
	@JsonProperty("Content")
	private String content;
	/**
	 * Kept as the raw string from JSON; no date parsing happens here.
	 */
	@JsonProperty("Created")
	private String created;
	@JsonProperty("LngLatAddress")
	private String lngLatAddress;
	/**
	 * Null when Photos is missing; the getter returns the array itself, not a copy.
	 */
	@JsonProperty("Photos")
	private String[] photos;
	@JsonProperty("LikeCount")
	private int likeCount;
	@JsonProperty("CommentCount")
	private int commentCount;
	/**
	 * The annotation fixes the JSON key as IsLikeByMe, so the field and accessor name siLikeByMe
	 * does not change the key.
	 */
	@JsonProperty("IsLikeByMe")
	private boolean siLikeByMe;

	public int getId() {
		return id;
	}

	public BaseUserInfoModel getUserInfo() {
		return userInfo;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreated() {
		return created;
	}

	public String getLngLatAddress() {
		return lngLatAddress;
	}

	public String[] getPhotos() {
		return photos;
	}

	public int getLikeCount() {
		return likeCount;
	}

	/**
	 * No range check is made; any value, including a negative one, is stored as given.
	 */
	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public boolean isSiLikeByMe() {
		return siLikeByMe;
	}

	public void setSiLikeByMe(boolean siLikeByMe) {
		this.siLikeByMe = siLikeByMe;
	}

}
