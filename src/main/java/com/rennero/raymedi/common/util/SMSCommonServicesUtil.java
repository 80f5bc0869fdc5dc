/*
 * Keeps HQ SMS and scheduling settings as public static fields, and offers helpers that normalise
 * Indian mobile numbers and validate strings. loadDefaultSetting (through setHQSMSProp) and
 * setHQKeySize overwrite these shared statics in place, so any value read before they run is the
 * field default. getSMSProp instead builds a separate SMSConfigInfo per connection or tenant, and
 * isAPIServiceEnabled judges such an object. Every method that queries or updates a table logs a
 * failure and returns a default instead of throwing.
 */
package com.rennero.raymedi.common.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class SMSCommonServicesUtil {
	private static Logger logger = Logger.getLogger("SMSCommonServicesUtil.class");
	/**
	 * Null until loadDefaultSetting finds a row named SMS_ACC_USER; the next three fields are
	 * filled the same way from rows of their own names.
	 */
	public static String SMS_ACC_USER = null;
	
	public static String SMS_ACC_PWD = null;
	
	public static String SMS_ACC_URL = null;
	
	public static String SMS_MAIN_KEYWORD = null;
	
	/**
	 * Replaced with Integer.parseInt of its row; a non-numeric value stops loadDefaultSetting at
	 * that row.
	 */
	public static int SMS_NO_SMS_BATCH = 25;
	
	public static int SMS_IDLE_TIME = 60;
	
	public static String SMS_SENDER_ID = "HQ";
	
	public static String SMS_SENDER_ID_CDMA = "0";
	
	/**
	 * Loaded from the row named MAXSMS_SIZE.
	 */
	public static int  maxsmssize= 160;
	
	/**
	 * No query in this class assigns it.
	 */
	public static int  sendsmssize= 100;
	
	/**
	 * Default for each trigger string below until loadDefaultSetting reads a row of the same name.
	 */
	public static String SMS_DAILY_CORNTRIGGER = "0 0";
	
	public static String ITEMWISE_SALES_CORNTRIGGER = "0 0";
	
	public static String DAILYBUSINESS_CORNTRIGGER = "0 0";
	
	public static String PREVIOUSBUSINESS_CORNTRIGGER = "0 0";
	
	public static String STK_TRANSIT_CORNTRIGGER = "0 0";
	
	public static String ITEM_SHORTAGE_CORNTRIGGER = "0 0";
	
	public static String SMS_API_CODE = "1";
	
	public static String EMAIL_SALESSUMMARY_TRIGGER = "0 0";
	
	public static String EMAIL_CUSTOMERACCSTMT_TRIGGER = "0 0";
	
	public static String EMAIL_CUSTOMEROUTSTAND_TRIGGER = "0 0";
	
	public static String IS_API_ENABLE = "TRUE";
	
	public static String SMS_AUTOMATIC_SO = "FALSE";
	
	public static String WEBSOM_DRIVEROUT_SMS = "FALSE";
	
	public static String WEBSOM_ORDER_SMS = "FALSE";
	
	public static int NOTIFY_OUTLETWISE_ALERT = 0;
	
	/**
	 * These three sizes come from hq_content_config through setHQKeySize, which leaves a size
	 * unchanged when its row is missing.
	 */
	public static int userMsgSize = 100;
	
	public static int empSize = 20;
	
	public static int contSize = 30;
	
	
	
	
	//Configure statics final variable
	public static final String mobilenoprefix = "91";//static only for India 
	/**
	 * This symbols is to remove special mobile no(s) symbols  		
	 * like the leading +, 91 and 0.
	 * */
	public static String toRemoveMobilenoSymbols(String mobileno){
		// Null passes straight through. Each pattern is anchored at the start and runs once, so at
		// most one +, one 91 and one 0 go, in that order: "+919876543210" and "09876543210" both
		// become "9876543210", while a 10-digit "9198765432" loses its first two digits.
		if(mobileno!=null){
			mobileno  = mobileno.replaceAll("^\\+", "");    //Remove symbol + from userNo
			mobileno = mobileno.replaceAll("^91", "");
			mobileno = mobileno.replaceAll("^0", "");
		}
		return mobileno;
	}
	/**
	 * This method is to remove special symbols in the string
	 * like \n,\f,\r,\t
	 * */
	public static String removeSpecialChars(String str){
		 // Removes newline, vertical tab, tab, form feed and carriage return anywhere in the
		 // string; spaces stay, and a null argument throws NullPointerException.
		 str = str.replaceAll("[\n\\x0B\t\f\r]", "");
		 return str;
	}
	/**
	 * This method is to add the +91 prefix to a mobile no,
	 * after stripping non-digits and leading zeros.
	 * */
	public static String toAddMobilenoSymbol(String mobileno){
		if(mobileno!=null){
			// Dropping every non-digit first means "+91 98765 43210" reaches the checks below as
			// "919876543210".
			mobileno = mobileno.replaceAll("[^0-9]", "");
			// Strips all leading zeros, so "0098765" becomes "98765".
			while(Pattern.matches("^0[0-9]*", mobileno)){
				mobileno = mobileno.replaceAll("^0", "");
			}
			// A number starting with 91 only gains a + unless it is exactly 10 digits:
			// "919876543210" gives "+919876543210", while "9198765432" falls through and gets +91
			// prepended, giving "+919198765432". Any other input, including one with no digits,
			// gets +91 prepended, so "" returns "+91". toRemoveMobilenoSymbols writes 91 into its
			// own pattern rather than reading mobilenoprefix.
			if(Pattern.matches("^"+mobilenoprefix+"[0-9]*",mobileno) && mobileno.length()!=10){
				mobileno = mobileno.replaceAll("^"+mobilenoprefix, "+"+mobilenoprefix);
			} else if(!Pattern.matches("^\\+"+mobilenoprefix+"[0-9]*",mobileno)){
				if(!Pattern.matches("^0[0-9]*", mobileno))
					mobileno = "+"+mobilenoprefix+mobileno;
			}
		}	
		return mobileno;
	}
	
	/**
	* This method is used to check HQ global setting in
	* 'HQ_SMS_CONFIG' table Whether SMS service is enable or Not
	*/
	public static String getHQSetupProp(){
		// An empty string, not null, is returned when no row matches or the query fails.
		String isServiceEnable ="";
		String servUserId = serviceUserId();
		try{
			// The serviceUserId suffix begins with " and", so it attaches straight to this WHERE
			// clause or adds nothing.
			ResultSet rs = DatabaseUtil.getResultSet(" SELECT HSC_VALUE FROM hq_sms_config"+
	        										 " WHERE  HSC_PROP ='SMS_SERVICE_ENABLED'"+servUserId);
			if(rs.next()){
				isServiceEnable = rs.getString("HSC_VALUE");
			}
			DatabaseUtil.closeResultSet(rs);
		}catch(Exception e){
			logger.log(Level.INFO,"Exception",e);
		}
		return isServiceEnable;
	}
	
	/**
	 * With ConnectionUtil.isWebPOS set, it reads the flag through getSMSProp on con and answers
	 * "TRUE" or "FALSE" ("FALSE" also when the row is missing); otherwise con is not used and the
	 * stored text from the no-argument version is returned. Null only when an exception reaches
	 * this catch.
	 */
	public static String getHQSetupProp(Connection con){
		String isServiceEnable = null;
		try{
			if(ConnectionUtil.isWebPOS){
				SMSConfigInfo smsProp = getSMSProp(con);
				if(smsProp.isSmsServiceEnable())
					isServiceEnable = "TRUE";
				else 
					isServiceEnable = "FALSE";
			}else	
				isServiceEnable = getHQSetupProp();	
		}catch(Exception e){
			logger.log(Level.INFO,"Exception",e);
		}
		return isServiceEnable;
	}
	
	/**
	 * Returns 1 once the update call comes back without an exception, whether or not a row
	 * matched, and 0 if it throws; startSMSService follows the same rule with "TRUE".
	 */
	public static int stopSMSService(){
		int isUpdated = 0;
		String servUserId = serviceUserId();
		try{
			DatabaseUtil.executeQuery("UPDATE hq_sms_config SET HSC_VALUE='FALSE'"+
					  " WHERE HSC_PROP='SMS_SERVICE_ENABLED' "+servUserId);
			isUpdated = 1;
		}catch(Exception e){
			logger.log(Level.INFO,"Exception",e);
		}
		return isUpdated;
	}
	
	public static int startSMSService(){
		int isUpdated = 0;
		String servUserId = serviceUserId();
		try{
			DatabaseUtil.executeQuery("UPDATE hq_sms_config SET HSC_VALUE='TRUE'"+
					  " WHERE HSC_PROP='SMS_SERVICE_ENABLED' "+servUserId);
			isUpdated = 1;
		}catch(Exception e){
			logger.log(Level.INFO,"Exception",e);
		}
		return isUpdated;
	}
	
	/**
	* This method is used to read all the HQ global features setting defined 
	* in the 'HQ_SMS_CONFIG' table and set into the static variable 
	*/
	public static void setHQSMSProp(Connection conn){
		// Always loads service user 1, whatever serviceUserId would return.
		int serviceUserId = 1;
		loadDefaultSetting(conn,serviceUserId);
	}
	
	public static void loadDefaultSetting(Connection conn,int serviceUserId){
		try{
			ResultSet rs = DatabaseUtil.getResultSet(conn," SELECT * FROM hq_sms_config where SERVICE_USER_ID=?",new Object[]{serviceUserId});			
			while(rs.next()){
				// Columns are read by position, so the name must be the first column of
				// hq_sms_config and the value the second; unmatched names, such as
				// SMS_SERVICE_ENABLED, are skipped.
				String propName = rs.getString(1);
				String propValue = rs.getString(2);
				if ("SMS_ACC_USER".equals(propName)){					
					SMS_ACC_USER = propValue;
				}else if ("SMS_ACC_PWD".equals(propName)){					
					SMS_ACC_PWD =  propValue;
				}else if ("SMS_ACC_URL".equals(propName)){					
					SMS_ACC_URL =  propValue;
				}else if ("SMS_MAIN_KEYWORD".equals(propName)){					
					SMS_MAIN_KEYWORD =  propValue;
				}else if ("SMS_NO_SMS_BATCH".equals(propName)){					
					SMS_NO_SMS_BATCH =  Integer.parseInt(propValue);
				}else if ("SMS_IDLE_TIME".equals(propName)){					
					SMS_IDLE_TIME =  Integer.parseInt(propValue);
				}else if ("SMS_SENDER_ID".equals(propName)){					
					SMS_SENDER_ID =  propValue;
				}else if ("SMS_SENDER_ID_CDMA".equals(propName)){					
					SMS_SENDER_ID_CDMA =  propValue;
				}else if ("SMS_DAILY_CORNTRIGGER".equals(propName)){					
					SMS_DAILY_CORNTRIGGER =  propValue;
				}else if ("SMS_API_CODE".equals(propName)){					
					SMS_API_CODE =  propValue;
				}else if ("ITEMWISE_SALES_CORNTRIGGER".equals(propName)){					
					ITEMWISE_SALES_CORNTRIGGER =  propValue;
				}else if ("DAILYBUSINESS_CORNTRIGGER".equals(propName)){					
					DAILYBUSINESS_CORNTRIGGER =  propValue;
				}else if ("PREVIOUSBUSINESS_CORNTRIGGER".equals(propName)){					
					PREVIOUSBUSINESS_CORNTRIGGER =  propValue;
				}else if ("STK_TRANSIT_CORNTRIGGER".equals(propName)){					
					STK_TRANSIT_CORNTRIGGER =  propValue;
				}else if ("ITEM_SHORTAGE_CORNTRIGGER".equals(propName)){					
					ITEM_SHORTAGE_CORNTRIGGER =  propValue;
				}else if ("EMAIL_SALESSUMMARY_TRIGGER".equals(propName)){					
					EMAIL_SALESSUMMARY_TRIGGER =  propValue;
				}else if ("EMAIL_CUSTOMERACCSTMT_TRIGGER".equals(propName)){					
					EMAIL_CUSTOMERACCSTMT_TRIGGER =  propValue;
				}else if ("EMAIL_CUSTOMEROUTSTAND_TRIGGER".equals(propName)){					
					EMAIL_CUSTOMEROUTSTAND_TRIGGER =  propValue;
				}else if ("IS_API_ENABLE".equals(propName)){					
					IS_API_ENABLE =  propValue;
				}else if ("SMS_AUTOMATIC_SO".equals(propName)){					
					SMS_AUTOMATIC_SO =  propValue;
				}else if ("WEBSOM_DRIVEROUT_SMS".equals(propName)){					
					WEBSOM_DRIVEROUT_SMS =  propValue;
				}else if ("WEBSOM_ORDER_SMS".equals(propName)){					
					WEBSOM_ORDER_SMS =  propValue;
				}else if ("NOTIFY_OUTLETWISE_ALERT".equals(propName)){					
					NOTIFY_OUTLETWISE_ALERT =  Integer.parseInt(propValue);
				}else if ("MAXSMS_SIZE".equals(propName)){					
					maxsmssize =  Integer.parseInt(propValue);
				}
			}
			rs.close();
		}catch(Exception e){
			// Rows before a failing one have already changed the statics; the rest are not read.
			logger.log(Level.INFO,"Exception",e);
		}
	}
	
	/**
	* This method is used to read HQ content size settings defined in
	* the 'HQ_CONTENT_CONFIG' table and set into the static variable
	*/
	public static void setHQKeySize(){
		ResultSet rs=null;
		try{
			// Each branch takes at most one row for its key, so the union yields up to three rows,
			// one per size.
			String hqCont = "(select HCC_HASHTABLE_REF_ID,HCC_CONTENT_SIZE from hq_content_config where rownum=1 and HCC_HASHTABLE_REF_ID='contact_name')"+
						" union (select HCC_HASHTABLE_REF_ID,HCC_CONTENT_SIZE from hq_content_config where rownum=1 and HCC_HASHTABLE_REF_ID='employee_name')"+
						" union (select HCC_HASHTABLE_REF_ID,HCC_CONTENT_SIZE from hq_content_config where rownum=1 and HCC_HASHTABLE_REF_ID='user_message') order by 1";
			rs =  DatabaseUtil.getResultSet(hqCont);
			if(rs.next()){ 
				do{
					String refId = rs.getString("HCC_HASHTABLE_REF_ID");
					if("contact_name".equalsIgnoreCase(refId)){
						contSize = Integer.parseInt(rs.getString("HCC_CONTENT_SIZE"));	
					}else if("employee_name".equalsIgnoreCase(refId)){
						empSize = Integer.parseInt(rs.getString("HCC_CONTENT_SIZE"));	
					}else if("user_message".equalsIgnoreCase(refId)){
						userMsgSize = Integer.parseInt(rs.getString("HCC_CONTENT_SIZE"));	
					}	
				}while(rs.next());				
			}
			DatabaseUtil.closeResultSet(rs);
			// Cleared so the finally block closes the result set only when an exception skipped
			// the close above.
			rs = null;
		}catch(Exception e){
			logger.log(Level.INFO,"Exception",e);
		}finally{
			if(rs!=null)DatabaseUtil.closeResultSet(rs);
		}
	}
	
	/**
	 * Opens the tenant's connection, or the default one when tenantId is null, and closes it in
	 * every case; returns null when opening the connection throws.
	 */
	public static SMSConfigInfo getSMSProp(String tenantId){
		SMSConfigInfo smsConfig = null;
		Connection con = null;
		try {
			if(tenantId!=null){
				con = ConnectionUtil.getMultiTenantConnection(tenantId);
			}else{
				con = ConnectionUtil.getConnection();
			}
			smsConfig = getSMSProp(con);
		} catch(Exception e) {
			logger.log(Level.INFO,"Exception",e);
		} finally {
			try{
				if(con!=null)DatabaseUtil.closeConnection(con);
			} catch(Exception e){
				logger.log(Level.INFO,"Exception",e);
			}
		}
		return smsConfig;
	}
	
	/**
	 * Starts from SMSConfigInfo defaults and overlays each known row; a failing row, such as a
	 * non-numeric SMS_IDLE_TIME, ends the loop and what was read so far is returned, never null.
	 */
	public static SMSConfigInfo getSMSProp(Connection con){
		SMSConfigInfo smsConfig = new SMSConfigInfo();
		String servUserId = serviceUserId();
		try{
			// The 1=1 lets the suffix be appended whether empty or not; when it is empty every row
			// is read, so a name repeated for several service users ends with the last row's
			// value.
			ResultSet rs = DatabaseUtil.getResultSet(con," SELECT * FROM hq_sms_config where 1=1 "+servUserId);			
			while(rs.next()){
				String propName = rs.getString(1);
				String propValue = rs.getString(2);
				if ("SMS_ACC_USER".equals(propName)){					
					smsConfig.setAccUser(propValue);
				}else if ("SMS_ACC_PWD".equals(propName)){					
					smsConfig.setAccPwd(propValue);
				}else if ("SMS_ACC_URL".equals(propName)){					
					smsConfig.setAccUrl(propValue);
				}else if ("SMS_NO_SMS_BATCH".equals(propName)){					
					smsConfig.setNoSmsBatch(Integer.parseInt(propValue));
				}else if ("SMS_IDLE_TIME".equals(propName)){					
					smsConfig.setIdleTime(Integer.parseInt(propValue));
				}else if ("SMS_SENDER_ID".equals(propName)){					
					smsConfig.setSMSSenderId(propValue);
				}else if ("SMS_SENDER_ID_CDMA".equals(propName)){					
					smsConfig.setSMSSenderIdCdma(propValue);
				}else if ("SMS_API_CODE".equals(propName)){					
					smsConfig.setApiCode(propValue);
				}else if ("IS_API_ENABLE".equals(propName)){					
					smsConfig.setApiEnable(propValue);
				}else if ("MAXSMS_SIZE".equals(propName)){					
					smsConfig.setMaxSmsSize(Integer.parseInt(propValue));
				}else if ("SMS_SERVICE_ENABLED".equals(propName)){					
					// Only a case-insensitive "true" enables the service; other text or null
					// leaves it false.
					smsConfig.setSmsServiceEnable("true".equalsIgnoreCase(propValue)?true:false);
				}
			}
		}catch(Exception e){
			logger.log(Level.INFO,"Exception",e);
		}
		return smsConfig;
	}
	
	/**
	* This method is to unschedule the given trigger from the default group
	*/
	public static void clearSMSJobDetails(String triggerName) throws Exception{		
		// Errors from the scheduler reach the caller.
		CommonSchedulerUtil.unScheduleTrigger(triggerName, "DEFAULT");
	}
	
	public static void clearSMSJobDetails() throws Exception{
		clearSMSJobDetails("SMS");
	}
	
	public static void validateTrigger(String triggerName, String triggerGroup){
	}

	/* Check Categoey Enable in hq_sms_category_mast
	 * 
	 * */
	
	/**
	* This method is used to check whether the perticular Auto SMS Category is enable or not
	*
	* @param pk Primary Key of the category
	*/
	public static boolean getCategoryStatus(int pk){
		// True as soon as one ACTIVE row exists for the key; the selected columns are never read,
		// and any error gives false.
		ResultSet rs=null;
		boolean categoryStatus = false;
		try{
			String hqCont = "SELECT  HSC_CUSTOMIZED_CONTENT_INFO, HSC_DESC  FROM hq_sms_category_mast "+
							" WHERE HSC_STATUS='ACTIVE' and HSC_CATEGORY_PK = "+pk;
			rs =  DatabaseUtil.getResultSet(hqCont);
			if(rs.next())
				categoryStatus = true;
			DatabaseUtil.closeResultSet(rs);
			rs = null;
		}catch(Exception e){
			logger.log(Level.INFO,"Exception",e);
		}finally{
			if(rs!=null)DatabaseUtil.closeResultSet(rs);
		}
		return categoryStatus;
	}
	public static boolean isAPIServiceEnabled(SMSConfigInfo smsConfig){
		String userId = smsConfig.getAccUser();
		String pwd = smsConfig.getAccPwd();
		String url = smsConfig.getAccUrl();
		String isApiEnable = smsConfig.isApiEnable();
		// A fresh SMSConfigInfo has apiEnable "TRUE", so unless a row changes it the three
		// credentials alone decide.
		if(isValidStrValue(userId) && isValidStrValue(pwd) && isValidStrValue(url)
				&& "true".equalsIgnoreCase(isApiEnable))
			return true;
		return false;
	}
	
	public static boolean isSmsServiceEnabled(SMSConfigInfo smsConfig){
		return smsConfig.isSmsServiceEnable();
	}
	
	public static boolean isValidStrValue(String str){
		// Trims before each test, so " ", " NULL " and "Undefined" are all rejected.
		if(str ==null || str.trim().length()<=0 || str.trim().equalsIgnoreCase("null") || str.trim().equalsIgnoreCase("undefined"))
			return false;
		return true;
	}
	
	public static boolean isValidContactNo(String mobileNo){
		// Length is counted after toRemoveMobilenoSymbols, so "+91123456" (six digits left) passes
		// and "+9112345" (five left) fails.
		if(isValidStrValue(mobileNo) && SMSCommonServicesUtil.toRemoveMobilenoSymbols(mobileNo).length()>5)
			return true;
		return false;
	}
	
	public static String serviceUserId(){
		String servUserId = CommonUtil.getServiceUserId()+"";
		// -1, 1 and an empty id mean no filter; any other id, such as 7, becomes " and
		// SERVICE_USER_ID='7'" for callers to append to a WHERE clause.
		if("-1".equals(servUserId) || "1".equals(servUserId) || "".equals(servUserId))
			servUserId = "";
		else
			servUserId =" and SERVICE_USER_ID='"+servUserId+"'";
		return servUserId;
	}
}
