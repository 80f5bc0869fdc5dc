package com.rennero.raymedi.commonweb.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennero.raymedi.common.util.CachedPrepareStatement;
import com.rennero.raymedi.common.util.DigestUtil;
import com.rennero.raymedi.it.ITSupport;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.I18nResourceServer;

/** Administration and diagnostics pages, memcached, i18n resources, the DBCP debug job. */
public class AdminPagesIT {

	private static String cookie;
	private static File tomcatLogs;

	@BeforeClass
	public static void setUp() throws Exception {
		ITSupport.sql("REPLACE INTO rsm_employee_master (REM_EMP_ID, REM_EMP_USERID, REM_EMP_PASSWORD, REM_ROLE_ID) VALUES (9151,'h15user',UPPER(MD5('h15pass')),1)",
				"REPLACE INTO rsm_menu_master (RSM_MENU_ID, RETAIL_OUTLET_ID, RSM_MENU_CAPTION, RSM_MENU_LINK) VALUES (9151,0,'Run SQL','runSQL.do'),(9152,0,'Tomcat logs','tomcatInfo.do')",
				"REPLACE INTO rsm_exceptional_menus (REM_MENU_ID, REM_EMP_ID, RETAIL_OUTLET_ID) VALUES (9151,9151,0),(9152,9151,0)",
				"REPLACE INTO hq_process_pwd VALUES ('1', UPPER(MD5('h15proc')))",
				"CREATE TABLE IF NOT EXISTS h15_demo (ID INT, NAME VARCHAR(20))", "DELETE FROM h15_demo",
				"INSERT INTO h15_demo VALUES (1,'one'),(2,'two')");
		ITSupport.get("/menuServlet.view", 200);
		cookie = ITSupport.setCookie;
		ITSupport.request("POST", "/j_security_check", "j_username=localhost:h15user&j_password=h15pass", 302,
				"Content-Type", "application/x-www-form-urlencoded", "Cookie", cookie);
		cookie = ITSupport.setCookie != null ? ITSupport.setCookie : cookie;
		ITSupport.request("GET", "/menuServlet.view", null, 200, "Cookie", cookie);
		cookie = ITSupport.setCookie != null ? ITSupport.setCookie : cookie;
		Matcher home = Pattern.compile("<td>catalina.home</td><td>([^<]*)</td>").matcher(ITSupport.get("/systemInfo.view", 200));
		assertTrue(home.find());
		tomcatLogs = new File(home.group(1), "logs");
	}

	private static String post(String path, String form) throws Exception {
		return ITSupport.request("POST", path, form, 200, "Content-Type", "application/x-www-form-urlencoded", "Cookie", cookie);
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	@Test
	public void runSqlShowsRowsUpdatesWithProcessPasswordAndShowsDatabaseErrors() throws Exception {
		String rows = post("/runSQL.do", "queryField=" + enc("select ID, NAME from h15_demo order by ID"));
		assertTrue(rows, rows.contains("one") && rows.contains("two"));
		String update = post("/runSQL.do", "userName=admin&password=h15proc&remarks=h15&queryField=" + enc("update h15_demo set NAME='uno' where ID=1"));
		assertTrue(update, update.contains("Total rows updated: 1"));
		try (Connection c = ITSupport.db(); ResultSet rs = c.createStatement().executeQuery(
				"SELECT NAME, (SELECT LOGIN_USERNAME FROM runsql_info WHERE SQL_REMARKS='h15' ORDER BY SNO DESC LIMIT 1) FROM h15_demo WHERE ID=1")) {
			assertTrue(rs.next());
			assertEquals("uno", rs.getString(1));
			assertEquals("h15user", rs.getString(2));
		}
		assertTrue(post("/runSQL.do", "userName=admin&password=bad&queryField=" + enc("delete from h15_demo")).contains("Password was wrong"));
		String bad = post("/runSQL.do", "queryField=" + enc("select nope from h15_demo"));
		assertTrue(bad, bad.contains("Unknown column 'nope'"));
	}

	private static int activeConnections() throws Exception {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("Num Connection=(-?\\d+)").matcher(ITSupport.get("/dbcpstatus.view", 200));
		assertTrue(m.find());
		return Integer.parseInt(m.group(1));
	}

	@Test
	public void databaseStatusConnectionTestAndDbcpStatus() throws Exception {
		assertTrue(ITSupport.get("/dbstatus.do", 200).contains("INNODB MONITOR OUTPUT"));
		assertTrue(ITSupport.get("/connectionTestServlet.view?cmd=open_connection", 200).contains("Opened the connection"));
		// Tomcat's pool counts the connection held open
		int held = activeConnections();
		assertTrue(ITSupport.get("/connectionTestServlet.view?cmd=close_connection", 200).contains("Successfully closed the connection"));
		int after = activeConnections();
		assertTrue(held + " then " + after, held >= 1 && after >= 0 && after < held);
	}

	@Test
	public void debugSettingsAndLogs() throws Exception {
		String on = ITSupport.post("/debugconfig.do", "Common-LICENSE_DEBUG=true", 200);
		assertTrue(on, on.matches("(?s).*name=\"Common-LICENSE_DEBUG\" >\\s*<option value=\"TRUE\" selected>.*"));
		ITSupport.post("/debugconfig.do", "Common-LICENSE_DEBUG=false", 200);

		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String name = "catalina." + date + ".log";
		tomcatLogs.mkdirs();
		Files.write(new File(tomcatLogs, name).toPath(), "first line\nh15 last line\n".getBytes("UTF-8"));
		String tail = ITSupport.get("/commonTail.do?tfile=" + name + "&nlines=1", 200);
		assertTrue(tail, tail.contains("h15 last line") && !tail.contains("first line"));
		assertTrue(ITSupport.get("/common/pages/commonuploadqueue.jsp?type=logs&extentype=log", 200).contains(name));
		assertEquals("true", ITSupport.get("/ConvertlogzipServlet.view?dbdate=" + date, 200).trim());
		assertTrue(ITSupport.get("/TomcatLogServlet.view?downlad=true&dateval=" + date, 200).startsWith("PK"));
		try (InputStream in = new URL(ITSupport.BASE + "/commonDownloadServlet.view?mdir=logs&fname=" + name).openStream()) {
			assertEquals(0x1f, in.read()); // gzip
		}
		// the included pages need a session: the page commits its answer before including them
		String all = ITSupport.request("GET", "/allLogs.view", null, 200, "Cookie", cookie);
		assertTrue(all, all.contains("DBCP STATUS") && all.contains("Thread Summary") && all.contains("INNODB MONITOR OUTPUT")
				&& all.contains("Java version") && all.contains("Quartz Scheduler"));
	}

	@Test
	public void beanShellConsoleShowsResultOrError() throws Exception {
		String ok = ITSupport.post("/bshquery.do", "queryField=" + enc("print(\"h15 says\"); 6 * 7;"), 200);
		assertTrue(ok, ok.contains("h15 says") && ok.contains("42"));
		String error = ITSupport.post("/bshquery.do", "queryField=" + enc("noSuchVariable.call();"), 200);
		assertTrue(error, error.contains("errorMessage") && error.contains("noSuchVariable"));
	}

	@Test
	public void systemTomcatAndRequestInformation() throws Exception {
		assertTrue(ITSupport.get("/systemInfo.do", 200).contains("Java version"));
		assertTrue(ITSupport.request("GET", "/tomcatInfo.do", null, 200, "Cookie", cookie).contains("TomcatLogServlet.view"));
		assertTrue(ITSupport.get("/tdump.view", 200).contains("Thread Summary"));
		assertTrue(ITSupport.get("/requestInfo.view?h15param=h15value", 200).contains("h15value"));
		assertTrue(ITSupport.get("/systemInfo.view", 200).contains("java.version"));
		assertTrue(ITSupport.get("/debugServlet.view", 200).contains("schedulerstatusservlet.view"));
		assertTrue(ITSupport.get("/schedulerstatusservlet.view", 200).contains("RayMediScheduler"));
	}

	@Test
	public void memcachedHoldsCachedQueryResultsShowsDeletesAndFlushes() throws Exception {
		String inputKey = "h15-" + System.nanoTime();
		try (Connection c = ITSupport.db()) {
			CachedPrepareStatement ps = new CachedPrepareStatement(c, "SELECT ID, NAME FROM h15_demo WHERE ID = ?", 5, inputKey);
			ps.setInt(1, 2);
			ps.executeQuery();
		}
		String key = DigestUtil.getMD5(inputKey + ":2");
		String value = ITSupport.get("/memCachedKeyInfo.do?keyname=" + key, 200);
		assertTrue(value, value.contains("NAME") && value.contains("two"));
		String info = ITSupport.get("/memCachedInfo.do", 200);
		assertTrue(info, info.contains("localhost:11211") && info.contains("showPopUp('" + key + "')"));
		assertTrue(ITSupport.post("/memCachedInfo.do", "selected=Delete+Selected&key=" + key, 200).contains("Selected key(s) deleted"));
		assertTrue(ITSupport.get("/memCachedKeyInfo.do?keyname=" + key, 200).contains("Key value is null"));
		assertTrue(ITSupport.post("/memCachedInfo.do", "selected=DeleteAll+Keys", 200).contains("Deleted successfully"));
	}

	@Test
	public void updatesLocalResourcesFromTheResourceServer() throws Exception {
		File folder = Files.createTempDirectory("h15-i18n").toFile();
		String message = "h15 message " + System.nanoTime();
		Files.write(new File(folder, "ApplicationResources_TA.properties").toPath(), ("h15.key=" + message + "\n").getBytes("UTF-8"));
		I18nResourceServer server = I18nResourceServer.start(9035, folder);
		try {
			assertTrue(ITSupport.get("/updateLocalResourceServlet.view?lang=all", 200).contains("Successfully updated for TA"));
			File local = new File(tomcatLogs.getParentFile().getParentFile(), "web/WEB-INF/i18n/ApplicationResources_TA.properties");
			assertTrue(new String(Files.readAllBytes(local.toPath()), "UTF-8").contains(message));
			assertTrue(ITSupport.get("/updateLocalResourceServlet.view?lang=FR", 200).contains("ERROR"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void dbcpDebugJobIsScheduledWithTheProgram() throws Exception {
		String status = "";
		for (int i = 0; i < 60 && !status.contains("DEFAULT.AutoDBCPDebugTrigger"); i++) {
			if (i > 0) {
				Thread.sleep(2000);
			}
			status = ITSupport.get("/schedulerstatusservlet.view", 200);
		}
		assertTrue(status, status.contains("DEFAULT.AutoDBCPDebugTrigger"));
	}

	@Test
	public void debugPagesRefuseOtherAddresses() throws Exception {
		URL base = new URL(ITSupport.BASE);
		for (String path : new String[] { "/dbstatus.do", "/bshquery.do?queryField=1", "/dbcpstatus.view", "/debugServlet.view" }) {
			try (Socket s = new Socket(InetAddress.getByName("127.0.0.1"), base.getPort(), InetAddress.getByName("127.0.0.2"), 0)) {
				OutputStream out = s.getOutputStream();
				out.write(("GET " + base.getPath() + path + " HTTP/1.0\r\nHost: 127.0.0.1\r\n\r\n").getBytes("UTF-8"));
				out.flush();
				String answer = new String(readAll(s.getInputStream()), "UTF-8");
				assertTrue(answer, answer.contains("Access Denied. You are not authorized to view the debug [127.0.0.2]"));
				assertFalse(answer, answer.contains("INNODB") || answer.contains("Num Connection") || answer.contains("dlist"));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}
}
