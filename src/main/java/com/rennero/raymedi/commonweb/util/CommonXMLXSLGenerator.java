/*
 * Builds outbound XML for an outbound master id and writes it to a Writer, either as is or after
 * an XSL transform. generatexmlxsl first runs CommOutboundUtil.sendOutbound with the result
 * requested as a string in the env map. It then looks up the master's XSL file name in
 * erp_outbound_master on a second connection. Each connection is closed in its own finally block.
 * Any failure is logged and rethrown as a RuntimeException that names the id.
 */
package com.rennero.raymedi.commonweb.util;

import com.rennero.common.fw.io.util.CommOutboundUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.raymedi.common.util.XmlUtil;

import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This Util is to Generate XML XSL.
 * 
 */
public class CommonXMLXSLGenerator {

	// CLass Variable Declaration
	private static Logger logger = Logger.getLogger("CommonXMLXSLGenerator.class");
	/**
	 * Set when the object is built, so both logged durations are measured from construction rather
	 * than from the call.
	 */
	private long startTime = System.currentTimeMillis();

	/**
	 * Method to generate XML
	 * 
	 * @param outMasteId
	 * @param response
	 * @return "html" if an XSL was applied, otherwise "xml"
	 */
	public String generatexmlxsl(String outMasteId, Writer response) {
		String type = "xml";
		HashMap iparam = new HashMap();
		CommOutboundUtil outUtil = new CommOutboundUtil();
		HashMap env = new HashMap();
		HashMap output = new HashMap();
		// This flag asks sendOutbound to return its output as a string, which is read back from
		// env under output_in_string.
		env.put("is_return_string", "yes");
		Connection syncCon = null;
		try {
			syncCon = DatabaseUtil.getConnection();
			// The same connection is passed for both connection parameters.
			outUtil.sendOutbound(syncCon, syncCon, outMasteId, iparam, output, env);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception", e);
			throw new RuntimeException("Outbound XML generation failed for " + outMasteId, e);
		} finally {
			DatabaseUtil.closeConnection(syncCon);
		}
		String xmlString = (String) env.get("output_in_string");
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(xmlString);
		long outTime = System.currentTimeMillis();
		logger.log(Level.INFO, "XML Time Taken : " + (outTime - startTime) + " milliseconds");
		try {
			String xslFilePath = "";

			String gets = " Select distinct XSL_FILE_NAME from erp_outbound_master c where c.OUT_MASTER_ID=?";
			xslFilePath = null;
			Connection xslCon = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				xslCon = DatabaseUtil.getConnection();
				ps = xslCon.prepareStatement(gets);
				ps.setString(1, outMasteId);
				rs = ps.executeQuery();
				if (rs.next()) {
					xslFilePath = rs.getString(1);
				}
			} finally {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
				DatabaseUtil.closeConnection(xslCon);
			}
			// When there is no row, or the name is null, xslFilePath stays null and the XML is
			// written unchanged as "xml".
			if (xslFilePath != null) {
				type = "html";
				xslFilePath = xslFilePath.trim();
				// The ##SQLSCRIPT## token in the stored name is replaced with
				// SetupConfig.sqlScriptDir before the transform reads the file.
				xslFilePath = xslFilePath.replace("##SQLSCRIPT##", SetupConfig.sqlScriptDir);
				XmlUtil.xmlXSLTransformer(xmlBuffer, xslFilePath, response);
			} else {
				type = "xml";
				response.write(xmlBuffer.toString());
			}
			long reportTime = System.currentTimeMillis();
			logger.log(Level.INFO, "TOTAL Time Taken : " + (reportTime - startTime) + " milliseconds");
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception", e);
			throw new RuntimeException("XML/XSL output failed for " + outMasteId, e);
		}
		return type;
	}

}
