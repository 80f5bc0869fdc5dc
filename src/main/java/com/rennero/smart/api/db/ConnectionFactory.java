package com.rennero.smart.api.db;

import com.rennero.raymedi.common.util.ConnectionUtil;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Gives the connections of the handlers: the tenant's data source (the dsname; null = the configured database) or
 * a named data context.
 */
public final class ConnectionFactory {

	/**
	 * Connections by tenant and data context, through ConnectionUtil.
	 */
	public static final class TenantDataSource {

		/**
		 * The tenant is handed to ConnectionUtil as the data source name.
		 */
		public Connection getConnection(String tenant) throws SQLException {
			return ConnectionUtil.getConnection(tenant);
		}

		public Connection getConnection(String tenant, String dataContext) throws SQLException {
			return ConnectionUtil.getConnection(dataContext);
		}
	}

	/**
	 * A single instance is shared by all callers. It keeps no state.
	 */
	private static final TenantDataSource DATA_SOURCE = new TenantDataSource();

	private ConnectionFactory() {
	}

	public static TenantDataSource getDataSource() {
		return DATA_SOURCE;
	}
}
