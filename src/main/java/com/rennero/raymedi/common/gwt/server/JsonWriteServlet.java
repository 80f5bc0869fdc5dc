/*
 * Reads a JSON object from the "map" request parameter, turns it into a HashMap and passes it to a
 * DBWriter chosen by the map's "sender" entry. The map returned by the writer is sent back as JSON
 * text, and GET and POST behave the same. If map fails CommonUtil.isValidString, the empty map is
 * converted and returned. Any failure, including a JSON parse error, is wrapped in a
 * ServletException.
 */
package com.rennero.raymedi.common.gwt.server;

import com.rennero.raymedi.common.gwt.client.DBWriter;
import com.rennero.raymedi.common.util.CommonAPILoader;
import com.rennero.raymedi.common.util.CommonAjaxUtil;
import com.rennero.raymedi.common.util.CommonUtil;
import com.rennero.raymedi.common.util.WebUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Servlet implementing class JsonWriteServlet. The "map" parameter carries a
 * JSON object that is handed to the DBWriter chosen by its "sender" entry.
 */
public class JsonWriteServlet extends HttpServlet {

  private Logger log = Logger.getLogger("JsonWriteServlet.class");

  /**
   * Handles the HTTP <code>GET</code> method.
   *
   * @param request servlet request
   * @param response servlet response
   */
  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    processRequest(request, response);
  }

  /**
   * Handles the HTTP <code>POST</code> method.
   *
   * @param request servlet request
   * @param response servlet response
   */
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
    Enumeration eNames = request.getParameterNames();
    HashMap params = new HashMap();
    try {
      while(eNames.hasMoreElements()) {
        Object obj = eNames.nextElement();
        if(obj instanceof String) {
          String p_name = (String) obj;
          params.put(p_name, request.getParameter(p_name));
        }
      }
      // Put after the request loop, so the session login id replaces any parameter with the same
      // name.
      params.put("HQ_DEFA_USER", (String)request.getSession().getAttribute("LOGIN_ID"));
      CommonAjaxUtil.setDefaultValues(params);
      // Headers are set before getWriter is called further down, and they mark the reply as not
      // cacheable.
      response.setContentType("text/plain");
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "0");
      response.setHeader("Cache-Control", "no-store");
      HashMap hashmap = new HashMap();
      String map = request.getParameter("map");
      if(CommonUtil.isValidString(map)) {
        JSONTokener jsonTokener = new JSONTokener(map);
        JSONObject jsonObject = new JSONObject(jsonTokener);
        hashmap = CommonAjaxUtil.getHashMap(jsonObject);
          // WebUtil.getWriterId maps the sender name to a writer id, and "remoteWrite" is used
          // when sender is missing. CommonAPILoader returns the object, which must be a DBWriter
          // or the cast throws.
          String senderName = (String) hashmap.get("sender");
          System.out.println(" process name from json servlet ---------"+senderName);
          String writerId = null;
          if(senderName !=null ) {
            writerId = WebUtil.getWriterId(senderName);
            System.out.println(" process name from json servlet ---------"+senderName+" writer id=="+writerId);
          } else {
            writerId = "remoteWrite";
          }
          DBWriter dbWriter = (DBWriter)CommonAPILoader.getApiObject(writerId);
          // The writer's returned map replaces the input map and is what the client receives.
          hashmap = dbWriter.write(hashmap);
      }
      JSONObject writerJSON = CommonAjaxUtil.getJSONObject(hashmap);
      log.log(Level.INFO,"number of rows sent to client ="+writerJSON.toString());

      PrintWriter out = response.getWriter();
      out.write(writerJSON.toString());
      out.close();
    } catch(Exception e) {
      // Leaves the error response to the container's error handling.
      throw new ServletException(e);
    }
  }
}
