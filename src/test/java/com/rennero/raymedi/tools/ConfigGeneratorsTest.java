package com.rennero.raymedi.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * DbconfigGenerator (with DatabaseConfigGen) writes the Tomcat files and the Quartz settings from
 * db_config.ini and the templates; POSDefaultGen reads a SQL Server product database (it gets as far as the
 * connection to its fixed host; its print profile writer runs here on a stand-in connection).
 */
public class ConfigGeneratorsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void dbconfigGeneratorWritesTheTomcatFilesFromDbConfigIni() throws Exception {
		File root = tmp.getRoot();
		ToolRun.write(new File(root, "tomcat/conf/server.xml.template"), "<Realm databaseConfig=\"##databaseConfigValue##\""
				+ " user=\"##databaseUsernameValue##\" password=\"##databasePasswordValue##\"/>");
		ToolRun.write(new File(root, "tomcat/conf/Catalina/localhost/WebReporter.xml.template"),
				"<Context path=\"/##app.webappname##\"/>");
		ToolRun.write(new File(root, "tomcat/webapps/ROOT/index.html.template"), "<a href=\"/##app.webappname##/\">go</a>");
		File base = new File(root, "setup/bin");
		ToolRun.write(new File(base, "db_config.ini"), "[database]\nUser_Name=h16user\nPassword=h16pw\nBaseProduct=RPOS7\n"
				+ "Database_Name=h16db\nInstanceName=SQLEXPRESS\nPortNo=1433\nIs_weborder=1\n");
		ToolRun.write(new File(base, "quartz.properties"), "org.quartz.dataSource.myDS.user=##User_Name##\n");

		ToolRun run = ToolRun.java(root, "com.rennero.raymedi.webreporter.util.DbconfigGenerator", "setup/bin");
		assertEquals(run.toString(), 0, run.exit);
		assertEquals("<Realm databaseConfig=\"RPOS7,h16db,SQLEXPRESS,true,1433\" user=\"h16user\" password=\"h16pw\"/>",
				ToolRun.read(new File(root, "tomcat/conf/server.xml")).trim());
		assertEquals("<Context path=\"/WebReporter\"/>",
				ToolRun.read(new File(root, "tomcat/conf/Catalina/localhost/WebReporter.xml")).trim());
		assertEquals("<a href=\"/WebReporter/\">go</a>", ToolRun.read(new File(root, "tomcat/webapps/ROOT/index.html")).trim());
		assertEquals("org.quartz.dataSource.myDS.user=h16user",
				ToolRun.read(new File(root, "WebReporter/web/WEB-INF/classes/quartz.properties")).trim());
		assertTrue(ToolRun.read(new File(base, "dbconfig.bat")).contains("set Database_Name=h16db"));
	}

	@Test
	public void posDefaultGenGoesToItsSqlServerProductDatabase() throws Exception {
		File settings = ToolRun.write(new File(tmp.getRoot(), "de.properties"), "databaseType=0\n"
				+ "Driver=org.mariadb.jdbc.Driver\nURL=jdbc:mariadb://localhost:3306/raymedi\nUser_Name=raymedi\n"
				+ "Password=raymedi\nBaseProduct=DE\ncs.IPAddress=localhost\n");
		ToolRun run = ToolRun.java(tmp.getRoot(), Arrays.asList("-Ddbconfig=" + settings.getPath()),
				"com.rennero.raymedi.common.util.POSDefaultGen", "pos_category");
		assertTrue(run.out, run.out.contains("Unknown server host name 'dbserver.example'"));
	}

	@Test
	public void posDefaultGenWritesEachPrintProfileRowAsXml() throws Exception {
		// the product database stands in as a connection whose tables have one row; the query columns hold a query
		String query = "select NAME from ITEM where QTY < 5 and CODE <> 'A&B'";
		File script = ToolRun.write(new File(tmp.getRoot(), "gen.bsh"), "import java.lang.reflect.*; import java.sql.*;\n"
				+ "left = 0;\n"
				+ "rows() { Object invoke(Object p, Method m, Object[] a) { String n = m.getName();\n"
				+ "  if (n.equals(\"executeQuery\")) global.left = 1;\n"
				+ "  if (n.equals(\"next\")) return global.left-- > 0;\n"
				+ "  if (n.equals(\"getString\")) return a[0].matches(\"QueryLine|DetailQuery\") ? \"" + query + "\" : \"1\";\n"
				+ "  Class t = m.getReturnType();\n"
				+ "  return t.isInterface() ? Proxy.newProxyInstance(t.getClassLoader(), new Class[] { t }, global.h) : null; }\n"
				+ "  return this; }\n"
				+ "h = (InvocationHandler) rows();\n"
				+ "c = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] { Connection.class }, h);\n"
				+ "print(\"status \" + new com.rennero.raymedi.common.util.POSDefaultGen().generatePrintprofile(c, \"H3T\"));\n");
		File bin = new File(tmp.getRoot(), "bin");
		new File(tmp.getRoot(), "sqlscript/cs").mkdirs();
		bin.mkdirs();
		ToolRun run = ToolRun.java(bin, "bsh.Interpreter", script.getPath());
		assertTrue(run.out, run.out.contains("status 1"));
		String xml = ToolRun.read(new File(tmp.getRoot(), "sqlscript/cs/H3T/Printprofile.xml"));
		NodeList rows = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(("<tables>" + xml + "</tables>").getBytes("UTF-8"))).getElementsByTagName("row");
		assertEquals(xml, 2, rows.getLength());
		assertEquals(query, ((Element) rows.item(0)).getAttribute("QueryLine"));
		assertEquals(query, ((Element) rows.item(1)).getAttribute("DetailQuery"));
	}
}
