/*
 * Read-only picture and link pair for one top advertisement.
 */
package com.example.modle;

/**
 *
 * 用途 置顶广告
 */
public class ad_top {
	private String pic;
	private String link;

	public String getPic() {
		return pic;
	}

	public String getLink() {
		return link;
	}
}
