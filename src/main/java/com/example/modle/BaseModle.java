/*
 * Read-only return_code and error_msg common to API replies; subclasses add their data fields.
 */
package com.example.modle;

/**
 *
 * 用途 接口返回的公共字段
 */
public class BaseModle {
	private String return_code;
	private String error_msg;

	public String getReturn_code() {
		return return_code;
	}

	public String getError_msg() {
		return error_msg;
	}
}
