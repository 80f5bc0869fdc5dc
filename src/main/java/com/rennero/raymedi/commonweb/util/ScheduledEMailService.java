/*
 * Sends scheduled report mails. It reads the sender, copy lists, subject, status and body template
 * from the hq_email_config table, and takes the recipients' addresses and names from the employee
 * master. It then hands one personalised body per address to
 * SendScheduledEMail.reportWiseEMailSend. The two static fields carry state between calls:
 * fetchEMailId fills reportName and mapIDtoContent, and sendEMailProcess reads them right after
 * that call and then resets them. Both of these methods are static synchronized, so they share the
 * class lock and one run cannot overwrite another's report name or bodies partway through. The
 * clearEMAILJobDetails overloads unschedule mail job triggers, scoped by tenant when multi-tenancy
 * is on.
 */
package com.rennero.raymedi.commonweb.util;

import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.CommonSchedulerUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.SendMailConfig;
import com.rennero.raymedi.common.util.SetupConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

public class ScheduledEMailService {
    public static Logger logger = Logger.getLogger("ScheduledEMailService.class");
    /**
     * Maps each recipient address to its personalised body. It is set only when fetchEMailId finds
     * at least one employee row, and it is set back to null after each send.
     */
    public static HashMap mapIDtoContent = null;
    /**
     * Short report name. fetchEMailId fills it, and sendEMailProcess puts it into the subject and
     * then empties it.
     */
    public static StringBuffer reportName = new StringBuffer(50);

    /**
     * Returns HEC_VALUE of the first row whose HEC_PROP matches prop. It returns null when there
     * is no such row or the query fails, and the failure is only logged. The connection is not
     * closed here.
     */
    public static String getHQEMAILProp(Connection connection,String prop) {
        ResultSet rs = null;
        String value = null;
        try {
            // single quotes are doubled so the property name stays a literal
            rs = DatabaseUtil.getResultSet(connection," SELECT HEC_VALUE FROM hq_email_config where HEC_PROP='"+String.valueOf(prop).replace("'", "''")+"'");
            if (rs.next()) {
                value = rs.getString("HEC_VALUE");
                return value;
            }
            return null;
        } catch (Throwable t) {
            logger.log(Level.INFO, "Exception", t);
            return null;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Throwable e) {
                    logger.log(Level.INFO, "Exception", e);
                }
            }
        }
    }

    public static void clearEMAILJobDetails(String specificJobName, String tenantId) throws Exception {
        String jobNamePattern = null;
        // With multi-tenancy on and a tenant given, the prefix becomes "#tenant#job", so tenant
        // "t1" and job "EMAIL" give "#t1#EMAIL". Otherwise the bare job name is the prefix.
        if (SetupConfig.IS_MULTI_TENANT_ENABLED && !tenantId.equals("")) {
            jobNamePattern = "#" + tenantId + "#" + specificJobName;
        }

        if (jobNamePattern == null) {
            jobNamePattern = specificJobName;
        }
        // Every trigger in the DEFAULT group whose name starts with this prefix is unscheduled.
        CommonSchedulerUtil.unScheduleTriggerStartsWith(jobNamePattern,
                "DEFAULT");
    }

    /**
     * With no tenant, the prefix is always the bare EMAIL.
     */
    public static void clearEMAILJobDetails() throws Exception {
        clearEMAILJobDetails("EMAIL", "");
    }

    public static void clearEMAILJobDetails(String tenantId) throws Exception {
        clearEMAILJobDetails("EMAIL", tenantId);
    }

    /**
     * Convenience form with no report name, grouping type -1 and no group name.
     */
    public static void sendEMailProcess(SendMailConfig sendMailConfig, Connection connection,
            int inputID, char emailTo, String userID, String reportID,
            StringBuffer xlsSourcePath, StringBuffer pdfSourcePath, StringBuffer htmlSourcePath, StringBuffer SourcePath,
            StringBuffer xlsxSourcePath, StringBuffer csvSourcePath) {
        sendEMailProcess(sendMailConfig,connection, inputID, emailTo, userID, reportID, xlsSourcePath, pdfSourcePath,
                htmlSourcePath, SourcePath, xlsxSourcePath,csvSourcePath, null, -1,null);
    }

    /**
     * Logs every exception at INFO instead of throwing it. The reportName parameter is passed on
     * to reportWiseEMailSend, while the subject uses the static ScheduledEMailService.reportName
     * filled by fetchEMailId.
     */
    public static synchronized void sendEMailProcess(SendMailConfig sendMailConfig, Connection connection, int inputID,
                                        char emailTo, String userID, String reportID, StringBuffer xlsSourcePath, StringBuffer pdfSourcePath, StringBuffer htmlSourcePath, StringBuffer SourcePath, StringBuffer xlsxSourcePath, StringBuffer csvSourcePath, String reportName, int groupingType, StringBuffer groupName)  {
        ResultSet rs = null;
        StringBuffer headermailId = new StringBuffer(500);
        StringBuffer headercc_address = new StringBuffer(500);
        StringBuffer headerbcc_address = new StringBuffer(500);
        StringBuffer headermail_subject = new StringBuffer(75);
        StringBuffer headerStatus = new StringBuffer(10);
        String emailContent = null;
        String prefix = "";

        // In the web reporter with base product DE, the table is read as raymedi..hq_email_config,
        // using the database..table qualified form.
        if (CommonReportUtil.isWebReporter) {
            if ("DE".equalsIgnoreCase(ConnectionUtil.getDBConfigProperty("BaseProduct"))) {
                prefix = "raymedi..";
            }
        }
        String sql = "select HEC_PROP,HEC_VALUE from " + prefix + "hq_email_config";
        try {

            rs = DatabaseUtil.getResultSet(connection,sql);
            if (rs.next()) {
                // Rows with the same property are concatenated, not replaced, and null values are
                // skipped. EMAIL_CONTENT is the exception: the last non-null value wins. So two
                // EMAIL_STATUS rows of ACTIVE yield ACTIVEACTIVE, which fails the status check
                // below.
                do {
                    String headerProp = rs.getString("HEC_PROP");
                    String headerValue = rs.getString("HEC_VALUE");
                    if ((headerValue != null) && "EMAIL_FROM".equalsIgnoreCase(headerProp)) {
                        headermailId.append(headerValue);
                    } else if ((headerValue != null) && "EMAIL_CC".equalsIgnoreCase(headerProp)) {
                        headercc_address.append(headerValue);
                    } else if ((headerValue != null) && "EMAIL_BCC".equalsIgnoreCase(headerProp)) {
                        headerbcc_address.append(headerValue);
                    } else if ((headerValue != null) && "EMAIL_SUBJECT".equalsIgnoreCase(headerProp)) {
                        headermail_subject.append(headerValue);
                    } else if ((headerValue != null) && "EMAIL_STATUS".equalsIgnoreCase(headerProp)) {
                        headerStatus.append(headerValue);
                    } else if ((headerValue != null) && "EMAIL_CONTENT".equalsIgnoreCase(headerProp)) {
                        emailContent = headerValue;
                    }
                } while (rs.next());
            }
            // rs is nulled after the explicit close so that the finally block does not close it a
            // second time.
            rs.close();
            rs = null;
            // Mail goes out only when the status reads ACTIVE, in any letter case. Any other
            // value, or no status row at all, is just logged.
            if ("ACTIVE".equalsIgnoreCase(headerStatus.toString())) {
                // 'U' and 'R' run the same steps, with userID passed on as the comma-separated
                // employee id list. Any other list type is only logged.
                if (emailTo == 'U') {
                    logger.log(Level.INFO, "Mail ListType: " + emailTo);
                    logger.log(Level.INFO, "User Based EMail process started");
                    if (userID != null) {
                        // fetchEMailId must run first, because it fills the static reportName and
                        // mapIDtoContent that the subject and the send below read.
                        ArrayList mailId = fetchEMailId(connection, userID, emailContent, inputID);
                        if (mailId != null) {
                            logger.log(Level.INFO, "E-Mail Recipient: " + mailId);
                            // The report name is appended in brackets, so subject "Daily Report"
                            // and report "Sales" give "Daily Report[Sales]".
                            headermail_subject.append("[");
                            headermail_subject.append(ScheduledEMailService.reportName);
                            headermail_subject.append("]");
                            logger.log(Level.INFO, "EMail Subject :" + headermail_subject);
                            SendScheduledEMail.reportWiseEMailSend(sendMailConfig,mailId, mapIDtoContent, headermail_subject, headermailId, headercc_address, headerbcc_address, xlsSourcePath, pdfSourcePath, htmlSourcePath, SourcePath, inputID, xlsxSourcePath, csvSourcePath, reportID,connection,reportName,groupingType,groupName);
                            // Reset so that the next run cannot reuse these bodies or this report
                            // name.
                            mapIDtoContent = null;
                            ScheduledEMailService.reportName.delete(0, ScheduledEMailService.reportName.length());
                        } else {
                            logger.log(Level.INFO, "User Based E-Mail Id is null");
                        }
                    } else {
                        logger.log(Level.INFO, " mailList is Empty");
                    }
                } else if (emailTo == 'R') {
                    logger.log(Level.INFO, "MailList Type: " + emailTo);
                    logger.log(Level.INFO, "Role Based EMail process started");
                    if (userID != null) {
                        ArrayList mailId = fetchEMailId(connection, userID, emailContent, inputID);
                        if (mailId != null) {
                            logger.log(Level.INFO, "E-Mail Recipient: " + mailId);
                            headermail_subject.append("[");
                            headermail_subject.append(ScheduledEMailService.reportName);
                            headermail_subject.append("]");
                            logger.log(Level.INFO, "EMail Subject :" + headermail_subject);
                            SendScheduledEMail.reportWiseEMailSend(sendMailConfig,mailId, mapIDtoContent, headermail_subject, headermailId, headercc_address, headerbcc_address, xlsSourcePath, pdfSourcePath, htmlSourcePath, SourcePath, inputID, xlsxSourcePath, csvSourcePath, reportID,connection,reportName,groupingType,groupName);
                            mapIDtoContent = null;
                            ScheduledEMailService.reportName.delete(0, ScheduledEMailService.reportName.length());
                        } else {
                            logger.log(Level.INFO, "Role Based E-Mail Id is null");
                        }
                    } else {
                        logger.log(Level.INFO, " mailList is Empty");
                    }
                } else {
                    logger.log(Level.INFO, emailTo + " type is under process");
                }
            } else {
                logger.log(Level.INFO, "E-Mail Status :" + headerStatus);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception Reason: " + e.getMessage());
            logger.log(Level.INFO, "Exception", e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception", e);
                }
            }
        }
    }

    /**
     * Looks up the short report name for reportId. It then finds the active employees of outlet 1
     * whose ids appear in type_ID and who have an email, and builds one body per address from the
     * content template. Returns the addresses in query order, or null when no employee matches or
     * an error occurs; in that case mapIDtoContent keeps its previous value.
     */
    public static synchronized ArrayList fetchEMailId(Connection connection, String type_ID, String content, int reportId) {
        ArrayList mailId;
        ResultSet rs = null;
        PreparedStatement ps = null;
        StringBuffer reportQuery1 = new StringBuffer(200);
        mailId = null;
        try {
            // The report name is the part after a '>' separator, with the whole name as fallback.
            // For databaseType 1, INSTR with -1 searches from the end, so "A>B>C" gives "C". For
            // databaseType 0, INSTR finds the first '>', so "A>B>C" gives "B>C". Any other type
            // uses isnull, Substring and charindex.
            if (ConnectionUtil.databaseType == 1) {
                reportQuery1.append("select NVL(SUBSTR(MRB_NAME,(INSTR(MRB_NAME,'>',-1)+1)),MRB_NAME) as REPORT_NAME from med_report_base where MRB_ID=");
            } else if (ConnectionUtil.databaseType == 0) {
                reportQuery1.append("select ifnull(SUBSTR(MRB_NAME,(INSTR(MRB_NAME,'>')+1)),MRB_NAME) as REPORT_NAME from med_report_base where MRB_ID=");
            } else {
                reportQuery1.append("select isnull(Substring(MRB_NAME,(charindex(MRB_NAME,'>')+1),len(mrb_name)),MRB_NAME) as REPORT_NAME from med_report_base where MRB_ID=");
            }
            // reportId is an int, so appending it directly only adds digits to the query.
            reportQuery1.append(reportId);
            // Cleared before the lookup. If no report row exists, it stays empty.
            ScheduledEMailService.reportName.setLength(0);
            rs = DatabaseUtil.getResultSet(connection,reportQuery1.toString());
            if (rs.next()) {
                ScheduledEMailService.reportName.append(rs.getString("REPORT_NAME"));
            } else {
                ScheduledEMailService.reportName = ScheduledEMailService.reportName;
            }
            rs.close();
            rs = null;
            reportQuery1.delete(0, reportQuery1.length());

            HashMap idMap = new HashMap();
            reportQuery1.append("select REM_EMAIL,REM_FULLNAME from RSM_EMPLOYEE_MASTER where retail_outlet_id=1 ");
            reportQuery1.append("and ( REM_ACTIVE='A' or REM_ACTIVE = 'ACTIVE' ) and REM_EMAIL is not null and REM_EMP_ID in(");
            // Each id is trimmed and one pair of surrounding single quotes is removed, with
            // doubled quotes undone; the id is then bound as a parameter, and empty ids are
            // dropped. For example, "'E1', E2,''" yields the values E1 and E2 and the clause
            // in(?,?).
            String[] empIds = type_ID.split(",");
            ArrayList idValues = new ArrayList();
            for (int i = 0; i < empIds.length; i++) {
                String id = empIds[i].trim();
                if (id.length() > 1 && id.startsWith("'") && id.endsWith("'")) {
                    id = id.substring(1, id.length() - 1).replace("''", "'");
                }
                if (id.length() > 0) {
                    reportQuery1.append(idValues.isEmpty() ? "?" : ",?");
                    idValues.add(id);
                }
            }
            reportQuery1.append(")");
            ps = connection.prepareStatement(reportQuery1.toString());
            for (int i = 0; i < idValues.size(); i++) {
                ps.setString(i + 1, (String) idValues.get(i));
            }
            rs = ps.executeQuery();
            if (rs.next()) {
                // A duplicate address appears twice in the list but only once in the map, holding
                // the body built for the later row.
                mailId = new ArrayList();
                do {
                    String key = rs.getString("REM_EMAIL");
                    mailId.add(key);
                    String fullName = rs.getString("REM_FULLNAME");
                    // quoteReplacement keeps any $ or \ in a name literal when used as a
                    // replaceAll replacement.
                    fullName = fullName == null ? "" : Matcher.quoteReplacement(fullName);
                    String toContent = null;
                    // A null template gives an empty body. EMPLOYEE NAME and USER NAME both become
                    // the full name, and REPORT NAME becomes the report name. Any other {{...}}
                    // placeholder is then replaced by one space, with the reluctant .*? stopping
                    // at the first closing braces. For example, "Hi {{USER NAME}}, {{DATE}}" for
                    // "Ops Team" gives "Hi Ops Team,  ".
                    toContent = (content == null ? "" : content).replaceAll("\\{\\{EMPLOYEE NAME\\}\\}", fullName);
                    toContent = toContent.replaceAll("\\{\\{USER NAME\\}\\}", fullName);
                    toContent = toContent.replaceAll("\\{\\{REPORT NAME\\}\\}", Matcher.quoteReplacement(ScheduledEMailService.reportName.toString()));
                    toContent = toContent.replaceAll("\\{\\{.*?\\}\\}", " ");
                    idMap.put(key, toContent);
                } while (rs.next());
                mapIDtoContent = idMap;
            } else {
                logger.log(Level.INFO, "mailList is not defined: ");
            }
            rs.close();
            rs = null;
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception Reason: " + e.getMessage());
            logger.log(Level.INFO, "Exception", e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception", e);
                }
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception", e);
                }
            }
        }
        return mailId;
    }
}
