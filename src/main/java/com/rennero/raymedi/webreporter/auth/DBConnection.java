/*
 * Builds a JDBC connection URL for a product code and opens the connection through DriverManager.
 * The shorter getConnection overloads pass null for the instance name and port and delegate to the
 * five-argument one. That method normalises the instance, password and host/port, then picks the
 * driver, database and URL for the product. It logs the URL with its password masked and then
 * connects. The static defaults are shared by the whole process and are written by
 * WebReporterAuth's setters, so those setters must run before a connection is built.
 */
package com.rennero.raymedi.webreporter.auth;

import com.rennero.common.datasecurity.DataSecurity;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBConnection {

	private static final Logger logger = Logger.getLogger("DBConnection.class");

	/**
	 * Read on every call; the password and username are overwritten by
	 * WebReporterAuth.setDatabasePassword and setDatabaseUsername.
	 */
	public static String default_database_hostname = "localhost";
	public static String default_database_password = null;
	public static String default_database_username = "sa";

	public static Connection getConnection(String Prod, String arg_dbase_name,String ipAddress) throws Exception {
		String instanceName = null;
		return getConnection(Prod, arg_dbase_name, ipAddress, instanceName);
	}

	public static Connection getConnection(String Prod, String arg_dbase_name,String ipAddress, String instanceName) throws Exception {
		String portno = null;
		return getConnection(Prod, arg_dbase_name, ipAddress, instanceName, portno);
	}
	
	public static Connection getConnection(String Prod, String arg_dbase_name, String ipAddress, String instanceName, String portno) throws Exception {
		String Driver_Name = null;
		String DBase_Name = null;
		String Pass_Word = null;
		Connection con = null;
		Driver_Name = "net.sourceforge.jtds.jdbc.Driver";
		String db_portNo = null;
		String connectionURL = null;
		String userName = default_database_username;

		// Null, blank or the literal text "null" means no instance; otherwise "SQLEXPRESS" becomes
		// ";instance=SQLEXPRESS", appended after databaseName.
		if(instanceName == null || instanceName.trim().length() < 1 || "null".equals(instanceName)){
			instanceName = "";

		}else{
			instanceName = ";instance="+instanceName;
		}

		if(default_database_password != null && !"".equals(default_database_password)){
			// Values prefixed "enc#" are turned into the real password by DataSecurity, other
			// values are used as given, and a null or empty value falls back to a fixed one.
			if(default_database_password.startsWith("enc#")){
				Pass_Word = DataSecurity.getDataSecurityPassword(default_database_password);
			}else{
				Pass_Word = default_database_password;
			}
		}else{
			Pass_Word = "CHANGE_ME_DB_PASSWORD";
		}

		String hostPort = (portno == null || portno.trim().length() < 1 || "null".equals(portno)) ? ipAddress : ipAddress + ":" + portno;

		if(!("RE".equalsIgnoreCase(Prod))) {
			if( "DE".equalsIgnoreCase(Prod) ) {
				DBase_Name = arg_dbase_name;
				// Port "0" selects a named pipe to this machine's own address from GetIP, ignoring
				// ipAddress.
				if(!"0".equalsIgnoreCase(portno)) {
					connectionURL = "jdbc:jtds:sqlserver://" + hostPort + ";databaseName=" +  DBase_Name + instanceName + ";user=" + userName + ";password=" + Pass_Word;
				} else {
					connectionURL = "jdbc:jtds:sqlserver://" + GetIP() + ";namedPipe=true;databaseName=" + DBase_Name + instanceName + ";user="+ userName + ";password=" + Pass_Word;
				}
			} else if( "RPOS".equalsIgnoreCase(Prod) || "RPOS6".equalsIgnoreCase(Prod) ) {
				DBase_Name = "Medishopdb";
				if(!"0".equalsIgnoreCase(portno)) {
					connectionURL = "jdbc:jtds:sqlserver://" + hostPort + ";databaseName=" + DBase_Name + instanceName + ";user=" + userName + ";password=" + Pass_Word + "";
				} else {
					connectionURL = "jdbc:jtds:sqlserver://" + GetIP() + ";namedPipe=true;databaseName=" +  DBase_Name + instanceName + ";user="+ userName + ";password=" + Pass_Word;
				}
			}
			else if("RPOS7".equalsIgnoreCase(Prod))
			{
				DBase_Name = "RPOS7";
				if(!"0".equalsIgnoreCase(portno)) {
					connectionURL = "jdbc:jtds:sqlserver://" + hostPort + ";databaseName=" +  DBase_Name + instanceName + ";user=" + userName + ";password=" + Pass_Word;
				} else {
					connectionURL = "jdbc:jtds:sqlserver://" + GetIP() + ";namedPipe=true;databaseName=" + DBase_Name + instanceName + ";user="+ userName + ";password=" + Pass_Word;
				}
			} 
			else if("HQ".equalsIgnoreCase(Prod))
			{
				// HQ is the only MySQL target; it overrides the driver, user and password and
				// ignores instanceName and portno.
				Driver_Name = "com.mysql.jdbc.Driver";
				DBase_Name = "raymedi_hq";
				db_portNo = "6033";
				userName="raymedi";
				Pass_Word="CHANGE_ME_HQ_PASSWORD";
				connectionURL = "jdbc:mysql://" + ipAddress + ":" + db_portNo + "/" + DBase_Name + "?autoReconnect=true";
			}
			else {
				// Any other code, including null, fails here before a driver is loaded.
				throw new Exception("Invalid Product code Prod value ='" + Prod + "'");
			}
		}

		logger.log(Level.INFO, "INFO : Connection URL is : {0}", maskPassword(connectionURL));
		// Loads the chosen driver class so DriverManager can find it; a missing class propagates
		// to the caller.
		Class.forName(Driver_Name);
		try{
			if(Prod.equalsIgnoreCase("RE")){
				con = DriverManager.getConnection(connectionURL,"admin","CHANGE_ME_DB_PASSWORD");
			} else {
				con = DriverManager.getConnection(connectionURL,userName,Pass_Word);
			}
			return con;
		}
		catch(Exception ex) {
			logger.log(Level.INFO, "Connection Details: {0}", maskPassword(connectionURL));
			throw ex;
		}
	}

	// hides the password part of a connection URL before it is logged
	private static String maskPassword(String url) {
		// Masks each password value up to the next semicolon, e.g. ";password=abc;x=1" becomes
		// ";password=****;x=1".
		return url == null ? null : url.replaceAll(";password=[^;]*", ";password=****");
	}

	/**
	 * Returns the local host address, or an empty string if it cannot be resolved.
	 */
	public static String GetIP() {
		String ip = "";
		try {
			InetAddress thisIp =InetAddress.getLocalHost();
			logger.log(Level.INFO, "IP:{0}",thisIp.getHostAddress());
			ip = thisIp.getHostAddress();
		} catch(Exception e) {
			logger.log(Level.INFO, "Exception while processing my", e);
		}
		return ip;
	}
}
