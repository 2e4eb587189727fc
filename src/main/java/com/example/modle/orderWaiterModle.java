/*
 * Serializable waiter line inside an OrderModle, with the same four settable string fields as
 * FoodModle and roomModle, so all three item kinds share one id, name, count and price shape.
 */
package com.example.modle;

import java.io.Serializable;

/**
 *
 * 用途 下单的服务员
 */
public class orderWaiterModle implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String count;
	private String price;

	public String getId() {
		return id;
	}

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
