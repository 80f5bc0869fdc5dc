/*
 * Checks report definitions stored in med_report_base and med_report_field in three ways.
 * generateReportDiagnosisReport refills MED_REPORT_DIAGNOSIS with duplicate-column and no-column
 * findings. generateReportXML dumps both tables into report.xml as ReportBase and ReportField
 * elements. uploadTempReportXML reads such a file back and builds matching maps from the XML and
 * from the current database, keyed by report id for base rows and by report id plus column for
 * field rows. compareBaseMaps then prints added, removed and changed entries. Values are stripped
 * of whitespace on both sides, so formatting-only differences are not reported.
 */
package com.rennero.raymedi.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class CommonReportDiagnosis {

	private static Logger logger = Logger.getLogger( "CommonReportDiagnosis.class" );
	/**
	 * Index 0 is an empty placeholder: buildColumnList and setReporBaseMap both start at index 1.
	 * The remaining names give the SELECT column order and are also the lower-case XML attribute
	 * names read back during comparison.
	 */
	private static final String[] reportBaseColumns = { "", "mrb_id", "mrb_name", "mrb_sql", "mrb_where", "mrb_base", "mrb_baseid", "mrf_report_desc", "mrf_category_id", "mrf_user_level", "mrb_lookin", "mrb_form_color", "mrb_gridback_color", "mrb_gridfixback_color", "mrb_gridfore_color", "mrb_gridfixfore_color", "mrb_gridselfore_color", "mrb_gridselback_color", "mrb_alternate1_color", "mrb_alternate2_color", "mrb_procedure", "mrb_fixedcol", "mrb_retviewname", "mrb_date_filter", "mrb_asc_desc", "mrb_skip_space", "mrb_datein_all", "mrb_having", "mrb_numeric_enable", "mrb_prnt_bold", "mrb_report_fullscreenrpt", "mrb_prnt_grdwdth", "mrb_time_filter", "mrb_category_code", "mrb_cnamein_all", "mrb_printer_type", "mrb_del_field", "mrb_column_sort", "mrb_prnt_uname", "mrb_print_mode", "mrb_prnt_empty", "mrb_date_replace", "mrb_freeze_column", "mrb_left_skip", "mrb_prnt_cond", "mrb_param_list", "mrb_param_condition", "mrb_date_ason", "mrb_prnt_land", "mrb_caddin_all", "mrb_paper_type", "mrb_prnt_side", "mrb_param_check_list", "mrb_where_vertical", "mrb_filter", "mrb_prnt_wrap", "mrb_prnt_sno", "mrb_prnt_sidetot", "mrb_prnt_titlehide", "mrb_show_dash", "mrb_dash_type", "mrb_gridcolor", "mrb_grphead_color", "mrb_grptotal_color", "mrb_prntgrp_empty", "mrb_gridline", "mrb_gridlinefix", "mrb_grpheadselback_color", "mrb_grptotalselback_color", "mrb_prnt_summary", "mrb_lovform_color", "mrb_hide_sno", "mrb_exp_grdwdth", "mrb_prnt_line", "mrb_header_skip", "mrb_filter_list", "mrb_group_type", "mrb_where_position", "mrb_topn", "mrb_linespace", "mrb_prnt_colallpage", "mrb_prnt_pageno", "mrb_font_name", "mrb_font_size", "mrb_prnt_italic", "mrb_top_space", "mrb_bottom_space", "mrb_left_space", "mrb_prnt_zero", "mrb_colhead_align", "mrb_numcol_leftalign", "mrb_colhead_line", "mrb_sno_text", "mrb_catid", "parent_id", "mrb_desc", "mrb_catfldname", "mrb_inv_type", "mrb_group", "mrb_action_name", "mrb_resource_name", "retail_outlet_id", "mrf_dash_axis", "mrb_comment_enabled", "mrb_need_fixed_row", "mrb_retview_col_filter", "mrb_javascript_code", "mrb_filter_enabled", };
	/**
	 * Same layout as reportBaseColumns: the leading empty entry is skipped, and the names serve
	 * both as SELECT columns and as XML attribute names.
	 */
	private static final String[] reportFieldColumns = { "", "mrf_report_id", "mrf_column", "mrf_title", "mrf_formula", "mrf_filter", "mrf_orderby", "mrf_position", "mrf_width", "mrf_group", "mrf_total", "mrf_count", "mrf_grouptotalall", "mrf_hide", "mrf_type", "mrf_selected_field", "mrf_hide_allow", "mrf_group_allow", "mrf_total_allow", "mrf_grptotal_allow", "mrf_count_allow", "mrf_fldnames", "mrf_tabname", "mrf_keyfield", "mrf_groupby", "mrf_wherekeyfield", "mrf_navigation", "mrf_form_name", "mrf_form_control", "mrf_todelete", "mrf_numeric_field", "mrf_load_currentlov", "mrf_restrict_selection", "mrf_tblname_desc", "mrf_lov_fldname", "mrf_column_removed", "mrf_grouptot_disp", "mrf_cont_perc", "mrf_procedure_arg", "mrf_print_hide", "mrf_link", "mrf_average", "mrf_lovrel_keyfield", "mrf_num_deno", "mrf_formula_cond", "mrf_formula_set", "mrf_date_format", "mrf_title_default", "mrf_grptot_not", "mrf_dash_axis", "mrf_parent_id", "mrf_function", "mrf_cat_axis", "mrf_col_remove_not", "mrf_decorator", "mrf_filter_condition", "mrf_skip_sort", "mrf_edit_link", "mrf_select_hide", "mrf_report_col_group_id", "mrf_orderby_type", "mrf_sub_column", "mrf_column_identity", "retail_outlet_id", "mrf_header_id", "mrf_prod_config", "mrf_colname_desc", "mrf_pivot", "mrf_pivot_disp_script", "mrf_pivot_pseudo_script", "mrf_pivot_avg", };
	/**
	 * Built once at class initialisation, which is why reportBaseColumns must be declared above
	 * it; the result reads "Select mrb_id,mrb_name,... from med_report_base ".
	 */
	private static String reportBaseQuery = new StringBuilder( "Select " ).append( buildColumnList( reportBaseColumns, false ) ).append( " from med_report_base " ).toString();
	private static String reportFieldQuery = new StringBuilder( "Select " ).append( buildColumnList( reportFieldColumns, false ) ).append( " from med_report_field" ).toString();

	/**
	 * Rebuilds the diagnosis table in two passes: first from a grouped SQL count of repeated
	 * MRF_COLUMN values, then report by report, where columns are compared after CommonReportUtil
	 * maps them to title keys. Findings are inserted through one shared prepared statement.
	 */
	public static void generateReportDiagnosisReport() {

		Connection conn = null;
		PreparedStatement insertStmt = null;
		String reportId = null;
		String reportName = null;
		Statement reportFieldStmt = null;
		ResultSet rsReportField = null;
		try {
			conn = ConnectionUtil.getConnection();
			boolean isDuplicateColumnNameExists = false;
			// Truncating first means the table holds only this run's findings; rows from earlier
			// runs never survive.
			DatabaseUtil.executeQuery( conn, "Truncate table MED_REPORT_DIAGNOSIS" );
			// The six parameters are report id, report name, category, description, product and
			// status; every insert below sets all six.
			insertStmt = conn.prepareStatement( "Insert into MED_REPORT_DIAGNOSIS(mrd_report_id,mrd_report_name,mrd_category,mrd_description,mrd_product,mrd_status) values (?,?,?,?,?,?)" );

			// Checks all the duplicate columns
			rsReportField = DatabaseUtil.getResultSet( conn, "SELECT MRF_REPORT_ID,MRF_COLUMN ,count(*) as count_val from med_report_field where  MRF_SELECTED_FIELD <> 0  AND (MRF_COLUMN_REMOVED=0 or MRF_COLUMN_REMOVED is NULL) AND (MRF_FILTER=0  or MRF_FILTER is NULL)  and MRF_HEADER_ID = 0  group by mrf_report_id,MRF_COLUMN having count(*)>1 " );
			// Only selected, non-removed, non-filter columns with header id 0 are counted. The
			// name is left empty because this query does not fetch MRB_NAME.
			while( rsReportField.next() ) {
				// The flag makes the heading line appear once, before the first duplicate, and not
				// at all when there are none.
				if( !isDuplicateColumnNameExists ) {
					logger.log( Level.INFO, "Duplicate column name report..... in med_report_field " );
					isDuplicateColumnNameExists = true;
				}

				logger.log( Level.INFO, " mrf_report_id=" + rsReportField.getString( "MRF_REPORT_ID" ) + " colummn name=" + rsReportField.getString( "MRF_COLUMN" ) + " count = " + rsReportField.getString( "count_val" ) );
				insertStmt.setObject( 1, rsReportField.getString( "MRF_REPORT_ID" ) );
				insertStmt.setObject( 2, "" );
				insertStmt.setObject( 3, "Duplicate Columns" );
				insertStmt.setObject( 4, "Duplicate column name exists for a columnName with duplicate count = " + rsReportField.getString( "count_val" ) );
				insertStmt.setObject( 5, "Base Product" );
				insertStmt.setObject( 6, "" );
				insertStmt.executeUpdate();
			}

			// Closed before the variable is reused for the report list query.
			if( rsReportField != null ) {
				try {
					rsReportField.close();
				}
				catch ( Exception ex ) {
					logger.log( Level.INFO, "Exception ", ex );
				}
			}

			// Reading all the reports

			rsReportField = DatabaseUtil.getResultSet( conn, "Select MRB_ID,MRB_NAME from MED_REPORT_BASE" );
			// One map is reused for all reports and cleared per report. Keys are upper-cased title
			// keys and values are the raw MRF_COLUMN, so the duplicate test ignores case.
			HashMap<String, String> reportFieldMap = new HashMap<String, String>();
			while( rsReportField.next() ) {
				reportId = rsReportField.getString( "MRB_ID" );
				reportName = rsReportField.getString( "MRB_NAME" );
				reportFieldStmt = conn.createStatement();
				// Uses the same filters as the grouped query, ordered by MRF_POSITION. The first
				// field with a given key is kept and each later one is flagged; three fields
				// sharing a key produce two rows.
				ResultSet rsReportFieldDetail = reportFieldStmt.executeQuery( "Select MRF_COLUMN,MRF_TITLE FROM MED_REPORT_FIELD where MRF_REPORT_ID=" + reportId + " AND MRF_SELECTED_FIELD <>0 AND (MRF_COLUMN_REMOVED=0 or MRF_COLUMN_REMOVED is NULL) AND (MRF_FILTER=0  or MRF_FILTER is NULL) and MRF_HEADER_ID = 0 order by MRF_POSITION " );
				reportFieldMap.clear();
				int countPerReport = 0;
				while( rsReportFieldDetail.next() ) {
					countPerReport++;
					String columnName = rsReportFieldDetail.getString( "MRF_COLUMN" );
					String title = rsReportFieldDetail.getString( "MRF_TITLE" );
					// The dummy name, when present, replaces the column before the title key is
					// derived. This pass can therefore catch columns that differ in MRF_COLUMN but
					// collide after customisation, which the grouped query cannot see.
					String dummyName = CommonReportUtil.getDummyColumnName( columnName, title );
					if( dummyName != null ) {
						columnName = dummyName;
					}
					String titleKey = CommonReportUtil.getCustomizedTitleName( columnName );
					if( reportFieldMap.get( titleKey.toUpperCase() ) != null ) {
						logger.log( Level.INFO, "Duplicate column exists in report_id=" + reportId + " columnName=" + rsReportFieldDetail.getString( "MRF_COLUMN" ) + " title= '" + title + "' duplicate data: columnName=" + reportFieldMap.get( titleKey ) + " key = '" + titleKey + "' " );
						insertStmt.setObject( 1, reportId );
						insertStmt.setObject( 2, reportName );
						insertStmt.setObject( 3, "Duplicate Columns" );
						insertStmt.setObject( 4, "Duplicate columns exists for column names with title '" + title + "'" );
						insertStmt.setObject( 5, "Base Product" );
						insertStmt.setObject( 6, "" );
						insertStmt.executeUpdate();
					}
					// Written after the check, so the map always holds the most recent column seen
					// for a key.
					reportFieldMap.put( titleKey.toUpperCase(), rsReportFieldDetail.getString( "MRF_COLUMN" ) );
				}
				// A report whose filtered query returned no rows gets a "No Columns" entry rather
				// than being silently skipped.
				if( countPerReport == 0 ) {
					logger.log( Level.INFO, "No columns available in report_id=" + reportId );
					insertStmt.setObject( 1, reportId );
					insertStmt.setObject( 2, reportName );
					insertStmt.setObject( 3, "No Columns" );
					insertStmt.setObject( 4, "No columns are defined for this report" );
					insertStmt.setObject( 5, "Base Product" );
					insertStmt.setObject( 6, "" );
					insertStmt.executeUpdate();
				}
				// A new Statement is created for every report, so each one is closed at the end of
				// its iteration.
				if( reportFieldStmt != null ) {
					try {
						reportFieldStmt.close();
					}
					catch ( Exception ex ) {
						logger.log( Level.INFO, "Exception ", ex );
					}
				}

				if( rsReportFieldDetail != null ) {
					try {
						rsReportFieldDetail.close();
					}
					catch ( Exception ex ) {
						logger.log( Level.INFO, "Exception ", ex );
					}
				}
			}
		}
		catch ( Exception e ) {
			// Any failure is logged at INFO and swallowed. The caller cannot tell a partial run
			// from a complete one, and rows already inserted remain.
			logger.log( Level.INFO, "Exception", e );
		}
		finally {
			if( conn != null ) {
				try {
					conn.close();
				}
				catch ( Exception ex ) {
					logger.log( Level.INFO, "Exception ", ex );
				}
			}
			if( insertStmt != null ) {
				try {
					insertStmt.close();
				}
				catch ( Exception ex ) {
					logger.log( Level.INFO, "Exception ", ex );
				}
			}
		}
	}

	/**
	 * Writes every column of both tables to report.xml in the working directory: one ReportBase
	 * element per base row, then one ReportField element per field row, all inside a Reports root
	 * written by XmlWriterUtil.
	 */
	public static void generateReportXML() throws Exception {
		DocumentBuilderFactory dbf = null; // DOM builder factory
		DocumentBuilder db = null; // DOM document builder
		// report Start Document Node
		dbf = DocumentBuilderFactory.newInstance();

		db = dbf.newDocumentBuilder();

		Document doc = db.newDocument();
		Element rootElement = doc.createElement( "Reports" );
		doc.appendChild( rootElement );
		File xmlFile = new File( "report.xml" );
		FileWriter writer = new FileWriter( xmlFile );
		XmlWriterUtil wr = new XmlWriterUtil( writer );
		// Both escape flags are set on the writer. Double quotes are instead replaced by hand
		// before each attribute is written.
		wr.setSkipSpaceEscape( true );
		wr.setSkipQuoteEscape( true );

		wr.writeEntity( "Reports" );
		Connection con = ConnectionUtil.getConnection();

		Statement stmt1 = con.createStatement();

		ResultSet rs1 = stmt1.executeQuery( "Select * from MED_REPORT_BASE" );

		ResultSetMetaData metaData1 = rs1.getMetaData();

		int columnCount1 = metaData1.getColumnCount();

		while( rs1.next() ) {
			wr.writeEntity( "ReportBase" );
			// JDBC columns are 1-based. Null values are skipped, so the attribute is absent; on
			// the read side, an absent attribute and an empty value are both left out of the map.
			for ( int count = 1; count <= columnCount1; count++ ) {
				String columnName = metaData1.getColumnName( count );
				if( rs1.getString( count ) != null ) {
					// Column names are lower-cased so they match the lower-case names in
					// reportBaseColumns and reportFieldColumns when the file is read back.
					wr.writeAttribute( columnName.toLowerCase(), rs1.getString( count ).replaceAll( "\"", "&quote;" ) );
				}
			}
			wr.endEntity();
		}

		Statement stmt2 = con.createStatement();
		ResultSet rs2 = stmt2.executeQuery( "Select * from MED_REPORT_FIELD" );

		ResultSetMetaData metaData2 = rs2.getMetaData();

		int columnCount2 = metaData2.getColumnCount();

		while( rs2.next() ) {
			wr.writeEntity( "ReportField" );
			for ( int count = 1; count <= columnCount2; count++ ) {
				String columnName = metaData2.getColumnName( count );
				if( rs2.getString( count ) != null ) {
					wr.writeAttribute( columnName.toLowerCase(), rs2.getString( count ).toString().replaceAll( "\"", "&quote;" ) );
				}
			}
			wr.endEntity();
		}
		// Closes the Reports element opened before the queries.
		wr.endEntity();
		if( writer != null ) {
			writer.close();
		}
		if( con != null ) {
			con.close();
		}
		if( rs1 != null ) {
			rs1.close();
		}
	}

	/**
	 * Does not write to the database. It parses the given XML, builds base and field maps from
	 * both the file and the database, and prints their differences through compareBaseMaps. The
	 * XML is treated as the earlier snapshot and the database as the current state.
	 */
	public static void uploadTempReportXML( File xmlFile ) throws Exception {
		FileInputStream reportXMLFileStream = null;
		Connection connection = null;
		try {
			reportXMLFileStream = new FileInputStream( xmlFile );
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();// DOM builder factory
			dbf.setIgnoringElementContentWhitespace( false );
			// Reject DOCTYPE declarations so no external entities get resolved
			dbf.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
			// Together with the DOCTYPE rejection, entity references are left unexpanded during
			// parsing.
			dbf.setExpandEntityReferences( false );
			DocumentBuilder db = dbf.newDocumentBuilder();// DOM document builder
			Document document = db.parse( reportXMLFileStream );
			connection = ConnectionUtil.getConnection();
			// Database base rows keyed by mrb_id; each value maps a column name to its
			// whitespace-stripped value.
			HashMap<String, HashMap<String, String>> baseMap = new HashMap<String, HashMap<String, String>>();
			HashMap<String, String> columnMap;
			String columnName;
			HashMap<String, HashMap<String, String>> xmlReportBaseMap = new HashMap<String, HashMap<String, String>>();
			NodeList reportBaseNodeList = document.getElementsByTagName( "ReportBase" );
			for ( int i = 0; i < reportBaseNodeList.getLength(); i++ ) {
				// Only attributes named in reportBaseColumns are read, so columns outside that
				// list are never compared.
				setReporBaseMap( (Element) reportBaseNodeList.item( i ), reportBaseColumns, xmlReportBaseMap );
			}
			// prepare reportBase records from DB
			ResultSet rs1 = DatabaseUtil.getResultSet( connection, reportBaseQuery );
			ResultSetMetaData metaData;
			metaData = rs1.getMetaData();
			while( rs1.next() ) {
				columnMap = new HashMap<String, String>();
				// Map keys come from the driver's metadata names. They only match the lower-case
				// XML keys when the database reports names in that same case.
				for ( int count = 1; count <= metaData.getColumnCount(); count++ ) {
					columnName = metaData.getColumnName( count );
					String value = rs1.getString( columnName );
					if( value != null && !value.isEmpty() ) {
						// All whitespace is removed, so "select a , b" becomes "selecta,b"; empty
						// and null values are omitted, as on the XML side.
						columnMap.put( columnName, value.replaceAll( "\\s", "" ) );
					}
				}
				baseMap.put( rs1.getString( "mrb_id" ), columnMap );
			}
			// Base rows are compared before field rows; a failure here skips the field comparison
			// through the catch below.
			compareBaseMaps( xmlReportBaseMap, baseMap );
			logger.log( Level.INFO, "*********Report Base meta data comparision successfull !!!" );

			HashMap<String, HashMap<String, String>> dbReportFieldMap = new HashMap<String, HashMap<String, String>>();
			HashMap<String, HashMap<String, String>> xmlReportFieldMap = new HashMap<String, HashMap<String, String>>();
			NodeList reportFieldNodeList = document.getElementsByTagName( "ReportField" );
			for ( int i = 0; i < reportFieldNodeList.getLength(); i++ ) {
				setReporFieldMap( (Element) reportFieldNodeList.item( i ), reportFieldColumns, xmlReportFieldMap );
			}
			ResultSet rs2 = DatabaseUtil.getResultSet( connection, reportFieldQuery );
			ResultSetMetaData metaData2 = rs2.getMetaData();
			while( rs2.next() ) {
				columnMap = new HashMap<String, String>();
				for ( int count2 = 1; count2 <= metaData2.getColumnCount(); count2++ ) {
					columnName = metaData2.getColumnName( count2 );
					String value = rs2.getString( columnName );
					if( value != null && !value.isEmpty() ) {
						// Field values also get their double quotes replaced, so they match the
						// text written into the XML export.
						columnMap.put( columnName, value.replaceAll( "\\s", "" ).replaceAll( "\"", "&quote;" ) );
					}
				}
				// The key matches setReporFieldMap's format, for example "12.patientname" for
				// report 12 and column "patient name".
				dbReportFieldMap.put( rs2.getString( "mrf_report_id" ) + "." + rs2.getString( "mrf_column" ).replaceAll( "\\s", "" ), columnMap );
			}
			compareBaseMaps( xmlReportFieldMap, dbReportFieldMap );
			logger.log( Level.INFO, "*********Report Field Comparision successfull !!!" );
		}
		catch ( Exception e ) {
			// Errors are logged, not rethrown. The "successful" log lines above appear only when
			// their step completed.
			logger.log( Level.INFO, "Exception ", e );
		}
		finally {
			if( reportXMLFileStream != null ) {
				try {
					reportXMLFileStream.close();
				}
				catch ( Exception ex ) {
					logger.log( Level.INFO, "Exception ", ex );
				}
			}
			if( connection != null ) {
				try {
					connection.close();
				}
				catch ( Exception ex ) {
					logger.log( Level.INFO, "Exception ", ex );
				}
			}
		}
	}

	// Printing difference between two reports
	public static void compareBaseMaps( HashMap<String, HashMap<String, String>> xmlMap, HashMap<String, HashMap<String, String>> dbMap ) {
		// Treats xmlMap as the old state and dbMap as the new one. Keys only in the database are
		// "added", keys only in the XML are "removed", and shared keys are compared entry by
		// entry.
		String key;
		Set<String> deletedReports = new HashSet<String>( xmlMap.keySet() );
		deletedReports.removeAll( dbMap.keySet() );
		Set<String> addedReports = new HashSet<String>( dbMap.keySet() );
		addedReports.removeAll( xmlMap.keySet() );
		if( !addedReports.isEmpty() ) {
			logger.log( Level.INFO, "added reports' id " + addedReports );
			System.out.println( "added reports' id " + addedReports + "\n" );
		}
		if( !deletedReports.isEmpty() ) {
			logger.log( Level.INFO, "removed reports' id " + deletedReports );
			System.out.println( "removed reports' id " + deletedReports + "\n" );
		}
		for ( Iterator<String> iteratorKeys = xmlMap.keySet().iterator(); iteratorKeys.hasNext(); ) {
			key = iteratorKeys.next();
			// Only keys present in both maps reach here, so the dbMap.get calls below find a
			// value.
			if( !addedReports.contains( key ) && !deletedReports.contains( key ) ) {
				Set<String> deletedBaseMap = new HashSet<String>( xmlMap.get( key ).keySet() );
				deletedBaseMap.removeAll( dbMap.get( key ).keySet() );
				Set<String> keys = new HashSet<String>( dbMap.get( key ).keySet() );
				keys.removeAll( xmlMap.get( key ).keySet() );
				// Entry equality compares key and value, so this set holds new and changed
				// database values, including those of added keys. For xml {a=1,b=2} and db
				// {a=1,b=3,c=4}: added {c}, removed {}, changed {b=3,c=4}.
				Set<Entry<String, String>> entryDiff = new HashSet<Entry<String, String>>( dbMap.get( key ).entrySet() );
				entryDiff.removeAll( xmlMap.get( key ).entrySet() );
				if( !keys.isEmpty() || !deletedBaseMap.isEmpty() || !entryDiff.isEmpty() ) {
					// Base maps carry mrb_id and field maps carry mrf_report_id, so the header
					// falls back from one to the other.
					System.out.println( "\nReport id : " + ( xmlMap.get( key ).get( "mrb_id" ) == null ? xmlMap.get( key ).get( "mrf_report_id" ) : xmlMap.get( key ).get( "mrb_id" ) ) );
				}
				if( !keys.isEmpty() ) {
					System.out.println( "added entry " + keys );
				}
				if( !deletedBaseMap.isEmpty() ) {
					System.out.println( "removed entry " + deletedBaseMap );
				}
				if( !entryDiff.isEmpty() ) {
					System.out.println( "changed entry " + entryDiff );
				}
			}
		}
	}

	// Stores the report base entries of an element in the map, keyed by report id
	public static void setReporBaseMap( Element root, String[] columns, HashMap<String, HashMap<String, String>> reportBaseMap ) {
		// Reads each listed attribute from the element; absent attributes yield an empty string
		// and are skipped. A later element with the same mrb_id replaces the earlier map.
		HashMap<String, String> columnMap = new HashMap<String, String>();
		for ( int counter = 1; counter < columns.length; counter++ ) {
			String value = root.getAttribute( columns[counter] );
			if( value != null && !value.isEmpty() ) {
				columnMap.put( columns[counter], value.replaceAll( "\\s", "" ) );
			}
		}
		reportBaseMap.put( root.getAttribute( "mrb_id" ), columnMap );
	}

	// Stores the report field entries of an element in the map, keyed by report id and column
	public static void setReporFieldMap( Element root, String[] columns, HashMap<String, HashMap<String, String>> reportFieldMap ) {
		HashMap<String, String> columnMap = new HashMap<String, String>();
		for ( int counter = 1; counter < columns.length; counter++ ) {
			String value = root.getAttribute( columns[counter] );
			if( value != null && !value.isEmpty() ) {
				columnMap.put( columns[counter], value.replaceAll( "\\s", "" ) );
			}
		}
		// Spaces are removed from the column part of the key, matching how the database-side key
		// is built.
		reportFieldMap.put( root.getAttribute( "mrf_report_id" ) + "." + root.getAttribute( "mrf_column" ).replaceAll( "\\s", "" ), columnMap );
	}

	/**
	 * With flag true it yields "?,?,..." placeholders; otherwise it yields the names. For {"",
	 * "a", "b"} it builds ",a,b" and drops the first character to give "a,b". The array needs at
	 * least two entries, and flag must not be null because it is unboxed.
	 */
	private static String buildColumnList( String[] columns, Boolean flag ) {
		StringBuilder columnString = new StringBuilder();
		for ( int counter = 1; counter < columns.length; counter++ ) {
			columnString.append( "," );
			columnString.append( flag ? "?" : columns[counter] );
		}
		return columnString.toString().substring( 1 );
	}

	/**
	 * Requires at least one argument: "1", in any case, runs the comparison, and anything else
	 * runs the export. The standalone flag is set before any connection is requested.
	 */
	public static void main( String args[] ) {
		SetupConfig.connection_standalone = true;
		try {
			// The comparison reads this fixed path, while the export writes report.xml to the
			// working directory, so an exported file must be placed here before comparing.
			File xmlFile = new File( "/home/devuser/workspace/dev_help/report.xml" );
			if( args[0].equalsIgnoreCase( "1" ) ) {
				uploadTempReportXML( xmlFile );
			}
			else {
				generateReportXML();
			}
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
	}
}
