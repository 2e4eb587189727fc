package com.example.modle;

/**
 *
 * 用途 意见反馈
 */
public class FeedBackModle extends BaseModle {
	
}
