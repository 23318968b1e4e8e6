package com.fennolor.sdk.util;

import java.security.MessageDigest;

public class MD5Util {
	/**
	 * The lowercase hex MD5 of text's bytes in charsetName, or UTF-8 when charsetName is empty.
	 */
	public static String MD5Encode(String text, String charsetName) {
		try {
			String charset = (charsetName == null || charsetName.isEmpty()) ? "UTF-8" : charsetName;
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charset));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			LogUtil.LogE("MD5Encode error", e);
			return "";
		}
	}
}
