package com.rennero.raymedi.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is the utility class for digest and getting md5 hashvalue.
 * 
 */
public final class DigestUtil
{

	private static Logger logger = Logger.getLogger("DigestUtil.class");

	private DigestUtil() {
	}

	public final static String Digest(String clearPwd, String algorithm) {
		return getDigest(clearPwd, algorithm);
	}

	/**
	 * Computes the password digest string for a specified string and digest
	 * algorithm identifier.
	 * 
	 * @param clearPwd
	 *            the string to be hashed;
	 * @param algorithm
	 *            MessageDigest algorithm as supported by MessageDigest classes
	 * @return the hashed string. The given string if any error occurs.
	 */
	public final static String getDigest(String clearPwd, String algorithm) {
		// The text is encoded with the platform default charset. The result is uppercase hex, 32
		// characters for MD5. On any failure, such as an unknown algorithm, the clear text itself
		// is returned.
		String digest;
		try {
			MessageDigest algDigest = (MessageDigest) MessageDigest
					.getInstance(algorithm).clone();
			algDigest.update(clearPwd.getBytes());
			digest = bytesToHex(algDigest.digest()).toUpperCase();
		} catch (Exception e) {
			logger
					.log(Level.INFO, "Exception", e);
			digest = clearPwd;
		}
		return (digest);
	}

	/**
	 * Same as getDigest with MD5; on failure the input string is returned unchanged.
	 */
	public static final String getMD5(String aString) {
		String digest;
		try {
			MessageDigest algDigest = (MessageDigest) MessageDigest
					.getInstance("MD5").clone();
			algDigest.update(aString.getBytes());
			digest = bytesToHex(algDigest.digest()).toUpperCase();
		} catch (Exception e) {
			logger
					.log(Level.INFO, "Exception", e);
			digest = aString;
		}
		return digest;

	}


	// Convert a byte[] array to readable string format
	private static String bytesToHex(byte[] b) {
		// Two hex characters per byte.
		StringBuilder buf = new StringBuilder(b.length << 1);
		for (int i = 0; i < b.length; i++) {
			// >> sign-extends negative bytes; nibbleToHexChar masks to the low 4 bits. For
			// example, byte 0xAB (-85) >> 4 is -6, which masks to 10 and gives 'a', then 0xAB &
			// 0x0f gives 'b'.
			buf.append(nibbleToHexChar(b[i] >> 4));
			buf.append(nibbleToHexChar(b[i] & 0x0f));
		}
		return buf.toString();
	}

	// Convert the 4 lsb of an int to hex character
	private static char nibbleToHexChar(int nibble) {
		nibble = nibble & 0x0f;
		if (nibble >= 10)
			return (char) ('a' + (nibble - 10));
		else
			return (char) ('0' + nibble);
	}

	// Returns the digest value for the File. It reads the file in blocks
	// and then finds the digest
	public static String getFileDigest(File aFile, String algorithm) {

		String aDigest = null;
		try {
			MessageDigest algDigest = (MessageDigest) MessageDigest
					.getInstance(algorithm).clone();
			try (DigestInputStream digestStream = new DigestInputStream(
					new FileInputStream(aFile), algDigest)) {
				byte[] buf = new byte[4096];
				// The loop only drives the stream; DigestInputStream updates algDigest as the
				// bytes pass through.
				while (digestStream.read(buf) != -1) {
					;
				}
			}
			aDigest = bytesToHex(algDigest.digest());
		} catch (Exception e) {
			logger
					.log(Level.INFO, "Exception", e);
			aDigest = new java.util.Date().toString();
		}
		return aDigest;
	}

	/**
	 * Prints the MD5 digest of the given clear text or of the file given
	 * with -f.
	 */
	public static void main(String[] argv) {
		String usage = "Usage: java DigesetUtil <cleartext> \n "
				+ "      java DigesetUtil -f filename \n";
		String algorithm = "MD5";

		// Only the no-argument case exits with status 1; other wrong usage logs the usage text and
		// returns normally.
		if (argv.length == 0) {
			logger
					.log(Level.INFO, "Invalid argument");
			logger
					.log(Level.INFO, usage);
			System.exit(1);
		}

		if (argv.length == 1) {
			// encode
			String enc = DigestUtil.Digest(argv[0], algorithm);
			logger
					.log(Level.INFO, "Encoded password= " + enc);
			return;

		}

		if (argv.length == 2) {
			if (argv[0].equals("-f")) {
				// suported for only -f option
				File aFile = new File(argv[1]);
				String enc = DigestUtil.getFileDigest(aFile, algorithm);
				logger
						.log(Level.INFO, "Enc=" + enc);

			} else {
				logger
						.log(Level.INFO, "Now supports only -f");
				logger
						.log(Level.INFO, usage);
			}

		} else {
			logger
					.log(Level.INFO, "Invalid number of arguments...");
			logger
					.log(Level.INFO, usage);
		}
	}
}
