/*
 * Moves SMS messages from the blocked status 'B' to pending 'P' once their category's blocking
 * window no longer holds them. Quartz calls execute on each firing, and execute delegates to the
 * static actionMoveSMSToPending. That method selects candidate ids for the current hour, then
 * hands one update statement per id to DatabaseUtil in a single call. startJob and stopJob add and
 * remove the schedule through the jobName and triggerName fields.
 */
package com.rennero.raymedi.common.util;

import com.rennero.raymedi.common.api.SMSJobsInterface;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.Trigger;

public class MoveSMSToPending implements SMSJobsInterface, Job {

    private static Logger logger = Logger.getLogger( "MoveSMSToPending.class");
    /**
     * startJob looks up and creates the job under this name in Scheduler.DEFAULT_GROUP, so calling
     * startJob again while the job is scheduled only logs.
     */
    private String jobName = "MoveSMSSuspendedtoPending_Job";
    /**
     * stopJob clears the job by this name, so it must match the name given to the trigger in
     * startJob.
     */
    private String triggerName = "MoveSMSSuspendedtoPendingTrigger";

    /**
     * Every exception is caught and logged, so Quartz never receives a JobExecutionException.
     */
    public void execute( JobExecutionContext jobContext) throws JobExecutionException {
        try {
            logger.log( Level.INFO, " \t#####\tMoveSMSToPending is being executed.\t####\t");
            actionMoveSMSToPending();
        } catch (Exception ex) {
            logger.log( Level.INFO, "Exception",  ex);
        }
    }

    public static void actionMoveSMSToPending() throws Exception {
        java.sql.ResultSet rs = null;
        Connection connection = null;
        try {

            connection = ConnectionUtil.getConnection();
            int currentHour = 0;
            GregorianCalendar cal = new java.util.GregorianCalendar();
            // The hour runs 0-23 in the JVM default time zone. At 14:35 it is 14, so rows whose
            // HSB_BLOCKING_END_HR is 14 qualify.
            currentHour = cal.get( Calendar.HOUR_OF_DAY);

            // blocked SMS whose blocking window has no end hour, is not applicable (50) or ends at the current hour
            StringBuilder selectQuery = new StringBuilder( "SELECT HSS_PK, HSS_SMS_CATEGORY_FK FROM hq_sending_sms_dtl ");
            selectQuery.append( " inner join sms_out on ( ID=HSS_PK ) ");
            // The left join keeps SMS whose category has no blocking row, and their null end hour
            // selects them. A category with several blocking rows can return the same HSS_PK more
            // than once.
            selectQuery.append( " left join hq_sms_blocking_dtl on (HSB_CATEGORY_FK=HSS_SMS_CATEGORY_FK) ");
            selectQuery.append( " where STATUS='B' AND ( HSB_BLOCKING_END_HR is null OR HSB_BLOCKING_END_HR = "  + 50 + " OR " );
            selectQuery.append( currentHour).append("=HSB_BLOCKING_END_HR ) ");

            StringBuilder updateQuery = null;
            ArrayList list = new ArrayList();

            rs = DatabaseUtil.getResultSet( connection, selectQuery.toString());
            while (rs.next()) {
                 updateQuery = new StringBuilder( "update sms_out set STATUS='P'  ");
                 // Repeating STATUS='B' leaves an SMS untouched if its status changed between the
                 // select and the update.
                 updateQuery.append(" where STATUS='B' and ID = ").append(rs.getString( "HSS_PK"));
                list.add( updateQuery.toString());
            }
            rs.close();
            // Nulling rs and connection after closing tells the finally block there is nothing
            // left to close.
            rs = null;
            DatabaseUtil.executeQuery( connection, list);

            connection.close();
            connection = null;

        } catch (Exception exception) {
            throw exception;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception ex) {
                logger.log( Level.INFO, "Exception",  ex);
            }
        }
    }

    @Override
    public void startJob() {
        try {
                if (CommonSchedulerUtil.isJobExists( jobName, Scheduler.DEFAULT_GROUP)) {
                    logger.log( Level.SEVERE, jobName + " Already exists ");
                } else {
                    logger.log( Level.SEVERE, "Creating  " + jobName);

                    // Passing the class lets Quartz create an instance for each run and call
                    // execute on it.
                    JobDetail jobDetail = CommonSchedulerUtil.createJobDetail( jobName, Scheduler.DEFAULT_GROUP,
                            MoveSMSToPending.class);
                    // repeats every 1800 seconds
                    Trigger trigger = CommonSchedulerUtil.createRepeatForeverSimpleTrigger( triggerName, Scheduler.DEFAULT_GROUP, 
                            new Date(), 1800);
                    CommonSchedulerUtil.scheduleJob( jobDetail, trigger);
                    logger.log( Level.INFO, " ************ Move SMS Suspended to Pending created sucessfully  ************  ");
                }
        } catch (Exception exception) {
            logger.log( Level.INFO, "Exception",  exception);
        }
    }

    @Override
    public void stopJob() {
        try {
            logger.log( Level.SEVERE, "**************Stopping *****************" + triggerName);
            SMSCommonServicesUtil.clearSMSJobDetails( triggerName);
        } catch (Exception exception) {
            logger.log( Level.INFO, "Exception",  exception);
        }
    }
}
