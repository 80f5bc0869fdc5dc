/*
 * Limits sales order reads to the orders of the user behind the X-Auth-Token header.
 * processRequest stores the token, beforeRead resolves it to a user id and appends a userId
 * equality search to the criteria, and processRead answers 403 instead of reading when no user was
 * found.
 */
package com.rennero.ecommerce.handler;

import com.rennero.ecommerce.util.EcommerceUtil;
import com.rennero.smart.api.core.APIRequest;
import com.rennero.smart.api.core.APIResponse;
import com.rennero.smart.api.core.APISearchHelper;
import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.handler.DefaultAPIRead;
import com.rennero.smart.api.metamodel.ModelDefinitionException;
import com.rennero.smart.api.metamodel.Resource;
import com.rennero.smart.api.metamodel.Search;
import com.rennero.smart.api.util.APIDefaults;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

public class SalesOrderRead extends DefaultAPIRead {
    
    private static final String USER_ID = "userId";
    private static final String EQUALS = "==";    
    private static final Logger LOGGER = Logger.getLogger("SalesOrderRead.class");

    private String apiKey;
    private String userId;

    @Override
    public void processRequest(APIRequest apiRequest, APIResponse response) {
	apiKey = apiRequest.getHeader("X-Auth-Token");
	super.processRequest(apiRequest, response);
    }

    protected void beforeRead() throws DataAccessException {
	Resource resource = getFilteredResource();
	Connection connection = getConnection();
	try {
	    userId = EcommerceUtil.getEcommerceUser(apiKey, connection);
	} catch (SQLException se) {
	    throw new DataAccessException("SQL exception", se);
	}
	List<Search> searchList = getSearchCriteriaList();
	LOGGER.log(Level.INFO, "userId::" + userId);
	// Builds a criterion such as userId==17, so the read returns only that user's rows. When no
	// user matched, the id is null and the text becomes userId==null.
	searchList.add(APISearchHelper.getSearchCriteria(USER_ID + EQUALS + userId, resource, APIDefaults.isUtcEnabled()));
    }

    @Override
    protected void processRead(APIRequest apiRequest, APIResponse apiResponse) throws IOException, SQLException, DataAccessException,
		    ModelDefinitionException {
	// A null userId means the token matched no user. The 403 is sent only when the response is an
	// HTTP one; otherwise nothing is written.
	if (userId == null) {
	    ServletResponse servletResponse = apiResponse.getResponse();
	    if (servletResponse instanceof HttpServletResponse) {
		HttpServletResponse hres = (HttpServletResponse) servletResponse;
		hres.sendError(403);
	    }
	} else {
	    super.processRead(apiRequest, apiResponse);
	}
    }
}
