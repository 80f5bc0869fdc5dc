package com.rennero.raymedi.common.util;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Prepares the export of the report just run: keeps its query, title lines, Jasper properties and print-view
 * columns in a {@link ReportDesigner} in the session (attribute <code>ReportDesigner</code>), which the exports
 * (ReportExporter.view, e-mailed reports, report snapshots) read.
 */
public final class ReportExportUtil {

	private static final Logger logger = Logger.getLogger(ReportExportUtil.class.getName());

	private ReportExportUtil() {
	}

	/**
	 * @param reportId id of the report ("-1" for a report run from its query)
	 * @param query the query of the report with the user's filters
	 * @param subTitle the filter line ("Outlet : ... As on ... by user ...")
	 * @param reportLogo logo of the report (not printed)
	 * @param address address line printed under the title
	 * @param contactInfo contact line
	 * @param outletName outlet the report was run for, null when not known
	 * @param jasperProps the Jasper properties of the report's columns (JASPER.REPORT_TITLE, &lt;COLUMN&gt;_TITLE ...)
	 */
	public static void exportReport(HttpServletRequest request, String reportId, String query, String subTitle, String reportLogo,
			String address, String contactInfo, String outletName, Hashtable jasperProps) {
		// Creates a session when the request has none.
		HttpSession session = request.getSession();
		ReportDesigner designer = new ReportDesigner(reportId);
		designer.setQuery(query);
		designer.setDsName((String) session.getAttribute("dsname"));
		designer.setJasper_prop(jasperProps);
		// The title comes from the Jasper property, else from the request attribute pagetitle. It
		// may stay null.
		String title = jasperProps == null ? null : (String) jasperProps.get("JASPER.REPORT_TITLE");
		if (title == null) {
			title = (String) request.getAttribute("pagetitle");
		}
		designer.setTitle(title);
		designer.setSubTitle(subTitle);
		// A blank address leaves addressOne unset.
		if (address != null && address.trim().length() > 0) {
			designer.setAddressOne(address);
		}
		designer.setOutletName(outletName);
		String printView = (String) request.getAttribute("PRINT_VIEW_COLUMNS");
		if (printView != null) {
			// Separators become commas and one leading comma is removed: "###A###B" gives "A,B".
			printView = printView.replaceAll("###", ",").replaceFirst("^,", "");
			designer.setPrintViewColumns(printView);
		}
		// One designer per session: this replaces the designer of any report run earlier.
		session.setAttribute("ReportDesigner", designer);
		// The older title attributes are dropped, leaving the designer as the only source of the
		// titles.
		session.removeAttribute("ReportTitle");
		session.removeAttribute("ReportSubTitle");
		logger.log(Level.FINE, "Export prepared for report " + title);
	}
}
