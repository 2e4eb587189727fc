/*
 * Response model for a list of TheOrderModle entries together with the isendpage string, using
 * plain getters and setters.
 */
package com.example.modle;

import java.util.List;

public class MyOrderModle extends BaseModle {
	
	private List<TheOrderModle> data;
	private String isendpage;

	public List<TheOrderModle> getData() {
		return data;
	}

	public void setData(List<TheOrderModle> data) {
		this.data = data;
	}

	public String getIsendpage() {
		return isendpage;
	}

	public void setIsendpage(String isendpage) {
		this.isendpage = isendpage;
	}	
	
}
