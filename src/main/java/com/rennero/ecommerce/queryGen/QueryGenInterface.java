/*
 * Builds database-specific SQL fragments; setVersion picks the view suffix and extra columns the
 * other methods use.
 */
package com.rennero.ecommerce.queryGen;

public interface QueryGenInterface {

	public String getQuery(String isLocationSpec);
	public String getCountQuery(String isLocationSpec);
	public String getGroupBy();
	public String getTimeStampValue(String timeStamp);
    public void setVersion(String version);
	
	
		
	
}
