/*
 * Reply whose data is a single CompanyInfo rather than a list.
 */
package com.example.modle;

/**
 *
 * 用途 桌号所属的商家
 */
public class DeskModle extends BaseModle {
	private CompanyInfo data;

	public CompanyInfo getData() {
		return data;
	}
}
