/*
 * Formats the current time as MM-dd HH:mm in the default locale, with a fresh formatter each call.
 */
package com.example.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GetTime {
	/**
	 * 当前时间，用作列表的刷新时间
	 */
	public String getTime() {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date());
	}
}
