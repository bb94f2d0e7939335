/*
 * Holds one review left on a child order of a pair trip: its own id, the pair-trip order id and
 * number, the child order id and number, a star count, the text, two user ids, a creation date,
 * plus a nickname and avatar. Jackson fills it from the annotated JSON keys and skips unknown
 * ones.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 评价编号
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FreeOrderReviewsModel extends TravelCommonModel implements
		Serializable {

	private static final long serialVersionUID = 1773436434796554809L;

	/** 子订单评价编号 */
	@JsonProperty("Id")
	private int Id;

	/** 成对旅行订单编号 */
	@JsonProperty("Freeorder_id")
	private int freeorderId;

	/** 成对旅行子订单编号 */
	@JsonProperty("Childorder_id")
	private int childorderId;

	/** 订单号 */
	@JsonProperty("Forder_no")
	private String forderNo;

	/** 当前子订单号 */
	@JsonProperty("Child_no")
	private int childNo;

	/** 星级 */
	@JsonProperty("Star_num")
	private int starNum;

	/** 评论内容 */
	@JsonProperty("Reviews")
	private String reviews;
	/** 当前用户ID */
	@JsonProperty("Uid_id")
	private int uid;
	/** 创建时间 */
	@JsonProperty("Creat_date")
	private String creatDate;
	/** 创建评论者的用户ID */
	@JsonProperty("Creat_user_id")
	private int creatUserId;

	/**
	 * Nick_name and Avatar are read straight into strings; nothing here ties them to uid or
	 * creatUserId.
	 */
	@JsonProperty("Nick_name")
	private String nickName;

	@JsonProperty("Avatar")
	private String avatar;

	public int getId() {
		return Id;
	}

	/**
	 * The field is named Id with a capital letter, so the plain assignment needs no this to tell
	 * it apart from the lowercase parameter.
	 */
	public void setId(int id) {
		Id = id;
	}

	public int getFreeorderId() {
		return freeorderId;
	}

	public void setFreeorderId(int freeorderId) {
		this.freeorderId = freeorderId;
	}

	public int getChildorderId() {
		return childorderId;
	}

	public void setChildorderId(int childorderId) {
		this.childorderId = childorderId;
	}

	public String getForderNo() {
		return forderNo;
	}

	public void setForderNo(String forderNo) {
		this.forderNo = forderNo;
	}

	public int getChildNo() {
		return childNo;
	}

	public void setChildNo(int childNo) {
		this.childNo = childNo;
	}

	public int getStarNum() {
		// Returned as stored; no range is enforced, so any int from Star_num passes through.
		return starNum;
	}

	public void setStarNum(int starNum) {
		this.starNum = starNum;
	}

	public String getReviews() {
		return reviews;
	}

	public void setReviews(String reviews) {
		this.reviews = reviews;
	}

	public int getUid() {
		// Comes from the Uid_id key and is separate from creatUserId, which comes from
		// Creat_user_id.
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getCreatDate() {
		return creatDate;
	}

	public void setCreatDate(String creatDate) {
		this.creatDate = creatDate;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getCreatUserId() {
		return creatUserId;
	}

	public void setCreatUserId(int creatUserId) {
		this.creatUserId = creatUserId;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	@Override
	public String toString() {
		// Lists every field in declaration order, leaving out only serialVersionUID and any
		// inherited fields.
		return "FreeOrderReviewsModel [Id=" + Id + ", freeorderId="
				+ freeorderId + ", childorderId=" + childorderId + ", forderNo="
				+ forderNo + ", childNo=" + childNo + ", starNum=" + starNum
				+ ", reviews=" + reviews + ", uid=" + uid + ", creatDate="
				+ creatDate + ", creatUserId=" + creatUserId + ", nickName="
				+ nickName + ", avatar=" + avatar + "]";
	}

}
