package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 表示充值订单实体<br>
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RechargeOrderModel extends TravelCommonModel implements
		Serializable {
	/**
	 * Changing this number breaks reading recharge orders serialized with the current value.
	 */
	private static final long serialVersionUID = 4279772973875693443L;
	/** 充值订单标识号 */
	@JsonProperty("Id")
	private int id;
	/** 充值订单号 */
	@JsonProperty("OrderNo")
	private String orderNo;
	/** 充值订单状态 */
	@JsonProperty("State")
	private String state;
	/** 充值订单的充值类型 */
	@JsonProperty("Rtype")
	private int rtype;
	/** 充值订单的现金额 */
	@JsonProperty("Money")
	private float money;
	/** 充值订单的成交价格 */
	@JsonProperty("MemberPrice")
	private int memberPrice;
	/** 充值订单的支付方式 */
	@JsonProperty("RechargeOrderPay")
	private int rechargeOrderPay;

	/**
	 * 获取充值订单标识号
	 * 
	 * @return id
	 */
	public int getId() {
		// Defaults to 0 when "Id" is absent from the response.
		return id;
	}

	/**
	 * 设置充值订单标识号
	 * 
	 * @param id
	 *            要设置的 id
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * 获取充值订单号
	 * 
	 * @return orderNo
	 */
	public String getOrderNo() {
		return orderNo;
	}

	/**
	 * 设置充值订单号
	 * 
	 * @param orderNo
	 *            要设置的 orderNo
	 */
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	/**
	 * 获取充值订单状态
	 * 
	 * @return state
	 */
	public String getState() {
		// The state is a String, unlike rtype and rechargeOrderPay, which are int codes. This
		// class does not interpret either kind.
		return state;
	}

	/**
	 * 设置充值订单状态
	 * 
	 * @param state
	 *            要设置的 state
	 */
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * 获取充值订单的充值类型
	 * 
	 * @return rtype
	 */
	public int getRtype() {
		return rtype;
	}

	/**
	 * 设置充值订单的充值类型
	 * 
	 * @param rtype
	 *            要设置的 rtype
	 */
	public void setRtype(int rtype) {
		this.rtype = rtype;
	}

	/**
	 * 获取充值订单的现金额
	 * 
	 * @return money
	 */
	public float getMoney() {
		// Money is a float while memberPrice is an int, so the two can differ in precision.
		// Compare them with care.
		return money;
	}

	/**
	 * 设置充值订单的现金额
	 * 
	 * @param money
	 *            要设置的 money
	 */
	public void setMoney(float money) {
		this.money = money;
	}

	/**
	 * 获取充值订单的成交价格
	 * 
	 * @return memberPrice
	 */
	public int getMemberPrice() {
		return memberPrice;
	}

	/**
	 * 设置充值订单的成交价格
	 * 
	 * @param memberPrice
	 *            要设置的 memberPrice
	 */
	public void setMemberPrice(int memberPrice) {
		this.memberPrice = memberPrice;
	}

	/**
	 * 获取充值订单的支付方式
	 * 
	 * @return rechargeOrderPay
	 */
	public int getRechargeOrderPay() {
		// An int code taken straight from "RechargeOrderPay". Its meaning is not defined in this
		// class.
		return rechargeOrderPay;
	}

	/**
	 * 设置充值订单的支付方式
	 * 
	 * @param rechargeOrderPay
	 *            要设置的 rechargeOrderPay
	 */
	public void setRechargeOrderPay(int rechargeOrderPay) {
		this.rechargeOrderPay = rechargeOrderPay;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "RechargeOrderModel [id=" + id + ", orderNo=" + orderNo
				+ ", state=" + state + ", rtype=" + rtype + ", money=" + money
				+ ", memberPrice=" + memberPrice + ", rechargeOrderPay="
				+ rechargeOrderPay + "]";
	}

}
