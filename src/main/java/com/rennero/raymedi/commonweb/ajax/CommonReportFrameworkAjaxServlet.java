/*
 * Builds an autocomplete SQL query from request parameters and returns up to 25 matches as an HTML
 * ul list, with the key column as each li id and the first selected field as its text. It
 * assembles the WHERE clause from the passed clause, numbered key_column_N/key_value_N filters,
 * and a LIKE prefix search on the first field. For a category request it replaces the table with a
 * fixed item/category join and adds product-type groups. quoteList quotes filter values, and
 * isFieldInList decides whether the key field needs an alias.
 */
package com.rennero.raymedi.commonweb.ajax;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ajaxtags.servlets.BaseAjaxServlet;

public class CommonReportFrameworkAjaxServlet extends BaseAjaxServlet {
	
	private static final Logger logger = Logger.getLogger("CommonReportFrameworkAjaxServlet.class");
		
	/**
	 * Parameter parsing and filter building happen before the connection is opened, so a
	 * non-numeric no_of_key_columns throws NumberFormatException without touching the database.
	 */
	public String getXmlContent(HttpServletRequest request1,HttpServletResponse response)  throws Exception
	{
                
		Connection con=null;
		
		String mrf_fldnames = request1.getParameter("mrf_fldnames");
		String mrf_tabname = request1.getParameter("mrf_tabname");
		String mrf_keyfield = request1.getParameter("mrf_keyfield");
		String mrf_wherekeyfield = request1.getParameter("mrf_wherekeyfield");		
		String resource_name=request1.getParameter("resource_name");
		
		// A blank resource_name is turned into null before it is passed to
		// ConnectionUtil.getConnection.
		if(resource_name != null && resource_name.trim().length() <=0){
			resource_name = null;
		}
		
		// Defaulted to empty so the decoding and appends below work on a string.
		if(mrf_wherekeyfield==null)
			mrf_wherekeyfield="";
		
		mrf_tabname=URLDecoder.decode(mrf_tabname);
		mrf_wherekeyfield=URLDecoder.decode(mrf_wherekeyfield);
		
		int numFldNames=0;
		
		String searchString = request1.getParameter("search_col_value");
				
		String ajaxField = request1.getParameter("ajax_field");
		
		// When ajax_field names another parameter, that parameter's value is used as the search
		// text instead of search_col_value.
		if(ajaxField != null && ajaxField.trim().length() > 0){
			searchString = request1.getParameter(ajaxField);
		}
		
		// Only a comma after position 0 counts; a single field leaves numFldNames at 0.
		if(mrf_fldnames.indexOf(',')>0)
			numFldNames=mrf_fldnames.split(",").length;
		
		// The key field is selected after all listed fields, so it sits at column count + 1. For
		// example, "A,B" puts the key at column 3, and "A" puts it at column 2.
		int resultsetIndex = 0;
		if(numFldNames == 0)
			resultsetIndex = 2;
		else
			resultsetIndex = numFldNames + 1;
		
		System.out.println("mrf_fldnames="+mrf_fldnames+" and its length+1 is : "+resultsetIndex);
		System.out.println("mrf_wherekeyfield="+mrf_wherekeyfield);
		
		logger.log(Level.INFO,"resource_name = "+resource_name);
		
		String noOfKeyColumns = request1.getParameter("no_of_key_columns");
		int numberOfKeyColumn = 0;
		if(noOfKeyColumns != null && noOfKeyColumns.trim().length() > 0){
			numberOfKeyColumn = Integer.parseInt(noOfKeyColumns);
		}		
		
		String currentColumnName = request1.getParameter("current_column");
		
		String isCategory = request1.getParameter("category_flag");

		String prodTypeNotCategoryStr = "";
		String prodTypeCategoryStr="";
		
		// Opens the two product-type groups used for category lookups; each is closed with ')'
		// after the loop.
		if(currentColumnName != null){
			prodTypeNotCategoryStr = "(MIH_PRODTYPE<>4 ";
			prodTypeCategoryStr = " or (MIH_PRODTYPE=4 ";			
		}
		
		boolean isCondAdded = false;
		
		for(int counter=1; counter <= numberOfKeyColumn; counter++){
			
			String slctd_columnNames = request1.getParameter("key_column_"+counter);
			String slctd_columnValues = request1.getParameter("key_value_"+counter);	
                        // Under WebPOS any outlet column is filtered on outlet "1", whatever value
                        // was sent.
                        if(ConnectionUtil.isWebPOS && slctd_columnNames != null && slctd_columnNames.length() > 0
                                                            && (slctd_columnNames.contains("RETAIL_OUTLET_ID")))
                        {
                            slctd_columnValues = "1";
                        }
			if(slctd_columnValues == null){
				continue;
			}
			
			if(slctd_columnValues!=null && slctd_columnValues.trim().length() > 0){
				
				String[] selColValues = slctd_columnValues.split(",");
				
				// An outlet filter of "0" or a comma list adds no condition at all.
				if((slctd_columnNames.toUpperCase().indexOf("RETAIL_OUTLET_ID") >=0 && ("0".equals(slctd_columnValues.trim()) || slctd_columnValues.trim().indexOf(',') >=0) )){

					continue;
				}
				
				// TRAN_YEAR values are quoted without trimming, while other columns go through
				// quoteList, which trims. For example, "a, b" gives 'a',' b' here and 'a','b'
				// there.
				if(slctd_columnNames.toUpperCase().indexOf("TRAN_YEAR") >=0){ 
					String tmpSlctd = "";
					for(int cntr=0; cntr<selColValues.length; cntr++)
						tmpSlctd += ",'"+ConnectionUtil.getEscapeString(selColValues[cntr])+"'";
					slctd_columnValues = tmpSlctd.substring(1);
				}else{
					slctd_columnValues = quoteList(selColValues);
				}
				
				if(isCondAdded == false)
					isCondAdded = true;
				
				// Adds " and " before this condition when it is not the first key column or the
				// clause already has WHERE. The check skips this when the trimmed clause already
				// ends in AND, as it does after the outlet branch below.
				if((counter > 1) || (mrf_wherekeyfield!= null && mrf_wherekeyfield.toUpperCase().indexOf("WHERE")>=0 )){
					if(!mrf_wherekeyfield.toUpperCase().trim().endsWith(" AND"))
						mrf_wherekeyfield = mrf_wherekeyfield + " and ";
				}
				
				slctd_columnNames = URLDecoder.decode(slctd_columnNames);
				
				String colname_in = slctd_columnNames + " in (";
				String selcd_colValues_close = slctd_columnValues+")";
				
				// For item-code lookups a category filter matches either the header column or the
				// detail column. For example, MIH_CATEGORY_2 in ('x') becomes "(MIH_CATEGORY_2 in
				// ('x') or MID_CAT2 in ('x'))"; the uppercase conversion lets the replaceAll
				// match.
				if("MIH_ITEM_CODE".equalsIgnoreCase(mrf_keyfield) && colname_in.toUpperCase().indexOf("_CAT")>=0){
					
					mrf_wherekeyfield += "(";
					mrf_wherekeyfield += (colname_in + selcd_colValues_close);
					mrf_wherekeyfield += " or ";					
					mrf_wherekeyfield += (colname_in.toUpperCase().replaceAll("MIH_CATEGORY_", "MID_CAT") + selcd_colValues_close);
					mrf_wherekeyfield += ")";
					
				}else if(currentColumnName != null){
					
					// Outlet conditions go straight into the main clause with a trailing " and ",
					// ready for the product-type groups appended later.
					if(colname_in.indexOf("RETAIL_OUTLET_ID") >= 0){
                                                if(ConnectionUtil.isWebPOS)
                                                    mrf_wherekeyfield += (colname_in + selcd_colValues_close);
                                                else
                                                    mrf_wherekeyfield += (colname_in + selcd_colValues_close);
						mrf_wherekeyfield += " and ";
						
					}else{
						
						// Other columns go into both groups, so non-category items
						// (MIH_PRODTYPE<>4) and category items (MIH_PRODTYPE=4) each get the
						// filter. The category group uses the MID_CAT name.
						prodTypeNotCategoryStr += " and ";
						prodTypeCategoryStr += " and ";
						
						prodTypeNotCategoryStr += (colname_in + selcd_colValues_close);
						prodTypeCategoryStr += (colname_in.toUpperCase().replaceAll("MIH_CATEGORY_", "MID_CAT") + selcd_colValues_close);
					}
					
				}else{
					
					mrf_wherekeyfield += (colname_in + selcd_colValues_close);
				}
			}
		}
		
		prodTypeNotCategoryStr += ")";
		prodTypeCategoryStr += ")";
		
		// The category join and groups apply only when category_flag is present and at least one
		// key filter produced a condition.
		if(isCategory != null && isCondAdded){
			
			// current_column is concatenated into the join condition, so only letters, digits, '_'
			// and '.' are accepted.
			if(!currentColumnName.matches("[A-Za-z0-9_.]+"))
				throw new IllegalArgumentException("Invalid current_column");
			
			mrf_tabname = " MED_ITEM_HDR mih"
						+" left join MED_ITEM_DTL mid on (mih.RETAIL_OUTLET_ID=mid.RETAIL_OUTLET_ID and mih.MIH_ITEM_CODE=mid.MID_ITEM_CODE) "
						+"inner join MED_CATEGORY_DTL mcd on (mih.RETAIL_OUTLET_ID=mcd.RETAIL_OUTLET_ID " 
						+"and (mcd_cat_code = "+currentColumnName+" or mcd_cat_code = " 
						+ currentColumnName.toUpperCase().replaceAll("MIH_CATEGORY_", "MID_CAT")+")) ";
			
			mrf_wherekeyfield += ("( "+prodTypeNotCategoryStr+prodTypeCategoryStr+" )");
		}
		
		logger.log(Level.INFO,"mrf_wherekeyfield with additional Condition = "+mrf_wherekeyfield);
		
		try{
			
			con = ConnectionUtil.getConnection(resource_name);
			
			String where = "";
			boolean wherePresent=false;
			
			if(mrf_wherekeyfield!=null && mrf_wherekeyfield.length() > 0 && !mrf_wherekeyfield.trim().equals("")){
				// A clause that already contains WHERE is used verbatim. Otherwise a leading "and
				// " from the loop is removed: the 5 characters are the " and " prefix, so " and X
				// in ('a')" becomes "X in ('a')".
				if(mrf_wherekeyfield.toUpperCase().indexOf("WHERE")>=0)
					where =mrf_wherekeyfield;
				else{
					
					if(mrf_wherekeyfield.trim().toUpperCase().startsWith("AND ")){
						mrf_wherekeyfield = mrf_wherekeyfield.substring(5);
					}
					
					where = " WHERE "+mrf_wherekeyfield;
				}
				wherePresent=true;
			}
			if(searchString!=null)
				searchString = searchString.trim();
			if (searchString != null && searchString.length() > 0) {
				if(wherePresent)
					where += " AND ";
				else
					where = " WHERE ";
				
                                // The search column is the first field without a leading "DISTINCT
                                // " (9 characters) or an alias. For example, "DISTINCT NAME AS
                                // N,CODE" becomes "NAME AS N,CODE", then "NAME AS N", then "NAME".
                                String colName = mrf_fldnames;
                                
                                if(colName.toUpperCase().indexOf("DISTINCT ") >=0){
                                	colName = colName.substring(9);
                                }
                                
				if(colName.indexOf(',') > 0){
					colName = colName.substring(0, colName.indexOf(','));
				}
				
				if(colName.toUpperCase().indexOf(" AS ") >=0){
					
                                    colName = colName.substring(0, colName.toUpperCase().indexOf(" AS "));
                                }
                                
                                searchString = ConnectionUtil.getEscapeString(searchString);
                                
				where = where + " " + colName + " LIKE '" + searchString + "%' ";
				
				wherePresent=true;
			}
			
			// Field list plus key field, used only for the databaseType 1 rewrite below after any
			// leading "DISTINCT " is cut off.
			String mrf_fldnamesTemp = mrf_fldnames +"," + mrf_keyfield;
			
                        String mrf_fldnames_str = "";
                        
			// DISTINCT is added unless the field list already contains it, so repeated label/key
			// pairs collapse.
			if(mrf_fldnames.toUpperCase().indexOf("DISTINCT")>=0){
				mrf_fldnames_str = mrf_fldnames;
			}else{
				mrf_fldnames_str = " DISTINCT "+mrf_fldnames;
			}
			
                        // When the key field is already selected it is selected again under the
                        // alias "dup", which keeps it at column resultsetIndex.
                        if(!isFieldInList(mrf_fldnames, mrf_keyfield)){

				mrf_fldnames_str = mrf_fldnames_str + "," + mrf_keyfield;
			}
		    else{

				mrf_fldnames_str = mrf_fldnames_str + "," + mrf_keyfield+" dup";
			}
                    	
                    	
			String qry = "SELECT "+mrf_fldnames_str + "  FROM " + mrf_tabname + " ";
			
			if (wherePresent) {
				qry += " "+where;
			}
			
			
			int rowCount = 25;
			String stmtSQL = ConnectionUtil.getLimitQuery(qry, rowCount);
			
			// When databaseType is 1, a " * " in the query returned by getLimitQuery is replaced
			// with the plain field list and key field.
			if(ConnectionUtil.databaseType == 1){
				
				if(mrf_fldnamesTemp.toUpperCase().indexOf("DISTINCT ") >= 0){
					mrf_fldnamesTemp = mrf_fldnamesTemp.substring(9);
				}
			
				stmtSQL = stmtSQL.replace(" * ", " "+mrf_fldnamesTemp+" ");
			}
			
			ResultSet rs = DatabaseUtil.getResultSet(con, stmtSQL);
			
			StringBuilder strBuilder = new StringBuilder(250);
			boolean isFound=false;
			
			strBuilder.append("<ul>");
			
			while (rs.next()) {
				
				// Rows with a null label or null key are skipped; if none remain, a single "Nill"
				// item reports no matches.
				if(rs.getString(1) == null || rs.getString(resultsetIndex) == null)
					continue;
				
				isFound = true;
				strBuilder.append("<li id=\"").append(rs.getString(resultsetIndex)).append("\">").append(rs.getString(1)).append("</li>");
			}
			
			if(isFound==false)
				strBuilder.append("<li id=\"Nill\">No Matches Found!</li>");
			
			strBuilder.append("</ul>");
			
			return strBuilder.toString();
			
		}catch (Exception ex) {
			
			logger.log(Level.SEVERE,"exception",ex);
			throw ex;
			
		}finally{
			
			if(con!=null){
				try{
					con.close();
				}catch (Exception ex) {
					logger.log(Level.SEVERE,"exception",ex);
				}
			}
		}
	}
	
	/**
	 * Trims, escapes and single-quotes each value, then comma-joins them. For example, ["a"," b"]
	 * gives 'a','b', and an empty array gives "".
	 */
	private static String quoteList(String[] values){
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<values.length; i++){
			if(i > 0)
				sb.append(",");
			sb.append("'").append(ConnectionUtil.getEscapeString(values[i].trim())).append("'");
		}
		return sb.toString();
	}
	
	/**
	 * Cuts 9 characters when the list contains "distinct" anywhere, then compares the key field
	 * case-insensitively with each comma-separated entry. The entries are not trimmed, so in "A,
	 * B" the entry " B" does not equal "B".
	 */
	private static boolean isFieldInList(String fieldList, String fieldName){
		
		boolean result= false;
		if(fieldList.toLowerCase().indexOf("distinct") >=0){
			
			fieldList = fieldList.substring(9);
		}
		
		String fields = fieldList.trim();
		String field = fieldName.trim();
		
		String[] fieldArr = fields.split(",");
		for(int i=0; i<fieldArr.length; i++){
			if(fieldArr[i].equalsIgnoreCase(field)){
				result = true;
			}
		}
		
		return result;
	}
}
