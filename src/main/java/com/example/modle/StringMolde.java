/*
 * Mutable display row of name, count and price strings; id can be set but has no getter, so
 * nothing outside this class can read it back.
 */
package com.example.modle;

/**
 *
 * 用途 结算和订单详情的一行
 */
public class StringMolde {
	private String id;
	private String name;
	private String count;
	private String price;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
