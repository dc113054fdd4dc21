/*
 * Wraps android.util.Base64 with US-ASCII string conversion; encoding uses NO_WRAP so no line
 * breaks appear, while decoding with DEFAULT accepts them.
 */
package com.dalretra.sx.sdk.vshare.utils;

import java.io.UnsupportedEncodingException;

public class Base64 {

	public static String encodeBase64String(byte[] data) throws UnsupportedEncodingException {
		return new String(android.util.Base64.encode(data, android.util.Base64.NO_WRAP), "US-ASCII");
	}

	public static byte[] decodeBase64(String s) throws UnsupportedEncodingException {
		return android.util.Base64.decode(s.getBytes("US-ASCII"), android.util.Base64.DEFAULT);
	}
}
