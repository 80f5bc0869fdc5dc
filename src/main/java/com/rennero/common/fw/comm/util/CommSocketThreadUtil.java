/*
 * Handles two kinds of received communication files named by the public fileName field: zipped
 * .prf profile archives and XML patch acknowledgements from outlets. prfProcess copies the archive
 * into a temp folder, unzips it with extractFiles and passes the PROFILE_CONFIG_INFO XML to
 * processProfileInfo. processProfileInfo updates PROFILE_FORMAT_DTL, copies the profile file into
 * the POSProfiles folder, marks the COMM_RECV_TRANS row complete and empties the temp folder.
 * processPatch applies each acknowledgement row to version and upload tables within one
 * transaction statement. Callers must set fileName before calling either entry point.
 */
package com.rennero.common.fw.comm.util;

import com.rennero.raymedi.common.nettrade.FtpUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.ErpCustomProcessDataInterface;
import com.rennero.raymedi.common.util.FileHandlerUtil;
import com.rennero.raymedi.common.util.MsgInboundInterface;
import com.rennero.raymedi.common.util.SystemUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * isInsideDir checks paths built from zip entry names and from the XML's profile file name before
 * anything is written or copied.
 */
public class CommSocketThreadUtil implements ErpCustomProcessDataInterface,MsgInboundInterface {
	public static final String nl = System.getProperty("line.separator");
	public static final String fileSeparator = System.getProperty("file.separator");
	public Connection con = null;
	public HashMap<String, String> rowData = null;
	public HashMap<String, String> metaData = null;
	private static Logger logger = Logger.getLogger("CommSocketThreadUtil.class");
	public HashMap<String, String> fileInfo = null;
	/**
	 * Full path of the received file; prfProcess dereferences it at once, so it must be non-null,
	 * and both entry points read it.
	 */
	public String fileName 					= null;
	
	
	/**
	 * Extracts a received .prf archive and processes its profile configuration file.
	 */
     public void prfProcess(){
		// Matches only all-lower or all-upper ".prf" anywhere in the path, so "x.Prf" is skipped
		// and "x.prf.bak" is processed.
		if(fileName.contains(".prf")||fileName.contains(".PRF")){
    		 
			try{
				// The temp folder sits beside the server home, under RenneRoHQ, and is reused by
				// every call.
				String tempDir=System.getProperty("catalina.home")+fileSeparator+".."+fileSeparator+"RenneRoHQ"+fileSeparator+"tempPrfProcess"+fileSeparator;
				new File(tempDir).mkdirs();
				
				// Keeps the text after the last separator; if fileName uses another separator,
				// lastIndexOf gives -1 and the whole path is appended.
				String tempFile=tempDir+fileName.substring(fileName.lastIndexOf(fileSeparator)+1, fileName.length());
				
				FileHandlerUtil.copyFile(fileName,tempFile);
				
				// extractFiles returns saveDir unchanged, so the listing below also sees the
				// copied archive itself.
				String extractedDir=extractFiles(tempFile, tempDir);
				
				// listFiles gives null if the folder cannot be read, and the resulting exception
				// is caught below.
				File files[] =new File(extractedDir).listFiles();
				 
				for(int i=0;i<files.length;i++){
					String coreFile =files[i].toString();
					String fileToRead=coreFile.substring(coreFile.lastIndexOf(fileSeparator)+1, coreFile.length());
					// Case-insensitive substring test, so any entry whose name contains the config
					// file name is processed.
					if(fileToRead.toUpperCase().contains("PROFILE_CONFIG_INFO.XML")){
						// Rebuilt from tempDir rather than coreFile; the two agree because
						// extractedDir equals tempDir.
						fileToRead=tempDir+fileToRead;
						 processProfileInfo(fileToRead);
					}
					
				}
			}catch (Exception e) {
				// Errors from copying, unzipping or processing are only printed, never passed to
				// the caller.
				e.printStackTrace();
			}
		}
    	
    }

	/**
	 * The XML gives the profile id, config id and profile file name; that file is expected in the
	 * same folder as the XML.
	 */
	public void processProfileInfo(String fileToRead) throws Exception {
		
		logger.log(Level.INFO, "Inside process Profile Info ...");
		String profileDirectory = System.getProperty("catalina.home") + fileSeparator + ".." + fileSeparator + "RenneRoHQ"
				+ fileSeparator + "POSProfiles" + fileSeparator;

		File file = new File(profileDirectory);
		if (!file.exists()) {
			file.mkdirs();
		}

		FileInputStream file1 = new FileInputStream(fileToRead);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setIgnoringElementContentWhitespace(true);
		// keep external entities and DTDs out of the parser
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();

		Document doc = builder.parse(file1);

		XPath xPath = XPathFactory.newInstance().newXPath();

		String getProfileId = "/PROFILE_CONFIG_INFO/PROFILEINFO/PROFILE_ID";
		// XPath STRING evaluation yields "" for a missing node, which fails Long.parseLong before
		// any update runs.
		String profileId = (String) xPath.evaluate(getProfileId, doc, XPathConstants.STRING);

		String getProfileConfigId = "/PROFILE_CONFIG_INFO/PROFILEINFO/PROFILE_CONFIG/PROFILE_CONFIG_ID";
		String profileConfigId = (String) xPath.evaluate(getProfileConfigId, doc, XPathConstants.STRING);

		String getProfileFileName = "/PROFILE_CONFIG_INFO/PROFILEINFO/PROFILE_CONFIG/PROFILE_TYPE_INFO/PROFILE_FILE_NAME";
		String profileFileName = (String) xPath.evaluate(getProfileFileName, doc, XPathConstants.STRING);

		String profileName = "";
		// Config id "1" prefixes the profile id: profileId "12" and file "a.xml" give "12~a.xml";
		// other ids keep "a.xml".
		if ("1".equalsIgnoreCase(profileConfigId)) {
			profileName = profileId + "~" + profileFileName;
		} else {
			profileName = profileFileName;
		}

		String extractDir = fileToRead.substring(0, fileToRead.lastIndexOf(fileSeparator));
		// Rejects names such as "../x" that would put the destination outside POSProfiles or read
		// the source from outside the extraction folder.
		if (!isInsideDir(new File(profileDirectory), new File(profileDirectory + profileName))
				|| !isInsideDir(new File(extractDir), new File(extractDir + fileSeparator + profileFileName))) {
			throw new Exception("Invalid profile file name: " + profileFileName);
		}

		// From here profileDirectory holds the full destination file path, stored as PROFILE_VALUE
		// and used as the copy target.
		profileDirectory = profileDirectory + profileName;

		StringBuilder sbQuery = new StringBuilder();
		sbQuery.setLength(0);
		sbQuery.append("Update PROFILE_FORMAT_DTL SET");
		sbQuery.append(" REQU_STATUS = 1, ");
		sbQuery.append(" PROFILE_VALUE = '" + ConnectionUtil.getEscapeString(profileDirectory) + "',");
		sbQuery.append("FILE_NAME = '" + ConnectionUtil.getEscapeString(profileName) + "'");
		sbQuery.append(" WHERE PROFILE_ID = " + Long.parseLong(profileId.trim()));
		sbQuery.append(" AND PROFILE_CONFIG_ID = " + Long.parseLong(profileConfigId.trim()));
		logger.log(Level.INFO, " Query 1:" + sbQuery);

		DatabaseUtil.executeQuery(sbQuery.toString());

		String fromPath = fileToRead.substring(0, fileToRead.lastIndexOf(fileSeparator)) + fileSeparator
				+ profileFileName;
		
		FileHandlerUtil.copyFile(fromPath, profileDirectory);

		// mark the received file as completed
		String ndFile = fileName.replaceAll("\\\\\\\\", "\\\\");

		sbQuery.delete(0, sbQuery.length());
		sbQuery.setLength(0);
		sbQuery.append(" UPDATE COMM_RECV_TRANS SET CRT_STATUS='C',CRT_TRAN_COMP_TIME=now() WHERE CRT_FILENAME='"+ ndFile+"'");

		// A failure here is only printed; the profile table update and file copy already done stay
		// in place.
		try {

			String sNetTradePath = FtpUtil.getNetTradeMdb();
			DatabaseUtil.executeQueryMDB(sNetTradePath, sbQuery);
			logger.log(Level.INFO,"Modified flag in COMM_RECV_TRANS .,Query used :"+ sbQuery);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		String fName =fileToRead.substring(0,fileToRead.lastIndexOf(fileSeparator));

		// Deletes every entry in the extraction folder, including the copied archive; File.delete
		// leaves non-empty subfolders in place.
		File deleteFile =new File(fName);
		File deleteList[] =deleteFile.listFiles();
		for(int i=0;i<deleteList.length;i++){
			deleteList[i].delete();
		}
		
	}
    
    	

	/**
	 * Canonical paths resolve ".." and links; appending the separator means "/a/bc" is not inside
	 * "/a/b" and the folder itself is not inside itself.
	 */
	private static boolean isInsideDir(File dir, File target) throws IOException {
		return target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
	}

    /**
     * Writes each zip entry as a file under saveDir and returns saveDir.
     */
    public String extractFiles(String srcFile,String saveDir) throws Exception {
 	        
 	        String fileValue 		= null;
 	        BufferedInputStream bis = null;
 	        FileOutputStream fos = null;
 	        ZipInputStream zis = null;
 	        ZipEntry entry;
 	        
 	        File saveFile = new File(saveDir);
 	       
 	        SystemUtil.deleteRecursizeXmlFilesInThisDirectory(saveFile);
 	        saveFile.mkdirs();
 	        bis = new BufferedInputStream(new FileInputStream(srcFile));
 	        zis = new ZipInputStream(bis);
 	        try{
	 	        while((entry = zis.getNextEntry()) != null){
	 		    
	 	            fileValue  	= entry.getName();
	 	            // Entries with an empty name are skipped.
	 	            if(!"".equalsIgnoreCase(fileValue)){
	 		            String destPath	= saveFile.getAbsolutePath().toString() + fileSeparator + fileValue;
	 		            // An entry resolving outside saveDir, such as "../x", is silently skipped
	 		            // rather than ending extraction.
	 		            if (!isInsideDir(saveFile, new File(destPath))) {
	 		                continue;
	 		            }
	 		            fileValue 	= destPath;
	 		            // Entries in subfolders need those folders to exist; otherwise the
	 		            // exception ends the loop with earlier files kept.
	 		            fos 		= new FileOutputStream(fileValue);
	 		        
	 		            int b;
	 		            int buff=1024;
	 		            byte data[]=new byte[buff];
	 		            // read returns -1 at the end of the current entry, so this copies exactly
	 		            // one entry per pass.
	 		            while((b = zis.read(data)) != -1)
	 		            {
	 		                fos.write(data, 0, b);
	 		            }
	 		            fos.close();
	 	            }
	 	        }
 	        }catch(Exception e){
 	        	// The exception is printed, not rethrown, so callers get saveDir even after a
 	        	// partial extraction.
 	        	e.printStackTrace();
 	        }finally{
 	        	// Closing the zip stream also closes the buffered and file streams beneath it.
 	        	zis.close();
 	        }
 		        
        return saveDir;
 	}
    /**
     * Patch Acknowledgement from POS to HQ
     **/
    
	public void processPatch() throws Exception {
		
			// Reads the acknowledgement file named by the fileName field; each DETAILS row updates
			// one HQ_OUTLET_PROD_VERSIONS row for the outlet.
			String fileName=this.fileName;
			FileInputStream file = new FileInputStream(fileName);
			
			DocumentBuilderFactory factory =DocumentBuilderFactory.newInstance();
			factory.setIgnoringElementContentWhitespace(true);
			// keep external entities and DTDs out of the parser
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			Document doc = builder.parse(file);
			
			logger.log(Level.INFO, "Inside ProcessPatch [ ====]...");

			XPath xPath = XPathFactory.newInstance().newXPath();
			
			String outletIdPath = "/PATCH_ACK/CompanyDetails/OUTLETID";
			String outletId = (String) xPath.evaluate(outletIdPath, doc, XPathConstants.STRING);

			// All updates share this statement and commit once, so one bad row undoes the whole
			// file.
			Statement stm = DatabaseUtil.getTransactionStatement();
			try {
			
				String detailsPath = "/PATCH_ACK/DETAILS";
				NodeList nodeDetails = (NodeList) xPath.evaluate(detailsPath, doc, XPathConstants.NODESET);
				
				for (int j = 0; j < nodeDetails.getLength(); j++) {
					
					Node detailsNode = nodeDetails.item(j);
					
					String sNo = (String)xPath.evaluate("SNo", detailsNode, XPathConstants.STRING);
					String status = (String)xPath.evaluate("Status", detailsNode, XPathConstants.STRING);
					String date = ConnectionUtil.getEscapeString((String)xPath.evaluate("Date", detailsNode, XPathConstants.STRING));
					
					String dateToUpdate = "";
					// Status 2, 3 and 4 also stamp the ack, downloaded and applied times; any
					// other status updates only TRANSACTION_STATUS.
					if(status.equals("2"))
						dateToUpdate = " , ACK_DT_TIME = '" + date + "'";
					else if(status.equals("3"))
						dateToUpdate = " , DOWNLOADED_DT_TIME = '" + date + "'";
					else if(status.equals("4"))
						dateToUpdate = " , APPLIED_DT_AT_POS = '" + date + "'";
					// Status, SNo and OUTLETID must be numeric; Long.parseLong throws otherwise
					// and the rollback below undoes earlier rows.
					String query="UPDATE HQ_OUTLET_PROD_VERSIONS SET TRANSACTION_STATUS= "
							+ Long.parseLong(status.trim()) + dateToUpdate + " WHERE SL_NO = " + Long.parseLong(sNo.trim()) + " AND OUTLET_ID = " + Long.parseLong(outletId.trim());
					DatabaseUtil.executeQuery(stm,query);
					
					//to allow upload
					if(status.equals("4"))
						DatabaseUtil.executeQuery(stm,"UPDATE CSDS_RETAIL_OUTLET_INFO SET ALLOW_UPLOAD=1,UPD_BY='Auto Patch Completed',UPD_DT_TIME=NOW() WHERE OUTLET_ID = "+ Long.parseLong(outletId.trim()));
					
				}

				// Only rows still pending ('P') for this outlet and exact file name become
				// complete, matching fileName as given without backslash collapsing.
				String query="UPDATE comm_recv_trans SET CRT_STATUS='"+"C"+"' WHERE CRT_CONTACT_ID='"+ConnectionUtil.getEscapeString(outletId)+"' AND CRT_STATUS='P' AND CRT_FILENAME='"+ConnectionUtil.getEscapeString(fileName)+"'";

				DatabaseUtil.executeQuery(stm,query);
				
				DatabaseUtil.commit(stm);
			} catch (Exception e) {
				// Failures are printed and rolled back but not rethrown, so the caller cannot tell
				// the file failed.
				e.printStackTrace();
				DatabaseUtil.rollback(stm);
			}finally{
					// Closed in finally so the statement is released after commit or rollback.
					if (stm != null)
						DatabaseUtil.closeTransactionStatement(stm);
			}
	}
  
	
	
}
