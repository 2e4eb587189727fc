/*
 * Read-only waiter row of an order detail; like the room and dish rows, it keeps count and unit
 * price as unparsed strings.
 */
package com.example.modle;

/**
 *
 * 用途 订单详情的服务员
 */
public class OrderDetailWaiter {
	private String waiter_id;
	private String waiter_name;
	private String buycount;
	private String singprice;

	public String getWaiter_id() {
		return waiter_id;
	}

	public String getWaiter_name() {
		return waiter_name;
	}

	public String getBuycount() {
		return buycount;
	}

	public String getSingprice() {
		return singprice;
	}
}
