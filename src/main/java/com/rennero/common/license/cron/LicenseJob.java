/*
 * Runs the periodic license check as a Quartz job and counts consecutive failures under
 * "retryCount" in the job's data map. Once the count reaches 100, the job refuses to run and
 * unschedules all of its triggers. A successful check resets the count to 0. A failed check raises
 * the count by one, waits ten minutes, then rethrows so that Quartz fires the job again.
 */
package com.rennero.common.license.cron;

import com.rennero.common.license.business.LicenseImpl;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class LicenseJob implements Job {

	private static final Logger logger = Logger.getLogger("LicenseJob.class");

	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		logger.log(Level.INFO, "Exceuting license updation job");

		JobDataMap jobDataMap = context.getJobDetail().getJobDataMap();
		long no_of_retries = 0;
		if (jobDataMap.getString("retryCount") != null) {
			no_of_retries = Long.parseLong(jobDataMap.getString("retryCount"));
			// At 100 recorded failures the job stops for good, because unscheduling all triggers
			// also ends the normal periodic runs.
			if (no_of_retries >= 100) {
				JobExecutionException e2 = new JobExecutionException(
						"Retries exceeded");
				e2.setUnscheduleAllTriggers(true);
				throw e2;
			}
		}

		try {
			LicenseImpl.doPeriodicCheck();
			logger.log(Level.INFO, "License updation job completed successfully");
			jobDataMap.putAsString("retryCount", 0);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "LICENSE JOB FAILED WITH EXCEPTION ", e);
			logger.log(Level.INFO, "**********RETRY TILL MAXIMUM NO OF RETRIES EXCEDEED**********");
			no_of_retries += 1;
			jobDataMap.putAsString("retryCount", no_of_retries);
			// The true flag asks Quartz to refire the job at once, so the ten-minute sleep below
			// is the only gap between retries.
			JobExecutionException e1 = new JobExecutionException(e, true);
			try {
				Thread.sleep(600000); // 10min
			} catch (InterruptedException e2) {
				logger.log(Level.SEVERE, "License job thread interrupted ", e2);
			}
			logger.log(Level.INFO, "********** RETRY " + no_of_retries
					+ " **********");
			throw e1;
		}
	}
}
