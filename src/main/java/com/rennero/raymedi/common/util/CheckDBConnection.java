/*
 * Standalone diagnostic that opens the configured database connection and logs problems found with
 * it. For database type 1 it checks that the configured schema name is present in dba_users, with
 * case rules that depend on the major version. If a dsname_info table exists, it tries to open
 * each connection listed there. For type 5 it checks the user's create privilege. The process
 * exits 0 once these checks finish, even if some of them logged errors, and exits 1 when the main
 * connection or a check outside the per-row handlers throws.
 */
package com.rennero.raymedi.common.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class CheckDBConnection
{
  private static Logger logger = Logger.getLogger("CheckDBConnection.class");

  private static String equalsLine = "================================================================";
  private static String dashLine = "----------------------------------------------------------------";

  private CheckDBConnection() {
  }

  public static void main(String[] args) {
    // Set before DatabaseUtil.getConnection, which runs after it.
    SetupConfig.connection_standalone = true;

    Connection connection = null;
    ResultSet rs = null;
    try
    {
      connection = DatabaseUtil.getConnection();
      // An exact name match is accepted. A case-insensitive match is accepted on major version 10,
      // reported as a case-sensitivity warning and treated as not found above 10, and skipped
      // below 10.
      if (ConnectionUtil.databaseType == 1) {
        boolean schemaPatternFound = false;
        String schemaPattern = ConnectionUtil.db_name;

        int base_version = connection.getMetaData().getDatabaseMajorVersion();
        logger.log(Level.INFO, "       ora_base_version ::::" + base_version);

        logger.log(Level.INFO, " SUCCESS");

        rs = DatabaseUtil.getResultSet(connection, "SELECT USERNAME from dba_users");
        while (rs.next()) {
          String dbschema = rs.getString("USERNAME");
          if (dbschema.equals(schemaPattern)) {
            schemaPatternFound = true;
            break;
          }

          if (dbschema.equalsIgnoreCase(schemaPattern)) {
            if (base_version == 10) {
              schemaPatternFound = true;
              break;
            }
            else if (base_version > 10) {
              String errMsg = "WARNING: schemapattern is case sensitive.  " + " (" + dbschema + " Vs. " + schemaPattern + " )" +
                "   Please provide proper value";
              logger.log(Level.INFO, equalsLine);
              logger.log(Level.INFO, errMsg);
              logger.log(Level.INFO, dashLine);
              schemaPatternFound = false;
              break;
            }
          }
        }

        if (!schemaPatternFound) {
          String errMsg = "Schema Pattern '" + schemaPattern + "' not found in the database.  Please check the required parameters.";
          logger.log(Level.INFO, equalsLine);
          logger.log(Level.INFO, errMsg);
          logger.log(Level.INFO, dashLine);
        }

      }

      // A failure for one row is logged and the loop moves on, so every listed connection is
      // tried.
      if (DatabaseUtil.isTableExists("dsname_info"))
      {
        rs = DatabaseUtil.getResultSet(connection, "SELECT conn_name,ipaddress,portno,database_driver,user_name,tns_name from dsname_info");
        while (rs.next()) {
          String connName = rs.getString("conn_name");
          String ipaddress = rs.getString("ipaddress");

          String errMsg = null;
          try {
            logger.log(Level.INFO, "Trying to get the connection for conn_name=" + connName);
            ConnectionUtil.getConnection(connName);
          } catch (Exception e) {
            // When this host is configured by a non-loopback address but the row points to
            // localhost or 127.*, the row's ipaddress is reported as the likely cause; otherwise a
            // generic message is logged.
            if ((!"localhost".equals(ConnectionUtil.ipAddress)) && (!ConnectionUtil.ipAddress.startsWith("127."))) {
              if ((ipaddress.indexOf("localhost") >= 0) || (ipaddress.startsWith("127.")))
              {
                errMsg = "ERROR:  The ipaddress column in dsname_info table is not  updated properly for conn_name: " + connName + " .";
              }
            }

            if (errMsg == null) {
              errMsg = "Problem in getting connection for conn_name: " + connName + " .";
            }
            logger.log(Level.INFO, errMsg, e);
          }
        }
      }
      Connection con = connection;
      ResultSet rslt = null;
      try
      {
        // Reads the create privilege as "t" or "f". The default of "f" means an empty result is
        // also reported as missing permission.
        if (ConnectionUtil.databaseType == 5) {
          String sql = "select has_database_privilege FROM  has_database_privilege('" + ConnectionUtil.userName + "', '" + ConnectionUtil.db_name + "', 'create')";

          String retStr = "f";
          rslt = DatabaseUtil.getResultSet(con, sql);

          if (rslt.next()) {
            retStr = rslt.getString("has_database_privilege");
          }

          if (!"t".equals(retStr)) {
            Exception ex = new Exception("Required database permission not available.");
            logger.log(Level.SEVERE, "\n\n\n*** ERROR ***");
            logger.log(Level.SEVERE, "Please do Grant the required permission", ex);
          }
        }
      } catch (Exception e) {
        logger.log(Level.INFO, "Exception", e);
      } finally {
        if (rslt != null)
          try {
            rslt.close();
          }
          catch (Exception e) {
            logger.log(Level.INFO, "Exception", e);
          }
      }
    }
    catch (Exception e)
    {
      logger.log(Level.INFO, "Exception", e);
      System.exit(1);
    } finally {
      if (rs != null)
        try {
          rs.close();
        }
        catch (Exception e) {
          logger.log(Level.INFO, "Exception", e);
        }
      if (connection != null) {
        try {
          connection.close();
        }
        catch (Exception e) {
          logger.log(Level.INFO, "Exception", e);
        }
      }
    }

    System.exit(0);
  }
}
