package com.rennero.common.license.sync.job;

import com.rennero.common.license.sync.model.AddonUser;
import com.rennero.common.license.sync.model.AddonUserDtl;
import com.rennero.common.license.sync.model.EmployeeInfo;
import com.rennero.common.license.sync.model.Group;
import com.rennero.common.license.sync.model.Outlet;
import com.rennero.common.license.sync.model.OutletGroupSyncRequest;
import com.rennero.common.license.sync.model.SAMAddonProvisioningRequest;
import com.rennero.common.license.sync.model.SAMAddonProvisioningResponse;
import com.rennero.common.license.sync.model.SAMRequest;
import com.rennero.common.license.sync.model.SAMResponse;
import com.rennero.common.license.sync.model.UserProvisioning;
import com.rennero.common.license.sync.util.SAMSyncUtil;
import com.rennero.common.license.util.LicenseEncryptionUtil;
import com.rennero.common.license.webservice.model.AddonUserProvisioning;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * The SAM syncs SAMSyncUtil schedules; the job's name says which: EMP_DIFFSYNC_JOB and EMP_INCSYNC_JOB#tenant#ids#...
 * (employees), OUTLETGROUP_SYNC_JOB and OUTLETGROUP_DELAYED_SYNC_JOB#... (outlets and their groups),
 * ADDONPROV_SYNC_JOB#... (users provisioned for add-ons), MYGOFRUGALROLE_SYNC_JOB (roles from SAM).
 */
public class SAMSyncJob implements Job {

	private static final Logger logger = Logger.getLogger(SAMSyncJob.class.getName());

	public static final String EMPLOYEE_SYNC_CONTEXT = "/employee_sync.php";

	public static final String OUTLET_GROUP_SYNC_CONTEXT = "/outlet_group_sync.php";

	public static final String ADDON_PROVISIONING_SYNC_CONTEXT = "/addon_user_provisioning.php";

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		String jobName = context.getJobDetail().getKey().getName();
		// part[0] selects the sync. For EMP_INCSYNC_JOB, part[1] is the tenant and part[2] the
		// ids. Without a third part, all employees are synced.
		String[] part = jobName.split("#");
		logger.log(Level.INFO, "SAM sync job " + jobName);
		Connection connection = null;
		try {
			// One connection serves the whole job and is closed in finally whatever the outcome.
			connection = ConnectionUtil.getConnection();
			// This is a prefix match, so both EMP_ names go to syncEmployees and both OUTLETGROUP_
			// names go to syncOutletsAndGroups.
			if (part[0].startsWith("EMP_")) {
				syncEmployees(connection, part[0].equals("EMP_INCSYNC_JOB") && part.length > 2 ? part[2] : null);
			} else if (part[0].startsWith("OUTLETGROUP_")) {
				syncOutletsAndGroups(connection);
			} else if (part[0].equals("ADDONPROV_SYNC_JOB")) {
				syncAddonProvisioning(connection);
			} else if (part[0].equals("MYGOFRUGALROLE_SYNC_JOB")) {
				// Only a null role list counts as refused. The roles logged are read back through
				// getRoleMap.
				if (SAMSyncUtil.getRolesfromSAM().getMygofrugal_role() == null) {
					logger.log(Level.SEVERE, "Role Sync refused by SAM: no roles sent");
				} else {
					logger.log(Level.INFO, "Roles from SAM: " + SAMSyncUtil.getRoleMap());
				}
			} else {
				logger.log(Level.SEVERE, "Unknown SAM sync job " + jobName);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "SAM sync " + jobName + " failed: ", e);
		} finally {
			DatabaseUtil.closeConnection(connection);
		}
	}

	/** Employees of view_employee_samsync (all, or the quoted ids of an incremental sync). */
	private static void syncEmployees(Connection connection, String employeeIds) throws Exception {
		String customerId = SAMSyncUtil.getCustomerID(connection);
		List<EmployeeInfo> employees = new LinkedList<EmployeeInfo>();
		ResultSet rs = null;
		try {
			// employeeIds are placed in the SQL text as they are, so they must already be a
			// quoted, comma-separated list, e.g. '12','15'.
			rs = DatabaseUtil.getResultSet(connection, "SELECT USER_ID, USER_LOGIN_ID, USER_NAME, USER_MOBILE, USER_EMAIL, POS_ROLE, STATUS FROM view_employee_samsync"
					+ (employeeIds == null ? "" : " WHERE USER_ID IN (" + employeeIds + ")"));
			while (rs.next()) {
				EmployeeInfo employee = new EmployeeInfo();
				employee.setUser_id(rs.getString("USER_ID"));
				employee.setUserLoginId(rs.getString("USER_LOGIN_ID"));
				employee.setUser_name(rs.getString("USER_NAME"));
				employee.setUser_mobile(rs.getString("USER_MOBILE"));
				employee.setUser_email(rs.getString("USER_EMAIL"));
				employee.setUser_pos_role(rs.getString("POS_ROLE"));
				employee.setUser_status(rs.getString("STATUS"));
				employees.add(employee);
			}
		} finally {
			DatabaseUtil.closeResultSet(rs);
		}
		SAMResponse response = (SAMResponse) SAMSyncUtil.sync(new SAMRequest(customerId, employees), EMPLOYEE_SYNC_CONTEXT, SAMResponse.class, true, "Employee Sync");
		// SAM reports success as status "1". A null response means no answer came back.
		if (response == null || !"1".equals(response.getStatus())) {
			logger.log(Level.SEVERE, "Employee Sync refused by SAM: " + (response == null ? "no answer" : response.getMessage()));
		} else {
			logger.log(Level.INFO, "Employee Sync done, " + employees.size() + " employees; invalid users: " + response.getInvalid_users());
		}
	}

	/** Outlets of hq_retail_outlet_info and the groups of hq_outlet_group_mast. */
	private static void syncOutletsAndGroups(Connection connection) throws Exception {
		String customerId = SAMSyncUtil.getCustomerID(connection);
		String identity = SAMSyncUtil.getCustomerIdentity(connection);
		List<Outlet> outlets = new LinkedList<Outlet>();
		List<Group> groups = new LinkedList<Group>();
		ResultSet rs = null;
		try {
			rs = DatabaseUtil.getResultSet(connection, "SELECT RETAIL_OUTLET_ID, RETAIL_OUTLET_NAME, RETAIL_OUTLET_GROUP_ID FROM hq_retail_outlet_info");
			while (rs.next()) {
				// Columns are read by position: outlet id, outlet name, group id.
				outlets.add(Outlet.createOutlet(rs.getString(1), rs.getString(2)).withMappedGroup(rs.getString(3)));
			}
			// The first result set is closed before the second is opened, because the finally only
			// closes the latest one.
			rs.close();
			rs = DatabaseUtil.getResultSet(connection, "SELECT GROUP_ID, GROUP_NAME FROM hq_outlet_group_mast");
			while (rs.next()) {
				groups.add(Group.createGroup(rs.getString(1), rs.getString(2)));
			}
		} finally {
			DatabaseUtil.closeResultSet(rs);
		}
		// Both lists are sent whole on every run, even when empty.
		OutletGroupSyncRequest request = new OutletGroupSyncRequest(customerId, identity, SAMSyncUtil.getApplicationURL(connection), outlets, groups);
		SAMResponse response = (SAMResponse) SAMSyncUtil.sync(request, OUTLET_GROUP_SYNC_CONTEXT, SAMResponse.class, true, "Outlet and Group Sync");
		if (response == null || !"1".equals(response.getStatus())) {
			logger.log(Level.SEVERE, "Outlet and Group Sync refused by SAM: " + (response == null ? "no answer" : response.getMessage()));
		} else {
			logger.log(Level.INFO, "Outlet and Group Sync done, " + outlets.size() + " outlets, " + groups.size() + " groups");
		}
	}

	/** Users active for an add-on (med_addon_lic_user_dtl) with their details from view_employee_samsync. */
	private static void syncAddonProvisioning(Connection connection) throws Exception {
		String identity = SAMSyncUtil.getCustomerIdentity(connection);
		List<AddonUser> users = new LinkedList<AddonUser>();
		ResultSet rs = null;
		try {
			// Matches against the encrypted ACTIVE value, since USER_STATUS is stored encrypted.
			// The LEFT JOIN keeps users missing from the view, with null login, mobile and email.
			rs = DatabaseUtil.getResultSet(connection, "SELECT d.USER_CODE, d.PROD_CODE, e.USER_LOGIN_ID, e.USER_MOBILE, e.USER_EMAIL"
					+ " FROM med_addon_lic_user_dtl d LEFT JOIN view_employee_samsync e ON e.USER_ID = d.USER_CODE WHERE d.USER_STATUS = '"
					+ LicenseEncryptionUtil.encryptString(AddonUserProvisioning.USER_STATUS.ACTIVE.getUserStatus(), null) + "'");
			while (rs.next()) {
				UserProvisioning user = new UserProvisioning();
				user.setId(rs.getString("USER_CODE"));
				user.setAddon_pcode(rs.getString("PROD_CODE"));
				user.setUsername(rs.getString("USER_LOGIN_ID"));
				user.setMobile(rs.getString("USER_MOBILE"));
				user.setEmail(rs.getString("USER_EMAIL"));
				AddonUser addonUser = new AddonUser();
				addonUser.setAttributes(user);
				users.add(addonUser);
			}
		} finally {
			DatabaseUtil.closeResultSet(rs);
		}
		AddonUserDtl userDtl = new AddonUserDtl();
		userDtl.setUsers(users);
		// The identity is sent both plain and encrypted. SERVER_IP and SERVER_NAME are the values
		// LicenseUtil.storeServerIdentifiers keeps.
		SAMAddonProvisioningRequest request = new SAMAddonProvisioningRequest(identity, LicenseEncryptionUtil.encryptString(identity, null), "Y",
				DatabaseUtil.getProjectProperty(connection, "SERVER_IP"), DatabaseUtil.getProjectProperty(connection, "SERVER_NAME"), userDtl);
		SAMAddonProvisioningResponse response = (SAMAddonProvisioningResponse) SAMSyncUtil.sync(request, ADDON_PROVISIONING_SYNC_CONTEXT,
				SAMAddonProvisioningResponse.class, true, "Addon Provisioning Sync");
		// This service answers "success" in any case, unlike the "1" of the other syncs.
		if (response == null || !"success".equalsIgnoreCase(response.getStatus())) {
			logger.log(Level.SEVERE, "Addon Provisioning Sync refused by SAM: " + (response == null ? "no answer" : response.getError_message()));
		} else {
			logger.log(Level.INFO, "Addon Provisioning Sync done, " + users.size() + " users");
		}
	}
}
