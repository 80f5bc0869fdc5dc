package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The Class Result.
 */
public class Result implements IsSerializable {

	/** The column names. */
	private ArrayList<String> columnNames = new ArrayList<String>();

	/** The data. */
	private ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
        
        /** The dataList. */
	private ArrayList<ArrayList> dataList = new ArrayList<ArrayList> ();
        
        /** The data types. */
	private ArrayList<String> columnTypes = new ArrayList<String>();
        
         /** The request details. */
	private HashMap<String,String> requestData = new HashMap<String,String>();
         /** The multi data. */
	private HashMap multiData = null;
	
	/** The map. */
	private Map map = new HashMap();

	/**
	 * Instantiates a new result.
	 */
	public Result() {
	}
	
	/**
	 * Instantiates a new result.
	 * 
	 * @param aMap
	 *            the map
	 */
	public Result(Map aMap) {
		this(aMap, true);
	}
	
	/**
	 * Instantiates a new result.
	 * 
	 * @param aMap
	 *            the map
	 * @param isData
	 *            the is data
	 */
	public Result(Map aMap, boolean isData) {
		map = aMap;
		columnNames = (ArrayList<String>) aMap.get("columnNames");
		
		if (isData){
			data = (ArrayList<ArrayList<String>>) aMap.get("data");
		}else{
			dataList = (ArrayList<ArrayList>) aMap.get("data");
		}
		
                columnTypes = (ArrayList<String>) aMap.get("columnTypes");
                
                multiData = (HashMap) aMap.get("multidata");
                
                HashMap dtl=(HashMap) aMap.get("requestdtl");
                if(dtl!=null){
                    requestData = dtl;
                }
                
                
	}

	/**
	 * Instantiates a new result.
	 * 
	 * @param someColumnNames
	 *            the some column names
	 * @param data
	 *            the data
	 */
	public Result(ArrayList<String> someColumnNames,
			ArrayList<ArrayList<String>> data) {
		columnNames = someColumnNames;
		this.data = data;
		map.put("columnNames", someColumnNames);
		map.put("data", data);
	}

	/**
	 * Instantiates a new result.
	 * 
	 * @param someColumnNames
	 *            the some column names
	 * @param data
	 *            the data
	 * @param columnTypes
	 *            the column types
	 */
	public Result(ArrayList<String> someColumnNames,
			ArrayList<ArrayList<String>> data, ArrayList<String> columnTypes) {
		columnNames = someColumnNames;
		this.data = data;
		map.put("columnNames", someColumnNames);
		map.put("data", data);
                this.columnTypes=columnTypes;
		map.put("columnTypes", columnTypes);
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "column names :" + getColumnNames().toString() + "\n data:"
				+ getData().toString();
	}

	/**
	 * Gets the column names.
	 * 
	 * @return the column names
	 */
	public ArrayList<String> getColumnNames() {
		return columnNames;
	}

	/**
	 * Sets the column names.
	 * 
	 * @param columnNames
	 *            the new column names
	 */
	public void setColumnNames(ArrayList<String> columnNames) {
		this.columnNames = columnNames;
		map.put("columnNames", columnNames);
	}
        
        public HashMap getMultiData() {
            return multiData;
	}
          public HashMap<String,String> getRequestData() {
            return requestData;
	}

	/**
	 * Gets the data.
	 * 
	 * @return the data
	 */
	public ArrayList<ArrayList<String>> getData() {
		return data;
	}

	/**
	 * Sets the data.
	 * 
	 * @param data
	 *            the new data
	 */
	public void setData(ArrayList<ArrayList<String>> data) {
		this.data = data;
		map.put("data", data);
	}

	/**
	 * Gets the value.
	 * 
	 * @param row
	 *            the row
	 * @param column
	 *            the column
	 * @return the value
	 */
	public String getValue(int row, int column) {
		String value = "";
		if (column >= 0) {
			ArrayList rowData = data.get(row);
			value = (String) rowData.get(column);
		}

		return value;
	}

	/**
	 * Gets the value.
	 * 
	 * @param row
	 *            the row
	 * @param column
	 *            the column
	 * @return the value
	 */
	public String getValue(int row, String column) {
		return getValue(row, columnNames.indexOf(column));
	}
	
	/**
	 * Use getValue(int row, String column) instead
	 * 
	 * @param column
	 *            the column
	 * @param row
	 *            the row
	 * @return the value
	 */
	@Deprecated
	public String getValue(String column, int row) {
		return getValue(row, column);
	}

	/**
	 * Gets the row count.
	 * 
	 * @return the row count
	 */
	public int getRowCount() {
		return data.size();
	}

	/**
	 * Gets the column count.
	 * 
	 * @return the column count
	 */
	public int getColumnCount() {
		int size = 0;
		if (data.size() > 0) {
			ArrayList rowData = data.get(0);
			size = rowData.size();
		}

		return size;
	}

	/**
	 * Gets the data types.
	 * 
	 * @return the data types
	 */
	public ArrayList getColumnTypes() {
		return columnTypes;
	}

	/**
	 * Sets the column types.
	 * 
	 * @param columnTypes
	 *            the new column types
	 */
	public void setColumnTypes(ArrayList<String> columnTypes) {
		this.columnTypes = columnTypes;
		map.put("columnTypes", columnTypes);
	}

	/**
	 * Gets the map.
	 * 
	 * @return the map
	 */
	public Map getMap() {
		return map;
	}

	/**
	 * Sets the map.
	 * 
	 * @param map
	 *            the map
	 */
	public void setMap(Map map) {
		this.map = map;
	}

	

	/**
	 * Gets the data list.
	 * 
	 * @return the data list
	 */
	public ArrayList<ArrayList> getDataList() {
		return dataList;
	}
        public static boolean isValidResult(Result rs){
            boolean valid=false;
             if(rs!=null && rs.getData()!=null && rs.getData().size()>0)
                 valid=true;
             return valid;
        }
        
        public ArrayList<String> searchValue(String colnm, String val){
          int colno=-1;
          ArrayList<String> arrList= null;
          colno = columnNames.indexOf(colnm);
          if(colno != -1){
              for(int i=0; i<data.size(); i++ ){
                 arrList = data.get(i);
                 String temp = arrList.get(colno);
                 if(temp.equals(val))
                  return arrList;
              
              }
          }
          return null;
       
        }

}
