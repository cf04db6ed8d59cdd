/*
 * Turns a number into four big-endian bytes, and bytes into text in a named charset, for building
 * packets.
 */
package com.ObvoLor;

import java.io.UnsupportedEncodingException;

/**
 * Byte conversions for the protocol packets.
 */
public class ByteConvert {
	/**
	 * 无符号整数转4字节(高位在前)
	 */
	public static byte[] uintToBytes(long n) {
		byte[] b = new byte[4];
		// Only the low 32 bits survive, high byte first: 0x01020304 gives {1, 2, 3, 4}.
		b[0] = (byte) (n >> 24 & 0xff);
		b[1] = (byte) (n >> 16 & 0xff);
		b[2] = (byte) (n >> 8 & 0xff);
		b[3] = (byte) (n & 0xff);
		return b;
	}

	public static String byteToString(byte[] b, String charset) {
		try {
			return new String(b, charset);
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name gives null.
			return null;
		}
	}
}
