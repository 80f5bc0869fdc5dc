/*
 * Renders an HTML diagnostics page about the database behind the application's connection. The
 * request passes through a shared header that adds scripts and a theme stylesheet once per
 * request, then through an access check. After that it picks a branch by
 * ConnectionUtil.databaseType and runs that branch's monitoring queries. Each helper opens its own
 * Statement on the single shared Connection, writes HTML table rows to the page writer, and
 * catches its own errors so that one failed report does not stop later output. The connection is
 * closed once all reports have run.
 */
package org.apache.jsp.common.pages;

import com.rennero.raymedi.common.util.CommonAuthUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.Tag;

public final class dbstatus_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Read once when the class loads and written between report sections so the raw HTML stays
   * readable across lines.
   */
  private static final java.lang.String lineSeparator = System.getProperty("line.separator");

  /**
   * Holds the single included fragment path that getDependants returns to the container.
   */
  private static java.util.List _jspx_includes;
  static {
	_jspx_includes = new java.util.ArrayList(1);
    _jspx_includes.add("/common/pages/jspf/common_include.jspf");
  }

  /**
   * Pool of Struts rewrite tag handlers; it is created in _jspInit, borrowed and returned in the
   * theme branches, and released in _jspDestroy.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_html_rewrite_page_nobody;

  /**
   * Replaces the five HTML-sensitive characters with entities, so "a<b & 'c'" becomes "a&lt;b
   * &amp; &#39;c&#39;". String.valueOf turns a null database value into the text "null", so an
   * empty column shows as that word rather than throwing.
   */
  private static String escapeHtml(String value) {
	String text = String.valueOf(value);
	StringBuilder sb = new StringBuilder(text.length());
	for (int i = 0; i < text.length(); i++) {
	    char c = text.charAt(i);
	    switch (c) {
	    case '<': sb.append("&lt;"); break;
	    case '>': sb.append("&gt;"); break;
	    case '&': sb.append("&amp;"); break;
	    case '"': sb.append("&quot;"); break;
	    case '\'': sb.append("&#39;"); break;
	    default: sb.append(c);
	    }
	}
	return sb.toString();
  }

  /**
   * Runs one query and prints it as a titled table; each columns entry is a pair of {header label,
   * result column name}, so the header row and every data row have the same column count and
   * order. Any SQL or write failure is printed inline as an error line instead of being thrown, so
   * the caller keeps going with its next table.
   */
  private static void writeQueryTable(JspWriter writer, Connection con, String title, String query, String[][] columns) {
	Statement statement = null;
	try {
	    statement = con.createStatement();
	    ResultSet rs = statement.executeQuery(query);

	    writer.write("<br>");
	    writer.write(lineSeparator);
	    writer.write("<b>" + title + "</b>");
	    writer.write("<br>");
	    writer.write("<table border=1>");
	    writer.write("<th><tr>");
	    for (int i = 0; i < columns.length; i++) {
	    	writer.write("<td> " + columns[i][0] + "</td>");
	    }
	    writer.write("</tr></th>");


	    while (rs.next()) {
	    	writer.write("<tr>");
			for (int i = 0; i < columns.length; i++) {
				String rsDetail = rs.getString(columns[i][1]);
				writer.write("<td>" + escapeHtml(rsDetail) + "</td> ");
			}
		    writer.write("</tr>");
	    }
	    writer.write("</table>");
	    writer.write(lineSeparator);
	} catch (Exception ex) {
	    ex.printStackTrace();
	    try {
		writer.write("<br><b>Error while processing ... " + escapeHtml(ex.getMessage())  + "</b><br>");
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	} finally {
	    // The statement is closed here on both success and failure; a failed close is only
	    // printed.
	    if (statement != null) { try {statement.close();} catch (Exception eee) {eee.printStackTrace();} }
	}
    }

    /**
     * Writes up to four Oracle reports in a fixed order on the shared connection: blocker/waiter
     * pairs, long operations still running, the SQL text of each blocking pair, and captured bind
     * values for those statements. A single catch covers the whole sequence, so a failure in one
     * query skips every later report but keeps what has already been written.
     */
    private static void writeBlockingReport(Connection con, JspWriter writer) {
	Statement statement = null;
	try {
	    statement = con.createStatement();
	    // Self-joins v$lock: a row whose BLOCK is 1 is matched with a row from another session
	    // that is requesting (request > 0) the same resource (same id1 and id2), so each
	    // blocker/waiter pair gives one text row.
	    String query = "SELECT "
	        + "   s1.username|| '@'|| s1.machine"
	        + "|| ' ( SID='|| s1.SID|| ' )  is blocking '"
	        + " || s2.username|| '@'|| s2.machine"
	        + "|| ' ( SID='|| s2.SID|| ' ) ' AS blocking_status"
	        + " FROM v$lock l1, v$session s1, v$lock l2, v$session s2 "
	        + "WHERE s1.SID = l1.SID "
	        + "AND s2.SID = l2.SID "
	        + "AND l1.BLOCK = 1 "
	        + "AND l2.request > 0 "
	        + "AND l1.id1 = l2.id1 "
	        + "AND l1.id2 = l2.id2 ";
	    ResultSet rs = statement.executeQuery(query);

		int numberOfblocking = 0;
	    writer.write("<table border=1>");
	    writer.write("<th><tr><td>Blocking status </td></tr></th>");
	    while (rs.next()) {
			numberOfblocking++;
			writer.write("<tr><td>" + escapeHtml(rs.getString("blocking_status")) + "</td></tr>");
	    }
	    writer.write("<tr><td>" + "Number of blocking calls: " + numberOfblocking + " </td></tr>");
	    writer.write("</table>");
		// The statement is closed before the variable is reused for the next query.
		try { statement.close();} catch (Exception e1) {e1.printStackTrace();}

		//find long running queries
		statement = con.createStatement();
		// TIME_REMAINING != 0 keeps only operations the database still expects to run, and the
		// dates are formatted in SQL so getString returns readable text.
		query = " SELECT SID, SERIAL#, OPNAME, TARGET, SOFAR, TOTALWORK,"
		    + " UNITS,  TO_CHAR(START_TIME,'DD/MON/YYYY HH24:MI:SS') START_TIME, "
		    + " TO_CHAR(LAST_UPDATE_TIME,'DD/MON/YYYY HH24:MI:SS') LAST_UPDATE_TIME, "
		    + " TIME_REMAINING, ELAPSED_SECONDS, MESSAGE, USERNAME "
		    + " FROM V$SESSION_LONGOPS "
		    + " WHERE TIME_REMAINING != 0 ";

		rs = statement.executeQuery(query);

		writer.write("<br>Long Running Queries</b><br>");
		writer.write("<table border=1>");
		writer.write("<th><tr><td>SID</td><td>SERIAL#</td><td>OPNAME</td><td>TARGETM</td>"
		    +"<td>SOFAR</td><td>TOTALWORL</td><td>UNITS</td><td>START_TIME</td><td>LAST_UPDATE_TIME</td>"
		    +"<td>TIME_REMAINING</td><td>ELAPSED_SECONDS</td><td>MESSAGE</td><td>USERNAME</td></tr></th>");

		while (rs.next()) {
	    	writer.write(lineSeparator);
	    	writer.write("<tr>");

	    	writer.write("<td>" + escapeHtml(rs.getString("sid")) + "</td>");
	    	writer.write("<td>" + escapeHtml(rs.getString("serial#")) + "</td>");
	    	writer.write("<td>" + escapeHtml(rs.getString("opname")) + "</td>");
	    	writer.write("<td>" + escapeHtml(rs.getString("target")) + "</td>");
	    	writer.write("<td>" + escapeHtml(rs.getString("sofar")) + "</td>");
	    	writer.write("<td>" + escapeHtml(rs.getString("totalwork")) + "</td>");
	    	writer.write("<td>" + escapeHtml(rs.getString("units")) + "</td>");
	    	writer.write("<td>" + escapeHtml(rs.getString("start_time")) + "</td>");
	    	writer.write("<td>" + escapeHtml(rs.getString("last_update_time")) + "</td>");
	    	writer.write("<td>" + escapeHtml(rs.getString("time_remaining")) + "</td>");
	    	writer.write("<td>" + escapeHtml(rs.getString("elapsed_seconds")) + "</td>");
	    	writer.write("<td>" + escapeHtml(rs.getString("message")) + "</td>");
	    	writer.write("<td>" + escapeHtml(rs.getString("username")) + "</td>");

	    	writer.write("</tr>");
		}
		writer.write("</table>");
		try {statement.close();} catch (Exception e1) {e1.printStackTrace();}


		//find details of blocking query

		// SQL query to find blocking details :
		String blockingRowsQuery = "SELECT "
		    + "' User '"
		    + " ||s1.username || '@' || s1.machine || ' ( SID= ' || s1.sid || ' ) with the statement: '"
		    + " || sqlt2.sql_text ||' With SQL_ID '||sqlt2.sql_id"
		    + "|| ' is blocking the SQL statement on '"
		    + "|| s2.username || '@' || s2.machine || ' ( SID=' || s2.sid || ' ) blocked SQL -> '"
		    + " ||sqlt1.sql_text || 'With SQL_ID '"
		    + " || sqlt1.sql_id AS blocking_status "
		    + "FROM v$lock l1, v$session s1 , v$lock l2 , v$session s2 , "
		    + "v$sql sqlt1 , v$sql sqlt2 "
		    + " WHERE s1.sid =l1.sid "
		    + "AND s2.sid =l2.sid AND sqlt1.sql_id= s2.sql_id AND "
		    + "sqlt2.sql_id= s1.prev_sql_id AND l1.BLOCK =1 AND l2.request > 0 AND l1.id1 = l2.id1"
		    + " AND l1.id2 = l2.id2 ";

		statement = con.createStatement();
		rs = statement.executeQuery(blockingRowsQuery);

		int numberOfStatements = 0;
		writer.write("<table border=1>");
		writer.write("<th><tr><td>Blocking query details</td></tr></th>");

		while (rs.next()) {
		    numberOfStatements++;
		    writer.write("<tr><td>" + escapeHtml(rs.getString("blocking_status")) + "</td></tr>");
		}
		writer.write("<tr><td>" + "Number of blocking calls: " + numberOfStatements + " </td></tr>");
		writer.write("</table>");


	    try {
		statement.close();
		// Nulling after the close keeps the finally block from closing this statement again when
		// the bind report below is skipped.
		statement = null;
	    } catch (Exception e1) { e1.printStackTrace(); }


		//find bind variables of blocking queries

		// SQL query to find blocking bind variable values :
		if (numberOfStatements > 0) {
		    // Selects non-null captured bind values for any sql_id that appears as either the
		    // blocker's or the waiter's statement, using the same pair conditions as the detail
		    // query.
		    String bindVarQuery = " select "
			+ "  t.sql_id SQL_ID, "
			+ " t.sql_text SQL_TEXT,  b.name BIND_NAME, b.value_string BIND_STRING  from "
			+ " v$sql t inner join v$sql_bind_capture b on (t.sql_id=b.sql_id)"
			+ "\twhere  b.value_string is not null "
			+ " and (t.sql_id in ("
			+ "SELECT sqlt2.sql_id FROM v$lock l1, v$session s1 ,"
			+ " v$lock l2 , v$session s2 ,"
			+ " v$sql sqlt1 , v$sql sqlt2 "
			+ " WHERE s1.sid =l1.sid AND s2.sid =l2.sid AND sqlt1.sql_id= s2.sql_id AND "
			+ "sqlt2.sql_id= s1.prev_sql_id AND l1.BLOCK =1 AND l2.request > 0 AND l1.id1 = "
			+ "l2.id1 AND l1.id2 = l2.id2 "
			+ ") or t.sql_id in ("
			+ "SELECT sqlt1.sql_id FROM v$lock l1, v$session s1 ,"
			+ " v$lock l2 , v$session s2 ,"
			+ " v$sql sqlt1 , v$sql sqlt2 "
			+ " WHERE s1.sid =l1.sid AND s2.sid =l2.sid AND sqlt1.sql_id= s2.sql_id AND "
			+ "sqlt2.sql_id= s1.prev_sql_id AND l1.BLOCK =1 AND l2.request > 0 AND l1.id1 = "
			+ "l2.id1 AND l1.id2 = l2.id2 "
			+ ")) ";

		    statement = con.createStatement();
		    rs = statement.executeQuery(bindVarQuery);

		    // Writes a one-cell caption table, then a separate table for the rows.
		    writer.write("<table border=1>");
		    writer.write("<th><tr><td>Bind Variable Values</td></tr></th>");
		    writer.write("</table>");

		    writer.write("<table border=1>");
		    writer.write("<tr><td>SQL_ID</td><td>SQL_TEXT</td><td>BIND_NAME</td><td>BIND_VALUE</td></tr>");
		    while (rs.next()) {
				writer.write(" <tr>  <td>" + escapeHtml(rs.getString("SQL_ID")) + "</td> "
		        +"<td>" + escapeHtml(rs.getString("SQL_TEXT")) + "</td> "
		        +"<td>" + escapeHtml(rs.getString("BIND_NAME")) + "</td>"
		        +" <td>" + escapeHtml(rs.getString("BIND_STRING"))  + "</td> </tr>");
		    }
		    writer.write("</table>");
		}
	} catch(Exception ex) {
	    ex.printStackTrace();
	} finally {
	    if (statement != null) {try {statement.close();} catch (Exception eee) {eee.printStackTrace();}}
	}
    }


    /**
     * Lists each session whose current SQL hash matches a v$sql entry, ordered by SID, then prints
     * a count line after the table. With no rows it prints "No query is running".
     */
    private static void writeRunningQueries(Connection con, JspWriter writer) {
		Statement statement = null;
		try {
		    statement = con.createStatement();
		    // The NOT LIKE filter matches this query's own text, so the report does not list
		    // itself as a running query.
		    ResultSet rs = statement.executeQuery(" select u.sid,u.serial#,status,substr(u.username,1,12) user_name, s.sql_text "
			+ "from v$sql s, v$session u " +
			 " where s.hash_value = u.sql_hash_value" +
			 " and sql_text not like '%from v$sql s, v$session u%' " +
			 " order by u.sid ");
		    int recordCount = 0;
		    writer.write("<table border=1>");
		    writer.write("<th><tr><td>SID</td><td>Serial#</td><td>Status</td><td>User</td><td>SQL</td></tr></th>");
		    while (rs.next()) {
				recordCount++;
				writer.write("<tr>");
				writer.write("<td>" + escapeHtml(rs.getString("sid")) + "</td>");
				writer.write("<td>" + escapeHtml(rs.getString("serial#")) + "</td>");
				writer.write("<td>" + escapeHtml(rs.getString("status")) + "</td>");
				writer.write("<td>" + escapeHtml(rs.getString("user_name")) + " </td>");
				writer.write("<td>" + escapeHtml(rs.getString("sql_text")) + " </td>");
				writer.write("</tr>");
		    }
		    writer.write("</table>");
	    	if (recordCount == 0) {
	    		writer.write("No query is running");
	    	} else {
	    		writer.write("Total number of query running: " + recordCount);
	    	}
		} catch (Exception ex) {
	    	ex.printStackTrace();
		} finally {
	    	if (statement != null) { try { statement.close(); } catch (Exception eee) { eee.printStackTrace(); } }
		}
	}

    /**
     * Shows the most recent SQL sent through the thin JDBC driver, using the generic table writer.
     */
    private void writeSqlProfile(Connection con, JspWriter writer) {
		// The ordering is done in the inner query and rownum is applied outside it, so the limit
		// keeps the 499 most recent statements rather than an arbitrary 499.
		String query = "select * from (select parsing_schema_name,sql_text,last_active_time from v$sqlarea " +
			" where " +
			" module='JDBC Thin Client'" +
			" order by last_active_time desc) where rownum < 500";

		String[][] columns = {{"Schema Name","parsing_schema_name"}, {"SQL Query","sql_text"}, {"Last activity","last_active_time"}};
    		writeQueryTable(writer, con, "SQL Profile", query, columns);
	}

  /**
   * Lists the included fragment path so the container can find what this page depends on.
   */
  public java.lang.Object getDependants() {
	return _jspx_includes;
  }

  public void _jspInit() {
    _jspx_tagPool_html_rewrite_page_nobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  public void _jspDestroy() {
    _jspx_tagPool_html_rewrite_page_nobody.release();
  }

  /**
   * Handles each request: writes the header markup, runs the access check, then runs the database
   * reports. Any Throwable other than SkipPageException clears the buffered output and goes to the
   * page context's error handling.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.JspWriter out = null;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=UTF-8");
      // Uses the errorpage.jsp error page, joins the session, and uses an 8192-byte auto-flushing
      // buffer; that buffer is what the catch block clears before the error page is shown.
      PageContext pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/common/pages/errorpage.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n");
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n");

      out.write("\n<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />\n");
 // The request attribute marks the script tags as already written, so another include of the same
 // header in this request does not write them twice.
 if( request.getAttribute( "hq_ajaxtags.js") == null ) {
      out.write("\n<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");

		request.setAttribute( "hq_ajaxtags.js", "1");

      out.write('\n');
	}

	// The stylesheet uses the same once-per-request guard; the session "theme" value picks the
	// link, and any other value, including null, falls through to style.css.
	if( request.getAttribute( "hq_style.css") == null ) {

		if("W".equalsIgnoreCase((String )request.getSession().getAttribute("theme"))) {
      out.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");

		} else if("CP".equalsIgnoreCase((String )request.getSession().getAttribute("theme"))) {
      out.write("\n                <link href=\"");
          			// A pooled rewrite tag writes the stylesheet URL. If doEndTag returns
          			// SKIP_PAGE, the handler goes back to the pool and the rest of the page is not
          			// written.
          			org.apache.struts.taglib.html.RewriteTag _jspx_th_html_rewrite_0 = (org.apache.struts.taglib.html.RewriteTag) _jspx_tagPool_html_rewrite_page_nobody.get(org.apache.struts.taglib.html.RewriteTag.class);
          			_jspx_th_html_rewrite_0.setPageContext(_jspx_page_context);
          			_jspx_th_html_rewrite_0.setParent(null);
          			_jspx_th_html_rewrite_0.setPage("/css/aqua/portalStyle.css");
          			_jspx_th_html_rewrite_0.doStartTag();
          			if (_jspx_th_html_rewrite_0.doEndTag() == Tag.SKIP_PAGE) {
            				_jspx_tagPool_html_rewrite_page_nobody.reuse(_jspx_th_html_rewrite_0);
            				return;
          			}
          			_jspx_tagPool_html_rewrite_page_nobody.reuse(_jspx_th_html_rewrite_0);
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");

		} else if("EP".equalsIgnoreCase((String )request.getSession().getAttribute("theme"))) {
      out.write("\n                <link href=\"");
          			org.apache.struts.taglib.html.RewriteTag _jspx_th_html_rewrite_1 = (org.apache.struts.taglib.html.RewriteTag) _jspx_tagPool_html_rewrite_page_nobody.get(org.apache.struts.taglib.html.RewriteTag.class);
          			_jspx_th_html_rewrite_1.setPageContext(_jspx_page_context);
          			_jspx_th_html_rewrite_1.setParent(null);
          			_jspx_th_html_rewrite_1.setPage("/css/aqua/portalStyle.css");
          			_jspx_th_html_rewrite_1.doStartTag();
          			if (_jspx_th_html_rewrite_1.doEndTag() == Tag.SKIP_PAGE) {
            				_jspx_tagPool_html_rewrite_page_nobody.reuse(_jspx_th_html_rewrite_1);
            				return;
          			}
          			_jspx_tagPool_html_rewrite_page_nobody.reuse(_jspx_th_html_rewrite_1);
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");

		} else {
      out.write("\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n    ");

		}

		request.setAttribute( "hq_style.css", "1");
	}

      out.write("\n<link href=\"common_web/css/report-config.css\" rel=\"stylesheet\" type=\"text/css\">\n");

	request.getParameter("PRINTER_FRIENDLY");
      out.write('\n');
      out.write("\n<script language=\"JavaScript1.2\" src=\"js/calendar.js\"></script>\n<script language=\"JavaScript1.2\" src=\"js/calendar-en.js\"></script>\n<script language=\"JavaScript1.2\" src=\"js/calendar-setup.js\"></script>\n<script language=\"JavaScript1.2\" src=\"common_web/js/columnchooser.js\"></script>\n<link rel=\"stylesheet\" type=\"text/css\" media=\"all\" href=\"css/aqua/calendar-blue.css\">\n\n");

      out.write('\n');
      out.write('\n');
 // When this check returns false, the response ends after the header markup and no database query
 // runs.
 if(!CommonAuthUtil.isDebugAllowedForThisIPAddress(request, response)) return; 
      out.write("\n\n<pre>\n");

		// One connection serves every report below; a helper's failure leaves it open for the
		// reports that follow.
		Connection con = null;
		try {
			con = com.rennero.raymedi.common.util.DatabaseUtil.getConnection();
			// Branch 0 uses InnoDB and SHOW statements; the engine status comes back as one row
			// whose STATUS column holds the whole text.
			if (com.rennero.raymedi.common.util.ConnectionUtil.databaseType == 0) {
				Statement statement = con.createStatement();
		    	ResultSet rs = statement.executeQuery("SHOW ENGINE INNODB STATUS");
		    	if (rs.next()) {
					String innodbStatus = rs.getString("STATUS");
					out.write(" innodb_status=" + escapeHtml(innodbStatus));
		    	} else {
		    		out.write("Innodb status returns null....");
		    	}
				try { statement.close();} catch (Exception eee) {eee.printStackTrace();}

				{
					// Column pairs are {header label, result column name} for writeQueryTable; the
					// result names must match what SHOW processlist returns, or that table prints
					// an error line instead.
					String[][] columns = {
						{"ID","id"},
						{"User","user"},
						{"Host","host"},
						{"Database","DB"},
						{"Command","command"},
						{"Time","time"},
						{"State","state"},
						{"Info","info"}
					};

					writeQueryTable(out, con, "Process List", "SHOW processlist", columns);
				}

				{
					String[][] columns = {
						{"Variable Name","variable_name"},
						{"Value","value"}
					};
					writeQueryTable(out, con, "Variables", "SHOW variables", columns);
				}

				{
					String[][] columns = {
						{"Variable Name","variable_name"},
						{"Value","value"}
					};
					writeQueryTable(out, con, "Status", "SHOW status", columns);
				}

				out.write("</table>");
			} else if (com.rennero.raymedi.common.util.ConnectionUtil.databaseType == 1) {
				// Without a "profile" parameter, the Oracle branch shows the running queries and
				// the blocking reports, followed by a link back to this page with profile=true;
				// with any value it shows only the SQL profile.
				String sqlProfile = request.getParameter("profile");
				if (sqlProfile == null) {
			    	writeRunningQueries(con, out);
			    	writeBlockingReport(con, out);
			    	out.write("<br><br><br><a href=dbstatus.do?profile=true>Oracle SQL Profile</a><br>");
				} else {
			    	writeSqlProfile(con, out);
				}
			} else if (com.rennero.raymedi.common.util.ConnectionUtil.databaseType == 4) {
			// Branch 4 reads the SYSIBMADM administrative views: first the SQL running longer than
			// zero minutes, longest first, then the current lock waits.
			int numberOfQueryBlocked = 0;
			Statement statement = con.createStatement();
		    ResultSet rs = statement.executeQuery(
                                "  SELECT ELAPSED_TIME_MIN," +
                                "SUBSTR(AUTHID,1,10) AS AUTH_ID, " +
                                "AGENT_ID," +
                                "APPL_STATUS," +
                                "STMT_TEXT AS SQL_TEXT " +
                                " FROM SYSIBMADM.LONG_RUNNING_SQL" +
                                " WHERE ELAPSED_TIME_MIN > 0 " +
                                " ORDER BY ELAPSED_TIME_MIN DESC");
                                out.write("<table border=1>");
                                out.write("<th><tr><td>ELAPSED_TIME_MIN</td><td>AUTH_ID</td><td>AGENT_ID</td><td>APPL_STATUS</td><td>SQL_TEXT</td></tr></th>");
			    	while (rs.next()) {
                                        numberOfQueryBlocked++;
				out.write("<tr>");
				out.write("<td>" + escapeHtml(rs.getString("ELAPSED_TIME_MIN")) + "</td>");
                                out.write("<td>" + escapeHtml(rs.getString("AUTH_ID")) + " </td>");
				out.write("<td>" + escapeHtml(rs.getString("AGENT_ID")) + " </td>");
				out.write("<td>" + escapeHtml(rs.getString("APPL_STATUS")) + " </td>");
                                out.write("<td>" + escapeHtml(rs.getString("SQL_TEXT")) + " </td>");
				out.write("</tr>");
		    	}
                        out.write("</table>");
                        if (numberOfQueryBlocked == 0) {
                                out.write("No query is running");
                         } else {
                                out.write("Total number of query running: " + numberOfQueryBlocked);
                         }
                        try { statement.close();} catch (Exception eee) {eee.printStackTrace();}

                        statement = con.createStatement();
			    // Each LOCKWAITS row pairs a waiting agent with the agent holding the lock, along
			    // with the held and requested lock modes.
			    rs = statement.executeQuery("SELECT SMALLINT(AGENT_ID) AS WAITING_ID, " +
                            "SUBSTR(APPL_NAME, 1,10) AS WAITING_APP, " +
                            "SUBSTR(AUTHID,1,10) AS WAITING_USER," +
                            "SMALLINT(AGENT_ID_HOLDING_LK) AS HOLDER_ID," +
                            "LOCK_MODE AS HELD," +
                            "LOCK_OBJECT_TYPE AS TYPE," +
                            "LOCK_MODE_REQUESTED AS REQUEST FROM " +
                            "SYSIBMADM.LOCKWAITS");

                            int numberOfblocking = 0;
                            out.write("<table border=1>");
                            out.write("<th><tr><td>WAITING_ID</td><td>WAITING_APP</td><td>WAITING_USER</td><td>HOLDER_ID</td><td>HELD</td><td>TYPE</td><td>REQUEST</td></tr></th>");
			    	while (rs.next()) {
				    numberOfblocking++;
				out.write("<tr>");
				out.write("<td>" + escapeHtml(rs.getString("WAITING_ID")) + " </td>");
				out.write("<td>" + escapeHtml(rs.getString("WAITING_APP")) + " </td>");
				out.write("<td>" + escapeHtml(rs.getString("WAITING_USER")) + " </td>");
				out.write("<td>" + escapeHtml(rs.getString("HOLDER_ID")) + " </td>");
				out.write("<td>" + escapeHtml(rs.getString("HELD")) + " </td>");
                                out.write("<td>" + escapeHtml(rs.getString("TYPE")) + " </td>");
				out.write("<td>" + escapeHtml(rs.getString("REQUEST")) + " </td>");
				out.write("</tr>");
		    	}
			out.write("<tr><td>" + "Number of blocking calls: " + numberOfblocking + " </td></tr>");
		    out.write("</table>");
			} else {
				// Any other databaseType value writes only this message.
				out.write("Not support for this database");
			}

		} catch (Exception ex) {
	    	ex.printStackTrace();
		} finally {
			// The close is wrapped so that any failure, including a null connection when
			// getConnection threw, is only printed and the closing markup is still written.
			try {con.close();} catch (Exception eee) { eee.printStackTrace(); }
		}

		out.write("\n</pre>\n\n");
    } catch (Throwable t) {
      // SkipPageException ends the page without going to the error page; any other error discards
      // buffered output first so the error page is not appended to a partial report.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Returns the page context to the factory on every path, including the early returns above.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
