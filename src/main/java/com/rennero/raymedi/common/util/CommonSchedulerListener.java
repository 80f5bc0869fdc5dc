/*
 * Receives scheduler-wide lifecycle callbacks from Quartz and turns each one into a single INFO
 * log line, changing no scheduler state. Some callbacks take plain name and group strings, others
 * take the JobKey or TriggerKey types, and the rest take no arguments. Each message is built by
 * string concatenation, so a null argument prints as "null" rather than throwing. All output goes
 * through one static logger.
 */
package com.rennero.raymedi.common.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.SchedulerException;
import org.quartz.SchedulerListener;
import org.quartz.Trigger;
import org.quartz.TriggerKey;

public class CommonSchedulerListener implements SchedulerListener {

    /**
     * Logger.getLogger returns the same instance for the same name, so this listener and
     * CommonSchedulerUtil write to one shared logger.
     */
    private static java.util.logging.Logger listenerLogger = Logger.getLogger("InitQuartzServlet.class");

    public void jobScheduled(Trigger trigger) {
        // Concatenation calls the trigger's toString, so the line shows whatever that
        // implementation prints for its key and schedule.
        listenerLogger.log(Level.INFO, "trigger=" + trigger);
    }

    public void jobUnscheduled(String triggerName, String triggerGroup) {
        listenerLogger
                .log(Level.INFO, "triggerName=" + triggerName + " triggerGroup=" + triggerGroup);
    }

    public void triggerFinalized(Trigger trigger) {
        listenerLogger.log(Level.INFO, "trigger=" + trigger);
    }

    public void triggersPaused(String triggerName, String triggerGroup) {
        listenerLogger
                .log(Level.INFO, "triggerName=" + triggerName + " triggerGroup=" + triggerGroup);
    }

    public void triggersResumed(String triggerName, String triggerGroup) {
        listenerLogger
                .log(Level.INFO, "triggerName=" + triggerName + " triggerGroup=" + triggerGroup);
    }

    public void jobsPaused(String jobName, String jobGroup) {
        listenerLogger.log(Level.INFO, "jobName=" + jobName + " jobGroup=" + jobGroup);

    }

    public void jobsResumed(String jobName, String jobGroup) {
        listenerLogger.log(Level.INFO, "jobName=" + jobName + " jobGroup=" + jobGroup);

    }

    public void schedulerError(String msg, SchedulerException cause) {
        // The cause is passed as the Throwable argument, so its stack trace is recorded with the
        // message, though at the same INFO level as every other callback here.
        listenerLogger.log(Level.INFO, "ERROR: " + msg, cause);

    }

    public void schedulerShutdown() {
        listenerLogger.log(Level.INFO, "shutdown ....");

    }

    public void schedulerShuttingdown() {
        listenerLogger.log(Level.INFO, "shuttingdown....");

    }

    public void schedulerStarted() {
        listenerLogger.log(Level.INFO, "scheduler started ...");

    }

    public void schedulerInStandbyMode() {
        listenerLogger.log(Level.INFO, "schedulerInStandbyMode ...");

    }

    public void jobDeleted(String arg1, String arg2) {
        listenerLogger.log(Level.INFO, "arg1 = " + arg1 + " arg2=" + arg2);
    }

    public void jobAdded(JobDetail arg0) {
        listenerLogger.log(Level.INFO, "jobAdded : " + arg0);
    }

    public void schedulingDataCleared() {
        listenerLogger.log(Level.INFO, "schedulingDataCleared");
    }

    public void schedulerStarting() {
        listenerLogger.log(Level.INFO, "schedulerStarting");
    }

    public void jobsResumed(String arg0) {
        listenerLogger.log(Level.INFO, "jobsResumed: " + arg0);
    }

    public void jobResumed(JobKey jobKey) {
        listenerLogger.log(Level.INFO, "jobsResumed: " + jobKey);
    }

    public void jobsPaused(String arg0) {
        listenerLogger.log(Level.INFO, "jobsPaused: " + arg0);
    }

    public void jobPaused(JobKey jobKey) {
        listenerLogger.log(Level.INFO, "jobsPaused: " + jobKey);
    }

    public void jobDeleted(JobKey jobKey) {
        listenerLogger.log(Level.INFO, "jobDeleted: " + jobKey);
    }

    public void triggersResumed(String triggerGroup) {
        listenerLogger.log(Level.INFO, "triggersResumed: " + triggerGroup);
    }

    public void triggerResumed(TriggerKey triggerKey) {
        listenerLogger.log(Level.INFO, "triggerResumed: " + triggerKey);
    }

    public void triggersPaused(String triggerGroup) {
        listenerLogger.log(Level.INFO, "triggerPaused: " + triggerGroup);
    }

    public void triggerPaused(TriggerKey triggerKey) {
        listenerLogger.log(Level.INFO, "triggerPaused: " + triggerKey);
    }

    public void jobUnscheduled(TriggerKey triggerKey) {
        // Only the key of the removed trigger is logged, not the job it belonged to.
        listenerLogger.log(Level.INFO, "jobUnscheduled :: " + triggerKey);
    }

}
