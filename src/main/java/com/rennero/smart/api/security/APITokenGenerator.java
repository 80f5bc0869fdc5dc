package com.rennero.smart.api.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Makes API tokens (register keys): SHA-256 of the name, the time and random bytes, in hex.
 */
public final class APITokenGenerator {

	/**
	 * Shared by all calls.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private APITokenGenerator() {
	}

	public static String generateToken(String name) throws NoSuchAlgorithmException {
		byte[] salt = new byte[16];
		RANDOM.nextBytes(salt);
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		// A null name is hashed as "null".
		digest.update(String.valueOf(name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
		digest.update(Long.toString(System.nanoTime()).getBytes(java.nio.charset.StandardCharsets.UTF_8));
		digest.update(salt);
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest()) {
			// 32 digest bytes give 64 lowercase hex characters.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
