/*
 * One province name with its list of CityModle children; both are read-only here.
 */
package com.example.modle;

import java.util.List;

/**
 *
 * 用途 服务省份
 */
public class ProvinceModle {
	private String name;
	private List<CityModle> child;

	public String getName() {
		return name;
	}

	public List<CityModle> getChild() {
		return child;
	}
}
