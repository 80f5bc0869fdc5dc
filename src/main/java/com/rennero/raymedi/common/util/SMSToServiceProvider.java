/*
 * Sends queued SMS rows from the sms_out table to an external gateway as a Quartz job, and writes
 * each gateway reply back to the database. startJob schedules a repeating trigger for this class.
 * Each firing calls execute, which checks the SMS settings and a shared running flag before
 * calling processSMS. processSMS opens one connection per active tenant, or one shared connection,
 * and hands it to sendSmsBatch. sendSmsBatch loops: it selects pending rows, builds a request in
 * the format chosen by apicode, marks the rows 'Q', sends it over HTTP (through a proxy if one is
 * configured), then sets rows to 'C' or 'E' from the reply. All state lives in static fields, so
 * every job instance in the JVM shares the names and the running flag.
 */
package com.rennero.raymedi.common.util;

import com.rennero.common.fw.comm.util.CmnlUtil;
import com.rennero.raymedi.common.api.SMSJobsInterface;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Implements both the start/stop contract of SMSJobsInterface and Quartz's Job, so Quartz can
 * create an instance by class for each firing. Because all state is static, separate instances see
 * the same job name, trigger name and busy flag.
 */
public class SMSToServiceProvider implements SMSJobsInterface,Job{
	private static Logger	logger	= Logger.getLogger("SMSToServiceProvider.class");
	/**
	 * The job and trigger are registered in the DEFAULT group under these names. startJob, stopJob
	 * and checkTrigger all look them up by name, so renaming one loses the link to a job that is
	 * already scheduled.
	 */
	private static String	jobName		= "BulkSMS_Job";
	private static String	triggerName	= "SendBulkSMSTrigger";
	/**
	 * Serves as a busy flag for the single-tenant path: empty means no run is in progress, and one
	 * element means execute is inside processSMS. Vector synchronizes each call, so add, size and
	 * clear are each thread-safe on their own.
	 */
	private static Vector<String> runningFlags = new Vector<String>();

	/**
	 * Schedules the job at most once: if a job named jobName already exists in DEFAULT, it returns
	 * without touching the trigger. Otherwise the first firing is IDLE_TIME seconds from now, and
	 * the trigger repeats forever with IDLE_TIME passed as its interval. Any scheduler exception
	 * is logged and swallowed, so the caller gets no failure signal.
	 */
	@Override
	public void startJob() 
	{
		try 
		{
			if (CommonSchedulerUtil.isJobExists(jobName, "DEFAULT")){
				logger.log(Level.INFO, jobName+"  *******  Already exists ");
				return;
			}
			
			// The class itself is registered, so Quartz builds a new SMSToServiceProvider for
			// every firing rather than reusing this instance.
			Class className = SMSToServiceProvider.class;

			// SMS_IDLE_TIME is treated as seconds here: it is multiplied by 1000 for the start
			// date and narrowed to int for the trigger interval.
			long IDLE_TIME = SMSCommonServicesUtil.SMS_IDLE_TIME;
			logger.log(Level.SEVERE, " **** startJob ****  IDLETIME :" + IDLE_TIME);
			long currTime = System.currentTimeMillis();
			// Worked example: with IDLE_TIME 60, the first firing is 60 * 1000 = 60,000 ms after
			// the current time.
			Date startDate = new Date(currTime + IDLE_TIME * 1000);
			CommonSchedulerUtil.scheduleJob(CommonSchedulerUtil.createJobDetail(jobName, "DEFAULT", className),
					CommonSchedulerUtil.createRepeatForeverSimpleTrigger(triggerName, "DEFAULT", startDate, (int) IDLE_TIME));

		} 
		catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
		}
	}
 
	/**
	 * Unschedules the trigger by name. Unlike startJob it has no try/catch of its own, so when it
	 * is called through restartJob, that method's catch absorbs a runtime failure.
	 */
	@Override
	public void stopJob()
	{
		CommonSchedulerUtil.unScheduleTrigger(triggerName, "DEFAULT");
	}

	/**
	 * Runs stopJob and then startJob. Both use the same trigger name, so the old trigger has to be
	 * removed before a new one is scheduled. If stopJob throws, startJob is skipped and the
	 * exception is only logged.
	 */
	public void restartJob() 
	{
		try 
		{
			stopJob();
			startJob();
		} 
		catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
		}
	}

	/**
	 * Reports whether triggerName is registered in DEFAULT. A scheduler exception is logged and
	 * reported as false, so false can also mean the check itself failed.
	 */
	public boolean checkTrigger() 
	{
		boolean retValue = false;
		try 
		{
			retValue = CommonSchedulerUtil.isTriggerExists(triggerName, "DEFAULT");
		} 
		catch (Exception e) 
		{
			logger.log(Level.INFO, "Exception", e);
		}
		return retValue;
	}

	/**
	 * Quartz entry point for each firing. With multi-tenancy on, it calls processSMS directly,
	 * without the global settings check and without the busy flag; per-tenant settings are checked
	 * inside processSMS instead. Otherwise it skips the firing when the global settings are
	 * incomplete or a previous run still holds the flag.
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException {
	    // Captured once at entry; both skip log lines print it as the start time of this firing.
	    Date dt = new Date();
		if(SetupConfig.IS_MULTI_TENANT_ENABLED)
		{
			logger.log(Level.INFO, " ************processSMS with multitenant************");
			processSMS();
		}
		else
		{		
			// The checks short-circuit from left to right. IS_API_ENABLE is only read when user,
			// password and URL are all set and the batch size is positive, and at that point it
			// must be non-null. The comparison ignores letter case, so true or True also enables
			// sending.
			if (SMSCommonServicesUtil.SMS_ACC_USER == null || SMSCommonServicesUtil.SMS_ACC_PWD == null || SMSCommonServicesUtil.SMS_ACC_URL == null || SMSCommonServicesUtil.SMS_NO_SMS_BATCH <= 0 || !(SMSCommonServicesUtil.IS_API_ENABLE.equalsIgnoreCase("TRUE"))) 
			{
				logger.log(Level.INFO, " ************API is Not Enable************");
				return;
			}
			
			// a previous run is still sending when the flag is set
			if(runningFlags.size() == 0)
			{ 
				// The flag is set before processSMS and cleared after it returns. processSMS
				// catches Exception internally, so an ordinary send failure still reaches the
				// clear.
				runningFlags.add("1");
				logger.log(Level.INFO, " ************processSMS************");
				processSMS();
				runningFlags.clear();
			}
			else
			{
				// Logs the skipped firing. The second line estimates the next firing as now plus
				// SMS_IDLE_TIME seconds, using 1000L so the multiplication is done in long.
				logger.log(Level.INFO, " ********************** resheduling start skip .........[p1]  dt (starting)  "+dt+" current time " +dt+" Nextfiring time "+new Date(System.currentTimeMillis()) );
				logger.log(Level.INFO, " ********************** resheduling end skip  .......[p1]  dt  (starting)  "+dt+" current time " +new Date()+" Nextfiring time "+new Date(System.currentTimeMillis()+ (SMSCommonServicesUtil.SMS_IDLE_TIME * 1000L)) );
			}
		}
	}
	
	/**
	 * Sends every pending SMS for each active tenant, or for the single database when
	 * multi-tenancy is off. Each connection it opens is closed in a finally block after
	 * sendSmsBatch has used it. It is public and static, so main can run one pass without the
	 * scheduler.
	 */
	public static void processSMS() {
		Connection conn = null;
		// Passed to sendSmsBatch as mtype. The apicode 9 request writes it unchanged into MTYPE;
		// for any other apicode, sendSmsBatch resets it to N before building the request.
		String  mtype="T";
		if(SetupConfig.IS_MULTI_TENANT_ENABLED) { // Logic with multitenant
			ArrayList activeTenant = MultiTenantUtil.getActiveTenant();
			logger.log(Level.INFO, " ***********multitenant**** :: "+activeTenant.size());
			// Tenants are processed one after another on this thread, each with its own connection
			// and its own SMS settings.
			for(int i = 0;i < activeTenant.size();i++) {
				String tenantCode = (String)activeTenant.get(i);
				// Reset for each tenant, so that if getMultiTenantConnection fails, the finally
				// block cannot close the previous tenant's connection a second time.
				conn = null;
				try{
					conn = ConnectionUtil.getMultiTenantConnection(tenantCode);
					SMSConfigInfo sms = null;
					// Per-tenant settings take the place of the global SMSCommonServicesUtil
					// values used by the single-tenant path.
					sms = SMSCommonServicesUtil.getSMSProp(tenantCode);
					String ACC_USER = sms.getAccUser();
					String ACC_PWD  = sms.getAccPwd();
					int NO_SMS_BATCH = sms.getNoSmsBatch();
					String ACC_URL = sms.getAccUrl();
					String SMS_SENDER_ID = sms.getSMSSenderId();
					String SMS_SENDER_ID_CDMA = sms.getSMSSenderIdCdma();
					String apicode = sms.getApiCode();
					// Tenants whose API service is not enabled are skipped with a log line. A
					// failure for one tenant is logged, and the loop moves on to the next tenant.
					if(SMSCommonServicesUtil.isAPIServiceEnabled(sms)){
						logger.log(Level.INFO, " ***********multitenant["+tenantCode+"]**** :: going to send sms ");
						sendSmsBatch(conn,ACC_USER, ACC_PWD, NO_SMS_BATCH,ACC_URL, SMS_SENDER_ID, SMS_SENDER_ID_CDMA,apicode,mtype);
					}else{
						logger.log(Level.INFO, " ***********multitenant["+tenantCode+"]**** :: API not enabled ");
					}
				}catch(Exception e) {
					logger.log(Level.INFO,"Exception", e);
				}finally{
					if (conn != null) {
						// The connection is closed whether sendSmsBatch returned normally or the
						// tenant's work threw.
						DatabaseUtil.closeConnection(conn);
					}
				}
			}

		} else { // Logic without multitenant

			try {
				// The single-tenant path uses the global settings and passes the literal T as the
				// message type.
				conn = ConnectionUtil.getConnection();
				sendSmsBatch(conn,SMSCommonServicesUtil.SMS_ACC_USER, SMSCommonServicesUtil.SMS_ACC_PWD,SMSCommonServicesUtil.SMS_NO_SMS_BATCH,SMSCommonServicesUtil.SMS_ACC_URL,SMSCommonServicesUtil.SMS_SENDER_ID, SMSCommonServicesUtil.SMS_SENDER_ID_CDMA, SMSCommonServicesUtil.SMS_API_CODE,"T");
			} catch (Exception e) {
				logger.log(Level.INFO, "Exception", e);
			} finally {
				if (conn != null) {
					DatabaseUtil.closeConnection(conn);
				}
			}

		}
	
	}

    /**
     * Drains the pending queue on one connection. Each pass of the outer loop selects up to
     * NO_SMS_BATCH rows with status P or Q, newest first, builds one request for the apicode's
     * gateway, marks the included rows Q, sends the request and writes the outcome back. A pass
     * that selects no rows breaks the loop. Any exception leaves the method through the outer
     * catch. The caller owns the connection and closes it.
     */
    private static void sendSmsBatch(Connection conn,String ACC_USER,String ACC_PWD,int NO_SMS_BATCH,String ACC_URL,String SMS_SENDER_ID, String SMS_SENDER_ID_CDMA, String apicode,String mtype) {
        // The proxy host starts empty. If the configured PROXY_HOST is also empty, it becomes
        // null, which the send steps read as "no proxy"; any other value is used as the proxy
        // host.
        String httpproxy = "";
        int httpproxyport = 0;
        int cntsms = 0;
        InputStream fis;

        if (httpproxy.equals(CmnlUtil.PROXY_HOST)) {
            httpproxy = null;

        } else {
        	httpproxy = CmnlUtil.PROXY_HOST;
        }
        // An empty PROXY_PORT keeps the port at 0, which also turns the proxy off. The port is
        // parsed before the try, so a non-numeric value throws NumberFormatException up to
        // processSMS, whose catch logs it.
        if (CmnlUtil.PROXY_PORT.length() > 0) {
        	httpproxyport = Integer.parseInt(CmnlUtil.PROXY_PORT);
        }
		try {
			// send batches until no pending sms is left
			while(true){
                // A new request buffer for every pass, so each request holds only the rows of that
                // pass.
                StringBuffer dataStr = new StringBuffer(500);
				ResultSet rs=null;
				// apicode 9 joins view_userservice to get provider credentials for each row's
				// service user. Every other apicode reads sms_out alone and sets the message type
				// to N. Rows already in Q match the query as well, so a batch left in Q by an
				// interrupted run is selected again.
				if (apicode.equalsIgnoreCase("9")) {
					rs = DatabaseUtil.getResultSet(conn,"SELECT so.ID, so.RECIPIENT, so.TEXT as SMS_CONTENT, so.FLASH_SMS,so.MTYPE,so.service_user_id,us.PROVIDER_PASSCODE, us.PROVIDER_NAME from sms_out so inner join view_userservice us  on (us.service_user_id=so.service_user_id) where so.STATUS in ('P','Q')  ORDER BY CREATE_DATE DESC ",NO_SMS_BATCH);
				} else {
					rs = DatabaseUtil.getResultSet(conn,"SELECT ID, RECIPIENT, TEXT as SMS_CONTENT, FLASH_SMS,MTYPE  FROM sms_out where STATUS in ('P','Q')  ORDER BY CREATE_DATE DESC ",NO_SMS_BATCH);
					mtype="N";
				}
				
				// isEmpty stays true only when the select returned no row. smsIds collects the
				// comma-separated sms_out IDs put into the request, and it is the id list used for
				// every status update after sending.
				boolean isEmpty = true;
				StringBuffer smsIds = null;
				logger.log(Level.INFO, "check mtype===>"+mtype);


				// apicode 9 uses only the first selected row per request; the other rows keep
				// their status and are picked up by later passes. The request credentials come
				// from that row's PROVIDER_NAME and PROVIDER_PASSCODE, not from ACC_USER and
				// ACC_PWD.
				if (apicode.equalsIgnoreCase("9")) {
					String httpPassword = null;
					if (rs.next()) {
						String httpUserName = rs.getString("PROVIDER_NAME");
						httpPassword = rs.getString("PROVIDER_PASSCODE");
						isEmpty = false;
						// The header, the USER block with MTYPE, and ACCOUNT ID 0 are added only
						// when a row exists. Without a row, the buffer gets only the closing REQ,
						// and the pass ends at the isEmpty check.
						dataStr.append("<!DOCTYPE REQ SYSTEM 'http://smsgateway.example/gateway/dtd/sms_v1.00.dtd'>");
						dataStr.append("<REQ>");
						dataStr.append("<VER>1.0</VER>");
						dataStr.append("<USER>");
						dataStr.append("<USERNAME>" + httpUserName + "</USERNAME>");
						dataStr.append("<PASSWORD>" + httpPassword + "</PASSWORD>");
						dataStr.append("<MTYPE>" + mtype + "</MTYPE>");
						dataStr.append("</USER>");
						dataStr.append("<ACCOUNT>");
						dataStr.append("<ID>0</ID>");
						dataStr.append("</ACCOUNT>");
						// An error while reading this row is logged and leaves smsIds null.
						// Nothing is then marked or sent in this pass, but the loop goes on to the
						// next pass.
						try {

							String id=null;
							String RECIPIENT=rs.getString("RECIPIENT");
							logger.log(Level.INFO, " *****the inside value APICODE:3 of recipient*******" + getProperRecipientNumber(RECIPIENT));


							// Normalized with getProperRecipientNumber, which strips plus signs
							// and rewrites a leading 0 only for numbers longer than 10 characters.
							RECIPIENT = getProperRecipientNumber(RECIPIENT);
							String senderId;
							// The CDMA sender id is chosen only when the normalized number starts
							// with +9193 or +9192; every other number gets the GSM sender id.
							if (RECIPIENT.startsWith("+9193") || RECIPIENT.startsWith("+9192")) {
								senderId = SMS_SENDER_ID_CDMA;
								logger.log(Level.INFO, " *****the inside value APICODE:3 of CDMA*******" + senderId);
							} else {
								senderId = SMS_SENDER_ID;
								logger.log(Level.INFO, " *****inside the value APICODE:3 of GSM*******" + senderId);
							}

							id = rs.getString("ID");

							dataStr.append("<MESSAGE>");

							dataStr.append("<TEXT>");
							// The message text and the recipient are XML-escaped. The MID element
							// carries the sms_out ID, and the reply's MID attribute is later
							// parsed back to that ID.
							dataStr.append(XmlUtil.escapeXml(rs.getString("SMS_CONTENT")));
							dataStr.append("</TEXT>");
							dataStr.append("<DLR>1</DLR>");
							dataStr.append("<TYPE>0</TYPE>");
							dataStr.append("<MID>");
							dataStr.append(id);
							dataStr.append("</MID>");
							dataStr.append("<VALIDITY>0</VALIDITY>");
							dataStr.append("<SMS FROM=\"" + senderId + "\" TO=\"");
							dataStr.append(XmlUtil.escapeXml(RECIPIENT));
							dataStr.append("\" INDEX=\"1\"></SMS>");
							dataStr.append("</MESSAGE>");

							// smsIds holds exactly one id in this branch, because only one row is
							// taken per request.
							smsIds = new StringBuffer(100);
							smsIds.append(id);

							cntsms++;
						} catch (Exception e) {
							logger.log(Level.INFO, "Exception", e);
						}
					}
					dataStr.append("</REQ>");
					rs.close();
					
					// No selected row means the queue is empty, which ends the outer loop and the
					// method.
					if(isEmpty)
					{
					    logger.log(Level.INFO, " total sms count " + cntsms);
					    break;
					}
					

					if (smsIds != null) {
						// Rows are marked Q before the HTTP call. If sending fails, they stay
						// queued for a later run instead of returning to pending.
						DatabaseUtil.executeQuery(conn,"update  sms_out set status='Q' where id in ( " + smsIds.toString() + ") ");
						logger.log(Level.INFO, "  smsIds to process " + smsIds.toString());

						// The gateway URL is parsed again on every pass. A malformed ACC_URL
						// throws here, after the rows were already marked Q.
						URL url = new URL(ACC_URL);
						logger.log(Level.INFO, "**********************  server :" + ACC_URL);
						logger.log(Level.INFO, "**********************  httpproxyport :" + httpproxyport);
						logger.log(Level.INFO, "**********************  httpproxy  :" + httpproxy);
						HttpURLConnection httpConn = null;

						// A proxy is used only when a host was configured and the port is
						// positive.
						if (httpproxy != null && httpproxyport > 0) {
							Proxy proxy = null;
							InetSocketAddress sockAddr = new InetSocketAddress(httpproxy, httpproxyport);
							proxy = new Proxy(Proxy.Type.HTTP, sockAddr);

							httpConn = (HttpURLConnection) url.openConnection(proxy);
							logger.log(Level.INFO, "****proxy  :" + proxy);
						} else {
							httpConn = (HttpURLConnection) url.openConnection();
						}

						httpConn.setRequestMethod("POST");
						httpConn.setRequestProperty("Content-Length", String.valueOf(dataStr.length()));

						httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

						// Output must be enabled before getOutputStream can be used to write the
						// form body of this POST.
						httpConn.setDoInput(true);
						httpConn.setDoOutput(true);
						httpConn.setUseCaches(false);

						// The whole XML request is URL-encoded into a single UserRequest form
						// field. writeBytes sends only the low byte of each char, which is enough
						// here because URL encoding leaves only ASCII characters.
						String payload = "UserRequest=" + URLEncoder.encode(dataStr.toString(), "UTF-8");

						DataOutputStream dos = new DataOutputStream(httpConn.getOutputStream());

						dos.writeBytes(payload);
						dos.flush(); // Flush connection
						logger.log(Level.INFO, " Waiting for response ......... ");
						// Closing the stream completes the request body; the response is read only
						// after this.
						dos.close(); // End of print : ending
						// Retrieve the responses from the server
						
						logger.log(Level.INFO, " dataStr ==========>>>> " + maskSecret(dataStr, httpPassword));
						logger.log(Level.INFO, " Waiting for .URL.response ....... " + url);
						// getResponseMessage sends the request and reads the status line, so the
						// HTTP exchange is complete before the body is fetched below.
						logger.log(Level.INFO, " connected  =====API CODE:3=====>>>> " + httpConn.getResponseMessage());
						logger.log(Level.INFO, " Waiting for response .URL........ " + maskSecret(payload, httpPassword));
						fis = httpConn.getInputStream();

						logger.log(Level.INFO, " Waiting fis........ " + fis);
						// The body is read fully into memory in 1 KB chunks before parsing, so the
						// raw reply can be logged. A read error is logged, and parsing continues
						// with whatever arrived. Each chunk is decoded with the platform default
						// charset.
						StringBuilder response = new StringBuilder(1000);
						try{
								
							while (true){
								byte[] barray = new byte[1024];
								int actual = fis.read(barray, 0, 1024);
								if (actual < 0)
								{
									break;
								}
								else
								{
									response.append(new String(barray, 0, actual));
								}
							}
						}catch(Exception e){
							logger.log(Level.INFO, "Exception", e);
						}
						
						logger.log(Level.INFO,"Result :: "+response.toString());
						
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						factory.setIgnoringElementContentWhitespace(true);
                        DocumentBuilder  db = factory.newDocumentBuilder();
                        // external DTDs and entities resolve to nothing
                        db.setEntityResolver(new EntityResolver() {
                            public InputSource resolveEntity(String publicId, String systemId) {
                                ByteArrayInputStream byteInputStream = new ByteArrayInputStream(new byte[0]);
                                return new InputSource(byteInputStream);
                            }});  
                        // The buffered text is turned back into bytes with the platform default
                        // charset so the parser can read it.
                        InputStream inputStream = new java.io.ByteArrayInputStream(response.toString().getBytes()); 
                        Document doc = db.parse(inputStream);
		                						
						logger.log(Level.INFO, " output of the document........ " + doc.toString());
						XPath xpath = XPathFactory.newInstance().newXPath();
						
						// Three queries run on the reply: the RESULT root, each MID child, and any
						// ERROR under a MID. The error branch is taken whenever at least one ERROR
						// exists, even if other MIDs report success.
						NodeList msgAckNode = (NodeList) xpath.evaluate("/RESULT",doc, XPathConstants.NODESET);
						NodeList midNodes = (NodeList) xpath.evaluate("/RESULT/MID",doc, XPathConstants.NODESET);
                        NodeList errorNodes = (NodeList) xpath.evaluate("/RESULT/MID/ERROR",doc, XPathConstants.NODESET);
                        
                        String strSubmitDate = "SUBMITDATE";
                        String strMessageID = "MID";
                        String strRequestID = "REQID";
                
                        if(errorNodes.getLength() >0)
                        {
                            logger.log(Level.INFO, "Inside Error log.... process");
                            String errorDesc = null;
                            String errorCode = null;
                            // When there are several ERROR elements, each iteration overwrites the
                            // previous values, so the last element's CODE and DESC are the ones
                            // stored.
                            for(int i=0;i<errorNodes.getLength();i++) 
                                    {
                                        Node  errorNode = errorNodes.item(i);
                                        errorCode = (String)xpath.evaluate("CODE",errorNode, XPathConstants.STRING);
                                        errorDesc = (String)xpath.evaluate("DESC",errorNode, XPathConstants.STRING);
                                        }
                            logger.log(Level.INFO, "  ErrorCode]..ID......"+errorCode);
                            logger.log(Level.INFO, "  Errordesc]..Errordesc......"+errorDesc);
                            
                            // DESC is cut to its first 250 characters before it is written to
                            // ER_DESC.
                            if(errorDesc!=null && errorDesc.length()>250){
                            	errorDesc = errorDesc.substring(0, 250);
                            }
                            
                            // Each id in smsIds is updated with status E, the error code and
                            // description, and the current local time as SENT_DATE, formatted
                            // yyyy-MM-dd HH:mm:ss.
                            String error="update sms_out set STATUS=?,ER_CODE=?,ER_DESC=?,SENT_DATE=? where ID=?";
                            Date dt = new Date();                           
                           
                            String currentDate;
                            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            PreparedStatement prep = DatabaseUtil.getTransactionPreparedStatement(conn,error);
                            String stridarr = smsIds.toString();
                            String[] strId =  stridarr.split(",");
                            currentDate = sdfDate.format(dt);
                            for(int k=0;k<strId.length;k++)
                            {
                                prep.setString(1,"E");
                                prep.setString(2, errorCode);  
                                prep.setString(3, errorDesc);
                                prep.setString(4, currentDate);
                                
                                // IDs are parsed as int, so sms_out IDs must be numeric; a
                                // non-numeric id throws and ends the method through the outer
                                // catch.
                                prep.setInt(5,Integer.parseInt(strId[k]));
                                prep.execute();
                               }
                            
                            // The error updates become one unit with this commit, before the
                            // statement is closed.
                            conn.commit();
                            
                            prep.close();
                            logger.log(Level.INFO, "  Execution end hear]..Errordesc......"+prep.toString());
                        }
                        else if(msgAckNode.getLength() > 0 && errorNodes.getLength() <=0){
                            	String transSql = "update hq_sending_sms_dtl set HSS_SERPROVIDER_CONFORM=? where HSS_PK=?";
							   
							   
								String smsSql = "update sms_out set STATUS=?,SENT_DATE=? where ID=?";
								PreparedStatement  tranpre = DatabaseUtil.getTransactionPreparedStatement(conn,transSql);
								PreparedStatement smspre = DatabaseUtil.getTransactionPreparedStatement(conn,smsSql);
							    
							   if(midNodes.getLength()>0)
							   {
								   for(int z=0;z<midNodes.getLength();z++) 
								   {
									   String strPreviousReqID = null;
									   String strPreviousMID   = null;
									   String strSubDateNode   = null;
									   Node  midNode = midNodes.item(z);
									   
									   NamedNodeMap attrs = midNode.getAttributes();

									   // A MID element with a REQID attribute counts as sent: its
									   // SUBMITDATE becomes SENT_DATE, its MID the row key, and
									   // its REQID the provider confirmation. Without REQID, the
									   // row is marked E, and SENT_DATE and the confirmation are
									   // set to null.
									   if(attrs.getNamedItem(strRequestID) != null)
									   {
                                         strSubDateNode   = attrs.getNamedItem(strSubmitDate).getNodeValue();
									   	 strPreviousMID   = attrs.getNamedItem(strMessageID).getNodeValue();
									   	 strPreviousReqID = attrs.getNamedItem(strRequestID).getNodeValue();
									   	 smspre.setString(1,"C");
									   }
									   else
									   {
									     smspre.setString(1,"E");   
									   }
									   
									   logger.log(Level.INFO, "  fis[inner]..submtdate......"+strSubDateNode);
									   logger.log(Level.INFO, "  fis[inner]..ID......"+strPreviousMID);
									   logger.log(Level.INFO, "  fis[inner]..TID......"+strPreviousReqID);
									   
									   smspre.setString(2, strSubDateNode);
									   
									   // When no MID value was read, smsIds is used as the key.
									   // With one row per request it holds exactly one id, so
									   // parseInt succeeds.
									   if(strPreviousMID == null)
									   {
									     strPreviousMID = smsIds.toString();
									   }
									   smspre.setInt(3,Integer.parseInt(strPreviousMID));
									   smspre.execute();
									   
									   tranpre.setString(1, strPreviousReqID);
									   tranpre.setString(2, strPreviousMID);
									   tranpre.execute();

								   }
								  
							   }
							   // One commit covers all the sms_out and hq_sending_sms_dtl updates
							   // for this reply.
							   conn.commit();
							   tranpre.close();
							   smspre.close();
							   
							
								}

						StringBuffer finalResp = new StringBuffer(100);
						byte b[] = new byte[512];
						int ct = 0;

						do {
							logger.log(Level.INFO, "READing.......");

							ct = fis.read(b);

							if (ct > 0) {
								finalResp.append(new String(b, 0, ct));
							}
						} while (ct > 0);

						logger.log(Level.INFO, " ************response " + finalResp);

					}

				} else if (apicode.equalsIgnoreCase("1")) {
					// apicode 1 builds one MESSAGE document for all selected rows, with the
					// account credentials as USER attributes. Each row adds an SMS element whose
					// ID attribute is the sms_out ID, so the reply can refer back to rows by ID.
					dataStr.append("<!DOCTYPE MESSAGE SYSTEM \"http://127.0.0.1/psms/dtd/message.dtd\" >");
					dataStr.append("<MESSAGE><USER USERNAME=\"");
					dataStr.append(ACC_USER + "\" PASSWORD=\"" + ACC_PWD + "\"/>");
					while (rs.next()) {
						isEmpty = false;
						try {
							String rms;
							String msg;
							String id;
							rms = rs.getString("RECIPIENT");
							// Recipient normalization: plus signs are removed, then a leading 09
							// becomes 919, and otherwise a leading 0 becomes 91. For example,
							// +09123 gives 09123 and then 919123, while 0456 gives 91456. Numbers
							// that do not start with 0 are left unchanged.
							rms = rms.replaceAll("\\+","");
							rms = rms.replaceAll("^09","919");
							rms = rms.replaceAll("^0","91");
							logger.log(Level.INFO, " *****the inside value of recipient*******" + rms);
							String senderId;
							// The CDMA sender id is chosen only when the normalized number starts
							// with +9193 or +9192; every other number gets the GSM sender id.
							if (rms.startsWith("+9193") || rms.startsWith("+9192")) {
								senderId = SMS_SENDER_ID_CDMA;
								logger.log(Level.INFO, " *****the inside value of CDMA*******" + senderId);
							} else {
								senderId = SMS_SENDER_ID;
								logger.log(Level.INFO, " *****inside the value of GSM*******" + senderId);
							}

							msg = rs.getString("SMS_CONTENT");
							String flashSms = rs.getString("FLASH_SMS");
							id = rs.getString("ID");
							// A row with null text is marked E at once and left out of both the
							// request and smsIds. If every row is like this, smsIds stays null,
							// nothing is sent, and the next pass selects other rows, because E
							// rows no longer match the query.
							if (msg == null) {
								DatabaseUtil.executeQuery(conn, "update sms_out set status='E' where id in ( " + id + ") ");
								continue;
							}

							dataStr.append("<SMS UDH=\"0\" CODING=\"1\" TEXT=\"");
							// Every @ in the text is replaced with - before escaping. flashSms
							// goes into PROPERTY and the id into ID without escaping.
							dataStr.append(XmlUtil.escapeXml(msg.replaceAll("@", "-")));
							dataStr.append("\" PROPERTY=\"" + flashSms + "\" ID=\"" + id + "\">");
							dataStr.append("<ADDRESS FROM=\"" + senderId + "\" TO=\"");
							dataStr.append(XmlUtil.escapeXml(rms));
							dataStr.append("\" SEQ=\"1\" TAG=\"SMS\" /></SMS>");

							// smsIds grows as 12, then 12,13, then 12,13,14: a comma is added
							// before every id except the first.
							if (smsIds == null) {
								smsIds = new StringBuffer(100);
							} else {
								smsIds.append(",");
							}

							smsIds.append(id);
							cntsms++;
						} catch (Exception e) {
							logger.log(Level.INFO, "Exception", e);
						}
					}
					dataStr.append("</MESSAGE>");
					rs.close();
					
					if(isEmpty)
					{
					    logger.log(Level.INFO, " total sms count " + cntsms);
					    break;
					}


					// Rows are marked Q before sending, as in the other branches.
					if (smsIds != null) {
						DatabaseUtil.executeQuery(conn,	"update  sms_out set status='Q' where id in ( " + smsIds.toString() + ") ");
						logger.log(Level.INFO, "  smsIds to process " + smsIds.toString());

						URL url = new URL(ACC_URL);
						HttpURLConnection httpConn = null;

						if (httpproxy != null && httpproxyport > 0) {

							Proxy proxy = null;
							InetSocketAddress sockAddr = new InetSocketAddress(httpproxy, httpproxyport);
							proxy = new Proxy(Proxy.Type.HTTP, sockAddr);

							httpConn = (HttpURLConnection) url.openConnection(proxy);
						} else {
							httpConn = (HttpURLConnection) url.openConnection();
						}

						// A POST whose body is a form. DoOutput is enabled so getOutputStream can
						// be called, and caching is turned off.
						httpConn.setRequestMethod("POST");
						httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

						httpConn.setDoInput(true);
						httpConn.setDoOutput(true);
						httpConn.setUseCaches(false);
						logger.log(Level.INFO, " dataStr ==========>>>> " + maskSecret(dataStr, ACC_PWD));

						// The XML goes URL-encoded in a data field, followed by action=send.
						String payload = "data=" + URLEncoder.encode(dataStr.toString(), "UTF-8")+"&action=send";

						DataOutputStream dos = new DataOutputStream(httpConn.getOutputStream());
						dos.writeBytes(payload);
						dos.flush(); // Flush connection
						logger.log(Level.INFO, " Waiting for response ......... ");
						dos.close(); // End of print : ending

						fis = httpConn.getInputStream();

						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						factory.setIgnoringElementContentWhitespace(true);
						DocumentBuilder db = factory.newDocumentBuilder();
						// external DTDs and entities resolve to nothing
						db.setEntityResolver(new EntityResolver() {
							public InputSource resolveEntity(String publicId, String systemId) {
								return new InputSource(new ByteArrayInputStream(new byte[0]));
							}});
						// The reply is parsed straight from the connection stream, without
						// buffering or logging the raw body.
						Document doc = db.parse(fis);
						XPath xpath = XPathFactory.newInstance().newXPath();
						String strMessageID = "ID";
						String strGUID = "GUID";
						String strSubmitDate = "SUBMITDATE";
						String strSeq = "SEQ";
						String strCode = "CODE";
						// Each GUID element under MESSAGEACK acknowledges one message. If there is
						// no GUID at all, every id of the batch is marked E.
						NodeList nodes = (NodeList) xpath.evaluate("/MESSAGEACK/GUID",	doc, XPathConstants.NODESET);
						if (nodes.getLength() == 0) {
							DatabaseUtil.executeQuery(conn, "update sms_out set status='E' where id in ( " + smsIds.toString() + ") ");
						}
						if (nodes.getLength() > 0) {

							// Two statements are reused across all GUID nodes: one sets each
							// sms_out row's status and SENT_DATE, the other stores the provider
							// reference in hq_sending_sms_dtl.
							String transSql = "update hq_sending_sms_dtl set HSS_SERPROVIDER_CONFORM=? where HSS_PK=?";

							String smsSql = "update sms_out set STATUS=?,SENT_DATE=? where ID=?";
							PreparedStatement tranpre = DatabaseUtil.getTransactionPreparedStatement(conn,transSql);
							PreparedStatement smspre = DatabaseUtil.getTransactionPreparedStatement(conn,smsSql);

							for (int i = 0; i < nodes.getLength(); i++) {
								Node node = nodes.item(i);
								Node nNode = node;
								NamedNodeMap attrs = nNode.getAttributes();
								// ID is the sms_out ID, GUID the provider reference, and
								// SUBMITDATE the SENT_DATE. A missing attribute throws
								// NullPointerException, which ends the method through the outer
								// catch.
								String strPreviousID = attrs.getNamedItem(strMessageID).getNodeValue();
								String strPrevioustid = attrs.getNamedItem(strGUID).getNodeValue();
								String strSubDate = attrs.getNamedItem(strSubmitDate).getNodeValue();
								String strSeqVal = null;
								String strCodeVal = null;
								logger.log(Level.INFO, " smsId : " + strPreviousID + " Code " + strPrevioustid + " date " + strSubDate);
								Element e = (Element) node;
								if (e != null) {
									NodeList nlList = e	.getElementsByTagName("ERROR");
									// Only the first ERROR child is read. Its SEQ is logged, and
									// the presence of its CODE decides the status.
									if (nlList != null && nlList.getLength() > 0) {
										if (nlList.getLength() > 0) {
											NamedNodeMap attrs2 = nlList	.item(0).getAttributes();
											strSeqVal = attrs2.getNamedItem(strSeq).getNodeValue();
											strCodeVal = attrs2	.getNamedItem(strCode).getNodeValue();

											logger.log(Level.INFO, " strSeq ::: " + strSeqVal+ " strCode ::: " + strCodeVal);
										}
									}
								}
								// A row is C only when no ERROR CODE was found for its GUID,
								// otherwise E.
								if (strCodeVal == null) {
									smspre.setString(1, "C");
								} else {
									smspre.setString(1, "E");

								}

								smspre.setString(2, strSubDate);
								smspre.setInt(3, Integer.parseInt(strPreviousID));
								smspre.execute();

								// The confirmation row is the hq_sending_sms_dtl row whose HSS_PK
								// equals the acknowledged sms_out ID.
								tranpre.setString(1, strPrevioustid);
								tranpre.setString(2, strPreviousID);
								tranpre.execute();
							}

							// One commit covers all rows acknowledged in this reply.
							conn.commit();
							tranpre.close();
							smspre.close();

						}

						StringBuffer finalResp = new StringBuffer(100);
						byte b[] = new byte[512];
						int ct = 0;

						do {
							logger.log(Level.INFO, "READing.......");

							ct = fis.read(b);

							if (ct > 0) {
								finalResp.append(new String(b, 0, ct));
							}
						} while (ct > 0);

						logger.log(Level.INFO, " ************response " + finalResp);

					}
				} else if (apicode.equalsIgnoreCase("2")) {
					

					// apicode 2 sends a GET whose query string is appended directly to ACC_URL, so
					// ACC_URL must end where the parameters begin. user, pwd, senderid and the
					// mobileno list are wrapped in double quotes, and the GSM sender id is the one
					// placed in the query.
					dataStr.append("user=\"");
					dataStr.append(ACC_USER);
					dataStr.append("\"&pwd=\"");
					dataStr.append(ACC_PWD);
					dataStr.append("\"&senderid=\"");
					dataStr.append(SMS_SENDER_ID);
					dataStr.append("\"&mobileno=\"");
					String id=null;
					String RECIPIENT=null;
					String NMESSAGE="";
					String msg=null;
					String nRECIPIENT=null;
					while (rs.next()) {
						isEmpty = false;
						try {
							
							RECIPIENT=rs.getString("RECIPIENT");
							msg = rs.getString("SMS_CONTENT");
							// One request carries one text to many numbers. The first included row
							// sets NMESSAGE, and later rows whose encoded text differs are skipped
							// with continue. Skipped rows keep their status and are selected again
							// on the next pass. For example, rows A "hi", B "bye", C "hi" produce
							// one request for A and C, then one for B alone.
							if (smsIds != null && !NMESSAGE.equals(URLEncoder.encode(msg.replaceAll("@", "-"), "UTF-8"))) {
								continue;
							}
							NMESSAGE=URLEncoder.encode(msg.replaceAll("@", "-"), "UTF-8");
							id = rs.getString("ID");
							// Same normalization as in the other branches. The prefix check below
							// only logs, because the sender id in the query is already fixed.
							nRECIPIENT = RECIPIENT.replaceAll("\\+","");
							nRECIPIENT = nRECIPIENT.replaceAll("^09", "919");
							nRECIPIENT = nRECIPIENT.replaceAll("^0","91");
							
							if (nRECIPIENT.startsWith("+9193") || nRECIPIENT.startsWith("+9192")) {
								logger.log(Level.INFO, " *****the inside value of API_CODE:2 CDMA*******" + SMS_SENDER_ID_CDMA);
							} else {
								logger.log(Level.INFO, " *****inside the value of API CODE:2 GSM*******" + SMS_SENDER_ID);
							}
							
							// Numbers are joined with commas in the same order as smsIds, so the
							// two lists stay aligned.
							if(smsIds != null){
								dataStr.append(",");
							}
							dataStr.append(nRECIPIENT);
							if (smsIds == null) {
								smsIds = new StringBuffer(100);
							} else {
								smsIds.append(",");
							}

							smsIds.append(id);
							cntsms++;
						} catch (Exception e) {
							logger.log(Level.INFO, "Exception", e);
						}
					}
							// msgtext takes NMESSAGE, which is already URL-encoded. If every row
							// failed, it is still the empty initial value.
							dataStr.append("\"&msgtext=");
							dataStr.append(NMESSAGE);
					rs.close();
					if(isEmpty)
					{
					    logger.log(Level.INFO, " total sms count " + cntsms);
					    break;
					}

					// Only rows that made it into the request are marked Q; skipped rows with
					// other texts keep their status.
					if (smsIds != null) {						    
						DatabaseUtil.executeQuery(conn,"update sms_out set status='Q' where id in ( " + smsIds.toString() + ") ");
                            logger.log(Level.INFO, "  smsIds to process API_CODE:2 " + smsIds.toString());

							// All the request data lives in the URL. Apart from the message text,
							// the values are appended as they are, without URL-encoding.
							URL url =  new URL(ACC_URL+dataStr.toString() );
							HttpURLConnection httpConn = null;

							if(httpproxy != null && httpproxyport > 0)
							{
							    InetSocketAddress sockAddr = new InetSocketAddress(httpproxy,  httpproxyport);
							    Proxy proxy = new Proxy(Proxy.Type.HTTP, sockAddr); 
							    
							    httpConn = (HttpURLConnection)url.openConnection(proxy);
							}
							else
							{
							    httpConn = (HttpURLConnection)url.openConnection();
							}
					    	  
					    	  // A plain GET; its status line is read through getResponseMessage
					    	  // below.
					    	  httpConn.setRequestMethod("GET");
					    	  httpConn.setRequestProperty("Content-Type", "text/plain");
					    	 
							  
					    	  httpConn.setDoOutput(true);
					    	  httpConn.setUseCaches(false);
					    	  
					    	
					    	  // connect opens the link. The GET is sent and the status line read
					    	  // when getResponseMessage is first called.
					    	  httpConn.connect();
					    	  
						        logger.log(Level.INFO, " dataStr =====API_CODE:2=====>>>> "+maskSecret(dataStr, ACC_PWD));
						        logger.log(Level.INFO, " dataStr =====url:2=====>>>> "+maskSecret(url, ACC_PWD));
						          logger.log(Level.INFO, " connected  =====url:2=====>>>> "+httpConn.getResponseMessage());
						          PreparedStatement updatePreSms = DatabaseUtil.getTransactionPreparedStatement(conn,"update hq_sending_sms_dtl set HSS_SERPROVIDER_CONFORM=? where HSS_PK=?");
						          String stat;
						          // Success is decided only by the HTTP reason phrase being
						          // exactly OK; the response body is not read. The same outcome is
						          // written to every id in the batch, with a fixed text in
						          // HSS_SERPROVIDER_CONFORM.
						          if(httpConn.getResponseMessage().equals("OK"))
						          {
						              stat = "C";
						              updatePreSms.setString(1,"Send Sucessfully");

						          }
						          else
						          {
						              stat = "E";
						              updatePreSms.setString(1,"Error while sending");

						          }
                                  DatabaseUtil.executeQuery(conn,"update sms_out set status='" + stat + "' where id in ( " + smsIds.toString() + ") ");

												       	// Each sms_out id updates the hq_sending_sms_dtl row
												       	// whose HSS_PK equals that id. One commit follows
												       	// for the whole batch.
												       	for (String smsId : smsIds.toString().split(",")) {
												       		updatePreSms.setString(2, smsId);
												       		updatePreSms.execute();
												       	}
												       	conn.commit();
												       	updatePreSms.close();

					}
				} else if (apicode.equalsIgnoreCase("3")) {
					// apicode 3 sends all selected rows in one REQ document with the account
					// credentials. Each MESSAGE carries its sms_out ID in MID, and text and
					// recipient are escaped as in apicode 9.
					dataStr.append("<!DOCTYPE REQ SYSTEM \"http://bulkpush.mytoday.com/BulkSms/BulkSmsV1.00.dtd\" >");
					dataStr.append("<REQ>");
	                dataStr.append("<VER>1.0</VER>");
					dataStr.append("<USER>");
					dataStr.append("<USERNAME>"+ACC_USER+"</USERNAME>");
					dataStr.append("<PASSWORD>"+ACC_PWD+"</PASSWORD>");
					dataStr.append("</USER>");
					dataStr.append("<ACCOUNT>");
					dataStr.append("<ID>ACCOUNT_ID</ID>");
					dataStr.append("</ACCOUNT>");
					// Unlike apicode 9 and 4, every selected row is added, so one request holds up
					// to NO_SMS_BATCH messages.
					while (rs.next()) {
						isEmpty = false;
						try {
							String rms;
							String msg;
							String id;
							rms = rs.getString("RECIPIENT");
							rms = rms.replaceAll("\\+","");
							rms = rms.replaceAll("^09","919");
							rms = rms.replaceAll("^0","91");
							logger.log(Level.INFO, " *****the inside value APICODE:3 of recipient*******" + rms);
							String senderId;
							if (rms.startsWith("+9193") || rms.startsWith("+9192")) {
								senderId = SMS_SENDER_ID_CDMA;
								logger.log(Level.INFO, " *****the inside value APICODE:3 of CDMA*******" + senderId);
							} else {
								senderId = SMS_SENDER_ID;
								logger.log(Level.INFO, " *****inside the value APICODE:3 of GSM*******" + senderId);
							}

							msg = rs.getString("SMS_CONTENT");
							id = rs.getString("ID");
							
							dataStr.append("<MESSAGE>");
							dataStr.append("<TEXT>");
							dataStr.append(XmlUtil.escapeXml(msg.replaceAll("@", "-")));
							dataStr.append("</TEXT>");
							dataStr.append("<DLR>1</DLR>");
	                        dataStr.append("<TYPE>0</TYPE>");
	                        dataStr.append("<MID>" + id + "</MID>");
	                        dataStr.append("<VALIDITY>0</VALIDITY>");
	                        dataStr.append("<SMS FROM=\"" + senderId + "\" TO=\"");
							dataStr.append(XmlUtil.escapeXml(rms));
							dataStr.append("\" INDEX=\"1\"></SMS>");
							dataStr.append("</MESSAGE>");

							// smsIds is built as a comma list in the same order as the MESSAGE
							// elements.
							if (smsIds == null) {
								smsIds = new StringBuffer(100);
							} else {
								smsIds.append(",");
							}

							smsIds.append(id);
							cntsms++;
						} catch (Exception e) {
							logger.log(Level.INFO, "Exception", e);
						}
					}
					dataStr.append("</REQ>");
					rs.close();
					if(isEmpty)
					{
					    logger.log(Level.INFO, " total sms count " + cntsms);
					    break;
					}

					// The send steps match apicode 9: mark Q, choose the proxy, then POST the XML
					// as the UserRequest form field.
					if (smsIds != null) {
						DatabaseUtil.executeQuery(conn,"update  sms_out set status='Q' where id in ( " + smsIds.toString() + ") ");
						logger.log(Level.INFO, "  smsIds to process " + smsIds.toString());

						URL url = new URL(ACC_URL);
						logger.log(Level.INFO, "**********************  server :" + ACC_URL);
						logger.log(Level.INFO, "**********************  httpproxyport :" + httpproxyport);
						logger.log(Level.INFO, "**********************  httpproxy  :" + httpproxy);
						HttpURLConnection httpConn = null;

						if (httpproxy != null && httpproxyport > 0) {		
							Proxy proxy = null;
							InetSocketAddress sockAddr = new InetSocketAddress(httpproxy, httpproxyport);
							proxy = new Proxy(Proxy.Type.HTTP, sockAddr);
							httpConn = (HttpURLConnection) url.openConnection(proxy);
							logger.log(Level.INFO, "****proxy  :" + proxy);
						} else {
							httpConn = (HttpURLConnection) url.openConnection();
						}

						httpConn.setRequestMethod("POST");
						httpConn.setRequestProperty("Content-Length", String.valueOf(dataStr.length()));

						httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

						httpConn.setDoInput(true);
						httpConn.setDoOutput(true);
						httpConn.setUseCaches(false);

						// The whole XML is URL-encoded into the UserRequest field; writeBytes is
						// enough because the encoded text is plain ASCII.
						String payload = "UserRequest=" + URLEncoder.encode(dataStr.toString(), "UTF-8");

						DataOutputStream dos = new DataOutputStream(httpConn.getOutputStream());

						dos.writeBytes(payload);
						dos.flush(); // Flush connection
						logger.log(Level.INFO, " Waiting for response ......... ");
						dos.close(); // End of print : ending
						// Retrieve the responses from the server
						
						logger.log(Level.INFO, " dataStr ==========>>>> " + maskSecret(dataStr, ACC_PWD));
						logger.log(Level.INFO, " Waiting for .URL.response ....... " + url);
						logger.log(Level.INFO, " connected  =====API CODE:3=====>>>> " + httpConn.getResponseMessage());
						logger.log(Level.INFO, " Waiting for response .URL........ " + maskSecret(payload, ACC_PWD));
						fis = httpConn.getInputStream();

						logger.log(Level.INFO, " Waiting fis........ " + fis);
					
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						factory.setIgnoringElementContentWhitespace(true);
						DocumentBuilder db = factory.newDocumentBuilder();
						// external DTDs and entities resolve to nothing
						db.setEntityResolver(new EntityResolver() {
							public InputSource resolveEntity(String publicId, String systemId) {
								return new InputSource(new ByteArrayInputStream(new byte[0]));
							}});
						// The reply is parsed straight from the stream, without first buffering it
						// for logging.
						Document doc = db.parse(fis);
						XPath xpath = XPathFactory.newInstance().newXPath();
						
						// The RESULT root's REQID is read and logged only; per-message data comes
						// from the MID children. If RESULT is absent, nothing is updated and the
						// rows stay Q.
						NodeList msgAckNode = (NodeList) xpath.evaluate("/RESULT",doc, XPathConstants.NODESET);
						NodeList midNodes = (NodeList) xpath.evaluate("/RESULT/MID",doc, XPathConstants.NODESET);
						String strRequestID = "REQID";
						String strSubmitDate = "SUBMITDATE";
						String strMessageID = "ID";
						String strGUID = "TID";
						logger.log(Level.INFO, " msgack fis [outer]........ ");
						// Process MsgAck XML and update HsSerProviderConfirmtion
						if (msgAckNode.getLength() > 0) {
							Node nNode = msgAckNode.item(0);
							NamedNodeMap attrs = nNode.getAttributes();
							// A RESULT without REQID throws NullPointerException here, which ends
							// the method through the outer catch.
							String req_smsId = attrs.getNamedItem(strRequestID).getNodeValue();
							logger.log(Level.INFO, " msgack fis[inner]..req_smsId......"+req_smsId);

							String transSql = "update hq_sending_sms_dtl set HSS_SERPROVIDER_CONFORM=? where HSS_PK=?";
							String smsSql = "update sms_out set STATUS=?,SENT_DATE=? where ID=?";
							PreparedStatement tranpre = DatabaseUtil.getTransactionPreparedStatement(conn,transSql);
							PreparedStatement smspre = DatabaseUtil.getTransactionPreparedStatement(conn,smsSql);
							   
							   if(midNodes.getLength()>0)
							   {
								   for(int z=0;z<midNodes.getLength();z++) 
								   {
									   String strSubDateNode   = null;
									   String strPreviousMID   = null;
									   String strPreviousTID = null;
									   Node  midNode = midNodes.item(z);
									   
									   NamedNodeMap attrs2 = midNode.getAttributes();
                                         // SUBMITDATE and ID are required on each MID. A TID
                                         // attribute marks the row C and becomes its confirmation;
                                         // otherwise the row is E with a null confirmation.
                                         strSubDateNode   = attrs2.getNamedItem(strSubmitDate).getNodeValue();
									   	 strPreviousMID   = attrs2.getNamedItem(strMessageID).getNodeValue();
									   	 
									   	 if(attrs2.getNamedItem(strGUID) != null)
										   {
									   		strPreviousTID = attrs2.getNamedItem(strGUID).getNodeValue();
									   		smspre.setString(1,"C");
										   }
										   else
										   {
										     smspre.setString(1,"E");   
										   }
									   
									   logger.log(Level.INFO, "  fis[inner]..submtdate......"+strSubDateNode);
									   logger.log(Level.INFO, "  fis[inner]..ID......"+strPreviousMID);
									   logger.log(Level.INFO, "  fis[inner]..TID......"+strPreviousTID);
									   logger.log(Level.INFO, " msgack fis[inner]........ ");
									   
									   
									   // SENT_DATE takes the gateway's SUBMITDATE string as it is,
									   // and the row key is the ID attribute parsed as int.
									   smspre.setString(2, strSubDateNode);
									   smspre.setInt(3,Integer.parseInt(strPreviousMID));
									   smspre.execute();
									   
									   tranpre.setString(1, strPreviousTID);
									   tranpre.setString(2, strPreviousMID);
									   tranpre.execute();

								   }
								  
							   }
							
							// One commit covers every MID in the reply.
							conn.commit();
							tranpre.close();
							smspre.close();
						}

						StringBuffer finalResp = new StringBuffer(100);
						byte b[] = new byte[512];
						int ct = 0;

						do {
							logger.log(Level.INFO, "READing.......");

							ct = fis.read(b);

							if (ct > 0) {
								finalResp.append(new String(b, 0, ct));
							}
						} while (ct > 0);

						logger.log(Level.INFO, " ************response " + finalResp);

					}
				} else if (apicode.equalsIgnoreCase("4")) {
					// apicode 4 builds the same single-message request as apicode 9, but with the
					// account's ACC_USER and ACC_PWD. MTYPE carries N, which was set when this
					// branch's query ran. Only the first row is sent per pass.
					dataStr.append("<!DOCTYPE REQ SYSTEM 'http://smsgateway.example/gateway/dtd/sms_v1.00.dtd'>");
					dataStr.append("<REQ>");
					dataStr.append("<VER>1.0</VER>");
					dataStr.append("<USER>");
					dataStr.append("<USERNAME>" + ACC_USER + "</USERNAME>");
					dataStr.append("<PASSWORD>" + ACC_PWD + "</PASSWORD>");
					dataStr.append("<MTYPE>" + mtype + "</MTYPE>");
					dataStr.append("</USER>");
					dataStr.append("<ACCOUNT>");
					dataStr.append("<ID>0</ID>");
					dataStr.append("</ACCOUNT>");
					if (rs.next()) {
						isEmpty = false;
						try {
							String rms;
							String msg;
							String id;
							// Recipient normalization: plus signs removed, a leading 09 turned
							// into 919, otherwise a leading 0 turned into 91.
							rms = rs.getString("RECIPIENT");
							rms = rms.replaceAll("\\+","");
							rms = rms.replaceAll("^09","919");
							rms = rms.replaceAll("^0","91");
							logger.log(Level.INFO, " *****the inside value APICODE:3 of recipient*******" + rms);

							String senderId;
							if (rms.startsWith("+9193") || rms.startsWith("+9192")) {
								senderId = SMS_SENDER_ID_CDMA;
								logger.log(Level.INFO, " *****the inside value APICODE:3 of CDMA*******" + senderId);

							} else {
								senderId = SMS_SENDER_ID;
								logger.log(Level.INFO, " *****inside the value APICODE:3 of GSM*******" + senderId);
							}

							msg = rs.getString("SMS_CONTENT");
							id = rs.getString("ID");

							dataStr.append("<MESSAGE>");
							dataStr.append("<TEXT>");
							dataStr.append(XmlUtil.escapeXml(msg.replaceAll("@", "-")));
							dataStr.append("</TEXT>");
							dataStr.append("<DLR>1</DLR>");
							dataStr.append("<TYPE>0</TYPE>");
							dataStr.append("<MID>" + id + "</MID>");
							dataStr.append("<VALIDITY>0</VALIDITY>");
							dataStr.append("<SMS FROM=\"" + senderId + "\" TO=\"");
							dataStr.append(XmlUtil.escapeXml(rms));
							dataStr.append("\" INDEX=\"1\"></SMS>");
							dataStr.append("</MESSAGE>");

							// One id per request, so smsIds is a single value and needs no comma
							// handling.
							smsIds = new StringBuffer(100);
							smsIds.append(id);
							cntsms++;
						} catch (Exception e) {
							logger.log(Level.INFO, "Exception", e);
						}
					}
					dataStr.append("</REQ>");
					rs.close();
					if(isEmpty)
					{
					    logger.log(Level.INFO, " total sms count " + cntsms);
					    break;
					}

					if (smsIds != null) {
						// Marks the single row Q before sending.
						DatabaseUtil.executeQuery(conn,"update  sms_out set status='Q' where id in ( " + smsIds.toString() + ") ");
						logger.log(Level.INFO, "  smsIds to process " + smsIds.toString());

						URL url = new URL(ACC_URL);
						logger.log(Level.INFO, "**********************  server :" + ACC_URL);
						logger.log(Level.INFO, "**********************  httpproxyport :" + httpproxyport);
						logger.log(Level.INFO, "**********************  httpproxy  :" + httpproxy);
						HttpURLConnection httpConn = null;

						if (httpproxy != null && httpproxyport > 0) {
		
							Proxy proxy = null;
							InetSocketAddress sockAddr = new InetSocketAddress(httpproxy, httpproxyport);
							proxy = new Proxy(Proxy.Type.HTTP, sockAddr);

							httpConn = (HttpURLConnection) url.openConnection(proxy);
							logger.log(Level.INFO, "****proxy  :" + proxy);
						} else {
							httpConn = (HttpURLConnection) url.openConnection();
						}

						httpConn.setRequestMethod("POST");
						httpConn.setRequestProperty("Content-Length", String.valueOf(dataStr.length()));

						httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

						httpConn.setDoInput(true);
						httpConn.setDoOutput(true);
						httpConn.setUseCaches(false);

						String payload = "UserRequest=" + URLEncoder.encode(dataStr.toString(), "UTF-8");

						DataOutputStream dos = new DataOutputStream(httpConn.getOutputStream());

						dos.writeBytes(payload);
						dos.flush(); // Flush connection
						logger.log(Level.INFO, " Waiting for response ......... ");
						dos.close(); // End of print : ending

						logger.log(Level.INFO, " dataStr ==========>>>> " + maskSecret(dataStr, ACC_PWD));
						logger.log(Level.INFO, " Waiting for .URL.response ....... " + url);
						logger.log(Level.INFO, " connected  =====API CODE:3=====>>>> " + httpConn.getResponseMessage());
						logger.log(Level.INFO, " Waiting for response .URL........ " + maskSecret(payload, ACC_PWD));
						
						fis = httpConn.getInputStream();

						logger.log(Level.INFO, " Waiting fis........ " + fis);
						// Reply handling mirrors apicode 9: a buffered read, then the RESULT, MID
						// and ERROR queries, with ERROR marking the whole batch E. Unlike apicode
						// 9, DESC is not shortened before it goes to ER_DESC.
						StringBuilder response = new StringBuilder(1000);
						try{
								
							while (true){
								byte[] barray = new byte[1024];
								int actual = fis.read(barray, 0, 1024);
								if (actual < 0)
								{
									break;
								}
								else
								{
									response.append(new String(barray, 0, actual));
								}
							}
						}catch(Exception e){
							logger.log(Level.INFO, "Exception", e);
						}
						
						logger.log(Level.INFO,"Result :: "+response.toString());
						
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						factory.setIgnoringElementContentWhitespace(true);
                        DocumentBuilder  db = factory.newDocumentBuilder();
                        // external DTDs and entities resolve to nothing
                        db.setEntityResolver(new EntityResolver() {
                            public InputSource resolveEntity(String publicId, String systemId) {
                                ByteArrayInputStream byteInputStream = new ByteArrayInputStream(new byte[0]);
                                return new InputSource(byteInputStream);
                            }});  
                        InputStream inputStream = new java.io.ByteArrayInputStream(response.toString().getBytes()); 
                        Document doc = db.parse(inputStream);
						logger.log(Level.INFO, " output of the document........ " + doc.toString());
						XPath xpath = XPathFactory.newInstance().newXPath();
						
						NodeList msgAckNode = (NodeList) xpath.evaluate("/RESULT",doc, XPathConstants.NODESET);
						NodeList midNodes = (NodeList) xpath.evaluate("/RESULT/MID",doc, XPathConstants.NODESET);
                        NodeList errorNodes = (NodeList) xpath.evaluate("/RESULT/MID/ERROR",doc, XPathConstants.NODESET);
                        
                        String strSubmitDate = "SUBMITDATE";
                        String strMessageID = "MID";
                        String strRequestID = "REQID";
                
                        // Any ERROR under a MID takes the error path for the whole batch; the last
                        // error's CODE and DESC are stored.
                        if(errorNodes.getLength() >0)
                        {
                            logger.log(Level.INFO, "Inside Error log.... process");
                            String errorDesc = null;
                            String errorCode = null;
                            for(int i=0;i<errorNodes.getLength();i++) 
                                    {
                                        Node  errorNode = errorNodes.item(i);
                                        errorCode = (String)xpath.evaluate("CODE",errorNode, XPathConstants.STRING);
                                        errorDesc = (String)xpath.evaluate("DESC",errorNode, XPathConstants.STRING);
                                        }
                            logger.log(Level.INFO, "  ErrorCode]..ID......"+errorCode);
                            logger.log(Level.INFO, "  Errordesc]..Errordesc......"+errorDesc);
                            
                            String error="update sms_out set STATUS=?,ER_CODE=?,ER_DESC=?,SENT_DATE=? where ID=?";
                            Date dt = new Date();                           
                           
                            String currentDate;
                            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            PreparedStatement prep = DatabaseUtil.getTransactionPreparedStatement(conn,error);
                            String stridarr = smsIds.toString();
                            String[] strId =  stridarr.split(",");
                            currentDate = sdfDate.format(dt);
                            // With one id per request, this loop runs once.
                            for(int k=0;k<strId.length;k++)
                            {
                                prep.setString(1,"E");
                                prep.setString(2, errorCode);   
                                prep.setString(3, errorDesc);
                                prep.setString(4, currentDate);
                                prep.setInt(5,Integer.parseInt(strId[k]));
                                prep.execute();
                               }
                            
                            conn.commit();
                            
                            prep.close();
                            logger.log(Level.INFO, "  Execution end hear]..Errordesc......"+prep.toString());
                        }
                        else if(msgAckNode.getLength() > 0 && errorNodes.getLength() <=0){
                            	String transSql = "update hq_sending_sms_dtl set HSS_SERPROVIDER_CONFORM=? where HSS_PK=?";
							   
							   
								String smsSql = "update sms_out set STATUS=?,SENT_DATE=? where ID=?";
								PreparedStatement  tranpre = DatabaseUtil.getTransactionPreparedStatement(conn,transSql);
								PreparedStatement smspre = DatabaseUtil.getTransactionPreparedStatement(conn,smsSql);
							    
							   if(midNodes.getLength()>0)
							   {
								   for(int z=0;z<midNodes.getLength();z++) 
								   {
									   String strPreviousReqID = null;
									   String strPreviousMID   = null;
									   String strSubDateNode   = null;
									   Node  midNode = midNodes.item(z);
									   
									   NamedNodeMap attrs = midNode.getAttributes();

									   // As in apicode 9, REQID decides C or E, and a missing MID
									   // value falls back to the single id in smsIds.
									   if(attrs.getNamedItem(strRequestID) != null)
									   {
                                         strSubDateNode   = attrs.getNamedItem(strSubmitDate).getNodeValue();
									   	 strPreviousMID   = attrs.getNamedItem(strMessageID).getNodeValue();
									   	 strPreviousReqID = attrs.getNamedItem(strRequestID).getNodeValue();
									   	 smspre.setString(1,"C");
									   }
									   else
									   {
									     smspre.setString(1,"E");   
									   }
									   
									   logger.log(Level.INFO, "  fis[inner]..submtdate......"+strSubDateNode);
									   logger.log(Level.INFO, "  fis[inner]..ID......"+strPreviousMID);
									   logger.log(Level.INFO, "  fis[inner]..TID......"+strPreviousReqID);
									   
									   smspre.setString(2, strSubDateNode);
									   if(strPreviousMID == null)
									   {
									     strPreviousMID = smsIds.toString();
									   }
									   smspre.setInt(3,Integer.parseInt(strPreviousMID));
									   smspre.execute();
									   
									   tranpre.setString(1, strPreviousReqID);
									   tranpre.setString(2, strPreviousMID);
									   tranpre.execute();

								   }
								  
							   }
							   // One commit for the reply, then both statements are closed.
							   conn.commit();
							   tranpre.close();
							   smspre.close();
							   
							
								}

						StringBuffer finalResp = new StringBuffer(100);
						byte b[] = new byte[512];
						int ct = 0;

						do {
							logger.log(Level.INFO, "READing.......");

							ct = fis.read(b);

							if (ct > 0) {
								finalResp.append(new String(b, 0, ct));
							}
						} while (ct > 0);

						logger.log(Level.INFO, " ************response " + finalResp);

					}
				} else if (apicode.equalsIgnoreCase("5")) {
					// apicode 5 sends one MESSAGE document, version 1.2, with the credentials and
					// DLR 1 as USER attributes.
					dataStr.append("<?xml version='1.0' encoding='ISO-8859-1'?>");
					dataStr.append("<MESSAGE VER='1.2'>");
					dataStr.append("<USER USERNAME=\"" + ACC_USER + "\" PASSWORD=\"" + ACC_PWD + "\" DLR=\"1" + "\"/>");
					// the counter also numbers the messages of this batch
					cntsms = 1;
					while (rs.next()) {
						isEmpty = false;
						try {
							String rms;
							String msg;
							String id;
							rms = rs.getString("RECIPIENT");
							rms = rms.replaceAll("\\+","");
							rms = rms.replaceAll("^09","919");
							rms = rms.replaceAll("^0","91");
							logger.log(Level.INFO, " *****the inside value APICODE:5 of recipient*******" + rms);
							String senderId;
							if (rms.startsWith("+9193") || rms.startsWith("+9192")) {
								senderId = SMS_SENDER_ID_CDMA;
								logger.log(Level.INFO, " *****the inside value APICODE:5 of CDMA*******" + senderId);
							} else {
								senderId = SMS_SENDER_ID;
								logger.log(Level.INFO, " *****inside the value APICODE:5 of GSM*******" + senderId);
							}

							id = rs.getString("ID");
							msg = rs.getString("SMS_CONTENT");
							// The SMS ID attribute is the position in this batch (1, 2, 3...), not
							// the sms_out ID. The reply is therefore applied to rows through the
							// whole smsIds list rather than per ID.
							dataStr.append("<SMS TEXT=\"" + XmlUtil.escapeXml(msg.replaceAll("@", "-")) + "\" ID=\"" + cntsms + "\">");
							dataStr.append("<ADDRESS FROM=\"" + senderId + "\" TO=\"");
							dataStr.append(XmlUtil.escapeXml(rms));
							dataStr.append("\" SEQ=\"1\" />");
							dataStr.append("</SMS>");

							if (smsIds == null) {
								smsIds = new StringBuffer(100);
							} else {
								smsIds.append(",");
							}
							
							smsIds.append(id);
							cntsms++;
						} catch (Exception e) {
							logger.log(Level.INFO, "Exception", e);
						}
					}
					dataStr.append("</MESSAGE>");
					rs.close();
					if(isEmpty)
					{
					    logger.log(Level.INFO, " total sms count " + cntsms);
					    break;
					}


					// Marks the batch Q, then posts the XML as a form field.
					if (smsIds != null) {
						DatabaseUtil.executeQuery(conn,"update  sms_out set status='Q' where id in ( " + smsIds.toString() + ") ");
						logger.log(Level.INFO, "  smsIds to process " + smsIds.toString());

						URL url = new URL(ACC_URL);
						logger.log(Level.INFO, "**********************  server :" + ACC_URL);
						logger.log(Level.INFO, "**********************  httpproxyport :" + httpproxyport);
						logger.log(Level.INFO, "**********************  httpproxy  :" + httpproxy);
						HttpURLConnection httpConn = null;

						if (httpproxy != null && httpproxyport > 0) {				
							Proxy proxy = null;
							InetSocketAddress sockAddr = new InetSocketAddress(httpproxy, httpproxyport);
							proxy = new Proxy(Proxy.Type.HTTP, sockAddr);
							httpConn = (HttpURLConnection) url.openConnection(proxy);
							logger.log(Level.INFO, "****proxy  :" + proxy);
						} else {
							httpConn = (HttpURLConnection) url.openConnection();
						}

						httpConn.setRequestMethod("POST");
						httpConn.setRequestProperty("Content-Length", String.valueOf(dataStr.length()));

						httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

						httpConn.setDoInput(true);
						httpConn.setDoOutput(true);
						httpConn.setUseCaches(false);

						// The form body starts with &data=, so the leading ampersand gives an
						// empty first field before data.
						String payload = "&data=" + URLEncoder.encode(dataStr.toString(), "UTF-8");

						DataOutputStream dos = new DataOutputStream(httpConn.getOutputStream());

						dos.writeBytes(payload);
						dos.flush(); // Flush connection
						logger.log(Level.INFO, " Waiting for response ......... ");
						dos.close(); // End of print : ending
						// Retrieve the responses from the server
						
						logger.log(Level.INFO, " dataStr ==========>>>> " + maskSecret(dataStr, ACC_PWD));
						logger.log(Level.INFO, " Waiting for .URL.response ....... " + url);
						logger.log(Level.INFO, " connected  =====API CODE:5=====>>>> " + httpConn.getResponseMessage());
						logger.log(Level.INFO, " Waiting for response .URL........ " + maskSecret(payload, ACC_PWD));
						fis = httpConn.getInputStream();

						logger.log(Level.INFO, " Waiting fis........ " + fis);
					
						StringBuilder response = new StringBuilder(1000);
						try{
								
							while (true){
								byte[] barray = new byte[1024];
								int actual = fis.read(barray, 0, 1024);
								if (actual < 0)
								{
									break;
								}
								else
								{
									response.append(new String(barray, 0, actual));
								}
							}
						}catch(Exception e){
							logger.log(Level.INFO, "Exception", e);
						}
						
						logger.log(Level.INFO,"Result ::: "+response.toString());
						
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						factory.setIgnoringElementContentWhitespace(true);
                        DocumentBuilder  db = factory.newDocumentBuilder();
                        // external DTDs and entities resolve to nothing
                        db.setEntityResolver(new EntityResolver() {
                            public InputSource resolveEntity(String publicId, String systemId) {
                                ByteArrayInputStream byteInputStream = new ByteArrayInputStream(new byte[0]);
                                return new InputSource(byteInputStream);
                            }});  
                        InputStream inputStream = new java.io.ByteArrayInputStream(response.toString().getBytes()); 
                        Document doc = db.parse(inputStream); 	
                        
						logger.log(Level.INFO, " output of the document........ " + doc.toString());
						XPath xpath = XPathFactory.newInstance().newXPath();
						
						// The outcome applies to the whole batch: any ERROR under MESSAGEACK marks
						// every id E and stores the last ERROR's CODE in REF_NO.
						NodeList msgAckNode = (NodeList) xpath.evaluate("/MESSAGEACK",	doc, XPathConstants.NODESET);
						NodeList successNode = (NodeList) xpath.evaluate("/MESSAGEACK/SUCCESS",doc, XPathConstants.NODESET);
						NodeList errorNode = (NodeList) xpath.evaluate("/MESSAGEACK/ERROR",doc, XPathConstants.NODESET);
						String strIDDefault = "ID";
						String strIDGUID = "MID";
						String strCode = "CODE";
						
                        if (errorNode.getLength() > 0) 
                        {
                        	logger.log(Level.INFO, "Inside Error log.... process");
                            String errorCode = null;
                    
                        	for (int i = 0; i < errorNode.getLength(); i++) 
                            {
                        		Node node = errorNode.item(i);
                                Node nNode = node;
                                NamedNodeMap attrs = nNode.getAttributes();
                            	// A missing CODE attribute throws NullPointerException, which ends
                            	// the method through the outer catch.
                            	errorCode = attrs.getNamedItem(strCode).getNodeValue();                      	
                            }
                        	logger.log(Level.INFO, "  ErrorCode]..ID......"+errorCode);
                            
                        	String error="update sms_out set STATUS=?,REF_NO=? where ID=?";
                        	PreparedStatement prep = DatabaseUtil.getTransactionPreparedStatement(conn,error);
                            String stridarr = smsIds.toString();
                            String[] strId =  stridarr.split(",");
                            for(int k=0;k<strId.length;k++)
                            {
                                prep.setString(1,"E");
                                prep.setString(2, errorCode);   
                                
                                prep.setInt(3,Integer.parseInt(strId[k]));
                                prep.execute();
                               }
                            conn.commit();
                            
                            prep.close();
                            logger.log(Level.INFO, "  Execution end hear]..Errordesc......"+prep.toString());
                        }
                        else if(msgAckNode.getLength() > 0 && errorNode.getLength() <=0)
                        {
                        	String stridarr =null;
                            String[] strId = null;
                            // REF_NO holds the gateway's MID for this apicode instead of a
                            // separate confirmation table update.
                            String smsSql = "update sms_out set STATUS=?,REF_NO=? where ID=?";
                            
        						
                			PreparedStatement  tranpre = DatabaseUtil.getTransactionPreparedStatement(conn,smsSql);
                                						
        					// Each SUCCESS node rewrites every id of the batch: C with its MID as
        					// REF_NO, or E with a null REF_NO. The last SUCCESS node therefore
        					// decides. With ids 21,22 and SUCCESS nodes carrying MIDs m1 then m2,
        					// both rows end as C with REF_NO m2.
        					if(successNode.getLength()>0)
        					{
        						for (int i = 0; i < successNode.getLength(); i++) 
                                {
        							String strSrlNo = null;
        							logger.log(Level.INFO, "Inside NON Error log.... process");
        							Node nNode = successNode.item(i);
        							NamedNodeMap attrs = nNode.getAttributes();
        							stridarr = smsIds.toString();
                                    strId =  stridarr.split(",");
        							if(attrs.getNamedItem(strIDGUID) != null)
                                     {
        							    strSrlNo   = attrs.getNamedItem(strIDGUID).getNodeValue();
        							    tranpre.setString(1,"C");
                                     }

                                     else
        							   {
                                         tranpre.setString(1,"E");  
        							   }
        								
        				                logger.log(Level.INFO, "  fis[inner]..ID......"+strSrlNo);
        				                           
        				                for(int k=0;k<strId.length;k++)
                                        {
                                            
                                            tranpre.setString(2, strSrlNo);
                                            tranpre.setInt(3,Integer.parseInt(strId[k]));
                                            tranpre.execute();
                                           }
                                    }
                            }                       	
                            
                            // Commit runs even when no SUCCESS node was found, in which case no
                            // row was updated.
                            conn.commit();
                            tranpre.close();
                        	
                        }

					}
				} else if (apicode.equalsIgnoreCase("6")) {
					
					// apicode 6 sends a UTF-8 MESSAGE document with single-quoted attributes. Each
					// SMS carries escaped text, the sender and priority 1, with no per-message id.
					dataStr.append("<?xml version='1.0' encoding='utf-8'?>");
					dataStr.append("<MESSAGE>");
					dataStr	.append("<USER USERNAME='" + ACC_USER + "' PASSWORD='" + ACC_PWD + "'/>");
					cntsms = 1;
					while (rs.next()) {
						isEmpty = false;
						try {
							String rms;
							String msg;
							String id;

							rms = rs.getString("RECIPIENT");
							rms = rms.replaceAll("\\+","");
							rms = rms.replaceAll("^09","919");
							rms = rms.replaceAll("^0","91");
							logger.log(Level.INFO, " *****the inside value APICODE:6 of recipient*******" + rms);

							String senderId;
							if (rms.startsWith("+9193") || rms.startsWith("+9192")) {
								senderId = SMS_SENDER_ID_CDMA;
								logger.log(Level.INFO, " *****the inside value APICODE:6 of CDMA*******" + senderId);
							} else {
								senderId = SMS_SENDER_ID;
								logger.log(Level.INFO, " *****inside the value APICODE:6 of GSM*******" + senderId);
							}

							id = rs.getString("ID");
							msg = rs.getString("SMS_CONTENT");

							// Because attributes use single quotes, XmlUtil.escapeXml must escape
							// the apostrophe for the text to stay inside TEXT.
							dataStr.append("<SMS TEXT='" + XmlUtil.escapeXml(msg.replaceAll("@", "-")) + "' MESGTYPE='' SENDER='"	+ senderId + "' PRIORITY='1'>");
							dataStr.append("<ADDRESS TO='");
							dataStr.append(XmlUtil.escapeXml(rms));
							dataStr.append("' />");
							dataStr.append("</SMS>");
							if (smsIds == null) {
								smsIds = new StringBuffer(100);
							} else {
								smsIds.append(",");
							}

							smsIds.append(id);
							cntsms++;
						} catch (Exception e) {
							logger.log(Level.INFO, "Exception", e);
						}
					}
					dataStr.append("</MESSAGE>");
					rs.close();
					if(isEmpty)
					{
					    logger.log(Level.INFO, " total sms count " + cntsms);
					    break;
					}

					// Marks the batch Q before the POST.
					if (smsIds != null) {
						DatabaseUtil.executeQuery(conn,"update  sms_out set status='Q' where id in ( " + smsIds.toString() + ") ");
						logger.log(Level.INFO, "  smsIds to process " + smsIds.toString());

						URL url = new URL(ACC_URL);
						logger.log(Level.INFO, "**********************  server :" + ACC_URL);
						logger.log(Level.INFO, "**********************  httpproxyport :" + httpproxyport);
						logger.log(Level.INFO, "**********************  httpproxy  :" + httpproxy);
						HttpURLConnection httpConn = null;

						if (httpproxy != null && httpproxyport > 0) {
							Proxy proxy = null;
							InetSocketAddress sockAddr = new InetSocketAddress(httpproxy, httpproxyport);
							proxy = new Proxy(Proxy.Type.HTTP, sockAddr);
							httpConn = (HttpURLConnection) url.openConnection(proxy);
							logger.log(Level.INFO, "****proxy  :" + proxy);
						} else {
							httpConn = (HttpURLConnection) url.openConnection();
						}

						httpConn.setRequestMethod("POST");
						httpConn.setRequestProperty("Content-Length", String.valueOf(dataStr.length()));

						httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

						httpConn.setDoInput(true);
						httpConn.setDoOutput(true);
						httpConn.setUseCaches(false);

						// The XML is URL-encoded into a data field preceded by an ampersand, as in
						// apicode 5.
						String payload = "&data=" + URLEncoder.encode(dataStr.toString(), "UTF-8");
						DataOutputStream dos = new DataOutputStream(httpConn.getOutputStream());
						dos.writeBytes(payload);
						dos.flush(); // Flush connection
						logger.log(Level.INFO, " Waiting for response ......... ");
						dos.close(); // End of print : ending
						// Retrieve the responses from the server
						
						logger.log(Level.INFO, " dataStr ==========>>>> " + maskSecret(dataStr, ACC_PWD));
						logger.log(Level.INFO, " Waiting for .URL.response ....... " + url);
						logger.log(Level.INFO, " connected  =====API CODE:6=====>>>> " + httpConn.getResponseMessage());
						logger.log(Level.INFO, " Waiting for response .URL........ " + maskSecret(payload, ACC_PWD));
						fis = httpConn.getInputStream();

						logger.log(Level.INFO, " Waiting fis........ " + fis);
					
						StringBuilder response = new StringBuilder(1000);
						try{
								
							while (true){
								byte[] barray = new byte[1024];
								int actual = fis.read(barray, 0, 1024);
								if (actual < 0)
								{
									break;
								}
								else
								{
									response.append(new String(barray, 0, actual));
								}
							}
						}catch(Exception e){
							logger.log(Level.INFO, "Exception", e);
						}
						
						logger.log(Level.INFO,"Result ::: "+response.toString());
						String resultStr = response.toString(); 
	                    String stat = null;
	                     
	                    // The reply is plain text, not XML: a body starting with alert_ marks the
	                    // whole batch C, and anything else marks it E.
	                    if(resultStr.startsWith("alert_"))
	                    {
	                        stat = "C";
	                    }
	                    else
	                    {
	                        stat = "E";
	                    }
	                // The full body is stored in REF_NO with single quotes doubled, so it stays
	                // one SQL string literal.
	                DatabaseUtil.executeQuery(conn,"update sms_out set status='" + stat + "' , REF_NO='" + resultStr.replace("'", "''") + "' where id in (" + smsIds.toString() + ") ");

					}
				}else if (apicode.equalsIgnoreCase("7")) {
					
					// apicode 7 builds a GET query with fixed method, version, auth scheme and
					// format values, plus the account userid and password. send_to lists the
					// numbers and msg holds the shared text; no sender id is sent.
					String methodName = "SendMessage"; 
					String v = "1.0"; 
					String authScheme = "plain";
					String msgType = "text";	

					dataStr.append("method=");
					dataStr.append(methodName);
					dataStr.append("&v=");
					dataStr.append(v);
					dataStr.append("&auth_scheme=");
					dataStr.append(authScheme);
					dataStr.append("&format=");
					dataStr.append(msgType);
					dataStr.append("&userid=");
					dataStr.append(ACC_USER);
					dataStr.append("&password=");
					dataStr.append(ACC_PWD);					
					dataStr.append("&send_to="); 
					
					String id=null;
					String RECIPIENT=null;
					String NMESSAGE="";
					String msg=null;
					String nRECIPIENT=null;
					
					while (rs.next()) {
						isEmpty = false;
						try {
							
							RECIPIENT=rs.getString("RECIPIENT");
							msg = rs.getString("SMS_CONTENT");
							// Same grouping as apicode 2: one text per request, and rows with a
							// different text wait for a later pass.
							if (smsIds != null && !NMESSAGE.equals(URLEncoder.encode(msg.replaceAll("@", "-"), "UTF-8"))) {
								continue;
							}
							NMESSAGE=URLEncoder.encode(msg.replaceAll("@", "-"), "UTF-8");
							id = rs.getString("ID");
							
							// Same recipient normalization as the other branches; the prefix check
							// that follows only logs.
							nRECIPIENT = RECIPIENT.replaceAll("\\+","");
							nRECIPIENT = nRECIPIENT.replaceAll("^09", "919");
							nRECIPIENT = nRECIPIENT.replaceAll("^0","91");
							
							if (nRECIPIENT.startsWith("+9193") || nRECIPIENT.startsWith("+9192")) {
								logger.log(Level.INFO, " *****the inside value of!!!!!!!!!!!!!!!!! API_CODE:7[gushup] CDMA*******" + SMS_SENDER_ID_CDMA);
							} else {
								logger.log(Level.INFO, " *****inside the value of API CODE:7[gushup]GSM*******" + SMS_SENDER_ID);
							}
							
							if(smsIds != null){
								dataStr.append(",");
							}
							dataStr.append(nRECIPIENT);
							if (smsIds == null) {
								smsIds = new StringBuffer(100);
							} else {
								smsIds.append(",");
							}
							smsIds.append(id);
							cntsms++;
						} catch (Exception e) {
							logger.log(Level.INFO, "Exception", e);
						}
					}
					// msg takes the URL-encoded shared text; parameter names and the numbers are
					// not encoded.
					dataStr.append("&msg=");
					dataStr.append(NMESSAGE);
					rs.close();
					
					if(isEmpty){
					    logger.log(Level.INFO, " total sms count " + cntsms);
					    break;
					}

					// Only the grouped rows are marked Q; the others stay pending.
					if (smsIds != null) {						    
						DatabaseUtil.executeQuery(conn,"update sms_out set status='Q' where id in ( " + smsIds.toString() + ") ");
						logger.log(Level.INFO, "  smsIds to process API_CODE:7 " + smsIds.toString());

							// The whole request is in the URL, so ACC_URL must end where the query
							// parameters start.
							URL url =  new URL(ACC_URL+dataStr.toString() );
							HttpURLConnection httpConn = null;
							
							if(httpproxy != null && httpproxyport > 0){  
							    InetSocketAddress sockAddr = new InetSocketAddress(httpproxy,  httpproxyport);
							    Proxy proxy = new Proxy(Proxy.Type.HTTP, sockAddr); 
							    httpConn = (HttpURLConnection)url.openConnection(proxy);
							}
							else{
							    httpConn = (HttpURLConnection)url.openConnection();
							}
							  
					    	  
					    	  // A GET; its outcome is read only through the reason phrase below.
					    	  httpConn.setRequestMethod("GET");
					    	  httpConn.setRequestProperty("Content-Type", "text/plain");
                        
					    	  httpConn.setDoOutput(true);
					    	  httpConn.setUseCaches(false);
					    	  httpConn.connect();				    	
						    
						      logger.log(Level.INFO, " dataStr ====!!!!!!!!!!!!!!!=API_CODE:7===[gupshup]==>>>> "+maskSecret(dataStr, ACC_PWD));
						      logger.log(Level.INFO, " dataStr =====url:7=[gupshup]====>>>> "+maskSecret(url, ACC_PWD));
						      logger.log(Level.INFO, " connected  =====url:7[gupshup]=====>>>> "+httpConn.getResponseMessage());
						      PreparedStatement updatePreSms = DatabaseUtil.getTransactionPreparedStatement(conn,"update hq_sending_sms_dtl set HSS_SERPROVIDER_CONFORM=? where HSS_PK=?");
						      String stat;
						          // The outcome comes from the HTTP reason phrase alone, as in
						          // apicode 2; the body is never read.
						          if(httpConn.getResponseMessage().equals("OK"))
						          {
						              stat = "C";
						              updatePreSms.setString(1,"Send Sucessfully");

						          }
						          else
						          {
						              stat = "E";
						              updatePreSms.setString(1,"Error while sending");

						          }
						          
                                  // The status for the whole batch is written in one statement,
                                  // followed by one confirmation update per id.
                                  DatabaseUtil.executeQuery(conn,"update sms_out set status='" + stat + "' where id in ( " + smsIds.toString() + ") ");						       	
							        
	                                for (String smsId : smsIds.toString().split(",")) {
	                                    updatePreSms.setString(2, smsId);
                                        updatePreSms.execute();
	                                }
                                    conn.commit();
                                    updatePreSms.close();						        
					}
				} else if (apicode.equalsIgnoreCase("8")) {

					// apicode 8 sends state 4 and dcs 0, with user given as ACC_USER:ACC_PWD,
					// followed by the comma-joined receipientno list.
					String state = "4";
					String dcs = "0";

					dataStr.append("state=");
					dataStr.append(state);
					dataStr.append("&dcs=");
					dataStr.append(dcs);
					dataStr.append("&user=");
					dataStr.append(ACC_USER);
					dataStr.append(":");
					dataStr.append(ACC_PWD);
					dataStr.append("&receipientno=");
					
					String id=null;
					String RECIPIENT=null;
					String NMESSAGE="";
					String nRECIPIENT=null;
					String msg=null;
					String encodedSenderId="";
					
					while (rs.next()) {
						isEmpty = false;
						try {
							
							RECIPIENT=rs.getString("RECIPIENT");
							msg = rs.getString("SMS_CONTENT");
							// Same grouping as apicode 2: the first included row's text sets the
							// message for the request.
							if (smsIds != null && !NMESSAGE.equals(URLEncoder.encode(msg.replaceAll("@", "-"), "UTF-8"))) {
								continue;
							}
							NMESSAGE=URLEncoder.encode(msg.replaceAll("@", "-"), "UTF-8");
							id = rs.getString("ID");
							
							nRECIPIENT = RECIPIENT.replaceAll("\\+","");
							nRECIPIENT = nRECIPIENT.replaceAll("^09", "919");
							nRECIPIENT = nRECIPIENT.replaceAll("^0","91");
							
							String senderId;
							if (nRECIPIENT.startsWith("+9193") || nRECIPIENT.startsWith("+9192")) {
								senderId = SMS_SENDER_ID_CDMA;
								logger.log(Level.INFO, " *****the inside value of API_CODE:8[mvaayoo] CDMA*******" + senderId);
							} else {
								senderId = SMS_SENDER_ID;
								logger.log(Level.INFO, " *****inside the value of API CODE:8[mvaayoo]GSM*******" + senderId);
							}
							// encodedSenderId is overwritten for each included row, so the sender
							// id of the last included row is the one sent.
							encodedSenderId = URLEncoder.encode(senderId, "UTF-8");
							
							if(smsIds != null){
								dataStr.append(",");
							}
							dataStr.append(nRECIPIENT);
							if (smsIds == null) {
								smsIds = new StringBuffer(100);
							} else {
								smsIds.append(",");
							}

							smsIds.append(id);
							cntsms++;
						} catch (Exception e) {
							logger.log(Level.INFO, "Exception", e);
						}
					}
					// senderID and msgtxt follow the number list; both values are already
					// URL-encoded.
					dataStr.append("&senderID=");
					dataStr.append(encodedSenderId);
					dataStr.append("&msgtxt=");
					dataStr.append(NMESSAGE);
					rs.close();
					if(isEmpty)
					{
					    logger.log(Level.INFO, " total sms count " + cntsms);
					    break;
					}

					// Marks only the grouped rows Q.
					if (smsIds != null) {						    
						DatabaseUtil.executeQuery(conn,"update sms_out set status='Q' where id in ( " + smsIds.toString() + ") ");
						logger.log(Level.INFO, "  smsIds to process API_CODE:8 " + smsIds.toString());

							// The full query is appended to ACC_URL, as in apicodes 2 and 7.
							URL url =  new URL(ACC_URL+dataStr.toString() );
							HttpURLConnection httpConn = null;
							
							if(httpproxy != null && httpproxyport > 0)
							{
							    InetSocketAddress sockAddr = new InetSocketAddress(httpproxy,  httpproxyport);
							    Proxy proxy = new Proxy(Proxy.Type.HTTP, sockAddr); 
							    
							    httpConn = (HttpURLConnection)url.openConnection(proxy);
							}
							else
							{
							    httpConn = (HttpURLConnection)url.openConnection();
							}
					    	  
					    	  httpConn.setRequestMethod("GET");
					    	  httpConn.setRequestProperty("Content-Type", "text/plain");
					    	 
							  
					    	  // This branch enables input instead of output; the result is still
					    	  // judged only by the reason phrase.
					    	  httpConn.setDoInput(true);
					    	  httpConn.setUseCaches(false);
					    	  httpConn.connect();	
					    	  
						        logger.log(Level.INFO, " dataStr =====API_CODE:8===[mvaayoo]==>>>> "+maskSecret(dataStr, ACC_PWD));
						        logger.log(Level.INFO, " dataStr =====url:8=[mvaayoo]====>>>> "+maskSecret(url, ACC_PWD));
						          logger.log(Level.INFO, " connected  =====url:8[mvaayoo]=====>>>> "+httpConn.getResponseMessage());
						          PreparedStatement updatePreSms = DatabaseUtil.getTransactionPreparedStatement(conn,"update hq_sending_sms_dtl set HSS_SERPROVIDER_CONFORM=? where HSS_PK=?");
						          String stat;
						          // An OK reason phrase marks the batch C with a fixed success
						          // text; anything else marks it E.
						          if(httpConn.getResponseMessage().equals("OK"))
						          {
						              stat = "C";
						              updatePreSms.setString(1,"Send Sucessfully");

						          }
						          else
						          {
						              stat = "E";
						              updatePreSms.setString(1,"Error while sending");

						          }
                                  // The status is set for every id in one statement, then each
                                  // hq_sending_sms_dtl row keyed by that id gets the confirmation
                                  // text.
                                  DatabaseUtil.executeQuery(conn,"update sms_out set status='" + stat + "' where id in ( " + smsIds.toString() + ") ");

												       	for (String smsId : smsIds.toString().split(",")) {
												       		updatePreSms.setString(2, smsId);
												       		updatePreSms.execute();
												       	}
												       	conn.commit();
												       	updatePreSms.close();
						         
					}				
				}

			}
		} catch (Exception e) {
			// An exception in any pass lands here and ends the method. Rows already marked Q but
			// not yet updated stay Q until a later run selects them.
			logger.log(Level.INFO, "Exception", e);
		}
				
	}

	/**
	 * Removes every plus sign, then turns a leading 0 into 91 only for strings longer than 10
	 * characters: 0123456789 stays as it is, while +01234567890 becomes 911234567890. Unlike the
	 * inline rules in sendSmsBatch, 09 is not handled separately. A null argument throws
	 * NullPointerException.
	 */
	public static final String getProperRecipientNumber(String recipientNumber) {
		recipientNumber = recipientNumber.replaceAll("\\+","");
		if(recipientNumber.length() > 10) {
			recipientNumber = recipientNumber.replaceAll("^0", "91");
		}
		
		return recipientNumber;
	}

	// Hides a password, plain or URL-encoded, in text written to the log.
	private static String maskSecret(Object text, String secret) {
		// String.valueOf lets a StringBuffer, URL or String be masked the same way, and turns null
		// text into the word null.
		String value = String.valueOf(text);
		// A null or empty secret returns the text unchanged; replacing an empty string would
		// insert **** between every character.
		if (secret == null || secret.length() == 0) {
			return value;
		}
		value = value.replace(secret, "****");
		try {
			// The encoded form is masked as well, because the logged payloads and URLs are
			// URL-encoded; a secret such as a b appears there as a+b.
			value = value.replace(URLEncoder.encode(secret, "UTF-8"), "****");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported
		}
		return value;
	}

	/**
	 * Runs one processSMS pass outside the scheduler. connection_standalone is set before
	 * processSMS opens any connection, and no busy flag is used on this path.
	 */
	public static void main(String[] args){

		SetupConfig.connection_standalone = true;
		 processSMS();

		
	}
}
