/*
 * Holds one private room's listing data as strings that callers can only read, plus two writable
 * fields, choose and chooseNum, that record whether and how many of this room the user has picked.
 */
package com.example.modle;

/**
 *
 * 用途 包间
 */
public class Diskroom {
	private String id;
	private String name;
	private String price;
	private String thumb;
	private String month_salecount;
	private String useNumber;
	private String isbook;
	/**
	 * Selection flag; false until setChoose is called, because boolean fields default to false.
	 */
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

	public String getThumb() {
		return thumb;
	}

	public String getMonth_salecount() {
		return month_salecount;
	}

	public String getUseNumber() {
		return useNumber;
	}

	public String getIsbook() {
		return isbook;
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
