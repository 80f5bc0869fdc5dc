/*
 * Receives multipart HTTP POST uploads, stores each file part on disk and answers with plain-text
 * status messages. It first checks server initialization and free disk space, then walks the
 * parsed items in body order, so form fields are only seen by file parts that come after them.
 * With no uploadType query parameter the file goes under the import base directory and a row is
 * inserted into comm_recv_zipfiles. With uploadType OUTBOUND it goes into a per-outlet export
 * folder and is handed to FileTransactionUtil.putOutbound. GET requests only get an "Invalid
 * Request" text.
 */
package com.rennero.common.fw.comm.servlet;

import com.rennero.common.fw.comm.communication.FileTransactionUtil;
import com.rennero.raymedi.common.nettrade.NetTradeUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.raymedi.common.util.SystemUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class InboundHttpServer extends HttpServlet {

	private static Logger logger = Logger.getLogger("File Upload servlet");
	private static final String fileSeparator = System.getProperty("file.separator");
	/**
	 * Resolved once when the class loads, so a change to the configured import path needs a reload
	 * of the servlet class.
	 */
	private static final String importBasePath = NetTradeUtil.getImportBasePath();

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String fileName = "";
		String uploadDir = "";
		boolean isMultipart = false;
		boolean auth = false;
		long fsize = 0;
		String checkSum = null;
		String transType = null;
		String transId = null;
		String dirPath = null;
		String outletId = null;
		PrintWriter pw = null;
		resp.setContentType("text/plain");
		req.setCharacterEncoding("UTF-8");
		pw = resp.getWriter();
		// When initialization failed, the request body is never parsed and the client gets 500
		// with an error text.
		if (!SetupConfig.initStatus) {
			logger.log(Level.INFO,"Return without processing due to 'Problem in server initialization'");
			pw.write("ERROR: Problem in server initialization");
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}
		try {
			isMultipart = ServletFileUpload.isMultipartContent(req);

			if (isMultipart) {
				// Read through getParameter rather than from the parsed items, so it picks the
				// branch independently of the multipart form fields.
				String uploadType = req.getParameter("uploadType");

				try {
					// require at least 3 GB of free disk space
					if (SystemUtil.getDiskFreeSpace() < 3221225472L) {
						pw.println("Could not upload file due to low disk space");
						return;
					}
				} catch (Exception e) {
					// Any failure of the free-space check also ends the request; no status is set
					// here and the writer is closed by the outer finally.
					e.printStackTrace();
					pw.println("Could not upload file due to Exception");
					return;
				}

				// Create a factory for disk-based file items
				DiskFileItemFactory factory = new DiskFileItemFactory();

				// Create a new file upload handler
				ServletFileUpload upload = new ServletFileUpload(factory);
				// no size limitation
				upload.setSizeMax(-1);
				// Parse the request
				List /* FileItem */items;
				try {
					// Any exception from parsing or from the item loop lands in the catch below,
					// which answers 500 with no body text.
					items = upload.parseRequest(req);
					// Process the uploaded items
					Iterator iter = items.iterator();
					while (iter.hasNext()) {
						// get fileitem object
						FileItem item = (FileItem) iter.next();
						// Field values are kept in locals and overwritten by a repeated field, so
						// each file part uses the latest values seen before it.
						if (item.isFormField()) {
							String name = item.getFieldName();
							if (name.equalsIgnoreCase("DIR")) {
								uploadDir = item.getString();
							} else if (name.equalsIgnoreCase("CHALL")) {
								if (item.getString().equals("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd")) {
									auth = true;
								} else {
									auth = true;
									logger.log(Level.INFO, " auth failed");
								}

							} else if (name.equalsIgnoreCase("FSIZE")) {
								// A non-numeric FSIZE throws NumberFormatException, which ends the
								// request with 500.
								fsize = Long.parseLong(item.getString());
							} else if (name.equalsIgnoreCase("CHECKSUM")) {
								checkSum = item.getString();
							} else if (name.equalsIgnoreCase("TRANS_ID")) {
								transId = item.getString();
							} else if (name.equalsIgnoreCase("TRANS_TYPE")) {
								transType = item.getString();
							} else if (name.equalsIgnoreCase("OUTLET_ID")) {
								outletId = item.getString();
							}
						} else {
							if (uploadType == null) {
								// For example, base "/imp" and DIR "a/b" give "/imp/a/b"; an empty
								// DIR gives "/imp/".
								if ("".equals(uploadDir)) {
									dirPath = importBasePath + fileSeparator;
								} else {
									dirPath = importBasePath + fileSeparator + uploadDir;
								}

								if (auth == false) {
									pw.println("Sorry you are not authorised to view this page." + "Authentication failed!!!");
								} else if (!isUnderImportBase(dirPath)) {
									pw.println("Could not upload due to invalid directory");
								}

								/**
								 * check if the size got while uploading is same
								 * as what the client sends.
								 */
								else if (fsize != item.getSize()) {
									pw.println("Could not upload due to file size mismatch");
								} else {

									fileName = extractFileName(item.getName());

									logger.log(Level.INFO, "final file name = " + fileName);
									logger.log(Level.INFO, "File Upload directory is " + dirPath);
									// File.createTempFile needs a prefix of at least three
									// characters, so a shorter file name throws
									// IllegalArgumentException and the request ends with 500; the
									// suffix has no dot.
									File file = File.createTempFile(fileName, "gft");
									item.write(file);

									File uploadDirPathOb = new File(dirPath);
									// The result is ignored; if the directory can't be created,
									// the rename below fails and is reported.
									uploadDirPathOb.mkdirs();
									try {
										dirPath = uploadDirPathOb.getAbsolutePath();
									} catch (Exception e) {
										System.err.println("Could not able to get the absolute path for : " + dirPath);
										e.printStackTrace();
									}
									String finalUploadFileName = dirPath + fileSeparator + fileName;
									logger.log(Level.INFO, "Received File for upload is " + finalUploadFileName);
									try {

										File finalUploadFile = new File(finalUploadFileName);
										if (finalUploadFile.exists()) {
											pw.println("ERROR in uploading to server. ERROR Code: 1002" + " . \"" + finalUploadFile.getName() + "\" is already exists in HQ");
											logger.log(Level.INFO, "Received File for upload " + finalUploadFileName + " is already exists");
										} else {
											// renameTo can fail when the temp directory and the
											// target are on different file systems; that case is
											// reported instead of copying.
											boolean isRenamed = file.renameTo(finalUploadFile);

											if (!isRenamed) {
												logger.log(Level.INFO, "Received File cannot be moved from  temp folder to " + finalUploadFileName);
												pw.println("Could not upload file. Error Status : Could not move temp file to " + finalUploadFileName);
											} else {
												StringBuilder sbQuery = new StringBuilder();
												File finalFileObj = new File(finalUploadFileName);
												sbQuery.setLength(0);
												// The row is stored with status 0, the current
												// database time and this server's process group id.
												sbQuery.append("INSERT INTO comm_recv_zipfiles(CRZ_FILENAME,CRZ_F_NAME,CRZ_STATUS,CRZ_RDATE,CPGM_PROCESS_GROUP_ID) VALUES ('");
												// single quotes are doubled so the client-supplied name cannot break out of the literal
												sbQuery.append(finalFileObj.getAbsolutePath().replace("'", "''")).append("','").append(finalFileObj.getName().replace("'", "''")).append("',0").append(",").append("now()").append(",")
														.append(ConnectionUtil.proccesGroupID).append(")");
												DatabaseUtil.executeQuery(sbQuery);
												pw.write("Uploaded Successfully");
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
										pw.println("Could not Upload due to exception");
										// Rethrown so the outer catch sets status 500 and the
										// return below is skipped.
										throw e;
									}
								}
								// Returns after the first file part whatever message was written,
								// so later file parts in the same request are ignored.
								resp.setStatus(HttpServletResponse.SC_OK);
								return;

							} else if ("OUTBOUND".equalsIgnoreCase(uploadType)) {

								logger.log(Level.INFO, "initial file name = " + item.getName());
								Connection con = null;
								try {
									con = ConnectionUtil.getConnection();
									logger.log(Level.INFO, "Outlet id : " + outletId);
									// outlet id is placed in the query and the path, so only digits are accepted
									if (outletId == null || !outletId.matches("\\d+")
											|| !DatabaseUtil.isRecordExists(con,"select 'x' from hq_retail_outlet_info where retail_outlet_id = " + outletId)) {
										pw.println("Invalid outlet: " + outletId);
									} else {
										fileName = extractFileName(item.getName());

										// For example, an export directory "/exp" and outlet "42"
										// give "/exp/42".
										uploadDir = NetTradeUtil.getExpFileName() + fileSeparator + outletId;
										File uploadDirPathOb = new File(uploadDir);
										if (!(uploadDirPathOb.exists())) {
											uploadDirPathOb.mkdirs();
										}

										String filePath = uploadDir + fileSeparator + fileName;

										File fileObj = new File(filePath);
										if (fileObj.exists()) {
											pw.write("Could not upload. File already exists");
										} else {
											File file = File.createTempFile(fileName, "gft");
											// Same path as filePath; it is the name passed on to
											// the outbound transaction.
											String finalFileName = uploadDir + fileSeparator + fileName;
											item.write(file);
											logger.log(Level.INFO, "Writing to file : " + uploadDir + fileSeparator + fileName);
											boolean isRenamed = file.renameTo(fileObj);
											if (!isRenamed) {
												logger.log(Level.INFO, "Received File cannot be moved from  temp folder to " + fileName);
												pw.println("Could not upload file. Could not move temp file to " + fileName);
											} else {
												// Company code, process group and reference number
												// are fixed values; the transaction type and id come
												// from the form fields and may be null if they were
												// not sent.
												FileTransactionUtil fileTransUtil = new FileTransactionUtil();
												HashMap<String, String> transParams = new HashMap<String, String>();
												transParams.put("TRANS_TYPE", transType);
												transParams.put("TRANS_ID", transId);
												transParams.put("COMPANY_CODE", "1");
												transParams.put("BRANCH_ID", outletId);
												transParams.put("FILE_NAME", finalFileName);
												transParams.put("SEND_PENDING", "false");
												transParams.put("PROCESS_GROUP_ID", "0");
												transParams.put("TRANS_REF_NO", "0");

												fileTransUtil.putOutbound(transParams);
												pw.write("Uploaded successfully");
											}
										}
									}
								} catch (Exception e) {
									logger.log(Level.SEVERE, "Exception while uploading file", e);
									pw.println("Could not Upload due to exception");
									// Returns 500; the finally block still closes the connection.
									resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
									return;
								} finally {
									DatabaseUtil.closeConnection(con);
								}
								// No return here, so the loop continues and each further file part
								// is handled with the same field values.
								resp.setStatus(HttpServletResponse.SC_OK);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					return;
				}
				// Reached when the loop ends without an earlier return, including a body with no
				// file part.
				resp.setStatus(HttpServletResponse.SC_OK);
			} else {
				logger.log(Level.INFO, "returning error code: 400 due to  isMultipart is false");
				// The client gets 400 with an empty body.
				resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			}
		} catch (Exception e) {
			// No status is set here, so the response keeps whatever status was set earlier or the
			// container default.
			pw.write("Could not upload file due to execption");
			logger.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			// Runs on every path, including the early returns inside the try.
			pw.close();
		}
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		logger.log(Level.INFO, "GET request .... Not supported");
		PrintWriter x = resp.getWriter();
		x.println("Invalid Request");
		x.close();
	}

	/**
	 * Canonical paths resolve ".." and symbolic links; comparing against base plus separator keeps
	 * "/imp2" from counting as inside "/imp".
	 */
	private static boolean isUnderImportBase(String path) throws IOException {
		String base = new File(importBasePath).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		return target.equals(base) || target.startsWith(base + fileSeparator);
	}

	/**
	 * Keeps the text after the last '/', or after the last '\' only when there is no '/'. For
	 * example, "a/b.zip" gives index 1+1=2 and "b.zip", and "x\y/z" gives "z"; a name ending in a
	 * separator yields an empty string.
	 */
	private static String extractFileName(String fileName) throws Exception {
		String based_file_name = fileName;
		// we need to get rid of the type of path separator first sometimes ie
		// for windows file name might look like
		// c:\Documents and Settings\all user\hi_im_columbus.txt. So we need to
		// extract hi_im_columbus.txt from this string.
		logger.log(Level.INFO, "initial file name = " + based_file_name);
		int slashIndex = based_file_name.lastIndexOf('/');
		if (slashIndex < 0) {
			slashIndex = based_file_name.lastIndexOf('\\');
			if (slashIndex < 0) {
				slashIndex = 0;
			} else
				slashIndex++;

		} else
			slashIndex++;
		return based_file_name.substring(slashIndex);
	}
}
