/*
 * Exposes JSON and XML web service endpoints that send a requested method name to a configured
 * handler, either a SQL query or a class created by reflection. Each endpoint looks the name up in
 * CommWSMethodLoadServlet.wsmethodInfo, and the entry found there gives a calling type, query,
 * connection name, class name and method name. Calling type "1" runs the query with the JSON
 * request parameters turned into a map, then converts the rows to JSON or to an XML document.
 * Calling type "2" creates a CommonWSInterface implementation, sets its wsparam field to that map
 * and invokes the named no-argument method. The name "sample" skips the lookup and returns a fixed
 * three-entry JSON object, and the XML endpoint repeats the JSON flow in its own code using
 * parseParams.
 */
package com.rennero.common.fw.ws.webservice.jersey.resource;

import com.rennero.common.fw.io.util.CommOutboundUtil;
import com.rennero.common.fw.ws.servlet.CommWSMethodLoadServlet;
import com.rennero.common.fw.ws.template.CommonWSInterface;
import com.rennero.raymedi.common.util.CommonAjaxUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Invoking webservices using jersey based approach.
 */
@Path("/hqwebservice")
public class CommonJerseyWSResource {

    /**
     * XML builder and serializer objects, created together on the first type "1" call to fetch and
     * reused by later fetch calls on the same instance; the null check on documentBuilderFactory
     * alone guards all four.
     */
    private DocumentBuilderFactory documentBuilderFactory = null;
    private DocumentBuilder documentBuilder = null;
    private TransformerFactory transformerFactory = null;
    private Transformer transformer = null;
    /**
     * The logger name is the literal text given here, not one derived from the class object.
     */
    private static final Logger logger = Logger.getLogger("CommonJerseyWSResource.class");

    /**
     * GET - Json
     * 
     * Transforms String json input parameters into map and send again to execute the Object<br>
     * Send back response as a String Json<br>
     * JSON input and JSON output model
     * 
     * @param method String format method signature, URL param method
     * @param param String format Object map, input value will be in Json format.
     * @return String format response for the input signature
     */
    @GET
    @Path("executejson")
    @Produces(MediaType.APPLICATION_JSON)
    public String execute(@QueryParam("method") @DefaultValue("sample") String method, @QueryParam("param") String param) {
        // The method query parameter falls back to "sample" when absent, so a bare GET returns the
        // fixed sample JSON; a missing param query parameter arrives as null and is treated as no
        // parameters.
        return invokeWsMethod(method, param);
    }

    /**
     * POST - Json
     * 
     * Transforms String json input parameters into map and send again to execute the Object<br>
     * Send back response as a String Json<br>
     * JSON input and JSON output model
     * 
     * @param method String format method signature, URL path method
     * @param paramJson String format Object map.
     * @return String format response for the input signature
     */

    @POST
    @Path("executejson/{method}")
    @Produces(MediaType.APPLICATION_JSON)
    public String executeJson(@PathParam("method") String method, String paramJson) {
        // The method name comes from the URL path and the whole request body is taken as the JSON
        // parameter text, so an empty body gives an empty parameter map.
        return invokeWsMethod(method, paramJson);
    }

    /**
     * Invoking method from CommWSMethodLoadServlet if its class type it will create instance or its query then set the param values<br>
     * then fire the select query and prepare response based on JSON type
     * 
     * @param method String format method name/signature to invoke method.
     * @param param String format Object map.
     * @return String format response for the input signature
     */
    private static String invokeWsMethod(String method, String param) {
        // Wall-clock milliseconds, used only for the elapsed-time log at the end of a run that
        // raised no exception.
        long startTime = new java.util.Date().getTime();
        logger.log(Level.INFO, "Start Time :---> : " + startTime);
        logger.log(Level.INFO, "Common Webservice Framework Method Name : " + method + "param values : " + param);
        // Starts empty and stays empty whenever an exception is caught or the calling type is
        // neither "1" nor "2", so those cases return an empty string rather than an error object.
        String response = "";
        Connection conn = null;
        try {
            if ("sample".equals(method)) {
                logger.log(Level.INFO, "Sample signature is invoked");
                HashMap resultMap = new HashMap();
                resultMap.put("AppName", "RayMediHQ - Jersey");
                resultMap.put("ModuleName", "RayMediHQ - Framework");
                resultMap.put("SubmoduleName", "RayMediHQ - Framework - Webservices");
                JSONObject jsonObject = CommonAjaxUtil.getJSONObject(resultMap);
                response = jsonObject.toString();
                logger.log(Level.INFO, "Sample signature response : " + response);
            } else {
                // A null entry means the name was not loaded by CommWSMethodLoadServlet and leads
                // to the invalid-signature response built below.
                HashMap wsmobj = (HashMap) CommWSMethodLoadServlet.wsmethodInfo.get(method);
                logger.log(Level.INFO, "WSMethod Information : " + wsmobj);
                if (wsmobj != null) {
                    String callType = (String) wsmobj.get("CALLING_TYPE");
                    String query = (String) wsmobj.get("SQL_QUERY");
                    String connName = (String) wsmobj.get("CONN_NAME");
                    String className = (String) wsmobj.get("CLASS_NAME");
                    String methodName = (String) wsmobj.get("METHOD_NAME");
                    // A blank or absent CONN_NAME selects the default connection. The connection
                    // is opened for both calling types, before parameters are parsed, and the
                    // finally block closes it on every path, including the early return for a
                    // wrong class type and a JSON parse failure.
                    if ("".equals(connName) || connName == null) {
                        conn = ConnectionUtil.getConnection();
                    } else {
                        conn = ConnectionUtil.getConnection(connName);
                        logger.log(Level.INFO, "Data Base Connection Name : " + connName);
                    }

                    JSONObject jsonObject = null;
                    HashMap params = null;
                    // Same conversion as parseParams: non-empty text must be a JSON object or a
                    // JSONException is thrown and caught below; empty or null input gives an empty
                    // map.
                    if (param != null && param.length() > 0) {
                        jsonObject = new JSONObject(param);
                        params = CommonAjaxUtil.getHashMap(jsonObject);
                    } else {
                        params = new HashMap();
                    }
                    logger.log(Level.INFO, "Params : " + params);
                    logger.log(Level.INFO, "Params size : " + params.size());
                    // For a type "1" entry with a null or empty SQL_QUERY nothing runs and the
                    // response stays empty.
                    if ("1".equalsIgnoreCase(callType)) {
                        if (query != null && !"".equals(query)) {
                            logger.log(Level.INFO, "Query set values : " + query);
                            // The parameter map supplies values for the query through
                            // CommOutboundUtil.getResultSetUsingMacro; the result set is closed in
                            // the finally even when reading it into the map fails.
                            ResultSet resultSet = CommOutboundUtil.getResultSetUsingMacro(conn, query, params);
                            HashMap resultMap;
                            try {
                                resultMap = DatabaseUtil.getResultSetHashMap(resultSet);
                            } finally {
                                DatabaseUtil.closeStatement(resultSet);
                            }
                            logger.log(Level.INFO, "result set values : " + resultMap);
                            // The two column metadata entries in the map from
                            // DatabaseUtil.getResultSetHashMap are dropped so that only row data
                            // reaches the JSON output.
                            resultMap.remove("columnType");
                            resultMap.remove("columnTypeIds");
                            logger.log(Level.INFO, "values after removed: " + resultMap);
                            jsonObject = CommonAjaxUtil.getJSONObject(resultMap);
                            response = jsonObject.toString();
                        }
                    } else if ("2".equalsIgnoreCase(callType)) {
                        logger.log(Level.INFO, "Class name : " + className);
                        // CLASS_NAME must name a class with a public no-argument constructor and
                        // METHOD_NAME a public method taking no arguments; otherwise reflection
                        // throws and the catch leaves the response empty.
                        Class c = Class.forName(className);
                        Object ammhqws = c.newInstance();
                        Method methodObj = c.getMethod(methodName);
                        logger.log(Level.INFO, "Invoked methode name : " + methodName);
                        // Parameters are passed by assigning the public field wsparam rather than
                        // as a method argument, so the field must be set before the invoke. The
                        // method's return value must be a HashMap, or the cast fails and the
                        // response stays empty.
                        if (ammhqws instanceof CommonWSInterface) {
                            java.lang.reflect.Field fld = c.getField("wsparam");
                            fld.set(ammhqws, params);
                            Object obj = methodObj.invoke(ammhqws);
                            HashMap resultMap = (HashMap) obj;
                            jsonObject = CommonAjaxUtil.getJSONObject(resultMap);
                            response = jsonObject.toString();
                        } else {
                            logger.log(Level.INFO, "==========This is not the valid class type for WebserviceFWInterface Impl=============");
                            // Returned directly, so the elapsed-time log is skipped, though the
                            // finally still closes the connection.
                            return "{\"Exception\":\"==========This is not the valid class type for WebserviceFWInterface Impl=============\"}";
                        }
                    }
                    logger.log(Level.INFO, method + " signature response is :\n" + response);
                } else {
                    // The unknown method name is echoed as the key of the error object, e.g.
                    // method abc gives {"abc": "invalid signature to invoke."}.
                    response = "{\"" + method + "\": \"invalid signature to invoke.\"}";
                    logger.log(Level.SEVERE, response);
                }
            }// END OF ELSE
            // Only reached when no exception occurred and the class-type check passed.
            long endTime = new java.util.Date().getTime();
            logger.log(Level.INFO, "End Time \t:  " + endTime);
            logger.log(Level.INFO, "Response in  :  " + (endTime - startTime) + " ms");
        } catch (Exception e) {
            // Any failure is only logged; the caller receives whatever response held at that
            // point, usually the empty string.
            logger.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e1) {
                    logger.log(Level.INFO, "Exception", e1);
                }
            }
        }
        return response;

    }

    /**
     * GET - XML
     * 
     * Transforms String json input parameters into map and send again to execute the Object<br>
     * Send back response as a String <br>
     * JSON input and XML output model
     * 
     * @param method String format method signature, URL param method
     * @param param String format Object map, input value will be in Json format.
     * @return String format response for the input signature
     */
    @GET
    @Path("fetchXML")
    @Produces(MediaType.APPLICATION_XML)
    public String fetch(@QueryParam("method") @DefaultValue("sample") String method, @QueryParam("param") String param) {
        // Mirrors invokeWsMethod but builds XML for calling type "1" and expects a String from
        // type "2" handlers; exceptions are caught inside each branch, so the elapsed-time log
        // runs on all but one path.
        long startTime = new java.util.Date().getTime();
        logger.log(Level.INFO, "Start Time :---> : " + startTime);
        logger.log(Level.INFO, "Common Webservice Framework Method Name : " + method + "param values : " + param);
        String response = "";
        Connection connection = null;

        // The sample branch returns the same fixed JSON text as the JSON endpoints.
        if ("sample".equals(method)) {
            logger.log(Level.INFO, "Sample signature is invoked");
            HashMap resultMap = new HashMap();
            resultMap.put("AppName", "RayMediHQ - Jersey");
            resultMap.put("ModuleName", "RayMediHQ - Framework");
            resultMap.put("SubmoduleName", "RayMediHQ - Framework - Webservices");
            JSONObject jsonObject = CommonAjaxUtil.getJSONObject(resultMap);
            response = jsonObject.toString();
            logger.log(Level.INFO, "Sample signature response : " + response);
        } else {
            HashMap wsmobj = (HashMap) CommWSMethodLoadServlet.wsmethodInfo.get(method);
            logger.log(Level.INFO, "WSMethod Information : " + wsmobj);
            if (wsmobj != null) {
                String callType = (String) wsmobj.get("CALLING_TYPE");
                String query = (String) wsmobj.get("SQL_QUERY");
                String connName = (String) wsmobj.get("CONN_NAME");
                String className = (String) wsmobj.get("CLASS_NAME");
                String methodName = (String) wsmobj.get("METHOD_NAME");
                // Unlike the JSON path, a connection is opened only inside the type "1" branch;
                // type "2" handlers never get one from here.
                if ("1".equals(callType)) {
                    if (query != null && !"".equals(query)) {
                        ResultSet resultSet = null;
                        ByteArrayOutputStream bo = null;
                        try {
                            // Builds the parser and serializer once per instance; later calls
                            // reuse them, which is why all four fields are set together here.
                            if (this.documentBuilderFactory == null) {
                                this.documentBuilderFactory = DocumentBuilderFactory.newInstance();
                                this.documentBuilder = this.documentBuilderFactory.newDocumentBuilder();
                                this.transformerFactory = TransformerFactory.newInstance();
                                this.transformer = this.transformerFactory.newTransformer();
                            }

                            if ("".equals(connName) || connName == null) {
                                connection = ConnectionUtil.getConnection();
                            } else {
                                connection = ConnectionUtil.getConnection(connName);
                                logger.log(Level.INFO, "Data Base Connection Name : " + connName);
                            }
                            logger.log(Level.INFO, "Query set values : " + query);
                            // parseParams throws JSONException on malformed text, which lands in
                            // the catch below and leaves the response empty.
                            resultSet = CommOutboundUtil.getResultSetUsingMacro(connection, query, parseParams(param));
                            ResultSetMetaData rsmd = resultSet.getMetaData();
                            int columnCount = rsmd.getColumnCount();
                            Document document = documentBuilder.newDocument();
                            Element rootElement = document.createElement("Results");
                            document.appendChild(rootElement);
                            // Each row becomes a Row element holding one child per column, named
                            // by the column name and in column order. For example, a row with ID 5
                            // and a null NAME becomes <Row><ID>5</ID><NAME/></Row> under the
                            // Results root; a query with no rows gives an empty Results element.
                            while (resultSet.next()) {
                                Element rowElement = document.createElement("Row");
                                rootElement.appendChild(rowElement);
                                for (int i = 1; i <= columnCount; i++) {
                                    String columnName = rsmd.getColumnName(i);
                                    Object value = resultSet.getObject(i);
                                    // createElement throws if a column name is not a valid XML
                                    // name, which ends the whole response through the catch below.
                                    Element node = document.createElement(columnName);

                                    if (value != null) {
                                        node.appendChild(document.createTextNode(value.toString()));
                                    }
                                    rowElement.appendChild(node);
                                }
                            }
                            bo = new ByteArrayOutputStream();
                            StreamResult result = new StreamResult(bo);
                            DOMSource source = new DOMSource(document);
                            // The transformer uses default output settings, and the bytes are
                            // decoded with the platform default charset.
                            transformer.transform(source, result);
                            response = new String(bo.toByteArray());
                        } catch (Exception e) {
                            logger.log(Level.SEVERE, e.getMessage(), e);
                        } finally {
                            // Closing the result set and connection here covers both the success
                            // and the failure path.
                            DatabaseUtil.closeResultSet(resultSet);
                            DatabaseUtil.closeConnection(connection);
                            if (bo != null) {
                                try {
                                    bo.close();
                                } catch (IOException e) {
                                    logger.log(Level.SEVERE, e.getMessage(), e);
                                }
                            }
                        }
                    }
                } else if ("2".equals(callType)) {
                    try {
                        logger.log(Level.INFO, "Class name : " + className);
                        Class c = Class.forName(className);
                        Object ammhqws = c.newInstance();
                        Method methodObj = c.getMethod(methodName);
                        logger.log(Level.INFO, "Invoked methode name : " + methodName);
                        if (ammhqws instanceof CommonWSInterface) {
                            // The type "2" handler receives the parsed map through wsparam and
                            // must return a String, which is sent unchanged as the XML body.
                            HashMap params = parseParams(param);
                            java.lang.reflect.Field fld = c.getField("wsparam");
                            fld.set(ammhqws, params);
                            Object obj = methodObj.invoke(ammhqws);
                            response = (String) obj;
                        } else {
                            logger.log(Level.INFO, "==========This is not the valid class type for WebserviceFWInterface Impl=============");
                            return "<error>==========This is not the valid class type for WebserviceFWInterface Impl=============</error>";
                        }
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                        // Unlike the type "1" branch, failures here produce an error element
                        // carrying the exception message.
                        response = "<error> Exception " + e.getMessage() + " \n while generating xml </error>";
                    }
                }
                logger.log(Level.INFO, method + " signature response is :\n" + response);
            } else {
                // An unknown method name gets a generic error element; the name itself is not
                // echoed, unlike the JSON endpoints.
                response = "<error>Invalid parameter/parameter not provided</error>";
                logger.log(Level.SEVERE, response);
            }
        }// END OF ELSE
        // Reached on every path except the wrong-class-type return, since each branch catches its
        // own exceptions.
        long endTime = new java.util.Date().getTime();
        logger.log(Level.INFO, "End Time \t:  " + endTime);
        logger.log(Level.INFO, "Response in  :  " + (endTime - startTime) + " ms");
        return response;
    }

    /**
     * Whenever passing params in jersey based URL it will be treated as normal string so needs to convert the JSON string into parameter HashMap.
     * 
     * @param param String format param mapping, in JSON format.
     * @return HashMap parsed param value from the JSON param
     */

    private static HashMap parseParams(String param) throws JSONException {
        JSONObject jsonObject = null;
        HashMap params = null;
        // Empty or null text gives a new empty map, so callers can always call size on the result
        // or pass it on; any other text must parse as a JSON object and is converted by
        // CommonAjaxUtil.getHashMap, otherwise the JSONException propagates to the caller's catch.
        if (param != null && param.length() > 0) {
            jsonObject = new JSONObject(param);
            params = CommonAjaxUtil.getHashMap(jsonObject);
        } else {
            params = new HashMap();
        }
        logger.log(Level.INFO, "Params : " + params);
        logger.log(Level.INFO, "Params size : " + params.size());
        return params;
    }
}
