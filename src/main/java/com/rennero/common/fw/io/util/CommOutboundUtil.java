package com.rennero.common.fw.io.util;

import com.rennero.common.fw.comm.communication.FileTransactionUtil;
import com.rennero.common.fw.comm.util.CmnlUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.FileLogUtil;
import com.rennero.raymedi.common.util.XmlWriterUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webmacro.Context;
import org.webmacro.Template;
import org.webmacro.WM;
import org.webmacro.WebMacro;
import org.webmacro.engine.StringTemplate;

import bsh.Interpreter;

/**
 * Outbound side of the XML framework: writes the XML of an outbound master (erp_outbound_master and its segments in
 * erp_outbound_segment: one SQL query each, a WebMacro template over the parameters) to a file or a string, and
 * the WebMacro / BeanShell helpers used by the configured queries and checks.
 * <p>
 * The XML is <code>&lt;xml&gt;</code> holding one element per row, named after the segment, whose child elements are the
 * columns; CommInboundUtil reads it back.
 */
public class CommOutboundUtil {
	private static final Logger logger = Logger.getLogger(CommOutboundUtil.class.getName());
	private static final String fileSeparator = System.getProperty("file.separator");
	private static WebMacro webMacro = null;

	/**
	 * @return the template evaluated with the parameters as WebMacro variables
	 */
	@SuppressWarnings("rawtypes")
	public static String getStringUsingMacro(String template, HashMap params) throws Exception {
		if (template == null) {
			return null;
		}
		WebMacro wm = getWebMacro();
		Context context = wm.getContext();
		if (params != null) {
			Iterator keys = params.keySet().iterator();
			while (keys.hasNext()) {
				Object key = keys.next();
				if (key != null && params.get(key) != null) {
					context.put(key.toString(), params.get(key));
				}
			}
		}
		Template t = new StringTemplate(wm.getBroker(), template);
		t.parse();
		return (String) t.evaluate(context);
	}

	/**
	 * Runs a query template with the parameters' values bound as ? parameters: the template is evaluated with a
	 * marker in place of each value, then each quoted literal holding markers becomes one parameter (its text with
	 * the values in place of the markers) and each marker outside quotes a parameter of its value.
	 *
	 * @return the rows; closing the result set closes its statement
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static ResultSet getResultSetUsingMacro(Connection con, String template, HashMap params) throws Exception {
		HashMap markers = new HashMap();
		ArrayList<String> values = new ArrayList<String>();
		if (params != null) {
			Iterator keys = params.keySet().iterator();
			while (keys.hasNext()) {
				Object key = keys.next();
				if (key != null && params.get(key) != null) {
					markers.put(key, "\u0001" + values.size() + "\u0002");
					values.add(params.get(key).toString());
				}
			}
		}
		Pattern marker = Pattern.compile("\u0001(\\d+)\u0002");
		Matcher m = Pattern.compile("(['\"])(?:(?!\\1)[^\\\\]|\\1\\1|\\\\.)*\\1|" + marker.pattern()).matcher(getStringUsingMacro(template, markers));
		StringBuffer sql = new StringBuffer();
		ArrayList<String> binds = new ArrayList<String>();
		while (m.find()) {
			if (m.group(2) != null) {
				binds.add(values.get(Integer.parseInt(m.group(2))));
				m.appendReplacement(sql, "?");
			} else if (m.group().indexOf('\u0001') >= 0) {
				Matcher v = marker.matcher(m.group().substring(1, m.group().length() - 1).replace(m.group(1) + m.group(1), m.group(1)));
				StringBuffer text = new StringBuffer();
				while (v.find()) {
					v.appendReplacement(text, Matcher.quoteReplacement(values.get(Integer.parseInt(v.group(1)))));
				}
				binds.add(v.appendTail(text).toString());
				m.appendReplacement(sql, "?");
			} else {
				m.appendReplacement(sql, Matcher.quoteReplacement(m.group()));
			}
		}
		return DatabaseUtil.getResultSet(con, m.appendTail(sql).toString(), binds.toArray());
	}

	/**
	 * @return the BeanShell expression's value: true only when it evaluates to true
	 */
	public static boolean getStringUsingEval(String expression) throws Exception {
		Object result = new Interpreter().eval(expression);
		return Boolean.TRUE.equals(result) || "true".equalsIgnoreCase(String.valueOf(result));
	}

	/**
	 * Runs a check: type 1 true when the query (a template over the parameters) returns a row, type 2 the
	 * BeanShell expression; no check is true.
	 */
	@SuppressWarnings("rawtypes")
	public static boolean getchkQry(Connection con, String checkQuery, int checkType, HashMap params) throws Exception {
		if (checkQuery == null || "".equals(checkQuery.trim()) || "null".equalsIgnoreCase(checkQuery.trim())) {
			return true;
		}
		String query = getStringUsingMacro(checkQuery, params);
		if (checkType == 1) {
			return DatabaseUtil.isRecordExists(con, query);
		} else if (checkType == 2) {
			return getStringUsingEval(query);
		}
		return true;
	}

	@SuppressWarnings("rawtypes")
	public String sendOutbound(Connection con, Connection outboundCon, String masterId, HashMap params, HashMap output, HashMap outboundParams) throws Exception {
		return sendOutbound(con, outboundCon, masterId, params, output, outboundParams, null);
	}

	/**
	 * Writes the XML of an outbound master. With outbound parameter is_return_string=yes the XML is put in
	 * output_in_string; otherwise it is written to FILE_OUT_DIRECTORY under the master's file pattern (or
	 * xml_file_pattern), with a time stamp before (TS_APPEND_PATTERN PREFIX) or after it (SUFFIX), and with
	 * SEND_FTP=1 queued for the outlet DEST_OUTLET_ID.
	 *
	 * @return the file written, or the XML when it is returned as a string
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public String sendOutbound(Connection con, Connection outboundCon, String masterId, HashMap params, HashMap output, HashMap outboundParams, FileLogUtil fileLog)
			throws Exception {
		Connection dataCon = outboundCon == null ? con : outboundCon;
		String filePattern;
		ResultSet rs = null;
		try {
			rs = DatabaseUtil.getResultSet(con, "select OUT_FILENAME_PATTERN from erp_outbound_master where OUT_MASTER_ID='" + masterId.replace("'", "''") + "'");
			if (!rs.next()) {
				throw new Exception("No outbound master " + masterId);
			}
			filePattern = rs.getString("OUT_FILENAME_PATTERN");
		} finally {
			DatabaseUtil.closeStatement(rs);
		}
		ArrayList<String[]> segments = new ArrayList<String[]>();
		try {
			rs = DatabaseUtil.getResultSet(con, "select OUT_SEGMENT_NAME, OUT_SQL_QUERY from erp_outbound_segment where OUT_MASTER_ID='" + masterId.replace("'", "''")
					+ "' order by OUT_SEGMENT_ID");
			while (rs.next()) {
				segments.add(new String[] { rs.getString("OUT_SEGMENT_NAME"), rs.getString("OUT_SQL_QUERY") });
			}
		} finally {
			DatabaseUtil.closeStatement(rs);
		}

		boolean returnString = "yes".equalsIgnoreCase((String) outboundParams.get("is_return_string"));
		String fileName = null;
		Writer writer;
		if (returnString) {
			writer = new StringWriter();
		} else {
			String pattern = outboundParams.get("xml_file_pattern") != null ? (String) outboundParams.get("xml_file_pattern") : filePattern;
			String name = getStringUsingMacro(pattern, params).replaceAll(" ", "");
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			if ("PREFIX".equalsIgnoreCase((String) outboundParams.get("TS_APPEND_PATTERN"))) {
				name = timeStamp + "_" + name;
			} else if ("SUFFIX".equalsIgnoreCase((String) outboundParams.get("TS_APPEND_PATTERN"))) {
				name = name + "_" + timeStamp;
			}
			String dir = (String) outboundParams.get("FILE_OUT_DIRECTORY");
			if (dir == null) {
				dir = CmnlUtil.directoryInfo.get("OUTBOUND_DIR");
			}
			new File(dir).mkdirs();
			fileName = dir + fileSeparator + name + ".xml";
			writer = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8");
		}
		int rows = 0;
		try {
			XmlWriterUtil xml = new XmlWriterUtil(writer);
			if (!returnString) {
				writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			}
			xml.writeEntity("xml");
			for (String[] segment : segments) {
				String query = getStringUsingMacro(segment[1], params);
				try {
					rs = DatabaseUtil.getResultSet(dataCon, query);
					ArrayList<String> columns = CommonNtXmlUtil.getMetadataColList(rs.getMetaData());
					while (rs.next()) {
						xml.writeEntity(segment[0]);
						CommonNtXmlUtil.createXMLFragment(xml, columns, rs);
						xml.endEntity();
						rows++;
					}
				} finally {
					DatabaseUtil.closeStatement(rs);
				}
			}
			xml.endEntity();
			xml.close();
		} finally {
			writer.close();
		}
		String message = "Outbound master " + masterId + ": " + rows + " rows" + (fileName == null ? "" : " written to " + fileName);
		logger.log(Level.INFO, message);
		if (fileLog != null) {
			fileLog.log(Level.INFO, message);
		}
		if (output != null) {
			output.put("ROW_COUNT", String.valueOf(rows));
		}
		if (returnString) {
			String text = writer.toString();
			outboundParams.put("output_in_string", text);
			return text;
		}
		if (output != null) {
			output.put("FILE_NAME", fileName);
		}
		if ("1".equals(outboundParams.get("SEND_FTP")) && outboundParams.get("DEST_OUTLET_ID") != null) {
			HashMap<String, String> transParams = new HashMap<String, String>();
			transParams.put("COMPANY_CODE", "1");
			transParams.put("BRANCH_ID", (String) outboundParams.get("DEST_OUTLET_ID"));
			transParams.put("FILE_NAME", fileName);
			transParams.put("PROCESS_GROUP_ID", (String) outboundParams.get("PROCESS_GROUP_ID"));
			new FileTransactionUtil().putOutbound(transParams);
		}
		return fileName;
	}

	/**
	 * Prepares an outbound (the acknowledgement of an inbound file): the inbound's meta data go into the
	 * parameters, the file goes to this program's outbound directory.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setParamForOutbound(Connection con, HashMap<String, String> params, HashMap metaData, HashMap outboundParams) {
		if (metaData != null) {
			Iterator keys = metaData.keySet().iterator();
			while (keys.hasNext()) {
				Object key = keys.next();
				if (key instanceof String && metaData.get(key) instanceof String && !params.containsKey(key)) {
					params.put((String) key, (String) metaData.get(key));
				}
			}
		}
		outboundParams.put("FILE_OUT_DIRECTORY", CmnlUtil.directoryInfo.get("OUTBOUND_DIR"));
		outboundParams.put("IS_ARCHIVAL", "NO");
	}

	private static synchronized WebMacro getWebMacro() throws Exception {
		if (webMacro == null) {
			webMacro = new WM();
		}
		return webMacro;
	}
}
