/*
 * Builds outbound files from template configuration. aXMLGeneration reads one active erp_ahd_hdr
 * row and can run that row's iteration query. For each resulting row it inserts a progress row in
 * erp_ob_bkp_info, builds a file name, and sends header, per-detail and footer output through
 * CommOutboundUtil. Detail rows from erp_ahd_dtl are filtered by their check query, and a detail
 * can repeat its output once per row of its own query. paramsMap and outboundParams are shared by
 * all of these steps and are changed as they go, so later calls see ids, paths and flags set by
 * earlier ones. Archive templates write into a temporary directory that is zipped and then
 * removed, and the progress row is finally updated with status, size and timing.
 */
package com.rennero.common.fw.io.util;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.FileLogUtil;
import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.raymedi.common.util.SystemUtil;
import com.rennero.raymedi.common.util.XFWParamGenerator;
import com.rennero.raymedi.common.util.XmlUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;

import org.webmacro.Context;
import org.webmacro.Template;
import org.webmacro.WM;
import org.webmacro.WebMacro;
import org.webmacro.engine.StringTemplate;

public class CommArchiveXmlGenerator {
	/**
	 * Produces the 14-digit yyyyMMddHHmmss stamp appended to every generated file name.
	 */
	private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	private static final String fileSeparator = System.getProperty("file.separator");
	/**
	 * Set on each call, either to the caller's logger or to a new one writing
	 * OutBoundLogArchive.html under SetupConfig.webDir.
	 */
	private FileLogUtil logger = null;

	/**
	 * Returns the path of the last file built, or an error message for an unknown IS_ARCHIVE
	 * value, and throws when no template row matches. On normal completion, paramsMap also
	 * receives ArchivalFilesList, a list where every entry ends with '#'.
	 */
	public String aXMLGeneration(Connection con, HashMap<String, String> paramsMap,	HashMap<String, String> outboundParams,FileLogUtil logRef) throws  Exception {

		String zipFilePath = null;
		String fileName = null;
		String feedType = "";
		String outletId2;
		String isArchive = "";

		Connection outboundConnection = null;
		boolean isGlobalConnection = false;
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String endTime= "";
		long totalTime = 0;
		// Stays 0 until the progress insert succeeds, and the finally block only updates the row
		// when this key is above 0.
		int bkpProgressPrimaryKey =0;
		// Starts as "FAILED" so that any exit before "Completed" is set is recorded with status
		// code 2.
		String status = "FAILED";
		String exceptionString ="";
		String fileOutDirectory = "";
		HashMap archivalParams=new HashMap();
		String archivalFilesList ="";
		try{
		// When OUTLETID is absent, AUTO_OUTLET_CODE is used in its place, so the insert and the
		// file name still have an outlet value.
		if ((outletId2 = paramsMap.get("OUTLETID")) == null)
			paramsMap.put("OUTLETID", paramsMap.get("AUTO_OUTLET_CODE"));
		long starttime = System.currentTimeMillis();
		String startTime = sdf.format(new Date());
		
		String archiveTemplatePattern= null;
		String templateId = paramsMap.get("TEMPLATEID");
		
		
		if(logRef==null)
		 {
			logger = new FileLogUtil("ArchiveXmlGenerator.class",SetupConfig.webDir,
					"OutBoundLogArchive.html", false);
		 }
		else
			logger=logRef;

		String insertBkpProgressSql="INSERT INTO erp_ob_bkp_info ";
		insertBkpProgressSql+=" (OUTLET_ID,DB_FROM_TIMESTAMP,DB_TO_TIMESTAMP,"+
		"AUD_DB_FROM_TIMESTAMP, AUD_DB_TO_TIMESTAMP,"+
		"TRAC_DB_FROM_TIMESTAMP,TRAC_DB_TO_TIMESTAMP,"+
		"BKP_STATUS, AHD_FILE_NAME,AHD_FILE_PATH,AHD_CRT_DT_TIME,"+
		"SIZE_IN_BYTES,UPLOAD_STARTTIME,UPLOAD_ENDTIME,TOTAL_TIME_TAKEN,"+
		"BKP_TYPE,DATA_START_TIME,DATA_END_TIME,"+
		"AHD_TEMPLATE_ID,UPLOAD_ID,FROM_UPLOAD_ID,TRAN_YEAR,"+
		"NT_DB_FROM_TIMESTAMP,NT_DB_TO_TIMESTAMP) ";
		// The 20 placeholders match the 20 entries of insertBkpProgressValues in order.
		// BKP_STATUS, SIZE_IN_BYTES and TOTAL_TIME_TAKEN start at 0, and the creation time comes
		// from now().
		insertBkpProgressSql +=" VALUES(?,?,?,?,?,?,?,0,?,?,now(),0,?,?,0,?,?,?,?,?,?,?,?,?) ";

		// Built once before the loop, so every pass inserts the same values; endTime is still ""
		// here, so nullParam binds UPLOAD_ENDTIME as SQL NULL.
		String[] insertBkpProgressValues = {
			nullParam(paramsMap.get("OUTLETID")),
			nullParam(paramsMap.get("DBFROMTS")),
			nullParam(paramsMap.get("DBTOTS")),
			nullParam(paramsMap.get("AUDFROMTS")),
			nullParam(paramsMap.get("AUDTOTS")),
			nullParam(paramsMap.get("TRACFROMTS")),
			nullParam(paramsMap.get("TRACTOTS")),
			String.valueOf(archiveTemplatePattern),
			String.valueOf(archiveTemplatePattern),
			nullParam(startTime),
			nullParam(endTime),
			String.valueOf(paramsMap.get("B_TYPE")),
			nullParam(paramsMap.get("DATA_START_TIME")),
			nullParam(paramsMap.get("DATA_END_TIME")),
			templateId,
			String.valueOf(paramsMap.get("CURR_UPLOAD_ID")),
			String.valueOf(paramsMap.get("UPLOAD_ID")),
			String.valueOf(paramsMap.get("TRAN_YEAR")),
			String.valueOf(paramsMap.get("NTFROMTS")),
			String.valueOf(paramsMap.get("NTTOTS"))
		};

		
		String sql1=null;
		// With no TEMPLATEID the query has no template filter, and the first active row the
		// database returns is used.
		if(paramsMap.get("TEMPLATEID")!=null)
			sql1=" and AHD_TEMPLATE_ID=?";
		else
			sql1="";
		ResultSet datePsResultSet = null;
		PreparedStatement datePs = con.prepareStatement("SELECT AHD_TEMPLATE_ID,AHD_FILE_PATTERN,CONNECTION_INFO_FILENAME,IS_GLOBAL_CONNECTION,AHD_FILE_TYPE,AHD_MASTER_ID,AHD_EXTN,IS_ARCHIVE,ifnull(FOOTER_MASTER_ID,0) FOOTER_MASTER_ID,PARENT_DIR_NAME,IS_FILE_LOG,ifnull(PARAM_MASTER_ID,0) PARAM_MASTER_ID,AHD_ITR_TYPE,AHD_ITR_qry  " +
				" from erp_ahd_hdr  where STATUS=1"+sql1);
		if(paramsMap.get("TEMPLATEID")!=null)
			datePs.setString(1, paramsMap.get("TEMPLATEID"));
		datePsResultSet = datePs.executeQuery();
		// Only the first matching row is read; when there is none, the method throws "NO ENTRY IN
		// AHD GENERATION CONFIG" before any progress row exists.
		if(datePsResultSet.next()){
			String ahdFilePattern = datePsResultSet.getString("AHD_FILE_PATTERN");
			// The file pattern is a WebMacro template, so $KEY references are filled from
			// paramsMap values.
			ahdFilePattern=getStringUsingMacro(ahdFilePattern, paramsMap);
			getStringUsingMacro(ahdFilePattern, paramsMap);
			String ftype = datePsResultSet.getString("AHD_FILE_TYPE");
			String globlConn = datePsResultSet.getString("CONNECTION_INFO_FILENAME");
			String isGlobalConnStr = datePsResultSet.getString("IS_GLOBAL_CONNECTION");
			String ahdMasterId =datePsResultSet.getString("AHD_MASTER_ID");
			String ahdTemplateId =datePsResultSet.getString("AHD_TEMPLATE_ID");
			String ahdExtn =datePsResultSet.getString("AHD_EXTN");
			isArchive =datePsResultSet.getString("IS_ARCHIVE");			
		    String footerMasterId =datePsResultSet.getString("FOOTER_MASTER_ID");
		    String parentDirName =datePsResultSet.getString("PARENT_DIR_NAME");
		    String isFileLog = datePsResultSet.getString("IS_FILE_LOG");
			String paramMasterId =datePsResultSet.getString("PARAM_MASTER_ID");
			
			String ahdItrType = datePsResultSet.getString("AHD_ITR_TYPE");
			String ahditrqry = datePsResultSet.getString("AHD_ITR_qry");
			
			
			////////////////////////////Param Generation///////////
			if(!"0".equalsIgnoreCase(paramMasterId))
			{
               XFWParamGenerator.paramGeneration(paramMasterId,paramsMap,con);
			}
			 
			// A missing or empty extension falls back to "ahd"; it is lower-cased when the file
			// name is built.
			if(ahdExtn ==null || "".equalsIgnoreCase(ahdExtn))
				ahdExtn="ahd";
			DatabaseUtil.closeStatement(datePsResultSet);
			
			// Only when IS_GLOBAL_CONNECTION is "1" and the name is not "default" does the method
			// open its own connection, with autocommit off. That connection is committed after the
			// details, rolled back on failure, and closed in the finally blocks. "default" reuses
			// con, and any other flag value leaves outboundConnection null.
			if("1".equalsIgnoreCase(isGlobalConnStr))
			{
			 if(!"default".equalsIgnoreCase(globlConn))
			 {
				String connInfoFile="";
			    // A name ending in ".ini" is resolved as a file under SetupConfig.devHelpDir,
			    // "dynamic" is resolved at run time, and any other name is passed directly to
			    // ConnectionUtil.getConnection.
			    if(globlConn.endsWith(".ini")){
				       connInfoFile = SetupConfig.devHelpDir + File.separator
							+ globlConn;
				       outboundConnection = ConnectionUtil.getOutboundConnection(connInfoFile);
			    }
			    else if("dynamic".equals(globlConn.toLowerCase())){
			    	DatabaseUtil.setPosNt();
			    	if(DatabaseUtil.pos_nt)
			    		outboundConnection = ConnectionUtil.getConnection(outboundParams.get("CONN_INFO"));
				       else {
					   	connInfoFile = ConnectionUtil.getDSInfo(con, paramsMap);
					   	outboundConnection = ConnectionUtil.getConnection(connInfoFile);
				       }
					}
					else
						outboundConnection = ConnectionUtil.getConnection(globlConn);
					outboundConnection.setAutoCommit(false);
					isGlobalConnection = true; 
			 }
			 else
			      outboundConnection = con;
		   }
		   try
		   {
		      /////////////////////////////////Fetching Rows for ahd////////////////////			   
		     HashMap ahdRowsMap =new HashMap();
		   
	       // The header iterates only when AHD_ITR_TYPE is "1" and the query is neither null,
	       // empty nor the literal text "null".
	       if("1".equalsIgnoreCase(ahdItrType) && !"null".equalsIgnoreCase(ahditrqry) && !"".equalsIgnoreCase(ahditrqry) && ahditrqry!=null)
	       {														
            	ResultSet rs =  DatabaseUtil.getResultSet(outboundConnection,ahditrqry);
            	   ResultSetMetaData rsmd = rs.getMetaData();
   		           int colCount = rsmd.getColumnCount();
   	            	for (int i = 0; i < colCount; i ++)
		            {
   	            		// Each result column adds a "_ $COLUMN " reference to the pattern, so
   	            		// per-row evaluation inserts that row's value. For example, "BKP" with
   	            		// column store_id becomes "BKP_ $STORE_ID ", which evaluates to "BKP_ 7 "
   	            		// for STORE_ID=7 and becomes "BKP_7" once spaces are stripped.
   	            		ahdFilePattern =ahdFilePattern+"_ $" + rsmd.getColumnName(i+1).toUpperCase()+ " ";
		              		           
   	            	}
   				ahdRowsMap=	XmlUtil.resultSetToHashMap(rs);
   						rs.close(); 	
            }
            
	       int i = 0;
	       Iterator ahdIterator = ahdRowsMap.keySet().iterator();
	       // A do-while loop, so one file is produced even when there are no iteration rows; with
	       // rows, there is one pass and one file per row.
	       do
	          {
		       // Each pass starts again from the base pattern, so one row's values never carry
		       // into the next file name.
		       String currentFilePattern = ahdFilePattern;
		      if(!ahdRowsMap.isEmpty())
		      {
		    	  
		    		// Keys are fetched again as Integer after parsing their string form, so a
		    		// non-numeric key throws NumberFormatException.
		    		String mainKey = ahdIterator.next().toString();
		    		HashMap items = new HashMap();
		    		if(ahdRowsMap.get(Integer.parseInt(mainKey) ) != null)
		    		{
		    			items = (HashMap)ahdRowsMap.get(Integer.parseInt(mainKey));
		    			// Row values are merged into paramsMap so the header, detail and footer
		    			// output of this pass can use them.
		    			paramsMap.putAll(items);
		    		}
		    		
		    		
		    		currentFilePattern =getStringUsingMacro(ahdFilePattern,items);
		        
		    		
		    	
		      }
 
			if(i>=0 || "0".equalsIgnoreCase(ahdItrType))
			{
				  // Each pass gets its own progress row, and its generated key is published as
				  // AHD_TRAN_ID in both maps for downstream use.
				  bkpProgressPrimaryKey = insertAndGetKey(con, insertBkpProgressSql, insertBkpProgressValues);
                  outboundParams.put("AHD_TRAN_ID", Integer.toString(bkpProgressPrimaryKey));
                  paramsMap.put("AHD_TRAN_ID", Integer.toString(bkpProgressPrimaryKey));
			      String outDir =outboundParams.get("OUTBOUND_DIRECTORY");
			      if("0".equalsIgnoreCase(isArchive))
			      {
			    	  fileOutDirectory=outDir;
			    	  outboundParams.put("IS_ARCHIVAL","NO"); 
			      }
			      else if("1".equalsIgnoreCase(isArchive))
			      {
			    	
			    	  // The separator check avoids doubling it. "/data/out/" and "/data/out" both
			    	  // give "/data/out/tempdir_42" for key 42 on a '/' system.
			    	  if("\\".equalsIgnoreCase(outDir.charAt(outDir.length()-1)+"") || "/".equalsIgnoreCase(outDir.charAt(outDir.length()-1)+""))
			    		  fileOutDirectory =outDir+"tempdir_"+bkpProgressPrimaryKey;
			    	  else
			    	  fileOutDirectory =outDir+fileSeparator+"tempdir_"+bkpProgressPrimaryKey;	 
			    	  outboundParams.put("IS_ARCHIVAL","YES"); 
			      }
			      else
			      {
			    	  System.out.println("Invalid archival type *******");
			    	 // This return still runs both finally blocks; since status is still "FAILED",
			    	 // the progress row already inserted is updated with status 2, and
			    	 // ArchivalFilesList is not set.
			    	 return "Invalid archival type *******";
			      }
			      boolean  isFileLog1=false;
		            if("1".equals(isFileLog))
			         isFileLog1=true;
		                
		            if(isFileLog1)
		               outboundParams.put("IS_LOG","TRUE");
		            else
	                   outboundParams.put("IS_LOG","FALSE");
		            outboundParams.put("FILE_OUTPUT_TYPE", ftype);
		            outboundParams.put("FILE_OUT_DIRECTORY", fileOutDirectory);
		            outboundParams.put("IS_GLOBAL_CONNECTION", isGlobalConnStr);
		            
		         
			      Date date = new Date();
			      String timeString = timestampFormat.format(date);
			      // Removes every space left by the "_ $COLUMN " references after evaluation.
			      currentFilePattern=currentFilePattern.replaceAll(" ","");
			      fileName = currentFilePattern + "_" + paramsMap.get("OUTLETID") + "_" + timeString + "." +ahdExtn.toLowerCase();
			      // Stored so later templates can reuse the exact timestamp that appears in the
			      // file name.
			      paramsMap.put("TIME_STAMP_FORMAT", timeString);
			      // The zip or output file always goes directly under OUTBOUND_DIRECTORY, even
			      // when the parts are written into the temporary directory.
			      zipFilePath = outDir + File.separator + fileName;
			      archivalFilesList=archivalFilesList+zipFilePath+"#";
			      System.out.println("\n---------Zip File Path : " + zipFilePath);
			      logger.log(Level.INFO,"\n---------Zip File Path : " + zipFilePath );
			      outboundParams.put("outfile", zipFilePath);
			      outboundParams.put("fname", fileName);
			    
			      CommOutboundUtil commOBUtil = new CommOutboundUtil();
			      File fileOutDirectory1 = new File(fileOutDirectory);
			       // mkdir creates only the last directory level, so OUTBOUND_DIRECTORY itself
			       // must already exist.
			       if(!fileOutDirectory1.exists())
			       {
			    	   fileOutDirectory1.mkdir();
			    	   System.out.println("Directory Created Successfully!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			       }
			       
			      // An AHD_MASTER_ID of "0" means the template has no header section.
			      if(!"0".equals(ahdMasterId))
			        {
			    	  commOBUtil.sendOutbound(con,outboundConnection,ahdMasterId,paramsMap,archivalParams,outboundParams);
			        }
			      ArrayList mstIdList= new ArrayList();
				  ArrayList paramIdList= new ArrayList();
				  ArrayList itrqryList= new ArrayList();
				  ArrayList itrtypeList= new ArrayList();
				  
				  PreparedStatement ps3 = con.prepareStatement("SELECT OUT_MASTER_ID,ifnull(PARAM_MASTER_ID,0) PARAM_MASTER_ID,CHK_QRY,CHK_TYPE,ITR_QRY,ITR_TYPE  from erp_ahd_dtl  where STATUS=1 and AHD_TEMPLATE_ID=? ");
				  ps3.setString(1, ahdTemplateId);
				  ResultSet ps3ResultSet = ps3.executeQuery();
			       int maxCount=0;
			         // Only details whose check query passes are kept, and the four lists are
			         // filled together so index j refers to the same detail in each.
			         while (ps3ResultSet.next()) {
			        	 boolean chkQrySts=false;
				          chkQrySts=CommOutboundUtil.getchkQry(con, ps3ResultSet.getString("CHK_QRY"),ps3ResultSet.getInt("CHK_TYPE"),paramsMap);
			        	 if(chkQrySts)
			        	 {
			        	 mstIdList.add(ps3ResultSet.getString("OUT_MASTER_ID"));
			        	 paramIdList.add(ps3ResultSet.getString("PARAM_MASTER_ID"));
			        	 itrqryList.add(ps3ResultSet.getString("ITR_QRY"));
			        	 itrtypeList.add(ps3ResultSet.getString("ITR_TYPE"));
					     ++maxCount;
			        	 }
				         } 
			         // maxCount is the number of details that passed their check, not the number
			         // of rows read.
			         outboundParams.put("maxCount",maxCount+"");
			         DatabaseUtil.closeStatement(ps3ResultSet);
			         
			  		HashMap childParams = new HashMap();
			         
			        String outboundFileList="";
					for (int j = 0; j < mstIdList.size(); j++) {
						
					   
						// childParams is cleared and refilled from paramsMap for each detail, so
						// one detail's generated parameters do not leak into the next or into
						// paramsMap.
						childParams.clear();
						String mstId = ((String)mstIdList.get(j));
						String paramId = ((String)paramIdList.get(j));
						String itrQuery = ((String)itrqryList.get(j));
						String itrType = ((String)itrtypeList.get(j));
						logger.log(Level.INFO,"processing master id"+"==========="+((String)mstIdList.get(j)) );
						
						childParams.putAll(paramsMap);
			                  
			                  
			            ////////////////////////////Param Generation///////////
						
						if(!"0".equalsIgnoreCase(paramId))
						{
			                 XFWParamGenerator.paramGeneration(paramId,childParams,con);
						 }
						
						// Zero-based index of the current detail among those that passed.
						outboundParams.put("current_row_count",j+"");
						outboundParams.put("crntmstid",mstId);
						
						  ResultSet rs =null;
			                
			                if("1".equalsIgnoreCase(itrType))
			                	
			                {
			             	// A detail marked as iterative whose query is null, empty or "null"
			             	// sends nothing.
			             	if(!"null".equalsIgnoreCase(itrQuery) && !"".equalsIgnoreCase(itrQuery) && itrQuery!=null)
			             	{
			             		  try{
			             			  Connection conn=null;
			             		  // The iteration query runs on a fresh connection from
			             		  // DatabaseUtil, not on outboundConnection, and that connection
			             		  // is closed once the rows are read.
			             		  conn = DatabaseUtil.getConnection();
			             		    	rs = DatabaseUtil.getResultSet(conn,itrQuery);
			             		        
			             		      	ResultSetMetaData rsmd = rs.getMetaData();
			             		      	 String filename=null;
			             		      String pattern=null;
			             		      	filename=pattern=DatabaseUtil.getString("select OUT_FILENAME_PATTERN from erp_outbound_master where out_master_id='"+mstId+"'");
			             		      	
			             		          int count = rsmd.getColumnCount();
			             		         
			             		        	  for (int col = 0; col < count; col ++)
			             		            {
			             		        		// Builds the same "_ $COLUMN " suffix as the header
			             		        		// pattern, starting from the master's
			             		        		// OUT_FILENAME_PATTERN.
			             		        		pattern =pattern+"_ $" + rsmd.getColumnName(col+1).toUpperCase()+ " ";
			             		           
			             		            }
			             		        	  HashMap xmlRowsMap  =	XmlUtil.resultSetToHashMap(rs);
			             		        	
			             		        	  rs.close(); 
			             		        	  conn.close();
			             		        	 
			             		        	  Iterator xmlKeyIter = xmlRowsMap.keySet().iterator();
			             		        	  while(xmlKeyIter.hasNext()){
			             		        		String mainKey = xmlKeyIter.next().toString();
			             		        	  HashMap items = new HashMap();
			             		        			// Rows are overlaid onto childParams without
			             		        			// clearing it, so a key missing from a later row
			             		        			// keeps an earlier row's value.
			             		        			if(xmlRowsMap.get(Integer.parseInt(mainKey) ) != null)
			             		        				childParams.putAll((HashMap)xmlRowsMap.get(Integer.parseInt(mainKey)));
			             		        		
			             		        	 	 
			             		       	 
			             		        	// Each row is sent with xml_file_pattern set to the
			             		        	// unevaluated pattern, and that pattern is also added
			             		        	// to the archival list.
			             		        	outboundParams.put("xml_file_pattern",pattern);
			             		        	archivalFilesList=archivalFilesList+pattern+"#";
			             		        	commOBUtil.sendOutbound(con,outboundConnection,mstId,childParams,archivalParams,outboundParams,logger);
			             		        }
			             	}
			             		  
			             		  catch(Exception e){
			             			  throw e;
			             		  }
			             		 
			               }
			                
			                     
			                  }
			               else
			               {
			            	    // The null pattern marks a single, non-iterative send, and the
			            	    // list it returns is added to archivalFilesList.
			            	    outboundParams.put("xml_file_pattern",null);
			            	    outboundFileList=commOBUtil.sendOutbound(con,outboundConnection,mstId,childParams,archivalParams,outboundParams,logger);
			            	    archivalFilesList=archivalFilesList+outboundFileList+"#";
			               }
			                
			              
						}
						
						// The method's own connection is committed once after all details and
						// before the footer is sent.
						if(isGlobalConnection)
						 {
							outboundConnection.commit();
						 }
						// ifnull maps a NULL FOOTER_MASTER_ID to 0, which means no footer.
						if(!"0".equals(footerMasterId))
				        {
				    	  commOBUtil.sendOutbound(con,outboundConnection,footerMasterId,paramsMap,archivalParams,outboundParams);
				        } 
					if("1".equalsIgnoreCase(isArchive))
			         {
			        	 // Zips only .xml, .DBA and .dba files from the temporary directory, then
			        	 // deletes its direct entries and the directory itself.
			        	 compressFile(zipFilePath, fileOutDirectory,"xml,DBA,dba",parentDirName);
			        	 
			        	 
			        	 File dir = new File(fileOutDirectory);
			        	  String[] children=null;
			        	  if (dir.isDirectory()) {
			                    children = dir.list();
			                    
			                    for (int k=0; k<children.length; k++) {
			                
			                    System.out.println("Childrens         : "+children[k]);
			                      File file=new File(dir,children[k]);
			                     boolean p= file.delete();
			                     System.out.println("Boolean Delete value "+p);
			                    }
			                    dir.delete();
			                }
			         }
					status = "Completed";
				     long endtime = System.currentTimeMillis();
					 endTime = sdf.format(new Date());
					 totalTime = endtime-starttime;
					   System.out.println("\nTotal Time : "+totalTime);
					

			// "Completed" maps to 1 and "Failed" (case-insensitive) maps to 2.
			int fileStatus = status.equalsIgnoreCase("Failed") ? 2 : 1;
			if(exceptionString == null)
				exceptionString = "";
			
			// File.length() gives 0 when the file does not exist.
			File outFileForStats = new File(zipFilePath);
			String bkpProgEntryString= "UPDATE erp_ob_bkp_info SET BKP_STATUS=?,"+
															  "UPLOAD_ENDTIME=?,"+
															  "TOTAL_TIME_TAKEN=?,"+
                                                              "AHD_FILE_NAME=?,"+
                                                              "SIZE_IN_BYTES=?,"+
                                                              "AHD_FILE_PATH=?,REMARKS=?"+
			                                                  " WHERE SNO=?";

            logger.log(Level.INFO,"\nTotal Time : "+totalTime);
	        logger.log(Level.INFO,"Status : "+status);
	        logger.log(Level.INFO,"End Date Time : "+endTime);
			
            // Arguments follow the placeholder order; REMARKS becomes the message and status
            // joined by "::", for example "::Completed".
            executeStatement(con, bkpProgEntryString, fileStatus, endTime, totalTime, String.valueOf(fileName),
                    String.valueOf(outFileForStats.length()), String.valueOf(zipFilePath),
                    exceptionString+"::"+status, bkpProgressPrimaryKey);
            //end Code for updating erp_ob_bkp_info
         if("1".equalsIgnoreCase(isArchive))
         {
        	 File file=new File(fileOutDirectory);
		      // If the directory was already removed, this call recreates it empty, and the delete
		      // below removes it again.
		      deleteFilesInThisDirectory(file);
		      if(file.exists()){
		    	 file.delete(); 
		      }
         }
		   
			  // Keeps a comma-terminated list of progress keys across passes, for example
			  // "41,42,".
			  if(null!=outboundParams.get("list_ib_bkp_id"))
             {
                String listibBkpId =  outboundParams.get("list_ib_bkp_id");
                outboundParams.put("list_ib_bkp_id",listibBkpId+bkpProgressPrimaryKey+",");
             }
             else
                outboundParams.put("list_ib_bkp_id",bkpProgressPrimaryKey+",");
			 }
		      i++;
			}while(ahdIterator.hasNext());
	          }
		   catch(Exception e)
		   {
			   throw e;
		   }
		   finally
		   {
			   // Only a connection opened by this method is closed here; con belongs to the caller
			   // and is left open.
			   if(isGlobalConnection && outboundConnection!=null)
			   {
				    outboundConnection.close();
			    	outboundConnection=null;  
			   }
		   }

		}
		else
			throw new Exception("NO ENTRY IN AHD GENERATION CONFIG");
		}catch(Exception e){
			// Records the message for REMARKS, rolls back the method's own connection, and marks
			// the run "Failed" before rethrowing.
			exceptionString=e.getMessage();
			if(isGlobalConnection)
			    {
			         try 
			         {
			        	 outboundConnection.rollback();
						 outboundConnection.close();
					 }
			         catch (Exception e2) 
					{
						e2.printStackTrace();
					}
				}
			status = "Failed";
			e.printStackTrace();
			throw e;
		}
		finally
		{
			// Runs on success, failure and the early return alike, so the progress row gets a
			// final status whenever it was inserted.
			int fileStatus = status.equalsIgnoreCase("Failed") ? 2 : 1;
		// the zip path is still unset when the run stops before the file name is built
		File outFileForStats = new File(zipFilePath == null ? "" : zipFilePath);
		String bkpProgEntryString= "UPDATE erp_ob_bkp_info SET BKP_STATUS=?,"+
														  "UPLOAD_ENDTIME=?,"+
														  "TOTAL_TIME_TAKEN=?,"+
														  "AHD_FILE_NAME=?,"+
														  "SIZE_IN_BYTES=?,"+
														  "AHD_FILE_PATH=?,REMARKS=?"+
														  " WHERE SNO=?";

		logger.log(Level.INFO,"\nTotal Time : "+totalTime);
		logger.log(Level.INFO,"Status : "+status);
	    logger.log(Level.INFO,"End Date Time : "+endTime);
		
		if(bkpProgressPrimaryKey > 0)
		executeStatement(con, bkpProgEntryString, fileStatus, endTime, totalTime, String.valueOf(fileName),
				String.valueOf(outFileForStats.length()), String.valueOf(zipFilePath),
				exceptionString+"::"+status, bkpProgressPrimaryKey);
         if("1".equalsIgnoreCase(isArchive))
         {
        	 File file=new File(fileOutDirectory);
		      deleteFilesInThisDirectory(file);
		      if(file.exists()){
		    	 file.delete(); 
		      }
         }

		}
		
		// Reached only on normal completion, since exceptions are rethrown and the invalid-archive
		// path returns early.
		paramsMap.put("ArchivalFilesList", archivalFilesList);
		return zipFilePath;
	}
	
	/**
	 * Recursively deletes entries ending in .xml, .DBA or .dba. Because the filter is also applied
	 * to directories, only subdirectories with such names are entered. A path that does not exist
	 * is created instead.
	 */
	public static void deleteFilesInThisDirectory(File in){
        if(in.exists() ){
        	File[] children = in.listFiles(new FileListFilter("xml,DBA,dba"));
        	for(int i=0; i < children.length; i++){
        		if(children[i].isDirectory()){

        			deleteFilesInThisDirectory(children[i]);
        		}
        		else 
        			children[i].delete();	
        	}
        }
        else{
        	in.mkdirs();
        }
     }

	/**
	 * Accepts names that end with any extension from a comma-separated list.
	 */
	public static class FileListFilter implements FilenameFilter{

		private String extensions;
		
		public FileListFilter (String extensions) {
			this.extensions = extensions;
		}
		
		/**
		 * Matching is case-sensitive: with "xml,DBA,dba", "a.xml" and "b.DBA" pass but "c.XML"
		 * does not; a null list rejects every name.
		 */
		public boolean accept (File dir, String name) {
			boolean ret = false;
			if (extensions != null) {
				String[] x = extensions.split(",");
				for (int i = 0; i < x.length; i++) {
					ret = name.endsWith("." + x[i]);
					if (ret) break;
				}
			}
			return ret;
		}
	}
	
	/**
	 * Wraps a value in single quotes for SQL text: "abc" becomes "'abc'", while null or "" becomes
	 * the bare word null.
	 */
	public static String nullReplace(String str) {
		if(!"".equalsIgnoreCase(str) &&  str != null) 
			return "'"+str+"'";
		else
			return "null";
	}

	/**
	 * Turns empty strings into null so those columns are stored as SQL NULL instead of ''.
	 */
	private static String nullParam(String str) {
		return (str == null || "".equals(str)) ? null : str;
	}

	/**
	 * Binds every value as a string in array order and returns the first generated key, or 0 when
	 * none is returned; the statement and key set are closed even on failure.
	 */
	private static int insertAndGetKey(Connection con, String sql, String[] values) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
		try {
			for (int i = 0; i < values.length; i++)
				ps.setString(i + 1, values[i]);
			ps.executeUpdate();
			ResultSet keys = ps.getGeneratedKeys();
			try {
				return keys.next() ? keys.getInt(1) : 0;
			} finally {
				keys.close();
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * Binds each argument with setObject, so Java types such as int and long go to the driver as
	 * they are; the argument order must match the placeholders.
	 */
	private static void executeStatement(Connection con, String sql, Object... values) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		try {
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
	/**
	 * Each compressFile overload fills in defaults and passes on: no extensions means
	 * "xml,DBA,dba", and no parent directory means null, ending in SystemUtil.compressFile.
	 */
	public static void compressFile(String zipFileName, String sourceDirectory) throws Exception {
		compressFile(zipFileName, sourceDirectory, "xml,DBA,dba");
	}
	
	public static void compressFile(String zipFileName, String sourceDirectory, String fileExtensions, String parentDirName) throws Exception {
		SystemUtil.compressFile( zipFileName,  sourceDirectory,  fileExtensions,parentDirName);
	}
	
	public  static void compressFile(String zipFileName, String sourceDirectory, String fileExtensions) throws Exception {
		compressFile(zipFileName, sourceDirectory, fileExtensions,null);
		
	}
	
	
	/**
	 * Evaluates srcString as a WebMacro template, with each map entry available as a variable.
	 * Every key is cast to String, so a non-String key throws ClassCastException. A new WM engine
	 * is created on each call.
	 */
	public String getStringUsingMacro(String srcString , HashMap paramMap) throws Exception
	{
     WebMacro wm = new WM();
	  Context context = wm.getContext();
	  String resultstring = null;
	  Iterator iterObj = paramMap.keySet().iterator();
		while (iterObj.hasNext()) {
			String key = (String) iterObj.next();
			context.put(key, paramMap.get(key));
		}
	  Template t = new StringTemplate(wm.getBroker(), srcString);
	  t.parse();
      resultstring = (String) t.evaluate(context);
	return resultstring;
	}


	/**
	 * Runs one generation with empty maps and standalone connection mode, so it uses the first
	 * active template row and no outlet id; errors are printed and the connection is closed.
	 */
	public static void main(String[] args) {

		Connection con = null;
		try {
			SetupConfig.connection_standalone=true;
			HashMap paramsMap = new HashMap();
			HashMap outboundParams = new HashMap();
			con = DatabaseUtil.getConnection();
			
			CommArchiveXmlGenerator xml = new CommArchiveXmlGenerator();
			xml.aXMLGeneration(con, paramsMap, outboundParams,null);

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(con != null)
				try {
					con.close();
				} catch (Exception e) {
				}
		}
	}
	    
}
