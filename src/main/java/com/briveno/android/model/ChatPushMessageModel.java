/*
 * Turns a Message.Content pushed through the icomet client into a chat message, adding an unread
 * count to the fields inherited from ChatMessageModel.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.kyleduo.icomet.message.Message;

import java.io.Serializable;

/**
 * 推送消息model
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatPushMessageModel extends ChatMessageModel implements
		Serializable {

	private static final long serialVersionUID = 3669986370178316347L;

	@JsonProperty("unread")
	private int unread;

	/**
	 * @return the unread
	 */
	public int getUnread() {
		return unread;
	}

	/**
	 * @param unread
	 *            the unread to set
	 */
	public void setUnread(int unread) {
		this.unread = unread;
	}

	/**
	 * Copies each content field through the setters; time goes through Long.valueOf and unread
	 * through Integer.valueOf before they are stored.
	 */
	public ChatPushMessageModel(Message.Content content) {
		setFrom(content.from);
		setId(content.id);
		setText(content.text);
		setTime(Long.valueOf(content.time));
		setType(content.type);
		setUnread(Integer.valueOf(content.unread));
		setProtocol(content.protocol);
		setNick(content.nick);
	}

	@Override
	public String toString() {
		// The parent's text and this bracket are joined with no separator between them.
		String str = super.toString();
		return str + "ChatPushMessageModel [unread=" + unread + "]";
	}

}
