package com.rennero.raymedi.common.util;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.quartz.Scheduler;

/**
 * Common helpers: the Quartz scheduler of the application, blowfish wrappers, the file maps of the
 * debug pages (tail / download), the tenant list of a multi-tenant installation, string, number and
 * date checks.
 */
public final class CommonUtil {

	private static final Logger logger = Logger.getLogger(CommonUtil.class.getName());

	/** line separator of this platform */
	public static final String nl = System.getProperty("line.separator");

	/** name -> log file shown by the tail page (commonTail.jsp); filled by loadCommonMapList */
	public static volatile Map tail_map = Collections.EMPTY_MAP;

	/** name -> directory offered by CommonDownloadServlet; filled by loadCommonMapList */
	public static volatile Map download_map = Collections.EMPTY_MAP;

	public static final String DATABASE_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * The columns are read by name in getTenantList. Callers append their own WHERE and ORDER BY.
	 */
	private static final String TENANT_QUERY = "SELECT TENANT_ID, TENANT_DOMAIN_NAME, TENANT_DB_URL, TENANT_DB_USER, "
			+ "TENANT_DB_PASSWORD, TENANT_STATUS FROM tenant_info";

	/** the key MailServerConfigAction stores SMTP_AUTH_PWD with */
	private static final String EMAIL_ENCRYPTION_KEY = "<EMAIL_ENCRYPTION_KEY>";

	/**
	 * This is volatile because it is set once at start-up and read from request and job threads.
	 */
	private static volatile Scheduler scheduler;

	private CommonUtil() {
	}

	// ------------------------------------------------------------------ scheduler

	/**
	 * The Quartz scheduler started by InitQuartzServlet.
	 *
	 * @return the scheduler, null before start-up
	 */
	public static Scheduler getScheduler() {
		return scheduler;
	}

	public static void setScheduler(Scheduler pScheduler) {
		scheduler = pScheduler;
	}

	// ------------------------------------------------------------------ blowfish

	/**
	 * Blowfish-encrypt a text with the key (BlowFishUtil).
	 *
	 * @param pPlainText - the text
	 * @param pKey - the key
	 * @return the cipher bytes
	 * @throws Exception - on a cipher error
	 */
	public static byte[] blowfishEncryption(String pPlainText, String pKey) throws Exception {
		return BlowFishUtil.blowfishEncryption(pPlainText, pKey);
	}

	/**
	 * Blowfish-decrypt cipher bytes with the key (BlowFishUtil).
	 *
	 * @param pCipherText - the cipher bytes
	 * @param pKey - the key
	 * @return the text
	 * @throws Exception - on a cipher error
	 */
	public static String blowfishDecryption(byte[] pCipherText, String pKey) throws Exception {
		return BlowFishUtil.blowfishDecryption(pCipherText, pKey);
	}

	// ------------------------------------------------------------------ debug page maps

	/**
	 * Fill tail_map and download_map from the machine: tail_map holds every file of the Tomcat
	 * logs directory (&lt;catalina.base&gt;/logs) by its name; download_map holds the Tomcat logs
	 * directory (logs) and the application's dev_help directory (dev_help), when they exist.
	 * Called on each use, so new log files show up.
	 */
	public static void loadCommonMapList() {
		// The maps are built fresh and sorted by name, then published at the end, so a reader
		// never sees a half-filled map.
		TreeMap tails = new TreeMap();
		TreeMap downloads = new TreeMap();

		File logsDir = getTomcatLogsDir();
		// If the logs directory is missing, both maps simply lack log entries; nothing fails.
		if (logsDir != null && logsDir.isDirectory()) {
			downloads.put("logs", logsDir.getAbsolutePath());
			File[] files = logsDir.listFiles();
			// listFiles returns null on an I/O error.
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					// Subdirectories are not offered for tailing.
					if (files[i].isFile()) {
						tails.put(files[i].getName(), files[i].getAbsolutePath());
					}
				}
			}
		}
		File devHelpDir = getDevHelpDir();
		if (devHelpDir != null && devHelpDir.isDirectory()) {
			downloads.put("dev_help", devHelpDir.getAbsolutePath());
		}
		tail_map = Collections.unmodifiableMap(tails);
		download_map = Collections.unmodifiableMap(downloads);
	}

	/**
	 * File shown by the tail page under the name.
	 *
	 * @param pName - name in tail_map
	 * @return the file path, null for an unknown name
	 */
	public static String getTailMapFile(String pName) {
		if (pName == null) {
			return null;
		}
		return (String) tail_map.get(pName);
	}

	/**
	 * Directory offered for download under the name.
	 *
	 * @param pName - name in download_map
	 * @return the directory path, null for an unknown name
	 */
	public static String getDownloadMapDir(String pName) {
		if (pName == null) {
			return null;
		}
		// This reloads only when empty. getCommonViewLogFileName reloads on every call instead.
		if (download_map.isEmpty()) {
			loadCommonMapList();
		}
		return (String) download_map.get(pName);
	}

	/**
	 * Directory listed by the upload queue page for the type: one of the named directories of
	 * download_map.
	 *
	 * @param pType - directory name (logs, dev_help)
	 * @return the directory path, null for an unknown type
	 */
	public static String getCommonViewLogFileName(String pType) {
		if (pType == null) {
			return null;
		}
		loadCommonMapList();
		return (String) download_map.get(pType);
	}

	private static File getTomcatLogsDir() {
		String base = System.getProperty("catalina.base");
		// catalina.base is tried before catalina.home. Outside Tomcat the path is ../logs,
		// relative to the working directory.
		if (base == null) {
			base = System.getProperty("catalina.home");
		}
		if (base == null) {
			return new File("..", "logs");
		}
		return new File(base, "logs");
	}

	private static File getDevHelpDir() {
		// An explicit devHelpDir wins. Otherwise dev_help is a sibling of app_home, e.g. /x/app
		// gives /x/dev_help.
		if (SetupConfig.devHelpDir != null && SetupConfig.devHelpDir.trim().length() > 0) {
			return new File(SetupConfig.devHelpDir.trim());
		}
		if (SetupConfig.app_home != null && SetupConfig.app_home.trim().length() > 0) {
			return new File(new File(SetupConfig.app_home.trim()).getAbsoluteFile().getParentFile(), "dev_help");
		}
		return null;
	}

	// ------------------------------------------------------------------ tenants

	/**
	 * All tenants of tenant_info (base database), by TENANT_ID.
	 *
	 * @return the tenants
	 * @throws Exception - on a database error
	 */
	public static ArrayList<TenantInfo> getAllDomainsList() throws Exception {
		// -1 bounds mean no range; the result is ordered by TENANT_ID.
		return getAllDomainsList(-1, -1, false);
	}

	/**
	 * Tenants of tenant_info (base database) whose TENANT_ID is within the range, by
	 * TENANT_PRIORITY (then TENANT_ID) or by TENANT_ID.
	 *
	 * @param pStartTenantId - lowest tenant id, -1 for no range
	 * @param pEndTenantId - highest tenant id, -1 for no range
	 * @param pOrderByPriority - order by priority
	 * @return the tenants
	 * @throws Exception - on a database error
	 */
	public static ArrayList<TenantInfo> getAllDomainsList(int pStartTenantId, int pEndTenantId, boolean pOrderByPriority)
			throws Exception {
		StringBuilder query = new StringBuilder(TENANT_QUERY);
		// Both bounds must be 0 or more; if either is negative, the range is dropped. BETWEEN
		// includes both ends.
		if (pStartTenantId >= 0 && pEndTenantId >= 0) {
			query.append(" WHERE TENANT_ID BETWEEN ").append(pStartTenantId).append(" AND ").append(pEndTenantId);
		}
		query.append(pOrderByPriority ? " ORDER BY TENANT_PRIORITY, TENANT_ID" : " ORDER BY TENANT_ID");
		return readTenants(query.toString());
	}

	/**
	 * Tenants in use (TENANT_STATUS 1) or free (TENANT_STATUS 0), by TENANT_ID.
	 *
	 * @return the tenants
	 * @throws Exception - on a database error
	 */
	public static ArrayList<TenantInfo> getActiveOrFreeTenantList() throws Exception {
		return readTenants(TENANT_QUERY + " WHERE TENANT_STATUS IN (0, 1) ORDER BY TENANT_ID");
	}

	/**
	 * Run a query on tenant_info and add a TenantInfo per row to the list (columns read by name:
	 * TENANT_ID, TENANT_DOMAIN_NAME, TENANT_DB_URL, TENANT_DB_USER, TENANT_DB_PASSWORD, TENANT_STATUS).
	 *
	 * @param pTenantList - the list to fill
	 * @param pConnection - the connection (left open)
	 * @param pQuery - the query
	 * @throws Exception - on a database error
	 */
	public static void getTenantList(ArrayList<TenantInfo> pTenantList, Connection pConnection, String pQuery) throws Exception {
		// The result set and statement are closed here. The connection belongs to the caller and
		// stays open.
		Statement statement = null;
		ResultSet resultSet = null;
		try {
			statement = pConnection.createStatement();
			resultSet = statement.executeQuery(pQuery);
			while (resultSet.next()) {
				TenantInfo tenant = new TenantInfo();
				tenant.tenant_id = resultSet.getInt("TENANT_ID");
				tenant.tenant_domain_name = resultSet.getString("TENANT_DOMAIN_NAME");
				tenant.dbUrl = resultSet.getString("TENANT_DB_URL");
				tenant.dbUserName = resultSet.getString("TENANT_DB_USER");
				tenant.dbPassword = resultSet.getString("TENANT_DB_PASSWORD");
				tenant.tenantStatus = resultSet.getInt("TENANT_STATUS");
				pTenantList.add(tenant);
			}
		} finally {
			if (resultSet != null) {
				resultSet.close();
			}
			if (statement != null) {
				statement.close();
			}
		}
	}

	private static ArrayList<TenantInfo> readTenants(String pQuery) throws Exception {
		ArrayList<TenantInfo> tenants = new ArrayList<TenantInfo>();
		Connection connection = null;
		try {
			// tenant_info lives in the base database, not in a tenant's database.
			connection = ConnectionUtil.getBaseDBConnection();
			getTenantList(tenants, connection, pQuery);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
			}
		}
		return tenants;
	}

	// ------------------------------------------------------------------ session

	/**
	 * Service user id of the current request's session (attribute SERVICE_USER_ID).
	 *
	 * @return the id, -1 when there is no request, session or id
	 */
	public static int getServiceUserId() {
		// A thread with no bound request, such as a scheduled job, gets -1.
		HttpServletRequest request = CurrentThreadUtil.getHttpServletRequest();
		if (request == null) {
			return -1;
		}
		try {
			// Passing false means no session is ever created just to read the id.
			HttpSession session = request.getSession(false);
			if (session == null) {
				return -1;
			}
			Object value = session.getAttribute("SERVICE_USER_ID");
			if (value instanceof Number) {
				return ((Number) value).intValue();
			}
			if (value != null) {
				return Integer.parseInt(value.toString().trim());
			}
		} catch (IllegalStateException e) {
			logger.log(Level.FINE, "session no longer valid", e);
		} catch (NumberFormatException e) {
			logger.log(Level.INFO, "SERVICE_USER_ID is not a number", e);
		}
		return -1;
	}

	// ------------------------------------------------------------------ mail

	/**
	 * The SMTP settings stored in project_properties of the connection's database (SMTP_HOST_NAME,
	 * MAIL_PORT_NO, SMTP_AUTH_USER, SMTP_AUTH_PWD), as saved by MailServerConfigAction: the password
	 * is Base64 of its blowfish cipher under the same key. A login is used when a user is set.
	 *
	 * @param pConnection - connection to the (tenant's) database
	 * @return the settings
	 * @throws Exception - when no SMTP host is configured, the password cannot be decrypted or on a
	 *             database error
	 */
	public static SendMailConfig getTrueStoreSendMailConfig(Connection pConnection) throws Exception {
		String hostName = DatabaseUtil.getProjectProperty(pConnection, "SMTP_HOST_NAME");
		if (!isNotNull(hostName)) {
			throw new Exception("SMTP_HOST_NAME is not configured in project_properties");
		}
		String authUser = DatabaseUtil.getProjectProperty(pConnection, "SMTP_AUTH_USER");
		String storedPassword = DatabaseUtil.getProjectProperty(pConnection, "SMTP_AUTH_PWD");
		String portNo = DatabaseUtil.getProjectProperty(pConnection, "MAIL_PORT_NO");

		// Port 25 is used when MAIL_PORT_NO is missing or not numeric. "587.0" gives 587, and any
		// fraction is cut off.
		int port = 25;
		if (isNumeric(portNo)) {
			port = (int) toDouble(portNo);
		}
		// A login is required exactly when a user is set. The next-to-last argument also needs a
		// decrypted password.
		boolean loginRequired = isNotNull(authUser);
		String password = null;
		if (loginRequired && isNotNull(storedPassword)) {
			// The stored value is Base64 of the cipher bytes, so it is decoded first and then
			// decrypted with the key it was saved under.
			password = blowfishDecryption(Base64Util.base64ToByteArray(storedPassword.trim()), EMAIL_ENCRYPTION_KEY);
		}
		// Without a login, the user is passed as "" rather than null.
		return new SendMailConfig(hostName.trim(), loginRequired ? authUser.trim() : "", password, port,
				loginRequired && password != null, loginRequired);
	}

	// ------------------------------------------------------------------ database

	/**
	 * Close a result set with its statement and connection (exceptions are logged).
	 *
	 * @param pResultSet - the result set
	 */
	public static void closeResultSetConnection(ResultSet pResultSet) {
		if (pResultSet == null) {
			return;
		}
		Statement statement = null;
		Connection connection = null;
		try {
			// The statement and connection are fetched before anything is closed, since a closed
			// result set may refuse getStatement.
			statement = pResultSet.getStatement();
			if (statement != null) {
				connection = statement.getConnection();
			}
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
		}
		// Each close sits in its own try, so one failure does not skip the rest. The order runs
		// from result set to statement to connection.
		try {
			pResultSet.close();
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
		}
		try {
			if (statement != null) {
				statement.close();
			}
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
		}
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
		}
	}

	// ------------------------------------------------------------------ strings and numbers

	/**
	 * @param pValue - a text
	 * @return true when it is not null and not blank
	 */
	public static boolean isValidString(String pValue) {
		return pValue != null && pValue.trim().length() > 0;
	}

	/**
	 * @param pValue - a text
	 * @return true when it is not null, not blank and not the word "null"
	 */
	public static boolean isNotNull(String pValue) {
		// The word "null" is matched in any case and after trimming, e.g. " NULL ".
		return isValidString(pValue) && !"null".equalsIgnoreCase(pValue.trim());
	}

	/**
	 * @param pValue - a text
	 * @return true when it is a decimal number
	 */
	public static boolean isNumeric(String pValue) {
		if (!isValidString(pValue)) {
			return false;
		}
		try {
			double value = Double.parseDouble(pValue.trim());
			// parseDouble accepts "NaN" and "Infinity", which are rejected here. Forms like "1e3"
			// count as numbers.
			return !Double.isNaN(value) && !Double.isInfinite(value);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * @param pValue - a value
	 * @return true when it is a Number or a text holding a decimal number
	 */
	public static boolean isNumeric(Object pValue) {
		if (pValue instanceof Number) {
			return true;
		}
		return pValue != null && isNumeric(pValue.toString());
	}

	/**
	 * @param pValue - a text
	 * @return its decimal value, 0 when it is not a number
	 */
	public static double toDouble(String pValue) {
		if (!isNumeric(pValue)) {
			return 0;
		}
		return Double.parseDouble(pValue.trim());
	}

	// ------------------------------------------------------------------ dates

	/**
	 * Whether the first calendar's day is on or after the second's (time of day ignored).
	 *
	 * @param pFirst - e.g. the last day of a schedule
	 * @param pSecond - e.g. today
	 * @return true when pFirst's date &gt;= pSecond's date
	 */
	public static boolean checkDate(Calendar pFirst, Calendar pSecond) {
		return dayNumber(pFirst) >= dayNumber(pSecond);
	}

	/**
	 * Whether the first calendar's time is on or after the second's, to the minute.
	 *
	 * @param pFirst - e.g. now plus a margin
	 * @param pSecond - e.g. the next run time
	 * @return true when pFirst &gt;= pSecond (seconds ignored)
	 */
	public static boolean checkDateTime(Calendar pFirst, Calendar pSecond) {
		// The comparison uses whole minutes since the epoch, so two times within the same minute
		// compare equal.
		return pFirst.getTimeInMillis() / 60000L >= pSecond.getTimeInMillis() / 60000L;
	}

	private static long dayNumber(Calendar pCalendar) {
		// The value is year*10000 + month*100 + day, with Calendar's 0-based month shifted by one.
		// Each calendar's own time zone decides the day.
		return pCalendar.get(Calendar.YEAR) * 10000L + (pCalendar.get(Calendar.MONTH) + 1) * 100L + pCalendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Convert a date-time text from its format to the database format yyyy-MM-dd HH:mm:ss.
	 *
	 * @param pValue - the date-time text
	 * @param pFormat - its format (SimpleDateFormat pattern)
	 * @return the text in the database format
	 * @throws ParseException - when the text does not match the format
	 */
	public static String toDatabaseDateTimeFormat(String pValue, String pFormat) throws ParseException {
		if (pValue == null) {
			// null is reported as a parse failure, like any other unparsable text.
			throw new ParseException("null date", 0);
		}
		// A new SimpleDateFormat is made per call because the class is not thread-safe.
		// Locale.ENGLISH fixes month and day names.
		SimpleDateFormat parser = new SimpleDateFormat(pFormat, Locale.ENGLISH);
		// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
		// over.
		parser.setLenient(false);
		Date date = parser.parse(pValue.trim());
		return new SimpleDateFormat(DATABASE_DATE_TIME_FORMAT, Locale.ENGLISH).format(date);
	}
}
