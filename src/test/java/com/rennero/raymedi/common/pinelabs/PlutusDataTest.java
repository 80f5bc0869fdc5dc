package com.rennero.raymedi.common.pinelabs;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The card terminal's answer and print lines as the JSON PlutusData builds. */
public class PlutusDataTest {

	/**
	 * Builds a print line that is always centered, with the given number, bold flag and text.
	 */
	private static PlutusDataPrintLine line(String no, String bold, String text) {
		PlutusDataPrintLine l = new PlutusDataPrintLine();
		l.linenumber = no;
		l.is_bold = bold;
		l.is_centered = "true";
		l.print_mesg = text;
		return l;
	}

	@Test
	public void terminalAnswerToJson() {
		HashMap<String, String> answer = new HashMap<String, String>();
		answer.put("Transaction_Type", "4001");
		answer.put("ResponseCode", "0");
		answer.put("ResponseString", "APPROVED");
		answer.put("Plutus_Type", "2");
		PlutusData d = new PlutusData();
		// processHMap maps ResponseCode to status and ResponseString to message in the JSON.
		d.processHMap(answer);
		d.field_approval_code_value = "00A123";
		// Quotes and a newline check that xml_data comes back unchanged through JSON escaping.
		d.xml_data = "<r a=\"1\">\n</r>";
		JSONObject plain = new JSONObject(d.getAsJson());
		assertEquals("0", plain.getString("status"));
		assertEquals("APPROVED", plain.getString("message"));
		assertEquals("00A123", plain.getString("approval_code"));
		assertEquals(d.xml_data, plain.getString("xml_data"));
		// With no print lines, the JSON has no printline key at all.
		assertEquals(false, plain.has("printline"));
		// the terminal's print lines come as "printline"
		d.printLine.add(line("1", "true", "CARD SALE"));
		d.printLine.add(line("2", "false", "AMOUNT INR 118.00"));
		JSONArray lines = new JSONObject(d.getAsJson()).getJSONArray("printline");
		assertEquals(2, lines.length());
		JSONObject second = lines.getJSONObject(1);
		// The second line's four fields are compared in one string, in the order they were set.
		assertEquals("2|false|true|AMOUNT INR 118.00", second.getString("linenumber") + "|" + second.getString("is_bold") + "|"
				+ second.getString("is_centered") + "|" + second.getString("print_mesg"));
	}
}
