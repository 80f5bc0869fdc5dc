/*
 * Diagnoses database failures by inspecting an exception's message, error code and SQL state, then
 * running vendor-specific catalog and status queries and writing their output to a JDK logger. A
 * static initializer sets the query-logging flag from SetupConfig and loads a per-database error
 * properties file chosen by ConnectionUtil.databaseType; the DB2 branch later uses that file.
 * analyzeSQLException is the main entry point and dispatches on message substrings to the printing
 * helpers, several of which hand their query to printResult for tabular output. Most failures
 * inside the diagnostic queries are caught and logged rather than thrown. The querylog methods and
 * their setters share static flags that decide whether query text is logged at all.
 */
package com.rennero.raymedi.common.util;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * This class contains methods for common DB faults
 * Such as deadlock, Primary Key violation, etc..
 */
public final class DBUtil {

	/**
	 * The logger is looked up by the literal string "DBUtil.class", so logging configuration has
	 * to target that exact name rather than the class's qualified name.
	 */
	private static Logger logger  = Logger.getLogger("DBUtil.class");
	/**
	 * Kept as a char array; StringBuilder.append(char[]) appends its characters, so every report
	 * line ends with the platform's line separator.
	 */
	private static char[] lineSeparator = System.getProperty("line.separator").toCharArray();
        
        /**
         * Filled once by the static initializer; if the resource is missing or fails to load it
         * stays empty, and getProperty then just returns the caller's default.
         */
        private static Properties errorProperties = new Properties();

	/**
	 * Private constructor
	 */
	private DBUtil() { 
	}
		
        
        /**
         * Both flags are reassigned in the static block below; only the setters change them
         * afterwards.
         */
        private static boolean queryLogStatus = false;
		private static boolean requestLogStatus = false;

		/**
		 * Static method for load resource/property file, log details 
		 */
        static{
                // Default query status is false. 
            	queryLogStatus = false;
            	// Default request status is false. 

				requestLogStatus=false;
                // Query logging is switched on whenever SetupConfig reports
                // common_build_xml_exists; setQueryLogStatus can still override it later.
                if(SetupConfig.common_build_xml_exists){
                       logger.log(Level.INFO,"debug exists....");
                       queryLogStatus = true;

               }

                
                
                //Load the database specific error properties file
                {
                    InputStream resource_is = null; 
                    String property_file_name = ""; 
                    String resource_path = "";

                    // Each database type gets its own file named after the enum name plus
                    // "_error.properties", so the type must be set before this class is first
                    // loaded to pick the right file.
                    property_file_name = ConnectionUtil.getDatabaseEnumName(ConnectionUtil.databaseType)+ "_error.properties";
                    resource_path  = "/com/rennero/raymedi/common/resources/"+property_file_name;
                    
                    try {

                    // The leading slash makes the path absolute from the classpath root; the
                    // private constructor is usable here only because this code sits inside the
                    // class itself.
                    resource_is = new DBUtil().getClass().getResourceAsStream(resource_path);
                    // A missing resource does not throw; it is logged as a constructed exception
                    // at INFO level and class loading continues with empty properties.
                    if (resource_is == null) {
                            logger.log(Level.INFO, "resource_path=" + resource_path);
                            Exception e2 = new Exception(
                                            "Could not able to get the resource file : "
                                                            + property_file_name);
                            logger.log(Level.INFO, "Exception", e2);
                    } else {
                            errorProperties.load(resource_is);
                    }
                    } catch (Exception e1) {
                                                        // Load failures are logged and swallowed, so a bad
                                                        // properties file never makes class initialization
                                                        // fail.
                                                        logger.log(Level.INFO, "resource_path=" + resource_path);
                            logger.log(Level.INFO, "Exception", e1);
                    }finally{
                        // The stream is closed in finally whether or not loading succeeded; a
                        // close failure is only logged.
                        try {
                            if(resource_is != null)
                                resource_is.close();    
                        } catch (Exception e2) {
                            logger.log(Level.INFO, "Exception", e2);
                        }
                    }
                }
                
        }
        
        /**
         * Defaults to true, so querylogBasic follows queryLogStatus alone until
         * setQueryLogBasicLevel turns it off.
         */
        private static boolean queryLogBasicLevel = true;
        
        /**
         * Returns the same flag as getQueryLogStatus.
         */
        public static boolean isQueryLog(){
            return queryLogStatus;
        }
        
	/**
	 * This method returns if query log is set
	 * @return
	 */
	public static boolean getQueryLogStatus(){
		return queryLogStatus;
	}
	
	/**
	 * This method will set the query log status 
	 */
	public static void setQueryLogStatus(boolean status){
		queryLogStatus = status;
	}
	
	public static boolean getRequestLogStatus(){
		return requestLogStatus;
	}
	
	public static void setRequestLogStatus(boolean status){
		requestLogStatus = status;
	}
        
	/**
	 * The builder is converted to a string only when logging is enabled, so callers can build it
	 * cheaply when logging is off.
	 */
	public static void querylog(StringBuilder sb){
            if(queryLogStatus){
                logger.log(Level.INFO,sb.toString());
            }
        }
        
	public static void querylog(String s){
            if(queryLogStatus){
                logger.log(Level.INFO,s);
            }
        }
        
	/**
	 * Emits three separate log records (label, colon, query), so other threads' records may
	 * interleave between them.
	 */
	public static void querylog(String s,String query){
            if(queryLogStatus){
                logger.log(Level.INFO,s);
                logger.log(Level.INFO,":");
                logger.log(Level.INFO,query);
            }
        }
        
	public static void setQueryLogBasicLevel(boolean status){
            queryLogBasicLevel = status;
        }
        
        public static boolean getQueryLogBasicLevel(){
            return queryLogBasicLevel;
        }
        
        /**
         * This is used only for very basic query details 
         */
	public static void querylogBasic(String s){
		// Requires both the general query-log flag and the basic-level flag.
		if(queryLogStatus && queryLogBasicLevel){
			logger.log(Level.INFO,s);
                 }
	}
	
	/**
	 * This method will analyze the exception
	 * @param statement
	 * @param e
	 */
	public static void  analyzeSQLException(Statement statement, Exception e ){
		// If getConnection fails, the failure is logged and no analysis runs at all.
		try {
			Connection con = statement.getConnection();
			analyzeSQLException(con,e);
		}catch(Exception e1) {
			logger.log(Level.INFO, "Exception", e1);			
		}		
	}
	
	/**
	 * This method will analyze the exception without the failed query
	 * @param con
	 * @param e
	 */
	public static void analyzeSQLException(Connection con, Exception e){
		// Passing a null query skips the duplicate-row query at the end of the three-argument
		// overload.
		analyzeSQLException(con, e, null);
	}

	
	/**
	 * This method will print information associated with deadlock, primary key Voilation, etc
	 */
	public static void  analyzeSQLException(Connection con,Exception e ,String query ){
		
		HttpServletRequest  request = null ;
		// The request comes from CurrentThreadUtil; its details are printed only when it carries
		// an authenticated remote user.
		request = CurrentThreadUtil.getHttpServletRequest();
		if(request!= null && request.getRemoteUser() != null ) {
			DebugUtil.printRequestDetails(request);
		}
		
		if(con != null){
			try {
				// Logs the database user of the connection; metadata failures are caught so
				// analysis continues.
				logger.log(Level.INFO,"User Name:"+con.getMetaData().getUserName() + " ============");				
			}catch(Exception e2) {
				logger.log(Level.INFO,"Unexpected error",e2);
			}
		}
		// A null message becomes empty so every indexOf check below runs without a null check; the
		// lowercase form makes the substring matches case-insensitive.
		String mesg = e.getMessage();
		if(mesg == null) mesg = "";
		mesg= mesg.toLowerCase();
		
		// mesgFull starts with the lowercased top message and then gets every chained message
		// appended in its original case; for a top message "ORA-1 x" chained to "ORA-2 y" it
		// becomes "ora-1 x ORA-1 x ORA-2 y".
		String mesgFull = mesg;
		// For exceptions that are not SQLExceptions, errorCode stays -1 and sqlState stays null,
		// which the DB2 branch below relies on.
		int errorCode = -1 ;
		String sqlState = null; 
		
		if( e instanceof SQLException) {
			SQLException ss = (SQLException )e;
			errorCode = ss.getErrorCode();
			sqlState  = ss.getSQLState();
			
			
			// Walks the getNextException chain, logging the code, state and message of each link,
			// starting with e itself.
			while (ss != null) {
				mesgFull+= " " + ss.getMessage();
				logger.log(Level.INFO,"***   SQLCode: " + ss.getErrorCode() + " SQL State: " + ss.getSQLState() + " mesg="+ ss.getMessage());
				ss = ss.getNextException();
			}
			
		}

		/**
		 * Get the deadlock information  ...
		 */
		if ( mesg.indexOf ("deadlock") >= 0  || mesg.indexOf ("lock wait") >= 0 ){
			
		
			// Only the top-level message is tested for "deadlock" or "lock wait". Type 0 runs the
			// process list and InnoDB status on the same failing connection.
			if ( ConnectionUtil.databaseType == 0 ){ // MySQL
			
				printMySqlProcessList(con);
				DBUtil.printMySqlInnoDBStatus(con);

			}else if ( ConnectionUtil.databaseType == 1 ){ // Oracle
				
				//Get the Table information for deadlocked ..
				Connection conn = con;
				{
					// Lists the segments whose ITL wait statistic is above zero.
					String query1 = "SELECT OWNER, OBJECT_NAME" +
						" FROM V$SEGMENT_STATISTICS" +
						" WHERE STATISTIC_NAME = 'ITL waits'" +
						" AND VALUE > 0"; 
				
					String[] colNames = new String[] { "OWNER" , "OBJECT_NAME" };
					printResult(conn, query1, colNames);
				}
				{
					//Get the Deadlock information for deadlocked objects ...
					
					String query1 =
						" select u.sid,u.serial#,status,substr(u.username,1,12) user_name, s.sql_text " +
						" from v$sql s, v$session u " +
						" where s.hash_value = u.sql_hash_value" +	
						" and sql_text not like '%from v$sql s, v$session u%' " +
						" order by u.sid ";
				
					// These names must match the query's column labels exactly, because
					// printResult reads each value by label.
					String[] colNames = new String[] { "sid" , "serial#" , "status" , "user_name" ,  "sql_text" };
					printResult(conn, query1, colNames);
				}
				
			}else {
				logger.log(Level.INFO,"Deadlock trace not yet implemeted ....");
			}
			
			// The thread dump goes to System.out, not to the logger, so it lands wherever standard
			// output is captured.
			DebugUtil.printThreadDumpInText(System.out);
			
		}else if(mesg.indexOf ("#sql") > 0){
			// The match needs "#sql" after position 0 (> 0, not >= 0). It runs the process-list
			// and InnoDB diagnostics whatever the database type is.
			printMySqlProcessList(con);
			DBUtil.printMySqlInnoDBStatus(con);
			DebugUtil.printThreadDumpInText(System.out);
		}else if(mesg.indexOf ("too many connections") >=0 ||mesg.indexOf ("pool exhausted") >=0 ){
			// Connection-limit or pool exhaustion messages print pool state through DBCPUtil
			// instead of querying the database.
			DBCPUtil.printConnectionDetails();
                }else if(mesg.indexOf ("unique constraint") >= 0&& ConnectionUtil.databaseType == 1){//Get the detail for Primary key  ...
                    // This overload passes no connection or query, so the constraint name is
                    // reported but printFKerrorData is skipped.
                    printOracleConstraintDetails(e);
		}
		
		// This chain runs after the one above regardless of which branch that one took, so a
		// single message can trigger diagnostics from both.
		if ( ConnectionUtil.databaseType == 1 ){ // Oracle
			if (mesg.indexOf ("tns:listener") >= 0 || mesg.indexOf ("maximum open cursor") >= 0 || mesg.indexOf ("no appropriate") >= 0 ){
				DBCPUtil.printConnectionDetails();
			}else if(mesg.indexOf ("integrity constraint") >= 0){
				// Unlike the unique-constraint call above, this passes the connection and query,
				// so foreign-key offending rows can also be printed.
				printOracleConstraintDetails(con, e , query);
			}else if(mesgFull.indexOf ("invalid") >= 0){
				// "invalid" is searched in mesgFull, so a match in any chained message counts, not
				// just the top one.
				printOracleInvalidState(con, mesgFull);
			}
		}
		
		// The SQL state is looked up in the loaded error properties; a null state or an unknown
		// key leaves the default text.
		if ( ConnectionUtil.databaseType == 4) { // DB2
			String statesErrorText = " *** This sqlstate code is not defined in db2_error.properties file. ";
			if (sqlState != null) {
				statesErrorText = errorProperties.getProperty(sqlState, statesErrorText);
			}
			
			// The decfloat check wins over the -4228 check, so at most one hint is appended to the
			// text.
			if(mesg.indexOf("decfloat") >= 0){
				statesErrorText = statesErrorText + "\n Please check the query. Possibility in assinging null value to integeger/float value....";
			}else if(errorCode == -4228){
				statesErrorText = statesErrorText + "\n Error may occur due to not enough LOGBUFSZ,APPLHEAPSZ,LOGFILSIZ,LOGPRIMARY,LOGSECOND " +
						".... Please check the document to increase the db parameters";
			}
			
			logger.log(Level.INFO, "**** SQLState:" + sqlState + " : " + statesErrorText);
		}
		
		
		// Runs only when the caller supplied the failed statement; the uppercase copy matches the
		// error code regardless of case.
		if(query != null){
			String s = mesg.toUpperCase();
			if(s.indexOf("ORA-02437:") >= 0 ) {
				//Get the detail for Primary key  ...

				try {
					logger.log(Level.INFO, " Duplicate data .... will retirve ....... 11111111111");
					// The parser is expected to return the target table under "table" and its
					// columns under "columnlist"; a null map or list throws and is caught below.
					HashMap queryInfoMap = SQLQueryParser.parseSQLQuery(query);
					
					logger.log(Level.INFO, "queryInfoMap=" + queryInfoMap);
					
					String table = (String)queryInfoMap.get("table");
					ArrayList<String> columnList = (ArrayList<String>) queryInfoMap.get("columnlist");
					
					StringBuilder sb = new StringBuilder(1024);
					// One extra slot holds "cnt", which printResult reads last in each row.
					String[] colNames = new String[columnList.size() + 1];
					sb.append("SELECT count(*) as cnt ");
					
					for (int i = 0; i < columnList.size(); i++) {
						sb.append(", ").append(columnList.get(i));
						colNames[i] = columnList.get(i);
					}
					
					colNames[columnList.size()] = "cnt";
					
					// For table T with columns [A, B] the built query is "SELECT count(*) as cnt ,
					// A, B from T group by A, B having  count(*) > 1 ", listing each key
					// combination that appears more than once.
					sb.append(" from ").append(table);
					sb.append(" group by ");
					
					for (int i = 0; i < columnList.size(); i++) {
						if(i != 0){
							sb.append(", ");
						}
						sb.append(columnList.get(i));
					}
					
					sb.append(" having ");
					sb.append(" count(*) > 1 ");
					
					String test_query = sb.toString();
					
					logger.log(Level.INFO, "Duplicate  Identify query:: " + test_query);
					printResult(con, test_query, colNames);
				} catch (Exception e1) {
					// Any failure while parsing or building the query only gets logged.
					logger.log(Level.INFO, "Exception while parsing the query: ", e1);
				}
			}
		}
			
	}
	/**
	 * This method will print more information regarding the DB warning of SQL statements
	 * @param con
	 * @param query
	 * @param warning
	 */
	public static void analyzeSQLWarning(Connection con,String query,SQLWarning warning){
		// Types other than 1 return immediately without looking at the query.
		if (ConnectionUtil.databaseType != 1 ){ // Oracle only
			logger.log(Level.INFO, "Return without processing. DatabaseType: "+ConnectionUtil.databaseType+" is not yet supported");
			return;
		}
		String s = null;
		// At most the first 100 characters are examined; shorter queries are taken whole, and the
		// uppercase copy is used for both matching and the extracted name.
		int i_len  =100;
		int q_len = query.length();
		if(q_len < i_len) i_len = q_len;
		s= query.substring(0,i_len );
		s = s.toUpperCase();
		if(!( s.startsWith("CREATE OR REPLACE PROCEDURE") || s.startsWith("CREATE OR REPLACE TRIGGER"))){
			logger.log(Level.INFO, "Return without processing. Unable to parse the query. " + s + " ....");
			return;
		}
		// Splitting on single spaces puts the name at index 4, for example "CREATE OR REPLACE
		// TRIGGER TRG_A BEFORE" yields TRG_A; extra spaces between words shift the index.
		String tokens[] = s.split(" ");
		String funName  = tokens[4];
		//remove open bracket 
		if(funName.indexOf("(") >0){
			funName =  funName.substring(0,funName.indexOf("("));
		}
		logger.log(Level.INFO, "Procedure or funtion Name processed :: " + funName);
		
		if( funName == null){
			logger.log(Level.INFO, "Return without processing. funName is null" );
		}else{
			
			// The compile errors for the uppercased name are fetched and logged as one record.
			StringBuilder sb = getOracleUserError(con, funName);
			logger.log(Level.INFO,sb.toString());
		}
	}

	/**
	 * This method will print the constraint details pertaining to column name and table name
         * Caller of this method must have the case to check if this DB is oracle or not. 
	 */
	public static void printOracleConstraintDetails(Exception e){
		// Null connection and query mean only the constraint lookup runs, never printFKerrorData.
		printOracleConstraintDetails(null, e, null);
		return;
		
	}
	
	/**
	 * This method will print the constraint details pertaining to column name and table name
	 * @param con
	 * @param e
	 * @param query
	 */
	public static void printOracleConstraintDetails(Connection con,Exception e ,String query){
		// For a message containing ".SYS_", such as "(APP.SYS_C1)", i points at that dot and the
		// name becomes "SYS_C1", with no owner filter applied.
		String s = e.getMessage();
		String owner = ""; 
		int i = s.indexOf(".SYS_");
		
		if(i < 0 ){
			// The fallback needs "integrity constraint" after position 0; otherwise i stays
			// negative and no lookup runs.
			i = s.indexOf("integrity constraint");
			
			if(i > 0){
				// owner is between the open bracket and the dot after "integrity constraint"
				int temp = s.indexOf(".",i) ; 
				// The owner is the text between the first "(" and the first "." after the phrase,
				// so "integrity constraint (APP.FK_X) violated" gives owner "APP".
				i = s.indexOf('(',i);
				if(i > 0 && temp > 0 ){
					owner = s.substring(i+1,temp); 
				}
				// Moving i to the dot makes the constraint name start right after it, giving
				// "FK_X" in that example; with no dot, temp is -1 and the lookup is skipped.
				i = temp ; 
				
			}

		}
		String cons_name = null; 
		if(i > 0 ){
			int j = s.indexOf(')',i);
			if ( j > 0 ){
				cons_name = s.substring ( i +1 , j);
			
			String query_temp = null; 
			Connection conn = null;
			Statement statement = null; 
			ResultSet rs = null ; 
			
			String owner_temp  = ""; 
			if ( (owner != null) && (owner.length() >0) ){
			 // The owner filter is added only when an owner was parsed, and it is uppercased to
			 // compare with the dictionary's stored names.
			 owner_temp = " AND a.owner='"+owner.toUpperCase()+"' "; 
			}
			
			if(ConnectionUtil.databaseType != 1){ // Oracle only
				logger.log(Level.INFO, "Currently printOracleConstraintDetails implemented only for oracle." );
			} else {
				// Child columns come from the constraint itself; parent columns are left-joined
				// through r_constraint_name and position, so a constraint with no referenced
				// constraint shows null parent columns.
				query_temp = "select a.owner,a.constraint_name ,child.position position , child.table_name child_tab_name , child.column_name child_col_name, parent.table_name parent_tab_name , parent.column_name parent_col_name"+ 
				" from dba_constraints a inner join dba_cons_columns child on child.owner=a.owner and child.table_name=a.table_name and child.constraint_name=a.constraint_name"+ 
				" left join dba_cons_columns parent on parent.owner=a.owner and parent.constraint_name=a.r_constraint_name and child.position=parent.position"+ 
				" where a.constraint_name='"+cons_name +"' "+owner_temp +" order by 1,2,3";
			
		
			
			StringBuilder sb  = new StringBuilder(1024);
			
			sb.append("Costraint name: "+cons_name).append(lineSeparator);
			try {
				 // Uses a fresh connection from ConnectionUtil rather than the caller's, which is
				 // what lets the Exception-only overload work; it is closed in finally.
				 conn = ConnectionUtil.getConnection();
				 statement = conn.createStatement();
				 rs = statement.executeQuery(query_temp);
				 
				 sb.append("username constraint_name  position  child_tablename child_colname parent_tablename parent_colname").append(lineSeparator);
				 while( rs.next() ){
					 sb.append(" " + rs.getString (1));
					 sb.append(" " +rs.getString (2));
					 sb.append(" " +rs.getString (3));
					 sb.append(" " +rs.getString (4));
					 sb.append(" " +rs.getString (5) + " ");
					 sb.append(" " +rs.getString (6));
					 sb.append(" " +rs.getString (7));
					 sb.append(lineSeparator);
				 }
				sb.append("=================================================");
				 logger.log(Level.INFO, sb.toString()); 

			}catch(Exception e1){
				// On failure the partial report, at least the constraint name, is still logged
				// before the exception.
				logger.log(Level.INFO,sb.toString()); 
				logger.log(Level.INFO, "Exception",e1);
			} finally {
				
				try{ if ( rs!= null) rs.close(); }catch(Exception e2){ logger.log(Level.INFO, "Exception",e2); }
				try{ if ( statement != null) statement.close(); }catch(Exception e2){ logger.log(Level.INFO, "Exception",e2); }
				try{ if ( conn != null) conn.close(); }catch(Exception e2){ logger.log(Level.INFO, "Exception",e2); }
				
			}
			
			}
			}
		}
		
		// Offending rows can only be looked up with a live connection, a non-empty statement and a
		// parsed constraint name.
		if(con != null && query != null  && query.length() > 0 && cons_name!= null){
			
			printFKerrorData(con,query,owner,cons_name );
			
		} else {
			logger.log(Level.INFO, "Skipped printFKerrorData ... [c=" +con+ " query=" + query +
					", cons_name=" +cons_name+"" );
			
		}
		
	
	}
	

	/**
	 * This method can be used to print the innodb status in mysql
	 * @param con
	 */
	public static void printMySqlInnoDBStatus(Connection con) {
		
		
		// A null connection returns at once with a log line.
		if(con== null){
			logger.log(Level.INFO, "Connection is null. Could not able to get the innodb status" );
			return;
		}
		
		Statement statement = null;
		ResultSet rs =null;
		try{
			statement = con.createStatement();
			String query = "SHOW ENGINE INNODB STATUS";
			rs = statement.executeQuery(query);
			// Only the first row's STATUS column is logged.
			if(rs.next()){
				
				String status = rs.getString("STATUS");
				logger.log(Level.INFO, " innodb_status=" + status);
			}else{
				logger.log(Level.INFO, "Innodb status returns null....");
			}
		}catch(Exception e){
			logger.log(Level.INFO, "Exception", e);
		}finally{
			try{ 	rs.close(); }catch(Exception e){ logger.log(Level.INFO, "Exception", e); }
			try{	statement.close(); }catch(Exception e){ logger.log(Level.INFO, "Exception", e); }
		}
		
	}
	


	/**
	 * This method will print the Process list for the my sql connections
	 * @param con
	 */
	public static void printMySqlProcessList (Connection con){
		// These labels must match the columns SHOW FULL PROCESSLIST returns, because printResult
		// reads by label.
		printResult (con, "SHOW FULL PROCESSLIST" ,
				new String[] {"id", "user" , "host" ,"DB" ,"command" , "time" , "state" , "info"} ); 
		
	}

	/**
	 * This method will print the printResult for the given query. 
	 * 
	 * @param con
	 * @param query
	 * @param colNames
	 */
	public static void printResult (Connection con, String query , String[] colNames ){
		
		// Builds a header of the given column names, then one line per row with values read by
		// label in colNames order; a null value appends as "null".
		ResultSet rs = null;
		Statement statement = null; 
		StringBuilder sb = new StringBuilder(1024);

		try {

			statement = con.createStatement();
			rs = statement.executeQuery(query);
			sb.setLength(0);
			sb.append(" === Result === ").append(lineSeparator);
			for (int i = 0; i < colNames.length; i ++){
				sb.append (colNames[i]).append(" |    ");
			}

			sb.append(lineSeparator);
			while (rs.next()) {

				for (int i = 0; i < colNames.length; i ++){
					sb.append (" ");
					sb.append (rs.getString(colNames[i])).append (" | "); 
				}
				sb.append(lineSeparator);
				
				//Calling logger multiple times
				if(sb.length() > 50000){
					// Once the buffer passes 50000 characters it is logged and cleared, so a large
					// result is split across several records and only the first carries the
					// header.
					logger.log (Level.INFO,sb.toString ());
					sb.setLength(0);
				}
				
			}
			
			// Logs the remainder, which is just the header when the query returns no rows.
			logger.log (Level.INFO,sb.toString ());
		} catch (Exception e1) {
			logger.log (Level.INFO,"Exception", e1 );

		} finally {
			// A failure closing the statement is logged and does not stop the result set from
			// being closed.
			try {
				if (statement  != null )
					statement.close();
			} catch (Exception e5) {
				logger.log(Level.INFO, "Exception", e5);
			}
			try {
				if (rs != null ) rs.close();
			} catch (Exception e5) {
				logger.log(Level.INFO, "Exception", e5);
			}
		}
		
	}


    /**
     * This method prints the Oracle connection settings
     * @param con
     */
    public static void printOracleConnectionSettings(Connection con){
        
		// Only type 1 proceeds; the other types return with a log line.
		if(ConnectionUtil.databaseType != 1){ // Oracle only
			logger.log(Level.INFO, "printOracleConnectionSettings method is allowed only for Oracle." );
			return;
		}
	
		// Each USERENV parameter is queried separately.
		String[] pName =new String[] {"SESSIONID",
									 "LANGUAGE" , 
									 "INSTANCE" , 	
									"NLS_CURRENCY"	 , 
									"NLS_DATE_FORMAT"  , 
									"NLS_DATE_LANGUAGE"	 , 
									"NLS_SORT" ,
									"CURRENT_USER",
									"DB_NAME",
									"HOST",
									"IP_ADDRESS"};
		for(int i=0;i < pName.length;i++){
			Statement statement = null;
			ResultSet rs =null;
		
		// The try sits inside the loop, so a failing parameter is logged and the next one is still
		// read.
		try{
			
			
			String query = "SELECT \tsys_context('" +"USERENV"+"','"+ pName[i] +"') as VARIABLE_VALUE from dual ";
			statement = con.createStatement();
			rs = statement.executeQuery(query);
			String data="";
			if(rs.next()){
				data = rs.getString("VARIABLE_VALUE");
			}else{
				// No row logs "-- Not Defined --"; a null value in a returned row logs as "null".
				data="-- Not Defined --";
			}
			logger.log(Level.INFO, "SYS_CONTEXT('USERENV','"+ pName[i] +"') = \""+data+"\"");
		}catch(Exception e){
			logger.log(Level.INFO, "Problem in getting the sys_context for '"+ pName[i] +"' ");
			logger.log(Level.INFO, "Exception",e);
		}finally{
			try{ if(statement != null ) statement.close();}catch(Exception e){logger.log(Level.INFO, "Exception",e);}
			try{ if(rs != null ) rs.close();}catch(Exception e){logger.log(Level.INFO, "Exception",e);}
		}
			
		}
    }

	
	/**
	 * This method can be used for print the modidifed data of foriegn key constraints ..
	 * @param con
	 * @param query
	 * @param owner
	 * @param cons_name
	 */
	public static void printFKerrorData(Connection con, String query, String owner, String cons_name ){
		
		String owner_temp  = ""; 
		if ( (owner != null) && (owner.length() >0) ){
		 // Same owner filter as in printOracleConstraintDetails.
		 owner_temp = " AND a.owner='"+owner.toUpperCase()+"' "; 
		}
		
		// A non-MERGE statement only gets a log line; parsing is still attempted, and a parse
		// failure leaves mp null so the method returns.
		if(!query.startsWith("MERGE")){
			logger.log(Level.INFO, "As of now only MERGE query is supported" );
		}
		HashMap mp = null;
		try {
			mp = SQLQueryParser.parseMergeSQLQuery(query);
			
		} catch (Exception e) {
			logger.log(Level.INFO, "Problem in parsing the merge query" );
		}
		if(mp == null){
			return;
		}
		
		// The MERGE source table is read under the "merge_from_tablename" key of the parsed map.
		String merge_from_tablename = (String)mp.get("merge_from_tablename");

		String query_temp = "select a.owner,a.constraint_name ,child.position position , child.table_name child_tab_name , child.column_name child_col_name, parent.table_name parent_tab_name , parent.column_name parent_col_name"+ 
		" from dba_constraints a inner join dba_cons_columns child on child.owner=a.owner and child.table_name=a.table_name and child.constraint_name=a.constraint_name"+
		" left join dba_cons_columns parent on parent.owner=a.owner and parent.constraint_name=a.r_constraint_name and child.position=parent.position"+ 
		" where a.constraint_name='"+cons_name +"' "+owner_temp +" order by 1,2,3";


		StringBuilder sb  = new StringBuilder(1024);

		//Find the FK constraint columns and print the child rows without parent data ..
		
		String colList = "";
		String colNames = ""; 
		String parent_table_name = null; 
		String on_criteria = ""; 
		String where_criteria = "";
		String final_query= "";
		
		try{
			Statement statement = con.createStatement();
			ResultSet rs = statement.executeQuery(query_temp);
			
			// Each constraint column adds a select item, an ON condition and an IS NULL test; the
			// last row's parent table becomes the join target.
			while (rs.next()) {	
				 String parentTableName = rs.getString("parent_tab_name");
				 String parentColName = rs.getString("parent_col_name");
				 String childTableName = rs.getString("child_tab_name");
				 String childColName = rs.getString("child_col_name");
				
				colList += ","+"a."+ childColName +" "+ childColName;
				colNames += ","+ childColName;
				
				parent_table_name = parentTableName;
				on_criteria += " b."+ parentColName +"= a."+ childColName +" ";
				where_criteria+="OR b."+ parentColName +" is NULL";
			}

			// The leading comma is dropped; with no rows the strings are empty, substring(1)
			// throws StringIndexOutOfBoundsException, and the catch below logs it.
			colList  = colList.substring(1);
			colNames = colNames.substring(1);

			// Drops the leading "OR " from the first test.
			where_criteria = where_criteria.substring(3);
			
			// For child column C, parent column P in table PT and merge source S this becomes
			// "SELECT a.C C from S a  left join PT b  on  b.P= a.C  where b.P is NULL", returning
			// source rows with no matching parent.
			final_query = "SELECT "+ colList +" from "+ merge_from_tablename +" a "+ 
							" left join "+parent_table_name +" b "+ 
							" on " + on_criteria +
							" where " + where_criteria; 
			
			printResult(con, final_query,  colNames.split(","));
			
		}catch(Exception e){ 
			logger.log(Level.INFO, "PRoblem in getting the data: ", e);
		}
		
		// The pieces are logged after both success and failure, showing how far the query got.
		logger.log(Level.INFO, "merge_from_tablename="+ merge_from_tablename);
		logger.log(Level.INFO, "formed_query_collist="+ colList);
		logger.log(Level.INFO, "formed_query_parent_table_name="+ parent_table_name);
		logger.log(Level.INFO, "formed_query_on_criteria="+ on_criteria);
		logger.log(Level.INFO, "formed_query_where_criteria="+ where_criteria);
		logger.log(Level.INFO, "final_query="+ final_query);
		return;
		
		
	}

	/**
	 * This methid can be used to handle the oracle object invalid state 
	 * @param con
	 * @param mesgFull
	 */
	public static void printOracleInvalidState(Connection con, String mesgFull) {
		// Get the details for the invalide state of user objects in the DB

		String objectName ; 
		// Lowercasing here lets the matches below work even when the caller passes mixed case.
		mesgFull = mesgFull.toLowerCase();
		
		if(con == null) {
			logger.log(Level.INFO, "connection is null. Return without processing.");
			return;
		}
		
		// The object name is taken as the fifth space-separated token and uppercased.
		if( mesgFull.indexOf ("package or function") >= 0) {
			String s[] = mesgFull.split(" ");
			if(s.length < 5 ) {
				logger.log(Level.INFO, "Expected message is not in correct format. Return without processing. s=" + s);
				return;
			}
			objectName  = s[4].toUpperCase();
		}else if( mesgFull.indexOf ("pls-00905") >= 0) {
			
			// Tokens are counted from the error code onward, so the name is the third token:
			// "pls-00905: object app.proc_x is invalid" yields "APP.PROC_X".
			String s = mesgFull.substring(mesgFull.indexOf("pls-00905"));
			String s1[] = s.split(" ");
			if(s1.length < 5 ) {
				logger.log(Level.INFO, "Expected message is not in correct format. Return without processing. s=" + s1);
				return;
			}
			objectName  = s1[2].toUpperCase();
			// The schema prefix is removed, so "APP.PROC_X" becomes "PROC_X", because the lookup
			// filters by name only.
			if(objectName.indexOf(".") > 0) {
				objectName  = objectName.substring(objectName.indexOf(".") + 1);
			}
			
			
		}else {
			logger.log(Level.INFO, "Not supported error emessage: " + mesgFull);
			return;
		}

			// The compile errors are fetched for the extracted name and logged as one record.
			StringBuilder sb = getOracleUserError(con, objectName);
			logger.log(Level.INFO,sb.toString());
		}
		
	
	/**
	 * This method will retrive the user_error details from the oracle.
	 * 
	 * @param con
	 * @param objectName
	 * @return
	 */
	public static StringBuilder  getOracleUserError(Connection con, String objectName) {
		// Never returns null: the builder always holds the heading, then either the user_errors
		// rows or a no-data line; on a query failure only the heading remains.
		ResultSet rs = null;
		Statement statement = null; 
		String query = ""; 
		
		StringBuilder sb = new StringBuilder(1024);
		
		sb.append("Error message for the procedure or function : '"+objectName).append("'").append(lineSeparator);

		try{
			statement = con.createStatement();
			// Rows are ordered by name, type, sequence, line and position, so errors print in
			// source order.
			query = "SELECT * from user_errors where name='" +  objectName + "' order by NAME,TYPE,SEQUENCE,LINE,POSITION";
			rs = statement.executeQuery(query);
			boolean noData = true;
			
			while(rs.next()){
				noData = false;
				sb.append("User Error: " + rs.getString("NAME")).append(lineSeparator);
					sb.append("   type :" + rs.getString("TYPE")).append(lineSeparator);
					sb.append("   sequence: " + rs.getString("SEQUENCE")).append(lineSeparator);
					sb.append("   line: " + rs.getString("LINE")).append(lineSeparator);
					sb.append("   position: " + rs.getString("POSITION")).append(lineSeparator);
					sb.append("   text: " + rs.getString("TEXT")).append(lineSeparator);
					sb.append("   attribute: " +rs.getString("ATTRIBUTE")).append(lineSeparator);
					sb.append("   message_number: " +rs.getString("MESSAGE_NUMBER")).append(lineSeparator);
					sb.append("...............................................").append(lineSeparator);
				
			}
			if(noData){
				sb.append("ERROR: ..... Could not able to get the error message ... for the procedure or function : '"+objectName).append("'").append(lineSeparator);
			}
		
	}catch(Exception e){
		logger.log(Level.INFO, "Exception", e);
		
	}finally{
			try{if(statement != null) statement.close();}catch(Exception e1){ logger.log(Level.INFO, "Exception", e1);}
			try{if(rs != null) rs.close();}catch(Exception e1){ logger.log(Level.INFO, "Exception", e1);}
		}
	
	return sb ;
   }



	/**
	 * This method will check for the invalid state of the objects 
	 * @return
	 */
	public static boolean checkForProperDBStatus(Connection con){
		
		// Dispatches by database type; types without a check always count as healthy.
		if(ConnectionUtil.databaseType == 1){ // Oracle
			return findInvalidOracleObjects(con);
		}else if(ConnectionUtil.databaseType == 5){ // PostgreSQL
			return findUnknownDatatypeColumns(con);
		
		}else{
			logger.log(Level.INFO, "Not defined for databaseType :: " + ConnectionUtil.databaseType);
		}
		
		//return success ...
		return true; 
	}

	/**
	 * This method will return the invalid objects in oracle db
	 * 
	 * @return
	 */
	private static boolean findInvalidOracleObjects(Connection con){

		ResultSet rs = null;
		// This local String hides the char[] field of the same name; both append the same
		// separator.
		String lineSeparator = System.getProperty("line.separator");
		int count = 0 ; 
		StringBuilder sb  = new StringBuilder(1024);

		try{
			// The left join keeps invalid objects that have no user_errors rows (with null text),
			// and an object with several error rows is counted once per row.
			String query = "select ub.OBJECT_TYPE,ub.OBJECT_NAME,ue.TEXT from user_objects ub " +
					"left join user_errors ue on (ub.OBJECT_NAME=ue.NAME) " +
					"where (OBJECT_TYPE='TRIGGER' or OBJECT_TYPE='FUNCTION' or OBJECT_TYPE='PROCEDURE' ) " +
					" and status = 'INVALID' order by OBJECT_TYPE,OBJECT_NAME";

			// The result set comes from DatabaseUtil.getResultSet; only the result set is closed
			// here.
			rs = DatabaseUtil.getResultSet(con, query);

			while (rs.next()) {
				count ++;
				
				String oBJECT_TYPE = rs.getString("OBJECT_TYPE");
				String oBJECT_NAME = rs.getString("OBJECT_NAME");
				String tEXT = rs.getString("TEXT");

				sb.append(" ").append(count).append(" ").append(oBJECT_TYPE).append(" -- ").append(oBJECT_NAME).append(" is invalid").append(lineSeparator);
				sb.append("Invalid Reason --").append(tEXT).append(lineSeparator);
			}

		}catch(Exception e){
			logger.log(Level.INFO, "Exception", e);
		}finally{
			try{if(rs != null) rs.close();}catch(Exception e1){ logger.log(Level.INFO, "Exception", e1);}
		}
		
		// Returns false only when rows were found; if the query itself fails, count stays 0 and
		// the method reports true.
		if(count > 0){
			logger.log(Level.SEVERE, "Please do fix the following error:\n"+sb.toString());
			return  false; 
		}else{
			return true; 
		}
	}

	/**
	 * This method will return the tables having columns of unknown datatype in the current schema
	 * 
	 * @return
	 */
	private static boolean findUnknownDatatypeColumns(Connection con) {
		ResultSet rs = null;
		String lineSeparator = System.getProperty("line.separator");
		int count = 0 ;
		StringBuilder sb  = new StringBuilder(1024);

		try{
			// Counts, per table in the current schema, the columns whose data type is 'unknown'.
			String query = " select table_schema,table_name,count(*) as cnt from information_schema.columns where"+ 
				" table_schema=current_schema and data_type like 'unknown'" +
				" group by" +
				" table_schema," +
				" table_name ";

			rs = DatabaseUtil.getResultSet(con, query);

			while (rs.next()) {
				count ++;
			
				String table_schema = rs.getString("table_schema");
				String table_name = rs.getString("table_name");
				String cnt = rs.getString("cnt");

				sb.append(" ").append(count).append(" ").append(table_schema).append(".").append(table_name).append(" is invalid datatype unknown. (").append(cnt)
						.append(")").append(lineSeparator);
			}

		}catch(Exception e){
			logger.log(Level.INFO, "Exception", e);
		}finally{
			try{if(rs != null) rs.close();}catch(Exception e1){ logger.log(Level.INFO, "Exception", e1);}
		}

		// As with the Oracle check, a failed query leaves count at 0 and yields true.
		if(count > 0){
			logger.log(Level.SEVERE, "Please do fix the following error:\n"+sb.toString());
			return  false;
		}else{
			return true;
		}
	}



	/**
	 * Only type 5 queries the current database, schema and user; other types log a not-implemented
	 * note.
	 */
	public static void printConnectionDetails(Connection con) {

		if(con == null){
			logger.log(Level.INFO, "Connection object is null...");
			return;
		}

		StringBuilder sb = new StringBuilder();
		ResultSet rs = null;

		try{
			if(ConnectionUtil.databaseType == 5){ // PostgreSQL
				String query = "select current_database() as current_database, current_schema,current_user";

				rs = DatabaseUtil.getResultSet(con, query);

				if(rs.next()){
					sb.append(" current_database=").append(rs.getString("current_database"));
					sb.append("\n current_schema=").append(rs.getString("current_schema"));
					sb.append("\ncurrent_user=").append(rs.getString("current_user"));
				}
				
			}else{
				sb.append("Not yet implemeted .... for databaseType: " + ConnectionUtil.databaseType);
			}
			

		}catch(Exception e){
			logger.log(Level.INFO, "Exception", e);

		}finally {
			try {
				if ( rs!= null)
					rs.close();
			} catch (Exception e1){
				logger.log(Level.INFO, "Exception", e1);
			}
		}
		// Always logs the builder, which is empty if the query returned no row or failed.
		logger.log(Level.INFO, sb.toString());
	}

}
