/*
 * Static helpers around the scheduler from CommonUtil.getScheduler. The builders create job
 * details and triggers without registering them, so they take effect only once passed to
 * scheduleJob. The existence checks and scheduleJob let exceptions reach the caller. The removal
 * and rescheduling helpers catch every exception and log it at INFO, so their callers get no
 * failure signal. rescheduleSimpleTrigger chains the others: it removes the old trigger, checks
 * for the job, builds a new detail and trigger in the DEFAULT group, then registers both.
 */
package com.rennero.raymedi.common.util;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.GroupMatcher;

public class CommonSchedulerUtil {
    private static java.util.logging.Logger schedulerUtilLogger = Logger.getLogger("InitQuartzServlet.class");
    /**
     * The methods here pass the literal "DEFAULT" instead of reading this field, so reassigning it
     * does not change the group they use.
     */
    public static String DEFAULT_GROUP = "DEFAULT";

    public static JobDetail createJobDetail(String jobName, String jobGroup,
                                            Class job) {
        JobDetail jobDetail = JobBuilder.newJob(job)
                .withIdentity(jobName, jobGroup).build();
        return jobDetail;
    }

    public static CronTrigger createCronTrigger(String triggerName, String triggerGroup,
                                                String cronExpr) {
        // CronScheduleBuilder parses the expression here, so an invalid one fails with a runtime
        // exception before anything reaches the scheduler.
        CronTrigger trigger = TriggerBuilder.newTrigger()
                .withIdentity(triggerName, triggerGroup)
                .withSchedule(CronScheduleBuilder.cronSchedule(cronExpr))
                .build();


        return trigger;
    }

    public static SimpleTrigger createRepeatForeverSimpleTrigger(String triggerName,
                                                                 String triggerGroup,
                                                                 java.util.Date startDate,
                                                                 int intervalSeconds) {
        // Fires first at startDate, then every intervalSeconds with no end; a start of 10:00:00
        // with interval 300 gives 10:00, 10:05, 10:10 and so on until the trigger is removed.
        SimpleTrigger trigger = TriggerBuilder.newTrigger()
                .withIdentity(triggerName, triggerGroup)
                .startAt(startDate)
                .withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInSeconds(intervalSeconds).repeatForever())
                .build();

        return trigger;
    }

    public static SimpleTrigger createSimpleTrigger(String triggerName,
                                                    String triggerGroup,
                                                    java.util.Date startDate) {
        // With no schedule set, TriggerBuilder falls back to a simple schedule with no repeats,
        // which is why the cast holds; the trigger fires once at startDate.
        SimpleTrigger trigger = (SimpleTrigger) TriggerBuilder.newTrigger()
                .withIdentity(triggerName, triggerGroup)
                .startAt(startDate)
                .build();


        return trigger;
    }

    public static void unScheduleTrigger(String triggerName, String triggerGroup) {
        try {
            Scheduler scheduler = CommonUtil.getScheduler();
            if (scheduler.isShutdown()) {
                return;
            }

            TriggerKey triggerKey = new TriggerKey(triggerName, triggerGroup);
            // Quartz also deletes the trigger's job if it is not durable and has no other
            // triggers; the returned flag is ignored, so a missing key is logged the same as a
            // removal.
            scheduler.unscheduleJob(triggerKey);
            schedulerUtilLogger.log(Level.INFO, "unscheduleJob : " + triggerKey);
        } catch (Exception e) {
            schedulerUtilLogger.log(Level.INFO, "Exception", e);
        }
    }

    public static void unScheduleTriggerStartsWith(String triggerName, String triggerGroup) {
        try {
            Scheduler scheduler = CommonUtil.getScheduler();
            if (scheduler.isShutdown()) {
                return;
            }

            // Only the DEFAULT group is searched and triggerGroup is not read; the prefix test
            // means "report" removes "report1" and "reportDaily" but not "dailyreport".
            Set<TriggerKey> triggerKeys = scheduler.getTriggerKeys(GroupMatcher.triggerGroupEquals("DEFAULT"));
            Iterator<TriggerKey> triggerKeyIterator = triggerKeys.iterator();
            TriggerKey triggerKey;
            while (triggerKeyIterator.hasNext()) {
                triggerKey = triggerKeyIterator.next();
                if (triggerKey.getName().startsWith(triggerName)) {
                    scheduler.unscheduleJob(triggerKey);
                    schedulerUtilLogger.log(Level.INFO, "unscheduleJob : " + triggerKey);
                }
            }
        } catch (Exception e) {
            schedulerUtilLogger.log(Level.INFO, "Exception", e);
        }
    }

    public static void validateTrigger(String triggerName, String triggerGroup) {
        try {
            Scheduler scheduler = CommonUtil.getScheduler();
            TriggerKey triggerKey = new TriggerKey(triggerName, triggerGroup);

            Trigger trigger = scheduler.getTrigger(triggerKey);
            Trigger.TriggerState state;
            if (trigger == null)
                return;

            state = scheduler.getTriggerState(triggerKey);
            // Only a trigger in ERROR state is removed; unlike the unschedule helpers, this method
            // does not check for shutdown first.
            if (state == Trigger.TriggerState.ERROR) {
                schedulerUtilLogger.log(Level.INFO, "Trigger: " + triggerName + " is in ERROR state.  Removing the existing scheudled job ");
                scheduler.unscheduleJob(triggerKey);
            }
        } catch (Exception e) {
            schedulerUtilLogger.log(Level.INFO, "Exception", e);
        }
    }

    public static boolean isJobExists(String jobName, String jobGroup)
            throws Exception {
        Scheduler scheduler = CommonUtil.getScheduler();
        JobKey jobKey = new JobKey(jobName, jobGroup);
        JobDetail jobDetail = scheduler.getJobDetail(jobKey);
        if (jobDetail != null) {
            return true;
        }
        return false;
    }

    public static boolean isTriggerExists(String triggerName,
                                          String triggerGroup) throws Exception {
        Scheduler scheduler = CommonUtil.getScheduler();
        TriggerKey triggerKey = new TriggerKey(triggerName, triggerGroup);
        Trigger trigger = scheduler.getTrigger(triggerKey);
        if (trigger != null) {
            return true;
        }

        return false;
    }

    public static void scheduleJob(JobDetail jobDetail, Trigger trigger)
            throws Exception {
        Scheduler scheduler = CommonUtil.getScheduler();
        // Quartz rejects the call if a job or trigger with the same key already exists, and that
        // exception reaches the caller.
        scheduler.scheduleJob(jobDetail, trigger);
    }

    public static void rescheduleSimpleTrigger(String jobName, String triggerName, Class jobClass, Date startDate, int intervalSeconds, HashMap<String, String> jobsData) {

        try {
            // Removing the old trigger first lets Quartz drop a non-durable job whose only trigger
            // it was; the message below is logged regardless, since unScheduleTrigger swallows its
            // own errors.
            CommonSchedulerUtil.unScheduleTrigger(triggerName, "DEFAULT");
            schedulerUtilLogger.log(Level.INFO, " trigger " + triggerName + " is unschedule successfully........");

            // If the job survives the removal, for instance because it is durable or still has
            // another trigger, no new trigger is scheduled.
            if (CommonSchedulerUtil.isJobExists(jobName, "DEFAULT")) {
                schedulerUtilLogger.log(Level.INFO, jobName + " Already exists ");
                return;
            }

            JobDetail jobDetail = CommonSchedulerUtil.createJobDetail(jobName,
                    "DEFAULT", jobClass);

            if (jobsData != null) {
                // Entries are copied into the job's data map before scheduling, so the job can
                // read them on each run.
                jobDetail.getJobDataMap().putAll(jobsData);
            }

            if (null == startDate) {
                startDate = new Date();
            }

            Trigger trigger = CommonSchedulerUtil.createRepeatForeverSimpleTrigger(triggerName,
                    "DEFAULT", startDate, intervalSeconds);
            CommonSchedulerUtil.scheduleJob(jobDetail, trigger);
        } catch (Exception e) {
            schedulerUtilLogger.log(Level.INFO, "Exception", e);
        }
    }

}
