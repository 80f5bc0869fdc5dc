package com.rennero.raymedi.common.util;

import com.rennero.raymedi.common.base.InitUserActionInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The program's settings, set at start by {@link #doInit(String, String)} (InitDatabaseServlet).
 * <p>
 * Command-line tools set {@link #connection_standalone} instead; ConnectionUtil then reads the database
 * settings by itself. The settings file is the one ConnectionUtil reads (dbconfig.properties); keys read
 * here: <code>debug.allowed.ip</code>, <code>debug.allowed.domain</code> (comma lists; <code>*</code> as
 * IP list allows every address), <code>IS_MULTI_TENANT_ENABLED</code>, <code>ETCD_DISCOVERY_URL</code>,
 * <code>default_report_numRows</code>, <code>is_enable_dbcpstatus</code>,
 * <code>common_build_xml_exists</code>, <code>standalone.timezone</code>,
 * <code>initUserActionInterface</code> (a class implementing InitUserActionInterface).
 */
public final class SetupConfig {

	private static final Logger logger = Logger.getLogger(SetupConfig.class.getName());

	/** false when the start (InitDatabaseServlet) failed; servlets checking it refuse to start */
	public static boolean initStatus = true;
	/** true in command-line tools: no web application, settings read directly by ConnectionUtil */
	public static boolean connection_standalone = false;

	/** the application name (init-param appname of InitDatabaseServlet) */
	public static String PRODUCT_NAME = null;
	/** the web application's directory, ending with a separator */
	public static String app_home = null;
	/** the web application's directory, without a final separator */
	public static String webDir = null;
	/** the application's directory (the web application's directory), without a final separator */
	public static String appDir = null;
	/** the dev_help directory beside the web application, ending with a separator */
	public static String devHelpDir = initialDevHelpDir();
	/** directory of this module's SQL scripts (common_web/sqlscript) */
	public static String sqlScriptDir = null;
	/** time of the start */
	public static Date app_uptime = null;

	/** host names allowed to use the debug pages; null: none by host name */
	public static String[] debugAllowedDomainList = null;
	/** addresses allowed to use the debug pages besides 127.0.0.1; null: every address */
	public static String[] debugAllowedIPAddressList = { "127.0.0.1" };

	public static boolean IS_MULTI_TENANT_ENABLED = false;
	/** tenant host a command-line tool works on */
	public static String standalone_tenant_host = null;
	public static String ETCD_DISCOVERY_URL = null;
	public static int default_report_numRows = 25;
	public static boolean is_enable_dbcpstatus = false;
	public static boolean common_build_xml_exists = false;
	/** SMTP settings mails are sent with; read from project_properties at start, replaced when the mail server settings are saved */
	public static SendMailConfig defaultSendMailConfig = new SendMailConfig("localhost", null, null, 25, false, false);
	/** run by CommonCoreAction before every action when set */
	public static InitUserActionInterface initUserActionInterface = null;

	private static TimeZone standaloneTimezone = null;

	private SetupConfig() {
	}

	/**
	 * Sets the program's settings.
	 *
	 * @param appname the application name
	 * @param realPath the web application's directory
	 */
	public static synchronized void doInit(String appname, String realPath) {
		// Synchronized, and every call sets all the settings again.
		app_uptime = new Date();
		PRODUCT_NAME = appname;

		if (realPath != null) {
			// Made absolute so that a relative path still yields full directories.
			File webRoot = new File(realPath).getAbsoluteFile();
			// "/srv/app/" becomes "/srv/app"; app_home adds back exactly one separator.
			webDir = stripSeparator(webRoot.getPath());
			appDir = webDir;
			app_home = webDir + File.separator;
			sqlScriptDir = webDir + File.separator + "common_web" + File.separator + "sqlscript";

			File parent = webRoot.getParentFile();
			// dev_help sits beside the web directory. For a directory with no parent, it goes
			// inside it.
			File devHelp = new File(parent != null ? parent : webRoot, "dev_help");
			// A failed mkdirs is only logged; devHelpDir is set anyway.
			if (!devHelp.isDirectory() && !devHelp.mkdirs()) {
				logger.log(Level.WARNING, "Could not create " + devHelp);
			}
			devHelpDir = devHelp.getPath() + File.separator;
			// the application's directory (holds dev_help and the web directories) as FileUploadServlet,
			// PopUpChartAction and CommonReportUtil read it
			FileLogUtil.filePathMap.put("app_path", devHelp.getParentFile().getPath() + File.separator);
		}

		try {
			// Must run before the reads below, which all go through ConnectionUtil. If it fails,
			// the reads still run.
			ConnectionUtil.init();
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Could not read the database settings", e);
		}

		// An absent setting means loopback only. "*" gives a null list, which allows every
		// address.
		debugAllowedIPAddressList = readIPList(ConnectionUtil.getDBConfigProperty("debug.allowed.ip"));
		debugAllowedDomainList = readList(ConnectionUtil.getDBConfigProperty("debug.allowed.domain"));
		// Boolean.parseBoolean is true only for "true" in any case. Any other value is false.
		IS_MULTI_TENANT_ENABLED = Boolean.parseBoolean(setting("IS_MULTI_TENANT_ENABLED", "false"));
		ETCD_DISCOVERY_URL = setting("ETCD_DISCOVERY_URL", null);
		is_enable_dbcpstatus = Boolean.parseBoolean(setting("is_enable_dbcpstatus", "false"));
		common_build_xml_exists = Boolean.parseBoolean(setting("common_build_xml_exists", "false"));
		try {
			// A value that is not a number falls back to 25.
			default_report_numRows = Integer.parseInt(setting("default_report_numRows", "25"));
		} catch (NumberFormatException e) {
			logger.log(Level.WARNING, "default_report_numRows is not a number; using 25");
			default_report_numRows = 25;
		}
		String initUserClass = setting("initUserActionInterface", null);
		if (initUserClass != null) {
			try {
				// The class needs a public no-argument constructor. On failure, the field keeps
				// its previous value.
				initUserActionInterface = (InitUserActionInterface) Class.forName(initUserClass).newInstance();
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Could not create initUserActionInterface " + initUserClass, e);
			}
		}

		// Runs after ConnectionUtil.init because it needs a connection. On failure,
		// defaultSendMailConfig keeps its previous value, which at first is localhost:25 without
		// login.
		loadSMSAndMailSettings();

		logger.log(Level.INFO, "SetupConfig: PRODUCT_NAME=" + PRODUCT_NAME + ", app_home=" + app_home + ", devHelpDir="
				+ devHelpDir + ", databaseType=" + ConnectionUtil.databaseType + ", baseProduct="
				+ ConnectionUtil.baseProduct + ", multi-tenant=" + IS_MULTI_TENANT_ENABLED);
	}

	/**
	 * Reads, over one connection, the SMS service's settings (hq_sms_config) that the SMS jobs and the incoming SMS
	 * servlet use (setHQSMSProp logs its own errors), then the SMTP settings (project_properties, the keys the mail
	 * server settings page saves) into {@link #defaultSendMailConfig}; the compose mail page shows their login as the
	 * sender.
	 */
	private static void loadSMSAndMailSettings() {
		java.sql.Connection con = null;
		try {
			con = ConnectionUtil.getConnection();
			SMSCommonServicesUtil.setHQSMSProp(con);
			// If the SMS settings throw, the mail settings are not read.
			defaultSendMailConfig = CommonUtil.getTrueStoreSendMailConfig(con);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Could not read the SMS and mail settings", e);
		} finally {
			DatabaseUtil.closeConnection(con);
		}
	}

	/**
	 * @return true when the program runs inside Tomcat
	 */
	public static boolean isTomcatWebServer() {
		// Tomcat sets the catalina.home property. Command-line tools always get false.
		return !connection_standalone && System.getProperty("catalina.home") != null;
	}

	/**
	 * @return the time zone command-line tools use (setting standalone.timezone), or null
	 */
	public static TimeZone getStandaloneTimezone() {
		// Cached once a value is found. An absent setting is read again on each call, and an
		// unknown id gives GMT.
		if (standaloneTimezone == null) {
			String id = ConnectionUtil.getDBConfigProperty("standalone.timezone");
			if (id != null && id.length() > 0) {
				standaloneTimezone = TimeZone.getTimeZone(id);
			}
		}
		return standaloneTimezone;
	}

	private static String setting(String key, String def) {
		String value = ConnectionUtil.getDBConfigProperty(key);
		// An empty value counts as absent.
		return value == null || value.length() == 0 ? def : value;
	}

	/** IP list: absent means loopback only; "*" means every address (null list). */
	private static String[] readIPList(String value) {
		if (value != null && "*".equals(value.trim())) {
			return null;
		}
		String[] list = readList(value);
		return list == null ? new String[] { "127.0.0.1" } : list;
	}

	/**
	 * Items are trimmed and blanks dropped: "a, ,b" gives {"a","b"}. A list with nothing left
	 * gives null.
	 */
	private static String[] readList(String value) {
		if (value == null) {
			return null;
		}
		ArrayList<String> items = new ArrayList<String>();
		for (String item : value.split(",")) {
			if (item.trim().length() > 0) {
				items.add(item.trim());
			}
		}
		return items.isEmpty() ? null : items.toArray(new String[items.size()]);
	}

	private static String stripSeparator(String path) {
		String p = path;
		// Removes both separator kinds. The length check keeps a bare "/".
		while (p.length() > 1 && (p.endsWith(File.separator) || p.endsWith("/"))) {
			p = p.substring(0, p.length() - 1);
		}
		return p;
	}

	/** Tools run from a dev_help directory use it; otherwise unset until doInit. */
	private static String initialDevHelpDir() {
		// The process's working directory.
		File cwd = new File("").getAbsoluteFile();
		if ("dev_help".equals(cwd.getName())) {
			return cwd.getPath() + File.separator;
		}
		return null;
	}
}
