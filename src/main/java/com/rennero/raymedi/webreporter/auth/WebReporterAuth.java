/*
 * A Tomcat realm that checks a login against the employee tables of a database chosen from the
 * username or from the realm's config. authenticate splits the username into a database config and
 * a user id, then opens a connection through DBConnection. If the whole username is "x-auth-token"
 * it checks an API key; otherwise it checks the MD5 of the password against active employees. It
 * returns a principal with the role "normal", or null. The database setters also write
 * DBConnection's static defaults, so they affect every connection in the process.
 */
package com.rennero.raymedi.webreporter.auth;

import com.rennero.raymedi.common.util.DigestUtil;
import com.rennero.raymedi.tomcat.auth.AuthUtil;
import com.rennero.raymedi.tomcat.auth.ExtendedStatusSetter;

import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.realm.RealmBase;

public class WebReporterAuth extends RealmBase implements ExtendedStatusSetter {

	private String dbservername = null;
	private String databaseConfig = null;
	private String databaseUsername = null;
	private String databasePassword = null;
	private static boolean debug = false;

	public Principal authenticate(String username, String credentials) {
		PreparedStatement preparedStatement = null;
		ResultSet rs = null;
		String uid = "";
		String pwd = "";
		int ok = -1;
		String dbname = null;

		// --- Split username to dbname:uid
		if (username == null) {
			System.out.println("Username value is null.");
			return null;
		}

		// Splits at the first colon only: "cfg:jdoe:x" gives dbname "cfg" and uid "jdoe:x".
		if (username.indexOf(":") >= 0) {
			int i = username.indexOf(":");
			dbname = username.substring(0, i);
			uid = username.substring(i+1);
		}
		else {
			System.out.println("Warning: username contains without : ----");
			uid = username;
		}

		// --- If dbname is null, fall back to the configured databaseConfig
		if (dbname == null) {
			// Without a prefix the configured databaseConfig is used; if that is also unset,
			// authentication fails at once.
			dbname = databaseConfig;
			System.out.println("dbname ::: "+dbname);
		}


		// --- Set Details with default values
		String prodname = null;
		String instanceName = null;
		String portno = null;

		String is_wo = "false";
		boolean is_weborder = false;

		if(dbname == null){
			System.out.println("Error: dbname is null. Could not able to process the requests....");
			return null;
		}

		// A config with a comma after its first character is read as
		// prodname,dbname,instance,is_wo,portno and needs all five fields, e.g.
		// "DE,shop,SQLEXPRESS,false,1433". Without a comma prodname stays null, which DBConnection
		// rejects, so the catch below returns null.
		if(dbname.indexOf(",") > 0) {
			String temp[] = dbname.split(",");
			prodname = temp[0];
			dbname = temp[1];
			instanceName = temp[2];
			is_wo = temp[3];
			portno = temp[4];
		}

		// Any value other than "false", in any case, counts as a web order.
		if("false".equalsIgnoreCase(is_wo)) {
			is_weborder = false;
		} else {
			is_weborder = true;
		}

		System.out.println("--- username="+username+" prodname="+prodname+" dbname="+dbname+" uid="+uid+" instance="+instanceName+" portno="+portno);
		if (debug) {
			System.out.println("   credentials="+credentials);
		}

		if(credentials.toString().length() <=15 ){
			// Stored passwords are compared as MD5 digests of the submitted credentials.
			pwd = DigestUtil.getMD5(credentials);
		}else {
			pwd = DigestUtil.getMD5(credentials);
		}


		Connection con = null;

		try {
			// --- New Connection
			con = getConnection(prodname, dbname, dbservername, instanceName, portno);
			// The API-key path is chosen by the full username, so "x-auth-token" carries no colon
			// and its database comes from databaseConfig.
			if("x-auth-token".equalsIgnoreCase(username)){
				//API Key
				return authenticateViaApiKey(con, preparedStatement, rs, credentials);
			}else{
				return authenticateViaPassword(con, preparedStatement, uid, pwd, rs, username, credentials);
			}
		}
		catch(Exception ex) {
			// Any failure, such as a bad config or a refused connection, is recorded for this
			// username through AuthUtil and then falls through to return null.
			String errMesg = ex.getClass().getName() + ":" + ex.getMessage();
			setErrorMessageForUser(username, errMesg);
			ex.printStackTrace();
		} finally {
			if (rs != null) {
				try{
					rs.close();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			if (preparedStatement != null) {
				try{
					preparedStatement.close();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			if (con != null) {
				try{
					con.close();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}

		return null;
	}

	/**
	 * Only the first matching row is used, and the principal gets the stored user id and password
	 * column rather than the key.
	 */
	private Principal authenticateViaApiKey(Connection con,	PreparedStatement preparedStatement, ResultSet rs,
			String credentials) throws Exception {
		
		String query = "select REM_EMP_USERID as username ,REM_EMP_PASSWORD as password " 
				+ "from rsm_employee_master inner join rsm_employee_dtl "
				+ "on userID=rem_emp_id "
				+ "where api_key = ?" ;
		
		preparedStatement = con.prepareStatement(query);
		preparedStatement.setString(1, credentials);
		System.out.println("q="+preparedStatement);
		rs = preparedStatement.executeQuery();
		if (rs.next()) { // found the username
			String username = rs.getString("username");
			String password = rs.getString("password");
			System.out.println("User login - " + username);
			return getPrincipal(username, password);
		} else {
			System.out.println("Authentication failed for api key");
			return null;
		}
		
	}

	/**
	 * Matches the user id, the digested password and the active flag "A"; the principal keeps the
	 * full submitted username, including any database prefix.
	 */
	private Principal authenticateViaPassword(Connection con, PreparedStatement preparedStatement, 
			String uid,	String pwd, ResultSet rs, String username, String credentials) throws Exception {

		String q = "select * from rsm_employee_master where rem_emp_userid=? and rem_emp_password=? and rem_active=?";
		preparedStatement = con.prepareStatement(q);
		preparedStatement.setString(1, uid);
		preparedStatement.setString(2, pwd);
		preparedStatement.setString(3, "A");
		System.out.println("q="+preparedStatement);
		rs = preparedStatement.executeQuery();
		if (rs.next()) { // found the username/password
			System.out.println("User login - " + username);
			return getPrincipal(username, credentials);
		} else {
			System.out.println("Authentication failed for uid --- "+uid);
			return null;
		}
	}

	private Principal getPrincipal(String username, String password) {
		ArrayList roles = new ArrayList();
		roles.add("normal");
		return new GenericPrincipal(this, username, password, roles);
	}

	/**
	 * Builds a principal whose password is the username itself, matching getPassword below.
	 */
	protected Principal getPrincipal(String username) {
		ArrayList roles = new ArrayList();
		roles.add("normal");
		return new GenericPrincipal(this, username, username, roles);
	}

	protected String getPassword(String username) {
		return username;
	}


	protected String getName() { return "webreporter"; }

	// -- getter/setter
	public String getDatabaseServerName() { return dbservername; }

	public void setDatabaseServerName( String hostname )
	{
		dbservername = hostname;
	}

	public String getDatabasePassword() { return databasePassword; }

	/**
	 * Also sets DBConnection's process-wide default, so the last value set applies to every
	 * caller.
	 */
	public void setDatabasePassword( String databasePassword )
	{
		this.databasePassword = databasePassword;
		DBConnection.default_database_password = databasePassword;
	}

	public String getDatabaseUsername() { return databaseUsername; }
	/**
	 * Also replaces DBConnection's default user for the SQL Server URLs; HQ uses its own user.
	 */
	public void setDatabaseUsername( String databaseUsername )
	{
		this.databaseUsername = databaseUsername;
		DBConnection.default_database_username = databaseUsername;
	}

	public String getDebug() {
		if (debug) {
			return "true";
		} else {
			return "false";
		}
	}

	public void setDebug( String s )
	{
		debug = "true".equalsIgnoreCase(s)?true:false;
	}

	public String getDatabaseConfig() { return databaseConfig; }
	public void setDatabaseConfig( String dbconfig )
	{
		this.databaseConfig = dbconfig;
	}

	private static Connection getConnection(String Prod, String dbname, String dbhost, String instanceName) throws Exception {

		Connection con = DBConnection.getConnection(Prod, dbname, dbhost,instanceName);

		return con;
	}

	/**
	 * Used by authenticate; the four-argument overload above passes no port.
	 */
	private static Connection getConnection(String Prod, String dbname, String dbhost, String instanceName, String portno) throws Exception {

		Connection con = DBConnection.getConnection(Prod, dbname, dbhost,instanceName,portno);

		return con;
	}

	public void setErrorMessageForUser(String username,String message) {
		AuthUtil.setErrorMessageForUser(username, message);
	}

	@Override
	public void setExtendedStatus(String username, HttpServletRequest request,
			HttpServletResponse response) {
		AuthUtil.setExtendedStatus(username, request, response);

	}

}
