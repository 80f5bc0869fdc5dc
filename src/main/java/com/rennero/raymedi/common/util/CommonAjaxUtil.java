/*
 * Turns a client's property map into SQL and runs it. getQuery either loads a stored query from
 * ajax_view_defn by ajax_id and fills its $(name) placeholders from the map, or returns the raw
 * "query" property. getAutoCompleteResultSet then replaces the ##HqUserName## and
 * ##LANG_PREFERENCE## tokens and passes the text through DatabaseUtil.evaluateQuery and
 * ConnectionUtil.queryOptimisation. It executes the result with a row limit and returns an open
 * ResultSet. setDefaultValues fills an options map from static ConnectionUtil settings and the
 * HTTP session.
 */
package com.rennero.raymedi.common.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonAjaxUtil {

  /**
   * The logger is named by this literal string, so logging configuration must use exactly this
   * name.
   */
  private static Logger logger = Logger.getLogger("CommonAjaxUtil.class");

  /**
   * Resolves the query for the request: either the stored query of the given ajax_id with its
   * parameters substituted, or the raw query passed in.
   */
  public static String getQuery(Map<String, String> properties) throws Exception {

    // mfw_debug is a static flag that can be switched at runtime through CommonDebugLogManager.
    if (CommonDebugLogManager.mfw_debug) {
      logger.log(Level.INFO, "properties received from client " + properties);
    }

    String ajaxId = null;
    String query = null;
    ajaxId = properties.get("ajax_id");
    if (CommonUtil.isValidString(ajaxId)) {
      String dbName = null;
      Connection conn = null;

      // A non-blank "db" property picks a named connection; otherwise the default one is used.
      // Either way the finally block closes it.
      if (CommonUtil.isValidString(dbName = properties.get("db"))) {
        conn = ConnectionUtil.getConnection(dbName);
      } else {
        conn = DatabaseUtil.getConnection();
      }

      ResultSet rs = null;

      try {
        StringBuilder sb = new StringBuilder(100);
        // Doubling single quotes keeps the id inside the literal, e.g. O'Brien becomes O''Brien.
        sb.append("SELECT * FROM ajax_view_defn where AJAX_ID='").append(ajaxId.replace("'", "''")).append("'");

        rs = DatabaseUtil.getResultSet(conn, sb.toString());

        // Only the first matching row is read; with no row, the method throws the exception in the
        // else branch.
        if (rs.next()) {
          StringBuilder queryBuffer = new StringBuilder();
          String actQuery = null;

          actQuery = rs.getString("AJAX_QUERY");
          if (actQuery != null && actQuery.length() > 0) {
            queryBuffer.append(actQuery);
          }

          // The extension is appended with no separator, so any space it needs must be in the
          // stored text.
          actQuery = rs.getString("AJAX_QUERY_EXTN");
          if (actQuery != null && actQuery.length() > 0) {
            queryBuffer.append(actQuery);
          }

          String paramList = null, paramName = null;
          String paramValue = null;
          boolean replaceSingleQuote = true;

          // no_str_repl="true" turns off quote doubling for every parameter value.
          if ("true".equals(properties.get("no_str_repl"))) {
            replaceSingleQuote = false;
          }

          paramList = rs.getString("AJAX_PARAM");
          if (CommonDebugLogManager.mfw_debug) {
            logger.log(Level.INFO, " query from ajax_view_defn = '" + queryBuffer + "'\n parameters='" + paramList + "'");
          }

          query = queryBuffer.toString();
          // substitute each $(name) placeholder with the matching request property
          if (CommonUtil.isValidString(paramList)) {

            // AJAX_PARAM is a comma-separated list of names with no trimming, so "a, b" looks up
            // the key " b".
            for (String name : paramList.split(",")) {
              paramName = name;
              // A missing key throws, but an empty string is accepted and substituted as empty.
              if ((paramValue = properties.get(paramName)) == null) {
                throw new Exception("Parameter " + paramName + " is not specified properly for ajax_id=" + ajaxId);
              }

              if (replaceSingleQuote) {
                paramValue = paramValue.replaceAll("'", "''");
              }

              // Every occurrence is replaced with the trimmed value, and quoteReplacement makes $
              // and \ in it literal. Example: AJAX_PARAM "id" and id=" 5 " turn "x=$(id)" into
              // "x=5".
              query = query.replaceAll("\\$\\(" + paramName + "\\)", Matcher.quoteReplacement(paramValue.trim()));
            }
          }
        } else {
          throw new Exception("Could not able to get the data for ajax_id :: " + ajaxId);
        }
      } finally {
        // A close failure is only logged, so the connection below is still closed.
        try {
          if (rs != null) {
            rs.close();
          }
        } catch (Exception e) {
          logger.log(Level.SEVERE, "Exception while close resultset", e);
        }
        DatabaseUtil.closeConnection(conn);
      }
    } else if (!CommonUtil.isValidString(query = properties.get("query"))) {
      logger.log(Level.INFO, "properties received from client " + properties);
      throw new Exception("No valid query / ajax_id exists");
    }
    return query;
  }

  /**
   * Defaults to the HQ connection and opens its own.
   */
  public static ResultSet getAutoCompleteResultSet(Map<String, String> properties) throws Exception {
    return getAutoCompleteResultSet(properties, true);
  }

  /**
   * A null connection makes the method below open one from the "db" property.
   */
  public static ResultSet getAutoCompleteResultSet(Map<String, String> properties, boolean isHq) throws Exception {
    return getAutoCompleteResultSet(properties, isHq, null);
  }

  /**
   * The caller owns the returned ResultSet and its connection. On an execution failure the
   * connection, including one passed in, is closed and the exception is rethrown.
   */
  public static ResultSet getAutoCompleteResultSet(Map<String, String> properties, boolean isHq, Connection conn) throws Exception {
    String query = getQuery(properties);

    // hqUserName is shared static state; it must be set before any query that contains the token
    // runs.
    String hqUserName = ConnectionUtil.hqUserName;
    if (query.indexOf("##HqUserName##") >= 0) {
      if (hqUserName == null) {
        throw new Exception("Could not able to get the value for ##HqUserName##");
      }

      query = query.replace("##HqUserName##", hqUserName);
    }
    
    if (query.indexOf("##LANG_PREFERENCE##") >= 0) {
      query = query.replace("##LANG_PREFERENCE##", Lang.getUserLangPreference());
    }

    // Order matters: stored-query substitution, then tokens, then evaluateQuery, then
    // queryOptimisation on the final text.
    query = DatabaseUtil.evaluateQuery(query);

    query = ConnectionUtil.queryOptimisation(query);

    if (CommonDebugLogManager.mfw_debug) {
      logger.log(Level.INFO, " query being executed = '" + query + "'");
    }

    // Defaults to 50 rows. An unparsable "limit" such as "abc" is logged and 50 is kept; a limit
    // of 0 still goes to the limited call.
    int limit = 50;
    String limitStr = properties.get("limit");
    if (CommonUtil.isValidString(limitStr)) {
      try {
        limit = Integer.parseInt(limitStr);
      } catch (Exception e) {
        logger.log(Level.SEVERE, "exception ", e);
      }
    }

    ResultSet rs = null;
    // A connection is opened here only when the caller passed none.
    if (conn == null) {
      String dbName = null;
      if (CommonUtil.isValidString(dbName = properties.get("db"))) {
        conn = ConnectionUtil.getConnection(dbName, isHq);
      } else {
        conn = DatabaseUtil.getConnection(isHq);
      }
    }

    try {
      // a negative limit fetches all rows
      if (limit < 0) {
        rs = DatabaseUtil.getResultSet(conn, query);
      } else {
        rs = DatabaseUtil.getResultSet(conn, query, limit);
      }
    } catch (Exception e) {
      // The connection is handed to the analysis before it is closed.
      DBUtil.analyzeSQLException(conn, e);
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception excp) {
          logger.log(Level.SEVERE, "exception ", excp);
        }
      }
      throw e;
    }

    return rs;
  }

  /**
   * The four JSON converters only delegate to JSONUtil.
   */
  public static JSONObject getJSONObject(HashMap hashMap) {
    return JSONUtil.getJSONObject(hashMap);
  }

  public static JSONArray getJSONArray(ArrayList arrayList) {
    return JSONUtil.getJSONArray(arrayList);
  }

  public static HashMap getHashMap(JSONObject jsonObj) {
    return JSONUtil.getHashMap(jsonObj);
  }

  public static ArrayList getArrayList(JSONArray jsonArray) {
    return JSONUtil.getArrayList(jsonArray);
  }

  /**
   * A null request falls back to the current thread's request. getSession() creates a session if
   * none exists, so the session attributes may then be null.
   */
  public static void setDefaultValues(Map options, HttpServletRequest httpRequest) throws Exception {
    options.put("HQ_DEFA_HQ_OUTLET_ID", ConnectionUtil.hqId);
    options.put("HQ_SERV_USER_ID", String.valueOf(CommonUtil.getServiceUserId()));
    // A missing cs.enable setting is stored as "false".
    String csEnable = ConnectionUtil.getDBConfigProperty("cs.enable");
    options.put("CS_ENABLE", csEnable == null ? "false" : csEnable);

    if (CommonDebugLogManager.mfw_debug) {
      logger.log(Level.INFO, "CS_ENABLE ==>>> " + ConnectionUtil.getDBConfigProperty("cs.enable"));
    }

    if (httpRequest == null) {
      httpRequest = CurrentThreadUtil.getHttpServletRequest();
    }
    HttpSession session = httpRequest.getSession();

    options.put("HQ_DEFA_USER", (String) session.getAttribute("LOGIN_ID"));
    options.put("LOGIN_CID", (String) session.getAttribute("LOGIN_CID"));
    options.put("HQ_DEFA_SER_OUTLETS", "1");
    options.put("DATA_STORAGE", String.valueOf(ConnectionUtil.databaseType));
    options.put("HQ_DEFA_ACCESS_TYPE", (String) session.getAttribute("ACCESS_TYPE"));
    options.put("HQ_DEFA_ROLE_ID", (String) session.getAttribute("ROLE_ID"));
    options.put("BASE_PRODUCT", ConnectionUtil.baseProduct);

    // Server time is formatted as dd-MM-yyyy HH:mm:ss in the session's time zone, set by
    // MultiTenantDateUtil.
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    MultiTenantDateUtil.setSessionTimeZone(sdf, httpRequest);
    options.put("WP_SERVER_DATETIME", sdf.format(new Date()));
    // Unlike the other session values, TIME_ZONE_ID is stored without a String cast.
    options.put("TIME_ZONE_ID", session.getAttribute("TIME_ZONE_ID"));
  }

  public static void setDefaultValues(Map options) throws Exception {
    setDefaultValues(options, null);
  }
}
