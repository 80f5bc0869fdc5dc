/*
 * Command-line tool that concatenates text files into bundles described by a properties file. main
 * takes the properties path and a base directory; mergeFiles treats each key as an output path and
 * its value as a comma list of input files, both relative to that directory.
 */
package com.rennero.raymedi.common.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class WebFilesMergerUtil {
	private static Logger logger =  Logger.getLogger("WebFilesMergerUtil.class");
	
	private static String lineSeparator = System.getProperty("line.separator");
	
	private WebFilesMergerUtil() {
		
	}

	/**
	 * args[0] is the properties file and args[1] the base directory; fewer arguments throw before
	 * the try block, while a failed load is only logged.
	 */
	public static void main(String[] args) 
	{
		String propFile = args[0];
		String destDir = args[1];
		Properties mergeProperties = null;
	
			String filePath = propFile;
			try {
					mergeProperties = new Properties();
					mergeProperties.load(new FileReader(filePath));
					mergeFiles(mergeProperties, destDir);
				}catch(Exception e){
					logger.log(Level.INFO, "Exception",e);
			}
		
	}
	

	/**
	 * Keys come from the Properties table in no fixed order; blank keys are skipped and the others
	 * trimmed before use.
	 */
	private static void mergeFiles(Properties mergeProperties, String destDir) {
		Enumeration propertyKeysItrator = mergeProperties.keys();
	
		while(propertyKeysItrator.hasMoreElements())
		{
			String propertyKey = (String)propertyKeysItrator.nextElement();
			if(propertyKey == null || propertyKey.trim().length() == 0){
				continue;
			}
			propertyKey = propertyKey.trim();
			String propertyValue = mergeProperties.getProperty(propertyKey);
			String destFile = destDir + File.separator + propertyKey;
			String[] srcFiles = propertyValue.split(",");
			int len = srcFiles.length;
			BufferedWriter destBufWriter = null;
			try {
				File destinationFile= new File(destFile);
				logger.log(Level.INFO,"destination dir ::: " + destinationFile.getParent());
				// An existing output file is deleted and rewritten; otherwise any missing parent
				// directories are created first.
				if(!destinationFile.exists()){
					File destinationDir = new File(destinationFile.getParent());
					destinationDir.mkdirs();
				}else{
					destinationFile.delete();
					Thread.sleep(10);
				}
				logger.log(Level.INFO,destFile + " ==== " + mergeProperties.getProperty(propertyKey));
				destBufWriter = new BufferedWriter(new FileWriter(destFile));
				for(int i=0;i<len;i++){
					logger.log(Level.INFO,"src file :: " + destDir + File.separator + srcFiles[i]);
					String srcFile = destDir + File.separator + srcFiles[i].trim();
					BufferedReader srcBufReader = new BufferedReader(new FileReader(srcFile));
					String srcLine ;
					while((srcLine = srcBufReader.readLine()) != null)
					{
						destBufWriter.write(srcLine);
						destBufWriter.write(lineSeparator);
					}
					
					destBufWriter.write(lineSeparator +"/* [END=" + srcFiles[i] + "] */" + lineSeparator);
					srcBufReader.close();
					destBufWriter.flush();
				}
				destBufWriter.close();
			}catch(Exception e){
				logger.log(Level.SEVERE, "Exception",e);
				if(destBufWriter != null){
					try {
						destBufWriter.close();
					}catch(Exception ce){
						logger.log(Level.SEVERE, "Exception",ce);
					}
				}
				new File(destFile).delete();
				System.exit(1);
			}
		}
		
	
	}
	
	
}
