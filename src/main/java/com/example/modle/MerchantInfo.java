/*
 * Response model for one merchant: its CompanyInfo, a list of CompanyMenu entries and a noticy
 * string, added on top of the fields BaseModle declares.
 */
package com.example.modle;

import java.util.List;

/**
 *
 * 用途 商家信息
 */
public class MerchantInfo extends BaseModle {

	private CompanyInfo company_info;
	private List<CompanyMenu> company_menu;
	/**
	 * Plain string with no default; it stays null until setNoticy is called.
	 */
	private String noticy;

	public CompanyInfo getCompany_info() {
		return company_info;
	}

	public void setCompany_info(CompanyInfo company_info) {
		this.company_info = company_info;
	}

	public List<CompanyMenu> getCompany_menu() {
		return company_menu;
	}

	public void setCompany_menu(List<CompanyMenu> company_menu) {
		this.company_menu = company_menu;
	}

	public String getNoticy() {
		return noticy;
	}

	public void setNoticy(String noticy) {
		this.noticy = noticy;
	}

	
	
}
