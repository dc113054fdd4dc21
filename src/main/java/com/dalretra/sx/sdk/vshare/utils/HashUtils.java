/*
 * Makes hex MD5 digests and random ids.
 */
package com.dalretra.sx.sdk.vshare.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class HashUtils {

	/**
	 * MD5 of the UTF-8 bytes, as 32 lower-case hex characters.
	 */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte such as -1 into 255, so it prints as
				// "ff" rather than a sign-extended value.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both failures are wrapped as unchecked exceptions, since every Java platform must
			// provide MD5 and UTF-8.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getRandomId() {
		// A random UUID with its four dashes removed: 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}
}
