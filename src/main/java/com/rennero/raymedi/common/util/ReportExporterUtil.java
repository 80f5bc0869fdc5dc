/*
 * Turns a JDBC-backed report definition into downloadable or saved files. Most get*Report methods
 * follow the same sequence: build a JasperReports design via JasperUtil from the result-set
 * metadata and a ReportDesigner, compile it, derive a file name, fill it from the data source,
 * then hand the filled print to the matching exportAs* method. Each exportAs* method writes either
 * to a local file (saveToFile true) or to the servlet response with an attachment header. A
 * separate CSV path bypasses JasperReports. That path runs the SQL query itself and streams rows
 * through CSVWriter, skipping columns named in SKIP_FIELD or left out of the column chooser.
 */
package com.rennero.raymedi.common.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRGraphics2DExporter;
import net.sf.jasperreports.engine.export.JRGraphics2DExporterParameter;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;
import net.sf.jasperreports.engine.export.oasis.JROdsExporter;
import net.sf.jasperreports.engine.export.ooxml.JRXlsxExporter;
import net.sf.jasperreports.engine.fill.JRAbstractLRUVirtualizer;
import net.sf.jasperreports.engine.fill.JRSwapFileVirtualizer;
import net.sf.jasperreports.engine.util.JRSwapFile;

public class ReportExporterUtil{

	private static Logger logger = Logger.getLogger("ReportExporterUtil.class");
	/**
	 * Swap files created by the virtualizers below are placed in the JVM temp directory, read once
	 * when the class loads.
	 */
	private static String tempDir = System.getProperty("java.io.tmpdir");

	/**
	 * Streams the HTML report to the response rather than saving it, by passing saveToFile false.
	 */
	public static void getHtmlReport(JRDataSource jrdatasource, ResultSetMetaData resultsetmetadata, HttpServletResponse response,	HttpSession session, int jasperType) throws Exception {
		getHtmlReport(jrdatasource,resultsetmetadata,response,session,jasperType,false);
	}

	/**
	 * Reads the ReportDesigner from the session attribute "ReportDesigner", so that attribute must
	 * be set before the call or getCustomizedFileName fails on a null designer. The file name
	 * comes from the designer title, with no folder prefix, so a saved file lands relative to the
	 * working directory.
	 */
	public static void getHtmlReport(JRDataSource jrdatasource, ResultSetMetaData resultsetmetadata, HttpServletResponse response,	HttpSession session, int jasperType, boolean saveToFile) throws Exception {
		
		JasperReport jasperReport;		
		Map parameters = new HashMap();
		ReportDesigner reportdesigner = (ReportDesigner) session.getAttribute("ReportDesigner");
		jasperReport = JasperCompileManager.compileReport(JasperUtil.getJasperDesign(resultsetmetadata,reportdesigner,jasperType));
		String filename = ReportExporterUtil.getCustomizedFileName(reportdesigner);
		// The existence check runs before filling, so an existing file is left untouched and the
		// method returns silently: the caller gets no exception, only a log entry.
		if(saveToFile && fileExists(filename + ".html")){
	    	logger.log(Level.SEVERE,"WARNING: return without processing due to file already exists ... ["+ filename + ".html"+"]");
	    	return;
	    }

		JRAbstractLRUVirtualizer virtualizer = null;
	    try{
			// The swap-file virtualizer keeps at most 100 filled pages in memory and pages the
			// rest out to a temp swap file in 1024-byte blocks, which bounds heap use on large
			// reports.
			virtualizer = new JRSwapFileVirtualizer(100,new JRSwapFile(tempDir, 1024, 1024));
		    parameters.put(JRParameter.REPORT_VIRTUALIZER, virtualizer);
		    JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport,parameters,jrdatasource);
		    // Marking the virtualizer read-only after filling lets the export read pages back
		    // without writing them to the swap file again.
		    virtualizer.setReadOnly(true);
		    exportAsHtml(jasperPrint, filename, response, session,saveToFile);
		}catch(Exception e ){
			throw e;
		}finally{
			// Cleanup runs even when fill or export throws, so the swap file in the temp directory
			// is released on every path.
			if(virtualizer != null)
				virtualizer.cleanup();
		}
	}
	
	/**
	 * Same flow as the session-based variant, but takes the designer directly and writes under
	 * folderName. The file name comes from the title only when useTitleAsFileName is "Y";
	 * otherwise defalutTitle is used.
	 */
	public static void getHtmlReport(JRDataSource jrdatasource, ResultSetMetaData resultsetmetadata, HttpServletResponse response,	HttpSession session, int jasperType, boolean saveToFile, ReportDesigner reportDesigner,String folderName, String useTitleAsFileName, String defalutTitle) throws Exception {
		
		JasperReport jasperReport;		
		Map parameters = new HashMap();		
		jasperReport = JasperCompileManager.compileReport(JasperUtil.getJasperDesign(resultsetmetadata,reportDesigner,jasperType));
		String filename = ReportExporterUtil.getCustomizedFileName(reportDesigner,useTitleAsFileName, defalutTitle);
		// folderName is concatenated as-is, so it must end with a path separator: "/reports/" plus
		// "Sales" gives "/reports/Sales.html", while "/reports" would give "/reportsSales.html".
		if(saveToFile && fileExists(folderName+filename + ".html")){
	    	logger.log(Level.SEVERE,"WARNING: return without processing due to file already exists ... ["+ folderName+filename + ".html"+"]");
	    	return;
	    }

		JRAbstractLRUVirtualizer virtualizer = null;
	    try{
			virtualizer = new JRSwapFileVirtualizer(100,new JRSwapFile(tempDir, 1024, 1024));
		    parameters.put(JRParameter.REPORT_VIRTUALIZER, virtualizer);
		    JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport,parameters,jrdatasource);
		    virtualizer.setReadOnly(true);
		    exportAsHtml(jasperPrint,folderName+filename, response, session,saveToFile);
		}catch(Exception e ){
			throw e;
		}finally{
			if(virtualizer != null)
				virtualizer.cleanup();
		}
	}
	


	/**
	 * Streams the PDF to the response; the designer is taken from the session by the next
	 * overload.
	 */
	public static void getPdfReport(JRDataSource jrdatasource, ResultSetMetaData resultsetmetadata, HttpServletResponse response, HttpSession session, int jasperType) throws Exception {
		getPdfReport(jrdatasource,resultsetmetadata,response,session,jasperType,false);
	}
	
	public static void getPdfReport(JRDataSource jrdatasource, ResultSetMetaData resultsetmetadata, HttpServletResponse response, HttpSession session, int jasperType, boolean saveToFile) throws Exception {
		// Pulls the designer from the "ReportDesigner" session attribute and delegates to the
		// session-free overload.
		getPdfReport(jrdatasource, resultsetmetadata, response, jasperType, saveToFile, (ReportDesigner) session.getAttribute("ReportDesigner"));
	}
	

	/**
	 * Passes "pdf" as an extra argument to getJasperDesign, unlike the HTML, XLS and ODS paths, so
	 * the design can differ for PDF output.
	 */
	public static void getPdfReport(JRDataSource jrdatasource, ResultSetMetaData resultsetmetadata, HttpServletResponse response, int jasperType, boolean saveToFile, ReportDesigner reportDesigner) throws Exception {
		
		JasperReport jasperReport;		
		Map parameters = new HashMap();	
		jasperReport = JasperCompileManager.compileReport(JasperUtil.getJasperDesign(resultsetmetadata,reportDesigner,jasperType,"pdf"));		
		String filename = ReportExporterUtil.getCustomizedFileName(reportDesigner);
		if(saveToFile && fileExists(filename + ".pdf")){
	    	logger.log(Level.SEVERE,"WARNING: return without processing due to file already exists ... ["+ filename + ".pdf"+"]");
	    	return;
	    }

		JRAbstractLRUVirtualizer virtualizer = null;
	    try{
	    	// Unlike the other formats, only one page is held in memory here; every other filled
	    	// page goes to the swap file.
	    	virtualizer = new JRSwapFileVirtualizer(1,new JRSwapFile(tempDir, 1024, 1024));
		    parameters.put(JRParameter.REPORT_VIRTUALIZER, virtualizer);
			JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport,parameters,jrdatasource);
			virtualizer.setReadOnly(true);
			exportAsPdf(jasperPrint, filename, response, saveToFile);
		}catch(Exception e ){
			throw e;
		}finally{
			if(virtualizer != null)
				virtualizer.cleanup();
		}
	}
	
	/**
	 * Folder-aware PDF variant. The session parameter is not read; the designer, folder and naming
	 * rule come from the arguments.
	 */
	public static void getPdfReport(JRDataSource jrdatasource, ResultSetMetaData resultsetmetadata, HttpServletResponse response, HttpSession session, int jasperType, boolean saveToFile, ReportDesigner reportDesigner, String folderName,String useTitleAsFileName,String defaultTitle) throws Exception {
		
		JasperReport jasperReport;
		Map parameters = new HashMap();	
		jasperReport = JasperCompileManager.compileReport(JasperUtil.getJasperDesign(resultsetmetadata,reportDesigner,jasperType,"pdf"));		
		String filename = ReportExporterUtil.getCustomizedFileName(reportDesigner,useTitleAsFileName, defaultTitle);
		if(saveToFile && fileExists(folderName + filename + ".pdf")){
	    	logger.log(Level.SEVERE,"WARNING: return without processing due to file already exists ... ["+ folderName + filename + ".pdf"+"]");
	    	return;
	    }

		JRAbstractLRUVirtualizer virtualizer = null;
	    try{
	    	virtualizer = new JRSwapFileVirtualizer(1,new JRSwapFile(tempDir, 1024, 1024));
		    parameters.put(JRParameter.REPORT_VIRTUALIZER, virtualizer);
			JasperPrint jasperPrint =  JasperFillManager.fillReport(jasperReport,parameters,jrdatasource);
			virtualizer.setReadOnly(true);
			exportAsPdf(jasperPrint, folderName + filename, response, saveToFile);
		}catch(Exception e ){
			throw e;
		}finally{
			if(virtualizer != null)
				virtualizer.cleanup();
		}
	}
	
	
	/**
	 * Streams the spreadsheet to the response without saving.
	 */
	public static void getXlsReport(JRDataSource jrdatasource, ResultSetMetaData resultsetmetadata, HttpServletResponse response, HttpSession session, int jasperType) throws Exception {
		getXlsReport(jrdatasource,resultsetmetadata,response,session,jasperType,false);
	}
	
	public static void getXlsReport(JRDataSource jrdatasource, ResultSetMetaData resultsetmetadata, HttpServletResponse response, HttpSession session, int jasperType, boolean saveToFile) throws Exception {
		// Title and subtitle come from the "ReportTitle" and "ReportSubTitle" session attributes;
		// either may be null and is then passed on as null.
		getXlsReport(jrdatasource, resultsetmetadata, response, jasperType, saveToFile, (ReportDesigner) session.getAttribute("ReportDesigner"), (String) session.getAttribute("ReportTitle"), (String)session.getAttribute("ReportSubTitle"));
	}
	
	
	/**
	 * Produces an .xlsx file through exportAsXls even though the method name says Xls.
	 */
	public static void getXlsReport(JRDataSource jrdatasource, ResultSetMetaData resultsetmetadata,	HttpServletResponse response, int jasperType, boolean saveToFile,ReportDesigner reportDesigner, String reportTitle, String reportSubTitle) throws Exception {
		
		JasperReport jasperReport;		
		Map parameters = new HashMap();	
		jasperReport = JasperCompileManager.compileReport(JasperUtil.getJasperDesign(resultsetmetadata,reportDesigner,jasperType));
		String filename = ReportExporterUtil.getCustomizedFileName(reportDesigner);
		if(saveToFile && fileExists(filename + ".xlsx")){
	    	logger.log(Level.SEVERE,"WARNING: return without processing due to file already exists ... ["+ filename + ".xlsx"+"]");
	    	return;
	    }

	    // These report parameters are set only on this path and the ODS and Jasper CSV paths; the
	    // folder-aware XLS variant does not set them.
	    parameters.put("ReportTitle",reportTitle);
	    parameters.put("ReportSubTitle",reportSubTitle);
	    JRAbstractLRUVirtualizer virtualizer = null;
	    try{
	    	virtualizer = new JRSwapFileVirtualizer(100,new JRSwapFile(tempDir, 1024, 1024));	    
		    parameters.put(JRParameter.REPORT_VIRTUALIZER, virtualizer);
			JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport,parameters,jrdatasource);
			virtualizer.setReadOnly(true);
			exportAsXls(jasperPrint, filename, response, saveToFile);
		}catch(Exception e ){
			throw e;
		}finally{
			if(virtualizer != null)
				virtualizer.cleanup();
		}
	}
	
	/**
	 * Folder-aware spreadsheet variant; the existence check and output path both use folderName +
	 * filename + ".xlsx".
	 */
	public static void getXlsReport(JRDataSource jrdatasource, ResultSetMetaData resultsetmetadata, HttpServletResponse response,
									HttpSession session, int jasperType, boolean saveToFile, ReportDesigner reportDesigner, String folderName, String useTitleAsFileName, String defaultTitle) throws Exception {
		JasperReport jasperReport;
		Map parameters = new HashMap();		
		jasperReport = JasperCompileManager.compileReport(JasperUtil.getJasperDesign(resultsetmetadata,reportDesigner,jasperType));
		String filename = ReportExporterUtil.getCustomizedFileName(reportDesigner,useTitleAsFileName, defaultTitle);
		if(saveToFile && fileExists(folderName + filename + ".xlsx")){
	    	logger.log(Level.SEVERE,"WARNING: return without processing due to file already exists ... ["+ folderName + filename + ".xlsx"+"]");
	    	return;
	    }

	    JRAbstractLRUVirtualizer virtualizer = null;
	    try{
	    	virtualizer = new JRSwapFileVirtualizer(100,new JRSwapFile(tempDir, 1024, 1024));	    
		    parameters.put(JRParameter.REPORT_VIRTUALIZER, virtualizer);
			JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport,parameters,jrdatasource);			
			virtualizer.setReadOnly(true);
			exportAsXls(jasperPrint , folderName + filename, response, saveToFile);
		}catch(Exception e ){
			throw e;
		}finally{
			if(virtualizer != null)
				virtualizer.cleanup();
		}
	}
	//*****************************generic PDF report exporter****************************//

	public static void exportAsPdf(JasperPrint jasperPrint, String filename, HttpServletResponse response) throws Exception {
		// Sends the PDF to the response instead of a file.
		exportAsPdf(jasperPrint,filename,response,false);
	}
	
	/**
	 * Renders the whole PDF into a byte array first, so the response can carry an exact
	 * Content-Length before any byte is written. In file mode the stream is a new FileOutputStream
	 * on filename + ".pdf", which overwrites any existing file; the get*Report callers check
	 * existence first.
	 */
	public static void exportAsPdf(JasperPrint jasperPrint, String filename, HttpServletResponse response, boolean saveToFile) throws Exception {
		JRPdfExporter  exporter = new JRPdfExporter();		
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
				
		byte[] bytes = JasperExportManager.exportReportToPdf(jasperPrint);
		OutputStream ouputStream;
		if(saveToFile){
			ouputStream = new FileOutputStream(filename+".pdf");
		}else{
			response.setContentType("application/pdf");
			response.setContentLength(bytes.length);
			response.setHeader("content-disposition","attachment;filename="+filename+".pdf");
			ouputStream = response.getOutputStream();
		}
		// Both branches close the stream after one write of the full buffer, including the servlet
		// output stream.
		ouputStream.write(bytes, 0, bytes.length);	
		ouputStream.close();
	}	
	
	//*****************************generic ODS report exporter****************************//
	public static void getOdsReport(JRDataSource jrdatasource, ResultSetMetaData resultsetmetadata, HttpServletResponse response, HttpSession session, int jasperType,	boolean saveToFile) throws Exception {
		// Reads designer, title and subtitle from the session, then delegates to the explicit
		// overload.
		getOdsReport(jrdatasource, resultsetmetadata, response, jasperType, saveToFile, (ReportDesigner) session.getAttribute("ReportDesigner"), (String) session.getAttribute("ReportTitle"), (String)session.getAttribute("ReportSubTitle"));
	}

	/**
	 * ODS flow mirrors the XLS one: compile, name, existence check, title parameters, virtualized
	 * fill, then export.
	 */
	public static void getOdsReport(JRDataSource jrdatasource, ResultSetMetaData resultsetmetadata, HttpServletResponse response, int jasperType, boolean saveToFile, ReportDesigner reportDesigner, String reportTitle, String reportSubTitle) throws Exception {
		JasperReport jasperReport;		
		Map parameters = new HashMap();	
		jasperReport = JasperCompileManager.compileReport(JasperUtil.getJasperDesign(resultsetmetadata,reportDesigner,jasperType));
		String filename = ReportExporterUtil.getCustomizedFileName(reportDesigner);
		if(saveToFile && fileExists(filename + ".ods")){
	    	logger.log(Level.SEVERE,"WARNING: return without processing due to file already exists ... ["+ filename + ".ods"+"]");
	    	return;
	    }
		
		parameters.put("ReportTitle",reportTitle);
		parameters.put("ReportSubTitle",reportSubTitle);
		JRAbstractLRUVirtualizer virtualizer = null;
		try{
			virtualizer = new JRSwapFileVirtualizer(100,new JRSwapFile(tempDir, 1024, 1024));	    
		    parameters.put(JRParameter.REPORT_VIRTUALIZER, virtualizer);
		    JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport,parameters,jrdatasource);
		    virtualizer.setReadOnly(true);
		    exportAsOds(jasperPrint, filename, response, saveToFile);
		}catch(Exception e ){
			throw e;
		}finally{
			if(virtualizer != null)
				virtualizer.cleanup();
		}
	}
	
	//*****************************generic ODS report exporter****************************//

	public static void exportAsOds(JasperPrint jasperprint, String filename, HttpServletResponse response, boolean saveToFile) throws Exception {
		// The exporter streams directly into the chosen output stream, so unlike the PDF path no
		// Content-Length header is set.
		JROdsExporter exporter = new JROdsExporter();
		exporter.setParameter(JRExporterParameter.JASPER_PRINT,jasperprint);
		
		OutputStream ouputStream;
		if(saveToFile){
			ouputStream = new FileOutputStream(filename + ".ods");
		}else{
			response.setContentType("application/vnd.oasis.opendocument.spreadsheet");
			String headerinfo = "attachment;filename="+filename+".ods";
			response.setHeader("content-disposition",headerinfo);
			ouputStream = response.getOutputStream(); 
		}
		exporter.setParameter(JRExporterParameter.OUTPUT_STREAM,ouputStream);
		exporter.exportReport();
		ouputStream.close();
	}

	//*****************************generic jpeg report exporter****************************//
	public static void exportAsJpeg(JasperPrint jasperPrint, String filename, HttpServletResponse response)	throws Exception {
		// Renders the filled report through a Graphics2D drawn onto a 500 by 350 RGB image, then
		// encodes that image as JPEG to the response. Content outside 500 by 350 pixels is not in
		// the image.
		JRExporter exporter = new JRGraphics2DExporter();
		BufferedImage image = new BufferedImage(500,350,BufferedImage.TYPE_INT_RGB);
		exporter.setParameter(JRExporterParameter.JASPER_PRINT,jasperPrint);
		exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, response.getOutputStream());
		exporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME,"ChassisImg.jpg");
		exporter.setParameter(JRGraphics2DExporterParameter.GRAPHICS_2D,image.createGraphics());
		exporter.exportReport();
		ImageIO.write(image, "jpg", response.getOutputStream());
	}

	//*****************************generic html report exporter****************************//
	public static void exportAsHtml(JasperPrint jasperPrint, String filename, HttpServletResponse response, HttpSession session)	throws Exception {
		// Streams HTML to the response rather than a file.
		exportAsHtml(jasperPrint,filename,response,session,false);
	}
		
	/**
	 * Image references in the generated HTML are written as "/jrimage?image=" followed by the
	 * image name. The exporter fills the images map with the image data.
	 */
	public static void exportAsHtml(JasperPrint jasperPrint, String filename, HttpServletResponse response, HttpSession session,boolean saveToFile) throws Exception {
		JRExporter exporter = new JRHtmlExporter();
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);		
		exporter.setParameter(JRHtmlExporterParameter.IMAGES_URI, "/jrimage?image="); 
		Map imagesMap = new HashMap();
		// Reusing the map from the "IMAGES_MAP" session attribute keeps the report's images in the
		// session after this request. When no session is given, a fresh map is used and dropped
		// when the method returns.
		if(session != null){
			imagesMap = (Map)session.getAttribute("IMAGES_MAP");
			if(imagesMap == null) imagesMap = new HashMap();		
			session.setAttribute("IMAGES_MAP", imagesMap);
		}
		exporter.setParameter(JRHtmlExporterParameter.IMAGES_MAP, imagesMap);
		exporter.setParameter(JRHtmlExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.FALSE);
		// Disabling image-based alignment avoids spacer images in the HTML; page background is
		// left transparent by the previous parameter.
		exporter.setParameter(JRHtmlExporterParameter.IS_USING_IMAGES_TO_ALIGN, false);
		OutputStream ouputStream;
		if(saveToFile){
			ouputStream = new FileOutputStream(filename + ".html");
		}else{
			response.setContentType("application/html");
			String headerinfo = "attachment;filename="+filename+".html";
			response.setHeader("content-disposition",headerinfo);
			ouputStream = response.getOutputStream();
		}
		exporter.setParameter(JRExporterParameter.OUTPUT_STREAM,ouputStream);
		exporter.exportReport();
		ouputStream.close();
	}
	
	//*****************************generic xls report exporter****************************//
	public static void exportAsXls(JasperPrint jasperPrint, String filename, HttpServletResponse response) throws Exception {
		// Sends the .xlsx to the response.
		exportAsXls(jasperPrint, filename, response, false);
	}
	
	/**
	 * Uses the OOXML exporter, so output is always .xlsx while the content type stays
	 * application/vnd.ms-excel.
	 */
	public static void exportAsXls(JasperPrint jasperPrint, String filename, HttpServletResponse response, boolean saveToFile) throws Exception {

		JRExporter exporter = new JRXlsxExporter();
		
		
		
		exporter.setParameter(JRExporterParameter.JASPER_PRINT,jasperPrint);
		// Cell-type detection makes numeric and date text fields become typed spreadsheet cells
		// instead of plain strings.
		exporter.setParameter(JRXlsExporterParameter.IS_DETECT_CELL_TYPE,true);
		OutputStream ouputStream;
		if(saveToFile){
			ouputStream = new FileOutputStream(filename + ".xlsx");
		}else{
			response.setContentType("application/vnd.ms-excel");
			String headerinfo = "attachment;filename="+filename+".xlsx";
			response.setHeader("content-disposition",headerinfo);
			ouputStream = response.getOutputStream();
		}
		exporter.setParameter(JRExporterParameter.OUTPUT_STREAM,ouputStream);
		exporter.exportReport();
		ouputStream.close();

	}
	
	/**
	 * JasperReports-based CSV path, as opposed to the JDBC-based getCsvReport overloads further
	 * down. It fills without a virtualizer, so every page stays in memory.
	 */
	public static void getCsvReport(JRDataSource jrdatasource, ResultSetMetaData resultsetmetadata, HttpServletResponse response,  HttpSession session, int jasperType, boolean saveToFile) throws Exception {

		JasperReport jasperReport;
		Map parameters = new HashMap();	
		ReportDesigner reportdesigner = (ReportDesigner) session.getAttribute("ReportDesigner");
		JasperDesign jasperDesign = JasperUtil.getJasperDesign(resultsetmetadata,reportdesigner,jasperType);		
		jasperReport = JasperCompileManager.compileReport(jasperDesign);
		String filename = ReportExporterUtil.getCustomizedFileName(reportdesigner);
		if(saveToFile && fileExists(filename + ".csv")){
	    	logger.log(Level.SEVERE,"WARNING: return without processing due to file already exists ... ["+ filename + ".csv"+"]");
	    	return;
	    }

	    // Title and subtitle come straight from the session; missing attributes become null
	    // parameters.
	    parameters.put("ReportTitle",session.getAttribute("ReportTitle"));
	    parameters.put("ReportSubTitle",session.getAttribute("ReportSubTitle"));
		JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport,parameters,jrdatasource);		
		exportAsCsv(jasperPrint, filename, response, saveToFile);
	}
	
	/**
	 * Sends CSV to the response.
	 */
	public static void exportAsCsv(JasperPrint jasperPrint, String filename,	HttpServletResponse response) throws Exception {
		exportAsCsv(jasperPrint, filename, response, false);
	}
	
	/**
	 * The exporter writes to the stream in file mode or to the response stream, which is closed
	 * once export completes.
	 */
	public static void exportAsCsv(JasperPrint jasperPrint, String filename, HttpServletResponse response, boolean saveToFile) throws Exception {

		JRExporter exporter = new JRCsvExporter();
		exporter.setParameter(JRExporterParameter.JASPER_PRINT,jasperPrint);
		exporter.setParameter(JRXlsExporterParameter.IS_DETECT_CELL_TYPE,true);
		OutputStream ouputStream;
		if(saveToFile){
			ouputStream = new FileOutputStream(filename + ".csv");
		}else{
			response.setContentType("text/csv");
			String headerinfo = "attachment;filename="+filename+".csv";
			response.setHeader("content-disposition",headerinfo);
			ouputStream = response.getOutputStream();
		}
		exporter.setParameter(JRExporterParameter.OUTPUT_STREAM,ouputStream);
		exporter.exportReport();
		ouputStream.close();		
	}
	
	//*****************************custom report exporter utility****************************//

	public static void getHtmlReportFile(JRDataSource jrdatasource, ResultSetMetaData resultsetmetadata, PrintWriter printWriter,ReportDesigner reportDesigner) throws Exception {
		// Always uses jasperType 0 and no virtualizer, and writes HTML into the caller's
		// PrintWriter. The writer is not closed here, so the caller owns it and must close or
		// flush it.
		JasperPrint tmpJasperPrint;
		JasperReport jasperReport;		
		Map parameters = new HashMap();	
		jasperReport = JasperCompileManager.compileReport(JasperUtil.getJasperDesign(resultsetmetadata,reportDesigner,0));
		tmpJasperPrint = JasperFillManager.fillReport(jasperReport,parameters,jrdatasource);
		JRExporter exporter = new JRHtmlExporter();
		exporter.setParameter(JRExporterParameter.JASPER_PRINT,tmpJasperPrint);		
		exporter.setParameter(JRExporterParameter.OUTPUT_WRITER,printWriter);
		exporter.setParameter(JRHtmlExporterParameter.IMAGES_URI, "/jrimage?image="); 
		exporter.setParameter(JRHtmlExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.FALSE);
		exporter.setParameter(JRHtmlExporterParameter.IS_USING_IMAGES_TO_ALIGN, false);
	    exporter.exportReport();
	}
	
	/**
	 * Derives a file-safe base name from the designer title, falling back to "Report" when the
	 * title is null. A null designer causes a NullPointerException.
	 */
	public static String getCustomizedFileName(ReportDesigner reportDesigner) {
		String fileName = null;
		if (reportDesigner.getTitle() != null) {
			// Spaces become underscores first, then every character other than underscore, ASCII
			// letters or digits is removed. Example: "  Monthly Sales (Q1) " trims to "Monthly
			// Sales (Q1)", becomes "Monthly_Sales_(Q1)", then "Monthly_Sales_Q1" (16 chars, kept
			// whole).
			String dummyString = reportDesigner.getTitle().trim().replaceAll(" ", "_").replaceAll("[^_a-zA-Z0-9]", "");
			// Names longer than 30 characters are cut to their first 25; a name of 26 to 30
			// characters is kept whole. For example, 31 characters become 25, while 28 stay 28.
			if (dummyString.length() > 30) {
				dummyString = dummyString.substring(0, 25);
			}
			fileName = dummyString;
		} else {
			fileName = "Report";
		}
		reportDesigner.setTitle(reportDesigner.getTitle());
		return fileName;
	}
	
	
	/**
	 * With useTitleAsFileName "Y" (case-insensitive) this behaves like the one-argument version.
	 * With any other value, including null, defaultTitle is returned unchanged and without
	 * sanitizing.
	 */
	public static String getCustomizedFileName(ReportDesigner reportDesigner,String useTitleAsFileName, String defaultTitle) {
		String fileName;

		if ("Y".equalsIgnoreCase(useTitleAsFileName)) {
			if (reportDesigner.getTitle() != null) {
				String dummyString = reportDesigner.getTitle().trim().replaceAll(" ", "_").replaceAll("[^_a-zA-Z0-9]", "");
				if (dummyString.length() > 30) {
					dummyString = dummyString.substring(0, 25);
				}
				fileName = dummyString;
			} else {
				fileName = "Report";
			}
		} else {
			// defaultTitle is not cleaned, so any path separators or spaces in it pass into the
			// final file name.
			fileName = defaultTitle;
		}

		reportDesigner.setTitle(reportDesigner.getTitle());
		return fileName;

	}

	/**
	 * Any exception from the File check is logged and reported as "does not exist", so the caller
	 * proceeds to write.
	 */
	private static boolean fileExists(String fileName){
		boolean fileExists = false;
		try {
			File file = new File(fileName);
			fileExists = file.exists();
		} catch (Exception e) {
			logger.log(Level.INFO,"Exception", e);
		}

		return fileExists;
	}	
	
	/**
	 * JDBC-based CSV export that uses the session designer. Title lines are gathered into a header
	 * block, and columns to omit are collected into an upper-cased skip set. The work is then
	 * delegated with useTitleAsFileName "Y", so the header is always printed.
	 */
	public static void getCsvReport(Connection connection, ResultSetMetaData resultsetmetadata, HttpServletRequest request, HttpServletResponse response, String query, boolean saveToFile) throws Exception {
		HttpSession session = request.getSession();
	    ReportDesigner reportDesigner = (ReportDesigner) session.getAttribute("ReportDesigner");
	    // init() is called before the file name is derived, so the name reflects whatever state
	    // init() leaves in the designer.
	    reportDesigner.init();
	    String filename = ReportExporterUtil.getCustomizedFileName(reportDesigner);
		filename = filename + ".csv";
		// Here filename already carries ".csv", so the existence check and the later export use
		// the same string.
		if(saveToFile && fileExists(filename)){
	    	logger.log(Level.SEVERE,"WARNING: return without processing due to file already exists ... ["+ filename +"]");
	    	return;
	    }
		
		StringBuilder reportInputData = new StringBuilder(50);
		reportInputData.setLength(0);
		// A "ReportTitle" session attribute replaces the designer title, address and subtitle.
		// Without that attribute, each non-null designer line is added in the order title,
		// address, subtitle. Each line ends with CRLF.
		if(session.getAttribute("ReportTitle") != null){
			reportInputData.append(session.getAttribute("ReportTitle"));
			reportInputData.append("\r\n");
		}else{
			if (reportDesigner.getTitle() != null) {
				reportInputData.append(reportDesigner.getTitle());
				reportInputData.append("\r\n");
			}
			if (reportDesigner.getAddressOne() != null) {
				reportInputData.append(reportDesigner.getAddressOne());
				reportInputData.append("\r\n");
			}
			if (reportDesigner.getSubTitle() != null) {
				reportInputData.append(reportDesigner.getSubTitle());
				reportInputData.append("\r\n");
			}	
		}
	    
		// The session subtitle is appended in both cases. With both session attributes set, the
		// header is "Title\r\nSub\r\n".
		if(session.getAttribute("ReportSubTitle") != null){
			reportInputData.append(session.getAttribute("ReportSubTitle"));
			reportInputData.append("\r\n");
		}
	    Hashtable jasperProps = reportDesigner.getJasper_prop();
	    
	    // SKIP_FIELD is a comma-separated list; entries are trimmed and upper-cased so that "name,
	    // Age" yields NAME and AGE. The getJasper_prop() table must be non-null here.
	    String skipFields = (String) jasperProps.get("SKIP_FIELD");
	    String[] skipField = new String[0];
	    if(skipFields!=null){
	    	skipField = skipFields.split(",");
	    }	    
	    Set<String> skipSet = new HashSet<String>();
	    for(int i=0;i<skipField.length;i++){
	    	skipSet.add(skipField[i].toUpperCase().trim());
	    }
	    
	    //Skip columns not selected in the column chooser
	    int columnCount = resultsetmetadata.getColumnCount();
	    // A non-blank column chooser acts as an allow list. Each result column whose label matches
	    // no chooser entry (case-insensitive, entries not trimmed) is added to the skip set.
	    // Example: chooser "NAME,AGE" with labels NAME, AGE, CITY adds CITY.
	    if(reportDesigner.getColumnChooser() != null && reportDesigner.getColumnChooser().trim().length() > 0 ){
	    	String columnChooser = reportDesigner.getColumnChooser();
	    	String[] fields = columnChooser.split(",");
	    	for(int i=1;i<=columnCount;i++){
	    		boolean found = false;
	    		for(int j=0;j<fields.length;j++){
	    			if(fields[j].equalsIgnoreCase(resultsetmetadata.getColumnLabel(i))){
	    				found = true;
	    				break;
	    			}
	    		}
	    		if(!found){	    	
	    			skipSet.add(resultsetmetadata.getColumnLabel(i).toUpperCase().trim());
	    		}
	    	}
	    }	    

	    // Labels in the skip set are upper-cased and trimmed, matching the SKIP_FIELD entries, so
	    // the writer can compare them uniformly.
	    exportAsCsv(connection, response, query, filename, reportInputData.toString(), saveToFile,skipSet,jasperProps, "Y");
	}
	
	/**
	 * Folder-aware variant of the JDBC CSV export. The header block uses only the designer title
	 * and subtitle, never session attributes. useTitleAsFileName is passed through, so the header
	 * is printed only when it is "Y".
	 */
	public static void getCsvReport(Connection connection, ResultSetMetaData resultsetmetadata, HttpServletRequest request, HttpServletResponse response, String query, boolean saveToFile,ReportDesigner reportDesigner, String folderName, String useTitleAsFileName, String defaultTitle) throws Exception {
		 reportDesigner.init();
		 String filename = ReportExporterUtil.getCustomizedFileName(reportDesigner,useTitleAsFileName, defaultTitle);
		 // The folder prefix and ".csv" are joined here, so the existence check and the output
		 // file use the full path.
		 filename = folderName + filename + ".csv";
		 if(saveToFile && fileExists(filename)){
		    	logger.log(Level.SEVERE,"WARNING: return without processing due to file already exists ...["+filename+"]");
		    	return;
		}
		
		StringBuilder reportInputData = new StringBuilder(50);
		reportInputData.setLength(0);
		if (reportDesigner.getTitle() != null) {
			reportInputData.append(reportDesigner.getTitle());
			reportInputData.append("\r\n");
		}
		if (reportDesigner.getSubTitle() != null) {
			reportInputData.append(reportDesigner.getSubTitle());
			reportInputData.append("\r\n");
		}	
	    Hashtable jasperProps = reportDesigner.getJasper_prop();
	    
	    String skipFields = (String) jasperProps.get("SKIP_FIELD");
	    String[] skipField = new String[0];
	    if(skipFields!=null){
	    	skipField = skipFields.split(",");
	    }	    
	    Set<String> skipSet = new HashSet<String>();
	    for(int i=0;i<skipField.length;i++){
	    	skipSet.add(skipField[i].toUpperCase().trim());
	    }
	    
	    //Skip columns not selected in the column chooser
	    int columnCount = resultsetmetadata.getColumnCount();
	    if(reportDesigner.getColumnChooser() != null && reportDesigner.getColumnChooser().trim().length() > 0 ){
	    	String columnChooser = reportDesigner.getColumnChooser();
	    	String[] fields = columnChooser.split(",");
	    	for(int i=1;i<=columnCount;i++){
	    		boolean found = false;
	    		for(int j=0;j<fields.length;j++){
	    			if(fields[j].equalsIgnoreCase(resultsetmetadata.getColumnLabel(i))){
	    				found = true;
	    				break;
	    			}
	    		}
	    		if(!found){	    	
	    			skipSet.add(resultsetmetadata.getColumnLabel(i).toUpperCase().trim());
	    		}
	    	}
	    }	    
	    // In response mode the full folder path also ends up in the attachment file name header.
	    exportAsCsv(connection, response, query, filename, reportInputData.toString(), saveToFile,skipSet,jasperProps,useTitleAsFileName);
	}
	
	public static void exportAsCsv(Connection connection, HttpServletResponse response, String query, String filename, String reportInputData, boolean saveToFile) throws Exception {
		// Convenience overload with no skipped columns.
		exportAsCsv(connection,response,query,filename,reportInputData,saveToFile,null);
	}
	
	public static void exportAsCsv(Connection connection, HttpServletResponse response, String query, String filename, String reportInputData, boolean saveToFile, Set skipSet) throws Exception {
		// Passes no properties and "Y", so the header text is always printed before the rows.
		exportAsCsv(connection,response,query,filename,reportInputData,saveToFile,skipSet,null, "Y");
	}
	
	/**
	 * Writes the CSV either to a new file at filename or to the response as an octet-stream
	 * attachment. Data always uses comma separators and quoted fields. Exceptions are logged at
	 * INFO and rethrown unchanged.
	 */
	public static void exportAsCsv(Connection connection, HttpServletResponse response, String query, String filename, String reportInputData, boolean saveToFile, Set skipSet,Hashtable jasperProps, String useTitleAsFileName) throws Exception{
		
		PrintWriter printWriter = null;
		FileOutputStream fileOutputStream=null;
		boolean createCsv = false;
		try{
			if(saveToFile){
				fileOutputStream = new FileOutputStream(filename);
				printWriter = new PrintWriter(fileOutputStream,false);
				// In file mode the writer is created without auto-flush and closed right after
				// generation, which flushes the buffered text to disk.
				createCsv = generateCSV(connection,printWriter, query, ',',reportInputData,true, skipSet,jasperProps, useTitleAsFileName );
				printWriter.close();
			}else{
				response.setContentType("application/octet-stream");
				String headerinfo = "attachment;filename="+filename;
				response.setHeader("content-disposition",headerinfo);
				printWriter = response.getWriter();
				createCsv = generateCSV(connection,printWriter, query, ',',reportInputData,true,skipSet,jasperProps, useTitleAsFileName );	
			}
			// A false result from generateCSV is turned into an exception so callers see a
			// failure.
			if(!createCsv){
				throw new Exception("Problem in CSV Creation!!");
			}
			
		}catch(Exception e){
			logger.log(Level.INFO,"Exception", e);
			throw e;
		}
			
	}
	
	/**
	 * Borrows a connection from ConnectionUtil for one export and closes it in finally, whether
	 * generation succeeds or throws.
	 */
	public static boolean generateCSV(PrintWriter printWriter, String sqlQuery, char separator,String header,boolean needQuotes) throws Exception {
		Connection connection = null;
		try{
			connection = ConnectionUtil.getConnection();
			return generateCSV(connection,printWriter,sqlQuery,separator,header,needQuotes);
		}catch(Exception e){
			logger.log(Level.INFO, "Exception", e);
			throw e;
		}finally{
			if(connection != null) connection.close();
		}
	}
	
	public static boolean generateCSV(Connection connection,PrintWriter printWriter, String sqlQuery, char separator,String header,boolean needQuotes) throws Exception {
		// Delegates with no skip set.
		return generateCSV(connection,printWriter, sqlQuery, separator, header, needQuotes,null);
	}
	
	public static boolean generateCSV(Connection connection,PrintWriter printWriter, String sqlQuery, char separator,String header,boolean needQuotes, Set skipSet) throws Exception {
		// Delegates with no properties and "Y", so the header is written.
		return generateCSV(connection,printWriter, sqlQuery, separator, header, needQuotes, skipSet,null, "Y");
	}
	
	/**
	 * The header line is written only when useTitleAsFileName equals "Y" ignoring case; null or
	 * any other value omits it. The rows are then written by CSVWriter from the query's result
	 * set. The method returns true whenever it does not throw.
	 */
	public static boolean generateCSV(Connection connection,PrintWriter printWriter, String sqlQuery, char separator,String header,boolean needQuotes, Set skipSet, Hashtable jasperProps, String useTitleAsFileName) throws Exception {
		ResultSet resultSet = null;
		try{
			if ("Y".equalsIgnoreCase(useTitleAsFileName)){
				printWriter.print(header);
				printWriter.print("\r\n");
			}
			CSVWriter csvWriter;
			// Without quotes, the NUL character is passed as the quote char, which CSVWriter
			// receives in place of a quote mark. Either way lines end with CRLF.
			if(needQuotes){
				csvWriter = new CSVWriter(printWriter,separator,'"',"\r\n");
			}else{
				csvWriter = new CSVWriter(printWriter,separator,'\0',"\r\n");
			}
			resultSet = DatabaseUtil.getResultSet(connection, sqlQuery);

			// The true argument asks writeAll to include the column row. skipSet and jasperProps
			// are passed through and may be null from the shorter overloads.
			csvWriter.writeAll(resultSet, true, skipSet,jasperProps);
		}catch(Exception e){
			throw e;
		}finally{
			// Only the result set is closed here; the connection and the writer stay open for the
			// caller.
			if(resultSet != null) resultSet.close();
		}
		return true;
	}
	
	/**
	 * Opens its own connection for one file export and always closes it afterwards.
	 */
	public static boolean generateCSVFile(String fileName ,String sqlQuery) throws Exception {
		Connection connection = null;
		try{
			connection = ConnectionUtil.getConnection();
			return generateCSVFile(connection,fileName,sqlQuery);
		}catch(Exception e){
			logger.log(Level.INFO, "Exception", e);
			throw e;
		}finally{
			if(connection != null) connection.close();
		}
	}
	
	/**
	 * Loads the whole query result into memory through DatabaseUtil, then writes a header row of
	 * column names followed by one row per record. A FileWriter on fileName overwrites any
	 * existing file.
	 */
	public static boolean generateCSVFile(Connection connection ,String fileName, String sqlQuery) throws Exception {
		CSVWriter csvWriter = null ;
		try{
			csvWriter = new CSVWriter(new FileWriter(fileName),',','"',"\r\n");
			HashMap resultMaps = DatabaseUtil.getResultSetHashMap(connection, sqlQuery);
			// The map must carry "columnNames" as a list and "data" as a list of row lists; each
			// element is cast to String.
			csvWriter.writeNext(toStringArray((ArrayList) resultMaps.get("columnNames")));
			ArrayList resultList = (ArrayList)resultMaps.get("data");
			for(int i=0;i<resultList.size();i++){
				csvWriter.writeNext(toStringArray((ArrayList)resultList.get(i)));
			}
		}catch(Exception e){
			throw e;
		}finally{
			// Closing the writer flushes the file. A failure while closing is only logged, so it
			// does not hide an exception already thrown from the try block.
			try{
				if(csvWriter != null)csvWriter.close();
		   }catch(Exception e){
				logger.log(Level.INFO, "Exception", e);
		   }
		}
		return true;
	}
	/**
	 * Casts each element to String; null elements stay null, and a non-String element throws
	 * ClassCastException.
	 */
	private static String[] toStringArray(ArrayList list){
		String[] strArray = new String[list.size()];
		for(int i=0;i<list.size();i++){
			strArray[i] = (String)list.get(i);
		}
		return strArray;
	}	
}
