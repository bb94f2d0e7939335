/*
 * One row of the message list. The contact fields come from lower-case JSON keys, while
 * messageType, the icon, the name and the count are filled in by the app for local rows.
 * messageType starts at 1, so every object Jackson creates is a chat row unless it is set
 * otherwise. Only the icon is left out of Java serialization.
 */
package com.briveno.android.model;

import android.graphics.drawable.Drawable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 消息列表的一行：IM 最近联系人，或本地的评论/点赞/订单消息行（messageType 0）
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContactsModel extends TravelCommonModel implements Serializable {

	private static final long serialVersionUID = 3889521338961411446L;

	@JsonProperty("uid")
	private String uid;
	@JsonProperty("name")
	private String name;
	@JsonProperty("avatar")
	private String avatar;
	/**
	 * 0 when the unread key is missing.
	 */
	@JsonProperty("unread")
	private int unread;

	/** 0 消息行，1 聊天行（ContactsAdapter.TYPE_CHAT_MESSAGE，服务器返回的联系人） */
	private int messageType = 1;
	@JsonIgnore
	private transient Drawable iconDrawable;
	/**
	 * messageName and messageCount have no annotation; by default Jackson can still bind them
	 * through their public setters.
	 */
	private String messageName;
	private int messageCount;

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getUnread() {
		return unread;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public Drawable getIconDrawable() {
		return iconDrawable;
	}

	public void setIconDrawable(Drawable iconDrawable) {
		this.iconDrawable = iconDrawable;
	}

	public String getMessageName() {
		return messageName;
	}

	public void setMessageName(String messageName) {
		this.messageName = messageName;
	}

	public int getMessageCount() {
		return messageCount;
	}

	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}

}
