package com.rennero.raymedi.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rennero.raymedi.common.schema.SchemaUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.SchemaDiffSummary;
import com.rennero.raymedi.it.ITSupport;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * CheckSchema and SchemaDiffReport compare a data dictionary with the live MariaDB schema
 * (DBSchemaCrawler) and report the column the database lacks; SchemaDiffSummary reports the change between
 * two stored schema snapshots.
 */
public class SchemaToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void checkSchemaAndSchemaDiffReportFindTheMissingColumn() throws Exception {
		File dir = tmp.getRoot();
		ITSupport.sql("drop table if exists h16t_schema",
				"create table h16t_schema (A int(11) not null, B varchar(20), primary key (A)) engine=InnoDB");
		File dictionary = ToolRun.write(new File(dir, "dictionary.xml"), "<tables><table name=\"h16t_schema\" engine-type=\"InnoDB\">"
				+ "<columns><column name=\"A\"><data-type>int</data-type><primary-key>true</primary-key></column>"
				+ "<column name=\"B\"><data-type>varchar(20)</data-type></column>"
				+ "<column name=\"C\"><data-type>int(11)</data-type></column></columns></table></tables>");
		ToolRun.write(new File(dir, "check.properties"), "schema.list=" + dictionary.getPath());
		ToolRun.write(new File(dir, "diff.properties"), "schema.list=" + dictionary.getPath()
				+ "\ndatabaseType=0\nDriver=org.mariadb.jdbc.Driver\nURL=jdbc:mariadb://localhost:3306/raymedi"
				+ "\nUser_Name=raymedi\nPassword=raymedi\n");

		ToolRun check = ToolRun.java(dir, "com.rennero.raymedi.common.util.CheckSchema", "check.properties");
		assertEquals(check.toString(), 0, check.exit);
		assertTrue(check.out, check.out.contains("Column 'C' is not found in table h16t_schema"));
		// int (XML) and int(11) (database) are the same type: no data type difference for A
		assertTrue(check.out, !check.out.contains("Column 'A' data type differs"));

		assertEquals(0, ToolRun.java(dir, "com.rennero.raymedi.common.util.SchemaDiffReport", "diff.properties", "diff.html").exit);
		String html = ToolRun.read(new File(dir, "diff.html"));
		assertTrue(html, html.contains("h16t_schema</td><td valign=top>Found<br>Column 'C' is not found in table h16t_schema"));
	}

	@Test
	public void dbSchemaCrawlerConnectsAsTheGivenUser() throws Exception {
		ToolRun crawl = ToolRun.java(tmp.getRoot(), "com.rennero.raymedi.common.schema.DBSchemaCrawlerUtil", "-dbserver", "mysql", "-dbport", "3306",
				"-dbname", "raymedi", "-dbuser", "raymedi", "-dbpassword", "raymedi", "-table", "h16t_schema");
		// connected: the crawl itself reads DB2's catalogue only
		assertTrue(crawl.toString(), crawl.out.contains("Unsupported databse type - 0"));
	}

	@Test
	public void schemaDiffSummaryListsTheAddedTableAndColumn() throws Exception {
		ITSupport.sql("delete from table_schema_mast where pcname='h16t'", "delete from table_schema where sno in (9001, 9002)",
				"insert into table_schema_mast values (9001, 'h16t', 'RPOS6', '2026-12-01 10:00:00'),"
						+ " (9002, 'h16t', 'RPOS6', '2026-12-02 10:00:00')",
				"insert into table_schema values (9001, 'h16t_a', 'COL1', 'int', '0', 'true'),"
						+ " (9002, 'h16t_a', 'COL1', 'int', '0', 'true'), (9002, 'h16t_a', 'COL2', 'varchar(20)', null, 'false'),"
						+ " (9002, 'h16t_b', 'X', 'int', null, 'true')");
		assertEquals(0, ToolRun.java(tmp.getRoot(), "com.rennero.raymedi.common.util.SchemaDiffSummary", "RPOS6", "h16t", ".").exit);
		String changes = ToolRun.read(new File(tmp.getRoot(), "changes_tableschema_9002.txt"));
		assertTrue(changes, changes.contains("Table Name : h16t_b"));
		assertTrue(changes, changes.contains("Table Name : h16t_a\tColumn Name : COL2"));
	}

	@Test
	public void schemaSnapshotThatCannotBeStoredWholeFailsAndLeavesNoRows() throws Exception {
		ITSupport.sql("delete from table_schema_mast where pcname='h3t'", "delete from table_schema where tablename='h3t_pay'");
		File xml = ToolRun.write(new File(tmp.getRoot(), "RPOS6_tableschema.xml"), "<tables><table name=\"h3t_pay\"><columns>"
				+ "<column name=\"ID\"><data-type>int</data-type><primary-key>true</primary-key></column>"
				+ "<column name=\"MODE\"><data-type>enum('CASH','CARD','CHEQUE','CREDIT_NOTE','GIFT_VOUCHER','LOYALTY_POINTS',"
				+ "'MOBILE_WALLET','BANK_TRANSFER')</data-type></column></columns></table></tables>");
		try {
			SchemaDiffSummary.parseXmlSchema(xml.getPath(), "RPOS6", "h3t");
			fail("a type longer than table_schema.datatype was taken");
		} catch (Exception e) {
			// told to the caller
		}
		assertEquals("0", DatabaseUtil.getString("select count(*) from table_schema_mast where pcname='h3t'"));
		assertEquals("0", DatabaseUtil.getString("select count(*) from table_schema where tablename='h3t_pay'"));
	}

	@Test
	public void equivalentTypeSpellingsCompareEqual() {
		assertEquals(SchemaUtil.compatibleDatatype("int"), SchemaUtil.compatibleDatatype("INT(11)"));
		assertEquals(SchemaUtil.compatibleDatatype("varchar(20)"), SchemaUtil.compatibleDatatype("character varying(20)"));
		assertTrue(!SchemaUtil.compatibleDatatype("varchar(20)").equals(SchemaUtil.compatibleDatatype("varchar(30)")));
	}
}
