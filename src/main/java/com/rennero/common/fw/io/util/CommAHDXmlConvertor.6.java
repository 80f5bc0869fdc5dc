package com.rennero.common.fw.io.util;

import au.com.bytecode.opencsv.CSVReader;
import com.rennero.raymedi.common.util.ConnectionUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

public class CommAHDXmlConvertor extends DefaultHandler {

	private String currentElement;
	private static Logger logger = Logger.getLogger("CommAHDXmlConvertor.class");
	private String segmentName = "";
	private String currentPath = "";
	private int databaseType;
	private String fileGenFormat;
	private ArrayList<String> xmlColumns;
	private HashMap<String, String> config;
	private HashMap<String, HashMap<String, ArrayList<String>>> columnMetaData;
	private int tabIndex;
	private int errorCount;
	


	public StringBuffer targetMultiSelect(HashMap<String, String> hash) throws Exception {
		StringBuffer file = new StringBuffer();
		String mandatoryAlt = "'F'";
		String showHint = "'F'";
		String columnName = hash.get("ColumnName");
        String dbmasterid = hash.get("masterid");
        String dbctitle = hash.get("dbtitle");
        String dbcmandatory = hash.get("dbmandatory");
        String dbajaxid = hash.get("dbajaxid");
        String dbcolumno = hash.get("dbcolumno");
        String SegId = hash.get("SegId");
        String eventToPass = hash.get("eventToPass");
        String dbajaxparam = hash.get("dbajaxparam");
        String dbservlet = hash.get("dbservlet");

        
        if ("1".equalsIgnoreCase(dbcmandatory))
        	mandatoryAlt = "'T'";
        if((dbctitle != null) && (dbctitle.length() > 0))
        	showHint="'T'";
        try {			
        	int local = ++errorCount;
        	String likeseed = "like_seed={"+dbmasterid+"_"+dbcolumno+"_"+SegId+"},like_condition={"+dbmasterid+"_"+dbcolumno+"_"+SegId+"_groupid}"; 
        	String Prefix = "";
        	if((dbajaxparam != null) && (dbajaxparam.length() > 0))
        		Prefix = ",";
        	file.append("<td class=\"tdclass\">");
        	file.append("<a href=\"#\" onclick=\"javascript:openlidiv('"+dbmasterid+"_"+dbcolumno+"_"+SegId+"_li');\">multiselect</a><li id=\""+dbmasterid+"_"+dbcolumno+"_"+SegId+"_li\" style=\"display:none\">");
			file.append("<span id=\""+dbmasterid+"_"+dbcolumno+"_"+SegId+"_float\" style=\"display:block\"class=\"floatdiv\">");
			file.append("Item Name:<input type=\"text\"    TABINDEX=\""+(++tabIndex)+"\" style=\"width:30%;height:50%;\" class=\"form-autocomplete\"  name=\""+columnName+"\"  value=\"\" alt=\""+mandatoryAlt+"\" ");
			file.append("onfocus=\"javascript:showHint(this,"+showHint+");\"    title=\""+dbctitle+"\"    id=\""+dbmasterid+"_"+dbcolumno+"_"+SegId+"\"     "+eventToPass+" /> ");
			file.append("<input type=\"button\" class=\"butt\" value=\"Go\" onclick=\"javascript:targetmultiselectajax('"+dbmasterid+"_"+dbcolumno+"_"+SegId+"','"+dbmasterid+"_"+dbcolumno+"_"+SegId+"_code','"+dbmasterid+"_"+dbcolumno+"_"+SegId+"_groupid','"+dbmasterid+"_"+dbcolumno+"_"+SegId+"_1_dbsave','"+dbajaxid+"','"+likeseed+""+Prefix+""+dbajaxparam+"','holderul"+local+"','"+dbservlet+"','count_"+local+"','"+dbmasterid+"_"+dbcolumno+"_"+SegId+"_node','"+dbmasterid+"_"+dbcolumno+"_"+SegId+"_float','"+dbmasterid+"_"+dbcolumno+"_"+SegId+"_pagenoforpagination','"+dbmasterid+"_"+dbcolumno+"_"+SegId+"_startno');\" ");
			file.append("Item Value:<input type=\"text\"    TABINDEX=\""+(++tabIndex)+"\" style=\"width:30%;height:50%;\" class=\"form-autocomplete\"  name=\""+columnName+"\"  value=\"\" alt=\""+mandatoryAlt+"\" ");
	        file.append("onkeyup=\"javascript:showHint(this,"+showHint+");\"    title=\""+dbctitle+"\"    id=\""+dbmasterid+"_"+dbcolumno+"_"+SegId+"_1\"     "+eventToPass+" /> ");
	        file.append("<input type=\"button\" class=\"butt\" value=\"Go\" onclick=\"javascript:targetmultiselectajax('"+dbmasterid+"_"+dbcolumno+"_"+SegId+"_1','"+dbmasterid+"_"+dbcolumno+"_"+SegId+"_1_code','"+dbmasterid+"_"+dbcolumno+"_"+SegId+"_1_groupid','"+dbmasterid+"_"+dbcolumno+"_"+SegId+"_1_dbsave','"+dbajaxid+"','"+likeseed+""+Prefix+""+dbajaxparam+"','holderul"+local+"','"+dbservlet+"','count_"+local+"','"+dbmasterid+"_"+dbcolumno+"_"+SegId+"_1_node','"+dbmasterid+"_"+dbcolumno+"_"+SegId+"_1_float','"+dbmasterid+"_"+dbcolumno+"_"+SegId+"_1_pagenoforpagination','"+dbmasterid+"_"+dbcolumno+"_"+SegId+"_1_startno');\" ");
			file.append("</span>");
			file.append("<li id=\"facebook-list\" class=\"input-text\"><ul class=\"holder\" id=\"holderul"+local+"\">  <li class=\"bit-input\" alt=\"\" > </li> </ul></li> ");

			file.append("<input type=\"hidden\" name=\""+columnName+"\"  value=\"\" id=\""+dbmasterid+"_"+dbcolumno+"_"+SegId+"_code\" />");
			file.append("<input type=\"hidden\" name=\""+columnName+"_"+local+"\"  value=\"\" id=\""+dbmasterid+"_"+dbcolumno+"_"+SegId+"_quickfindercode\" />");
			file.append("<input type=\"text\" name=\""+columnName+"\"  value=\"'0'\" id=\""+dbmasterid+"_"+dbcolumno+"_"+SegId+"_groupid\" />");
			file.append("<input type=\"hidden\" name=\""+columnName+"\" alt=\"targetmultiselect\" value=\"\" id=\""+dbmasterid+"_"+dbcolumno+"_"+SegId+"_dbsave\" />");
			file.append("<input type=\"hidden\"   value=\"\" id=\""+dbmasterid+"_"+dbcolumno+"_"+SegId+"_node\" />");
			file.append("<input type=\"hidden\"   value=\"0\" id=\""+dbmasterid+"_"+dbcolumno+"_"+SegId+"_pagenoforpagination\" />");
			file.append("<input type=\"hidden\"   value=\"1\" id=\""+dbmasterid+"_"+dbcolumno+"_"+SegId+"_startno\" />");
		    file.append("</li>");
		    file.append("<span name=\"mandatory\" id=\""+dbmasterid+"_"+dbcolumno+"_"+SegId+"\" alt=\"ajax\" class=\""+mandatoryAlt+"\" style=\"display:none;\" title=\""+columnName+"\" ></span></td>");
		    } catch (Exception e) {
			    logger.log(Level.SEVERE, "Exception", e);
		      }
		return file;
	}


	public StringBuffer parseXmlToHtmlButton(HashMap<String, String> hash) throws Exception {
		
		String className = hash.get("dbclassName");
        String ColumnName = hash.get("ColumnName");
        String colInputType = hash.get("colInputType");
        String dbcolumno = hash.get("dbcolumno");
        String SegId = hash.get("SegId");
        String eventToPass = hash.get("eventToPass");
        String isMig3 = hash.get("isMig3");
        String masterId  = hash.get("masterid");
        
        boolean isEdit = "E".equalsIgnoreCase(config.get("dbOpCode"));
        StringBuffer html = new StringBuffer();
        try {			
	        
	        if ((ColumnName != null) && (ColumnName.length() > 0) && !"null".equalsIgnoreCase(ColumnName) && "submit".equalsIgnoreCase(colInputType))
	        {
	        	if ("yes".equalsIgnoreCase(isMig3))
	        	{
		        	html.append("<td  class=\"tdclass1\"><input align=\"center\"  class=\""+ className +"\"  type=\"Button\"  onclick=\"javascript:mysubmit(this);\" name=\""+ColumnName+"\" id=\""+ColumnName+"\" ");
		        	if(isEdit) 
		        	{
		        		html.append(" value=\"Save\" class=\"formStylebuttonAct\"  "+eventToPass+" /></td>");
		        	} 
		        	else 
		        	{
		        		html.append(" value=\"Update\" class=\"formStylebuttonAct\"  "+eventToPass+" /></td>");
		        	}
	        	} 
	        	else 
	        	{
	        		html.append("<td  class=\"tdclass\"><input align=\"center\"  class=\""+ className +"\"  type=\"Button\"  onclick=\"javascript:mysubmit(this);\" name=\""+ColumnName+"\" id=\""+ColumnName+"\"  value=\"Submit\" class=\"formStylebuttonAct\"  "+eventToPass+" /></td>");
	        	}
	        }
	        
	        if ((ColumnName != null) && (ColumnName.length() > 0) && !"null".equalsIgnoreCase(ColumnName) && "button".equalsIgnoreCase(colInputType))
	        {
	
	        	if ("yes".equalsIgnoreCase(isMig3))
	        	{
		        	html.append("<td class=\"tdclass1\"><input align=\"center\"  class=\""+ className +"\"   type=\""+colInputType+"\"   name=\""+ColumnName+"\" id=\""+ColumnName+"\" value=\""+ColumnName+"\"  class=\"formStylebuttonAct\"  "+eventToPass+" /></td>");
	        	} 
	        	else 
	        	{
	        		html.append("<td class=\"tdclass\"><input align=\"center\"  class=\""+ className +"\"   type=\""+colInputType+"\"   name=\""+ColumnName+"\" id=\""+ColumnName+"\" value=\""+ColumnName+"\"  class=\"formStylebuttonAct\"  "+eventToPass+" /></td>");
	        	}
	        	
	        }	
	
	         if ((ColumnName != null) && (ColumnName.length() > 0) && !"null".equalsIgnoreCase(ColumnName) && "save".equalsIgnoreCase(colInputType))
	        {
	        	if ("yes".equalsIgnoreCase(isMig3))
	        	{
		        	html.append("<td  class=\"tdclass1\"><input align=\"center\"  class=\""+ className +"\"   type=\""+colInputType+"\"  onclick=\"javascript:mysave('"+ColumnName+"');\"  name=\""+ColumnName+"\" id=\""+ColumnName+"\" value=\""+ColumnName+"\"  class=\"formStylebuttonAct\"  "+eventToPass+" /></td>");
	        	} 
	        	else 
	        	{
	        		html.append("<td  class=\"tdclass\"><input align=\"center\"  class=\""+ className +"\"   type=\""+colInputType+"\"  onclick=\"javascript:mysave('"+ColumnName+"');\"  name=\""+ColumnName+"\" id=\""+ColumnName+"\" value=\""+ColumnName+"\"  class=\"formStylebuttonAct\"  "+eventToPass+" /></td>");	        		
	        	}
	        }
	         if ("yes".equalsIgnoreCase(isMig3))
	        {
		        html.append("<input type=\"hidden\" name=\"MIG3"+masterId+"_"+dbcolumno+"_"+SegId+"\" id=\""+masterId+"_"+dbcolumno+"_"+SegId+"_$zrow_debug_count\" value=\""+masterId+"_"+dbcolumno+"_"+SegId+"_$zrow_debug_count\" />");	     
	        }

        } catch (Exception e) {
		      logger.log(Level.SEVERE, "Exception", e);
		    }
        
         return html;
        
	}


	public StringBuffer parseXmlTohidden(HashMap<String, String> hash) throws Exception {
		StringBuffer file = new StringBuffer();
		String dbmasterid = hash.get("masterid");
		String dbcolumno = hash.get("dbcolumno");
		String SegId = hash.get("SegId");
		String dbdefault = hash.get("dbdefault");
		String columnname = hash.get("ColumnName");
        file.append("<input type=\"hidden\" name=\""+columnname+"\" id=\""+dbmasterid+"_"+dbcolumno+"_"+SegId+"\"  value=\""+dbdefault+"\" >");
		return file;
	}


	public void parseXmlFile(String xmlFile, boolean validating)
			throws Exception {

		try {
			File file = new File(xmlFile);

			long length = file.length();
			if(length == 0 ) {
				logger.log(Level.INFO," AHD file size is Zero  or already process hence quitting =========:"+xmlFile);
				return;
			}
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setValidating(validating);
			// Do not resolve external entities from the parsed file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(file, this);

		} catch (SAXParseException err) {
			logger.log(Level.INFO, "SAXParseException                ::::::::::::::::::::::::::::::::::::::\n");
			logger.log(Level.INFO, "                            Xml Parsing Error occurs at                 File Name          :"
							+ xmlFile + "              \n");
			logger.log(Level.INFO, "                                                                        Line Number        :"
							+ err.getLineNumber() + "              \n");
			logger.log(Level.INFO, "                                                                        Column Number      :"
							+ err.getColumnNumber() + "            \n");
			logger.log(Level.INFO, "SAXException  Message            ::::::::::::::::::::::::::::::::::::::\n");
			err.getMessage();
			logger.log(Level.INFO, "SAXException  StackTrace         ::::::::::::::::::::::::::::::::::::::\n");
			logger.log(Level.SEVERE, "Exception", err);
			throw err;
		} catch (ParserConfigurationException ex) {
			logger.log(Level.INFO, "ParserConfigurationException           ::::::::::::::::::::::::::::::::::::::\n");
			logger.log(Level.SEVERE, "Exception", ex);
			throw ex;
		} catch (IOException ie) {
			logger.log(Level.INFO, "IOException           ::::::::::::::::::::::::::::::::::::::\n");
			logger.log(Level.SEVERE, "Exception", ie);
			throw ie;
		}
	}


	public void parseCSVFile(String xmlFile, boolean validating)
			throws Exception {
		
		FileReader fReader = null;
		CSVReader cReader = null;
		try {
			File file = new File(xmlFile);

			long length = file.length();
			if(length == 0 ) {
				logger.log(Level.INFO," AHD file size is Zero  or already process hence quitting =========:"+xmlFile);
				return;
			}

			String delimiter = ",";
		    fReader = new FileReader(xmlFile);
		    cReader = new CSVReader(fReader,delimiter.charAt(0));


			String[] headerRow = null;
			String[] nextLine;

		    int FileRow = 0;
		    int rowCount = 0;
		    Integer localrowcount = 1;
		    StringBuilder buffer = new StringBuilder(1024);
		    AttributesImpl atts = new AttributesImpl();
		    String nullString = "";
		    String instPath = "";
		    String path = "";
		    String tableName1 = "";
		    String type = "String";		    
		    String DefaultNameSpace = "";
		    
		    Iterator<String> itr = columnMetaData.keySet().iterator();
		    segmentName = config.get("TARGET_TABLE");
		    if (itr.hasNext()) {
		    	  tableName1 = itr.next();
		    	  xmlColumns = columnMetaData.get(tableName1).get("xmlColumn");
			      headerRow = new String[xmlColumns.toArray().length];
			      Object [] xmlColumnObj = xmlColumns.toArray();
			      for (int hi = 0; hi < xmlColumnObj.length; hi++) {
				  headerRow[hi] = xmlColumnObj[hi].toString();
				  
			      }
		    }
		    path = tableName1.substring(0,tableName1.length() - 1);
		    String tmp = (String)path.subSequence(0, path.lastIndexOf('/'));
		    instPath = tmp;

		    long startTime = System.currentTimeMillis();
		    int emptyRowCount = 0;
		    while ((nextLine = cReader.readNext()) != null) {
		    	int blankCount = 0;
		    	if (FileRow == 0 && "2".equalsIgnoreCase(fileGenFormat)) {
		          headerRow = nextLine;
		          FileRow++;
		          logger.log(Level.INFO,"Skipping the header ....");
		          continue;
		        }
		    	buffer.setLength(0);
		        FileRow++;
		        atts.clear();
		        for(int i = 0; i < nextLine.length; i++) {
		          String headerName = headerRow[i].toUpperCase();
		          if (headerName != null) {
		            String xmlData = nextLine[i];
		            String dbVal = ConnectionUtil.getEscapeString(xmlData, databaseType);
		            atts.addAttribute(DefaultNameSpace, nullString, headerName, type, dbVal);
		            if(dbVal==null ||("").equalsIgnoreCase(dbVal.trim())){
		            	blankCount++;
		            }
		           }
		        	
		        }
		        // To ignore blank rows
		       
		        if(blankCount == nextLine.length)
		        	emptyRowCount++;
		        
		        
		        currentPath = "";
		        startElement(DefaultNameSpace, nullString, path, atts);
		        endElement(nullString, nullString, instPath);
		        localrowcount = Integer.valueOf(localrowcount.intValue() + 1);        
		        rowCount++;
		    }
		    if (rowCount == 0) {
		        throw new Exception("Page Contains NO VALUES to Load");
		      }
		    if (rowCount==1&& emptyRowCount>0){
		    	 throw new Exception("Page Contains NO VALUES to Load");
		    }
		    
		    currentPath = config.get("START_TAG");
		    endElement(nullString, nullString, config.get("START_TAG"));
		    long endTime = System.currentTimeMillis();
		    logger.log(Level.INFO,"net time taken ##########"+(endTime - startTime)+" ################## for "+localrowcount);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception", ex);
			throw ex;
		} finally {
			if(cReader != null) {
				try {
					cReader.close();
				} catch (Exception e2) {
					logger.log(Level.INFO, "Exception", e2);
				}
			}
			
			if(fReader != null) {
				try {
					fReader.close();
				} catch (Exception e2) {
					logger.log(Level.INFO, "Exception", e2);
				}
			}
		}

	}

}
