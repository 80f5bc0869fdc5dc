/*
 * Quartz job that logs the pool's connection count on each firing and asks DBCPUtil to print
 * connection details once the count passes a threshold. initialize() registers the job in the
 * default group with a repeat-forever trigger, unless a job with that name already exists. The
 * threshold depends on ConnectionUtil.databaseType and, for type 1, on the TNS name. debugCount is
 * static, so it carries across firings and job instances.
 */
package com.rennero.raymedi.commonweb.util;

import com.rennero.raymedi.common.util.CommonSchedulerUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DBCPUtil;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.Trigger;

/**
 * Job To Print DB CP current state.
 * 
 */
public class AutoDBCPDebugJob implements Job {

	// Class Variable Declaration
	private static Logger logger = Logger.getLogger("AutoDBCPDebugJob.class");
	/**
	 * Multiplier for the detail threshold. It starts at 1 and only grows, so each detail dump
	 * raises the bar for the next one.
	 */
	private static int debugCount = 1;

	/**
	 * Job Method to Execute Periodically
	 * 
	 * @param context
	 *            the job execution context
	 * @exception JobExecutionException
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {
			int cCount = DBCPUtil.getConnectionCount();
			// Info() Logging
			logger.log(Level.INFO, "AutoDBCPDebugJob:Num Connections=" + cCount);
			if (ConnectionUtil.databaseType == 0) {
				// With debugCount 1, a count of 11 exceeds 10, so details are printed and the next
				// dump needs more than 20.
				if (cCount > (10 * debugCount)) {
					debugCount++;
					// Print Connection Details into the logfile
					DBCPUtil.printConnectionDetails(300 * 1000);
				}
			} else if (ConnectionUtil.databaseType == 1) {
				if (!ConnectionUtil.db_tnsName.equalsIgnoreCase("XE")) {
					if (cCount > (5 * debugCount)) {
						debugCount++;
						// Print Connection Details into the logfile
						DBCPUtil.printConnectionDetails(300 * 1000);
					}
				} else {
					// This branch ignores debugCount, so every firing with more than five
					// connections prints details.
					if (cCount <= 5) {
						return;
					}
					DBCPUtil.printConnectionDetails(300 * 1000);
				}
			}
		} catch (Exception e) {
			// Errors are logged here and not thrown, so they never reach Quartz.
			logger.log(Level.INFO, "Exception", e);
		}
	}

	/**
	 * Method to initialize Job
	 */
	public static void initialize() throws Exception {
		String jobName = "AutoDBCPDebug_job";
		String trigName = "AutoDBCPDebugTrigger";
		if (CommonSchedulerUtil.isJobExists(jobName, Scheduler.DEFAULT_GROUP)) {
			logger.log(Level.SEVERE, "AutoDBCPDebug_job Already exists ");
		} else {
			logger.log(Level.SEVERE, "Creating AutoDBCPDebug_job ");
			JobDetail job = CommonSchedulerUtil.createJobDetail(jobName, Scheduler.DEFAULT_GROUP, AutoDBCPDebugJob.class);
			// The trigger starts now and repeats with an interval argument of 15 * 60 = 900.
			Trigger trg = CommonSchedulerUtil.createRepeatForeverSimpleTrigger(trigName, Scheduler.DEFAULT_GROUP, new Date(), 15 * 60);
			CommonSchedulerUtil.scheduleJob(job, trg);
		}
	}
}
