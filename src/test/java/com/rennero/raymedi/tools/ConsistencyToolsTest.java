package com.rennero.raymedi.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rennero.raymedi.it.ITSupport;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * CheckApplicationConsistency (duplicate views across the patch files), CheckDuplicateResource
 * (duplicate keys across resource files) and CheckDBConnection (the configured database answers).
 */
public class ConsistencyToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void checkApplicationConsistencyReportsTheDuplicatedView() throws Exception {
		File prod = tmp.newFolder("prod");
		// The same view is created in two common_web scripts for MYSQL. The view from the patch
		// config has a different name.
		ToolRun.write(new File(prod, "web/common_web/sqlscript/create_common_view.xml"),
				"<queries><query order=\"1\">CREATE OR REPLACE VIEW v_h16t AS select 1</query></queries>");
		ToolRun.write(new File(prod, "web/common_web/sqlscript/tfw_view.xml"),
				"<queries><query order=\"1\" product=\"MYSQL\">CREATE OR REPLACE VIEW v_h16t AS select 2</query></queries>");
		ToolRun.write(new File(prod, "dev_help/PATCHES/patch_all_config.xml"), "<patchconfig><conf "
				+ "class=\"com.rennero.raymedi.common.util.PatchSQL\" xmlfile=\"other_views.xml\"/></patchconfig>");
		ToolRun.write(new File(prod, "dev_help/PATCHES/other_views.xml"),
				"<queries><query order=\"1\">CREATE OR REPLACE VIEW v_h16t_other AS select 3</query></queries>");
		// schema.list names a file that does not exist.
		ToolRun.write(new File(prod, "patch.properties"), "schema.list=none.xml");
		ToolRun run = ToolRun.java(tmp.getRoot(), "com.rennero.raymedi.common.util.CheckApplicationConsistency",
				"-prop", "prod/patch.properties", "-prod_dir", "prod");
		assertEquals(run.toString(), 0, run.exit);
		// View names are upper-cased, and file paths are relative to the product folder.
		assertTrue(run.out, run.out.contains("product DE in DB MYSQL has duplicated view V_H16T in files : "
				+ "[/web/common_web/sqlscript/create_common_view.xml, /web/common_web/sqlscript/tfw_view.xml]"));
		// The second script's query is for MYSQL only, so ORACLE has a single definition.
		assertTrue(run.out, run.out.contains("No duplicate views for DE in ORACLE"));
	}

	@Test
	public void checkDuplicateResourceFailsOnAKeyInTwoFiles() throws Exception {
		File dir = tmp.getRoot();
		// conf.xml lists the resource files. h16t.one appears in both of them.
		ToolRun.write(new File(dir, "conf.xml"), "<confs><conf name=\"m1\" class=\"x\" xmlfile=\"m1_resource.xml\"/>"
				+ "<conf name=\"m2\" class=\"x\" xmlfile=\"m2_resource.xml\"/></confs>");
		ToolRun.write(new File(dir, "m1_resource.xml"), "<rows><row ARM_ID=\"H16T_1\" ARM_LABEL_KEY=\"h16t.one\"/>"
				+ "<row ARM_ID=\"H16T_2\" ARM_LABEL_KEY=\"h16t.two\"/></rows>");
		ToolRun.write(new File(dir, "m2_resource.xml"), "<rows><row ARM_ID=\"H16T_3\" ARM_LABEL_KEY=\"h16t.one\"/></rows>");
		ToolRun run = ToolRun.java(dir, "com.rennero.raymedi.common.util.CheckDuplicateResource", "conf.xml");
		assertEquals(run.toString(), 1, run.exit);
		assertTrue(run.out, run.out.contains("key=h16t.one duplicate in ./m2_resource.xml and ./m1_resource.xml"));
		assertTrue(run.out, run.out.contains("Total count: 1"));
	}

	@Test
	public void checkDbConnectionExitsByWhetherTheDatabaseAnswers() throws Exception {
		// A data source on port 1, where no database answers.
		ITSupport.sql("REPLACE INTO dsname_info (CONN_NAME, USER_NAME, PASSWORD, IPADDRESS, PORTNO, TNS_NAME) VALUES"
				+ " ('jdbc/downdb', 'nobody', 'x', 'localhost', '1', 'raymedi')");
		ToolRun run = ToolRun.java(tmp.getRoot(), "com.rennero.raymedi.common.util.CheckDBConnection");
		// Deleted before the assertions so a failing test leaves no row behind.
		ITSupport.sql("DELETE FROM dsname_info WHERE CONN_NAME = 'jdbc/downdb'");
		// A named data source that does not answer only gets reported; the exit code stays 0.
		assertEquals(0, run.exit);
		// a named data source that does not answer is reported
		assertTrue(run.out, run.out.contains("Problem in getting connection for conn_name: jdbc/downdb"));
		// The main database with a wrong password makes the tool exit with 1.
		File wrong = ToolRun.write(new File(tmp.getRoot(), "wrong.properties"), "databaseType=0\n"
				+ "Driver=org.mariadb.jdbc.Driver\nURL=jdbc:mariadb://localhost:3306/raymedi\nUser_Name=raymedi\nPassword=wrong\n");
		run = ToolRun.java(tmp.getRoot(), Arrays.asList("-Ddbconfig=" + wrong.getPath()),
				"com.rennero.raymedi.common.util.CheckDBConnection");
		assertEquals(run.toString(), 1, run.exit);
		assertTrue(run.out, run.out.contains("Access denied"));
	}
}
