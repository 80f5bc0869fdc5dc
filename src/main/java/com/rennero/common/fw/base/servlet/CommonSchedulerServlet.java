/*
 * Schedules and runs database-configured jobs with Quartz. On init it caches the steps (class,
 * method and parameter string) of active triggers. It then schedules one job for each active
 * trigger of this process group or of group -1, storing the trigger id in the job data and using
 * this class as the job class. When a job fires, execute runs the cached steps for that id in SNO
 * order by reflection, skipping the run if the same id is still running.
 */
package com.rennero.common.fw.base.servlet;

import com.rennero.common.fw.io.util.CommOutboundUtil;
import com.rennero.raymedi.common.util.CommonSchedulerUtil;
import com.rennero.raymedi.common.util.CommonUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;

public class CommonSchedulerServlet extends HttpServlet implements Job {

	private static Logger logger = Logger.getLogger("CommonSchedulerServlet.class");

	/**
	 * Static because Quartz builds a fresh job instance for each firing. Maps a trigger id to
	 * whether a run is in progress and is only touched under its own lock.
	 */
	private static HashMap<Integer, Boolean> runningTriggers = new HashMap<Integer, Boolean>();
		private static final String triggerQuery = "select TRIGGER_ID,TRIGGER_NAME,TRG_GROUP_NAME,TRIGGER_DESC,TRIGGER_TYPE,LAYER_CODE,TRG_EXPRESSION,CHK_QRY,CHK_TYPE from auto_trigger_config_hdr where STATUS='ACTIVE' "
			+ "AND (CPGM_PROCESS_GROUP_ID="+ConnectionUtil.proccesGroupID+" or CPGM_PROCESS_GROUP_ID=-1) order by TRIGGER_ID";

	/**
	 * Filled in init and read by every execute call; the query's ORDER BY keeps each trigger's
	 * steps in SNO order.
	 */
	private static ArrayList<TriggerDetail> triggerDetails = new ArrayList<TriggerDetail>();

	public void init(ServletConfig config) throws ServletException {

		super.init(config);

		ResultSet result = null;
		try {

			try {

				final String qry = "select D.TRIGGER_ID,SNO,CLASS_NAME,METHOD_NAME,PARAM,IS_THREAD"
						+ " from auto_trigger_config_dtl D" + " left join auto_trigger_config_hdr H"
						+ " on (D.TRIGGER_ID=H.TRIGGER_ID)" + " WHERE STATUS='ACTIVE'" + " order by D.TRIGGER_ID,SNO";

				// A failure here is only logged: scheduling still goes ahead, and steps that did
				// not make it into the list are not run.
				result = DatabaseUtil.getResultSet(qry);
				while (result.next()) {
					TriggerDetail triggerDetail = new TriggerDetail(result.getInt("TRIGGER_ID"), result.getInt("SNO"),
							result.getString("CLASS_NAME"), result.getString("METHOD_NAME"), result.getString("PARAM"));

					triggerDetails.add(triggerDetail);
				}

			} catch (Exception ex) {
				logger.log(Level.SEVERE, "exception ", ex);
			} finally {
				DatabaseUtil.closeResultSet(result);
			}

			Connection conn = null;
			try {
				conn = DatabaseUtil.getConnection();
				result = DatabaseUtil.getResultSet(conn, triggerQuery);

			logger.log(Level.INFO, "\n***********qry********: " + triggerQuery
					+ "\n*********system name********: " +InetAddress.getLocalHost().getHostName() );

				while (result.next()) {
					int triggerId = result.getInt("TRIGGER_ID");
					String name = result.getString("TRIGGER_NAME");
					logger.log(Level.INFO, "******triggerid****: " + triggerId + "******trigger name ****: " + name
							+ "***system name***: " + InetAddress.getLocalHost().getHostName());
					String group = result.getString("TRG_GROUP_NAME");
					String type = result.getString("TRIGGER_TYPE");
					String expr = result.getString("TRG_EXPRESSION");
					String chkqry = result.getString("CHK_QRY");
					String chkType = result.getString("CHK_TYPE");

					boolean isStart = true;

					JobDetail existingJob = null;
					Scheduler scheduler = CommonUtil.getScheduler();
					CommonSchedulerUtil.validateTrigger(name, group);
					// A job already registered under this name and group is left unchanged and
					// only logged.
					existingJob = scheduler.getJobDetail(new JobKey(name, group));

					JobDetail job = null;

					String existingKey = "";
					if (existingJob != null) {
						String jobKey = existingJob.getKey().toString();
						logger.log(Level.SEVERE, jobKey + "_job Already exists ");
					} else {

						// An optional check decides whether to schedule at all. Type 1 needs the
						// SQL to return a row, and type 2 evaluates the text through
						// CommOutboundUtil. Any other type, or an empty or "null" check, schedules
						// the job.
						if (chkqry != null && !"null".equalsIgnoreCase(chkqry) && !"".equals(chkqry)) {
							if ("1".equals(chkType)) {
								isStart = DatabaseUtil.isRecordExists(conn, chkqry);
							} else if ("2".equals(chkType)) {
								isStart = CommOutboundUtil.getStringUsingEval(chkqry);
							}
						}

						if (isStart && !existingKey.equals(group + "." + name)) {
							logger.log(Level.SEVERE, " Creating " + existingKey + " job ");
							// job does not exist yet, so schedule it.
							job = CommonSchedulerUtil.createJobDetail(name, group, this.getClass());
							JobDataMap jobDataMap = job.getJobDataMap();
							jobDataMap.put("TriggerId", triggerId);

							// Type 2 treats the expression as a cron expression and type 1 as an
							// interval in milliseconds; for other types the job detail is built
							// but nothing is scheduled.
							if ("2".equals(type)) {
								scheduler.scheduleJob(job, CommonSchedulerUtil.createCronTrigger(name, group, expr));
							} else if ("1".equals(type)) {
								Date firingTime = new Date(System.currentTimeMillis() + (60 * 1000));
								int timeInvl = 60; 
								try {
									// Converts to whole seconds, so 300000 gives 300; a
									// non-numeric value falls back to 60. The first firing comes
									// one minute after scheduling.
									timeInvl = Integer.parseInt(expr) / 1000;
								} catch (NumberFormatException e) {
									timeInvl = 60;
								}

								scheduler.scheduleJob(job, CommonSchedulerUtil.createRepeatForeverSimpleTrigger(name,
										group, firingTime, timeInvl));

							}
						}
					}
				}

			} catch (Exception ex) {
				logger.log(Level.SEVERE, "exception ", ex);
				throw ex;
			} finally {
				DatabaseUtil.closeStatement(result);
				DatabaseUtil.closeConnection(conn);
			}

		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception reason :", e);
		}
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		JobDetail job = context.getJobDetail();
		JobDataMap jobDataMap = job.getJobDataMap();
		int triggerId = jobDataMap.getInt("TriggerId");

		// The check and the set happen under one lock, so two firings of the same id cannot both
		// start; a skipped firing returns at once instead of waiting.
		synchronized (runningTriggers) {
			Boolean running = runningTriggers.get(triggerId);
			if (running != null && running) {
				// trigger is already running, don't run again
				return;
			}
			runningTriggers.put(triggerId, true);
		}

		for (TriggerDetail detail : triggerDetails) {
			if (detail.triggerId == triggerId) {

				Class<?>[] classType = null;
				Object[] argsObject = null;
				try {

					// Parameters are always passed as Strings. An empty or "null" value calls a
					// no-arg method, "A,B" calls method(String, String) with "A" and "B", and
					// anything else passes one String.
					if (detail.params == null || "".equalsIgnoreCase(detail.params)
							|| "null".equalsIgnoreCase(detail.params)) {
						classType = new Class[0];
						argsObject = new Object[0];
					} else if (detail.params.contains(",")) {
						String[] paramArr = detail.params.split(",");
						classType = new Class[paramArr.length];
						argsObject = new Object[paramArr.length];
						for (int x = 0; x < paramArr.length; x++) {
							classType[x] = String.class;
							argsObject[x] = new String(paramArr[x]);
						}
					} else {
						classType = new Class[1];
						argsObject = new Object[1];
						classType[0] = String.class;
						argsObject[0] = new String(detail.params);
					}

					logger.log(Level.SEVERE,
							"className = " + detail.className + " and methodName = " + detail.methodName);
					// Each step gets a new instance through a public no-arg constructor, and the
					// method must be public. A failing step is logged and the next step still
					// runs.
					Class<?> cls = Class.forName(detail.className);
					Object obj = cls.newInstance();
					Method method = cls.getMethod(detail.methodName, classType);
					method.invoke(obj, argsObject);

				} catch (Exception e) {
					logger.log(Level.SEVERE, "Problem while executing auto trigger with id = " + detail.triggerId
							+ " and sno = " + detail.sno, e);
				}
			}
		}
		// Clears the flag so the next firing of this id can run.
		synchronized (runningTriggers) {
			runningTriggers.put(triggerId, false);
		}
		logger.info("TriggerId:>>>>>>>>. " + triggerId);
	}

	public void destroy() {
		try {
			Scheduler scheduler = CommonUtil.getScheduler();
			if (scheduler != null) {
				// Passing true makes shutdown wait for running jobs to finish.
				scheduler.shutdown(true);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception reason :", ex);
		}
	}

	/**
	 * One row of auto_trigger_config_dtl: a method to call for a trigger, its SNO and the raw
	 * comma-separated parameter string.
	 */
	private class TriggerDetail {

		private int triggerId;
		private int sno;
		private String className;
		private String methodName;
		private String params;

		private TriggerDetail(int triggerId, int sno, String className, String methodName, String params) {
			this.triggerId = triggerId;
			this.sno = sno;
			this.className = className;
			this.methodName = methodName;
			this.params = params;
		}
	}
}
