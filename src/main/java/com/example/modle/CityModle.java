/*
 * Holds one service city's name, read-only after parsing.
 */
package com.example.modle;

/**
 *
 * 用途 服务城市
 */
public class CityModle {
	private String name;

	public String getName() {
		return name;
	}
}
