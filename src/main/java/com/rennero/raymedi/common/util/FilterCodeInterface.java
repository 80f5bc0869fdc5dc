package com.rennero.raymedi.common.util;

import javax.servlet.http.HttpServletRequest;

/**
 * Each implementation supplies the filter HTML, the query fragment and the export parameter names
 * for a given reportId.
 */
public interface FilterCodeInterface {

	/**
	 * it should return the HTML code that will be used for filter
	 * @param req
	 * @param reportId
	 * @param value
	 * @return
	 * @throws Exception
	 */
	public String getWebFilterHtml(HttpServletRequest req,String reportId,String value)throws Exception; 
	
	/**
	 * its should return the query filter that will be added in the report query
	 * @param req
	 * @param reportId
	 * @param value
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public String getSearchQueryFilter(HttpServletRequest req,String reportId,String value,String id)throws Exception;
	
	/**
	 * it should return the list of parameter names
	 * that will be added in the export
	 * @param reportId
	 * @return
	 */
	public String[] getExportedParamList(String reportId);
}
