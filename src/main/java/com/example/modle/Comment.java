/*
 * One posted item as read from a reply: its text, time added, geohash and list of picture strings,
 * all exposed through getters only.
 */
package com.example.modle;

import java.util.List;

/**
 *
 * 用途 一条吐槽
 */
public class Comment {
	private String geohash;
	private String content;
	private String addtime;
	private List<String> pic;

	public String getGeohash() {
		return geohash;
	}

	public String getContent() {
		return content;
	}

	public String getAddtime() {
		return addtime;
	}

	public List<String> getPic() {
		return pic;
	}
}
