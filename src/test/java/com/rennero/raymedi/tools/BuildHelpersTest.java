package com.rennero.raymedi.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Build and deploy helpers write the files they promise from inputs made here.
 */
public class BuildHelpersTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void pluginsAndWebXmlTools() throws Exception {
		File inst = tmp.getRoot();
		// PluginManager and PluginWebXmlMerge have no main: they are run from BeanShell scripts in <install>/bin
		ToolRun.write(new File(inst, "bin/plugins.properties"), "plugins.list=p1\n");
		ToolRun.write(new File(inst, "plugins/p1/sqlscript/file.properties"), "web.jar.list=p1.jar\ngwt.list=p1gwt\n");
		ToolRun.write(new File(inst, "plugins/p1/web/WEB-INF/lib/p1.jar"), "jar");
		ToolRun.write(new File(inst, "plugins/p1/web/p1gwt/p1.nocache.js"), "gwt");
		ToolRun.write(new File(inst, "plugins/p1/web/WEB-INF/web.xml"), "<web-app>\n<servlet><servlet-name>p1</servlet-name></servlet>\n</web-app>\n");
		new File(inst, "web/WEB-INF/lib").mkdirs();
		// The plugin's web.xml body is inserted between these two markers.
		ToolRun.write(new File(inst, "web/WEB-INF/web.xml"), "<web-app>\n<!--PLUGINS_WEB_START-->\n<!--PLUGINS_WEB_END-->\n</web-app>\n");
		ToolRun.write(new File(inst, "bin/plugins.bsh"), "import com.rennero.raymedi.common.util.*;\n"
				+ "PluginManager.loadProperties(\"plugins.properties\");\nPluginWebXmlMerge.writeWebXMLFiles(PluginManager.pluginsList);\n");
		// Run from bin so the script's relative "plugins.properties" resolves there.
		assertEquals(0, ToolRun.java(new File(inst, "bin"), "bsh.Interpreter", "plugins.bsh").exit);
		assertTrue(new File(inst, "web/WEB-INF/lib/p1.jar").exists() && new File(inst, "web/p1gwt/p1.nocache.js").exists());
		assertTrue(ToolRun.read(new File(inst, "web/WEB-INF/web.xml")).contains(
				"<!--PLUGINS_WEB_START-->\n<servlet><servlet-name>p1</servlet-name></servlet>"));

		// AppServerPortingUtility merges the JSP compiler's fragment (MergeWebXML) and writes sun_web.xml
		ToolRun.write(new File(inst, "web/WEB-INF/web.xml"), "<web-app>\n<listener><listener-class>x.L</listener-class></listener>\n</web-app>\n");
		// frag/generated_web.xml stands for what the JSP compiler writes.
		ToolRun.write(new File(inst, "frag/generated_web.xml"), "<servlet><servlet-name>index_jsp</servlet-name>"
				+ "<servlet-class>org.apache.jsp.index_jsp</servlet-class></servlet>");
		assertEquals(0, ToolRun.java(inst, "com.rennero.raymedi.common.util.AppServerPortingUtility", "sun", "web", "frag").exit);
		assertTrue(ToolRun.read(new File(inst, "frag/web.xml")).contains("<servlet-class>org.apache.jsp.index_jsp</servlet-class>"));
		String sun = ToolRun.read(new File(inst, "web/WEB-INF/sun_web.xml"));
		// The webapp's own listener is kept only as an XML comment in sun_web.xml.
		assertTrue(sun, sun.contains("<!--\n<listener><listener-class>x.L</listener-class></listener>\n-->")
				&& sun.contains("<servlet-name>index_jsp</servlet-name>"));

		// CreateMenuXmlFile builds menu.xml from struts-config, tiles definitions and the resources
		ToolRun.write(new File(inst, "struts-config.xml"), "<struts-config><action-mappings><action path=\"/h16Items\" "
				+ "type=\"x.A\"/></action-mappings></struts-config>");
		// header.menu's tabList gives the top menu. Its submenu property names the definition
		// holding the submenu entries.
		ToolRun.write(new File(inst, "tiles-defs.xml"), "<tiles-definitions><definition name=\"header.menu\"><putList name=\"tabList\">"
				+ "<bean classtype=\"x\"><set-property property=\"value\" value=\"Items\"/><set-property property=\"menuid\" value=\"9161\"/>"
				+ "<set-property property=\"link\" value=\"/h16Items.do\"/><set-property property=\"submenu\" value=\"h16SubMenu\"/>"
				+ "<set-property property=\"resource\" value=\"menu.items\"/></bean></putList></definition>"
				+ "<definition name=\"h16SubMenu\"><putList name=\"subList\"><bean classtype=\"x\"><set-property property=\"value\" "
				+ "value=\"Item list\"/><set-property property=\"menuid\" value=\"9162\"/><set-property property=\"link\" "
				+ "value=\"/h16Items.do\"/></bean></putList></definition></tiles-definitions>");
		ToolRun.write(new File(inst, "ApplicationResource.properties"), "menu.items=Items\n");
		assertEquals(0, ToolRun.java(inst, "com.rennero.raymedi.common.util.CreateMenuXmlFile", "struts-config.xml",
				"tiles-defs.xml", "menu.xml", "-resource", "ApplicationResource.properties").exit);
		// The name comes from the resource key, the action is the link without its leading slash,
		// and icon is "null" when no icon property is set.
		assertTrue(ToolRun.read(new File(inst, "menu.xml")).contains(" <menu id=\"9161\" name=\"Items\" action=\"h16Items.do\" icon=\"null\">\n"
				+ "     <menu id=\"9162\" name=\"Item list\" action=\"h16Items.do\" icon=\"null\"/>"));
		// A resource file lacking the menu's key makes the tool exit with 1.
		ToolRun.write(new File(inst, "ApplicationResource.properties"), "other=x\n");
		assertEquals(1, ToolRun.java(inst, "com.rennero.raymedi.common.util.CreateMenuXmlFile", "struts-config.xml",
				"tiles-defs.xml", "menu.xml", "-resource", "ApplicationResource.properties").exit);
	}

	@Test
	public void webFilesGwtGearsAndDepCheck() throws Exception {
		File dir = tmp.getRoot();
		ToolRun.write(new File(dir, "dest/js/a.js"), "var a=1;");
		ToolRun.write(new File(dir, "dest/js/b.js"), "var b=2;");
		// Each target maps to a comma-separated list of sources; paths are relative to the dest
		// folder.
		ToolRun.write(new File(dir, "merge.properties"), "js/all.js=js/a.js,js/b.js\n");
		ToolRun.java(dir, "com.rennero.raymedi.common.util.WebFilesMergerUtil", "merge.properties", "dest");
		// Each source is followed by a blank line and an END marker naming it.
		assertEquals("var a=1;\n\n/* [END=js/a.js] */\nvar b=2;\n\n/* [END=js/b.js] */\n", ToolRun.read(new File(dir, "dest/js/all.js")));

		// The symbol map ties the permutation ABC123 to the gecko1_8 user agent.
		ToolRun.write(new File(dir, "war/app1/symbolMaps/ABC123.symbolMap"), "# header\n# {'user.agent' : 'gecko1_8'}\n");
		ToolRun.write(new File(dir, "war/app1/deferredjs/ABC123/1.cache.js"), "");
		ToolRun.write(new File(dir, "war/app1/app1.nocache.manifest"),
				"CACHE MANIFEST\n{\"entries\":[{\"url\":\"ABC123.cache.html\"},{\"url\":\"app1.nocache.js\"}]}\n");
		ToolRun.write(new File(dir, "list.txt"), "app1\n");
		new File(dir, "out/app1").mkdirs();
		ToolRun.java(dir, "com.rennero.raymedi.common.util.GWTPrefetchGenerator", "list.txt", "war", "war", "out");
		// Only the permutation's cache.html from the manifest is listed, prefixed with the module
		// folder.
		assertEquals("{\"urls\":[\"app1/ABC123.cache.html\"]}", ToolRun.read(new File(dir, "out/app1/prefetch_gecko1_8.json")));
		ToolRun.java(dir, "com.rennero.raymedi.common.util.GWTUserAgentFilesListGenerator", "war", "war", "1", "app1");
		// The per-agent list also holds the permutation's deferredjs fragments.
		assertEquals("app1/ABC123.cache.html\napp1/deferredjs/ABC123/1.cache.js\n", ToolRun.read(new File(dir, "war/app1/gwt_gecko1_8.txt")));
		// Entries containing rm_keyword are dropped from the Gears manifest.
		ToolRun.write(new File(dir, "gears.properties"), "manifest.redirecturl=login.jsp\nurl=index.jsp;src=index.html\nrm_keyword=nocache.js\n");
		ToolRun.java(dir, "com.rennero.raymedi.common.util.GearsManifestGenerator", "gears.json", "gears.properties", "1",
				"war/app1/app1.nocache.manifest");
		String gears = ToolRun.read(new File(dir, "gears.json"));
		assertTrue(gears, gears.contains("\"src\":\"index.html\"") && gears.contains("\"url\":\"index.jsp\"") && gears.contains("{\"url\":\"app1/ABC123.cache.html\"}")
				&& gears.contains("\"redirectUrl\":\"login.jsp\"") && !gears.contains("nocache.js"));

		// A jar holding only DigestUtil.class, copied from the test classpath.
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(dir, "lib.jar")))) {
			jar.putNextEntry(new JarEntry("com/rennero/raymedi/common/util/DigestUtil.class"));
			jar.write(Files.readAllBytes(new File(com.rennero.raymedi.common.util.DigestUtil.class
					.getResource("DigestUtil.class").toURI()).toPath()));
		}
		// Usage counts are in the last column. getMD5 is used 3 times and getFileDigest not at
		// all.
		ToolRun.write(new File(dir, "methods.csv"), "\"method\",a,b,c,d,e,f,g,usage\n\"header\",a,b,c,d,e,f,g,0\n"
				+ "\"com.rennero.raymedi.common.util.DigestUtil.getMD5(java.lang.String)\",,,,,,,,3\n"
				+ "\"com.rennero.raymedi.common.util.DigestUtil.getFileDigest(java.io.File, java.lang.String)\",,,,,,,,0\n");
		ToolRun dep = ToolRun.java(dir, "com.rennero.raymedi.common.tools.DepCheck", "-CSV_FILE", "methods.csv", "-JAR_FILE", "lib.jar");
		// Only the unused method is reported.
		assertTrue(dep.out, dep.out.contains("com.rennero.raymedi.common.util.DigestUtil.getFileDigest(java.io.File, java.lang.String)\nlength = 3")
				&& !dep.out.contains("getMD5"));
	}
}
