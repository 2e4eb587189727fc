/*
 * Response model for the home page data: the string flags isOpen, isendpage and isnewversion, a
 * list of recommended CompanyInfo entries and a list of ad_top items, alongside whatever BaseModle
 * carries. It has getters and setters only, with no validation, defaults or derived values.
 */
package com.example.modle;

import java.util.List;

/**
 *
 * 用途 首页的信息
 */
public class HomePageModle extends BaseModle {
	
	private String isOpen;
	private String isendpage;
	private List<CompanyInfo> re_company;//推荐商家列表
	private List<ad_top> ad_top;//置顶广告图
	private String isnewversion;
	
	public String getIsOpen() {
		return isOpen;
	}
	public void setIsOpen(String isOpen) {
		this.isOpen = isOpen;
	}
	public String getIsendpage() {
		return isendpage;
	}
	public void setIsendpage(String isendpage) {
		this.isendpage = isendpage;
	}
	public List<CompanyInfo> getRe_company() {
		return re_company;
	}
	public void setRe_company(List<CompanyInfo> re_company) {
		this.re_company = re_company;
	}
	public List<ad_top> getAd_top() {
		return ad_top;
	}
	public void setAd_top(List<ad_top> ad_top) {
		this.ad_top = ad_top;
	}
	public String getIsnewversion() {
		return isnewversion;
	}
	public void setIsnewversion(String isnewversion) {
		this.isnewversion = isnewversion;
	}
	
}
