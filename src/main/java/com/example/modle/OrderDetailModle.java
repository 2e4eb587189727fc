/*
 * Read-only order detail that extends BaseModle with the order's contact, delivery and payment
 * fields and three lists, one each for rooms, waiters and dishes. Every field has only a getter,
 * so nothing in this class fills them, and a list that was never filled is returned as null rather
 * than empty.
 */
package com.example.modle;

import java.util.List;

/**
 *
 * 用途 订单详情
 */
public class OrderDetailModle extends BaseModle {
	private String orderType;
	private String taste;
	private String payment;
	private String userName;
	private String phoneNumber;
	private String address;
	private String toTime;
	private String tel;
	private List<OrderDetailRoom> roomlist;
	private List<OrderDetailWaiter> waiterlist;
	private List<OrderDetailFood> dishlist;

	public String getOrderType() {
		return orderType;
	}

	public String getPayment() {
		return payment;
	}

	public String getTaste() {
		return taste;
	}

	public String getUserName() {
		return userName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getAddress() {
		return address;
	}

	public String getToTime() {
		return toTime;
	}

	public String getTel() {
		return tel;
	}

	public List<OrderDetailRoom> getRoomlist() {
		return roomlist;
	}

	public List<OrderDetailWaiter> getWaiterlist() {
		return waiterlist;
	}

	public List<OrderDetailFood> getDishlist() {
		return dishlist;
	}
}
