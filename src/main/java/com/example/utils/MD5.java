/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex digits, rethrowing the checked
 * algorithm and encoding exceptions unchecked.
 */
package com.example.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	/**
	 * 返回字符串的MD5值（32位小写十六进制）
	 */
	public static String encrypt(String str) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// b & 0xff gives 0..255 and %02x pads it, so byte 0x0A becomes "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
