package com.rennero.raymedi.common.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.UnavailableException;

import org.junit.After;
import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;

import com.rennero.common.fw.base.servlet.CommonSchedulerServlet;
import com.rennero.raymedi.common.util.CommonUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.SendMailConfig;
import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.raymedi.it.ITSupport;

/** The program's start, as Tomcat runs it: the load-on-startup servlets' init() on the webapp's folder. */
public class StartupTest {

	/**
	 * The project's own webapp folder.
	 */
	static ServletConfig config(Map<String, String> params) {
		return config(new File("src/main/webapp"), params);
	}

	/** A ServletConfig of a webapp in the given folder, with the given init-params. */
	static ServletConfig config(File webapp, final Map<String, String> params) {
		// Has a trailing separator, and substring(1) drops the path's leading slash.
		// getRealPath("/WEB-INF/conf") gives the folder plus "WEB-INF/conf".
		final String realPath = webapp.getAbsolutePath() + File.separator;
		// This proxy answers only getRealPath and getInitParameterNames. Every other method
		// returns null.
		final ServletContext ctx = (ServletContext) Proxy.newProxyInstance(StartupTest.class.getClassLoader(),
				new Class[] { ServletContext.class }, (p, m, a) -> {
					if (m.getName().equals("getRealPath")) {
						return realPath + ((String) a[0]).substring(1);
					}
					// Callers that list the context's parameters get an empty enumeration, not
					// null.
					return m.getName().equals("getInitParameterNames") ? Collections.emptyEnumeration() : null;
				});
		return (ServletConfig) Proxy.newProxyInstance(StartupTest.class.getClassLoader(),
				new Class[] { ServletConfig.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getServletContext":
						return ctx;
					case "getInitParameter":
						// A missing init-param gives null.
						return params.get(a[0]);
					case "getServletName":
						return "test";
					case "getInitParameterNames":
						return Collections.enumeration(params.keySet());
					default:
						return null;
					}
				});
	}

	@After
	public void restore() throws Exception {
		// The servlets keep their state in statics. Each test resets it so the next start begins
		// as in a fresh webapp.
		System.clearProperty("dbconfig");
		ConnectionUtil.setConectionInitialized(false);
		SetupConfig.initStatus = true;
		Scheduler s = CommonUtil.getScheduler();
		if (s != null && !s.isShutdown()) {
			// shutdown(true) waits for running jobs, so none of them outlive the test.
			s.shutdown(true);
		}
	}

	@Test
	public void startChecksTheDatabaseAndAWrongPasswordStopsTheStart() throws Exception {
		new InitDatabaseServlet().init(config(Collections.singletonMap("appname", "raymedi")));
		assertTrue(SetupConfig.initStatus);
		assertEquals("raymedi", SetupConfig.PRODUCT_NAME);

		// A configuration that points at the test database with a wrong password.
		File bad = File.createTempFile("dbconfig", ".properties");
		bad.deleteOnExit();
		try (FileWriter w = new FileWriter(bad)) {
			w.write("databaseType=0\nDriver=org.mariadb.jdbc.Driver\nURL=jdbc:mariadb://localhost:3306/raymedi\n"
					+ "User_Name=raymedi\nPassword=wrong\n");
		}
		// The dbconfig property makes the start read this file instead of the webapp's settings.
		System.setProperty("dbconfig", bad.getPath());
		try {
			new InitDatabaseServlet().init(config(Collections.singletonMap("appname", "raymedi")));
			fail("a wrong password must stop the start");
		} catch (UnavailableException e) {
			// The database's refusal text is carried in the UnavailableException.
			assertTrue(e.getMessage(), e.getMessage().contains("Access denied"));
		}
		// The failed start leaves initStatus false, and the scheduler start checks it.
		assertFalse(SetupConfig.initStatus);
		try {
			new InitQuartzServlet().init(config(Collections.<String, String>emptyMap()));
			fail("the scheduler must refuse to start after a failed start");
		} catch (UnavailableException expected) {
			// refused
		}
	}

	@Test
	public void startLoadsTheMailSettingsTheComposePageShows() throws Exception {
		new InitDatabaseServlet().init(config(Collections.singletonMap("appname", "raymedi")));
		SendMailConfig mail = SetupConfig.defaultSendMailConfig;
		// Host, port and user come from the webapp's mail configuration.
		assertEquals("localhost:9026 reports@raymedi.example", mail.SMTP_HOST_NAME + ":" + mail.SMTP_PORT + " " + mail.SMTP_AUTH_USER);
	}

	@Test
	public void schedulerStartsWithTheListenersAndStopsOnShutdown() throws Exception {
		InitQuartzServlet servlet = new InitQuartzServlet();
		servlet.init(config(Collections.<String, String>emptyMap()));
		Scheduler s = CommonUtil.getScheduler();
		assertTrue(s.isStarted());
		assertEquals("RayMediScheduler", s.getSchedulerName());
		// The scheduler listener is first in the list, and exactly one trigger listener is
		// registered.
		assertEquals("CommonSchedulerListener",
				s.getListenerManager().getSchedulerListeners().get(0).getClass().getSimpleName());
		assertEquals(1, s.getListenerManager().getTriggerListeners().size());
		// destroy shuts down the scheduler it started.
		servlet.destroy();
		assertTrue(s.isShutdown());
	}

	@Test
	public void databaseTriggerSchedulesAndCallsTheNamedMethod() throws Exception {
		// Details are deleted before headers. Trigger 901 has a cron expression that fires every
		// second and a check query that finds its own row. Trigger 902's check query finds no row,
		// so it must not be scheduled.
		ITSupport.sql("DELETE FROM auto_trigger_config_dtl WHERE TRIGGER_ID IN (901, 902)",
				"DELETE FROM auto_trigger_config_hdr WHERE TRIGGER_ID IN (901, 902)",
				"INSERT INTO auto_trigger_config_hdr (TRIGGER_ID, TRIGGER_NAME, TRG_GROUP_NAME, TRIGGER_TYPE, TRG_EXPRESSION,"
						+ " CHK_QRY, CHK_TYPE, STATUS) VALUES (901, 'inbound', 'test', '2', '* * * * * ?', "
						+ "'select 1 from auto_trigger_config_hdr where TRIGGER_ID=901', '1', 'ACTIVE')",
				"INSERT INTO auto_trigger_config_hdr (TRIGGER_ID, TRIGGER_NAME, TRG_GROUP_NAME, TRIGGER_TYPE, TRG_EXPRESSION,"
						+ " CHK_QRY, CHK_TYPE, STATUS) VALUES (902, 'unchecked', 'test', '1', '5000', "
						+ "'select 1 from auto_trigger_config_hdr where TRIGGER_ID=0', '1', 'ACTIVE')",
				"INSERT INTO auto_trigger_config_dtl VALUES (901, 1, "
						+ "'com.rennero.common.fw.io.util.CommAutoInboundTrigger', 'processInboundFromDir', '-1', 'N')");
		// Scheduler threads add messages while the test reads them.
		final List<String> log = Collections.synchronizedList(new ArrayList<String>());
		Handler h = new Handler() {
			public void publish(LogRecord r) {
				log.add(r.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		// The handler must be added under this exact logger name to receive the scheduler
		// servlet's messages.
		Logger.getLogger("CommonSchedulerServlet.class").addHandler(h);
		try {
			// The scheduler runs from the webapp's quartz.properties before the servlet reads the
			// triggers from the database.
			InitQuartzServlet.doInitQuartzScheduler(new File("src/main/webapp/WEB-INF/conf/quartz.properties").getPath());
			CommonSchedulerServlet servlet = new CommonSchedulerServlet();
			servlet.init(config(Collections.<String, String>emptyMap()));
			Scheduler s = CommonUtil.getScheduler();
			assertTrue(s.checkExists(TriggerKey.triggerKey("inbound", "test")));
			assertFalse("its check query finds no row", s.checkExists(TriggerKey.triggerKey("unchecked", "test")));
			// Waits up to 50 × 100 ms = 5 s for trigger 901 to fire.
			for (int i = 0; i < 50 && !log.toString().contains("TriggerId:>>>>>>>>. 901"); i++) {
				Thread.sleep(100);
			}
			assertTrue(log.toString(), log.toString().contains(
					"className = com.rennero.common.fw.io.util.CommAutoInboundTrigger and methodName = processInboundFromDir"));
			assertFalse(log.toString(), log.toString().contains("Problem while executing"));
			servlet.destroy();
		} finally {
			// The handler and the trigger rows are removed even when an assert fails.
			Logger.getLogger("CommonSchedulerServlet.class").removeHandler(h);
			ITSupport.sql("DELETE FROM auto_trigger_config_dtl WHERE TRIGGER_ID IN (901, 902)",
					"DELETE FROM auto_trigger_config_hdr WHERE TRIGGER_ID IN (901, 902)");
		}
	}

	@Test
	public void modJkConfigurationIsWrittenFromTheTemplates() throws Exception {
		// A temporary webapp, so the generated files don't land in src.
		File webapp = Files.createTempDirectory("webapp").toFile();
		File templates = new File(webapp, "WEB-INF/modjk_template");
		templates.mkdirs();
		for (String name : new String[] { "mod_jk_template.conf", "workers_template.properties" }) {
			Files.copy(new File("src/main/webapp/WEB-INF/modjk_template", name).toPath(), new File(templates, name).toPath());
		}
		// init fills WEB-INF/modjk_auto from the two templates.
		new InitModJkServlet().init(config(webapp, Collections.<String, String>emptyMap()));
		File dir = new File(webapp, "WEB-INF/modjk_auto");
		String conf = new String(Files.readAllBytes(new File(dir, "mod_jk.conf").toPath()), "UTF-8");
		// The workers file is named by its absolute path in the new folder.
		assertTrue(conf, conf.contains("JkWorkersFile " + dir.getAbsolutePath() + File.separator + "workers.properties"));
		assertTrue(conf, conf.startsWith("### Automatically generated"));
		assertTrue(new File(dir, "workers.properties").isFile());
	}
}
