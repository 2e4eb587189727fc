/*
 * Page of CompanyInfo entries on top of BaseModle, with isendpage kept as a plain string.
 */
package com.example.modle;

import java.util.List;

/**
 *
 * 用途 商家列表
 */
public class MerchantsInfo extends BaseModle {
	private List<CompanyInfo> data;
	private String isendpage;

	public List<CompanyInfo> getData() {
		return data;
	}

	public String getIsendpage() {
		return isendpage;
	}
}
