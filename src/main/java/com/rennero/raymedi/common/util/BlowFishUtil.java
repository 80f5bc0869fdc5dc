/*
 * Encrypts and decrypts text with Blowfish in two independent ways, and converts between bytes and
 * uppercase hex for callers that need text. The first way streams plain or cipher text through a
 * BlowFishWriter that takes the key as a string and collects its output in an in-memory buffer;
 * the hex methods wrap that path. The second way calls javax.crypto directly with Blowfish in ECB
 * mode and PKCS5 padding, takes the key as hex and encodes text as ISO-8859-1; encryptString and
 * decryptString add Base64 through Base64Util. main runs round-trip checks and file encryption
 * from the command line.
 */
package com.rennero.raymedi.common.util;

import com.rennero.raymedi.common.io.BlowFishWriter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * BlowFish Utility class.
 */
public final class BlowFishUtil {
	private static Logger logger = Logger.getLogger("BlowFishUtil.class");

	/**
	 * Private, so this class of static methods cannot be instantiated.
	 */
	private BlowFishUtil()
	{
	}
	/**
	 * Encrypt a string using the key.
	 *
	 * @param pPlainText -
	 *            the plain text
	 * @param pKey -
	 *            the key in string form
	 * @return - the encrypted content
	 * @throws Exception
	 */
	public static byte[] blowfishEncryption(String pPlainText, String pKey) throws Exception {
		byte[] result = null;
		// 1024 is only the starting capacity; the buffer grows as the writer writes into it.
		ByteArrayOutputStream encryptedData = new ByteArrayOutputStream(1024);
		BlowFishWriter writer = new BlowFishWriter(encryptedData, Cipher.ENCRYPT_MODE, pKey);
		writer.write(pPlainText);
		// The writer is closed before the buffer is read, so the returned bytes are what the
		// writer had passed on by the end of close.
		writer.close();
		result = encryptedData.toByteArray();
		return result;
	}

	/**
	 * Decrypt the content using the key
	 *
	 * @param pCipherText -
	 *            the content to decrypt
	 * @param pKey -
	 *            the key
	 * @return - the decrypted content.
	 * @throws Exception
	 */
	public static String blowfishDecryption(byte[] pCipherText, String pKey) throws Exception {
		ByteArrayOutputStream decryptedData = new ByteArrayOutputStream(1024);
		BlowFishWriter writer = new BlowFishWriter(decryptedData, Cipher.DECRYPT_MODE, pKey);
		writer.write(pCipherText, 0, pCipherText.length);
		writer.close();
		// toString decodes the buffered bytes with the platform default charset.
		return decryptedData.toString();
	}

	/**
	 * Encrypt a string with the key and represent the cipher text in hex form.
	 *
	 * @param pPlainText -
	 *            plain text
	 * @param pKey -
	 *            the key
	 * @return - the cipher text in hex
	 * @throws Exception
	 */
	public static String blowFishEncryptionInHex(String pPlainText, String pKey) throws Exception {

		// Gives two uppercase hex characters per cipher byte, so 8 cipher bytes become a
		// 16-character string.
		byte[] cipherContent = blowfishEncryption(pPlainText, pKey);
		return bytesToHex(cipherContent);

	}

	/**
	 * Decrypt the cipher text in hex form with the key.
	 *
	 * @param pHexCipherText -
	 *            the cipher text in hex.
	 * @param pKey -
	 *            the key.
	 * @return - plain text
	 * @see #blowFishEncryptionInHex
	 * @throws Exception
	 */
	public static String blowFishDecryptionasHex(String pHexCipherText, String pKey) throws Exception {
		// hexToBytes returns null for null or one-character input, and blowfishDecryption then
		// throws NullPointerException when it reads the length.
		byte[] cihperBytes = hexToBytes(pHexCipherText);
		return blowfishDecryption(cihperBytes, pKey);
	}

	/**
	 * Method to convert hex to bytes.
	 *
	 * @param pContent -
	 *            hex representation as string
	 * @return - the cipher text in raw form
	 */
	public static byte[] hexToBytes(String pContent)
	{
		// Null and strings shorter than two characters both yield null rather than an empty array.
		if(pContent == null)
		{
			return null;
		}
		if(pContent.length() < 2)
		{
			return null;
		}
		// Characters are taken in pairs and an odd trailing one is ignored: "0AFF" gives 2 bytes,
		// and "ABC" gives 1 byte from "AB".
		int finalsize = pContent.length() / 2;
		byte[] result = new byte[finalsize];
		for(int i = 0; i < finalsize; i ++)
		{
			// i << 1 is 2*i, the start of the pair. Base-16 parsing gives 0..255 and the cast
			// keeps the low 8 bits, so "FF" becomes -1. A non-hex pair throws
			// NumberFormatException.
			result[i] = (byte) Integer.parseInt(pContent.substring(i << 1, (i << 1) + 2), 16);
		}
		return result;
	}

	/**
	 * method to convert bytes to hex
	 *
	 * @param pBytes -
	 *            bytes of raw cipher
	 * @return - hex representation as string
	 */
	public static String bytesToHex(byte[] pBytes) {
		// Null gives null, and an empty array gives an empty string.
		if (pBytes == null) {
			return null;
		}
		int iLen = pBytes.length;
		String outStr = "";
		for (int i = 0; i < iLen; i++) {
			// Masking with 0xFF turns the signed byte into 0..255, so -1 becomes 255. Values under
			// 16 have one hex digit, so a 0 is prefixed to keep two characters per byte: 10 gives
			// "0a".
			if ((pBytes[i] & 0xFF) < 16) {
				outStr += "0" + Integer.toHexString(pBytes[i] & 0xFF);
			} else {
				outStr += Integer.toHexString(pBytes[i] & 0xFF);
			}
		}
		// toHexString produces lowercase, so the whole string is uppercased once at the end;
		// parseInt in hexToBytes accepts either case.
		outStr = outStr.toUpperCase();
		return outStr;
	}

	/**
	 * Main method
	 *
	 * @param args
	 *            - command argument list
	 * @throws Exception -
	 *             Thrown when any errors.
	 */
	public static void main(String args[]) throws Exception {

		String usage = "java CommonUtil blowfish <content> <key>  \n "
				+ "java CommonUtil blowfish-hex <content> <key>  \n java CommonUtil blowfish-raw <content> <key>  \n"
				+ " java CommonUtil blowfish-decrypt-file <filename> <key> \n java CommonUtil blowfish-encrypt-file <in_filename> <key> <out_filename>"
				+ " \n ";

		// With no arguments the usage is logged and the JVM exits with status 1, so args[0] below
		// always exists.
		if (args.length == 0) {
			logger.log(Level.INFO, usage);
			System.exit(1);
		}

		String command = args[0];

		if ("blowfish".equals(command)) {
			// Each command reads its arguments by position; fewer than it needs raises
			// ArrayIndexOutOfBoundsException.
			String content = args[1];
			String iKey = args[2];
			logger.log(Level.INFO, "Content=" + content);
			logger.log(Level.INFO, "key=" + iKey);
			byte[] encryptedContent = blowfishEncryption(content, iKey);
			// The cipher bytes are decoded with the default charset only to log them.
			logger.log(Level.INFO, "Enc=" + new String(encryptedContent));
			// Decrypting with the same key must return the input; the comparison below reports
			// SUCCESS or FAILED.
			String decryptedContent = blowfishDecryption(encryptedContent, iKey);
			logger.log(Level.INFO, "Dec=" + decryptedContent);
			if (!content.equals(decryptedContent)) {
				logger.log(Level.INFO, "Blowfish test status - FAILED");
				return;
			}
			logger.log(Level.INFO, "Blowfish test status - SUCCESS");
		} else if ("blowfish-hex".equals(command)) {
			String content = args[1];
			String iKey = args[2];
			logger.log(Level.INFO, "Content=" + content);
			logger.log(Level.INFO, "key=" + iKey);
			String encryptedContent = blowFishEncryptionInHex(content, iKey);
			logger.log(Level.INFO, "Enc=" + encryptedContent);
			String decryptedContent = blowFishDecryptionasHex(encryptedContent, iKey);
			logger.log(Level.INFO, "Dec=" + decryptedContent);
			if (!content.equals(decryptedContent)) {
				logger.log(Level.INFO, "Blowfish test status - FAILED");
				return;
			}
			logger.log(Level.INFO, "Blowfish test status - SUCCESS");

		} else if ("blowfish-raw".equals(command)) {
			String content = args[1];
			String iKey = args[2];
			logger.log(Level.INFO, "Content=" + content);
			logger.log(Level.INFO, "key=" + iKey);
			// Same round trip as the blowfish command, but it drives two writers directly instead
			// of going through the helper methods.
			ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
			BlowFishWriter writer = new BlowFishWriter(out, Cipher.ENCRYPT_MODE, iKey);
			writer.write(content);
			writer.close();
			ByteArrayOutputStream decryptOut = new ByteArrayOutputStream(1024);
			BlowFishWriter decryptWriter = new BlowFishWriter(decryptOut, Cipher.DECRYPT_MODE, iKey);
			byte[] contentReadt = out.toByteArray();
			String encryptedContent = new String(contentReadt);
			logger.log(Level.INFO, "Enc=" + encryptedContent);
			decryptWriter.write(contentReadt, 0, contentReadt.length);
			decryptWriter.close();
			String decryptedContent = decryptOut.toString();
			logger.log(Level.INFO, "Dec=" + decryptedContent);
			if (!content.equals(decryptedContent)) {
				logger.log(Level.INFO, "Blowfish test status - FAILED");
				return;
			}
			logger.log(Level.INFO, "Blowfish test status - SUCCESS");
		} else if ("blowfish-encrypt-file".equals(command)) {
			String fileIn = args[1];
			String fileKey = args[2];
			String fileOut = args[3];
			FileInputStream fin = new FileInputStream(fileIn);
			byte[] buff = new byte[1024];
			int size = 0;
			String content = "";
			// Reads up to 1024 bytes at a time until read returns -1; each chunk is decoded to a
			// String on its own before it is appended.
			while ((size = fin.read(buff, 0, 1024)) >= 0) {
				String temp = new String(buff, 0, size);
				content += temp;
			}
			logger.log(Level.INFO, "file_content=" + content);
			byte[] encryptedContent = blowfishEncryption(content, fileKey);
			FileOutputStream fout = new FileOutputStream(fileOut);
			fout.write(encryptedContent);
			fout.close();
			return;

		} else if ("blowfish-decrypt-file".equals(command)) {
			String fileIn = args[1];
			String fileKey = args[2];
			FileInputStream fin = new FileInputStream(fileIn);
			byte[] buff = new byte[1024];
			int size = 0;
			String content = "";
			// The raw bytes are collected separately for decryption; the string built alongside
			// them is used only for the log line.
			ByteArrayOutputStream fileData = new ByteArrayOutputStream(1024);
			while ((size = fin.read(buff, 0, 1024)) >= 0) {
				String temp = new String(buff, 0, size);
				content += temp;
				fileData.write(buff, 0, size);
			}
			logger.log(Level.INFO, "file_content=" + content);
			String decryptedContent = blowfishDecryption(fileData.toByteArray(), fileKey);
			logger.log(Level.INFO, "Dec=" + decryptedContent);
			return;
		} else {
			// Any other command logs the usage and exits with status 1.
			logger.log(Level.INFO, "Invalid command");
			logger.log(Level.INFO, usage);
			System.exit(1);
		}

	}

	public static byte[] blowfishEncryptionPKCS5(String pPlainText, String pKey) throws Exception {

		// Null, empty and whitespace-only text are rejected, so input made only of spaces never
		// reaches the cipher.
		if (!hasText(pPlainText)) {
			throw new IllegalArgumentException("Empty or null Parameter { Plaint text }");
		}

		// The key is hex text. hexToBytes returns null for a null or one-character key, and
		// SecretKeySpec throws IllegalArgumentException for a null or empty key.
		byte[] keyBytes = hexToBytes(pKey);
		SecretKeySpec key = new SecretKeySpec(keyBytes, "Blowfish");
		// PKCS5 pads to the 8-byte Blowfish block and always adds at least one byte: 5 input bytes
		// give 8 cipher bytes, and 8 give 16.
		Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// ISO-8859-1 maps each char up to 255 to one byte; other characters are replaced, so they
		// do not survive the round trip.
		byte[] encrypted = cipher.doFinal(pPlainText.getBytes("ISO-8859-1"));
		return encrypted;
	}

	public static String blowfishDecryptionPKCS5(byte[] pCipherText, String pKey) throws Exception {

		if (pCipherText == null) {
			throw new IllegalArgumentException("Empty or null Parameter { Cihper Content }");
		}

		byte[] keyBytes = hexToBytes(pKey);
		SecretKeySpec key = new SecretKeySpec(keyBytes, "Blowfish");
		Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		// doFinal strips the padding. It throws IllegalBlockSizeException when the input length is
		// not a multiple of 8, and BadPaddingException when the padding it finds is invalid.
		byte[] decrypted = cipher.doFinal(pCipherText);
		// trim removes leading and trailing characters up to space, so plaintext that began or
		// ended with spaces comes back without them.
		return new String(decrypted, "ISO-8859-1").trim();
	}

	public static String encryptString(String pPlainText, String pKey) throws Exception {

		// Same test as hasText, made before the hex key is parsed.
		if (pPlainText == null || pPlainText.trim().length() <= 0) {
			throw new IllegalArgumentException("Empty or null parameter { plain text string }");
		}
		byte[] byteCipherText = blowfishEncryptionPKCS5(pPlainText, pKey);
		// Base64 lets the cipher bytes be stored as text; decryptString reverses this before
		// decrypting.
		String cipherText = Base64Util.byteArrayToBase64(byteCipherText);
		return cipherText;
	}

	public static String decryptString(String pCipherText, String pKey) throws Exception {

		if (!hasText(pCipherText)) {
			throw new IllegalArgumentException("Empty or null parameter { cipher text string }");
		}
		// Turns the Base64 text produced by encryptString back into cipher bytes.
		byte[] byteCipherText = Base64Util.base64ToByteArray(pCipherText);
		String plainText = blowfishDecryptionPKCS5(byteCipherText, pKey);
		return plainText;
	}

	/**
	 * True only when at least one character is left after trimming.
	 */
	private static boolean hasText(String pInput) {
		if (pInput == null) {
			return false;
		}

		if (pInput.trim().length() <= 0) {
			return false;
		}
		return true;
	}
}
