package com.rennero.smart.api.util;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.smart.api.core.APIRequest;

import java.sql.Connection;
import java.util.TimeZone;

/**
 * Framework-wide settings of the smart.api framework (from dbconfig.properties).
 */
public final class APIDefaults {

	/**
	 * Gives the time zone of the caller, used when UTC is enabled.
	 */
	public interface TimeZoneProvider {
		String getTimeZoneId(Connection connection, APIRequest apiRequest);
	}

	/**
	 * The connection is not used. The tenant's zone wins, else the JVM's default zone.
	 */
	private static final TimeZoneProvider TIME_ZONE_PROVIDER = new TimeZoneProvider() {
		@Override
		public String getTimeZoneId(Connection connection, APIRequest apiRequest) {
			String tz = apiRequest.getTenantTimeZoneId();
			return tz != null ? tz : TimeZone.getDefault().getID();
		}
	};

	private APIDefaults() {
	}

	/**
	 * @return true when dates are stored in UTC (setting api.utc.enabled)
	 */
	public static boolean isUtcEnabled() {
		// A missing setting, or any value other than "true" in any case, means false.
		return Boolean.parseBoolean(ConnectionUtil.getDBConfigProperty("api.utc.enabled"));
	}

	public static TimeZoneProvider getTimeZoneProvider() {
		return TIME_ZONE_PROVIDER;
	}
}
