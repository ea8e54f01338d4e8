package com.renrelio.lenco.util;

/**
 * Text helpers for logging frames.
 */
public class StringUtils {

	/**
	 * The bytes as upper-case hex pairs separated by spaces: {0x01, 0xAB} gives "01 AB".
	 */
	public static String getHex(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(String.format("%02X", data[i] & 0xff));
		}
		return sb.toString();
	}
}
