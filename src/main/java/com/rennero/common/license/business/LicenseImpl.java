package com.rennero.common.license.business;

import com.rennero.common.license.model.License;
import com.rennero.common.license.model.LicenseBean;
import com.rennero.common.license.model.LicenseConstants;
import com.rennero.common.license.model.LicenseEvent;
import com.rennero.common.license.model.LicenseListener;
import com.rennero.common.license.model.LicenseResponse;
import com.rennero.common.license.util.LicenseCommunicationUtil;
import com.rennero.common.license.util.LicenseEncryptionUtil;
import com.rennero.common.license.util.ValidationUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.JSONUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * The base product's licence: loads it from license_properties, activates/updates/checks it with the licence server
 * (LicenseCommunicationUtil) and tells the registered listeners.
 */
public final class LicenseImpl {

	private static final Logger logger = Logger.getLogger(LicenseImpl.class.getName());

	/**
	 * CopyOnWriteArrayList lets registerListener and destroy run while fireEvent is iterating. A
	 * listener added during an event is not called for that event.
	 */
	private static final List<LicenseListener> listeners = new CopyOnWriteArrayList<LicenseListener>();

	/**
	 * Volatile, so a licence replaced by initLicense or sendRequest is seen by threads calling
	 * getLicense. It stays null until one of them runs and finds a stored order no.
	 */
	private static volatile License license = null;

	private LicenseImpl() {
	}

	public static void registerListener(LicenseListener listener) {
		listeners.add(listener);
	}

	/** The licence loaded last (null when the product is not activated). */
	public static License getLicense() {
		return license;
	}

	/**
	 * LICENSE_INIT fires even when nothing is stored, so listeners must accept a null licence.
	 */
	public static void initLicense() throws Exception {
		license = loadLicense();
		if (license == null) {
			logger.log(Level.WARNING, "License is not activated. Activate the license with the 19 digit root order no.");
		} else if (!license.isValid()) {
			logger.log(Level.WARNING, "License of order no " + license.getOrderNo() + " is not valid");
		} else {
			logger.log(Level.INFO, "License of order no " + license.getOrderNo() + " loaded");
		}
		fireEvent(new LicenseEvent(license, LicenseEvent.LICENSE_INIT));
	}

	public static Map<String, String> activateLicense(String rootOrderNo) throws Exception {
		Map<String, String> result = sendRequest("ACTIVATE", rootOrderNo);
		// On success the event carries the licence that sendRequest reloaded. On failure it
		// carries the previously loaded one, possibly null.
		fireEvent(new LicenseEvent(license, "SUCCESS".equals(result.get("status")) ? LicenseEvent.LICENSE_ACTIVATED : LicenseEvent.LICENSE_ACTIVATE_FAILED));
		return result;
	}

	public static Map<String, String> updateLicense() throws Exception {
		Map<String, String> result = checkStoredLicense("UPDATE");
		fireEvent(new LicenseEvent(license, "SUCCESS".equals(result.get("status")) ? LicenseEvent.LICENSE_UPDATED : LicenseEvent.LICENSE_UPDATE_FALIED));
		return result;
	}

	/** Asks the licence server for the stored licence's current state (start-up, LicenseJob, force check). */
	public static Map<String, String> doPeriodicCheck() throws Exception {
		Map<String, String> result = checkStoredLicense("PERIODIC_CHECK");
		// Only a successful check is announced. A failed one is just logged and returned.
		if ("SUCCESS".equals(result.get("status"))) {
			fireEvent(new LicenseEvent(license, LicenseEvent.PERIODIC_CHECK_SUCCESS));
		}
		logger.log(Level.INFO, "License periodic check: " + result);
		return result;
	}

	public static void destroy() {
		listeners.clear();
	}

	/**
	 * Reads the order no from the database rather than from the cached licence, so a licence
	 * stored since initLicense is used. With none stored, the server is not contacted.
	 */
	private static Map<String, String> checkStoredLicense(String requestType) throws Exception {
		License stored = loadLicense();
		if (stored == null) {
			return result("FAIL", "License is not activated. Activate the license with your 19 digit root order no.");
		}
		return sendRequest(requestType, stored.getOrderNo());
	}

	/**
	 * Returns {"status": "SUCCESS" or "FAIL", "message"}. Exceptions from the server call or from
	 * storing propagate to the caller.
	 */
	private static Map<String, String> sendRequest(String requestType, String orderNo) throws Exception {
		HashMap<String, String> req = new HashMap<String, String>();
		req.put("request_type", requestType);
		req.put("root_orderno", orderNo);
		req.put("request_pcode", LicenseConstants.PRODUCT_FCODE);
		req.put("request_pgroup", LicenseConstants.PRODUCT_GROUP);
		req.put("request_pversion", LicenseConstants.PRODUCT_VERSION);
		req.put("hard_disk_id", LicenseEncryptionUtil.getHardDiskId());
		LicenseResponse response = LicenseCommunicationUtil.updateLicenseInfoFromSAM("<REQ>" + JSONUtil.convertHashMapToJson(req) + "</REQ>");
		// The server's status is compared ignoring case. Callers then compare the exact "SUCCESS"
		// this method puts in its own map.
		if (!"SUCCESS".equalsIgnoreCase(response.getStatus())) {
			logger.log(Level.WARNING, requestType + " refused by license server: " + response);
			String message = response.getErrorMessage();
			return result("FAIL", ValidationUtil.isValidData(message) ? message : "License server did not accept the request");
		}
		// Stores first, then reloads, so the cached licence always reflects what the database
		// holds. If the server sent no data, the licence is reloaded unchanged.
		storeLicense(response.getXmlString());
		license = loadLicense();
		return result("SUCCESS", "License information updated");
	}

	/** The server's licence data: license_properties names and their (encrypted) values. */
	private static void storeLicense(String data) throws Exception {
		// Missing or empty data leaves license_properties as it is.
		if (!ValidationUtil.isValidData(data)) {
			return;
		}
		JsonNode node = new ObjectMapper().readTree(data);
		Connection connection = null;
		PreparedStatement ps = null;
		try {
			connection = ConnectionUtil.getBaseDBConnection();
			ps = connection.prepareStatement("REPLACE INTO license_properties (PROP_NAME, PROP_VALUE) VALUES (?, ?)");
			// Each name the server sends is written. Names absent from the data keep their stored
			// rows.
			for (Iterator<String> names = node.getFieldNames(); names.hasNext();) {
				String name = names.next();
				ps.setString(1, name);
				ps.setString(2, node.get(name).getValueAsText());
				ps.executeUpdate();
			}
		} finally {
			if (ps != null) {
				ps.close();
			}
			DatabaseUtil.closeConnection(connection);
		}
	}

	/** license_properties (values encrypted) -> License; null when no order no is stored. */
	private static License loadLicense() throws Exception {
		Map<String, String> props = new HashMap<String, String>();
		Connection connection = null;
		ResultSet rs = null;
		try {
			connection = ConnectionUtil.getBaseDBConnection();
			rs = DatabaseUtil.getResultSet(connection, "SELECT PROP_NAME, PROP_VALUE FROM license_properties");
			while (rs.next()) {
				String value = rs.getString("PROP_VALUE");
				// Names are upper-cased so the lookups below do not depend on the stored case. A
				// null value stays null; any other value is decrypted, and an undecodable one
				// throws.
				props.put(rs.getString("PROP_NAME").toUpperCase(), value == null ? null : LicenseEncryptionUtil.decryptString(value, null));
			}
		} finally {
			DatabaseUtil.closeResultSet(rs);
			DatabaseUtil.closeConnection(connection);
		}
		// Without an order no the product counts as not activated, whatever else is stored.
		if (!ValidationUtil.isValidData(props.get("ORDER_NO"))) {
			return null;
		}
		LicenseBean bean = new LicenseBean();
		bean.setOrderNo(props.get("ORDER_NO"));
		bean.setProductId(props.get("PRODUCT_ID"));
		bean.setContactID(props.get("CONTACT_ID"));
		bean.setProductKey(props.get("PRODUCT_KEY"));
		bean.setActivationKey(props.get("ACTIVATION_KEY"));
		bean.setProductSkew(props.get("PRODUCT_SKEW"));
		bean.setExpiryDate(props.get("EXPIRY_DATE"));
		// Anything but "Y" in any case becomes "N".
		bean.setKitBasedLicense("Y".equalsIgnoreCase(props.get("KIT_BASED_LICENSE")) ? "Y" : "N");
		String type = props.get("LICENSE_TYPE");
		// A missing type defaults to subscription (2). A non-numeric type throws
		// NumberFormatException out of loadLicense.
		bean.setLicenseType(ValidationUtil.isValidData(type) ? Integer.parseInt(type.trim()) : License.TYPE.SUBSCRIPTION_TYPE.getCode());
		return new License(bean, LicenseConstants.PRODUCT_FCODE);
	}

	private static Map<String, String> result(String status, String message) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("status", status);
		result.put("message", message);
		return result;
	}

	/**
	 * Listeners run one after another in registration order. An exception from one is logged and
	 * the next still runs.
	 */
	private static void fireEvent(LicenseEvent event) {
		for (LicenseListener listener : listeners) {
			try {
				new EventRunnable(listener, event).run();
			} catch (Exception e) {
				logger.log(Level.SEVERE, "License listener failed", e);
			}
		}
	}
}
