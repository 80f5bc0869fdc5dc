/*
 * Exports a scheduled report, emails it to each recipient, and then moves the report's schedule
 * forward. reportWiseEMailSend exports the report for the window between fromDate and nextDate
 * into a file under the Email_Files directory. It mails that file, or a no-records notice, to one
 * recipient at a time and records each successful send through updateSendingHistort. It then
 * deletes the file and calls nexDateUpdateProcess, which writes the next window into
 * med_report_schedule. The overloads without a connection open and close their own through
 * ConnectionUtil.
 */
package com.rennero.raymedi.commonweb.util;

import com.rennero.raymedi.common.util.CommonUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.SendMailAuthenticationUtil;
import com.rennero.raymedi.common.util.SendMailConfig;
import com.rennero.raymedi.common.util.SetupConfig;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SendScheduledEMail {

    private static Logger logger = Logger.getLogger("SendScheduledEMail.class");

    /**
     * Delegates with no dateOfMonth, duration -1 and no org, so nexDateUpdateProcess skips the
     * end-date check and a DAILY schedule advances by whole days.
     */
    public static void reportWiseEMailSend(SendMailConfig sendMailConfig, ArrayList emailids, HashMap messages,
	    StringBuffer title, StringBuffer from, StringBuffer cc, StringBuffer bcc, StringBuffer perform,
	    StringBuffer fromDate, StringBuffer nextDate, StringBuffer fromTime, int reportid, StringBuffer type,
	    StringBuffer memberName, String exportType, Connection conn) {
	reportWiseEMailSend(sendMailConfig, emailids, messages, title, from, cc, bcc, perform, fromDate, nextDate, fromTime, reportid, type, memberName, exportType, conn, null, -1, null);
    }

    public static void reportWiseEMailSend(SendMailConfig sendMailConfig, ArrayList emailids, HashMap messages,
	    StringBuffer title, StringBuffer from, StringBuffer cc, StringBuffer bcc, StringBuffer perform,
	    StringBuffer fromDate, StringBuffer nextDate, StringBuffer fromTime, int reportid, StringBuffer type,
	    StringBuffer memberName, String exportType, Connection conn, String dateOfMonth, int duration, StringBuffer org) {
	// emailids holds the report-wise recipient addresses
	SendMailAuthenticationUtil send = null;
	String attachFile = null;
	StringBuffer fileName = null;
	int len = emailids.size();
	// emailids must hold at least one entry: get(0) runs before the try block, so an empty list
	// throws out of the method and nothing is sent or rescheduled.
	String firstEmailId = emailids.get(0).toString();
	StringBuffer filterCond = null;
	StringBuffer actualFilePath = null;
	StringBuffer emailDir = null;
	StringBuffer tmpActualFilePath = null;

	int sendstatus = 0;
	String to[] = null;
	String cc_id[] = null;
	String bcc_id[] = null;
	// Trimmed copies are taken so the defaults appended below never change the caller's title, cc,
	// bcc or from buffers.
	title = new StringBuffer(title.toString().trim());
	StringBuffer ccIds = new StringBuffer(cc.toString().trim());
	StringBuffer bccIds = new StringBuffer(bcc.toString().trim());
	StringBuffer fromId = new StringBuffer(from.toString().trim());
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
		Locale.ENGLISH);
	StringBuffer orgHeader=null;
	try {
	    if(org!=null && org.length()>0)
		orgHeader=new StringBuffer(org.toString()+"    \t\t");	
	    
	    // Both window ends must parse as yyyy-MM-dd HH:mm:ss; a ParseException jumps to the outer
	    // catch, so no mail goes out and the schedule is not advanced.
	    Date tempNextDate = sdf.parse(nextDate.toString());
	    Date tempFromDate = sdf.parse(fromDate.toString());
	    fileName = new StringBuffer(100);
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(tempNextDate);
	    // The caller's own fromDate and nextDate buffers are cleared and refilled with the
	    // reformatted text, and that is what nexDateUpdateProcess later reads.
	    nextDate.delete(0, nextDate.length());
	    fromDate.delete(0, fromDate.length());
	    nextDate.append(sdf.format(cal.getTime()));
	    fromDate.append(sdf.format(tempFromDate));

	    emailDir = new StringBuffer(500);
	    tmpActualFilePath = new StringBuffer(500);
	    filterCond = new StringBuffer(200);
	    // No separator is inserted between app_home and Email_Files, so the directory is exactly
	    // their concatenation plus a trailing separator; mkdirs creates it if absent.
	    tmpActualFilePath.append(SetupConfig.app_home);
	    emailDir.append(tmpActualFilePath);
	    emailDir.append("Email_Files");
	    actualFilePath = new StringBuffer(500);
	    actualFilePath.append(emailDir);
	    actualFilePath.append(File.separator);

	    File actualFilePathDir=new File(actualFilePath.toString());		  

	    actualFilePathDir.mkdirs();

	    // The exporter receives the window as two single-quoted timestamps joined by #.
	    filterCond.append("'"+fromDate.toString()+"'"+"#");
	    filterCond.append("'"+nextDate.toString()+"'");
	    String type1 = exportType.toLowerCase();	   
	    logger.log(Level.INFO, "Filter Condition : " + filterCond.toString());
	    logger.log(Level.INFO, "Actual File Path : " + actualFilePath.toString());
	    logger.log(Level.INFO, "Export Type : " + type1);
	    logger.log(Level.INFO, "Export ReportId : " + reportid);
	    
	    
	    // The export type is lowercased before the call; of the returned map, Status is only
	    // logged and FileName names the file written into actualFilePath.
	    HashMap rstMap = SchedRepExporter.schedReport(conn, reportid, type1, filterCond.toString(), actualFilePath.toString(), null, null);
	    
	    logger.log(Level.INFO, "Export Status : " + rstMap.get("Status"));
	    fileName.append(rstMap.get("FileName"));	   
	    // attachFile is set only when the appended FileName text is non-empty; otherwise it stays
	    // null and each recipient gets a no-records notice instead.
	    if (fileName.length() > 0) {
		attachFile = actualFilePath.toString()
			+ fileName.toString();
		logger.log(Level.INFO, "attached file Name : "+attachFile);
	    }
	    send = new SendMailAuthenticationUtil();

	    // One-element array reused per recipient, so each mail has a single To address while every
	    // mail carries the same cc and bcc lists.
	    to = new String[1];

	    if (ccIds.length() > 0) {
		// cc and bcc are comma-separated; when empty the arrays stay null and are passed to
		// postMail as null.
		cc_id = ccIds.toString().split(",");
		logger.log(Level.INFO, "Cc :" + ccIds);
	    }

	    if (bccIds.length() > 0) {
		bcc_id = bccIds.toString().split(",");
		logger.log(Level.INFO, "BCc :" + bccIds);
	    }

	    if (title.length() <= 0) {
		title.append("Reports");
	    }

	    // An empty subject or sender falls back to a fixed default.
	    if (fromId.length() <= 0) {
		fromId.append("no-reply@reports-mailer.example");
	    }
	    

		// Each recipient has its own try, so a missing message, a mail failure or a history
		// failure for one address is logged and the loop moves on to the next.
		for (int k = 0; k < len; k++) {
		    try {
		    	sendstatus = 1;

			to[0] = emailids.get(k).toString();
		    // messages is keyed by recipient address; an address with no entry throws here and
		    // that recipient is skipped.
		    String messageTxt = messages.get(to[0]).toString();

		    // Without an export file, the prepared message is replaced by a notice naming the
		    // title, and an empty attachment array is sent.
		    if (attachFile==null) {
			StringBuffer msg1 = new StringBuffer(
				"No record available in the report " + title);
			messageTxt = msg1.toString();
		    }

			if (firstEmailId != null) {
			    	String[] attachData;
			    	if (attachFile != null) {
			    	    attachData=new String[1];
			    	    attachData[0]=attachFile;
			    	} else {
			    	    attachData=new String[0];
			    	}
			    	SendMailAuthenticationUtil.postMail(sendMailConfig, to, cc_id, bcc_id, fromId.toString(), title.toString(), messageTxt , attachData, null);
		     } else {		    	
				sendstatus = 0;
			}

			logger.log(Level.SEVERE, "EMail " + (sendstatus == 1 ? " send sucessfully" : " not send sucessfully"));

			// sendstatus is still 1 here only because postMail returned without throwing; a throw
			// goes to the catch and skips the history insert.
			if (sendstatus == 1) {
			    logger.log(Level.SEVERE,"Sending History stored operation started");
			    // History rows use mail type A and the same connection as the export.
			    updateSendingHistort(to[0], messageTxt.toString(),
				    memberName, reportid, 'A',conn);
			    logger.log(Level.SEVERE, "Sending History is stored successfully");
			} else {
			    logger.log(Level.SEVERE, "Sending history is not stored:");
			}
		    } catch (Exception ex) {
			logger.log(Level.SEVERE, "Error while send mail to recipient " + emailids.get(k) + " :" + ex.getMessage());
			logger.log(Level.INFO, "Exception", ex);
		    }
			
		}
		// The export file is deleted once all recipients are done, then the schedule is advanced
		// on the same connection; the outer catch also deletes the file but leaves the schedule
		// unchanged.
		if (attachFile!=null) {
		    File dfile = new File(attachFile);
		    dfile.delete();
		    logger.log(Level.INFO,"File deleted successfully");
		}
		nexDateUpdateProcess(perform, fromDate, nextDate, fromTime,reportid, type, conn, dateOfMonth, duration);
	    

	} catch (Exception e) {
	    logger.log(Level.SEVERE,"Error while send mail :" + e.getMessage());
	    logger.log(Level.INFO, "Exception", e);
	    
	    if(attachFile!=null){
		File dfile=new File(attachFile);
		dfile.delete();
		logger.log(Level.INFO,"File deleted successfully");
	    }
	}
    }

    /**
     * Opens its own connection from ConnectionUtil and closes it in finally if one was obtained;
     * any Throwable, including a failed connection, is only logged.
     */
    public static void updateSendingHistort(String recipient, String message,
	    StringBuffer createdUser, int reportid, char mailType) {
	Connection conn = null;
	try {
	    conn = ConnectionUtil.getConnection();
	    updateSendingHistort(recipient, message, createdUser, reportid, mailType, conn);
	    
	} catch (Throwable ex) {
	    logger.log(Level.INFO, "Exception", ex);
	} finally {
	    if (conn != null) {
		DatabaseUtil.closeConnection(conn);
	    }
	}
    }

    /**
     * Inserts one hq_email_out row with status S and the current time as yyyy-MM-dd HH:mm:ss text.
     * A null createdUser is stored as the text null through String.valueOf. Any SQL failure is
     * logged at INFO and swallowed, so the caller carries on.
     */
    public static void updateSendingHistort(String recipient, String message,
	    StringBuffer createdUser, int reportid, char mailType, Connection conn) {
	StringBuffer query = new StringBuffer(200);

	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
		Locale.ENGLISH);
	Date date_today = new Date();
	query.append("insert into hq_email_out(HEO_RECIPIENT,HEO_MESSAHE,HEO_MESSAHE_TYPE,HEO_SEND_DATE,");
	query.append("HEO_SEND_BY,HEO_REPORT_ID,HEO_STATUS) values(?,?,?,?,?,?,'S'");
	query.append(")");
	try {
	    PreparedStatement prstmt = conn.prepareStatement(query.toString());
	    prstmt.setString(1, recipient);
	    prstmt.setString(2, message);
	    prstmt.setString(3, String.valueOf(mailType));
	    prstmt.setString(4, sdf.format(date_today));
	    prstmt.setString(5, String.valueOf(createdUser));
	    prstmt.setInt(6, reportid);
	    prstmt.execute();
	    prstmt.close();
	} catch (Exception IGNORED) {
	    logger.log(Level.INFO, "Exception", IGNORED);
	    
	} 
    }

    /**
     * Opens and closes its own connection and passes no dateOfMonth and duration -1.
     */
    public static void nexDateUpdateProcess(StringBuffer perform,
	    StringBuffer fromDate, StringBuffer nextDate, StringBuffer fromTime,
	    int reportid, StringBuffer type) {
	Connection conn = null;
	try {
	    conn = ConnectionUtil.getConnection();
	    nexDateUpdateProcess(perform, fromDate, nextDate, fromTime, reportid, type,conn, null,-1);
	    
	} catch (Throwable ex) {
	    logger.log(Level.INFO, "Exception", ex);
	} finally {
	    if (conn != null) {
		DatabaseUtil.closeConnection(conn);
	    }
	}
    }

    /**
     * Computes the next window from the schedule type and writes it to med_report_schedule for
     * reportid. perform must be an integer: a NumberFormatException lands in the catch and nothing
     * is updated, not even for once. Types match case-insensitively, and days, DAILY, WEEKLY,
     * MONTH, YEARLY and monthly are distinct branches. Any other type except once leaves both
     * buffers empty, so empty strings are written.
     */
    public static void nexDateUpdateProcess(StringBuffer perform,
	    StringBuffer fromDate, StringBuffer nextDate, StringBuffer fromTime,
	    int reportid, StringBuffer type, Connection conn, String dateOfMonth, int duration) {
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
	SimpleDateFormat sdfw = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
	SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH);
	Date fDate = null;
	Calendar fCal = null;
	StringBuffer toDate = new StringBuffer(30);
	StringBuffer fromDtemp = new StringBuffer(30);
	
	logger.log(Level.INFO, "perform :"+perform);
	logger.log(Level.INFO, "fromDate :"+fromDate);
	logger.log(Level.INFO, "nextDate :"+nextDate);
	logger.log(Level.INFO, "fromTime :"+fromTime);
	logger.log(Level.INFO, "reportId :"+reportid);
	logger.log(Level.INFO, "type :"+type);
	try {	    
	    StringBuffer query = new StringBuffer(200);
	    int temporary = Integer.parseInt(perform.toString());

	    // days starts the new window at the old nextDate and ends it perform days later; parsing
	    // with yyyy-MM-dd reads only the date part, so the end has no time. For example, day 10
	    // with perform 3 gives day 13.
	    if ("days".equalsIgnoreCase(type.toString())) {
		fromDtemp.append(nextDate.toString());
		logger.log(Level.INFO, "From Date :"+fromDtemp);
		fDate = sdf.parse(fromDtemp.toString());
		fCal = Calendar.getInstance();
		fCal.setTime(fDate);
		fCal.add(Calendar.DAY_OF_MONTH, temporary);
		toDate.append(sdf.format(fCal.getTime()));
		logger.log(Level.INFO, "Next Date :"+toDate);
	    } else if("DAILY".equalsIgnoreCase(type.toString())){
		
		Calendar nowDate = Calendar.getInstance();		
		nowDate.setTime(new Date());
		Calendar nDate = Calendar.getInstance();
		// duration is in minutes. nowDate becomes now plus duration, capped at one hour. If
		// CommonUtil.checkDateTime accepts the pair, the window moves forward by duration minutes,
		// so a next time of 10:00 with duration 30 becomes 10:30. Otherwise the current window is
		// written back unchanged.
		if(duration>=0){
		    nDate.setTime(sdfw.parse(nextDate.toString()));
		    if (duration<60) {
			nowDate.add(Calendar.MINUTE, duration);
		    } else {
			nowDate.add(Calendar.HOUR, 1);
		    }
		    boolean cTime = CommonUtil.checkDateTime(nowDate, nDate);
		    if(cTime){
			fromDtemp.append(nextDate.toString());
			nDate.add(Calendar.MINUTE, duration);
			toDate.append(sdfw.format(nDate.getTime()));
		    }else {
			fromDtemp.append(fromDate);
			toDate.append(nextDate);
		    }
		}else{
		    nDate.setTime(sdf.parse(nextDate.toString()));
		    fromDtemp.append(nextDate.toString());
		    Date fDate2 = sdf.parse(fromDtemp.toString());
		    fCal = Calendar.getInstance();
		    fCal.setTime(fDate2);
		    fCal.add(Calendar.DAY_OF_MONTH, temporary);
		    toDate.append(sdf.format(fCal.getTime()));
		}

		logger.log(Level.INFO, "From Date :"+fromDtemp);
		logger.log(Level.INFO, "Next Date :"+toDate);
		
	    }
	    else if ("WEEKLY".equalsIgnoreCase(type.toString())){
		
		
		// WEEKLY ignores perform and always adds 7 days to nextDate.
		Calendar cal = Calendar.getInstance();
		cal.setTime(sdf.parse(nextDate.toString()));
		fromDtemp.append(nextDate.toString());		
		cal.add(Calendar.DATE,7);
		toDate.append(sdf.format(cal.getTime()));
		logger.log(Level.INFO, "From Date :"+fromDtemp);
		logger.log(Level.INFO, "Next Date :"+toDate);
		
	    }
	    else if ("MONTH".equalsIgnoreCase(type.toString())) {

		// MONTH starts from today rather than from nextDate and ends one month later.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// With perform 32 the end text is built by hand with a 00:00:00 suffix. Calendar.MONTH is
		// zero-based, hence the +1, and month and day are not zero-padded, so day 3 prints as 3
		// rather than 03.
		if(temporary == 32){		
		    fromDtemp.append(sdf.format(cal.getTime()));
		    cal.add(Calendar.MONTH, 1);
		    toDate.append(cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH)+" 00:00:00");
		}
		else{
		    fromDtemp.append(sdf.format(cal.getTime()));
		    cal.add(Calendar.MONTH, 1);
		    toDate.append(sdf.format(cal.getTime()));
		}
		logger.log(Level.INFO, "From Date :"+fromDtemp);
		logger.log(Level.INFO, "Next Date :"+toDate);
	    }
	    else if ("YEARLY".equalsIgnoreCase(type.toString())){
		
		// YEARLY ignores perform and adds one year to nextDate.
		Calendar cal = Calendar.getInstance();
		cal.setTime(sdf.parse(nextDate.toString()));
		fromDtemp.append(nextDate.toString());		
		cal.add(Calendar.YEAR,1);
		toDate.append(sdf.format(cal.getTime()));
		logger.log(Level.INFO, "From Date :"+fromDtemp);
		logger.log(Level.INFO, "Next Date :"+toDate);
				
	    }
	    else if ("monthly".equalsIgnoreCase(type.toString())) {

		// monthly treats perform as the target day of month. Day 3 with perform 10 adds 7 days to
		// reach day 10. Day 20 with perform 5 adds a month and then goes back 15 days to day 5.
		// Equal days add exactly one month.
		fromDtemp.append(nextDate.toString());
		logger.log(Level.INFO, "From Date :"+fromDtemp);
		fDate = sdf.parse(fromDtemp.toString());
		fCal = Calendar.getInstance();
		fCal.setTime(fDate);
		int tmpCnt = fCal.get(Calendar.DATE);
		if (temporary > tmpCnt) {
		    fCal.add(Calendar.DAY_OF_MONTH, temporary - tmpCnt);
		}
		else if(temporary<tmpCnt){
		    int iCnt=tmpCnt-temporary;
		    fCal.add(Calendar.MONTH, 1);
		    fCal.add(Calendar.DAY_OF_MONTH, -iCnt);
		}
		else{
		    fCal.add(Calendar.MONTH, 1);
		    fCal.add(Calendar.DAY_OF_MONTH, 0);
		}
		toDate.append(sdf.format(fCal.getTime()));
		logger.log(Level.INFO, "Next Date :"+toDate);
	    }	
	    // Only these four types get the end-date check; days and monthly skip it. dateOfMonth is
	    // parsed as dd-MM-yyyy and compared with today through CommonUtil.checkDate, and a false
	    // result nulls both buffers, so both schedule columns are set to null.
	    if ("YEARLY".equalsIgnoreCase(type.toString()) || "MONTH".equalsIgnoreCase(type.toString()) || "WEEKLY".equalsIgnoreCase(type.toString()) || "DAILY".equalsIgnoreCase(type.toString())) {
		if (dateOfMonth != null) {
		    Calendar confCal = Calendar.getInstance();
		    Calendar nowCal = Calendar.getInstance();
		    nowCal.setTime(new Date());
		    confCal.setTime(displayDateFormat.parse(dateOfMonth));		    			
		    boolean checkResult=CommonUtil.checkDate(confCal, nowCal);		    
  		    logger.log(Level.INFO, "Date result  :"+checkResult);
  		    
		    if(!checkResult) {
			fromDtemp=null;
			toDate=null;
		    }		    
		    logger.log(Level.INFO, "From Date :"+fromDtemp);
		    logger.log(Level.INFO, "Next Date :"+toDate);
		}
	    }
		// Every type but once stores the computed window with bound parameters. once clears
		// perform, from date, from time and next date through DatabaseUtil.executeQuery, which is
		// called without the passed connection.
		if (!"once".equalsIgnoreCase(type.toString())) {
			query.append("update med_report_schedule set MRS_FROM_DATE=?");
			query.append(",MRS_NEXT_DATE=? where MRS_REPORT_ID=");
			query.append(reportid);
			PreparedStatement prstmt = conn.prepareStatement(query
					.toString());
			if (fromDtemp != null) {
				prstmt.setString(1, fromDtemp.toString());
			} else {
				prstmt.setString(1, null);
			}
			if (toDate != null) {
				prstmt.setString(2, toDate.toString());
			} else {
				prstmt.setString(2, null);
			}
			prstmt.execute();
		} else {
		    query.append("update med_report_schedule set MRS_PERFORM=null,MRS_FROM_DATE=null,MRS_FROM_TIME=null ");
		    query.append(",MRS_NEXT_DATE=null where MRS_REPORT_ID="+ reportid);
		    DatabaseUtil.executeQuery(query.toString());
		}
		logger.log(Level.INFO, "This Sample UpDate Query :" + query.toString());
		query.delete(0, query.length());

	} catch (Exception e) {
	    logger.log(Level.INFO, "Exception Reason: "+e.getMessage());
	    logger.log(Level.INFO, "Exception", e);
	    
	}
    }
}
