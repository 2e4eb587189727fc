/*
 * Serializable order being built while the user picks food, rooms and waiters, so it can be handed
 * from screen to screen as one object. The three lists start empty rather than null, and their
 * getters return the live lists, so callers add and remove items on them directly.
 */
package com.example.modle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 用途 下单信息，在点餐的各界面间传递
 */
public class OrderModle implements Serializable {
	private static final long serialVersionUID = 1L;
	private String restaurantName;
	private String desknum;
	/**
	 * Kept as doubles, unlike the string amounts in the item lists; both read 0.0 until set.
	 */
	private double qisong;
	private double peisong;
	private String pay_total;
	private List<roomModle> rooms = new ArrayList<roomModle>();
	private List<orderWaiterModle> waiters = new ArrayList<orderWaiterModle>();
	private List<FoodModle> foods = new ArrayList<FoodModle>();

	public String getRestaurantName() {
		return restaurantName;
	}

	public void setRestaurantName(String restaurantName) {
		this.restaurantName = restaurantName;
	}

	public String getDesknum() {
		return desknum;
	}

	public void setDesknum(String desknum) {
		this.desknum = desknum;
	}

	public double getQisong() {
		return qisong;
	}

	public void setQisong(double qisong) {
		this.qisong = qisong;
	}

	public double getPeisong() {
		return peisong;
	}

	public void setPeisong(double peisong) {
		this.peisong = peisong;
	}

	public void setPay_total(String pay_total) {
		this.pay_total = pay_total;
	}

	public List<roomModle> getRooms() {
		return rooms;
	}

	public List<orderWaiterModle> getWaiters() {
		return waiters;
	}

	public List<FoodModle> getFoods() {
		return foods;
	}
}
