/*
 * Page of Waiter entries on top of BaseModle, with the isendpage string alongside the list.
 */
package com.example.modle;

import java.util.List;

/**
 *
 * 用途 服务员列表
 */
public class WaiterModle extends BaseModle {
	private List<Waiter> data;
	private String isendpage;

	public List<Waiter> getData() {
		return data;
	}

	public String getIsendpage() {
		return isendpage;
	}
}
