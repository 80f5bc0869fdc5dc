/*
 * Saves one API record from an HTTP request. The connection comes from the dsname parameter, or
 * the session if it is absent, and attribute metadata for the API is loaded into the instance
 * maps. For anything other than an add, the record must already exist. The JSON body is read under
 * the API prefix, and each field is mapped to its attribute name, validated and converted. Missing
 * attributes get their defaults, and the assembled map goes to the MFW save service, which answers
 * with a JSON success or an error. The instance fields hold the request's key, operation and
 * pending error between these steps, so one instance serves one request.
 */
package com.rennero.smartmfw.api.util;

import com.rennero.raymedi.common.mfw.server.MFWServiceImpl;
import com.rennero.raymedi.common.util.CommonUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.DebugUtil;
import com.rennero.smartmfw.api.util.APIErrorCodes.Errors;

import java.io.PrintWriter;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectReader;

public class APISave {

	private static final Logger logger = Logger.getLogger("APISave.class");
	/**
	 * Filled together with the three maps below by APIUtils.setAttributeValues before any parsing
	 * starts.
	 */
	private Map<String, ArrayList<String>> segAtt = new HashMap<String, ArrayList<String>>();
	/**
	 * Per attribute name, its property strings, read by the ordinal of APIUtils.AttributeProp
	 * (type, default, allow-null, autogen, length and so on).
	 */
	private Map<String, ArrayList<String>> attProp = new HashMap<String, ArrayList<String>>();
	/**
	 * Maps a JSON field name from the request to the attribute name used as the key in the save
	 * map.
	 */
	private Map<String, String> attAPI = new HashMap<String, String>();
	/**
	 * Per List-type attribute, maps an accepted request value to the id that is actually saved
	 * (see getListId).
	 */
	private Map<String, HashMap<String, String>> attListValues = new HashMap<String, HashMap<String, String>>();
	private static final String SINGLE_QUOTE = "'";
	private static final String DOUBLE_SINGLE_QUOTE = "''";
	private static final ObjectMapper mapper = new ObjectMapper();
	/**
	 * SimpleDateFormat is not thread-safe, so parsing on this shared static instance is done
	 * inside a synchronized block.
	 */
	private static final SimpleDateFormat sdf_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String apiId = null;
	private String apiKeyCol = null;
	private String apiKeyValue = null;
	private String oper = null;
	/**
	 * Set just before sendErrorResponse is called; the description is attached only when it is
	 * non-empty.
	 */
	private Errors errorCode = null;
	private String errorDesc = null;
	
	static {
		// Non-lenient parsing rejects out-of-range parts, such as month 13, instead of rolling
		// them into the next year.
		sdf_format.setLenient(false);
	}

	public APISave() {
	}
	
	/**
	 * oper is "A" for add, "D" for delete and "E" for edit, as the comparisons below use it.
	 * apiKeyValue identifies the existing record for D and E.
	 */
	public void processSaveRequest(String apiId, String apiKeyValue, String oper, HttpServletRequest req, HttpServletResponse res) throws Exception {
		Connection con = null;
		PrintWriter out = null;
		this.apiId = apiId;
		this.apiKeyValue = apiKeyValue;		
		this.oper = oper;
		try {
			String apiPrefix = APIDefaults.getAPISinglePrefix(apiId);
			String dsname = req.getParameter("dsname");
			// The request parameter takes precedence over the session's stored data source name.
			dsname = (dsname != null) ? dsname : (String) req.getSession().getAttribute("dsname");
			con = ConnectionUtil.getConnection(dsname);
			out = res.getWriter();
			// Must run before recordExists and parsing, since validation and conversion read only
			// these maps.
			APIUtils.setAttributeValues(con, apiId, segAtt, attProp, attAPI, attListValues);
			// recordExists and the edit-time uniqueness check both read this key column, so it
			// must be set first.
			apiKeyCol = APIDefaults.getAPIMainCol(apiId);
			// Record existence check should be done only if record id is passed, as new record has no id
			if (!"A".equals(oper) && !recordExists(con, apiKeyValue)) {
				errorCode = Errors.INVALID_RECORD_ID;
				sendErrorResponse(out);
				return;
			}
			parseRequest(con, apiPrefix, out, req, true, dsname);
		} finally {
			// Flushing in finally makes the error or success text that was written reach the
			// client, including after the early return above.
			if (out != null) {
				out.flush();
				out.close();
				out = null;
			}
			// The isClosed check is there because parseRequest closes the connection itself after
			// a save attempt.
			if (con != null && !con.isClosed()) {
				try {
					con.close();
					con = null;
				} catch (Exception se) {
					logger.log(Level.SEVERE, "Exception while closing connection : " + se.getMessage());
				}
			}
		}
	}
	
	/**
	 * For non-delete operations the body must be an object holding the fields under apiPrefix, for
	 * example {"p":{"name":"x","rows":[{"a":1},{"a":2}]}}. Scalar fields go through setAttribute.
	 * An array is a child table whose rows are turned into one list per column, here a -> [1,2].
	 * Every failure writes an error response and returns without saving.
	 */
	private void parseRequest(Connection con, String apiPrefix, PrintWriter out, HttpServletRequest req, boolean validate, 
			String dsname) {
		try {
			HashMap<String, Object> saveData = new HashMap<String, Object>();
			String requestData = null;
			if (!"D".equalsIgnoreCase(oper)) {
				// Reading into a LinkedHashMap keeps the JSON field order, so fields are checked
				// and reported in request order.
				ObjectReader reader = mapper.reader(LinkedHashMap.class);
				LinkedHashMap<String, Object> parent = null;
				parent = (LinkedHashMap<String, Object>)reader.readValue(req.getInputStream());
				LinkedHashMap<String, Object> jsonData = (LinkedHashMap<String, Object>) parent.get(apiPrefix);
				if (jsonData == null) {
					errorCode = Errors.MISSING_API_PARAM;
					sendErrorResponse(out);
					return;
				}		
				// TODO : In a validation failure case, we need to capture all validation errors and report it at one shot
				Iterator it = jsonData.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry kv = (Map.Entry) it.next();
					Object ob = kv.getValue();
					if (ob instanceof List) {
						List t = (List) ob;
						// If its child table, iterate over the entire array
						for (int i = 0; i < t.size(); i++) {
							Map m = (Map) t.get(i);
							// Build the arrays for child table to insert as batch
							if (i == 0) {
								Iterator itkey = m.keySet().iterator();
								while (itkey.hasNext()) {
									String attAPIName = (String) itkey.next();
									String attName = attAPI.get(attAPIName);
									if (attName == null) {
										errorCode = Errors.INCORRECT_API_PARAM;
										errorDesc = "Field : "+attAPIName;
										sendErrorResponse(out);
										return;
									}
									List childlist = new ArrayList();
									saveData.put(attName, childlist);
								}
							}
							Iterator itTp = m.entrySet().iterator();
							while (itTp.hasNext()) {
								Map.Entry kvTp = (Map.Entry) itTp.next();
								String attAPIName = (String) kvTp.getKey();
								String k1 = attAPI.get(attAPIName);
								Object v1 = kvTp.getValue();
								if (validate && !validateAttVal(con, k1, v1)) {
									errorDesc = "Field : "+attAPIName;
									sendErrorResponse(out);
									return;
								}
								List ldata = (List) saveData.get(k1);
								// A key absent from the first row has no list, so its value is
								// logged and dropped rather than saved.
								if (ldata != null) {
									// For List-type columns the stored item is the mapped id; a
									// null value is stored as null.
									String attType = attProp.get(k1).get(APIUtils.AttributeProp.ATT_TYPE.ordinal());
									if ("List".equalsIgnoreCase(attType) && v1 != null) {
										ldata.add(getListId(k1, v1));
									} else {
										ldata.add(v1);
									}
								} else {
									logger.log(Level.INFO, k1 + " (Array) is null");
								}
							}
						}
					} else {
						// setAttribute has already set errorCode (and errorDesc where it applies)
						// when it returns false.
						if (!setAttribute(con, saveData, (String) kv.getKey(), kv.getValue(), validate)) {
							sendErrorResponse(out);
							return;
						}
					}
				}
				// This text is what auditRequest stores; deletes store "NA" instead.
				requestData = jsonData.toString();
			} else {
				// A delete sends only the key column, without validation or defaults.
				saveData.put(apiKeyCol, apiKeyValue);
				requestData = "NA";
			}
			if (saveData == null) {
				return;
			}		
			// if Delete operation donot set default values
			if ("D".equalsIgnoreCase(oper) || setDefaultValue(saveData)) {	
				String user = ((String) req.getSession().getAttribute("LOGIN_ID"));
				// These control entries tell the MFW service the operation, the master API, its
				// code tag and the acting user.
				saveData.put("op", oper);
				saveData.put("master", apiId);
				saveData.put("code_tag", APIDefaults.getAPICodeTag(apiId));
				saveData.put("HQ_DEFA_USER", user);
				MFWServiceImpl msave = new MFWServiceImpl();
				HashMap<String, Object> mfwSave = new HashMap<String, Object>();
				mfwSave.put("sender", "smartmfw");
				mfwSave.put("db", dsname);
				mfwSave.put("savedata", saveData);
				HashMap result = msave.saveData(mfwSave);
				String status = (String) result.get("result");
				if ("success".equals(status)) {
					// On an add the service returns the new record's id in "message", and it
					// becomes the id in the response and the audit row.
					if ("A".equals(oper)) {
						apiKeyValue = (String)result.get("message");
					}
					// The response is written before auditing, and auditRequest only logs its
					// failures, so an audit error never changes the reply.
					sendSuccessResponse(out);
					auditRequest(con, apiPrefix, apiKeyValue, oper, user, requestData);
				} else {
					errorCode = Errors.UNABLE_TO_PROCESS_REQUEST;
					errorDesc = (String) result.get("errormsg");
					logger.log(Level.SEVERE, "Error creating master : " + apiId);
					logger.log(Level.SEVERE, "Error description : "+errorDesc);
					sendErrorResponse(out);
				}
				con.close();
			} else {
				sendErrorResponse(out);
			}			
		} catch (JsonParseException je) {
			DebugUtil.printRequestDetails(req);
			logger.log(Level.SEVERE, "JSON parse exception : ", je);
			errorCode = Errors.INVALID_JSON;
			sendErrorResponse(out);
		} catch(Exception e) {
			DebugUtil.printRequestDetails(req);
			logger.log(Level.SEVERE, "Exception while processing request", e);
			errorCode = Errors.INTERNAL_PROCESSING_ERROR;
			sendErrorResponse(out);
		}
	}	
	
	private boolean recordExists(Connection con, String apiKeyValue) throws Exception {
		StringBuilder query = new StringBuilder(50);
		// Builds, for example, select CODE from TBL where CODE = 'O''Brien' for the key O'Brien,
		// with each single quote doubled inside the literal.
		query.append("select ").append(apiKeyCol).append(" from ").append(APIDefaults.getAPITable(apiId)).append(" where ").append(apiKeyCol);
		// the key value comes from the request, so it is quoted and escaped as a literal
		query.append(" = ").append(apiKeyValue == null ? "null" : SINGLE_QUOTE + apiKeyValue.replace(SINGLE_QUOTE, DOUBLE_SINGLE_QUOTE) + SINGLE_QUOTE);
		return DatabaseUtil.isRecordExists(con, query.toString());
	}	

	/**
	 * Returns false with the error fields set if the field is unknown or fails validation.
	 * Otherwise it stores the value under the attribute name, replacing a null with a non-empty
	 * default and mapping List values to their ids.
	 */
	private boolean setAttribute(Connection con, HashMap<String, Object> saveData, String attApiKey, Object apiAttValue, boolean validate) throws Exception {
		String attName = attAPI.get(attApiKey);
		if (!CommonUtil.isValidString(attName)) {
			errorCode = Errors.INCORRECT_API_PARAM;
			errorDesc = "Field : "+attApiKey;
			return false;
		}
		if (validate && !validateAttVal(con, attName, apiAttValue)) {
			errorDesc = "Field : "+attApiKey;
			return false;
		}
		// Validation runs before this substitution, so a null value is judged by the allow-null
		// and autogen flags, not by its default.
		String attDefault = attProp.get(attName).get(APIUtils.AttributeProp.ATT_DEFAULT.ordinal());
		String attType = attProp.get(attName).get(APIUtils.AttributeProp.ATT_TYPE.ordinal());
		if (apiAttValue == null && attDefault != null && attDefault.length()>0) {// set default value
			apiAttValue = attDefault;
		}
		if (!"List".equalsIgnoreCase(attType)) {
			saveData.put(attName, apiAttValue);
		} else {
			saveData.put(attName, getListId(attName, apiAttValue));
		}
		return true;
	}	
	
	private boolean validateAttVal(Connection con, String attName, Object apiAttValue) throws Exception {
		// a null value is accepted only if null is allowed or the value is auto generated
		String isAutogenerated = attProp.get(attName).get(APIUtils.AttributeProp.ATT_IS_AUTOGEN.ordinal());
		if (apiAttValue == null) {			
			if (("0".equals(isAutogenerated)) && 
					("0".equals(attProp.get(attName).get(APIUtils.AttributeProp.ATT_ALLOW_NULL.ordinal())))) {
				errorCode = Errors.EMPTY_VALUE;
				return false;
			} else {
				return true;
			}
		}
		// On an edit the current key column and value are passed to the uniqueness check as well;
		// on an add they stay null.
		if (("0".equals(isAutogenerated)) && ("0".equals(attProp.get(attName).get(APIUtils.AttributeProp.ATT_ALLOW_DUP.ordinal())))) {
			// verify for unique value			
			String keyCol = null;
			String keyValue = null;
			String tableName = attProp.get(attName).get(APIUtils.AttributeProp.ATT_TABLE_NAME.ordinal());
			if ("E".equals(oper)) {
				keyCol = apiKeyCol;
				keyValue = apiKeyValue;
			}	
			if (!APIUtils.uniqueFieldCheck(con, tableName, keyCol, keyValue, attName, apiAttValue.toString(), null)) {
				errorCode = Errors.RECORD_EXISTS;
				return false;
			}
		}		
		// checks based on attribute type
		String attType = attProp.get(attName).get(APIUtils.AttributeProp.ATT_TYPE.ordinal());
		String attValue = apiAttValue.toString();
		// An empty Text value is treated like a null, and its length must not exceed
		// ATT_DATA_LENGTH.
		if (attType.equals("Text")) {
			if ((attValue.length() < 1) && 
					("0".equals(isAutogenerated)) &&
					("0".equals(attProp.get(attName).get(APIUtils.AttributeProp.ATT_ALLOW_NULL.ordinal())))) {
				errorCode = Errors.EMPTY_VALUE;
				return false;
			}
			int dataLength = attValue.length();
			int maxLength = Integer.parseInt(attProp.get(attName).get(APIUtils.AttributeProp.ATT_DATA_LENGTH.ordinal()));
			if (dataLength > maxLength) {
				errorCode = Errors.VALIDATION_FAILED;
				return false;
			} else {								
				String customValidation = attProp.get(attName).get(APIUtils.AttributeProp.ATT_CUSTOM_VALIDATION.ordinal());
				if ((customValidation != null) && (customValidation.length()>0)) {
					errorCode = Errors.VALIDATION_FAILED;
					// String.matches needs the whole value to match, so with a pattern of
					// [0-9]{5}, 12345 passes and 1234a fails. errorCode is set first so it is
					// ready if the match fails.
					return (attValue.matches(customValidation));
				}
			}
		} else if (attType.equals("Date")) {
			try {
				synchronized (sdf_format) {
					sdf_format.parse(attValue);
				}
			} catch (Exception e) {
				// Input date is not valid				
				errorCode = Errors.INVALID_DATE;
				return false;
			}
		} else if (attType.equals("List")) {
			// A non-empty List value must be one of the keys loaded for that attribute in
			// attListValues.
			if (attValue.length() < 1) {
				if (("0".equals(isAutogenerated)) &&
						("0".equals(attProp.get(attName).get(APIUtils.AttributeProp.ATT_ALLOW_NULL.ordinal())))) {
					errorCode = Errors.EMPTY_VALUE;
					return false;
				}
			} else if (!attListValues.get(attName).containsKey(attValue)) {
				errorCode = Errors.VALIDATION_FAILED;
				return false;
			}
		} else {
			// Number validation
			double attVal = Double.parseDouble(attValue);
			double minVal = Double.parseDouble(attProp.get(attName).get(APIUtils.AttributeProp.ATT_MIN_VAL.ordinal()));
			double maxVal = Double.parseDouble(attProp.get(attName).get(APIUtils.AttributeProp.ATT_MAX_VAL.ordinal()));			
			// A max of 0 means there is no upper bound: with min 1 and max 0, 500 passes and 0
			// fails.
			if ((attVal < minVal) || ((maxVal != 0) && (attVal>maxVal))) {
				errorCode = Errors.INVALID_NUMBER;
				return false;
			}
		}
		return true;
	}
	
	private boolean setDefaultValue(HashMap<String, Object> saveData) throws Exception {
		// set default values for the attributes that are not set yet
		HashSet<String> diff = new HashSet<String>(attProp.keySet());
		diff.removeAll(saveData.keySet());
		logger.log(Level.INFO, "Input attributes : " + saveData);
		logger.log(Level.INFO, "Difference attributes : " + diff);
		Iterator it = diff.iterator();
		while (it.hasNext()) {
			String attName = (String) it.next();
			String allowNull = attProp.get(attName).get(APIUtils.AttributeProp.ATT_ALLOW_NULL.ordinal());
			String attDefault = attProp.get(attName).get(APIUtils.AttributeProp.ATT_DEFAULT.ordinal());
			String attType = attProp.get(attName).get(APIUtils.AttributeProp.ATT_TYPE.ordinal());
			String isAutogenerated = attProp.get(attName).get(APIUtils.AttributeProp.ATT_IS_AUTOGEN.ordinal());
			// if allow null is No, auto generated is No and there is no default value then it should fail
			if ((("0".equals(allowNull)) && ("0".equals(isAutogenerated)) && !CommonUtil.isValidString(attDefault))) { 				
				errorCode = Errors.EMPTY_VALUE;
				return false;
			}
			if (!"List".equalsIgnoreCase(attType)) {				
				saveData.put(attName, attDefault);
			} else {
				saveData.put(attName, getListId(attName, attDefault));
			}
		}
		return true;
	}
	
	/**
	 * The non-empty description is copied onto the error code object, and its toString text is
	 * written as the response body.
	 */
	private void sendErrorResponse(PrintWriter out) {
		if (errorDesc != null && errorDesc.length() > 0) {
			errorCode.setDescription(errorDesc);
		}
		String errResponse = errorCode.toString();
		logger.log(Level.INFO, errResponse);
		out.write(errResponse);
	}
	
	/**
	 * Writes {"result":{"status":"success","id":...}} with the current key value. If writing
	 * throws, the finally block still closes the generator.
	 */
	private void sendSuccessResponse(PrintWriter out) throws Exception {
		JsonGenerator jGenerator = null;
		try {
			jGenerator = mapper.getJsonFactory().createJsonGenerator(out);
			jGenerator.writeStartObject();
			jGenerator.writeFieldName("result");
			jGenerator.writeStartObject();
			jGenerator.writeStringField("status", "success");
			jGenerator.writeStringField("id", apiKeyValue);
			jGenerator.writeEndObject();
			jGenerator.writeEndObject();
			jGenerator.close();
			jGenerator = null;
		} finally {
			if (jGenerator != null) {
				jGenerator.close();
				jGenerator = null;
			}
		}
	}	
	
	private Object getListId(String attName, Object listValue) {
		if (listValue != null) {		
			// A value with no entry in the attribute's list map yields null.
			return attListValues.get(attName).get(listValue);
		} else {
			return null;
		}
	}
	
	/**
	 * Inserts one audit row with the time taken from the database's now(). Each text value is
	 * quoted with single quotes doubled, and String.valueOf turns a null into the text "null".
	 * Exceptions are only logged.
	 */
	private void auditRequest(Connection con, String transaction, String transactionId, String oper, String user, String data) {
		StringBuilder qry = new StringBuilder(100);
		try {
			qry.append("insert into smart_api_audit_log(SAAL_AUD_TRAN,SAAL_OPER,SAAL_TRAN_KEY,SAAL_USER,SAAL_AUD_TIME,SAAL_AUD_DATA) values('");
			qry.append(String.valueOf(transaction).replace(SINGLE_QUOTE, DOUBLE_SINGLE_QUOTE)).append("','").append(String.valueOf(oper).replace(SINGLE_QUOTE, DOUBLE_SINGLE_QUOTE)).append("','").append(String.valueOf(transactionId).replace(SINGLE_QUOTE, DOUBLE_SINGLE_QUOTE)).append("','").append(String.valueOf(user).replace(SINGLE_QUOTE, DOUBLE_SINGLE_QUOTE)).append("',");
			qry.append("now()").append(",'").append(data.replace(SINGLE_QUOTE, DOUBLE_SINGLE_QUOTE)).append("')");
			logger.log(Level.INFO, "Audit query : " + qry.toString());
			DatabaseUtil.executeQuery(con, qry.toString());
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in API Audit : " + e.getMessage(), e);
		}
	}
	
}
