/*
 * Struts action behind a SQL console page that runs a submitted statement and hands the results,
 * or an error, back to the view as request attributes. A statement that begins with SELECT after
 * normalisation is read through CustomViewManager. Any other statement is run only after the MD5
 * digest of the submitted password matches a stored process password. It then runs either against
 * the chosen data source through QueryManager or on every tenant database whose status matches the
 * which_tenant option, and each executed statement is written to runsql_info. formatQuery reflows
 * query text copied from display-tag log output, and getDbList builds the data-source dropdown
 * from dsname_info.
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonAuthCoreAction;
import com.rennero.raymedi.common.db.CustomView;
import com.rennero.raymedi.common.db.CustomViewManager;
import com.rennero.raymedi.common.util.CommonUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.DigestUtil;
import com.rennero.raymedi.common.util.Lang;
import com.rennero.raymedi.common.util.QueryManager;
import com.rennero.raymedi.common.util.ReportDesigner;
import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.raymedi.common.util.TenantInfo;
import com.rennero.raymedi.commonweb.forms.RunSQLForm;

import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;

public class RunSQLAction extends CommonAuthCoreAction {

    /**
     * The logger is looked up by the literal string "RunSQLAction.class", so logging configuration
     * has to use that exact name.
     */
    private static Logger logger21 = Logger.getLogger("RunSQLAction.class");

    /**
     * Reads queryField, dbname, plan_table, multiple_query, do_extra_process, which_tenant,
     * userName, password and remarks from the request. Problems are reported only through the
     * errormsg attribute, and every return uses the "default" forward.
     */
    @Override
    public ActionForward executeAuthCoreAction(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
            HttpServletResponse httpServletResponse) {

        StringBuilder query_output = new StringBuilder();
        RunSQLForm sqForm = (RunSQLForm) actionForm;
        // getDbList queries dsname_info on each call, so the list is fetched twice: once for the
        // form and once for the dbList attribute.
        sqForm.setDbList(getDbList());
        request.setAttribute("dbList",getDbList());
        ResultSet rs = null;
        String passwordDigest = "";

        Date date = new Date();


        // Today's date is exposed in two patterns: year-month-day as dbdate and day/month/year as
        // userdate.
        SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat userFormat = new SimpleDateFormat("dd/MM/yyyy");

        String datee = dbFormat.format(date);
        String dateuser = userFormat.format(date);


        request.setAttribute("dbdate",datee);
        request.setAttribute("userdate",dateuser);
        logger21.log(Level.INFO,""+datee+"[db]"+" "+"hi this is"+" "+"[user]"+dateuser);

        boolean is_multi_tenant_enabled = false;
        String username = request.getParameter("userName");
        String password = request.getParameter("password");
        request.setAttribute("CSV_EXPORT_ONLY", "true");
        boolean creatPlan = false;
        String sql = request.getParameter("queryField");
        String dsName = request.getParameter("dbname");
        String planTable = request.getParameter("plan_table");
        String multiQuery = request.getParameter("multiple_query");

        // Reformatting is switched on only when do_extra_process is exactly "1".
        boolean doExtraProcess = "1".equals(request.getParameter("do_extra_process"))? true : false;

        String[] qBatch = null;


        // An absent query becomes empty text so the string calls below cannot fail; an empty or
        // blank query skips all execution at the trimmed-length check.
        if (sql == null) {
            sql = "";
        }

        if(doExtraProcess){
            logger21.log(Level.INFO, "Entering do_extra_process for processing ...");
            // Reformatting happens before the multi-tenant text checks and before the batch split,
            // so both see the reformatted text.
            sql = formatQuery(sql);
        }


        // With multi-tenancy on, the lower-cased query is refused when it names the webpos_ or
        // ostore_ prefixes, the mysql schema or information_schema. The page is returned at once
        // with the localised security message.
        if (SetupConfig.IS_MULTI_TENANT_ENABLED) {
            String lowerCaseQuery = sql.toLowerCase();
            int webposIndex = lowerCaseQuery.indexOf("webpos_");
            if (webposIndex > 0) {
                request.setAttribute("errormsg", Lang.get("common.reportqry.qry_violating_security"));
                return actionMapping.findForward("default");
            }

            int ostorePos = lowerCaseQuery.indexOf("ostore_");
            if (ostorePos > 0) {
                request.setAttribute("errormsg", Lang.get("common.reportqry.qry_violating_security"));
                return actionMapping.findForward("default");
            }

            int mysqlPos = lowerCaseQuery.indexOf("mysql.");
            if (mysqlPos > 0) {
                request.setAttribute("errormsg", Lang.get("common.reportqry.qry_violating_security"));
                return actionMapping.findForward("default");
            }

            int infoSchemaPos = lowerCaseQuery.indexOf("information_schema.");
            if (infoSchemaPos > 0) {
                request.setAttribute("errormsg", Lang.get("common.reportqry.qry_violating_security"));
                return actionMapping.findForward("default");
            }

        }

        // Any value of multiple_query splits on every semicolon. Trailing empty pieces are dropped
        // by String.split, so "a;b;" gives ["a","b"]. The batch is used only on the non-SELECT
        // path; the SELECT path runs the whole text.
        if (multiQuery != null) {
            qBatch = sql.split(";");
        } else {
            qBatch = new String[1];
            qBatch[0] = sql;
        }




        // Tenant fan-out is chosen for any which_tenant value other than "base" (ignoring case);
        // without the parameter, updates go to dbname.
        String tntOption = request.getParameter("which_tenant");
        if(tntOption != null && !("base".equalsIgnoreCase(tntOption))){
            is_multi_tenant_enabled = true;
        }


        if (planTable != null) {
            request.setAttribute("plan", "true");
            creatPlan = true;
        }

        // If no password is sent, the digest stays empty, and the comparison further down then
        // fails against any non-empty stored value.
        if (password != null) {
            passwordDigest = DigestUtil.Digest(password, "MD5");
        }

        try {
            if (sql != null && sql.trim().length() > 0) {
                // Trimming happens after the split, so batch entries keep their own surrounding
                // whitespace.
                sql = sql.trim();

                request.setAttribute("query", sql);

                CustomView cView;

                // Clearing plan_table before EXPLAIN PLAN leaves only this statement's plan rows.
                // The text is then replaced by a select over plan_table, so the SELECT branch
                // below displays the plan.
                if (creatPlan) {
                    QueryManager.getSqlRun("delete from plan_table", dsName);
                    String planQuery = "explain plan for " + sql;
                    QueryManager.getSqlRun(planQuery, dsName);
                    sql = "select PLAN_ID,OPERATION,OPTIONS,OBJECT_OWNER,OBJECT_NAME,OBJECT_TYPE,COST,CARDINALITY,BYTES,CPU_COST,IO_COST,ACCESS_PREDICATES  from plan_table order by id";
                }

                // Every case-insensitive run of the letters s-e-l-e-c-t is upper-cased anywhere in
                // the text. For example, "Select a from selection" becomes "SELECT a from
                // SELECTion", which lets the startsWith test accept any spelling of the keyword.
                sql = sql.replaceAll("[sS][eE][lL][eE][cC][tT]", "SELECT");

                // Only text whose first characters are SELECT takes the read path; anything else,
                // such as a leading comment or WITH, goes to the password-checked update path.
                if (sql.startsWith("SELECT")) {

                    try{
                        cView = CustomViewManager.getCustomView(dsName, request, sql);
                    }catch (Exception e) {
                        logger21.log(Level.INFO,"Problem in exeucte query: "+sql);
                        // The rethrown exception reaches the outer catch, which shows it in
                        // errormsg.
                        throw e;
                    }

                    request.setAttribute("totalRecord", cView.getTotalRecords());
                    request.setAttribute("results", cView);

                    // When rows exist, a ReportDesigner with id "-1" holding this query and data
                    // source is stored in the session under "ReportDesigner", replacing any
                    // earlier one.
                    if (cView.getTotalRecords() > 0) {
                        request.setAttribute("recordsFound", "true");
                        ReportDesigner reportDesigner = new ReportDesigner("-1");
                        reportDesigner.setQuery(sql);
                        request.getSession().setAttribute("ReportDesigner", reportDesigner);
                        reportDesigner.setDsName(dsName);
                        request.setAttribute("reportAvailability", "true");
                    }

                    request.setAttribute("columnNames", cView.getColumnNames());
                } else {

                    String passwordFromDatabase = "";

                    // Statements containing " runsql_info" in any case are refused with a message
                    // before any password check.
                    if ((sql != null) && (sql.toLowerCase().indexOf(" runsql_info") != -1)) {
                        request.setAttribute("errormsg", " runsql_info table is not allowed to update");
                    } else {
                        // A blank userName stops the update path with "User name is Empty".
                        if (username.trim().length() > 0) {

                            try {
                                // The stored value comes from the hq_process_pwd row with
                                // PROCESS_ID '1'. If several rows match, the last one read wins; a
                                // read failure is only logged and leaves the value empty, so the
                                // password check below fails.
                                String sqlQuery = "select PROCESS_PASSWORD from hq_process_pwd  where PROCESS_ID='1' ";
                                rs = DatabaseUtil.getResultSet(sqlQuery);
                                while (rs.next()) {
                                    passwordFromDatabase = rs.getString("PROCESS_PASSWORD");
                                }

                            }catch (Exception e) {
                                logger21.log(Level.INFO, "Exception", e);
                            }finally {
                                if(rs != null) {
                                    DatabaseUtil.closeResultSet(rs);
                                }
                            }

                            try {
                                // The stored value must be non-empty and equal to the MD5 digest
                                // of the submitted password, ignoring case.
                                if (passwordFromDatabase != null && passwordFromDatabase.length() > 0 && passwordDigest.equalsIgnoreCase(passwordFromDatabase)) {

                                    if(is_multi_tenant_enabled){
                                        // Both flags start true, so "all" and any unrecognised
                                        // option run on active and unused tenants alike; "active"
                                        // and "unused" narrow this to one status.
                                        boolean runOnActive = true;
                                        boolean runOnUnused = true;

                                        if("all".equalsIgnoreCase(tntOption)){

                                            logger21.log(Level.FINE,"... donothing...");

                                        }else if("base".equalsIgnoreCase(tntOption)){

                                            // "base" never sets the tenant flag above, so this
                                            // branch is not reached from this method; it only
                                            // logs.
                                            Exception e = new Exception("This case never happen....");
                                            logger21.log(Level.INFO,"Exception", e);

                                        }else if("active".equalsIgnoreCase(tntOption)){

                                            runOnActive = true;
                                            runOnUnused = false;
                                        }else if("unused".equalsIgnoreCase(tntOption)){

                                            runOnActive = false;
                                            runOnUnused = true;
                                        }else if("active_and_unused".equalsIgnoreCase(tntOption)){

                                            runOnActive = true;
                                            runOnUnused = true;
                                        }

                                        // Tenants with a status other than 0 or 1 are always
                                        // skipped.
                                        ArrayList<TenantInfo> tenantList = CommonUtil.getAllDomainsList();


                                        for(int t = 0; t < tenantList.size(); t++){
                                            TenantInfo lTnt = tenantList.get(t);
                                            boolean doRun = false;
                                            // tenant status 0 is unused, 1 is active
                                            if( (lTnt.getTenantStatus() == 0   && runOnUnused) ||
                                                    (lTnt.getTenantStatus() == 1   && runOnActive)    ){
                                                doRun = true;
                                            }

                                            if(!doRun){
                                                continue; // do nothing with this tenant
                                            }

                                            Connection conn = null;
                                            try{
                                                // Each tenant gets its own connection, closed in the
                                                // finally block. An exception from one tenant's
                                                // statement leaves the tenant loop, so earlier
                                                // tenants keep their changes and later ones are not
                                                // run.
                                                conn = ConnectionUtil.getMultiTenantConnection( lTnt.tenant_id+"");
                                                String qry;
                                                for (int q = 0; q < qBatch.length; q++) {
                                                    qry = qBatch[q];
                                                    // After each statement succeeds, the same tenant's
                                                    // runsql_info gets the escaped statement, userName,
                                                    // session LOGIN_ID, server time NOW() and type '1'.
                                                    // Without remarks, the text null is stored in
                                                    // quotes.
                                                    DatabaseUtil.executeQuery(conn, qry);

                                                    String qryTemp = ConnectionUtil.getEscapeString(qry);
                                                    String remarks = request.getParameter("remarks");
                                                    String remarksTemp = remarks == null ? null : ConnectionUtil.getEscapeString(remarks);
                                                    DatabaseUtil.executeQueryAuto(conn, "INSERT INTO runsql_info (SQL_QUERY,SQL_USERNAME,LOGIN_USERNAME,SQL_TIME,SQL_TYPE,SQL_REMARKS) VALUES  ('" + qryTemp + "','" + ConnectionUtil.getEscapeString(username) + "','" + request.getSession().getAttribute("LOGIN_ID").toString() + "',NOW(),'1','" + remarksTemp + "')");
                                                }

                                            }finally{
                                                if(conn != null){
                                                    try{conn.close();}catch (Exception e) {
                                                        logger21.log(Level.INFO, "Exception", e);
                                                    }
                                                }
                                            }


                                        }

                                    }else{

                                        // For the single data source, each statement's row count
                                        // is appended and query_output is reset after every
                                        // statement. For "update t set a=1;update u set b=2"
                                        // affecting 3 and 0 rows, the output reads "Query: update
                                        // t set a=1  Total rows updated: 3" and then the same for
                                        // u with 0, each on its own line.
                                        String qry;
                                        for (int q = 0; q < qBatch.length; q++) {
                                            int record = 0;
                                            qry = qBatch[q];
                                            record = QueryManager.getSqlRun(qry, dsName);
                                            String record_S = Integer.toString(record);
                                            query_output.append("Query: " + qry);
                                            query_output.append("  Total rows updated: " + record_S);
                                            query_output.append("\n");
                                            request.setAttribute("query_output", query_output.toString());

                                            String qryTemp = ConnectionUtil.getEscapeString(qry);
                                            String remarks = request.getParameter("remarks");
                                            String remarksTemp = remarks == null ? null : ConnectionUtil.getEscapeString(remarks);
                                            // A statement is logged only after getSqlRun returns;
                                            // if it throws, the loop stops there and later
                                            // statements are neither run nor logged.
                                            DatabaseUtil.executeQueryAuto("INSERT INTO runsql_info (SQL_QUERY,SQL_USERNAME,LOGIN_USERNAME,SQL_TIME,SQL_TYPE,SQL_REMARKS) VALUES  ('" + qryTemp + "','" + ConnectionUtil.getEscapeString(username) + "','" + request.getSession().getAttribute("LOGIN_ID").toString() + "',NOW(),'1','" + remarksTemp + "')");
                                        }

                                    }
                                } else {
                                    request.setAttribute("errormsg", "Password was wrong ");
                                }
                            } catch (Exception e) {
                                // Failures on the update path show as "exception " followed by the
                                // exception's text.
                                request.setAttribute("errormsg", "exception " + e);
                                logger21.log(Level.INFO,"Exception", e);
                            }
                        } else {
                            request.setAttribute("errormsg", "User name is Empty ");
                        }
                    }
                }
            }

        } catch (Exception e) {
            request.setAttribute("errormsg", "exception " + e);
            logger21.log(Level.SEVERE,"Exception", e);
        }

        return actionMapping.findForward("default");
    }

    /**
     * Turns text copied from display-tag log output back into a query: the log prefix is removed,
     * all lines are flattened to one, and the text is re-broken for reading. A trailing upper-case
     * LIMIT is cut unless SQL_CALC_FOUND_ROWS is present.
     */
    private static String formatQuery(String pQuery){


        String query = pQuery;

        query = query.replaceAll("Query passed to Display Tag :",""); // remove extra text from display tag query
        if(query.startsWith("Query=")){
            query = query.replaceFirst("Query=",""); // remove extra text from display tag query
        }
        query = query.replaceAll("\r\n","\n");

        // Keywords found in all-lower or all-upper case at the start or end of a line get an extra
        // space on that side; mixed-case spellings are left alone.
        String[] linefeedOrderedKeywords = new String[]{"join","as","and","like","left","from","on","else","when","case","group by","limit","then","union"};
        for(int i = 0; i < linefeedOrderedKeywords.length; i++){
            String qwd = linefeedOrderedKeywords[i].toLowerCase();
            String qwd2 = linefeedOrderedKeywords[i].toUpperCase();

            query = query.replaceAll("\n"+qwd+" ", "\n" + " " + qwd + " ");
            query = query.replaceAll("\n"+qwd2+" ", "\n" + " " + qwd2 + " ");

            query = query.replaceAll(qwd+"\n", qwd + " "+"\n");
            query = query.replaceAll(qwd2+"\n", qwd2+" "+"\n");
        }


        // The query becomes a single line here, so the line breaks added below are the only ones
        // in the result.
        query = query.replaceAll("\n", " ");



        int sp = 0;
        int spCur;
        String linefeedIndent =  "\n  ";
        // Each pass finds the first comma at least 100 characters past sp and inserts "\n  "
        // before it. sp then lands on that comma, so the next break comes at least 100 characters
        // later. For example, with commas at 120, 150 and 230 the breaks go before 120 and before
        // the comma originally at 230 (now at 233). The loop ends when no further comma is found.
        if(query.length() > 100){ // Add linefeed in-between comma

            do{

                if(query.length() > 100){
                    spCur = query.indexOf(",", sp + 100);
                    if(spCur != -1){
                        query = query.substring(0,spCur)+linefeedIndent+ query.substring(spCur);
                        sp = spCur + (linefeedIndent.length());
                    }else{
                        break;
                    }
                }else{
                    break;
                }

            }while(true);
        }

        // Each clause keyword surrounded by spaces, in all-upper then all-lower case, is moved
        // onto a new line that starts with one space.
        String[] linefeedOrderedKeywords2 = new String[]{"LEFT JOIN","INNER JOIN","WHERE","GROUP BY","ORDER BY","FROM","SELECT"};
        for(int i = 0; i < linefeedOrderedKeywords2.length; i++){
            String qwd = linefeedOrderedKeywords2[i].toLowerCase();
            String qwd2 = linefeedOrderedKeywords2[i].toUpperCase();
            query = query.replaceAll(" "+qwd2+" ", "\n" + " " + qwd2 + " ");
            query = query.replaceAll(" "+qwd+" ", "\n" + " " + qwd + " ");
        }


        boolean sqlCalcFound = false;

        // The marker is matched only in upper case and not at position 0.
        if( query.indexOf("SQL_CALC_FOUND_ROWS") > 0){
            sqlCalcFound = true;
        }

        // Only " LIMIT " in upper case that starts within the last 25 characters is cut, along
        // with everything after it. For example, "... ORDER BY id LIMIT 0, 50" loses " LIMIT 0,
        // 50".
        if(query.length() > 25){         // remove limit text from last
            int limitPos = query.indexOf(" LIMIT ", query.length() - 25);
            if( limitPos > 0 && !sqlCalcFound){
                query = query.substring(0, limitPos);
            }
        }

        return query;
    }


    /**
     * The first entry is always the fixed label "default" with value "jdbc/mydb". It is followed
     * by one entry per dsname_info row, labelled USER_NAME with value CONN_NAME, in descending
     * CONN_NAME order. A query failure is logged and still returns the default entry.
     */
    private  static ArrayList<LabelValueBean> getDbList(){
        ArrayList<LabelValueBean> dbList = new ArrayList<LabelValueBean>(0);

        dbList.add(new LabelValueBean("default","jdbc/mydb"));

        ResultSet rs = null;
        try {
            String sqlQry = "SELECT CONN_NAME, USER_NAME from dsname_info order by CONN_NAME desc";
            rs = DatabaseUtil.getResultSet(sqlQry);
            while (rs.next()) {
                String connName = rs.getString("CONN_NAME");
                String userName = rs.getString("USER_NAME");
                dbList.add(new LabelValueBean(userName,connName));
            }

        } catch (Exception e) {
            logger21.log(Level.INFO,"Exeception",e);
        } finally {
            if (rs != null) {
                DatabaseUtil.closeResultSet(rs);
            }
        }


        return dbList;
    }

}
