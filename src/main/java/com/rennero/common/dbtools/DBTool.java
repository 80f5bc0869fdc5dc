/*
 * Runs Oracle table reorganisation through a stored procedure and logs what that procedure
 * printed. The first successful call in the JVM also runs a one-time setup. That setup creates a
 * TEMP directory object, with the path chosen by OS, then runs the statements from the dbtools
 * query XML in key order inside one transaction, rolling back and rethrowing if any statement
 * leaves a SQL warning. After that, each call enables DBMS_OUTPUT, calls reorganize_tables on the
 * same connection and drains the output buffer through readDbmsOutput.
 */
package com.rennero.common.dbtools;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.QueryManager;
import com.rennero.raymedi.common.util.SetupConfig;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBTool
{
	private final static Logger logger = Logger.getLogger("PatchManager.class");
	
	/**
	 * Set only after the setup transaction commits, so a failed setup is tried again on the next
	 * call.
	 */
	public static boolean init=false;
	
	public static void doTableReOrg(String ownerName,String tableName)throws Exception {
		
		if(!init)
		{
			if(!init)
			{
				String quseryXML ="";
				String osName = System.getProperty("os.name");
				boolean isWindowsOS = false;
				
				if( osName.indexOf("Windows") >= 0 )
				{
					isWindowsOS = true;
				}
				
				quseryXML = SetupConfig.webDir +"/common_web/sqlscript/dbtools/oracle_dbtools.xml";
				
				Connection  connection = null;
				
				try {
					connection = DatabaseUtil.getConnection();
					connection.setAutoCommit(false);
					
					String temp = "create or replace directory TEMP as '/tmp/'";
					if(isWindowsOS)
					{
						temp = "create or replace directory TEMP as 'C:\\temp'";
					}
					DatabaseUtil.executeQuery(temp);
					
					String dbType = ConnectionUtil.getDatabaseTypeName();
					QueryManager queryManager = new QueryManager(quseryXML,dbType);

					TreeMap queryTreeMap = queryManager.getQueries();   
					Set queryTreeMapKeys  = queryTreeMap.keySet();    
					
					for(Iterator iter = queryTreeMapKeys.iterator(); iter.hasNext(); ) {
						
						Double currentDoubleKey = (Double)iter.next();
						Hashtable queryTable = (Hashtable)queryTreeMap.get(currentDoubleKey);
						String query = (String)queryTable.get("QUERY");
						
	                    Statement stmt = connection.createStatement();
	                    stmt.clearWarnings(); 
	                    // Exceptions from a statement are ignored; only a warning left on the
	                    // statement aborts the setup.
	                    try{
	                      	stmt.executeUpdate(query);  
	                    }catch(Exception e){}
	                    
	                    SQLWarning warn = stmt.getWarnings();  
	                    if (warn!=null){   
	                          logger.log(Level.INFO, query);
	                          String warnMSG = DatabaseUtil.getSQLWarningMessage(warn);
	                          throw new Exception("SQL Warning: "+warnMSG);
						}
					}
					connection.commit();
					connection.setAutoCommit(true);
					
					init = true;
				} catch(Exception e) {
					if(connection != null){ 
						try{
							connection.rollback(); 
						}catch(Exception ee){
							ee.printStackTrace();
						}
					}
					throw e;
				}
				finally {
					try { connection.close(); } catch(Exception e) { } 
				}
			}
		}
		
		Connection  connection = null; CallableStatement cstmt = null; 
	try{ 
		connection = DatabaseUtil.getConnection();
		connection.setAutoCommit(false);

		 // enable dbms output
		 String sql="begin dbms_output.enable(:1); end;"; 
		 // DBMS_OUTPUT only buffers lines once it is enabled in this session, so this must run on
		 // the same connection before the procedure call; 10000 is the buffer size in bytes.
		 CallableStatement cstmt1 = connection.prepareCall(sql);
		 cstmt1.setInt(1, 10000);
		 cstmt1.executeUpdate();
		 
		String sql1 = "declare "
				+"    l_line varchar2(32000); "
				+"    l_done number; "
				+"    l_buffer long; "
				+"begin "
				+"  loop "
				+"    exit when length(l_buffer)+255 > :maxbytes OR l_done = 1; "
				+"    dbms_output.get_line( l_line, l_done ); "
				+"    l_buffer := l_buffer || l_line || chr(10); "
				+"  end loop; "
				+" :done := l_done; "
				+" :buffer := l_buffer; " 
				+"end;"; 
		 // An anonymous block whose binds :maxbytes, :done and :buffer are positions 1, 2 and 3 in
		 // readDbmsOutput. It gathers lines until the next one could overrun maxbytes or get_line
		 // reports no more lines (done = 1).
		 cstmt = connection.prepareCall(sql1);
		   
		 sql = "begin reorganize_tables (?,?); end;";
		 cstmt1 = connection.prepareCall(sql);
		 cstmt1.setString(1, ownerName);
		 cstmt1.setString(2, tableName);
		 cstmt1.execute();
		 
		 logger.log(Level.INFO, "DBMS output:: \n" + readDbmsOutput(cstmt));
		 
		 logger.log(Level.INFO,"successfully called for ::"+ownerName+"."+tableName);			
	} catch(Exception e) { 
		// The output is read on failure as well, so the procedure's messages reach the log before
		// the exception is rethrown.
		logger.log(Level.INFO,"DBMS output: " + readDbmsOutput(cstmt));
		
		if(connection != null){ 
			try{
				connection.rollback(); 
			}catch(Exception ee){
				ee.printStackTrace();
			}
		}
		throw e; 
    } 
    finally {
    	try { connection.close(); } catch(Exception e) { } 
    }
}

/**
 * Re-executes the block with a 32000-byte cap and appends each chunk until the done flag comes
 * back as 1. Returns an empty builder when the block was never prepared.
 */
private static StringBuilder readDbmsOutput( CallableStatement cstmt ) throws SQLException {
	final StringBuilder buffer = new StringBuilder(1024);
	
	if(cstmt == null)
		return buffer;

	int status = 0;
	
	cstmt.registerOutParameter(2, Types.INTEGER);
	cstmt.registerOutParameter(3, Types.VARCHAR);

	do {
		cstmt.setInt(1, 32000);
		cstmt.executeUpdate();

		final String currentResultValue = cstmt.getString(3);
		buffer.append( currentResultValue );

		status = cstmt.getInt(2);

	} while ( status != 1);

	return buffer;
}
}
