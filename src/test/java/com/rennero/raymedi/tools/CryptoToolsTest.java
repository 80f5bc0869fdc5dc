package com.rennero.raymedi.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rennero.raymedi.common.util.SQLQueryParser;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Crypto and file utilities on input made here (BlowFishUtil, DigestUtil, CustomBase32,
 * EncryptDecryptFileUtil, DynamicEncryptDecrypt, GenericXmlSAXParser, SQLQueryParser, WmUtil).
 */
public class CryptoToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ToolRun run(String cls, String... args) throws Exception {
		return ToolRun.java(tmp.getRoot(), "com.rennero.raymedi.common." + cls, args);
	}

	/** BlowFishUtil's raw and file modes pass the cipher bytes through Strings: they need a one-byte charset */
	private ToolRun blowfish(String... args) throws Exception {
		return ToolRun.java(tmp.getRoot(), Arrays.asList("-Dfile.encoding=ISO-8859-1"),
				"com.rennero.raymedi.common.util.BlowFishUtil", args);
	}

	@Test
	public void encryptionAndDigestsRoundTrip() throws Exception {
		for (String mode : new String[] { "blowfish", "blowfish-hex", "blowfish-raw" }) {
			ToolRun r = blowfish(mode, "hello h16", "h16key");
			assertTrue(mode + ": " + r.out, r.out.contains("Dec=hello h16") && r.out.contains("Blowfish test status - SUCCESS"));
		}
		ToolRun.write(new File(tmp.getRoot(), "plain.txt"), "file for h16");
		blowfish("blowfish-encrypt-file", "plain.txt", "h16key", "plain.enc");
		assertTrue(!ToolRun.read(new File(tmp.getRoot(), "plain.enc")).contains("file for h16"));
		assertTrue(blowfish("blowfish-decrypt-file", "plain.enc", "h16key").out.contains("Dec=file for h16"));

		String md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest("hello h16".getBytes("UTF-8"))));
		assertTrue(run("util.DigestUtil", "hello h16").out.toUpperCase().contains(md5));

		ToolRun encoded = run("util.CustomBase32", "encode", "hello h16");
		String code = encoded.out.substring(encoded.out.indexOf("encoded string=\"") + 16);
		code = code.substring(0, code.indexOf('"'));
		assertTrue(run("util.CustomBase32", "decode", code).out.contains("decoded string=\"hello h16\""));

		new File(tmp.getRoot(), "enc").mkdirs();
		new File(tmp.getRoot(), "dec").mkdirs();
		ToolRun.write(new File(tmp.getRoot(), "data.txt"), "secret h16 file");
		run("util.EncryptDecryptFileUtil", "data.txt", "encrypt", "enc");
		assertTrue(!ToolRun.read(new File(tmp.getRoot(), "enc/data.txt")).contains("secret"));
		run("util.EncryptDecryptFileUtil", "enc/data.txt", "decrypt", "dec");
		assertEquals("secret h16 file", ToolRun.read(new File(tmp.getRoot(), "dec/data.txt")).trim());

		ToolRun shift = ToolRun.java(tmp.getRoot(), "com.rennero.common.fw.comm.util.DynamicEncryptDecrypt");
		assertTrue(shift.out, shift.out.contains("Original Text:") && shift.out.contains("Decryption Text:"));
	}

	@Test
	public void parsersAndTemplates() throws Exception {
		ToolRun.write(new File(tmp.getRoot(), "g.xml"), "<root><item id=\"1\">one</item><item id=\"2\">two</item></root>");
		ToolRun sax = run("util.GenericXmlSAXParser", "g.xml");
		assertEquals(sax.toString(), 0, sax.exit);
		assertTrue(sax.out, sax.out.contains("root/item/=two") && sax.out.contains("for g.xml"));
		assertTrue(run("util.SQLQueryParser").out.contains("hdm.CID  : HQ_DIST_CODE"));
		assertEquals(Arrays.asList(" CODE", "NAME AS ITEM_NAME "), SQLQueryParser.getColumnString(
				"CREATE VIEW v AS SELECT CODE,NAME AS ITEM_NAME FROM item UNION SELECT CODE,NAME FROM old_item"));
		assertTrue(run("util.WmUtil").out.contains("final query = SELECT NVL (NULL, 0) from dual"));
	}
}
