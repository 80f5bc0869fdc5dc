/*
 * Queues outgoing SMS messages in the sms_out table and records each one in hq_sending_sms_dtl,
 * and later updates rows in sms_out and sms_in. Most sendSMS overloads delegate, directly or
 * through others, to the thirteen-argument version that takes a Connection. That version checks
 * the number and the category's blocking hours, inserts both rows and commits. Template overloads
 * first read the category's format and fill its {{caption}} placeholders from a map before
 * delegating. Overloads without a Connection open one from ConnectionUtil and close it themselves,
 * while callers that pass a Connection keep it open, since the methods here never close it.
 */
package com.rennero.raymedi.common.api.sms.impl;

import com.rennero.raymedi.common.api.SMSManagerInterface;
import com.rennero.raymedi.common.util.CommonAPILoader;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.SMSCommonServicesUtil;
import com.rennero.raymedi.common.util.SetupConfig;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class SMSManager implements SMSManagerInterface { 
	
	public void sendSMS(int sms_category_id,String mobileNo,String message,int flashsms,String priority,int mobileNoRequired) throws Exception {
		// Delegates with sender and receiver ids of 0, which are later stored as SQL NULL, and
		// message type "N".
		sendSMS(sms_category_id, mobileNo, message, 0, 0, flashsms, priority, mobileNoRequired, "N");
	}

	/**
	 * Opens its own connection and closes it when done. An exception from the queuing call is
	 * printed here and not passed on, so this caller cannot tell whether the message was queued.
	 */
	public void sendSMS(int sms_category_id,String mobileNo,String message,int sender_cid,int receiver_cid,int flashsms,String priority,int mobileNoRequired,String dflag) throws Exception {
		Connection con =null;
		try {
			con = ConnectionUtil.getConnection();
		    this.sendSMS(con,sms_category_id, mobileNo,message, sender_cid, receiver_cid, flashsms,priority,mobileNoRequired,dflag);
		    
		}catch (Exception e ) {
			e.printStackTrace();
		} finally {
			if ( con != null ) {
				DatabaseUtil.closeConnection(con);
			}
		}
	}
 
	public void sendSMS(Connection con,int sms_category_id,String mobileNo,String message,int sender_cid,int receiver_cid,int flashsms,String priority,int mobileNoRequired,String dflag) throws Exception {
		// Fills in an empty outlet code and customer type, which become "0" in sms_out, and
		// service user id 1.
		sendSMS(con, sms_category_id, mobileNo, message, sender_cid, receiver_cid, flashsms, priority, mobileNoRequired, dflag,"","",1);
	}

	public void sendSMS(int sms_category_id,String mobileNo,String message,int sender_cid,int receiver_cid,int flashsms,String priority,int mobileNoRequired,String dflag,String outLetCode,String cusType,int serviceUserId) throws Exception {
		// Like the overload above, this opens and closes its own connection and prints failures
		// instead of rethrowing them.
		Connection con =null;
		try {
			con = ConnectionUtil.getConnection();
		    this.sendSMS(con,sms_category_id, mobileNo,message, sender_cid, receiver_cid, flashsms,priority,mobileNoRequired,dflag,outLetCode,cusType,serviceUserId);
		    
		}catch (Exception e ) {
			e.printStackTrace();
		} finally {
			if ( con != null ) {
				DatabaseUtil.closeConnection(con);
			}
		}
	}
	
	/**
	* Queues the message in sms_out and records it in hq_sending_sms_dtl.
	* The status is 'B' when the current hour falls in a blocking window of the category, 'E' for an invalid mobile number.
	**/ 
	public void sendSMS(Connection con,int sms_category_id,String mobileNo,String message,int sender_cid,int receiver_cid,int flashsms,String priority,int mobileNoRequired,String dflag,String outLetCode,String cusType,int serviceUserId) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		// 'P' is kept for a valid number outside any blocking window. The rows are still inserted
		// with status 'B' or 'E', so blocked and invalid messages are recorded, not dropped.
		String status = "P";
		// A number counts as valid when it is non-null and 5 to 16 characters long, inclusive. A
		// 10-digit number passes, while 4 or 17 characters fall to the 'E' branch.
		if(mobileNo != null && (mobileNo.length() >= 5 && mobileNo.length() <= 16)){
			GregorianCalendar greg = new GregorianCalendar();
			// HOUR_OF_DAY gives 0 to 23 in the JVM's default time zone. A blocking row matches
			// only when start <= hour <= end, so start 9 and end 17 blocks 9:00 through 17:59.
			int hour = greg.get(GregorianCalendar.HOUR_OF_DAY);

			try{
		   		// If the HQ setup property is not TRUE, the thrown exception lands in the catch
		   		// below, which only closes the result set. The status stays 'P' and the message is
		   		// still queued; any failure of the blocking query has the same effect.
		   		if(!"TRUE".equalsIgnoreCase(SMSCommonServicesUtil.getHQSetupProp(con)))
					throw new Exception("No SMS Services Available");

				rs=DatabaseUtil.getResultSet
						(con, "SELECT  hb.HSB_BLOCKING_START_HR, hb.HSB_BLOCKING_END_HR  FROM hq_sms_category_mast hc " +
							  "inner join hq_sms_blocking_dtl hb on (hb.HSB_CATEGORY_FK=HSC_CATEGORY_PK)  " +
							  "WHERE "+hour+">= hb.HSB_BLOCKING_START_HR AND "+hour+"<= hb.HSB_BLOCKING_END_HR  AND hc.HSC_STATUS='ACTIVE' AND hc.HSC_CATEGORY_PK="+sms_category_id);
		 
				// One matching blocking row for an active category is enough to mark the message
				// blocked.
				if(rs.next()) 
					status = "B";

				rs.close();
				rs= null;	
		
			}	catch (Exception e)	{
				if(rs != null)
					rs.close();
			}
		} else {
			status = "E";
			// A zero mobileNoRequired turns an invalid number into an exception before anything is
			// written. Any other value queues the message with status 'E'.
			if(mobileNoRequired == 0)
				throw new Exception("Mobile number cannot be null");
		}

		try{
			stmt= DatabaseUtil.getTransactionStatement(con);
	
			String out_id="0";
			String cus_id="0";
		    
			// A null number is stored as a single space.
			if(mobileNo==null) 
				mobileNo=" ";
			// An outlet code or customer type that is null, empty or the text "null" is stored as
			// "0".
			if((outLetCode!=null) && (!"null".equalsIgnoreCase(outLetCode)) && (outLetCode.length()>0)) 
				out_id=outLetCode;
		
			if((cusType!=null) && (!"null".equalsIgnoreCase(cusType)) && (cusType.length()>0))
				cus_id=cusType;
		
			if(message!=null)
				message = SMSCommonServicesUtil.removeSpecialChars(message);
		
			mobileNo = SMSCommonServicesUtil.toAddMobilenoSymbol(mobileNo);
			int shop_sms_id = 0;
			// RETURN_GENERATED_KEYS hands back the new sms_out ID, which becomes HSS_PK of the
			// detail row and links the two rows. If no key comes back, 0 is used.
			PreparedStatement insertStmt = con.prepareStatement("insert into sms_out (RECIPIENT, TEXT, STATUS, CREATE_DATE, PRIORITY, FLASH_SMS ,MTYPE,OUTLET_CODE,CUS_TYPE,SERVICE_USER_ID)  values(?, ?, ?, " +
					"now(), ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
			try {
				// String.valueOf turns a null message, priority or dflag into the text "null".
				insertStmt.setString(1, String.valueOf(mobileNo));
				insertStmt.setString(2, String.valueOf(message));
				insertStmt.setString(3, status);
				insertStmt.setString(4, String.valueOf(priority));
				insertStmt.setInt(5, flashsms);
				insertStmt.setString(6, String.valueOf(dflag));
				insertStmt.setString(7, out_id);
				insertStmt.setString(8, cus_id);
				insertStmt.setInt(9, serviceUserId);
				insertStmt.executeUpdate();
				ResultSet keys = insertStmt.getGeneratedKeys();
				if (keys.next())
					shop_sms_id = keys.getInt(1);
				keys.close();
			} finally {
				// The insert statement is closed even when the insert fails, before the outer
				// catch rolls back.
				insertStmt.close();
			}
			
			// These strings are placed unquoted into the SQL, so a zero id becomes SQL NULL in the
			// foreign key column, while an id of 42 is stored as 42.
			String senderCTShopmasterPk = "null";
			String receiverCTShopmasterPk = "null";
			
			if(sender_cid!=0)
				senderCTShopmasterPk = String.valueOf(sender_cid);
			
			if(receiver_cid!=0)
				receiverCTShopmasterPk = String.valueOf(receiver_cid);
		    
			DatabaseUtil.executeUpdate(stmt,"insert into hq_sending_sms_dtl(HSS_PK,SERVICE_USER_ID,HSS_SENDER_CID_FK,HSS_RECEIVER_CID_FK,HSS_SMS_INSERTED_TIME,HSS_SMS_CATEGORY_FK,HSS_STATUS_UPDATED_TIME) values("+shop_sms_id+","+serviceUserId+","+senderCTShopmasterPk+","+receiverCTShopmasterPk+",now(),"+sms_category_id+",now())" );
		    
			// After the commit, stmt is set to null so the finally block skips its rollback and
			// close.
			DatabaseUtil.commit(stmt);
		    stmt.close();
		    stmt = null;
		    System.out.println ( "  sms_id  " + shop_sms_id + " is yet to be sent " );
		} catch ( Exception e) {
			// On failure the work is rolled back and the exception is rethrown, so callers that
			// pass their own Connection see it.
			DatabaseUtil.rollback(stmt);
			e.printStackTrace();
			throw e;
		} finally {
			if(stmt!=null){
				DatabaseUtil.rollback(stmt);
				stmt.close();
		    }
	    }
	}

	public void updateSMSInfo(int id,String recipient,String text,String status ) throws Exception{
		System.out.println(" update SMS Info ");
		Connection connection = null;
		PreparedStatement stmt = null;
		try {
			connection = ConnectionUtil.getConnection();
			// Auto-commit is off, so the single update takes effect only at the explicit commit
			// below.
			connection.setAutoCommit(false);


			if(text!=null)
				text = SMSCommonServicesUtil.removeSpecialChars(text);
		
			recipient = SMSCommonServicesUtil.toAddMobilenoSymbol(recipient);


			String updatequery ="update sms_out set RECIPIENT=?, TEXT=?";

			// Only status "P" puts the row back to pending by clearing DISPATCH_DATE. Any other
			// status leaves the row's status and dispatch date alone and changes only the
			// recipient and text. The status is never bound, so the query always has three
			// placeholders.
			if(status.equalsIgnoreCase("P")){
				updatequery +=", DISPATCH_DATE=null, STATUS='P' ";
			}
			updatequery +=" where ID=?";
			stmt = connection.prepareStatement(updatequery);
			stmt.setString(1, String.valueOf(recipient));
			stmt.setString(2, String.valueOf(text));
			stmt.setInt(3, id);
			stmt.executeUpdate();
			 
			connection.commit();   
			stmt.close();
		    stmt = null;
		    connection.close();
		    connection = null;
		} catch (Exception e) {
			throw e;
		} finally { 
			try {
				if(stmt !=null){
					stmt.close();
				}
				if(connection != null){
					connection.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	public void sendSMS(int sms_category_id,HashMap data,int sender_cid,int receiver_cid,int mobileNoRequired) throws Exception {
	}


	public void sendSMS(int sms_category_id,String mobileNo,HashMap data,int mobileNoRequired) throws Exception {
		// Delegates with sender and receiver ids of 0.
		sendSMS(sms_category_id, mobileNo, data, 0, 0, mobileNoRequired);
	}

	public void sendSMS(int sms_category_id,String mobileNo,HashMap data,int sender_cid,int receiver_cid,int mobileNoRequired) throws Exception {
		// Opens and closes its own connection. Failures are printed here, not rethrown.
		Connection con =null;
		try {
			con = ConnectionUtil.getConnection();
		    this.sendSMS(con,sms_category_id, mobileNo,data, sender_cid, receiver_cid,mobileNoRequired);
		}catch (Exception e ) {
			e.printStackTrace();
		} finally {
			if ( con != null ) {
				DatabaseUtil.closeConnection(con);
			}
		}
	}

	public void sendSMS(int sms_category_id,String mobileNo,HashMap data,int sender_cid,int receiver_cid,int mobileNoRequired,int serviceUserId) throws Exception {
		// Same pattern as above, but the service user id is passed on to the Connection-taking
		// template overload.
		Connection con =null;
		try {
			con = ConnectionUtil.getConnection();
		    this.sendSMS(con,sms_category_id, mobileNo,data, sender_cid, receiver_cid,mobileNoRequired,serviceUserId);
		}catch (Exception e ) {
			e.printStackTrace();
		} finally {
			if ( con != null ) {
				DatabaseUtil.closeConnection(con); 
			}
		}
	}
	
	/**
	* Builds the message from the category's format, replacing {{caption}} placeholders with values from data.
	*/
	public void sendSMS(Connection con,int sms_category_id,String mobileNo,HashMap data,int sender_cid,int receiver_cid,int mobileNoRequired,int serviceUserId) throws Exception 	{
	
		String msg_format=null;
		String category_name=null;
		int need_flash=0;
		String priority=null;
		String dflag=null;
		// outletCode and cusType come from the same map that supplies the template values, and are
		// passed on to the sms_out row.
		String outLetCode = (String)data.get("outletCode");
		String cusType = (String)data.get("cusType");

		try{
			ResultSet rs;
			// Reads the active category for this id and service user. If several rows match, only
			// the first is used.
			rs = DatabaseUtil.getResultSet(con , "SELECT HSC_FLASH, HSC_PRIORITY,  HSC_CUSTOMIZED_CONTENT_INFO, HSC_DESC, HSC_MTYPE  FROM hq_sms_category_mast WHERE HSC_STATUS='ACTIVE'  AND HSC_CATEGORY_PK="+sms_category_id+ " and SERVICE_USER_ID="+serviceUserId);

			if(rs.next()){
				msg_format = rs.getString("HSC_CUSTOMIZED_CONTENT_INFO");
				category_name = rs.getString("HSC_DESC");
				priority=rs.getString("HSC_PRIORITY");
				need_flash=rs.getInt("HSC_FLASH");
				dflag=rs.getString("HSC_MTYPE");
			}
		
			rs.close();
			System.out.println(" given format ::::: "+msg_format);
			// A missing format is treated as empty. If no active row exists at all, category_name
			// stays null and the method throws; a row with an empty format returns without queuing
			// anything.
			if(msg_format==null){ msg_format="";}
			if(category_name==null)	{ 
				throw new Exception ("Warn :: ["+sms_category_id+"] -  this category having invalid config ...");
			}

			if(msg_format.equals("")){	return;	}
	
			ResultSet rs_content;
			// Each hq_content_config row maps a key in data to a {{caption}} placeholder and a
			// maximum length.
			rs_content =DatabaseUtil.getResultSet(con,"SELECT  HCC_HASHTABLE_REF_ID, HCC_CONTENT_CAPTION, HCC_CONTENT_SIZE  FROM hq_content_config");
			while (rs_content.next()) {
				if(data!=null){
				String cur_arg = null;

				try{	   	
					// A value that is not a String fails the cast and is reported, then falls back
					// to empty text, just like a missing key.
					cur_arg = (String) data.get(rs_content.getString("HCC_HASHTABLE_REF_ID")) ;
				}catch(Exception e){e.printStackTrace();	System.out.println(" Invalid HashMap value passed for (category name) "+category_name);}
				if(cur_arg  == null){  cur_arg="";}

				int content_size = rs_content.getInt("HCC_CONTENT_SIZE");
				// A positive HCC_CONTENT_SIZE truncates the value: with size 5, "Jonathan" becomes
				// "Jonat". A size of 0 or less keeps the value whole.
				if((cur_arg.length() > content_size) && (content_size>0)){
					cur_arg = cur_arg.substring(0,content_size);
				}
				cur_arg = cur_arg.replaceAll("[\\$]", "\\\\\\$"); //Prevent Dollar Symbol replacing in replaceAll()
				// Every occurrence of the caption's {{...}} placeholder is replaced. Placeholders
				// that have no config row stay in the text unchanged.
				msg_format = msg_format.replaceAll("\\{\\{"+rs_content.getString("HCC_CONTENT_CAPTION")+"\\}\\}", cur_arg);
			}
		}
		rs_content.close();

		System.out.println(" msg_format replace opr ::::: "+msg_format);
		// The filled text then goes through the number check, the blocking check and the inserts
		// of the main overload.
		this.sendSMS(con,sms_category_id,mobileNo, msg_format, sender_cid, receiver_cid,need_flash,priority,mobileNoRequired,dflag,outLetCode,cusType,serviceUserId);

		}catch (Exception e) {
			throw e;
		}finally{
		}
	}


	/**
	* Builds the message from the category's format, replacing {{caption}} placeholders with values from data.
	*/
	public void sendSMS(Connection con,int sms_category_id,String mobileNo,HashMap data,int sender_cid,int receiver_cid,int mobileNoRequired) throws Exception 	{
		String msg_format=null;
	
		String category_name=null;
		int flashsms=0;
		String priority=null;
		String dflag=null;
		String outLetCode = (String)data.get("outletCode");
		String cusType = (String)data.get("cusType");


		try{
		ResultSet rs;
		// Unlike the overload above, this one does not filter the category by service user, and it
		// passes service user id 1 on to the sms_out row.
		rs = DatabaseUtil.getResultSet(con , "SELECT HSC_FLASH, HSC_PRIORITY,  HSC_CUSTOMIZED_CONTENT_INFO, HSC_DESC, HSC_MTYPE  FROM hq_sms_category_mast WHERE HSC_STATUS='ACTIVE' AND HSC_CATEGORY_PK="+sms_category_id);
	  
		if(rs.next()){
			msg_format = rs.getString("HSC_CUSTOMIZED_CONTENT_INFO");
			category_name = rs.getString("HSC_DESC");
			priority=rs.getString("HSC_PRIORITY");
			flashsms=rs.getInt("HSC_FLASH");
			dflag=rs.getString("HSC_MTYPE");
		}
		
		rs.close();
		System.out.println(" given format ::::: "+msg_format);
		if(msg_format==null){ msg_format="";}
		if(category_name==null)	{ 
			throw new Exception ("Warn :: ["+sms_category_id+"] -  this category having invalid config ...");
		}

		// Same rules as above: a missing category throws, and an empty format returns without
		// queuing.
		if(msg_format.equals("")){	return;	}
	
		ResultSet rs_content;
		rs_content =DatabaseUtil.getResultSet(con,"SELECT  HCC_HASHTABLE_REF_ID, HCC_CONTENT_CAPTION, HCC_CONTENT_SIZE  FROM hq_content_config");

		while (rs_content.next()) {
			if(data!=null){
			String cur_arg = null;

			try{	   	
				cur_arg = (String) data.get(rs_content.getString("HCC_HASHTABLE_REF_ID")) ;
			}catch(Exception e){e.printStackTrace();	System.out.println(" Invalid HashMap value passed for (category name) "+category_name);}
			if(cur_arg  == null){  cur_arg="";}

			int content_size = rs_content.getInt("HCC_CONTENT_SIZE");
			if((cur_arg.length() > content_size) && (content_size>0)){
				cur_arg = cur_arg.substring(0,content_size);
			}
			cur_arg = cur_arg.replaceAll("[\\$]", "\\\\\\$"); //Prevent Dollar Symbol replacing in replaceAll()
			msg_format = msg_format.replaceAll("\\{\\{"+rs_content.getString("HCC_CONTENT_CAPTION")+"\\}\\}", cur_arg);
		}
		}
		rs_content.close();

		System.out.println(" msg_format replace opr ::::: "+msg_format);
		this.sendSMS(con,sms_category_id,mobileNo, msg_format, sender_cid, receiver_cid,flashsms,priority,mobileNoRequired,dflag,outLetCode,cusType,1);	
		}
		catch (Exception e)
		{
		throw e;
		}finally{
		}
	}
	
	public void setKeyValue(HashMap glHashTable,String key,String value)	{
		// Stores value under key in the given map, replacing any earlier value under that key.
		// This makes it usable for filling the data map read by the template overloads.
		glHashTable.put(key,value);
	}
	
	/**
	*Change SMS Flag  
	 */		
	public void changeProcessedSMSFlag(String ID,String status,String success,String intermediateService) throws Exception {
		System.out.println(" ----------- changeProcessedFlag ---------- ");
		Connection con = null;
		try {
			// A null status defaults to "C" and a null success to "0". An intermediateService of
			// "0" is stored as SQL NULL in IN_CATEGORY_ID.
			if(status==null){status="C";}
			con = ConnectionUtil.getConnection();
			con.setAutoCommit(false);
			if(success==null){ success="0"; }
			if("0".equals(intermediateService)){intermediateService=null;}
			String temp_query = "UPDATE sms_in SET SUCCESS= ?,IN_CATEGORY_ID= ?, STATUS=?   WHERE ID=?";
			PreparedStatement stmt = con.prepareStatement(temp_query);
			stmt.setString(1, success);
			if (intermediateService == null)
				stmt.setNull(2, Types.VARCHAR);
			else
				stmt.setString(2, intermediateService);
			stmt.setString(3, status);
			stmt.setString(4, String.valueOf(ID));
			stmt.executeUpdate();
			// The update is committed before the statement and connection are closed. con is then
			// set to null so the finally block does not close it a second time.
			con.commit();
		    stmt.close();
		    con.close();
		    con = null;
		}
		catch (Exception e) 
		{
			throw e;
		}
		finally 
		{
			try {
				if(con != null)
				{
					con.close();
				}
			} catch (Exception e )	
			{
				e.printStackTrace();
			}
		}
	}


	/**	This method is used to test the smsManager class with passing arguments
	*	@param args
	**/
	public static void main(String args[]) {
		SetupConfig.connection_standalone = true;
 		CommonAPILoader.getClassArray(".."+File.separator+"sqlscript"+File.separator+"api_config.xml");
		HashMap glMessageHashTable = new HashMap();
		glMessageHashTable.put("user_message","test msg " );
		glMessageHashTable.put("user_name","test name");
		// With no arguments, or with "help", it prints usage and exits. Otherwise it only prints a
		// header line.
		if(args.length==0 || args[0].equalsIgnoreCase("help")) { System.out.println("Usage   :  [mobilno] [message] "); System.out.println("example :  9000000000 \"Hai!\" "); System.exit(0);}
	  
		try 	{
			System.out.println("smsid mobileno msg status ");
		}	catch ( Exception e) 	{ e.printStackTrace();}
	}
}
