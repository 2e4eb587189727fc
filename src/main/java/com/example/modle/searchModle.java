/*
 * Search results as a list of CompanyInfo on top of BaseModle.
 */
package com.example.modle;

import java.util.List;

/**
 *
 * 用途 搜索结果
 */
public class searchModle extends BaseModle {
	private List<CompanyInfo> data;

	public List<CompanyInfo> getData() {
		return data;
	}
}
