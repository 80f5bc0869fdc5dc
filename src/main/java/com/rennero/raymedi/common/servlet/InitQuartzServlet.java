/*
 * At startup, builds the Quartz scheduler and starts the application's scheduled jobs. It refuses
 * to initialize when SetupConfig.initStatus is false, which InitDatabaseServlet sets after a
 * failed database check. It reads quartz.properties from WEB-INF/conf or else from
 * WEB-INF/classes, and leaves the scheduler unstarted when a dev_help/quartz.disable marker file
 * exists in the directory above the web root. The scheduler gets common listeners and is stored
 * through CommonUtil.setScheduler, after which DatabaseBackup and BulkMailJob start their jobs;
 * destroy shuts the stored scheduler down. Failures after the status check are logged, not thrown.
 */
package com.rennero.raymedi.common.servlet;

import com.rennero.raymedi.common.util.BulkMailJob;
import com.rennero.raymedi.common.util.CommonSchedulerListener;
import com.rennero.raymedi.common.util.CommonSchedulerTriggerListener;
import com.rennero.raymedi.common.util.CommonUtil;
import com.rennero.raymedi.common.util.DatabaseBackup;
import com.rennero.raymedi.common.util.SetupConfig;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;

import org.quartz.Scheduler;
import org.quartz.SchedulerFactory;
import org.quartz.impl.StdSchedulerFactory;

/**
 * This servlet is used to start the Quartz scheduler during server boot.
 */

public class InitQuartzServlet extends HttpServlet {
    /**
     * The field is static so that the static doInitQuartzScheduler sees what init set; when it is
     * false, the scheduler is still created and stored but not started.
     */
    public static boolean auto_start_scheduler = true;

    private static Logger logger = Logger.getLogger("InitQuartzServlet.class");


    /**
     * Initializes the quartz scheduler.
     * @param config Servlet config
     * @exception ServletException on Failure
     */
    @Override
    public void init(final ServletConfig config) throws ServletException {
        super.init(config);

        // This depends on the database init servlet having run first in the same application.
        if (!SetupConfig.initStatus) {
            throw new UnavailableException("Unavaiable due to problem in previous initialization");
        }

        String file1 = getServletContext().getRealPath("/") + File.separator + "WEB-INF" + File.separator + "conf"
                + File.separator + "quartz.properties";
        File quartzfile = new File(file1);

        // The fallback path is used without checking that it exists; a failure to load it comes
        // out of doInitQuartzScheduler and is logged below.
        if (!quartzfile.exists()) {
            file1 = getServletContext().getRealPath("/") + File.separator + "WEB-INF" + File.separator + "classes" + File.separator
                    + "quartz.properties";
        }

        String disable_quartz_file = getServletContext().getRealPath("/") + File.separator + ".." + File.separator + "dev_help"
                + File.separator + "quartz.disable";
        File disable_quartz = new File(disable_quartz_file);
        // The marker file only stops the scheduler from starting; the job-start calls below still
        // run.
        if (disable_quartz.exists()) {
            logger.log(Level.INFO, "***********************************************");
            logger.log(Level.INFO, "*******   SCHEDULER is not initialized due to disable.quartz exists  ********");
            logger.log(Level.INFO, "***********************************************");
            auto_start_scheduler = false;
        }

        try {
            // Runs first so that the scheduler exists and is stored before the job-start calls.
            doInitQuartzScheduler(file1);
            // the database backup's schedule (hq_properties ORACLE_BKP_TIME "hour|minutes"; none when unset)
            DatabaseBackup.startJob();
            // Runs only if DatabaseBackup.startJob did not throw.
            BulkMailJob.startJob();
        } catch (Exception expt) {
            // Init still completes, so the servlet stays available even without a working
            // scheduler.
            logger.log(Level.SEVERE, "exception ", expt);
        }

    }

    /**
     * Initializes Quartz scheduler.
     * @param propertiesfile Quartz configuration file path.
     * @throws Exception on Failure
     */
    public static void doInitQuartzScheduler(String propertiesfile) throws Exception {
        try {
            SchedulerFactory sf = new StdSchedulerFactory(propertiesfile);
            Scheduler sched = sf.getScheduler();

            // A failure to register the listeners is logged and does not prevent the scheduler
            // from starting.
            try {
                sched.getListenerManager().addSchedulerListener(new CommonSchedulerListener());
                sched.getListenerManager().addTriggerListener(new CommonSchedulerTriggerListener());
            } catch (Exception ex) {
                logger.log(Level.INFO, "Exception", ex);
            }

            if (auto_start_scheduler) {
                sched.start();
            }

            // The scheduler is stored even when it was not started, so destroy can still shut it
            // down.
            CommonUtil.setScheduler(sched);
        } catch (Exception expt) {
            throw expt;
        }
    }

    /**
     * Shutsdown the quartz scheduler.
     */
    public void destroy() {
        try {
            // This is null when init failed before setScheduler was reached.
            Scheduler scheduler = CommonUtil.getScheduler();
            if (scheduler != null) {
                // Passing true makes shutdown wait for running jobs to finish.
                scheduler.shutdown(true);
            }
        } catch (Exception expt) {
            logger.log(Level.INFO, "Exception", expt);
        }
    }

    /*
     * Returns a short description of the servlet.
     * @return returns Servlet Info
     */
    public String getServletInfo() {
        return "Initializes Quartz scheduler";
    }
}
