/*
 * Read-only room row of an order detail, shaped like the dish and waiter rows, with count and unit
 * price held as strings.
 */
package com.example.modle;

/**
 *
 * 用途 订单详情的包间
 */
public class OrderDetailRoom {
	private String roomid;
	private String room_name;
	private String buycount;
	private String singprice;

	public String getRoomid() {
		return roomid;
	}

	public String getRoom_name() {
		return room_name;
	}

	public String getBuycount() {
		return buycount;
	}

	public String getSingprice() {
		return singprice;
	}
}
