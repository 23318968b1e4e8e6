package com.fennolor.sdk.util;

import android.text.InputType;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Pattern;

public class StringUtil {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	private static final String LETTERS_AND_DIGITS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final String EMAIL_CHARS = LETTERS_AND_DIGITS + "_@.+-";
	private static final Pattern PHONE = Pattern.compile("^\\+?[0-9]{6,15}$");

	/**
	 * A table of key, value, key, value...; a null value is kept as "" (a Hashtable holds no
	 * null).
	 */
	public static Hashtable<String, String> ofTable(String... keysAndValues) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			table.put(keysAndValues[i], formatString(keysAndValues[i + 1]));
		}
		return table;
	}

	/**
	 * null as "", any other value as it is.
	 */
	public static String formatString(String value) {
		return value == null ? "" : value;
	}

	public static boolean isEmpty(String value) {
		return value == null || value.trim().isEmpty();
	}

	/**
	 * True for digits only, e.g. "30"; false for "", "1.5" or "-3".
	 */
	public static boolean isNumberic(String value) {
		return value != null && value.matches("[0-9]+");
	}

	public static boolean checkLength(String value, int min, int max) {
		return value != null && value.length() >= min && value.length() <= max;
	}

	public static boolean isEmailAddr(String value) {
		return value != null && EMAIL.matcher(value).matches();
	}

	public static boolean isPhoneNumber(String value) {
		return value != null && PHONE.matcher(value).matches();
	}

	/**
	 * A form body, key=value pairs joined by "&" with the values URL-encoded as UTF-8.
	 */
	public static String formatParams(Hashtable<String, String> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * Account names: usernames or email addresses.
	 */
	public static KeyListener createAccountKeyFilter() {
		return keyFilter(EMAIL_CHARS, InputType.TYPE_CLASS_TEXT);
	}

	/**
	 * Passwords: printable ASCII without the space.
	 */
	public static KeyListener createPasswordKeyFilter() {
		StringBuilder chars = new StringBuilder();
		for (char c = '!'; c <= '~'; c++) {
			chars.append(c);
		}
		return keyFilter(chars.toString(), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	public static KeyListener createEmailKeyFilter() {
		return keyFilter(EMAIL_CHARS, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	}

	/**
	 * Captchas: six letters or digits.
	 */
	public static KeyListener createCaptchaKeyFilter() {
		return keyFilter(LETTERS_AND_DIGITS, InputType.TYPE_CLASS_TEXT);
	}

	private static KeyListener keyFilter(final String accepted, final int inputType) {
		return new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				return accepted.toCharArray();
			}

			@Override
			public int getInputType() {
				return inputType;
			}
		};
	}
}
