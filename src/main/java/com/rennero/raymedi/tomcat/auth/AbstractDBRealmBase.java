package com.rennero.raymedi.tomcat.auth;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.catalina.realm.RealmBase;

/**
 * Base of the realms that check users against database tables (MultiTenantAuth, OrgUserAuth).
 * <p>
 * Realm attributes (set in the context's &lt;Realm&gt; element): <code>driverName</code>,
 * <code>connectionURL</code>, <code>connectionName</code>, <code>connectionPassword</code> for the base
 * database; <code>tenantConnectionURL</code> for a tenant's database, where <code>{tenant}</code> stands for
 * the tenant (realm) name (when it is not set, tenants use the base database); <code>userTable</code>,
 * <code>userNameCol</code>, <code>userCredCol</code>, <code>userEmailCol</code> name the user table;
 * <code>debug</code>.
 */
public abstract class AbstractDBRealmBase extends RealmBase {

	private static final Logger logger = Logger.getLogger(AbstractDBRealmBase.class.getName());

	/**
	 * Static, so setDebug on any realm switches logging for every instance of every subclass.
	 */
	protected static boolean debug = false;

	protected String driverName = null;
	protected String connectionURL = null;
	protected String connectionName = null;
	protected String connectionPassword = null;
	protected String tenantConnectionURL = null;

	protected String userTable = null;
	protected String userNameCol = null;
	protected String userCredCol = null;
	protected String userEmailCol = null;

	/**
	 * @return a new connection to the base database
	 */
	protected Connection getBaseDBConnection() throws SQLException {
		// Every call opens a new connection, which the caller must close.
		return openConnection(connectionURL);
	}

	/**
	 * @param tenant the tenant (realm) name, the part of the username before ':'
	 * @return a new connection to the tenant's database
	 */
	protected Connection getConnection(String tenant) throws SQLException {
		// With no tenantConnectionURL, every tenant uses the base database.
		if (tenantConnectionURL == null || tenantConnectionURL.trim().length() == 0) {
			return openConnection(connectionURL);
		}
		// Every "{tenant}" is replaced: "db_{tenant}" with tenant "north" gives "db_north".
		return openConnection(tenantConnectionURL.replace("{tenant}", tenant));
	}

	private Connection openConnection(String url) throws SQLException {
		// Loading the driver class registers it with DriverManager. A blank driverName leaves
		// DriverManager to find the driver itself.
		if (driverName != null && driverName.trim().length() > 0) {
			try {
				Class.forName(driverName.trim());
			} catch (ClassNotFoundException e) {
				throw new SQLException("JDBC driver not found: " + driverName, e);
			}
		}
		if (debug) {
			// Logs the URL and user name, not the password.
			logger.log(Level.INFO, "connecting to " + url + " as " + connectionName);
		}
		return DriverManager.getConnection(url, connectionName, connectionPassword);
	}

	public void setDebug(boolean value) {
		debug = value;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public void setConnectionURL(String connectionURL) {
		this.connectionURL = connectionURL;
	}

	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}

	public void setConnectionPassword(String connectionPassword) {
		this.connectionPassword = connectionPassword;
	}

	public void setTenantConnectionURL(String tenantConnectionURL) {
		this.tenantConnectionURL = tenantConnectionURL;
	}

	public void setUserTable(String userTable) {
		this.userTable = userTable;
	}

	public void setUserNameCol(String userNameCol) {
		this.userNameCol = userNameCol;
	}

	public void setUserCredCol(String userCredCol) {
		this.userCredCol = userCredCol;
	}

	public void setUserEmailCol(String userEmailCol) {
		this.userEmailCol = userEmailCol;
	}
}
