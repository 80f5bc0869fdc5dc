/*
 * Serves read requests of a JSON REST API whose resources, queries and attributes are defined in
 * database tables: it turns the request into a parameterised SQL query, runs it and streams the
 * rows as JSON to the servlet response. processReadRequest reads the request parameters into
 * instance state: filter placeholders and their values, order, paging and the chosen fields.
 * generateMainSegment then wraps the API's main query with that state and writes each main row.
 * For each main row it also writes arrays from sub segment queries, bound with values exported
 * from that row. An instance keeps per-request state in its fields, so each request is processed
 * by its own call sequence, starting at processReadRequest.
 */
package com.rennero.smartmfw.api.util;

import com.rennero.raymedi.common.util.CommonUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;

public class APIRead {
	
	private static final Logger logger = Logger.getLogger("APIRead.class");
	
	/**
	 * One factory is shared by all instances; each listing creates its own generator from it over
	 * the response writer.
	 */
	private static final JsonFactory jfactory = new JsonFactory();
	/**
	 * Upper bound applied to the limit parameter; a larger requested limit is cut down to this
	 * value.
	 */
	private static final int MAX_LIMIT = 250;
	private static final int DEFAULT_LIMIT = 50;

	private static final String QUERY_PARAM =  "q";
	private static final String LIMIT_PARAM =  "limit";
	private static final String PAGE_PARAM =  "page";
	private static final String ORDER_PARAM =  "order";
	private static final String FIELDS_PARAM =  "fields";
	
	/**
	 * JDBC placeholder written into every generated condition; the matching value is bound later
	 * by position.
	 */
	private static final String PSTMT_VALUE =  "?";
	/**
	 * Marks the start of a named parameter inside a sub segment query, as in $(name); the regex
	 * forms below are the same markers escaped for replaceFirst.
	 */
	private static final String START_PARAM =  "$(";
	private static final String END_PARAM =  ")";
	private static final String START_PARAM_REGEX =  "\\$\\(";
	private static final String END_PARAM_REGEX =  "\\)";
	
	//Operators in API format
	private static final String OPER_EQUALS = "==";
	private static final String OPER_LESS_THAN = "<<";
	private static final String OPER_GREATER_THAN = ">>";
	private static final String OPER_LESS_THAN_EQUALS = "<=";
	private static final String OPER_GREATER_THAN_EQUALS = ">=";
	private static final String OPER_STARTS_WITH =  "~=";
	private static final String OPER_CONTAINS = "~~";
	private static final String OPER_NOT_EQUALS = "<>";
	
	//Operators in DB format
	private static final String DB_EQUALS = "=";
	/**
	 * Padded with spaces because DB operators are appended directly between the column name and
	 * the placeholder, and like would otherwise merge with them.
	 */
	private static final String DB_LIKE = " like ";
	private static final String DB_LESS_THAN = "<";
	private static final String DB_GREATER_THAN = ">";
	
	//Instance variables
	private String apiId = null;
	private String apiKeyCol = null;
	/**
	 * Null until a key lookup or a q parameter builds it; null or empty means the main query is
	 * run without a filter.
	 */
	private StringBuilder whereCondition = null;
	private String orderBy = null;
	/**
	 * True once a fields parameter is accepted; it makes the output use only the chosen attributes
	 * and skips every sub segment.
	 */
	private boolean field = false;
	private Integer page = 1;
	/**
	 * Zero-based offset of the first row to return, derived from page and end_limit by
	 * setResponseLimit; end_limit holds the page size.
	 */
	private Integer start_limit = 0;
	private Integer end_limit = 50;
	private String userId = null;
	
	//Mapping Maps
	private Map<String, ArrayList<String>> segAttributes = new HashMap<String, ArrayList<String>>();
	/**
	 * Column name mapped to its property list, read by the ordinal of an APIUtils.AttributeProp
	 * constant, such as type, API name, search flag or formatter.
	 */
	private Map<String, ArrayList<String>> attProperties = new HashMap<String, ArrayList<String>>();
	/**
	 * API-facing attribute name mapped to its column name; used to check q, fields and order
	 * values before they reach SQL.
	 */
	private Map<String, String> attSearchProperties = new HashMap<String, String>();
	/**
	 * Values for the where clause placeholders, in the same order the placeholders were appended,
	 * so position i+1 in a statement gets element i.
	 */
	private List<String> attSearchParamValues = new ArrayList<String>();
	/**
	 * List attribute column mapped to a map from API value to stored id; searches translate API
	 * value to id and output translates id back.
	 */
	private Map<String, HashMap<String, String>> attListValues = new HashMap<String, HashMap<String, String>>();
	
	/* Process the Request to list all resources
	 * 
	 * @param apiId to identify the corresponding API
	 * @param apiKeyValue to get the unique ID of the resource to be listed
	 * @param req to get the request parameters to filter and sort the output
	 * @param res is the HttpServletResponse object returned to Webservice
	 * 
	 * @throws Exception
	 */
	public void processReadRequest(final String apiId, String apiKeyValue, 
			final HttpServletRequest req, final HttpServletResponse res) throws Exception {
		this.apiId = apiId;	
		Connection con = null;
		PrintWriter out = null; 

		try {		
			long t1 = System.currentTimeMillis();

			// The data source name may come from the request; the session attribute is used only
			// when the parameter is absent.
			String dsname = req.getParameter("dsname");
			dsname = dsname!=null ? dsname : (String) req.getSession().getAttribute("dsname");
			
			con = ConnectionUtil.getConnection(dsname);		
			out = res.getWriter();
			// Kept so each main row can pass it to sub segment queries under the USER_ID parameter
			// name.
			userId = (String) req.getSession().getAttribute("LOGIN_ID");
			
			//Setting the attribute list for the API
			APIUtils.setAttributeValues(con, apiId, segAttributes, attProperties,
					attSearchProperties, attListValues);	
			
			//getMainAttribute
			apiKeyCol = APIDefaults.getAPIMainCol(apiId);
			
			// True for a listing of many resources, which adds counting, paging, ordering and an
			// array in the output.
			boolean isMultiple = false;
			
			// No resource id in the path means a search listing driven by the request parameters.
			if(apiKeyValue == null || apiKeyValue.length() <= 0) {
				String orderByAtt = null;
				String val = null;
				
				Enumeration enm = req.getParameterNames(); 
				while(enm.hasMoreElements()) { 	      
					Object o = enm.nextElement();        
					if(o instanceof String) {
						String s = (String) o;
						val = req.getParameter(s);
						
						if(LIMIT_PARAM.equals(s)) {
							// A non-numeric limit or page makes parseInt throw, which leaves this
							// method without an error body being written.
							end_limit = Integer.parseInt(val);
							end_limit = end_limit > MAX_LIMIT ? MAX_LIMIT :	end_limit;
						} else if(PAGE_PARAM.equals(s)) {
							page = Integer.parseInt(val);
						} else if(ORDER_PARAM.equals(s)) {
							orderByAtt = val;
						} else if(QUERY_PARAM.equals(s) && !checkSearchCriteria(val)) {
							out.write(APIErrorCodes.Errors.INVALID_SEARCH_PARAM.toString());
							return;
						} else if(FIELDS_PARAM.equals(s) && !setResponseFields(val)) {
							out.write(APIErrorCodes.Errors.INVALID_FIELD_LIST.toString());
							return;
						}
					}
				}

				// Applied after the loop because the parameters come in no fixed order, and it
				// needs apiKeyCol, which is set above.
				if(!setOrderBy(orderByAtt)) {
					out.write(APIErrorCodes.Errors.INVALID_FIELD_LIST.toString());
					return;
				}		
				// Also run after the loop so page and limit are both known whatever their order;
				// for example page=3 and limit=20 give start_limit 40.
				setResponseLimit();
				isMultiple = true;
			} else if(CommonUtil.isNumeric(apiKeyValue)) {
				//checking numeric here -- special error message for invalid Id value
				whereCondition = new StringBuilder(100);
				// A single resource is looked up through the same wrapped main query, filtered on
				// the key column with one placeholder whose value is added next.
				whereCondition.append(" where zzz.").append(apiKeyCol).append(" = ").append(PSTMT_VALUE);					
				attSearchParamValues.add(apiKeyValue);
				
				String fields = req.getParameter(FIELDS_PARAM);
				if(!setResponseFields(fields)) {
					out.write(APIErrorCodes.Errors.INVALID_FIELD_LIST.toString());
					return;
				}
			} else {
				// A non-numeric id is rejected before any query is built.
				out.write(APIErrorCodes.Errors.INVALID_RECORD_ID.toString());
				return;
			}
						
			// Errors after this point are written by listResources itself, so this method only
			// logs the time once listing returns.
			listResources(con, out, isMultiple, res);
			long t2 = System.currentTimeMillis();
			logger.log(Level.INFO, " ================================ total processing time : " + (t2 - t1) + " milliseconds. ");		
		} finally {
			// Closed here so every return path above, including the early error returns, ends the
			// response.
			if(out != null) { 
				out.flush();
				out.close();
				out = null;
			}
			if(con != null) {
				try{
					con.close();
					con = null;
				} catch(Exception se) {
					logger.log(Level.SEVERE, "Exception while closing connection : " + se.getMessage());
				}
			}
		}
	}
	
	/* Interprets the search criteria from Query parameter and does the 
	 * operation to get the where clause of the query based on operations 
	 * such as Equals, startsWith, contains.
	 * 
	 * @param query for the Query String param value
	 * 
	 * @throws Exception
	 */
	private boolean checkSearchCriteria(final String query) throws Exception {
		// Builds the where clause from a comma-separated list of name, operator, value terms; any
		// invalid term makes the whole q parameter fail.
		try {
			whereCondition = new StringBuilder(100);
			// The constant true condition lets every term be appended with a leading and, whatever
			// the number of terms.
			whereCondition.append(" where 1=1 ");
			final String[] queryParam = query.split(",");

			for (int i = 0; i < queryParam.length; i++) {
				String oper = null;
				String attApiName = null;
				String attValue = null;
				int valType = 0;
				
				// Operators are tried in this fixed order and the first found wins; indexOf must
				// be above zero, so a term starting with an operator has no name and is rejected.
				if (queryParam[i].indexOf(OPER_EQUALS) > 0) {
					attApiName = queryParam[i].substring(0, queryParam[i].indexOf(OPER_EQUALS));
					attValue = queryParam[i].substring(queryParam[i].indexOf(OPER_EQUALS) + 2);
					oper = DB_EQUALS;
				} else if (queryParam[i].indexOf(OPER_NOT_EQUALS) > 0) {
					attApiName = queryParam[i].substring(0, queryParam[i].indexOf(OPER_NOT_EQUALS));
					attValue = queryParam[i].substring(queryParam[i].indexOf(OPER_NOT_EQUALS) + 2);
					oper = OPER_NOT_EQUALS;
				} else if (queryParam[i].indexOf(OPER_LESS_THAN) > 0) {
					attApiName = queryParam[i].substring(0, queryParam[i].indexOf(OPER_LESS_THAN));
					attValue = queryParam[i].substring(queryParam[i].indexOf(OPER_LESS_THAN) + 2);
					valType = 1;
					oper = DB_LESS_THAN;
				} else if (queryParam[i].indexOf(OPER_GREATER_THAN) > 0) {
					attApiName = queryParam[i].substring(0, queryParam[i].indexOf(OPER_GREATER_THAN));
					attValue = queryParam[i].substring(queryParam[i].indexOf(OPER_GREATER_THAN) + 2);
					valType = 1;
					oper = DB_GREATER_THAN;
				} else if (queryParam[i].indexOf(OPER_LESS_THAN_EQUALS) > 0) {
					attApiName = queryParam[i].substring(0, queryParam[i].indexOf(OPER_LESS_THAN_EQUALS));
					attValue = queryParam[i].substring(queryParam[i].indexOf(OPER_LESS_THAN_EQUALS) + 2);
					valType = 1;
					oper = OPER_LESS_THAN_EQUALS;
				} else if (queryParam[i].indexOf(OPER_GREATER_THAN_EQUALS) > 0) {
					attApiName = queryParam[i].substring(0, queryParam[i].indexOf(OPER_GREATER_THAN_EQUALS));
					attValue = queryParam[i].substring(queryParam[i].indexOf(OPER_GREATER_THAN_EQUALS) + 2);
					valType = 1;
					oper = OPER_GREATER_THAN_EQUALS;
				} else if (queryParam[i].indexOf(OPER_CONTAINS) > 0) {
					attApiName = queryParam[i].substring(0, queryParam[i].indexOf(OPER_CONTAINS));
					// Contains wraps the value in % on both sides, so name~~ab becomes like
					// '%ab%'; starts-with below only appends %, so name~=ab becomes like 'ab%'.
					attValue = "%" + queryParam[i].substring(queryParam[i].
							indexOf(OPER_CONTAINS) + 2) + "%";
					logger.log(Level.INFO, "Att value for contains : " + attValue);
					valType = 2;    //just to check if it is a text
					oper = DB_LIKE;
				} else if (queryParam[i].indexOf(OPER_STARTS_WITH) > 0) {
					attApiName = queryParam[i].substring(0, queryParam[i].indexOf(OPER_STARTS_WITH));
					attValue = queryParam[i].substring(queryParam[i].indexOf(OPER_STARTS_WITH) + 2) + "%";
					valType = 2;    //just to check if it is a text
					oper = DB_LIKE;
				} else {
					return false;
				}
				
				String attName = null;
				// Only names mapped in attSearchProperties are accepted, so the column text added
				// to the SQL always comes from that mapping, never from the request.
				if(!attSearchProperties.containsKey(attApiName)) {
					return false;
				}
				
				attName = attSearchProperties.get(attApiName);
				
				//Checking if Attribute is available for search
				if(!"1".equals(attProperties.get(attName).get(APIUtils.AttributeProp.ATT_SEARCH.ordinal()))) {
					return false;	
				}
				
				String attType = attProperties.get(attName).get(APIUtils.AttributeProp.ATT_TYPE.ordinal());
				
				//Validating the query param value based on attribute type
				if((attType.equals("Number") || attType.equals("Decimal")) && !CommonUtil.isNumeric(attValue) ) {
					return false;
				} else if(attType.equals("List")) {
					//Validate the List values
					attValue = getListId(attName, attValue);
					if(attValue == null)
					return false;
				} else if(!(valType != 2 || attType.equals("Text"))) {
					return false;
				}
								
				// The condition and its value are added together, keeping placeholder order and
				// attSearchParamValues order the same.
				whereCondition.append(" and zzz.").append(attName).append(oper).append(PSTMT_VALUE);
				attSearchParamValues.add(attValue);
			}
		} catch(Exception e) {
			logger.log(Level.SEVERE, "Exception in checkSearchCriteria : " + e.getMessage(), e);
			return false;
		}
		
		return true;		
	} 
	

	/* Interprets the fields for response from Fields parameter and sets it as 
	 * fields for response.
	 * 
	 * @param fields for the fields query param value
	 * 
	 * @return boolean true if valid fields in query param or else false
	 */
	private boolean setResponseFields(final String fields) {
		try {
			// An absent or empty fields value leaves the default attribute list and returns true.
			if(fields != null && fields.length() > 0) {
				String[] fieldList = fields.split(",");
				
				boolean hasKey = false;
				String fieldName = null;
				String fieldAttName = null;
				ArrayList<String> att = new ArrayList<String>();
				
				for(int i = 0; i < fieldList.length; i++) {
					fieldName = fieldList[i];
					// Each requested name must map to a column; one unknown name rejects the whole
					// list.
					fieldAttName = attSearchProperties.get(fieldName);
					if(fieldAttName == null) {
						return false;
					}
					
					if(fieldAttName.equals(apiKeyCol)) {
						hasKey = true;
					}
					
					att.add(fieldAttName);
				}
				
				//Adding the MainKey also
				if(!hasKey) {
					att.add(apiKeyCol);
				}
				
				// Replaces the main segment attribute list, so generateRecord writes only these
				// columns for the main rows.
				segAttributes.put("1", att);
				field = true;
			}
		}catch(Exception e) {
			logger.log(Level.SEVERE, "Exception in setResponseFields : " + e.getMessage());
			return false;
		}
		return true;
	}
	
	
	/**
	 * Builds the order by text from an order value of the form name direction, for example name
	 * desc; without an order value the key column is used ascending by default. Returns false for
	 * an unknown name or a direction other than asc or desc. A value with no direction makes
	 * orderVal[1] throw, which is caught and also returns false.
	 */
	private boolean setOrderBy(final String orderField) {		
		try {
			String orderVal[] = null;
			if(orderField != null && orderField.length() > 0) {
				orderVal = orderField.split(" ");
				
				String orderAtt = attSearchProperties.get(orderVal[0]);

				if(orderAtt == null) {
					return false;
				}
				//Only a sort direction may be appended to the query
				if(!"asc".equalsIgnoreCase(orderVal[1]) && !"desc".equalsIgnoreCase(orderVal[1])) {
					return false;
				}
				orderBy = " order by zzz." + orderAtt + " " + orderVal[1];
			} else {
				orderBy = " order by zzz." + apiKeyCol;
			}
		} catch(Exception e) {
			logger.log(Level.SEVERE, "Exception in setOrderBy : " + e.getMessage(), e);
			return false;
		}
		
		return true;
	} 
	
	/* Sets the limit for number of records to be displayed to the user
	 * 
	 * @throws Exception
	 */
	private void setResponseLimit() throws Exception {
		// Page 1, 0 or any negative page all start at the first row; for page 4 with a limit of 50
		// the offset is 150.
		if(page < 2) {
			start_limit = 0;
		} else {
			 start_limit = (page - 1) * end_limit;
		}
	}
	
	/* Performs operations needed to list a single resource with specified ID
	 * or multiple resources based on search criteria specified as parameters.
	 * Sends the Generated resources to client via JsonGenerator in PrintWriter out 
	 * 
	 * @param con Connection used to read the resources
	 * @param out PrintWriter to output the resources to client
	 * @param isMultiple true when listing multiple resources
	 * @param res HttpServletResponse to set the Content-Range header
	 * 
	 * @throws Exception
	 */
	private void listResources(final Connection con, final PrintWriter out, final boolean isMultiple, 
			final HttpServletResponse res) throws Exception {
		JsonGenerator jGenerator = null;
				
		try {
			// Any exception while generating is logged and reported as an internal error in the
			// body, not thrown back to processReadRequest.
			jGenerator = jfactory.createJsonGenerator(out);
			generateMainSegment(con, jGenerator, isMultiple, res);
			jGenerator.close();
			jGenerator = null;
		} catch(Exception e) {
			if (out != null) {
				out.write(APIErrorCodes.Errors.INTERNAL_PROCESSING_ERROR.toString());
			}
			logger.log(Level.SEVERE, "Exception in while listing Resources of API Id : " + apiId , e);
		} finally {
			// Reached only when an exception skipped the normal close above.
			if(jGenerator != null) {
				jGenerator.close();
				jGenerator = null;
			}
		}
	}
	
	
	/**
	 * Reads the API's segment definitions, runs the main query with the request's filter, order
	 * and paging, and writes the JSON body. The output is an object with the single prefix holding
	 * one record object, or with the multiple prefix holding an array of record objects. Sub
	 * segment statements are prepared once here and reused for every main row.
	 */
	private void generateMainSegment(final Connection con, final JsonGenerator jGenerator,
			final boolean isMultiple, final HttpServletResponse res) throws Exception {
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		
		//For the SubSegment Queries
		ArrayList<PreparedStatement> segmentQueries = null;
		ArrayList<ArrayList<String>> segmentParams = null;
		ArrayList<String> segmentNames = null;
		
		try {
			//Writes the main segment records, each followed by the arrays of its sub segments

			StringBuilder qry = new StringBuilder(100);
			// Rows come in seg_id order; segment 1 holds the main query and its export list, and
			// every other row is a sub segment.
			qry.append("select a.seg_name, a.query, a.is_multiple, a.export_param_list,a.seg_id ");
			qry.append(" from smart_api_segment a ");
			qry.append(" where a.api_fk=").append(apiId);
			qry.append(" order by a.seg_id");
			
			rs = DatabaseUtil.getResultSet(con, qry.toString());
			
			// Sub segment i is later written with the attribute list of segment[i + 1], so this
			// list must name the segments in the same order as the seg_id rows, with the main
			// segment first.
			String segment[] = APIDefaults.getAPISegment(apiId).split(",");
						
			String paramList[] = null;
			String mainQuery = null;
			HashMap<String, String> paramValues = new HashMap<String, String>();
			
			int noOfSegments = segment.length;
			int paramLength = 0 ;
			int k;
			
			if(noOfSegments > 1 && !field) {
				segmentQueries = new ArrayList<PreparedStatement>(noOfSegments);
				segmentNames = new ArrayList<String>(noOfSegments);
				segmentParams = new ArrayList<ArrayList<String>>(noOfSegments);
			}
			
			int segId = 0;
			
			while (rs.next()) {
				segId = rs.getInt("seg_id");
				
				if(segId == 1) {
					//Main Query
					String exportList = rs.getString("export_param_list");
					// The export list names main query columns whose values each row passes on to
					// sub segment queries by those names.
					if(exportList != null && exportList.length() > 1) {						
						paramList = exportList.split(",");
						paramLength = paramList.length;
						// This replaces the list made above; as rows come sorted by seg_id,
						// segment 1 is read before the sub segments add their parameter lists.
						segmentParams = new ArrayList<ArrayList<String>>(paramLength);
					}
					mainQuery = rs.getString("query");
				} else if(!field) {					
					//Preparing Statement for each SubSegment
					segmentNames.add(rs.getString("seg_name"));
					generateSegmentQuery(con, rs.getInt("seg_id"), rs.getString("query"),
							segmentQueries, segmentParams);
				}			
			}
			
			rs.close();
			rs = null;
			
			// segId stays 0 when no segment rows exist for the API, so nothing can be queried.
			if (segId <= 0) {
				jGenerator.writeRaw(APIErrorCodes.Errors.NO_RECORDS.toString());
				return;
			}
			
			//Execute Main Query and set Object for Params
			int totalRecords = 0;
			APIDefaults.getAPIMainCol(apiId);
			
			qry.setLength(0);
			// Wrapping the main query under the alias zzz lets the where and order by text refer
			// to its columns as zzz.column, whatever the inner query looks like.
			qry.append("select zzz.* from ( ").append(mainQuery).append(" ) zzz ");
			
			if(whereCondition != null && whereCondition.length() > 0) {
				qry.append(whereCondition);
			}
			
			String apiQuery = null;
			
			if(!isMultiple) {
				apiQuery = qry.toString();
			} else {
				// The count runs on the filtered query before paging. With start 100, limit 50 and
				// 120 matching rows, the header is 101-120/120; with no rows it is 1-0/0.
				totalRecords = getRecordCount(con, qry.toString());
				int endcount = (start_limit + end_limit) > totalRecords ? totalRecords :
				    (start_limit + end_limit);
				// Set before any JSON is written, because a servlet response's headers cannot
				// change once its body has been committed.
				res.setHeader("Content-Range", (start_limit + 1) + "-" + 
						endcount + "/" + totalRecords);
				
				apiQuery = getLimitQuery(qry);
			}
			
			pstmt = con.prepareStatement(apiQuery);			
			// The same values are bound here as in the count query, since both carry the same
			// where placeholders.
			setPreparedStamentObject(pstmt);			
			logger.log(Level.INFO, "Query : " + apiQuery);				
			rs = pstmt.executeQuery();
			boolean hasNext = rs.next();
			if (hasNext) {
				jGenerator.writeStartObject();			
				
				if(!isMultiple) {
					jGenerator.writeFieldName(APIDefaults.getAPISinglePrefix(apiId));
				} else {
					jGenerator.writeFieldName(APIDefaults.getAPIMultiplePrefix(apiId));
					jGenerator.writeStartArray();
				}
					
				do {
					jGenerator.writeStartObject();
					if(paramLength > 0) {
						for(k = 0; k < paramLength; k++) {
							// Export values are taken from the current main row and overwrite
							// those of the previous row in the reused map.
							paramValues.put(paramList[k], rs.getString(paramList[k]));
						}
					}
					paramValues.put("USER_ID", userId);
					generateRecord(1, rs, jGenerator);										
					//if multiple segment
					if(!field && APIDefaults.getAPISegment(apiId).length() > 1) {
						generateSubSegmentRecords(con, jGenerator, paramValues, segment, segmentNames,
								segmentQueries, segmentParams);
					}
					jGenerator.writeEndObject();
					// A single resource request writes only the first matching row.
					if(!isMultiple) {
						break;
					}
				} while (rs.next());
				
				if(isMultiple) {
					jGenerator.writeEndArray();
				}
				
				jGenerator.writeEndObject();
				
				rs.close();
				rs = null;
			} else {
				jGenerator.writeRaw(APIErrorCodes.Errors.NO_RECORDS.toString());
			}
		} finally {
			//Close Sub Segment Prepared Statement Queries
			try { 
				// The sub segment statements are closed only under the same condition that let
				// them be used per row.
				if(!field && APIDefaults.getAPISegment(apiId).length() > 1) {
					closePreparedStatements(segmentQueries);
				}
				
				if(rs != null) {
					rs.close();
					rs = null;
				} 
				
				if(pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch(Exception se) {
				logger.log(Level.SEVERE, "Exception while closing resultset : " + se.getMessage());
			}
		}
	}
	
	
	/**
	 * Writes one named array per sub segment for the current main row, using statements prepared
	 * by generateSegmentQuery. A segment with no matching rows still gets an empty array.
	 */
	private void generateSubSegmentRecords(final Connection con, final JsonGenerator jGenerator,		
			final HashMap<String, String> paramValues, final String[] segment, final ArrayList<String> segmentNames, 
			final ArrayList<PreparedStatement> segmentQueries, final ArrayList<ArrayList<String>> segmentParams) 
			throws Exception {
		
		for (int i = 0; i < segmentQueries.size(); i++) {
			ResultSet rsData = null;
			PreparedStatement ps = null;
			try { 
				String segName = segmentNames.get(i);
				ps = segmentQueries.get(i);
				ArrayList<String> segmentParam = segmentParams.get(i);
				String param = null;
				for (int k = 0; k < segmentParam.size(); k++) {
					param = segmentParam.get(k);
					// Parameters are bound in the order their $(name) markers appeared in the
					// query; a name with no value in paramValues is bound as null.
					ps.setObject(k + 1, paramValues.get(param));
				}
				
				jGenerator.writeFieldName(segName);// seg name
				jGenerator.writeStartArray();
				rsData = ps.executeQuery();

				while (rsData.next()) {
					jGenerator.writeStartObject();
					generateRecord(Integer.parseInt(segment[i + 1]), rsData, jGenerator);
					jGenerator.writeEndObject();
				}
				
				jGenerator.writeEndArray();
			} finally {
				if(rsData != null) {
					try { 
						rsData.close();
						rsData = null;
					} catch(Exception se) {
						logger.log(Level.SEVERE , "Exception while closing resultset : " + se.getMessage());
					}
				}
			}
		}
	}
	
	
	/**
	 * Writes the columns listed for segId as fields named by each attribute's API name, converting
	 * by attribute type. A type not matched by any branch writes nothing. Any exception is logged
	 * and rethrown to the caller.
	 */
	private void generateRecord(final int segId, final ResultSet rsData, final JsonGenerator jGenerator)
			throws Exception {
		try {
			ArrayList<String> segAtt = segAttributes.get(segId + "");
			
			for (String attName : segAtt) {
				ArrayList<String> attProp1 = attProperties.get(attName);
				String attType = attProp1.get(APIUtils.AttributeProp.ATT_TYPE.ordinal());
				
				if (attType.equals("Text")) {
					jGenerator.writeStringField(attProp1.get(APIUtils.AttributeProp.ATT_API_NAME.ordinal()), rsData.getString(attName));
				}else if (attType.equals("Number")) {
					// getInt returns 0 for an SQL NULL, so a null number appears as 0 in the
					// output.
					jGenerator.writeNumberField(attProp1.get(APIUtils.AttributeProp.ATT_API_NAME.ordinal()), rsData.getInt(attName));
				}else if (attType.equals("Date")) {
					String dt = rsData.getString(attName);
					// Date text longer than 19 characters is cut to its first 19, dropping
					// anything past whole seconds in the usual date time text form.
					if (dt != null && dt.trim().length() > 0 && dt.length() > 19){
						dt = dt.substring(0, 19);
					}
					jGenerator.writeStringField(attProp1.get(APIUtils.AttributeProp.ATT_API_NAME.ordinal()), dt);
				}else if (attType.equals("Decimal")) {
					String attFormat = attProp1.get(APIUtils.AttributeProp.ATT_FORMATTER.ordinal());
					
					// A formatter pattern longer than one character rounds the value through
					// decimalFormat; otherwise the raw double is written.
					if (attFormat != null && attFormat.length() > 1) {
						jGenerator.writeNumberField(attProp1.get(APIUtils.AttributeProp.ATT_API_NAME.ordinal()), 
								decimalFormat(rsData.getDouble(attName), attFormat));
					} else {
						jGenerator.writeNumberField(attProp1.get(APIUtils.AttributeProp.ATT_API_NAME.ordinal()), rsData.getDouble(attName));
					}
				} else if (attType.equals("List")) {
					String listData = rsData.getString(attName);
					String listKey = null;
					
					boolean listValue = false;
					
					if(listData != null && listData.length() > 0) {			
						// Reverse lookup: the stored value is compared, ignoring case, with each
						// list id, and the matching API value is written; no match or an empty
						// value writes null.
						for (Map.Entry me : attListValues.get(attName).entrySet()) {
							listKey = (String) me.getKey();
							String listId = (String) me.getValue();
							if(listId.equalsIgnoreCase(listData)) {
								jGenerator.writeStringField(attProp1.get(APIUtils.AttributeProp.ATT_API_NAME.ordinal()), listKey);
								listValue = true;
								break;
							}
						}
					}
					
					if (!listValue)
						jGenerator.writeStringField(attProp1.get(APIUtils.AttributeProp.ATT_API_NAME.ordinal()), null);
				}
			}
		} catch(Exception e) {
			logger.log(Level.SEVERE, "Exception while generating Records: " + e.getMessage());
			throw e;
		}
	}

	
	/**
	 * Rounds by formatting and parsing back with the same pattern, for example 3.14159 with 0.00
	 * gives 3.14; DecimalFormat rounds half-even by default.
	 */
	private double decimalFormat(double value, String pattern) throws Exception {
		DecimalFormat myFormatter = new DecimalFormat(pattern);
		return  myFormatter.parse(myFormatter.format(value)).doubleValue();
	}
	
	
	/**
	 * Counts the rows the filtered query would return by wrapping it as a derived table. Returns 0
	 * when the count query yields no row.
	 */
	private int getRecordCount(Connection con, String qry) throws Exception {
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		
		try {
			StringBuilder countQry = new StringBuilder(100);
			countQry.append("select count(0) as row_count from (").append(qry).append(") t");
			pstmt = con.prepareStatement(countQry.toString());
			
			setPreparedStamentObject(pstmt);
			rs = pstmt.executeQuery();
			
			if(rs.next()) {
				return rs.getInt("row_count");
			}
		} finally {
			try { 
				if(rs != null) {
					rs.close();
					rs = null;
				}
				
				if(pstmt!=null) {
					pstmt.close();
					pstmt = null;
				}
			} catch(Exception se) {
				logger.log(Level.SEVERE, "Exception while closing resultset", se);
			}
		}
		
		return 0;
	}
	
	
	/**
	 * Binds by position from 1 in list order, so the where placeholders must be the first in the
	 * statement. Nothing is bound when there is no where clause.
	 */
	private void setPreparedStamentObject(PreparedStatement pstmt) throws Exception {
		if(whereCondition != null && whereCondition.length() > 0) {
			int i = 1;
			for(String attValue: attSearchParamValues) {				
				pstmt.setObject(i, attValue);
				i++;
			}
		}
	}
	
	
	/**
	 * Maps an API list value to its stored id; returns null for a null or unknown value. A column
	 * with no list map makes this throw, which checkSearchCriteria turns into a rejected search.
	 */
	private String getListId(String attName, String listValue) {
		if(listValue != null) {
			HashMap<String, String> map = attListValues.get(attName);
			return map.get(listValue);
		}
		
		return null;
	}
	
	
	/**
	 * Adds paging to the wrapped query using start_limit and end_limit. For every database type
	 * except 2 it appends the order and hands the query to ConnectionUtil. For type 2 it numbers
	 * the rows with ROW_NUMBER over the same order instead.
	 */
	private String getLimitQuery(final StringBuilder qry) throws Exception {		
		if(ConnectionUtil.databaseType != 2) {
			qry.append(orderBy);
			return ConnectionUtil.getLimitQuery(qry.toString(), start_limit, end_limit);
		} else {
			//ROW_NUMBER based paging for database type 2
			StringBuilder sqlLimitQry = new StringBuilder(500);
			sqlLimitQry.append("SELECT  * FROM  ( ");
			sqlLimitQry.append(" select  ROW_NUMBER() OVER ( ").append(orderBy).append(" ) AS RowNum, ");		
			// Removes the leading lowercase select of the wrapped query so its column list follows
			// the RowNum column; start 100 and limit 50 keep RowNum 101 to 150.
			String query = qry.toString().replaceFirst("select", "");
			sqlLimitQry.append(query);
			sqlLimitQry.append(" ) AS RowConstrainedResult");
			sqlLimitQry.append(" WHERE   RowNum > ").append(start_limit);
			sqlLimitQry.append(" AND RowNum <= ").append(start_limit + end_limit);
			sqlLimitQry.append(" ORDER BY RowNum");
			return sqlLimitQry.toString();
		}
	}
	
	
	/**
	 * Turns a sub segment query with $(name) markers into a prepared statement and records the
	 * marker names in order. For example, a = $(ID) and b = $(USER_ID) becomes a = ? and b = ?,
	 * with names ID and USER_ID. Statement and name list are added at the same index, which
	 * generateSubSegmentRecords relies on.
	 */
	private void generateSegmentQuery(Connection con, int segId, String query, 
			ArrayList<PreparedStatement> segmentQueries, ArrayList<ArrayList<String>> segmentParams) 
			throws Exception {
		int beginIndex = query.indexOf(START_PARAM);
		ArrayList<String> paramList = new ArrayList<String>();
		
		int endIndex;
		String param;
		
		//Replaces each $(param) with a statement placeholder, keeping the parameter order
		while (beginIndex != -1) {
			endIndex = query.indexOf(END_PARAM, beginIndex);
			// A $( with no later ) gives an end index of -1, so substring throws.
			param = query.substring(beginIndex + 2, endIndex);
			query = query.replaceFirst(START_PARAM_REGEX + param + END_PARAM_REGEX, PSTMT_VALUE);
			paramList.add(param);
			// The search resumes at the same index because the shorter placeholder now stands
			// where the marker began.
			beginIndex = query.indexOf(START_PARAM, beginIndex);
		}
		
		PreparedStatement ps = con.prepareStatement(ConnectionUtil.queryOptimisation(query));
		segmentQueries.add(ps);
		segmentParams.add(paramList);
	}
		
	/**
	 * Closes each non-null prepared statement; an exception is logged and not thrown.
	 */
	private void closePreparedStatements(ArrayList<PreparedStatement> segmentQueries) 
			throws Exception {
		try {			
			for (int i = 0; i < segmentQueries.size(); i++) {
			    PreparedStatement ps = segmentQueries.get(i);
			    if(ps != null) {
			    	ps.close();
			    	ps = null;
			    }
		    }
		} catch(Exception se) {
			logger.log(Level.INFO, "Error while closing prepared statement");
		}
	}
}
