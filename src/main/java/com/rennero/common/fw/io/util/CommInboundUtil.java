package com.rennero.common.fw.io.util;

import com.rennero.raymedi.common.util.CSVMetadataInboundProcessor;
import com.rennero.raymedi.common.util.CommonDefaultInboundUpdater;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.FileLogUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Inbound side of the XML framework: loads a received XML or CSV file into the database as its inbound master says
 * (erp_inbound_master, its segments in erp_segment_info and their fields in erp_seg_field_info, read by
 * CommAHDXmlConvertor), runs the post-migration queries (erp_ib_post_migration) and posts the files of an inbound
 * directory by their type.
 */
public class CommInboundUtil {
	private static final Logger logger = Logger.getLogger(CommInboundUtil.class.getName());

	/**
	 * Posts one received file by its type: XML through CommonDefaultInboundUpdater (then moved to the backup
	 * directory), CSV through CSVMetadataInboundProcessor (a metadata file and the data file it names).
	 */
	public static void doProcessInboundFile(String inputFilePath, String backupDir, String fileExtension) throws Exception {
		File file = new File(inputFilePath);
		logger.log(Level.INFO, "Inbound file " + inputFilePath + " of type " + fileExtension);
		// The type is compared ignoring case. Any other type is only logged, and the file stays
		// where it is.
		if ("xml".equalsIgnoreCase(fileExtension)) {
			Connection con = DatabaseUtil.getConnection();
			try {
				// The connection is closed before the file is moved.
				new CommonDefaultInboundUpdater().updateDefaultValue(con, inputFilePath);
			} finally {
				DatabaseUtil.closeConnection(con);
			}
			File backup = new File(backupDir, file.getName());
			// A failed rename is only logged. The file then stays in the inbound directory.
			if (!file.renameTo(backup)) {
				logger.log(Level.INFO, "Could not move " + inputFilePath + " to " + backup);
			}
		} else if ("csv".equalsIgnoreCase(fileExtension)) {
			String masterId;
			Connection con = DatabaseUtil.getConnection();
			try {
				// The connection is closed before CSV processing, which opens its own as needed.
				masterId = getMasterId(con, file.getName());
			} finally {
				DatabaseUtil.closeConnection(con);
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("bkpDirectory", backupDir);
			// The master id must be numeric, or parseInt throws.
			new CSVMetadataInboundProcessor().doProcessInboundFile(inputFilePath, Integer.parseInt(masterId), params);
		} else {
			logger.log(Level.INFO, "No inbound processing for files of type " + fileExtension + ": " + inputFilePath);
		}
	}

	/**
	 * @return the inbound master whose file name pattern (a regular expression) matches the file name
	 */
	public static String getMasterId(Connection con, String fileName) throws Exception {
		ResultSet rs = null;
		try {
			// Masters are tried in MASTER_ID order, and the first full match wins. String.matches
			// needs the whole name: "SALES_.*\.csv" matches "SALES_01.csv" but not
			// "X_SALES_01.csv". Null patterns are skipped.
			rs = DatabaseUtil.getResultSet(con, "select MASTER_ID, FILENAME_PATTERN from erp_inbound_master order by MASTER_ID");
			while (rs.next()) {
				String pattern = rs.getString("FILENAME_PATTERN");
				if (pattern != null && fileName.matches(pattern)) {
					return rs.getString("MASTER_ID");
				}
			}
		} finally {
			DatabaseUtil.closeStatement(rs);
		}
		throw new Exception("No inbound master for file " + fileName);
	}

	@SuppressWarnings("rawtypes")
	public void insertRecord(Connection con, Connection targetCon, String masterId, HashMap config, HashMap parameterObject, HashMap metaData) throws Exception {
		insertRecord(con, targetCon, masterId, config, parameterObject, metaData, null);
	}

	/**
	 * Loads the file of an inbound master into the target connection (the connection when null). The file is in
	 * bkpDirectory: FILE_NAME, or for an archive (IS_ARCHIVAL=YES) the master's file pattern with its type as
	 * extension. Meta data read from the file are left in parameterObject under "metaData".
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void insertRecord(Connection con, Connection targetCon, String masterId, HashMap config, HashMap parameterObject, HashMap metaData, FileLogUtil fileLog)
			throws Exception {
		Connection target = targetCon == null ? con : targetCon;
		String filePattern, fileType, baseTag;
		ResultSet rs = null;
		try {
			rs = DatabaseUtil.getResultSet(con, "select FILENAME_PATTERN, ifnull(TYPE,'xml') TYPE, ifnull(BASE_TAG,'') BASE_TAG from erp_inbound_master where MASTER_ID='" + escape(masterId) + "'");
			if (!rs.next()) {
				throw new Exception("No inbound master " + masterId);
			}
			filePattern = rs.getString("FILENAME_PATTERN");
			fileType = rs.getString("TYPE");
			baseTag = rs.getString("BASE_TAG");
		} finally {
			DatabaseUtil.closeStatement(rs);
		}
		// A slash is appended so the paths join cleanly: "ORDERS" becomes "ORDERS/". An empty base
		// tag stays empty.
		if (baseTag.length() > 0 && !baseTag.endsWith("/")) {
			baseTag = baseTag + "/";
		}

		HashMap<String, HashMap<String, ArrayList<String>>> columnMetaData = new HashMap<String, HashMap<String, ArrayList<String>>>();
		HashMap<String, String> segmentPaths = new HashMap<String, String>();
		String migType = "1";
		try {
			// Segments come in SEGMENT_ID order, so a parent is found only if its id is lower than
			// the child's. Otherwise, or with parent 0, the child sits at the root.
			rs = DatabaseUtil.getResultSet(con, "select SEGMENT_ID, ifnull(PARENT_SEGMENT_ID,0) PARENT_SEGMENT_ID, SEGMENT_NAME, SQL_QUERY, POSTING_TYPE, POSTING_DB, TARGET_TABLE, ifnull(MIG_TYPE,'1') MIG_TYPE"
					+ " from erp_segment_info where MASTER_ID='" + escape(masterId) + "' order by SEGMENT_ID");
			while (rs.next()) {
				String segmentId = rs.getString("SEGMENT_ID");
				String parentPath = segmentPaths.get(rs.getString("PARENT_SEGMENT_ID"));
				// Example: base tag "ORDERS/", root segment HEAD gives "xml/ORDERS/HEAD/", and its
				// child LINE gives "xml/ORDERS/HEAD/LINE/". Two segments with the same path keep
				// only the later one.
				String path = (parentPath == null ? "xml/" + baseTag : parentPath) + rs.getString("SEGMENT_NAME") + "/";
				segmentPaths.put(segmentId, path);
				// After the loop this holds the last segment's MIG_TYPE, which is what importItem
				// receives.
				migType = rs.getString("MIG_TYPE");
				HashMap<String, ArrayList<String>> colInfo = new HashMap<String, ArrayList<String>>();
				// The positions are fixed: query, target table, posting type, posting DB, parent
				// path ("0" for the root), mig type, an empty slot, segment id. They are read by
				// index, so keep this order.
				ArrayList<String> segInfo = new ArrayList<String>();
				segInfo.add(rs.getString("SQL_QUERY"));
				segInfo.add(rs.getString("TARGET_TABLE"));
				segInfo.add(rs.getString("POSTING_TYPE"));
				segInfo.add(rs.getString("POSTING_DB"));
				segInfo.add(parentPath == null ? "0" : parentPath);
				segInfo.add(migType);
				segInfo.add(null);
				segInfo.add(segmentId);
				colInfo.put("segInfo", segInfo);
				columnMetaData.put(path, colInfo);
			}
		} finally {
			DatabaseUtil.closeStatement(rs);
		}
		// Fails before any file is opened.
		if (columnMetaData.isEmpty()) {
			throw new Exception("No segments for inbound master " + masterId);
		}
		// Pairs of the key in colInfo and the result column it is filled from; the loop below
		// steps by 2.
		String[] fields = { "xmlColumn", "COLUMN_NAME", "dbColumn", "TARGET_COLUMN_NAME", "defaultValue", "DEFAULT_VALUE", "inType", "IN_TYPE", "dbDataType", "DATA_TYPE",
				"dbDataSize", "DATA_SIZE", "dbDataFormat", "DATA_FORMAT", "dbPrimaryKeyInfo", "IS_KEY" };
		try {
			rs = DatabaseUtil.getResultSet(con, "select SEGMENT_ID, COLUMN_NAME, TARGET_COLUMN_NAME, DEFAULT_VALUE, ifnull(IN_TYPE,'1') IN_TYPE, ifnull(DATA_TYPE,'varchar') DATA_TYPE,"
					+ " DATA_SIZE, DATA_FORMAT, ifnull(IS_KEY,'0') IS_KEY from erp_seg_field_info where MASTER_ID='" + escape(masterId) + "' order by SEGMENT_ID, COLUMN_NO");
			while (rs.next()) {
				// Fields of an unknown segment are skipped. Each list grows in COLUMN_NO order, so
				// the i-th entry of every list describes the same column.
				HashMap<String, ArrayList<String>> colInfo = columnMetaData.get(segmentPaths.get(rs.getString("SEGMENT_ID")));
				if (colInfo == null) {
					continue;
				}
				for (int i = 0; i < fields.length; i += 2) {
					if (colInfo.get(fields[i]) == null) {
						colInfo.put(fields[i], new ArrayList<String>());
					}
					colInfo.get(fields[i]).add(rs.getString(fields[i + 1]));
				}
			}
		} finally {
			DatabaseUtil.closeStatement(rs);
		}

		config.put("databaseType", String.valueOf(ConnectionUtil.databaseType));
		config.put("START_TAG", "xml/");
		config.put("inbound_master_id", masterId);
		// Values the caller set are kept; only missing ones get defaults.
		if (config.get("FILE_EXTN_TYPE") == null) {
			config.put("FILE_EXTN_TYPE", fileType);
		}
		if (config.get("fileGenFormat") == null) {
			config.put("fileGenFormat", "1");
		}
		if (metaData != null) {
			parameterObject.put("metaData", metaData);
		}
		// bkpDirectory takes precedence over FILE_OUT_DIRECTORY.
		String dir = (String) (config.get("bkpDirectory") != null ? config.get("bkpDirectory") : config.get("FILE_OUT_DIRECTORY"));
		// For an archive the name is built: pattern "SALES" with type "xml" gives "SALES.xml".
		String name = "YES".equalsIgnoreCase((String) config.get("IS_ARCHIVAL")) ? filePattern + "." + fileType : (String) config.get("FILE_NAME");
		String filePath = dir + File.separator + name;
		log(fileLog, "Inbound master " + masterId + ": loading " + filePath);

		CommAHDXmlConvertor convertor = new CommAHDXmlConvertor();
		convertor.setMetaData(target, config, parameterObject, columnMetaData);
		try {
			convertor.importItem(filePath, ConnectionUtil.databaseType, migType);
		} finally {
			// putConstraint runs even when the import fails.
			convertor.putConstraint();
		}
		log(fileLog, "Inbound master " + masterId + ": " + parameterObject.get("current_row_count") + " rows of " + filePath);
	}

	/**
	 * Runs the migration queries of a master (erp_ib_post_migration, MIG_TYPE "post" after an archive, "mig" per
	 * row): each a WebMacro template over the parameters, the row or meta data values and the meta data.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void executeMigration(Connection con, Connection targetCon, HashMap config, String masterId, String tempDB, HashMap values, HashMap metaDataMap, String migrationType)
			throws Exception {
		executeMigration(con, targetCon, config, masterId, tempDB, values, metaDataMap, migrationType, null);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void executeMigration(Connection con, Connection targetCon, HashMap config, String masterId, String tempDB, HashMap values, HashMap metaDataMap, String migrationType,
			FileLogUtil fileLog) throws Exception {
		// Order matters: config, then the row values, then the meta data, and each later source
		// overwrites equal keys. tempDB is put last and always wins.
		HashMap params = new HashMap();
		params.putAll(config);
		if (values != null) {
			params.putAll(values);
		}
		if (metaDataMap != null && metaDataMap.get("metaData") instanceof HashMap) {
			params.putAll((HashMap) metaDataMap.get("metaData"));
		}
		params.put("tempDB", tempDB);
		ArrayList<String> queries = new ArrayList<String>();
		ResultSet rs = null;
		try {
			// Queries run in SNO order. All templates are expanded before any query runs, so one
			// bad template means none runs.
			rs = DatabaseUtil.getResultSet(con, "select MIG_QUERY from erp_ib_post_migration where MASTER_ID='" + escape(masterId) + "' and MIG_TYPE='" + escape(migrationType) + "' order by SNO");
			while (rs.next()) {
				queries.add(CommOutboundUtil.getStringUsingMacro(rs.getString("MIG_QUERY"), params));
			}
		} finally {
			DatabaseUtil.closeStatement(rs);
		}
		Connection target = targetCon == null ? con : targetCon;
		for (String query : queries) {
			log(fileLog, "Migration " + masterId + " (" + migrationType + "): " + query);
			// A failing query throws and stops the ones after it; those already run are not undone
			// here.
			DatabaseUtil.executeQuery(target, query);
		}
	}

	private static void log(FileLogUtil fileLog, String message) {
		logger.log(Level.INFO, message);
		if (fileLog != null) {
			fileLog.log(Level.INFO, message);
		}
	}

	private static String escape(String value) {
		return value == null ? null : ConnectionUtil.getEscapeString(value);
	}
}
