/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lowercase hex
 * digits.
 */
package com.ObvoLor;

import java.security.MessageDigest;

/**
 * MD5 of a text's UTF-8 bytes, as the service's keys and passwords carry it.
 */
public class MD5 {
	/**
	 * 取32位小写MD5值
	 */
	public static String GetMD5Code(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte such as -1 into 255, so it prints as
				// "ff" and not as a sign-extended value.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// A null text also ends here, as an empty string.
			return "";
		}
	}
}
