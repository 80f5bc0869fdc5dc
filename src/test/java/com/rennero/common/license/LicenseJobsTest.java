package com.rennero.common.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rennero.common.license.business.DefaultAddon;
import com.rennero.common.license.cron.LicenseJob;
import com.rennero.common.license.model.Addon;
import com.rennero.common.license.model.AddonModel;
import com.rennero.common.license.model.License;
import com.rennero.common.license.model.LicenseBean;
import com.rennero.common.license.model.LicenseConstants;
import com.rennero.common.license.sync.util.SAMSyncUtil;
import com.rennero.common.license.util.ValidationUtil;
import com.rennero.raymedi.common.util.CommonSchedulerUtil;
import com.rennero.raymedi.common.util.CommonUtil;
import com.rennero.raymedi.it.ITSupport;

import java.util.Date;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

/**
 * LicenseJob and the SAM syncs fired by their Quartz triggers against the refusing stand-in, and the rules the licence
 * and add-on checks rest on.
 */
public class LicenseJobsTest {
	/**
	 * Own Quartz scheduler: in-memory store and 2 threads. It is given to CommonUtil so the
	 * licence job and SAM syncs run in this JVM.
	 */
	private static Scheduler scheduler;

	@BeforeClass
	public static void start() throws Exception {
		LicenseTestData.startServer();
		LicenseTestData.storeLicence();
		LicenseTestData.addons();
		ITSupport.sql("REPLACE INTO hq_outlet_group_mast VALUES (914, 'H14 Group')",
				"REPLACE INTO hq_retail_outlet_info (RETAIL_OUTLET_ID, RETAIL_OUTLET_NAME, RETAIL_OUTLET_GROUP_ID) VALUES (914, 'H14 Outlet', 914)");
		Properties p = new Properties();
		p.setProperty("org.quartz.scheduler.instanceName", "h14test");
		p.setProperty("org.quartz.threadPool.threadCount", "2");
		p.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
		scheduler = new StdSchedulerFactory(p).getScheduler();
		scheduler.start();
		CommonUtil.setScheduler(scheduler);
		// SAM requests go to port 9040, where received() reads them back.
		LicenseConstants.SAM_URL = "http://localhost:9040/lic_online.php";
	}

	@AfterClass
	public static void stop() throws Exception {
		scheduler.shutdown();
		LicenseTestData.removeLicence();
		// The outlet is deleted before the group it references.
		ITSupport.sql("DELETE FROM hq_retail_outlet_info WHERE RETAIL_OUTLET_ID = 914", "DELETE FROM hq_outlet_group_mast WHERE GROUP_ID = 914");
		LicenseTestData.stopServer();
	}

	@Test
	public void licenseJobChecksStoredLicenceWithServer() throws Exception {
		// The trigger fires now, but the job runs on a scheduler thread. receives() polls for up
		// to 30 s.
		CommonSchedulerUtil.scheduleJob(CommonSchedulerUtil.createJobDetail("License", "License", LicenseJob.class),
				CommonSchedulerUtil.createSimpleTrigger("License", "License", new Date()));
		assertTrue(LicenseTestData.received(), LicenseTestData.receives("\"request_type\":\"PERIODIC_CHECK\""));
		assertTrue(LicenseTestData.received().contains("\"root_orderno\":\"" + LicenseTestData.ORDER_NO + "\""));
	}

	@Test
	public void samSyncsSendOutletsGroupsAndEmployees() throws Exception {
		SAMSyncUtil.scheduleDelayedOutletGroupSync("h14", 100L, false);
		assertTrue(LicenseTestData.received(), LicenseTestData.receives("/outlet_group_sync.php|"));
		// Takes the text after the first outlet_group_sync path up to the end of that request
		// line.
		String outlets = LicenseTestData.received().split("/outlet_group_sync.php\\|")[1].split("\n")[0];
		assertTrue(outlets, outlets.contains("\"outlet_name\":\"H14 Outlet\"") && outlets.contains("\"group_name\":\"H14 Group\""));
		SAMSyncUtil.scheduleIncrementalEmployeeSync("h14", "914001", 100L, false);
		assertTrue(LicenseTestData.received(), LicenseTestData.receives("/employee_sync.php|"));
		String employees = LicenseTestData.received().split("/employee_sync.php\\|")[1].split("\n")[0];
		assertTrue(employees, employees.contains("\"user_id\":\"914001\"") && employees.contains("\"customer_id\":\"914001\""));
	}

	@Test
	public void storedLicenceNeverValidates() throws Exception {
		LicenseBean bean = new LicenseBean();
		bean.setOrderNo(LicenseTestData.ORDER_NO);
		bean.setProductKey("ANY-KEY");
		// Product key "ANY-KEY" never validates. doValidate is false without an activation key and
		// true with one, and a kit licence "Y" makes it throw.
		assertFalse(new License(bean, "RAYMEDI").isValid());
		assertFalse(ValidationUtil.doValidate(bean));
		bean.setActivationKey("ANY-ACTIVATION");
		assertTrue(ValidationUtil.doValidate(bean));
		bean.setKitBasedLicense("Y");
		try {
			ValidationUtil.doValidate(bean);
			assertTrue("kit licence validated", false);
		} catch (Exception e) {
			assertEquals("Activation key cannot be decoded on this install", e.getMessage());
		}
		// A whitespace-only value is invalid.
		assertFalse(ValidationUtil.isValidData("  "));
		assertTrue(new License(bean, "RAYMEDI").isExpired());
	}

	@Test
	public void addonExpiryAndTypes() throws Exception {
		// Add-on 914301 has ADDON_STATUS 'NO', so no add-on is returned.
		assertNull(DefaultAddon.forProductCode("914301"));
		// Add-on 914302 expired 2000-01-01. Its encrypted expiry type "2" reads as SUBSCRIPTION,
		// and "NOT AVAILABLE" means no trial.
		Addon trial = DefaultAddon.forProductCode("914302");
		assertTrue(trial.hasExpired());
		assertEquals("TRIAL", trial.getLicenseType());
		assertEquals("SUBSCRIPTION", trial.getExpiryType());
		assertFalse(trial.isTrialAvailable());
		// Add-on 914303 runs until 2099-12-31. "TRY & BUY" gives a trial and "ACTIVE" marks it
		// free.
		Addon active = DefaultAddon.forProductCode("914303");
		assertFalse(active.hasExpired());
		assertTrue(active.isTrialAvailable());
		assertTrue(active.isAddonFree());
		assertTrue(((AddonModel) active.getAddonDataModel()).isActive());
		AddonModel model = new AddonModel();
		// Expiry type "1" reads as PERPETUAL, the edition comes back upper-cased, and "lifetime"
		// gives no licence type.
		model.setAddonExpiryType("1");
		model.setAddonEdition("trial saas");
		model.setAddonLicenseType("lifetime");
		assertEquals("PERPETUAL", model.getAddonExpiryType());
		assertEquals("TRIAL SAAS", model.getAddonEdition());
		assertNull(model.getAddonLicenseType());
	}
}
