/*
 * Runs an interactive console that reads SQL from standard input line by line and executes it
 * against the databases of many tenants. Results are echoed through the logger and a transcript is
 * appended to logs/mtlog.out. doRun must run first: it opens logStream and loads the tenant list
 * that the other methods read. Text is buffered until "go", then executeMultiTenantQuery
 * classifies every statement and passes them to runQueriesOnTenant once per chosen tenant. Tenants
 * are switched by assigning SetupConfig.standalone_tenant_host before each parameterless
 * DatabaseUtil call, while the use, criteria and set commands change the static mode fields
 * between runs.
 */
package com.rennero.raymedi.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is simple version of multi tenant query prompt. This program connects
 * a query to multiple tenants.
 */
public final class MultiTenantQueryPrompt {

    private static Logger logger = Logger.getLogger( "MultiTenantQueryPrompt.class");
    
    /**
     * Holds TenantInfo objects, cast on every read. It stays null until doRun loads it, so the
     * other methods may use it only after doRun.
     */
    private static ArrayList tenants = null;
    private static String lineSeparator = System.getProperty( "line.separator");
    /**
     * The platform line separator in the default charset, which writeLog writes after each
     * transcript entry.
     */
    private static byte[] lineSeparatorBytes = lineSeparator.getBytes();

    /**
     * When true, the buffered text is split on ';' into several statements. It is toggled by "set
     * multiple_query on|off".
     */
    private static boolean multipleQueryMode = false;
    private static boolean runAllTenants = true;
    /**
     * An index into tenants that means something only while runAllTenants is false.
     * handleUseCommand sets both fields together and resets this one to -1 for "use all".
     */
    private static int selectedTenantIndex = -1;
    /**
     * -1 accepts every tenant, and 0 or 1 accepts only tenants with that tenantStatus. It filters
     * only the all-tenants path, not a tenant picked with "use".
     */
    private static int tenantStatusFilter = -1;

    /**
     * Write log.
     */
    private static FileOutputStream logStream = null;

    /**
     * private constructor. Util class.
     */
    private MultiTenantQueryPrompt() {
    }

    /**
     * Connect tenants connection in standalone mode.
     */
    public static void checkMultiTenantConnection() {
        Connection connection = null;
        TenantInfo tenantInfo;
        // Only tests reachability: one connection per tenant is opened and closed at once, and
        // failures are logged by message while the loop moves on. Afterwards the host field is
        // left on the last tenant.
        int noOfTenantInfos = tenants.size();

        for(int tenantIndex=0; tenantIndex < noOfTenantInfos; ++tenantIndex) {
            tenantInfo = (TenantInfo) tenants.get( tenantIndex);
            SetupConfig.standalone_tenant_host = tenantInfo.tenant_domain_name;

            try {
                connection = DatabaseUtil.getConnection();
            } catch(Exception e) {
                logger.log( Level.INFO, "Exception: " + e.getMessage());
            } finally {
                if( connection != null) {
                    try {
                        connection.close();
                    } catch(Exception e) {
                        logger.log( Level.INFO, "Exception",  e);
                    }
                    // Resetting to null stops the finally block from closing this connection again
                    // if the next tenant's getConnection throws.
                    connection = null;
                }
            }
        }
    }

    /**
     * Execute the query in all tenant connection.
     *     - handle multiple queries
     *     - logging
     * @param queryBuffer
     */
    public static void executeMultiTenantQuery( String queryBuffer ) {
        // An empty buffer becomes the single statement "", which matches no keyword and is
        // rejected as invalid.
        String query = queryBuffer.trim();

        // identify the queries to execute.
        String[] queries;
        if( multipleQueryMode ) {
            // Splits on every ';', including one inside quoted text. String.split drops trailing
            // empty strings, so "select 1; select 2;" gives two statements. A ";;" in the middle
            // leaves an empty statement, which fails classification.
            queries = query.split( ";" );
        } else {
            queries = new String[1];
            queries[0] = query;
        }
        // Parallel to queries: 1 marks a statement whose rows are printed, and 2 marks one whose
        // update count is printed.
        int[] queryMode = new int[queries.length];


        // Every statement is classified before any runs, so one unrecognised statement aborts the
        // whole batch and no tenant receives part of it.
        for( int i=0; i< queries.length; ++i) {
            queries[i] = queries[i].trim();

            writeLog( "Query [" + i +"] :: " + queries[i]);

            // Compares at most the first 10 characters. Shorter statements use their own length,
            // so substring stays in range; "select 1", for example, gives 8.
            int noChars = 10;
            if( queries[i].length() < noChars ) {
                noChars = queries[i].length();
            }

            // Upper-casing makes the keyword check case-insensitive. DROP, CREATE and ALTER must
            // be followed by a space, so a tab after them is rejected.
            String strToCompare = queries[i].substring( 0, noChars).toUpperCase();

            // check whether query starts with select or insert, update or delete
            if( strToCompare.startsWith( "SELECT" )) {
                queryMode[i] = 1;
            } else if( strToCompare.startsWith( "INSERT" ) 
                    || strToCompare.startsWith( "UPDATE" )
                    || strToCompare.startsWith( "DELETE" ) 
                    || strToCompare.startsWith( "REPLACE" ) 
                    // DDL as well.
                    || strToCompare.startsWith( "DROP " ) 
                    || strToCompare.startsWith( "CREATE " ) 
                    || strToCompare.startsWith( "ALTER " )) {
                queryMode[i] = 2;
            } else {
                writeLog( "Invalid query :: " + queries[i] );
                logger.log( Level.INFO, "Invalid query:: " + queries[i] );
                return;
            }
        }

        // execute in tenants
        if( runAllTenants ) {
            TenantInfo tenantInfo;
            int noOfTenantInfos = tenants.size();
            // execute the query in all tenants.

            for(int tenantIndex=0; tenantIndex<noOfTenantInfos; ++tenantIndex ) {
                tenantInfo = (TenantInfo) tenants.get( tenantIndex);

                // With the default filter of -1, every tenant runs.
                if ((tenantStatusFilter == 0 && tenantInfo.tenantStatus == 0) ||
                        (tenantStatusFilter == 1 && tenantInfo.tenantStatus == 1) ||
                        (tenantStatusFilter == -1)) {
                    runQueriesOnTenant( tenantInfo, queries, queryMode );
                }
            }
        } else {
            // execute the query in seleted tenant.
            TenantInfo tenantInfo = (TenantInfo) tenants.get( selectedTenantIndex);
            // The tenant chosen by "use" runs regardless of tenantStatusFilter.
            runQueriesOnTenant( tenantInfo, queries, queryMode);
        }
    }

    /**
     * Runs the queries on the given tenant and logs the results.
     * @param tenantInfo
     * @param queries
     * @param queryMode
     */
    private static void runQueriesOnTenant( TenantInfo tenantInfo, String[] queries,
            int[] queryMode ) {
        // Set once here, so every statement in this call runs on this tenant's database.
        SetupConfig.standalone_tenant_host = tenantInfo.tenant_domain_name;

        for( int queryIndex =0; queryIndex < queries.length; ++ queryIndex) {

            // Each statement catches its own exception, so a failing statement is logged and the
            // next one still runs on the same tenant.
            if( queryMode[queryIndex] == 1) {
                ResultSet rs = null;
                logger.log( Level.INFO, "Query results for : " + SetupConfig.standalone_tenant_host);
                writeLog( "Query results for : " + SetupConfig.standalone_tenant_host);

                try {
                    rs = DatabaseUtil.getResultSet( queries[queryIndex]);

                    ResultSetMetaData metaData = rs.getMetaData();
                    int colCnt = metaData.getColumnCount();

                    // Only the first three rows are printed; reading a fourth logs a skip notice
                    // and stops. Ten rows therefore give three lines plus one notice.
                    int dispCount = 0;
                    while( rs.next()) {
                        ++dispCount;
                        if( dispCount > 3) {    // show only 3 records.
                            logger.log( Level.INFO, "... skipping results.....");
                            writeLog( "... skipping results.....");
                            break;
                        }
                        String strToPrint = "";
                        for( int index =1; index <= colCnt; ++index) {
                            strToPrint += " " + metaData.getColumnName(index) + "=" + rs.getString( index );
                            // With more than one column, a separator follows every value including
                            // the last, as in " A=1 ,  B=2 , ". A single column gets none.
                            if( colCnt > 1) {
                                // add column seperator.
                                strToPrint += " , ";
                            }
                        }
                        logger.log( Level.INFO, strToPrint);
                        // Only the transcript line carries the tenant id and domain; the logger
                        // line above holds just the values.
                        String domainBanner = " tenant_id=" + tenantInfo.tenant_id + ", tenant_domain_name=" + tenantInfo.tenant_domain_name + ", ";
                        writeLog( domainBanner + " " + strToPrint); 
                    }
                } catch(Exception e) {
                    logger.log( Level.INFO, "Exception",  e);
                } finally {
                    DatabaseUtil.closeResultSet( rs);
                }
                logger.log( Level.INFO, "Executing ::: 1 for " + SetupConfig.standalone_tenant_host);
            } else if( queryMode[queryIndex] == 2) {
                int result = 0;
                logger.log( Level.INFO, "Query results for : " + SetupConfig.standalone_tenant_host);
                try {
                    // Failures reach only the logger, so the transcript shows a "returns" line
                    // only for statements that succeeded.
                    result = DatabaseUtil.executeQuery( queries[queryIndex]);
                    logger.log( Level.INFO, "     returns : " + result);
                    writeLog( "     returns : " + result);
                } catch(Exception e) {
                    logger.log( Level.INFO, "Exception",  e);
                }
            } else {
                logger.log( Level.INFO, "Invalid executing ....  " + SetupConfig.standalone_tenant_host);
                writeLog( "Invalid executing ....  " + SetupConfig.standalone_tenant_host);
            }
        } // queries loop.
    }

    /**
     * Format: use {all|domainname}
     * @param useCommand
     */
    private static void handleUseCommand( String useCommand ) {
        // parse the command.
        String[] argsStr = useCommand.trim().split( " ");
        // Splits on single spaces, so extra spaces between words produce empty tokens and the
        // length check below rejects the command.
        if( argsStr[0].equals( "use")) {
            // valid command.
        } else {
            logger.log( Level.INFO, "Invalid command  (" + useCommand + ") ...");
            return;
        }

        logger.log( Level.INFO, "l=" + argsStr.length);
        if( argsStr.length != 2 ) {
            logger.log( Level.INFO, "Invalid arguments... length=" + argsStr.length);
            return;
        }

        String arg1 = argsStr[1];
        // now handle the cmd.
        if( arg1.equalsIgnoreCase( "all")) {
            // select all.
            runAllTenants = true;

            // unselect.
            selectedTenantIndex = -1;
        } else {
            // find the domain name.
            int domIndex = -1;
            // A case-insensitive linear search in which the first matching domain wins. If none
            // matches, the earlier selection stays unchanged.
            int noOfTenantInfos = tenants.size();

            for(int tenantIndex=0; tenantIndex < noOfTenantInfos; ++tenantIndex) {
                TenantInfo tenantInfo = (TenantInfo) tenants.get( tenantIndex);
                if( arg1.equalsIgnoreCase( tenantInfo.tenant_domain_name)) {
                    domIndex = tenantIndex;
                    break;
                }
            }
            if( domIndex == -1 ) {
                logger.log( Level.INFO, "Invalid argument. Could not able to gtet the domain '" + arg1 + "' ");
                return;
            }

            // seleted domain found.
            runAllTenants = false;
            selectedTenantIndex = domIndex;
        }

    }

    public static void doRun( String[] args ) throws Exception {
        String welcomeScreen = lineSeparator + "*** " + lineSeparator 
        + "* Enter \"go\" to execute the query, \"cancel\" to clear the query" + lineSeparator + "*** ";

        String sqlPrompt = "SQL";
        
        String helpScreen =  lineSeparator + " go - Execute the query" + lineSeparator 
        + " cancel - Clear the query entered" + lineSeparator
        + " help - print this help" + lineSeparator
        + " check - check all the connections" + lineSeparator
        + " set multiple_query {on | off} - set the query to multiple query running mode" + lineSeparator
        + " use { all | domainname } - The detault is all more. Run the query in all the tenants." + lineSeparator 
        + " criteria {tenant_status=1 | tenant_status=0 | tenant_status=any }  - criteria with tenant status." 
        + lineSeparator
        + " " + lineSeparator;

        // Any command-line argument ends the run before the log or the tenants are set up.
        if( args.length > 0 ) {
            logger.log( Level.INFO, "Currently command line arguments not supported.");
            return;
        }

        String logDir = "logs";
        File logDirFile = new File( logDir);

        if( !logDirFile.exists()) {
            logDirFile.mkdirs();
        }

        File fileToWriteLog = new File( logDir + File.separator + "mtlog.out");
        // The limit is 20 * 1024 * 1024 = 20,971,520 bytes. A larger transcript is renamed to
        // mtlog_old.out before a new one is opened for appending.
        int maxByteSize = 20 * 1024 * 1024;
        if( fileToWriteLog.length() >  maxByteSize) {
            File toRenameFile = new File( logDir + File.separator + "mtlog_old.out");
            fileToWriteLog.renameTo( toRenameFile);
        }
        // Open the stream..
        logStream = new FileOutputStream( fileToWriteLog, true);
        
        // get all the tenants.
        tenants = CommonUtil.getAllDomainsList();

        SetupConfig.IS_MULTI_TENANT_ENABLED = true;

        InputStreamReader isReader = new InputStreamReader( System.in );
        BufferedReader inBuffer = new BufferedReader( isReader );
        String queryBuffer = "";
        logger.log( Level.INFO, welcomeScreen);
        logger.log( Level.INFO, sqlPrompt);
        
        writeLog( "========================");
        writeLog( "Date: " + new Date());
        
        while ( true ) {
            logger.log( Level.INFO, "> ");
            // Every input line, commands included, goes to the transcript before it is
            // interpreted.
            String inline = inBuffer.readLine();
            writeLog( inline);
            // Commands match the whole line ignoring case, so "go " with a trailing space is not a
            // command and is appended to the query text.
            if("quit".equalsIgnoreCase(inline) || "exit".equalsIgnoreCase(inline)) {
                break;
            } else if( "go".equalsIgnoreCase( inline)) {
                // execute the query.
                executeMultiTenantQuery( queryBuffer );

                // again assign..
                logger.log( Level.INFO, welcomeScreen);
                logger.log( Level.INFO, sqlPrompt);
                // The buffer is cleared after every run, whether or not the statements were
                // accepted.
                queryBuffer = "";
            } else if( "check".equalsIgnoreCase( inline)) {
                // check connections.
                checkMultiTenantConnection();

                // again assign..
                logger.log( Level.INFO, welcomeScreen);
                logger.log( Level.INFO, sqlPrompt);
                // Checking connections also discards any pending query text.
                queryBuffer = "";
            } else if( "help".equalsIgnoreCase( inline) || "set".equalsIgnoreCase( inline) ) {
                // print the help or set cmd has incorrectly entered.
                queryBuffer = "";   // resetting..
                // A bare "set" with no arguments reaches this branch too, and the pending text is
                // discarded.
                logger.log( Level.INFO, helpScreen);
                logger.log( Level.INFO, sqlPrompt);
            } else if( "cancel".equalsIgnoreCase( inline) ) {
                // reset the sql query.
                queryBuffer = "";
                logger.log( Level.INFO, welcomeScreen);
                logger.log( Level.INFO, sqlPrompt);
            } else if( inline.startsWith( "use " )) {
                handleUseCommand( inline );
                queryBuffer = "";
                logger.log( Level.INFO, welcomeScreen);
                logger.log( Level.INFO, sqlPrompt);
            } else if( inline.startsWith( "criteria " )) {
                String cmdStr = inline;
                // parse the command.
                String[] argsStr = inline.trim().split( " ");
                // The prefix check already makes the first token "criteria", so only the argument
                // count can fail. Unlike use, criteria keeps the pending query text.
                if( argsStr[0].equals( "criteria")) {
                    // valid command.
                } else {
                    logger.log( Level.INFO, "Invalid command  (" + cmdStr + ") ...");
                    continue;
                }

                logger.log( Level.INFO, "l=" + argsStr.length);
                if( argsStr.length != 2 ) {
                    logger.log( Level.INFO, "Invalid arguments... length=" + argsStr.length);
                    continue;
                }

                // now handle the cmd.
                String arg1 = argsStr[1];
                // Accepted values are tenant_status=all, tenant_status=1 and tenant_status=0, in
                // any case. Anything else logs an error and keeps the previous filter.
                if( arg1.equalsIgnoreCase( "tenant_status=all")) {
                    // all
                    tenantStatusFilter = -1;
                } else if( arg1.equalsIgnoreCase( "tenant_status=1")) {
                    tenantStatusFilter = 1;
                } else if( arg1.equalsIgnoreCase( "tenant_status=0")) {
                    tenantStatusFilter = 0;
                } else {
                    logger.log( Level.INFO, "Error. invalid usage ...");
                }
            } else if( inline.startsWith( "set " )) {
                // valid usage.
                boolean valid = true;

                // process the command.
                String[] args1 = inline.trim().split( " ");
                // Needs at least three tokens, as in "set multiple_query on", and tokens after the
                // third are ignored. Any invalid form leaves the mode unchanged and prints help.
                if( args1.length > 2 && "multiple_query".equalsIgnoreCase( args1[1] )) {
                    if( "on".equalsIgnoreCase( args1[2] )) {
                        multipleQueryMode = true;
                    } else if(  "off".equalsIgnoreCase( args1[2] )) {
                        multipleQueryMode = false;
                    } else {
                        valid = false;
                    }
                } else {
                    valid = false;
                }

                if( !valid ) {
                    logger.log( Level.INFO, "Wrong Set command");
                    logger.log( Level.INFO, helpScreen);
                }
                logger.log( Level.INFO, sqlPrompt);
            } else {
                // Any other line is appended with a trailing space, so "select *" followed by
                // "from t" builds "select * from t " for the next go.
                queryBuffer += inline + " ";
            }
        }
    }


    /**
     * FileOutputStream is unbuffered, so each entry reaches the file without a flush. Write errors
     * are logged rather than thrown, and logStream must already have been opened by doRun.
     */
    public static void writeLog( String str ) {
        try {
            logStream.write( str.getBytes());
            logStream.write( lineSeparatorBytes );
        } catch(Exception e) {
            logger.log( Level.INFO, "Exception",  e );
        }
    }

    /**
     * 
     * @param args
     * @throws Exception
     */
    public static void main( String[] args ) throws Exception {
        // Standalone mode is switched on before doRun loads the tenants or opens any connection.
        SetupConfig.connection_standalone = true;
        doRun( args );
    }

}
