/*
 * Loads, for one contact and company, the communication process groups and per-group inbound,
 * outbound and backup directories and contact details. doInit must run first: it reads the group
 * ids, clears the maps, then calls setCommunicationDetails for each group. That method stores one
 * detail map for each matching row and calls the three directory setters. Each directory comes
 * from comm_process_group_mast, with a destination subfolder appended for id-based groups, or else
 * falls back to a NetTrade default, and it is created if missing. The getters return the live
 * collections, not copies.
 */
package com.rennero.common.fw.comm.util;

import com.rennero.raymedi.common.nettrade.NetTradeUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ContactDefaults {
	private static Logger logger = Logger.getLogger("ContactDefaults.class");
	private static String fileSeparator = System.getProperty("file.separator");

	
	/**
	 * Ids in query order; duplicates are kept and then processed more than once.
	 */
	private ArrayList<String> processGroupIds = new ArrayList<String>();
	/**
	 * This map and the next two are keyed by process group id and hold directory paths ending in
	 * the destination subfolder, when one is appended.
	 */
	private HashMap<String,String> outBoundDir = new HashMap<String,String>(); 
	private HashMap<String,String> inBoundDir = new HashMap<String,String>(); 
	private HashMap<String,String> backupDir = new HashMap<String,String>(); 
	/**
	 * One detail map per group; a later row for the same group replaces the earlier one.
	 */
	private HashMap<String,HashMap<String,String>> communicationDetails = new HashMap<String,HashMap<String,String>>();

	/**
	 * Opens its own connection, rethrows any failure unchanged and closes the connection in every
	 * case.
	 */
	public void doInit(String contactId, String companyCode) throws Exception {
		Connection con = null;

		try{
			con = DatabaseUtil.getConnection();
			setProcessGroupId(con, companyCode, contactId);
			
			// The maps are cleared after the ids are reloaded, so after a successful call they
			// reflect only this contact and company.
			if(inBoundDir.size() > 0) inBoundDir.clear();
			if(outBoundDir.size() > 0) outBoundDir.clear();
			if(backupDir.size() > 0) backupDir.clear();
			if(communicationDetails.size() > 0) communicationDetails.clear();
			
			for(int i = 0; i < processGroupIds.size(); i++) setCommunicationDetails(con, contactId, companyCode,processGroupIds.get(i));
			
		}catch (Exception e) {
			throw e;
		}finally{
			DatabaseUtil.closeConnection(con);
		}
	}

	/**
	 * ifnull turns a null group id into "0", so every matching party row contributes an id.
	 */
	private void setProcessGroupId(Connection db_connection, String companyCode,
			String contactId) throws Exception {
		
		ResultSet rs = null;
		PreparedStatement ps = null;

		try{
			if(processGroupIds.size() > 0) processGroupIds.clear();
			
			String query = "select ifnull(CPGM_PROCESS_GROUP_ID,0) as CPGM_PROCESS_GROUP_ID  from comm_party_detail where CPD_CONTACT_ID=? and CPD_COMPANY_CODE=?";
			ps = db_connection.prepareStatement(query);
			ps.setString(1, contactId);
			ps.setString(2, companyCode);
			rs = ps.executeQuery();

			while(rs.next()){
				String processGroupId = rs.getString("CPGM_PROCESS_GROUP_ID");
				processGroupIds.add(processGroupId);
			}

			// No rows is only logged; doInit then leaves all maps empty.
			if(processGroupIds.size()==0){
				logger.log(Level.INFO,"Could not able get the processGroup ID for contactId="+contactId+ " companyCode="+companyCode);
				logger.log(Level.INFO,"query="+query);
			}
		}catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e );
			throw e;
		}finally{
			DatabaseUtil.closeStatement(rs);
			if(ps != null) ps.close();
		}
	}

	/**
	 * Example with "/" as separator: CPGM_OUTBOUND_DIR "/data/out", destinationDir "S01",
	 * CPGM_IS_ID_BASED "1" gives "/data/out/S01"; with "0" it gives "/data/out/". A null flag
	 * counts as id-based.
	 */
	public void setOutboundDir(Connection db_connection,String destinationDir, String processGroupId) throws Exception{

		ResultSet rs = null;
		String query = "SELECT CPGM_OUTBOUND_DIR , CPGM_IS_ID_BASED FROM comm_process_group_mast WHERE CPGM_PROCESS_GROUP_ID="+processGroupId;

		String outboundDir = null;

		try {
			rs = DatabaseUtil.getResultSet(db_connection, query);
			if(rs.next()){
				
				String isIdBased = rs.getString("CPGM_IS_ID_BASED");
				outboundDir = rs.getString("CPGM_OUTBOUND_DIR");
				
				if(outboundDir != null){
					outboundDir = (outboundDir.endsWith(fileSeparator) ? outboundDir : outboundDir+fileSeparator)+((destinationDir != null) && (! "0".equalsIgnoreCase(isIdBased)) ? destinationDir : "");
				}
			}
			
			// With no row, or a null or empty column, the export path from NetTradeUtil plus the
			// destination subfolder is used.
			if(outboundDir == null || outboundDir.length() <= 0) 
				outboundDir = NetTradeUtil.getExpFileName()+fileSeparator+(destinationDir==null?"":destinationDir);

			File outboundDirFile = new File(outboundDir);
			// The result of mkdirs is not checked, so the path is stored even if creation fails.
			if(!outboundDirFile.exists()) outboundDirFile.mkdirs(); 

			outBoundDir.put(processGroupId, outboundDir);

		}catch (Exception e) {
			logger.log(Level.SEVERE,"   Exception : "+e);
			throw e;
		}finally{
			DatabaseUtil.closeStatement(rs);
		}
	}

	/**
	 * Follows the same rule as setOutboundDir, falling back to the NetTrade transaction
	 * directory's Archive folder.
	 */
	public void setBackupDir(Connection db_connection,String destinationDir,  String processGroupId) throws Exception{
		ResultSet rs = null;

		String query = "SELECT CPGM_BACKUP_DIR , CPGM_IS_ID_BASED FROM comm_process_group_mast WHERE CPGM_PROCESS_GROUP_ID="+processGroupId; 

		String backupDir = null;

		try {
			rs = DatabaseUtil.getResultSet(db_connection, query);
			if(rs.next()){
				
				String isIdBased = rs.getString("CPGM_IS_ID_BASED");
				backupDir = rs.getString("CPGM_BACKUP_DIR");
				
				if(backupDir != null){
					backupDir = (backupDir.endsWith(fileSeparator) ? backupDir : backupDir+fileSeparator)+((destinationDir != null) && (! "0".equalsIgnoreCase(isIdBased)) ? destinationDir : "");
				}
			}
			
			if(backupDir == null || backupDir.length() <= 0) 
				backupDir = NetTradeUtil.getNetTradeTransactionDir()+fileSeparator+"Archive"+fileSeparator+(destinationDir==null?"":destinationDir);

			File backupDirFile = new File(backupDir);
			if(!backupDirFile.exists()) backupDirFile.mkdirs(); 

			// this. selects the field, which the local variable of the same name hides.
			this.backupDir.put(processGroupId, backupDir);
			
		}catch (Exception e) {
			logger.log(Level.SEVERE,"   Exception : "+e);
			throw e;
		}finally{
			DatabaseUtil.closeStatement(rs);
		}
	}

	/**
	 * For each row, stores contact details under processGroupId, picks the destination subfolder
	 * and sets the three directories for it.
	 */
	public void setCommunicationDetails(Connection db_connection,String contactId,String companyCode,String processGroupId) throws Exception{
		ResultSet rs = null;
		PreparedStatement ps = null;
		try{
			int i = 0;
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.setLength(0);
			
			sbQuery.append("select a.CPM_PRODUCT_CODE,  a.CBM_BRANCH_NAME, a.CBM_BRANCH_TYPE, ifnull(a.CBM_REF_CONTACT_ID,'') as CBM_REF_CONTACT_ID, b.CTM_TYPE_ID, ifnull(CPD_PH_NUMBER,'') as CPD_PH_NUMBER, ifnull(CPD_LIC_NUMBER,'') as CPD_LIC_NUMBER, ");
			sbQuery.append(" a.CBM_STATUS, ifnull(a.CBM_IS_FTP_SEND,0) as CBM_IS_FTP_SEND,ifnull(b.CPD_IS_STATIC,'') as CPD_IS_STATIC, ifnull(b.CPD_CONTEXT_PATH,'') as CPD_CONTEXT_PATH,  ");
			// A missing ftp_settings relation defaults to "S".
			sbQuery.append(" ifnull(b.CPD_PASSWORD,'') as CPD_PASSWORD, ifnull(b.CPD_USERNAME,'') as CPD_USERNAME, ifnull(c.partner_relation,'S') pr");
			sbQuery.append(" from comm_branch_master a ");
			sbQuery.append(" inner join comm_party_detail b on a.cbm_contact_id = b.cpd_contact_id and  a.cbm_company_code=b.cpd_company_code ");
			sbQuery.append(" inner join ftp_settings c on c.code= a.cbm_contact_id and  c.company_code=?");
			sbQuery.append(" where b.cpd_contact_id=? and b.cpd_company_code=? and b.cpgm_process_group_id=?");

			ps = db_connection.prepareStatement(sbQuery.toString());
			// ftp_settings is matched by contact id and by the company code prefixed with "C"; for
			// example, "01" becomes "C01".
			ps.setString(1, "C"+companyCode);
			ps.setString(2, contactId);
			ps.setString(3, companyCode);
			ps.setString(4, processGroupId);
			rs = ps.executeQuery();


			while(rs.next()){
				i++;
				HashMap<String,String> commData = new HashMap<String,String>();
				String contactType = rs.getString("CBM_BRANCH_TYPE");
				String contactRefCode = rs.getString("CBM_REF_CONTACT_ID");


				commData.put("PRODUCT_CODE", rs.getString("CPM_PRODUCT_CODE"));
				commData.put("COMM_TYPE", rs.getString("CTM_TYPE_ID"));
				commData.put("CONTACT_NAME", rs.getString("CBM_BRANCH_NAME"));
				commData.put("CONTACT_TYPE", contactType);
				commData.put("CONTACT_REF_CODE", contactRefCode);
				commData.put("CONTACT_PG_PHONE", rs.getString("CPD_PH_NUMBER"));
				commData.put("CONTACT_PG_LICNO", rs.getString("CPD_LIC_NUMBER"));
				commData.put("IS_STATIC", rs.getString("CPD_IS_STATIC"));
				commData.put("CONTEXT_PATH", rs.getString("CPD_CONTEXT_PATH"));
				commData.put("IS_FTP_SEND", rs.getString("CBM_IS_FTP_SEND"));
				commData.put("STATUS", rs.getString("CBM_STATUS"));
				commData.put("F_USERNAME",rs.getString("CPD_USERNAME"));
				commData.put("F_PWD", rs.getString("CPD_PASSWORD"));
				
				String partnerRelation = rs.getString("pr");

				String destinationDir = "";
				// Types S and H use the reference contact id and C uses the contact id; B uses the
				// reference id only when DatabaseUtil.pos_nt is set and the relation is "S", and
				// the contact id otherwise. Any other type leaves it empty.
				if("S".equalsIgnoreCase(contactType) || "H".equalsIgnoreCase(contactType)) destinationDir = contactRefCode;
				else if("C".equalsIgnoreCase(contactType)) destinationDir = contactId;
				else if("B".equalsIgnoreCase(contactType)){

					if(DatabaseUtil.pos_nt && "S".equalsIgnoreCase(partnerRelation)){
						destinationDir = contactRefCode;
					} else 
						destinationDir = contactId;
				}
				commData.put("DESTN_DIR", destinationDir);

				communicationDetails.put(processGroupId, commData);

				setInboundDir(db_connection,destinationDir, processGroupId);
				setOutboundDir(db_connection,destinationDir, processGroupId);
				setBackupDir(db_connection,destinationDir, processGroupId);
			}

			// Zero rows is only logged, so that group gets no directories.
			if(i==0){
				logger.log(Level.INFO,"Cound not able to get the COMM details for " +
						"contactId="+contactId +" companyCode="+companyCode+" processGroupId="+processGroupId);
				logger.log(Level.INFO,"Query="+sbQuery);
			}

		}catch (Exception e) {
			logger.log(Level.SEVERE,e.getMessage());
			throw e;

		}finally{
			DatabaseUtil.closeStatement(rs);
			if(ps != null) ps.close();
		}
	}

	/**
	 * Follows the same rule as setOutboundDir, falling back to the import path from NetTradeUtil.
	 */
	public void setInboundDir(Connection db_connection,String destinationDir, String processGroupId) throws Exception{
		ResultSet rs = null;
		String query = "SELECT CPGM_INBOUND_DIR , CPGM_IS_ID_BASED FROM comm_process_group_mast where CPGM_PROCESS_GROUP_ID="+processGroupId;

		String inboundDir = null;
		try {
			rs = DatabaseUtil.getResultSet(db_connection, query);
			if(rs.next()){
				String isIdBased = rs.getString("CPGM_IS_ID_BASED");
				inboundDir = rs.getString("CPGM_INBOUND_DIR");
				
				if(inboundDir != null){
					inboundDir = (inboundDir.endsWith(fileSeparator) ? inboundDir: inboundDir+fileSeparator)+((destinationDir != null) && (! "0".equalsIgnoreCase(isIdBased)) ? destinationDir : "");
				}
			}

			if(inboundDir == null || inboundDir.length() <= 0) 
				inboundDir = NetTradeUtil.getImpFileName()+fileSeparator+(destinationDir==null?"":destinationDir);
			
			File inBoundDirFile = new File(inboundDir);
			if(!inBoundDirFile.exists()) inBoundDirFile.mkdirs(); 
			
			
			inBoundDir.put(processGroupId, inboundDir);

		}catch (Exception e) {
			logger.log(Level.SEVERE,"   Exception : "+e);
			throw e;
		}finally{
			DatabaseUtil.closeStatement(rs);
		}
	}

	/**
	 * Returns the internal list, so caller changes affect this object and are overwritten by the
	 * next doInit.
	 */
	public ArrayList<String> getProcessGroupIds() {
		return processGroupIds;
	}

	public HashMap<String, String> getOutBoundDir() {
		return outBoundDir;
	}

	public HashMap<String, String> getInBoundDir() {
		return inBoundDir;
	}

	public HashMap<String, String> getBackupDir() {
		return backupDir;
	}

	public HashMap<String, HashMap<String, String>> getCommunicationDetails() {
		return communicationDetails;
	}
}
