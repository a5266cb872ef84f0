/*
 * Converts non-negative longs to and from base-32 text, most significant digit first, using the
 * 32-character alphabet in BASE32.
 */
package com.selsavio.util;

import java.io.UnsupportedEncodingException;

public class Base32 {
	static String BASE32 = "0123456789ABCDEFGHJKMNPQRSTVWXYZ";
	
	static byte[] BASE32BYTE = null;
	static byte ASCIIEQUALS = 0;
	static byte ASCIIRETURN = 0;
	
	static {
		try {
			BASE32BYTE = BASE32.getBytes("ASCII");
			ASCIIEQUALS = "=".getBytes("ASCII")[0];
			ASCIIRETURN = "\n".getBytes("ASCII")[0];
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError("ASCII unsupported.");
		}
	}
	
	public static String base32EncodeLong(long in) {
		String r = "";
		
		// The do-while emits at least one digit, so 0 encodes as "0".
		do {
			// Example: 100 gives remainder 4, then 3, so the result is "34" (3*32+4).
			int t = (int) (in%32);
			in /= 32;
			r = BASE32.charAt(t)+r;
			
		} while (in != 0);
		
		return r;
	}
	
	public static long base32DecodeLong(String in) {
		long ans = 0;
		
		for (int i = in.length()-1; i >= 0; i--) {
			// Each character's alphabet index is weighted by 32 to the power of its distance from
			// the right end, and the sum is computed in double.
			ans += Math.pow(32, ((in.length()-1)-i)) * BASE32.indexOf(in.charAt(i));
		}
		
		return ans;
	}

}
