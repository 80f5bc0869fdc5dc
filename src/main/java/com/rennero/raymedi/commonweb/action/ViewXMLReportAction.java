/*
 * Shows one page of a saved report snapshot, which is a gzip-compressed XML file, by copying its
 * header attributes and selected rows into request attributes for the "default" forward. The
 * "type" parameter picks the folder; for comment reports the note date, summary and description
 * come from the request or, failing that, from loadUserNote. The file path is built beside the
 * servlet container home and must resolve inside that folder. collectRows walks the children of
 * the first "report" element and calls readAttributes for each one, sorting them into the page's
 * rows, the totals and the filters. Any failure ends in a "message" attribute, and the same
 * forward is returned.
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonCoreAction;
import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.io.File;
import java.io.FileInputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ViewXMLReportAction extends CommonCoreAction {
	

	@SuppressWarnings("unchecked")
	@Override
	public ActionForward executeCoreAction(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {

		// Both flags are set before anything can fail, so the page gets them on the error and "not
		// exist" paths too.
		request.setAttribute("CHANGE_CMP_NOT_REQUIRED", "true");
		request.setAttribute("GOTO_NOT_REQUIRED", "true");
		
		int totalRows = 0 ;
		int totalPages = 0 ;
		// Used when the request has no usable noRows value.
		int entries_per_page = 25 ;
		
		try {

			final String xmlName = request.getParameter("xmlName");
			request.setAttribute("xmlName", xmlName) ;
			
			final String comment = request.getParameter("comment");
			request.setAttribute("comment", comment) ;
			
			final String cmt_id = request.getParameter("cmt_id");
			request.setAttribute("cmt_id", cmt_id) ;
			
			// Any type other than "mail" or "save" uses this folder, including a missing type, and
			// only this branch loads note details.
			String folderName = "CommentReport" ;
			final String type = request.getParameter("type");
			request.setAttribute("type", type) ;
			if("mail".equalsIgnoreCase(type)){
				folderName = "EmailReport" ;
			}else if("save".equalsIgnoreCase(type)){
				folderName = "SavedReports" ;
			}else{
				String cmt_desc = request.getParameter("cmt_desc");
				cmt_desc = CommonReportUtil.getNullCheckedValue(cmt_desc);
				
				String cmt_sum = request.getParameter("cmt_sum");
				cmt_sum = CommonReportUtil.getNullCheckedValue(cmt_sum);
				
				String cmt_date = request.getParameter("cmt_date");
				cmt_date = CommonReportUtil.getNullCheckedValue(cmt_date);

				// If any one of the three values is missing and a stored note is found, all three
				// are replaced from the note, so partial request values are dropped. If no note is
				// found, the values stay as they were.
				if(cmt_date == null || cmt_desc == null || cmt_sum == null){
					final String[] userNote = loadUserNote(cmt_id);
					if(userNote != null){
						cmt_date = userNote[0];
						cmt_sum = userNote[1] ;
						cmt_desc = userNote[2] ;
					}
				}
				

				request.setAttribute("cmt_sum", cmt_sum) ;
				request.setAttribute("cmt_desc", cmt_desc) ;
				request.setAttribute("cmt_date", cmt_date) ;
			}
			final String catalinaHome = System.getProperty("catalina.home");
			
			String context = request.getContextPath();

			// Two context paths are mapped to a different application folder name. An empty root
			// context path makes substring(1) throw, which ends in the catch block's message.
			if ("/weborder".equalsIgnoreCase(context)) {
				context = "/WebReporter";
			}
			if ("/RayMedi_HQ".equalsIgnoreCase(context)) {
				context = "/RenneRoHQ";
			}
			final String appName = context.substring(1);
			
			// Example: catalina.home "/opt/tc" and context "/app" give "/opt/tc/../app/", and the
			// file becomes "/opt/tc/../app/CommentReport/<xmlName>".
			final String home = catalinaHome + fileSeparator + ".." + fileSeparator + appName + fileSeparator;
			
			final String path = home + folderName ;
			
			final String fileName = path + fileSeparator + xmlName;

			// Comparing canonical paths, with the separator appended to the folder, means an
			// xmlName such as "../other.xml" is refused. So is a sibling folder whose name only
			// starts with the folder's name.
			if (!new File(fileName).getCanonicalPath().startsWith(new File(path).getCanonicalPath() + fileSeparator) || !new File(fileName).exists()) {
				logger.log(Level.SEVERE, new StringBuilder().append("File : ").append(fileName).append(" is not exist.").toString());
				request.setAttribute("message", "Report Not Exist!!");
				return mapping.findForward("default");
			}
			
			final FileInputStream fis = new FileInputStream(fileName);

			// A file that is not gzip data makes this constructor throw, which is reported through
			// the catch block.
			final GZIPInputStream gzipInputStream = new GZIPInputStream(fis);

			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setIgnoringElementContentWhitespace(true);
			// external entities and DTDs are never resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			final DocumentBuilder builder = factory.newDocumentBuilder();
			final Document document = builder.parse(gzipInputStream);

			final NodeList nList = document.getElementsByTagName("report");

			if (nList != null) {
				
				// Only the first "report" element is read. When there is none, item(0) gives null
				// and the getAttribute call below throws a NullPointerException, which is caught.
				final Element eElement = (Element) nList.item(0);

				final String rptId = eElement.getAttribute("id");
				final String rptName = eElement.getAttribute("name");
				// DOM getAttribute returns an empty string for a missing attribute, never null. A
				// missing rowcount therefore reaches parseInt as "" and fails with
				// NumberFormatException.
				final String rptRowCount = eElement.getAttribute("rowcount");
				final String rptColumns = eElement.getAttribute("columns");
				final String rptTitles = eElement.getAttribute("titles");
				final String rptSumColumns = eElement.getAttribute("sumcolumns");
				final String rptColumnsAlign = eElement.getAttribute("align");

				if(CommonReportUtil.getNullCheckedValue(rptName) != null){
					request.setAttribute("pagetitle", rptName);
				}
				request.setAttribute("rptId", rptId);
				request.setAttribute("rptName", rptName);
				request.setAttribute("rptRowCount", rptRowCount);
				request.setAttribute("rptColumns", rptColumns);
				request.setAttribute("rptTitles", rptTitles);
				request.setAttribute("rptSumColumns", rptSumColumns);
				request.setAttribute("rptColumnsAlign", rptColumnsAlign);
				
				final String noRows = request.getParameter("noRows");

				// A non-numeric noRows throws NumberFormatException and aborts the page through
				// the catch block.
				if(noRows != null && noRows.trim().length() > 0){
					entries_per_page = Integer.parseInt(noRows) ;
				}
				request.setAttribute("entries_per_page", entries_per_page) ;
				
				logger.log(Level.INFO,new StringBuilder().append("Entries Per Page : ").append(entries_per_page).toString()); 

				if(rptRowCount != null){
					totalRows = Integer.parseInt(rptRowCount) ;
				}
				request.setAttribute("totalRows", totalRows) ;
				logger.log(Level.INFO,new StringBuilder().append("Total Rows : ").append(totalRows).toString()); 

				if(entries_per_page != 0 && totalRows != 0){
					// This is a ceiling division. With 101 rows at 25 per page it gives 1 + 100/25
					// = 5, and 100 rows give 1 + 99/25 = 4. A page size of 0 with rows present
					// leaves totalPages at its initial 0.
					totalPages = 1 + ((totalRows - 1)/entries_per_page);
				}else if(totalRows == 0){
					totalPages = 0 ;
				}
				request.setAttribute("totalPages", totalPages) ;
				logger.log(Level.INFO,new StringBuilder().append("Total Pages : ").append(totalPages).toString()); 

				// Pages are zero-based: page 0 with 25 entries covers rows numbered 1 to 25.
				int currentPage  = 0 ;

				if(request.getParameter("currentPage") != null && request.getParameter("currentPage").trim().length() > 0 ){
					currentPage = Integer.parseInt(request.getParameter("currentPage")) ;
				}

				request.setAttribute("currentPage", currentPage) ;
				logger.log(Level.INFO,new StringBuilder().append("Current Page : ").append(currentPage).toString()); 

				final List rowMap = new ArrayList() ;
				
				final List totalRowMap = new ArrayList() ;
				
				final List filterRowList = new ArrayList() ;

				final String printerFriendly = request.getParameter("PRINTER_FRIENDLY");
				
				// In printer-friendly mode collectRows ignores the page window and returns every
				// row.
				collectRows(eElement, rptColumns, rowMap, rptSumColumns, totalRowMap, "true".equalsIgnoreCase(printerFriendly), currentPage, entries_per_page, filterRowList);
				request.setAttribute("rowMap", rowMap) ;
				request.setAttribute("totalRowMap", totalRowMap) ;
				
				request.setAttribute("filterRowList", filterRowList);

			}else{
				throw new Exception("report node not found...");
			}
		}catch (Exception e) {
			logger.log(Level.SEVERE, "Exception reason : ", e);
			// The exception text is shown to the page, and control still falls through to the
			// "default" forward.
			request.setAttribute("message", "Problem in reading the snapshot. (Reason: "+e.getMessage()+")" );
		}
		return mapping.findForward("default");
	}
	
	/**
	 * Walks the direct children of the report element. Each "row" inside the page window, or every
	 * row when printerFriendly is set, becomes a column map in rows. Each "total" becomes a map of
	 * the sum columns, and each "filter" becomes a map of its two queries. Text and comment nodes
	 * are skipped, and any other node aborts the whole view.
	 */
	private static void collectRows(final Node node, final String columns, final List rows, final String sumColumns, final List totalRows, final boolean printerFriendly, final int currentPage, final int entries_per_page, final List filter) throws Exception {

		final NodeList nList = node.getChildNodes();

		// The column list comes from getAttribute, so it is at least an empty string, which splits
		// into one column named "".
		final String[] columnName = columns.split(",");
		
		String[] sumColumnName = new String[0] ;
		
		if(sumColumns != null ){
			sumColumnName = sumColumns.split(",");
		}

		// The window is exclusive at the start and inclusive at the end, matching 1-based "num"
		// values. For example, page 2 at 25 per page gives start 50 and end 75, so rows 51 to 75
		// are kept.
		final int startIndex = currentPage * entries_per_page ;
		final int endIndex = currentPage * entries_per_page + entries_per_page;

		for (int index = 0; index < nList.getLength(); index++) {

			final Node childNode = nList.item(index);

			if ("row".equalsIgnoreCase(childNode.getNodeName())) {
				final Hashtable props = readAttributes(childNode);

				boolean canAdd = printerFriendly ? true : false ;
				
				if(!printerFriendly){
					final String rowNum = (String) props.get("num");
					// A row without a "num" attribute or CDATA value passes null to parseInt and
					// throws, though only outside printer-friendly mode.
					final int currentRow = Integer.parseInt(rowNum);
					if(currentRow > startIndex && currentRow <= endIndex){
						canAdd = true ;
					}
				}
				
				if(canAdd){
					
					// The map sorts and looks up keys case-insensitively, so the page can fetch
					// values in any letter case. Listed columns absent from the row are stored
					// with null values, and column names differing only in case collapse to one
					// entry.
					final SortedMap row = new TreeMap(String.CASE_INSENSITIVE_ORDER);

					for (int i = 0; i < columnName.length; i++) {
						final String column = columnName[i];
						final String value = (String) props.get(column);
						row.put(column, value);
					}
					rows.add(row) ;
				}

			}else if ("total".equalsIgnoreCase(childNode.getNodeName())) {
				final Hashtable props = readAttributes(childNode);
				final SortedMap row = new TreeMap(String.CASE_INSENSITIVE_ORDER);
				
				for (int i = 0; i < sumColumnName.length; i++) {
					final String column = sumColumnName[i];
					final String value = (String) props.get(column);
					row.put(column, value);
				}
				totalRows.add(row);
			} else if ("filter".equalsIgnoreCase(childNode.getNodeName())) {
				final Hashtable props = readAttributes(childNode);
				final String ajaxquery = (String) props.get("ajaxquery");
				final String searchquery = (String) props.get("searchquery");
				final SortedMap<String,String> filterMap = new TreeMap<String, String>() ;
				filterMap.put("ajaxquery", ajaxquery) ;
				filterMap.put("searchquery", searchquery) ;
				filter.add(filterMap);
			} else if (! ( "#text".equalsIgnoreCase(childNode.getNodeName()) || "#comment".equalsIgnoreCase(childNode.getNodeName()) ) ){
				throw new Exception("Unexpected node element "+childNode.getNodeName());
			}
		}
	}

	/**
	 * Merges a node's XML attributes and its CDATA-valued child elements into one table keyed by
	 * name. Non-element nodes have no attribute map and give an empty table.
	 */
	private static Hashtable readAttributes(final Node node) throws Exception {
		final NamedNodeMap nodeMap = node.getAttributes();
		
		final Hashtable props = new Hashtable();

		if (nodeMap == null) {
			return props;
		}

		for (int i = 0; i < nodeMap.getLength(); i++) {
			final Node attrNode = nodeMap.item(i);
			props.put(attrNode.getNodeName(), attrNode.getNodeValue());
		}
		
		final NodeList nodeList = node.getChildNodes();

		for (int index = 0; index < nodeList.getLength(); index++) {

			// each child element holds one property value in a CDATA section
			final Node childNode = nodeList.item(index);

			// Whitespace text children have no children, so the inner loop does nothing for them.
			// Plain text inside a child element is ignored; only CDATA is read.
			final NodeList valueList = childNode.getChildNodes();

			for (int valIndex = 0; valIndex < valueList.getLength(); valIndex++) {
				final Node valueNode = valueList.item(valIndex);
				if (valueNode.getNodeType() == Node.CDATA_SECTION_NODE) {
					final String name = childNode.getNodeName();
					final String value = valueNode.getNodeValue().trim();
					final Object currValue = props.get(name);
					// A child element named like an attribute or an earlier child throws. So does
					// a second CDATA section inside the same child.
					if (currValue != null) {
						throw new Exception("Duplicate prop_name='" + name + "' exists in the node " + node.getNodeName() + " Attributes = " + props);
					}
					props.put(name, value);
				}
			}
		}
		return props;
	}
	
	/**
	 * Returns {date, summary, description} from the first matching note row, or null when the id
	 * is not numeric or no row matches. Database errors are logged and rethrown to the caller's
	 * catch.
	 */
	private static String[] loadUserNote(final String noteId) throws Exception {
		
		String[] userNote = null;
		// the id is placed into the query text, so only plain numbers are accepted
		if (noteId == null || !noteId.trim().matches("-?\\d+")) {
			return userNote;
		}
		ResultSet rs = null;
		try {
			
			String dateFormat = "" ;
			// MS SQL Server
			if(ConnectionUtil.databaseType == 2){
				// Style 105 formats the date as dd-mm-yyyy. The alias that follows in the query
				// keeps the column name MRU_USERNOTE_DATE, so the same getString call works on
				// every database type.
				dateFormat = "CONVERT(VARCHAR(10), MRU_USERNOTE_DATE, 105)" ;
			}

			final String query = "SELECT " + dateFormat + " MRU_USERNOTE_DATE, MRU_USERNOTE_SUB, MRU_USERNOTE_DESC from MED_REPORT_USERNOTE" ;
			
			final String sqlQry = query + " where MRU_USERNOTE_ID = " + noteId.trim();
			
			rs = DatabaseUtil.getResultSet(sqlQry);

			if (rs.next()) {
				userNote = new String[3] ;
				
				userNote[0] = rs.getString("MRU_USERNOTE_DATE");
				userNote[1] = rs.getString("MRU_USERNOTE_SUB");
				userNote[2] = rs.getString("MRU_USERNOTE_DESC");
			}
			DatabaseUtil.closeResultSet(rs);
			// Clearing rs stops the finally block from closing it a second time. The finally block
			// then closes it only when an exception came before this point.
			rs = null ;
		}catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
			throw e;
		}finally{
			if(rs != null){
				DatabaseUtil.closeResultSet(rs);
			}
		}
		return userNote;
	}

	/**
	 * Used both to build file paths and to append to the folder's canonical path in the
	 * containment check.
	 */
	private static final String fileSeparator = System.getProperty("file.separator");
	private static Logger logger = Logger.getLogger("ViewXMLReportAction.class");

}
