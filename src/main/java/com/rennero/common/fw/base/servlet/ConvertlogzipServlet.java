/*
 * Packs one day's Tomcat log into logss.zip in the parent of catalina.home, for TomcatLogServlet
 * to download and then delete. It prefers the wrapper log, falls back to the catalina log, and
 * returns "true" or "false" as the ajax reply.
 */
package com.rennero.common.fw.base.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ajaxtags.servlets.BaseAjaxServlet;

public class ConvertlogzipServlet extends BaseAjaxServlet 
{
	/**
	 * Logger for this class.
	 */
	private static Logger logger = Logger.getLogger ( "ConvertlogzipServlet.class" );

	public String getXmlContent(HttpServletRequest request,HttpServletResponse response) throws Exception {
		String status = "true";

		byte[] buffer = new byte[1024];
		ZipOutputStream zos = null;

		try
		{
			FileOutputStream fos =null;
			String dbdate = request.getParameter("dbdate");
			String dbdate1 = request.getParameter("dbdate");

			// Any value containing a slash, a backslash or ".." is refused before it is used in a
			// file name.
			if(dbdate.contains("/") || dbdate.contains("\\") || dbdate.contains(".."))
			{
				return "false";
			}

			fos = new FileOutputStream(System.getProperty("catalina.home") + File.separator + "../" + "logss.zip");
			zos = new ZipOutputStream(fos);
			ZipEntry ze= new ZipEntry("log_"+dbdate+".log");
			zos.putNextEntry(ze);

			// The wrapper log name drops dashes, so "a-b-c" looks for wrapper-abc.log; the
			// catalina fallback keeps the value as given.
			String replace = dbdate.replaceAll("-", "");

			String mylogfile = "wrapper-"+replace+".log";

			File myfile = new File(System.getProperty("catalina.home") + File.separator + "../" + "tomcat/logs/"+mylogfile);

			if(!myfile.exists())
			{
				mylogfile = "catalina."+dbdate1+".log";
			}

			File myfile1 = new File(System.getProperty("catalina.home") + File.separator + "../" + "tomcat/logs/"+mylogfile);

			if(myfile1.exists() )
			{
				FileInputStream in = new FileInputStream(System.getProperty("catalina.home") + File.separator + "../" + "tomcat/logs/"+mylogfile);
				int len;
				while ((len = in.read(buffer)) > 0) 
				{
					zos.write(buffer,0,len);
				}
			
				in.close();
				zos.closeEntry();
				zos.close();
			}
			else
			{
				// When neither log exists, the empty zip is closed and deleted, so no stale file
				// is left for download.
				status = "false";
				zos.close();
				String downloadfile = System.getProperty("catalina.home") + File.separator + "../" + "logss.zip";
				File file = new File(downloadfile);
				file.delete();
			}
		}
		catch(IOException e)
		{
			logger.log(Level.INFO,"Exception",e);
		}
		finally
		{
			// Closes the stream on paths that threw before it was closed.
			if(zos != null)
			{
				try
				{
					zos.close();
				}
				catch(IOException e)
				{
					logger.log(Level.INFO,"Exception",e);
				}
			}
		}

		return status;
	}
}
