/*
 * Scans inbound directories and hands each file in them to CommInboundUtil for processing,
 * together with a backup directory. processInboundFromDir gets the outlet list for a group and
 * looks up each outlet's contact defaults. It passes that outlet's inbound and backup paths to
 * processInboundDirectory, which filters and sorts the file names and calls doProcessInboundFile
 * once per file. When the outlet list is empty, both directories come from CmnlUtil.directoryInfo
 * instead. A static lock makes whole scans run one at a time across all instances.
 */
package com.rennero.common.fw.io.util;

import com.rennero.common.fw.comm.util.CmnlUtil;
import com.rennero.common.fw.comm.util.ContactDefaults;
import com.rennero.raymedi.common.util.ConnectionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CommAutoInboundTrigger {
	private static Logger logger = Logger.getLogger("AutoInboundTrigger.class");
	/**
	 * Static, so two separate trigger instances still cannot scan at the same time.
	 */
	private static Object lock=new Object();
	public CommAutoInboundTrigger() {
	}

	public void processInboundFromDir(String groupIDList) {
		synchronized (lock) {
			try {
				logger.log(Level.INFO, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

				logger.log(Level.INFO, "Inside processInboundFromDir Product : " + groupIDList);

				String groupID;

				// Null or empty input falls back to group "1".
				if (groupIDList != null && groupIDList.length() > 0) {
					groupID = groupIDList;
				} else {
					groupID = "1";
				}
				ArrayList outLets = CmnlUtil.getListOfOutlets(groupID);
                if(outLets.size()>0){
				   for(int i=0;i<outLets.size();i++) {
                       // Each outlet row must hold CONTACT_ID and COMPANY_CODE as String values.
                       // The contact defaults' directory maps are then read with the key
                       // ConnectionUtil.proccesGroupID.
                       ContactDefaults cd = CmnlUtil.getContactDefault((String) ((HashMap) outLets.get(i)).get("CONTACT_ID"), (String) ((HashMap) outLets.get(i)).get("COMPANY_CODE"));
                       processInboundDirectory(cd.getInBoundDir().get(ConnectionUtil.proccesGroupID), cd.getBackupDir().get(ConnectionUtil.proccesGroupID));
                   }
                }else {
                    processInboundDirectory(CmnlUtil.directoryInfo.get("INBOUND_DIR"), CmnlUtil.directoryInfo.get("BACKUP_DIR"));
                }
			} catch (Exception exp) {
				logger.log(Level.INFO, "Exception", exp);
			}

			logger.log(Level.INFO, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
		}
	}

	/**
	 * Processes every file of the inbound directory in name order,
	 * skipping sub-directories and editor swap files.
	 * 
	 */
	private void processInboundDirectory(String inboundDir, String backupDir) {
		if (inboundDir == null || "".equals(inboundDir)) {
			return;
		}

		File inboundDirFile = new File(inboundDir);

		if (!inboundDirFile.isDirectory()) {
			logger.log(Level.INFO, "Inbound directory - '" + inboundDir
					+ "' is not a valid directory.");
			return;
		}

		// A null backupDir makes this constructor throw, and the exception reaches the caller's
		// catch.
		File backupDirFile = new File(backupDir);
		if (!backupDirFile.isDirectory()) {
			logger.log(Level.INFO, "Inbound  backup directory - '" + backupDir
					+ "' is not a valid directory.");
			return;
		}

		String[] filesNames = inboundDirFile.list();

		if (filesNames == null || filesNames.length == 0) {
			return;
		}

		// Lexicographic order: "file10.xml" is processed before "file2.xml".
		Arrays.sort(filesNames);

		for (int i = 0; i < filesNames.length; i++) {
			if ((new File(inboundDirFile, filesNames[i])).isDirectory()) {
				logger.log(Level.INFO,(new File(inboundDirFile, filesNames[i])).getAbsolutePath() + " is directory. do nothing.");
				continue;
			} 
			if (filesNames[i].endsWith(".swp") || filesNames[i].endsWith(".swo")) {
				continue;
			}
			String fileFullName = filesNames[i];
			// For "order.xml" this gives "xml". A name without a dot has lastIndexOf -1, so the
			// whole name, e.g. "README", becomes the extension.
			String fileExtension = fileFullName.substring(fileFullName.lastIndexOf('.') + 1);

			doProcessInboundFile(inboundDir + File.separator + filesNames[i], backupDir, fileExtension);
		}
	}

	public void doProcessInboundFile(String inputFilePath, String backupDir, String fileExtension) {
		try {
			CommInboundUtil.doProcessInboundFile(inputFilePath, backupDir, fileExtension);
		} catch (Exception exp) {
			logger.log(Level.INFO, exp.getMessage());
		}

	}

}
