package com.rennero.common.fw.io.util;

import com.rennero.raymedi.common.util.ConnectionUtil;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.xml.sax.helpers.DefaultHandler;

public class CommAHDXmlConvertor extends DefaultHandler {
	private static Logger logger = Logger.getLogger("CommAHDXmlConvertor.class");

	private String currentText = "";

	private int databaseType;

	private String fileGenFormat;

	private Connection connection;

	private int maxQueryArraySize;

	private ArrayList<String> dbColumns;

	private ArrayList<String> upExcepColumns;

	private ArrayList<String> attrNames;

	private ArrayList<String> dbColumnGenTypes;

	private ArrayList<String> dbDefaultValues;

	private ArrayList<String> dbDataTypes;

	private ArrayList<String> inTypes;

	private ArrayList<String> titles;

	private ArrayList<String> ignoreList;

	private ArrayList<String> dbajaxparams;

	private ArrayList<String> dbDataList;

	private ArrayList<String> dbajaxPostFuns;

	private ArrayList<String> dbajaxEmptyFuns;

	private ArrayList<String> ajaxIds;

	private ArrayList<String> dbDisplayNames;

	private ArrayList<String> LINK;

	private ArrayList<String> columVal;

	private ArrayList<String> foreignKeys;

	private ArrayList<String> dbMandatorys;

	private ArrayList<String> dbMandTypes;

	private ArrayList<String> dbMandQryString;

	private ArrayList<String> dbClassNames;

	private ArrayList<String> groupList;

	private ArrayList<String> colValues;

	private ArrayList<String> parentKeys;

	private ArrayList<String> primKeyInfos;

	private ArrayList<Integer> indexValues;

	private ArrayList<String> columnDatatypes;

	private ArrayList<String> dbDataSizes;

	private HashMap<String, Object> queryTemplates;

	private String displayType;

	private boolean dropTable;

	private boolean deleteTable;

	private String backupType;

	private HashMap<String, String> config;

	private HashMap<String, Object> metaDataMap;

	private HashMap<String, HashMap<String, ArrayList<String>>> groupCaptionsMap;

	private HashMap<String, HashMap<String, Object>> objectCache;

	private HashMap<String, String> metaData;

	private boolean freshDeleteStmt;

	private boolean freshUpdateStmt;

	private String fileExtnType;

	private boolean isPropsLoaded;

	// running row count of grid segments, used to alternate row styles
	private int errorCount;

	private HashMap<String, String> nameMap, defaultValueMap,
			renameMap, keyMap, labelMap;

	@SuppressWarnings({ "unchecked", "static-access" })
	public void generateTemplate(Connection con, HashMap<String, String> prop_values,
			HashMap<String, Object> config,
			HashMap<String, HashMap<String, ArrayList<String>>> groupCaptions) throws Exception {
		this.connection = con;
		this.config = prop_values;
		metaDataMap = config;
		groupCaptionsMap = groupCaptions;
		maxQueryArraySize = ConnectionUtil.MAX_QRY_ARRAY_SIZE;
		databaseType = Integer.parseInt(prop_values.get("databaseType"));
		fileExtnType = this.config.get("FILE_EXTN_TYPE");
		backupType = this.config.get("md_bkpType");
		fileGenFormat = this.config.get("fileGenFormat");
		if(!isPropsLoaded)
			setXFWProp();
		if(backupType == null)
			backupType = "complete";
		if(config.get("metaData") != null)
			metaData = (HashMap<String, String>) config.get("metaData");
		Iterator<String> it = groupCaptions.keySet().iterator();
		HashMap<String, String> initialValues = new HashMap<>();
		while(it.hasNext()) {
			StringBuffer employeeTypesss = new StringBuffer();
			HashMap<String, Object>  hmScreen = new HashMap<>();
			String segKey = it.next();
			indexValues = new ArrayList<>();
			columnDatatypes = new ArrayList<>();
			dbColumns = groupCaptionsMap.get(segKey).get("dbColumn");
			upExcepColumns = groupCaptionsMap.get(segKey).get("upExcepColumn");
			dbDataTypes = groupCaptionsMap.get(segKey).get("dbDataType");
			dbDataSizes = groupCaptionsMap.get(segKey).get("dbDataSize");
			attrNames = groupCaptionsMap.get(segKey).get("dbColumnInputType");
			dbColumnGenTypes = groupCaptionsMap.get(segKey).get("dbColumnGenType");
			titles = groupCaptionsMap.get(segKey).get("dbTitle");
			ignoreList = groupCaptionsMap.get(segKey).get("dbOptValue");
			dbDisplayNames = groupCaptionsMap.get(segKey).get("dbDisplayName");
			ajaxIds = groupCaptionsMap.get(segKey).get("dbAjaxId");
			foreignKeys = groupCaptionsMap.get(segKey).get("dbMaxLength");
			dbMandatorys = groupCaptionsMap.get(segKey).get("dbMandatory");
			dbMandTypes = groupCaptionsMap.get(segKey).get("dbMandType");
			dbMandQryString = groupCaptionsMap.get(segKey).get("dbMandQry");
			dbClassNames = groupCaptionsMap.get(segKey).get("dbClassName");
			groupCaptionsMap.get(segKey).get("dbTypeId");
			groupList = groupCaptionsMap.get(segKey).get("dbTextType");
			dbDefaultValues = groupCaptionsMap.get(segKey).get("defaultValue");
			dbajaxparams = groupCaptionsMap.get(segKey).get("dbAjaxParam");
			dbDataList = groupCaptionsMap.get(segKey).get("dbservletname");
			dbajaxPostFuns = groupCaptionsMap.get(segKey).get("dbajaxpostfun");
			dbajaxEmptyFuns = groupCaptionsMap.get(segKey).get("dbajaxemptyfun");
			groupCaptionsMap.get(segKey).get("dbMandResult");
			String currentProcess = groupCaptionsMap.get(segKey).get("segInfo").get(2);
			displayType = groupCaptionsMap.get(segKey).get("segInfo").get(5);
			inTypes = groupCaptionsMap.get(segKey).get("inType");
			primKeyInfos = groupCaptionsMap.get(segKey).get("dbPrimaryKeyInfo");
			LINK = groupCaptionsMap.get(segKey).get("dbLink");
			columVal = groupCaptionsMap.get(segKey).get("dbColumno");
			String splittedString = segKey.substring(0,segKey.lastIndexOf("/"));
			String segNames  = splittedString.substring(splittedString.lastIndexOf("/")+1);
			String types = renameMap.get(segNames);
			String parentName = parentKeys.get(0);
			String masterId= this.config.get("master_id");
			String columNo = labelMap.get(segNames);
			String segId = defaultValueMap.get(segNames);
			String ids=masterId+"_"+columNo+"_"+segId;
			String filedJoins;
			if("0".equalsIgnoreCase(columNo)){
				if("6".equalsIgnoreCase(types)){
					filedJoins="_UI_CHILD_"+segNames+"#"+ids+"@@";
				}else{
					filedJoins="_UI_CHILD_"+segNames+"#"+ids;
				}
			}else{
				String segName = keyMap.get(segNames);
				if("6".equalsIgnoreCase(types)){
					filedJoins="_UI_CHILD_"+segName+"#"+ids+"@@";
				}else{
					filedJoins="_UI_CHILD_"+segName+"#"+ids;
				}
			}
			if(!"3".equalsIgnoreCase(displayType) && colValues.get(0).equalsIgnoreCase(defaultValueMap.get(segNames)) ||
					!"3".equalsIgnoreCase(displayType) &&"6".equalsIgnoreCase(types)||
					!"3".equalsIgnoreCase(displayType) && nameMap.get(parentName).contains(labelMap.get(segNames))) {
				employeeTypesss.append("<div id=\""+ids+"\" name=\""+filedJoins+"\" class=\"tab_content\" > \n ");
			} else  if(!"3".equalsIgnoreCase(displayType) && "7".equalsIgnoreCase(types)) {
				employeeTypesss.append("<div style=\"display:none;\"  name=\""+filedJoins+"\"  id=\""+segNames+"\"  class=\"link_Display\"  > \n");
			} else if(!"3".equalsIgnoreCase(displayType)) {
				employeeTypesss.append("<div style=\"display:none;\"  name=\""+filedJoins+"\"  id=\""+ids+"\"  class=\"tab_content\"  > \n");
			}
			if("1".equalsIgnoreCase(displayType)){
				// one field per row
				employeeTypesss.append("<table >");
				int k = 0;
				for(int i=0; i<dbDataTypes.size(); i++) {
					String  field       = dbColumns.get(i);
					String  inType      = attrNames.get(i);
					String  ColumnGenType=dbColumnGenTypes.get(i);
					String  dbtitle     = titles.get(i);
					String  dboptvalue  = ignoreList.get(i);
					String  dbdisplayname = dbDisplayNames.get(i);
					String  dbajaxid =  ajaxIds.get(i);
					String  links =LINK.get(i);
					String  colums =columVal.get(i);
					String  dbmaxlength =foreignKeys.get(i);
					String  dbmandatory = dbMandatorys.get(i);
					String  dbmandtype = dbMandTypes.get(i);
					String  dbmandqry = dbMandQryString.get(i);
					String  dbclassName = dbClassNames.get(i);
					String  dbtextype = groupList.get(i);
					String  dbdefault = dbDefaultValues.get(i);
					String  dbajaxparam = dbajaxparams.get(i);
					String  dbservletname = dbDataList.get(i);
					String  dbajaxpost = dbajaxPostFuns.get(i);
					String  dbajaxlast = dbajaxEmptyFuns.get(i);
					String  methodName=methodChkQryEval(masterId,segId,colums,inType,this.config);
					if("2".equalsIgnoreCase(dbmandtype) || "3".equalsIgnoreCase(dbmandtype)) {
						boolean flag = updateMandatoryField(masterId,segId,colums,dbmandqry,Integer.parseInt(dbmandtype));
						if(flag)
							dbmandatory = "1";
						else
							dbmandatory = "0";
					}
					if("datetime".equalsIgnoreCase(dbDataTypes.get(i)))
						columnDatatypes.add("1");
					else if("boolean".equalsIgnoreCase(dbDataTypes.get(i)) || "bit".equalsIgnoreCase(dbDataTypes.get(i)))
						columnDatatypes.add("2");
					else
						columnDatatypes.add("0");
					initialValues.put(field, "");
					initialValues.put("zrow_debug_count", "1");
					if("hidden".equalsIgnoreCase(inType))
						employeeTypesss.append("<tr style=\"width:100%;vertical-align:middle;display:none;\"> \n");
					else
						employeeTypesss.append("<tr style=\"width:100%;vertical-align:middle;\"> \n");
					HashMap<String, String> dbResults = new HashMap<>();
					dbResults.put("ColumnName", field);
					dbResults.put("masterid", masterId);
					dbResults.put("processType", currentProcess);
					dbResults.put("dbtitle", dbtitle);
					dbResults.put("dboptvalue", dboptvalue);
					dbResults.put("dbdisplayname", dbdisplayname);
					dbResults.put("dbmaxlength", dbmaxlength);
					dbResults.put("dbmandatory", dbmandatory);
					dbResults.put("dbclassName", dbclassName);
					dbResults.put("dbtextype", dbtextype);
					dbResults.put("dbdefault", dbdefault);
					dbResults.put("dbcolumno", colums);
					dbResults.put("SegId", defaultValueMap.get(segNames));
					dbResults.put("eventToPass", methodName);
					dbResults.put("colInputType", inType);
					dbResults.put("ColumnGenType", ColumnGenType);
					dbResults.put("dbajaxid", dbajaxid);
					dbResults.put("dbwidth", "200px");
					dbResults.put("isMig3", "no");
					dbResults.put("dbajaxparam", dbajaxparam);
					dbResults.put("dbservlet",dbservletname);
					dbResults.put("dbajaxpost",dbajaxpost);
					dbResults.put("dbajaxlast", dbajaxlast);
					String className ;
					if(k%2 == 0){
						className = "labelClass2";
					} else {
						className = "labelClass";
					}
					if("textbox".equalsIgnoreCase(inType)){
						String mandatoryFlag =dbMandatorys.get(i);
						if(dbdisplayname != null && !"".equalsIgnoreCase(dbdisplayname.trim()) && !"null".equalsIgnoreCase(dbdisplayname)) {
							employeeTypesss.append(new StringBuilder().append("<td class=\"").append(className).append("\" ><LABEL  alt=\"textbox\" class=\"labelc\">").toString());
							employeeTypesss.append(new StringBuilder().append(" ").append(dbdisplayname).append("</LABEL>").toString());
							if("1".equalsIgnoreCase(mandatoryFlag))
								employeeTypesss.append(" <font color=\"red\" size=\"3\" >*</font> </td> \n ");
						} else {
							employeeTypesss.append(new StringBuilder().append("<td class=\"").append(className).append("\" ><LABEL  alt=\"textbox\"  class=\"labelc\">").toString());
							employeeTypesss.append(new StringBuilder().append(" ").append(toFormat(field)).append("</LABEL>").toString());
							if("1".equalsIgnoreCase(mandatoryFlag))
								employeeTypesss.append(" <font color=\"red\" size=\"3\" >*</font></td> \n ");
						}
						employeeTypesss.append(parseXmlToHtmlTextBox(dbResults));
					} else if("ajax".equalsIgnoreCase(inType) || "ajaxhidden".equalsIgnoreCase(inType)){
						String mandatoryFlag = dbMandatorys.get(i);
						if(dbdisplayname != null && !"".equalsIgnoreCase(dbdisplayname.trim()) && !"null".equalsIgnoreCase(dbdisplayname)) {
							employeeTypesss.append(new StringBuilder().append("<td class=\"").append(className).append("\" ><LABEL  alt=\"ajaxbox\" class=\"labelc\">").toString());
							employeeTypesss.append(new StringBuilder().append(" ").append(dbdisplayname).append("</LABEL>").toString());
							if("1".equalsIgnoreCase(mandatoryFlag))
								employeeTypesss.append(" <font color=\"red\" size=\"3\" >*</font> </td> \n ");
						} else {
							employeeTypesss.append(new StringBuilder().append("<td class=\"").append(className).append("\" ><LABEL  alt=\"ajaxbox\"  class=\"labelc\">").toString());
							employeeTypesss.append(new StringBuilder().append(" ").append(toFormat(field)).append("</LABEL>").toString());
							if("1".equalsIgnoreCase(mandatoryFlag))
								employeeTypesss.append(" <font color=\"red\" size=\"3\" >*</font></td> \n ");
						}
						employeeTypesss.append(parseXmlToHtmlAjax(dbResults));
					} else if("checkbox".equalsIgnoreCase(inType) || "radio".equalsIgnoreCase(inType)) {
						String mandatoryFlag = dbMandatorys.get(i);
						if(dbdisplayname != null && !"".equalsIgnoreCase(dbdisplayname.trim()) && !"null".equalsIgnoreCase(dbdisplayname)) {
							employeeTypesss.append(new StringBuilder().append("<td class=\"").append(className).append("\"><LABEL  class=\"labelc\" alt=\"checkradio\">").toString());
							employeeTypesss.append(new StringBuilder().append(" ").append(dbdisplayname).append("</LABEL>").toString());
						} else {
							employeeTypesss.append(new StringBuilder().append("<td class=\"").append(className).append("\"><LABEL   class=\"labelc\" alt=\"checkradio\" >").toString());
							employeeTypesss.append(new StringBuilder().append(" ").append(toFormat(field)).append("</LABEL>").toString());
						}
						if("1".equalsIgnoreCase(mandatoryFlag))
							employeeTypesss.append(" <font color=\"red\" size=\"3\" >*</font></td> \n ");
						employeeTypesss.append(parseXmlToHtmlCheckBox(dbResults));
					} else if("select".equalsIgnoreCase(inType)) {
						String mandatoryFlag = dbMandatorys.get(i);
						if(dbdisplayname != null && !"".equalsIgnoreCase(dbdisplayname.trim()) && !"null".equalsIgnoreCase(dbdisplayname)) {
							employeeTypesss.append(new StringBuilder().append("<td class=\"").append(className).append("\"><LABEL  class=\"labelc\" alt=\"select\">").toString());
							employeeTypesss.append(new StringBuilder().append(" ").append(dbdisplayname).append("</LABEL>").toString());
						} else {
							employeeTypesss.append(new StringBuilder().append("<td class=\"").append(className).append("\"><LABEL   class=\"labelc\" alt=\"select\">").toString());
							employeeTypesss.append(new StringBuilder().append(" ").append(toFormat(field)).append("</LABEL>").toString());
						}
						if("1".equalsIgnoreCase(mandatoryFlag))
							employeeTypesss.append(" <font color=\"red\" size=\"3\" >*</font></td> \n ");
						employeeTypesss.append(parseXmlToHtmlOption(dbResults));
					} else if("gftmultiselect".equalsIgnoreCase(inType)) {
						String mandatoryFlag = dbMandatorys.get(i);
						if(dbdisplayname != null && !"".equalsIgnoreCase(dbdisplayname.trim()) && !"null".equalsIgnoreCase(dbdisplayname)) {
							employeeTypesss.append(new StringBuilder().append("<td class=\"").append(className).append("\"><LABEL  class=\"labelc\" alt=\"select\">").toString());
							employeeTypesss.append(new StringBuilder().append(" ").append(dbdisplayname).append("</LABEL>").toString());
						} else {
							employeeTypesss.append(new StringBuilder().append("<td class=\"").append(className).append("\"><LABEL   class=\"labelc\" alt=\"select\">").toString());
							employeeTypesss.append(new StringBuilder().append(" ").append(toFormat(field)).append("</LABEL>").toString());
						}
						if("1".equalsIgnoreCase(mandatoryFlag))
							employeeTypesss.append(" <font color=\"red\" size=\"3\" >*</font></td> \n ");
						employeeTypesss.append(parseXmlToGftMultiSelect(dbResults));
					}  else if("targetMultiSelect".equalsIgnoreCase(inType)) {
						String mandatoryFlag = dbMandatorys.get(i);
						if(dbdisplayname != null && !"".equalsIgnoreCase(dbdisplayname.trim()) && !"null".equalsIgnoreCase(dbdisplayname)) {
							employeeTypesss.append(new StringBuilder().append("<td class=\"").append(className).append("\"><LABEL  class=\"labelc\" alt=\"select\">").toString());
							employeeTypesss.append(new StringBuilder().append(" ").append(dbdisplayname).append("</LABEL>").toString());
						} else {
							employeeTypesss.append(new StringBuilder().append("<td class=\"").append(className).append("\"><LABEL   class=\"labelc\" alt=\"select\">").toString());
							employeeTypesss.append(new StringBuilder().append(" ").append(toFormat(field)).append("</LABEL>").toString());
						}
						if("1".equalsIgnoreCase(mandatoryFlag))
							employeeTypesss.append(" <font color=\"red\" size=\"3\" >*</font></td> \n ");
						employeeTypesss.append(targetMultiSelect(dbResults));
					} else if("submit".equalsIgnoreCase(inType) || "button".equalsIgnoreCase(inType) || "save".equalsIgnoreCase(inType)) {
						employeeTypesss.append(parseXmlToHtmlButton(dbResults));
					} else if("link".equalsIgnoreCase(inType)) {
						employeeTypesss.append(new StringBuilder().append("<td class=\"").append(className).append("\" id=\"").append(masterId).append("\">").append(links).append("</td> \n ").toString());
					}
					else if("label".equalsIgnoreCase(inType)) {
						if ("lbl".equalsIgnoreCase(ColumnGenType) && dbdefault != null && !"".equalsIgnoreCase(dbdefault.trim()) && !"null".equalsIgnoreCase(dbdefault)) {
							int width= dbdefault.length()+140;
							if(dbclassName != null && !"".equalsIgnoreCase(dbclassName.trim()) && !"null".equalsIgnoreCase(dbclassName)) {
								employeeTypesss.append(new StringBuilder().append("</tr><tr class=\"labelCls\"><td COLSPAN=2 id=\"").append(masterId).append("\"><label style=\"width=").append(width).append("px;\" class=\"").append(dbclassName).append("\">").append(dbdefault).append("<LABEL class=\"labelc\"></td></tr><tr></tr><tr> \n ").toString());
							} else {
								employeeTypesss.append(new StringBuilder().append("</tr><tr class=\"labelCls\"><td COLSPAN=2 id=\"").append(masterId).append("\"><label style=\"width=").append(width).append("px;\" class=\"segHead\">").append(dbdefault).append("<LABEL class=\"labelc\"></td></tr><tr></tr><tr> \n ").toString());
							}
						}
					}else if("hidden".equalsIgnoreCase(inType)) {
						employeeTypesss.append(parseXmlTohidden(dbResults));
					}
					employeeTypesss.append("</tr>\n");
					if(!"hidden".equalsIgnoreCase(inType) && !"label".equalsIgnoreCase(inType)) {
						k++ ;
					}
					else {
						logger.log(Level.FINE, "... donothing...");
					}
				}
				employeeTypesss.append("</table> \n");
			} else if("2".equalsIgnoreCase(displayType)) {
				// two fields per row
				int index=0,k=0;
				employeeTypesss.append("<table > \n");
				for(int i=0; i<dbDataTypes.size(); i++) {
					String  field = dbColumns.get(i);
					String  inType = attrNames.get(i);
					String  ColumnGenType=dbColumnGenTypes.get(i);
					String  dbtitle = titles.get(i);
					String  dboptvalue = ignoreList.get(i);
					String  dbdisplayname = dbDisplayNames.get(i);
					String  dbajaxid =  ajaxIds.get(i);
					String  dbmaxlength = foreignKeys.get(i);
					String  dbmandatory = dbMandatorys.get(i);
					String  dbmandtype = dbMandTypes.get(i);
					String  dbmandqry = dbMandQryString.get(i);
					String  dbclassName = dbClassNames.get(i);
					String  dbtextype = groupList.get(i);
					String  dbdefault = dbDefaultValues.get(i);
					String  dbajaxparam = dbajaxparams.get(i);
					String  dbservletname = dbDataList.get(i);
					String  dbajaxpost = dbajaxPostFuns.get(i);
					String  dbajaxlast = dbajaxEmptyFuns.get(i);
					String  links =LINK.get(i);
					String  colums =columVal.get(i);
					String   methodName=methodChkQryEval(masterId,segId,colums,inType,this.config);
					if("2".equalsIgnoreCase(dbmandtype) || "3".equalsIgnoreCase(dbmandtype)) {
						boolean flag = updateMandatoryField(masterId,segId,colums,dbmandqry,Integer.parseInt(dbmandtype));
						if(flag)
							dbmandatory = "1";
						else
							dbmandatory = "0";
					}
					if("datetime".equalsIgnoreCase(dbDataTypes.get(i)))
						columnDatatypes.add("1");
					else if("boolean".equalsIgnoreCase(dbDataTypes.get(i)) || "bit".equalsIgnoreCase(dbDataTypes.get(i)))
						columnDatatypes.add("2");
					else
						columnDatatypes.add("0");
					initialValues.put(field, "");
					initialValues.put("zrow_debug_count", "1");
					String tdClassName;
					if(index%2 == 0) {
						employeeTypesss.append("<tr style=\"width:100%;vertical-align:middle;\">\n");
						if(k % 2 == 0)
							tdClassName = "labelClass2";
						else
							tdClassName ="labelClass";
						k++;
					} else {
						if(k%2 != 0)
							tdClassName ="labelClass2";
						else
							tdClassName ="labelClass";
						employeeTypesss.append("<td style=\"width:80px;\"></td>\n");
					}
					HashMap<String, String> dbResults = new HashMap<>();
					dbResults.put("ColumnName", field);
					dbResults.put("masterid", masterId);
					dbResults.put("processType", currentProcess);
					dbResults.put("dbtitle", dbtitle);
					dbResults.put("dboptvalue", dboptvalue);
					dbResults.put("dbdisplayname", dbdisplayname);
					dbResults.put("dbmaxlength", dbmaxlength);
					dbResults.put("dbmandatory", dbmandatory);
					dbResults.put("dbclassName", dbclassName);
					dbResults.put("dbtextype", dbtextype);
					dbResults.put("dbdefault", dbdefault);
					dbResults.put("dbcolumno", colums);
					dbResults.put("SegId", defaultValueMap.get(segNames));
					dbResults.put("eventToPass", methodName);
					dbResults.put("colInputType", inType);
					dbResults.put("dbajaxid", dbajaxid);
					dbResults.put("dbwidth", "200px");
					dbResults.put("isMig3", "no");
					dbResults.put("dbajaxparam", dbajaxparam);
					dbResults.put("dbservlet",dbservletname);
					dbResults.put("dbajaxpost",dbajaxpost);
					dbResults.put("dbajaxlast", dbajaxlast);
					if("textbox".equalsIgnoreCase(inType)) {
						if(dbdisplayname != null && !"".equalsIgnoreCase(dbdisplayname.trim()) && !"null".equalsIgnoreCase(dbdisplayname)) {
							employeeTypesss.append(new StringBuilder().append("<td class=\"").append(tdClassName).append("\"><LABEL  class=\"labelc\">").append(dbdisplayname).append("</LABEL></td> \n").toString());
						} else {
							employeeTypesss.append(new StringBuilder().append("<td class=\"").append(tdClassName).append("\"><LABEL   class=\"labelc\">").append(toFormat(field)).append("</LABEL></td> \n").toString());
						}
						employeeTypesss.append(parseXmlToHtmlTextBox(dbResults));
						index++;
					} else if("ajax".equalsIgnoreCase(inType) || "ajaxhidden".equalsIgnoreCase(inType)) {
						if(dbdisplayname != null && !"".equalsIgnoreCase(dbdisplayname.trim()) && !"null".equalsIgnoreCase(dbdisplayname)) {
							employeeTypesss.append(new StringBuilder().append("<td class=\"").append(tdClassName).append("\"><LABEL  class=\"labelc\">").append(dbdisplayname).append("</LABEL></td> \n").toString());
						} else {
							employeeTypesss.append(new StringBuilder().append("<td class=\"").append(tdClassName).append("\"><LABEL    class=\"labelc\">").append(toFormat(field)).append("</LABEL></td> \n").toString());
						}
						employeeTypesss.append(parseXmlToHtmlAjax(dbResults));
						index++;
					} else if("checkbox".equalsIgnoreCase(inType) || "radio".equalsIgnoreCase(inType)) {
						if(dbdisplayname != null && !"".equalsIgnoreCase(dbdisplayname.trim()) && !"null".equalsIgnoreCase(dbdisplayname)) {
							employeeTypesss.append(new StringBuilder().append("<td class=\"").append(tdClassName).append("\"><LABEL  class=\"labelc\">").append(dbdisplayname).append("</LABEL></td> \n").toString());
						} else {
							employeeTypesss.append(new StringBuilder().append("<td class=\"").append(tdClassName).append("\"><LABEL  class=\"labelc\">").append(toFormat(field)).append("</LABEL></td> \n").toString());
						}
						employeeTypesss.append(parseXmlToHtmlCheckBox(dbResults));
						index++;
					} else if("select".equalsIgnoreCase(inType)) {
						if(dbdisplayname != null && !"".equalsIgnoreCase(dbdisplayname.trim()) && !"null".equalsIgnoreCase(dbdisplayname)) {
							employeeTypesss.append(new StringBuilder().append("<td class=\"").append(tdClassName).append("\"><LABEL   class=\"labelc\">").append(dbdisplayname).append("</LABEL></td> \n").toString());
						} else {
							employeeTypesss.append(new StringBuilder().append("<td class=\"").append(tdClassName).append("\"><LABEL    class=\"labelc\">").append(toFormat(field)).append("</LABEL></td> \n").toString());
						}
						employeeTypesss.append(parseXmlToHtmlOption(dbResults));
						index++;
					} else if("submit".equalsIgnoreCase(inType) || "button".equalsIgnoreCase(inType) || "save".equalsIgnoreCase(inType)) {
						employeeTypesss.append(parseXmlToHtmlButton(dbResults));
						index++;
					} else if ("link".equalsIgnoreCase(inType)) {
						employeeTypesss.append(new StringBuilder().append("<td class=\"").append(tdClassName).append("\">").append(links).append("</td> \n ").toString());
						index++;
					} else if ("label".equalsIgnoreCase(inType)) {
						if ("lbl".equalsIgnoreCase(ColumnGenType) && dbdefault != null && !"".equalsIgnoreCase(dbdefault.trim()) && !"null".equalsIgnoreCase(dbdefault)) {
							int width = 140 + dbdefault.length();
							if(dbclassName != null && !"".equalsIgnoreCase(dbclassName.trim()) && !"null".equalsIgnoreCase(dbclassName)) {
								employeeTypesss.append(new StringBuilder().append("</tr><tr class=\"labelCls\"><td COLSPAN=2 id=\"").append(masterId).append("\"><label style=\"width=").append(width).append("px;\" class=\"").append(dbclassName).append("\">").append(dbdefault).append("<LABEL class=\"labelc\"></td></tr><tr></tr><tr> \n ").toString());
							} else {
								employeeTypesss.append(new StringBuilder().append("</tr><tr class=\"labelCls\"><td COLSPAN=2 id=\"").append(masterId).append("\"><label style=\"width=").append(width).append("px;\" class=\"segHead\">").append(dbdefault).append("<LABEL class=\"labelc\"></td></tr><tr></tr><tr> \n ").toString());
							}
						}
					} else if("hidden".equalsIgnoreCase(inType)) {
						employeeTypesss.append(parseXmlTohidden(dbResults));
					}
					if((index-1)%2  != 0)
						employeeTypesss.append("</tr>\n");
				}
				employeeTypesss.append("</table>\n");
			} else if("3".equalsIgnoreCase(displayType)) {
				// grid row with edit and save buttons
				if(errorCount%2 ==0) {
					employeeTypesss.append(new StringBuilder().append("<tr id=\"").append(ids).append("_$zrow_debug_count\"  class=\"labelClass\" style=\"vertical-align:middle;\">\n").toString());
				} else {
					employeeTypesss.append(new StringBuilder().append("<tr id=\"").append(ids).append("_$zrow_debug_count\" class=\"labelClass2\" style=\"vertical-align:middle;\">\n").toString());
				}
				for(int i = 0; i<dbDataTypes.size();i++) {
					String  links = LINK.get(i);
					String  colums = columVal.get(i);
					String  field = dbColumns.get(i);
					String  inType = attrNames.get(i);
					String  dbtitle = titles.get(i);
					String  dboptvalue = ignoreList.get(i);
					String  dbdisplayname = dbDisplayNames.get(i);
					String  dbajaxid =  ajaxIds.get(i);
					String  dbmaxlength =foreignKeys.get(i);
					String  dbmandatory = dbMandatorys.get(i);
					String  dbmandtype = dbMandTypes.get(i);
					String  dbmandqry = dbMandQryString.get(i);
					String  dbclassName = dbClassNames.get(i);
					String  dbtextype = groupList.get(i);
					String  dbdefault = dbDefaultValues.get(i);
					String  dbajaxparam = dbajaxparams.get(i);
					String  dbservletname = dbDataList.get(i);
					String  dbajaxpost = dbajaxPostFuns.get(i);
					String  dbajaxlast = dbajaxEmptyFuns.get(i);
					String   methodName=methodChkQryEval(masterId,segId,colums,inType,this.config);
					if("2".equalsIgnoreCase(dbmandtype) || "3".equalsIgnoreCase(dbmandtype)) {
						boolean flag = updateMandatoryField(masterId,segId,colums,dbmandqry,Integer.parseInt(dbmandtype));
						if (flag) {
							dbmandatory = "1";
						} else {
							dbmandatory = "0";
						}
					}
					if("datetime".equalsIgnoreCase(dbDataTypes.get(i)))
						columnDatatypes.add("1");
					else if("boolean".equalsIgnoreCase(dbDataTypes.get(i)) || "bit".equalsIgnoreCase(dbDataTypes.get(i)))
						columnDatatypes.add("2");
					else
						columnDatatypes.add("0");
					initialValues.put(field, "");
					initialValues.put("zrow_debug_count", "1");
					HashMap<String, String> dbResults = new HashMap<>();
					dbResults.put("ColumnName", field);
					dbResults.put("masterid", masterId);
					dbResults.put("processType", currentProcess);
					dbResults.put("dbtitle", dbtitle);
					dbResults.put("dboptvalue", dboptvalue);
					dbResults.put("dbdisplayname", dbdisplayname);
					dbResults.put("dbmaxlength", dbmaxlength);
					dbResults.put("dbmandatory", dbmandatory);
					dbResults.put("dbclassName", dbclassName);
					dbResults.put("dbtextype", dbtextype);
					dbResults.put("dbdefault", dbdefault);
					dbResults.put("dbcolumno", colums);
					dbResults.put("SegId", defaultValueMap.get(segNames));
					dbResults.put("eventToPass", methodName);
					dbResults.put("colInputType", inType);
					dbResults.put("dbajaxid", dbajaxid);
					dbResults.put("dbwidth", "50px");
					dbResults.put("dbheight", "10px");
					dbResults.put("isMig3", "yes");
					dbResults.put("dbajaxparam", dbajaxparam);
					dbResults.put("dbservlet",dbservletname);
					dbResults.put("dbajaxpost",dbajaxpost);
					dbResults.put("dbajaxlast", dbajaxlast);
					if("textbox".equalsIgnoreCase(inType)) {
						employeeTypesss.append(parseXmlToHtmlTextBox(dbResults));
					} else if("ajax".equalsIgnoreCase(inType) || "ajaxhidden".equalsIgnoreCase(inType)) {
						employeeTypesss.append(parseXmlToHtmlAjax(dbResults));
					} else if("checkbox".equalsIgnoreCase(inType) || "radio".equalsIgnoreCase(inType)) {
						employeeTypesss.append(parseXmlToHtmlCheckBox(dbResults));
					} else if("select".equalsIgnoreCase(inType)) {
						employeeTypesss.append(parseXmlToHtmlOption(dbResults));
					} else if("submit".equalsIgnoreCase(inType) || "button".equalsIgnoreCase(inType) || "save".equalsIgnoreCase(inType)) {
						employeeTypesss.append(parseXmlToHtmlButton(dbResults));
					} else if ("link".equalsIgnoreCase(inType)) {
						employeeTypesss.append(new StringBuilder().append("<td class=\"labelClass1\">").append(links).append("</td> \n ").toString());
					} else if("hidden".equalsIgnoreCase(inType)) {
						employeeTypesss.append(parseXmlTohidden(dbResults));
					}
				}
				employeeTypesss.append(new StringBuilder().append("<td><input type=\"button\" value=\"edit\" class=\"formStylebuttonAct\"   onclick=\"javascript:edit_grid('").append(ids).append("_$zrow_debug_count');\"/> </td>").toString());
				employeeTypesss.append(new StringBuilder().append("<td><input type=\"button\" value=\"save\" class=\"formStylebuttonAct\"   onclick=\"javascript:save_grid('").append(ids).append("_$zrow_debug_count');\"/> </td>").toString());
				employeeTypesss.append("</tr>\n");
				errorCount+=1 ;
			} else if("4".equalsIgnoreCase(displayType)) {
				// all fields in a single row
				employeeTypesss.append("<table  >\n");
				employeeTypesss.append("<tr style=\"width:100%;vertical-align:middle;\">\n");
				for(int i=0; i<dbDataTypes.size(); i++) {
					String  field = dbColumns.get(i);
					String  inType = attrNames.get(i);
					String  ColumnGenType = dbColumnGenTypes.get(i);
					String  dbtitle = titles.get(i);
					String  dboptvalue = ignoreList.get(i);
					String  dbdisplayname = dbDisplayNames.get(i);
					String  dbajaxid =  ajaxIds.get(i);
					String  dbmaxlength =foreignKeys.get(i);
					String  dbmandatory = dbMandatorys.get(i);
					String  dbmandtype = dbMandTypes.get(i);
					String  dbmandqry = dbMandQryString.get(i);
					String  dbclassName = dbClassNames.get(i);
					String  dbtextype = groupList.get(i);
					String  dbdefault = dbDefaultValues.get(i);
					String  dbajaxparam = dbajaxparams.get(i);
					String  dbservletname = dbDataList.get(i);
					String  dbajaxpost = dbajaxPostFuns.get(i);
					String  dbajaxlast = dbajaxEmptyFuns.get(i);
					String  links = LINK.get(i);
					String  colums =columVal.get(i);
					String   methodName=methodChkQryEval(masterId,segId,colums,inType,this.config);
					if("2".equalsIgnoreCase(dbmandtype) || "3".equalsIgnoreCase(dbmandtype)) {
						boolean flag = updateMandatoryField(masterId,segId,colums,dbmandqry,Integer.parseInt(dbmandtype));
						if(flag)
							dbmandatory = "1";
						else
							dbmandatory = "0";
					}
					if("datetime".equalsIgnoreCase(dbDataTypes.get(i)))
						columnDatatypes.add("1");
					else if("boolean".equalsIgnoreCase(dbDataTypes.get(i)) || "bit".equalsIgnoreCase(dbDataTypes.get(i)))
						columnDatatypes.add("2");
					else
						columnDatatypes.add("0");
					initialValues.put(field, "");
					initialValues.put("zrow_debug_count", "1");
					employeeTypesss.append("<td style=\"width:15px;\"></td>\n");
					HashMap<String, String> dbResults = new HashMap<>();
					dbResults.put("ColumnName", field);
					dbResults.put("masterid", masterId);
					dbResults.put("processType", currentProcess);
					dbResults.put("dbtitle", dbtitle);
					dbResults.put("dboptvalue", dboptvalue);
					dbResults.put("dbdisplayname", dbdisplayname);
					dbResults.put("dbmaxlength", dbmaxlength);
					dbResults.put("dbmandatory", dbmandatory);
					dbResults.put("dbclassName", dbclassName);
					dbResults.put("dbtextype", dbtextype);
					dbResults.put("dbdefault", dbdefault);
					dbResults.put("dbcolumno", colums);
					dbResults.put("SegId", defaultValueMap.get(segNames));
					dbResults.put("eventToPass", methodName);
					dbResults.put("colInputType", inType);
					dbResults.put("dbajaxid", dbajaxid);
					dbResults.put("dbwidth", "50px");
					dbResults.put("dbheight", "10px");
					dbResults.put("isMig3", "no");
					dbResults.put("dbajaxparam", dbajaxparam);
					dbResults.put("dbservlet",dbservletname);
					dbResults.put("dbajaxpost",dbajaxpost);
					dbResults.put("dbajaxlast", dbajaxlast);
					if("textbox".equalsIgnoreCase(inType)){
						if(dbdisplayname != null && !"".equalsIgnoreCase(dbdisplayname.trim()) && !"null".equalsIgnoreCase(dbdisplayname)) {
							employeeTypesss.append(new StringBuilder().append("<td class=\"labelClass\"><LABEL   class=\"labelc\">").append(dbdisplayname).append("</LABEL></td> \n").toString());
						} else {
							employeeTypesss.append(new StringBuilder().append("<td class=\"labelClass\"><LABEL  class=\"labelc\">").append(toFormat(field)).append("</LABEL></td> \n").toString());
						}
						employeeTypesss.append(parseXmlToHtmlTextBox(dbResults));
					} else if("ajax".equalsIgnoreCase(inType) || "ajaxhidden".equalsIgnoreCase(inType)) {
						if(dbdisplayname != null && !"".equalsIgnoreCase(dbdisplayname.trim()) && !"null".equalsIgnoreCase(dbdisplayname)) {
							employeeTypesss.append(new StringBuilder().append("<td class=\"labelClass\"><LABEL  class=\"labelc\">").append(dbdisplayname).append("</LABEL></td> \n").toString());
						} else {
							employeeTypesss.append(new StringBuilder().append("<td class=\"labelClass\"><LABEL   class=\"labelc\">").append(toFormat(field)).append("</LABEL></td> \n").toString());
						}
						employeeTypesss.append(parseXmlToHtmlAjax(dbResults));
					} else if("checkbox".equalsIgnoreCase(inType) || "radio".equalsIgnoreCase(inType)) {
						if(dbdisplayname != null && !"".equalsIgnoreCase(dbdisplayname.trim()) && !"null".equalsIgnoreCase(dbdisplayname)) {
							employeeTypesss.append(new StringBuilder().append("<td class=\"labelClass\"><LABEL   class=\"labelc\">").append(dbdisplayname).append("</LABEL></td> \n").toString());
						} else {
							employeeTypesss.append(new StringBuilder().append("<td class=\"labelClass\"><LABEL   class=\"labelc\">").append(toFormat(field)).append("</LABEL></td> \n").toString());
						}
						employeeTypesss.append(parseXmlToHtmlCheckBox(dbResults));
					} else if("select".equalsIgnoreCase(inType)) {
						if(dbdisplayname != null && !"".equalsIgnoreCase(dbdisplayname.trim()) && !"null".equalsIgnoreCase(dbdisplayname)) {
							employeeTypesss.append(new StringBuilder().append("<td class=\"labelClass\"><LABEL   class=\"labelc\">").append(dbdisplayname).append("</LABEL></td> \n").toString());
						} else {
							employeeTypesss.append(new StringBuilder().append("<td class=\"labelClass\"><LABEL    class=\"labelc\">").append(toFormat(field)).append("</LABEL></td> \n").toString());
						}
						employeeTypesss.append(parseXmlToHtmlOption(dbResults));
					} else if("submit".equalsIgnoreCase(inType) || "button".equalsIgnoreCase(inType) || "save".equalsIgnoreCase(inType)) {
						employeeTypesss.append(parseXmlToHtmlButton(dbResults));
					} else if ("link".equalsIgnoreCase(inType)) {
						employeeTypesss.append(new StringBuilder().append("<td class=\"labelClass\">").append(links).append("</td> \n ").toString());
					} else if ("label".equalsIgnoreCase(inType)) {
						if ("lbl".equalsIgnoreCase(ColumnGenType) && dbdefault != null && !"".equalsIgnoreCase(dbdefault.trim()) && !"null".equalsIgnoreCase(dbdefault)) {
							int width= 140 + dbdefault.length();
							if(dbclassName != null && !"".equalsIgnoreCase(dbclassName.trim()) && !"null".equalsIgnoreCase(dbclassName)) {
								employeeTypesss.append(new StringBuilder().append("</tr><tr class=\"labelCls\"><td COLSPAN=2 id=\"").append(masterId).append("\"><label style=\"width=").append(width).append("px;\" class=\"").append(dbclassName).append("\">").append(dbdefault).append("<LABEL class=\"labelc\"></td></tr><tr></tr><tr> \n ").toString());
							} else {
								employeeTypesss.append(new StringBuilder().append("</tr><tr class=\"labelCls\"><td COLSPAN=2 id=\"").append(masterId).append("\"><label style=\"width=").append(width).append("px;\" class=\"segHead\">").append(dbdefault).append("<LABEL class=\"labelc\"></td></tr><tr></tr><tr> \n ").toString());
							}
						}
					} else if("hidden".equalsIgnoreCase(inType)) {
						employeeTypesss.append(parseXmlTohidden(dbResults));
					}
				}
				employeeTypesss.append("</tr>\n</table>\n");
			}
			if(!"3".equalsIgnoreCase(displayType)) {
				employeeTypesss.append("<span id=\"erroshowing\" class=\"errorshowing\"  style=\"display:none\" ></span>");
				employeeTypesss.append("<p id=\"displ\"  style=\"display:none\" ></p>");
				employeeTypesss.append("</div>\n");
			}
			logger.log(Level.INFO, new StringBuilder("******************").append(currentProcess).append("***************").append(employeeTypesss.toString()).toString());
			hmScreen.put("is_pstmt_fresh_delete", freshDeleteStmt);
			hmScreen.put("is_pstmt_fresh_update", freshUpdateStmt);
			hmScreen.put("do_delete_table", deleteTable);
			hmScreen.put("queryListTemplate", queryTemplates);
			hmScreen.put("strSchemaDatatypeInInt", indexValues);
			hmScreen.put("do_drop_table", dropTable);
			hmScreen.put("dbPrimaryKeyInfo", primKeyInfos);
			hmScreen.put("emptyParamValue", initialValues);
			groupCaptions.get(segKey).put("column_datatypes", columnDatatypes);
			hmScreen.put("TemplateDesign", employeeTypesss.toString());
			objectCache.put(segKey, hmScreen);
		}
	}

}
