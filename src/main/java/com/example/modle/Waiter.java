/*
 * One waiter entry with read-only id, name and price, plus choose and chooseNum setters that
 * record whether and how many the user selected, as in Diskroom.
 */
package com.example.modle;

/**
 *
 * 用途 服务员
 */
public class Waiter {
	private String id;
	private String name;
	private String price;
	private boolean choose;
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
