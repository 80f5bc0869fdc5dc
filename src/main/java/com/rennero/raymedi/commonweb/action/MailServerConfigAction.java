/*
 * Runs the mail server administration page. A request with no submitButton parameter loads the
 * SMTP settings from the project_properties table into the form and request attributes. A
 * submission either saves the posted settings back to that table or sends a test mail with them.
 * Passwords are stored Blowfish-encrypted and Base64-encoded, and the form shows a HIDDENPASSWORD
 * marker in place of a stored password. Saving also replaces the static
 * SetupConfig.defaultSendMailConfig, so it is shared by all requests, and updateProjectProperty
 * performs each table write on the action's connection.
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonCoreAction;
import com.rennero.raymedi.common.util.Base64Util;
import com.rennero.raymedi.common.util.CommonUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.Lang;
import com.rennero.raymedi.common.util.SendMailAuthenticationUtil;
import com.rennero.raymedi.common.util.SendMailConfig;
import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.raymedi.commonweb.forms.EmailConfigForm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This Class contain the procedures for Administration of Mail Server.
 */
public class MailServerConfigAction extends CommonCoreAction {
	/**
	 * Holds the loggger.
	 */
	private Logger mailServerLogger = Logger
			.getLogger("MailServerConfigAction.class");
	/**
	 * Class variable for email authentication util.
	 */
	private static SendMailAuthenticationUtil mailAuthenticationUtil = new SendMailAuthenticationUtil();

	/** 
	 * Execute method to get and set parameter into form.
	 * 
	 * @param mapping
	 *            - ActionMapping used to select this instance.
	 * @param form
	 *            - ActionForm (optional) bean for this request
	 * @param request
	 *            - HTTP request we are processing
	 * @param response
	 *            - HTTP response we are creating
	 * @throws ServletException
	 *             the servlet exception.
	 */
	@Override
	public ActionForward executeCoreAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws ServletException {
		EmailConfigForm emailConfigForm = (EmailConfigForm) form;

		String mailServerName = null;
		String mailUserName = null;
		String mailPassword = null;
		String mailPort = null;
		boolean layerView = false;
		int mailPortNo = 25;
		String fromEmailId = null;
		String toEmailId = null;
		String emailStatus = null;

		/**
		 * Raw request value; when absent, the stored settings are loaded into the form.
		 */
		String originalSubmitButton = request.getParameter("submitButton"); 
		String submitButton = emailConfigForm.getSubmitButton();
		
		mailServerName = request.getParameter("mailServerName");
		mailUserName = request.getParameter("mailUserName");
		mailPassword = request.getParameter("mailPassword");
		mailPort = request.getParameter("mailPort");
		fromEmailId = request.getParameter("fromEmailId");
		toEmailId = request.getParameter("toEmailId");
		emailStatus = request.getParameter("emailStatus");
		// A missing or blank port keeps the default of 25; a non-numeric value makes parseInt
		// throw NumberFormatException before the try block, so it leaves this method.
		if (mailPort != null && mailPort.trim().length() > 0) {
			mailPortNo = Integer.parseInt(mailPort);
		}

		// Boolean.valueOf is true only for "true" in any case, so a missing parameter gives false.
		layerView = Boolean.valueOf(request.getParameter("layerView"));
		
		if(layerView) {
			request.setAttribute("layerView", String.valueOf(layerView));
			request.setAttribute("printHide", "true");
			request.setAttribute("footerHide", "true");
		}

		// A posted marker means the user left the stored password unchanged, so the real value is
		// decrypted from SMTP_AUTH_PWD for saving or testing. If decryption fails, mailPassword
		// keeps the marker and a warning is shown. A newly typed non-empty password is masked in
		// the form for redisplay.
		if (mailPassword != null) {
			if ("HIDDENPASSWORD".equals(mailPassword)) {
				try {
					String storedPassword = DatabaseUtil.getProjectProperty("SMTP_AUTH_PWD");
					if (storedPassword != null && storedPassword.length() > 0) {
						byte[] encryptedPwd = Base64Util.base64ToByteArray(storedPassword);
						String decryptedPwd = CommonUtil.blowfishDecryption(encryptedPwd, "<EMAIL_ENCRYPTION_KEY>");
						mailPassword = decryptedPwd; // set decrypted password.
					}
				} catch (Exception e) {
					mailServerLogger.log(Level.INFO, "Exception", e);
					request.setAttribute("warnmsg", "Unexpected error during password decryption. You may "
							+ " need to set the password again");
				}
			} else if (mailPassword.length() > 0) {
				emailConfigForm.setMailPassword("HIDDENPASSWORD");
			}
		}

		/**
		 * by default subject and Text value is Test Mail.
		 */
		String subject = "Test Mail";
		String text = "Test Mail";

		// These attributes seed the form; the load branch below overwrites them from the table,
		// and a submission overwrites them from the posted parameters.
		emailConfigForm.setMailServerName((String) request.getAttribute("serverName"));
		emailConfigForm.setFromEmailId((String) request.getAttribute("fromId"));

		Connection connection = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {

			connection = ConnectionUtil.getConnection();
			// Scrollable, read-only statement, used only by the TestMail lookup of FROM_EMAILID.
			stmt = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			StringBuffer sbQuery = new StringBuffer();
			// Initial display: each returned row fills both a request attribute and the matching
			// form field, with property names compared case-insensitively. A property without a
			// row leaves its field as set above.
			if (originalSubmitButton == null) {
				String query = "select PROP_NAME,PROP_VALUE FROM project_properties where "
						+ " PROP_NAME in ('SMTP_HOST_NAME','SMTP_AUTH_USER','SMTP_AUTH_PWD','FROM_EMAILID','MAIL_PORT_NO','EMAIL_STATUS')";
				rs = DatabaseUtil.getResultSet(connection, query);
				while (rs.next()) {
					String propertyName = rs.getString("PROP_NAME");
					if ("SMTP_HOST_NAME".equalsIgnoreCase(propertyName)) {
						request.setAttribute("serverName", rs.getString("PROP_VALUE"));
						emailConfigForm.setMailServerName(rs.getString("PROP_VALUE"));
					} else if ("FROM_EMAILID".equalsIgnoreCase(propertyName)) {
						request.setAttribute("fromId", rs.getString("PROP_VALUE"));
						emailConfigForm.setFromEmailId(rs.getString("PROP_VALUE"));
					} else if ("SMTP_AUTH_USER".equalsIgnoreCase(propertyName)) {
						request.setAttribute("userName", rs.getString("PROP_VALUE"));
						emailConfigForm.setMailUserName(rs.getString("PROP_VALUE"));
					} else if ("SMTP_AUTH_PWD".equalsIgnoreCase(propertyName)) {
						String base64Pwd = rs.getString("PROP_VALUE");
						// A non-blank stored password is decrypted into the userPwd attribute
						// while the form gets only the marker. A null or blank value is passed
						// through unchanged.
						if (base64Pwd != null && base64Pwd.trim().length() > 0) {
							byte[] encryptedPwd = Base64Util.base64ToByteArray(base64Pwd);
							String decryptedPwd = CommonUtil.blowfishDecryption(encryptedPwd, "<EMAIL_ENCRYPTION_KEY>");
							request.setAttribute("userPwd", decryptedPwd);
							emailConfigForm.setMailPassword("HIDDENPASSWORD");
						} else {
							request.setAttribute("userPwd", base64Pwd);
							emailConfigForm.setMailPassword(base64Pwd);
						}
					} else if ("MAIL_PORT_NO".equalsIgnoreCase(propertyName)) {
						request.setAttribute("portNo", rs.getString("PROP_VALUE"));
						emailConfigForm.setMailPort(rs.getString("PROP_VALUE"));
					} else if ("EMAIL_STATUS".equalsIgnoreCase(propertyName)) {
						request.setAttribute("emailStatus", rs.getString("PROP_VALUE"));
						emailConfigForm.setEmailStatus(rs.getString("PROP_VALUE"));
					}
				}
			} else {
				emailConfigForm.setMailServerName(mailServerName);
				emailConfigForm.setFromEmailId(fromEmailId);
			}
			// The action is chosen from the form bean's submitButton, matched case-insensitively;
			// any other value only shows the settings loaded above.
			if (submitButton != null) {

				if ("Save".equalsIgnoreCase(submitButton)) {

					// Save requires a non-blank server name; otherwise nothing is written and only
					// warnmsg is set.
					if (mailServerName != null && mailServerName.trim().length() > 0) {
						updateProjectProperty(connection, "SMTP_HOST_NAME", mailServerName);

						// String.valueOf turns a null sender into the text "null", whereas a blank
						// user name or password below is stored as SQL NULL.
						updateProjectProperty(connection, "FROM_EMAILID", String.valueOf(fromEmailId));

						if (mailUserName != null && mailUserName.trim().length() > 0) {
							updateProjectProperty(connection, "SMTP_AUTH_USER", mailUserName);
						} else {
							updateProjectProperty(connection, "SMTP_AUTH_USER", null);
						}

						// The password is encrypted and Base64-encoded into the same form that the
						// load path decodes. A marker that was resolved above is re-encrypted from
						// its decrypted value. A blank password is stored as NULL.
						if (mailPassword != null && mailPassword.trim().length() > 0) {
							byte[] encryptedPwd = CommonUtil.blowfishEncryption(mailPassword, "<EMAIL_ENCRYPTION_KEY>");
							mailPassword = Base64Util.byteArrayToBase64(encryptedPwd);
						}

						if (mailPassword != null && mailPassword.trim().length() > 0) {
							updateProjectProperty(connection, "SMTP_AUTH_PWD", mailPassword);
						} else {
							updateProjectProperty(connection, "SMTP_AUTH_PWD", null);
						}

						// As with the sender, a missing port is stored as the text "null", while
						// mailPortNo keeps 25.
						updateProjectProperty(connection, "MAIL_PORT_NO", String.valueOf(mailPort));

						boolean encryptedForm = false;

						// After storing, the Base64 value is decrypted back to plain text for the
						// in-memory config. A blank user name, or the literal "null", becomes "",
						// which makes loginRequired false.
						if (mailUserName != null && !"null".equalsIgnoreCase(mailUserName)
								&& mailUserName.trim().length() > 0) {
							if (mailPassword != null && !"null".equalsIgnoreCase(mailPassword)
									&& mailUserName.trim().length() > 0) {
								byte[] encryptedPwd = Base64Util.base64ToByteArray(mailPassword);
								String decryptedPwd = CommonUtil.blowfishDecryption(encryptedPwd, "<EMAIL_ENCRYPTION_KEY>");
								mailPassword = decryptedPwd; 
								encryptedForm = true;
							}
						} else {
							mailUserName = "";
						}

						// EMAIL_STATUS is written through DatabaseUtil, not the action's
						// connection. It defaults to INACTIVE when the parameter is absent, for
						// example an unticked box.
						if (emailStatus != null) {
							DatabaseUtil.setProjectProperty("EMAIL_STATUS", emailStatus);
						} else {
							DatabaseUtil.setProjectProperty("EMAIL_STATUS", "INACTIVE");
						}
						
						boolean loginRequired = !"".equals(mailUserName);
						// The assignment to a static field means every later request that reads
						// SetupConfig.defaultSendMailConfig gets the saved settings.
						SetupConfig.defaultSendMailConfig = new SendMailConfig(mailServerName, mailUserName, mailPassword,
								mailPortNo, encryptedForm, loginRequired);
						request.setAttribute("updated", "updated");
					} else {
						request.setAttribute("warnmsg", "Problem in Mail Server Name");
					}
				} else if ("TestMail".equalsIgnoreCase(submitButton)) {
					// With no posted sender, the stored FROM_EMAILID is used; if that row is
					// missing, the value stays as posted.
					if (fromEmailId == null || "".equalsIgnoreCase(fromEmailId) || fromEmailId.trim().length() <= 0) {
						sbQuery.append("select PROP_VALUE FROM project_properties where prop_name = 'FROM_EMAILID'");
						rs = DatabaseUtil.getResultSet(stmt, sbQuery.toString());
						if (rs.next()) {
							fromEmailId = rs.getString("PROP_VALUE");
						}
						sbQuery.setLength(0);
					}
					mailServerLogger.log(Level.INFO, "fromMailId Value on Mail Sending    : " + fromEmailId);
					try {
						boolean encryptedForm = false;
						// Uses the same login rule as Save: a blank or literal "null" user name
						// means no authentication.
						if (mailUserName != null && !"null".equalsIgnoreCase(mailUserName)
								&& mailUserName.trim().length() > 0) {
							if (mailPassword != null && !"null".equalsIgnoreCase(mailPassword)
									&& mailUserName.trim().length() > 0) {
								encryptedForm = true;
							}
						} else {
							mailUserName = "";
						}
						
						boolean loginRequired = !"".equals(mailUserName);
						// The recipients are split on commas without trimming, so "a, b" yields "
						// b" with a leading space. A missing toEmailId throws
						// NullPointerException, which the catch below reports as a failed send.
						String[] arrMailTO = toEmailId.split(",");
						SendMailConfig smc = new SendMailConfig(mailServerName, mailUserName, mailPassword,
								mailPortNo, encryptedForm, loginRequired);
						SendMailAuthenticationUtil.postMail(smc, arrMailTO, null, null, fromEmailId, subject, text);
						request.setAttribute("sent", "sent");
					} catch (Exception e) {
							// A null message falls back to the exception's class name. The
							// localized message is then overwritten by the "Reason:" text, with
							// single quotes turned into double quotes and line breaks into spaces.
							String reason = e.getMessage();
							if (reason == null) {
								reason = e.getClass().toString();
							}
							request.setAttribute("failed", Lang.getWithArgs(
									"common.mailserver.alert.mail_sending_failed", reason));
							reason = reason.replaceAll("'", "\"");
							reason = reason.replaceAll("\r", " ");
							reason = reason.replaceAll("\n", " ");
							request.setAttribute("failed", "Reason: " + reason);
							mailServerLogger.log(Level.INFO, "Exception", e);
						}
				} 
			}

		} catch (Exception e) {
			// A database error is only logged, and the page is still forwarded with no message
			// set.
			mailServerLogger.log(Level.INFO, ".......... exception at level 2............");
			mailServerLogger.log(Level.INFO, "Exception", e);
		} finally {
			// Errors while closing are only logged and do not change the forward.
			try {
				if (connection != null) {
					connection.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
				mailServerLogger.log(Level.INFO, "Exception", e);
			}
		}

		// Every path forwards to "default"; the outcome reaches the page only through attributes
		// such as updated, sent, failed and warnmsg.
		return mapping.findForward("default");
	}

	/**
	 * Stores one project property value; a null value is stored as SQL NULL.
	 */
	private void updateProjectProperty(Connection connection, String propName, String propValue)
			throws SQLException {
		// The UPDATE changes only rows that already exist; an absent PROP_NAME inserts nothing and
		// raises no error, since the update count is ignored. The caller owns the connection, and
		// this method closes only its own statement, in finally, even when the update throws.
		PreparedStatement pstmt = connection
				.prepareStatement("UPDATE PROJECT_PROPERTIES SET PROP_VALUE = ? WHERE PROP_NAME = ?");
		try {
			pstmt.setString(1, propValue);
			pstmt.setString(2, propName);
			pstmt.executeUpdate();
		} finally {
			pstmt.close();
		}
	}
}
