/*
 * Sends one outbound XML file to an outlet through CommOutboundUtil. The convenience overload
 * opens and closes a connection around the worker overload. The worker fills defaults from params
 * and takes the outbound directory from the outlet's contact defaults. It writes the generated
 * file name back into the caller's params map.
 */
package com.rennero.common.fw.comm.util;

import com.rennero.common.fw.io.util.CommOutboundUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.sql.Connection;
import java.util.HashMap;

public class CommunicationUtil {
	
	/**
	 * Method will get the connection and then call sendOutletInfo(connection,outletId,masterId,params)
	 */
	public void sendOutletInfo(String outletId,String masterId,HashMap<String,String> params){
		Connection con=null;
		try{
			// Errors are only printed, and the connection is closed in every case.
			con = DatabaseUtil.getConnection();
			sendOutletInfo(con,outletId,masterId,params);
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			DatabaseUtil.closeConnection(con);
		}
	}
	
	/**
	 *to send the outbound file to POS
	 */
	public void sendOutletInfo(Connection con,String outletId,String masterId,HashMap<String,String> params){
		
        HashMap<String, String> outboundData = new HashMap<String, String>();
        HashMap<String, String> outboundParams = new HashMap<String, String>();
         
		try{
			ContactDefaults cd = CmnlUtil.getContactDefault(outletId, "1");
			String sTSAppendPattern=params.get("TS_APPEND_PATTREN");
			CommOutboundUtil cou = new CommOutboundUtil();
			String sSetTSAppendPattern="PREFIX",processGroupId="",sendFTP="";
			// Defaults to PREFIX when the parameter is missing or blank.
			if(sTSAppendPattern!=null && sTSAppendPattern.trim().length()>0) sSetTSAppendPattern = params.get("TS_APPEND_PATTREN");
			processGroupId= params.get("PROCESS_GROUP_ID") == null? ConnectionUtil.proccesGroupID : params.get("PROCESS_GROUP_ID");
			sendFTP = params.get("SEND_FTP") == null ? "1" : params.get("SEND_FTP");
			//set useful data
			outboundParams.put("TS_APPEND_PATTERN", sSetTSAppendPattern);
			outboundParams.put("DEST_OUTLET_ID", outletId);
			outboundParams.put("SEND_XML", "1");
			outboundParams.put("SEND_FTP", sendFTP);
			outboundParams.put("PROCESS_GROUP_ID", params.get("PROCESS_GROUP_ID"));
			// If the contact defaults lack this group, the directory is null.
			outboundParams.put("FILE_OUT_DIRECTORY", cd.getOutBoundDir().get(processGroupId));
			//set what data you wanna pass to xml generation as map
			params.put("RETAIL_OUTLET_ID", outletId);
			String genFileName = cou.sendOutbound(con, con, masterId, params, outboundData, outboundParams);
			params.put("genFileName", genFileName);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
