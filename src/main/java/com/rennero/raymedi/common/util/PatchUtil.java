/*
 * Runs schema-patch steps over one JDBC connection and manages the text logs around a patch run.
 * The instance methods drop a table, index, constraint or view, or convert a column's type. Each
 * builds its SQL from the static ConnectionUtil.databaseType and treats certain "does not exist"
 * error messages as a skip; other failures are logged at INFO and not rethrown, except that
 * dropViewIfExists throws for an unsupported type. The static main calls either preMethod, which
 * leaves five empty log files two directories above SetupConfig.devHelpDir, or postMethod, which
 * appends the contents of four of those files, with banners and an overall status line, to
 * full_error_log.txt.
 */
package com.rennero.raymedi.common.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class PatchUtil {

    /**
     * Shared by the static and instance methods; every exception caught in this class is reported
     * through it at INFO level.
     */
    private static Logger logger = Logger.getLogger("PatchUtil.class");
    /**
     * Used by every instance method. Only the public constructor sets it, and the static
     * dropViewIfExists takes its own connection instead.
     */
    private Connection connection = null;

    /**
     * Hidden so that an instance can only be made with a connection.
     */
    private PatchUtil() {
    }

    public PatchUtil(Connection connection) {
        this.connection = connection;
    }

    /**
     * Types 0 and 5 rely on "if exists" in the SQL. Type 1 issues a plain drop, so a missing table
     * shows up as an exception whose message is logged as a skip. Any other type throws inside the
     * try and is only logged, so callers never see an exception.
     */
    public final void dropTableIfExists(String tableName) {
        Statement statement = null;
        try {
            if (ConnectionUtil.databaseType == 0) {
                String subquery = "drop table if exists " + tableName;
                DatabaseUtil.executeUpdate(connection, subquery);
            } else if (ConnectionUtil.databaseType == 1) {
                // Only this branch opens its own Statement, which is why the finally block closes
                // it when it is non-null.
                statement = connection.createStatement();
                statement.executeUpdate("drop table " + tableName);
                logger.log(Level.INFO, "drop table " + tableName + " success");
            } else if (ConnectionUtil.databaseType == 5) {
                String subquery = "drop table if exists " + tableName;
                DatabaseUtil.executeUpdate(connection, subquery);
            } else {
                throw new Exception("unsupported datatype");
            }
        } catch (Exception ex) {
            String messageContent = ex.getMessage();
            // Only this message text is logged as a skip; any other failure, including an
            // unsupported type, is logged with its stack trace.
            if (messageContent != null && messageContent.indexOf("table or view does not exist") >= 0) {
                logger.log(Level.INFO, "drop table " + tableName + " skips because table not exists.");
            } else {
                logger.log(Level.INFO, "Exception", ex);
            }
            return;
        } finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception", ex);
                }
            }
        }
    }

    /**
     * The SQL differs per type: type 0 names the table ("drop index IX on T"), type 1 names the
     * index alone, and type 5 adds "if exists". For type 0 a missing index is not matched by the
     * message check below, so it is logged as a general exception.
     */
    public final void dropIndexIfExists(String tableName, String indexName) {
        Statement statement = null;

        try {
            if (ConnectionUtil.databaseType == 0) {
                String subquery = "drop index " + indexName + " on " + tableName;
                DatabaseUtil.executeUpdate(connection, subquery);
            } else if (ConnectionUtil.databaseType == 1) {
                statement = connection.createStatement();
                statement.executeUpdate("drop index " + indexName);
                logger.log(Level.INFO, "drop index " + indexName + " success");
            } else if (ConnectionUtil.databaseType == 5) {
               String subquery = "drop index if exists " + indexName;
               DatabaseUtil.executeUpdate(connection, subquery);
            } else {
                throw new Exception("unsupported datatype");
            }
        } catch (Exception ex) {
            String messageContent = ex.getMessage();
            // Only a message containing "specified index does not exist" counts as an absent
            // index.
            if (messageContent != null && messageContent.indexOf("specified index does not exist") >= 0) {
                logger.log(Level.INFO, "drop index " + indexName + " skips because index not exists.");
            } else {
                logger.log(Level.INFO, "Exception", ex);
            }
            return;
        } finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception", ex);
                }
            }
        }
    }

    /**
     * Type 0 drops a foreign key specifically, while types 1 and 5 drop any named constraint.
     * Unlike the other drop methods, all three types run through one Statement made here.
     */
    public final void dropConstraintIfExists(String tableName, String constraintName) {
        Statement statement = null;
        // Declared outside the try so the catch block can include the exact SQL in its log line.
        String query = null;
        try {
            if (ConnectionUtil.databaseType == 0) {
                query = "ALTER TABLE " + tableName + " drop foreign key " + constraintName;
            } else if (ConnectionUtil.databaseType == 1) {
                query = "ALTER TABLE " + tableName + " DROP CONSTRAINT " + constraintName;
            } else if (ConnectionUtil.databaseType == 5) {
                query = "ALTER TABLE " + tableName + " DROP CONSTRAINT if exists " + constraintName;
            } else {
                throw new Exception("Unsupported databaseType");
            }
            statement = connection.createStatement();
            statement.executeUpdate(query);
            logger.log(Level.INFO, "drop constraint " + constraintName + " success");
        } catch (Exception ex) {
            String messageContent = ex.getMessage();
            // Three message patterns count as a skip, tested in order: "nonexistent constraint"; a
            // message holding both "Error on rename of" and "152"; and "table or view does not
            // exist". For example, "ORA-00942: table or view does not exist" logs that the table
            // is absent. Any other message is logged along with the query.
            if (messageContent != null && messageContent.indexOf("nonexistent constraint") >= 0) {
                logger.log(Level.INFO, "drop constraint " + constraintName + " skips because constraint not exists.");
            } else if (messageContent != null && messageContent.indexOf("Error on rename of") >= 0
                    && messageContent.indexOf("152") >= 0) {
                logger.log(Level.INFO, "drop constraint " + constraintName + " skips because constraint not exists.");
            } else if (messageContent != null && messageContent.indexOf("table or view does not exist") >= 0) {
                logger.log(Level.INFO, "drop constraint " + constraintName + " skips because table " + tableName + " not exists.");
            } else {
                logger.log(Level.INFO, "Exception in query: " + query, ex);
            }
            return;
        } finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception", ex);
                }
            }
        }
    }

    /**
     * Delegates to the static overload with this instance's connection.
     */
    public final void dropViewIfExists(String viewName) throws Exception {
        dropViewIfExists(connection, viewName);
    }


    /**
     * This is the only method here that also handles type 2. An unsupported type throws before the
     * try, so that exception reaches the caller. Errors while the statement runs are logged, and
     * only a message containing "specified view does not exist" counts as a skip.
     */
    public static void dropViewIfExists(Connection conn, String viewName) throws Exception {
        String query = null;
        if (ConnectionUtil.databaseType == 0) {
            query = "drop view if exists " + viewName;
        } else if (ConnectionUtil.databaseType == 1) {
            query = "drop view " + viewName;
        } else if (ConnectionUtil.databaseType == 2) {
            // The existence test is in the SQL itself. For viewName "V_X" the text is "IF (
            // OBJECT_ID('dbo.V_X') IS NOT NULL ) DROP VIEW dbo.V_X", so the view is always
            // addressed in the dbo schema.
            query = "IF ( OBJECT_ID('dbo." + viewName + "') IS NOT NULL ) DROP VIEW dbo." + viewName;
        } else if (ConnectionUtil.databaseType == 5) {
            query =  "drop view if exists " + viewName;
        } else {
            throw new Exception("unsupported datatype");
        }

        try {
            DatabaseUtil.executeUpdate(conn, query);
        } catch (Exception ex) {
            String messageContent = ex.getMessage();
            if (messageContent != null && messageContent.indexOf("specified view does not exist") >= 0) {
                logger.log(Level.INFO, "drop view " + viewName + " skips because view not exists.");
            } else {
                logger.log(Level.INFO, "Exception", ex);
            }
            return;
        }
    }

    /**
     * Acts only for type 1 and returns early without changes if the old type is not recognised. It
     * changes the column only when the catalogue shows the column with the expected old type, so
     * running it again after a successful conversion finds no match and does nothing.
     */
    public final void changeDataType(String tableName, String columnName,
        String oldDataType, String newDataType) {
        // Upper-cased because the catalogue queries below compare these names as string literals.
        tableName = tableName.toUpperCase();
        columnName = columnName.toUpperCase();
        String upperOldDataType = oldDataType.toUpperCase();

        if (ConnectionUtil.databaseType == 1) {
            String dataType = null;
            // Maps the old type to the value compared against DATA_TYPE: "INT" or "NUMBER" become
            // "NUMBER", and "NVARCHAR2(100)" becomes "NVARCHAR2", dropping the length so it can
            // match. The full upperOldDataType is still used later to create the temporary column.
            if("INT".equals(upperOldDataType) || "NUMBER".equalsIgnoreCase(upperOldDataType)) {
                dataType = "NUMBER";
            } else if(upperOldDataType.startsWith("NVARCHAR2")) {
                dataType = "NVARCHAR2";
            } else {
               Exception ex = new Exception("Unsupported oldDataType: " + oldDataType);
               logger.log(Level.INFO, "Check this oldDataType", ex);
               return;
            }

            ResultSet resultSet = null;
            Statement statement = null;
            boolean columnNulled = false;
            try {
               statement = connection.createStatement();
               // A count of zero means the column is absent or already has another type, and then
               // the method skips every change.
               String selectQuery = "SELECT COUNT(*) as CNT from USER_TAB_COLS WHERE TABLE_NAME='" + tableName + "' AND COLUMN_NAME='" + columnName +
                                                                                          "' and DATA_TYPE='" +  dataType + "'";
               resultSet = statement.executeQuery(selectQuery);
               int columnCount = 0;
               if(resultSet.next()) {
                  columnCount = resultSet.getInt("CNT");
               }
               resultSet.close();
               resultSet = null;

               // The values are parked in T_TEMPCOL, the column is emptied and retyped, then the
               // values are copied back and the temporary column is dropped. This order matters
               // because the MODIFY runs only against an all-NULL column.
               if(columnCount > 0) {//column exists. do changes
                  columnCount = 0;
                  // A T_TEMPCOL left behind by an earlier interrupted run is dropped first, so the
                  // ADD below does not collide with it.
                  selectQuery = "SELECT COUNT(*) as CNT from USER_TAB_COLS WHERE TABLE_NAME='" + tableName + "' AND COLUMN_NAME='T_TEMPCOL'" ;
                  resultSet = statement.executeQuery(selectQuery);
                  if(resultSet.next()) {
                     columnCount = resultSet.getInt("CNT");
                  }
                  if(columnCount > 0) {
                     DatabaseUtil.executeQuery(connection, "ALTER TABLE " + tableName + " DROP COLUMN T_TEMPCOL");
                  }
                  // Built with the full old type, e.g. "NVARCHAR2(100)", so the copy keeps each
                  // value in its original form.
                  DatabaseUtil.executeQuery(connection, "ALTER TABLE " + tableName + " ADD T_TEMPCOL " + upperOldDataType + " ");
                  DatabaseUtil.executeQuery(connection, "UPDATE " + tableName + " SET T_TEMPCOL = " + columnName + " ");
                  DatabaseUtil.executeQuery(connection, "UPDATE " + tableName + " SET " + columnName + "=NULL");
                  // Set from here until the copy-back succeeds, which is the window when the
                  // original values exist only in T_TEMPCOL.
                  columnNulled = true;
                  DatabaseUtil.executeQuery(connection, "ALTER TABLE " + tableName + " MODIFY " + columnName + " " + newDataType + " ");
                  DatabaseUtil.executeQuery(connection, "UPDATE " + tableName + " SET " + columnName + "=T_TEMPCOL");
                  // Cleared before the final drop, so a failure there does not trigger the restore
                  // again.
                  columnNulled = false;
                  DatabaseUtil.executeQuery(connection, "ALTER TABLE " + tableName + " DROP COLUMN T_TEMPCOL");
               }
            } catch(Exception ex) {
               logger.log(Level.INFO, "Exception", ex);
               // On failure inside the window, the saved values are copied back into the column.
               // T_TEMPCOL then stays in the table, and the next call drops it at the start.
               if(columnNulled) {
                  try {
                     DatabaseUtil.executeQuery(connection, "UPDATE " + tableName + " SET " + columnName + "=T_TEMPCOL");
                  } catch(Exception restoreEx) {
                     logger.log(Level.INFO, "Exception", restoreEx);
                  }
               }
            } finally {
               if(resultSet != null) {
                  try {
                     resultSet.close();
                  } catch(Exception ex) {
                     logger.log(Level.INFO, "Exception", ex);
                  }
               }
            }
        } else {
           // Any type other than 1 is only logged, and the table is left unchanged.
           Exception ex = new Exception("Unsupported datatype convertion for the database: " + ConnectionUtil.databaseType);
           logger.log(Level.INFO, "Check this error", ex);
        }
    }

    /**
     * Sets SetupConfig.connection_standalone before reading the arguments. The argument is matched
     * ignoring case; a single argument other than pre or post does nothing, and a wrong argument
     * count only logs the usage.
     */
    public static void main(String[] args) {
        String usage = "java PatchUtil {pre|post}";
        SetupConfig.connection_standalone = true;

        if (args.length != 1) {
            logger.log(Level.INFO, "Invalid arguments.  Usage:" + usage);
            return;
        }
        String param = args[0];
        if ("pre".equalsIgnoreCase(param)) {
            preMethod();
        } else if ("post".equalsIgnoreCase(param)) {
            postMethod();
        }
    }

    /**
     * Each of the five paths is devHelpDir plus "../../" plus a file name, joined as plain
     * strings, so devHelpDir needs a trailing separator. For example, "/app/help/dev/" gives
     * "/app/help/dev/../../PatchFullErrorLog.txt". Each file is deleted and then created empty. If
     * a delete fails, the old file and its content remain, because createNewFile is skipped when
     * the file exists.
     */
    public static void preMethod() {
        try {
            String strPatchFullError = SetupConfig.devHelpDir
                    + ".." + File.separator
                    + ".." + File.separator
                    + "PatchFullErrorLog.txt";

            // The first exception stops the remaining files from being reset; it is caught below
            // and only logged.
            File fileToWrite = new File(strPatchFullError);
            fileToWrite.delete();
            if (!fileToWrite.exists()) {
                fileToWrite.createNewFile();
            }

            strPatchFullError = SetupConfig.devHelpDir
                    + ".." + File.separator
                    + ".." + File.separator
                    + "DefaultFullErrorLog.txt";

            fileToWrite = new File(strPatchFullError);
            fileToWrite.delete();
            if (!fileToWrite.exists()) {
                fileToWrite.createNewFile();
            }

            strPatchFullError = SetupConfig.devHelpDir
                    + ".." + File.separator
                    + ".." + File.separator
                    + "full_error_log.txt";

            fileToWrite = new File(strPatchFullError);
            fileToWrite.delete();
            if (!fileToWrite.exists()) {
                fileToWrite.createNewFile();
            }

            strPatchFullError = SetupConfig.devHelpDir
                    + ".." + File.separator
                    + ".." + File.separator
                    + "PatchFullTimeLog.txt";

            fileToWrite = new File(strPatchFullError);
            fileToWrite.delete();
            if (!fileToWrite.exists()) {
                fileToWrite.createNewFile();
            }

            strPatchFullError = SetupConfig.devHelpDir
                    + ".." + File.separator
                    + ".." + File.separator
                    + "DefaultFullTimeLog.txt";

            fileToWrite = new File(strPatchFullError);
            fileToWrite.delete();
            if (!fileToWrite.exists()) {
                fileToWrite.createNewFile();
            }
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception", ex);
        }
    }

    /**
     * Reads four files in a fixed order: patch errors, default-value errors, patch times, then
     * default-value times. Each non-empty file adds a banner and its full text to one string,
     * which is appended to full_error_log.txt. full_error_log.txt is not one of the four sources,
     * so it only grows across runs.
     */
    public static void postMethod() {
        String strReadErrFile = SetupConfig.devHelpDir
                + ".." + File.separator
                + ".." + File.separator
                + "DefaultFullErrorLog.txt";

        String strPatchErrFile = SetupConfig.devHelpDir
                + ".." + File.separator
                + ".." + File.separator
                + "PatchFullErrorLog.txt";

        File fileDefaultRead = new File(strReadErrFile);
        File filePatchRead = new File(strPatchErrFile);
        String strReadTimeFile = SetupConfig.devHelpDir
                + ".." + File.separator
                + ".." + File.separator
                + "DefaultFullTimeLog.txt";

        String strPatchTimeFile = SetupConfig.devHelpDir
                + ".." + File.separator
                + ".." + File.separator
                + "PatchFullTimeLog.txt";

        File fileDefaultTimeRead = new File(strReadTimeFile);
        File filePatchTimeRead = new File(strPatchTimeFile);
        String fileWrPath = SetupConfig.devHelpDir
                + ".." + File.separator
                + ".." + File.separator
                + "full_error_log.txt";

        FileWriter fileToWrite;
        BufferedWriter bufferWritter;


        try {
            // Opened in append mode, so earlier runs' output stays ahead of this one.
            fileToWrite = new FileWriter(fileWrPath, true);
            bufferWritter = new BufferedWriter(fileToWrite);
            String strPatchMysqlErr = "";

            // One timestamp is taken once and shared by all four banners, which ties them to the
            // same run.
            Date dLogDate = new Date();
            if (filePatchRead.exists()) {
                if (filePatchRead.length() > 0) {
                    FileInputStream fileInputStream = null;
                    try {
                        fileInputStream = new FileInputStream(new File(strPatchErrFile));

                        strPatchMysqlErr += "\n\n" + "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!   "
                                + "Patch Details  (Date : " + dLogDate + " ) !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\n\n";

                        FileChannel Fc = fileInputStream.getChannel();
                        // Maps the whole file read-only and decodes it with the platform default
                        // charset. A zero-length file never reaches this point because of the
                        // length check.
                        MappedByteBuffer Ms = Fc.map(FileChannel.MapMode.READ_ONLY, 0, Fc.size());
                        strPatchMysqlErr += Charset.defaultCharset().decode(Ms).toString();
                    } catch (Exception ex) {
                        logger.log(Level.INFO, "Exception", ex);
                    } finally {
                        if (fileInputStream != null) {
                            fileInputStream.close();
                        }
                    }
                }
                // The file still exists at this point, so createNewFile below leaves it untouched.
                // The file is removed when the JVM exits, and a later preMethod recreates it
                // empty.
                filePatchRead.deleteOnExit();
                filePatchRead.createNewFile();
            }

            if (fileDefaultRead.exists()) {
                if (fileDefaultRead.length() > 0) {
                    try {
                        strPatchMysqlErr += "\n\n" + "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!   "
                                + "Default Value Details (Date : " + dLogDate + " )  !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\n\n";

                        // An exception from opening or reading is logged, and that section keeps
                        // its banner without the file text.
                        FileInputStream fileInputStream = new FileInputStream(new File(strReadErrFile));
                        try {
                            FileChannel Fc = fileInputStream.getChannel();
                            MappedByteBuffer Ms = Fc.map(FileChannel.MapMode.READ_ONLY, 0, Fc.size());
                            strPatchMysqlErr += Charset.defaultCharset().decode(Ms).toString();
                        } finally {
                            fileInputStream.close();
                        }
                    } catch (Exception ex) {
                        logger.log(Level.INFO, "Exception", ex);
                    }
                }
                fileDefaultRead.deleteOnExit();
                fileDefaultRead.createNewFile();
            }
            if (filePatchTimeRead.exists()) {
                if (filePatchTimeRead.length() > 0) {
                    try {
                        strPatchMysqlErr += "\n\n" + "XXXXXXXXXXXXXXXXXXXXXXXXXXXXX   Patch Time Taken  (Date : " + dLogDate + " )  XXXXXXXXXXXXXXXXXXXXXXXXXXXXX\n\n";

                        FileInputStream fileInputStream = new FileInputStream(new File(strPatchTimeFile));
                        try {
                            FileChannel Fc = fileInputStream.getChannel();
                            MappedByteBuffer Ms = Fc.map(FileChannel.MapMode.READ_ONLY, 0, Fc.size());
                            strPatchMysqlErr += Charset.defaultCharset().decode(Ms).toString();
                        } finally {
                            fileInputStream.close();
                        }
                    } catch (Exception ex) {
                        logger.log(Level.INFO, "Exception", ex);
                    }
                }
                filePatchTimeRead.deleteOnExit();
                filePatchTimeRead.createNewFile();
            }
            if (fileDefaultTimeRead.exists()) {
                if (fileDefaultTimeRead.length() > 0) {
                    try {
                        strPatchMysqlErr += "\n\n" + "XXXXXXXXXXXXXXXXXXXXXXXXXXXXX   Default Value Time Taken   (Date : " + dLogDate + " )  XXXXXXXXXXXXXXXXXXXXXXXXXXXXX\n\n";

                        FileInputStream fileInputStream = new FileInputStream(new File(strReadTimeFile));
                        try {
                            FileChannel Fc = fileInputStream.getChannel();
                            MappedByteBuffer Ms = Fc.map(FileChannel.MapMode.READ_ONLY, 0, Fc.size());
                            strPatchMysqlErr += Charset.defaultCharset().decode(Ms).toString();
                        } finally {
                            fileInputStream.close();
                        }
                    } catch (Exception ex) {
                        logger.log(Level.INFO, "Exception", ex);
                    }
                }
                fileDefaultTimeRead.deleteOnExit();
                fileDefaultTimeRead.createNewFile();
            }

            // A "+++++++" marker anywhere after the start wins over "------------". Because every
            // collected section begins with "\n\n", a marker is never at index 0. If neither
            // marker is present, for example when all four files were empty, no status line is
            // added.
            if (strPatchMysqlErr.indexOf("+++++++") > 0) {
                strPatchMysqlErr += "\n\n++++++++++++++++++++++++++++++++++++\nOverall Status : Patch Not Applied Successfully \n++++++++++++++++++++++++++++++++++++\n";
            } else if (strPatchMysqlErr.indexOf("------------") > 0) {
                strPatchMysqlErr += "\n====================================\nOverall Status : Patch Applied Successfully !!\n====================================\n";
            }
            
            File fileError = new File(fileWrPath);            
            // Written even when nothing was collected, so every run leaves at least the line
            // giving the canonical path of the combined log.
            bufferWritter.write(strPatchMysqlErr + "\n\n\n Full Error Log available in >>>>>>>>>>>>>> " + fileError.getCanonicalPath() + "\n\n\n");
            bufferWritter.close();
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception", ex);
        }
    }
}
