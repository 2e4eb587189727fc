/*
 * Response model wrapping one userInfo, here through getUserinfo and setUserinfo.
 */
package com.example.modle;

public class ZCModle extends BaseModle{
	
	private userInfo userinfo;

	public userInfo getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(userInfo userinfo) {
		this.userinfo = userinfo;
	}	
}
