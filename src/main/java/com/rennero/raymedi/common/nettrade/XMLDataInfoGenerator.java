/*
 * Loads XML data for a scheduled job: it clears the job's xml_data_info rows, looks up the job's
 * transaction type and file name, parses that file through ProcessXmlDataImpl and runs the
 * collected SQL as one batch. All steps share one transactional connection. It is committed only
 * after the batch succeeds and rolled back otherwise. main runs the same path for a job id given
 * on the command line.
 */
package com.rennero.raymedi.common.nettrade;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DBUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.GenericXmlSAXParser;
import com.rennero.raymedi.common.util.SetupConfig;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class XMLDataInfoGenerator {

	private static Logger logger = Logger.getLogger("XMLDataInfoGenerator.class");

	/**
	 * Exceptions from any step are logged and not rethrown, so callers see no failure. The finally
	 * block rolls back only while con is non-null, and the success path sets it to null after the
	 * commit.
	 */
	public static void getXmlData(int jobId) throws Exception {
		Connection con = null;
		try {
			con = DatabaseUtil.getTransactionConnection();
			String[] transType = getXmlFile(jobId, con);
			String fileNameStr = transType[0];
			String transactionType = transType[1];
			// An empty type, as when the join finds no row, skips parsing, but the delete done in
			// getXmlFile is still committed.
			if (!"".equals(transactionType))
				getXmlData(con, fileNameStr, jobId, transactionType);
			con.commit();
			con.close();
			con = null;
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
		} finally {
			try {
				if (con != null) {
					con.rollback();
					con.close();
				}
			} catch (Exception e) {
				logger.log(Level.INFO, "Exception", e);
			}
		}
	}

	public static String[] getXmlFile(int jobId, Connection con)
			throws Exception {
		StringBuilder selectQuery = null;
		ResultSet rsXml = null;
		String transactionType = "";
		String fileNameStr = "";
		selectQuery = new StringBuilder(1024);
		selectQuery.setLength(0);
		selectQuery
				.append("SELECT TRANSACTION_TYPE,FILENAME FROM NT_JOB_SCHEDULER J,TRANS_PROCESS_MASTER T WHERE TRANSACTION_TYPE=PROCESS_NAME AND JOB_ID="
						+ jobId);
		try {
			// The delete shares the caller's transaction, so the job's old rows are removed only
			// if the outer commit happens.
			DatabaseUtil.executeQuery(con, "Delete from xml_data_info where JOB_ID=" + jobId);
			rsXml = DatabaseUtil.getResultSet(con, selectQuery.toString());
			// Only the first matching row is used; with none, both strings stay empty.
			if (rsXml.next()) {
				transactionType = rsXml
						.getString("TRANSACTION_TYPE");
				fileNameStr = rsXml.getString("FILENAME");
			}
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
			throw e;
		}

		return new String[] { fileNameStr, transactionType };
	}

	public static void getXmlData(Connection con, String fileNameStr,
			int jobId, String transactionType) throws Exception {
		ProcessXmlDataImpl processXmlData = new ProcessXmlDataImpl(con,
				fileNameStr, jobId, transactionType);
		GenericXmlSAXParser xmlParser = new GenericXmlSAXParser("1,2,3,4");
		xmlParser.parseXML(fileNameStr, false, processXmlData);
		// processXmlData.queries is filled during parsing, so the batch can only run after
		// parseXML returns.
		executeQueryWithoutQueryOptimization(con, processXmlData.queries);
	}

	public static void main(String arg[]) {
		SetupConfig.connection_standalone = true;
		try {
			// A missing or non-numeric arg[0] throws here and is only logged.
			getXmlData(Integer.parseInt(arg[0]));
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
		}
	}

	public static int[] executeQueryWithoutQueryOptimization(Connection con,
			ArrayList<String> batchQueries) throws Exception {
		Statement stmt = null;
		try {
			stmt = con.createStatement();
			if (ConnectionUtil.databaseType == 1)
				stmt.executeQuery("alter session set NLS_SORT=BINARY");
			int queryCount = batchQueries.size();
			for (int i = 0; i < queryCount; i++) {
				stmt.addBatch(batchQueries.get(i));
			}
			// All queries go in one batch; the array holds one update count per query, in list
			// order.
			int rowCount[] = stmt.executeBatch();
			return rowCount;
		} catch (SQLException e) {
			logger.log(Level.INFO, "Exception", e);
			DatabaseUtil.analyzeBatchQueryError(null, batchQueries, true);
			DBUtil.analyzeSQLException(con, e);
			throw e;
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
			throw e;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				logger.log(Level.INFO, "Exception", e);
			}
		}
	}

}
