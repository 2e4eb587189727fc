/*
 * One dish as read from a reply and passed between screens as a Serializable. Besides its
 * read-only fields it keeps mutable selection state in choose and chooseNum.
 */
package com.example.modle;

import java.io.Serializable;

/**
 *
 * 用途 餐品
 */
public class DishesInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String price;
	private String thumb;
	private String month_salecount;
	private String haoping;
	private String is_zhaopai;
	private String description;
	private boolean choose;
	/**
	 * The count is stored as a string, so readers must parse it; WaiterAdapter treats null or
	 * empty as 0 for the same field on Waiter.
	 */
	private String chooseNum;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getThumb() {
		return thumb;
	}

	public String getMonth_salecount() {
		return month_salecount;
	}

	public String getHaoping() {
		return haoping;
	}

	public String getIs_zhaopai() {
		return is_zhaopai;
	}

	public String getDescription() {
		return description;
	}

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}

	public String getChooseNum() {
		return chooseNum;
	}

	public void setChooseNum(String chooseNum) {
		this.chooseNum = chooseNum;
	}
}
