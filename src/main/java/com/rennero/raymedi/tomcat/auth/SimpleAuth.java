package com.rennero.raymedi.tomcat.auth;

import java.security.Principal;
import java.util.ArrayList;

import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.realm.RealmBase;

/**
 * Simple realm that only accepts one user: the Realm element's username and password (root / admin when not set).
 */
public class SimpleAuth extends RealmBase {

	private String username = "root";
	private String password = "admin";

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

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

			if (!this.username.equals(username)) {
				System.out.println("Only username with " + this.username + " is allowed");
				return null;
			}
			
			
			if (!this.password.equals(credentials))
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
		return username;
	}

	/**
	 * return the name of this realm.
	 */
	protected String getName() {
		return "gft-ldap-auth";
	}
}
