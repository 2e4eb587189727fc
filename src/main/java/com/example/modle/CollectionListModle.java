/*
 * Reply for one page of the favorites list: the companies in data plus the reply's isendpage
 * value.
 */
package com.example.modle;

import java.util.List;

/**
 *
 * 用途 收藏列表
 */
public class CollectionListModle extends BaseModle {
	private List<CompanyInfo> data;
	private String isendpage;

	public List<CompanyInfo> getData() {
		return data;
	}

	public String getIsendpage() {
		return isendpage;
	}
}
