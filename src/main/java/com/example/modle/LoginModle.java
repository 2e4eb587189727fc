/*
 * Response model wrapping one userInfo, accessed through getUserInfo and setUserInfo.
 */
package com.example.modle;

public class LoginModle extends BaseModle{
	
	private userInfo userinfo;

	public userInfo getUserInfo() {
		return userinfo;
	}

	public void setUserInfo(userInfo userinfo) {
		this.userinfo = userinfo;
	}
}
