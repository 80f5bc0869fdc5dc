/*
 * Handles a Struts request that e-mails an already exported report and records the send. It reads
 * SMTP settings from the form and, when the host, sender or user name is blank, replaces them with
 * values read from PROJECT_PROPERTIES, copying the resolved values back into the form so the page
 * shows them. On "send" it checks the recipient and the size of the exported file, builds a
 * SendMailConfig and hands sending to SendReportUtil. After a successful send it writes an audit
 * row and a sending-history entry. On "close" it deletes the exported files, and every path ends
 * at the "default" forward with outcomes passed as request attributes.
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonCoreAction;
import com.rennero.raymedi.common.util.Base64Util;
import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.CommonUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.ReportDesigner;
import com.rennero.raymedi.common.util.ReportExporterUtil;
import com.rennero.raymedi.common.util.SendMailAuthenticationUtil;
import com.rennero.raymedi.common.util.SendMailConfig;
import com.rennero.raymedi.commonweb.forms.EmailConfigForm;
import com.rennero.raymedi.commonweb.util.SendReportUtil;
import com.rennero.raymedi.commonweb.util.SendScheduledEMail;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EmailReportAction extends CommonCoreAction {

    /**
     * Shared by all requests; every message this class writes, exceptions included, is logged at
     * INFO.
     */
    private static Logger logger11 = Logger.getLogger("EmailReportAction.class");

    /**
     * This method is used to Email Report.
     * 
     * @param actionMapping contains struts action mapping
     * @param actionForm contains formData
     * @param request contains HttpServletRequest
     * @param response contains HttpServletResponse
     * 
     * @return ActionForward
     * 
     * @throws ServletException
     */
    @Override
    public ActionForward executeCoreAction(ActionMapping actionMapping,
            ActionForm actionForm, HttpServletRequest request,
            HttpServletResponse response) throws ServletException {

        // These two flags are set on every request, so the layerView block below only adds the
        // layerView attribute and re-sets values that are already present.
        request.setAttribute("printHide", "true");
        request.setAttribute("footerHide", "true");

        EmailConfigForm emailConfigForm = (EmailConfigForm) actionForm;
        emailConfigForm.setReportName(request.getParameter("reportName"));

        // The session's ReportDesigner determines the base file name; that name plus "." plus
        // exportType is the attachment path, and the bare name is what the send and delete helpers
        // receive.
        ReportDesigner reportDesigner = (ReportDesigner) request.getSession().getAttribute(
                "ReportDesigner");
        String fileName = ReportExporterUtil.getCustomizedFileName(reportDesigner);

        request.setAttribute("exportedFileName", fileName);

        String exportType = request.getParameter("exportType");
        HashMap hmap = null;

        // The recipient lists are only looked up when not running as web reporter; otherwise hmap
        // stays null and no user, role or group attributes are set.
        if (!CommonReportUtil.isWebReporter) {
            hmap = CommonReportUtil.getEmailList("mail", request);
        }
        if (hmap != null) {
            if (hmap.get("user") != null) {
                request.setAttribute("user", hmap.get("user"));
            }
            if (hmap.get("role") != null) {
                request.setAttribute("role", hmap.get("role"));
            }
            if (hmap.get("group") != null) {
                request.setAttribute("group", hmap.get("group"));
            }
        }

        // Without an exportType parameter the attachment is looked for as "<fileName>.pdf".
        if (exportType == null) {
            exportType = "pdf";
        }
        request.setAttribute("exportedFileType", exportType);

        String reportId = request.getParameter("reportId");
        emailConfigForm.setReportId(reportId);
        
        // Boolean.valueOf is true only for "true" in any case; a missing or other value gives
        // false.
        boolean layerView = Boolean.valueOf(request.getParameter("layerView"));
        
        if(layerView)
        {
                request.setAttribute("layerView", String.valueOf(layerView));
                request.setAttribute("printHide", "true");
                request.setAttribute("footerHide", "true");
        }
        
        try {

            String mailServerName = emailConfigForm.getMailServerName();
            String mailUserName = emailConfigForm.getMailUserName();
            String mailPassword = emailConfigForm.getMailPassword();
            String fromMailId = emailConfigForm.getFromEmailId();
            String mailPort = emailConfigForm.getMailPort();

            // The fallback is triggered by a blank host, sender or user name, but not by a blank
            // password or port. For example, with host and sender filled in but user blank, all
            // five settings, host included, are replaced by the stored defaults.
            boolean getDefaultEmailConfiguration = false;

            // if the diff smtp config exists, refer that config.
            if (CommonReportUtil.getNullCheckedValue(mailServerName) == null) {
                // fetch smtp details from project_properties
                getDefaultEmailConfiguration = true;
            } else if (CommonReportUtil.getNullCheckedValue(fromMailId) == null) {
                getDefaultEmailConfiguration = true;
            } else if (CommonReportUtil.getNullCheckedValue(mailUserName) == null) {
                getDefaultEmailConfiguration = true;
            }

            // to get default email configuration values from PROJECT_PROPERTIES table
            if (getDefaultEmailConfiguration) {
                HashMap defaultMap = new HashMap();
                ResultSet rs = null;
                try {

                    // The max(case ...) columns turn PROJECT_PROPERTIES name/value rows into one
                    // row with one column per property. Being an aggregate without GROUP BY, it
                    // yields a single row even when nothing matches, and an absent property comes
                    // back as null.
                    StringBuilder queryString = new StringBuilder();

                    //smtp_auth_pwd will store encrypted value of password.
                    queryString.append("select max(case when PROP_NAME = 'SMTP_HOST_NAME' then PROP_VALUE end) AS SMTP_HOST_NAME, ");
                    queryString.append("max(case when PROP_NAME = 'SMTP_AUTH_USER' then PROP_VALUE end) AS SMTP_AUTH_USER, ");
                    queryString.append("max(case when PROP_NAME = 'SMTP_AUTH_PWD' then PROP_VALUE end) AS SMTP_AUTH_PWD, ");
                    queryString.append("max(case when PROP_NAME = 'FROM_EMAILID' then PROP_VALUE end) AS FROM_EMAILID, ");
                    queryString.append("max(case when PROP_NAME = 'MAIL_PORT_NO' then PROP_VALUE end) AS MAIL_PORT_NO ");
                    queryString.append("from PROJECT_PROPERTIES");

                    rs = DatabaseUtil.getResultSet(queryString);
                    if (rs.next()) {
                        defaultMap.put("smtp_hostname", rs.getString("SMTP_HOST_NAME"));
                        defaultMap.put("smtp_username", rs.getString("SMTP_AUTH_USER"));
                        
                        String encryptedSMTPPassword = rs.getString("SMTP_AUTH_PWD");
                        
                        // Handled Decryption for SMTP password.
                        if(encryptedSMTPPassword != null && encryptedSMTPPassword.trim().length() > 0) {
                            byte[] smtpPasswordBytes = Base64Util.base64ToByteArray(encryptedSMTPPassword);
                            String decyptedSMTPPassword = CommonUtil.blowfishDecryption(smtpPasswordBytes, "BLOWFISH_KEY_PLACEHOLDER");
                            
                            defaultMap.put("smtp_password", decyptedSMTPPassword);
                        } else {
                            defaultMap.put("smtp_password", encryptedSMTPPassword);
                        }
                        
                        defaultMap.put("fromMailId", rs.getString("FROM_EMAILID"));
                        defaultMap.put("port_no", rs.getString("MAIL_PORT_NO"));
                    }

                    DatabaseUtil.closeResultSet(rs);
                    // Cleared so the finally block does not close the result set a second time.
                    rs = null;
                } catch (Exception err) {
                    logger11.log(Level.INFO, "Problem in Default Email Config Values..");
                    logger11.log(Level.INFO, "Exception", err);
                    // Rethrowing ends the whole try, so the outer catch logs it and the request
                    // forwards to "default" without sending and without an errormsg.
                    throw err;
                } finally {
                    if (rs != null) DatabaseUtil.closeResultSet(rs);
                }

                // Each default is normalised through getNullCheckedValue: a missing host, user or
                // password becomes "" and a missing port becomes "25". These values overwrite
                // whatever the form held, including fields the user did fill in.
                String defaultValue = "";
                defaultValue = (String) defaultMap.get("smtp_hostname");
                mailServerName = ((CommonReportUtil.getNullCheckedValue(defaultValue) == null)
                        ? ""
                        : defaultValue);
                emailConfigForm.setMailServerName(mailServerName);

                defaultValue = (String) defaultMap.get("smtp_username");
                mailUserName = ((CommonReportUtil.getNullCheckedValue(defaultValue) == null)
                        ? ""
                        : defaultValue);
                emailConfigForm.setMailUserName(mailUserName);

                defaultValue = (String) defaultMap.get("smtp_password");
                mailPassword = ((CommonReportUtil.getNullCheckedValue(defaultValue) == null)
                        ? ""
                        : defaultValue);
                emailConfigForm.setMailPassword(mailPassword);

                defaultValue = (String) defaultMap.get("fromMailId");
                // The sender is only written into the form, not into fromMailId; the send branch
                // reads it back from the form.
                emailConfigForm
                        .setFromEmailId(((CommonReportUtil.getNullCheckedValue(defaultValue) == null)
                                ? ""
                                : defaultValue));

                defaultValue = (String) defaultMap.get("port_no");
                mailPort = ((CommonReportUtil.getNullCheckedValue(defaultValue) == null)
                        ? "25"
                        : defaultValue);
                emailConfigForm.setMailPort(mailPort);
            }
            // From here mailServerName is null when blank, and hostAvailable is set only when a
            // host is known.
            mailServerName = CommonReportUtil.getNullCheckedValue(mailServerName);

            if (mailServerName != null) {
                emailConfigForm.setMailServerName(mailServerName);
                logger11.log(Level.INFO, "SMTP Server Name/IpAddress : " + mailServerName);
                request.setAttribute("hostAvailable", "true");
            }

            String buttonClicked = emailConfigForm.getSubmitButton();

            if (CommonReportUtil.getNullCheckedValue(buttonClicked) == null) {
                actionMapping.findForward("default");
            }
            // The button value is compared ignoring case; a value that is neither "send" nor
            // "close", null included, skips both branches and reaches the final forward.
            if ("send".equalsIgnoreCase(buttonClicked)) {

                String toId = emailConfigForm.getToEmailId();
                // Each validation failure returns at once with an errormsg, before the file is
                // looked at.
                if (CommonReportUtil.getNullCheckedValue(toId) == null) {
                    request.setAttribute("errormsg", "Email id should not be empty!!!");
                    return actionMapping.findForward("default");
                } else if (!SendReportUtil.emailValidate(toId)) {
                    request.setAttribute("errormsg", "Proper Email-id required.");
                    return actionMapping.findForward("default");
                }

                String fromId = emailConfigForm.getFromEmailId();
                String subject = emailConfigForm.getSubject();

                String msg = (request.getParameter("message"));
                request.setAttribute("mailContent", msg);
                String exportedFileName = fileName + "." + exportType;

                // File.length() returns 0 when the file does not exist, so a missing file passes
                // the size check below.
                File file = new File(exportedFileName);
                long lengthInBytes = file.length();
                double length_in_mb = 0.0;
                // Bytes are converted to megabytes for comparison with ATTACHMENT_FILE_SIZE, which
                // is in MB; for example 3,145,728 bytes gives 3.0.
                length_in_mb = lengthInBytes / (1024.0 * 1024.0);

                if (length_in_mb > SendMailAuthenticationUtil.ATTACHMENT_FILE_SIZE) {
                    request.setAttribute("errormsg", "File size exceeded. Actual size : "
                            + length_in_mb + "(MB), Maximum size : "
                            + SendMailAuthenticationUtil.ATTACHMENT_FILE_SIZE + "(MB)");
                    return actionMapping.findForward("default");
                }
                
                boolean authEnabled = false;
                boolean authRequired = false;
                
                // Authentication is switched on only for a user name that is non-blank and not the
                // literal text "null"; both flags are always set together.
                if(mailUserName != null && !"null".equalsIgnoreCase(mailUserName)
                        && mailUserName.trim().length() > 0) {
                    authEnabled = true;
                    authRequired = true;
                }

                // A blank port falls back to 25. A non-numeric port makes parseInt throw, which
                // the outer catch only logs, so no errormsg is shown.
                SendMailConfig mailConfig = new SendMailConfig(mailServerName, mailUserName, mailPassword,
                        Integer.parseInt((CommonReportUtil.getNullCheckedValue(mailPort) == null)
                                ? "25"
                                : mailPort.trim()), authEnabled, authRequired);
                
                boolean status = SendReportUtil.sendExportedReport(request, mailConfig, fileName, exportType,
                        fromId, subject, msg, toId);
                

                // A failed send returns here, before any audit or history record is written.
                if (!status) {
                    request.setAttribute("errormsg", "Problem in mail sending!!!");
                    return actionMapping.findForward("default");
                }
                request.setAttribute("sent", "sent");
                
                if(layerView)
                {
                    request.setAttribute("layerViewClose", "true");
                }
                String userName = (String) request.getSession().getAttribute("LOGIN_ID");
                
                StringBuffer sbFrom = new StringBuffer(userName); 
                // A snapshot XML of the report is stored with the audit row.
                String snapShopXml=CommonReportUtil.getReportSnapShotXML(request,"1","sendMail",reportId,1);
                String toMedId=toId;
                String host=mailServerName;             
                long reportSize=lengthInBytes;
                String reportName=exportedFileName; 
                String mailMessage = msg;
                String sub = subject;
                Connection conn = null;
                // The audit insert uses its own connection, and its failures are only logged: the
                // "sent" attribute is already set and the response is not affected.
                try{
                    conn = ConnectionUtil.getConnection();
                    String sentBy = (String) request.getSession().getAttribute("LOGIN_ID");
                    if(sentBy==null)
                        sentBy="";                   
                    // The size is shown in MB only when above 1 MB. For example 1,572,864 bytes
                    // gives "1.50 MB", 524,288 bytes gives "512.00 KB", and exactly 1,048,576
                    // bytes gives "1024.00 KB" because the test is strict.
                    double kbsize = (double)reportSize/(1024); //converting to kb's
                    double mbsize = (double)reportSize/(1024*1024);//converting to mb's
                    DecimalFormat dc = new DecimalFormat("#0.00");
                    String actualReportSize="";
                    if(mbsize>1){
                        actualReportSize = dc.format(mbsize)+" MB";
                    }else{
                        actualReportSize = dc.format(kbsize)+" KB";
                    }
                    
                    StringBuilder query = new StringBuilder();
                    query.append("insert into SEND_REPORT_AUDIT_DTL(");
                    query.append("EMAIL_FROM, EMAIL_TO, EMAIL_SENT_BY, ");
                    query.append("EMAIL_REPORT_NAME, EMAIL_REPORT_SIZE, EMAIL_SMTP_ADDRESS, ");
                    query.append("EMAIL_SUBJECT, EMAIL_MESSAGE, EMAIL_SENT_DATE, EMAIL_STATUS, ");
                    // The eleven placeholders match the eleven columns in order. The status is the
                    // constant "Sent Successfully" because this code is only reached after a
                    // successful send.
                    query.append("EMAIL_SNAP_SHOT)values (?,?,?,?,?,?,?,?,?,?,?)");
                    // missing values are stored as the text "null"
                    PreparedStatement pstmt = conn.prepareStatement(query.toString());
                    pstmt.setString(1, String.valueOf(fromId));
                    pstmt.setString(2, toMedId);
                    pstmt.setString(3, sentBy);
                    pstmt.setString(4, reportName);
                    pstmt.setString(5, actualReportSize);
                    pstmt.setString(6, String.valueOf(host));
                    pstmt.setString(7, String.valueOf(sub));
                    pstmt.setString(8, String.valueOf(mailMessage));
                    pstmt.setTimestamp(9, new java.sql.Timestamp(System.currentTimeMillis()));
                    pstmt.setString(10, "Sent Successfully");
                    pstmt.setString(11, String.valueOf(snapShopXml));
                    pstmt.executeUpdate();
                    pstmt.close();
                }catch(Exception ex){
                    logger11.log(Level.INFO, "Exception", ex);
                }finally{
                    if(conn != null){
                        try{
                            conn.close();
                        } catch(Exception err){
                            logger11.log(Level.INFO, "Exception", err);
                        }
                    }
                }
                // reportId must be an integer. A null or non-numeric value throws after the audit
                // row is already written, so the history update is skipped and the error is only
                // logged.
                int rptId = Integer.parseInt(reportId);
                SendScheduledEMail.updateSendingHistort(toMedId,mailMessage,sbFrom,rptId,'M');

            } else if ("close".equalsIgnoreCase(buttonClicked)) {

                // Close removes the exported files for this base name, and in layer view it tells
                // the page to close the layer as well.
                SendReportUtil.deleteProcessedFiles(fileName);

                if(layerView)
                {
                    request.setAttribute("layerViewClose", "true");
                }

            }

        } catch (Exception ex) {
            // Any failure in the steps above ends here with only a log entry, and the page is
            // still shown through the "default" forward.
            logger11.log(Level.INFO, "Exception", ex);
        }

        return actionMapping.findForward("default");
    }

}
