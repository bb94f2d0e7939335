/*
 * Holds one comment on a travel note as a Jackson-mapped bean, with its id, text, creation time
 * and two nested user records. One record is the commenter and the other is the user replied to.
 * Accessors only read and write fields.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 游记评论Model
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class TravelTrackCommentModel extends TravelCommonModel implements Serializable{
	
	
	private static final long serialVersionUID = 2274120645555401185L;
	@JsonProperty("Id")
	private int id;
	@JsonProperty("Content")
	private String content;
	@JsonProperty("Created")
	private String created;
	@JsonProperty("CommentUserInfo")
	private BaseUserInfoModel commentUserInfo; // 评论人
	/**
	 * ReplyUserInfo stays null when the JSON carries no such key, so a comment without a reply
	 * target reads as null here.
	 */
	@JsonProperty("ReplyUserInfo")
	private BaseUserInfoModel replyUserInfo; // 回复人
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	
	
	public BaseUserInfoModel getCommentUserInfo() {
		return commentUserInfo;
	}
	public void setCommentUserInfo(BaseUserInfoModel commentUserInfo) {
		this.commentUserInfo = commentUserInfo;
	}
	
	public BaseUserInfoModel getReplyUserInfo() {
		return replyUserInfo;
	}
	public void setReplyUserInfo(BaseUserInfoModel replyUserInfo) {
		this.replyUserInfo = replyUserInfo;
	}
	/**
	 * Nested user models are printed through their own toString.
	 */
	@Override
	public String toString() {
		return "TravelTrackCommentModel [id=" + id + ", content=" + content
				+ ", created=" + created + ", commentUserInfo="
				+ commentUserInfo + ", replyUserInfo=" + replyUserInfo + "]";
	}
	
	
}
