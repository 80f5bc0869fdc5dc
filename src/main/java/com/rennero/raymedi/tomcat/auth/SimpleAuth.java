package com.rennero.raymedi.tomcat.auth;

import java.security.Principal;
import java.util.ArrayList;

import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.realm.RealmBase;

/**
 * Simple realm that only accepts a fixed user.
 */
public class SimpleAuth extends RealmBase {

	/**
	 * Authenticate the user
	 */
	@SuppressWarnings("rawtypes")
	public Principal authenticate(String username, String credentials) {
		
		if (username == null) 
		{
			System.out.println("Username value is null.");
			return null;
		}

		try {

			// Exact, case-sensitive match. Only "root" with credentials "admin" is accepted.
			if (!"root".equals(username)) {
				System.out.println("Only username with root is allowed");
				return null;
			}
			
			
			// Null credentials fail here, since "admin".equals(null) is false.
			if (!"admin".equals(credentials))
			{
				System.out.println("Password is wrong.");
				return null;
			}

			ArrayList roles = new ArrayList();
			roles.add("normal");
			
			System.out.println("User login - " + username);

			return new GenericPrincipal(this, username, credentials, roles);

		} catch (Exception ex) {

			ex.printStackTrace();

		}

		return null;
		
	}

	/**
	 * This is called by container. so that it will decide roles for certain
	 * users.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected Principal getPrincipal(String username) {
		
		// you can also decide the roles based on your requirement

        ArrayList roles = new ArrayList();
        roles.add("normal");
        return new GenericPrincipal(this, username, username,  roles);

	}

	/**
	 * This is also called by the container.
	 */
	protected String getPassword(String username) {
		// Returns the name itself, the same value getPrincipal stores as the password.
		return username;
	}

	/**
	 * return the name of this realm.
	 */
	protected String getName() {
		// OrgUserAuth returns the same realm name.
		return "gft-ldap-auth";
	}
}
