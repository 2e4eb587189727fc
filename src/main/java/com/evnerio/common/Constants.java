/*
 * Shares mutable process-wide state through static fields; none is initialized here, so readers
 * get null, false or 0.0 until another class assigns a value, such as MyApplication writing the
 * location fix.
 */
package com.evnerio.common;

import java.util.List;

import com.example.modle.ProvinceModle;
import com.example.modle.userInfo;

public class Constants {
	// 定位结果
	public static double latitude;
	public static double longitude;
	public static String province;
	public static String city;
	// 登录用户
	public static userInfo userInfo;
	// 菜系
	public static List<String> dishTypeNames;
	// 是否外卖
	public static boolean ISWM;
	// 1 订座 2 预定 3 外卖
	public static String ORDER_TYPE;
	// 服务城市
	public static List<ProvinceModle> provinceModles;
}
