/*
 * Converts between bytes and base-64 text through java.util.Base64, and reads a base-64 string as
 * a whole number using its own digit table. Encoding writes no line breaks, while decoding goes
 * through the MIME decoder so that wrapped text is accepted.
 */
package com.selsavio.util;

/**
 * Base-64 text of binary data, with the standard alphabet (A-Z, a-z, 0-9, +, /).
 */
public class Base64 {

	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public static String base64Encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/** Line breaks in the text are ignored. */
	public static byte[] base64Decode(String text) {
		return java.util.Base64.getMimeDecoder().decode(text);
	}

	/** Reads the text as a number written in base-64 digits, most significant first. */
	public static long base64DecodeLong(String text) {
		long value = 0;
		for (int i = 0; i < text.length(); i++) {
			// Each character's index in ALPHABET is its digit value; e.g. "BA" gives 1 × 64 + 0 =
			// 64.
			int digit = ALPHABET.indexOf(text.charAt(i));
			if (digit < 0)
				throw new IllegalArgumentException("Not a base-64 digit: " + text.charAt(i));
			value = value * 64 + digit;
		}
		return value;
	}
}
