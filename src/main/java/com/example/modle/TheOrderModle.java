/*
 * Serializable, read-only summary of one order in the order list, so a selected entry can be
 * passed to another screen whole; amounts, state and time all remain strings.
 */
package com.example.modle;

import java.io.Serializable;

/**
 *
 * 用途 我的订单列表的一项
 */
public class TheOrderModle implements Serializable {
	private static final long serialVersionUID = 1L;
	private String orderId;
	private String companyName;
	private String logo;
	private String orderState;
	private String createTime;
	private String total_fee;

	public String getOrderId() {
		return orderId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getLogo() {
		return logo;
	}

	public String getOrderState() {
		return orderState;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getTotal_fee() {
		return total_fee;
	}
}
