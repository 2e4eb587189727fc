/*
 * Reply for one page of posts: a list of Comment in data plus the isendpage value.
 */
package com.example.modle;

import java.util.List;

/**
 *
 * 用途 吐槽列表
 */
public class CommentModle extends BaseModle {
	private List<Comment> data;
	private String isendpage;

	public List<Comment> getData() {
		return data;
	}

	public String getIsendpage() {
		return isendpage;
	}
}
