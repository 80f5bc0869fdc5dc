package com.rennero.raymedi.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rennero.raymedi.common.util.CommonUtil;
import com.rennero.raymedi.common.util.DatabaseBackup;
import com.rennero.raymedi.common.util.SendMailConfig;
import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.raymedi.it.ITSupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

/**
 * DatabaseBackup run once from its command line (on MariaDB it records the run and writes the
 * backup details; the dump itself is Oracle RMAN only), and on its schedule (ORACLE_BKP_TIME) once started, where
 * a failed run sends the failure mail through the mail settings.
 */
public class DatabaseBackupTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void cleanUp() throws Exception {
		// Both tests write these rows, so they are removed after each test and the next one starts
		// without them.
		ITSupport.sql("delete from hq_properties where PROP_NAME in ('ORACLE_BKP_DIR', 'ORACLE_BKP_TIME',"
				+ " 'SEND_MAIL_ON_DB_FULL_BKP_FAIL')");
	}

	@Test
	public void commandLineRunWritesTheBackupDetails() throws Exception {
		File dir = tmp.getRoot();
		ITSupport.sql("replace into hq_properties values ('ORACLE_BKP_DIR', '" + new File(dir, "bkp").getPath() + "')");
		ToolRun run = ToolRun.java(dir, "com.rennero.raymedi.common.util.DatabaseBackup");
		File[] days = new File(dir, "bkp").listFiles();
		// listFiles() returns null when bkp was never created. Mapping that to 0 makes the
		// assertion fail with the run's output instead of a NullPointerException.
		assertEquals(run.toString(), 1, days == null ? 0 : days.length);
		String day = days[0].getName();
		// The details file sits two day folders deep: bkp/<day>/<day>/Backupdetails.txt.
		String details = ToolRun.read(new File(dir, "bkp/" + day + "/" + day + "/Backupdetails.txt"));
		assertTrue(details, details.contains("Database_Name=mysql"));
		assertTrue(ToolRun.read(new File(dir, "log/backupgen.log.0")).contains("Other than oracle is not supported now"));
	}

	@Test
	public void scheduledFailureSendsTheFailureMail() throws Exception {
		// ORACLE_BKP_TIME is hour|minute, so '2|30' becomes the cron expression "0 30 2 * * ?",
		// which is checked below.
		ITSupport.sql("replace into hq_properties values ('ORACLE_BKP_DIR', '" + tmp.getRoot().getPath() + "'),"
				+ " ('ORACLE_BKP_TIME', '2|30'), ('SEND_MAIL_ON_DB_FULL_BKP_FAIL', 'TRUE')");
		final StringBuffer mail = new StringBuffer();
		// Port 0 lets the system pick a free port, and the mail config below is pointed at it.
		final ServerSocket smtp = new ServerSocket(0);
		Thread server = new Thread() {
			@Override
			public void run() {
				try (Socket s = smtp.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
					PrintWriter out = new PrintWriter(s.getOutputStream(), true);
					out.print("220 h16t\r\n");
					out.flush();
					boolean data = false;
					for (String line; (line = in.readLine()) != null;) {
						if (data) {
							// The terminating "." is still appended before data goes false.
							data = !".".equals(line);
							mail.append(line).append('\n');
							if (!data) {
								out.print("250 ok\r\n");
							}
						} else if (line.toUpperCase().startsWith("DATA")) {
							data = true;
							out.print("354 go\r\n");
						} else if (line.toUpperCase().startsWith("QUIT")) {
							out.print("221 bye\r\n");
							out.flush();
							return;
						} else {
							out.print("250 ok\r\n");
						}
						out.flush();
					}
				} catch (Exception e) {
					// The exception text lands in the collected mail, so the final assertion
					// message shows why the server stopped.
					mail.append(e);
				}
			}
		};
		server.start();
		// These statics are swapped for the test and restored in finally, so later tests get the
		// program's own mail settings and scheduler back.
		SendMailConfig mailConfig = SetupConfig.defaultSendMailConfig;
		Scheduler programScheduler = CommonUtil.getScheduler();
		SetupConfig.defaultSendMailConfig = new SendMailConfig("localhost", null, null, smtp.getLocalPort(), false, false);
		Properties quartz = new Properties();
		// A separate in-memory scheduler with one thread runs the job here, not on the program's
		// scheduler.
		quartz.setProperty("org.quartz.scheduler.instanceName", "h16t");
		quartz.setProperty("org.quartz.threadPool.threadCount", "1");
		quartz.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
		Scheduler scheduler = new StdSchedulerFactory(quartz).getScheduler();
		scheduler.start();
		CommonUtil.setScheduler(scheduler);
		try {
			DatabaseBackup.startJob();
			CronTrigger trigger = (CronTrigger) scheduler.getTrigger(new TriggerKey("oraclebackupjobtrigger", "DEFAULT"));
			assertEquals("0 30 2 * * ?", trigger.getCronExpression());
			// Fires the job now instead of waiting for 02:30. The MariaDB run fails, and the
			// failure sends the mail.
			scheduler.triggerJob(new JobKey("oraclebackupjob", "DEFAULT"));
			// Waits for QUIT for up to 60 s. A timeout does not fail by itself; the mail
			// assertions below do.
			server.join(60000);
		} finally {
			// shutdown(true) waits for a running job to finish before the socket is closed and the
			// statics are restored.
			scheduler.shutdown(true);
			smtp.close();
			CommonUtil.setScheduler(programScheduler);
			SetupConfig.defaultSendMailConfig = mailConfig;
		}
		assertTrue(mail.toString(), mail.toString().contains("Subject: DataBaseBackup Status-Failed"));
		assertTrue(mail.toString(), mail.toString().contains("Problem in Backup"));
	}
}
