package com.rennero.raymedi.common.util;

import java.io.File;
import java.io.StringReader;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * XML helpers: escaping, result set rows as maps and XSL transformation.
 */
public final class XmlUtil {

	private static final Logger logger = Logger.getLogger(XmlUtil.class.getName());

	private XmlUtil() {
	}

	/**
	 * Escape a value for XML text or attribute content: &amp; &lt; &gt; &quot; &apos;.
	 * Characters that XML 1.0 cannot hold (control characters other than tab, new line and
	 * carriage return) are dropped.
	 *
	 * @param pValue - the value
	 * @return the escaped value, "" for null
	 */
	public static String escapeXml(String pValue) {
		if (pValue == null) {
			return "";
		}
		StringBuilder buffer = new StringBuilder(pValue.length() + 16);
		escapeXml(buffer, pValue, true, true, false);
		return buffer.toString();
	}

	/**
	 * Append the XML-escaped value to the buffer. &amp; &lt; and &gt; are always escaped;
	 * characters that XML 1.0 cannot hold are dropped.
	 *
	 * @param pBuffer - the buffer to append to
	 * @param pValue - the value (null appends nothing)
	 * @param pEscapeQuote - escape the double quote as &amp;quot;
	 * @param pEscapeApos - escape the apostrophe as &amp;apos;
	 * @param pEscapeWhitespace - write tab, new line and carriage return as character references
	 *            (so that they survive attribute value normalisation)
	 */
	public static void escapeXml(StringBuilder pBuffer, String pValue, boolean pEscapeQuote, boolean pEscapeApos,
			boolean pEscapeWhitespace) {
		if (pValue == null) {
			return;
		}
		int length = pValue.length();
		for (int i = 0; i < length; i++) {
			char c = pValue.charAt(i);
			switch (c) {
			case '&':
				pBuffer.append("&amp;");
				break;
			case '<':
				pBuffer.append("&lt;");
				break;
			case '>':
				pBuffer.append("&gt;");
				break;
			case '"':
				pBuffer.append(pEscapeQuote ? "&quot;" : "\"");
				break;
			case '\'':
				pBuffer.append(pEscapeApos ? "&apos;" : "'");
				break;
			case '\t':
				pBuffer.append(pEscapeWhitespace ? "&#9;" : "\t");
				break;
			case '\n':
				pBuffer.append(pEscapeWhitespace ? "&#10;" : "\n");
				break;
			case '\r':
				pBuffer.append(pEscapeWhitespace ? "&#13;" : "\r");
				break;
			default:
				if (c >= 0x20 && c != 0xFFFE && c != 0xFFFF) {
					pBuffer.append(c);
				}
				break;
			}
		}
	}

	/**
	 * Read all the rows of the result set into a map: row number (Integer, from 0) to a map of
	 * upper-case column name to the column value as String. The result set is not closed.
	 *
	 * @param pResultSet - the result set, positioned before its first row
	 * @return the rows in their order
	 * @throws SQLException - on a database error
	 */
	public static HashMap resultSetToHashMap(ResultSet pResultSet) throws SQLException {
		LinkedHashMap rows = new LinkedHashMap();
		if (pResultSet == null) {
			return rows;
		}
		ResultSetMetaData metaData = pResultSet.getMetaData();
		int columnCount = metaData.getColumnCount();
		String[] columnNames = new String[columnCount];
		for (int i = 0; i < columnCount; i++) {
			String label = metaData.getColumnLabel(i + 1);
			if (label == null || label.length() == 0) {
				label = metaData.getColumnName(i + 1);
			}
			columnNames[i] = label.toUpperCase();
		}
		int rowNumber = 0;
		while (pResultSet.next()) {
			HashMap row = new HashMap(columnCount * 2);
			for (int i = 0; i < columnCount; i++) {
				row.put(columnNames[i], pResultSet.getString(i + 1));
			}
			rows.put(Integer.valueOf(rowNumber), row);
			rowNumber++;
		}
		return rows;
	}

	/**
	 * Transform the XML with the XSL stylesheet file and write the result.
	 * External DTDs are not fetched; the stylesheet may include other local files.
	 *
	 * @param pXml - the XML text
	 * @param pXslFilePath - path of the XSL file
	 * @param pOut - where the result goes
	 * @throws Exception - if the stylesheet cannot be read or the transformation fails
	 */
	public static void xmlXSLTransformer(StringBuffer pXml, String pXslFilePath, Writer pOut) throws Exception {
		File xslFile = new File(pXslFilePath);
		if (!xslFile.isFile()) {
			throw new Exception("XSL file not found: " + pXslFilePath);
		}
		TransformerFactory factory = TransformerFactory.newInstance();
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		try {
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "file");
		} catch (IllegalArgumentException e) {
			logger.log(Level.FINE, "XSL processor does not support external access attributes", e);
		}
		Transformer transformer = factory.newTransformer(new StreamSource(xslFile));
		transformer.transform(new StreamSource(new StringReader(pXml == null ? "" : pXml.toString())),
				new StreamResult(pOut));
		pOut.flush();
	}
}
