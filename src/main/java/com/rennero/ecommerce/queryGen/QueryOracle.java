/*
 * Produces Oracle text for the same item-listing queries as the SQL Server generator, using nvl in
 * place of isnull and placing manufacturer earlier in the select list. setVersion decides between
 * unsuffixed views for "v1" and suffixed views plus unit columns for any other version. getQuery
 * keeps the chosen fragments in instance fields, so they persist between calls. getTimeStampValue
 * turns epoch milliseconds into a date-time string.
 */
package com.rennero.ecommerce.queryGen;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class QueryOracle implements QueryGenInterface{
	private String version="";
	private String newFields="";
	private String viewVersion="";

	private  String SEL_ITEMS2= " b.Cat1 as Cat1,b.Cat2 as Cat2,b.Cat3 as Cat3,b.Cat4 as Cat4,"+
			"b.Cat5 as Cat5,b.Cat6 as Cat6,b.Cat7 as Cat7,b.Cat8 as Cat8,b.Cat9 as Cat9,"+
			"b.Cat10 as Cat10, b.appliesOnline as appliesOnline, b.itemProductType as itemProductType, b.itemTaxType as itemTaxType, b.outletId as outletId,"+
			" b.itemEANcode as itemEANcode, b.iBarU as iBarU %s"
			+ " from vuItemMaster%s a right join vuOrderItemList%s b on a.itemId = b.itemid and "
			+ " a.itemReferenceCode = b.itemReferenceCode and (locationid = ? or locationId is null)";
	
	/**
	 * All four ? parameters bind the location id. Here nvl turns a null shortName, manufacturer or
	 * description into a single space, which is the reverse of the SQL Server nullif.
	 */
	private  String SEL_ITEMS1= " b.itemId, b.itemName,b.itemTimeStamp,? as locationId,nvl(b.shortName,' ') as shortName, nvl(b.manufacturer,' ') as manufacturer, "+
			"nvl(b.description,' ') as description,sum(nvl(b.weightGrams,0)) as weightGrams,"
			+"max(case when b.locationId = ? then nvl(mrp,0) else b.itemMastMRP end) as mrp, sum(case when b.locationId = ? then nvl(stock,0) else 0 end)"+
			" as stock, max(case when b.locationId = ? then nvl(saleprice,0) else b.itemMastSalePrice end) as salePrice, nvl(taxpercentage,0) as taxPercentage, "+
			"b.itemreferencecode as itemReferenceCode, ";
	
	/**
	 * Must stay below both parts, since field initializers run top to bottom.
	 */
	private String SEL_ITEMS = SEL_ITEMS1+SEL_ITEMS2;
	private String SEL_SUM_ITEMS2=" b.Cat1 as Cat1,b.Cat2 as Cat2,b.Cat3 as Cat3,b.Cat4 as Cat4,"+
			"b.Cat5 as Cat5,b.Cat6 as Cat6,b.Cat7 as Cat7,b.Cat8 as Cat8,b.Cat9 as Cat9,"+
			"b.Cat10 as Cat10,b.appliesOnline as appliesOnline, b.itemProductType as itemProductType, b.itemTaxType as itemTaxType,"
			+ " b.outletId as outletId, b.itemEANcode as itemEANcode, b.iBarU as iBarU  %s from vuItemMaster%s a"
			+ " right join vuOrderItemList%s b on a.itemId = b.itemid and "
			+ " a.itemReferenceCode = b.itemReferenceCode";
	
	/**
	 * Aggregates over all locations at locationId 0, falling back to the master mrp and sale price
	 * when the location maximum is 0 or null.
	 */
	private  String SEL_SUM_ITEMS1= "b.itemId, b.itemName, b.itemTimeStamp, 0 as locationId,nvl(b.shortName,' ') as shortName, nvl(b.manufacturer,' ') as manufacturer, "
			+ "nvl(b.description,' ') as description,nvl(sum(b.weightGrams),0) as weightGrams,"
			+"case when max(nvl(mrp,0)) = 0 then max(nvl(b.itemMastMRP,0)) else max(mrp) end as mrp, "+
			"sum(nvl(stock,0)) as stock,case when max(nvl(salePrice,0)) = 0 then max(nvl(b.itemMastSalePrice,0)) else max(salePrice) end as salePrice,"+
			" b.taxpercentage as taxPercentage , b.itemReferenceCode,";
	
	private String SEL_SUM_ITEMS = SEL_SUM_ITEMS1+SEL_SUM_ITEMS2;
	
	/**
	 * The subquery is left open; callers add the rest and the closing parenthesis.
	 */
	private String COUNT_SEL_ITEMS = "select count(*) as count from (select distinct b.itemId from vuItemMaster%s a"
			+ " right join vuOrderItemList%s b on a.itemId = b.itemid and "
			+ " a.itemReferenceCode = b.itemReferenceCode ";
		
	private String COUNT_SEL_SUM_ITEMS = " select count(*) as count from (select distinct b.itemId from vuItemMaster%s a "+
			"right join vuOrderItemList%s b on a.itemReferenceCode = b.itemReferenceCode ";
			
	/**
	 * Groups by manufacturer because both select lists include it unaggregated; the %s takes the
	 * version's unit columns.
	 */
	private String GROUP_BY = " group by b.itemId, b.itemName, b.itemReferenceCode, b.itemTimeStamp, b.shortName, b.description,b.Cat1,"+
			"b.Cat2,b.Cat3,b.Cat4,b.Cat5,b.Cat6,b.Cat7,b.Cat8,b.Cat9,b.Cat10,b.appliesOnline,b.taxPercentage, b.itemProductType,"
					+ " b.itemTaxType, b.outletId,b.manufacturer,b.itemEANcode, b.iBarU %s ";
 public void setVersion(String version) {
		// Only letters, digits and underscore pass, because the value becomes part of view names;
		// null passes as well.
		if (version != null && !version.matches("[A-Za-z0-9_]*")) {
			throw new IllegalArgumentException("Invalid version: " + version);
		}
		this.version = version;
	}
	
	
	
	public String getQuery(String isLocationSpec) {
		
		viewVersion="";
		if("v1".equalsIgnoreCase(this.version)){
			newFields="";
			viewVersion="";
		}else
		{
			newFields=", b.uom as uom,b.repackValue as repackValue,b.subItemAppliesOnline as subItemAppliesOnline ";
			viewVersion=this.version;
			
		}
		
		// Both variants are formatted on every call, though only one is returned.
		String selItems = String.format(SEL_ITEMS,newFields,viewVersion,viewVersion);
		String selSumItems = String.format(SEL_SUM_ITEMS,newFields,viewVersion,viewVersion);
		if("Y".equalsIgnoreCase(isLocationSpec))
            return selItems;
        if("N".equalsIgnoreCase(isLocationSpec))
            return selSumItems;
        
 
        
        return null;
	}



	public String getCountQuery(String isLocationSpec) {
		
		String countSelItems;
		String countSelSumItems;
		// "v1" fills both view slots with empty text; any other version, such as "v2", yields
		// vuItemMasterv2 and vuOrderItemListv2.
		if("v1".equalsIgnoreCase(this.version)){
			
			
			countSelItems = String.format(COUNT_SEL_ITEMS,"","");
			
			countSelSumItems = String.format(COUNT_SEL_SUM_ITEMS,"","");
			
		
		}else
{
    		countSelItems = String.format(COUNT_SEL_ITEMS,this.version,this.version);
			countSelSumItems = String.format(COUNT_SEL_SUM_ITEMS,this.version,this.version);

		
	}
		
		// "Y" returns the per-location count, "N" the summed count, and any other flag yields
		// null.
		if("Y".equalsIgnoreCase(isLocationSpec))
            
             
                return countSelItems;
             
         
        if("N".equalsIgnoreCase(isLocationSpec))
      
                return countSelSumItems;
        
        
        return null;
	}



	/**
	 * The extra group-by columns mirror the newFields chosen in getQuery for the same version.
	 */
	public String getGroupBy() {
		String groupBy;
		if("v1".equalsIgnoreCase(this.version)){
			groupBy = String.format(GROUP_BY,"");
		}
		else{
			groupBy = String.format(GROUP_BY,",b.uom,b.repackValue, b.subItemAppliesOnline ");
		}
	return groupBy;
	}
	


	// Converts epoch milliseconds to an Oracle-friendly date string.
	public String getTimeStampValue(String timeStamp){
		
		// Long.parseLong throws NumberFormatException for null or non-numeric text, and the
		// exception propagates to the caller.
		Long timeStampValue = Long.parseLong(timeStamp);
		new Timestamp(timeStampValue);
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// format receives the Long as a Number of epoch milliseconds and renders it in the JVM
		// default time zone, so "0" becomes 1970-01-01 00:00:00 under UTC.
		String dateFormated = simpleDateFormat.format(timeStampValue);
		return dateFormated + "";

		
	}
}
