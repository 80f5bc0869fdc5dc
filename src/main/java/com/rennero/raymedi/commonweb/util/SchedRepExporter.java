/*
 * Runs stored report definitions against the database and writes the results as html, pdf,
 * xls/xlsx or csv files, called either with a servlet request or from the command-line entry
 * point. schedReport loads schedule parameters, builds the report query through SQLUtil and
 * applies the date range, then loadReportConfig reads the report's columns, title and data source
 * into static fields. Next the query is wrapped in a CustomView, whose columns become export
 * properties in buildExportParams, and exportReport copies everything into the shared
 * ReportDesigner. Finally the designer's query is executed and the result set is handed to
 * ReportExporterUtil. Because these steps pass data through static fields, the full schedReport
 * overload is synchronized; main sets bAuto, builds the output directory and date range, and calls
 * schedReport once per report id.
 */
package com.rennero.raymedi.commonweb.util;

import com.rennero.raymedi.common.db.CustomView;
import com.rennero.raymedi.common.db.CustomViewManager;
import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.Lang;
import com.rennero.raymedi.common.util.ReportDesigner;
import com.rennero.raymedi.common.util.ReportExporterUtil;
import com.rennero.raymedi.common.util.SetupConfig;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JRResultSetDataSource;

/**
 * This class is used to export report into pdf,csv,html &xls.
 * 
 */
public class SchedRepExporter {

    private static Logger logger = Logger.getLogger("SchedRepExp.class");
    /**
     * Index n holds "0." followed by n zeros (index 2 is "0.00"), rebuilt at the start of each
     * schedReport call; index 0 stays null. buildExportParams uses these as numeric display
     * patterns.
     */
    private static final String[] decimalPatterns = new String[10];

    public static boolean debug = false;
    /**
     * Comma-prefixed list of column names, such as ",A,B", rebuilt by loadReportConfig and handed
     * to the designer as print-view columns.
     */
    public static String print_view_column = "";
    /**
     * Data source name set by loadReportConfig; it is used to open a connection when none is
     * passed in, and it is copied into the designer.
     */
    public static String resource_name = null;
    /**
     * Set by loadReportConfig either to the translated report name or to today's date as yyyyMMdd,
     * depending on the custom title flag.
     */
    public static String reporttitle = "";
    /**
     * Base output name without extension, set after a successful export and reset to empty on the
     * "No Records" and "Failed" paths.
     */
    public static String filename = "";
    /**
     * Set to true only by main; it makes loadReportConfig use "jdbc/mydb" as the resource name and
     * enables deleting an earlier file before export.
     */
    public static boolean bAuto = false;
    /**
     * A single designer shared by every call; exportReport overwrites its settings for each
     * report, which is one reason concurrent calls are serialized.
     */
    public static ReportDesigner reportDesigner = new ReportDesigner("-1");

      /**
     * Method For schedReport.
     * 
     * @param connection
     *            Connection.
     * @param reportId
     *            int.
     * @param exportType
     *            String.
     * @param dateRange
     *            String.
     * @param exportPath
     *            String.
     * @param request
     *            HttpServletRequest.
     * @param response
     *            HttpServletResponse.
     * @return map
     * @throws Exception
     *             if any problem found
     */
    public static HashMap schedReport(Connection connection, int reportId,
            String exportType, String dateRange, String exportPath,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Uses "Y" as the custom title flag, so the title and file name come from the report name
        // rather than from the date.
        return schedReport(connection, reportId, exportType, dateRange, exportPath,
                request, response, "Y");
    }

    /**
     * Returns a map whose "Status" is "Success", "No Records" or "Failed", with "FileName" set to
     * the written name plus extension or to empty. Callers with no request pass null, which skips
     * every request attribute step.
     */
    public static synchronized HashMap schedReport(Connection connection, int reportId,
            String exportType, String dateRange, String exportPath,
            HttpServletRequest request, HttpServletResponse response, String customTitleFlag)
            throws Exception {
        if (debug) {
            logger.log(Level.INFO, "Report Id=" + reportId);
            logger.log(Level.INFO, "Export Type=" + exportType);
            logger.log(Level.INFO, "Export Path=" + exportPath);
        }

        try {
            ResultSet resultSet = null;

            HashMap map = new HashMap();
            String query = "";
            Hashtable hmap = null;

            StringBuffer sb = new StringBuffer("");
            boolean fl1 = false;
            // Trace of the loop: i=1 gives "0.0", i=2 gives "0.00", and i=9 gives "0." followed by
            // nine zeros.
            decimalPatterns[0] = null;
            String buff = "0.";
            for(int i=1; i< 10; i++) {
                buff +="0";
                decimalPatterns[i] = buff;
            }
            // Maps column names to XReportField settings. SQLUtil.getQuery receives it first;
            // initReportFields then adds defaults only for columns that are still missing.
            hmap =new Hashtable();            

            query = "select msp_param_name, msp_param_value from med_schedule_param";
            resultSet = DatabaseUtil.getResultSet(connection, query);
            // Each schedule parameter becomes a request attribute of the same name. Without a
            // request the rows are still read, but they are ignored.
            while (resultSet.next()) {
                 if (request != null) {
                     request.setAttribute(resultSet.getString("msp_param_name"), resultSet.getString("msp_param_value"));
                 }
            }
            resultSet.close();
            resultSet = null;
            query = SQLUtil.getQuery(connection, reportId, dateRange, null, null, hmap, request);
            // Expects the form "'from'#'to'" as built by main, with text on both sides of '#'.
            // Each quoted placeholder, including its quotes, is replaced by the quoted date, so
            // the SQL keeps literal quotes.
            if (dateRange != null && dateRange.trim().length() > 0 && dateRange.indexOf('#') >= 0) {
                String[] dates = dateRange.split("#");
                query = query.replaceAll("'\\$fromdate'", dates[0]);
                query = query.replaceAll("'\\$todate'", dates[1]);
            }
            // Must run before exportReport and getCustomizedFileName, since it sets reporttitle,
            // resource_name and print_view_column.
            loadReportConfig(connection, reportId, request,customTitleFlag);
            // A global flag: it is reset for every call, then read from the HQ property unless
            // running as the web reporter.
            SetupConfig.IS_MULTI_TENANT_ENABLED = false;

            if(!CommonReportUtil.isWebReporter) {
                SetupConfig.IS_MULTI_TENANT_ENABLED = Boolean.valueOf(DatabaseUtil.getHqProperty("IS_MULTI_TENANT_ENABLED"));
            } else{
                // Joins every company name with commas, for example "A,B"; the result goes to the
                // designer as address line one.
                resultSet = DatabaseUtil.getResultSet(connection, "select cname from CompanyMast");
                while (resultSet.next()) {
                    if (fl1) {
                        sb.append(',');
                    }
                    sb.append(resultSet.getString(1));
                    fl1 = true;
                }
                resultSet.close();
            }
            logger.log(Level.INFO,"SetupConfig.IS_MULTI_TENANT_ENABLED" + SetupConfig.IS_MULTI_TENANT_ENABLED);
            CustomView customView = null;
            // Multi-tenant and web reporter runs build the view on the given connection; otherwise
            // the view is resolved through the static resource name.
            if (SetupConfig.IS_MULTI_TENANT_ENABLED || CommonReportUtil.isWebReporter) {
                customView = CustomViewManager.getCustomView(query, connection);
            } else {
                customView = CustomViewManager.getCustomView(query, (String) null, resource_name);
            }
            logger.log(Level.INFO,"Total Records $$$$$"+(customView != null ? customView.getTotalRecords() : 0));

            Vector vtFields = new Vector();
            Hashtable hmpv = new Hashtable();
            // Runs even when customView is null (it returns at once then), so hmap is still stored
            // on the request.
            initReportFields(customView, hmap);
            if (request != null) {
                request.setAttribute("hmap", hmap);
            }

            if (customView != null) {
		// Only a view with at least one record is exported; an empty view gives "No Records" and a
		// null view gives "Failed".
		if(customView.getTotalRecords() > 0 ){
                // hmpv is filled before exportReport reads SUM_COLUMN and EXPORT_GROUP from it.
                buildExportParams(customView, vtFields, hmap, hmpv, connection);
                exportReport(request, "-1", query, null, "", sb.toString(), "", null, hmpv,customTitleFlag);
                //Remove any previously exported file before exporting again
		if(bAuto) {
		    // The path is built as exportPath + name + "." + type with no separator added, so
		    // exportPath must already end with one, as main's directory does.
		    if (exportPath!=null){
			File delfile =new File(exportPath +getCustomizedFileName(reporttitle,customTitleFlag) +"."+exportType);
			delfile.delete();
		    }
		}
                String dsName = resource_name;
                // This is the upper-cased query stored by exportReport, not the local query
                // variable.
                String exportQuery = reportDesigner.getQuery();
                // With "Y" the designer title is set first, so the file name derives from the
                // report title; otherwise the helper receives the flag and the date-based title.
                if ("Y".equalsIgnoreCase(customTitleFlag)) {
                    reportDesigner.setTitle(reporttitle);
                    filename = ReportExporterUtil.getCustomizedFileName(reportDesigner);
                } else {
                    filename = ReportExporterUtil.getCustomizedFileName(reportDesigner, customTitleFlag, reporttitle);
                }
                ResultSet exportResultSet = null;
                Connection exportConnection = null;
                if (exportQuery == null) {
                    throw new ServletException("Invalid report name....");
                }
                try {
                    // A connection opened here from the data source is closed in the finally
                    // block; a connection supplied by the caller is never closed here.
                    if (connection == null) {
                        exportConnection = ConnectionUtil.getConnection(dsName);
                    } else {
                        exportConnection = connection;
                    }
                    //Without group export, strip the ROLLUP clause from the query
                    if (!reportDesigner.getExportGroup() && exportQuery.indexOf("ROLLUP(") >= 0) {
                        exportQuery = exportQuery.replace("ROLLUP(", "");
                        exportQuery = exportQuery.substring(0, exportQuery.lastIndexOf(')'));
                    }
                    String optimizedQuery = ConnectionUtil.queryOptimisation(exportQuery);
                    // The revert session call runs when the exact mixed-case text " UnIoN AlL "
                    // appears or when no "like" appears in any letter case.
                    boolean hasLike = optimizedQuery.matches(".*[lL][iI][kK][eE].*");
                    if (optimizedQuery.indexOf(" UnIoN AlL ") >= 0 || !hasLike) {
                        ConnectionUtil.setRevertSession(exportConnection);
                    }
                    // A scroll-insensitive cursor allows jumping to the last row to count rows and
                    // then rewinding to before the first.
                    Statement statement = exportConnection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                    int rowCount = 0;
                    try {
                        exportResultSet = statement.executeQuery(optimizedQuery);
                        // An empty result leaves rowCount at 0 and the cursor still before the
                        // first row.
                        if (exportResultSet.next()) {
                            exportResultSet.last();
                            rowCount = exportResultSet.getRow();
                            exportResultSet.beforeFirst();
                        }
                    } catch (SQLException e) {
                        logger.log(Level.INFO, "Problem in execute Query=" + optimizedQuery);
                        logger.log(Level.INFO, "Exception", e);
                        throw new ServletException("Problem in export report. Error code: 5001 . Contact Administrator");
                    }
                    // The html, pdf and xls exporters read from this data source; the csv exporter
                    // receives the connection and query instead.
                    JRResultSetDataSource source = new JRResultSetDataSource(exportResultSet);
                    ResultSetMetaData metaData = exportResultSet.getMetaData();
                    try {
                        if (exportType.equalsIgnoreCase("html")) {
                            ReportExporterUtil.getHtmlReport(source, metaData, null, null, rowCount, true, reportDesigner,
                                    exportPath, customTitleFlag, reporttitle);
                        } else if (exportType.equalsIgnoreCase("pdf")) {
                            ReportExporterUtil.getPdfReport(source, metaData, null, null, rowCount, true, reportDesigner,
                                    exportPath, customTitleFlag, reporttitle);
                        } else if (exportType.equalsIgnoreCase("xls") || exportType.equalsIgnoreCase("xlsx")) {
                            ReportExporterUtil.getXlsReport(source, metaData, null, null, rowCount, true, reportDesigner,
                                    exportPath, customTitleFlag, reporttitle);
                        } else if (exportType.equalsIgnoreCase("csv")) {
                            ReportExporterUtil.getCsvReport(exportConnection, metaData, request, null, optimizedQuery, true,
                                    reportDesigner, exportPath, customTitleFlag, reporttitle);
                        }
                    } catch (Exception e) {
                        // Wraps any exporter failure with the report id and message; the outer
                        // catch then logs it again and rethrows it.
                        logger.log(Level.INFO, "Exception", e);
                        throw new ServletException("Problem in generting report...for report id="
                                + reportDesigner.getReportId() + " ( " + e.getMessage() + ")");
                    }
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception", e);
                    throw e;
                } finally {
                    if (exportResultSet != null) {
                        exportResultSet.close();
                    }
                    // Closes only a connection opened from dsName above, and only if it is still
                    // open.
                    if (connection == null && exportConnection != null && !exportConnection.isClosed()) {
                        exportConnection.close();
                    }
                }

                map.put("Status", "Success");
                // For example, a file name of "Sales" and type "pdf" gives "Sales.pdf".
                map.put("FileName", filename +"."+exportType);
		}else{
		//If file exist then delete as it have empty content
		if(bAuto) {
		    // An earlier file with the same name is removed, so an empty run leaves no stale
		    // output behind.
		    if (exportPath!=null){
			File delfile =new File(exportPath +getCustomizedFileName(reporttitle,customTitleFlag) +"."+exportType);
			delfile.delete();
		    }
		}
		map.put("Status", "No Records");
		filename = "";
                map.put("FileName", filename);
		}

            } else {
		//If file exist then delete as it have empty content
		if(bAuto) {
		    // Deleting a file that does not exist has no effect, so this is harmless when nothing
		    // was written before.
		    if (exportPath!=null){
			File delfile =new File(exportPath +getCustomizedFileName(reporttitle,customTitleFlag) +"."+exportType);
			delfile.delete();
		    }
		}
                map.put("Status", "Failed");
		filename = "";
                map.put("FileName", filename);
            }
            return map;
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception", e);
            throw e;
        }
    }

    /**
     * Gives each view column a default visible field titled by its own name. Existing entries are
     * kept, so settings already placed in hmap take priority.
     */
    private static void initReportFields(CustomView customView, Hashtable hmap) {
        if (customView == null) {
            return;
        }

        String columnNames[] = customView.getColumnNames();
        // The returned types are discarded here; buildExportParams reads them again.
        customView.getColumnTypes();

        XReportField field = null;

        for (int i = 0; i < columnNames.length; i++) {
            field = new XReportField();
            field.columnName = columnNames[i];
            field.columnLabelName = columnNames[i];
            field.title = columnNames[i];
            field.link = null;
            field.editLink = null;
            field.decorator = null;
            field.hide = false;

            if (hmap.get(columnNames[i]) == null) {
                hmap.put(columnNames[i], field);
            }
        }
    }

    /**
     * Turns each view column into entries in hmpv: NAME set to "CUSTOM", NAME_TITLE, NAME_WIDTH,
     * NAME_PATTERN and NAME_ALIGN. It also adds comma lists for SKIP_FIELD, SUM_COLUMN and
     * GROUP_COLUMN, plus EXPORT_GROUP. Visible fields are appended to vtFields.
     */
    private static void buildExportParams(CustomView customView,
            Vector vtFields, Hashtable hmap, Hashtable hmpv, Connection connection) {
        String columnNames[] = customView.getColumnNames();
        int[] columnTypes = customView.getColumnTypes();
        XReportField field = null;
        String skipCols = "";
        String sumColume = "";
        String groupColumn = "";
        String alignType[] = {"RIGHT", "LEFT"};

        for (int i = 0; i < columnNames.length; i++) {
            field = (XReportField) hmap.get(columnNames[i]);
            // Columns with no field settings are skipped. Hidden columns are skipped too, using
            // hide outside the web reporter and printhide inside it; a hidden group column is
            // still listed in GROUP_COLUMN.
            if (field == null) {
                skipCols += "," + columnNames[i];
            } else if ((field.hide && !CommonReportUtil.isWebReporter) || (field.printhide && CommonReportUtil.isWebReporter)) {
                if (field.is_group) {
                    groupColumn += "," + columnNames[i];
                }
                skipCols += "," + columnNames[i];
            } else {
                // A skipSort of "1" adds the column to the skip list but still exports it as a
                // visible field.
                if ("1".equalsIgnoreCase(field.skipSort)) {
                    skipCols += "," + columnNames[i];
                }

                if (field.is_sum) {
                    sumColume += "," + columnNames[i];
                }

                vtFields.addElement(field);
                int columnWidth = 100;

                // The configured width is multiplied by ten, so "12" gives 120; a blank or "0"
                // width keeps 100, and a non-numeric width throws NumberFormatException.
                if (field.columnWidth != null && field.columnWidth != "" && field.columnWidth.trim().length() != 0 && !"0".equalsIgnoreCase(field.columnWidth)) {
                    columnWidth = Integer.parseInt(field.columnWidth) * 10;
                }
                // These keys use the upper-cased label, while the _PATTERN keys below (apart from
                // ZeroNumberFormatter) and the _ALIGN key use the label as stored.
                hmpv.put(field.columnLabelName.toUpperCase(), "CUSTOM");
                hmpv.put(field.columnLabelName.toUpperCase() + "_TITLE", field.title);
                hmpv.put((field.columnLabelName.toUpperCase() + "_WIDTH"), Integer.toString(columnWidth));

                field.database_types_value = columnTypes[i];
                int align = 0;

                // Only these six SQL types count as numeric and are aligned RIGHT; any other type,
                // such as BIGINT, takes the LEFT branch.
                if (columnTypes[i] == Types.INTEGER || columnTypes[i] == Types.DECIMAL || columnTypes[i] == Types.DOUBLE || columnTypes[i] == Types.REAL || columnTypes[i] == Types.NUMERIC || columnTypes[i] == Types.FLOAT) {
                    align = 0;
                    // A recognized decorator fixes the decimal count (2, 3 or 4 places, or "0");
                    // an unrecognized decorator sets no pattern at all.
                    if (field.decorator != null) {
                        if ("ZeroNumberFormatter".equalsIgnoreCase(field.decorator)) {
                            hmpv.put(field.columnLabelName.toUpperCase() + "_PATTERN", "0");
                        } else if("SimpleCurrencyDecorator".equalsIgnoreCase(field.decorator)) {
			    hmpv.put(field.columnLabelName+"_PATTERN", decimalPatterns[2]);
			} else if("ThreePrecisionCurrencyDecorator".equalsIgnoreCase(field.decorator)) {
			    hmpv.put(field.columnLabelName+"_PATTERN", decimalPatterns[3]);
			} else if("FourPrecisionCurrencyDecorator".equalsIgnoreCase(field.decorator)) {
			    hmpv.put(field.columnLabelName+"_PATTERN", decimalPatterns[4]);
			}
                    } else if (field.mrf_numeric_field > 0 && field.mrf_numeric_field < 10 ) {
                        hmpv.put(field.columnLabelName+"_PATTERN", decimalPatterns[field.mrf_numeric_field]);
                    } else {
                        hmpv.put(field.columnLabelName+"_PATTERN", "0");
                    }
                } else {
                    align = 1;
                    // A column marked "N" whose SQL type is not numeric is switched to "T" for
                    // this export.
                    if("N".equals(field.type)){
                        //Not a number, but defined as type="N"
                        logger.log(Level.INFO, "WARNING: Changing the type from 'N' to 'T' for " +
                            "column " + columnNames[i] + " datatype=" + columnTypes[i]);
                        field.type = "T";
                    }
                }
                hmpv.put((field.columnLabelName + "_ALIGN"), alignType[align]);
            }
        }

        if (skipCols.length() > 0) {
            // Drops the leading comma added by the loop, so ",A,B" becomes "A,B"; an empty list
            // stays empty.
            skipCols = skipCols.substring(1);
        }

        hmpv.put("SKIP_FIELD", skipCols);

        if (sumColume.length() > 0) {
            sumColume = sumColume.substring(1);
        }
        if (groupColumn.length() > 0) {
            groupColumn = groupColumn.substring(1);
        }
        hmpv.put("SUM_COLUMN", sumColume);
        hmpv.put("GROUP_COLUMN", groupColumn);

        try {
            // A failure here, including a null value that Hashtable rejects, is only logged;
            // EXPORT_GROUP is then absent, which exportReport treats as not "TRUE".
            hmpv.put("EXPORT_GROUP", DatabaseUtil.getProjectProperty(connection, "COMMON_REPORT_EXPORT_GROUP"));
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception", e);
        }

    }

    /**
     * Sets print_view_column from the report's selected fields, then resource_name and reporttitle
     * from its base record; customTitle chooses between the translated name and today's date.
     */
    private static void loadReportConfig(Connection connection, int reportId,
            HttpServletRequest request,String customTitle) throws Exception {
        ResultSet resultSet = null;
        try {
            String sql = "";
            // Outside the web reporter, hidden fields (mrf_hide = 1) are excluded; the web
            // reporter drops this filter.
            String hide_filter = " mrf_hide <> 1  and ";
            if (request != null) {
		String value = null;
		// The web reporter takes dsname from the session, while others take it from the request
		// parameter; either value is stored back on the request.
		if (CommonReportUtil.isWebReporter) {
		    value = (String) request.getSession().getAttribute("dsname");
		    logger.log(Level.INFO, "Data Resource Name : " + value);
		}
		else {
            	    value = request.getParameter("dsname");
		}
                request.setAttribute("dsname", CommonReportUtil.getNullCheckedValue(value));
            }

            if (CommonReportUtil.isWebReporter) {
                hide_filter = "";
            }

            // Selects the displayed columns in their configured position order; reportId is an
            // int, so concatenating it adds only digits.
            sql = "Select mrf_column,mrf_title from med_report_field where 1=1 and MRF_REPORT_ID = " + reportId
                    + " and MRF_SELECTED_FIELD = 1  and MRF_COLUMN_REMOVED <> 1 and MRF_FILTER <> 1 and MRF_HEADER_ID = 0 and " + hide_filter + " ifnull(mrf_print_hide,0) = 0"
                    + " order by mrf_position";

            resultSet = DatabaseUtil.getResultSet(connection, sql);

            // Both fields are cleared first, so a report with no field or base rows leaves them
            // empty. resource_name is not cleared, however, and keeps its previous value when no
            // base row exists.
            print_view_column = "";
            reporttitle = "";//Report title
            while (resultSet.next()) {
                String strMrfTitle = resultSet.getString("mrf_title");
                String strTitle = CommonReportUtil.getCustomizedTitleName(strMrfTitle);
                String strColumn = resultSet.getString("mrf_column");
                String dummyColumnName;
                // Each entry is the title for the web reporter, otherwise a name derived from
                // column and title, falling back to the raw column when that is null.
                if (CommonReportUtil.isWebReporter) {
                    dummyColumnName = strTitle;
                } else {
                    dummyColumnName = CommonReportUtil.getDummyColumnName(strColumn, strTitle);
                }
                if (dummyColumnName != null) {
                    print_view_column += "," + dummyColumnName;
                } else {
                    print_view_column += "," + resultSet.getString("mrf_column");
                }
            }
            resultSet.close();
            resultSet = null;

            sql = "select MRB_NAME, MRB_BASE, MRB_DATE_FILTER, MRB_FILTER_LIST, MRB_PARAM_LIST, MRB_PARAM_CHECK_LIST, MRB_RESOURCE_NAME,MRB_TIME_FILTER " + "from MED_REPORT_BASE where MRB_ID = "  + reportId;

            resultSet = DatabaseUtil.getResultSet(connection, sql);

            if (resultSet.next()) {
		// Automated runs always use "jdbc/mydb"; the web reporter leaves the name null; otherwise
		// the report's own resource name is used.
		if (bAuto) {
		    resource_name = "jdbc/mydb";
		} else {

            	    resource_name = null;

		    if (CommonReportUtil.isWebReporter) {
			logger.log(Level.INFO, "WebReporter Found, DsName assigned to Resource Name (resource_name = dsname = " + resource_name + ")");
		    } else {
			resource_name = resultSet.getString("MRB_RESOURCE_NAME");
		    }
		}
		resource_name = CommonReportUtil.getNullCheckedValue(resource_name);
		String strTitle = resultSet.getString("MRB_NAME");
		if ("Y".equalsIgnoreCase(customTitle)) {
		    reporttitle = Lang.get(strTitle);
		}
		else {

		    // The date uses the English locale, so two non-custom exports of the same type on one
		    // day produce the same file name.
		    SimpleDateFormat sFile = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
		    Date now = new Date();
		    reporttitle = sFile.format(now);
		}
            }

            resultSet.close();
            resultSet = null;
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception", e);
            throw e;
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
        }

    }

    /**
     * Copies the query, header lines, summary values and report properties into the shared
     * designer; reportId is not used. Group and sum settings depend on EXPORT_GROUP and SUM_COLUMN
     * in hmap_report_props.
     */
    public static void exportReport(HttpServletRequest request, String reportId,
            String query, String sub_title, String outletname, String address1,
            String address2, Hashtable hmPrintSummaryValue,
            Hashtable hmap_report_props,String customTitle) {
        // schedReport later reads this upper-cased copy back, which is why its ROLLUP check can
        // match upper case only.
        reportDesigner.setQuery(query.toUpperCase());
        reportDesigner.setOutletName(outletname);
        reportDesigner.setAddressOne(address1);
        reportDesigner.setAddressTwo(address2);
        reportDesigner.setPrintSummaryValues(hmPrintSummaryValue);
        reportDesigner.setTitlePosition("LEFT");

        // Grouping flags are changed only for rollup queries; for other queries the designer keeps
        // whatever group settings it already had.
        if (query.toLowerCase().indexOf("rollup") >= 0) {
            String exportGroup = (String) hmap_report_props.get("EXPORT_GROUP");
            if ("TRUE".equalsIgnoreCase(exportGroup)) {
                reportDesigner.setGroupEnabled(true);
                reportDesigner.setTotalBRF(true);
                reportDesigner.setDisplayOpeningBalance(true);
                reportDesigner.setExportGroup(true);
            } else {
                reportDesigner.setGroupEnabled(false);
                reportDesigner.setTotalBRF(false);
                reportDesigner.setDisplayOpeningBalance(false);
                reportDesigner.setExportGroup(false);
            }
        }

        String ds_name = CommonReportUtil.getNullCheckedValue(resource_name);
        reportDesigner.setDsName(ds_name);

        String strSum = (String) hmap_report_props.get("SUM_COLUMN");
        // Sum totals are printed only when sum columns exist and grouping is off, since the rollup
        // output supplies totals when grouped.
        if (strSum != null && strSum.trim().length() != 0 && !reportDesigner.getGroupEnabled()) {
            reportDesigner.setPrintSum(true);
        }

        // An explicit subtitle wins over the report title; with a null subtitle and a flag other
        // than "Y", the subtitle is left unchanged.
        if (sub_title != null) {
            reportDesigner.setSubTitle(sub_title);
        }else if("Y".equalsIgnoreCase(customTitle)){
           reportDesigner.setSubTitle(reporttitle); 
        }

        if (hmap_report_props != null) {
            reportDesigner.setJasper_prop(hmap_report_props);
        }
        String pvColumn = print_view_column;
        reportDesigner.setPrintViewColumns(pvColumn);
    }

    /**
     * With "Y" the name is trimmed, spaces become underscores and other characters outside
     * letters, digits and underscore are removed, so "Daily Sales (Net)" becomes
     * "Daily_Sales_Net". Any other flag returns reporttitle and ignores the argument.
     */
    public static String getCustomizedFileName(String strFileName,String customTitle) {
	if ("Y".equalsIgnoreCase(customTitle)) {
		if (strFileName != null) {
		    strFileName = strFileName.trim();
		    strFileName = strFileName.replaceAll(" ",
			    "_");
		    strFileName = strFileName.replaceAll("[^_a-zA-Z0-9]", "");
		} else {
		    strFileName = "Report";
		}

		// Names longer than 30 characters are cut to 25; names of 26 to 30 characters are kept
		// whole.
		int nLength = 30;
		if (strFileName.length() > nLength) {
		    strFileName = strFileName.substring(0, 25);
		}
	}
	else {
	    strFileName = reporttitle;
	}
        return strFileName;
    }

    /**
     * Arguments are comma-separated report ids, export type, range mode (M, D or Z), weekday
     * subfolder Y/N, custom title flag Y/N, and domain name.
     */
    public static void main(String args[]) {
        String str = System.getProperty("line.separator");
        String usageStr = "Example: reportid xls M Y/N Y/N domain name" + str +
                          "reportid csv D Y/N Y/N domain name" + str +
                          "reportid pdf Z Y/N Y/N domain name";

        String domain_name = "localhost";
        if (args.length == 0) {
            logger.log(Level.INFO, "Number of arguments is 0 ");
            logger.log(Level.INFO, usageStr);
            System.exit(1);
            return;
        }

        // Fewer than six arguments prints usage and exits with status 1.
        if (args.length < 6 ) {
            logger.log(Level.INFO, usageStr);
            System.exit(1);
            return;
        }
        // Marks the process as standalone before any connection is obtained.
        SetupConfig.connection_standalone = true;

        Connection connection = null;
        SimpleDateFormat sFile = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String datefilter = "";
        StringBuffer filebuffer = new StringBuffer(500);
        String fromDate = "";

        try {
            // Turns on automated behaviour in schedReport and loadReportConfig for every report in
            // this run.
            bAuto = true;
            if (args[2] == null) {
                args[2] = "Z";
            }

            if (args[3] == null) {
                args[3] = "Y";
            }

            if (args[4] == null) {
                args[4] = "Y";
            }

            if (args[5] != null) {
                domain_name = args[5];
            }
            // The output directory is catalina.home/../RayMedi_WebPOS/Email_Files/, then the
            // domain (unless localhost), then the weekday name when args[3] is "Y".
            filebuffer.append(System.getProperty("catalina.home") + File.separator + ".." + File.separator + "RayMedi_WebPOS" + File.separator);

            logger.log(Level.INFO, "domain_name" + domain_name);

            filebuffer.append("Email_Files").append(File.separator);

            if (!domain_name.equalsIgnoreCase("localhost")) {
                filebuffer.append(domain_name).append(File.separator);
            }

            java.util.Date currdate = new java.util.Date();

            java.util.Calendar calToDt = java.util.Calendar.getInstance();
            calToDt.setTime(currdate);

            if (args[3].equalsIgnoreCase("Y")) {
                String strdt = "";
                // Calendar numbers weekdays from 1 for Sunday to 7 for Saturday, matching this
                // chain.
                int wday = calToDt.get(calToDt.DAY_OF_WEEK);
                if ( wday == 1 ) {
                  strdt = "Sunday";
                } else if ( wday == 2 ) {
                  strdt = "Monday";
                } else if ( wday == 3) {
                  strdt = "Tuesday";
                } else if ( wday == 4) {
                  strdt = "Wednesday";
                } else if ( wday == 5) {
                  strdt = "Thursday";
                } else if  ( wday == 6) {
                  strdt = "Friday";
                } else if  ( wday == 7) {
                  strdt = "Saturday";
                }
                filebuffer.append(strdt).append(File.separator);
            }

            //Create the export directory
            File fdir = new File(filebuffer.toString());
            // Creates any missing parent directories; an existing directory is left as it is.
            fdir.mkdirs();
            // Mode "M" moves back to the first of the month, so day 17 adds -16 to reach day 1;
            // mode "D" starts today.
            if (args[2].equalsIgnoreCase("M")) {
                int day = calToDt.get(calToDt.DATE);
                calToDt.add(calToDt.DATE, -day + 1);
                fromDate = sFile.format(calToDt.getTime());
            } else if (args[2].equalsIgnoreCase("D")) {
                fromDate = sFile.format(calToDt.getTime());
            }

            calToDt.setTime(currdate);
            // The end date is tomorrow, so a daily range runs from today to the following day.
            calToDt.add(calToDt.DATE, 1);
            String toDate = sFile.format(calToDt.getTime());

            // Mode "Z" leaves datefilter empty, so schedReport skips the date substitution.
            if (!args[2].equalsIgnoreCase("Z")) {
                datefilter = '\'' + fromDate + "'#'" + toDate + '\'';
            }

            //Connection based on domain name
            if (!domain_name.equalsIgnoreCase("localhost")) {
                // A non-localhost domain gets its own tenant connection; localhost uses the
                // default connection.
                connection = ConnectionUtil.getMultiTenantConnection(domain_name);
            } else {
                connection = ConnectionUtil.getConnection();
            }

            String strTemp[] = args[0].split(",");

            // Each id is parsed and exported in turn into the same directory; a parse error or
            // export exception stops the remaining ids, because the catch is outside the loop.
            for (int i = 0; i < strTemp.length; i++) {
                SchedRepExporter.schedReport(connection, Integer.parseInt(strTemp[i]),
                        args[1], datefilter, filebuffer.toString(),null, null,args[4]);
            }

        } catch (Exception e) {
            logger.log(Level.INFO, "Exception", e);

        } finally {
            // The shared connection is closed once after all reports; schedReport never closes a
            // connection passed to it.
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception", e);
                }
            }
        }
    }

}
