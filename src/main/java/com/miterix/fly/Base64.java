package com.miterix.fly;

import java.io.IOException;

/**
 * Base64 with the URL-safe alphabet (RFC 4648 section 5), so an encoded value never holds a '/'.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getUrlEncoder().encodeToString(data);
	}

	public static byte[] decode(String str) throws IOException {
		try {
			return java.util.Base64.getUrlDecoder().decode(str);
		} catch (IllegalArgumentException e) {
			throw new IOException("Bad Base64 string [" + str + "].", e);
		}
	}
}
