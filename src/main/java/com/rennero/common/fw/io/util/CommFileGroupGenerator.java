/*
 * Builds a zip archive for a configured file group. fileGrouper reads the first active
 * file_group_hdr row, optionally limited to a given FILE_GROUP_ID, then walks every file_group_dtl
 * row of that group. Each detail row produces a file path in one of three ways: an archive
 * generator, a WebMacro template over the request parameters, or a custom class invoked by
 * reflection. Each produced file is copied into PARENT_DIR_NAME and added to a "#"-separated list.
 * compressFile then zips the copies named in that list into FILE_PATTERN.FILE_EXTN in that
 * directory, deleting each copy once it is added. The param map is shared state: it carries inputs
 * in, and results such as "filepath_to_zip" and "ArchivalFilesList" between steps.
 */
package com.rennero.common.fw.io.util;

import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.FileLogUtil;
import com.rennero.raymedi.common.util.SetupConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.webmacro.Context;
import org.webmacro.Template;
import org.webmacro.WM;
import org.webmacro.WebMacro;
import org.webmacro.engine.StringTemplate;

public class CommFileGroupGenerator {
	
	 private static final String localFileSeparator = System.getProperty("file.separator");  
	 /**
	  * Public and mutable; used as the separator in entry names when entries go into a sub-folder
	  * of the zip.
	  */
	 public static String file_separator = System.getProperty("file.separator");

	
	 public void fileGrouper(HashMap<String,String> param,HashMap<String,String> responnse,FileLogUtil flutil)throws Exception{
		try {
			// Log written to FileGroupGenLog.html under SetupConfig.webDir and handed to the
			// archive generator.
			FileLogUtil fLogUtil = new FileLogUtil("CommFileGroupGenerator.class", SetupConfig.webDir, "FileGroupGenLog.html", false);
			// Created once per call, so every custom-class row below writes into and reads from
			// the same map.
			HashMap fileInfo=new HashMap();
		     String filterStatement="";
		   
			if(param.get("FILE_GROUP_ID")!=null){
				    // The group id is bound as a parameter. Without it every active group
				    // qualifies, and only the first one returned is used.
				    filterStatement=" and FILE_GROUP_ID=?";
			 }
			
			String queryStr = "select FILE_GROUP_ID,FILE_PATTERN,FILE_EXTN,PARENT_DIR_NAME from file_group_hdr where STATUS=1"+filterStatement;
		   Connection  connection=null;
			try{    
		    PreparedStatement pstmtGetQuery = (connection = DatabaseUtil.getConnection()).prepareStatement(queryStr);
			if(param.get("FILE_GROUP_ID")!=null){
				pstmtGetQuery.setString(1, param.get("FILE_GROUP_ID"));
			}
			ResultSet rsGetQuery = pstmtGetQuery.executeQuery();
			
			// only the first matching file group is processed
			if (rsGetQuery.next()) {
				
			 String FILE_GROUP_ID =rsGetQuery.getString("FILE_GROUP_ID");
			 String FILE_PATTERN =rsGetQuery.getString("FILE_PATTERN");
			 String FILE_EXTN =rsGetQuery.getString("FILE_EXTN");
			 String PARENT_DIR_NAME =rsGetQuery.getString("PARENT_DIR_NAME");
			 // Collects "#"-terminated paths from all detail rows, e.g. "a.xml#b.xml#", for the
			 // single zip built after the loop.
			 String COPYFILES="";
			 
			    // FILE_GROUP_ID is concatenated unquoted, so it must be a value the SQL accepts as
			    // is, such as a number.
			    String queryStr_2 = "select SNO,FILE_GEN_TYPE,GENERATOR_ID,FILE_PATH,CUSTOM_CLASS,CUSTOM_METHOD,CUSTOM_ARGS from file_group_dtl  where  FILE_GROUP_ID="+FILE_GROUP_ID+" ";
			    		   
			   try{   
			 		PreparedStatement pstmtGetQuery_2 = connection.prepareStatement(queryStr_2);
					ResultSet rsGetQuery_2 = pstmtGetQuery_2.executeQuery();
					while(rsGetQuery_2.next()){
						
						// Reset for each row. Only type 1 fills it, so other types leave "", which
						// splits into one empty name.
						String ARCHIVALS="";
						String FILE_GEN_TYPE =rsGetQuery_2.getString("FILE_GEN_TYPE");
						String GENERATOR_ID= rsGetQuery_2.getString("GENERATOR_ID");
						String FILE_PATH= rsGetQuery_2.getString("FILE_PATH");
						String CUSTOM_CLASS= rsGetQuery_2.getString("CUSTOM_CLASS");
						String CUSTOM_METHOD= rsGetQuery_2.getString("CUSTOM_METHOD");
						String CUSTOM_ARGS= rsGetQuery_2.getString("CUSTOM_ARGS");
						  
						  // for Configurable File pick through TEMPLATE-ARCHIVAL START
							   if("1".equalsIgnoreCase(FILE_GEN_TYPE)){
									// The archive generator reads TEMPLATEID from param and
									// returns its output files through param under
									// "ArchivalFilesList".
									param.put("TEMPLATEID", GENERATOR_ID);
								    CommArchiveXmlGenerator ancArchiveGen=new CommArchiveXmlGenerator();
									ancArchiveGen.aXMLGeneration(connection, param, responnse,fLogUtil);
									ARCHIVALS=param.get("ArchivalFilesList");
									System.out.println("archival file list>>>>>>>>>>>>"+ARCHIVALS);
							   }
							// for Configurable File pick through TEMPLATE-ARCHIVAL END 
							   
						  // for Configurable DB-MACRO			   start  
							   
							   else if("2".equalsIgnoreCase(FILE_GEN_TYPE)){
								   // A null path becomes an empty template, which evaluates to
								   // empty text.
								   if(FILE_PATH==null){
									   FILE_PATH="";
								   }
								   CommArchiveXmlGenerator ancArchiveGen=new CommArchiveXmlGenerator();
								   WebMacro wm = new WM();
								   Context c = wm.getContext();
								   // Every request parameter becomes a template variable of the
								   // same name. One CommInboundMacroUtil instance is exposed under
								   // two names so templates can run queries on this connection.
								   Set paramNames=param.keySet();
								   for(Object paramName:paramNames){
									c.put((String)paramName, param.get(paramName));
								   }
								  
					               CommInboundMacroUtil im = new CommInboundMacroUtil(connection,1000);
					               c.put("SAPMacroUtil",im);
					               c.put("IBMacro",im);
					               Template tpl1 = new StringTemplate(wm.getBroker(),FILE_PATH);
					               tpl1.parse();
				                  
					               FILE_PATH=(String) tpl1.evaluate(c);
					               // The evaluated text goes through a second substitution pass
					               // before it is stored as the file to copy and zip.
					               param.put("filepath_to_zip", ancArchiveGen.getStringUsingMacro(FILE_PATH, param));
							   }
							   
							// for Configurable DB-MACRO			   End
							   
							 // for Configurable CUSTOM-CLASS-METHOD   			 start
							   
							   else if("3".equalsIgnoreCase(FILE_GEN_TYPE)){
								   Class[] argType = new Class[0];
								   Object[] argValue = new Object[0] ;
								   
								   // Arguments are plain strings: "a,b" gives two String
								   // arguments, "a" gives one, and null, empty or "null" gives
								   // none. The method is then looked up with exactly that many
								   // String parameters.
								   if(CUSTOM_ARGS!=null && !"".equalsIgnoreCase(CUSTOM_ARGS) && !"null".equalsIgnoreCase(CUSTOM_ARGS)){
									   	 
									   if(CUSTOM_ARGS.contains(",")){
									        String[] s=CUSTOM_ARGS.split(","); 
									        argType = new Class[s.length];
									        argValue = new Object[s.length] ;
									        for(int li=0;li<s.length;li++){
											argType[li] = String.class;
											argValue[li]=new String(s[li]);
										}
									  }else{
											argType = new Class[1];
											argValue = new Object[1] ;
											argType[0] = String.class;
											argValue[0]=new String(CUSTOM_ARGS);   
										}
									   }
						
								   Class slapClass = Class.forName(CUSTOM_CLASS);	
								   Object slapManager = slapClass.newInstance();
								   
								   // getDeclaredMethod finds only methods declared in CUSTOM_CLASS
								   // itself, not inherited ones. The class also needs a
								   // no-argument constructor for newInstance and, because getField
								   // is used, a public fileInfo field.
								   Method mtd = slapClass.getDeclaredMethod(CUSTOM_METHOD, argType);
									 // Only FileGroupGenInterface implementations are invoked; any
									 // other class aborts the whole group with an exception. The
									 // invoked method is expected to put "filepath_to_zip" into
									 // fileInfo, where the next step reads it.
									 if(slapManager instanceof  FileGroupGenInterface)	{
										 Field fileInfoField=	slapClass.getField("fileInfo");
										 fileInfoField.set(slapManager, fileInfo);
										 mtd.invoke(slapManager, argValue);
									 }else{
										 throw new Exception("==========This is not the valid class type for FileGroupGenInterface Impl=============\n"+
									          "==========Kindly Implement FileGroupGenInterface in class "+CUSTOM_CLASS+"=============");
									 }
									 ((HashMap)param).put("filepath_to_zip", fileInfo.get("filepath_to_zip"));
							   }
							 // for Configurable CUSTOM-CLASS-METHOD		 End
							   
							   String[] archivCopyPath =ARCHIVALS.split("#");
								  
							   // With ARCHIVALS "", the loop runs once with an empty path, which
							   // copyFileTo reports as missing. The empty piece added to COPYFILES
							   // is later skipped by compressFile.
							   for(int m=0;m<archivCopyPath.length;m++){
								   copyFileTo(archivCopyPath[m], PARENT_DIR_NAME);
								   COPYFILES=COPYFILES+archivCopyPath[m]+"#";
							   }
							   
							   // Type 1 rows reuse whatever "filepath_to_zip" param already holds.
							   // A null value makes copyFileTo throw inside its own catch, and the
							   // text "null" added to the list is skipped when zipping.
							   copyFileTo(param.get("filepath_to_zip"), PARENT_DIR_NAME);
							   COPYFILES=COPYFILES+param.get("filepath_to_zip")+"#";
						}
					
					   // Called once after all detail rows, so a single archive holds every
					   // collected file, e.g. "grp.zip" for pattern "grp" and extension "zip".
					   compressFile(COPYFILES, PARENT_DIR_NAME, "xml,DBA,dba",FILE_PATTERN+"."+FILE_EXTN, null);
					 
				 }catch(Exception e1){e1.printStackTrace();throw e1;}
			    }
			}catch(Exception e){e.printStackTrace();throw e;}finally{					 
				 // Closes the connection whether or not generation failed, after the zip is
				 // written.
				 if(connection!=null){
					 	connection.close();
						connection=null;
					 }
		     }
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	 }
	 
	 /**
	  * Copies one file into targetPath under its own name, overwriting any existing file there.
	  * Errors are printed and swallowed, so callers cannot tell that a copy failed.
	  */
	 public static void copyFileTo(String sourcePath, String targetPath) {
			
		try{
			File sourceFile = new File(sourcePath);
	        if(sourceFile.exists()){
	    		if(!new File(targetPath).exists()) {
	    			// mkdir creates only the last directory level. If a parent is missing, the
	    			// copy below fails and the error is printed.
	    			new File(targetPath).mkdir();
	    		}

	    		String fileName = new File(sourcePath).getName();

	    		String destPathStr = targetPath + localFileSeparator + fileName;  		

	    		String destFileName = destPathStr;

	    		OutputStream out = null;      
	    		InputStream in = null;
	    			    	        	
	    		File destFile = null;      
	        	
        		destFile = new File(destFileName);
        		destFile.createNewFile();
        		
        		in = new FileInputStream(sourceFile);
              
    			out = new FileOutputStream(destFile);
    	  
    			// Streams the file in 1 KB chunks until read returns -1.
    			byte[] buf = new byte[1024];
    			int len;
    			while ((len = in.read(buf)) > 0) {
    				out.write(buf, 0, len);
    			}

    			in.close();
    			out.close();
	        } else {
	        	System.out.println("File or directory does not exist.");
	        }
		}catch(Exception e){
		e.printStackTrace();
		}
    }
	 
	 
	 /**
	  * outFile is a "#"-separated list of paths, of which only the file names are used. Each name
	  * is looked up inside filePath, so the files must already have been copied there.
	  */
	 public static void compressFile(String outFile, String filePath, String excludeFiles, String compFileName, String appendToZip) throws Exception{
			try{ 
			    String outFiles[] = outFile.split("#");
				//Creating an object of output stream to write the data in type of ZIP stream
				String compFile = filePath + localFileSeparator + compFileName;
		   	    // The zip is created or truncated before any entry is checked, so a list with no
		   	    // usable names still yields an empty archive.
		   	    ZipOutputStream out = new ZipOutputStream(new FileOutputStream(compFile));		  
				
				//Loop to compress the attachments			
				for(int noOfFiles = 0;noOfFiles < outFiles.length; noOfFiles++) {
					outFile = outFiles[noOfFiles];
					
					// Skips blank pieces and the text "null", both of which the caller's
					// concatenation can produce.
					if(outFile != null && !"".equalsIgnoreCase(outFile.trim()) && !"null".equalsIgnoreCase(outFile.trim())) {
							  System.out.println("\n\n Generating XML Files ");
							  System.out.println(" outFile : "+outFile + " : file path :"+ filePath);

						     String zipFileName = new File(outFile).getName();

						     String zipFilePathStr = filePath + localFileSeparator + zipFileName;
							  System.out.println(" outFile : "+zipFilePathStr + " : file path :"+ filePath);

						     File zipFile = new File(zipFilePathStr);
						     // Names with no matching file in filePath are skipped without a
						     // message.
						     if(zipFile.exists()) {
								//Create an object of input stream to read the input file data
								FileInputStream in = new FileInputStream(zipFilePathStr);
								//start the compression of file
								byte[] buf = new byte[2048];
								int len;
								
								// Takes the text after the last separator, i.e. the bare file name
								// such as "report.xml".
								String entryName = zipFilePathStr.substring(zipFilePathStr.lastIndexOf(File.separator)+1);
								
								if(appendToZip==null){
									out.putNextEntry(new ZipEntry(entryName));
								}else{
								// With appendToZip "data", the entry is stored under that folder,
								// e.g. "data/report.xml" on systems using "/".
								out.putNextEntry(new ZipEntry(appendToZip + file_separator +entryName ));
								}
								//writes the data into zip stream
								while ((len = in.read(buf)) > 0) {
									out.write(buf, 0, len);
								}
								//closing the zip entry
								out.closeEntry();
								//closing the input stream object
								in.close();
							 String f=zipFilePathStr;
							 System.out.println(f+" File Deleted");
							 
							 // The copy in filePath is removed once it is stored in the zip,
							 // leaving only the archive. The delete result is not checked.
							 new File(f).delete();
						   }
					    }
					}
				
					System.out.println("File Zip Completed");
					//closing the output stream object
					out.close();					
			    }catch(Exception e){ 
			    	e.printStackTrace();
			    	throw e;
			    }
						
			}
	    
	

}
