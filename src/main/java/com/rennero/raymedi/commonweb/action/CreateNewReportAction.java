/*
 * Backs the page for building a custom report from an existing report. It fills the form's
 * base-report list, sub-report list and field list from med_report_base and med_report_field.
 * executeCoreAction first handles the navigation buttons, then works out which base report id to
 * use and calls fillMainSubList. fillMainSubList opens one connection and runs getMainReportList,
 * getSubReportList and getReportFieldList in that order. In Customize mode, when a reportid is
 * given and no button was pressed, displayReportSettings then loads the stored name, description
 * and columns. The parent and child codes on ReportConfigForm carry the selection between these
 * steps, and a child code of "Create New Report" means no sub report is chosen.
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonCoreAction;
import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.CustomReportInterface;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.Lang;
import com.rennero.raymedi.commonweb.forms.ReportConfigForm;
import com.rennero.raymedi.commonweb.forms.ViewReportForm;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;

public class CreateNewReportAction extends CommonCoreAction {
	
	private static Logger logger = Logger.getLogger("CreateNewReportAction.class");
	
    @Override
    public ActionForward executeCoreAction(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {

        String strFrmRptId = null;
        ReportConfigForm rcf = (ReportConfigForm) form;
        request.setAttribute("feedback", "false");

        // A missing frmRptId becomes empty, which getMainReportList treats as no base id, so it
        // lists all top-level reports.
        if ((strFrmRptId = request.getParameter("frmRptId")) == null)
            strFrmRptId = "";

        request.setAttribute("frmRptId", strFrmRptId);
        
        logger.log(Level.INFO,"Report id : " + strFrmRptId);

        String strKeyMainRpt = Lang.get("reports.custom.nextbtn");

        // The next and change buttons are matched against localized labels and lead to the same
        // forward; the change button differs only in also setting viewFilterSettings.
        if (rcf.getSubmitButton() != null
                && rcf.getSubmitButton().equalsIgnoreCase(strKeyMainRpt)) {

            return mapping.findForward("next");
        }

        strKeyMainRpt = Lang.get("reports.custom.changebtn");
        if (rcf.getSubmitButton() != null
                && rcf.getSubmitButton().equalsIgnoreCase(strKeyMainRpt)) {
            request.setAttribute("viewFilterSettings", "viewFilterSettings");

            return mapping.findForward("next");
        }

        // Cancel and "Create New Report" are matched as fixed English text, not through Lang. The
        // button value is cleared before going back so later checks on this form no longer see
        // Cancel.
        if ("Cancel".equalsIgnoreCase(rcf.getSubmitButton())) {
            rcf.setSubmitButton(null);
            return mapping.findForward("back");
        }

        String strMode = null;
        if (request.getParameter("mode") != null
                || !"".equals(request.getParameter("mode"))) {
            strMode = request.getParameter("mode");
        }

        // In Customize mode the edited report's base id replaces frmRptId, so the main list
        // narrows to that one base report. A failed lookup is logged and the original frmRptId is
        // kept; this includes a non-numeric reportid, which sqlId rejects with
        // NumberFormatException.
        if (strMode != null && "Customize".equalsIgnoreCase(strMode)) {
            try {
                String baseRptId = null;
                String reportId = null;
                if ((reportId = request.getParameter("reportid")) != null
                        && !("".equals(reportId.trim()))) {
                    baseRptId = findBaseReportId(reportId);
                } 
                if (baseRptId != null && !("".equals(baseRptId.trim()))) {
                    strFrmRptId = baseRptId;
                } 
            } catch (Exception e) {
            	logger.log(Level.INFO,"Exception",e );
            }
        }

        // For example, reportid 42 with MRB_BASEID 7 gives 7 here; without Customize mode it is
        // the frmRptId value.
        request.setAttribute("baseReportId", strFrmRptId);

        if ("Create New Report".equalsIgnoreCase(rcf.getSubmitButton())) {
            request.setAttribute("view", "view");
        }

        // A false result means errormsg is already set on the request; either way the default
        // forward is used.
        boolean blnFillSts = fillMainSubList(rcf, request, strFrmRptId, strMode);

        if (!blnFillSts)
            return mapping.findForward("default");
        else {

            // Stored settings are loaded only while no button has been pressed, so later submits
            // do not overwrite the form's parent, child and field lists with stored values.
            if (rcf.getSubmitButton() == null
                    && "Customize".equalsIgnoreCase(strMode)
                    && request.getParameter("reportid") != null) {

                displayReportSettings(rcf, request);

                return mapping.findForward("default");
            }

        }
        return mapping.findForward("default");
    }

    /**
     * A null mode makes getSubReportList start its list with the "Create New Report" entry.
     */
    public boolean fillMainSubList(ReportConfigForm rprtForm,
            HttpServletRequest request, String strFrmRptId) {
        return fillMainSubList(rprtForm, request, strFrmRptId, null);
    }

    /**
     * All three queries share one connection, which is closed in finally. Any exception is logged,
     * copied into the errormsg request attribute and turned into a false result, so callers never
     * see it thrown.
     */
    public boolean fillMainSubList(ReportConfigForm rprtForm,
            HttpServletRequest request, String strFrmRptId, String strMode) {

        boolean blnSts = true;

        Connection con = null;

        try {
            con = DatabaseUtil.getConnection();

            // filtercode(required)
            String strFltr = CommonReportUtil.getLowerVersionOutletFilter(request, con);

            // With a base id the list holds only that report; otherwise it holds the reports with
            // MRB_BASEID 0, unless the custom report interface supplies its own query.
            ArrayList arr = getMainReportList(request, con, strFltr, strFrmRptId);
            rprtForm.setMainList(arr);

			String parentCode = null;
			// A parent code is chosen only when the form has none. Without a reportid it is the
			// first main-list entry; an empty list makes get(0) throw, which ends in the catch
			// with a false result. With a reportid it is that report's base id.
			if ((parentCode = rprtForm.getParentCode()) == null) {
				if (request.getParameter("reportid") == null) {
					LabelValueBean labVal = (LabelValueBean) arr.get(0);
					parentCode = labVal.getValue();
					rprtForm.setParentCode(parentCode);
				} else {
					String reportId = null;
					if ((reportId = request.getParameter("reportid")) != null) {
						// passing report id for finding base
						parentCode = findBaseReportId(reportId);
						rprtForm.setParentCode(parentCode);
					}
				}

			}

            // The sub list reads the parent code from the form, while the field list below uses
            // the local parentCode. The local value equals the form value in every branch above.
            ArrayList subRptList = getSubReportList(con, rprtForm.getParentCode(), request, strFltr, strMode);
            rprtForm.setSubList(subRptList);

            String childCode = rprtForm.getChildCode();
            
            logger.log(Level.INFO,"childCode="+childCode);
            // A null childCode, or the "Create New Report" placeholder, makes getReportFieldList
            // list the base report's fields instead of a sub report's.
            ArrayList list = getReportFieldList(con, parentCode, childCode, request);
            rprtForm.setFieldList(list);
            logger.log(Level.INFO,"after field list");
        } catch (Exception e) {
        	logger.log(Level.INFO,"Exception",e );

            blnSts = false;
            request.setAttribute("errormsg", "Exception " + e.getMessage());
            
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception e) {
                	logger.log(Level.INFO,"Exception",e );
                }
            }
        }

        return blnSts;

    }

	/**
	 * Returns pairs of localized report name and MRB_ID. The filter text is appended directly
	 * after the WHERE condition, so it must be empty or start with its own conjunction. For
	 * example, baseId "5" with no custom query gives "... where MRB_ID = 5" followed by the
	 * filter.
	 */
	private static ArrayList getMainReportList(HttpServletRequest request,
			Connection con, String filter,String baseId) throws Exception {

        ArrayList list = new ArrayList();

        Statement stmt = null;

        ResultSet rs = null;

        String query = null;
        boolean baseRpt = false;
        String param_condition = "";
        logger.log(Level.INFO,"Inside getMainRepotList : "+baseId);
    	// Blank text, or the literal text null, counts as no base id.
    	if (baseId != null && baseId.trim().length() > 0 && !("null".equalsIgnoreCase(baseId))) {
    		param_condition = "where MRB_ID = " + sqlId(baseId);
    		baseRpt = true;
    	}
        logger.log(Level.INFO,"Param Condition : "+param_condition);
        try {

            stmt = con.createStatement();
			CustomReportInterface customReportInterfaceObject = CommonReportUtil
					.getCustomReportInterfaceObject();

			// A query from the custom report interface takes precedence. The default queries below
			// are used only when getNullCheckedValue gives null for it, including when the
			// interface object is missing.
			if (customReportInterfaceObject != null) {
				query = customReportInterfaceObject.getReportListQuery(request,
						new Hashtable());
			} else {
				logger.log(Level.SEVERE ,
								"Required CustomReportInterface Object is Null. Default Query has been applied");
			}

			if (CommonReportUtil.getNullCheckedValue(query) == null) {
				if (baseRpt == false)
					query = "SELECT MRB_ID,MRB_NAME from med_report_base WHERE MRB_BASEID = 0"
							+ filter;
				else
					query = "SELECT MRB_ID,MRB_NAME from med_report_base "
							+ param_condition + filter;

			}
            logger.log(Level.INFO, "Query : " + query);

            rs = stmt.executeQuery(query);

			while (rs.next()) {

				String mrbName = rs.getString("MRB_NAME");
				// MRB_NAME is stored as a resource key, and Lang.get supplies the display text
				// used as the label.
				mrbName = Lang.get(mrbName);

				list.add(new LabelValueBean(mrbName, rs.getString("MRB_ID")));
			}

		} catch (Exception e) {
			throw e;
		} finally {

			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					logger.log(Level.INFO,"Exception",e );
				}
			}

			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					logger.log(Level.INFO,"Exception",e );
				}
			}

		}

        return list;

    }

    /**
     * The first entry is either the "Create New Report" placeholder or, in Customize mode, the
     * report being edited. It is followed by the direct children of parentCode as name/id pairs.
     */
    private static ArrayList getSubReportList(Connection con, String parentCode,
            HttpServletRequest request, String filter, String mode) throws Exception {
        ArrayList list = new ArrayList();

        Statement stmt = null;

        ResultSet rs = null;

        try {
            stmt = con.createStatement();
            rs = stmt
                    .executeQuery("SELECT MRB_ID,MRB_NAME from med_report_base WHERE MRB_BASEID ="
                            + sqlId(parentCode) + filter);
            
            // The edited report's label is looked up by its reportid. If no row matches, an entry
            // with a null label is still added with that id.
            if(mode != null && "Customize".equalsIgnoreCase(mode)){
            	String repName = null;
            	String repId = request.getParameter("reportid");
            	ResultSet rs1 = null;
            	if((rs1 = DatabaseUtil.getResultSet(con,"SELECT MRB_NAME from med_report_base WHERE MRB_ID =" + sqlId(repId) + filter))
            			.next()) {
            		repName = rs1.getString("MRB_NAME");
            	}
            	rs1.close();
            	list.add(new LabelValueBean(repName, repId));
            } else {
            	list.add(new LabelValueBean("Create New Report", "Create New Report"));
            }

            while (rs.next()) {
                list.add(new LabelValueBean(rs.getString("MRB_NAME"), rs.getString("MRB_ID")));
            }
        } catch (Exception e) {
            throw e;
        } finally {

            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                	logger.log(Level.INFO,"Exception",e );
                }
            }

            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception e) {
                	logger.log(Level.INFO,"Exception",e );
                }
            }

        }
        return list;

    }

	/**
	 * Each row becomes a label/value pair. The label is the title translated for the user's
	 * language, falling back to MRF_TITLE through ifnull. The value joins title, a 0, and the
	 * group, hide, total and count flags with commas.
	 */
	public ArrayList getReportFieldList(Connection con, String parentCode,
			String childCode, HttpServletRequest request) throws Exception {

        Statement stmt = null;
        ResultSet rs = null;
        ArrayList list = new ArrayList();
        try {

            stmt = con.createStatement();
            // filtercode "where" optional
            String filter = CommonReportUtil.getLowerVersionOutletFilter(request, con);
            String lang = Lang.getUserLangPreference();
            String query = "SELECT MRF_TITLE, ifnull(ard_label_value,MRF_TITLE) MRF_TITLE_UNICODE,MRF_GROUPBY,MRF_HIDE,MRF_TOTAL,MRF_COUNT  ";
            query += " from med_report_field ";
            query += " left join ##HqUserName##.appl_resource_master arm on arm.arm_label_key = MRF_TITLE";
            query += " left join ##HqUserName##.appl_resource_detail ard on ard.ard_id=arm.arm_id";
            query += " and ard.ard_language_code='" + lang + "' ";
			// A real child code lists that report's fields. Otherwise the base report's fields
			// without an edit link are listed, and the "Create New Report" request attribute is
			// set; displayReportSettings may remove it again.
			if (childCode != null
					&& !childCode.equalsIgnoreCase("Create New Report")) {
				query = query + " WHERE MRF_REPORT_ID = " + sqlId(childCode) + filter;
			} else {
				query = query
						+ " WHERE (mrf_edit_link is null or mrf_edit_link ='') and MRF_REPORT_ID = "
						+ sqlId(parentCode) + filter;
				request.setAttribute("Create New Report",
						"Create New Report");
			}
			rs = stmt.executeQuery(ConnectionUtil.queryOptimisation(query));
			String selectVal = "";
			String selectText = "";
			while (rs.next()) {
				// Grouping uses 1 for grouped and 2 for not grouped, while the other flags use 1
				// or 0. For example, title Amount with only MRF_TOTAL true gives the value
				// "Amount,0,2,0,1,0".
				int groupBy = 2;
				int hide = 0;

				int total = 0;
				int count = 0;

				if (rs.getBoolean("MRF_GROUPBY"))
					groupBy = 1;
				if (rs.getBoolean("MRF_HIDE"))
					hide = 1;
				if (rs.getBoolean("MRF_TOTAL"))
					total = 1;
				if (rs.getBoolean("MRF_COUNT"))
					count = 1;
				selectText = rs.getString("MRF_TITLE_UNICODE");
				selectVal = rs.getString("MRF_TITLE") + ","
						+ 0 + "," + groupBy + "," + hide
						+ "," + total + "," + count;
				list.add(new LabelValueBean(selectText, selectVal));

			}

        } catch (Exception e) {
            throw e;
        } finally {

            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                	logger.log(Level.INFO,"Exception",e );
                }
            }

            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception e) {
                	logger.log(Level.INFO,"Exception",e );
                }
            }

        }
        return list;

    }
    
    /**
     * Reads the row for reportid and decides whether it is a base report or a derived one, then
     * fills parent and child codes, name, description and the column lists. Errors are logged and
     * reported through errormsg, and the result set and connection are closed in finally.
     */
    public void displayReportSettings(ReportConfigForm rpcForm, HttpServletRequest request) {

        String repId = request.getParameter("reportid");

        ResultSet resultSet = null;
        StringBuilder query = new StringBuilder(250);
        String reportName = null;
        String reportDesc = null;
        boolean isBaseRpt = false;
        String baseRptId = null;
        Connection conn = null;
        
        
		try {
			conn = ConnectionUtil.getConnection();

			String filter = CommonReportUtil.getLowerVersionOutletFilter(request,
					conn);

			query.append("SELECT MRB_ID,MRB_NAME,MRB_DESC,MRB_BASE,MRB_BASEID FROM med_report_base ");
			query.append("WHERE MRB_ID = " + sqlId(repId) + filter);
			resultSet = DatabaseUtil.getResultSet(conn, query.toString());
			// If several rows match, the last one wins. If none match, isBaseRpt stays false and
			// the parent code becomes null.
			while (resultSet.next()) {
				reportName = resultSet.getString("MRB_NAME");
				reportDesc = resultSet.getString("MRB_DESC");
				isBaseRpt = resultSet.getBoolean("MRB_BASE");
				baseRptId = resultSet.getString("MRB_BASEID");
			}
			// For a base report the report itself is the parent and the placeholder is the child.
			// For a derived report its MRB_BASEID is the parent and the report is the child, and
			// the mode attribute marks the request as editing a derived report.
			if (isBaseRpt) {
				rpcForm.setParentCode(repId);
				rpcForm.setChildCode("Create New Report");
			} else {
				// Undoes the attribute that getReportFieldList set when it ran with no child code.
				request.removeAttribute("Create New Report");
				rpcForm.setParentCode(baseRptId);
				rpcForm.setChildCode(repId);
				request.setAttribute("mode", "mode");
			}

			rpcForm.setReportName(reportName);
			rpcForm.setReportDesc(reportDesc);

			// This replaces the translated field list built earlier in the same request with
			// untranslated titles.
			loadSelectedFieldList(conn, rpcForm, filter);

		} catch (Exception e) {
			request.setAttribute("errormsg", "Exception " + e.getMessage());
			logger.log(Level.INFO,"Exception",e );
		} finally {

			try {
				if (resultSet != null)
					resultSet.close();
			} catch (Exception e) {
				logger.log(Level.INFO,"Exception",e );
			}

			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
				logger.log(Level.INFO,"Exception",e );
			}
		}
	}
    
	/**
	 * Sets fieldList to the base report's raw titles, then builds one ViewReportForm per stored
	 * column of the chosen report. The chosen report is the child, or the base report when the
	 * child is the placeholder. The parent and child codes must already be set on the form, and a
	 * null child code would throw.
	 */
	private static void loadSelectedFieldList(Connection con,
			ReportConfigForm rpcForm, String filter) throws Exception {

        ResultSet rs = null;
        ArrayList fieldTitleList = new ArrayList();
        ArrayList selectedFieldList = new ArrayList();
        String repId = null;
        String query = null;
		try {
			fieldTitleList.clear();

			String baseId = rpcForm.getParentCode();
			String rprtId = rpcForm.getChildCode();

			rs = DatabaseUtil.getResultSet(con,
					"SELECT MRF_TITLE from med_report_field WHERE MRF_REPORT_ID = "
							+ baseId + filter);

			while (rs.next()) {
				fieldTitleList.add(new LabelValueBean(rs.getString("MRF_TITLE"),
						rs.getString("MRF_TITLE")));
			}

			rpcForm.setFieldList(fieldTitleList);
			
			if (rprtId.equalsIgnoreCase("Create New Report")) {
				repId = baseId;
				query = "SELECT * from med_report_field WHERE MRF_REPORT_ID = "
						+ repId + filter;
			} else {
				repId = rprtId;
				query = "SELECT * from med_report_field WHERE MRF_REPORT_ID = "
						+ repId + filter;
			}

			rs = DatabaseUtil.getResultSet(con, query);

			while (rs.next()) {
				ViewReportForm vrf = new ViewReportForm();
				vrf.setColumnNo(rs.getInt("MRF_POSITION"));
				vrf.setColumnTitle(rs.getString("MRF_TITLE"));
				// Order, hide, total and count become 1 or 0.
				boolean order = rs.getBoolean("MRF_ORDERBY");
				if (!order)
					vrf.setOrderBy(0);
				else
					vrf.setOrderBy(1);
				// Grouping is stored as 1 for grouped and 2 for not grouped, matching the value
				// string built in getReportFieldList.
				if (rs.getBoolean("MRF_GROUPBY")) {
					if (rs.getBoolean("MRF_GROUPBY"))
						vrf.setGroupBy(1);
					else
						vrf.setGroupBy(0);
				} else {
					vrf.setGroupBy(2);
				}

				if (rs.getBoolean("MRF_HIDE"))
					vrf.setHideBy(1);
				else
					vrf.setHideBy(0);
				if (rs.getBoolean("MRF_TOTAL"))
					vrf.setTotalBy(1);
				else
					vrf.setTotalBy(0);
				if (rs.getBoolean("MRF_COUNT"))
					vrf.setCountBy(1);
				else
					vrf.setCountBy(0);

				selectedFieldList.add(vrf);
			}

			rpcForm.setSelectedFieldList(selectedFieldList);

        } catch (Exception e) {
            throw e;
        } finally {

            try {
                if (rs != null)
                    rs.close();
            } catch (Exception e) {
            	logger.log(Level.INFO,"Exception",e );
            }

        }

    }

	/**
	 * Runs a separate query with the HQ filter and returns the MRB_BASEID of the last matching
	 * row. For a top-level report that is its stored 0. It returns null when nothing matches or an
	 * SQLException occurs. A non-numeric rptId throws from sqlId before the try, so the caller
	 * gets that exception.
	 */
	private static String findBaseReportId(String rptId) throws Exception {
		String baseReportId = null;
		StringBuilder sql = new StringBuilder("");
		String filter = CommonReportUtil.getLowerVersionOutletFilter(ConnectionUtil.hqId);
		
		sql.append("SELECT MRB_BASEID FROM med_report_base WHERE MRB_ID =" + sqlId(rptId) + filter);
		ResultSet resultSet = null;
		try {
			resultSet = DatabaseUtil.getResultSet(sql);
			while (resultSet.next()) {
				baseReportId = resultSet.getString("MRB_BASEID");
			}
		} catch (SQLException e) {
			logger.log(Level.INFO,"Exception",e );
			return baseReportId;
		} finally {
			if (resultSet != null) {
				DatabaseUtil.closeResultSet(resultSet);
			}
		}

		return baseReportId;
	}

	/**
	 * Parses the value as a long and prints it back, so only a number reaches the SQL text; for
	 * example " 0042 " becomes "42". Non-numeric text throws NumberFormatException. A null value
	 * yields null, which concatenates as the text null.
	 */
	private static String sqlId(String value) {
		if (value == null)
			return null;
		return String.valueOf(Long.parseLong(value.trim()));
	}

}
