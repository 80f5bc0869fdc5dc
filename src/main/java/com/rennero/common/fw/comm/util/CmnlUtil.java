package com.rennero.common.fw.comm.util;

import com.rennero.raymedi.common.nettrade.NetTradeUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Common helpers of the communication framework (HQ and outlets): contact defaults, URLs of a contact,
 * connection check and log, directories, proxy settings and the challenge encryption.
 * <p>
 * Settings: the proxy comes from the settings file (dbconfig.properties keys <code>proxy.host</code>,
 * <code>proxy.port</code>); the URL of a contact from <code>comm_party_detail</code> (CPD_URL, CPD_CONTEXT_PATH,
 * CPD_DYNAMIC_URL); the directories from <code>comm_process_group_mast</code>; the central server and the own
 * identity from <code>comm_properties</code> (CENTRAL_SERVER_URL, PEER_GROUP_IDENTITY, PEER_GROUP_LICNO).
 */
public class CmnlUtil {
	/**
	 * Static state is shared by every caller in the process. The static block below fills the
	 * proxy settings and directoryInfo once, when the class is first used.
	 */
	private static final Logger logger = Logger.getLogger(CmnlUtil.class.getName());
	private static String fileSeparator = System.getProperty("file.separator");

	/** connect and read timeout of the HTTP connections, in seconds */
	public static int CONNECT_TIMEOUT = 60;
	/** HTTP proxy host, empty when no proxy is used */
	public static String PROXY_HOST = "";
	/** HTTP proxy port, empty when no proxy is used */
	public static String PROXY_PORT = "";

	/** transaction flow of inbound transactions (comm_trans_master.CTM_TRANS_FLOW; 2 is outbound) */
	public static final int INBOUND_TRANS = 1;

	/** plain text of the challenge code */
	public static final String EncDecPlnTxt = "<ENC_DEC_PLAIN_TEXT>";
	/** key of the challenge code */
	public static final String encPwd = "<ENC_PASSWORD>";

	/** INBOUND_DIR, OUTBOUND_DIR, BACKUP_DIR of this program's process group */
	public static HashMap<String, String> directoryInfo = new HashMap<String, String>();

	/** own identity and licence number, sent to the central server */
	public static String peerGroupIdentity = "";
	public static String peerGroupLicNo = "";

	static {
		// Runs when the class loads, so the settings file and the database are read at that point.
		// A failed read here is only logged: the proxy stays off, and the directories fall back to
		// the NetTrade ones.
		isProxyEnabled();
		setDirectoryInfo();
	}

	/**
	 * @return the communication defaults (process groups, directories, communication details) of a contact
	 */
	public static ContactDefaults getContactDefault(String contactId, String companyCode) throws Exception {
		ContactDefaults contactDefaults = new ContactDefaults();
		// The ids are escaped before ContactDefaults receives them.
		contactDefaults.doInit(escape(contactId), escape(companyCode));
		return contactDefaults;
	}

	/**
	 * @param groupID process group ids, comma separated
	 * @return CONTACT_ID and COMPANY_CODE of every contact of the process groups
	 */
	public static ArrayList<HashMap<String, String>> getListOfOutlets(String groupID) throws Exception {
		ArrayList<HashMap<String, String>> outlets = new ArrayList<HashMap<String, String>>();
		StringBuilder ids = new StringBuilder();
		for (String id : groupID.split(",")) {
			// Each id is trimmed, escaped and quoted, so "1, 2" becomes '1','2'. An empty groupID
			// gives '' and matches no process group with a real id.
			ids.append(ids.length() > 0 ? "," : "").append("'").append(escape(id.trim())).append("'");
		}
		Connection con = null;
		ResultSet rs = null;
		try {
			con = DatabaseUtil.getConnection();
			// A contact can belong to several of the groups. The distinct keeps it in the list
			// only once.
			rs = DatabaseUtil.getResultSet(con, "select distinct CPD_CONTACT_ID, CPD_COMPANY_CODE from comm_party_detail where CPGM_PROCESS_GROUP_ID in (" + ids + ")");
			while (rs.next()) {
				HashMap<String, String> outlet = new HashMap<String, String>();
				outlet.put("CONTACT_ID", rs.getString("CPD_CONTACT_ID"));
				outlet.put("COMPANY_CODE", rs.getString("CPD_COMPANY_CODE"));
				outlets.add(outlet);
			}
		} finally {
			DatabaseUtil.closeStatement(rs);
			DatabaseUtil.closeConnection(con);
		}
		return outlets;
	}

	/**
	 * Reads the proxy settings into PROXY_HOST and PROXY_PORT.
	 *
	 * @return true when a proxy is set
	 */
	public static boolean isProxyEnabled() {
		try {
			String host = ConnectionUtil.getDBConfigProperty("proxy.host");
			String port = ConnectionUtil.getDBConfigProperty("proxy.port");
			// A key that is missing becomes empty. Values are trimmed, so a value of only blanks
			// also counts as not set.
			PROXY_HOST = host == null ? "" : host.trim();
			PROXY_PORT = port == null ? "" : port.trim();
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		// A proxy counts only when both host and port are set. If reading the settings threw, the
		// values from before this call stay in place.
		return PROXY_HOST.length() > 0 && PROXY_PORT.length() > 0;
	}

	/**
	 * Sets directoryInfo from comm_process_group_mast for this program's process group; a directory not set there
	 * is the NetTrade one.
	 */
	public static void setDirectoryInfo() {
		String inbound = null, outbound = null, backup = null;
		Connection con = null;
		ResultSet rs = null;
		try {
			con = DatabaseUtil.getConnection();
			// proccesGroupID must be numeric. Otherwise the NumberFormatException is caught below
			// and every directory takes its default.
			rs = DatabaseUtil.getResultSet(con, "SELECT CPGM_INBOUND_DIR, CPGM_OUTBOUND_DIR, CPGM_BACKUP_DIR FROM comm_process_group_mast WHERE CPGM_PROCESS_GROUP_ID=" + Integer.parseInt(ConnectionUtil.proccesGroupID));
			// Only the first row is used. When there is no row, all three directories stay null
			// and take their defaults.
			if (rs.next()) {
				inbound = rs.getString("CPGM_INBOUND_DIR");
				outbound = rs.getString("CPGM_OUTBOUND_DIR");
				backup = rs.getString("CPGM_BACKUP_DIR");
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Could not read the directories of process group " + ConnectionUtil.proccesGroupID + ": " + e.getMessage());
		} finally {
			DatabaseUtil.closeStatement(rs);
			DatabaseUtil.closeConnection(con);
		}
		// A null or blank column counts as not set. The default backup directory is the NetTrade
		// transaction directory plus the separator and "Archive".
		directoryInfo.put("INBOUND_DIR", isEmpty(inbound) ? NetTradeUtil.getImpFileName() : inbound);
		directoryInfo.put("OUTBOUND_DIR", isEmpty(outbound) ? NetTradeUtil.getExpFileName() : outbound);
		directoryInfo.put("BACKUP_DIR", isEmpty(backup) ? NetTradeUtil.getNetTradeTransactionDir() + fileSeparator + "Archive" : backup);
		// mkdirs also creates missing parents. Its result is ignored, so a directory that already
		// exists is fine.
		for (String dir : directoryInfo.values()) {
			new File(dir).mkdirs();
		}
		logger.log(Level.INFO, "Directory info : " + directoryInfo);
	}

	/**
	 * Reads the own identity and licence number (comm_properties PEER_GROUP_IDENTITY, PEER_GROUP_LICNO).
	 */
	public static void setPeerGroupIdentity() {
		try {
			// nvl keeps both fields non-null. Nothing in this class calls this method, so both
			// stay empty until a caller does.
			peerGroupIdentity = nvl(getCommProperty("PEER_GROUP_IDENTITY"));
			peerGroupLicNo = nvl(getCommProperty("PEER_GROUP_LICNO"));
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Fills the inbound transaction of a received file, found by its file pattern: TRANS_ID, TRANS_TYPE,
	 * IS_XML_FW, MASTER_ID, CLASS_NAME, METHOD_NAME, PARAM.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void getInboundTransactionMap(Connection con, String filePath, HashMap map) throws Exception {
		// Upper-cased to match the upper-cased pattern below, which makes the match
		// case-insensitive.
		String fileName = escape(new File(filePath).getName().toUpperCase());
		StringBuilder sb = new StringBuilder();
		sb.append("select CTM_TRANS_ID, CTM_TRANS_TYPE, ifnull(CTM_IS_XML_FW,'0') IS_XML_FW, CTM_MASTER_ID, CTM_CLASS_NAME, CTM_METHOD_NAME, CTM_PARAM");
		sb.append(" from comm_trans_master where ctm_trans_flow=").append(INBOUND_TRANS).append(" and ");
		// Both branches test whether the pattern, with "(.*)" removed, is a substring of the file
		// name. instr takes the name first; charindex takes the pattern first. For example,
		// "(.*)SALES" becomes "SALES" and matches "ABC_SALES.XML".
		if (ConnectionUtil.databaseType == 0 || ConnectionUtil.databaseType == 1) {
			sb.append(" instr('").append(fileName).append("',upper(replace(ifnull(ctm_file_pattern,''),'(.*)',''))) > 0");
		} else {
			sb.append(" charindex(upper(replace(ifnull(ctm_file_pattern,''),'(.*)','')),'").append(fileName).append("',1) > 0 ");
		}
		ResultSet rs = null;
		try {
			rs = DatabaseUtil.getResultSet(con, sb.toString());
			// If several rows match, only the first one returned is used.
			if (!rs.next()) {
				throw new Exception("Invalid Transaction : " + new File(filePath).getName());
			}
			map.put("TRANS_ID", rs.getString("CTM_TRANS_ID"));
			map.put("TRANS_TYPE", rs.getString("CTM_TRANS_TYPE"));
			map.put("IS_XML_FW", rs.getString("IS_XML_FW"));
			map.put("MASTER_ID", rs.getString("CTM_MASTER_ID"));
			map.put("CLASS_NAME", rs.getString("CTM_CLASS_NAME"));
			map.put("METHOD_NAME", rs.getString("CTM_METHOD_NAME"));
			map.put("PARAM", rs.getString("CTM_PARAM"));
		} finally {
			DatabaseUtil.closeStatement(rs);
		}
	}

	/**
	 * @return the URL of a contact's process group: the FTP host for type 1, the central server for type 8,
	 *         else the static (or, for type 2 not static, the dynamic) URL followed by the context path
	 */
	public String getUrl(Connection con, String contactId, String companyCode, String processGroupId, int commType) throws Exception {
		// Type 8 is resolved from comm_properties alone, so no comm_party_detail row is needed.
		if (commType == 8) {
			return getCommProperty("CENTRAL_SERVER_URL");
		}
		ResultSet rs = null;
		try {
			// A missing CPD_IS_STATIC counts as static ("1"). The other columns default to empty,
			// so the concatenation below never yields "null".
			rs = DatabaseUtil.getResultSet(con, "select ifnull(CPD_URL,'') CPD_URL, ifnull(CPD_DYNAMIC_URL,'') CPD_DYNAMIC_URL, ifnull(CPD_CONTEXT_PATH,'') CPD_CONTEXT_PATH, ifnull(CPD_IS_STATIC,'1') CPD_IS_STATIC from comm_party_detail"
					+ partyWhere(contactId, companyCode, processGroupId));
			if (!rs.next()) {
				throw new Exception("No communication details for contactId=" + contactId + " companyCode=" + companyCode + " processGroupId=" + processGroupId);
			}
			// Type 1 returns the bare host without the context path.
			if (commType == 1) {
				return rs.getString("CPD_URL");
			}
			// The dynamic URL is used only for type 2 with the flag exactly "0". The context path
			// is appended with no separator added, so it must carry its own leading slash.
			String base = commType == 2 && "0".equals(rs.getString("CPD_IS_STATIC")) ? rs.getString("CPD_DYNAMIC_URL") : rs.getString("CPD_URL");
			return base + rs.getString("CPD_CONTEXT_PATH");
		} finally {
			DatabaseUtil.closeStatement(rs);
		}
	}

	/**
	 * Checks that the dynamic URL of a contact (one not static) is known.
	 *
	 * @return false, logged as a connection failure, when it is not
	 */
	public boolean getDynamicURL(Connection con, ContactDefaults contactDefaults, String contactId, String companyCode, String processGroupId) throws Exception {
		String url = DatabaseUtil.getString(con, "select ifnull(CPD_DYNAMIC_URL,'') from comm_party_detail" + partyWhere(contactId, companyCode, processGroupId));
		// A null URL and a blank URL both count as missing. The miss is logged with status 0.
		if (isEmpty(url)) {
			connectionLog(con, contactId, companyCode, 0, "Dynamic URL not available for " + contactId);
			return false;
		}
		return true;
	}

	/**
	 * @return "Connected" when the URL answers with HTTP 200, else the reason
	 */
	public String checkUrlAlive(String urlString) {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(urlString);
			// A port that is not numeric throws here. The exception is caught below and reported
			// as a failed connection.
			if (PROXY_HOST.length() > 0 && PROXY_PORT.length() > 0) {
				connection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(PROXY_HOST, Integer.parseInt(PROXY_PORT))));
			} else {
				connection = (HttpURLConnection) url.openConnection();
			}
			// The timeout is in seconds, so 60 becomes 60000 ms for both connect and read.
			connection.setConnectTimeout(CONNECT_TIMEOUT * 1000);
			connection.setReadTimeout(CONNECT_TIMEOUT * 1000);
			int code = connection.getResponseCode();
			// Only 200 counts as connected. Any other code, even another 2xx, is returned as an
			// error text.
			return code == HttpURLConnection.HTTP_OK ? "Connected" : "HTTP Error : " + code;
		} catch (Exception e) {
			logger.log(Level.INFO, "URL " + urlString + " not alive : " + e);
			return "Unable to connect to " + urlString + " : " + e.getMessage();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Logs a connection event of a contact in comm_connection_log.
	 *
	 * @param status 1 connected, 0 failed
	 */
	public void connectionLog(Connection con, String contactId, String companyCode, int status, String remarks) {
		try {
			String text = remarks == null ? "" : remarks;
			// Null remarks become empty, and longer text is cut to its first 500 characters. The
			// log time comes from the database's now(), not from this JVM.
			if (text.length() > 500) {
				text = text.substring(0, 500);
			}
			DatabaseUtil.executeQuery(con, "insert into comm_connection_log (CCL_CONTACT_ID, CCL_COMPANY_CODE, CCL_STATUS, CCL_REMARKS, CCL_LOG_TIME) values ('"
					+ escape(contactId) + "','" + escape(companyCode) + "'," + status + ",'" + escape(text) + "',now())");
		} catch (Exception e) {
			// Failures are only logged, so a failing log write never breaks the caller's flow.
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Sets the upload parameters for the central server: URL, SRC_IDENTITY, SRC_LICNO, DESTN_IDENTITY, PRIORITY.
	 */
	public void getCentralServer(String destinationIdentity, HashMap<String, String> map) throws Exception {
		map.put("URL", getCommProperty("CENTRAL_SERVER_URL"));
		// Empty unless setPeerGroupIdentity has run; the static block does not call it.
		map.put("SRC_IDENTITY", peerGroupIdentity);
		map.put("SRC_LICNO", peerGroupLicNo);
		map.put("DESTN_IDENTITY", destinationIdentity);
		map.put("PRIORITY", "1");
	}

	/**
	 * @return the challenge text encrypted with the key
	 */
	public String encrypt(String plainText, String password) {
		return DynamicEncryptDecrypt.getEncrypted(plainText, password);
	}

	/**
	 * @return the name of a file without its directory (either separator)
	 */
	public String extractFileName(String fileName) {
		// Either separator is handled, including mixed paths: "a/b\c.txt" gives "c.txt". With no
		// separator the index is -1 and the whole name is returned.
		int slashIndex = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		return fileName.substring(slashIndex + 1);
	}

	/**
	 * @return the whole stream as text (UTF-8)
	 */
	public String getResponseAsString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		try {
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			// The caller's stream is closed here, even when a read fails.
			in.close();
		}
		// Decoded only after everything is read, so a multi-byte character split across two
		// 4096-byte reads stays whole.
		return out.toString("UTF-8");
	}

	private static String getCommProperty(String name) throws Exception {
		Connection con = DatabaseUtil.getConnection();
		try {
			// Group -1 holds shared defaults. The descending order puts this group's row first
			// whenever its id is above -1, so a group-specific value comes before the shared one.
			return DatabaseUtil.getString(con, "SELECT PROP_VALUE FROM comm_properties WHERE PROP_NAME='" + name + "' AND CPGM_PROCESS_GROUP_ID in (-1, " + Integer.parseInt(ConnectionUtil.proccesGroupID) + ") ORDER BY CPGM_PROCESS_GROUP_ID DESC");
		} finally {
			DatabaseUtil.closeConnection(con);
		}
	}

	private static String partyWhere(String contactId, String companyCode, String processGroupId) {
		// The process group id is compared as a quoted string.
		return " where CPD_CONTACT_ID='" + escape(contactId) + "' and CPD_COMPANY_CODE='" + escape(companyCode) + "' and CPGM_PROCESS_GROUP_ID='" + escape(processGroupId) + "'";
	}

	private static String escape(String value) {
		// Null stays null. Concatenated into SQL it becomes the text null inside the quotes.
		return value == null ? null : ConnectionUtil.getEscapeString(value);
	}

	private static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	private static String nvl(String value) {
		return value == null ? "" : value;
	}
}
