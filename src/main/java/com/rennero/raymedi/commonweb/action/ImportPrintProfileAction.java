/*
 * Serves a Struts page that manages print-profile files stored as blobs in med_print_upload. The
 * "oprvalue" parameter picks the action: "1" streams the stored file of the row named by
 * "rowvalue" back as an attachment, and "2" deletes that row and reloads the list. Any other value
 * stores an uploaded file if one came with the form, or otherwise just lists the table. An upload
 * is first written to a directory named after the server under the Tomcat home, read back into the
 * blob column under the next sequence number, and then that directory is emptied.
 * getPrintUploadList supplies the "dbList" attribute the page shows.
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonCoreAction;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.FileHandlerUtil;
import com.rennero.raymedi.commonweb.forms.PrintImportForm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class ImportPrintProfileAction extends CommonCoreAction {
	private static Logger logger = Logger.getLogger("ImportPrintProfileAction.class");

	/**
	 * This method is used to read the file from the client machine and store
	 * into DB
	 * 
	 * @param actionMapping
	 *            contains struts action mapping
	 * @param actionForm
	 *            contains formData
	 * @param request
	 *            contains HttpServletRequest
	 * @param response
	 *            contains HttpServletResponse
	 * 
	 * @return ActionForward
	 */

	@Override
	public ActionForward executeCoreAction(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) {
		PrintImportForm printform = (PrintImportForm) actionForm;
		FormFile fm = printform.getProfilexml();
		String operationFlag = null;
		String rowid = null;
		try {
			operationFlag = request.getParameter("oprvalue");
			rowid = request.getParameter("rowvalue");
			logger.log(Level.INFO, "====operationType=" + operationFlag
					+ "============Row=" + rowid + "======");
		} catch (Exception ex) {
			logger.log(Level.INFO, "error in opr");
		}
		// The operation codes are compared as strings, so "1" and "2" must match exactly; a null
		// or other value falls through to the upload/list branch.
		if (operationFlag != null && operationFlag.equalsIgnoreCase("1")) {
			try {
				Connection conn = ConnectionUtil.getConnection();
				PreparedStatement selectStmt = conn
						.prepareStatement("select mpu_seqno,mpu_sqldb,mpu_filename from med_print_upload where mpu_seqno=?");
				selectStmt.setString(1, rowid);
				ResultSet rs = selectStmt.executeQuery();
				InputStream fin = null;
				String fname = null;
				// If several rows match, the last one's stream and name are used. With no matching
				// row fin stays null, so the read loop throws and the error is only logged.
				while (rs.next()) {
					fin = rs.getBinaryStream(2);
					fname = rs.getString(3);
				}
				PrintWriter pw = response.getWriter();
				response.setContentType("application/xls");
				response.setHeader("Content-Disposition",
						"attachment;filename=\"" + fname + "\"");
				int c;
				// The bytes are copied one at a time through the response's character writer, each
				// int written as a char.
				while ((c = fin.read()) != -1)
					pw.write(c);
				fin.close();
				pw.close();
				if (conn != null) {
					DatabaseUtil.closeConnection(conn);
				}
			} catch (Exception e) {
				logger.log(Level.INFO, "Error while processing");
			}
		} else if (operationFlag != null && operationFlag.equalsIgnoreCase("2")) {
			try {
				Connection conn = ConnectionUtil.getConnection();
				PreparedStatement pstmt = conn
						.prepareStatement("delete from med_print_upload where mpu_seqno=?");
				pstmt.setString(1, rowid);
				pstmt.executeUpdate();
				pstmt.close();
				if (conn != null) {
					DatabaseUtil.closeConnection(conn);
				}
				// The list is fetched again after the delete so the page shows the remaining rows.
				ArrayList dbList = getPrintUploadList();
				request.setAttribute("dbList", dbList);
				request.setAttribute("result", "Successfully Deleted");
			} catch (Exception e) {
				logger.log(Level.INFO, "Error while reading the file list");
			}
		} else {
			if (fm != null) {
				logger.log(Level.INFO,
						" printform #### " + fm.getFileName());
				String sep = System.getProperty("file.separator");
				// Every character other than letters, digits, dot and hyphen becomes an
				// underscore, and then ".." is replaced, so for example "web srv" becomes
				// "web_srv" and "a..b" becomes "a_b".
				String system_name = request.getServerName()
						.replaceAll("[^A-Za-z0-9.-]", "_").replace("..", "_");
				String EXPORT_PATH = System.getProperty("catalina.home") + sep
						+ ".." + sep + "RayMedi_WebPOS" + sep + "web" + sep
						+ "dumpPrint" + sep + system_name + sep;
				Connection con = null;
				PreparedStatement ps = null;
				try {
					// getName keeps only the last path element of the client's file name, as split
					// by this server's separator.
					String filepath = new File(fm.getFileName()).getName();
					// Create the directory if it doesn't exist
					File directory = new File(EXPORT_PATH);
					// mkdirs also creates missing parents; its result is ignored, and an existing
					// directory is fine.
					directory.mkdirs();
					String fname = EXPORT_PATH + filepath;
					FileOutputStream os = new FileOutputStream(fname);
					/*
					 * Copies all the bytes from an input stream to an output
					 * stream.
					 */
					FileHandlerUtil.copyFile(fm.getInputStream(), os);
					con = ConnectionUtil.getConnection();
					File f2 = new File(EXPORT_PATH + filepath);
					// This success message is set before the insert; any later exception replaces
					// it with "Upload error" in the catch below.
					request.setAttribute("result", "Successfully uploaded");
					logger.log(Level.INFO,
							"=============Writing into db=============");
					FileInputStream fin = new FileInputStream(f2);
					int cnt = 0;
					try {
						// max+1 on an empty table is NULL, which getInt reads as 0 and the check
						// turns into 1; with a highest seqno of 7 it gives 8. If the query fails,
						// the exception is swallowed and cnt stays 0.
						ResultSet rs = DatabaseUtil
								.getResultSet(
										con,
										"select max(mpu_seqno)+1 seqId from med_print_upload");
						while (rs.next()) {
							cnt = rs.getInt(1);
							if (cnt == 0) {
								cnt = 1;
							}
							logger.log(Level.INFO,
									"========Sequency num===========:::"
											+ cnt);
						}
					} catch (Exception ex) {

					}
					ps = con.prepareStatement("insert into med_print_upload(mpu_seqno,mpu_sqldb,mpu_filename) values(?,?,?)");
					ps.setString(1, "" + cnt);
					// The stream length is passed as an int, taken from the size of the copy on
					// disk.
					ps.setBinaryStream(2, (InputStream) fin,
							(int) (f2.length()));
					ps.setString(3, filepath);
					ps.executeUpdate();
					ps.close();
					ps = null;
					// Every file in the per-server directory is deleted, not only this upload.
					if (directory.exists()) {
						String[] children = directory.list();
						for (int i = 0; i < children.length; i++) {
							File f3 = new File(directory.getPath()
									+ File.separator + children[i]);
							f3.delete();
						}
					}
					try {
						ArrayList dbList = getPrintUploadList();
						request.setAttribute("dbList", dbList);
					} catch (Exception e) {
						logger.log(Level.INFO,
								"Error while reading the file list");
					}
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
					request.setAttribute("result", "Upload error");
				} finally {
					// The statement and connection are released on both success and failure;
					// errors while closing are only logged.
					try {
						if (ps != null) {
							ps.close();
						}
						if (con != null) {
							DatabaseUtil.closeConnection(con);
							con = null;
							ps = null;
						}
					} catch (Exception err) {
						logger.log(Level.INFO, "Exception", err);
					}
				}
			} else {
				// Without an operation code or an uploaded file, the request only lists the stored
				// files.
				logger.log(Level.INFO, " printform ### fm is null ");
				ArrayList dbList = getPrintUploadList();
				request.setAttribute("dbList", dbList);
			}
		}
		return actionMapping.findForward("default");
	}// end of execute method

	/**
	 * Returns one two-element list [seqno, filename] per row, in seqno order. On failure the error
	 * is logged and whatever was collected so far is returned, possibly empty but never null.
	 */
	private static ArrayList getPrintUploadList() {
		ArrayList dbList = new ArrayList();
		try {
			Connection con = ConnectionUtil.getConnection();
			ResultSet rs = DatabaseUtil
					.getResultSet(
							con,
							"select mpu_seqno,mpu_fileName from med_print_upload order by mpu_seqno");
			int cntr = 0;
			while (rs.next()) {
				ArrayList list = new ArrayList();
				list.add(0, rs.getString(1));
				list.add(1, rs.getString(2));
				// Inserting at index cntr, which counts up from 0, appends each row in query
				// order.
				dbList.add(cntr++, list);
			}
			if (con != null) {
				DatabaseUtil.closeConnection(con);
			}
		} catch (Exception e) {
			logger.log(Level.INFO, "error whil parsing to arraylist");
		}
		return dbList;
	}

}
