/*
 * Message record bound to lower-case JSON keys, which can also be filled through setters. Every
 * field has a setter, but type and nick have no getter. toString lists all seven fields, and null
 * values print as "null".
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 聊天消息（IM 服务器，小写键）。id 是消息游标；order/freeorder 推送中它是用户 id。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatMessageModel extends TravelCommonModel implements Serializable {

	private static final long serialVersionUID = 3017375220482498139L;

	/**
	 * Kept as a string, so either meaning of id passes through unchanged.
	 */
	@JsonProperty("id")
	private String id;
	@JsonProperty("from")
	private String from;
	@JsonProperty("text")
	private String text;
	/**
	 * A long, so a JSON number above the int range still fits.
	 */
	@JsonProperty("time")
	private long time;
	/**
	 * type is write-only here; it can be read back only through toString.
	 */
	@JsonProperty("type")
	private String type;
	@JsonProperty("protocol")
	private String protocol;
	/**
	 * Like type, nick has a setter but no getter.
	 */
	@JsonProperty("nick")
	private String nick;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	@Override
	public String toString() {
		return "ChatMessageModel [id=" + id + ", from=" + from + ", text=" + text + ", time=" + time
				+ ", type=" + type + ", protocol=" + protocol + ", nick=" + nick + "]";
	}

}
