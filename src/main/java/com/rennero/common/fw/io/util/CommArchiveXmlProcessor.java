/*
 * Imports a zipped inbound archive: it picks a template whose file-name pattern matches the
 * archive, records the upload in erp_ib_bkp_info, and unpacks the .xml, .csd and .prf entries to a
 * temporary directory. It then loads each configured master whose FILENAME_PATTERN equals an
 * extracted entry name, followed by an optional footer master. CommInboundUtil does the row
 * loading and CommArchiveXmlGenerator/CommOutboundUtil send acknowledgements. Instance fields
 * remarks and extractedFiles carry state from ahdExtraction and appendRemark into the rest of
 * importAhd. The result is written back to the backup row and, through updateOBAck, to
 * erp_ob_bkp_info.
 */
package com.rennero.common.fw.io.util;

import com.rennero.common.fw.comm.util.CmnlUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.FileLogUtil;
import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.raymedi.common.util.SystemUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CommArchiveXmlProcessor {

	/**
	 * A single public lock object shared by every instance of this class and by its callers.
	 */
	public static final Object jobExecuteSyncLock = new Object();

	private static final String fileSeparator = System.getProperty("file.separator");
	/**
	 * Accumulates "||"-separated status and exception text for the current instance. It starts
	 * null and nothing here resets it, so a reused instance keeps text from earlier runs.
	 */
	private String remarks = null;

	/**
	 * Maps each extracted entry name, without its extension, to "1". It also maps the key
	 * "_temp_extrection_directory" to the extraction folder. Entries persist across calls on the
	 * same instance because nothing here clears the map.
	 */
	private HashMap<String, String> extractedFiles = new HashMap<String, String>();
	/**
	 * Opens its own connection, delegates to the two-argument overload, and closes the connection
	 * in finally whether or not the lookup throws.
	 */
	public static String getTemplateId(String fileName ) throws Exception{
		Connection connection =null; 
		   			
		try{
			connection = DatabaseUtil.getConnection();
			 return getTemplateId(fileName, connection);
	    }
		catch (Exception ex) { 
			ex.printStackTrace();
			throw ex; 	
		}
		finally{
			if(connection!=null)connection.close();
		}
		
		
	}
	/**
	 * Scans every header row in ascending AHD_TEMPLATE_ID order and returns the first id whose
	 * AHD_FILE_PATTERN regex matches the file name. It returns "" when no pattern matches.
	 */
	public static String getTemplateId(String fileName,Connection connection)throws Exception{
		String templateId = "";
		ResultSet rs = null;
		try{
		 rs = DatabaseUtil.getResultSet(connection, "SELECT AHD_TEMPLATE_ID, AHD_FILE_PATTERN, PROCESS_CLASSNAME "
				+ " from erp_ib_ahd_hdr "
				+ " ORDER BY AHD_TEMPLATE_ID ");
		
		String csv_filename_pattern = "";
		while (rs.next()) {
			csv_filename_pattern = rs.getString("AHD_FILE_PATTERN");
                        System.out.println("csv_filename_pattern ======"+csv_filename_pattern+":csv_filename_pattern: "+fileName);
			// String.matches needs the whole name to match. For example, pattern "SALES_.*\.zip"
			// matches "SALES_7.zip" but not "X_SALES_7.zip".
			if (fileName.matches(csv_filename_pattern)) {	
					  System.out.println("csv_filename_pattern inside  ======"+csv_filename_pattern+":csv_filename_pattern: "+fileName);
					  return rs.getString("AHD_TEMPLATE_ID");
			}
		}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			DatabaseUtil.closeStatement(rs);
		}

		// Reached only when no row matched, so callers get the empty string rather than null.
		return templateId;
		}
	/**
	 * Passes a fresh empty parameterObject, which the main overload later fills with "metaData"
	 * and possibly "ahd_info".
	 */
	public void importAhd(String templateDirectory, String filePath, FileLogUtil fileLog, HashMap<String, String> paramValues) throws Exception{
		importAhd(templateDirectory, filePath, fileLog, paramValues, new HashMap<String, Object>());
	}

	/**
	 * Owns the connection it opens. A failure while closing it is printed but not thrown, so it
	 * cannot hide an exception from the import.
	 */
	public void importAhd(String templateDirectory, String filePath, FileLogUtil fileLog, HashMap<String, String> paramValues, HashMap<String, Object> parameterObject) throws Exception {
		Connection connection = null;
		try{
			connection=DatabaseUtil.getConnection();
			importAhd(templateDirectory, filePath, fileLog, paramValues, parameterObject,connection);
		}catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally{
			if(connection!=null){
				try{
					connection.close();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Runs one whole import on the caller's connection, and most changes are committed or rolled
	 * back here. paramValues is mutated heavily and shared with the inbound, generator and
	 * outbound helpers, which read keys such as FILE_OUT_DIRECTORY, UPLOAD_ID and TEMPLATEID. The
	 * finally block always tries to update the backup row with the final status and time taken.
	 */
	public void importAhd(String templateDirectory, String filePath, FileLogUtil fileLog, HashMap<String, String> paramValues, HashMap<String, Object> parameterObject,Connection connection) throws Exception {
				// With no log supplied, a FileLogUtil for InboundLog.html under SetupConfig.webDir
				// is created.
				if(fileLog==null){
					fileLog=new FileLogUtil("ArchiveXmlProcessor.class",SetupConfig.webDir,"InboundLog.html",false);
				}
				System.out.println("file name ============" + filePath);
				File fle = new File(filePath);
				String fileName=fle.getName();
				String v_ahdTemplateId = getTemplateId(fileName,connection);

				long startTime = 0;
				int loadingRefNo=0;
				String end_date_time = "";
				SimpleDateFormat dateCreation = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String status = "FAILURE";
				String v_ahdObId="0";
				String sequenceCheck = null;
				int databaseType=0;
				Connection targetconnection=null;
				String tempDB="";
				boolean isSeparateConnection =false;
				String ack_masterid="";
				HashMap metaDataaln = null;
				
				fileLog.log(Level.INFO, "Inside AHD Processor ");		
		try {
			String start_date_time = dateCreation.format(new Date());
			fileLog.log(Level.INFO, "Start time " + " Date Time : " + start_date_time);
			startTime = System.currentTimeMillis(); 
			
			File file = new File(filePath);
			String file_name = file.getName();
			long file_size = file.length();
			// The template id is concatenated into the SQL as a number. A missing row aborts the
			// import through the catch block, so the run is recorded as Failed.
			ResultSet resultAhd=DatabaseUtil.getResultSet(connection,"SELECT AHD_TEMPLATE_ID, AHD_FILE_PATTERN, PROCESS_CLASSNAME,ifnull(ACK_MASTER_ID,0) ACK_MASTER_ID,ifnull(AHD_MASTER_ID,0) AHD_MASTER_ID,AHD_FILE_TYPE,IS_GLOBAL_CONNECTION,CONNECTION_INFO_FILENAME,FOOTER_MASTER_ID,ifnull(ACK_TEMPLATE_ID,0) as ACK_TEMPLATE_ID "
                        +"  from erp_ib_ahd_hdr where  AHD_TEMPLATE_ID="+v_ahdTemplateId);
				if(!resultAhd.next()){
					throw new Exception("NO ENTRY IN AHD GENERATION CONFIG");
				}
				String v_ahdFileType = resultAhd.getString("AHD_FILE_TYPE");
				String v_connInfoFileName = resultAhd.getString("CONNECTION_INFO_FILENAME");
				String  v_ahdMasterId=resultAhd.getString("AHD_MASTER_ID");
				String v_is_Global = resultAhd.getString("IS_GLOBAL_CONNECTION");
				String v_footerMasterId=resultAhd.getString("FOOTER_MASTER_ID");
				String v_ackTemplateId=resultAhd.getString("ACK_TEMPLATE_ID");
				ack_masterid = resultAhd.getString("ACK_MASTER_ID");
				resultAhd.close();
				// A target connection is chosen only when IS_GLOBAL_CONNECTION is "1". "default"
				// reuses the caller's connection. A name ending in ".ini" is resolved under
				// SetupConfig.devHelpDir, "dynamic" takes the name from paramValues CONN_INFO, and
				// any other value is passed to ConnectionUtil directly. Otherwise targetconnection
				// stays null, databaseType stays 0 and tempDB stays "".
				if("1".equalsIgnoreCase(v_is_Global)){
				if("default".equalsIgnoreCase(v_connInfoFileName)){
				targetconnection=connection;
				isSeparateConnection=false;
				databaseType=ConnectionUtil.databaseType;
				tempDB=ConnectionUtil.tempDB;

				}else{
				if(v_connInfoFileName.endsWith(".ini")){
					String fullFilePath=SetupConfig.devHelpDir+File.separator+v_connInfoFileName;
					targetconnection=ConnectionUtil.getOutboundConnection(fullFilePath);
				}
				else if("dynamic".equals(v_connInfoFileName.toLowerCase())){
					targetconnection=ConnectionUtil.getConnection(paramValues.get("CONN_INFO"));
				}
				else{
					targetconnection=ConnectionUtil.getConnection(v_connInfoFileName);
				}

			    // A separate target runs as its own transaction, which is committed, rolled back
			    // and closed here because isSeparateConnection is true.
			    targetconnection.setAutoCommit(false);
				isSeparateConnection=true;
				}
				}

				fileLog.log(Level.INFO, "AHD File Name : "+ filePath);
				paramValues.put("FILE_OUTPUT_TYPE", v_ahdFileType);
				paramValues.put("IS_ARCHIVAL", "YES");
				paramValues.put("tempDB", tempDB);
				paramValues.put("databaseType", databaseType+"");
				paramValues.put("ahdTemplateId", v_ahdTemplateId);
				System.out.println("in archive xml is global="+v_is_Global);
				paramValues.put("IS_GLOBAL_CONNECTION", v_is_Global);
				System.out.println("in archive xml processor paramvalues.get(IS_GLOBAL_CONNECTION) ="+paramValues.get("IS_GLOBAL_CONNECTION"));

				fileLog.log(Level.INFO, paramValues.get("FILE_NAME"));

				// A caller-supplied backup type is kept. Otherwise "complete" is used until
				// metadata from the archive overrides it.
				if(paramValues.get("md_bkpType")==null){
                    paramValues.put("md_bkpType", "complete");
                }
				int v_bkpStatus=3;//started
			
				// Records the upload with status 3 before anything is extracted, so a failed run
				// still leaves a row to update. UPLOAD_ENDTIME is still "", which nullReplace
				// turns into SQL null.
				String query="INSERT INTO erp_ib_bkp_info  "
						+ "(OUTLET_ID, "//start 1
						+"AHD_FILE_NAME,"//2
						+"AHD_FILE_PATH,"//3
						+"SIZE_IN_BYTES,"//4
						+"UPLOAD_STARTTIME,"//5
						+"UPLOAD_ENDTIME,"//6
						+"TOTAL_TIME_TAKEN,"//7
						+"BKP_STATUS,"
						+"AHD_TEMPLATE_ID,"
						+"AHD_OB_ID"
						+")"
						+ "  VALUES"						
						+"("+1+","//1
						+"'"+ConnectionUtil.getEscapeString(file_name)+"',"
						+"'"+ConnectionUtil.getEscapeString(filePath)+"',"
						+file_size+","
						+nullReplace(start_date_time)+","
						+nullReplace(end_date_time)+","
						+0+","
						+v_bkpStatus+","
						+v_ahdTemplateId+","
						+v_ahdObId
						+") ";

				// The returned number is used afterwards as this row's SNO, as the extraction
				// folder suffix and as AHD_TRAN_ID/UPLOAD_ID.
				loadingRefNo=	DatabaseUtil.executeQueryAuto(connection,query);

				// The extraction directory is named with loadingRefNo, so concurrent uploads with
				// different row numbers unpack to separate folders.
				String extractLocation = ahdExtraction(filePath,templateDirectory,loadingRefNo);
		       paramValues.put("FILE_OUT_DIRECTORY", extractLocation);
		       paramValues.put("bkpDirectory", extractLocation);
				fileLog.log(Level.INFO, "sno ib_bkp info refno : " + loadingRefNo);
				paramValues.put("AHD_TRAN_ID", Integer.toString(loadingRefNo));
				paramValues.put("UPLOAD_ID", Integer.toString(loadingRefNo));
			
				CommInboundUtil comnInboundUtil=new CommInboundUtil();
			
				// A non-"0" AHD_MASTER_ID means the archive carries a header master. It is loaded
				// first on the caller's connection so its metadata (outlet, OB ids, backup type,
				// tran year) is available for the rest of the import.
				if(!"0".equalsIgnoreCase(v_ahdMasterId)){
					comnInboundUtil.insertRecord(connection,connection,v_ahdMasterId,paramValues,parameterObject,null);
					
					// metaData is read from parameterObject right after insertRecord and
					// dereferenced without a null check.
					metaDataaln=(HashMap) parameterObject.get("metaData");
					fileLog.log(Level.INFO, "Current Tran Year : "+(String)metaDataaln.get("TRAN_YEAR"));
					
					String v_outletId =(String)metaDataaln.get("RETAIL_OUTLET_ID");
					v_ahdObId =(String)metaDataaln.get("AHD_OB_ID");
					paramValues.put("AHD_OB_ID",v_ahdObId );
					String v_fromOBId =(String)metaDataaln.get("FROM_OB_ID");
					String bkp_type =(String)metaDataaln.get("BKP_TYPE");
					
					metaDataaln.put("BASE_PRODUCT",ConnectionUtil.baseProduct);
					// A BKP_TYPE from the archive overrides the default or caller-supplied
					// md_bkpType.
					if(bkp_type!=null)paramValues.put("md_bkpType", bkp_type);
					((HashMap) paramValues).put("TRAN_YEAR",metaDataaln.get("TRAN_YEAR"));
					HashMap ahd_info =new HashMap ();
			ahd_info.put("retail_outlet_id", v_outletId);
			ahd_info.put("bkp_type", paramValues.get("md_bkpType"));
			paramValues.put("retail_outlet_id", v_outletId);
			
			// RECV_REF_ID defaults to "0" so the update below always writes a value.
			String recv_ref_id = (String)parameterObject.get("RECV_REF_ID");
			if(recv_ref_id==null)recv_ref_id="0";
					// The sequence is checked only when the archive supplies FROM_OB_ID. Its
					// result is acted on further down, after the backup row has been updated with
					// the outlet and ids.
					if(v_fromOBId!=null){
					sequenceCheck = sequenceCheck(connection, fileLog, v_outletId, v_fromOBId, bkp_type, v_ahdTemplateId);
					}else{
						System.out.print("FROM_OB_ID is null so we skip sequence check");
				   }
					// Fills in the outlet, type, OB id and receive reference on the row inserted
					// above, matched by SNO = loadingRefNo.
					query="update erp_ib_bkp_info set  OUTLET_ID="+v_outletId
					+",BKP_TYPE='"+ConnectionUtil.getEscapeString(bkp_type)+"'"
					+", AHD_OB_ID='"+ConnectionUtil.getEscapeString(v_ahdObId)+"'"//update ahd ob id
					+",RECV_REF_ID='"+ConnectionUtil.getEscapeString(recv_ref_id)+"'"//update ref_id
					+" where  SNO="+loadingRefNo; 
					
					DatabaseUtil.executeQuery(connection,query);
					parameterObject.put("ahd_info", ahd_info);
				}else{
					// Without a header master, an existing metaData map is reused or an empty one
					// is created, so the puts that follow never hit null.
					metaDataaln=(HashMap) parameterObject.get("metaData");
					if(metaDataaln==null ){
						metaDataaln=new HashMap ();
						parameterObject.put("metaData", metaDataaln);
					}
				}
				paramValues.put("FILE_OUT_DIRECTORY", extractLocation);
			       paramValues.put("bkpDirectory", extractLocation);
			       // Copies the extraction folder and upload number into metaData, so the master
			       // loads below can see them as well as paramValues.
			       metaDataaln.put("bkp_directory", extractLocation);
					fileLog.log(Level.INFO, "sno ib_bkp info refno : " + loadingRefNo);
					System.out.println("sno ib_bkp info refno : " + loadingRefNo);
					paramValues.put("AHD_TRAN_ID", Integer.toString(loadingRefNo));
					paramValues.put("UPLOAD_ID", Integer.toString(loadingRefNo));
					metaDataaln.put("AHD_TRAN_ID", Integer.toString(loadingRefNo));
				
					for(String k:(Set<String>)metaDataaln.keySet()){
						System.out.println("===key =="+k+"== value ==="+(String)metaDataaln.get(k));
					}
					
					// From here the master and footer loads on this connection share one
					// transaction, which is committed after the footer or rolled back in the catch
					// block.
					connection.setAutoCommit(false);
					query="SELECT a.MASTER_ID,b.FILENAME_PATTERN  from erp_ib_ahd_dtl a"
							+ " inner join erp_inbound_master b  on(a.MASTER_ID=b.MASTER_ID)"
							+ "  where a.STATUS=1 and "
							+ "a.AHD_TEMPLATE_ID="+v_ahdTemplateId
							+" order by a.order_by";
					
					// A non-null sequence message aborts before any detail master is loaded. The
					// catch block then records the remark and marks the upload Failed.
					if(sequenceCheck!=null){
						 appendRemark("||sequenceCheck::"+sequenceCheck);
						 fileLog.log(Level.INFO, "Back Up Failed ------------------------------------> " + sequenceCheck);
						 status = "Failed" ;

							throw new Exception(sequenceCheck);
					}
					ResultSet rs = DatabaseUtil.getResultSet(connection,query);
					ArrayList<String> masterList= new ArrayList<String>();
					while (rs.next()) {
						// A detail master is kept only if its FILENAME_PATTERN exactly equals an
						// extracted key. For example, entry "SALES.xml" gives key "SALES", so only
						// a pattern of "SALES" selects that master. Order follows order_by.
						if ("1".equalsIgnoreCase(extractedFiles.get(rs.getString("FILENAME_PATTERN")))) masterList.add(rs.getString("MASTER_ID"));
					}
					
					// Masters are loaded one at a time in list order. Reads use the caller's
					// connection and writes go to targetconnection.
					for(int i=0;i<masterList.size();i++){
						String masterId=masterList.get(i);
						long startLoadTiming = System.currentTimeMillis();
						fileLog.log(Level.INFO, "processing master id==========="+masterId);
						comnInboundUtil.insertRecord(connection,targetconnection,masterId,paramValues,parameterObject,metaDataaln,fileLog);
						fileLog.log(Level.INFO, "master id==========="+masterId+" ========completed: time taken :"+(System.currentTimeMillis()-startLoadTiming));
						
					}
					
					// footer master is processed last
					if(!"0".equals(v_footerMasterId)){
						long startLoadTiming = System.currentTimeMillis();
						fileLog.log(Level.INFO, "processing footerMasterId master id==========="+v_footerMasterId);
						boolean recourceExistinInbound,recourceExistinOutbound;
						// The footer runs after every detail master. If its id is an inbound
						// master on the target connection it is loaded like the others. Otherwise,
						// if it is listed in erp_ib_post_migration, it runs as a "post" migration,
						// and if it is in neither table nothing is done.
						if(recourceExistinInbound=DatabaseUtil.isRecordExists(targetconnection,"select * from erp_inbound_master where master_id='"+v_footerMasterId+"'")){
							comnInboundUtil.insertRecord(connection,targetconnection,v_footerMasterId,paramValues,parameterObject,metaDataaln,fileLog);
						}else{
							if(recourceExistinOutbound=DatabaseUtil.isRecordExists(targetconnection,"select * from erp_ib_post_migration where master_id='"+v_footerMasterId+"'")){
								CommInboundUtil.executeMigration(connection,targetconnection,paramValues,v_footerMasterId,tempDB,metaDataaln,parameterObject,"post",fileLog);
													
							}
						}
						
						fileLog.log(Level.INFO, "master id==========="+v_footerMasterId+" ========completed: time taken :"+(System.currentTimeMillis()-startLoadTiming));
					}
					status = "Completed" ;
					// The caller's connection is committed first. The separate target is committed
					// only if it is still in manual-commit mode.
					connection.commit();
					if(isSeparateConnection){
						if(!targetconnection.getAutoCommit())targetconnection.commit();
					}
	
					// The acknowledgement archive is generated after the commit, with autocommit
					// back on. OUTBOUND_DIR is used as both output directories. An exception here
					// still marks the run Failed, although the loads are already committed.
					if(!"0".equalsIgnoreCase(v_ackTemplateId)){
						HashMap outconfparam = new HashMap();
						 connection.setAutoCommit(true);
						 
						 String outboundPath = CmnlUtil.directoryInfo.get("OUTBOUND_DIR");
						 if (outboundPath == null) {
								System.out.println(" property not defined");
							}
						
						 outconfparam.put("OUTBOUND_DIRECTORY", outboundPath);
						 outconfparam.put("FILE_OUT_DIRECTORY",outboundPath);
						 paramValues.put("TEMPLATEID", v_ackTemplateId);

							CommArchiveXmlGenerator archiveGenerator=new CommArchiveXmlGenerator();
							archiveGenerator.aXMLGeneration(connection, paramValues, outconfparam, fileLog);
					}
			
		}catch (Exception e) {
			// Any failure marks the run Failed, adds its message to remarks, rolls back whatever
			// is uncommitted and rethrows. Rollback errors are only printed, so the original
			// exception is the one that propagates.
			status = "Failed" ;
			appendRemark("||Exception:"+e.getMessage());
			e.printStackTrace();
			try{
				if(!connection.getAutoCommit())connection.rollback();
				if(isSeparateConnection){
				targetconnection.rollback();
				}
			}
			catch (Exception e1) {
				e1.printStackTrace();
			}
			throw e;
		}
		finally{
			// The target connection is closed only when this method opened it, never when it is
			// the caller's connection.
			if(isSeparateConnection){
				try{
				targetconnection.close();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		
			
			// Backup status 5 is written only when status is "Failed". Any other value, including
			// "Completed", writes 4.
			int v_bkpStat = 5;//failed
			if(status.equalsIgnoreCase("Failed")){
				v_bkpStat = 5;//failed
			}else{
				v_bkpStat = 4;//success
			}
				
			long endTime = System.currentTimeMillis() ;
			
			end_date_time = dateCreation.format(new Date());
			long total_time = endTime - startTime;
			fileLog.log(Level.INFO, "Total Time : " + total_time);
			fileLog.log(Level.INFO, "Status : " + status);
			fileLog.log(Level.INFO, "End Date Time : " + end_date_time);
			appendRemark("||status ::"+status);
			// paramValues receives the raw remark text, while the escaped copy goes into the SQL
			// below and into updateOBAck.
			paramValues.put("ahdRemark",remarks);
			remarks=ConnectionUtil.getEscapeString(remarks);
			// Completes the row inserted at the start with its status, end time, elapsed
			// milliseconds and accumulated remarks.
			String bkpQuery="UPDATE erp_ib_bkp_info SET BKP_STATUS="+v_bkpStat+""
					+",UPLOAD_ENDTIME="+nullReplace(end_date_time)+""
					+",TOTAL_TIME_TAKEN="+total_time
					+",REMARKS='"+remarks+"' WHERE SNO="+loadingRefNo;

			// status holds the AHD status, remarks hold all the exceptions

			try{	
				System.out.println("param : ,"+paramValues);
				System.out.println("paramObject : ,"+parameterObject);
				System.out.println("metaData-params : ,"+metaDataaln);
				// An exception thrown in this try replaces any exception already propagating from
				// the catch block, and it also skips the temporary folder cleanup below.
				DatabaseUtil.executeQuery(connection,bkpQuery);
				connection.commit();
				connection.setAutoCommit(true);
				
				// send acknowledgement
				if(!"0".equalsIgnoreCase(ack_masterid)){
					
				// With a non-"0" ACK_MASTER_ID, outbound parameters are built from paramValues and
				// metaData, and the acknowledgement is sent on the caller's connection.
				CommOutboundUtil coutbound=	new CommOutboundUtil();
				HashMap aHDtoOB=new HashMap();
				coutbound.setParamForOutbound(connection,paramValues,metaDataaln,aHDtoOB);
				
				System.out.println("=========== values carried out for outbound from inbound\n"+paramValues);
				
				coutbound.sendOutbound(connection, null , ack_masterid,paramValues, parameterObject,aHDtoOB);
					
				}
				// Copies the final status and remarks to the erp_ob_bkp_info row numbered by
				// v_ahdObId, which stays "0" unless the header master supplied AHD_OB_ID.
				updateOBAck(connection, v_ahdObId, v_bkpStat, remarks);
				if(!connection.getAutoCommit())connection.commit();
			}catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			// The folder comes from extractedFiles, which ahdExtraction set for this run. Its
			// files are removed first, then the folder itself.
			String extractLocation=extractedFiles.get("_temp_extrection_directory");
			File tempFile = new File(extractLocation);
			CommArchiveXmlGenerator.deleteFilesInThisDirectory(tempFile);
			if(tempFile.exists()){
				tempFile.delete();
			}
			
		}   
		
}

	/**
	 * Treats null remarks and a null appender as "", so the first call starts the text instead of
	 * producing "null".
	 */
	private void appendRemark(String appender){
		if(remarks==null)remarks="";
		if(appender==null)appender="";
		
		this.remarks+=appender;
	}

	/**
	 * Swallows any error after printing it, so a failed acknowledgement update never aborts the
	 * caller. IB_REMARKS is written only when remark is non-null.
	 */
	public static void updateOBAck(Connection connection,String obId,int bkpStatus,String remark) {
		try {
				if(remark!=null){
					DatabaseUtil.executeQuery(connection,"update erp_ob_bkp_info set BKP_STATUS="+bkpStatus+",IB_REMARKS='"+remark+"' where sno="+obId);
				}else{
					DatabaseUtil.executeQuery(connection,"update erp_ob_bkp_info set BKP_STATUS="+bkpStatus+" where sno="+obId);
				}
				
			}catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	
	
	/**
	 * Builds one DROP statement per object in the given schema by querying the catalog that
	 * matches ConnectionUtil.databaseType. It then runs them all as a batch through DatabaseUtil.
	 */
	public static void deleteDump(String configSchema,Connection connection)throws Exception {
	    	String query=null;
	    	// Type 0 turns each table "t1" of schema "cfg" into "DROP TABLE IF EXISTS cfg.t1 ;".
	    	// Type 1 yields, for example, "drop TABLE cfg.T1" and covers indexes too, skipping
	    	// names containing BIN$. Type 4 lists tables from syscat.tables. Any other type leaves
	    	// query null.
	    	if(ConnectionUtil.databaseType==0){
	    		query=" select concat('DROP TABLE IF EXISTS "+configSchema+".', table_name , ' ;') as dq from information_schema.tables where table_schema='"+configSchema+"'";
	    	}
	    	else if(ConnectionUtil.databaseType==1){
	    		query=" select concat('drop ',concat(object_type, concat(' "+configSchema+".',object_name))) as dq "
					+" from dba_objects where upper(owner)='"+configSchema.toUpperCase()+"'"
					+"  and UPPER(object_type) in('INDEX','TABLE') and UPPER(object_name) not like '%BIN$%' ";
	    	}else if(ConnectionUtil.databaseType==4){
	    		query="select CONCAT('drop table "+configSchema+".',tabname) as dq from syscat.tables where tabschema='"+configSchema+"'";
	    	}

	    	ResultSet rsSchema=null;
	    	try{
	    		rsSchema=DatabaseUtil.getResultSet(connection,query);
	    		
	    		
	    		// All statements are read and the result set is closed before any drop runs, so no
	    		// cursor is left open on the catalog being changed.
	    		ArrayList<String> schemaTqabArr=new ArrayList<String>();
	    		while (rsSchema.next()) {
	    			schemaTqabArr.add(rsSchema.getString("dq"));
	    		}
	    		rsSchema.close();
	    		rsSchema=null;
	    		DatabaseUtil.executeQuery(connection,schemaTqabArr);
	    	}
	    	catch (Exception e) {
	    		throw e;
			}finally{
	    		if(rsSchema!=null)rsSchema.close();
	    	}
	    }
	

	/**
	 * Uses refNo 0, so the folder is always ahdtempProcess_0 under tempPath.
	 */
	public String ahdExtraction(String sourceZip,String tempPath) throws Exception
	{
		return ahdExtraction(sourceZip, tempPath, 0);
	}
	/**
	 * Unpacks only .xml, .csd and .prf entries, in either all-lower or all-upper case, into one
	 * folder per refNo and returns that folder's path. It records each entry's extension-less name
	 * in extractedFiles for the master selection in importAhd.
	 */
	public String ahdExtraction(String sourceZip,String tempPath,int refNo) throws Exception	{
		// For example, tempPath "/tmp/t" and refNo 12 give "/tmp/t/ahdtempProcess_12/" with a "/"
		// separator.
		String target = tempPath+fileSeparator+"ahdtempProcess_"+refNo+fileSeparator;
		File f1=new File(target);
		// The folder is passed to SystemUtil for clean-up before mkdirs, so it exists afterwards
		// whether or not it existed before.
		SystemUtil.deleteRecursizeXmlFilesInThisDirectory(f1);
		f1.mkdirs();
		extractedFiles.put("_temp_extrection_directory", target);
		BufferedInputStream sourceZipFileStreama = new BufferedInputStream(new FileInputStream(sourceZip));
		ZipInputStream sourceZipFileStream = new ZipInputStream(sourceZipFileStreama);
		try	{
			ZipEntry zipEntry = null;
			while ((zipEntry = sourceZipFileStream.getNextEntry()) != null)	{
				String zipEntryName = zipEntry.getName();
				System.out.println(" ******* File Name ******************CSDXML***** : " + zipEntryName);
				if (!"".equalsIgnoreCase(zipEntryName))	{
					// Any entry whose name contains "~FILE_INFO_" is written as FILE_INFO.xml and
					// registered under the key "FILE_INFO". When several entries match, the last
					// one overwrites the file.
					if(zipEntryName.contains("~FILE_INFO_")){
						zipEntryName="FILE_INFO"+".xml";
					}
					String path = f1.getAbsolutePath().toString() + fileSeparator + zipEntryName;
					// Entries with any other extension, including directory entries, are neither
					// written nor registered. getNextEntry moves past their data.
					if(path.endsWith(".csd") || path.endsWith(".CSD")|| path.endsWith(".xml") || path.endsWith(".XML") || path.endsWith(".prf") || path.endsWith(".PRF")){
						// replace removes every occurrence of the extension text, not only a
						// trailing one.
						String key = zipEntryName.replace(".xml","").replace(".XML","");
						key = key.replace(".csd","").replace(".CSD","");
						key = key.replace(".prf","").replace(".PRF","");
						// The resolved path must stay inside the extraction folder. For example,
						// "../x.xml" fails this test, and the whole extraction stops before
						// anything is registered for that entry.
						if(!new File(path).getCanonicalPath().startsWith(f1.getCanonicalPath()+fileSeparator)){
							throw new Exception("Invalid archive entry: "+zipEntryName);
						}
						extractedFiles.put(key, "1");
						// The loop copies the current entry's data until read returns -1 at that
						// entry's end, in 1024-byte chunks.
						FileOutputStream targetStream = new FileOutputStream(path);
						byte[] buffer = new byte[1024];
						int len=0;
						while ((len = sourceZipFileStream.read(buffer)) != -1)	{
							targetStream.write(buffer, 0, len);
						}
						targetStream.close();
						
					}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}    	
	    	  finally	{
			sourceZipFileStream.close();
		}
		return target ;
	}
	
	/**
	 * Compares the incoming FROM_OB_ID with the AHD_OB_ID on the latest successful (status 4)
	 * upload for this outlet and template. It returns "Sequence Mismatch" or null.
	 */
	public static String sequenceCheck(Connection connection, FileLogUtil fileLog,String v_retailOutletId,String file_uploadId,String bacType,String v_templateId) { 
		ResultSet rs = null;
		String query = "SELECT AHD_OB_ID as  AVAILABLE_OB_ID FROM erp_ib_bkp_info WHERE SNO= "
					 + "(SELECT MAX(SNO) FROM erp_ib_bkp_info WHERE OUTLET_ID="+v_retailOutletId
					+" AND BKP_STATUS=4 and AHD_TEMPLATE_ID="+v_templateId+" ) ";
		
		long lastUploadId = 0;
		// Parsed outside the try, so a non-numeric id throws to the caller instead of being
		// swallowed.
		long loading_upload_id = Long.parseLong( file_uploadId ) ;
		String seqCheckMsg = null;
		try{
			rs = DatabaseUtil.getResultSet(connection,query);

			// With no earlier successful upload, lastUploadId stays 0, so any positive incoming id
			// is reported as a mismatch.
			if(rs.next()) {
                lastUploadId = Long.parseLong(rs.getString("AVAILABLE_OB_ID")) ;
            }

					fileLog.log(Level.INFO, "  loading_upload_id : " + loading_upload_id) ;
					fileLog.log(Level.INFO, "  last upload id : " + lastUploadId) ;
					fileLog.log(Level.INFO, "  : BKP Type : " + bacType) ;

				// For example, last 7 and incoming 7 or lower return null, while last 7 and
				// incoming 8 return "Sequence Mismatch". Database errors are printed and also
				// return null.
				if (lastUploadId >= loading_upload_id  ) {
					
				}
				else if (loading_upload_id > lastUploadId ) {
					fileLog.log(Level.INFO, "|*|*|*|*|*|*|*|*|  Sequence Mismatch : Previous Upload ID : " + lastUploadId + " : Current Id : " + loading_upload_id);
					seqCheckMsg = "Sequence Mismatch" ;
				}
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			try{
				if(rs != null){
					rs.close() ;
				}
			} catch(Exception ex) {
				ex.printStackTrace() ;
			}
		}
		return seqCheckMsg ;
	}
	
	/**
	 * Turns "" into the unquoted SQL literal null and wraps anything else in single quotes. A null
	 * argument yields the quoted text 'null'.
	 */
	public static String nullReplace(String date) {
		if("".equalsIgnoreCase(date)){
			return "null";
		}else{
			return "'"+date+"'";
		}
	}
	public static void main(String[] args) {
		
	

	}
	
}
