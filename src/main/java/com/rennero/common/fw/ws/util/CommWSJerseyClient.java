/*
 * Calls REST services through one JAX-RS client shared by every instance. Each public method reads
 * its target from a request map: REQ_URL and REQ_PATH are required and checked by
 * checkRequestUrlAndPath, the path gets a leading slash, and the GET and DELETE calls add
 * QUERY_PATH as a further segment plus query parameters. Results come back as a raw string, a map
 * parsed from a JSON object, a status flag or a status message, and errors are logged and
 * rethrown.
 */
package com.rennero.common.fw.ws.util;

import com.rennero.raymedi.common.util.CommonAjaxUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

public class CommWSJerseyClient {//works for posting and getting jersey data.


	private static final Logger logger = Logger.getLogger("CommWSJerseyClient.class");

	private static final Client jaxrsClient = ClientBuilder.newClient();

	/**
	 * Runs reqJerseyString and parses its body as a JSON object, so a body that is not a JSON
	 * object fails here; the raw response is logged before rethrowing, and is null if the request
	 * itself failed.
	 */
	public HashMap reqJerseyJSONtoHashMap(HashMap reqValues ) throws Exception{

		HashMap resultHash = new HashMap();

	  	logger.log (Level.INFO, "Method : reqJerseyJSONtoHashMap \nRequest Input param : " + reqValues);

		String result = null;
		try
		{

			result = reqJerseyString(reqValues);
			JSONObject jsobj = new JSONObject(result);
			resultHash = CommonAjaxUtil.getHashMap(jsobj);

		} catch (Exception e) {//if response is not proper  
			logger.log (Level.INFO, "Response got="+result);//log the response and rethrow.
			logger.log(Level.INFO,"exception ", e);
			throw e;
		}
	 
		return resultHash;
	}

	/**
	 * Sends a GET with the query parameters from reqParam and reports only the status: RESULT is 1
	 * for HTTP 200, while any other status gives an empty map rather than an exception. The body
	 * is not read.
	 */
	public HashMap reqJerseyHashMap(HashMap reqValues , HashMap reqParam) throws Exception
	{

	  	logger.log (Level.INFO, "Method : reqJerseyHashMap \nRequest Values : " + reqValues);
	  	logger.log (Level.INFO, "Method : reqJerseyHashMap \nRequest param List: " + reqParam);

		HashMap hmResult = new HashMap();

		// Converts only non-null values, so a missing key stays null instead of becoming the text
		// null, and fails the check below.
		String REQ_URL = reqValues.get("REQ_URL") == null ? null : String.valueOf(reqValues.get("REQ_URL"));
		String REQ_PATH = reqValues.get("REQ_PATH") == null ? null : String.valueOf(reqValues.get("REQ_PATH"));
		String QUERY_PATH = reqValues.get("QUERY_PATH") == null ? null : String.valueOf(reqValues.get("QUERY_PATH"));


		try
		{

			checkRequestUrlAndPath(REQ_URL, REQ_PATH);

			// Lets REQ_PATH join REQ_URL with a slash, so base plus orders gives base/orders; a
			// path already starting with / is used as is.
			if (!REQ_PATH.startsWith("/")) {
				REQ_PATH = "/" + REQ_PATH;
			}


			// get a jax-rs client
			Client v_jaxrsClient = jaxrsClient;

			WebTarget target = v_jaxrsClient.target(REQ_URL+REQ_PATH);
			Set keySet = reqParam.keySet();
			Iterator it = keySet.iterator(); 

			String paramkey = null;
			String paramValue = null;
			try  
			{  	
				// Each value is cast to String; a non-String value throws, is logged, and the
				// request goes on with the parameters added so far.
				while (it.hasNext())
				{ 
			 		paramkey = (String)it.next(); 
			 		paramValue = (String) reqParam.get(paramkey);
					// WebTarget is immutable, so queryParam returns a new target that must be
					// kept.
					target = target.queryParam(paramkey,paramValue);
				}
			} 
			catch(Exception e)  
			{  
				logger.log(Level.INFO,"exception ", e);
			}

			// execute GET request
			javax.ws.rs.core.Response response = target.path(QUERY_PATH).request("application/json").get();

			int responseStatus = response.getStatus();

			if(Response.Status.OK.getStatusCode() == responseStatus)
			{
				hmResult.put("RESULT", "1");
			}

			} 
			catch (Exception e) 
			{
				logger.log(Level.INFO,"exception ", e);
				throw e;
			}
	 
		return hmResult;
	}

	/**
	 * POSTs a JSON body and parses the reply as a JSON object into a map; a non-success status
	 * makes the String-typed post throw, which is logged and rethrown.
	 */
	public HashMap reqPostJerseyJSON(HashMap reqValues , HashMap jsReqValues) throws Exception
	{

		HashMap resultHash = new HashMap();
	  	logger.log(Level.INFO, "Method : reqPostJerseyJSON \nRequest Input param : " + reqValues);
	  	logger.log(Level.INFO, "Request JSON params : " + jsReqValues);

	 	String REQ_URL = reqValues.get("REQ_URL") == null ? null : String.valueOf(reqValues.get("REQ_URL"));
		String REQ_PATH = reqValues.get("REQ_PATH") == null ? null : String.valueOf(reqValues.get("REQ_PATH"));
		Object reqValue = jsReqValues.get("REQ_VALUE");

		try
		{
		
			checkRequestUrlAndPath(REQ_URL, REQ_PATH);

			if (!REQ_PATH.startsWith("/")) {
				REQ_PATH = "/" + REQ_PATH;
			}

			// without an explicit request value the whole map is posted as JSON
			String hsReqValue = reqValue == null ? CommonAjaxUtil.getJSONObject(jsReqValues).toString() : reqValue.toString();

			// get a jax-rs client
			Client v_jaxrsClient = jaxrsClient;

			WebTarget target = v_jaxrsClient.target(REQ_URL+REQ_PATH);

			logger.log (Level.INFO, "Request JSON param value : " + hsReqValue );
      		String strResult = target.request("application/json").post(Entity.json(hsReqValue), String.class);
			logger.log (Level.INFO, "Response String from server : " + strResult);

			JSONObject jsobj = new JSONObject(strResult);
			resultHash = CommonAjaxUtil.getHashMap(jsobj);
			logger.log (Level.INFO, "Response JSON Object convert as Hashmap : " + resultHash);

		}
		catch(Exception e)
		{
			logger.log(Level.INFO,"exception ", e);
			throw e;
		}

		return resultHash;

	}

	/**
	 * GETs REQ_URL, REQ_PATH and QUERY_PATH as JSON and returns the body unparsed; asking for
	 * String.class makes a non-2xx status throw instead of returning an error body.
	 */
	public String reqJerseyString(HashMap reqValues ) throws Exception{

	  	logger.log (Level.INFO, "Method : reqJerseyString \nRequest Input param : " + reqValues);

		String result = null;

	 	String REQ_URL = reqValues.get("REQ_URL") == null ? null : String.valueOf(reqValues.get("REQ_URL"));
		String REQ_PATH = reqValues.get("REQ_PATH") == null ? null : String.valueOf(reqValues.get("REQ_PATH"));
		String QUERY_PATH = reqValues.get("QUERY_PATH") == null ? null : String.valueOf(reqValues.get("QUERY_PATH"));
		String queryParamName = reqValues.get("QUERY_PARAM") == null ? null : String.valueOf(reqValues.get("QUERY_PARAM"));
		String queryParamValue = reqValues.get("PARAM_VALUE") == null ? null : String.valueOf(reqValues.get("PARAM_VALUE"));

		try
		{
			checkRequestUrlAndPath(REQ_URL, REQ_PATH);

			if (!REQ_PATH.startsWith("/")) {
				REQ_PATH = "/" + REQ_PATH;
			}

			// get a jax-rs client
			Client v_jaxrsClient = jaxrsClient;

			WebTarget target = v_jaxrsClient.target(REQ_URL+REQ_PATH);
			// QUERY_PARAM and PARAM_VALUE carry matching lists, so names a##b with values 1##2
			// send a=1 and b=2.
			HashMap qryParamMap = buildQueryParamMap(queryParamName, queryParamValue);
			target = addQueryParams(target , qryParamMap );

			result = target.path(QUERY_PATH).request("application/json").get(String.class);

		} 
		catch (Exception e)
		{

			logger.log(Level.INFO,"exception ", e);
			throw e;
		}
	 
		return result;

	}
	
	// names and values are "##"-separated lists of equal length
	private static HashMap<String, String> buildQueryParamMap(String queryParamName, String queryParamValue) throws Exception {
		// If either list is null the map stays empty and no parameters are added.
		HashMap<String, String> qryParamMap = new HashMap<String, String>();
		logger.log (Level.INFO, "queryParamName "+queryParamName+" queryParamValue : "+queryParamValue);
		if(queryParamName != null && queryParamValue != null){

			// StringTokenizer treats each # as a delimiter, so a single # also splits and empty
			// pieces are dropped: a##b##c gives three tokens.
			StringTokenizer stParamName = new StringTokenizer(queryParamName, "##");
			StringTokenizer stqueryParamValue = new StringTokenizer(queryParamValue, "##");
			
			int count1 = stParamName.countTokens();
			
			int count2 = stqueryParamValue.countTokens();
			logger.log (Level.INFO, "count "+count1 + " : "+count2);

			// Counts are compared before pairing so a short list fails the request instead of
			// silently dropping names.
			if(count1 != count2) throw new Exception("Param Name and Param Value count mismatch : count "+count1 + " : "+count2);

			while(stParamName.hasMoreTokens() && stqueryParamValue.hasMoreTokens()){
				logger.log (Level.INFO, "has more tokens");
				// A repeated name keeps its last value, and HashMap order decides the order the
				// parameters are sent in.
				qryParamMap.put(stParamName.nextToken(), stqueryParamValue.nextToken());

			}
		}
		logger.log (Level.INFO, "qryParamMap="+qryParamMap);
		return qryParamMap;
	}
	
	/**
	 * DELETEs the target and returns Ok only for status 200; any other status, including other 2xx
	 * codes, returns a failure message instead of throwing.
	 */
	public String deleteReqJersey(HashMap reqValues) throws Exception
	{

		String resultValue = "Ok";

	  	logger.log(Level.INFO, "Method : deleteReqJersey \nRequest Input param : " + reqValues);

	 	String REQ_URL = reqValues.get("REQ_URL") == null ? null : String.valueOf(reqValues.get("REQ_URL"));
		String REQ_PATH = reqValues.get("REQ_PATH") == null ? null : String.valueOf(reqValues.get("REQ_PATH"));
		String QUERY_PATH = reqValues.get("QUERY_PATH") == null ? null : String.valueOf(reqValues.get("QUERY_PATH"));
		String queryParamName = reqValues.get("QUERY_PARAM") == null ? null : String.valueOf(reqValues.get("QUERY_PARAM"));
		String queryParamValue = reqValues.get("PARAM_VALUE") == null ? null : String.valueOf(reqValues.get("PARAM_VALUE"));

		try
		{
		
			checkRequestUrlAndPath(REQ_URL, REQ_PATH);

			if (!REQ_PATH.startsWith("/")) {
				REQ_PATH = "/" + REQ_PATH;
			}

			// get a jax-rs client
			Client v_jaxrsClient = jaxrsClient;

			WebTarget target = v_jaxrsClient.target(REQ_URL+REQ_PATH);

			HashMap qryParamMap = buildQueryParamMap(queryParamName, queryParamValue);
			target = addQueryParams(target , qryParamMap );

      		Response response = target.path(QUERY_PATH).request().delete();

			int responseStatus = response.getStatus();

			if(Response.Status.OK.getStatusCode() != responseStatus)
			{
				resultValue = "Service returned failed response";
			}
		}
		catch(Exception e)
		{
			logger.log(Level.INFO,"exception ", e);
			throw e;
		}

		return resultValue;

	}

	/**
	 * Rejects null and whitespace-only values; it must run before the leading-slash step, which
	 * calls startsWith on REQ_PATH.
	 */
	private static void checkRequestUrlAndPath(String REQ_URL, String REQ_PATH) throws Exception
	{
		if (REQ_URL == null || REQ_URL.trim().length() == 0) 
		{
			throw new Exception("Empty request URL supplied hence the request is aborted");
		}
		if (REQ_PATH == null || REQ_PATH.trim().length() == 0) 
		{
			throw new Exception("Empty request Path supplied hence the request is aborted");
		}
	}

	/**
	 * Adds every map entry as a query parameter and returns the last target built, since each
	 * queryParam call yields a new WebTarget; an empty map returns the target unchanged.
	 */
	private static WebTarget addQueryParams(WebTarget wResultTarget , HashMap qryParamMap) { // Iterate using iterator

		String key;
		String value;
		for(Iterator iterator = qryParamMap.keySet().iterator(); iterator.hasNext();) { 
    	 	key = (String) iterator.next(); 
    	 	value = (String)qryParamMap.get(key);
       		wResultTarget = wResultTarget.queryParam(key,value);
		}

		return wResultTarget;
	}

}
