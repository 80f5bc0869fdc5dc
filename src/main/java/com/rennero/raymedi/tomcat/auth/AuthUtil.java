/*
 * Helpers for a Tomcat authentication realm. validateOpenId and validateHmacId accept a ukey only
 * if its row in openid_authinfo has a login time no more than three minutes old, and then return
 * the row's emailid. doTableAuth checks a user name and credential against a configurable table.
 * On a stale or future login time, the validate methods store a failure message in a shared static
 * map, and setExtendedStatus later takes it out once and copies it into request and session
 * attributes. getMD5 produces an upper-case hex MD5 digest.
 */
package com.rennero.raymedi.tomcat.auth;

import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthUtil 
{
	/**
	 * Maps a user key to its pending failure message; one map is shared by every caller of this
	 * class.
	 */
	private static HashMap hmap = new HashMap();

    /**
     * 3*60*1000 = 180000 ms; both validate methods use this limit.
     */
    private static long OPENID_TIMEDIFF_THRESHOLD = 3*60*1000; // 3 minutes, in milli second

	/**
	 * Expects a value like "x:openid_identifier=abc~ukey=k1". Everything after the first colon is
	 * split on "~" into name=value pairs, giving openid_identifier "abc" and ukey "k1".
	 */
	public static String validateOpenId(Connection baseCon, String username)
	{
		int i = -1;

  		String openid_identifier = null, ukey = null;
  		String emailid = null; // returns this value, in case of no error

		i = username.indexOf(":");
		// With no colon, i is -1, so substring(0) keeps the whole string.
		String uid = username.substring(i+1);

  		try {
  			String [] pname_pval = uid.split("~");
	  		for (int p=0; p < pname_pval.length; p++) {
		  			int k = pname_pval[p].indexOf("="); 
  					// k <= 0 skips parts that have no "=" and parts whose name is empty.
  					if (k <= 0) { continue; }
	  				String pname = pname_pval[p].substring(0, k);
  					String pval = pname_pval[p].substring(k+1); 
		  			int m = pname.indexOf(":"); 
  					// Drops any prefix up to a colon in the name, so "a:ukey" counts as ukey.
  					if (m >= 0) { pname = pname.substring(m+1); }
	  				logMessage("pname="+pname+" pval="+pval);
  					if (pname.equals("openid_identifier")) { openid_identifier = pval; }
	  				else if (pname.equals("ukey")) { ukey = pval; }
  			}
			// Both values must be present, but the lookup below uses only ukey; no failure message
			// is stored on this path.
			if (openid_identifier == null || ukey == null) {
				logMessage("Invalid values for openid authorization ....");
				logMessage(" openid_identifier="+openid_identifier+" ukey="+ukey);
				return null;
			}

			// 1. check if the ukey is present in openid_authinfo table
			String query1 = "select * from openid_authinfo where ukey=? ";
			PreparedStatement baseStmt = baseCon.prepareStatement(query1);
			baseStmt.setString(1, ukey);
			ResultSet baseRs = baseStmt.executeQuery();
			// Only the first matching row is read.
			if (baseRs.next()) {
				emailid = baseRs.getString("emailid");
				Timestamp openid_logintime = baseRs.getTimestamp("logintime");
				logMessage("openid_logintime = "+openid_logintime);

                long this_time_millis = System.currentTimeMillis();
                // A null logintime throws here, and the catch below turns that into null.
                long openid_logintime_millis = openid_logintime.getTime();
                long time_diff = this_time_millis - openid_logintime_millis;

				logMessage(" this_time_millis="+this_time_millis+" openid_logintime_millis="+openid_logintime_millis+" time_diff="+time_diff);
				// A login time in the future is rejected; the message is keyed by the full
				// unparsed username string.
				if (time_diff < 0) {
					logMessage("Unexpected error: Time diff < 0");
				    setErrorMessageForUser(username, "OpenID authentication failure - unexpected time difference < 0");
					return null;
				}

				// A row written 200000 ms ago fails (200000 > 180000); exactly 180000 ms still
				// passes.
				if (time_diff > OPENID_TIMEDIFF_THRESHOLD) {
					logMessage("Unexpected error: Time diff > OPENID_TIMEDIFF_THRESHOLD");
				    setErrorMessageForUser(username, "OpenID authentication failure - unexpected time difference > Threshold");
					return null;
				}

				return emailid;
			}
			else {
				logMessage("Unexpected error: could not able to get the ukey value - '"+ukey+"'");
				return null;
			}

  		}
  		catch(Exception ex) {
  			ex.printStackTrace();
  			return null;
  		}

	}


	/**
	 * Same lookup and time window as validateOpenId, but the ukey is passed in directly, and
	 * failure messages are keyed by the row's emailid.
	 */
	public static String validateHmacId(Connection baseCon, String ukey)
	{
		String loginId=null;

		logMessage("validateHmacId" + ukey);

		String query1 = "select * from openid_authinfo where ukey =? ";

		try {
			PreparedStatement baseStmt = baseCon.prepareStatement(query1);
			baseStmt.setString(1, ukey);
			ResultSet baseRs = baseStmt.executeQuery();
			if (baseRs.next()) {
				loginId = baseRs.getString("emailid");
				Timestamp hmac_logintime = baseRs.getTimestamp("logintime");
				logMessage("hmac_logintime = "+hmac_logintime);

                long this_time_millis = System.currentTimeMillis();
                long openid_logintime_millis = hmac_logintime.getTime();
                long time_diff = this_time_millis - openid_logintime_millis;

				logMessage(" this_time_millis="+this_time_millis+" openid_logintime_millis="+openid_logintime_millis+" time_diff="+time_diff);
				if (time_diff < 0) {
					logMessage("Unexpected error: Time diff < 0");
				    // loginId is null if the emailid column is null, and HashMap accepts that as a
				    // key.
				    setErrorMessageForUser(loginId, "Hmac authentication failure - unexpected time difference < 0");
					return null;
				}

				if (time_diff > OPENID_TIMEDIFF_THRESHOLD) {
					logMessage("Unexpected error: Time diff > HMAC_TIMEDIFF_THRESHOLD");
				    setErrorMessageForUser(loginId, "HMAC authentication failure - unexpected time difference > Threshold");
					return null;
				}

				return loginId;
				
			}
			else {
				logMessage("Unexpected error: could not able to get the ukey value - '"+ukey+"'");
				return null;
			}

		}
		catch(Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns true when at least one row matches both uid and pwd exactly as passed; there is no
	 * hashing here.
	 */
	public static boolean doTableAuth(Connection con, String userTable, String userNameCol, String uid, String userCredCol, String pwd) {
		boolean ret=false;

		PreparedStatement Stmt=null;
		ResultSet rs = null;
        try {
  		    // Table and column names are concatenated into the SQL text; only uid and pwd are
  		    // bound as parameters.
  		    String q = "select * from "+userTable+" "+
               			"where "+userNameCol+"=? and "+" "+
                        userCredCol+"=?";

			logMessage("q="+q);

			Stmt = con.prepareStatement(q);
			Stmt.setString(1, uid);
			Stmt.setString(2, pwd);
    	    rs= Stmt.executeQuery();
        	if (rs.next()) {
				 ret=true;
        	}
			else {
				logMessage("Authentication failed for uid='" + uid + "'");
			}
        }
		catch(Exception ex) {
			ex.printStackTrace();
			ret=false;
		}
    	finally { 
			try { if (rs!=null) { rs.close(); } } catch(Exception ex) { ex.printStackTrace(); }
			try { if (Stmt!=null) { Stmt.close(); } } catch(Exception ex) { ex.printStackTrace(); }
		}

		return ret;
	}

    public static void setErrorMessageForUser(String username, String message) {
	    // Once the map holds more than 50 entries it is emptied, which also discards messages not
	    // yet shown to other users.
	    if (hmap.size()>50) { hmap.clear(); }

        // replace single quote with double quotes
        message = message.replaceAll("'", "\"");

        hmap.put(username, message);
        logMessage("MultiTenantAuth: put it in hmap : username="+username+" message="+message);
    }

	public static void setExtendedStatus(String username, HttpServletRequest request, HttpServletResponse response) {
		// The entry is read and removed, so each message reaches at most one error page.
		// getSession() creates a session if none exists.
		String message = (String)hmap.get(username);
		// remove the username even if message is null
		hmap.remove(username);
	    if (message != null) {
	        logMessage("AuthUtil: setting error message::"+message);
	        request.setAttribute("com.rennero.raymedi.tomcat.auth.LOGIN_FAILURE_MESSAGE", message);
	        request.setAttribute("javax.servlet.forward.login-failure-message", message); 
	        request.getSession().setAttribute("com.rennero.raymedi.tomcat.auth.LOGIN_FAILURE_MESSAGE", message); 
	    }
	}

   /**
     * Returns an MD5 digest string of the specified input string.
     * 
     * @return the upper-case hex digest, or the input string if hashing fails.
     */
    public static final String getMD5(String str) {
        // The 16-byte digest becomes 32 hex characters; convertToString gives lower case, which is
        // upper-cased here. getBytes uses the platform default charset.
        try {
            // Obtain a new message digest.
        	MessageDigest md = (MessageDigest)MessageDigest.getInstance("MD5").clone();            

            // Update the digest with input.
            md.update(str.getBytes());

            // Get the digest, convert to a hex string and return.
            return convertToString(md.digest()).toUpperCase();
        }
        catch (Exception ex) {
            System.err.println(ex);
            ex.printStackTrace();
            return str;
        }
    }

    /**
     * Converts a byte array into a string of hex characters.
     */
    public static String convertToString(byte[] bytes) {
        // Each byte gives its high nibble, then its low one. For byte 0xA7 (-89), >> 4
        // sign-extends to -6, which convertDigit masks to 10 ('a'), and & 0x0f gives 7, so the
        // output is "a7".
        StringBuilder sm = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            sm.append(convertDigit(bytes[i] >> 4));
            sm.append(convertDigit(bytes[i] & 0x0f));
        }
        return sm.toString();
    }

    /** 
     * Converts an integer into it's hex character.
     * 
     * @param value the integer value of the hex character.
     * @return the character.
     */
    private static char convertDigit(int value) {
        // The mask discards the sign-extended high bits left by the shift in convertToString.
        value &= 0x0f;
        if (value >= 10) {
            return ((char) (value - 10 + 'a'));
        }
        else {
            return ((char) (value + '0'));
        }
    }


    private static void logMessage(String s) {
        System.out.println("AuthUtil:: " + s);
    }

}
