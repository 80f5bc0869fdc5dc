package com.rennero.raymedi.common.util;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * SPParam is used to hold the input/output parameters. It will be used in both
 * store procedure and data type value
 * 
 */
public class SPParam {
	private static Logger logger = Logger.getLogger("SPParam.class");

	/**
	 * Array list of parameters, in each index an Object array of four entries
	 * (name, value, type, data type) is available
	 */
	private ArrayList params = null;
	private SPMetaData metaData = null;

	/**
	 * Constructor creates this object based on the parameter passed
	 * 
	 * @param spName
	 *            : If a string is passed, it will get corresponding metadata,
	 *            and creates a SPParam object
	 */
	public SPParam(String spName) throws Exception {
		if (spName == null) {
			throw new Exception("procedure name is null");
		}
		SPMetaData mdata = SPMetaData.getSPMetaData(spName);
		if (mdata == null) {
			throw new Exception("Could not able to get  mdata for '" + spName + "'");
		}
		initialize(mdata);
	}

	public SPParam(SPMetaData spMetaData) throws Exception {
		// Both constructors reject missing metadata, so metaData is never null after construction.
		if (spMetaData == null) {
			throw new Exception("mdata argument should not be null");
		}
		initialize(spMetaData);
	}

	/**
	 * Fills one null slot per metadata parameter so entries can be placed by metadata position.
	 * Slots that are never set stay null.
	 */
	private void initialize(SPMetaData spMetaData) {
		metaData = spMetaData;
		int len = spMetaData.size();
		params = new ArrayList(len);
		for (int i = 0; i < len; i++) {
			params.add(null);
		}
	}

	public int getlength() {
		return params.size();
	}

	/**
	 * Adds the parameter to the list
	 * 
	 * @param pName
	 *            Parameter Name
	 * @param pValue
	 *            Parameter Value
	 * @throws Exception
	 */
	public void addParameter(String pName, Object pValue) throws Exception {
		int dataTypeValue = -1;
		try {
			// The data type falls back to -1 when there is no metadata or the lookup throws. A
			// failed lookup is only logged.
			dataTypeValue = (metaData == null) ? -1 : metaData.getDataTypeValue(pName);
		} catch (Exception ex) {
			logger.log(Level.INFO,"Exception",ex);
		}
		// Entry layout is name, value, direction, data type; the getters read positions 0 to 3.
		Object sarr[] = { pName, pValue, "IN", dataTypeValue };
		int index = metaData.getParamIndex(pName);
		// The slot is the metadata position of the name. A position at or past the current size
		// appends instead, which happens after clearParameter has emptied the list.
		if (params != null && index < params.size()) {
			params.set(index, sarr);
		} else
			params.add(sarr);
	}

	/**
	 * Add the parameter name, Parameter value, type and Data type of a
	 * parameter
	 * 
	 * @param pName
	 *            : Parameter Name
	 * @param pValue
	 *            : Parameter Value
	 * @param ptype
	 *            : Parameter type
	 * @param dataType
	 *            : Parameter Data type
	 * @throws Exception
	 */
	public void addParameter(String pName, Object pValue, String ptype, int dataType) throws Exception {
		// data type 2 is stored as data type 4
		if (dataType == 2) {
			dataType = 4;
		}
		// Unlike the two-argument form there is no append fallback, so the metadata position must
		// be below getSize or set throws IndexOutOfBoundsException.
		Object sarr[] = { pName, pValue, ptype, dataType };
		int index = metaData.getParamIndex(pName);
		params.set(index, sarr);
	}

	/**
	 * Clears parameter presented in the list
	 */
	public void clearParameter() {
		// Removes the slots as well, so getSize becomes 0 after this call.
		params.clear();
	}

	public int getSize() {
		return params.size();
	}

	/**
	 * Gets a parameter name, from a particular index
	 * 
	 * @param index
	 *            index
	 * @return String, returns string as parameter name
	 */
	public String getParamName(int index) {
		// A null slot makes this throw NullPointerException rather than the descriptive Exception
		// of the other getters.
		Object sarr[] = (Object[]) params.get(index);
		return (String) sarr[0];
	}

	/**
	 * Gets a parameter value for a particular parameter
	 * 
	 * @param index
	 *            : int , Index
	 * @return Object, returns the stored parameter value
	 * @throws Exception
	 */
	public Object getParamValue(int index) throws Exception {
		Object sarr[] = (Object[]) params.get(index);
		if (sarr == null) {
			throw new Exception("sarr value is null in SPParam.getParamValue(" + index + ") ");
		}
		return sarr[1];
	}

	/**
	 * Gets the parameter value for a particular parameter name
	 * 
	 * @param pName
	 *            : String , Parameter Name
	 * @return Object, returns the stored parameter value
	 */
	public Object getParamValue(String pName) {
		// Names match ignoring case, null slots are skipped and the first match wins. Null comes
		// back both when no name matches and when the stored value is null.
		String pfrm = null;
		for (int i = 0; i < params.size(); i++) {
			Object sarr[] = (Object[]) params.get(i);
			if (sarr == null) {
				continue;
			}
			pfrm = (String) sarr[0];
			if (pfrm.equalsIgnoreCase(pName) == true) {
				return sarr[1];
			}
		}
		return null;
	}

	public Integer getParamDataType(int index) throws Exception {
		Object sarr[] = (Object[]) params.get(index);
		if (sarr == null) {
			throw new Exception("" + " sarr is null in getParamDataType(" + index + ") ");
		}
		if (sarr.length < 4) {
			return -1;
		} else {
			return (Integer) sarr[3];
		}
	}

	public void setParamValue(int index, Object value) {
		Object sarr[] = (Object[]) params.get(index);
		// Changes the stored entry in place. A null slot throws NullPointerException.
		sarr[1] = value;
	}

	/**
	 * Gets the Parameter type value from the list
	 * 
	 * @param index
	 *            : int, index
	 * @return String, Returns Parameter type as string
	 * @throws Exception
	 */
	public String getParamType(int index) throws Exception {
		Object sarr[] = (Object[]) params.get(index);
		if (sarr == null) {
			throw new Exception("sarr is null in SPParam.getParamType(" + index + ") ");
		}
		return (String) sarr[2];
	}

	@Override
	public String toString() {
		StringBuilder sbuffer = new StringBuilder(1024);
		if (metaData != null) {
			sbuffer.append(" Procedure Name=" + metaData.getProcedureName());
		}
		for (int i = 0; i < getlength(); i++) {
			sbuffer.append(System.getProperty("line.separator"));
			String temp = null, temp2 = null;
			Object value = null;
			int datatype = -1;
			// Each getter is wrapped on its own, so a null slot is logged and printed as null
			// fields with type -1 instead of stopping the dump.
			try {
				temp = getParamName(i);
			} catch (Exception ex) {
				logger.log(Level.INFO,"Exception",ex);
			}
			try {
				temp2 = getParamType(i);
			} catch (Exception ex) {
				logger.log(Level.INFO,"Exception",ex);
			}
			try {
				value = getParamValue(i);
			} catch (Exception ex) {
				logger.log(Level.INFO,"Exception",ex);
			}
			try {
				datatype = getParamDataType(i);
			} catch (Exception ex) {
				logger.log(Level.INFO,"Exception",ex);
			}
			sbuffer.append(" " + (i + 1) + " . ParamName=" + temp + " (" + temp2 + ") ParamValue=" + value + " Type="
					+ datatype + "(" + DatabaseUtil.getTypesInfoString(datatype) + ")");
		}
		return sbuffer.toString();
	}

}
