/*
 * Sends the logss.zip built by ConvertlogzipServlet as an attachment and then deletes it, so each
 * built zip can be fetched once. GET and POST behave the same way and do nothing unless the
 * "downlad" parameter is non-blank.
 */
package com.rennero.common.fw.base.servlet;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TomcatLogServlet extends HttpServlet {

	private static Logger logger = Logger.getLogger ( "TomcatLogServlet.class" );

	private void handleDownloadRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, Exception {

		String actionReq = request.getParameter("downlad");

		// A missing or blank parameter leaves the response empty.
		if (actionReq != null && actionReq.trim().length() > 0) {
			filedownload(request, response);
		}
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			handleDownloadRequest(request, response);
		} catch (Exception ex) {
			Logger.getLogger(TomcatLogServlet.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			handleDownloadRequest(request, response);
		} catch (Exception e) {
			Logger.getLogger(TomcatLogServlet.class.getName()).log(Level.SEVERE, null, e);
		}
	}

	public void filedownload(HttpServletRequest request, HttpServletResponse response) {

		try {
			String dbdate = request.getParameter("dateval");

			String downloadfile = System.getProperty("catalina.home") + File.separator + "../" + "logss.zip";

			File file = new File(downloadfile);

			response.setContentType("application/zip");
			// dateval only names the download; the file served is always logss.zip.
			response.setHeader("Content-Disposition", "attachment; filename=tomcatlog" + dbdate + ".zip;");

			byte[] buff = new byte[response.getBufferSize()];

			// Headers are set before the file is opened, so a missing zip still gets them, and the
			// resulting exception is logged by its message only.
			response.setContentLength((int) file.length());

			logger.log(Level.INFO, "file length : " + (int) file.length());

			logger.log(Level.INFO, "here");

			BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));

			// The whole zip is read into memory, in chunks the size of the response buffer, before
			// anything is written to the response.
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

			int offset = 0;
			while ((offset = in.read(buff)) > 0) {
				outputStream.write(buff, 0, offset);
			}
			in.close();

			byte[] result = outputStream.toByteArray();

			response.getOutputStream().write(result);
			response.getOutputStream().flush();
			response.getOutputStream().close();

			// Because the file is deleted after sending, a second request fails until
			// ConvertlogzipServlet builds the zip again.
			file.delete();

		} catch (Exception ex) {
			logger.log(Level.INFO, ex.getMessage());
		}
	}
}
