/*
 * Signed-in user's id, mobile and name; only the name has a setter, so id and mobile cannot be
 * changed in place through this class.
 */
package com.example.modle;

/**
 *
 * 用途 登录用户
 */
public class userInfo {
	private String userid;
	private String mobile;
	private String username;

	public String getUserid() {
		return userid;
	}

	public String getMobile() {
		return mobile;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
