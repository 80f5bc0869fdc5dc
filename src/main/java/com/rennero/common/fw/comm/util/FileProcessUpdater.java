/*
 * Imports pending inbound files listed in comm_recv_trans and records each outcome back on the
 * row. initFileUpload selects rows in status P for this process group, hands each file to
 * processPendingFile, and sets the row to C on success or F with the error text on failure.
 * processPendingFile reads a transaction mapping for the file, then either inserts it through
 * CommInboundUtil or reflectively calls a configured handler, and archives the file. The static
 * importSyncLock is shared by all instances, so a run that finds it held returns at once.
 * getOutletID looks up ftp_settings by the first "~" token of a postfix.
 */
package com.rennero.common.fw.comm.util;

import com.rennero.common.fw.io.util.CommInboundUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.MsgInboundInterface;
import com.rennero.raymedi.common.util.SystemUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileProcessUpdater { 
	public static final String nl =  System.getProperty( "line.separator" ) ;
	public static String file_separator = System.getProperty("file.separator");

	/**
	 * Logger shared by all instances of this class.
	 */
	private static Logger logger=Logger.getLogger("FileProcessUpdater.class");
	/**
	 * Static, so one lock covers imports from every instance; initFileUpload holds it for a whole
	 * run.
	 */
	public static ReentrantLock importSyncLock=new ReentrantLock();

	@SuppressWarnings("unchecked")
	public void initFileUpload()throws Exception{
		Connection connection=null;
		ResultSet res=null;
		String query="";
		String recvId="0";
		String transId="";
		String recvPath="";
		String contactId="";

		// Skips the run while any thread holds the lock.
		if(isImportInProgress())
			return;

		try{
			importSyncLock.lock();
			connection=DatabaseUtil.getConnection();
			// Pending inbound rows for this process group, leaving out transaction 110001.
			query="SELECT a.CRT_RECV_ID,a.CRT_CONTACT_ID, a.CRT_COMPANY_CODE,a.CRT_RDATE,a.CRT_FILENAME,a.CTM_TRANS_ID FROM comm_recv_trans a " +
					" inner join comm_trans_master b on(a.CTM_TRANS_ID=b.CTM_TRANS_ID) WHERE a.CRT_STATUS='P' AND a.CTM_TRANS_ID!=110001" +
					" and b.CTM_TRANS_FLOW="+CmnlUtil.INBOUND_TRANS+" and b.CPGM_PROCESS_GROUP_ID="+ConnectionUtil.proccesGroupID; 
			res = DatabaseUtil.getResultSet(connection,query);

			while(res.next()){
				// Per-row try, so one failing file is marked F and the loop moves on to the next
				// row.
				try{
					recvPath=res.getString("CRT_FILENAME");
					recvId = res.getString("CRT_RECV_ID");
					transId = res.getString("CTM_TRANS_ID"); 
					contactId = res.getString("CRT_CONTACT_ID"); 
					String companyCode = res.getString("CRT_COMPANY_CODE"); 
					// Rows with a blank filename or id are not processed or updated and stay in
					// status P.
					if(recvPath != null && recvPath.trim().length() > 0 && recvId != null && recvId.trim().length() > 0){
						processPendingFile(recvPath, transId, recvId, contactId, companyCode);
						query="UPDATE comm_recv_trans SET CRT_STATUS='C',CRT_REMARK='Completed',CRT_TRAN_COMP_TIME=now() WHERE CRT_RECV_ID="+recvId;
						DatabaseUtil.executeQuery(query);
					}
				}catch(Exception e){
					String reason=ConnectionUtil.getEscapeString(e.getMessage());
					// Remarks are capped to fit the column: a 600-character message keeps its
					// first 499 characters.
					reason=reason.length()<500?reason:reason.substring(0,499);
					query="UPDATE comm_recv_trans SET CRT_STATUS='F',CRT_REMARK='"+reason+"',CRT_TRAN_COMP_TIME=now() WHERE CRT_RECV_ID="+recvId;
					DatabaseUtil.executeQuery(query);
					e.printStackTrace();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			DatabaseUtil.closeStatement(res);			
			DatabaseUtil.closeConnection(connection);
			// Unlocked in finally so a failed run does not block later imports.
			importSyncLock.unlock();
		}
	}

	@SuppressWarnings("rawtypes")
	public void processPendingFile(String filePath,String transactionId,String newRecvId,String contactId,String companyCode)throws Exception{
		File fl=new File(filePath);
		String fileName=fl.getName();
		Connection connection=DatabaseUtil.getConnection();
		String path=fl.getParent();
		HashMap messageMasterMapping=new HashMap();
		try{
			logger.log(Level.INFO,"Processing pending file");
			logger.log(Level.INFO,"Filename : "+filePath);
			logger.log(Level.INFO,"TransactionId : "+transactionId);
			messageMasterMapping=new HashMap();
			// This local named CmnlUtil shadows the class for the rest of this try block, so later
			// accesses such as directoryInfo go through this instance.
			CmnlUtil CmnlUtil=new CmnlUtil();
			// Fills messageMasterMapping with the keys read below.
			CmnlUtil.getInboundTransactionMap(connection, filePath,messageMasterMapping);
			logger.log(Level.INFO,"Transaction Check :"+messageMasterMapping);
			String isXmlFw=(String)messageMasterMapping.get("IS_XML_FW");
			String messageM=(String)messageMasterMapping.get("MASTER_ID");			
			String param=(String)messageMasterMapping.get("PARAM");
			String className=(String)messageMasterMapping.get("CLASS_NAME");
			String methodName=(String)messageMasterMapping.get("METHOD_NAME");
			String transType=(String)messageMasterMapping.get("TRANS_TYPE");							

			// XML path needs IS_XML_FW of "1" and a MASTER_ID that is not null, empty or the text
			// "null".
			if("1".equalsIgnoreCase(isXmlFw) && !"".equalsIgnoreCase(messageM) && messageM != null && !"null".equalsIgnoreCase(messageM)){
				CommInboundUtil commInbound=new CommInboundUtil();
				HashMap callingArgs=new HashMap();
				HashMap parameterObject=new HashMap();
				HashMap metaData=new HashMap();
				callingArgs.put("IS_ARCHIVAL", "NO");
				callingArgs.put("FILE_NAME", fileName);
				callingArgs.put("bkpDirectory",path);
				callingArgs.put("md_bkpType", "period");
				// A blank id becomes "0"; a null id is passed on unchanged.
				newRecvId=(newRecvId!=null && newRecvId.trim().length()==0?"0":newRecvId);
				callingArgs.put("RECV_REF_ID", newRecvId);
				commInbound. insertRecord(connection, connection, messageM, callingArgs, parameterObject, metaData);
			}else{
				Class[] paramArgs=new Class[0] ;
				Object[] params=new Object[0];
				// Comma-separated values become String arguments: "A,B" gives a method lookup for
				// (String, String) called with "A" and "B"; with no param the method is looked up
				// with no arguments.
				if(param!=null && !"".equalsIgnoreCase(param) && !"null".equalsIgnoreCase(param) ){
					if(param.contains(",")){
						String str[]=param.split(",");
						paramArgs=new Class[str.length];
						params=new Object[str.length];
						for(int i=0;i<str.length;i++){
							paramArgs[i]=String.class;
							params[i]=new String(str[i]);
						}						
					}else{
						paramArgs=new Class[1] ;
						params=new Object[1];
						paramArgs[0]=String.class;
						params[0]=new String(param);
					}							
				}					

				Class classObj=Class.forName(className);
				Object  instance=null;
				instance =  classObj.newInstance();
				Method method= classObj.getDeclaredMethod(methodName, paramArgs) ;				
				// The handler must implement MsgInboundInterface, otherwise the row is marked F
				// with this message.
				if(!(instance instanceof MsgInboundInterface)){
					System.out.println("==========This is not the valid class type for MsgInboundInterface Impl=============");
					throw new Exception("Class "+className+" is not a valid MsgInboundInterface implementation");
				}					
				// getField needs a public field named fileName; it gets the full path before the
				// method runs.
				Field field =  classObj.getField("fileName");
				field.set(instance,filePath);
				method.invoke(instance,params);			
			}

			// Archives to INBOUND_DIR/Archive/companyCode for every type except REGHQ.
			if(!"REGHQ".equalsIgnoreCase(transType)){
				String source=filePath;
				String destDir=companyCode;
				try{
					String inBoundDir=CmnlUtil.directoryInfo.get("INBOUND_DIR");				
					destDir = inBoundDir+file_separator+"Archive"+file_separator+""+destDir;
					File dir=new File(destDir);					
					if(!dir.exists()){
						dir.mkdirs();
					}
					File src=new File(source);
					// A missing source returns without error, so the caller still marks the row C.
					if(!src.exists()){
						logger.log(Level.INFO,"File not available - "+source);
						return;
					}
					String srcName=src.getName();
					String dst_file=destDir+File.separator+srcName;
					// Lowercases an .XML extension, e.g. A.XML becomes A.xml.
					String dstName=dst_file.replaceAll(".XML",".xml");
					File dst=new File(dstName);
					boolean status = src.renameTo(dst);
					logger.log(Level.INFO,"Moving file from "+src+" to "+dst+" - status="+status);
					// If the plain rename fails, retries with "_" and the current milliseconds
					// appended to the name.
					if(!status){
						String renameTo=destDir+File.separator+dst.getName()+"_"+System.currentTimeMillis();
						SystemUtil.renameTo(src, new File(renameTo));
					}
				}catch(Exception e){e.printStackTrace();throw e;}
			}
		}catch(Exception e){e.printStackTrace();throw e;}
		finally{
			if(connection!=null){
				connection.close();
			}
		}
	}

	@SuppressWarnings({ "finally" })
	public String[] getOutletID(String postFix){
		ResultSet rs =null;
		String params[] = null;
		try{
			params = postFix.split("~");			
			// For a linked server with a CSD, CSDS or HQD ending (all upper or all lower case),
			// the first token becomes the first half of the text before the first "~":
			// "AB12AB12~X~CSD" gives "AB12"; a 7-character prefix keeps 3.
			if("TRUE".equalsIgnoreCase(ConnectionUtil.IS_LINKED_SERVER) &&
					 (postFix.endsWith("CSD") || postFix.endsWith("csd") ||  postFix.endsWith("CSDS") || postFix.endsWith("csds") ||
							postFix.endsWith("HQD") || postFix.endsWith("hqd"))) { 
				String temp = postFix.substring(0,postFix.indexOf("~"));
				params[0] = temp.substring(0,temp.length()/2);
			}
			if(params!=null && params.length>0){					
				if(params[0]!=null && !"".equals(params[0]) ){
					// Returns CODE, NAME and REG_STATUS of the first match; no match or an empty
					// first token gives null.
					String query = "Select CODE,NAME,REG_STATUS from ftp_settings where CODE= '"+ ConnectionUtil.getEscapeString(params[0]) +"'";
					rs=DatabaseUtil.getResultSet(query);
					if(rs.next())
						return new String[]{rs.getString("CODE"),rs.getString("NAME"),rs.getString("REG_STATUS")};
				}
			}							
		}catch(Exception e){ e.printStackTrace();
		// Any failure, such as a postfix with no "~" reaching the substring above, also gives
		// null.
		return null;
		}finally{ if(rs!=null)DatabaseUtil.closeResultSet(rs); }
		return null;
	}

	/**
	 * @return true while an import holds the import lock
	 */
	public static boolean isImportInProgress(){
		// isLocked is true whenever any thread holds the lock.
		if(importSyncLock.isLocked())
			return true;
		return false;
	}
}
