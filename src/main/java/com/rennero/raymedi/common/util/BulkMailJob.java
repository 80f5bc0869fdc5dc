/*
 * Sends queued bulk mail in batches as a Quartz job that reschedules itself after each run.
 * execute takes one connection, or one per active tenant when multi-tenancy is on, and runs
 * mailerAction on each. mailerAction moves scheduled mails that are due into the sending state,
 * walks pending recipients ordered by mail id, sends one message per recipient row with that
 * mail's attachments, and records each result. updateBMProcDT closes a mail header once no
 * recipients are pending. mailerAction always ends by calling startJob, which unschedules the
 * trigger, re-reads batch size and gap, and schedules one later run when the job is not
 * registered.
 */
package com.rennero.raymedi.common.util;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;

public class BulkMailJob implements Job {

    private static Logger logger = Logger.getLogger("BulkMailJob.class");

    /**
     * Shared by every instance, so only one mailerAction batch runs at a time in this class
     * loader, across tenants and overlapping triggers.
     */
    private static Object lock = new Object();

    /**
     * Passed to getResultSet with the pending-recipient query; it stays 0 until startJob first
     * copies SMTP_MAILS_PER_BULK into it.
     */
    private static int mailsPerBulk;

    /**
     * Delay in seconds before the next run, copied from SMTP_TIME_GAP_MAILS by startJob.
     */
    private static long timeGapSeconds;

    /**
     * Job and trigger names, both in group DEFAULT, used to find, create and unschedule this job.
     */
    private static String jobName = "BulkMail_Job";

    private static String triggerName = "SendMailTrigger";

    public void execute(JobExecutionContext context) throws JobExecutionException {

        try {
            logger.log(Level.INFO, "\t\t######################################\t\t");
            logger.log(Level.INFO, " \t\t" + triggerName + " is being executed.\t\t");
            logger.log(Level.INFO, "\t\t######################################\t\t");

            if (SetupConfig.IS_MULTI_TENANT_ENABLED) {
                ArrayList list = MultiTenantUtil.getActiveTenant();
                logger.log(Level.SEVERE, "Tenant list size : " + list.size());
                // Each tenant has its own connection and its own try, so a failure for one tenant
                // is logged and the loop moves on to the next.
                for (int cnt = 0; cnt < list.size(); cnt++) {
                    String customerId = (String) list.get(cnt);
                    Connection con = null;
                    try {
                        logger.log(Level.SEVERE, "Mail sent to tenants Customer : " + customerId);
                        con = ConnectionUtil.getMultiTenantConnection(customerId);

                        long startTime = System.currentTimeMillis();
                        mailerAction(con);
                        long endTime = System.currentTimeMillis();
                        logger.log(Level.SEVERE,
                                ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> time taken to complete : " + customerId
                                        + " : Start Time : " + startTime + " : End Time : " + endTime);

                    } catch (Exception e) {
                        logger.log(Level.INFO, "Exception", e);
                    } finally {
                        // The connection is closed in finally whether mailerAction succeeded or
                        // threw.
                        if (con != null) {
                            DatabaseUtil.closeConnection(con);
                        }
                    }
                }
            } else {
                Connection con = null;
                try {

                    // Single-tenant case: one connection serves the whole run and is closed the
                    // same way.
                    con = ConnectionUtil.getConnection();
                    mailerAction(con);
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception", e);
                } finally {
                    if (con != null) {
                        DatabaseUtil.closeConnection(con);
                    }
                }

            }

        } catch (Exception e) {
            logger.log(Level.INFO, "Exception", e);
        }

    }

    // Sends the pending bulk mails of one batch and then reschedules the job.
    public void mailerAction(Connection con) throws Exception {
        synchronized (lock) {
            try {
                // Mail settings are read once per batch from this connection's database.
                SendMailConfig config = CommonUtil.getTrueStoreSendMailConfig(con);
                try {
                    // Headers in SH whose scheduled time has passed become SD and join this batch.
                    // If this update fails it is logged, and the batch still runs on what is
                    // already SD.
                    DatabaseUtil.executeUpdate(con,
                            "Update bulk_mail_hdr set BMH_STATUS='SD'  where BMH_STATUS='SH' AND BMH_SCHEDULED_TIME<=now()");
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception", e);
                }

                String last = null;
                String sqlExec = " SELECT BMH_MAIL_ID, BMH_FROM_ADDRESS, BMH_SUBJECT, "
                        + "BMT_ADDRESS, BMH_CONTENT,  BMH_PROC_END_DT, BMH_TIME_OF_CREATION FROM bulk_mail_hdr A " + " INNER JOIN "
                        + " bulk_mail_toaddr B " + " on ( BMH_MAIL_ID= BMT_MAIL_ID_FK"
                        + " and BMH_STATUS='SD' and BMT_STATUS='P'  ) " + " ORDER BY  BMH_MAIL_ID,BMH_PROC_END_DT, BMH_TIME_OF_CREATION ";

                // Reads only SD headers joined with recipients still in P, ordered by mail id so
                // that all rows of one mail arrive together.
                ResultSet rsAll = DatabaseUtil.getResultSet(con, sqlExec, mailsPerBulk);

                while (rsAll.next()) {
                    String bmhMailId = rsAll.getString("BMH_MAIL_ID");
                    // A new mail id closes the previous mail if none of its recipients are
                    // pending, and stamps the new mail's start time only if it is still empty.
                    // Example: rows 7a, 7b, 8c. At 7a last is null, so updateBMProcDT does nothing
                    // and mail 7 starts. 7b skips this block. At 8c mail 7 is checked and mail 8
                    // starts.
                    if (last == null || !bmhMailId.equals(last)) {
                        try {
                            updateBMProcDT(con, last);
                            logger.log(Level.INFO, ">>>>>>>>>  started mail id " + bmhMailId);
                            String qry = "UPDATE bulk_mail_hdr SET " + "   BMH_PROC_START_DT=now() WHERE BMH_MAIL_ID =" + bmhMailId
                                    + " and BMH_PROC_START_DT is null ";

                            DatabaseUtil.executeQuery(con, qry);
                        } catch (Exception e) {
                            logger.log(Level.INFO, "Exception", e);
                        }
                    }

                    String bmhFrom = rsAll.getString("BMH_FROM_ADDRESS");
                    String bmhSubject = rsAll.getString("BMH_SUBJECT");
                    String[] bmtAddress = new String[1];
                    bmtAddress[0] = rsAll.getString("BMT_ADDRESS");
                    String bmhContent = rsAll.getString("BMH_CONTENT");
                    ArrayList filePath = new ArrayList();

                    // Attachments are fetched again for every recipient row of the same mail.
                    ResultSet attachRes = DatabaseUtil.getResultSet(con,
                            "SELECT BMA_ATTACHMENT_PATH FROM bulk_mail_attachments  WHERE BMA_MAIL_ID= " + bmhMailId + " ");
                    while (attachRes.next()) {
                        filePath.add(attachRes.getString(1));
                    }

                    String[] attachements = new String[filePath.size()];
                    for (int i = 0; i < filePath.size(); i++) {
                        // Stored paths are taken as relative to the bin folder under the
                        // catalina.home system property.
                        attachements[i] = System.getProperty("catalina.home") + File.separator + "bin" + File.separator
                                + (String) filePath.get(i);
                    }
                    attachRes.close();
                    try {
                        SendMailAuthenticationUtil.postMail(config, bmtAddress, null, null, bmhFrom, bmhSubject, bmhContent, attachements,
                                null);
                        // Success marks only this recipient C; a failure below marks it F. Either
                        // way it leaves the P set the query reads, so later runs do not pick it up
                        // again.
                        DatabaseUtil.executeQuery(con,
                                "update bulk_mail_toaddr set bmt_status='C' where BMT_MAIL_ID_FK =" + bmhMailId + " AND BMT_ADDRESS = '"
                                        + escapeSql(bmtAddress[0]) + "'");
                    } catch (Exception e) {
                        try {
                            DatabaseUtil.executeQuery(con,
                                    "update bulk_mail_toaddr set bmt_status='F' where BMT_MAIL_ID_FK =" + bmhMailId
                                            + " AND BMT_ADDRESS = '" + escapeSql(bmtAddress[0]) + "'");
                        } catch (Exception e2) {
                            logger.log(Level.INFO, "Exception", e2);
                        }
                        logger.log(Level.WARNING, " could not send mails check email config fail email id " + bmhMailId);
                        logger.log(Level.INFO, "Exception", e);
                    }
                    // Remembered so the next row can detect a change of mail id.
                    last = bmhMailId;
                }
                // The loop closes a mail only when the id changes, so the last mail of the batch
                // is checked here. With no rows, last is null and nothing happens.
                updateBMProcDT(con, last);

                rsAll.close();
            } catch (Exception e) {
                throw e;
            } finally {
                try {
                    // Runs in finally so the next run is scheduled even when this batch failed;
                    // the exception is still rethrown to execute.
                    startJob();
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception", e);
                }
            }
        }
    }

    // Doubles single quotes so that a value can be placed inside a quoted SQL literal.
    private static String escapeSql(String value) {
        // For example a'b becomes a''b; null passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Closes a mail once none of its recipients are left in P: the status becomes C and the end
     * time is set only if still empty. Recipients in F do not keep a mail open. A null id does
     * nothing.
     */
    public static void updateBMProcDT(Connection con, String bmhMailId) throws Exception {
        if (bmhMailId != null) {
            int count = 0;
            ResultSet rs = DatabaseUtil.getResultSet(con,
                    "SELECT count('X') FROM bulk_mail_toaddr " + "WHERE BMT_MAIL_ID_FK = " + bmhMailId + " AND BMT_STATUS='P'");
            if (rs.next()) {
                count = rs.getInt(1);
            }
            rs.close();

            if (count == 0) {
                logger.log(Level.INFO, ">>>>>>>>> completed mail id " + bmhMailId);
                DatabaseUtil.executeQuery(con,
                        "UPDATE bulk_mail_hdr SET " + "BMH_STATUS='C',  BMH_PROC_END_DT=now() WHERE BMH_MAIL_ID =" + bmhMailId
                                + " and BMH_PROC_END_DT is null ");
            }
        }
    }

    public static void startJob() {
        Scheduler scheduler = null;
        try {
            scheduler = CommonUtil.getScheduler();

            // Without a scheduler nothing is rescheduled, and the job stops repeating until
            // startJob is called again.
            if (scheduler == null) {
                logger.log(Level.WARNING, " QUARTZ SERVELET NOT INITIATED ");
                return;
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception", e);
            return;
        }
        try {

            // The existing trigger is removed before any new one is added under the same name.
            stopJob();
            // Both settings are re-read on every call, so a change in SendMailAuthenticationUtil
            // applies from the next scheduling.
            mailsPerBulk = SendMailAuthenticationUtil.SMTP_MAILS_PER_BULK;
            timeGapSeconds = SendMailAuthenticationUtil.SMTP_TIME_GAP_MAILS;
            //Reset JOB Start Time
            JobDetail iJobDetail = scheduler.getJobDetail(new JobKey(jobName, "DEFAULT"));
            String existingKey = "";
            if (iJobDetail != null) {
                existingKey = iJobDetail.getKey().toString();
                logger.log(Level.SEVERE, existingKey + " Already exists ");

            }

            // JobKey prints as group.name, so the comparison is with DEFAULT.BulkMail_Job. When
            // that job is still registered, nothing new is scheduled here.
            if (!existingKey.equals("DEFAULT." + jobName)) {
                logger.log(Level.SEVERE, "Creating  " + jobName);

                JobDetail jobDetail = CommonSchedulerUtil.createJobDetail(jobName, "DEFAULT", BulkMailJob.class);

                long currentTime = System.currentTimeMillis();
                // The trigger fires once after the gap: a gap of 30 seconds puts it 30000 ms after
                // now.
                long triggerAfter = currentTime + (timeGapSeconds * 1000);
                Date nextDate = new Date(triggerAfter);

                scheduler.scheduleJob(jobDetail, CommonSchedulerUtil.createSimpleTrigger(triggerName, "DEFAULT", nextDate));

            }

        } catch (Exception e) {
            logger.log(Level.INFO, "Exception", e);
        }
    }

    public static void stopJob() {
        CommonSchedulerUtil.unScheduleTrigger(triggerName, CommonSchedulerUtil.DEFAULT_GROUP);
    }

    /**
     * startJob already calls stopJob itself, so the trigger is unscheduled again before the new
     * one is added.
     */
    public static void restartJob() {
        try {
            stopJob();
            startJob();

        } catch (Exception e) {
            logger.log(Level.INFO, "Exception", e);
        }
    }

}
