package com.rennero.raymedi.common.util;

import java.util.Base64;

/**
 * Base64 conversions between byte arrays and their text form.
 */
public final class Base64Util {

	private Base64Util() {
	}

	/**
	 * Encode the bytes in Base64 (standard alphabet, padded, no line breaks).
	 *
	 * @param pBytes - the bytes to encode
	 * @return the Base64 text, or null for null
	 */
	public static String byteArrayToBase64(byte[] pBytes) {
		if (pBytes == null) {
			return null;
		}
		// The output is a single line with no breaks.
		return Base64.getEncoder().encodeToString(pBytes);
	}

	/**
	 * Decode Base64 text into bytes. Line breaks inside the text (as written by mail and
	 * MIME encoders) are ignored.
	 *
	 * @param pText - the Base64 text
	 * @return the decoded bytes, or null for null
	 */
	public static byte[] base64ToByteArray(String pText) {
		if (pText == null) {
			return null;
		}
		// The MIME decoder skips line breaks and other characters outside the alphabet instead of
		// failing on them.
		return Base64.getMimeDecoder().decode(pText.trim());
	}
}
