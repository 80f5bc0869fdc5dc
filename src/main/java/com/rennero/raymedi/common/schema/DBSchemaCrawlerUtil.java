/*
 * Parses command-line flags, opens a JDBC connection to MySQL or DB2 and, when a table is named,
 * logs that table's metadata read from DB2's SYSCAT catalog views. main collects the flags, builds
 * a driver-specific URL, connects and hands the connection to crawlTableSchema, then closes it in
 * its finally block. crawlTableSchema handles only DB2 (type 4) and throws for any other type, so
 * with MySQL the connection opens but a -table request fails. All output, including usage and
 * errors, goes through java.util.logging at INFO level.
 */
package com.rennero.raymedi.common.schema;

import com.rennero.raymedi.common.util.SetupConfig;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class DBSchemaCrawlerUtil {

    /**
     * Shared by both static methods; every message, including usage text and swallowed close
     * errors, is logged at INFO.
     */
    private static Logger logger = Logger.getLogger("DBSchemaCrawlerUtil.class");

    /**
     * Private so the class is used only through its static methods.
     */
    private DBSchemaCrawlerUtil() {

    }

    /**
     * Runs a fixed sequence of prepared queries against SYSCAT views, binding schema and table as
     * the two parameters of each, and logs selected columns of every row. Nothing is returned; the
     * log is the only output.
     */
    private static void crawlTableSchema(Connection conn, int dbType,
            String dbSchema, String table) throws Exception {
        String query = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // 4 is the DB2 database type
        if (dbType == 4 && dbSchema == null) {
            // Fallback schema applied only for DB2 when no -schema flag was given.
            dbSchema = "DB2INST1";
        }

        if (dbType == 4) {
            // DB2 stores unquoted identifiers in upper case in the catalog, so an input of
            // "orders" becomes "ORDERS" to match TABNAME.
            dbSchema = dbSchema.toUpperCase();
            table = table.toUpperCase();
        } else {
            // Any other type, including MySQL's 0 from main, ends here before a query runs, and
            // the exception propagates up through main.
            throw new Exception("Unsupported databse type - " + dbType);
        }
        try {
            if (dbType == 4) {
                query = "SELECT * from SYSCAT.TABLES "
                        + " where TABSCHEMA=? "
                        + " AND TABNAME=?";
                pstmt = conn.prepareStatement(query);
                pstmt.setString(1, dbSchema);
                pstmt.setString(2, table);
                rs = pstmt.executeQuery();
                // Only the first row is read, since a schema and table name pair identifies one
                // table. When nothing is found the later queries still run and simply return no
                // rows.
                if (rs.next()) {
                    String tablename = rs.getString("TABNAME");                                     
                    logger.log(Level.INFO, "TableName: " + tablename);
                    logger.log(Level.INFO, " TYPE: " + rs.getString("TYPE"));
                } else {
                    logger.log(Level.INFO, "Table '" + table + "' not found");
                }
                rs.close();

                query = "SELECT * from SYSCAT.COLUMNS "
                        + " where TABSCHEMA=?"
                        + " AND TABNAME=? "
                        + " ORDER BY COLNO ";
                // ORDER BY COLNO makes the column lines appear in the table's definition order.
                pstmt = conn.prepareStatement(query);
                pstmt.setString(1, dbSchema);
                pstmt.setString(2, table);
                rs = pstmt.executeQuery();
                while (rs.next()) {
                    logger.log(Level.INFO, " COLUMN = " + rs.getString("COLNAME") + " " + rs.getString("TYPENAME") + " " + rs.getString("LENGTH"));
                }

                // get function dependency
                query = "SELECT * from SYSCAT.FUNCDEP "
                        + " where BSCHEMA=?"
                        + " AND BNAME=? ";
                // This query and the ROUTINEDEP, TABDEP and VIEWDEP ones filter on BSCHEMA and
                // BNAME, which find objects that depend on the table, while the others filter on
                // TABSCHEMA and TABNAME, which describe the table itself.
                pstmt = conn.prepareStatement(query);
                pstmt.setString(1, dbSchema);
                pstmt.setString(2, table);
                rs = pstmt.executeQuery();
                while (rs.next()) {
                    logger.log(Level.INFO, "   FUNCTION DEPS = " + rs.getString("FUNCNAME"));
                }
                // get table INDEX
                query = "SELECT * from SYSCAT.INDEXES "
                        + " where TABSCHEMA=?"
                        + " AND TABNAME=? ";
                pstmt = conn.prepareStatement(query);
                pstmt.setString(1, dbSchema);
                pstmt.setString(2, table);
                rs = pstmt.executeQuery();
                while (rs.next()) {
                    // COLNAMES holds all of the index's columns as one string and is logged as
                    // stored.
                    logger.log(Level.INFO, "  INDEX: " + rs.getString("INDNAME") + " COLS=" + rs.getString("COLNAMES"));
                }

                // get table KEYCOLUSE
                query = "SELECT * from SYSCAT.KEYCOLUSE"
                        + " where TABSCHEMA=?"
                        + " AND TABNAME=? ";
                pstmt = conn.prepareStatement(query);
                pstmt.setString(1, dbSchema);
                pstmt.setString(2, table);
                rs = pstmt.executeQuery();
                while (rs.next()) {
                    logger.log(Level.INFO, "  KEYCOULSE CONSTNAME: " + rs.getString("CONSTNAME") + " COLNAME=" + rs.getString("COLNAME"));
                }

                // get table REFERENCES
                query = "SELECT * from SYSCAT.REFERENCES"
                        + " where TABSCHEMA=?"
                        + " AND TABNAME=? ";
                pstmt = conn.prepareStatement(query);
                pstmt.setString(1, dbSchema);
                pstmt.setString(2, table);
                rs = pstmt.executeQuery();
                while (rs.next()) {
                    // REFTABNAME is the parent table that each foreign key defined on this table
                    // points to.
                    logger.log(Level.INFO, "  REFERENCES CONSTNAME: " + rs.getString("CONSTNAME") + " REFTABNAME=" + rs.getString("REFTABNAME"));
                }

                // get table ROUTINEDEP
                query = "SELECT * from SYSCAT.ROUTINEDEP"
                        + " where BSCHEMA=?"
                        + " AND BNAME=? ";
                pstmt = conn.prepareStatement(query);
                pstmt.setString(1, dbSchema);
                pstmt.setString(2, table);
                rs = pstmt.executeQuery();
                while (rs.next()) {
                    logger.log(Level.INFO, "  ROUTINEDEP SPECIFICNAME: " + rs.getString("SPECIFICNAME") + " BTYPE=" + rs.getString("BTYPE"));
                }

                // get table TABCONST
                query = "SELECT * from SYSCAT.TABCONST"
                        + " where TABSCHEMA=?"
                        + " AND TABNAME=? ";
                pstmt = conn.prepareStatement(query);
                pstmt.setString(1, dbSchema);
                pstmt.setString(2, table);
                rs = pstmt.executeQuery();
                while (rs.next()) {
                    logger.log(Level.INFO, "  TABCONST CONSTNAME: " + rs.getString("CONSTNAME") + " ");
                }

                // get table TABDEP
                query = "SELECT * from SYSCAT.TABDEP"
                        + " where BSCHEMA=?"
                        + " AND BNAME=? ";
                pstmt = conn.prepareStatement(query);
                pstmt.setString(1, dbSchema);
                pstmt.setString(2, table);
                rs = pstmt.executeQuery();
                while (rs.next()) {
                    logger.log(Level.INFO, "  TABDEP TABNAME: " + rs.getString("TABNAME") + " ");
                }

                // get table TRIGGERS
                query = "SELECT * from SYSCAT.TRIGGERS"
                        + " where TABSCHEMA=?"
                        + " AND TABNAME=? ";
                pstmt = conn.prepareStatement(query);
                pstmt.setString(1, dbSchema);
                pstmt.setString(2, table);
                rs = pstmt.executeQuery();
                while (rs.next()) {
                    logger.log(Level.INFO, "  TRIGGER TRIGNAME: " + rs.getString("TRIGNAME") + " ");
                }

                // get table SYSCAT.VIEWDEP
                query = "SELECT * from SYSCAT. VIEWDEP"
                        + " where BSCHEMA=?"
                        + " AND BNAME=? ";
                pstmt = conn.prepareStatement(query);
                pstmt.setString(1, dbSchema);
                pstmt.setString(2, table);
                rs = pstmt.executeQuery();
                while (rs.next()) {
                    logger.log(Level.INFO, "  VIEWDEP VIEWNAME: " + rs.getString("VIEWNAME") + " ");
                }
            }
        } catch (Exception sqex) {
            // Rethrown unchanged, so the caller sees the original exception while the finally
            // block still runs.
            throw sqex;
        } finally {
            // pstmt and rs hold the objects from the most recent query, so these closes act on
            // those. Close failures are logged, not thrown, so they cannot replace an exception
            // already leaving the try block.
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (Exception es) {
                    logger.log(Level.INFO, "Exception", es);
                }
            }

            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ers) {
                    logger.log(Level.INFO, "Exception", ers);
                }
            }
        }
    }

    public static void main(String args[]) throws Exception {
        SetupConfig.connection_standalone = true;
        Connection conn = null;
        // Usage text logged whenever arguments are missing or unrecognized.
        String errParams = "java DBSchemaCrawlerUtil -dbserver {mysql|db2} -dbport 6033 -dbname dbname [ -dbhost hostname ] [-schema schemaname] "
                + "[-table tablename] [-dbuser username] [-dbpassword password]";

        String dbserver = null;
        String dbname = null;
        String dbport = null;
        String dbhost = null;
        String dbschema = null;
        String table = null;
        String dbuser = null;
        String dbpassword = null;
        try {

            if (args.length == 0) {
                logger.log(Level.INFO, errParams);
                System.exit(1);
            }

            // Flags come in name and value pairs; each recognized name reads the next argument and
            // the extra i++ skips it. For example, "-dbname test -dbport 50000" sets dbname to
            // test and dbport to 50000 in two passes. A repeated flag keeps its last value. A flag
            // given last with no value throws ArrayIndexOutOfBoundsException, and any unknown
            // token exits with status 1.
            for (int i = 0; i < args.length; i++) {
                if (args[i].equals("-dbserver")) {
                    dbserver = args[i + 1];
                    i++;
                } else if (args[i].equals("-dbname")) {
                    dbname = args[i + 1];
                    i++;
                } else if (args[i].equals("-dbport")) {
                    dbport = args[i + 1];
                    i++;
                } else if (args[i].equals("-dbhost")) {
                    dbhost = args[i + 1];
                    i++;
                } else if (args[i].equals("-table")) {
                    table = args[i + 1];
                    i++;
                } else if (args[i].equals("-schema")) {
                    dbschema = args[i + 1];
                    i++;
                } else if (args[i].equals("-dbuser")) {
                    dbuser = args[i + 1];
                    i++;
                } else if (args[i].equals("-dbpassword")) {
                    dbpassword = args[i + 1];
                    i++;
                } else {
                    logger.log(Level.INFO, "Invalid argument: " + args[i]);
                    logger.log(Level.INFO, errParams);
                    System.exit(1);
                }
            }

            // dbname and dbport are required. The host falls back to localhost, and the user and
            // password get driver-specific defaults further on.
            if (dbname == null || dbport == null) {
                logger.log(Level.INFO, errParams);
                System.exit(1);
            }

            if (dbhost == null) {
                dbhost = "localhost";
            }
            // Type codes are 0 for MySQL and 4 for DB2, the second matching the check in
            // crawlTableSchema. The -1 value survives only on paths that call System.exit.
            int dbType = -1;
            if (dbserver == null) {
                logger.log(Level.INFO, errParams);
                System.exit(1);
            } else if ("mysql".equals(dbserver)) {
                dbType = 0;
                String mysqlDriver = "com.mysql.jdbc.Driver";
                // Loading the driver class makes it available to DriverManager. A missing driver
                // jar surfaces here as ClassNotFoundException.
                Class.forName(mysqlDriver);
                String url = "jdbc:mysql://" + dbhost + ":" + dbport + "/" + dbname;
                conn = DriverManager.getConnection(url, dbuser == null ? "root" : dbuser, dbpassword == null ? "" : dbpassword);                
            } else if ("db2".equals(dbserver)) {
                dbType = 4;
                String db2Driver = "com.ibm.db2.jcc.DB2Driver";

                Class.forName(db2Driver);
                // Same host:port/database layout as the MySQL URL, using the db2 JDBC scheme. A
                // missing user or password falls back to a fixed default.
                String url = "jdbc:db2://" + dbhost + ":" + dbport + "/" + dbname;
                conn = DriverManager.getConnection(url, dbuser == null ? "db2inst1" : dbuser, dbpassword == null ? "db2inst1" : dbpassword);
            } else {
                logger.log(Level.INFO, "Other than dbserver - mysql/db2 is not supported as of now");
                System.exit(1);
            }

            // Without -table the tool only opens and closes the connection, so a successful run
            // then confirms that the database is reachable.
            if (table != null) {
                crawlTableSchema(conn, dbType, dbschema, table);
            }
        } catch (Exception ex) {


            // Rethrown so main ends with the exception's stack trace; the finally block still
            // closes the connection first.
            throw ex;
        } finally {
            // conn is still null when the exception came before getConnection succeeded.
            // System.exit calls skip this block entirely.
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception ec) {
                    logger.log(Level.INFO, "Exception", ec);
                }
            }
        }
    }
}
