/*
 * Converts text to and from standard Base64 through its UTF-8 bytes; decodeString throws
 * IllegalArgumentException when the input is not valid Base64.
 */
package com.brimelin.homesysvideo;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Standard Base64 of UTF-8 text, without line breaks.
 */
public final class Base64Coder
{
	private Base64Coder() {}

	public static String encodeString(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	public static String decodeString(String s) {
		return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
	}
}
