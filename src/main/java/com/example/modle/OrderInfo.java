/*
 * Response model for a list of DishesInfo entries with the isendpage string, extending BaseModle
 * with getters and setters only.
 */
package com.example.modle;

import java.util.List;

/**
 *
 * 用途 订单概要
 */
public class OrderInfo extends BaseModle {
	
	private List<DishesInfo> data;

	private String isendpage;

	public List<DishesInfo> getData() {
		return data;
	}

	public void setData(List<DishesInfo> data) {
		this.data = data;
	}

	public String getIsendpage() {
		return isendpage;
	}

	public void setIsendpage(String isendpage) {
		this.isendpage = isendpage;
	}	
	
}
