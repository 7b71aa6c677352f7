package com.dalvavo.flycar.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 of a text, as the password code sent to the server.
 */
public class SHA1 {

	/** The SHA-1 of the UTF-8 bytes of the text, as 40 lower-case hex digits. */
	public static String hex_sha1(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(
					text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
