package com.rennero.raymedi.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennero.raymedi.it.ITSupport;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PatchManager applies a patch set (schema from a data dictionary, ordered patches, default
 * values) from a dev_help directory, with PatchUtil pre/post around it; a failing statement lands in the error log.
 */
public class PatchToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void patchManagerAppliesSchemaPatchesInIdOrderAndLogsTheFailingStatement() throws Exception {
		File inst = tmp.getRoot();
		File devHelp = new File(inst, "app/dev_help");
		// patchlog.txt is read from this log folder after the run.
		new File(devHelp, "log").mkdirs();
		// Dropped so the schema step has to create the table from schema.xml.
		ITSupport.sql("drop table if exists h16t_item");
		ToolRun.write(new File(inst, "schema.xml"), "<tables><table name=\"h16t_item\" engine-type=\"InnoDB\"><columns>"
				+ "<column name=\"ITEM_ID\"><data-type>int(11)</data-type><primary-key>true</primary-key></column>"
				+ "<column name=\"ITEM_NAME\"><data-type>varchar(50)</data-type><nullable>false</nullable></column>"
				+ "<column name=\"PRICE\"><data-type>double(16,4)</data-type><default>0</default></column>"
				+ "</columns></table></tables>");
		ToolRun.write(new File(inst, "patch.properties"), "schema.list=" + new File(inst, "schema.xml").getPath());
		// Patch 10 is listed before patch 2 but they run in id order. Patch 2 inserts row 1, then
		// patch 10 renames it to first-10 and adds row 2. In file order the update would find no
		// row and the result would read "1 first 0.0|".
		ToolRun.write(new File(inst, "patch_config.xml"), "<patchconfig>"
				+ "<patch id=\"10\"><sql>update h16t_item set ITEM_NAME='first-10' where ITEM_ID=1</sql>"
				+ "<sql>insert into h16t_item (ITEM_ID, ITEM_NAME) values (2, 'second')</sql></patch>"
				+ "<patch id=\"2\"><sql>insert into h16t_item (ITEM_ID, ITEM_NAME) values (1, 'first')</sql>"
				+ "<sql>insert into h16t_missing values (1)</sql></patch></patchconfig>");
		// Default values run after the patches. Row 2 exists only after patch 10, so PRICE 9.5
		// also proves that order.
		ToolRun.write(new File(inst, "defaults.xml"),
				"<defaultvalues><sql>update h16t_item set PRICE=9.5 where ITEM_ID=2</sql></defaultvalues>");
		// Paths are absolute because the working directory is app/dev_help. conf.xml itself is
		// reached relatively, two levels up, as ../../conf.xml.
		ToolRun.write(new File(inst, "conf.xml"), "<patch><patchgroup groupid=\"1\"><defaultPatch>"
				+ "<defaultPatchDefn name=\"h16t\" propfile=\"" + inst + "/patch.properties\" configfile=\"" + inst
				+ "/patch_config.xml\" defaultconfigfile=\"" + inst + "/defaults.xml\" dbdsname=\"default\"/>"
				+ "</defaultPatch></patchgroup></patch>");

		assertEquals(0, ToolRun.java(devHelp, "com.rennero.raymedi.common.util.PatchUtil", "pre").exit);
		ToolRun run = ToolRun.java(devHelp, "com.rennero.common.patch.util.PatchManager", "-conf", "../../conf.xml");
		assertEquals(run.toString(), 0, run.exit);
		assertTrue(run.out, run.out.contains("100%"));
		// Row 1 gets PRICE 0.0 from the column default 0.
		assertEquals("1 first-10 0.0|2 second 9.5|", rows());
		String errors = ToolRun.read(new File(inst, "PatchFullErrorLog.txt"));
		assertTrue(errors, errors.contains("+++++++") && errors.contains("insert into h16t_missing values (1)"));
		assertTrue(ToolRun.read(new File(devHelp, "log/patchlog.txt")).contains("Patch Manager starts"));

		assertEquals(0, ToolRun.java(devHelp, "com.rennero.raymedi.common.util.PatchUtil", "post").exit);
		// After a run that logged a failing statement, post writes this message to
		// full_error_log.txt.
		assertTrue(ToolRun.read(new File(inst, "full_error_log.txt")).contains("Patch Not Applied Successfully"));

		// a column missing in the database is added again by the next patch run
		ITSupport.sql("alter table h16t_item drop column PRICE");
		// Identical rows, PRICE 9.5 included, show the dropped column was recreated and the
		// defaults applied again.
		assertEquals(0, ToolRun.java(devHelp, "com.rennero.common.patch.util.PatchManager", "-conf", "../../conf.xml").exit);
		assertEquals("1 first-10 0.0|2 second 9.5|", rows());

		// Without -conf the manager exits 1 and prints its usage.
		run = ToolRun.java(devHelp, "com.rennero.common.patch.util.PatchManager", "-setup");
		assertEquals(1, run.exit);
		assertTrue(run.out, run.out.contains("Usage: java PatchManager -conf <conffile>"));
	}

	/** A definition's dbdsname names a dsname_info type: its patch runs on that row's database, not the default one. */
	@Test
	public void patchManagerPatchesTheDatabaseTheDefinitionNames() throws Exception {
		File inst = tmp.getRoot();
		File devHelp = new File(inst, "app/dev_help");
		new File(devHelp, "log").mkdirs();
		// The definition's dbdsname="hq" matches CONN_TYPE 'hq', which points at raymedi_hq on
		// port 6033. The table is dropped in both databases so the checks below can tell where it
		// was created.
		ITSupport.sql("drop table if exists h22t_item", "REPLACE INTO dsname_info (CONN_NAME, CONN_TYPE, USER_NAME, PASSWORD,"
				+ " IPADDRESS, PORTNO, TNS_NAME, IS_PATCH) VALUES ('hqdb', 'hq', 'raymedi', 'CHANGE_ME_HQ_PASSWORD',"
				+ " 'localhost', '6033', 'raymedi_hq', '1')");
		try (Connection hq = hq()) {
			hq.createStatement().execute("drop table if exists h22t_item");
		}
		ToolRun.write(new File(inst, "schema.xml"), "<tables><table name=\"h22t_item\" engine-type=\"InnoDB\"><columns>"
				+ "<column name=\"ITEM_ID\"><data-type>int(11)</data-type><primary-key>true</primary-key></column>"
				+ "</columns></table></tables>");
		ToolRun.write(new File(inst, "patch.properties"), "schema.list=" + new File(inst, "schema.xml").getPath());
		ToolRun.write(new File(inst, "patch_config.xml"),
				"<patchconfig><patch id=\"1\"><sql>insert into h22t_item values (22)</sql></patch></patchconfig>");
		ToolRun.write(new File(inst, "defaults.xml"), "<defaultvalues/>");
		ToolRun.write(new File(inst, "conf.xml"), "<patch><patchgroup groupid=\"1\"><defaultPatch>"
				+ "<defaultPatchDefn name=\"h22t\" propfile=\"" + inst + "/patch.properties\" configfile=\"" + inst
				+ "/patch_config.xml\" defaultconfigfile=\"" + inst + "/defaults.xml\" dbdsname=\"hq\"/>"
				+ "</defaultPatch></patchgroup></patch>");

		ToolRun run = ToolRun.java(devHelp, "com.rennero.common.patch.util.PatchManager", "-conf", "../../conf.xml");
		assertEquals(run.toString(), 0, run.exit);
		try (Connection hq = hq(); ResultSet rs = hq.createStatement().executeQuery("select ITEM_ID from h22t_item")) {
			assertTrue(rs.next() && rs.getInt(1) == 22);
		}
		// The table must be absent from the default database catalog raymedi.
		try (Connection c = ITSupport.db(); ResultSet rs = c.getMetaData().getTables("raymedi", null, "h22t_item", null)) {
			assertFalse(rs.next());
		}
	}

	private static Connection hq() throws Exception {
		// Same credentials as the dsname_info row above.
		return DriverManager.getConnection("jdbc:mariadb://localhost:6033/raymedi_hq", "raymedi", "CHANGE_ME_HQ_PASSWORD");
	}

	@Test
	public void patchMenuAnalyserConsolidatesTheModuleMenusAndRefusesDuplicateIds() throws Exception {
		File prod = tmp.getRoot();
		// consolidated_menus.xml is written into this output folder.
		new File(prod, "web/WEB-INF/RenneRoHQ/sqlscript/output").mkdirs();
		// layers.xml lists the layers and each layer's modules.xml lists its modules. Each
		// module's menu file is sqlscript/<-menu_name>.
		ToolRun.write(new File(prod, "web/WEB-INF/layers.xml"), "<layers><layer id=\"layer1\"/></layers>");
		ToolRun.write(new File(prod, "web/WEB-INF/layer1/modules.xml"), "<modules><module id=\"modA\"/><module id=\"modB\"/></modules>");
		ToolRun.write(new File(prod, "web/WEB-INF/layer1/modA/sqlscript/h16_menu.xml"), "<menus><menu MENU_ID=\"9160\" "
				+ "PRODUCT_ID=\"5\" MENU_LINK=\"#firsttab#\" PARENT_ID=\"0\" MENU_CAPTION=\"H16 tab\"/></menus>");
		File modB = ToolRun.write(new File(prod, "web/WEB-INF/layer1/modB/sqlscript/h16_menu.xml"), "<menus><menu MENU_ID=\"9161\" "
				+ "PRODUCT_ID=\"5\" MENU_LINK=\"h16Items.do\" PARENT_ID=\"9160\" MENU_CAPTION=\"Items\"/></menus>");
		ToolRun run = ToolRun.java(prod, "com.rennero.raymedi.common.util.PatchMenuAnalyser", "-prod_dir", ".", "-menu_name", "h16_menu.xml");
		assertEquals(run.toString(), 0, run.exit);
		String menus = ToolRun.read(new File(prod, "web/WEB-INF/RenneRoHQ/sqlscript/output/consolidated_menus.xml"));
		assertTrue(menus, menus.contains("<menu MENU_ID=\"9160\" PRODUCT_ID=\"5\"") && menus.contains("MENU_CAPTION=\"Items\""));

		// modB now reuses MENU_ID 9160 from modA. The run exits 1 and lists both files under 9160,
		// with paths relative to -prod_dir.
		ToolRun.write(modB, "<menus><menu MENU_ID=\"9160\" PRODUCT_ID=\"5\" MENU_LINK=\"x.do\" PARENT_ID=\"0\"/></menus>");
		run = ToolRun.java(prod, "com.rennero.raymedi.common.util.PatchMenuAnalyser", "-prod_dir", ".", "-menu_name", "h16_menu.xml");
		assertEquals(1, run.exit);
		assertTrue(run.out, run.out.contains("Duplicate entries available are\n{9160=[/web/WEB-INF/layer1/modA/sqlscript/h16_menu.xml,"));
	}

	private static String rows() throws Exception {
		StringBuilder b = new StringBuilder();
		try (Connection c = ITSupport.db();
				ResultSet rs = c.createStatement().executeQuery("select * from h16t_item order by ITEM_ID")) {
			while (rs.next()) {
				// One "id name price|" entry per row, e.g. "1 first-10 0.0|".
				b.append(rs.getInt("ITEM_ID")).append(' ').append(rs.getString("ITEM_NAME")).append(' ')
						.append(rs.getDouble("PRICE")).append('|');
			}
		}
		return b.toString();
	}
}
