/*
 * Read-only dish row of an order detail; count and unit price stay strings, so any arithmetic on
 * them needs parsing first.
 */
package com.example.modle;

/**
 *
 * 用途 订单详情的餐品
 */
public class OrderDetailFood {
	private String dish_id;
	private String dish_name;
	private String buycount;
	private String singprice;

	public String getDish_id() {
		return dish_id;
	}

	public String getDish_name() {
		return dish_name;
	}

	public String getBuycount() {
		return buycount;
	}

	public String getSingprice() {
		return singprice;
	}
}
