/*
 * Queues outbound files for a contact (outlet) in comm_outbound_trans and sends pending ones in
 * batches. putOutbound matches a file to a comm_trans_master row, inserts it with status 'P' and
 * can send at once; the other entry points pick contacts and start threads that reach
 * createZipFiles. createZipFiles holds a per-outlet ReentrantLock from the static outletLocks map,
 * keyed by contactId + companyCode, and checks the link once. It zips group-send files with an XML
 * manifest and uploads over HTTP or FTP, marking jobs 'C' on success. isOutletInConnection reads
 * the same lock so callers can skip an outlet another thread is already serving.
 */
package com.rennero.common.fw.comm.communication;

import com.rennero.common.fw.comm.util.CmnlUtil;
import com.rennero.common.fw.comm.util.ContactDefaults;
import com.rennero.raymedi.common.util.CommonUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.CurrentThreadUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.SetupConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Adler32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

/**
 * This class contains functionality required to move files between server and outlet.
 * 
 * Pending outgoing files are queued in comm_outbound_trans and matched against comm_trans_master.
 * 
 *
 */
public class FileTransactionUtil {

  /**
   * The logger name is the literal string given here, not derived from the class object.
   */
  private static Logger logger = Logger.getLogger("FileTransactionUtil.class");
  /**
   * Instance fields, so each new FileTransactionUtil reads them again; generateFileInfo and
   * getZipFile join paths with file_separator.
   */
  public final String file_separator = System.getProperty("file.separator");
  /**
   * Fallback directory for the manifest when the old manifest in the outbound directory cannot be
   * deleted.
   */
  public final String tempDir = System.getProperty("java.io.tmpdir"); // tmp dir obtained system
                                                                      // property
  private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss_S");
  public static final Object zipLock = new Object();

  /**
   * Maximum number of files which can be sent at a time. By default the count is 30.
   */
  public static int maxFileCount = 30;

  /**
   * Maximum size of zip file allowed for communication, by default the size is 2GB
   */
  public static long maxFilesize = 2147483648L;

  /**
   * Outlet lock will be maintained to avoid multiple threads trying to send file to the same outlet
   */
  private static Hashtable<String, ReentrantLock> outletLocks = new Hashtable<String, ReentrantLock>();

  /**
   * This method will look for pending files and try to send the files.
   */
  public void sendPendingFiles() {
    Connection conn = null;
    StringBuilder sb;
    ResultSet rs;
    FileTransactionUtil ftUtil;
    String outletId;
    String companyCode;
    try {
      // One connection serves the whole scan and is closed in finally, even when the loop throws
      // part way through.
      conn = ConnectionUtil.getConnection();
      sb = new StringBuilder();
      sb.setLength(0);
      // distinct yields each contact/company pair once, however many pending jobs it has.
      sb.append("select distinct cot_contact_id,cot_company_code from comm_outbound_trans where cot_status='P'");
      rs = DatabaseUtil.getResultSet(conn, sb.toString());
      // A fresh FileTransactionUtil per pair; the sending itself runs on threads that sendFiles or
      // sendAllProcessFiles start.
      while (rs.next()) {
        ftUtil = new FileTransactionUtil();
        outletId = rs.getString("cot_contact_id");
        companyCode = rs.getString("cot_company_code");
        // This will ensure that single connection is sent to outlet
        if (!isOutletInConnection(outletId + companyCode)) {
          // pos_nt is refreshed for every row before it is read. When false, only the group in
          // ConnectionUtil.proccesGroupID is sent; when true, every process group of the contact
          // is sent.
          DatabaseUtil.setPosNt();
          if (!DatabaseUtil.pos_nt) {
            // Note the argument order: sendFiles takes company first, while sendAllProcessFiles
            // takes contact first.
            ftUtil.sendFiles(companyCode, outletId);
          } else {
            ftUtil.sendAllProcessFiles(outletId, companyCode);
          }
        }
      }
      // The result set is closed only on the normal path; on an exception only the connection is
      // closed, in finally.
      rs.close();
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
    } finally {
      DatabaseUtil.closeConnection(conn);
    }
  }

  /**
   * This method will look for pending outgoing files for a particular outlet and tries to send
   * them.
   * 
   * @param companyCode
   * @param contactId
   */
  public void sendFiles(final String companyCode, final String contactId) {

    // The work runs on its own thread, so the caller returns at once and errors are only logged,
    // never thrown back.
    Runnable sendFiles = new Runnable() {
      public void run() {
        try {
          // A null or empty contact id is logged and skipped before any defaults are loaded.
          if (contactId == null || "".equals(contactId)) {
            logger.log(Level.INFO, "Branch (Outlet Id) is not valid (or) empty");
            return;
          }
          ContactDefaults contactDefaults = CmnlUtil.getContactDefault(contactId, companyCode);
          // Sending is turned off only when IS_FTP_SEND equals "0"; a missing value counts as
          // enabled. A missing map for the group throws and is caught below.
          if (!"0".equalsIgnoreCase((String) ((HashMap<?, ?>) contactDefaults
              .getCommunicationDetails().get(ConnectionUtil.proccesGroupID)).get("IS_FTP_SEND"))) {
            // The contact id "ALL", in any letter case, is skipped.
            if ("ALL".equals(contactId.toUpperCase()))
              return;
            // Only the single group named by ConnectionUtil.proccesGroupID is sent here.
            createZipFiles(contactDefaults, contactId, companyCode, ConnectionUtil.proccesGroupID);
          } else {
            logger.log(Level.INFO, "File Transfer disabled for party - " + contactId);
          }
        } catch (Exception e) {
          logger.log(Level.SEVERE, e.getMessage(), e);
        }
      }
    };

    // This will ensure that single connection is sent to outlet
    if (isOutletInConnection(contactId + companyCode)) {
      return;
    } else {
      // The thread starts only when no thread holds the outlet lock. createZipFiles repeats the
      // check, because the lock can be taken between this test and the thread starting.
      new Thread(sendFiles).start();
    }

  }

  /**
   * This method will look for pending outgoing files for a particular outlet and tries to send
   * them. All the process group ids of the outlet are handled one after another in a separate
   * thread.
   * 
   * @param contactId
   * @param companyCode
   */
  public void sendAllProcessFiles(final String contactId, final String companyCode) {
    // Same pattern as sendFiles but over every process group of the contact, with contact id as
    // the first argument.
    Runnable sendFiles = new Runnable() {
      public void run() {
        try {
          ContactDefaults contactDefaults = CmnlUtil.getContactDefault(contactId, companyCode);
          ArrayList<String> processGroupIds = contactDefaults.getProcessGroupIds();

          // Groups are sent one after another on the same thread. Because the catch is outside the
          // loop, an exception in one group stops the remaining groups.
          for (String id : processGroupIds) {
            createZipFiles(contactDefaults, contactId, companyCode, id);
          }
        } catch (Exception e) {
          logger.log(Level.SEVERE, e.getMessage(), e);
        }
      }
    };

    // This will ensure that single connection is sent to outlet
    if (isOutletInConnection(contactId + companyCode)) {
      return;
    } else {
      new Thread(sendFiles).start();
    }
  }

  /**
   * This method will be called by the application that create outgoing files. Once the outgoing is
   * generated it should be put in queue using this method. This method will add the file to queue
   * and also tries to send the files.
   * 
   * @param params
   * @throws Exception
   */
  public void putOutbound(HashMap<String, String> params) throws Exception {

    try {
      // Expected keys: TRANS_TYPE, TRANS_ID, COMPANY_CODE, BRANCH_ID, FILE_NAME, SEND_PENDING,
      // PROCESS_GROUP_ID and TRANS_REF_NO.
      logger.log(Level.INFO, "Put Outbound get Params : " + params);
      String transType = params.get("TRANS_TYPE");
      String transId = params.get("TRANS_ID");
      // Every "C" is removed, e.g. "C1" becomes "1". A missing COMPANY_CODE throws, and the outer
      // catch rethrows it to the caller.
      String companyCode = params.get("COMPANY_CODE").replace("C", "");
      String contactId = params.get("BRANCH_ID");
      String fileName = params.get("FILE_NAME");
      String sendPending = params.get("SEND_PENDING");
      String processGroupId = params.get("PROCESS_GROUP_ID");
      String transRefNo = params.get("TRANS_REF_NO");
      // A missing reference number is stored as "0" in COT_OUTBOUND_GEN_ID.
      if (!CommonUtil.isNotNull(transRefNo)) {
        transRefNo = "0";
      }

      // Loaded before the lookup because the outbound directory and communication details come
      // from it later.
      ContactDefaults contactDefaults = CmnlUtil.getContactDefault(contactId, companyCode);

      // Only the base name is matched against file patterns; the full path given in FILE_NAME is
      // what gets queued.
      File fObj = new File(fileName);
      String fName = fObj.getName();

      HashMap<String, String> transDetails = new HashMap<String, String>();
      Connection conn = null;
      ResultSet transRs = null;
      StringBuilder sb = null;

      try {

        conn = ConnectionUtil.getConnection();
        sb = new StringBuilder();
        sb.setLength(0);
        // First lookup: an outbound (ctm_trans_flow=2) transaction whose pattern, with "(.*)"
        // removed and upper-cased, occurs in the upper-cased file name. Example: pattern
        // "SALES(.*)" becomes "SALES", which occurs in "SALES_01.TXT".
        sb.append("select ifnull(ctm_trans_id,'0') TRANS_ID, cpgm_process_group_id  PROCESS_GROUP_ID, CTM_TRANS_TYPE TRANS_TYPE, CTM_GROUP_SEND ");
        sb.append(" from comm_trans_master where ctm_trans_flow=2 and ");

        // Only the substring function differs by ConnectionUtil.databaseType: instr with a start
        // argument for 1, instr without one for 0, and charindex with the arguments swapped
        // otherwise.
        if (ConnectionUtil.databaseType == 1) {
          sb.append(" instr('").append(escapeSql(fName.toUpperCase()));
          sb.append("',upper(replace(ifnull(ctm_file_pattern,''),'(.*)','')),1) > 0");
        } else if (ConnectionUtil.databaseType == 0) {
          sb.append(" instr('").append(escapeSql(fName.toUpperCase()));
          sb.append("',upper(replace(ifnull(ctm_file_pattern,''),'(.*)',''))) > 0");
        } else {
          sb.append(" charindex(upper(replace(ifnull(ctm_file_pattern,''),'(.*)','')),'")
              .append(escapeSql(fName.toUpperCase()));
          sb.append("',1) > 0 ");
        }

        transRs = DatabaseUtil.getResultSet(conn, sb.toString());
        // Only the first matching row is used; the query has no ORDER BY, so several matching
        // patterns leave the choice to the database.
        if (transRs.next()) {
          transDetails.put("TRANS_ID", transRs.getString("TRANS_ID"));
          transDetails.put("PROCESS_GROUP_ID", transRs.getString("PROCESS_GROUP_ID"));
          transDetails.put("TRANS_TYPE", transRs.getString("TRANS_TYPE"));
          transDetails.put("GROUP_SEND", transRs.getString("CTM_GROUP_SEND"));
        } else {
          // If no file pattern matches, look up the transaction by the given transaction id
          if (CommonUtil.isNotNull(transId) && CommonUtil.isNumeric(transId)) {
            // The builder is reset before the second query and the first result set is closed
            // before being replaced.
            sb.delete(0, sb.length());
            sb.setLength(0);
            sb.append("select ifnull(ctm_trans_id,'0') TRANS_ID, cpgm_process_group_id  PROCESS_GROUP_ID, CTM_TRANS_TYPE TRANS_TYPE, CTM_GROUP_SEND ");
            sb.append(" from comm_trans_master where ctm_trans_flow=2 and ctm_trans_id=")
                .append(transId);
            transRs.close();
            transRs = null;
            transRs = DatabaseUtil.getResultSet(conn, sb.toString());
            if (transRs.next()) {
              transDetails.put("TRANS_ID", transRs.getString("TRANS_ID"));
              transDetails.put("PROCESS_GROUP_ID", transRs.getString("PROCESS_GROUP_ID"));
              transDetails.put("TRANS_TYPE", transRs.getString("TRANS_TYPE"));
              transDetails.put("GROUP_SEND", transRs.getString("CTM_GROUP_SEND"));
            } else {
              // TRANS_ID "0" marks an unknown transaction; the file is then not queued.
              transDetails.put("TRANS_ID", "0");
              logger.log(Level.INFO, "Invalid Transaction : " + fName);
            }
          } else {
            // Reached when there is no pattern match and TRANS_ID is missing or not numeric.
            transDetails.put("TRANS_ID", "0");
            logger.log(Level.INFO, "Invalid Transaction : " + fName);
          }
        }
        transRs.close();
        transRs = null;
      } catch (Exception e) {
        // A database error is logged and treated like an unknown transaction, so nothing is queued
        // and no exception leaves this block.
        logger.log(Level.SEVERE, e.getMessage(), e);
        transDetails.put("TRANS_ID", "0");
      } finally {
        if (transRs != null)
          DatabaseUtil.closeStatement(transRs);
        DatabaseUtil.closeConnection(conn);
      }

      // Unknown files fall through here, and the method returns normally without inserting or
      // sending.
      if (!"0".equalsIgnoreCase(transDetails.get("TRANS_ID"))) {
        // If Process Group Id is set, use it
        // Else getFrom Transaction
        if (!CommonUtil.isNotNull(processGroupId)) {
          // The caller's PROCESS_GROUP_ID wins; otherwise the master row's group is used, or "0"
          // when that is null.
          processGroupId =
              transDetails.get("PROCESS_GROUP_ID") == null ? "0" : transDetails
                  .get("PROCESS_GROUP_ID");
        }

        String outDir = contactDefaults.getOutBoundDir().get(processGroupId);

        @SuppressWarnings("unchecked")
        HashMap<String, String> commDetails =
            contactDefaults.getCommunicationDetails().get(processGroupId);
        // Without communication details for the group the method throws before inserting, and the
        // outer catch passes the exception to the caller.
        if (commDetails == null) {
          logger.log(
              Level.INFO,
              " Cannot able to get the Communication Details. processGroupId=" + processGroupId
                  + " Available communicattion Details = "
                  + contactDefaults.getCommunicationDetails());
          throw new Exception(
              "Cannot able to get the Communication Details for contactId=" + contactId
                  + " companyCode=" + companyCode);
        }

        String isFTPSend = commDetails.get("IS_FTP_SEND");

        // The master row's id and type replace the values from params.
        transId = transDetails.get("TRANS_ID");
        transType = transDetails.get("TRANS_TYPE");
        // A null GROUP_SEND defaults to "1", which createZipFiles treats as bundling the file into
        // the shared zip.
        String sendGroup =
            transDetails.get("GROUP_SEND") == null ? "1" : transDetails.get("GROUP_SEND");

        // Insert the Input file details in comm_outbound_trans table
        sb = new StringBuilder(1024);
        // The job is queued with operation 'U' and status 'P', and sendPendingFiles and
        // createZipFiles pick it up from here.
        sb.setLength(0);
        sb.append(" INSERT INTO comm_outbound_trans  (");
        sb.append(" COT_CONTACT_ID,COT_COMPANY_CODE,CPGM_PROCESS_GROUP_ID,COT_OPERATION,COT_DIRNAME,");
        sb.append(" COT_FILENAME,COT_SUBMITTIME,COT_STATUS,CTM_TRANS_TYPE,");
        sb.append(" CTM_TRANS_ID,COT_OUTBOUND_GEN_ID,CTM_GROUP_SEND) VALUES( ");
        sb.append("'").append(escapeSql(contactId)).append("','").append(escapeSql(companyCode)).append("',");
        sb.append("'").append(escapeSql(processGroupId)).append("',");
        sb.append("'U',");
        sb.append("'").append(escapeSql(outDir)).append("',");
        sb.append("'").append(escapeSql(fileName)).append("',");
        sb.append("now(),");
        sb.append("'P',");
        sb.append("'").append(escapeSql(transType)).append("',");
        sb.append("'").append(escapeSql(transId)).append("',");
        sb.append("'").append(escapeSql(transRefNo)).append("',");
        sb.append("'").append(escapeSql(sendGroup)).append("') ");
        DatabaseUtil.executeQuery(sb.toString());

        // Sends straight away on the caller's thread unless SEND_PENDING is "false" in any case or
        // IS_FTP_SEND is "0". Otherwise the job waits for a later sendPendingFiles run.
        if (!"false".equalsIgnoreCase(sendPending) && !"0".equalsIgnoreCase(isFTPSend))
          createZipFiles(contactDefaults, contactId, companyCode, processGroupId);
      }
    } catch (Exception e) {
      // Failures are logged and rethrown, so the producer learns the file may not have been
      // queued.
      e.printStackTrace();
      logger.log(Level.SEVERE, "   Exception : " + e);
      throw e;
    }
  }

  /**
   * This method creates zip file, uploads files and updates status once file has been uploaded.
   * 
   * @param contactId
   * @param companyCode
   * @param processGroupId
   * @throws Exception
   */
  public void createZipFiles(ContactDefaults contactDefaults, String contactId, String companyCode,
      String processGroupId) throws Exception {
    Connection conn = null;
    ResultSet rs = null;
    // Same key format as isOutletInConnection, e.g. contact "B01" and company "1" give "B011".
    String outletId = contactId + companyCode;
    // Once set by any file in the batch, every upload of the batch is sent without a destination
    // directory.
    boolean processedFiles = false;// processed files are uploaded without a destination directory
    // This will ensure that single connection is sent to outlet
    if (isOutletInConnection(outletId)) {
      // Another thread already holds this outlet's lock, so this call does nothing.
      return;
    }

    logger.log(Level.INFO, "Sending pending files for Outlet : " + contactId);
 // This will ensure that only one thread is sending files to outlet
    ReentrantLock lock = outletLocks.get(outletId);
    // The lock is created lazily and shared through the static map, so every caller for one outlet
    // uses the same ReentrantLock.
    if (lock == null) {
      lock = new ReentrantLock();
      outletLocks.put(outletId, lock);
    }
    // Taken before the try, and the finally always releases it, including on the early returns
    // below.
    lock.lock();

    try {
      conn = ConnectionUtil.getConnection();

      StringBuilder sb = new StringBuilder(1024);
      sb.setLength(0);
      // Reads this contact, company and group's pending jobs in job id order, joined to
      // comm_branch_master for the reference contact, company and branch type. A job without a
      // matching branch row is not picked up.
      sb.append("Select a.COT_JOB_ID,a.COT_MD5_VALUE,a.COT_FILENAME,a.COT_SUBMITTIME,a.CTM_TRANS_ID,a.CTM_TRANS_TYPE,");
      sb.append(" ifnull(b.CBM_REF_CONTACT_ID,'') as CBM_REF_CONTACT_ID, ifnull(b.CBM_REF_COMPANY_CODE,1) as CBM_REF_COMPANY_CODE, ifnull(a.CTM_GROUP_SEND,0) as CTM_GROUP_SEND");
      sb.append(" ,ifnull(b.CBM_BRANCH_TYPE,'') as PTYPE ");
      sb.append(" from comm_outbound_trans a inner join comm_branch_master b on a.cot_contact_id = b.cbm_contact_id and a.cot_company_code = b.cbm_company_code ");
      sb.append(" where a.cot_contact_id='").append(escapeSql(contactId));
      sb.append("' and a.cot_company_code='").append(escapeSql(companyCode));
      sb.append("' and a.CPGM_PROCESS_GROUP_ID='").append(escapeSql(processGroupId));
      sb.append("' and a.cot_status='P'  order by a.COT_JOB_ID");

      // maxFileCount is passed with the query and bounds the batch size, 30 by default per its
      // field comment.
      rs = DatabaseUtil.getResultSet(conn, sb.toString(), maxFileCount);
      String fileName = null;

      ArrayList<HashMap<String, String>> zipInfoList = new ArrayList<HashMap<String, String>>();
      ArrayList<HashMap<String, String>> uploadList = new ArrayList<HashMap<String, String>>();
      HashMap<String, String> map;
      StringBuilder jobIds = new StringBuilder(250);
      int count = 0;
      File fObj;
      String jobId;
      long zipFileSize = 0;
      jobIds.setLength(0);
      while (rs.next()) {
        // Check connection is alive for first iteration
        if (count == 0 && 1 != checkConnectionAlive(conn, contactDefaults, contactId, companyCode,
            processGroupId)) {
          // The link is checked only once, on the first row. If it is down, the method returns and
          // every job stays 'P' for a later run.
          return;
        }
        // count includes rows that are later skipped, so it tells only whether any pending row
        // existed.
        count++;
        fileName = rs.getString("COT_FILENAME");
        // Registration-processed files switch the whole batch to upload without DESTN_DIR.
        if (fileName.contains("REGHQPROCESSED") || fileName.contains("REGPROCESSED"))
          processedFiles = true;
        logger.log(Level.INFO, "File for ZipInfo - " + fileName);
        map = new HashMap<String, String>();
        jobId = rs.getString("COT_JOB_ID");
        fObj = new File(fileName);
        // A missing file is marked 'D'; canRead is also false for it, so it is skipped by the
        // block below.
        if (!fObj.exists()) {
          DatabaseUtil
              .executeQuery(
                  conn,
                  "update comm_outbound_trans set COT_STATUS='D',COT_REMARKS='File not available' WHERE  COT_JOB_ID ="
                      + jobId);
        }
        // An unreadable file is marked 'D' and left out of both lists.
        if (!fObj.canRead()) {
          DatabaseUtil
              .executeQuery(
                  conn,
                  "update comm_outbound_trans set COT_STATUS='D',COT_REMARKS='Unable to read file' WHERE  COT_JOB_ID ="
                      + jobId);
          DatabaseUtil
              .executeQuery(
                  conn,
                  "update comm_outbound_trans set COT_STATUS='D',COT_REMARKS='Unable to read file' WHERE  COT_JOB_ID ="
                      + jobId);
          continue;
        }

        // Running total of the batch's source sizes, compared with maxFilesize (2 GB by default).
        zipFileSize = zipFileSize + fObj.length();
        // The file that crosses the limit is not added, and it and all later rows stay 'P'.
        // Example: 1.5 GB then 0.8 GB gives 2.3 GB, so the second file waits. A first file over
        // the limit leaves both lists empty.
        if (zipFileSize > maxFilesize)
          break;

        // GROUP_SEND "1" files go into the shared zip and its manifest. Any other value, with null
        // mapped to 0 in the query, is uploaded as it is on its own.
        if ("1".equals(rs.getString("CTM_GROUP_SEND"))) {
          map.put("FILENAME", fileName);
          map.put("JOB_ID", jobId);
          map.put("SUBMITTIME", rs.getString("COT_SUBMITTIME"));
          map.put("TRANS_ID", rs.getString("CTM_TRANS_ID"));
          map.put("TRANS_TYPE", rs.getString("CTM_TRANS_TYPE"));
          map.put("CBM_CONTACT_ID", contactId);
          map.put("CBM_COMPANY_CODE", companyCode);
          map.put("FSIZE", fObj.length() + "");
          map.put("PROCESS_GROUP_ID", processGroupId);

          String contactAtProcess = rs.getString("CBM_REF_CONTACT_ID");
          String partyType = rs.getString("PTYPE");
          // For branch type "B" without pos_nt, the manifest names the reference contact and
          // records this contact as the old outlet.
          if ("B".equalsIgnoreCase(partyType) && !DatabaseUtil.pos_nt) {
            map.put("CONTACT_ID", contactAtProcess == null ? "" : contactAtProcess);
            map.put("OLD_OUTLET_ID", contactId);

          } else if (DatabaseUtil.pos_nt) {
            // With pos_nt, the customer code comes from ftp_settings, whose company_code carries
            // the "C" prefix that putOutbound and main strip.
            String partyCodeQuery = "select ifnull(mycustcode,'') mycustcode from ftp_settings where code='";
            partyCodeQuery += escapeSql(contactId) + "' and company_code='C" + escapeSql(companyCode) + "'";
            String partycode = DatabaseUtil.getString(conn, partyCodeQuery);
            // Party type "C" uses the reference contact; any other type uses the ftp_settings
            // customer code.
            if ("C".equalsIgnoreCase(partyType))
              map.put("CONTACT_ID", contactAtProcess == null ? "" : contactAtProcess);
            else
              map.put("CONTACT_ID", partycode == null ? "" : partycode);
            map.put("OLD_OUTLET_ID", contactAtProcess == null ? "" : contactAtProcess);
          } else {
            // Default case: both manifest ids are the reference contact.
            map.put("CONTACT_ID", contactAtProcess == null ? "" : contactAtProcess);
            map.put("OLD_OUTLET_ID", contactAtProcess);
          }
          // The CBM_REF_COMPANY_CODE value, with null replaced by 1 in the query, becomes
          // COMPANY_CODE in the manifest.
          map.put("CBM_REF_COMPANY_CODE", rs.getString("CBM_REF_COMPANY_CODE"));
          zipInfoList.add(map);

          jobIds.append(",").append(jobId);
        } else {

          // A raw file is its own upload entry with a single job id, and DELETE "N" keeps the
          // source file after upload.
          map.put("ZIP_FILE", fileName);
          map.put("JOB_IDS", jobId);
          map.put("DELETE", "N");
          uploadList.add(map);
        }
      }
      rs.close();
      rs = null;
      
      // No pending rows at all; the lock is released by the finally.
      if (count == 0) {
        logger.log(Level.INFO, "No pending transactions for : " + contactId + "," + companyCode);
        return;
      }

      if (zipInfoList.size() > 0) {
        // A null result leaves the grouped jobs 'P' to be retried. fileName in the log is only the
        // last row read.
        String zipFile = getZipFile(conn, contactDefaults, zipInfoList, contactId, processGroupId);
        if (zipFile != null) {
          map = new HashMap<String, String>();
          map.put("ZIP_FILE", zipFile);
          map.put("JOB_IDS", jobIds.substring(1));
          map.put("DELETE", "Y");
          uploadList.add(map);
        } else {
          logger.log(Level.SEVERE, "Unable to zip file : " + fileName);
        }
      }
      // Grouped zip and raw files go up in one uploadFiles call and share the processedFiles flag.
      if (uploadList.size() > 0) {
        uploadFiles(conn, contactDefaults, contactId, companyCode, processGroupId, uploadList,
            processedFiles);
      }
    } catch (Exception e) {
      // Errors are logged and rethrown; the thread-based callers catch and log them.
      logger.log(Level.SEVERE, e.getMessage(), e);
      throw e;
    } finally {
      // Unlocked before the database cleanup; rs is null here after a normal pass.
      lock.unlock();
      DatabaseUtil.closeStatement(rs);
      DatabaseUtil.closeConnection(conn);
    }
  }

  /**
   * Checks whether the connection of the given process group is alive and stores the status in
   * comm_party_detail. Only connection types 2, 3 and 8 are checked; for type 2 with a non static
   * URL the dynamic URL is fetched first.
   * 
   * @param con
   * @param contactDefaults
   * @param contactId
   * @param companyCode
   * @param processGroupId
   * @return 1 - if connection is alive (or not checked) or 0 - not able to establish connection
   * @throws Exception
   */

  private static int checkConnectionAlive(Connection con, ContactDefaults contactDefaults,
      String contactId, String companyCode, String processGroupId) throws Exception {
    // Returns 1 when the link is usable or not checked and 0 otherwise. Missing or non-numeric
    // IS_STATIC or COMM_TYPE values throw to the caller.
    CmnlUtil cmnlUtil = new CmnlUtil();

    try {
      StringBuilder sb;
      int isConnAlive = 0;

      String isSingleUrl = (String) ((HashMap<?, ?>) contactDefaults.getCommunicationDetails().get(
          processGroupId)).get("IS_STATIC");
      int isStatic = Integer.parseInt(isSingleUrl);
      int commType = Integer.parseInt((String) ((HashMap<?, ?>) contactDefaults
          .getCommunicationDetails().get(processGroupId)).get("COMM_TYPE"));
      // Only communication types 2, 3 and 8 are probed; any other type returns 1 without updating
      // comm_party_detail.
      if (commType != 2 && (commType != 3 & commType != 8)) {
        return 1;
      }
      try {
        // For type 2 with a non-static URL, the dynamic URL must be fetched first. A false result
        // returns 0, and an exception is written to the connection log and returns 0.
        if (commType == 2 && isStatic == 0
            && !cmnlUtil.getDynamicURL(con, contactDefaults, contactId, companyCode, processGroupId)) {
          return 0;
        }
      } catch (Exception e) {
        cmnlUtil.connectionLog(con, contactId, companyCode, 0, e.getMessage());
        return 0;
      }
      String urlString = cmnlUtil.getUrl(con, contactId, companyCode, processGroupId, commType);
      String result = cmnlUtil.checkUrlAlive(urlString);
      logger.log(Level.INFO, "Connection status for URL " + urlString + " : " + result);
      // Only the exact text "Connected" counts as alive; anything else, including null, is logged
      // with its text.
      if (result != null && "Connected".equals(result)) {
        isConnAlive = 1;
      } else {
        isConnAlive = 0;
        cmnlUtil.connectionLog(con, contactId, companyCode, 0, result);
      }

      sb = new StringBuilder(200);
      sb.setLength(0);
      // Stores 1 or 0 as CPD_IS_CONN_ALIVE for this contact, company and group before returning
      // the same value.
      sb.append(" update comm_party_detail set CPD_IS_CONN_ALIVE=").append(isConnAlive);
      sb.append(" WHERE CPD_CONTACT_ID='").append(escapeSql(contactId));
      sb.append("' and CPD_COMPANY_CODE='").append(escapeSql(companyCode));
      sb.append("' AND CPGM_PROCESS_GROUP_ID='").append(escapeSql(processGroupId)).append("'");
      DatabaseUtil.executeQuery(con, sb.toString());
      return isConnAlive;
    } catch (Exception e) {
      throw e;
    }
  }



  /**
   * This method call FTP or HTTP for uploading the file to the location.
   * 
   * Connection types 2 and 3 upload over HTTP with a challenge code, type 8 uploads over HTTP to
   * the central server and type 1 uploads over FTP. The status of each job is updated from the
   * response.
   * 
   * @param con
   * @param contactDefaults
   * @param contactId
   * @param companyCode
   * @param processGroupId
   * @param fileList
   * @param processedFiles
   * @throws Exception
   */
  private void uploadFiles(Connection con, ContactDefaults contactDefaults, String contactId,
      String companyCode, String processGroupId, ArrayList<HashMap<String, String>> fileList,
      boolean processedFiles) throws Exception {
    try {
      StringBuilder sb;
      CmnlUtil cmnlUtil = new CmnlUtil();
      HashMap<String, String> map;
      File file;
      String responce = null;
      String jobIds;
      String destn;

      // The URL is resolved once and reused for every entry in fileList.
      int commType = Integer.parseInt((String) ((HashMap<?, ?>) contactDefaults
          .getCommunicationDetails().get(processGroupId)).get("COMM_TYPE"));
      String urlString = cmnlUtil.getUrl(con, contactId, companyCode, processGroupId, commType);

      for (int i = 0; i < fileList.size(); i++) {
        map = fileList.get(i);
        file = new File(map.get("ZIP_FILE"));
        // FSIZE is overwritten with the size of the file actually sent, which is the zip size for
        // grouped jobs.
        map.put("FSIZE", file.length() + "");
        map.put("URL", urlString);
        // Empty when processedFiles is set, otherwise the group's DESTN_DIR.
        destn =
            processedFiles ? "" : (String) ((HashMap<?, ?>) contactDefaults
                .getCommunicationDetails().get(processGroupId)).get("DESTN_DIR");
        map.put("DIR", destn);

        // A progress entry is logged per upload before the transfer starts.
        cmnlUtil.connectionLog(con, contactId, companyCode, 1, "File transfer in progress");
        if (commType == 2 || commType == 3) {


          logger.log(Level.INFO, "Uploading files");
          // Types 2 and 3 send a challenge code from getChallange together with TYPE "P".
          map.put("CHALL", getChallange());
          map.put("TYPE", "P");
          CommHttpClient httpClient = new CommHttpClient();
          responce = httpClient.uploadFilesToServer(map);
        } else if (commType == 8) {
          // Type 8 first calls getCentralServer with the group's CONTACT_PG_PHONE and this map,
          // then uploads with TYPE "C".
          cmnlUtil.getCentralServer((String) ((HashMap<?, ?>) contactDefaults
              .getCommunicationDetails().get(processGroupId)).get("CONTACT_PG_PHONE"), map);
          map.put("TYPE", "C");
          CommHttpClient httpClient = new CommHttpClient();
          responce = httpClient.uploadFilesToServer(map);
        } else if (commType == 1) {

          // Type 1 uses FTP with the group's F_USERNAME and F_PWD.
          map.put("USERNAME", (String) ((HashMap<?, ?>) contactDefaults.getCommunicationDetails()
              .get(processGroupId)).get("F_USERNAME"));
          map.put("PASSWORD", (String) ((HashMap<?, ?>) contactDefaults.getCommunicationDetails()
              .get(processGroupId)).get("F_PWD"));
          CommFtpClient ftpUtil = new CommFtpClient();
          responce = ftpUtil.uploadFilesToServer(map);
        }
        // A null response becomes empty so the checks below need no null test; an empty response
        // counts as a failure.
        if (responce == null)
          responce = "";
        logger.log(Level.INFO, "Response: " + responce);

        jobIds = map.get("JOB_IDS");
        String response = responce;
        String cmpnyCode = companyCode;
        String cntactId = contactId;
        Connection con1 = con;

        try {
          CmnlUtil cmnlUtil1 = new CmnlUtil();

          // Only a response containing "Uploaded Successfully" marks every job of the entry 'C'
          // with a completion time.
          if (response.contains("Uploaded Successfully")) {
            sb = new StringBuilder();
            sb.setLength(0);
            sb.append("update comm_outbound_trans set cot_remarks='', cot_status = 'C', COT_COMPLETETIME=now() where cot_job_id in (");
            sb.append(jobIds).append(")");
            DatabaseUtil.executeQuery(con1, sb.toString());
            cmnlUtil1.connectionLog(con1, cntactId, cmpnyCode, 1, "File transfer completed");
          } else {
            // On failure the response, cut to 500 characters, is stored as a remark. The status
            // stays 'P', so the jobs are retried later.
            if (response.length() > 500) {
              response = response.substring(0, 500);
            }
            sb = new StringBuilder();
            sb.append("update comm_outbound_trans set cot_remarks = '")
                .append(ConnectionUtil.getEscapeString(response))
                .append("' where cot_job_id in (").append(jobIds).append(")");
            DatabaseUtil.executeQuery(con1, sb.toString());
            cmnlUtil1.connectionLog(con1, cntactId, cmpnyCode, 1, response);
          }
        } catch (Exception e) {
          logger.log(Level.SEVERE, e.getMessage(), e);
        }
      }
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
      throw e;
    } finally {
      // Runs even when an upload throws, so generated zips are removed. Grouped jobs still 'P' are
      // zipped again under a new timestamped name on the next run.
      deleteZipFiles(fileList);
    }


  }

  /**
   * Escapes a value for use inside a quoted SQL string literal.
   * 
   * @param value
   * @return
   */
  private static String escapeSql(String value) {
    // null passes through as null; other values go through ConnectionUtil.getEscapeString before
    // being placed between quotes.
    return value == null ? null : ConnectionUtil.getEscapeString(value);
  }

  /**
   * Deletes the zip file
   * 
   * @param fileList
   */
  private static void deleteZipFiles(ArrayList<HashMap<String, String>> fileList) {
    // Only entries flagged DELETE "Y", which are the zips built in createZipFiles, are removed;
    // raw outbound files stay. Errors are logged, not thrown.
    try {
      HashMap<String, String> map;
      File file;
      for (int i = 0; i < fileList.size(); i++) {
        map = fileList.get(i);
        file = new File(map.get("ZIP_FILE"));
        if (file.exists() && "Y".equals(map.get("DELETE"))) {
          file.delete();
        }
      }
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
  }

  /**
   * Check thread is sending the file to the same outlet.
   * 
   * @param outletId
   * @return
   */
  public static boolean isOutletInConnection(String outletId) {
    // Creates the outlet's lock if absent, so a later createZipFiles finds the same instance in
    // the map.
    ReentrantLock lock = outletLocks.get(outletId);
    if (lock == null) {
      lock = new ReentrantLock();
      outletLocks.put(outletId, lock);
    }
    // isLocked reports a hold by any thread, including the calling one.
    if (lock.isLocked()) {
      logger.log(Level.INFO, "File already being sent to outlet : " + outletId);
      return true;
    }
    return false;
  }

  /**
   * This will create challenge code for client
   * 
   * @return
   */
  public String getChallange() {
    // Returns CmnlUtil.EncDecPlnTxt encrypted with CmnlUtil.encPwd through CmnlUtil.encrypt;
    // uploadFiles sends it as CHALL.
    CmnlUtil cmnlUtil = new CmnlUtil();
    String encryptplainText = CmnlUtil.EncDecPlnTxt;
    String encryptpassWord = CmnlUtil.encPwd;
    String EncryptedData = cmnlUtil.encrypt(encryptplainText, encryptpassWord);
    return EncryptedData;
  }


  /**
   * This method writes an XML file describing the given files, named
   * <contactId>_cmnl_file_info.xml in the outbound directory, and adds it to the file list.
   * 
   * @param fileList
   * @param outBoundDir
   * @param contactId
   * @throws Exception
   */

  public void generateFileInfo(ArrayList<HashMap<String, String>> fileList, String outBoundDir,
      String contactId) throws Exception {
    HashMap<String, String> map;
    FileWriter writer = null;
    logger.log(Level.INFO, "generateFileInfo - Files Arraylist :" + fileList);
    try {
      // Example name: contact "B01" gives "<outBoundDir>/B01_cmnl_file_info.xml".
      String fileName = outBoundDir + file_separator + contactId + "_cmnl_file_info.xml";
      StringBuilder sb = new StringBuilder(1024);
      File f = new File(fileName);
      // A stale manifest is deleted first. If that throws, the manifest is written to tempDir as
      // file_info.xml instead.
      try {
        if (f.exists())
          f.delete();
      } catch (Exception e) {
        logger.log(Level.SEVERE, e.getMessage(), e);
        fileName = tempDir + file_separator + "file_info.xml";
        f = new File(fileName);
        if (f.exists())
          f.delete();
      }
      try {
        writer = new FileWriter(fileName);
        writer.write("<xml>\n");
        for (int i = 0; i < fileList.size(); i++) {
          map = fileList.get(i);
          sb.setLength(0);
          // One row element per job, built from the keys createZipFiles puts in each map.
          sb.append("<row CONTACT_ID=\"").append(map.get("CONTACT_ID"));
          sb.append("\" OLD_OUTLET_ID=\"").append(map.get("OLD_OUTLET_ID"));
          sb.append("\" COMPANY_CODE=\"").append(map.get("CBM_REF_COMPANY_CODE"));
          sb.append("\" JOBID=\"").append(map.get("JOB_ID"));
          // Only the base name is written, matching the entry name addFilesToZip gives the file
          // inside the zip.
          sb.append("\" FILENAME=\"").append(new File(map.get("FILENAME")).getName());
          sb.append("\" SUBMITTIME=\"").append(map.get("SUBMITTIME"));
          sb.append("\"  TRANS_ID=\"").append(map.get("TRANS_ID"));
          sb.append("\" TRANS_TYPE=\"").append(map.get("TRANS_TYPE"));
          sb.append("\"  REF_CONTACT_ID=\"").append(map.get("CBM_CONTACT_ID"));
          sb.append("\" REF_COMPANY_CODE=\"").append(map.get("CBM_COMPANY_CODE"));
          sb.append("\" FSIZE=\"").append(map.get("FSIZE"));
          sb.append("\" CPGM_PROCESS_GROUP_ID=\"").append(map.get("PROCESS_GROUP_ID"));
          sb.append("\" />\n");
          writer.write(sb.toString());
        }
        writer.write("</xml>");
        // The writer is set to null after closing so the finally does not close it a second time.
        writer.close();
        writer = null;
      } catch (Exception e) {
        e.printStackTrace();
        throw e;
      } finally {
        if (writer != null) {
          writer.close();
        }
      }
      // The manifest is appended to the caller's list with JOB_ID "0". The list therefore grows by
      // one entry, and getZipFile sizes its array only after this call so the manifest goes into
      // the zip.
      f = new File(fileName);
      if (f.exists()) {
        logger.log(Level.INFO,
            "File Info generated ++++++++++++++++  File Name : " + fileName);
        map = new HashMap<String, String>();
        map.put("FILENAME", fileName);
        map.put("JOB_ID", "0");
        fileList.add(map);
        logger.log(Level.INFO, " Full File List after info added : " + fileList);
      }
    } catch (Exception e) {
      e.printStackTrace();
      logger.log(Level.SEVERE, e.getMessage(), e);
      throw e;

    }
  }

  /**
   * This method creates a zip file of the given files in the outbound directory and returns its
   * name, or null if it could not be created.
   * 
   * @param conn
   * @param contactDefaults
   * @param zipInfoList
   * @param contactId
   * @param processGroupId
   * @return
   */

  public String getZipFile(Connection conn, ContactDefaults contactDefaults,
      ArrayList<HashMap<String, String>> zipInfoList, String contactId, String processGroupId) {
    String zipFile = null;
    try {
      // Both the manifest and the zip are written to the group's outbound directory.
      String passOutBDir = contactDefaults.getOutBoundDir().get(processGroupId);
      logger.log(Level.INFO, "Outbound zip dir :" + passOutBDir);
      if (zipInfoList.size() > 0) {
        generateFileInfo(zipInfoList, passOutBDir, contactId);
        Date date = new Date();
        // The name is the contact id, an underscore, a yyyyMMddHHmmss_S timestamp and the .gft
        // extension.
        zipFile =
            passOutBDir + file_separator + contactId + "_" + timestampFormat.format(date) + ".gft";
        // Sized after generateFileInfo has added the manifest, so it holds every data file plus
        // the manifest.
        File[] files = new File[zipInfoList.size()];
        HashMap<String, String> map;
        String fileName;
        File file;
        for (int i = 0; i < zipInfoList.size(); i++) {
          map = zipInfoList.get(i);
          fileName = map.get("FILENAME");
          file = new File(fileName);
          files[i] = file;
        }
        // Create Zip File
        FileOutputStream fout = new FileOutputStream(zipFile);
        // An Adler32 checksum is kept over the bytes written; its value is not read here.
        CheckedOutputStream checksum = new CheckedOutputStream(fout, new Adler32());
        ZipOutputStream zout = new ZipOutputStream(checksum);
        addFilesToZip(files, zout);
        logger.log(Level.INFO, "Zip file created: \"" + zipFile + "\"");
        // Closing the ZipOutputStream finishes the archive and closes the streams under it.
        zout.close();
      }
    } catch (Exception e) {
      // Any failure, including a failed manifest, yields null, which createZipFiles logs, leaving
      // the grouped jobs pending.
      zipFile = null;
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
    return zipFile;
  }

  /**
   * 
   * @param files
   * @param zip
   * @return
   * @throws Exception
   */
  @SuppressWarnings("resource")
  private static boolean addFilesToZip(File[] files, ZipOutputStream zip) throws Exception {
    try {
      byte[] b;
      int count;
      FileInputStream fin;
      // The buffer size only sets the chunk size for copying.
      b = new byte[2156];
      for (int i = 0; i < files.length; i++) {
        // A missing file is logged and left out while the rest are still zipped.
        if (!files[i].exists()) {
          logger.log(Level.SEVERE, "The file " + files[i] + " does not exist.");
        } else {
          fin = new FileInputStream(files[i]);
          // Entries use base names only, so two files with the same base name make putNextEntry
          // throw and fail the whole zip.
          zip.putNextEntry(new ZipEntry(files[i].getName()));
          while ((count = fin.read(b)) != -1) {
            zip.write(b, 0, count);
          }
          fin.close();
          logger.log(Level.INFO,
              "sucessfully \"" + files[i].getName() + "\" file has added in Zipfile ");
          try {
            // A file is deleted only when its name is exactly cmnl_file_info.xml; failures to
            // delete are logged.
            if (files[i].getName().equals("cmnl_file_info.xml")) {
              files[i].delete();
            }
          } catch (Exception e) {
            logger.log(
                Level.SEVERE,
                "File :  " + files[i].getAbsolutePath() + " has not deleted.",
                e);
          }
        }
      }
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
      throw e;
    }
    // Returns true when it finishes; failures are rethrown rather than returned as false.
    return true;
  }

  /**
   * This method will look for pending outgoing files for the outlets selected in the current
   * request and tries to send them.
   */
  public void sendPendingFilestoOutlet() {
    FileTransactionUtil ftUtil;
    try {
      // The contact ids come from the current request's selectedId parameters.
      HttpServletRequest request = CurrentThreadUtil.getHttpServletRequest();
      String[] nodeValues = request.getParameterValues("selectedId");
      if (nodeValues != null && nodeValues.length > 0) {
        for (int i = 0; i < nodeValues.length; i++) {
          logger.log(Level.INFO, "HQ NetTrade - Send Pending for : " + nodeValues[i]);
          // The company code is fixed to "1", so the lock key is the contact id followed by "1".
          if (!isOutletInConnection(nodeValues[i] + "1")) {
            ftUtil = new FileTransactionUtil();
            ftUtil.sendFiles("1", nodeValues[i]);
          }
        }
      }
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
  }

  /**
   * This method marks the selected pending outbound jobs as deleted
   */
  public void deletePendingFiles() {
    Connection conn = null;
    StringBuilder sb;
    try {
      HttpServletRequest request = CurrentThreadUtil.getHttpServletRequest();
      // Here selectedId carries job ids, not contact ids.
      String[] nodeValues = request.getParameterValues("selectedId");
      if (nodeValues != null && nodeValues.length > 0) {
        logger.log(Level.INFO, "Deleting Pending Files");
        conn = ConnectionUtil.getConnection();
        sb = new StringBuilder();
        for (int i = 0; i < nodeValues.length; i++) {
          // Job ids come from the request and are put into the query, so only numbers are accepted
          if (!CommonUtil.isNumeric(nodeValues[i])) {
            continue;
          }
          sb.setLength(0);
          // Marks the job 'D' with a completion time, so createZipFiles no longer picks it up.
          sb.append("update comm_outbound_trans set cot_status='D',cot_completetime=now() where cot_job_id=")
              .append(nodeValues[i]);
          // Jobs whose transaction has ctm_chk_type '1' in an outbound master row are excluded
          // from this update and stay as they are.
          sb.append(" and ctm_trans_id not in (select ctm_trans_id from comm_trans_master where ctm_trans_flow = 2 and ctm_chk_type = '1')");
          DatabaseUtil.executeQuery(conn, sb.toString());
        }
      }
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
    } finally {
      // The connection is opened only when ids were given, hence the null check.
      if (conn != null)
        DatabaseUtil.closeConnection(conn);
    }
  }

  /**
   * Command line entry point; arguments come as KEY=VALUE pairs such as BRANCH_ID and
   * COMPANY_CODE.
   */
  public static void main(String argv[]) {
    // With no arguments it prints usage and exits with status 0.
    if (argv.length == 0) {
      System.out
          .println("Usage : sendFiles.bat BRANCH_ID=<BRANCH_ID> COMPANY_CODE=<COMPANY_CODE>");
      System.exit(0);
    }
    // Switches connection handling to standalone mode before any database call.
    SetupConfig.connection_standalone = true;
    int ret_code = 0;
    HashMap<String, String> param = new HashMap<String, String>();
    FileTransactionUtil fTUtil = new FileTransactionUtil();
    for (int i = 0; i < argv.length; i++) {
      logger.log(Level.INFO, "Argument value =" + argv[i]);
      // Only the text between the first and second "=" is kept, e.g. "A=b=c" stores "b"; arguments
      // without "=" are ignored.
      String arg[] = argv[i].split("=");
      if (arg.length > 1) {
        param.put(arg[0], arg[1]);
      }
    }
    try {
      if (param.get("COMPANY_CODE") != null) {
        // Every "C" is removed from the company code, as in putOutbound.
        param.put("COMPANY_CODE", param.get("COMPANY_CODE").replace("C", ""));
      }
      // pos_nt, directory info, peer group identity and proxy settings are set up before sending.
      DatabaseUtil.setPosNt();
      CmnlUtil.setDirectoryInfo();
      CmnlUtil.setPeerGroupIdentity();
      CmnlUtil.isProxyEnabled();
      // Sending runs on a new thread, so this call returns before any file is sent.
      fTUtil.sendAllProcessFiles(param.get("BRANCH_ID"), param.get("COMPANY_CODE"));
    } catch (Exception e) {
      ret_code = 1;
      logger.log(Level.SEVERE, e.getMessage(), e);
      e.printStackTrace();
    } finally {
      // Exits only on an error. On success the JVM stays alive while the sending thread runs and
      // ends when it finishes.
      if (ret_code != 0) System.exit(ret_code); // on success the sending thread ends the program
    }
  }
}
