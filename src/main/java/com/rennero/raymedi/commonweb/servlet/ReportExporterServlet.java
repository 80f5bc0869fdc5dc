package com.rennero.raymedi.commonweb.servlet;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.ReportDesigner;
import com.rennero.raymedi.common.util.ReportExporterUtil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.jasperreports.engine.JRResultSetDataSource;

/**
 * <code>ReportExporter.view?type=pdf|xls|xlsx|ods|csv|html</code> (the URL the report pages and emailReport.jsp
 * link to): exports the report last run in this session (the session's
 * <code>ReportDesigner</code>, left there by the report run) through ReportExporterUtil, as a download.
 */
public class ReportExporterServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(ReportExporterServlet.class.getName());

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// getSession(false) creates no session, so an export without one gets 400.
		HttpSession session = request.getSession(false);
		ReportDesigner designer = session == null ? null : (ReportDesigner) session.getAttribute("ReportDesigner");
		if (designer == null || designer.getQuery() == null) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "No report to export: run a report first");
			return;
		}
		String type = request.getParameter("type");
		// No type means pdf; case and surrounding spaces are ignored.
		type = type == null ? "pdf" : type.trim().toLowerCase();
		designer.init();
		Connection con = null;
		try {
			con = ConnectionUtil.getConnection(designer.getDsName());
			// Scrollable so last() can count the rows and beforeFirst() can rewind before the data
			// source reads from the first row. An empty result gives a count of 0.
			Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = st.executeQuery(ConnectionUtil.queryOptimisation(designer.getQuery()));
			int rowCount = 0;
			if (rs.last()) {
				rowCount = rs.getRow();
			}
			rs.beforeFirst();
			ResultSetMetaData metaData = rs.getMetaData();
			JRResultSetDataSource source = new JRResultSetDataSource(rs);
			// createFile=true (emailReport.jsp): the export is saved as <report file name>.<type> for EmailReportAction
			boolean createFile = "true".equals(request.getParameter("createFile"));
			// In this mode the response is a JSON status, not the PDF. Status is "failure" when no
			// file exists, and fileSize is then 0.
			if (createFile && "pdf".equals(type)) {
				ReportExporterUtil.getPdfReport(source, metaData, response, session, rowCount, true);
				String fileName = ReportExporterUtil.getCustomizedFileName(designer);
				java.io.File file = new java.io.File(fileName + "." + type);
				response.setContentType("application/json");
				response.getWriter().write("{\"process\":[{\"status\":\"" + (file.isFile() ? "success" : "failure") + "\",\"fileName\":\""
						+ fileName + "\",\"fileType\":\"" + type + "\",\"fileSize\":" + file.length() + "}]}");
			} else if ("pdf".equals(type)) {
				ReportExporterUtil.getPdfReport(source, metaData, response, session, rowCount);
			} else if ("xls".equals(type) || "xlsx".equals(type)) {
				// xlsx gets the same export as xls.
				ReportExporterUtil.getXlsReport(source, metaData, response, session, rowCount, false);
			} else if ("ods".equals(type)) {
				ReportExporterUtil.getOdsReport(source, metaData, response, session, rowCount, false);
			} else if ("html".equals(type)) {
				ReportExporterUtil.getHtmlReport(source, metaData, response, session, rowCount);
			} else if ("csv".equals(type)) {
				// CSV is built from the connection and the query rather than from the open result
				// set.
				ReportExporterUtil.getCsvReport(con, metaData, request, response, designer.getQuery(), false);
			} else {
				// The query has already run by the time an unknown type gets 400.
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown export type");
			}
			rs.close();
			st.close();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Export failed (" + type + ")", e);
			throw new ServletException("Problem in export report: " + e.getMessage(), e);
		} finally {
			// The connection is closed on every path. A close failure is only logged, so it never
			// replaces the export's exception.
			if (con != null) {
				try {
					con.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
			}
		}
	}
}
