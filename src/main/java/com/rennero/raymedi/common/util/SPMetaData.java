/*
 * Reads stored-procedure descriptions from an XML file into a static cache and answers, per
 * procedure, where each named parameter sits and which java.sql.Types code its type maps to.
 * loadMetaDataXml must run before getSPMetaData can return anything but null; it numbers each
 * procedure's param children from zero in document order and stores the result under the
 * lower-cased procedure name. getParamIndex and getDataTypeValue then look parameters up by their
 * exact name.
 */
package com.rennero.raymedi.common.util;

import java.io.FileInputStream;
import java.sql.Types;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SPMetaData {

	private static Logger logger = Logger.getLogger("SPMetaData.class");
	private String procedureName = null;

	private LinkedHashMap params = new LinkedHashMap();

	/**
	 * Shared by all callers; a procedure loaded twice, from the same or another file, is replaced
	 * by the later one.
	 */
	private static HashMap metaDataCache = new HashMap();


	public String getProcedureName() {
		return procedureName;
	}

	public int size(){
		return params.size();
	}


	public int getParamIndex(String paramName) throws Exception {
		SPMetaDataParam p = (SPMetaDataParam)params.get(paramName);
		if(p==null) {
			throw new Exception("Parameter : '"+paramName+"' not found");
		} else {
			int i = p.index;
			// Indexes set by loadMetaDataXml start at 0, so this only trips for a parameter never
			// numbered.
			if(i<0) {
				throw new Exception("Problem in getting the index value for parameter: '"+paramName+"' ");
			}
			return i;
		}
	}

	/**
		Returns the value from SQL Types. Using this value data is transferred between java to database.
	*/
	public int getDataTypeValue(String paramName) throws Exception {
			// An unknown name gives -1 here rather than an exception; type names match ignoring
			// case, so "INT" also maps to NUMERIC.
			SPMetaDataParam p = (SPMetaDataParam)params.get(paramName);
			if(p==null) {
				return -1;
			} else {
				if(p.dataType.equalsIgnoreCase("int")) {
					return Types.NUMERIC;
				} else if(p.dataType.equalsIgnoreCase("varchar")) {
					return Types.VARCHAR;
				} else if(p.dataType.equalsIgnoreCase("date")) {
					return Types.DATE;
				} else if(p.dataType.equalsIgnoreCase("datetime")) {
					return Types.TIMESTAMP;
				} else if(p.dataType.equalsIgnoreCase("double")) {
					return Types.DOUBLE;
				} else {
					throw new Exception("Unsupported datatype: "+p.dataType+" for paramname="+paramName);
				}
			}
	}

	public static SPMetaData getSPMetaData(String pName) {
		// Lower-cased to match the keys stored by loadMetaDataXml; a null name throws
		// NullPointerException.
		pName = pName.toLowerCase();
		return (SPMetaData)metaDataCache.get(pName);
	}

	public static void loadMetaDataXml(String fileName)	throws Exception {

		String realFileName = DefaultValueUpdate.getRealFilename(fileName);

		try {
				FileInputStream fis = new FileInputStream(realFileName);
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setIgnoringElementContentWhitespace(true);
				// do not resolve external entities
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	            DocumentBuilder builder = factory.newDocumentBuilder();
	            Document document = builder.parse( fis );
				NodeList procedureList = document.getElementsByTagName("procedure");

				if(procedureList==null) return;
				for(int i=0;i<procedureList.getLength();i++) {
					Element procedure = (Element)procedureList.item(i);
					SPMetaData spMetaData = new SPMetaData();
					spMetaData.procedureName = procedure.getAttribute("name").toLowerCase();
					NodeList nodes = procedure.getChildNodes();
					HashMap h = null;
					// Counts only param elements, so text and comment nodes between them do not
					// shift the numbers: two params give 0 and 1.
					int keyIndex = 0;
					for(int j=0;j<nodes.getLength();j++) {
						Node node = nodes.item(j);
						if("param".equalsIgnoreCase(node.getNodeName())){
							h = XmlReaderUtil.getAttributes(node);
							SPMetaDataParam param = new SPMetaDataParam();
							param.name = (String)h.get("name");
							h.get("inouttype");
							param.dataType = (String)h.get("datatype");
							param.index = keyIndex;
							keyIndex++;
							// A repeated name replaces the earlier entry, keeping its map position
							// but taking the later index.
							spMetaData.params.put(param.name, param);
						}
					}
					metaDataCache.put(spMetaData.procedureName, spMetaData);
				}
		} catch(Exception e) {
			// Procedures cached before the failure stay in the cache, and the exception goes on to
			// the caller.
			logger.log(Level.INFO,("Problem in parsing the file: "+fileName));
			throw e;
		}
	}
}
