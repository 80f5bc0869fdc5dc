/*
 * Prepares the per-request state a resource API handler needs: init opens a tenant database
 * connection, narrows the resource to the tenant's vertical and market, turns the request body
 * into request data for writes, loads stored save queries, and validates and collects search
 * criteria, calling the subclass hooks beforeValidate and afterValidate around the validation.
 * Subclasses and callers read the results through getters that return the field references, so the
 * values are meaningful only after init has returned true. Failures inside init become error
 * responses on the APIResponse and a false result, and destroy closes the connection init opened.
 */
package com.rennero.smart.api.handler;

import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.smart.api.core.APIRequest;
import com.rennero.smart.api.core.APIRequestData;
import com.rennero.smart.api.core.APIResponse;
import com.rennero.smart.api.core.APISearchHelper;
import com.rennero.smart.api.core.APIValidator;
import com.rennero.smart.api.db.ConnectionFactory;
import com.rennero.smart.api.db.DBUtils;
import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.db.DataAccessor;
import com.rennero.smart.api.db.NamedPreparedStatement;
import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.metamodel.Join;
import com.rennero.smart.api.metamodel.JoinCondition;
import com.rennero.smart.api.metamodel.ModelDefinitionException;
import com.rennero.smart.api.metamodel.RequestData;
import com.rennero.smart.api.metamodel.Resource;
import com.rennero.smart.api.metamodel.Search;
import com.rennero.smart.api.util.APIDefaults;
import com.rennero.smart.api.util.APIErrorCodes;
import com.rennero.smart.api.util.APIUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * Provides base functionality for processing the request
 * 
 */
public abstract class AbstractRequestProcessor implements RequestProcessor {

	private static final Logger LOGGER = Logger.getLogger("AbstractRequestProcessor.class");

	/*
	 * Filtered resource is the original resource filtered for the tenant's vertical and market.
	 */
	private transient Resource filteredResource;
	/**
	 * Built only for POST, PUT and DELETE; stays null for GET and other methods.
	 */
	private transient APIRequestData requestData;
	/**
	 * Opened in init and closed only in destroy.
	 */
	private transient Connection connection;
	private transient String userId;
	private transient RequestData.MODES mode;
	/**
	 * DML text keyed by QRY_TAG, plus QRY_TAG + "_PARAM" for non-empty parameter strings; filled
	 * by loadSaveQueries.
	 */
	private transient Map<String, String> saveQueries = new HashMap<String, String>();
	/**
	 * Replaced by a fresh list in addSearchCriteria whenever search params or a default filter
	 * exist.
	 */
	private List<Search> searchCriteriaList = new ArrayList<Search>();
	/**
	 * Null unless UTC handling is enabled.
	 */
	private String timeZoneId;
	
	/**
	 * Returns true only if every step finished. InvalidRequestData, ModelDefinition, DataAccess
	 * and SQL exceptions are logged, turned into an error response and give false, while other
	 * throwables such as the AssertionError below propagate. The steps run in a fixed order, so
	 * each hook can rely on the state set before it.
	 */
	protected boolean init(APIRequest apiRequest, APIResponse apiResponse) {
		boolean isSuccess = false;

		try {
			String contentType = apiResponse.getContentType();
			contentType = contentType + ";charset=UTF-8";
			apiResponse.setContentType(contentType);
			apiResponse.setCharacterEncoding("UTF-8");
			//get datasource
			String apiRequestDataContext = apiRequest.getDataContext();
			String dataSourceForResource = apiRequest.getResource().getDataContext();
			// The tenant's default data source is used only when neither the request nor the
			// resource names a data context; otherwise the request's context wins and the
			// resource's is the fallback.
			if (StringUtils.isEmpty(apiRequestDataContext) && StringUtils.isEmpty(dataSourceForResource)) {  
				
				this.connection = ConnectionFactory.getDataSource().getConnection(
						APIUtils.getTenant((HttpServletRequest) apiRequest.getRequest()));
			}
			else {
				
				String dataContext = apiRequestDataContext;
				if (StringUtils.isEmpty(dataContext)) {
					dataContext = dataSourceForResource;
				}
				this.connection = ConnectionFactory.getDataSource().getConnection(
						APIUtils.getTenant((HttpServletRequest) apiRequest.getRequest()), dataContext);
			}
			
			// Set before createRequestData and addSearchCriteria, which both use it.
			this.userId = (String) apiRequest.getAttribute("LOGIN_ID");
			int verticalId = APIUtils.getVerticalIdForTenant(apiRequest.getTenant());
			int marketId = APIUtils.getMarketIdForTenant(apiRequest.getTenant());
			Resource originalResource = apiRequest.getResource();
			this.filteredResource = Resource.createFilteredResource(originalResource, verticalId, marketId);
			
			timeZoneId = APIDefaults.isUtcEnabled() ? APIDefaults.getTimeZoneProvider().getTimeZoneId(connection, apiRequest) : null;
			String method = apiRequest.getMethod();
			LOGGER.log(Level.INFO, "Method" +method);
			// Any method other than POST, PUT or DELETE leaves mode null, so GET builds no request
			// data.
			mode = null;
			if ("POST".equalsIgnoreCase(method)) {
				mode = RequestData.MODES.CREATE;
			} else if ("PUT".equalsIgnoreCase(method)) {
				mode = RequestData.MODES.UPDATE;
			} else if ("DELETE".equalsIgnoreCase(method)) {
				mode = RequestData.MODES.DELETE;
			}
			
			if (mode != null) {
				requestData = createRequestData(filteredResource, apiRequest, mode);
			}

			// Looked up by the filtered resource's id, which is matched against RESOURCE_NAME.
			loadSaveQueries(connection, filteredResource.getId(),apiRequest);
			
			beforeValidate();

			if ("GET".equalsIgnoreCase(method)) {
				String[] fields = apiRequest.getFields();
				if (fields != null && fields.length > 0) {
					// Fields and orderBy are checked against the unfiltered resource's root
					// segment, while the search criteria use the filtered resource.
					APIValidator.validateFields(apiRequest.getResource().getRootSegment(), apiRequest.getFields());
				}
				
				if (apiRequest.isSearchById()) {
					if (apiRequest.getResourceParams() == null || apiRequest.getResourceParams().length == 0) {
						throw new AssertionError("Null resource parameters passed to getIdSearchCriteriaList method");
					}
					// Only the first resource parameter is used as the id.
					searchCriteriaList.add(APISearchHelper.getSearchByIdCriteria(apiRequest.getResourceParams()[0], filteredResource));
				} else {
					APIValidator.validateOrderBy(apiRequest.getResource().getRootSegment(), apiRequest.getOrderBy());
					addSearchCriteria(filteredResource,apiRequest);		
				}
			} else if ("PUT".equalsIgnoreCase(method) || "DELETE".equalsIgnoreCase(method)) {
				// PUT and DELETE always have requestData here because their mode was set above.
				validateRecordIds(requestData, filteredResource,apiRequest.getResourceId(), apiRequest.isBulkOperation());
			}

			afterValidate();

			isSuccess = true;
		} catch (InvalidRequestDataException exp) {
			LOGGER.log(Level.SEVERE, "InvalidRequestDataException occurred while processing request ", exp);
			apiResponse.sendErrorResponse(HttpServletResponse.SC_BAD_REQUEST, exp.toJSONString());
		} catch (ModelDefinitionException exp) {
			LOGGER.log(Level.SEVERE, "ModelDefinitionException occurred while processing request ", exp);
			apiResponse.sendErrorResponse(APIErrorCodes.Errors.INVALID_REQUEST_DATA);
		} catch (DataAccessException exp) {
			apiResponse.sendErrorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					APIErrorCodes.Errors.INTERNAL_PROCESSING_ERROR);
			LOGGER.log(Level.SEVERE, "DataAccessException occurred while processing request ", exp);
		} catch (SQLException exp) {
			apiResponse.sendErrorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					APIErrorCodes.Errors.INTERNAL_PROCESSING_ERROR);
			LOGGER.log(Level.SEVERE, "SQL Exception occurred while processing request ", exp);
		}

		return isSuccess;
	}

	
	/**
	 * Builds criteria from the request search params and the resource's default filter, putting
	 * the user id in place of $USERID; a request param on a column suppresses the default filter
	 * for that column.
	 */
	private void addSearchCriteria(Resource resource, APIRequest apiRequest) throws InvalidRequestDataException {
		Map<String,List<String>> searchParams = apiRequest.getSearchParams();
		List<String> defaultFilter = resource.getDefaultFilter();
		
		boolean hasSearchParams = (searchParams != null && !searchParams.isEmpty());		
		boolean hasDefaultFilter = (defaultFilter != null && !defaultFilter.isEmpty());
		
		APIErrorCodes.Errors error = null;				
		String invalidFieldName = "";
		
		List<String> fieldNames = new ArrayList<String>();
   		// Resets the list, discarding anything added earlier, only when there is something to add.
   		if(hasSearchParams || hasDefaultFilter) {
   			searchCriteriaList = new ArrayList<Search>();
   		}
   		
   		// Changes the resource's join conditions in place: within each join only the first
   		// condition whose value equals $USERID, ignoring case, is rewritten, since the break
   		// leaves the inner loop.
   		if( resource.getRootSegment().getJoins() != null){
	      	for(Join join : resource.getRootSegment().getJoins()){
	      		for(JoinCondition joinCondtion : join.getJoinConditions()){
	      			if(!StringUtils.isEmpty(joinCondtion.getWithValue()) && joinCondtion.getWithValue().equalsIgnoreCase("$USERID")){
	      				joinCondtion.setWithValue(getUserId());
	      				break;       				
	      			}
	      		}
	      	}
   		}
   		
   		if(hasSearchParams){
			// Each key is passed where addFilterCriteria passes "AND", and one key may carry
			// several field expressions.
			for(String key:searchParams.keySet()){
				 	List<String> fields = searchParams.get(key);
				 	for (String field : fields) {
				 		Search search = APISearchHelper.getSearchCriteria(field, resource,APIDefaults.isUtcEnabled(),key);
			            // The break leaves only this key's list; other keys are still parsed, and
			            // a later invalid field overwrites the recorded name, so the exception
			            // names the last one found.
			            if (search == null) {
			            	error = APIErrorCodes.Errors.INVALID_SEARCH_PARAM;
			            	invalidFieldName = "Field : "+ field;
			            	break;
			            }
			            // Collected column names let addFilterCriteria skip default filters on the
			            // same columns.
			            fieldNames.add(search.getColumnName());
			            searchCriteriaList.add(search);
				 	}
			}
		} 		 		
 		
 		if(error != null) {
 			throw new InvalidRequestDataException(error, "", invalidFieldName);
 		}
 		
   		if(hasDefaultFilter) {		
   			for( String filterCriteria : defaultFilter ) {
   				// Only the first entry containing $USERID is removed and re-appended at the end of
   				// the same list with the user id filled in; breaking right after the change stops
   				// the iteration before its iterator is used again.
   				if(filterCriteria.contains("$USERID")){
   					defaultFilter.remove(filterCriteria);
   					defaultFilter.add(filterCriteria.replace("$USERID", getUserId()));   					
   					break;
   				}
   			}
   			addFilterCriteria(resource,defaultFilter,fieldNames);
   		}
	}
	
	/**
	 * Default filters that do not parse are dropped silently. Example: a default filter on STATUS
	 * is skipped when the request already searched STATUS, but kept when paramFields is null or
	 * empty.
	 */
	private void addFilterCriteria(Resource resource, List<String> filterCriteriaList, List<String> paramFields) {
		for(String filterCriteria : filterCriteriaList) { 
			Search search = APISearchHelper.getSearchCriteria(filterCriteria, resource,APIDefaults.isUtcEnabled(),"AND");
			if (search != null) {
				if (paramFields == null || paramFields.isEmpty() || !paramFields.contains(search.getColumnName())) {
					this.searchCriteriaList.add(search);
				}
			}
		}
	}

	
	protected abstract void afterValidate() throws InvalidRequestDataException ;
	 

	protected abstract void beforeValidate() throws InvalidRequestDataException;

	/**
	 * Bulk requests expect the raw data to be a List of records, others a Map; a failed cast is
	 * reported as JSON_ARRAY_EXPECTED or JSON_OBJECT_EXPECTED respectively.
	 */
	private APIRequestData createRequestData(Resource resource, APIRequest apiRequest, RequestData.MODES mode)
			throws InvalidRequestDataException, ModelDefinitionException {
		APIRequestData requestData = null;
		try {
			if (apiRequest.isBulkOperation()) {
				requestData = new APIRequestData(resource, (List) apiRequest.getRawData(), mode,APIDefaults.isUtcEnabled(),userId);				
			} else {
				requestData = new APIRequestData(resource, (Map) apiRequest.getRawData(), mode,APIDefaults.isUtcEnabled(),userId);
			}
		} catch (ClassCastException exp) {
			APIErrorCodes.Errors error = apiRequest.isBulkOperation() ? APIErrorCodes.Errors.JSON_ARRAY_EXPECTED : APIErrorCodes.Errors.JSON_OBJECT_EXPECTED;
			throw new InvalidRequestDataException(error, exp);
		}

		return requestData;
	}

	/**
	 * Nulls the field after closing, so getConnection no longer returns the closed connection.
	 */
	protected void destroy() {
		DBUtils.closeDBObjects(connection, null, null);
		connection = null;
	}

	public Resource getFilteredResource() {
		return filteredResource;
	}

	public APIRequestData getRequestData() {
		return requestData;
	}

	public Connection getConnection() {
		return connection;
	}

	public String getUserId() {
		return userId;
	}

	public Map<String, String> getSaveQueries() {
		return saveQueries;
	}
	

	public List<Search> getSearchCriteriaList() {
		return searchCriteriaList;
	}

	/**
	 * For a single-record request the first record's id must agree with the id from the URL; then
	 * every record's id must exist in the database, and the first missing one stops the check with
	 * INVALID_RECORD_ID.
	 */
	private void validateRecordIds(APIRequestData requestData, Resource resource, String requestId, boolean isBulkOperation)
			throws InvalidRequestDataException, DataAccessException {

		if (!isBulkOperation) {
			RequestData record = requestData.getRequestDataList().get(0);
			APIValidator.validateRequestId(record, resource.getRootSegment().getIdAttribute().getName(), requestId);
		}

		for (RequestData record : requestData) {
			String id = record.get(resource.getRootSegment().getIdAttribute().getName()).toString();
			// A new accessor for each record, closed in finally even when the check throws.
			DataAccessor da = new DataAccessor(resource.getRootSegment(), getConnection());
			try {
				if (!da.recordExists(id)) {
					throw new InvalidRequestDataException(APIErrorCodes.Errors.INVALID_RECORD_ID);
				}
			}
			finally {
				da.close();
			}
		}
	}
	
	/**
	 * Fills saveQueries; a repeated tag overwrites the earlier row in result-set order. A SQL
	 * failure becomes a DataAccessException, and the statement and result set are still closed.
	 */
	private void loadSaveQueries(Connection connection, String resourceName,APIRequest apiRequest) throws DataAccessException {
        NamedPreparedStatement namedPreparedStatement = null;
        ResultSet rs = null;       
        Map<String, String> queryParameters = new HashMap<String, String>();
            try {
            	
                queryParameters.put("resourceName", resourceName);
                // Wrapped in % so the LIKE matches any OPERATION_TYPE containing the method, e.g.
                // "%PUT%" matches a value that lists several methods.
                queryParameters.put("operationType", "%"+apiRequest.getMethod()+"%");
                // Rows for this product, whose name is taken from the configured one with "WR-"
                // removed, and rows marked COMMON both qualify.
                queryParameters.put("productType", SetupConfig.PRODUCT_NAME.replaceAll("WR-", ""));

                String saveQryScript = "select QRY_TAG,DML_QUERY,QUERY_PARAM from smart_api_save_qry where RESOURCE_NAME = :resourceName and OPERATION_TYPE like :operationType and (PRODUCT_TYPE = :productType or PRODUCT_TYPE ='COMMON')";

                namedPreparedStatement = new NamedPreparedStatement(connection, saveQryScript);
                rs = DBUtils.executeQuery(namedPreparedStatement, queryParameters);
                while (rs.next()) {                     
                        saveQueries.put(rs.getString("QRY_TAG"), rs.getString("DML_QUERY"));
                        if(rs.getString("QUERY_PARAM") != null && rs.getString("QUERY_PARAM").length() >0)
                        	saveQueries.put(rs.getString("QRY_TAG")+"_PARAM", rs.getString("QUERY_PARAM"));
                }
                LOGGER.log(Level.INFO, "saveQueires==>" + saveQueries);
            } catch (SQLException sqle) {
                throw new DataAccessException("Exception while setSaveQueires :", sqle);
            } finally {
                DBUtils.closeResultSet(rs);
                DBUtils.closeStatement(namedPreparedStatement);
            }
    }

	public String getTimeZoneId() {
		return timeZoneId;
	}
	
	/**
	 * Read from APIDefaults on each call rather than captured in init, unlike timeZoneId.
	 */
	public boolean isUtcEnabled() {
		return APIDefaults.isUtcEnabled();
	}


	/**
	 * Null for GET and any method other than POST, PUT or DELETE.
	 */
	public RequestData.MODES getMode() {
		return mode;
	}
}
