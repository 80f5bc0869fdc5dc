/*
 * Serves a paged, read-only item listing as JSON for an e-commerce user found from the
 * X-Auth-Token header. processRead builds the requested field list and splits it into item-level
 * and stock-level fields with separateFields. It then fetches rows and a total count through
 * AccessDataUtil and groups the rows by itemId in constructMap. The first row of each item builds
 * its map in addData, and later rows append stock entries in putData. The instance fields
 * fieldList, mainFields and subFields carry state between these steps, so separateFields must run
 * before constructMap.
 */
package com.rennero.ecommerce.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rennero.ecommerce.util.AccessDataUtil;
import com.rennero.ecommerce.util.EcommerceUtil;
import com.rennero.smart.api.core.APIRequest;
import com.rennero.smart.api.core.APIResponse;
import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.handler.DefaultAPIRead;
import com.rennero.smart.api.metamodel.ModelDefinitionException;
import com.rennero.smart.api.metamodel.Search;
import com.rennero.smart.api.serializer.SerializerInterface;

import java.io.IOException;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

public class Items extends DefaultAPIRead {

private static final Logger LOGGER = Logger
			.getLogger("Items.class");
	
	private static final String ITEM_ID = "itemId";
	
	private static final String ITEM_NAME = "itemName";
	
	private static final String LOCATION_ID = "locationId";
	
	private static final String SHORT_NAME = "shortName";
	
	private static final String DESCRIPTION = "description";
	
	private static final String WEIGHT = "weightGrams";
	
	private static final String APPLIES_ONLINE = "appliesOnline";
	
	private static final String CATEGORY1 = "Cat1";
	
	private static final String CATEGORY2 = "Cat2";
	
	private static final String CATEGORY3 = "Cat3";
	
	private static final String CATEGORY4 = "Cat4";
	
	private static final String CATEGORY5 = "Cat5";
	
	private static final String CATEGORY6 = "Cat6";
	
	private static final String CATEGORY7 = "Cat7";
	
	private static final String CATEGORY8 = "Cat8";
	
	private static final String CATEGORY9 = "Cat9";
	
	private static final String CATEGORY10 = "Cat10";
	
	private static final String UOM = "uom";
	
	private static final String REPACK_VALUE = "repackValue";
	
	private static final String SUB_ITEM_APPLIES_ONLINE = "subItemAppliesOnline";
	
	private static final String STOCK = "stock";
	
	private static final String MRP = "mrp";
	
	private static final String SALE_PRICE = "salePrice";
	
	private static final String TAX_PERCENTAGE = "taxPercentage";
	
	private static final String ITEM_REFERENCE_CODE = "itemReferenceCode";
	
	private static final String ITEM_PRODUCT_TYPE = "itemProductType";
	
	private static final String ITEM_TAX_TYPE = "itemTaxType";
	
	private static final String OUTLET_ID = "outletId";
	
	private static final String COUNT = "count";

	private static final String TOTAL_RECORDS = "total_records";

	private static final String CURRENT_PAGE = "current_page";

	private static final String PER_PAGE = "per_page";

	private static final String TOTAL_PAGES = "total_pages";

	private static final String ERROR = "error";

	private static final String MESSAGE = "message";
	
	private static final String ITEM_TIMESTAMP = "itemTimeStamp";
	
	private static final String IBARU = "iBarU";
	
	private static final String MANUFACTURER_NAME = "manufacturer";
	
	private static final String ITEM_EAN_CODE = "itemEANcode";
	
	/**
	 * Default field set, used when the request names no fields of its own.
	 */
	String[] fields = {ITEM_ID,ITEM_NAME, LOCATION_ID,SHORT_NAME,DESCRIPTION,WEIGHT,STOCK, MRP,SALE_PRICE,TAX_PERCENTAGE, ITEM_REFERENCE_CODE, CATEGORY1,CATEGORY2,CATEGORY3,CATEGORY4,CATEGORY5,CATEGORY6,CATEGORY7,CATEGORY8,CATEGORY9,CATEGORY10,ITEM_TIMESTAMP,APPLIES_ONLINE, ITEM_PRODUCT_TYPE, ITEM_TAX_TYPE, OUTLET_ID, IBARU, MANUFACTURER_NAME, ITEM_EAN_CODE};
	/**
	 * Stock-level extras that are appended only when the API version is v2.
	 */
	String[] fieldsV2 = {REPACK_VALUE, UOM, SUB_ITEM_APPLIES_ONLINE};
	
	/**
	 * Field names collected for the current request, which separateFields then splits.
	 */
	List<String> fieldList = new ArrayList<String>();
	/**
	 * mainFields are read once per item from its first row, while subFields are read from every
	 * row into that item's stock list.
	 */
	List<String> mainFields;
	List<String> subFields;
	
	@Override
	protected void processRead(com.rennero.smart.api.core.APIRequest apiRequest,
			com.rennero.smart.api.core.APIResponse apiResponse) throws IOException, SQLException,
			com.rennero.smart.api.db.DataAccessException, ModelDefinitionException {
		
		Map<String,Object> responseData = new LinkedHashMap<String, Object>();
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		final String version = apiRequest.getAPIVersion();
		LOGGER.log(Level.INFO, "Version :::: "+version);
		
		addFields(fieldList, fields);
		
		// The comparison ignores case, so "V2" also adds the extra fields.
		if("v2".equalsIgnoreCase(version)){
			addFields(fieldList, fieldsV2);
		}
		Connection connection = getConnection();
		SerializerInterface serializer = apiResponse.getSerializer();
		List<Search> searchCriteriaList = getSearchCriteriaList();
		String authToken = apiRequest.getHeader("X-Auth-Token");
		Boolean isSelectAll = false;
		if(apiRequest.getParameter("selectAll") != null){
			isSelectAll = Boolean.parseBoolean(apiRequest.getParameter("selectAll"));
		}
		ResultSet srcResultSet = null;
		// The limit defaults to 50, and a non-numeric limit makes parseInt throw
		// NumberFormatException.
		final int perPage = Integer.parseInt((apiRequest.getParameter("limit") == null)? "50" : apiRequest.getParameter("limit"));
		final int currentPage = apiRequest.getPage();
		int totalCount = 0;
		int count = 0;
		try {
			String userId = EcommerceUtil.getEcommerceUser(authToken, connection);
			LOGGER.log(Level.INFO, "userid::"+userId);
			// An unknown token ends the request with 403 before any query runs, and the finally
			// block still closes the serializer.
			if(userId==null){
				ServletResponse res=apiResponse.getResponse();
				if(res instanceof HttpServletResponse){
					HttpServletResponse hres=(HttpServletResponse)res;
					hres.sendError(HttpServletResponse.SC_FORBIDDEN);
					return;
				}
			}
			// Explicit request fields replace both the defaults and any v2 extras added above.
			if(apiRequest.getFields() != null) {
				this.fields = apiRequest.getFields();
				fieldList = Arrays.asList(this.fields);
			}
			// The user's location flag decides whether locationId is kept as an item-level field.
			separateFields(EcommerceUtil.getIsLocationSpec(userId, connection));
			
			if (apiRequest.isSearchById()) {
				responseData.put(ERROR, data);
				data.put(MESSAGE, "Id search not supported");

			} else {
				
				srcResultSet = AccessDataUtil.findAll(searchCriteriaList, apiRequest.getOrderBy(), apiRequest.getPage(), perPage, userId, connection, isSelectAll, version);
				totalCount = AccessDataUtil.getCount(searchCriteriaList, userId, connection, isSelectAll, version);
				// This is the number of rows left from the start of the current page. For example,
				// with 120 rows and 50 per page, page 3 gives 120 - 100 = 20, while page 1 gives
				// 120, which the next lines cap at 50.
				count = totalCount - ((currentPage - 1) * perPage);
				responseData.putAll(constructMap(srcResultSet, apiRequest));
				// An empty result already placed an error map in responseData, so the paging keys
				// are left out.
				if(!responseData.containsKey(ERROR)){
					responseData.put(COUNT, (count <= perPage) ? count : perPage);
					responseData.put(TOTAL_RECORDS, totalCount);
					responseData.put(CURRENT_PAGE, apiRequest.getPage());
					responseData.put(PER_PAGE, perPage);
					// Ceiling division, so (120 + 49) / 50 = 3 pages.
					responseData.put(TOTAL_PAGES, ((totalCount + perPage - 1) / perPage));
				}
				// The content range uses the request's own limit rather than the defaulted
				// perPage.
				setContentRange(apiRequest.getPage(), apiRequest.getLimit(), totalCount, apiResponse);
			}

			String json = getJson(responseData);
			serializer.writeRaw(json);

		} finally {
			// srcResultSet stays null on the forbidden and id-search paths, so it is closed only
			// when a query ran.
			if (srcResultSet != null) {
				srcResultSet.close();
			}
			serializer.close();
		}
	}

	private void addFields(List<String> fieldList, String[] fields) {
		
		for (String field : fields) {
			fieldList.add(field);
		}
	}

	/**
	 * locationId goes to the item level only when the flag is "Y", and otherwise it is dropped
	 * from both lists. Every field not in the item-level set goes to the stock level.
	 */
	private void separateFields(String isLocationSpec) {
		
		mainFields = new ArrayList<String>();
		subFields = new ArrayList<String>();
		
		for (String field : fieldList) {
			if(field.equals(ITEM_ID)||field.equals(ITEM_NAME)||field.equals(DESCRIPTION)||field.equals(SHORT_NAME)||field.equals(WEIGHT)||field.equals(APPLIES_ONLINE)||field.equals(ITEM_PRODUCT_TYPE)||field.equals(ITEM_TAX_TYPE)||field.equals(IBARU)||field.equals(MANUFACTURER_NAME)||(field.equals(LOCATION_ID) && "Y".equals(isLocationSpec))){
				mainFields.add(field);
			}else if(!field.equals(LOCATION_ID)){
				subFields.add(field);
			}
		}
	}

	private Map<String, Object> constructMap(ResultSet resultSet,
			APIRequest apiRequest) throws SQLException {

		Map<String, Object> map;
		List<Map<String, Object>> listItems;
		Map<String, Map<String, Object>> mapOfItems;
		String itemId;
		String resource;
		
		Map<String, Object> responseData = new LinkedHashMap<String, Object>();
		mapOfItems =  new LinkedHashMap<String, Map<String, Object>>();
		listItems = new ArrayList<Map<String,Object>>();
		
		resource = apiRequest.getResource().getId();
		
        // Because mapOfItems is a LinkedHashMap keyed by itemId, rows of one item need not be
        // adjacent, and items keep their first-seen order.
        while (resultSet.next()) {
        	itemId = resultSet.getString(ITEM_ID);
        	
        	if(mapOfItems.get(itemId) == null){
        		addData(mapOfItems, resultSet);
        	}else{
        		putData(mapOfItems, resultSet, itemId);
        	}
   
        }
        listItems.addAll(mapOfItems.values());
        // No rows yields an error object with code 4410 in place of the item list.
        if (listItems.isEmpty()) {
			map = new LinkedHashMap<String, Object>();
			responseData.put(ERROR, map);
			map.put(MESSAGE, "No records available");
			map.put("code", "4410");
		} else {
			// Items are returned under the resource id as their JSON key.
			responseData.put(resource, listItems);
		}
        return responseData;
	}
	
	private String getJson(Map<String, Object> data) throws IOException {
		StringWriter stringWriter = new StringWriter();
		final ObjectMapper mapper = new ObjectMapper();
		mapper.writeValue(stringWriter, data);
		return stringWriter.toString();
	}

	/**
	 * Each result row becomes one stock entry holding only the stock-level fields.
	 */
	private void addStock(ResultSet resultSet, List<Map<String, Object>> listStock) throws SQLException {
		
		Map<String, Object> temp = new LinkedHashMap<String, Object>();
		Object value;
		for (String field : subFields) {
				value = resultSet.getObject(field);
				temp.put(field, getEscapedValue(value));
		}
		listStock.add(temp);
	}

	private void addData(Map<String, Map<String, Object>> mapofMap, ResultSet resultSet) throws SQLException {
		
		List<Map<String, Object>> listStock;
		Map<String, Object> data;
		Object value;
		boolean isIbarUReq;
		data = new LinkedHashMap<String, Object>();
		listStock = new ArrayList<Map<String,Object>>();
        for (String field : mainFields) {
			value = resultSet.getObject(field);
			// iBarU is kept only when its value parses to an integer above zero, so 0 omits the
			// key and 3 keeps it.
			isIbarUReq = IBARU.equals(field) && Integer.parseInt(value.toString()) > 0;
				if(isIbarUReq || !IBARU.equals(field)){
					data.put(field, getEscapedValue(value));
				}
			// Product type 103 triggers a separate lookup of the item's product set, keyed by its
			// item id.
			if(ITEM_PRODUCT_TYPE.equals(field) && "103".equals(value.toString())){
				data.put("productSet", AccessDataUtil.getItemProdset(resultSet.getObject(ITEM_ID).toString(),getConnection() ));
			}
		}
		// The stock key appears only when at least one stock-level field was requested.
		if(!subFields.isEmpty()){
			addStock(resultSet,listStock);
			data.put(STOCK, listStock);
		}
        // The map is keyed by the same itemId string that constructMap uses to recognise later
        // rows of this item.
        mapofMap.put(resultSet.getString(ITEM_ID), data);
	}

	private Object getEscapedValue(Object value) {
		
		// Only String values are HTML-escaped, so "A&B" becomes "A&amp;B", while numbers, nulls
		// and other types pass through unchanged.
		return (value instanceof String)? (( value == null)? null : StringEscapeUtils.escapeHtml(value.toString())) : value;
	}

	@SuppressWarnings("unchecked")
	private void putData(Map<String, Map<String, Object>> mapofMap, ResultSet resultSet, String itemId) throws SQLException {
		
		// The STOCK list is stored in the item's map by addData whenever subFields is non-empty,
		// so appending to it here extends the item's stock entries in place.
		final List<Map<String, Object>> listStock = (List<Map<String, Object>>) mapofMap.get(itemId).get(STOCK);

		if(!subFields.isEmpty()){
			addStock(resultSet,listStock);
			mapofMap.get(itemId).put(STOCK, listStock);
		}
	}
}
