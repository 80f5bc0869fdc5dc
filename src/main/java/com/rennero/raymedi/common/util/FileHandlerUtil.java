package com.rennero.raymedi.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Utility method for File Handling
 * 
 */
public class FileHandlerUtil {

	/**
	 * Object to enable logging support
	 */
	private static Logger logger = Logger.getLogger("FileHandlerUtil.class");

	
	/**
	 * Creates the given directory (and its missing parents) if it does not exist.
	 * @param createdDir
	 */
	public static void createDir(String createdDir) {

		try {

			
			File f = new File(createdDir);
			if(!f.exists()){
				f.mkdirs();
			}
		
		} catch (Exception e) {
			logger.log(Level.INFO, "exception", e);
		} 
	}
	
	/**
	 * Copy the file specified by strFileName and strFileName as String
	 * @throws Exception 
	 */
	public static void copyFile(String strSrcFileName  , String strDestFileName) throws Exception 
	{
		FileHandlerUtil.copyFile(
				new FileInputStream(strSrcFileName), new FileOutputStream(
						strDestFileName));

	}
	
	
	/**
	 * Copy the InputStream object into OutputStream in chunks of data.
	 * @throws Exception 
	 */
	public static void copyFile(InputStream is , OutputStream os) throws Exception
	{
		BufferedInputStream reader = null;
		BufferedOutputStream writer = null;

		try {
			reader = new BufferedInputStream(is);

			writer = new BufferedOutputStream(os);

			byte[] buffer = new byte[1024];

			int read;
			while ((read = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, read);
			}

			writer.close();
			writer = null;
			reader.close();
			reader = null;

		} catch (Exception ex) {
			logger.log(Level.INFO, "exception", ex);
			throw ex;			

		} finally {

			try {
				
				if (writer != null) {
					writer.close();
				}

				if (reader != null) {
					reader.close();
				}

			} catch (Exception e) {
				logger.log(Level.INFO, "exception", e);
			}
		}
	}

	/**
	 * used to write file
	 * 
	 * @param fileName
	 * @param strValue
	 * @throws Exception 
	 */
	public static void FileWriter(String fileName, StringBuilder strValue) throws Exception {
		BufferedWriter bwr = null;
		try {

			logger.log(Level.INFO, " fileName ====>>>> " + fileName);
			File file = new File(fileName);
			FileOutputStream fos = new FileOutputStream(file);

			// Writes Data into a file
			bwr = new BufferedWriter(new OutputStreamWriter(fos));

			bwr.write(strValue.toString());
			bwr.close();
			bwr = null;
		} catch (Exception e) {			
			
			throw e; 
		} finally {
			try {
				if (bwr != null) {
					bwr.close();
				}
			} catch (Exception e) {
				logger.log(Level.INFO, "exception", e);
			}

		}
	}

	/**
	 * Save the uploaded files to work directory
	 * @param req
	 * @param res
	 * @return
	 * @throws ServletException
	 * @throws IOException
	 */
	public static HashMap<String, File> saveUploadedFiles(
			HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		return FileHandlerUtil.saveUploadedFiles(req, res, null);
	}
	
	
	/**
	 * Save the uploaded files to work directory
	 * @param req
	 * @param res
	 * @param fieldValues
	 * @return
	 * @throws ServletException
	 * @throws IOException
	 */
	public static HashMap<String, File> saveUploadedFiles(
			HttpServletRequest req, HttpServletResponse res,
			HashMap<String, String> fieldValues) throws ServletException,
			IOException {
		return FileHandlerUtil.saveUploadedFiles(req, res, fieldValues, "");
	}
	
	/**
	 * Save the uploaded files to given directory
	 * @param req
	 * @param res
	 * @param fieldValues
	 * @param directory
	 * @return
	 * @throws ServletException
	 * @throws IOException
	 */
	public static HashMap<String, File> saveUploadedFiles(
			HttpServletRequest req, HttpServletResponse res,
			HashMap<String, String> fieldValues, String directory) throws ServletException,
			IOException {

		HashMap<String, File> files = new HashMap<String, File>();

		boolean isMultipart = ServletFileUpload.isMultipartContent(req);

		if (isMultipart) {

			// Create a factory for disk-based file items
			DiskFileItemFactory factory = new DiskFileItemFactory();

			// Create a new file upload handler
			ServletFileUpload upload = new ServletFileUpload(factory);

			upload.setSizeMax(-1L);

			// Parse the request
			try {
				List items = upload.parseRequest(req);
				Iterator itr = items.iterator();
				while (itr.hasNext()) {
					FileItem item = (FileItem) itr.next();
					
					// the file keeps the field's name, without any folder part, inside the directory
					String name = new File(item.getFieldName()).getName();

					// Handle Formfields.
					if (item.isFormField()) {

						if (fieldValues != null) {
							
							fieldValues.put(item.getFieldName(), item
									.getString());

						}
					} else {
						logger.log(Level.INFO, "Item FormField Else");

						// Set the file to work directory			
							File file;
							if(!"".equals(directory)){
								file = new File(directory+File.separator+name);
							}else{
								file = new File(name);
							}
							
							item.write(file);							
							files.put(name, file);
							logger.log(Level.INFO,"TEMPFILE.getABSPATH"+file.getAbsolutePath());
					}
				}

			} catch (Exception e) {
				logger.log(Level.INFO, "exception", e);
				throw new ServletException(e.getMessage());				
			}
		}

		return files;
	}
}
