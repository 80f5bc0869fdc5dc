package com.rennero.raymedi.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rennero.common.patch.util.DefaultValueUpdateManager;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.ProgressMonitor;
import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.raymedi.it.ITSupport;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DefaultValueUpdateManager loads a default-value config and DefaultValueUpdate applies it
 * (SQL entries and a DefaultValueUpdateInterface class reading a file beside the config); a failing entry is
 * logged and the others still run.
 */
public class DefaultValueUpdateTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loadsTheConfigAndUpdatesTheDefaults() throws Exception {
		File devHelp = new File(tmp.getRoot(), "app/dev_help");
		devHelp.mkdirs();
		// Static setting pointed at tmp/app/dev_help. The error log read below appears two levels
		// up, in the temp root.
		SetupConfig.devHelpDir = devHelp.getPath() + File.separator;
		ITSupport.sql("create table if not exists h16t_defaults (K varchar(20) primary key, V varchar(20))",
				"delete from h16t_defaults", "delete from gtable_config where id='H16T_GRID'");
		// The update entry's file="gtable.xml" is found beside the config file, in conf/.
		ToolRun.write(new File(tmp.getRoot(), "conf/gtable.xml"), "<gtables><gtable id=\"H16T_GRID\">"
				+ "<column column_name=\"ITEM_ID\" column_status=\"TRUE\" column_title=\"Item\"/></gtable></gtables>");
		// Three entries. The second fails because h16t_no_table does not exist, giving "3 entries,
		// 1 failed", and the other two are still applied.
		File config = ToolRun.write(new File(tmp.getRoot(), "conf/defaults.xml"), "<defaultvalues>"
				+ "<sql>insert into h16t_defaults values ('CURRENCY', 'INR')</sql>"
				+ "<sql>insert into h16t_no_table values (1)</sql>"
				+ "<update classname=\"com.rennero.raymedi.common.util.CreateGTableReportGenerator\" file=\"gtable.xml\"/>"
				+ "</defaultvalues>");

		ProgressMonitor monitor = new ProgressMonitor();
		DefaultValueUpdateManager manager = new DefaultValueUpdateManager();
		manager.setProgressMonitor(monitor);
		manager.loadConfigFile(config.getPath());
		// The exit code is 1 with one failed entry, while progress still reaches 100 and both good
		// entries take effect.
		int exit = manager.du.mainProxy(new String[] { config.getPath(), "-writelog", "-nickname", "h16t" }, manager.du);

		assertEquals(1, exit);
		assertEquals(100, monitor.getProgressPercentage());
		assertEquals("INR", DatabaseUtil.getString("select V from h16t_defaults where K='CURRENCY'"));
		assertEquals("Item", DatabaseUtil.getString("select COL_TITLE from gtable_config where id='H16T_GRID'"));
		String log = ToolRun.read(new File(tmp.getRoot(), "DefaultFullErrorLog.txt"));
		assertTrue(log, log.contains("+++++++") && log.contains("h16t_no_table") && log.contains("3 entries, 1 failed"));

		// a config file that is not there is skipped
		new DefaultValueUpdateManager().loadConfigFile(new File(tmp.getRoot(), "none.xml").getPath());
	}
}
