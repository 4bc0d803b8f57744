package com.brimelin.homesysvideo;

/**
 * Base64 of push titles and messages. decodeString returns null for null or non-Base64 input,
 * so callers fall back to the raw text.
 */
public final class Base64CoderPush
{
	private Base64CoderPush() {}

	public static String encodeString(String s) {
		return Base64Coder.encodeString(s);
	}

	public static String decodeString(String s) {
		try {
			return Base64Coder.decodeString(s.trim());
		} catch (Exception e) {
			return null;
		}
	}
}
