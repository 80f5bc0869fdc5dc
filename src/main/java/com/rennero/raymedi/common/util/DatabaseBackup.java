/*
 * Runs a daily Oracle RMAN backup as a Quartz job. startJob reads the backup time and schedules a
 * cron trigger. Each firing calls execute, which checks the configuration and disk use before
 * calling runBackup. runBackup logs a history row, runs a full or incremental rman script through
 * the OS shell, and updates the feed and history tables. It then writes a details file and a log
 * file into a day-named folder, zips that folder and removes it. sendFailureMail reports problems
 * by mail, and one static lock keeps scheduling and backup runs from overlapping.
 */
package com.rennero.raymedi.common.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.MessagingException;

import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * DatabaseBackup class is used to generate regular db backup on everyday on the specified time of the day from admin configs.
 */
public class DatabaseBackup implements Job {

    /**
     * log Object.
     */
    private static Logger log = Logger.getLogger("DatabaseBackup.class");
    /**
     * lineSeparator variable static and final
     */
    private static final String lineSeparator = System.getProperty("line.separator");

    /**
     * Shared by execute and startJob. A backup run and a (re)scheduling never overlap, and
     * overlapping firings of this job in one JVM run one after the other.
     */
    private static Object lock = new Object();

    /**
     * Execute method is used to process the scheduler.
     *
     * @param context JobExecutionContext object
     * @throws JobExecutionException
     */
    @Override
    public void execute(final JobExecutionContext context) throws JobExecutionException {

        synchronized (lock) {

            final DecimalFormat df = new DecimalFormat("0.00");

            try {
                // No backup is taken when ALLOW_BACKUP is "false" in any letter case, or when the
                // process group id is anything other than "0".
                if ("false".equalsIgnoreCase(DatabaseUtil.getHqProperty("ALLOW_BACKUP")) || (!"0".equalsIgnoreCase(ConnectionUtil.proccesGroupID))) {
                    log.log(Level.SEVERE, "backup will not take because it was disabled! or Is not a group of HQ");
                    return;

                }
                final double usedSpacePercent = SystemUtil.getDiskforHomeDetails();

                // The value is treated as a used-space percentage. Below 90, for example 85.5, the
                // backup runs. At 90.00 or above, a failure mail carrying the formatted value is
                // sent instead.
                if (usedSpacePercent < 90) {
                    runBackup();
                } else {
                    final String message = new StringBuilder("Disk Space Available: ").append(df.format(usedSpacePercent)).
                            append("% \n <br> Soln: Kindly Remove the old log/unwanted files").toString();
                    log.log(Level.INFO, new StringBuilder("\n\n Disk Space Available: ").append(df.format(usedSpacePercent)).append("%").toString());
                    sendFailureMail(new Exception(message));
                }

            } catch (Exception ex) {
                log.log(Level.INFO, "Exception", ex);
                sendFailureMail(ex);
            }
        }
    }

    /**
     * getBackupDirectory method is used to construct backup directory.
     *
     * @return String
     */
    private String getBackupDirectory() {
        // Default base: on a Monday with catalina.home at /opt/tomcat, this gives
        // /opt/tomcat/../Oracle_BackupDir/Mon/. A non-blank ORACLE_BKP_DIR of /backup replaces it
        // with /backup/Mon/. If reading the property fails, the default is kept and a failure mail
        // is sent.
        String outputDirectory = new StringBuilder().append(System.getProperty("catalina.home")).append(File.separator).
                append("..").append(File.separator).append("Oracle_BackupDir").append(File.separator).
                append(getDayName()).append(File.separator).toString();
        String propertyOutPut = "";

        try {
            propertyOutPut = DatabaseUtil.getHqProperty("ORACLE_BKP_DIR");
            if ((propertyOutPut != null) && (propertyOutPut.trim().length() > 0)) {
                outputDirectory = new StringBuilder(propertyOutPut).append(File.separator).
                        append(getDayName()).append(File.separator).toString();
            }
        } catch (Exception e) {
            log.log(Level.INFO, "Exception", e);
            sendFailureMail(e);
        }
        return outputDirectory;
    }

    /**
     * runBackup method is used to take db backup.
     *
     * @throws Exception
     */
    private void runBackup() throws Exception {
        String output = null;
        Connection con = null;
        ResultSet resultset = null;
        final String osname = System.getProperty("os.name");
        // Resolved once, so the history row, the details file and the zip all share this base
        // path.
        final String rmanDir = getBackupDirectory();
        try {

            con = ConnectionUtil.getConnection();
            String query = "select USER_NAME,IPADDRESS,PORTNO,PASSWORD,TNS_NAME from dsname_info where CONN_TYPE='my'";
            resultset = DatabaseUtil.getResultSet(con, query);

            while (resultset.next()) {
                final List connectionDetails = new ArrayList();
                connectionDetails.add(resultset.getString("USER_NAME"));
                connectionDetails.add(resultset.getString("IPADDRESS"));
                connectionDetails.add(resultset.getString("PORTNO"));
                connectionDetails.add(resultset.getString("PASSWORD"));
                connectionDetails.add(resultset.getString("TNS_NAME"));
            }
            con.close();
            con = null;
            resultset.close();
            resultset = null;
        } catch (Exception e) {
            log.log(Level.INFO, "Exception", e);
        } finally {
            if (con != null) {
                try {
                    con.close();
                    con = null;
                } catch (Exception e) {
                    log.log(Level.INFO, "Exception", e);
                }
            }
            if (resultset != null) {
                try {
                    resultset.close();
                    resultset = null;
                } catch (Exception e) {
                    log.log(Level.INFO, "Exception", e);
                }
            }
        }

        // The day name is appended a second time, so a Monday base of /backup/Mon/ gives the dump
        // folder /backup/Mon/Mon.
        final File dumpDir = new File(new StringBuilder(rmanDir).append(getDayName()).toString());
        //Creates a directory by creating the entire directory path including any
        //necessary but nonexistent parent directories.
        if (!dumpDir.exists()) {
            dumpDir.mkdirs();
            // mkdirs can fail without throwing, for example on a permission problem. Existence is
            // checked again, and if the folder is still missing, a mail is sent and no history row
            // is written.
            if (!dumpDir.exists()) {
                sendFailureMail(new Exception(new StringBuilder(dumpDir.toString()).
                        append(">>>> Dump File not found in specified path").toString()));
                return;
            }
        }
        try {
            con = DatabaseUtil.getConnection();
            // Logs the run before the command starts, with status 0, BACKUP_FILE 'NA', product
            // 'RMAN', the base path and the current time as yyyy-MM-dd HH:mm:ss. The later updates
            // turn status 0 into 1 or 2.
            DatabaseUtil.executeQuery(con, new StringBuilder("INSERT INTO oracle_backup_history (BACKUP_DAY,BACKUP_TIME,BACKUP_PATH,BACKUP_FILE,STATUS,PRODUCT_NAME) values('").
                    append(getDayName()).append("','").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date())).append("','").append(rmanDir).
                    append("','").append("NA").append("'").append(",0").append(",'").append("RMAN").append("')").toString());

            if (!dumpDir.exists()) {
                dumpDir.mkdirs();
            }

            // 1 = Oracle
            if (ConnectionUtil.databaseType == 1) {
                String query1 = "select prop_value from hq_properties where prop_name='DB_FULL_BACKUP_DAYS'";
                String day = DatabaseUtil.getString(query1);
                final String rmanFileCall = "rman catalog rmandb/RMAN_CATALOG_PASSWORD target sys/SYS_PASSWORD CMDFILE='\"";
                final String rmanFileFull = new StringBuilder(rmanFileCall).append(SetupConfig.webDir).
                        append("/common_web/sqlscript").append("/dbtools/rman_full.txt\"'").toString();
                final String rmanFileIncremental = new StringBuilder(rmanFileCall).
                        append(SetupConfig.webDir).append("/common_web/sqlscript").
                        append("/dbtools/rman_incremental.txt\"'").toString();
                String rmanCommand;
                // DB_FULL_BACKUP_DAYS is compared with the short day name, ignoring case. A stored
                // "sun" on a Sunday selects rman_full.txt; any other day selects
                // rman_incremental.txt.
                if (day.equalsIgnoreCase(getDayName())) {
                    rmanCommand = rmanFileFull;
                } else {
                    rmanCommand = rmanFileIncremental;
                }
                File fpath = new File(".");
                log.log(Level.INFO, new StringBuilder("===========================================\n").append(rmanCommand).
                        append("\n=======================================================").toString());
                try {
                    // The command goes through bash -c on Linux and cmd.exe /c on Windows, with
                    // the current directory as working folder. On any other OS name nothing runs
                    // and output stays null.
                    if (osname.toLowerCase().contains("linux")) {
                        try {
                            output = SystemUtil.execute(new String[]{"/bin/bash", "-c", rmanCommand}, fpath);
                        } catch (java.lang.SecurityException ex) {
                            throw ex;
                        } catch (java.lang.Exception ex) {
                            throw ex;
                        }
                    } else if (osname.toLowerCase().contains("windows")) {
                        try {
                            output = SystemUtil.execute(new String[]{"cmd.exe", "/c", rmanCommand}, fpath);
                        } catch (java.lang.SecurityException ex) {
                            throw ex;
                        }
                    }
                    final Calendar cal = Calendar.getInstance();
                    log.log(Level.INFO, rmanCommand);
                    // After the command returns, the feed is rewritten. Rows with the old
                    // backupTimeSettings.do link are first moved to oracleSettings.do and then
                    // deleted together with existing rows under that link. Only the new message
                    // inserted below remains, with id max(GFM_ID)+1.
                    Thread.sleep(1000);
                    DatabaseUtil.executeQuery(con, new StringBuilder("update GFT_FEEDS_MESSAGE SET GFM_LINK='oracleSettings.do' where GFM_LINK='backupTimeSettings.do'").toString());
                    DatabaseUtil.executeQuery(con, new StringBuilder("Delete from GFT_FEEDS_MESSAGE where GFM_LINK='oracleSettings.do'").toString());
                    DatabaseUtil.executeQuery(con, new StringBuilder("insert into GFT_FEEDS_MESSAGE  (GFM_ID,GFM_MESSAGE,GFM_LINK,UPD_DATE_TIME) select max(GFM_ID)+1,").
                            append("'DB Backup available till ").append(cal.getTime()).append("',").append("'oracleSettings.do',").
                            append("now()").append(" from GFT_FEEDS_MESSAGE").toString());
                    // Marks success on the row whose id equals the seq_val that hq_seq_mast holds
                    // for oracle_backup_history.
                    DatabaseUtil.executeQuery(con, new StringBuilder("Update oracle_backup_history set status='1',BACKUP_STATUS='completed' where id=(SELECT seq_val from hq_seq_mast where tab_name like 'oracle_backup_history')").toString());
                    //Close con

                    con.close();
                } catch (java.lang.SecurityException e) {
                    // Marks that same row as status 2 / Failed, mails, and rethrows. Under
                    // execute, the rethrown exception is mailed again by execute's catch block.
                    DatabaseUtil.executeQuery(con, new StringBuilder("Update oracle_backup_history set status='2',BACKUP_STATUS='Failed' where id=(SELECT seq_val from hq_seq_mast where tab_name like 'oracle_backup_history')").toString());
                    sendFailureMail(e);
                    throw e;
                } catch (java.lang.Exception e) {
                    DatabaseUtil.executeQuery(con, new StringBuilder("Update oracle_backup_history set status='2',BACKUP_STATUS='Failed' where id=(SELECT seq_val from hq_seq_mast where tab_name like 'oracle_backup_history')").toString());
                    sendFailureMail(e);
                    throw e;
                } finally {
                    if (con != null) {
                        try {
                            con.close();
                            con = null;
                        } catch (Exception ex) {
                        }
                    }
                }
            } else {
                log.log(Level.INFO, "Other than oracle is not supported now");
            }
        } catch (java.lang.Exception ex) {
            throw ex;
        } finally {
            if (con != null) {
                try {
                    con.close();
                    con = null;
                } catch (Exception ex) {
                }
            }
        }

        //----- Get details form Table to Export BackUpDetails.text file --------
        String dbVersion = null;

        String baseProduct = null;
        String currentVersion = null;
        try {

            // Errors while reading the metadata or the version rows are only logged. Any value not
            // read stays null and is written to the details file as the text "null".
            con = DatabaseUtil.getConnection();
            final DatabaseMetaData metaData = con.getMetaData();
            dbVersion = metaData.getDatabaseProductVersion();
            String query1 = "select PROP_VALUE from hq_setup_prop where PROP_NAME='BaseProduct'";
            resultset = DatabaseUtil.getResultSet(con, query1);
            if (resultset.next()) {

                baseProduct = resultset.getString("PROP_VALUE");

            } else {
                // Fallback base product when hq_setup_prop has no BaseProduct row.
                baseProduct = "RPOS6";
            }
            resultset.close();
            resultset = null;
            String query2 = "select GPC_CRNT_VERID from gft_web_prod_config where GPC_PROD_ID='5' ";

            resultset = DatabaseUtil.getResultSet(con, query2);
            if (resultset.next()) {
                currentVersion = resultset.getString("GPC_CRNT_VERID");

            }
            resultset.close();
            resultset = null;



        } catch (Exception e) {
            log.log(Level.INFO, "Exception", e);
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception e) {
                    log.log(Level.INFO, "Exception", e);
                }
            }
            if (resultset != null) {
                DatabaseUtil.closeResultSet(resultset);
            }
        }
        //CurrentDate
        final Date date = new Date();
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        final String backupDate = sdf.format(date);

        //Create/Write the BackupDetails.text to the dump file
        final String backupDetailsPath = new StringBuilder(rmanDir).append(getDayName()).append(File.separator).append("Backupdetails.txt").toString();
        final FileWriter fileWritter = new FileWriter(backupDetailsPath);
        BufferedWriter bufferWritter = new BufferedWriter(fileWritter);
        bufferWritter.write(new StringBuilder("Current_Version=").append(currentVersion).append(" \n").toString());
        bufferWritter.write(new StringBuilder("BaseProduct=").append(baseProduct).append(" \n").toString());
        bufferWritter.write(new StringBuilder("Database_Name=").append(ConnectionUtil.getDatabaseTypeName()).append(" \n").toString());
        bufferWritter.write(new StringBuilder("Database_Version=").append(dbVersion).append(" \n").toString());
        bufferWritter.write(new StringBuilder("BackUp_Date=").append(backupDate).append(" \n").toString());
        bufferWritter.close();
        //Create/Write to the log file
        final String backupLog = new StringBuilder(rmanDir).append(getDayName()).append(File.separator).append("BackupLog.txt").toString();
        final FileWriter fileWriterlog = new FileWriter(backupLog);
        BufferedWriter bufferWritterlog = new BufferedWriter(fileWriterlog);
        bufferWritterlog.write(output);
        bufferWritterlog.close();
        try {
            // Zips the day folder to the base path plus RMAN plus the day name, for example
            // /backup/Mon/RMANMon.zip, passing the extension list dmp,log,txt. It then empties and
            // removes the folder. Exceptions here are swallowed, so a failed zip does not fail the
            // backup.
            final String zipfilename = new StringBuilder(rmanDir).append("RMAN").append(getDayName()).toString();
            final String zipdirectory = new StringBuilder(rmanDir).append(getDayName()).toString();
            SystemUtil.compressFile(zipfilename + ".zip", zipdirectory, "dmp,log,txt", null);
            final File file = new File(zipdirectory);
            SystemUtil.deleteDirectoryFiles(file);      // delete the content of the directory.
            final File file1 = new File(new StringBuilder(rmanDir).append(getDayName()).toString());
            file1.delete();                  // delete the directory
        } catch (Exception e) {
        }

    }

    // Schedules the backup job at the time given by the ORACLE_BKP_TIME property (hour|minutes).
    public static void startJob() {
        // Takes the same lock as execute, so scheduling never overlaps a running backup.
        synchronized (lock) {
            try {
                String jobName = "oraclebackupjob";
                String oracle_bkp_time = DatabaseUtil.getHqProperty("ORACLE_BKP_TIME");
                if (("".equals(oracle_bkp_time)) || (oracle_bkp_time == null)) {
                    return;
                }
                // split takes a regex, so the pipe is escaped. "2|30" gives hour 2 and minutes 30.
                // A value without a pipe throws on index 1 and is logged by the catch below.
                String mins_hoursSplit[] = oracle_bkp_time.split("\\|");
                String hour = mins_hoursSplit[0];
                String minutes = mins_hoursSplit[1];

                // If the job already exists, it is left untouched, so calling this again does not
                // create a second trigger.
                if (CommonSchedulerUtil.isJobExists(jobName, "DEFAULT")) {
                    log.log(Level.SEVERE, new StringBuilder("Job: ").append(jobName).append(" Already exists ").toString());
                } else {
                    log.log(Level.SEVERE, new StringBuilder("Creating  ").append(jobName).toString());
                    // Quartz cron fields are seconds, minutes, hours, day of month, month and day
                    // of week. "2|30" becomes "0 30 2 * * ?", which fires every day at 02:30:00.
                    final String dtime = new StringBuilder().append("0 ").append(minutes).append(" ").append(hour).append(" * * ?").toString();
                    final JobDetail jobDetail = CommonSchedulerUtil.createJobDetail(jobName, CommonSchedulerUtil.DEFAULT_GROUP, DatabaseBackup.class);
                    final CronTrigger cronTrigger = CommonSchedulerUtil.createCronTrigger(new StringBuilder().append(jobName).append("trigger").
                            toString(), CommonSchedulerUtil.DEFAULT_GROUP, dtime);

                    CommonSchedulerUtil.scheduleJob(jobDetail, cronTrigger);
                    log.log(Level.INFO, new StringBuilder().append("-------PauseAwareCronTrigger time :  ").append(cronTrigger).append(" created sucessfully --------").toString());
                    log.log(Level.INFO, new StringBuilder().append("-------PauseAwareCronTrigger :  ").append(jobName).append("trigger").append(" created sucessfully --------").toString());
                }
            } catch (Exception ex) {
                log.log(Level.SEVERE, "Exception reason :", ex);
            }
        }
    }

    /**
     * The trigger name is the job name plus "trigger", matching what startJob creates. Removing it
     * first lets startJob build a trigger from the current ORACLE_BKP_TIME.
     */
    public void reschedule() throws Exception {
        String trigger_name = "oraclebackupjobtrigger";
        CommonSchedulerUtil.unScheduleTrigger(trigger_name, CommonSchedulerUtil.DEFAULT_GROUP);
        startJob();
    }

    /**
     * Builds an HTML report with the host IP, names, installed and current versions and the
     * exception text. It sends nothing unless SEND_MAIL_ON_DB_FULL_BKP_FAIL is "TRUE" in any case.
     * Every exception is logged and never thrown, so callers inside catch blocks carry on.
     */
    private static void sendFailureMail(final Exception e) {
        String Mess = "";
        String gpc_crnt_version = "";
        String gpc_instl_version = "";
        String sendTo = "";
        boolean statusMail = false;
        boolean sendToCustomer = false;
        try {
            log.log(Level.INFO, "Entering into runmail");
            final String query = "select GPC_INSTL_VERID,GPC_CRNT_VERID from gft_web_prod_config where GPC_PROD_ID='5' ";
            ResultSet resultset = DatabaseUtil.getResultSet(query);
            if (resultset.next()) {
                gpc_crnt_version = resultset.getString("GPC_CRNT_VERID");
                gpc_instl_version = resultset.getString("GPC_INSTL_VERID");
            }
            DatabaseUtil.closeResultSet(resultset);
            try {
                String hqProperty = DatabaseUtil.getHqProperty("SEND_MAIL_ON_DB_FULL_BKP_FAIL");
                sendTo = DatabaseUtil.getHqProperty("SEND_MAIL_TO_CUSTOMER");
                if (hqProperty != null) {
                    statusMail = "TRUE".equalsIgnoreCase(hqProperty);
                }
                if (sendTo != null) {
                    // Any non-empty SEND_MAIL_TO_CUSTOMER value is used as the single customer
                    // recipient.
                    sendToCustomer = "".equalsIgnoreCase(sendTo) ? false : true;
                }
            } catch (Exception ex) {
                log.log(Level.SEVERE, new StringBuilder("Exception reason :").append(ex).toString());
            }
            if (!statusMail) {
                return;
            }
            log.log(Level.INFO, "Entering into send mail runmail");
            new SendMailAuthenticationUtil();
            final StringBuilder sb = new StringBuilder(1000);
            final InetAddress address = InetAddress.getLocalHost();
            final String servername = address.getHostName();
            final String ipaddress = address.getHostAddress();
            final String systemname = address.getCanonicalHostName();

            sb.append("<html> <b>");
            sb.append("Problem in Backup ");
            sb.append(lineSeparator);
            sb.append("<br> HOST IP: ");
            sb.append(ipaddress);
            sb.append(lineSeparator);
            sb.append("<br> HOST NAME: ");
            sb.append(servername);
            sb.append(lineSeparator);
            sb.append("<br> HQ Server: ");
            sb.append(systemname);
            sb.append(lineSeparator);
            sb.append("<br> HQ Main Version: ");
            sb.append(gpc_instl_version);
            sb.append(lineSeparator);
            sb.append("<br> Radical Verson :");
            sb.append(gpc_crnt_version).append(System.getProperty("line.separator")).
                    append("<br> Exception : ").append(e.toString()).
                    append("<br> </b></html>").append(System.getProperty("line.separator"));


            Mess = sb.toString();
            if (sendToCustomer) {
                SendMailAuthenticationUtil.postMail(SetupConfig.defaultSendMailConfig, new String[]{sendTo}, null, null, "no-reply@vendor.example", "DataBaseBackup Status-Failed", Mess);
            }
            // The team address pair is chosen when the canonical host name contains the test
            // domain or MAILTOTEAM is "TRUE". Otherwise the support address gets it. One of the
            // two is sent on every mail-enabled call.
            if (systemname.indexOf("lab.vendor.example") >= 0 || "TRUE".equalsIgnoreCase(DatabaseUtil.getHqProperty("MAILTOTEAM"))) {
                SendMailAuthenticationUtil.postMail(SetupConfig.defaultSendMailConfig, new String[]{"sqa-team@vendor.example", "hq-team@vendor.example"}, null, null, "no-reply@vendor.example", "DataBase Backup Status-Failed in Test Environment", Mess);
            } else {
                SendMailAuthenticationUtil.postMail(SetupConfig.defaultSendMailConfig, new String[]{"hq-support@vendor.example"}, null, null, "no-reply@vendor.example", "DataBaseBackup Status-Failed", Mess);
            }

        } catch (MessagingException ex) {
            log.log(Level.INFO, "Exception", ex);

        } catch (Exception ex) {
            log.log(Level.INFO, "Exception", ex);
        }
    }

    /**
     * getDayName method is used to get the day of the week
     *
     * @return String
     */
    private static String getDayName() {
        // Uses the default time zone and locale of the JVM, so each call returns the short English
        // name of the current local day.
        switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                return "Sun";
            case Calendar.MONDAY:
                return "Mon";
            case Calendar.TUESDAY:
                return "Tue";
            case Calendar.WEDNESDAY:
                return "Wed";
            case Calendar.THURSDAY:
                return "Thu";
            case Calendar.FRIDAY:
                return "Fri";
            case Calendar.SATURDAY:
                return "Sat";
        }
        assert false : "Invalid day of week: ";
        return null;
    }

    /**
     * Main method to run the database backup in standalone
     *
     * @param argv command line parameters
     */
    public static void main(String argv[]) {
        // Run connections in standalone mode.
        SetupConfig.connection_standalone = true;
        //setup the debuglog
        final String logDirPath = "log";
        final String dirSeperator = System.getProperty("file.separator");
        final File logDir = new File(logDirPath);
        if (!logDir.exists()) {
            logDir.mkdirs(); //create if not exist
        }
        //set the log level and debuger
        final String dataLogFile = logDirPath + dirSeperator + "backupgen.log";
        // In standalone mode, logging goes to log/backupgen.log, with 1024 * 1024 * 2 = 2,097,152
        // passed as the size argument.
        DebugUtil.setLoggerToFile(dataLogFile, (1024 * 1024 * 2), 2, true);
        try {
            final DatabaseBackup backUp = new DatabaseBackup();
            // Calls runBackup directly, skipping the ALLOW_BACKUP, group and disk checks and the
            // lock that execute applies.
            backUp.runBackup();
        } catch (Exception ex) {
            log.log(Level.INFO, "Exception", ex);
            // Exit status 1 tells a calling script that the standalone backup failed.
            System.exit(1); //Exit the system
        }
    }
}
