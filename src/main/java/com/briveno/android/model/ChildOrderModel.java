/*
 * Holds one child order of a pair trip as read from JSON: its ids and number, start and part
 * cities, wish text, flag, evaluation state and source, order state, begin and end dates, remark
 * and reviews. Unknown JSON keys are skipped. FreeOrderInformationModel keeps an array of these,
 * and each one keeps its own array of FreeOrderReviewsModel.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 子订单
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChildOrderModel extends TravelCommonModel implements Serializable {

	private static final long serialVersionUID = 7772126603676735162L;

	/**
	 * Read from the JSON key C_id; each field below is likewise bound to the capitalised key in
	 * its annotation, not to its Java name.
	 */
	@JsonProperty("C_id")
	private int id;

	@JsonProperty("Child_no")
	private int childNo;

	@JsonProperty("Scity_id")
	private int sCityId;

	@JsonProperty("Pcity_id")
	private int pCityId;

	@JsonProperty("Wish_trav")
	private String wishTrav;

	@JsonProperty("Isflag")
	private int flag;// 用作成对旅行结束的标识

	@JsonProperty("Appraise_state")
	private int appraiseState;

	@JsonProperty("Appraise_source")
	private int appraiseSource;
	/**
	 * 子单状态
	 */
	@JsonProperty("Child_state")
	private int childState;

	/**
	 * 最后日期
	 */
	@JsonProperty("End_date")
	private int endDate;

	/**
	 * 开始日期
	 */
	@JsonProperty("Begin_date")
	private int beginDate;

	/**
	 * 备注
	 */
	@JsonProperty("Remark")
	private String remark;

	/**
	 * Stays null when the JSON has no Reviews key; toString then prints null rather than failing,
	 * since Arrays.toString accepts a null array.
	 */
	@JsonProperty("Reviews")
	private FreeOrderReviewsModel[] reviewsModels;

	public int getAppraiseState() {
		return appraiseState;
	}

	public void setAppraiseState(int appraiseState) {
		this.appraiseState = appraiseState;
	}

	public int getAppraiseSource() {
		return appraiseSource;
	}

	public void setAppraiseSource(int appraiseSource) {
		this.appraiseSource = appraiseSource;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getChildNo() {
		return childNo;
	}

	public void setChildNo(int childNo) {
		this.childNo = childNo;
	}

	public int getsCityId() {
		return sCityId;
	}

	public void setsCityId(int sCityId) {
		this.sCityId = sCityId;
	}

	public int getpCityId() {
		return pCityId;
	}

	public void setpCityId(int pCityId) {
		this.pCityId = pCityId;
	}

	public String getWishTrav() {
		return wishTrav;
	}

	public void setWishTrav(String wishTrav) {
		this.wishTrav = wishTrav;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getChildState() {
		return childState;
	}

	public void setChildState(int childState) {
		this.childState = childState;
	}

	public int getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(int beginDate) {
		this.beginDate = beginDate;
	}

	public int getEndDate() {
		return endDate;
	}

	public void setEndDate(int endDate) {
		this.endDate = endDate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Returns the stored array itself, so a caller's changes to its elements reach this model.
	 */
	public FreeOrderReviewsModel[] getReviewsModels() {
		return reviewsModels;
	}

	public void setReviewsModels(FreeOrderReviewsModel[] reviewsModels) {
		this.reviewsModels = reviewsModels;
	}

	/**
	 * Prints remark before the two dates, and each review through its own toString, so one child
	 * order can produce a long line.
	 */
	@Override
	public String toString() {
		return "ChildOrderModel [id=" + id + ", childNo=" + childNo
				+ ", sCityId=" + sCityId + ", pCityId=" + pCityId
				+ ", wishTrav=" + wishTrav + ", flag=" + flag
				+ ", appraiseState=" + appraiseState + ", appraiseSource="
				+ appraiseSource + ", childState=" + childState + ", remark="
				+ remark + ", beginDate=" + beginDate + ", endDate=" + endDate
				+ ", reviewsModels=" + Arrays.toString(reviewsModels) + "]";
	}

}
