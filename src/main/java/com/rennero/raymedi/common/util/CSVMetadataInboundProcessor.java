package com.rennero.raymedi.common.util;

import com.rennero.common.fw.io.template.InboundProcessInterface;
import com.rennero.common.fw.io.util.CommInboundUtil;

import java.io.File;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * This InboundProcessor Class is used to process the MetaData file.
 * Based on the metadata file, it process the corresponding inbound file which 
 * given in the metadata file.
 *
 */
public class CSVMetadataInboundProcessor implements InboundProcessInterface {

	private static Logger logger = Logger.getLogger("CSVMetadataInboundProcessor.class");
	public static String file_separator;
	static {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		file_separator = System.getProperty("file.separator");
	}

	/**
	 * Process the inbound file and transfer it to the backup directory.
	 * parameters:
	 * p_params : this parameter is having inbound metadata file information.
	 * pFileName : this parameter is having meta data file full path name.
	 * pProcessId : this parameter is having the process id.
	 * @throws Exception  -  thrown when errors occurred
	 */
	@Override
	public boolean doProcessInboundFile(String pFileName, int pProcessId, HashMap<String, String> p_params) throws Exception {

		Connection _con = null;
		logger.log(Level.INFO, "*****calling type CSVMetadataInboundProcessor***** ");
		try {
			_con = DatabaseUtil.getConnection();

			String bkpDir = p_params.get("bkpDirectory");
			File inboundFile = new File(pFileName);
			String fileName = inboundFile.getName();
			String dirIn = inboundFile.getParent();
			logger.log(Level.INFO, "*inbounf dirctory" + dirIn);
			logger.log(Level.INFO, "*path name" + inboundFile.getPath());

			// Only names starting with METADATA or ACK_ (in any case) are handled. Every other
			// name returns false, and all other completed paths return true.
			if (!fileName.toUpperCase().startsWith("METADATA") && !fileName.toUpperCase().startsWith("ACK_")) {
				logger.log(Level.INFO, "*****this is not metadata file ***** " + fileName);
				return false;
			}

			// Move the metadata file to the backup directory; a failed rename means it is locked or already there.
			String newToFile = bkpDir + File.separator + inboundFile.getName();

			boolean bFlag = inboundFile.renameTo(new File(newToFile));

			logger.log(Level.INFO, "from file name" + pFileName + "*****to file name ***** " + newToFile);

			// Returns true rather than false, so a failed move is not reported as an unrecognised
			// file.
			if (!bFlag) {
				StringBuilder lSb = new StringBuilder();
				lSb.append("File ");
				lSb.append(inboundFile);
				lSb.append(" is locked now. skipping the processing... \n or Already exists");
				logger.log(Level.INFO, lSb.toString());
				return true;
			}
			String lProcessId = new StringBuilder().append(pProcessId).toString();
			HashMap lResParams = new HashMap();
			HashMap lProcessParam = new HashMap();
			CommInboundUtil lCommonUtil = new CommInboundUtil();
			//get data for 'metaData'
			lProcessParam.put("IS_ARCHIVAL", "NO");
			lProcessParam.put("FILE_NAME", fileName);
			lProcessParam.put("bkpDirectory", bkpDir);
			//			file generation type complete/partial
			lProcessParam.put("md_bkpType", "complete");
			lProcessParam.put("fileGenFormat", "2");
			lProcessParam.put("FILE_EXTN_TYPE", "csv");
			// This call fills lResParams with a "metaData" map whose FILE_NAME names the data
			// file. If that map is missing, the next line throws, and the exception is logged and
			// rethrown.
			lCommonUtil.insertRecord(_con, null, lProcessId, lProcessParam, lResParams, null);
			HashMap lMetaDataMap = (HashMap) lResParams.get("metaData");
			String lFileName = (String) lMetaDataMap.get("FILE_NAME");

			Set<String> lkeys = lMetaDataMap.keySet();

			for (Iterator<String> itr = lkeys.iterator(); itr.hasNext();) {
				String lKey = itr.next();
				String lValue = (String) lMetaDataMap.get(lKey);
				logger.log(Level.INFO, "===key ==" + lKey + "== value ===" + lValue);
			}

			// An empty name means there is no data file, and only the metadata record is kept.
			if ("".equalsIgnoreCase(lFileName)) {
				return true;
			}
			bkpDir = p_params.get("bkpDirectory");
			// The data file is looked up in the directory the metadata file came from, not in the
			// backup directory.
			File lInboundCSVFile = new File(dirIn + File.separator + lFileName);

			if (lInboundCSVFile.isDirectory()) {
				return true;
			}
			fileName = lInboundCSVFile.getName();
			String toFile = bkpDir + File.separator + lInboundCSVFile.getName();
			boolean lBFlag = lInboundCSVFile.renameTo(new File(toFile));

			if (lBFlag) {
				String lMasterId = CommInboundUtil.getMasterId(_con, lFileName);
				logger.log(Level.INFO, "master id ====:" + lMasterId);
				lProcessParam.put("FILE_NAME", lFileName);
				// lProcessParam is reused with FILE_NAME replaced, and this time it is keyed by
				// the master id.
				lCommonUtil.insertRecord(_con, null, lMasterId, lProcessParam, lResParams, lMetaDataMap);
			} else {
				StringBuilder lSb = new StringBuilder();
				lSb.append("File ");
				lSb.append(lInboundCSVFile);
				lSb.append(" is locked now. skipping the processing...");
				logger.log(Level.INFO, lSb.toString());
			}
			return true;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception", e);
			throw e;
		} finally {
			// Runs on every path, including the early returns, so the connection is always closed.
			if (_con != null) {
				_con.close();
				_con = null;
			}
		}
	}
}
