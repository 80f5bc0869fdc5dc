/*
 * Handles a Struts request that composes, saves, edits or reopens a bulk mail, stored as one
 * header row, recipient rows and attachment rows that share a mail id. executeCoreAction picks the
 * path from the mailid and sendhidden parameters. A mailid alone reloads the stored mail into the
 * form through loadMail. A non-empty sendhidden stores the form through saveNewMail or
 * replaceMail, which both end in insertMail, and their 1 or 0 result becomes the mailStatus
 * attribute and selects the forward. Files are kept under a directory named from the mail id.
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonCoreAction;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.FileHandlerUtil;
import com.rennero.raymedi.common.util.SendMailAuthenticationUtil;
import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.raymedi.commonweb.forms.ComposeMailForm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class ComposeMailAction extends CommonCoreAction {

	/**
	 * Shared by every method; caught exceptions are logged at INFO and not rethrown, so callers
	 * see only a 0 status or missing data.
	 */
	private static Logger	logger8	= Logger.getLogger("ComposeMailAction.class");

	@Override
	public ActionForward executeCoreAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Stays "default" unless a store returns nonzero, which switches to the "success" forward.
		String forwardValue = "default";
		ComposeMailForm mailForm = (ComposeMailForm) form;
		// The sender shown on the page comes from the configured SMTP user; loadMail later
		// overwrites fromAddr with the stored sender.
		if (SetupConfig.defaultSendMailConfig.SMTP_AUTH_USER != null
				&& SetupConfig.defaultSendMailConfig.SMTP_AUTH_USER.length() > 0)
			request.setAttribute("fromAddr", SetupConfig.defaultSendMailConfig.SMTP_AUTH_USER);
		else
			request.setAttribute("fromAddr", "(Not Configured)");
		String op_type = null;
		int retVal = 0;
		// A non-empty mailid means an existing mail is being opened or edited.
		if (request.getParameter("mailid") != null
				&& request.getParameter("mailid").toString().length() > 0) {
			// sendhidden carries the operation; insertMail maps "send" to status SD, "Schedule" to
			// SH and any other value to SV.
			if ((op_type = request.getParameter("sendhidden")) != null && op_type.length() > 0) {
				// "Y" stores the edited mail under a fresh id and leaves the old one in place;
				// otherwise the old id's rows are removed and rewritten under the same id.
				if (request.getParameter("saveasflag").equals("Y"))
					retVal = saveNewMail(mailForm, request, op_type, request.getSession()
							.getAttribute("LOGIN_ID").toString());
				else
					retVal = replaceMail(mailForm, request, op_type, request.getSession()
							.getAttribute("LOGIN_ID").toString(), Integer.parseInt(request
							.getParameter("mailid")));
				request.setAttribute("mailStatus", retVal + "");
				if (retVal != 0)
					forwardValue = "success";
			} else {
				// No operation was requested, so the stored mail is only shown.
				loadMail(mailForm, request.getParameter("mailid"), request);
			}
		} else {
			// Without a mail id, any operation creates a new mail.
			if ((op_type = request.getParameter("sendhidden")) != null && op_type.length() > 0) {
				retVal = saveNewMail(mailForm, request, op_type, request.getSession().getAttribute(
						"LOGIN_ID").toString());
				request.setAttribute("mailStatus", retVal + "");
				if (retVal != 0)
					forwardValue = "success";
			}
		}
		return (mapping.findForward(forwardValue));
	}

	/**
	 * Deletes the header, recipient and attachment rows of mailid on one connection, closes it,
	 * then reinserts from the form under the same id. Delete errors are only logged and insertion
	 * still runs. Returns 1 if insertMail completed without an exception, else 0.
	 */
	private int replaceMail(ComposeMailForm mailForm, HttpServletRequest request, String op_type,
			String mailuser, int mailid) {
		Connection cn = null;
		try {
			cn = DatabaseUtil.getConnection();
			DatabaseUtil.executeUpdate(cn, "Delete from bulk_mail_hdr where BMH_MAIL_ID=" + mailid);
			// A non-empty import path, including "removed", means imported recipients are reread
			// or dropped, so every recipient row goes. An empty path keeps the 'IM' rows, because
			// insertMail reads no file in that case.
			if (mailForm.getImportfilepath().length() > 0) {
				DatabaseUtil.executeUpdate(cn,
						"Delete from bulk_mail_toaddr where BMT_MAIL_ID_FK=" + mailid);
			} else {
				DatabaseUtil.executeUpdate(cn,
						"Delete from bulk_mail_toaddr where BMT_MAIL_ID_FK=" + mailid
								+ " and BMT_ADDR_TYPE!='IM'");
			}
			DatabaseUtil.executeUpdate(cn,
					"Delete from bulk_mail_attachments where BMA_MAIL_ID=" + mailid);
		} catch (Exception ee) {
			logger8.log(Level.INFO, "Exception", ee);
		} finally {
			DatabaseUtil.closeConnection(cn);
		}
		try {
			insertMail(mailForm, request, op_type, mailuser, mailid);
			return 1;
		} catch (Exception e) {
			logger8.log(Level.INFO, "Exception", e);
		}
		return 0;
	}

	/**
	 * Synchronized on this action instance, so calls through it cannot read the same maximum id
	 * before one of them inserts its header. For example, a maximum of 41 gives 42. An empty table
	 * yields SQL NULL, which getInt returns as 0, giving 1. If the query fails, the id stays 1.
	 */
	private synchronized int saveNewMail(ComposeMailForm mailForm, HttpServletRequest request, String op_type,
			String mailuser) {
		ResultSet rs = null;
		int mailid = 1;
		try {
			String sql = "Select max(BMH_MAIL_ID) from bulk_mail_hdr";
			if ((rs = DatabaseUtil.getResultSet(sql)).next()) {
				mailid = rs.getInt(1);
				if (mailid > 0)
					mailid = mailid + 1;
				else
					mailid = 1;
			}
		} catch (Exception e) {
			logger8.log(Level.INFO, "Exception", e);
		} finally {
			if (rs != null)
				DatabaseUtil.closeResultSet(rs);
		}
		try {
			insertMail(mailForm, request, op_type, mailuser, mailid);
			return 1;
		} catch (Exception e) {
			logger8.log(Level.INFO, "Exception", e);
		}
		return 0;
	}

	/**
	 * Writes recipients, then attachments, then the header, all on one connection. distinctList
	 * removes duplicates across sources in that order: form addresses ('TO'), database addresses
	 * ('DB') and imported file addresses ('IM'). Errors in the import file and saved-attachment
	 * steps are logged and skipped. Errors in the other steps, such as a bad schedule time,
	 * propagate to the caller, which returns 0.
	 */
	private void insertMail(ComposeMailForm mailForm, HttpServletRequest request, String op_type,
			String mailuser, int mailid) throws Exception {
		Connection cn = null;
		try {
			String status = "SV";
			if (op_type.equals("send"))
				status = "SD";
			else if (op_type.equals("Schedule"))
				status = "SH";
			cn = DatabaseUtil.getConnection();
			ArrayList distinctList = new ArrayList();
			// Empty pieces from input such as "a,,b" or a trailing comma are skipped. Pieces are
			// not trimmed, so "a, b" stores " b".
			for (String address : mailForm.getToid().split(",")) {
				if (address != null && address.length() > 0 && !distinctList.contains(address)) {
					distinctList.add(address);
					DatabaseUtil
							.executeUpdate(
									cn,
									"Insert into bulk_mail_toaddr (BMT_MAIL_ID_FK, BMT_ADDRESS, BMT_STATUS, BMT_ADDR_TYPE) values("
											+ mailid + ", '" + ConnectionUtil.getEscapeString(address)
											+ "', 'P', 'TO'  )");
				}
			}
			// Save-as copies the original mail's non-'TO' rows (database and imported addresses)
			// to the new id, unless the import was removed. The 'TO' rows were already taken from
			// the form above. These copied rows bypass distinctList.
			if (request.getParameter("saveasflag").equals("Y")
					&& !mailForm.getImportfilepath().equals("removed")) {
				int inital_mailid = Integer.parseInt(mailForm.getMailid());
				DatabaseUtil
						.executeUpdate(
								cn,
								"Insert into bulk_mail_toaddr(BMT_MAIL_ID_FK, BMT_ADDRESS, BMT_STATUS, BMT_ADDR_TYPE) (select  "
										+ mailid
										+ ", BMT_ADDRESS, 'P', BMT_ADDR_TYPE from  bulk_mail_toaddr where BMT_MAIL_ID_FK="
										+ inital_mailid + " and BMT_ADDR_TYPE!='TO')");
			} else {
				// An addrList value starting with "db" adds every non-null EMAIL from the view.
				if (request.getParameter("addrList") != null
						&& request.getParameter("addrList").toString().length() > 0
						&& request.getParameter("addrList").toString().startsWith("db")) {
					String query = "Select EMAIL from view_bulk_email_info where EMAIL IS NOT NULL";
					// newsletterlist "Y" (any case) limits the view to rows with NEWSLETTER = 1.
					if (request.getParameter("newsletterlist") != null
							&& request.getParameter("newsletterlist").toString().length() > 0
							&& request.getParameter("newsletterlist").toString()
									.equalsIgnoreCase("Y")) {
						query += " AND NEWSLETTER = 1";
					}
					logger8.log(Level.INFO, "Query to add to address " + query);
					ResultSet itRs = DatabaseUtil.getResultSet(cn, query);
					while (itRs.next()) {
						String address = null;
						if ((address = itRs.getString(1)) != null && address.length() > 0
								&& !distinctList.contains(address)) {
							distinctList.add(address);
							DatabaseUtil
									.executeUpdate(
											cn,
											"Insert into bulk_mail_toaddr (BMT_MAIL_ID_FK, BMT_ADDRESS, BMT_STATUS, BMT_ADDR_TYPE) values("
													+ mailid + ", '"
													+ ConnectionUtil.getEscapeString(address)
													+ "', 'P', 'DB' )");
						}
					}
				}
				try {
					if (mailForm.getImportfilepath().length() > 0
							&& !mailForm.getImportfilepath().equals("removed")) {
						BufferedReader in = new BufferedReader(new FileReader(
								mailForm.getImportfilepath()));
						String str, address;
						StringTokenizer st;
						while ((str = in.readLine()) != null) {
							st = new StringTokenizer(str, ",");
							if (st.hasMoreTokens()) {
								address = st.nextToken();
								if (isValidEmail(address) && !distinctList.contains(address)) {
									distinctList.add(address.trim());
									DatabaseUtil
											.executeUpdate(
													cn,
													"Insert into bulk_mail_toaddr (BMT_MAIL_ID_FK, BMT_ADDRESS, BMT_STATUS, BMT_ADDR_TYPE) values("
															+ mailid + ", '"
															+ ConnectionUtil.getEscapeString(address)
															+ "', 'P', 'IM' )");
								}
							}
						}
					}
				} catch (Exception ee) {
					logger8.log(Level.INFO, "Exception", ee);
				}
			}
			try {
				String attm = null;
				String attment = "";
				// checksave holds '|'-separated paths of previously stored attachments. Each is
				// copied into this mail's directory, and a null result (a path outside the
				// attachment root) is skipped.
				if (mailForm.getChecksave().length() > 0) {
					StringTokenizer st1 = new StringTokenizer(mailForm.getChecksave(), "|");
					while (st1.hasMoreTokens()) {
						attm = st1.nextToken();
						attment = copyAttachment(attm, mailid);
						if (attment == null)
							continue;
						DatabaseUtil
								.executeUpdate(
										cn,
										"Insert into bulk_mail_attachments (BMA_MAIL_ID, BMA_ATTACHMENT_PATH) values("
												+ mailid + ", '" + ConnectionUtil.getEscapeString(attment) + "')");
					}
				}
			} catch (Exception ee) {
				logger8.log(Level.INFO, "Exception", ee);
			}
			// Newly uploaded files are written to disk, and each returned path is recorded.
			if (mailForm.getAttachmentList().size() > 0) {
				for (int k = 0; k < mailForm.getAttachmentList().size(); k++) {
					String attm = saveAttachment(mailForm.getAttachmentList().get(k),
							mailid);
					DatabaseUtil
							.executeUpdate(
									cn,
									"Insert into bulk_mail_attachments (BMA_MAIL_ID, BMA_ATTACHMENT_PATH) values("
											+ mailid + ", '" + ConnectionUtil.getEscapeString(attm) + "')");
				}
			}
			// The form uses day/month/year with a 24-hour time, and the database column gets
			// year-month-day. An empty form value leaves scheduledTime null, which string
			// concatenation writes as the literal null, storing SQL NULL.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			String scheduledTime = null;
			if (mailForm.getScheduletime().length() > 0) {
				scheduledTime = "'" + sdf1.format(sdf.parse(mailForm.getScheduletime())) + "'";
			}
			// The header goes in last with the HTML flag fixed at 'Y', null processing times and
			// the current database time as creation time.
			DatabaseUtil
					.executeUpdate(
							cn,
							"Insert into bulk_mail_hdr (BMH_MAIL_ID, BMH_USER_NAME, BMH_FROM_ADDRESS, BMH_SUBJECT, BMH_CONTENT, BMH_IS_HTML_CONTENET, BMH_STATUS, BMH_SCHEDULED_TIME, BMH_PROC_START_DT, BMH_PROC_END_DT, BMH_TIME_OF_CREATION) values("
									+ mailid
									+ ",'"
									+ mailuser
									+ "', '"
									+ ConnectionUtil.getEscapeString(mailForm.getFromid())
									+ "', '"
									+ ConnectionUtil.getEscapeString(mailForm.getSubject())
									+ "', '"
									+ ConnectionUtil.getEscapeString(mailForm.getContent())
									+ "', 'Y', '" + status + "', " + scheduledTime
									+ ", null ,null, now())");
		} finally {
			DatabaseUtil.closeConnection(cn);
		}
	}

	/**
	 * Writes the upload to the root path followed directly by "Attachment" plus the id, so the
	 * root must end with a separator to form a subdirectory. Returns the full file path, or null
	 * when the upload has no file name. destroy releases the upload's temporary data in either
	 * case.
	 */
	private synchronized String saveAttachment(FormFile file, int mailid) {
		String sep = System.getProperty("file.separator");
		StringBuilder tempDir = new StringBuilder(SendMailAuthenticationUtil.ATTACHMENT_FILE_PATH);
		tempDir.append("Attachment" + mailid);
		String attm = null;
		try {
			FileHandlerUtil.createDir(tempDir.toString());
			String fileName = file.getFileName();
			if (fileName != null && !"".equals(fileName)) {
				FileHandlerUtil.createDir(attm = tempDir.toString());
				attm += sep + fileName;
				FileHandlerUtil.copyFile(file.getInputStream(), new FileOutputStream(attm));
			}
			file.destroy();
		} catch (Exception e) {
			logger8.log(Level.INFO, "Exception", e);
		}
		return attm;
	}

	/**
	 * Rejects a source whose canonical path is not under the attachment root by returning null.
	 * Otherwise returns the target path in this mail's directory. When the source already is that
	 * target, as when a mail is re-saved under its own id, no copy is made.
	 */
	private static String copyAttachment(String source, int mailid) {
		String sep = System.getProperty("file.separator");
		StringBuilder tempDir = new StringBuilder(SendMailAuthenticationUtil.ATTACHMENT_FILE_PATH);
		tempDir.append("Attachment" + mailid);
		String attm = null;
		try {
			FileHandlerUtil.createDir(tempDir.toString());
			File attment = new File(source);
			if (!attment.getCanonicalPath().startsWith(
					new File(SendMailAuthenticationUtil.ATTACHMENT_FILE_PATH).getCanonicalPath()))
				return null;
			attm = tempDir.toString() + sep + attment.getName();
			if (!source.equals(attm)) {

				FileHandlerUtil.copyFile(new FileInputStream(source), new FileOutputStream(attm));
			}
		} catch (Exception e) {
			logger8.log(Level.INFO, "Exception", e);
		}
		return attm;
	}

	public boolean isValidEmail(String emailId) {
		Pattern pattern = Pattern.compile(".+@.+\\.[a-z]+");
		Matcher matcher = pattern.matcher(emailId);
		if (matcher.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Fills the form from the header row and puts the stored attachment paths in the "attmlist"
	 * request attribute. "savedmail" is set before the lookup, so it is present even if loading
	 * fails. A non-numeric mailid throws, and the exception is logged. With no header row, the
	 * form keeps its values but attachments are still listed.
	 */
	private static void loadMail(ComposeMailForm mailForm, String mailid,
			HttpServletRequest request) {
		Connection cn = null;
		ArrayList attlist = null;
		ResultSet rs1 = null;
		try {
			cn = DatabaseUtil.getConnection();
			request.setAttribute("savedmail", "true");
			ResultSet rs = null;
			if ((rs = DatabaseUtil.getResultSet(cn,
					"Select * from bulk_mail_hdr where BMH_MAIL_ID=" + Integer.parseInt(mailid))).next()) {
				mailForm.setFromid(rs.getString("BMH_FROM_ADDRESS"));
				request.setAttribute("fromAddr", mailForm.getFromid());
				mailForm.setSubject(rs.getString("BMH_SUBJECT"));
				mailForm.setContent(rs.getString("BMH_CONTENT"));
				String scheduledTime = null;
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
				if ((scheduledTime = rs.getString("BMH_SCHEDULED_TIME")) != null
						&& scheduledTime.length() > 0) {
					// Converts the stored year-first time back into the day-first form that
					// insertMail expects to parse on the next save.
					mailForm.setScheduletime(sdf.format(sdf1.parse(scheduledTime)));
				} else {
					mailForm.setScheduletime("");
				}
			}
			rs.close();
			attlist = new ArrayList();
			rs1 = DatabaseUtil.getResultSet(cn,
					"Select BMA_ATTACHMENT_PATH from bulk_mail_attachments where BMA_MAIL_ID="
							+ Integer.parseInt(mailid));
			while (rs1.next()) {
				attlist.add(rs1.getString("BMA_ATTACHMENT_PATH"));
			}
			request.setAttribute("attmlist", attlist);
			rs1.close();
		} catch (Exception e) {
			logger8.log(Level.INFO, "Exception", e);
		} finally {
			DatabaseUtil.closeConnection(cn);
		}
	}
}
