/*
 * Runs database queries chosen by request parameters and streams the results to the client as a
 * hand-built JSON object that always ends with an "a_____endlimiter" member. init loads two
 * optional provider classes, named by servlet init parameters, into static fields that all request
 * threads share. processRequest merges request parameters, session attributes and defaults into
 * one map, picks a connection, and then branches. A list of ajax ids or query ids goes into
 * "multidata"; ASMAP=true gives a keyed map; ASMAP=external uses an external JSONInterface or the
 * query provider; otherwise it writes a plain row array with column names and types. All request
 * parameters are echoed after the data.
 */
package com.rennero.raymedi.common.gwt.server;

import com.rennero.raymedi.common.api.AutoCompleteInterface;
import com.rennero.raymedi.common.api.JsonQueryInterface;
import com.rennero.raymedi.common.util.CommonAjaxUtil;
import com.rennero.raymedi.common.util.CommonUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.DebugUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Servlet implementing class JsonServlet.
 */
public class JsonServlet extends HttpServlet {

  private static final Logger log = Logger.getLogger("JsonServlet.class");
  /**
   * DecimalFormat is not thread-safe and the servlet serves concurrent requests, so each thread
   * gets its own copy. The pattern keeps at most four fraction digits and drops trailing zeros.
   * For example, 3.14159 becomes "3.1416" and 10.0 becomes "10".
   */
  private static final ThreadLocal<DecimalFormat> numberFormat = ThreadLocal.withInitial(() -> new DecimalFormat("###.####"));
  /**
   * Set once in init and only read afterwards by request threads. It stays null when the matching
   * init parameter is absent.
   */
  private static AutoCompleteInterface autoCompleteProvider = null;
  private static JsonQueryInterface jsonQueryProvider = null;

  @Override
  public void init(ServletConfig config) throws ServletException {

    super.init(config);
    // An absent parameter leaves the provider null. A class that cannot be loaded, instantiated or
    // cast to the interface stops servlet startup with a ServletException.
    String autoCompleteClass = config.getInitParameter("AutoCompleteClass");
    log.log(Level.INFO, "AutoCompleteClass=" + autoCompleteClass);

    if(autoCompleteClass != null) {
      try {
        // Class.newInstance needs a public no-argument constructor.
        Class autoClass = Class.forName(autoCompleteClass);
        autoCompleteProvider = (AutoCompleteInterface) autoClass.newInstance();
        log.log(Level.INFO, "AutoCompleteClass initialized successfully with " + autoCompleteClass);
      } catch (Exception e) {
        log.log(Level.INFO, "Exception", e);
        throw new ServletException("Unable to initialize " + autoCompleteClass, e);
      }
    }

    // Handled the same way as AutoCompleteClass above. This provider is used only by getJSONArray.
    String jsonQueryClass = config.getInitParameter("JsonQueryClass");
    log.log(Level.INFO, "JsonQueryClass=" + jsonQueryClass);
    if(jsonQueryClass != null) {
      try {
        Class jsonClass = Class.forName(jsonQueryClass);
        jsonQueryProvider = (JsonQueryInterface) jsonClass.newInstance();
        log.log(Level.INFO, "JsonQueryInterface class initialized successfully with " + jsonQueryClass);
      } catch (Exception e) {
        log.log(Level.INFO, "Exception", e);
        throw new ServletException("Unable to initialize " + jsonQueryClass, e);
      }
    }
  }

  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    processRequest(request, response);
  }

  @Override
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    processRequest(request, response);
  }

  /**
   * Processes requests for both HTTP <code>GET</code> and <code>POST</code>
   * methods.
   *
   * @param request servlet request
   * @param response servlet response
   */
  private void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    long t1 = System.currentTimeMillis();
    boolean includeRequestQry = false;
    // Declaring variables
    Enumeration eNames = request.getParameterNames();
    // Holds every request parameter plus session values and defaults. It is the single input map
    // passed to every query helper below.
    HashMap params = new HashMap();
    // Stays empty unless the client sends INCLU_REQ-QRY_IN_RESP=true.
    HashMap requestdtl = new HashMap();
    ResultSet rs = null;

    // The servlet API ignores setCharacterEncoding once getWriter has been called, so the encoding
    // must be set before the writer is obtained.
    if(request.getParameter("encoding") != null) {
      response.setCharacterEncoding(request.getParameter("encoding"));
    }
    PrintWriter out = response.getWriter();
    response.setContentType("text/plain");
    String cacheValue = request.getParameter("cache");
    Connection connection = null;

    // With cache=enable, the no-cache headers are cleared and Expires is set to now plus
    // 1209600000 ms, which is 14 days. Any other value forbids storing the response.
    if("enable".equalsIgnoreCase(cacheValue)) {
      log.log(Level.INFO, " Cache control ################# " + cacheValue);
      response.setHeader("Pragma", null);
      response.setHeader("Cache-Control", null);
      response.setHeader("Expires",null);
      response.setDateHeader("Expires",System.currentTimeMillis()+1209600000);
    } else {
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "0");
      response.setHeader("Cache-Control", "no-store");
    }

    try {

      log.log(Level.INFO, " REQUEST URL =================== "+request.getServerName());
      // getParameter returns only the first value, so a repeated parameter name keeps just its
      // first value in the map.
      while(eNames.hasMoreElements()) {
        Object obj = eNames.nextElement();
        if(obj instanceof String) {
          String p_name = (String) obj;
          params.put(p_name, request.getParameter(p_name));
        }
      }
      String includeRequestDetails = (String) params.get("INCLU_REQ-QRY_IN_RESP");
      if("true".equalsIgnoreCase(includeRequestDetails)) {
        includeRequestQry = true;
        // The clone is taken before session values and defaults are added, so requestdtl holds
        // only what the client sent.
        requestdtl = (HashMap) params.clone();
      }

      // getSession() creates a session when none exists. Missing attributes are stored as null
      // values in the map.
      params.put("HQ_DEFA_USER", (String) request.getSession().getAttribute("LOGIN_ID"));
      params.put("SHOW_AREA", (String) request.getSession().getAttribute("SHOW_AREANAME"));
      params.put("SESSION_ID", (String) request.getSession().getAttribute("SESSION_ID"));
      params.put("DSNAME", (String) request.getSession().getAttribute("dsname"));
      params.put("IS_MOBILE", (String) request.getSession().getAttribute("IS_MOBILE"));

      //set default values for all access
      CommonAjaxUtil.setDefaultValues(params, request);

      String externalClass = (String) params.get("EXTERNAL_CLASS");
      String asMap = (String) params.get("ASMAP");
      String withColumns = (String) params.get("WITHCOLUMNS");
      String ajaxIdList = (String) params.get("ajax_id_list");
      String queryIdList = (String) params.get("query_id_list");
      String db = (String) params.get("db");

      // A connection is opened unless both ASMAP and EXTERNAL_CLASS are non-empty. "basedb"
      // selects the base database, any other valid name selects that named connection, and
      // otherwise the default one is used. The finally block closes it.
      if((asMap == null || asMap.equals("")) || (externalClass == null || externalClass.equals(""))) {
        if(db != null && "basedb".equals(db)) {
          connection = ConnectionUtil.getBaseDBConnection();
        } else if(CommonUtil.isValidString(db)) {
          connection = ConnectionUtil.getConnection(db, false);
        } else {
          connection = DatabaseUtil.getConnection(false);
        }

      }
      // Every branch below ends its member with a comma, so the closing end-limiter member can
      // always finish the object without tracking whether a comma is still needed.
      out.print("{");
      // Each comma-separated id is put into params as ajax_id in turn, and its rows are written
      // under that id. For example, "a,b" yields "multidata":{"a":[...],"b":[...]}.
      if(ajaxIdList != null) {
        //not allowed for EXTERNAL_CLASS and ASMAP
        if(externalClass != null) {
          throw new Exception("EXTERNAL_CLASS not allowed");
        }
        if(asMap != null) {
          throw new Exception("ASMAP parameter is not allowed.");
        }
        String[] ajax_idArr = ajaxIdList.split(",");
        int cnt = ajax_idArr.length;
        String ajaxId;
        out.print("\"multidata\":{");
        for(int i = 0; i < cnt; i++) {
          // A failure for one id is logged and the loop moves on to the next id.
          try {
            if(i > 0) {
              out.print(",");
            }
            ajaxId = ajax_idArr[i];
            params.put("ajax_id", ajaxId);
            rs = CommonAjaxUtil.getAutoCompleteResultSet(params, false, connection);
            JSONArray columnNames = new JSONArray();

            out.print("\"" + ajaxId + "\":");

            writeRows(out, rs, columnNames);
          } catch (Exception e) {
            log.log(Level.SEVERE, "exception", e);
          }
        }
        out.print("},");
      } else if(queryIdList != null) {
        out.print("\"multidata\":{");

        //not allowed for EXTERNAL_CLASS and ASMAP
        if(externalClass != null) {
          throw new Exception("EXTERNAL_CLASS not allowed");
        }
        if(asMap != null) {
          throw new Exception("ASMAP parameter is not allowed.");
        }

        String[] query_idArr = queryIdList.split(",");
        int cnt = query_idArr.length;
        String queryId;
        for(int i = 0; i < cnt; i++) {
          if(i > 0) {
            out.print(",");
          }
          queryId = "query_" + query_idArr[i];
          params.put("query", (String) params.get(queryId));
          try {
            rs = CommonAjaxUtil.getAutoCompleteResultSet(params, false, connection);
            JSONArray columnNames = new JSONArray();
            out.print("\"" + queryId + "\":");

            writeRows(out, rs, columnNames);
          } catch (Exception e) {
            log.log(Level.SEVERE, "exception", e);
          }
        }
        out.print("},");
      } else if(externalClass != null && !externalClass.equals("")) {
        if(asMap == null || asMap.equals("")) {
          rs = autoCompleteProvider.getAutoCompleteResultSet(params, externalClass);
        }
      } else {
        rs = CommonAjaxUtil.getAutoCompleteResultSet(params, false, connection);
      }
      // The single-result formats apply only when neither id list was given.
      if(ajaxIdList == null && queryIdList == null) {
        if((asMap != null) && (asMap.equalsIgnoreCase("true"))) {
          out.print("\"data\":");
          writeKeyedData(out, rs, params);
          out.print(",");
        } else if(((asMap != null) && asMap.equalsIgnoreCase("external"))
                     && ((externalClass != null) && !externalClass.equals(""))) {
          /* asMap should be "external" and the class should implement JSONInterface */
          if(!"TRUE".equals(withColumns)) {
            // The class is loaded through the servlet's class loader. asSubclass throws
            // ClassCastException if it does not implement JSONInterface. This path is taken
            // whenever WITHCOLUMNS is not exactly "TRUE".
            JSONInterface ji = Class.forName(externalClass, false, JsonServlet.class.getClassLoader()).asSubclass(JSONInterface.class).newInstance();
            out.print("\"data\":");
            out.print(ji.getJSONArray(params).toString());
            out.print(",");
          } else {
            // data, column names and column types from the configured query provider
            this.getJSONArray(out, params);
            out.print(",");
          }
        } else {
          /* asMap is not enable, Normal query returns data and columnnames */
          JSONArray columnNames = new JSONArray();
          // writeRowsWithColumns fills both arrays from the result set metadata before writing any
          // rows, so they are complete even when no rows come back.
          JSONArray columnTypes = new JSONArray();
          out.print("\"data\":");
          writeRowsWithColumns(out, rs, columnNames, columnTypes);
          out.print(",");
          out.print("\"columnNames\":" + columnNames.toString());
          out.print(",");
          out.print("\"columnTypes\":" + columnTypes.toString());
          out.print(",");
        }
      }
      // parameters added to final output
      Enumeration e = request.getParameterNames();
      // Echoes every request parameter as a quoted string member. Putting each value back into
      // params lets it overwrite a session or default value stored under the same name.
      while(e.hasMoreElements()) {
        Object obj = e.nextElement();
        if(obj instanceof String) {
          String p_name = (String) obj;
          String value = request.getParameter(p_name);
          params.put(p_name, value);
          out.print("\"" + p_name + "\":" + JSONObject.quote(value) + ",");
        }
      }

      if(includeRequestQry) {
        // Contains only the client parameters captured before the session values were added.
        out.print("\"requestdtl\":" + CommonAjaxUtil.getJSONObject(requestdtl).toString());
        out.print(",");
      }

      // This member's empty value closes the object and absorbs the trailing comma left by the
      // previous member.
      out.print("\"a_____endlimiter\":\"\"}");

      long t2 = System.currentTimeMillis();
      log.log(Level.INFO, " .... total time took to process: " + (t2 - t1) + " milliseconds. ");
      out.close();
      out = null;

    } catch (Exception ee) {
      // Whatever JSON was already printed stays in the response, and "<<error>>" is appended after
      // it. Clients therefore see partial output followed by that marker.
      DebugUtil.printRequestDetails(request);
      log.log(Level.SEVERE, "1) Json servlet error while sending response ", ee);
      try {
        out.write("<<error>>");
        out.close();
      } catch (Exception ex) {
        log.log(Level.SEVERE, "2) Json servlet error while sending response " + ex.getMessage());
      }
    } finally {
      // Runs on both success and failure. It closes the result set most recently assigned to rs,
      // then the connection chosen above.
      try {
        if(rs != null) {
          rs.close();
        }
      } catch (Exception ee) {
        log.log(Level.SEVERE, "Exception while close resultset", ee);
      }
      DatabaseUtil.closeConnection(connection);
    }
  }

  /**
   * Passes null metadata arrays, so only the row array is written and no column names or types are
   * collected.
   */
  private void writeRows(PrintWriter out, ResultSet rs, JSONArray columnNames) throws Exception {
    writeRowsWithColumns(out, rs, null, null);
  }

  /**
   * Writes the rows as a JSON array of arrays, with each cell a string or null. Column names,
   * upper-cased, and type names are collected only when both arrays are supplied. rs must not be
   * null.
   */
  private static void writeRowsWithColumns(PrintWriter out, ResultSet rs, JSONArray columnNames, JSONArray columnTypes) throws Exception {
    if(rs == null) {
      throw new Exception("Unexpected error: rs should not be null");
    }
    long t1 = System.currentTimeMillis();

    ResultSetMetaData rsm = rs.getMetaData();
    int noOfCol = rsm.getColumnCount();
    if(columnTypes != null && columnNames != null) {
      for(int i = 0; i < noOfCol; i++) {
        String columnName = rsm.getColumnName(i + 1);
        String columnTypes_Name = rsm.getColumnTypeName(i + 1);
        columnNames.put(i, columnName.toUpperCase());
        String columnType;
        // A NUMBER column whose metadata precision is above zero is reported as DECIMALNUMBER. For
        // example, precision 10 gives DECIMALNUMBER, while precision 0 keeps the plain NUMBER
        // name.
        if("NUMBER".equalsIgnoreCase(columnTypes_Name)) {
          if(rsm.getPrecision(i + 1) > 0) {
            columnType = "DECIMALNUMBER";
          } else {
            columnType = columnTypes_Name;
          }
        } else {
          columnType = columnTypes_Name;
        }

        columnTypes.put(i, columnType);
      }
    }
    out.print("[");
    long t1_1 = System.currentTimeMillis();
    int i = 0;
    while(rs.next()) {
      if(i > 0) {
        out.print(",");
      }
      JSONArray row = new JSONArray();

      for(int j = 0; j < noOfCol; j++) {
        String col = null;
        int columntype = rsm.getColumnType(j + 1);
        // getDouble returns 0 for SQL NULL. Checking getString first keeps a NULL double as JSON
        // null instead of "0".
        if(Types.DOUBLE == columntype && rs.getString(j + 1) != null) {
          double dbltest = rs.getDouble(j + 1);
          col = numberFormat.get().format(dbltest);
        } else if(Types.TIMESTAMP == columntype) {
          Timestamp dbTimestamp = rs.getTimestamp(j + 1);
          if(dbTimestamp != null) {
            Date dt = new Date(dbTimestamp.getTime());
            col = DatabaseUtil.isoDTF.format(dt);
          }
        } else if(Types.DATE == columntype) {
          // java.sql.Date extends java.util.Date, which is why the cast for the formatter
          // succeeds.
          Object dbDate = rs.getDate(j + 1);
          if(dbDate != null) {
            col = DatabaseUtil.isoDTF.format((Date) dbDate);
          }
        } else {
          col = rs.getString(j + 1);
        }
        // SQL NULL is written as a JSON null rather than the string "null".
        if(col == null) {
          row.put(j, JSONObject.NULL);
        } else {
          row.put(j, col);
        }
      }
      out.print(row.toString());
      i++;
    }
    out.print("]");
    long t2 = System.currentTimeMillis();
    log.log(Level.INFO, "getjsonarray start-end timetaken==" + (t2 - t1) + " millisec , whileloop only "
                                                             + (t2 - t1_1) + " millinsec. rows sent to client::[" + i + "]");
  }

  /**
   * Writes a JSON object built from the rows. A result with fewer than two columns yields {}. In
   * DATA_TYPES mode, several members are written per row. Otherwise, column 1 is the key and
   * column 2 is the value.
   */
  private static JSONObject writeKeyedData(PrintWriter out, ResultSet rs, HashMap params) throws Exception {
    String key;
    String value = "";
    JSONObject keyValue = new JSONObject();
    ResultSetMetaData rsm = rs.getMetaData();
    int noOfCol = rsm.getColumnCount();
    out.print("{");

    if(noOfCol >= 2) {
      String key_col = (String) params.get("KEY_COLUMN");
      String[] key_constants = null;
      if(params.get("KEY_CONSTANTS") != null) {
        key_constants = ((String) params.get("KEY_CONSTANTS")).split(";");
      }
      String[] data_types = null;
      if(params.get("DATA_TYPES") != null) {
        data_types = ((String) params.get("DATA_TYPES")).split(";");
      }
      int cnt = 0;
      while(rs.next()) {
        // Each row yields one member per DATA_TYPES entry. The name is a positional KEY_CONSTANTS
        // prefix, or an empty prefix when there are fewer constants, followed by the KEY_COLUMN
        // value. For example, KEY_CONSTANTS "amt_;flag_", DATA_TYPES "NUMBER;BOOLEAN" and a row
        // with key 7, column 2 = 12.5 and column 3 = 1 give "amt_7":"12.5","flag_7":"true".
        if(data_types != null) {
          key = rs.getString(key_col);

          int per_rec_col = data_types.length;
          int no_const = 0;
          if(key_constants != null) {
            no_const = key_constants.length;
          }

          for(int i = 1; i <= per_rec_col; i++) {
            if(cnt > 0) {
              out.print(",");
            }
            cnt++;
            String constant = value;
            if(i <= no_const) {
              constant = key_constants[i - 1];
            }
            // Type entry i reads result column i+1, so column 1 is never written in this mode.
            Object obj = rs.getObject(i + 1);
            if(data_types[i - 1].equals("NUMBER")) {
              // Printed as the quoted string of the double. A NULL cell prints "0.0" because
              // getDouble returns 0.
              out.print("\"" + constant + key + "\":\"" + rs.getDouble(i + 1) + "\"");
            } else if(data_types[i - 1].equals("BOOLEAN")) {
              boolean bool_data = false;
              // Only a numeric value that converts to an int above zero counts as true. Any other
              // value or type gives false.
              if(((obj instanceof Integer) || (obj instanceof Double) || (obj instanceof BigDecimal))
                     && rs.getInt(i + 1) > 0) {
                bool_data = true;
              } else {
                bool_data = false;
              }
              out.print("\"" + constant + key + "\":\"" + bool_data + "\"");
            } else if(obj instanceof Timestamp) {
              Timestamp dbDate = rs.getTimestamp(i + 1);
              Date dt = new Date(dbDate.getTime());
                          String date = DatabaseUtil.isoDTF.format(dt);
              out.print("\"" + constant + key + "\":" + JSONObject.quote(date));
            } else if(obj instanceof Date) {
              String date = DatabaseUtil.isoDTF.format(rs.getDate(i + 1));
              out.print("\"" + constant + key + "\":" + JSONObject.quote(date));
            } else {
              out.print("\"" + constant + key + "\":" + JSONObject.quote(rs.getString(i + 1)));
            }
          }
          continue;
        }
        // Rows with a null key are skipped. A repeated key is written again as a repeated member.
        key = rs.getString(1);
        if(key == null) {
          continue;
        }
        value = rs.getString(2);
        Object obj = rs.getObject(2);
        if(obj instanceof Timestamp) {
          Timestamp dbDate = rs.getTimestamp(2);
          Date dt = new Date(dbDate.getTime());
          value = DatabaseUtil.isoDTF.format(dt);
        } else if(obj instanceof Date) {
          value = DatabaseUtil.isoDTF.format(rs.getDate(2));
        }
        if(cnt > 0) {
          out.print(",");
        }
        // JSONObject.quote writes a null value as an empty quoted string.
        out.print(JSONObject.quote(key) + ":" + JSONObject.quote(value));
        cnt++;
      }

    }
    out.print("}");
    return keyValue;
  }

  /**
   * Writes the "data", "columnNames" and "columnTypes" members without a trailing comma, which the
   * caller adds. It opens and closes its own connection and gets its SQL from the configured query
   * provider. A non-numeric limit throws NumberFormatException, and a numeric limit is passed as
   * the fetch size.
   */
  public void getJSONArray(PrintWriter out, HashMap params) throws Exception {
    Connection con = null;
    ResultSet rs = null;
    String limit = (String) params.get("limit");
    int fetchSize = -1;
    try {
      if(limit != null && !limit.trim().equals("")) {
        fetchSize = Integer.parseInt(limit);
      }
      String db = (String) params.get("db");
      if(CommonUtil.isValidString(db)) {
        // A name starting with "jdbc/" is passed directly to ConnectionUtil. Any other name is
        // first turned into a connection string by getHQTranYearConString.
        if(db.startsWith("jdbc/")) {
          con = ConnectionUtil.getConnection(db, true);
        } else {
          con = ConnectionUtil.getConnection(ConnectionUtil.getHQTranYearConString(db), false);
        }
      } else {
        con = DatabaseUtil.getConnection(false);
      }
      String query = jsonQueryProvider.getQuery(params);
      if(fetchSize < 0) {
        rs = DatabaseUtil.getResultSet(con, query);
      } else {
        rs = DatabaseUtil.getResultSet(con, query, fetchSize);
      }
      JSONArray columnNames = new JSONArray();
      JSONArray columnTypes = new JSONArray();

      ResultSetMetaData rsm = rs.getMetaData();
      int noOfCol = rsm.getColumnCount();
      int i = 0;
      out.print("\"data\":[");
      while(rs.next()) {
        if(i > 0) {
          out.print(",");
        }
        JSONArray row = new JSONArray();

        for(int j = 0; j < noOfCol; j++) {
          // Column metadata is captured only while the first row is processed. An empty result
          // therefore yields empty columnNames and columnTypes arrays.
          if(i == 0) {
            columnNames.put(j, rsm.getColumnName(j + 1).toUpperCase());
            String columnType;
            if("NUMBER".equalsIgnoreCase(rsm.getColumnTypeName(j + 1))) {
              if(rsm.getPrecision(j + 1) > 0) {
                columnType = "DECIMALNUMBER";
              } else {
                columnType = rsm.getColumnTypeName(j + 1);
              }
            } else {
              columnType = rsm.getColumnTypeName(j + 1);
            }
            columnTypes.put(j, columnType);
          }
          String col = null;
          int columntype = rsm.getColumnType(j + 1);
          if(Types.DOUBLE == columntype && rs.getString(j + 1) != null) {
            double dbltest = rs.getDouble(j + 1);
            col = numberFormat.get().format(dbltest);
          } else if(Types.TIMESTAMP == columntype) {
            Timestamp dbTimestamp = rs.getTimestamp(j + 1);
            if(dbTimestamp != null) {
              Date dt = new Date(dbTimestamp.getTime());
              col = DatabaseUtil.isoDTF.format(dt);
            }
          } else if(Types.DATE == columntype) {
            Object dbDate = rs.getDate(j + 1);
            if(dbDate != null) {
              col = DatabaseUtil.isoDTF.format((Date) dbDate);
            }
          } else {
            col = rs.getString(j + 1);
          }
          if(col == null) {
            row.put(j, JSONObject.NULL);
          } else {
            row.put(j, col);
          }
        }
        i++;
        out.print(row.toString());
      }
      out.print("]");

      out.print(",\"columnNames\":" + columnNames.toString());
      out.print(",\"columnTypes\":" + columnTypes.toString());
    } catch (Exception e) {
      // The exception is logged and rethrown so that processRequest appends its error marker.
      log.log(Level.SEVERE, "exception", e);
      throw e;
    } finally {
      try {
        if(rs != null) {
          // The statement is fetched before the result set is closed, so it can be closed along
          // with the connection.
          Statement stmt = rs.getStatement();
          rs.close();
          stmt.close();
        }
        if(con != null) {
          con.close();
        }
      } catch (SQLException se) {
        log.log(Level.SEVERE, "exception", se);
      }
    }
  }
}
