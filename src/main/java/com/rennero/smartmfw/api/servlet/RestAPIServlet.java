/*
 * Routes each REST call under this servlet's mapping to a read or save handler. The HTTP method
 * picks one of four request types. The path after the mapping names the resource and an optional
 * record id, and the resource is looked up in the APIDefaults.apiKey map that init loads once from
 * the smart_api table. Reads go to APIRead; creates, updates and deletes go to APISave with a
 * one-letter action. Lookup failures and handler exceptions become JSON error bodies from
 * APIErrorCodes.
 */
package com.rennero.smartmfw.api.servlet;

import com.rennero.raymedi.common.util.DebugUtil;
import com.rennero.smartmfw.api.util.APIDefaults;
import com.rennero.smartmfw.api.util.APIErrorCodes;
import com.rennero.smartmfw.api.util.APIRead;
import com.rennero.smartmfw.api.util.APISave;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Front RestAPI servlet to process all REST API requests
 * 
 * @Depends On : APIRead.class, APISave.class, APIDefaults.class, APIErrorCodes.class
 */
public class RestAPIServlet extends HttpServlet {
    private static final Logger logger = Logger.getLogger("RestAPIServlet.class");
    /**
     * These are boxed Integers, but comparing them with the int reqType unboxes them, so == tests
     * values.
     */
    private static final Integer CREATE = 1;
    private static final Integer READ = 2;
    private static final Integer UPDATE = 3;
    private static final Integer DELETE = 4;

    @Override
    public void init() throws ServletException {
        try {
            // If the API map fails to load, init throws ServletException and the container keeps
            // the servlet out of service, since every request needs that map.
            APIDefaults.initAPI();
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(READ, request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(CREATE, request, response);
    }

    protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(UPDATE, request, response);
    }

    protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(DELETE, request, response);
    }

    private void processRequest(int reqType, HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // Skips the servlet path and its slash. For example, URI /app/api/patients/12 with servlet
        // path /api gives 4+4+1=9, which leaves patients/12.
        int start = request.getRequestURI().indexOf(request.getServletPath());
        start = start + request.getServletPath().length() + 1; //+1 for "/"

        // split drops trailing empty strings, so patients/ yields one element and no record id.
        String[] apiParam = request.getRequestURI().substring(start).split("/");
        String apiResource = null;
        int apiParamLen = apiParam.length;
        if (apiParamLen > 0) {
            //format includes ApiKey[, RecordId]/ContextName
            if (apiParamLen < 3) {
                apiResource = apiParam[0];
            } else {  //includes subcontext
                apiResource = apiParam[2] + apiParam[0];
            }
            if (!APIDefaults.apiKey.containsKey(apiResource)) {
                // Unknown resources, and below, missing record ids, are reported as a JSON error
                // body; the HTTP status is not changed.
                response.getWriter().write(APIErrorCodes.Errors.RESOURCE_NOT_FOUND.toString());
                return;
            }
            String apiId = APIDefaults.apiKey.get(apiResource);
            response.setContentType("application/json");
            try {
                String apiKeyValue = null;
                if (apiParamLen >= 2) {
                    apiKeyValue = apiParam[1];
                }
                if (reqType == READ) {
                    APIRead aRead = new APIRead();
                    aRead.processReadRequest(apiId, apiKeyValue, request, response);
                } else if (reqType == UPDATE || reqType == DELETE) {
                    // Update and delete both need a record id. Create passes null and the action
                    // letter A instead.
                    if (apiKeyValue == null || apiKeyValue.length() == 0) {
                        response.getWriter().write(APIErrorCodes.Errors.INVALID_RECORD_ID.toString());
                        return;
                    }
                    APISave as = new APISave();
                    as.processSaveRequest(apiId, apiKeyValue, reqType == UPDATE ? "E" : "D", request, response);
                } else if (reqType == CREATE) {
                    APISave as = new APISave();
                    as.processSaveRequest(apiId, null, "A", request, response);
                }
            } catch (Exception e) {
                // Any handler exception is logged with the request details and answered with error
                // 4500. Anything the handler already wrote through the writer stays ahead of this
                // body.
                DebugUtil.printRequestDetails(request);
                logger.log(Level.SEVERE, "Exception while processing API request", e);
                response.getWriter().write(APIErrorCodes.Errors.INTERNAL_PROCESSING_ERROR.toString());
            }
        } else {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Invalid request");
        }
    }
}
