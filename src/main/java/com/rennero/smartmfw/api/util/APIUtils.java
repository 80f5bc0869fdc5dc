/*
 * Reads per-API attribute metadata from smart_api_attributes and derives stored artifacts from it.
 * setAttributeValues loads the enabled attributes of one API into caller-supplied maps, grouped by
 * segment. updateActiveAttributes sets att_enabled from the EDITION and VERTICAL project
 * properties and then calls updateColumnList. For each active API, updateColumnList rebuilds the
 * col_list and col_val strings in smart_api_save and regenerates the JSON template held in
 * smart_api.api_json. The flags must be set before that step because every later query filters on
 * att_enabled = 1. process regenerates one API's JSON from submitted save data, and
 * uniqueFieldCheck runs a parameterized duplicate lookup.
 */
package com.rennero.smartmfw.api.util;

import com.rennero.raymedi.common.gwt.server.SaveTx;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.DefaultValueUpdateInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no instance state; the instance methods updateDefaultValue and process delegate to the
 * static helpers below.
 */
public final class APIUtils implements DefaultValueUpdateInterface,
		SaveTx {

	private final static Logger logger = Logger.getLogger("APIUtils.class");

	public static enum AttributeProp {
		ATT_ID, ATT_SEG_ID, ATT_NAME, ATT_API_NAME, ATT_TABLE_NAME, ATT_IS_AUTOGEN, ATT_TYPE, ATT_DATA_LENGTH, ATT_MIN_VAL, ATT_MAX_VAL, ATT_ALLOW_NULL, ATT_CUSTOM_VALIDATION, ATT_FORMATTER, ATT_IS_MULTIPLE, ATT_SEARCH, ATT_ALLOW_DUP, ATT_DEFAULT,
	}

	/**
	 * One more than the 17 enum constants, so the copy loop reads columns 1 to 17 of the select,
	 * whose order matches the enum. The value for a constant sits at its ordinal: ATT_TYPE
	 * (ordinal 6) comes from column 7. ATT_LIST_ID and ATT_LIST_VALUES are not copied.
	 */
	private static final int ATT_PROP_SIZE = AttributeProp.values().length + 1;

	/**
	 * Compared case-insensitively, so they also match the upper-case NUMBER, DATE and TEXT that
	 * the generateMasterJson query produces.
	 */
	public static final String ATT_TYPE_DATE = "Date", ATT_TYPE_NUMBER = "Number", ATT_TYPE_DECIMAL = "Decimal", ATT_TYPE_TEXT = "Text", ATT_TYPE_LIST = "List";

	/**
	 * Character constants used by generateMasterJson to assemble JSON by hand.
	 */
	private static final char DOUBLE_QUOTE = '"';
	private static final char START_OBJECT = '{';
	private static final char END_OBJECT = '}';
	private static final char COLON = ':';
	private static final char COMMA = ',';
	private static final char START_ARRAY = '[';
	private static final char END_ARRAY = ']';

	/**
	 * Fills segAttributes (segment id as a string mapped to attribute names in att_order),
	 * attProperties (attribute name mapped to its 17 column values), attAPI (API name mapped to
	 * attribute name) and attListValues (for List attributes only).
	 */
	public static void setAttributeValues(Connection con, String apiId, Map<String, ArrayList<String>> segAttributes, Map<String, ArrayList<String>> attProperties, Map<String, String> attAPI,
		Map<String, HashMap<String, String>> attListValues) throws Exception {

		ResultSet rs = null;

		try {

			segAttributes.clear();
			attProperties.clear();
			attAPI.clear();

			StringBuilder qry = new StringBuilder(100);

			qry.append("select ATT_ID,	ATT_SEG_ID, ATT_NAME, ATT_API_NAME, ATT_TABLE_NAME, ATT_IS_AUTOGEN, ATT_TYPE, ATT_DATA_LENGTH, ");
			qry.append(" ATT_MIN_VAL, ATT_MAX_VAL, ATT_ALLOW_NULL, ATT_CUSTOM_VALIDATION, ATT_FORMATTER, ATT_IS_MULTIPLE, ATT_SEARCH, ATT_ALLOW_DUP, ");
			qry.append(" case when ifnull(ATT_USER_DEFA,'') <> '' then ATT_USER_DEFA else ifnull(ATT_DEFA,'') end as ATT_DEFAULT, ATT_LIST_ID, ATT_LIST_VALUES ");
			// Rows are ordered by segment, so all attributes of a segment arrive together; the
			// grouping below depends on this.
			qry.append(" from smart_api_attributes where api_fk=").append(apiId).append(" and att_enabled=1 order by att_seg_id,att_order");

			rs = DatabaseUtil.getResultSet(con, qry.toString());

			ArrayList<String> segAtt = new ArrayList<String>(100);

			// Serves as a set of segment ids already seen; a new key means the previous segment's
			// rows are finished.
			HashMap<Integer, Integer> segmentList = new HashMap<Integer, Integer>();

			int segId = 0;
			int prevSegId = 0;

			while (rs.next()) {

				segId = rs.getInt("att_seg_id");

				if (!(segmentList.containsKey(segId))) {
					segmentList.put(segId, segId);

					// The first distinct segment only starts the list. Later ones flush it: for
					// segments 1,1,2 the arrival of 2 stores "1" with two names and starts a fresh
					// list.
					if (segmentList.size() > 1) {
						segAttributes.put(prevSegId + "", segAtt);
						segAtt = new ArrayList<String>(100);
					}
					prevSegId = segId;
				}

				String attName = rs.getString("att_name");
				String attAPIName = rs.getString("att_api_name");
				String attType = rs.getString("att_type");

				segAtt.add(attName);
				ArrayList<String> attProp = new ArrayList<String>(ATT_PROP_SIZE);

				for (int i = 1; i < ATT_PROP_SIZE; i++) {
					attProp.add(rs.getString(i));
				}

				attProperties.put(attName, attProp);
				attAPI.put(attAPIName, attName);

				if (ATT_TYPE_LIST.equalsIgnoreCase(attType)) {
					HashMap<String, String> lvMap = new HashMap<String, String>();
					// The two comma lists are paired by position, mapping each display value to
					// its id: "Red,Blue" with "4,7" gives {Red=4, Blue=7}.
					String[] listValues = rs.getString("att_list_values").split(",");
					String[] listId = rs.getString("att_list_id").split(",");
					for (int j = 0; j < listValues.length; j++) {
						lvMap.put(listValues[j], listId[j]);
					}
					attListValues.put(attName, lvMap);
				}

			}

			// Stores the last open segment. With no rows segId stays 0 and nothing is stored.
			if (segId > 0) {
				segAttributes.put(segId + "", segAtt);
			}

			segmentList.clear();

			rs.close();
			rs = null;

		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error while setting attribute value for API : " + apiId, e);
			throw e;

		} finally {

			if (rs != null) {
				try {
					rs.close();
					rs = null;
				} catch (Exception se) {
					logger.log(Level.SEVERE, "Exception while closing resultset : " + se.getMessage());
				}
			}

		}

	}

	/**
	 * confFile is not used; only the attribute enabling and regeneration run.
	 */
	public void updateDefaultValue(Connection con, String confFile) throws Exception {

		updateActiveAttributes(con);

	}

	public static void updateActiveAttributes(Connection con) throws Exception {

		ResultSet rs = null;

		try {

			String schema_classification = DatabaseUtil.getProjectProperty("SCHEMA_CLASSIFICATION");

			// With classification switched off, every attribute is enabled regardless of edition
			// or vertical.
			if ("false".equalsIgnoreCase(schema_classification)) {

				DatabaseUtil.executeQuery(con, "update smart_api_attributes set att_enabled =1");
				updateColumnList(con);

			} else {

				// Joins the EDITION and VERTICAL property rows; if either row is absent no row
				// returns, and the else branch enables everything.
				rs = DatabaseUtil.getResultSet(con, "select   ifnull(a.prop_value,'0')  edition , ifnull(b.prop_value,'0') vertical from project_properties a , " + "project_properties b where a.prop_name='EDITION' and b.prop_name='VERTICAL'");
				if (rs.next()) {
					// Each value is wrapped in commas and searched for in the comma-wrapped
					// column, so only whole tokens match. Edition 3 becomes ",3,", which is found
					// in ",1,3," but not in ",13,". A 0 in the column means the attribute applies
					// to all.
					String edition = "'," + rs.getString("edition") + ",'";
					String vertical = "'," + rs.getString("vertical") + ",'";
					String all = "',0,'";

					// Disables everything first so that only rows matching the edition and
					// vertical conditions below end up enabled.
					DatabaseUtil.executeQuery(con, "update smart_api_attributes set att_enabled =0");

					StringBuilder qry = new StringBuilder(100);

					qry.append("update smart_api_attributes set att_enabled =1 where ");

					// Two SQL dialects: concat and instr below 2, otherwise + concatenation and
					// charindex, which takes the search string first.
					if (ConnectionUtil.databaseType < 2) {

						qry.append("( instr(concat(concat(',',att_edition),','),").append(all).append(")>0 or ");
						qry.append(" instr(concat(concat(',',att_edition),','),").append(edition).append(") >0 ) and ");
						qry.append("( instr(concat(concat(',',att_vertical),','),").append(all).append(")>0 or ");
						qry.append(" instr(concat(concat(',',att_vertical),','),").append(vertical).append(")>0)  ");
					} else {

						qry.append("( charindex(").append(all).append(", ','+att_edition+',',1)>0").append(" or ");
						qry.append(" charindex(").append(edition).append(", ','+att_edition+',',1)>0").append(") and ");
						qry.append("( charindex(").append(all).append(", ','+att_vertical+',',1)>0").append(" or ");
						qry.append(" charindex(").append(vertical).append(", ','+att_vertical+',',1)>0").append(") ");

					}

					DatabaseUtil.executeQuery(con, qry.toString());

					updateColumnList(con);

				} else {

					DatabaseUtil.executeQuery(con, "update smart_api_attributes set att_enabled =1");
					updateColumnList(con);

				}

				rs.close();
				rs = null;

			}
		} finally {
			if (rs != null) {
				try {
					rs.close();
					rs = null;
				} catch (Exception se) {
					logger.log(Level.SEVERE, "Exception while closing resultset : " + se.getMessage());
				}
			}
		}
	}

	/**
	 * Errors are logged, not thrown, so one failing API stops the remaining ones without failing
	 * the caller.
	 */
	public static void updateColumnList(Connection con) {

		ResultSet rs = null;

		try {

			StringBuilder qry = new StringBuilder(100);

			qry.append("select api_id from smart_api where status=1");

			rs = DatabaseUtil.getResultSet(con, qry.toString());

			while (rs.next()) {

				String apiId = rs.getString("api_id");
				updateColumnList(con, apiId);
				generateMasterJson(con, apiId);

			}

			rs.close();
			rs = null;

		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error while updating Column list ", e);

		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception se) {
				logger.log(Level.SEVERE, "Exception while closing resultset : " + se.getMessage());
			}
		}

	}

	/**
	 * For each add (A) or edit (E) save row, lists the enabled attributes mapped to its table in
	 * att_id order, skipping excluded columns. Attributes NAME and AGE give col_list "NAME,AGE"
	 * with col_val "?,?" for A, or "NAME=?,AGE=?" for E.
	 */
	public static void updateColumnList(Connection con, String apiId) {

		ResultSet rs = null;
		ResultSet rsData = null;

		try {

			StringBuilder qry = new StringBuilder(100);

			StringBuilder colList = new StringBuilder(500);
			StringBuilder colValue = new StringBuilder(100);

			// Exclusions are upper-cased like the attribute names, and columnExists also compares
			// ignoring case.
			qry.append("select sl_no, oper, table_name, upper(col_exclude_update) col_exclude from smart_api_save where api_fk=");
			qry.append(apiId).append(" and ");
			qry.append(" oper in ('A','E') and table_name is not null order by sl_no,oper");

			rs = DatabaseUtil.getResultSet(con, qry.toString());

			while (rs.next()) {
				String tableName = rs.getString("table_name");

				if (tableName != null && tableName.length() > 0) {

					String oper = rs.getString("oper");
					String excludeCols = rs.getString("col_exclude"), excludeColList[] = null;

					if (excludeCols != null) {
						excludeColList = excludeCols.split(",");
					}

					// The outer result set has already run, so the builder can be reused for the
					// inner queries.
					qry.setLength(0);
					qry.append("select upper(att_name) att_name from smart_api_attributes where api_fk=");
					qry.append(apiId);
					qry.append(" and att_enabled = 1 and att_table_name='").append(tableName).append("' order by att_id");

					rsData = DatabaseUtil.getResultSet(con, qry.toString());

					colList.setLength(0);
					colValue.setLength(0);

					while (rsData.next()) {

						String attName = rsData.getString("att_name");

						if ((excludeCols != null) && (columnExists(excludeColList, attName))) {
							continue;
						}

						if ("A".equals(oper)) {
							colList.append(attName).append(",");
							colValue.append("?,");

						} else {
							colList.append(attName).append(",");
							colValue.append(attName).append("=?,");
						}

					}

					rsData.close();
					rsData = null;

					// When every column is excluded or none match, the save row is not updated and
					// keeps its earlier lists.
					if (colList.length() > 0) {
						// Drops the trailing comma that each append leaves.
						colList.deleteCharAt(colList.length() - 1);

						qry.setLength(0);
						qry.append("update smart_api_save set col_list='").append(colList).append("'");

						colValue.deleteCharAt(colValue.length() - 1);
						qry.append(" , col_val='").append(colValue).append("'");

						// rs is still on the current save row, so sl_no identifies the row being
						// rebuilt.
						qry.append(" where api_fk=").append(apiId).append(" and oper='").append(oper).append("' and sl_no=").append(rs.getString("sl_no"));

						DatabaseUtil.executeQuery(con, qry.toString());

					}

				}
			}

			rs.close();
			rs = null;

		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error while updating Column list API : " + apiId, e);

		} finally {
			if (rs != null) {
				try {
					rs.close();
					rs = null;
				} catch (Exception se) {
					logger.log(Level.SEVERE, "Exception while closing resultset : " + se.getMessage());
				}
			}
			if (rsData != null) {
				try {
					rsData.close();
					rsData = null;
				} catch (Exception se) {
					logger.log(Level.SEVERE, "Exception while closing resultset : " + se.getMessage());
				}
			}
		}

	}

	private static boolean columnExists(String[] colList, String colCheck) {
		for (String col : colList) {
			if (col.equalsIgnoreCase(colCheck)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds {"prefix":{...}}. Segment 1 attributes become plain fields of the inner object, and
	 * each later segment becomes "segName":[{...}]. Segments 1,1,2 give
	 * {"p":{"a":..,"b":..,"S2":[{"c":..}]}}.
	 */
	public static void generateMasterJson(Connection con, String apiId) {

		ResultSet rs = null;

		try {
			StringBuilder masterJson = new StringBuilder(500);
			StringBuilder qry = new StringBuilder(50);

			qry.append("select a.api_fk,c.api_single_prefix,a.att_seg_id,b.seg_name,a.att_api_name, ");
			// Takes the user default when it is non-blank (an empty one is turned into a space so
			// it fails the test), else the system default, else an empty string.
			qry.append(" case when ifnull(case when a.att_user_defa='' then ' ' else a.att_user_defa end,' ') <> ' ' then a.att_user_defa else ifnull(a.att_defa,'') end as value,  ");
			// INTEGER or DOUBLE become NUMBER unless the attribute is a List; DATETIME becomes
			// DATE; anything else becomes TEXT.
			qry.append(" case when a.att_data_type in ('INTEGER','DOUBLE') and a.att_type <> 'List' then 'NUMBER' when a.att_data_type = 'DATETIME' then 'DATE' else 'TEXT' end as data_type ");
			qry.append(" from smart_api c inner join smart_api_segment b on c.api_id = b.api_fk ");
			qry.append(" inner join smart_api_attributes a on a.api_fk = b.api_fk and  a.att_seg_id = b.seg_id ");
			qry.append(" where c.api_id =").append(apiId).append(" and c.status = 1 and a.att_enabled = 1 ");
			qry.append(" order by a.api_fk, a.att_seg_id,a.att_order,a.att_id");

			rs = DatabaseUtil.getResultSet(con, qry.toString());

			// Starting at 1 means segment 1 rows fall through to the branches below without
			// opening an array.
			int segId = 1;
			int nextsegId = 0;
			boolean firstElem = true;

			while (rs.next()) {

				nextsegId = rs.getInt("att_seg_id");

				if (segId != nextsegId) {
					if (firstElem) {
						masterJson.append(START_OBJECT).append(DOUBLE_QUOTE).append(rs.getString("api_single_prefix")).append(DOUBLE_QUOTE).append(COLON).append(START_OBJECT);
						firstElem = false;
					} else {
						// Segment 1 opened no array, so there is nothing to close when leaving it.
						if (segId != 1) {
							masterJson.append(END_OBJECT).append(END_ARRAY);
						}
						masterJson.append(COMMA);
					}
					segId = nextsegId;
					String segName = rs.getString("seg_name");

					masterJson.append(DOUBLE_QUOTE).append(segName).append(DOUBLE_QUOTE).append(COLON).append(START_ARRAY).append(START_OBJECT);

				} else if (!firstElem) {
					masterJson.append(COMMA);

				} else {
					masterJson.append(START_OBJECT).append(DOUBLE_QUOTE).append(rs.getString("api_single_prefix")).append(DOUBLE_QUOTE).append(COLON).append(START_OBJECT);
					firstElem = false;
				}

				String attName = rs.getString("att_api_name");
				String dataType = rs.getString("data_type");
				String value = rs.getString("value");

				masterJson.append(DOUBLE_QUOTE).append(attName).append(DOUBLE_QUOTE).append(COLON);

				// Null or empty values become JSON null, numbers stay unquoted, and text and dates
				// are quoted.
				if (value != null && value.length() > 0) {
					if (ATT_TYPE_NUMBER.equalsIgnoreCase(dataType)) {
						masterJson.append(value);
					} else if (ATT_TYPE_TEXT.equalsIgnoreCase(dataType) || ATT_TYPE_DATE.equalsIgnoreCase(dataType)) {
						// Backslashes are doubled before quotes are escaped so the added
						// backslashes are not doubled again: a"b\ becomes "a\"b\\".
						masterJson.append(DOUBLE_QUOTE).append(value.replace("\\", "\\\\").replace("\"", "\\\"")).append(DOUBLE_QUOTE);
					}
				} else {
					masterJson.append("null");
				}

			}

			// Closes the array of the last segment if it was not segment 1.
			if ((!firstElem) && (segId > 1)) {
				masterJson.append(END_OBJECT).append(END_ARRAY);
			}

			masterJson.append(END_OBJECT).append(END_OBJECT);

			// quotes (and on MySQL backslashes) in default values are escaped so they stay inside the SQL literal
			DatabaseUtil.executeQuery(con, "update smart_api set api_json = '" + ConnectionUtil.getEscapeString(masterJson.toString()) + "' where api_id = " + apiId);

		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error while generating Master Json", e);

		} finally {
			if (rs != null) {
				try {
					rs.close();
					rs = null;
				} catch (Exception se) {
					logger.log(Level.SEVERE, "Exception while closing resultset : " + se.getMessage());
				}
			}
		}

	}

	/**
	 * Regenerates the JSON for the API_ID in the savedata map and returns null in every case.
	 */
	public Map process(Connection con, Map data, Map returnmap) {

		Map savedata = null;

		if (data.get("savedata") != null) {
			savedata = (Map) data.get("savedata");
		}

		if (savedata != null) {
			String apiId = savedata.get("API_ID") + "";
			if (apiId != null && apiId.trim().length() > 0) {
				generateMasterJson(con, apiId);
			}
		}

		return null;

	}

	/**
	 * Returns true when no row has checkField = checkValue. The row whose keyCol equals keyValue
	 * is left out, and each params entry adds another equality. Values are bound while table and
	 * column names are concatenated: users, email, id=5 gives "select email from users where
	 * email=? and id<>?" bound to the value and 5.
	 */
	public static boolean uniqueFieldCheck(Connection con, String tableName, String keyCol, String keyValue, String checkField, String checkValue, Map<String, String> params) throws Exception {

		ArrayList<String> pstmtValues = new ArrayList<String>();

		StringBuilder dupQry = new StringBuilder(50);

		ResultSet rs = null;
		PreparedStatement pstmt = null;

		try {

			dupQry.append("select ").append(checkField).append(" from ").append(tableName);
			dupQry.append(" where ").append(checkField).append("=?");

			pstmtValues.add(checkValue);

			if (keyCol != null && keyValue != null) {
				dupQry.append(" and ").append(keyCol).append("<>?");
				pstmtValues.add(keyValue);
			}

			if (params != null) {
				Iterator<String> it = params.keySet().iterator();
				while (it.hasNext()) {
					String paramKey = it.next();
					String paramValue = params.get(paramKey);
					dupQry.append(" and ").append(paramKey).append("=?");
					pstmtValues.add(paramValue);
				}
			}

			pstmt = con.prepareStatement(dupQry.toString());

			// Placeholders are numbered from 1 in the order they were appended, matching
			// pstmtValues.
			for (int i = 0; i < pstmtValues.size(); i++) {
				pstmt.setObject(i + 1, pstmtValues.get(i));
			}

			logger.log(Level.INFO, "Unique field check query : " + dupQry.toString());

			rs = pstmt.executeQuery();

			// Any returned row means a duplicate exists, so the field is not unique.
			return (!rs.next());

		} catch (Exception e) {
			throw e;

		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception se) {
				logger.log(Level.INFO, "Exception while closing resultset", se);
			}
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception se) {
				logger.log(Level.INFO, "Exception while closing statement", se);
			}
		}
	}

}
