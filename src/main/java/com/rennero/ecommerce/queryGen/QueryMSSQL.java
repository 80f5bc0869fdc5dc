/*
 * Produces SQL Server text for item listings that join the vuItemMaster and vuOrderItemList views.
 * setVersion fixes a suffix, and getQuery, getCountQuery and getGroupBy then fill the same %s
 * slots. Version "v1" uses unsuffixed views without unit fields; any other version appends its
 * name to the views and adds uom, repackValue and subItemAppliesOnline. The select-list templates
 * carry no select keyword and no where clause, so the caller assembles the full statement.
 */
package com.rennero.ecommerce.queryGen;

import java.util.logging.Level;
import java.util.logging.Logger;

public class QueryMSSQL implements QueryGenInterface{
	private final static Logger LOGGER = Logger.getLogger("QueryMSSQL");
private String version="";
private String newFields="";
private String viewVersion="";

	/**
	 * Slots in order are the extra columns, then the view suffix twice. The location filter sits
	 * in the right join's on clause, so it limits which master rows attach rather than dropping
	 * order-item rows.
	 */
	private  String SEL_ITEMS2= " b.Cat1 as Cat1,b.Cat2 as Cat2,b.Cat3 as Cat3,b.Cat4 as Cat4,"+
			"b.Cat5 as Cat5,b.Cat6 as Cat6,b.Cat7 as Cat7,b.Cat8 as Cat8,b.Cat9 as Cat9,"+
			"b.Cat10 as Cat10, b.appliesOnline as appliesOnline, b.itemProductType as itemProductType, b.itemTaxType as itemTaxType, b.outletId as outletId,"+
			"b.itemEANcode as itemEANcode, b.iBarU as iBarU %s"
			+ " from vuItemMaster%s a right join vuOrderItemList%s b on a.itemId = b.itemid and "
			+ " a.itemReferenceCode = b.itemReferenceCode and (locationid = ? or locationId is null)";
	
	/**
	 * All four ? parameters bind the location id. One is echoed as locationId, and three choose
	 * that location's mrp, stock and sale price. Rows of other locations contribute master prices
	 * and zero stock. nullif turns a single-space shortName, description or manufacturer into
	 * null.
	 */
	private  String SEL_ITEMS1= " b.itemId, b.itemName,b.itemTimeStamp,? as locationId,nullif(b.shortName,' ') as shortName, "+
			"nullif(b.description,' ') as description,sum(isnull(b.weightGrams,0)) as weightGrams,"
			+"max(case when b.locationId = ? then isnull(mrp,0) else b.itemMastMRP end) as mrp, sum(case when b.locationId = ? then isnull(stock,0) else 0 end)"+
			" as stock, max(case when b.locationId = ? then isnull(saleprice,0) else b.itemMastSalePrice end) as salePrice, isnull(taxpercentage,0) as taxPercentage, "+
			"b.itemreferencecode as itemReferenceCode,nullif(b.Manufacturer,' ') as manufacturer, ";
	
	/**
	 * Field initializers run in declaration order, so this must stay below both parts.
	 */
	private String SEL_ITEMS = SEL_ITEMS1+SEL_ITEMS2;
	private String SEL_SUM_ITEMS2=" b.Cat1 as Cat1,b.Cat2 as Cat2,b.Cat3 as Cat3,b.Cat4 as Cat4,"+
			"b.Cat5 as Cat5,b.Cat6 as Cat6,b.Cat7 as Cat7,b.Cat8 as Cat8,b.Cat9 as Cat9,"+
			"b.Cat10 as Cat10,b.appliesOnline as appliesOnline, b.itemProductType as itemProductType, b.itemTaxType as itemTaxType,"
			+ " b.outletId as outletId, b.itemEANcode as itemEANcode, b.iBarU as iBarU %s from vuItemMaster%s a"
			+ " right join vuOrderItemList%s b on a.itemId = b.itemid and "
			+ " a.itemReferenceCode = b.itemReferenceCode";
	
	/**
	 * Sums across all locations with locationId fixed at 0. If the highest location mrp or sale
	 * price is 0 or absent, the master value is used instead; for example, max(mrp)=0 with
	 * itemMastMRP=50 gives 50.
	 */
	private  String SEL_SUM_ITEMS1= "b.itemId, b.itemName, b.itemTimeStamp, 0 as locationId,nullif(b.shortName,' ') as shortName, "+ 
			"nullif(b.description,' ') as description,isnull(sum(b.weightGrams),0) as weightGrams,"
			+"case when max(isnull(mrp,0)) = 0 then max(isnull(b.itemMastMRP,0)) else max(mrp) end as mrp, "+
			"sum(isnull(stock,0)) as stock,case when max(isnull(salePrice,0)) = 0 then max(isnull(b.itemMastSalePrice,0)) else max(salePrice) end as salePrice,"+
			" b.taxpercentage as taxPercentage , b.itemReferenceCode,nullif(b.Manufacturer,' ') as manufacturer,";
	
	private String SEL_SUM_ITEMS = SEL_SUM_ITEMS1+SEL_SUM_ITEMS2;
	
	/**
	 * The derived table opened here is left unclosed, so callers append conditions and the closing
	 * parenthesis.
	 */
	private String COUNT_SEL_ITEMS = "select count(*) as count from (select distinct b.itemId from vuItemMaster%s a"
			+ " right join vuOrderItemList%s b on a.itemId = b.itemid and "
			+ " a.itemReferenceCode = b.itemReferenceCode ";
		
	/**
	 * Joins on itemReferenceCode alone, unlike COUNT_SEL_ITEMS.
	 */
	private String COUNT_SEL_SUM_ITEMS = " select count(*) as count from (select distinct b.itemId from vuItemMaster%s a "+
			"right join vuOrderItemList%s b on a.itemReferenceCode = b.itemReferenceCode ";
			
	/**
	 * The %s takes the same extra columns getQuery selects, which keeps the select list and the
	 * group by consistent.
	 */
	private String GROUP_BY = " group by b.itemId, b.itemName, b.itemReferenceCode, b.itemTimeStamp, b.shortName, b.description,b.Cat1,"+
	"b.Cat2,b.Cat3,b.Cat4,b.Cat5,b.Cat6,b.Cat7,b.Cat8,b.Cat9,b.Cat10,b.appliesOnline,b.taxPercentage, b.itemProductType,"
			+ " b.itemTaxType, b.outletId,b.Manufacturer, b.itemEANcode, b.iBarU %s ";
	
	 public void setVersion(String version) {
		// The version is pasted into view names, so only letters, digits and underscore pass; null
		// and empty strings are accepted.
		if (version != null && !version.matches("[A-Za-z0-9_]*")) {
			throw new IllegalArgumentException("Invalid version: " + version);
		}
		this.version = version;
	}
	
	
	
	public String getQuery(String isLocationSpec) {
		
		String newFields="";
		String viewVersion="";
		LOGGER
				.log(Level.INFO, version);
		// For example, version "v2" reads vuItemMasterv2 and vuOrderItemListv2 with the three unit
		// columns, while "v1" in any letter case reads the base views.
		if("v1".equalsIgnoreCase(this.version)){
			newFields="";
			viewVersion="";
		}
		
		else{
			newFields=", b.uom as uom,b.repackValue as repackValue,b.subItemAppliesOnline as subItemAppliesOnline ";
			viewVersion=this.version;
			
		}
		
		// "Y" yields the per-location query, "N" the cross-location sum, and any other flag yields
		// null.
		if("Y".equalsIgnoreCase(isLocationSpec))
			return String.format(SEL_ITEMS,newFields,viewVersion,viewVersion);
	       
        if("N".equalsIgnoreCase(isLocationSpec))
        	return String.format(SEL_SUM_ITEMS,newFields,viewVersion,viewVersion);
        
 
        
        return null;
	}



	public String getCountQuery(String isLocationSpec) {
		String viewVersion;
		
		if("v1".equalsIgnoreCase(this.version)){
			viewVersion="";
		}else
		{
			viewVersion=this.version;

			
		}
		if("Y".equalsIgnoreCase(isLocationSpec))
        	return String.format(COUNT_SEL_ITEMS,viewVersion,viewVersion);
        	
        if("N".equalsIgnoreCase(isLocationSpec))
        	return String.format(COUNT_SEL_SUM_ITEMS,viewVersion,viewVersion);
        return null;
	}



	public String getGroupBy() {
		if("v1".equalsIgnoreCase(this.version)){
			return String.format(GROUP_BY,"");
		}
		else{
	return String.format(GROUP_BY,",b.uom,b.repackValue, b.subItemAppliesOnline ");
		}
	}

	
	/**
	 * SQL Server gets the timestamp text back unchanged.
	 */
	public String getTimeStampValue(String timeStamp){
	
		return timeStamp; 
		
	}
}
