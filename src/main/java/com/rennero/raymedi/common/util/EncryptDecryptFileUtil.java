/*
 * Encrypts or decrypts a text file with BlowFishUtil and writes the result under the same base
 * name into an output directory, created if missing. The key comes from the base file name alone
 * through toPaddedHex, so a file must keep its name between encryption and decryption for the same
 * key to be rebuilt. main picks the direction from its second argument.
 */
package com.rennero.raymedi.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Encryption and decryption of XML/ property files
 * 
 * 
 */
public class EncryptDecryptFileUtil {

	private static final Logger logger = Logger
			.getLogger("EncryptDecryptXML.class");

	/**
	 * 
	 * @param fileName
	 * @param destPath
	 * @return
	 * @throws Exception
	 */
	public static String writeEncryptedFile(String fileName, String destPath)
			throws Exception {
		PrintWriter pw = null;
		File f = new File(fileName);
		try {
			// readFileContents ends every line with a newline, so non-empty plaintext always ends
			// with one.
			String contents = readFileContents(fileName);
			File f1 = new File(destPath);
			f1.mkdirs();
			// The key is the first 15 characters of the padded hex of the base name.
			String encrypt = BlowFishUtil.encryptString(contents,
					toPaddedHex(f.getName()).substring(0, 15));
			pw = new PrintWriter(destPath + "/" + f.getName());
			pw.print(encrypt);

			f1 = new File(destPath + "/" + f.getName());
			return f1.getCanonicalPath();

		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}

	/**
	 * 
	 * @param fileName
	 * @param destPath
	 * @return
	 * @throws Exception
	 */
	public static String writeDecryptedFile(String fileName, String destPath)
			throws Exception {
		PrintWriter pw = null;
		File f = new File(fileName);
		File f1 = new File(destPath);
		try {
			f1.mkdirs();
			String contents = readFileContents(fileName);
			// Trimmed so whitespace around the ciphertext does not reach the decryptor.
			contents = contents.trim();
			contents = BlowFishUtil.decryptString(contents,
					toPaddedHex(f.getName()).substring(0, 15));
			pw = new PrintWriter(destPath + "/" + f.getName());
			pw.print(contents);
			return destPath + "/" + f.getName();
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}

	/**
	 * 
	 * @param data
	 * @return
	 * @throws Exception
	 */
	private static String toPaddedHex(String data) throws Exception {
		BigInteger hexNumber = new BigInteger(1, data.getBytes("UTF-8"));
		// Hex of the UTF-8 bytes, left-padded with zeros to at least 40 digits. A 20-byte name
		// fills exactly 40, so its 15-character prefix is the hex of the first seven bytes plus
		// the high half of the eighth; shorter names start with padding zeros.
		return String.format("%040x", hexNumber);
	}

	/**
	 * 
	 * @param filePath
	 * @return
	 * @throws IOException
	 */
	private static String readFileContents(String filePath) throws IOException {
		// Uses the platform default charset; readLine strips each line ending, which is then
		// replaced by a newline.
		BufferedReader read = new BufferedReader(new FileReader(filePath));
		try {
			StringBuilder stringBuilder = new StringBuilder();
			String line = read.readLine();

			while (line != null) {
				stringBuilder.append(line);
				stringBuilder.append("\n");
				line = read.readLine();
			}
			return stringBuilder.toString();
		} finally {
			read.close();
		}
	}

	/**
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		if (args.length < 3) {
			logger.log(
					Level.INFO,
					"USAGE: sh decryptFile.sh <filePath> <encrypt|decrypt> <outputDir>");
			return;
		}
		try {
			// Any mode word other than encrypt or decrypt does nothing.
			if ("encrypt".equals(args[1])) {
				String fileName = EncryptDecryptFileUtil.writeEncryptedFile(
						args[0], args[2]);

				logger.log(Level.INFO, args[2] + "/" + fileName);
			} else if ("decrypt".equals(args[1])) {
				EncryptDecryptFileUtil.writeDecryptedFile(args[0], args[2]);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while encrypting file", e);
		}
	}
}
