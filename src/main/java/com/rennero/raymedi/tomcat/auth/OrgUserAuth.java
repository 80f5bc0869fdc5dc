package com.rennero.raymedi.tomcat.auth;

import java.security.Principal;
import java.sql.Connection;
import java.util.ArrayList;

import org.apache.catalina.realm.GenericPrincipal;

public class OrgUserAuth extends AbstractDBRealmBase {
	
	// regex an OpenID email must match to be allowed
	private String likeEmailIdPattern = null;
	
	// regex of OpenID emails that are rejected
	private String disLikeEmailIdPattern = null;

	public void setLikeEmailIdPattern(String likeEmailIdPattern) {
		this.likeEmailIdPattern = likeEmailIdPattern;
	}

	public String getLikeEmailIdPattern() {
		return likeEmailIdPattern;
	}

	public void setDisLikeEmailIdPattern(String disLikeEmailIdPattern) {
		this.disLikeEmailIdPattern = disLikeEmailIdPattern;
	}

	public String getDisLikeEmailIdPattern() {
		return disLikeEmailIdPattern;
	}

	/**
	 * Authenticate the user
	 */
	@SuppressWarnings("rawtypes")
	public Principal authenticate(String username, String credentials) {

		String uid = username;

		if (uid == null) {
			logMessage("OrgUserAuth:: Username value is null.");
			return null;
		}

		GenericPrincipal principal = null;
		boolean b;

		// get the password as MD5 format
		String pwd = AuthUtil.getMD5(credentials);

		// get DB connection
		Connection con = null;

		logMessage("OrgUserAuth:: username=" + username);

		try {
			// Every branch uses the base DB connection. There is no tenant prefix in this realm.
			con = this.getBaseDBConnection();

			if (username.indexOf("openid_identifier") >= 0) {
				// here after the open id login successful
				// make sure that this emailid is in users
				// table and exist

				String emailid = AuthUtil.validateOpenId(con, username);

				logMessage("emailid=" + emailid);

				if (emailid == null)
					return null;

				principal = null;

				// check the regex properties
				logMessage("OrgUserAuth:: disLikeEmailIdPattern="	+ disLikeEmailIdPattern	+ " likeEmailIdPattern="+ likeEmailIdPattern);

				// if disLike Property not null && matches with the email id then not allowed
				if ((disLikeEmailIdPattern == null)	|| !emailid.matches(disLikeEmailIdPattern))
				{
					// the like regex property is required; if it does not match, not allowed
					if ((likeEmailIdPattern != null) && !"".equalsIgnoreCase(likeEmailIdPattern))
					{
						if (emailid.matches(likeEmailIdPattern))
						{
							ArrayList roles = new ArrayList();
							roles.add("normal");

							logMessage("User login - " + emailid);

							// The principal is named by the email address.
							principal = new GenericPrincipal(this, emailid,credentials, roles);
						} 
						else 
						{
							logMessage("likeEmailIdPattern not matches with pattern : "+ likeEmailIdPattern + "");

							return null;
						}
					}
					else
					{
						logMessage("likeEmailIdPattern not found ");

						return null;
					}
				} else 
				{
					logMessage("email id not matches with pattern: "+ disLikeEmailIdPattern);

					return null;
				}

				return principal;
			}
			else if (username.indexOf("hmac_identifier") >= 0) 
			{
				String loginId = null;
				
				logMessage("HMAC Authentication");

				// If there is no colon, indexOf gives -1 and substring(0) keeps the whole
				// username.
				int i = username.indexOf(":");

				loginId = username.substring(i + 1);

				// The validated value replaces loginId, and null rejects. Credentials play no
				// part, and the principal's password is the loginId.
				loginId = AuthUtil.validateHmacId(con, loginId);

				if (loginId == null)
					return null;

				ArrayList roles = new ArrayList();
				roles.add("normal");

				logMessage("User login - " + loginId);
				logMessage("Roles - " + roles);

				principal = new GenericPrincipal(this, loginId, loginId,roles);

				return principal;
			}
			else 
			{

				uid = username;

				b = AuthUtil.doTableAuth(con, userTable, userNameCol, uid,userCredCol, pwd);
				
				if (b) 
				{
					ArrayList roles = new ArrayList();
					roles.add("normal");
					logMessage("User login - " + username);
					
					principal = new GenericPrincipal(this, username,credentials, roles);
				}
				else  // jdbc authentication failed
					return null;
			}

		} catch (Exception ex) {
			// principal stays null here, so the login is rejected by the return below.
			ex.printStackTrace();
		} finally {

			if (con != null) {
				try {
					con.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		return principal;
	}


	private void logMessage(String message) {
		System.out.println("OrgUserAuth:: " + message);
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
		return "gft-ldap-auth";
	}

}
