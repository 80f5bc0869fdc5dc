/*
 * Handles the user-comments screen for reports as a single Struts action, with three special
 * submit modes before a common listing step. "Update" edits a note's header and its first detail
 * row, "Add Note" inserts a detail row, and "fetchComment" writes one note's detail rows as XML
 * and returns without forwarding. Every other request, and the two edit modes after their write,
 * builds a listing SQL string. Its filters come from the login, the optional link type, date
 * window and category, the report id and the outlet; the string goes to CustomViewManager and the
 * result is exposed as request attributes. One connection is opened per request and closed on
 * every path.
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonCoreAction;
import com.rennero.raymedi.common.db.CustomView;
import com.rennero.raymedi.common.db.CustomViewManager;
import com.rennero.raymedi.common.util.AjaxUtil;
import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.raymedi.common.util.WebUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CommonUserCommentsAction extends CommonCoreAction {
    /**
     * Shared by every failure path; all messages, exceptions included, are logged at INFO level.
     */
    private Logger logger5 = Logger.getLogger("CommonUserCommentsAction.class");

    /**
     * Returns null only in fetchComment mode, where the response body is already written;
     * otherwise forwards to "default". Any failure surfaces as a ServletException.
     */
    @Override
    public ActionForward executeCoreAction(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response) throws ServletException {
        // The login is concatenated into several SQL filters and compared case-insensitively with
        // the session's admin login; if that session attribute is absent, equalsIgnoreCase(null)
        // is false and the user is treated as non-admin.
        String userName = WebUtil.getLoginId(request);
        Connection con = null;
        try {
            String dsName = request.getParameter("dsname");
            // The value "jdbc/auddb", in any case, is treated like no data source, so
            // is_cs_reports and dsname are set only for other non-empty names; dsName is also
            // passed to AjaxUtil in fetchComment mode.
            if ("jdbc/auddb".equalsIgnoreCase(dsName)) {
                dsName = null;
            }
            dsName = CommonReportUtil.getNullCheckedValue(dsName);
            if (dsName != null) {
                request.setAttribute("is_cs_reports", "1");
                request.setAttribute("dsname", dsName);
            }
            request.setAttribute("productId", request.getParameter("productId"));

            // Opened before any SQL is built because the outlet lookup and all three submit modes
            // use it; the finally block closes it even on the early returns of fetchComment.
            con = ConnectionUtil.getConnection();
            
            String linkType = request.getParameter("linkType");
            StringBuilder sqlAppendSummaryDesc = new StringBuilder(250);
            sqlAppendSummaryDesc.setLength(0);
            StringBuilder sqlAppendJoinDetl = new StringBuilder(250);
            sqlAppendJoinDetl.setLength(0);
            // The listing always inner-joins the detail table, so a note with no detail row never
            // appears, and the SELECT DISTINCT in the listing queries folds multiple detail rows
            // of one note into one row.
            sqlAppendJoinDetl.append(" INNER JOIN MED_REPORT_USERNOTE_DTL mrd ON mrd.MRU_USERNOTE_HDR_ID = mru.MRU_USERNOTE_ID ");
            // With a link type, the date window is half-open, from <= date < to, compared against
            // string literals. "Added" filters on the note date and "Assigned" on the detail date;
            // any other non-empty value applies only the visibility rule, with no dates or
            // category.
            if (CommonReportUtil.getNullCheckedValue(linkType) != null) {
                String strFromDate = request.getParameter("fromdate");
                String strToDate = request.getParameter("todate");
                request.setAttribute("linkType", linkType);
                request.setAttribute("fromdate", strFromDate);
                request.setAttribute("todate", strToDate);
                
                String catFilter = "";
                String catId = request.getParameter("catId");
                String catValue = request.getParameter("catValue");
                request.setAttribute("catId", catId);
                request.setAttribute("catValue", catValue);
                
                // The category filter is applied only when catValue is non-empty and catId is one
                // of the three known keys; e.g. catId=cmtGrade, catValue=High yields "AND
                // mrd.MRU_USERNOTE_STATUS = 'High'". An unknown key leaves it empty.
                if (CommonReportUtil.getNullCheckedValue(catValue) != null) {
                    if ("cmtType".equalsIgnoreCase(catId)) {
                        catFilter = new StringBuilder("AND mrd.MRU_USERNOTE_PRIORITY = '").append(ConnectionUtil.getEscapeString(catValue)).append("'").toString();
                    } else if ("cmtGrade".equalsIgnoreCase(catId)) {
                        catFilter = new StringBuilder("AND mrd.MRU_USERNOTE_STATUS = '").append(ConnectionUtil.getEscapeString(catValue)).append("'").toString();
                    } else if ("cmtStatus".equalsIgnoreCase(catId)) {
                        catFilter = new StringBuilder("AND mrd.MRU_ASSIGNED_STATUS = '").append(ConnectionUtil.getEscapeString(catValue)).append("'").toString();
                    }
                }
                if ("Added".equalsIgnoreCase(linkType)) {
                    sqlAppendSummaryDesc.append(" AND  '").append(ConnectionUtil.getEscapeString(strFromDate)).append("'<=mru.MRU_USERNOTE_DATE AND '")
                                        .append(ConnectionUtil.getEscapeString(strToDate)).append("'> mru.MRU_USERNOTE_DATE ");
                    // Notes the user wrote that have no assignee, where an empty string and NULL
                    // both count as unassigned.
                    sqlAppendSummaryDesc.append(" AND mru.MRU_LOGIN_ID = '").append(userName).append("' AND (mrd.MRU_ASSIGNED_TO = '' " 
                                                + "OR mrd.MRU_ASSIGNED_TO is null) ");
                    sqlAppendSummaryDesc.append(" ").append(catFilter).append(" ");
                } else if ("Assigned".equalsIgnoreCase(linkType)) {
                    sqlAppendSummaryDesc.append(" AND  '").append(ConnectionUtil.getEscapeString(strFromDate)).append("'<=mrd.MRU_USERNOTE_DTL_DATE AND '")
                                        .append(ConnectionUtil.getEscapeString(strToDate)).append("'> mrd.MRU_USERNOTE_DTL_DATE ");
                    sqlAppendSummaryDesc.append(" AND mrd.MRU_ASSIGNED_TO = '").append(userName).append("' ");
                    sqlAppendSummaryDesc.append(" ").append(catFilter).append(" ");
                } else if (!userName.equalsIgnoreCase((String) request.getSession().getAttribute("ADMIN_USER_LOGIN_ID"))) {
                    sqlAppendSummaryDesc.append(" AND (mru.MRU_LOGIN_ID = '").append(userName).append("' ");
                    sqlAppendSummaryDesc.append(" OR mrd.MRU_ASSIGNED_TO = '").append(userName).append("' OR MRU_VIEW_STATUS = 'public') ");
                }
            } else {
                /*
                * Non-admin users only see comments they added, comments assigned to them
                * and public comments. The admin user sees all comments.
                */
                if (!userName.equalsIgnoreCase((String) request.getSession().getAttribute("ADMIN_USER_LOGIN_ID"))) {
                    sqlAppendSummaryDesc.append(" AND (mru.MRU_LOGIN_ID = '").append(userName).append("' ");
                    sqlAppendSummaryDesc.append(" OR mrd.MRU_ASSIGNED_TO = '").append(userName).append("' OR MRU_VIEW_STATUS = 'public') ");
                }
            }

            String submitButton = request.getParameter("submitButton");
            String commentId = request.getParameter("comment_id");
            String commentOutletId = request.getParameter("comment_outlet_id");

            StringBuilder sqlAppend = new StringBuilder(50);
            sqlAppend.setLength(0);
            String actionName = CommonReportUtil.getNullCheckedValue(request.getParameter("actionName"));
            request.setAttribute("actionName", actionName);
            if (actionName != null && actionName.trim().length() > 0 && actionName.indexOf("@@@") >= 0) {
                actionName.replaceAll("@@@", "&");

            }
            // Only reportid feeds sqlAppend, which starts empty here, so for reportid 42 it
            // becomes "(  mrb.MRB_ID = '42'  ) " and reportSpecific is set; without it the listing
            // has no report restriction.
            String reportid = CommonReportUtil.getNullCheckedValue(request.getParameter("reportid"));
            if (reportid != null && reportid.trim().length() > 0) {
                if (sqlAppend.length() > 0) {
                    sqlAppend.append("  or ");
                } else {
                    sqlAppend.append("( ");
                }
                sqlAppend.append(new StringBuilder(" mrb.MRB_ID = '").append(ConnectionUtil.getEscapeString(reportid)).append("' ").toString());
            }
            request.setAttribute("reportid", reportid);
            if (sqlAppend.length() > 0) {
                sqlAppend.append(" ) ");
                request.setAttribute("reportSpecific", "reportSpecific");
            }

            request.setAttribute("comment_id", commentId);
            request.setAttribute("comment_outlet_id", commentOutletId);

            String fieldName = "";
            String fieldValue = "";

            String outletQuery = " ";

            // num() must parse the outlet id as a long, e.g. " 7 " gives " and RETAIL_OUTLET_ID =
            // 7"; a non-numeric value throws and ends the request as a ServletException. fieldName
            // and fieldValue add the same outlet column to the Add Note insert.
            if (commentOutletId != null && commentOutletId.trim().length() > 0) {
                outletQuery = new StringBuilder(" and RETAIL_OUTLET_ID = ").append(num(commentOutletId)).toString();
                fieldName = ", RETAIL_OUTLET_ID";
                fieldValue = new StringBuilder(", ").append(num(commentOutletId)).toString();
            }
            
            String openType = null;
            openType = request.getParameter("openType");
            String title = null;

            if (CommonReportUtil.getNullCheckedValue(openType) != null) {
               request.setAttribute("openType", openType);                
            }

            title = CommonReportUtil.getNullCheckedValue(request.getParameter("title"));
            // A literal "null" parameter is treated the same as a missing title.
            if (title == null || "null".equalsIgnoreCase(title)) {
                title = "";
            }
            request.setAttribute("title", title);

            String outletCond = "";
            // Falls back to outlet "1" when no outlet is found; the value is inserted into SQL
            // unquoted.
            String OUTLET_ID = CommonReportUtil.getLowVersionOutlet(request, con);
            if (OUTLET_ID == null) {
                OUTLET_ID = "1";
            }

            // Web-reporter mode skips the outlet restriction; outletCond is only used by the
            // fetchComment query.
            if (!CommonReportUtil.isWebReporter) {
                outletCond = new StringBuilder(" AND mru.RETAIL_OUTLET_ID = ").append(OUTLET_ID).toString();
            }

            if ("Update".equalsIgnoreCase(submitButton)) {
                String commentSummary = request.getParameter("comment_summary");
                String commentDescription = request.getParameter("comment_description");

                // Looks up the note's owner so only that owner or the session's admin login may
                // edit it.
                String noteOwner = DatabaseUtil.getString(con, new StringBuilder(
                        "select MRU_LOGIN_ID from MED_REPORT_USERNOTE where MRU_USERNOTE_ID = ").append(num(commentId)).toString());
                boolean ownsNote = userName.equalsIgnoreCase(noteOwner)
                        || userName.equalsIgnoreCase((String) request.getSession().getAttribute("ADMIN_USER_LOGIN_ID"));

                // Both summary and description must be non-blank; otherwise nothing is written and
                // the request falls through to the listing. The update also sets MRU_LOGIN_ID to
                // the current user, so an admin edit records the admin as owner.
                if (ownsNote && commentSummary != null && commentSummary.trim().length() > 0 && commentDescription != null
                        && commentDescription.trim().length() > 0) {
                    StringBuilder query = new StringBuilder("update MED_REPORT_USERNOTE set MRU_USERNOTE_SUB = '")
                        .append(ConnectionUtil.getEscapeString(commentSummary)).append("', MRU_USERNOTE_DESC = '").append(ConnectionUtil.getEscapeString(commentDescription))
                        .append("', MRU_LOGIN_ID = '").append(userName).append("', MRU_USERNOTE_DATE = now() ")
                        .append("where 1 = 1").append(outletQuery).append(" and MRU_USERNOTE_ID='")
                        .append(ConnectionUtil.getEscapeString(commentId)).append("' ");
                    DatabaseUtil.executeQuery(con, query.toString());

                    // The lowest detail id marks the note's first detail row, which receives the
                    // same description as the header; later detail rows stay unchanged.
                    String MRU_USERNOTE_DTL_ID = DatabaseUtil.getString(con,
                            new StringBuilder(
                                    "select min(MRU_USERNOTE_DTL_ID) from MED_REPORT_USERNOTE_DTL where MRU_USERNOTE_HDR_ID = ")
                                .append(num(commentId)).toString());
                    DatabaseUtil.executeQuery(con,
                        new StringBuilder("update MED_REPORT_USERNOTE_DTL set MRU_USERNOTE_DTL_DESC = '")
                                .append(ConnectionUtil.getEscapeString(commentDescription)).append("' ").append("where 1 = 1").append(outletQuery)
                                .append(" and MRU_USERNOTE_HDR_ID = ").append(num(commentId))
                                .append(" and MRU_USERNOTE_DTL_ID = ").append(MRU_USERNOTE_DTL_ID).toString());
                }
            } else if ("Add Note".equalsIgnoreCase(submitButton)) {
                String commentNote = request.getParameter("comment_note");
                // A blank or missing note is ignored silently and the listing is shown as usual.
                if (commentNote != null && commentNote.trim().length() > 0) {
                    DatabaseUtil
                        .executeQuery(
                            con,
                            new StringBuilder(
                                "insert into MED_REPORT_USERNOTE_DTL (MRU_USERNOTE_HDR_ID,  MRU_USERNOTE_DTL_DESC, MRU_USERNOTE_DTL_LOGINID,  MRU_USERNOTE_DTL_DATE")
                                .append(fieldName).append(") values (").append(num(commentId)).append(" ,'").append(ConnectionUtil.getEscapeString(commentNote))
                                .append("','").append(userName).append("',  now()")
                                .append(fieldValue).append(")").toString());
                }
            } else if ("fetchComment".equalsIgnoreCase(submitButton)) {
                // The note id comes from parameter "i", not comment_id; the date format function
                // is picked from ConnectionUtil.databaseType, with to_char as the default for
                // types other than 0 and 2.
                String id = request.getParameter("i"); // to get comment Id
                String dateSql = " to_char(MRU_USERNOTE_DTL_DATE, 'dd/mm/yyyy') \"date\" , ";
                if (ConnectionUtil.databaseType == 0) {
                    dateSql = " date_format(MRU_USERNOTE_DTL_DATE, '%d/%m/%Y') \"date\" , ";
                } else if (ConnectionUtil.databaseType == 2) {
                    dateSql = " convert(varchar(20), MRU_USERNOTE_DTL_DATE, 100) \"date\" , ";
                }
                StringBuilder sql = new StringBuilder(250);
                sql.append(" SELECT MRU_USERNOTE_HDR_ID id , ");
                sql.append(dateSql);
                sql.append(" MRU_USERNOTE_DTL_LOGINID \"user\", ");
                // Detail rows without their own text fall back to the header description through
                // the left join.
                sql.append(" case when MRU_USERNOTE_DTL_DESC is null then mru.MRU_USERNOTE_DESC else MRU_USERNOTE_DTL_DESC end \"comment\", ");
                sql.append(" mrd.MRU_USERNOTE_SNAPSHOT snapshot ");
                sql.append(" from  med_report_usernote_dtl mrd ");
                sql.append(" left join med_report_usernote mru on mru.MRU_USERNOTE_ID = mrd.MRU_USERNOTE_HDR_ID");
                sql.append(new StringBuilder(" WHERE MRU_USERNOTE_HDR_ID='").append(ConnectionUtil.getEscapeString(id)).append("' ").toString());
                sql.append(outletCond);
                StringBuilder sb = AjaxUtil.getXml(sql.toString(), "comments", dsName);
                logger5.log(Level.INFO, new StringBuilder("sb=").append(sb).toString());
                // The XML is written directly and null is returned so no forward happens; an
                // IOException is only logged and still returns null.
                response.setContentType("text/xml");
                try {
                    PrintWriter out = response.getWriter();
                    out.println(sb.toString());
                    out.flush();
                    return null;
                } catch (IOException ex) {
                    logger5.log(Level.INFO, "Exception", ex);
                    return null;
                }
            }

            // The listing date expression is chosen by databaseType in the same way, defaulting to
            // to_char.
            String dateSql = "to_char(mru.MRU_USERNOTE_DATE, 'Day DD/Mon/YYYY') MRU_USERNOTE_DATE";
            if (ConnectionUtil.databaseType == 0) {
                dateSql = "date_format(mru.MRU_USERNOTE_DATE, '%W %d/%b/%Y') MRU_USERNOTE_DATE";
            } else if (ConnectionUtil.databaseType == 2) {
                dateSql = "convert(varchar(10), mru.MRU_USERNOTE_DATE, 103) MRU_USERNOTE_DATE";
            }

            String query = "";
            // For databaseType 2 the popup query has neither outlet filter nor ordering, and the
            // listing has no outlet restriction or menu join. Each SQL fragment begins or ends
            // with a space so plain concatenation stays valid.
            if (ConnectionUtil.databaseType == 2) {
                if ("popup".equals(openType)) {
                    query = new StringBuilder(
                    " SELECT MRU_USERNOTE_HDR_ID NOTE_ID, MRU_USERNOTE_DTL_DATE NOTE_DATE, MRU_USERNOTE_DTL_LOGINID LOGIN_USER, MRU_USERNOTE_DTL_DESC COMMENTS")
                    .append(" from MED_REPORT_USERNOTE_DTL where MRU_USERNOTE_HDR_ID = ").append(num(commentId)).toString();
                } else {
                    query = new StringBuilder("SELECT distinct mru.MRU_USERNOTE_ID, " + "MRB_NAME, mrb.MRB_ID, mru.MRU_REPORT_ACTION" + ", mru.MRU_USERNOTE_SUB"
                                + ", mru.MRU_USERNOTE_DESC, mru.MRU_LOGIN_ID, mru.MRU_USERNOTE_SNAPSHOT, " + " mrd.MRU_VIEW_STATUS, " + " " + dateSql)
                            .append(", mru.RETAIL_OUTLET_ID ")
                            .append("from MED_REPORT_USERNOTE mru ")
                            .append("left join MED_REPORT_BASE mrb on mru.MRU_REPORT_ID = mrb.MRB_ID ").append(sqlAppendJoinDetl)
                            .append("where 1 = 1 ").toString();
                            
                    if (sqlAppend.length() > 0) {
                            query += " and " + sqlAppend.toString();
                    }

                    if (sqlAppendSummaryDesc.length() > 0) {
                            query += sqlAppendSummaryDesc.toString();
                    }

                    query += "ORDER BY MRU_USERNOTE_ID desc";
                }
            } else {
                // Other database types limit the popup's detail rows to the current outlet and
                // show the newest first.
                if ("popup".equals(openType)) {
                    query = new StringBuilder(" SELECT "
                            + " MRU_USERNOTE_HDR_ID NOTE_ID, MRU_USERNOTE_DTL_DATE NOTE_DATE, MRU_USERNOTE_DTL_LOGINID LOGIN_USER, MRU_USERNOTE_DTL_DESC COMMENTS")
                            .append(" from  MED_REPORT_USERNOTE_DTL where MRU_USERNOTE_HDR_ID = ").append(num(commentId)).append(" and RETAIL_OUTLET_ID = ").append(OUTLET_ID).toString();
                    query += " order by MRU_USERNOTE_DTL_ID desc";
                } else {
                    query = new StringBuilder("SELECT distinct mru.MRU_USERNOTE_ID, " + "MRB_NAME, mrb.MRB_ID, mru.MRU_REPORT_ACTION" + ", mru.MRU_USERNOTE_SUB"
                                + ", mru.MRU_USERNOTE_DESC, mru.MRU_LOGIN_ID, mru.MRU_USERNOTE_SNAPSHOT,  mrd.MRU_VIEW_STATUS, "
                                + dateSql).append(", mru.RETAIL_OUTLET_ID ").toString();
                                
                    // The menu columns and the matching join are added only when the product is
                    // not SMS_GATE_WAY; both checks must agree or the SELECT refers to an unjoined
                    // alias.
                    if (!"SMS_GATE_WAY".equalsIgnoreCase(SetupConfig.PRODUCT_NAME)) {
                            query += ", rmm.RSM_FORM_NAME, rmm.RSM_MENU_ID, rmm.RSM_MENU_NAME, rmm.RSM_PARENT_ID ";
                    }
                            
                    query +="from MED_REPORT_USERNOTE mru " + "left join MED_REPORT_BASE mrb on mrb.RETAIL_OUTLET_ID = mru.RETAIL_OUTLET_ID and mru.MRU_REPORT_ID = mrb.MRB_ID ";
                    
                    if (!"SMS_GATE_WAY".equalsIgnoreCase(SetupConfig.PRODUCT_NAME)) {
                            // SUBSTRING from position 2 drops the first character of the stored
                            // action, so an action "/abc" matches form name "abc".
                            query += "left join RSM_MENU_MASTER rmm on rmm.RETAIL_OUTLET_ID = mru.RETAIL_OUTLET_ID and rmm.RSM_FORM_NAME = SUBSTRING(mru.MRU_REPORT_ACTION, 2) ";
                    }
                            
                    // The detail join must come after the optional menu join and before the WHERE
                    // clause.
                    query += sqlAppendJoinDetl;
                    query += "where mru.RETAIL_OUTLET_ID = "+ OUTLET_ID +" ";

                    if (sqlAppend.length() > 0) {
                            query += " and " + sqlAppend.toString();
                    }

                    if (sqlAppendSummaryDesc.length() > 0) {
                            query += sqlAppendSummaryDesc.toString();
                    }

                    query += " order by MRU_USERNOTE_ID desc ";
            
                }
            }

            // totalRecord and results are both taken from the view built from this query and the
            // request.
            CustomView customView = CustomViewManager.getCustomView(request, query);
            request.setAttribute("totalRecord", customView.getTotalRecords());
            request.setAttribute("results", customView);
            request.setAttribute("pagetitle", "User Comments");
            // Closed and nulled here so the finally block does not close it a second time.
            con.close();
            con = null;
        } catch (Exception e) {
            logger5.log(Level.INFO, "Exception", e);
            throw new ServletException(e);
        } finally {
            try {
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
                logger5.log(Level.INFO, "Exception", e);
            }
        }
        return mapping.findForward("default");
    }

    /**
     * Trims and parses as a long, so " 0042 " becomes "42"; non-numeric or out-of-range input
     * throws NumberFormatException. Null passes through, and a StringBuilder then appends it as
     * the text "null".
     */
    private static String num(String value) {
        return value == null ? null : String.valueOf(Long.parseLong(value.trim()));
    }
}
