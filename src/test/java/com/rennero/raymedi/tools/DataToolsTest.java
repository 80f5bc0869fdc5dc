package com.rennero.raymedi.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.it.ITSupport;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Data in and out: DBXmlConvertor imports an XML recordset, DumpTable writes a table's DDL and
 * rows, XFWParamGenerator generates parameters, CreateGTableReportGenerator loads grid columns, DBInfoAnalyser
 * writes the outbound XML of master 0.
 */
public class DataToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void dbXmlConvertorImportsAndDumpTableWritesTheTable() throws Exception {
		File dir = tmp.getRoot();
		ToolRun.write(new File(dir, "general.properties"), "");
		ToolRun.write(new File(dir, "h16t_dbx.xml"), "<xml xmlns:s='uuid:BDC6E3F0' xmlns:dt='uuid:C2F41010'"
				+ " xmlns:rs='urn:schemas-microsoft-com:rowset' xmlns:z='#RowsetSchema'><s:Schema id='RowsetSchema'>"
				+ "<s:ElementType name='row' content='eltOnly'>"
				+ "<s:AttributeType name='CODE' rs:number='1'><s:datatype dt:type='string' dt:maxLength='20'/></s:AttributeType>"
				+ "<s:AttributeType name='QTY' rs:number='2'><s:datatype dt:type='int' dt:maxLength='4' rs:nullable='true'/></s:AttributeType>"
				+ "</s:ElementType></s:Schema><rs:data><z:row CODE='A1' QTY='5'/><z:row CODE='B2'/></rs:data></xml>");
		ToolRun run = ToolRun.java(dir, "com.rennero.raymedi.common.util.DBXmlConvertor", "general.properties", "h16t_dbx.xml");
		assertEquals(run.toString(), 0, run.exit);
		assertEquals("2", DatabaseUtil.getString("select count(*) from h16t_dbx"));
		assertEquals("5", DatabaseUtil.getString("select QTY from h16t_dbx where CODE='A1'"));

		assertEquals(0, ToolRun.java(dir, "com.rennero.raymedi.common.util.DumpTable", "dump.sql", "h16t_dbx").exit);
		String dump = ToolRun.read(new File(dir, "dump.sql"));
		assertTrue(dump, dump.contains("CREATE TABLE h16t_dbx (") && dump.contains("INSERT INTO h16t_dbx VALUES ('A1', '5');"));
	}

	@Test
	public void dbXmlConvertorKeepsALongValueOfAClobColumnWhole() throws Exception {
		// Oracle's dialect makes a string over 4000 characters a clob column; MariaDB's Oracle mode stands in for Oracle
		File dir = tmp.getRoot();
		File settings = ToolRun.write(new File(dir, "ora.properties"), "databaseType=1\nDriver=org.mariadb.jdbc.Driver\n"
				+ "URL=jdbc:mariadb://localhost:3306/raymedi?sessionVariables=sql_mode=ORACLE\nUser_Name=raymedi\n"
				+ "Password=raymedi\ndb_dump=raymedi\n");
		ToolRun.write(new File(dir, "general.properties"), "");
		String note = new String(new char[5000]).replace('\0', 'n');
		ToolRun.write(new File(dir, "h3t_clob.xml"), "<xml xmlns:s='uuid:BDC6E3F0' xmlns:dt='uuid:C2F41010'"
				+ " xmlns:rs='urn:schemas-microsoft-com:rowset' xmlns:z='#RowsetSchema'><s:Schema id='RowsetSchema'>"
				+ "<s:ElementType name='row' content='eltOnly'>"
				+ "<s:AttributeType name='NOTE' rs:number='1'><s:datatype dt:type='string' dt:maxLength='8000'/></s:AttributeType>"
				+ "</s:ElementType></s:Schema><rs:data><z:row NOTE='" + note + "'/></rs:data></xml>");
		ToolRun run = ToolRun.java(dir, Arrays.asList("-Ddbconfig=" + settings.getPath()),
				"com.rennero.raymedi.common.util.DBXmlConvertor", "general.properties", "h3t_clob.xml");
		assertEquals(run.toString(), 0, run.exit);
		assertEquals(5000, DatabaseUtil.getString("select NOTE from h3t_clob").length());
	}

	@Test
	public void xfwParamGeneratorGtableAndDbInfoAnalyser() throws Exception {
		File dir = tmp.getRoot();
		ITSupport.sql("replace into xfw_param_gen values ('H16T_P', 'BRANCH=H16B|CURRENCY=INR', '4', null, null)",
				"delete from gtable_config where id='H16T_G'",
				"replace into erp_outbound_master values ('0', 'H16T_INFO', null)",
				"replace into erp_outbound_segment values ('0', 1, 'ROW', 'select ''h16t'' as NAME')");
		ToolRun run = ToolRun.java(dir, "com.rennero.raymedi.common.util.XFWParamGenerator", "H16T_P");
		assertTrue(run.out, run.out.contains("BRANCH<<===================H16B") && run.out.contains("CURRENCY<<===================INR"));

		ToolRun.write(new File(dir, "gtable.xml"), "<gtables><gtable id=\"H16T_G\"><column column_name=\"C1\" column_status="
				+ "\"TRUE\" column_title=\"First\"/><column column_name=\"C2\" column_status=\"FALSE\" column_title=\"Second\"/>"
				+ "</gtable></gtables>");
		assertEquals(0, ToolRun.java(dir, "com.rennero.raymedi.common.util.CreateGTableReportGenerator", "gtable.xml").exit);
		assertEquals("C1 TRUE,C2 FALSE", DatabaseUtil.getString("select group_concat(concat(COL_NAME, ' ', COL_STATUS)"
				+ " order by SNO) from gtable_config where id='H16T_G'"));

		assertEquals(0, ToolRun.java(dir, "com.rennero.raymedi.commonweb.util.DBInfoAnalyser", "info.xml").exit);
		assertEquals("<xml><ROW><NAME>h16t</NAME></ROW></xml>", ToolRun.read(new File(dir, "info.xml")).trim());
	}
}
