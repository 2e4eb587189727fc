/*
 * Carries one merchant's details between screens; it is Serializable so it can travel in an intent
 * extra, with a fixed serialVersionUID so serialized copies stay readable while the fields stay
 * unchanged. Every field is read-only through getters except isFav, which code can overwrite after
 * parsing.
 */
package com.example.modle;

import java.io.Serializable;

/**
 *
 * 用途 商家信息
 */
public class CompanyInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String logo;
	private String company_type;
	/**
	 * Like most fields here this number-like value is kept as a string, so screens must parse it
	 * before doing arithmetic.
	 */
	private String renjunxiaofei;
	private String level;
	private String juli;
	private String is_new;
	private String is_fuKuan;
	private int is_waimai;
	private String is_peiChang;
	private String shop_starttime;
	private String shop_endtime;
	/**
	 * The two fees are doubles, unlike the price-like strings elsewhere, so they can be used in
	 * arithmetic without parsing.
	 */
	private double waimai_qisong_price;
	private double waimai_peisong_price;
	private String content;
	private String address;
	private String tel;
	private String refundNotice;
	private String notice;
	private String isFav;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public String getCompany_type() {
		return company_type;
	}

	public String getRenjunxiaofei() {
		return renjunxiaofei;
	}

	public String getLevel() {
		return level;
	}

	public String getJuli() {
		return juli;
	}

	public String getIs_new() {
		return is_new;
	}

	public String getIs_fuKuan() {
		return is_fuKuan;
	}

	public int getIs_waimai() {
		return is_waimai;
	}

	public String getIs_peiChang() {
		return is_peiChang;
	}

	public String getShop_starttime() {
		return shop_starttime;
	}

	public String getShop_endtime() {
		return shop_endtime;
	}

	public double getWaimai_qisong_price() {
		return waimai_qisong_price;
	}

	public double getWaimai_peisong_price() {
		return waimai_peisong_price;
	}

	public String getContent() {
		return content;
	}

	public String getAddress() {
		return address;
	}

	public String getTel() {
		return tel;
	}

	public String getRefundNotice() {
		return refundNotice;
	}

	public String getNotice() {
		return notice;
	}

	public String getIsFav() {
		return isFav;
	}

	public void setIsFav(String isFav) {
		this.isFav = isFav;
	}
}
