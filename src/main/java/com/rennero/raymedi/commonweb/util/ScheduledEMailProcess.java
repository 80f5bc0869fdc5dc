/*
 * Schedules and runs e-mailed reports through Quartz. startJob and the static startJob read
 * MED_REPORT_SCHEDULE rows, turn each into a cron expression and register a job of this same class
 * named "[#source#]EMAIL_<reportId>_ScheduleJob". When such a job fires, Quartz calls execute,
 * which parses the report id and source back out of that name, loads the schedule row, template
 * message and SMTP properties, and hands them to ScheduledEMailService.sendEMailProcess under a
 * class-wide lock. Jobs are built only while the EMAIL_STATUS property is Active; otherwise
 * startJobCreate removes them. The job and trigger name format is shared by the create, parse and
 * stop code, so all of them must change together.
 */
package com.rennero.raymedi.commonweb.util;

import com.rennero.raymedi.common.api.SMSJobsInterface;
import com.rennero.raymedi.common.util.Base64Util;
import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.CommonSchedulerUtil;
import com.rennero.raymedi.common.util.CommonUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.MultiTenantUtil;
import com.rennero.raymedi.common.util.SendMailConfig;
import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.raymedi.common.util.TenantInfo;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;

/**
 * Serves both as the application's job start/stop contract (the overridden startJob and stopJob)
 * and as the Quartz Job class that each registered e-mail job runs.
 */
public class ScheduledEMailProcess implements SMSJobsInterface, Job {

    private static Logger logger = Logger.getLogger("ScheduledEMailProcess.class");
    /**
     * Static so that every instance shares it: Quartz's default job factory makes a new instance
     * for each firing, so a lock held per instance would not serialize the sends.
     */
    private final static Object lock = new Object();
    
    /**
     * Runs one scheduled report mail. Every failure is caught and logged rather than rethrown,
     * including a missing schedule row, a non-numeric report id or a bad port value, so Quartz
     * always sees a normal completion.
     */
    public void execute(JobExecutionContext jex) throws JobExecutionException {
        Connection con = null;
        ResultSet rs = null;

        try {
            JobDetail jd = jex.getJobDetail();
            // A name looks like EMAIL_42_ScheduleJob or #t1#EMAIL_42_ScheduleJob. In either case
            // the text between the first and last underscore is 42, which the next statement
            // parses, and t1 is the text between the '#' marks.
            String jobKey = jd.getKey().getName();
            // report id sits between the first and last underscore of the job name
            int reportId = Integer.parseInt(jobKey.substring(jobKey.indexOf('_') + 1, jobKey.lastIndexOf('_')));
            // Stays null when no schedule row matches the id. The send call indexes it, and the
            // resulting exception is logged by the catch below, so no mail goes out.
            char[] mrs_mail_type = null;
            String mrs_list = null;
            String mrs_exp_as = null;

            //mail_params 
            StringBuffer mrs_perform = new StringBuffer(5);
            // These buffers, not Strings, are what the service receives, and the numbers are only
            // initial capacities. A null column value is appended as the text "null".
            StringBuffer mrs_from_date = new StringBuffer(25);
            StringBuffer mrs_next_date = new StringBuffer(25);
            StringBuffer mrs_from_time = new StringBuffer(10);
            StringBuffer mrs_type = new StringBuffer(10);
            StringBuffer mrs_login_id = new StringBuffer(10);

            String mrs_stop_date = null;
            String mrs_template_id = null;
            // -1 means no repeat. The query maps a null MRS_REPEAT to -1 as well, so the DAILY
            // cron rules treat both cases alike.
            int mrsRepeatGap = -1;
            // The '#'-delimited part of the job name selects the database: a tenant name in
            // multi-tenant mode, or a data source name for the web reporter. With neither flag
            // set, the default connection is used.
            if (SetupConfig.IS_MULTI_TENANT_ENABLED) {
                String tenantId = jobKey.substring(jobKey.indexOf('#') + 1, jobKey.lastIndexOf('#'));
                logger.log(Level.INFO, "tenant: " + tenantId);
                con = ConnectionUtil.getMultiTenantConnection(tenantId);
            } else if (CommonReportUtil.isWebReporter) {
                String dsName = jobKey.substring(jobKey.indexOf('#') + 1, jobKey.lastIndexOf('#'));
                logger.log(Level.INFO, " TRIGGERED FOR WEB REPORTER - DSNAME  : " + dsName);
                con = ConnectionUtil.getConnection(dsName);
            } else {
                con = ConnectionUtil.getConnection();
            }

            logger.log(Level.INFO, "\t\t######################################\t\t");
            logger.log(Level.INFO, " \t\tReport id: " + reportId + " is being executed.");
            logger.log(Level.INFO, "\t\t######################################\t\t");

            // reportId is an int parsed above, so it enters the SQL as a plain number. Only the
            // first matching row is read.
            rs = DatabaseUtil.getResultSet(con, "select MRS_MAIL_TYPE,MRS_MAIL_LIST,MRS_EXPORT_TYPE,"
                    + "MRS_PERFORM,MRS_FROM_DATE,MRS_NEXT_DATE,MRS_FROM_TIME,MRS_TYPE,MRS_LOGIN_ID,MRS_STOP_DATE,"
                    + "IFNULL(MRS_REPEAT,-1) MRS_REPEAT,MRS_TEMPLATE_ID from MED_REPORT_SCHEDULE where MRS_REPORT_ID=" + reportId);

            if (rs.next()) {
                // Only the first character of MRS_MAIL_TYPE is passed on to the send call.
                mrs_mail_type = rs.getString("MRS_MAIL_TYPE").toCharArray();
                mrs_list = rs.getString("MRS_MAIL_LIST");
                mrs_exp_as = rs.getString("MRS_EXPORT_TYPE");
                mrs_perform.append(rs.getString("MRS_PERFORM"));
                mrs_from_date.append(rs.getString("MRS_FROM_DATE"));
                mrs_next_date.append(rs.getString("MRS_NEXT_DATE"));
                mrs_from_time.append(rs.getString("MRS_FROM_TIME"));
                mrs_type.append(rs.getString("MRS_TYPE"));
                mrs_login_id.append(rs.getString("MRS_LOGIN_ID"));
                mrs_stop_date = rs.getString("MRS_STOP_DATE");
                mrsRepeatGap = rs.getInt("MRS_REPEAT");
                mrs_template_id = rs.getString("MRS_TEMPLATE_ID");
            }

            // An export type of xls in any letter case is replaced by xlsx before the send.
            if ("xls".equalsIgnoreCase(mrs_exp_as)) {
                mrs_exp_as = "xlsx";
                logger.log(Level.INFO, "changed the type from xls to xlsx");
            }
            rs.close();
            rs = null;

            /* Get SMTP Properties */
            String smtp_host_name = "";
            String smtp_auth_user = "";
            String smtp_auth_pwd = "";
            // Port 25 and no authentication stay in force when the matching property row is absent
            // or blank.
            int port = 25;
            boolean requiresAuth = false;
            boolean loginRequired = false;

            // Stays empty when the schedule has no template message. If mrs_template_id is null,
            // the query ends in "=null", which SQL equality never matches, so no row is read.
            StringBuffer tempalteMsg = new StringBuffer();// schedule template
            tempalteMsg.setLength(0);// message from template
            rs = DatabaseUtil.getResultSet(con, "select SST_MESSAGE from sr_schedule_templete where SST_MESSAGE is not null and SST_SCHEDULE_ID=" + mrs_template_id);
            if (rs.next()) {

                tempalteMsg.append(rs.getString(1)); // getting message

            } // end of if
            // For the web reporter on a DE base product, the properties table name is qualified
            // with this prefix, so the SMTP settings are read through that qualifier instead of
            // from the job connection's unqualified table.
            String prefix = "";
            if (CommonReportUtil.isWebReporter && "DE".equalsIgnoreCase(ConnectionUtil.getDBConfigProperty("BaseProduct"))) {
                prefix = "raymedi..";
            }
            rs = DatabaseUtil.getResultSet(con, "select PROP_NAME,PROP_VALUE from " + prefix + "PROJECT_PROPERTIES"
                    + " where PROP_NAME in('SMTP_HOST_NAME','SMTP_AUTH_USER','SMTP_AUTH_PWD','MAIL_PORT_NO')");
            byte[] bew = null;
            // Rows may come in any order, and each is matched by its PROP_NAME. A blank user,
            // password or port value leaves the earlier default untouched.
            if (rs.next()) {
                do {
                    String propname = rs.getString(1);
                    String propvalue = rs.getString(2);
                    if ("SMTP_HOST_NAME".equals(propname)) {
                        smtp_host_name = propvalue;
                    } else if ("SMTP_AUTH_USER".equals(propname)) {
                        if (propvalue != null && propvalue.trim().length() > 0) {
                            smtp_auth_user = propvalue;
                            requiresAuth = true;
                        }
                    } else if ("SMTP_AUTH_PWD".equals(propname)) {
                        if (propvalue != null && propvalue.trim().length() > 0) {
                            // The stored password is Base64 text of encrypted bytes. It is decoded
                            // first and then decrypted with CommonUtil.blowfishDecryption, using
                            // the fixed key argument.
                            bew = Base64Util.base64ToByteArray(propvalue);
                            smtp_auth_pwd = CommonUtil.blowfishDecryption(bew, "email_report");
                        }
                    } else if ("MAIL_PORT_NO".equals(propname)) {
                        if (propvalue != null && propvalue.trim().length() > 0) {
                            // A non-numeric port throws NumberFormatException. That skips the
                            // send, and the outer catch logs it.
                            port = Integer.parseInt(propvalue);
                        }
                    }
                } while (rs.next());
            } // end of if

            // smtp_auth_user is only ever assigned a non-blank value, so loginRequired ends up
            // equal to requiresAuth.
            if (!"".equals(smtp_auth_user)) {
                loginRequired = true;
            }
            SendMailConfig sendMailConfig = new SendMailConfig(smtp_host_name, smtp_auth_user, smtp_auth_pwd, port, requiresAuth, loginRequired);
            rs.close();
            rs = null;
            // Holding the static lock lets only one send run at a time across all instances and
            // threads of this class. The connection is still owned by this method and is closed in
            // the finally block.
            synchronized (lock) {
                ScheduledEMailService.sendEMailProcess(sendMailConfig, con, reportId, mrs_mail_type[0], mrs_list, mrs_exp_as, mrs_perform, mrs_from_date, mrs_next_date, mrs_from_time, mrs_type, mrs_login_id, mrs_stop_date, mrsRepeatGap, tempalteMsg);
            } // end of synchronized
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception", ex);
        } finally {
            // rs is set to null after each normal close, so this closes only a result set still
            // referenced when an exception cut the method short.
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
                logger.log(Level.INFO, "Exception", ex);
            }
            if (con != null) {
                DatabaseUtil.closeConnection(con);
            }
        }
    } // end of execute(JobExecutionContext)

    /**
     * Registers jobs for each configured database: each active tenant, each data source listed for
     * a DE web reporter, the single jdbc/mydb source of any other web reporter, or else the
     * default connection. A connection is opened per source, passed to startJobCreate and closed
     * again. A failure for one tenant or data source is logged, and the loop goes on to the next.
     */
    @Override
    public void startJob() {
        // add multitenant check
        if (SetupConfig.IS_MULTI_TENANT_ENABLED) {
            ArrayList tenantlst = MultiTenantUtil.getActiveTenant();
            logger.log(Level.INFO, " ***********Multitenant Email**** :: " + tenantlst.size());
            for (int n = 0; n < tenantlst.size(); n++) {
                Connection con = null;
                try {
                    String tenantId = (String) tenantlst.get(n);
                    con = ConnectionUtil.getMultiTenantConnection(tenantId);
                    // The tenant's domain name, not the id from the list, becomes the '#' part of
                    // the job names. execute later passes that domain name to
                    // getMultiTenantConnection.
                    TenantInfo tenantinfo = MultiTenantUtil.getTenantInfo(tenantId, null);
                    startJobCreate(con, tenantinfo.tenant_domain_name);
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception", ex);
                } finally {
                    if (con != null) {
                        DatabaseUtil.closeConnection(con);
                    }
                }
            }
        } else {
            if (CommonReportUtil.isWebReporter) {
                if ("DE".equalsIgnoreCase(ConnectionUtil.getDBConfigProperty("BaseProduct"))) {
                    // Each comma-separated entry becomes "jdbc/<entry>". The same string opens the
                    // connection here and is embedded in the job names, where execute reads it
                    // back for getConnection.
                    String dsnames = ConnectionUtil.getDBConfigProperty("additional_db_list");
                    String dsnamelst[] = dsnames.split(",");
                    logger.log(Level.INFO, " ***********additional db list**** :: " + dsnamelst.length);
                    for (int n = 0; n < dsnamelst.length; n++) {
                        Connection con = null;
                        try {
                            String dsname = "jdbc/" + dsnamelst[n];
                            logger.log(Level.INFO, " ***********each dsname**** :: " + dsname);
                            con = ConnectionUtil.getConnection(dsname);
                            startJobCreate(con, dsname);
                        } catch (Exception ex) {
                            logger.log(Level.INFO, "Exception ", ex);
                        } finally {
                            if (con != null) {
                                DatabaseUtil.closeConnection(con);
                            }
                        }
                    }
                } else {
                    Connection con = null;
                    try {
                        con = ConnectionUtil.getConnection("jdbc/mydb");
                        // This is the name execute later passes back to getConnection for these
                        // jobs.
                        startJobCreate(con, "jdbc/mydb");
                    } catch (Exception ex) {
                        logger.log(Level.INFO, "Exception ", ex);
                    } finally {
                        if (con != null) {
                            DatabaseUtil.closeConnection(con);
                        }
                    }
                }
            } else {
                Connection con = null;
                try {
                    con = ConnectionUtil.getConnection();
                    // An empty name gives job names with no '#' part. execute then takes its
                    // default-connection branch, because both mode flags are off here too.
                    startJobCreate(con, "");
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception", ex);
                } finally {
                    if (con != null) {
                        DatabaseUtil.closeConnection(con);
                    }
                }
            }
        }
    }

    /**
     * When EMAIL_STATUS is Active, creates one Quartz job per complete schedule row on con and
     * skips names that already exist. Any other status, including null from a failed lookup,
     * removes this source's jobs through stopJobCreate instead. tenantName becomes the '#' part of
     * the job names and may be empty.
     */
    public void startJobCreate(Connection con, String tenantName) {
        ResultSet rs = null;
        Calendar cal = Calendar.getInstance();
        String emailStatus = "";
        // In web-reporter mode the status is read through the default connection, not con, so one
        // setting governs every data source.
        if (CommonReportUtil.isWebReporter) {
            emailStatus = getEmailStatus();
        } else {
            emailStatus = ScheduledEMailService.getHQEMAILProp(con, "EMAIL_STATUS");
        }
        logger.log(Level.INFO, "E-Mail Process : " + emailStatus);
        if ("Active".equalsIgnoreCase(emailStatus)) {
            try {
                // The query skips rows missing the time, perform, from date or next date, so the
                // code below can use those values. MRS_PERFORM must still be numeric; otherwise
                // the exception ends the pass in the catch, and later rows are not scheduled.
                rs = DatabaseUtil.getResultSet(con, "select MRS_REPORT_ID,MRS_FROM_TIME,MRS_PERFORM,MRS_TYPE,MRS_FROM_DATE,"
                        + "MRS_NEXT_DATE,ifnull(MRS_REPEAT,-1) MRS_REPEAT  from MED_REPORT_SCHEDULE where MRS_FROM_TIME "
                        + "is not null and MRS_PERFORM is not null and MRS_FROM_DATE is not null and MRS_NEXT_DATE is not null");
                String cron_expr = "";
                if (rs.next()) {
                    do {
                        int reportId = Integer.parseInt(rs.getString("MRS_REPORT_ID"));
                        String fromTime = rs.getString("MRS_FROM_TIME");
                        int perform = Integer.parseInt(rs.getString("MRS_PERFORM"));
                        String reportType = rs.getString("MRS_TYPE");
                        Date from_date = rs.getDate("MRS_FROM_DATE");
                        Date next_date = rs.getDate("MRS_NEXT_DATE");
                        int repeat = rs.getInt("MRS_REPEAT");
                        // cal is reset from each row's from date, because the DAILY and days
                        // branches add days to it and the same Calendar is reused for every row.
                        cal.setTime(from_date);
                        // common key
                        String jobKey = "";
                        if (!tenantName.equals("")) {
                            jobKey = "#" + tenantName + "#";
                        }
                        // This is the format execute parses: "#src#EMAIL_<id>_ScheduleJob", or the
                        // same without the '#' part. The trigger name differs only in its suffix.
                        String CRON_JOB_NAME = jobKey + "EMAIL_" + reportId + "_ScheduleJob";
                        String CRON_TRIGGER_NAME = jobKey + "EMAIL_" + reportId + "_ScheduleTrigger";
                        // An existing job is left as it is, so a changed schedule row takes effect
                        // only after its old job has been removed.
                        if (CommonSchedulerUtil.isJobExists(CRON_JOB_NAME, Scheduler.DEFAULT_GROUP)) {
                            logger.log(Level.SEVERE, CRON_JOB_NAME + " Already exists ");
                            // an existing job is skipped and the pass goes on
                        } else {
                            logger.log(Level.SEVERE, "Creating  " + CRON_JOB_NAME);
                            // Quartz cron fields are seconds, minutes, hours, day of month, month,
                            // day of week and an optional year. Only the DAILY branch uses these
                            // minute and hour defaults.
                            String mm = "0";
                            String hh = "*";
                            int flag = 0;
                            // MRS_FROM_TIME holds "minute hour". With repeat -1 the mail goes at
                            // that time. With repeat 0 to 59 it goes every repeat minutes of every
                            // hour, and the time is ignored. Repeat 60, like any larger value,
                            // fires at minute 0 of every hour. Example: time "30 9", repeat -1 and
                            // perform 1 give "0 30 9 * * ? *".
                            if ("DAILY".equalsIgnoreCase(reportType)) {
                                flag = 1;
                                String time[] = fromTime.trim().split(" ");
                                String ss = "0";
                                if (repeat == -1) {
                                    mm = time[0];// minute
                                    hh = time[1];// hour
                                } else if (repeat >= 0 && repeat < 60) {
                                    mm = "0/" + repeat;
                                } else if (repeat >= 0 && repeat == 60) {
                                    hh = "0/1";
                                }
                                String dd = "*";
                                // For a gap of perform days, the day field starts at from date
                                // plus perform-1 days and steps by perform. From day 10 with
                                // perform 3, cal reaches day 12, giving "12/3", which fires on
                                // days 12, 15, 18 and so on of each month.
                                if (perform > 1) {
                                    cal.add(Calendar.DATE, perform - 1);
                                    dd = cal.get(Calendar.DATE) + "/" + perform;
                                }
                                String mon = "*";
                                String yr = "?";
                                String yr1 = "*";
                                cron_expr = ss + " " + mm + " " + hh + " " + dd + " " + mon + " " + yr + " " + yr1;
                            }
                            // Day of week is perform+1 on Quartz's 1 to 7 scale, where 1 is
                            // Sunday. Example: perform 2 and time "0 8" give "0 0 8 ? * 3 *",
                            // which fires Tuesdays at 08:00.
                            if ("WEEKLY".equalsIgnoreCase(reportType)) {
                                flag = 1;
                                String time[] = fromTime.trim().split(" ");
                                String ss = "0";
                                String mm1 = time[0];// minute
                                String hh1 = time[1];// hour
                                String dd = "?";
                                String mon = "*";
                                String day = perform + 1 + "";
                                String yr = "*";
                                cron_expr = ss + " " + mm1 + " " + hh1 + " " + dd + " " + mon + " " + day + " " + yr;
                            }
                            // perform is the day of month. Any value above 28 becomes "L", the
                            // last day of each month, so 31 still fires in shorter months.
                            if ("MONTH".equalsIgnoreCase(reportType)) {
                                flag = 1;
                                String time[] = fromTime.trim().split(" ");
                                String ss = "0";
                                String mm1 = time[0];// minute
                                String hh1 = time[1];// hour
                                String dd = "";
                                if (perform > 28) {
                                    dd = "L"; // only last day exec in scheduler
                                } else {
                                    dd = perform + "";
                                }
                                String mon = "*";
                                String day = "?";
                                String yr = "*";
                                cron_expr = ss + " " + mm1 + " " + hh1 + " " + dd + " " + mon + " " + day + " " + yr;
                            }
                            // Uses the same day rule as MONTH but fixes the month to next_date's
                            // month. Date.getMonth counts from 0, hence the +1.
                            if ("YEARLY".equalsIgnoreCase(reportType)) {
                                flag = 1;
                                String time[] = fromTime.trim().split(" ");
                                String ss = "0";
                                String mm1 = time[0];// minute
                                String hh1 = time[1];// hour
                                String dd = "";
                                if (perform > 28) {
                                    dd = "L";
                                } else {
                                    dd = perform + "";
                                }
                                String mon = "*";
                                String day = "?";
                                String year = "*";
                                if (next_date != null) {
                                    mon = (next_date.getMonth() + 1) + " ";
                                }
                                cron_expr = ss + " " + mm1 + " " + hh1 + " " + dd + " " + mon + " " + day + " " + year;
                            }
                            // MRS_FROM_TIME is inserted whole as the minute and hour fields. The
                            // day starts at from date plus perform-1 and steps by perform. Month
                            // and year step by 1 from the from date's month and year. Example: day
                            // 5 of month 3, perform 1 and time "15 10" give "0 15 10 5/1 3/1 ?
                            // <year>/1".
                            if ("days".equalsIgnoreCase(reportType)) {
                                flag = 1;
                                if (perform == 1) {
                                    cron_expr = "0" + " " + fromTime + " " + cal.get(Calendar.DATE) + "/" + perform + " " + (cal.get(Calendar.MONTH) + 1) + "/1 ? " + cal.get(Calendar.YEAR) + "/1";
                                } else {
                                    cal.add(Calendar.DATE, perform - 1);
                                    cron_expr = "0" + " " + fromTime + " " + cal.get(Calendar.DATE) + "/" + perform + " " + (cal.get(Calendar.MONTH) + 1) + "/1 ? " + cal.get(Calendar.YEAR) + "/1";
                                }
                            }
                            // Fires on day perform of every month at MRS_FROM_TIME. Unlike MONTH,
                            // there is no "L" mapping and no year field: perform 15 and time "0 6"
                            // give "0 0 6 15 * ?".
                            if ("monthly".equalsIgnoreCase(reportType)) {
                                flag = 1;
                                cron_expr = "0" + " " + fromTime + " " + perform + " " + "*" + " " + "?";
                            }
                            // The year field pins this trigger to next_date's day, month and year,
                            // so it can fire at most once.
                            if ("once".equalsIgnoreCase(reportType)) {
                                // 0 42 12 20 2 ? 2012
                                flag = 1;
                                cal.setTime(next_date);
                                logger.log(Level.INFO, "Date :" + cal.get(Calendar.DATE));
                                logger.log(Level.INFO, "Total time :" + cal.getTime());
                                cron_expr = "0" + " " + fromTime + " " + cal.get(Calendar.DATE) + " " + (cal.get(Calendar.MONTH) + 1) + " ? " + cal.get(Calendar.YEAR);
                            }

                            // flag stays 0 for an unrecognised MRS_TYPE, and then no job is made.
                            // The checks ignore case, but "DAILY"/"days" and "MONTH"/"monthly" are
                            // still distinct types: the first of each pair splits "minute hour",
                            // while the second inserts the time string as it stands.
                            if (flag != 0) {
                                try {
                                    logger.log(Level.INFO, "Cron expression>>>>>>>>>>>>>>>  " + cron_expr);
                                    // The job runs this class, so each firing returns to execute
                                    // with CRON_JOB_NAME as its key. A scheduling error is logged,
                                    // and the loop continues with the next row.
                                    JobDetail job = CommonSchedulerUtil.createJobDetail(CRON_JOB_NAME, Scheduler.DEFAULT_GROUP, ScheduledEMailProcess.class);
                                    CronTrigger trigger = CommonSchedulerUtil.createCronTrigger(CRON_TRIGGER_NAME, Scheduler.DEFAULT_GROUP, cron_expr);
                                    CommonSchedulerUtil.scheduleJob(job, trigger);
                                    logger.log(Level.INFO, "---------- CronTrigger [DBSumm] time :  " + trigger + " created sucessfully ------------");
                                    logger.log(Level.INFO, "---------- CronTrigger : [DBSumm] " + CRON_TRIGGER_NAME + " created sucessfully ------------");
                                } catch (SchedulerException e) {
                                    logger.log(Level.SEVERE, "Exception reason :", e.getMessage());
                                }
                            }
                        }
                    } while (rs.next());
                }
                rs.close();
                rs = null;
            } catch (Exception ex) {
                // Any other exception ends the whole pass; rows after the failing one get no job.
                logger.log(Level.SEVERE, "Exception reason :", ex.getMessage());
                logger.log(Level.INFO, "Exception", ex);
            } finally {
                try {
                    if (rs != null) {
                        rs.close();
                    }
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception", ex);
                }
            }
        } else {
            // Delete old scheduler
            stopJobCreate(tenantName);
        }
    }

    /**
     * Hands removal of this source's e-mail jobs to ScheduledEMailService.clearEMAILJobDetails and
     * only logs failures, so an inactive-status pass in startJobCreate does not throw.
     */
    public void stopJobCreate(String tenantName) {
        try {
            ScheduledEMailService.clearEMAILJobDetails(tenantName);
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception", ex);
        }

    }

    /**
     * Counterpart of startJob: clears the e-mail jobs through the no-argument
     * clearEMAILJobDetails, and logs errors instead of throwing them.
     */
    @Override
    public void stopJob() {
        try {
            ScheduledEMailService.clearEMAILJobDetails();
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception", ex);
        }
    }

    /**
     * Creates the job for one report on con, with the same cron rules and names as startJobCreate,
     * but takes reportId from the argument. Unlike startJobCreate, an inactive status only logs
     * and removes nothing. An existing job name is still skipped, so a changed row applies only
     * once the old job is gone.
     */
    public static void startJob(Connection con, int reportId, String tenantName) {
        ResultSet rs = null;
        Calendar cal = Calendar.getInstance();
        String emailStatus = "";
        if (CommonReportUtil.isWebReporter) {
            emailStatus = getEmailStatus();
        } else {
            emailStatus = ScheduledEMailService.getHQEMAILProp(con, "EMAIL_STATUS");
        }
        logger.log(Level.INFO, "The E-Mail report " + reportId + " is Reschedule/Create ");
        if ("Active".equalsIgnoreCase(emailStatus)) {
            try {
                // Every matching row shares the reportId passed in and so maps to one job name.
                // After the first row is scheduled, later rows find that job existing.
                rs = DatabaseUtil.getResultSet(con, "select MRS_REPORT_ID,MRS_FROM_TIME,MRS_PERFORM,MRS_TYPE,MRS_FROM_DATE,"
                        + "MRS_NEXT_DATE,ifnull(MRS_REPEAT,-1) MRS_REPEAT  from MED_REPORT_SCHEDULE "
                        + "where MRS_FROM_TIME is not null and MRS_PERFORM is not null "
                        + "and MRS_FROM_DATE is not null and MRS_NEXT_DATE is not null and MRS_REPORT_ID=" + reportId);
                String cron_expr = "";
                if (rs.next()) {
                    do {
                        String fromTime = rs.getString("MRS_FROM_TIME");
                        int perform = Integer.parseInt(rs.getString("MRS_PERFORM"));
                        String reportType = rs.getString("MRS_TYPE");
                        Date from_date = rs.getDate("MRS_FROM_DATE");
                        Date next_date = rs.getDate("MRS_NEXT_DATE");
                        int repeat = rs.getInt("MRS_REPEAT");
                        // cal is reset per row for the same reason as in startJobCreate.
                        cal.setTime(from_date);
                        // common key
                        String jobKey = "";
                        if (!tenantName.equals("")) {
                            jobKey = "#" + tenantName + "#";
                        }
                        String CRON_JOB_NAME = jobKey + "EMAIL_" + reportId + "_ScheduleJob";
                        String CRON_TRIGGER_NAME = jobKey + "EMAIL_" + reportId + "_ScheduleTrigger";
                        if (CommonSchedulerUtil.isJobExists(CRON_JOB_NAME, Scheduler.DEFAULT_GROUP)) {
                            logger.log(Level.SEVERE, CRON_JOB_NAME + " Already exists ");
                        } else {
                            logger.log(Level.SEVERE, "Creating  " + CRON_JOB_NAME);
                            String mm = "0";
                            String hh = "*";
                            int flag = 0;
                            // These branches mirror startJobCreate, so any change to the cron
                            // rules has to be made in both methods.
                            if ("DAILY".equalsIgnoreCase(reportType)) {
                                flag = 1;
                                String time[] = fromTime.trim().split(" ");
                                String ss = "0";
                                if (repeat == -1) {
                                    mm = time[0];// minute
                                    hh = time[1];// hour
                                } else if (repeat >= 0 && repeat < 60) {
                                    mm = "0/" + repeat;
                                } else if (repeat >= 0 && repeat == 60) {
                                    hh = "0/1";
                                }
                                String dd = "*";
                                if (perform > 1) {
                                    cal.add(Calendar.DATE, perform - 1);
                                    dd = cal.get(Calendar.DATE) + "/" + perform;
                                }
                                String mon = "*";
                                String yr = "?";
                                String yr1 = "*";
                                cron_expr = ss + " " + mm + " " + hh + " " + dd + " " + mon + " " + yr + " " + yr1;
                            }
                            if ("WEEKLY".equalsIgnoreCase(reportType)) {
                                flag = 1;
                                String time[] = fromTime.trim().split(" ");
                                String ss = "0";
                                String mm1 = time[0];// minute
                                String hh1 = time[1];// hour
                                String dd = "?";
                                String mon = "*";
                                String day = perform + 1 + "";
                                String yr = "*";
                                cron_expr = ss + " " + mm1 + " " + hh1 + " " + dd + " " + mon + " " + day + " " + yr; 
                            }
                            if ("MONTH".equalsIgnoreCase(reportType)) {
                                flag = 1;
                                String time[] = fromTime.trim().split(" ");
                                String ss = "0";
                                String mm1 = time[0];// minute
                                String hh1 = time[1];// hour
                                String dd = "";
                                if (perform > 28) {
                                    dd = "L"; // only last day exec in scheduler
                                } else {
                                    dd = perform + "";
                                }
                                String mon = "*";
                                String day = "?";
                                String yr = "*";
                                cron_expr = ss + " " + mm1 + " " + hh1 + " " + dd + " " + mon + " " + day + " " + yr;
                            }
                            if ("YEARLY".equalsIgnoreCase(reportType)) {
                                flag = 1;
                                String time[] = fromTime.trim().split(" ");
                                String ss = "0";
                                String mm1 = time[0];// minute
                                String hh1 = time[1];// hour
                                String dd = "";
                                if (perform > 28) {
                                    dd = "L"; // only last day exec in scheduler
                                } else {
                                    dd = perform + "";
                                }
                                String mon = "*";
                                String day = "?";
                                String year = "*";
                                if (next_date != null) {
                                    mon = (next_date.getMonth() + 1) + "";
                                }
                                cron_expr = ss + " " + mm1 + " " + hh1 + " " + dd + " " + mon + " " + day + " " + year;
                            }
                            if ("days".equalsIgnoreCase(reportType)) {
                                flag = 1;
                                if (perform == 1) {
                                    cron_expr = "0" + " " + fromTime + " " + cal.get(Calendar.DATE) + "/" + perform + " " + (cal.get(Calendar.MONTH) + 1) + "/1 ? " + cal.get(Calendar.YEAR) + "/1";
                                } else {
                                    cal.add(Calendar.DATE, perform - 1);
                                    cron_expr = "0" + " " + fromTime + " " + cal.get(Calendar.DATE) + "/" + perform + " " + (cal.get(Calendar.MONTH) + 1) + "/1 ? " + cal.get(Calendar.YEAR) + "/1";
                                }
                            }
                            if ("monthly".equalsIgnoreCase(reportType)) {
                                flag = 1;
                                cron_expr = "0" + " " + fromTime + " " + perform + " " + "*" + " " + "?";
                            }
                            if ("once".equalsIgnoreCase(reportType)) {
                                // 0 42 12 20 2 ? 2012
                                flag = 1;
                                cal.setTime(next_date);
                                logger.log(Level.INFO, "Date :" + cal.get(Calendar.DATE));
                                logger.log(Level.INFO, "Total time :" + cal.getTime());
                                cron_expr = "0" + " " + fromTime + " " + cal.get(Calendar.DATE) + " " + (cal.get(Calendar.MONTH) + 1) + " ? " + cal.get(Calendar.YEAR);
                            }
                            if (flag != 0) {
                                try {
                                    logger.log(Level.INFO, "Cron expression>>>>>>>>>>>>>>>  " + cron_expr);
                                    JobDetail job = CommonSchedulerUtil.createJobDetail(CRON_JOB_NAME, Scheduler.DEFAULT_GROUP, ScheduledEMailProcess.class);
                                    CronTrigger trigger = CommonSchedulerUtil.createCronTrigger(CRON_TRIGGER_NAME, Scheduler.DEFAULT_GROUP, cron_expr);
                                    CommonSchedulerUtil.scheduleJob(job, trigger);
                                    logger.log(Level.INFO, "---------- CronTrigger [DBSumm] time :  " + trigger + " created sucessfully ------------");
                                    logger.log(Level.INFO, "---------- CronTrigger : [DBSumm] " + CRON_TRIGGER_NAME + " created sucessfully ------------");
                                } catch (SchedulerException e) {
                                    logger.log(Level.SEVERE, "Exception reason :", e.getMessage());
                                }
                            }
                        }
                    } while (rs.next());
                }
                rs.close();
                rs = null;
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception reason :", ex.getMessage());
                logger.log(Level.INFO, "Exception", ex);
            } finally {
                try {
                    if (rs != null) {
                        rs.close();
                    }
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception", ex);
                }
            }
        } else {
            // With an inactive status, any existing jobs for this report are left untouched.
            logger.log(Level.SEVERE, " E-Mail Status :" + emailStatus);
        }
    }

    /**
     * Rebuilds the job and trigger names with the same '#'-prefix rule used at creation, so
     * tenantName must match the creation value exactly. A null tenantName throws inside the try
     * and is only logged.
     */
    public static void stopJob(String reportId, String tenantName) {
        try {
            // common key
            String jobKey = "";
            if (!tenantName.equals("")) {
                jobKey = "#" + tenantName + "#";
            }
            clearRIDWiseEMailJob(new StringBuffer(jobKey + "EMAIL_" + reportId + "_ScheduleJob"), new StringBuffer(jobKey + "EMAIL_" + reportId + "_ScheduleTrigger"));
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception", ex);
        }

    }

    /**
     * Unschedules the named trigger from Quartz's default group through CommonSchedulerUtil. Any
     * exception propagates to the caller; stopJob logs it.
     */
    public static void clearRIDWiseEMailJob(StringBuffer strJobName, StringBuffer strTriggerName) throws Exception {
        CommonSchedulerUtil.unScheduleTrigger(strTriggerName.toString(), Scheduler.DEFAULT_GROUP);
    }

    /**
     * Reads EMAIL_STATUS through the default connection, which is opened and closed here. It
     * returns null when the lookup fails, and the callers' "Active" check then treats the status
     * as inactive.
     */
    private static String getEmailStatus() {
        String Status = null;
        Connection con = null;
        try {
            con = ConnectionUtil.getConnection();
            Status = ScheduledEMailService.getHQEMAILProp(con, "EMAIL_STATUS");
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception ", ex);
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (SQLException ex) {
                    logger.log(Level.INFO, "Exception ", ex);
                }
            }
        }
        return Status;

    }
}
