/*
 * Connects the application to a remote sync server. It schedules sync jobs, fetches roles over
 * HTTP, posts JSON requests, reads tenant and customer details, and keeps named locks in the
 * database. Every scheduling method registers a job of the same job class, with the tenant, ids,
 * delay and mode packed into '#'-separated job and trigger names. The server URL and production
 * flag are static state shared by all methods: setSAMServerUrl(null) loads them lazily, sync and
 * getRolesfromSAM call it before building a URL, and the getApplicationURL overloads read the
 * flag. Locks are rows in the project properties table, taken by acquireDatabaseLock, polled by
 * databaseLockLocked and removed by releaseDatabaseLock.
 */
package com.rennero.common.license.sync.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rennero.common.license.sync.job.SAMSyncJob;
import com.rennero.common.license.sync.model.MyRenneRoRole;
import com.rennero.common.license.sync.model.MyRenneRoRoles;
import com.rennero.common.license.util.LicenseEncryptionUtil;
import com.rennero.common.license.util.LicenseUtil;
import com.rennero.raymedi.common.util.CommonDebugLogManager;
import com.rennero.raymedi.common.util.CommonSchedulerUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.SetupConfig;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility Class for performing SAM Sync
 *
 */
public class SAMSyncUtil {
	
	/**
	 * Checked exception used for every failure these helpers report; the wrapping constructor
	 * keeps the original exception as the cause.
	 */
	public static final class SyncException extends Exception {
		public SyncException(String message) {
            super(message);
        }
		public SyncException(Exception e) {
            super(e);
        }
	}
	/**
	 * Orders numeric strings in descending numeric order, so "10" comes before "9" and "9" before
	 * "2", unlike plain string order. A non-numeric string is logged and compares equal, so a
	 * TreeMap using this comparator treats it as the same key as whatever it was compared with.
	 */
	public static final class IntegerComparator implements Comparator<String> {
		@Override
	    public final int compare(String a, String b) {
			try {
		        int a1 = Integer.parseInt(a);
		        int b1 = Integer.parseInt(b);
		        if (a1 > b1) {
		        	return -1;
		        } else if (b1 > a1) {
		            return 1;
		        } else {
		            return 0;
		        }
			} catch (NumberFormatException nfe) {
				LOGGER.log(Level.SEVERE, "Invalid number passed to Comparator: ", nfe);
			}
			return 0;
		}
	}
	
	private static final Logger LOGGER = Logger.getLogger("SAMSyncUtil.class");

	/**
	 * Stays null until setSAMServerUrl assigns it; after that, calls with a null argument keep the
	 * cached value and do not reload it.
	 */
	private static String serverUrl = null;
	
	/**
	 * Recomputed whenever serverUrl is assigned. The getApplicationURL overloads read it to decide
	 * whether an internal host is acceptable.
	 */
	private static boolean productionMode = true;
	
	/**
	 * Constructor
	 */
	private SAMSyncUtil() {
		super();
	}
	
	/**
	 * Schedule a Differential Employee Sync to SAM with the given Cron Expression
	 * @param cronExpression Cron Expression for Scheduling 
	 */
	public static synchronized void scheduleDifferentialEmployeeSync(String cronExpression) {
		try {
			// Removing the existing trigger first means a new cron expression replaces the
			// schedule rather than clashing with a trigger of the same name.
			if (CommonSchedulerUtil.isTriggerExists("EMP_DIFFSYNC_TRIGGER", "DEFAULT")) {
				CommonSchedulerUtil.unScheduleTrigger("EMP_DIFFSYNC_TRIGGER", "DEFAULT");
			}
			CommonSchedulerUtil.scheduleJob(CommonSchedulerUtil.createJobDetail("EMP_DIFFSYNC_JOB", "DEFAULT", SAMSyncJob.class), //Job
									  		CommonSchedulerUtil.createCronTrigger("EMP_DIFFSYNC_TRIGGER", "DEFAULT", cronExpression)); //Trigger
			LOGGER.log(Level.INFO, "Scheduled Differential Employee Sync to SAM with Cron Expression: " + cronExpression);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while scheduling Employee Differential Sync: ", e);
		}
	}
	
	/**
	 * Schedule a Outlet and Group Sync to SAM with the given Cron Expression
	 * @param cronExpression Cron Expression for Scheduling 
	 */
	public static synchronized void scheduleOutletGroupSync(String cronExpression) {
		try {
			if (CommonSchedulerUtil.isTriggerExists("OUTLETGROUP_SYNC_TRIGGER", "DEFAULT")) {
				CommonSchedulerUtil.unScheduleTrigger("OUTLETGROUP_SYNC_TRIGGER", "DEFAULT");
			}
			CommonSchedulerUtil.scheduleJob(CommonSchedulerUtil.createJobDetail("OUTLETGROUP_SYNC_JOB", "DEFAULT", SAMSyncJob.class), //Job
									  		CommonSchedulerUtil.createCronTrigger("OUTLETGROUP_SYNC_TRIGGER", "DEFAULT", cronExpression)); //Trigger
			LOGGER.log(Level.INFO, "Scheduled Outlet and Group Sync to SAM with Cron Expression: " + cronExpression);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while scheduling Outlet and Group Sync: ", e);
		}
	}
	
	/**
	 * Schedule a Delayed Outlet and Group Sync to SAM for the given Tenant
	 * @param tenantDomain Tenant Domain Name
	 */
	public static void scheduleDelayedOutletGroupSync(String tenantDomain) {
		// Default delay is 30000 ms, which is 30 seconds, with cluster mode off.
		scheduleDelayedOutletGroupSync(tenantDomain, 30000L, false);
	}
	
	/**
	 * Schedule a Delayed Outlet and Group Sync to SAM for the given Tenant with the given Delay and Cluster Mode
	 * @param tenantDomain Tenant Domain Name
	 * @param delay Delay/Interval in Milliseconds
	 * @param clusterMode Cluster Mode Status
	 */
	public static synchronized void scheduleDelayedOutletGroupSync(String tenantDomain, long delay, boolean clusterMode) {
		try {
			// The name passed here stops after the tenant, before the delay and mode parts, so
			// earlier delayed triggers for this tenant are targeted whatever delay or mode they
			// were created with.
			CommonSchedulerUtil.unScheduleTriggerStartsWith("OUTLETGROUP_DELAYED_SYNC_TRIGGER#" + tenantDomain, "DEFAULT");
			// Example: tenant "t1" with the defaults gives
			// "OUTLETGROUP_DELAYED_SYNC_JOB#t1#30000#false".
			String jobName = "OUTLETGROUP_DELAYED_SYNC_JOB#" + tenantDomain + "#" + delay + "#" + clusterMode;
			String triggerName = "OUTLETGROUP_DELAYED_SYNC_TRIGGER#" + tenantDomain + "#" + delay + "#" + clusterMode;
			CommonSchedulerUtil.scheduleJob(CommonSchedulerUtil.createJobDetail(jobName, "DEFAULT", SAMSyncJob.class), //Job
									  		CommonSchedulerUtil.createSimpleTrigger(triggerName, "DEFAULT", new Date(System.currentTimeMillis() + delay))); //Trigger
			// Integer division: a delay of 1500 ms is logged as 1 second.
			LOGGER.log(Level.INFO, new StringBuilder("Scheduled Outlet and Group Sync to SAM for tenant ").append(tenantDomain).append(" with an interval of ").append((delay / 1000)).append(" seconds.").toString());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while scheduling Outlet and Group Sync: ", e);
		}
	}
	
	/**
	 * Schedule a Incremental Employee Sync to SAM for the given Employees
	 * @param tenantDomain Tenant Domain Name
	 * @param employees Comma separated Employee Ids
	 */
	public static synchronized void scheduleIncrementalEmployeeSync(String tenantDomain, String employees) {
		// Default delay is 10000 ms with cluster mode off.
		scheduleIncrementalEmployeeSync(tenantDomain, employees, 10000L, false);
	}
	
	/**
	 * Schedule a Incremental Employee Sync to SAM for the given Employees with the given Delay and Cluster Mode
	 * @param tenantDomain Tenant Domain Name
	 * @param employees Comma separated Employee Ids
	 * @param delay Delay/Interval in Milliseconds
	 * @param clusterMode Cluster Mode Status
	 */
	public static synchronized void scheduleIncrementalEmployeeSync(String tenantDomain, String employees, long delay, boolean clusterMode) {
		try {
			// Sorting makes the same set of ids give the same names in any order: "3,1" and "1,3"
			// both become "'1','3'". If formatting fails, the SyncException is caught below and
			// logged, so nothing is scheduled.
			String empIds = formatSortedIds(employees);
			// This name includes the formatted id list, so only triggers whose names continue from
			// this tenant and list are targeted.
			CommonSchedulerUtil.unScheduleTriggerStartsWith("EMP_INCSYNC_TRIGGER#" + tenantDomain + "#" + empIds, "DEFAULT");
			String jobName = "EMP_INCSYNC_JOB#" + tenantDomain + "#" + empIds + "#" + delay + "#" + clusterMode;
			String triggerName = "EMP_INCSYNC_TRIGGER#" + tenantDomain + "#" + empIds + "#" + delay + "#" + clusterMode;
			CommonSchedulerUtil.scheduleJob(CommonSchedulerUtil.createJobDetail(jobName, "DEFAULT", SAMSyncJob.class), //Job
									  		CommonSchedulerUtil.createSimpleTrigger(triggerName, "DEFAULT", new Date(System.currentTimeMillis() + delay))); //Trigger
			LOGGER.log(Level.INFO, "Scheduled Incremental Employee to SAM for Employees: " + empIds + ", Trigger Name: " + triggerName);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while scheduling Employee Incremental Sync for: " + tenantDomain, e);
		}
	}
	
	/**
	 * Schedule Addon Provisioning Sync to SAM for the given Tenant 
	 * @param tenantDomain Tenant Domain Name
	 */
	public static synchronized void scheduleAddonProvisioningSync(String tenantDomain) {
		// Default delay is 10000 ms with cluster mode off.
		scheduleAddonProvisioningSync(tenantDomain, 10000L, false);
	}
	
	/**
	 * Schedule Addon Provisioning Sync to SAM for the given Tenant with the given Delay and Cluster Mode
	 * @param tenantDomain Tenant Domain Name
	 * @param delay Delay/Interval in Milliseconds
	 * @param clusterMode Cluster Mode Status
	 */
	public static synchronized void scheduleAddonProvisioningSync(String tenantDomain, long delay, boolean clusterMode) {
		try {
			// Uses the same tenant-level name as the delayed outlet sync, and names the job as
			// tenant#delay#mode.
			CommonSchedulerUtil.unScheduleTriggerStartsWith("ADDONPROV_SYNC_TRIGGER#" + tenantDomain, "DEFAULT");
			String jobName = "ADDONPROV_SYNC_JOB#" + tenantDomain + "#" + delay + "#" + clusterMode;
			String triggerName = "ADDONPROV_SYNC_TRIGGER#" + tenantDomain + "#" + delay + "#" + clusterMode;
			CommonSchedulerUtil.scheduleJob(CommonSchedulerUtil.createJobDetail(jobName, "DEFAULT", SAMSyncJob.class), //Job
									  		CommonSchedulerUtil.createSimpleTrigger(triggerName, "DEFAULT", new Date(System.currentTimeMillis() + delay))); //Trigger
			LOGGER.log(Level.INFO, "Scheduled Addon Provisioning Sync for " + tenantDomain + ", Trigger Name: " + triggerName);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while scheduling Addon Provisioning Sync for " + tenantDomain, e);
		}
	}
	
	/**
	 * Schedule a Role Sync from SAM with the given Cron Expression 
	 * @param cronExpression Cron Expression for Scheduling 
	 */
	public static synchronized void scheduleRoleSync(String cronExpression) {
		try {
			// Same remove-then-schedule pattern as the cron schedulers above, so rescheduling
			// replaces the role sync trigger.
			if (CommonSchedulerUtil.isTriggerExists("MYGOFRUGALROLE_SYNC_TRIGGER", "DEFAULT")) {
		    	CommonSchedulerUtil.unScheduleTrigger("MYGOFRUGALROLE_SYNC_TRIGGER", "DEFAULT");
		    }
		    CommonSchedulerUtil.scheduleJob(CommonSchedulerUtil.createJobDetail("MYGOFRUGALROLE_SYNC_JOB", "DEFAULT", SAMSyncJob.class), //Job
		    								CommonSchedulerUtil.createCronTrigger("MYGOFRUGALROLE_SYNC_TRIGGER", "DEFAULT", cronExpression)); 	 	 //Trigger
		    LOGGER.log(Level.INFO, "Scheduled Role Sync from SAM with Cron Expression: " + cronExpression);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while scheduling Role Sync: ", e);
		}
	}
	
	/**
	 * Get Roles List from SAM
	 * @return Role Names by Role Id, in descending Id order
	 * @throws SyncException
	 */
	public static Map<String, String> getRoleMap() throws SyncException {
		// Throws SyncException if the request or parsing fails. A non-200 reply gives the empty
		// roles object built in getRolesfromSAM.
		MyRenneRoRoles roles = getRolesfromSAM();
		List<MyRenneRoRole> rolesList = roles.getMygofrugal_role();
		// Example: ids "2", "10" and "7" iterate as 10, 7, 2.
		Map<String, String> collect = new TreeMap<String, String>(new IntegerComparator());
		for (MyRenneRoRole role : rolesList) {
			// If two roles share an id, the later name replaces the earlier one.
			collect.put(role.getId(), role.getName());
		}
		return collect;
	}
	
	/**
	 * Set the SAM Server URL, or load it from Project Properties when none is given
	 */
	public static void setSAMServerUrl(String serverUrl) {
		// An explicit URL always wins. The flag is true only when the URL contains the same host
		// as the built-in default.
		if (serverUrl != null) {
			SAMSyncUtil.serverUrl = serverUrl;
			SAMSyncUtil.productionMode = serverUrl.contains("license-sync.example");
			return;
		}
		// Once any URL is cached, including the fallback default, null-argument calls return here
		// without reading the database again.
		if (SAMSyncUtil.serverUrl != null) {
			return;
		}
		Connection connection = null;
		try {
			connection = ConnectionUtil.getBaseDBConnection();
			// A missing or empty property falls through to the built-in default with production
			// mode on.
			String url = DatabaseUtil.getString(connection, "SELECT PROP_VALUE FROM project_properties WHERE PROP_NAME = 'SAM_URL'");
			if (url != null && !url.isEmpty()) {
				SAMSyncUtil.serverUrl = url;
				SAMSyncUtil.productionMode = url.contains("license-sync.example");
			} else {
				SAMSyncUtil.serverUrl = "http://license-sync.example";
				SAMSyncUtil.productionMode = true;
			}
		} catch (Exception e) {
			// Any failure while reading the property also falls back to the default URL and
			// production mode, so serverUrl is never left null after this call.
			LOGGER.log(Level.SEVERE, "Exception while obtaining SAM Server Url from Project Properties: ", e);
			SAMSyncUtil.serverUrl = "http://license-sync.example";
			SAMSyncUtil.productionMode = true;
		} finally {
			DatabaseUtil.closeConnection(connection);
		}
	}
	
	/**
	 * @return the productionMode
	 */
	public static boolean isProductionMode() {
		return productionMode;
	}

	/**
	 * @param productionMode the productionMode to set
	 */
	public static void setProductionMode(boolean productionMode) {
		// The override lasts only until setSAMServerUrl next assigns a URL, which recomputes the
		// flag.
		SAMSyncUtil.productionMode = productionMode;
	}

	/**
	 * Format the List of Sorted Ids as String
	 * @param ids List of Ids
	 * @return String List after Sorting and Formatting
	 */
	private static String formatSortedIds(String ids) throws SyncException {
		// Example: "12,3,7" becomes "'12','3','7'". The sort is string order, not numeric, so "12"
		// sorts before "3".
		StringBuilder idList = new StringBuilder();
		try {
			// Arrays.asList returns a fixed-size list backed by the array, and sorting it in place
			// is allowed. An empty input splits to one empty id and gives "''". A null input
			// throws inside the try and is wrapped in SyncException.
			List<String> idSet = Arrays.asList(ids.split(","));
			Collections.sort(idSet);
			for (String id : idSet) {
				idList.append(",'").append(id).append("'");
			}
			// substring(1) drops the leading comma added before the first id.
			return idList.length() > 0 ? idList.toString().substring(1) : "";
		} catch (Exception e) {
			throw new SyncException(e);
		}
	}

	/**
	 * Get Roles List Data from SAM
	 * @throws SyncException
	 */
	public static MyRenneRoRoles getRolesfromSAM() throws SyncException {
		MyRenneRoRoles roles = new MyRenneRoRoles();
		try {	
			// Loads the server URL on first use; later calls use the cached value.
			setSAMServerUrl(null);
			if (CommonDebugLogManager.request_response_debug) {
				LOGGER.log(Level.INFO, "MyRenneRo Roles Sync URL: " + serverUrl + "/get_master_data.php?purpose=mygofrugal_role");
			}
			URL url = new URL(serverUrl + "/get_master_data.php?purpose=mygofrugal_role");
			HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.addRequestProperty("Accept", "application/json");
			httpConnection.setRequestMethod("GET");
			httpConnection.setDoOutput(true);
			int status = 0;
			// Only a 200 reply is parsed. Any other status returns the empty roles object created
			// above, without an exception.
			if ((status = httpConnection.getResponseCode()) == HttpURLConnection.HTTP_OK) {
				BufferedReader responseBuffer = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
				StringBuilder response = new StringBuilder();
				String line;
				// Lines are joined without separators, which leaves the JSON content intact.
				while ((line = responseBuffer.readLine()) != null) {
					response.append(line);
				}
				if (CommonDebugLogManager.request_response_debug) {
					LOGGER.log(Level.INFO, "MyRenneRo Role Sync Response Data: " + response);
				}
				responseBuffer.close();
				// A reply that does not map onto the roles model raises an exception that is
				// wrapped in SyncException below.
				roles = new ObjectMapper().readValue(response.toString(), MyRenneRoRoles.class);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while Synchronizing Roles with SAM: ", e);
			throw new SyncException(e);
		}
		return roles;
	}
	
	/**
	 * Common Method for Performing Sync
	 * @param request Request
	 * @param context Context
	 * @param responseType ResponseType Class
	 * @param isEncrypted Should the Request Data be Encrypted?
	 * @param operation Type of Operation
	 * @return ResponseType
	 */
	public static Object sync(Object request, String context, Class<?> responseType, boolean isEncrypted, String operation) {
		// Never throws. It returns the parsed response, or null on a non-200 status or any
		// exception, so callers must check for null.
		HttpURLConnection httpConnection = null;
		Object response = null;
		int reqId = 0;
		try {
			setSAMServerUrl(null);
			String requestData = new ObjectMapper().writeValueAsString(request);
			if (isEncrypted) {
				// Encryption happens before logging and sending, so when encryption is on the
				// request body is ciphertext, not JSON.
				requestData = LicenseEncryptionUtil.encryptString(requestData, null);
			}
			if (CommonDebugLogManager.request_response_debug) {
				// The request id is in 10000000..19999999 and links the request and response log
				// lines. When debug logging is off it stays 0 and is not used.
				reqId = new Random().nextInt(10000000) + 10000000;
				LOGGER.log(Level.INFO, operation + " URL: " + serverUrl + context);
				if (isEncrypted) {
					// With debug logging on, the ciphertext is decrypted again only to log the
					// plain JSON.
					LOGGER.log(Level.INFO, operation + ", RequestID: " + reqId + ", Request Data before Encryption: " + LicenseEncryptionUtil.decryptString(requestData, null));
				}
				LOGGER.log(Level.INFO, operation + ", RequestID: " + reqId + ", Request Data: " + requestData);
			}
			URL url = new URL(serverUrl + context);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.addRequestProperty("Accept", "application/json");
			httpConnection.setRequestMethod("POST");
			httpConnection.setDoOutput(true);
			DataOutputStream out = new DataOutputStream(httpConnection.getOutputStream());
			// writeBytes sends only the low eight bits of each char, so the body matches the
			// string only for characters below 256.
			out.writeBytes(requestData);
			out.flush();
			out.close();
			int status = 0;
			// Any status other than 200 leaves response null.
			if ((status = httpConnection.getResponseCode()) == HttpURLConnection.HTTP_OK) {
				BufferedReader responseBuffer = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
				StringBuilder responseData = new StringBuilder();
				String line;
				while ((line = responseBuffer.readLine()) != null) {
					responseData.append(line);
				}
				if (CommonDebugLogManager.request_response_debug) {
					LOGGER.log(Level.INFO, operation + ", RequestID: " + reqId + ", Response Data: " + responseData);
				}
				responseBuffer.close();
				// The reply is parsed into the requested class; callers cast the returned Object
				// to it.
				response = new ObjectMapper().readValue(responseData.toString(), responseType);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while " + operation + " with SAM: ", e);
		}
		return response;
	}
	
	/**
	 * Get Tenant Id List
	 * @return Tenant Domain Name List
	 */
	public static List<String> getActiveTenantList() {
		Connection connection = null;
        ResultSet resultSet = null;
        List<String> ret = new LinkedList<String>();
        try {
            connection = ConnectionUtil.getBaseDBConnection();
            // Only tenants with status 1 are returned, in ascending tenant id order.
            resultSet = DatabaseUtil.getResultSet(connection, "SELECT TENANT_ID, TENANT_DOMAIN_NAME FROM tenant_info WHERE TENANT_STATUS = 1 ORDER BY TENANT_ID");
            while (resultSet.next()) {
	            final String tenantDomainName = resultSet.getString("TENANT_DOMAIN_NAME");
	            // Rows whose domain name is null are skipped.
	            if (tenantDomainName != null && tenantDomainName != null) {
	            	ret.add(tenantDomainName);
	            }
            }
        } catch (Exception e) {
        	// On failure, the tenants read so far are still returned, so the list may be partial
        	// or empty.
        	LOGGER.log(Level.SEVERE, "Exception while getting Tenant Domain Names for Scheduling: ", e);
        } finally {
            if (resultSet != null) {
                try {
                    resultSet.close();
                } catch (SQLException e) {
                    LOGGER.log(Level.SEVERE, "Exception while Closing Resources: ", e);
                }
            }
            DatabaseUtil.closeConnection(connection);
        }
        return ret;
	}

	/**
	 * Get Customer Id
	 * @return Customer Id
	 */
	public static String getCustomerID(Connection conn) throws SyncException {
		// The caller owns conn; this method closes only its result set.
		String customerId = "";
		ResultSet resultSet = null;
		try {
			// Two product names read a plain value from the shop table. Every other product reads
			// an encrypted value from the license properties.
			if (!"TRUEPOS".equals(SetupConfig.PRODUCT_NAME) && !"ServQuick".equals(SetupConfig.PRODUCT_NAME)) {
				resultSet = DatabaseUtil.getResultSet(conn, "SELECT PROP_NAME, PROP_VALUE FROM license_properties WHERE PROP_NAME = 'CONTACT_ID'");
				while (resultSet.next()) {
					String name = resultSet.getString("PROP_NAME");
					String value = resultSet.getString("PROP_VALUE");
					if ("CONTACT_ID".equalsIgnoreCase(name)) {
						// The stored value is encrypted. If several rows match, the last one read
						// wins.
						customerId = LicenseEncryptionUtil.decryptString(value, null);
					}
				}
			} else {
				// Only the row with ID 1 is read.
				resultSet =	DatabaseUtil.getResultSet(conn, "SELECT MSM_CUSTOMER_ID FROM med_shop_mast WHERE ID = 1");
				if (resultSet.next()) {
					customerId = resultSet.getString("MSM_CUSTOMER_ID");
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while Obtaining Customer ID: ", e);
			throw new SyncException(e);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception e) {
					LOGGER.log(Level.INFO, "Exception while Closing Resources: ", e);
				}
			}
		}
		// A null or blank result throws even when the query itself succeeded.
		if (customerId == null || customerId.trim().isEmpty()) {
			throw new SyncException("Invalid Customer ID");
		}
		return customerId;
	}
	
	/**
	 * Get Customer Identity
	 * @return Customer Identity
	 */
	public static String getCustomerIdentity(Connection conn) throws SyncException {
        ResultSet resultSet = null;
		String identity = "";
		try {
			String pidValue = "";
			if (!"TRUEPOS".equals(SetupConfig.PRODUCT_NAME) && !"ServQuick".equals(SetupConfig.PRODUCT_NAME)) {
				String orderNo = "";
				String productId = "";
				resultSet = DatabaseUtil.getResultSet(conn, "SELECT PROP_NAME, PROP_VALUE FROM license_properties WHERE PROP_NAME IN ('ORDER_NO', 'PRODUCT_ID')");
				while (resultSet.next()) {
					String name = resultSet.getString("PROP_NAME");
					String value = resultSet.getString("PROP_VALUE");
					if ("ORDER_NO".equalsIgnoreCase(name)) {
						orderNo = LicenseEncryptionUtil.decryptString(value, null);
					} else if ("PRODUCT_ID".equalsIgnoreCase(name)) {
						productId = LicenseEncryptionUtil.decryptString(value, null);
					}
				}
				// A property that is absent leaves its part as "", so the result is shorter.
				pidValue = orderNo + productId;
			} else {
				String orderId = "";
				String fulfilId = "";
				String prodCode = "";
				resultSet =	DatabaseUtil.getResultSet(conn, "SELECT MSM_ORDER_ID, MSM_FULFIL_ID, MSM_PROD_CODE FROM med_shop_mast WHERE ID = 1");
				if (resultSet.next()) {
					orderId = resultSet.getString("MSM_ORDER_ID");
					fulfilId = resultSet.getString("MSM_FULFIL_ID");
					prodCode = resultSet.getString("MSM_PROD_CODE");
				}
				// Java string concatenation turns a null column into the text "null" inside
				// pidValue.
				pidValue = orderId + fulfilId + prodCode;
			}
			// Removes every dot and hyphen, for example "A.1-B" becomes "A1B".
			identity = pidValue.replaceAll("\\.|-", "");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while Obtaining Customer Identity information: ", e);
			throw new SyncException(e);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception e) {
					LOGGER.log(Level.INFO, "Exception while Closing Resources: ", e);
				}
			}
		}
		// The stripped identity must be exactly 27 characters, otherwise SyncException is thrown.
		if (identity.length() != 27) {
			throw new SyncException("Invalid Customer Identity Information");
		}
		return identity;
	}
	
	/**
	 * get the Application URL
	 * @return the Application URL
	 */
	public static String getApplicationURL() {
        Connection connection = null;
        String url = "";
        try {
            // Uses ConnectionUtil.getConnection, not the base DB connection used elsewhere in this
            // class.
            connection = ConnectionUtil.getConnection();
            // Returns "" only when getting the connection fails. Otherwise it returns whatever the
            // overload returns, which may be null.
            url = SAMSyncUtil.getApplicationURL(connection);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while Obtaining Application URL: ", e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                	LOGGER.log(Level.INFO, "Exception while Closing Resources: ", e);
                }
            }
        }
        return url;
    }

	/**
	 * get the Application URL
	 * @return the Application URL
	 */
	public static String getApplicationURL(Connection connection) {
		ResultSet resultSet = null;
		// Stays null unless a stored value passes the host check below.
		String url = null;
		try {
			resultSet = DatabaseUtil.getResultSet(connection, "SELECT PROP_VALUE FROM project_properties WHERE PROP_NAME = 'APPLICATION_URL'");
			if (resultSet.next()) {
				String value = resultSet.getString("PROP_VALUE");
				if (value != null && !value.isEmpty()) {
					// Only the host part is checked; the stored value is returned whole, with its
					// scheme, port and path.
					String host = new URI(value).getHost();
					// Outside production mode, any host, including an internal one, is accepted.
					if (LicenseUtil.isExternalDomainName(host) || LicenseUtil.isValidExternalIPv4Address(host) || !isProductionMode()) {
						url = value;
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while Obtaining Application URL: ", e);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception e) {
					LOGGER.log(Level.INFO, "Exception while Closing Resources: ", e);
				}
			}
		}
		return url;
	}
	
	/**
	 * get the Application URL
	 * @return the Application URL
	 */
	public static String getApplicationURL(HttpServletRequest request) {
		String url;
		if (request != null) {
			// The Host header can include a port, and the checks below see the whole header value.
			String host = request.getHeader("host");
			// In production, an internal Host header falls back to the stored application URL,
			// which may be "" or null.
			if (!LicenseUtil.isExternalDomainName(host) && !LicenseUtil.isValidExternalIPv4Address(host) && isProductionMode()) {
				url = SAMSyncUtil.getApplicationURL();
			} else {
				url = (request.isSecure() ? "https://" : "http://") + host + "/" + ("HQ".equals(SetupConfig.PRODUCT_NAME) ? request.getContextPath() : "");
			}
		} else {
			// Without a request, only the stored application URL can be used.
			url = SAMSyncUtil.getApplicationURL();
		}
		return url;
	}
	
	/**
	 * Lock a Process
	 * @param process Process Name
	 * @throws SQLException
	 * @throws SyncException
	 */
	public static void acquireDatabaseLock(String process) throws SQLException, SyncException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			connection = ConnectionUtil.getBaseDBConnection();
			// Auto-commit is off so the insert below is committed together, after the existence
			// check.
			connection.setAutoCommit(false);
			// A lock is a property row named after the process, so a process name must not equal
			// another property key such as SAM_URL or APPLICATION_URL, or it would read as locked.
			statement = connection.prepareStatement("SELECT PROP_VALUE FROM project_properties WHERE PROP_NAME = ?");
			statement.setString(1, process);
			resultSet = statement.executeQuery();
			if (resultSet.next()) {
				// This SyncException is caught by the catch below, rolled back and wrapped again,
				// so the caller receives a SyncException whose cause carries this message.
				throw new SyncException(process + " is already locked!");
			}
			LOGGER.log(Level.INFO, "Acquiring Database Lock: " + process);
			statement.close();
			// The value is the database's current time. The row stays until releaseDatabaseLock
			// deletes it, including across restarts.
			statement = connection.prepareStatement("INSERT INTO project_properties (PROP_NAME, PROP_VALUE) VALUES (?, now())");
			statement.setString(1, process);
			statement.executeUpdate();
			connection.commit();
		} catch (Exception e) {
			connection.rollback();
			throw new SyncException(e);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception e) {
					LOGGER.log(Level.INFO, "Exception while Closing Resources: ", e);
				}
			}
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e) {
					LOGGER.log(Level.INFO, "Exception while Closing Resources: ", e);
				}
			}
			DatabaseUtil.closeConnection(connection);
		}
	}
	
	/**
	 * Check if a Process is Locked
	 * @param process Process Name
	 * @return true/false 
	 * @throws SyncException
	 */
	public static boolean databaseLockLocked(String process) throws SyncException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			// Sleeps between 3000 and 9999 ms before checking. An interruption is wrapped in
			// SyncException.
			Thread.sleep(new Random().nextInt(7000) + 3000);
			connection = ConnectionUtil.getBaseDBConnection();
			statement = connection.prepareStatement("SELECT PROP_VALUE FROM project_properties WHERE PROP_NAME = ?");
			statement.setString(1, process);
			resultSet = statement.executeQuery();
			// Returns true if a row for the process exists.
			return resultSet.next();
		} catch (Exception e) {
			throw new SyncException(e);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception e) {
					LOGGER.log(Level.INFO, "Exception while Closing Resources: ", e);
				}
			}
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e) {
					LOGGER.log(Level.INFO, "Exception while Closing Resources: ", e);
				}
			}
			DatabaseUtil.closeConnection(connection);
		}
	}
	
	/**
	 * Unlock a Locked Process
	 * @param process Process Name
	 */
	public static void releaseDatabaseLock(String process) {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = ConnectionUtil.getBaseDBConnection();
			LOGGER.log(Level.INFO, "Releasing Database Lock: " + process);
			// Deleting a process that has no row changes nothing. Failures are only logged, so the
			// caller is not told if the lock remains.
			statement = connection.prepareStatement("DELETE FROM project_properties WHERE PROP_NAME = ?");
			statement.setString(1, process);
			statement.executeUpdate();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while Releasing Database Lock: " + process, e);
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e) {
					LOGGER.log(Level.INFO, "Exception while Closing Resources: ", e);
				}
			}
			DatabaseUtil.closeConnection(connection);
		}
	}

}
