/*
 * Authenticates logins of the form "realm:user" by splitting at the first colon and opening the
 * tenant database named by the part before it. It then takes one of three paths. A username
 * containing "openid_identifier" resolves an email through the base database and looks that email
 * up in the tenant user table. A user part starting "sessionlogin~" checks a session_login_data
 * row and its TIME_LIMIT in the base database before looking up the user. Any other login is a
 * table check on an MD5 of the password. Success gives a GenericPrincipal with the single role
 * "normal", and every other outcome returns null.
 */
package com.rennero.raymedi.tomcat.auth;

import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.realm.GenericPrincipal;

/**
 * Realm that authenticates users of several tenants. The username has the
 * form "realm_name:user".
 */
public class MultiTenantAuth extends AbstractDBRealmBase implements ExtendedStatusSetter{

	/**
	 * Authenticate the user
	 */
	@SuppressWarnings("rawtypes")
	public Principal authenticate(String username, String credentials) 
	{
		if(debug)
		{
			debugOut("host=" + host);
			debugOut("domain=" + domain);
			debugOut("path=" + path);
		}
		
		String host_str=null;
		String uid=null;
		
		// Rejecting null here keeps the indexOf calls below from throwing.
		if (username == null) {
			System.out.println("Username value is null.");
			return null;
		}
		
		// check the username format
		if(username.indexOf(":") < 0)
		{
			System.out.println("Warning: username contains without : ----");
			return null;
		}

		// parse username - real username
		int i = username.indexOf(":");
		// The split uses the first colon only: "acme:bob:x" gives host_str "acme" and uid "bob:x".
		host_str = username.substring(0, i);
		uid = username.substring(i + 1);
		
		// get the password as MD5 format
		String pwd = AuthUtil.getMD5(credentials);
		
		if(debug)
		{
			debugOut("u = " + username);
			debugOut("host_str= " + host_str);
			debugOut("uid = " + uid);
		}

		// make a connection to the respective database
		Connection con = null;
		Statement Stmt = null;
		ResultSet rs = null;
		Connection baseCon=null;

		// get DB connection
		try 
		{
			// get the real DB connection using the realm_name
			con = getConnection(host_str);

			// The marker is searched in the whole username, so this branch wins over the
			// sessionlogin~ branch when both apply.
			if (username.indexOf("openid_identifier") >= 0) 
			{
				// get the base db connection
				baseCon = getBaseDBConnection();

				String emailid = AuthUtil.validateOpenId(baseCon, username);

				if (emailid == null)
					return null;

				// This check runs only after validateOpenId has queried the base database.
				if(userEmailCol == null) {
					System.out.println("userEmailCol is not defined in the serever.xml (or) context security configuration....");
					return null;
				}
				
				// Table and column names cannot be bound parameters, so they are concatenated;
				// only the email value is bound.
				String q = "select * from " + userTable + " where "
						+ userEmailCol + "=? ";
				System.out.println("q=" + q);
				PreparedStatement ps = con.prepareStatement(q);
				// Keeping the statement in Stmt lets the finally block close it.
				Stmt = ps;
				ps.setString(1, emailid);
				rs = ps.executeQuery();

				// Only the first matching row is used, and the principal takes its name from
				// userNameCol rather than from the email.
				if (rs.next()) 
				{
					String real_username = rs.getString(userNameCol);

					ArrayList roles = new ArrayList();
					roles.add("normal");
					return new GenericPrincipal(this, real_username,
							credentials, roles);
				}
				else 
				{
					System.out.println("Error: User email '" + emailid
							+ " not found in the database ....");

					// There is no return here, so control passes through finally to the final
					// return null.
					setErrorMessageForUser(username,"OpenID authentication failure - "
									+ "Your email '"
									+ emailid
									+ "' not configured in database ....");
				}
			}
			else if (uid.indexOf("sessionlogin~") == 0) 
			{
				// the part after "sessionlogin~" is the user key
				String ukey = uid.substring(13);

				// "sessionlogin~" is 13 characters long, so "sessionlogin~bob" gives the key
				// "bob".
				debugOut("ukey=" + ukey);

				// get the base db connection
				baseCon = getBaseDBConnection();

				String query1 = "SELECT * from session_login_data  where USER_NAME=?"
						+ " and SESSION_ID=?"
						+ " and REALM_NAME=?";

				debugOut("query1=" + query1);

				PreparedStatement baseStmt = baseCon.prepareStatement(query1);
				baseStmt.setString(1, ukey);
				// The credentials are matched against SESSION_ID, so here the password acts as the
				// session id.
				baseStmt.setString(2, credentials);
				baseStmt.setString(3, host_str);

				ResultSet baseRs = baseStmt.executeQuery();

				if (baseRs.next()) 
				{
					Timestamp time_limit_sql = baseRs
							.getTimestamp("TIME_LIMIT");

					System.out.println("session login = " + time_limit_sql);

					long this_time_millis = System.currentTimeMillis();

					long session_logintime_millis = time_limit_sql.getTime();

					// The difference is positive while TIME_LIMIT is still ahead: with a limit of
					// 10,000 ms and a current time of 9,000 the result is 1,000 and the login
					// proceeds, while at 11,000 it is -1,000 and the login is rejected.
					long time_diff = session_logintime_millis
							- this_time_millis;

					System.out
							.println(" this_time_millis=" + this_time_millis
									+ " session login in millis ="
									+ session_logintime_millis + " time_diff="
									+ time_diff);

					if (time_diff < 0) {
						System.out
								.println("Unexpected error: Time diff < 0");
						
						setErrorMessageForUser(username,"Session authentication failure - "
										+ "unexpected time difference < 0");

						return null;
					}

					// The key may match either the username column or the email column.
					String q = "select * from " + userTable + " where "
							+ userNameCol + "=?"
							+ " or "+ userEmailCol + "=?";
					
					System.out.println("q=" + q);
					PreparedStatement ps = con.prepareStatement(q);
					Stmt = ps;
					ps.setString(1, ukey);
					ps.setString(2, ukey);
					rs = ps.executeQuery();

					
					if (rs.next()) 
					{
						String real_username = rs.getString(userNameCol);

						ArrayList roles = new ArrayList();
						roles.add("normal");
						
						return new GenericPrincipal(this, real_username,credentials, roles);
					}
					else 
					{
						System.out.println("Error: User '" + ukey
								+ " not found in the database ....");
						
						setErrorMessageForUser(username,"Session authentication failure - "
										+ "Your username '"
										+ ukey
										+ "' not configured in database ....");
					}

				}
				else
				{
					// A missing session row returns null without setting a user error message,
					// unlike the other failure cases.
					System.out.println("Unexpected error: could not able to get the ukey value - '"
									+ ukey + "' for sessionlogin ");
					
					return null;
				}
				
			}
			else 
			{
				// proceed with the user credential
				boolean b = AuthUtil.doTableAuth(con, userTable,userNameCol, uid, userCredCol, pwd);
				
				// On success the principal keeps the full "realm:user" name, unlike the other two
				// paths, which use the stored username.
				if (b) 
				{
					ArrayList roles = new ArrayList();
					roles.add("normal");
					
					System.out.println("User login - " + username);
					
					return new GenericPrincipal(this, username, credentials,roles);
				}
			}

		} 
		catch (Exception ex) 
		{

			ex.printStackTrace();

		} 
		finally 
		{
			// Resources close in reverse order, and each close has its own try so that one failure
			// does not skip the rest.
			if (rs != null)
				try {
					rs.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			if (Stmt != null)
				try {
					Stmt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			if (con != null)
				try {
					con.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			if (baseCon != null)
				try {
					baseCon.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

		}

		return null;
	}

	

	/**
	 * This is called by container. so that it will decide roles for certain
	 * users.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected Principal getPrincipal(String username) {

		// you can also decide the roles based on your requirement

		ArrayList roles = new ArrayList();
		roles.add("normal");

		// The password is set to the username, matching what getPassword returns.
		return new GenericPrincipal(this, username, username, roles);

	}

	/**
	 * This is also called by the container.
	 */
	protected String getPassword(String username) {
		return username;
	}

	/**
	 * return the name of this realm.
	 */
	protected String getName() {
		return "MultiTenantAuth";
	}

	/**
	 * Output is printed only when debug is set, with a fixed prefix identifying this realm.
	 */
	private static void debugOut(String str) {
		if(debug)
			System.out.println("MultiTenantAuth: " + str);
	}

	public void setErrorMessageForUser(String username, String message) {
		AuthUtil.setErrorMessageForUser(username, message);
	}

	@Override
	public void setExtendedStatus(String username, HttpServletRequest request, HttpServletResponse response) {
		// Status handling is delegated to AuthUtil, which also receives the messages from
		// setErrorMessageForUser.
		AuthUtil.setExtendedStatus(username,request,response);
		
	}

}
