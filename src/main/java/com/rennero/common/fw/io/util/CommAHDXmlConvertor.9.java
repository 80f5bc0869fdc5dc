package com.rennero.common.fw.io.util;

import com.rennero.raymedi.common.util.Base64Util;
import com.rennero.raymedi.common.util.CommonUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CommAHDXmlConvertor extends DefaultHandler {

    private static Logger logger = Logger.getLogger("CommAHDXmlConvertor.class");
    private String content = "";
    private String currentElement;
    private String segmentName = "";
    private String currentPath = "";
    private boolean isCapturing = false;
    private int level = 1;
    private String inboundType = "";
    private boolean hasError;
    private String schemaName;
    private String fileName;
    private Connection connection;
    private ArrayList<String> columnNames;
    private ArrayList<String> ciColumns;
    private ArrayList<String> dbColumns;
    private ArrayList<String> upExcepColumns;
    private ArrayList<String> dbDataTypes;
    private ArrayList<String> inTypes;
    private ArrayList<String> rowValues;
    private ArrayList<String> parentSegmentIds;
    private ArrayList<String> colValues;
    private ArrayList<String> parentKeys;
    private ArrayList<String> layoutTypes;
    private ArrayList<String> primaryKeyInfo;
    private ArrayList<Integer> indexValues;
    private ArrayList<String> dbDataSizes;
    private HashMap<String, Object> queryTemplates;
    private StringBuilder textBuffer;
    private String displayType;
    private boolean dropTable;
    private boolean closeConnection;
    private boolean deleteTable;
    private boolean attributeTypeSeen;
    private HashMap<String, String> config;
    private HashMap<String, Object> metaDataMap;
    private HashMap<String, HashMap<String, ArrayList<String>>> columnMetaData;
    private HashMap<String, HashMap<String, String>> dbRowValues;
    private HashMap<String, HashMap<String, Object>> objectCache;
    private String processType;
    private String currentSchema;
    private HashMap<String, String> columnAliases;
    private String pstmtQuery;
    private PreparedStatement insertStatement;
    private boolean hasPstmt;
    private PreparedStatement updateStatement;
    private boolean freshDeleteStmt;
    private boolean freshUpdateStmt;
    private String formatVersion;
    private static String currentChildTable = "";
    private static String defaultValueTable = "";
    private static String defaultValueColumn = "";
    private static String defaultValueData = "";
    private HashMap<String, Integer> columnIndexMap;
    private HashMap<String, String> segmentPathMap;
    private HashMap<String, String> nameMap;
    private HashMap<String, String> defaultValueMap;
    private HashMap<String, String> renameMap;
    private HashMap<String, String> lengthMap;
    private HashMap<String, String> segmentDescById;
    private HashMap<String, String> keyMap;
    private HashMap<String, String> labelMap;
    private HashMap<String, ArrayList<String>> groupMembersMap;

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        try {
            content = qName.trim();
            textBuffer.setLength(0);
            currentPath = currentPath + content + "/";

            if (columnMetaData.get(currentPath) != null) {
                HashMap attrMap;
                if(dbRowValues.get(currentPath) == null)
                    attrMap = new HashMap<>();
                else
                    attrMap = dbRowValues.get(currentPath);

                // a new data segment starts: process the previous one first
                if (isCapturing) {
                    String savedPath = currentPath;
                    currentPath = currentSchema;
                    columnNames.add(currentPath);
                    executeProcessType();
                    currentPath = savedPath;
                }
                if (!hasPstmt && !currentSchema.equalsIgnoreCase(currentPath) && (("1".equalsIgnoreCase(processType)) || ("2".equalsIgnoreCase(processType)))) {
                    finishSchema();
                }
                isCapturing = true;
                currentSchema = currentPath;
                ciColumns = columnMetaData.get(currentPath).get("xmlCiColumn");
                segmentName = columnMetaData.get(currentPath).get("segInfo").get(1);
                processType = columnMetaData.get(currentPath).get("segInfo").get(2);
                formatVersion = columnMetaData.get(currentPath).get("segInfo").get(3);
                displayType = columnMetaData.get(currentPath).get("segInfo").get(5);
                inTypes = columnMetaData.get(currentPath).get("inType");
                primaryKeyInfo = columnMetaData.get(currentPath).get("dbPrimaryKeyInfo");
                upExcepColumns = columnMetaData.get(currentPath).get("upExcepColumn");
                dbColumns = columnMetaData.get(currentPath).get("dbColumn");
                dbDataTypes = columnMetaData.get(currentPath).get("dbDataType");
                dbDataSizes = columnMetaData.get(currentPath).get("dbDataSize");
                insertStatement = (PreparedStatement) objectCache.get(currentPath).get("pstmt");
                freshDeleteStmt = (Boolean) objectCache.get(currentPath).get("is_pstmt_fresh_delete");
                freshUpdateStmt = (Boolean) objectCache.get(currentPath).get("is_pstmt_fresh_update");
                updateStatement = (PreparedStatement) objectCache.get(currentPath).get("pstmt_pre_execute");
                deleteTable = (Boolean) objectCache.get(currentPath).get("do_delete_table");
                queryTemplates = (HashMap<String, Object>) objectCache.get(currentPath).get("queryListTemplate");
                indexValues = (ArrayList<Integer>) objectCache.get(currentPath).get("strSchemaDatatypeInInt");
                dropTable = (Boolean) objectCache.get(currentPath).get("do_drop_table");
                pstmtQuery = (String) objectCache.get(currentPath).get("pstmt_query");
                primaryKeyInfo = (ArrayList<String>) objectCache.get(currentPath).get("dbPrimaryKeyInfo");
                ciColumns = new ArrayList<>();
                if (!attributeTypeSeen && ciColumns == null) {
                    columnAliases.clear();
                }

                for (int index = 0; (index < attributes.getLength()); index++) {
                    if (!attributeTypeSeen && ciColumns == null) {
                        columnAliases.put(attributes.getQName(index).toUpperCase(), attributes.getQName(index));
                    }
                    attrMap.put(attributes.getQName(index), attributes.getValue(attributes.getQName(index)));
                }
                dbRowValues.put(currentPath, attrMap);

                return;
            } else if ("xml/s:Schema/s:ElementType/s:AttributeType/".equalsIgnoreCase(currentPath)) {
                attributeTypeSeen = true;
                fileName = attributes.getValue("rs:hidden");
                if (!"true".equalsIgnoreCase(fileName)) {
                    schemaName = attributes.getValue("rs:name");
                    if (schemaName == null) {
                        schemaName = attributes.getValue("name");
                    }
                    columnAliases.put(schemaName.trim().toUpperCase(), attributes.getValue("name"));
                }
            }
            else if ("xml/MetaData/erp_master_info/".equalsIgnoreCase(currentPath)) {
                hasError = true;
                level = 3;
                config.put("START_TAG", "xml/");
                columnMetaData.clear();
                closeConnection = true;
                String pattern = "";
                connection = DatabaseUtil.getConnection();

                if (attributes.getValue("MASTER_ID") != null) {
                    String masterId = CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("MASTER_ID")), "<blowfish-key>");
                    config.put("master_id", masterId);
                }

                if (attributes.getValue("FILENAME_PATTERN") != null) {
                    pattern = CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("FILENAME_PATTERN")), "<blowfish-key>");
                }

                if (attributes.getValue("INBOUND_TYPE") != null) {
                    inboundType = CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("INBOUND_TYPE")), "<blowfish-key>");
                }

                if (attributes.getValue("TYPE") != null) {
                    config.put("FILE_NAME", pattern + "." + CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("TYPE")), "<blowfish-key>"));
                }

                if (attributes.getValue("FILE_DESC") != null) {
                    metaDataMap.put("ib_process_name", CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("FILE_DESC")), "<blowfish-key>"));
                }

                if (attributes.getValue("BASE_TAG") != null) {
                    config.put("BASE_TAG", CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("BASE_TAG")), "<blowfish-key>") + "/");
                }
                if (attributes.getValue("CONNECTION_INFO_FILENAME") != null) {
                    config.put("connectionFilename", CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("CONNECTION_INFO_FILENAME")), "<blowfish-key>"));
                }

                if (attributes.getValue("OP_CODE") != null) {
                    config.put("dbOpCode", CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("OP_CODE")), "<blowfish-key>"));
                }
            }
            else if ("xml/MetaData/erp_master_info/erp_segment_info/".equalsIgnoreCase(currentPath)) {
                closeConnection = true;
                groupMembersMap = new HashMap<>();
                config.put("START_TAG", "xml/");
                String segType = "";
                String segDesc = "";
                String parentSegId = "";
                String segId = "";
                String sqlQuery = "";
                String postingType = "";
                String postingDb = "";
                String targetTable = "";
                String migType = "";
                String segName = "";

                if (attributes.getValue("SQL_QUERY") != null) {
                    sqlQuery = CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("SQL_QUERY")), "<blowfish-key>");
                }
                if (attributes.getValue("SEGMENT_NAME") != null) {
                    segName = CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("SEGMENT_NAME")), "<blowfish-key>");
                }
                if (attributes.getValue("SEGMENT_DESC") != null) {
                    segDesc = CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("SEGMENT_DESC")), "<blowfish-key>");
                }
                if (attributes.getValue("POSTING_TYPE") != null) {
                    postingType = CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("POSTING_TYPE")), "<blowfish-key>");
                }
                if (attributes.getValue("POSTING_DB") != null) {
                    postingDb = CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("POSTING_DB")), "<blowfish-key>");
                }
                if (attributes.getValue("TARGET_TABLE") != null) {
                    targetTable = CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("TARGET_TABLE")), "<blowfish-key>");
                }
                if (attributes.getValue("MIG_TYPE") != null) {
                    migType = CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("MIG_TYPE")), "<blowfish-key>");
                }
                if (attributes.getValue("PARENT_SEGMENT_ID") != null) {
                    parentSegId = CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("PARENT_SEGMENT_ID")), "<blowfish-key>");
                }
                if(attributes.getValue("SEGMENT_ID") != null){
                    segId = CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("SEGMENT_ID")), "<blowfish-key>");
                }
                if(attributes.getValue("SEGMENT_TYPE") != null){
                    segType = CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("SEGMENT_TYPE")), "<blowfish-key>");
                }

                config.put("sqlQuery", sqlQuery);
                String segPath = "", keyBuilder = "";
                if (Integer.parseInt(parentSegId) > 0) {
                    // child segment: path is built below its parent's path
                    segPath = segPath + segmentPathMap.get(parentSegId) + "/" + segName;
                    String parentNameValue = "";

                    if (!(nameMap.get(lengthMap.get(colValues.get(0))) == null) && !"".equalsIgnoreCase(nameMap.get(lengthMap.get(colValues.get(0))))) {
                        parentNameValue = nameMap.get(lengthMap.get(colValues.get(0)));
                    } else if (parentSegId.equalsIgnoreCase(colValues.get(0))) {
                        keyBuilder = keyBuilder + parentSegId + "," + segId + ",";
                    }

                    if (parentNameValue.contains(parentSegId)) {
                        keyBuilder = keyBuilder + parentSegId + "," + segId + ",";
                    }

                    nameMap.put(lengthMap.get(colValues.get(0)), parentNameValue + keyBuilder);
                    if (!segName.equalsIgnoreCase(lengthMap.get(colValues.get(0)))) {
                        nameMap.put(segName, "");
                    }

                } else {
                    nameMap.put(segName, "");
                    segPath = segName;
                }

                config.put("segmentName", segPath);
                config.put("segmentDesc", segDesc);
                segmentDescById.put(segId, segDesc);
                config.put("processType", postingType);
                config.put("PostingDB", postingDb);
                config.put("TARGET_TABLE", targetTable);
                config.put("MIG_TYPE", migType);
                String xmlPath = "xml/" + config.get("BASE_TAG") + config.get("segmentName") + "/";
                renameMap.put(segName, segType);
                rowValues.add(xmlPath);
                layoutTypes.add(migType);
                parentKeys.add(segName);
                colValues.add(segId);
                segmentPathMap.put(segId, segPath);
                lengthMap.put(segId, segName);
                defaultValueMap.put(segName, segId);
                labelMap.put(segName, parentSegId);
                keyMap.put(segName, lengthMap.get(parentSegId));
                parentSegmentIds.add(parentSegId);
            }
            else if ("xml/MetaData/erp_master_info/erp_segment_info/erp_seg_field_info/".equalsIgnoreCase(currentPath)) {
                closeConnection = true;
                config.put("START_TAG", "xml/");

                String columnNo = attributes.getValue("COLUMN_NO");
                String genType = attributes.getValue("GEN_TYPE");
                String columnName = attributes.getValue("COLUMN_NAME");
                String targetColumnName = attributes.getValue("TARGET_COLUMN_NAME");
                String defaultValue = attributes.getValue("DEFAULT_VALUE");
                String inType = attributes.getValue("IN_TYPE");
                String dataType = attributes.getValue("DATA_TYPE");
                String dataSize = attributes.getValue("DATA_SIZE");
                String dataFormat = attributes.getValue("DATA_FORMAT");
                String fieldQuery = attributes.getValue("FIELD_QUERY");
                String columnInputType = attributes.getValue("COLUMN_INPUT_TYPE");
                String outTitle = attributes.getValue("OUT_TITLE");
                String outOptValue = attributes.getValue("OUT_OPT_VALUE");
                String outMaxLength = attributes.getValue("OUT_MAXLENGTH");
                String isMandatory = attributes.getValue("IS_MANDATORY");
                String mandatoryType = attributes.getValue("MANDATORY_TYPE");
                String mandatoryQry = attributes.getValue("MANDATORY_QRY");
                String outClassName = attributes.getValue("OUT_CLASSNAME");
                String outId = attributes.getValue("OUT_ID");
                String ajaxId = attributes.getValue("AJAX_ID");
                String textType = attributes.getValue("TEXT_TYPE");
                String uiDisplayName = attributes.getValue("UI_DISPLAY_NAME");
                String mandatoryValue = attributes.getValue("MANDATORY_VALUE");
                String ajaxParam = attributes.getValue("AJAX_PARAM");
                String uiServletName = attributes.getValue("UI_SERVLET_NAME");
                String uiAjaxPostFunc = attributes.getValue("UI_AJAX_POSTFUNC");
                String uiAjaxEmptyFunc = attributes.getValue("UI_AJAX_EMPTYFUNC");
                String mandatoryResult = attributes.getValue("MANDATORY_RESULT");
                String isKey = attributes.getValue("IS_KEY");
                String hrefLink = attributes.getValue("HREF_LINK");

                String basePath = "xml/" + config.get("BASE_TAG") + config.get("segmentName") + "/";

                HashMap fieldMap = new HashMap<>();
                fieldMap.put("dbColumnGenType", genType);
                fieldMap.put("xmlColumn", columnName);
                fieldMap.put("dbColumn", targetColumnName);
                fieldMap.put("defaultValue", defaultValue);
                fieldMap.put("inType", inType);
                fieldMap.put("dbDataType", dataType);
                fieldMap.put("dbDataSize", dataSize);
                fieldMap.put("dbDataFormat", dataFormat);
                fieldMap.put("dbColumnFieldQuery", fieldQuery);
                fieldMap.put("dbPrimaryKeyInfo", isKey);
                fieldMap.put("dbColumnInputType", columnInputType);
                fieldMap.put("SegmentName", basePath);
                fieldMap.put("dbLink", hrefLink);
                fieldMap.put("dbTitle", outTitle);
                fieldMap.put("dbOptValue", outOptValue);
                fieldMap.put("dbMaxLength", outMaxLength);
                fieldMap.put("dbMandatory", isMandatory);
                fieldMap.put("dbMandType", mandatoryType);
                fieldMap.put("dbMandQry", mandatoryQry);
                fieldMap.put("dbClassName", outClassName);
                fieldMap.put("dbTypeId", outId);
                fieldMap.put("dbAjaxId", ajaxId);
                fieldMap.put("dbTextType", textType);
                fieldMap.put("dbDisplayName", uiDisplayName);
                fieldMap.put("dbMandValue", mandatoryValue);
                fieldMap.put("dbAjaxParam", ajaxParam);
                fieldMap.put("dbservletname", uiServletName);
                fieldMap.put("dbajaxpostfun", uiAjaxPostFunc);
                fieldMap.put("dbajaxemptyfun", uiAjaxEmptyFunc);
                fieldMap.put("dbMandResult", mandatoryResult);
                fieldMap.put("dbColumno", columnNo);

                assignFieldParam(config, columnMetaData, groupMembersMap, fieldMap, basePath);
            }
            else if("default_value/table/table_info/".equalsIgnoreCase(currentPath)){
                level = 2;
                hasError = true;
                closeConnection = true;
                config.put("START_TAG", "default_value/table/");
                columnMetaData.clear();
                connection = DatabaseUtil.getConnection();
                String fieldList = attributes.getValue("field_list");
                String updateExceptionList = attributes.getValue("update_exception_list");
                String pk = attributes.getValue("pk");
                String clobFieldList;
                if((clobFieldList = attributes.getValue("clob_field_list")) != null && !"".equalsIgnoreCase(clobFieldList)){
                    fieldList = fieldList+","+clobFieldList;
                }
                String rowPath = "default_value/table/row/";
                String tableName = attributes.getValue("name");
                config.put("parent_Table", tableName);
                String deleteUndefinedRecords = attributes.getValue("delete_undefined_records");
                String deleteUndefinedCondition = attributes.getValue("delete_undefined_addl_condition");
                HashMap emptyMap = new HashMap<>();
                config.put("TARGET_TABLE", tableName);
                config.put("processType", "1");
                config.put("MIG_TYPE", "1");
                config.put("connectionFilename", "default");

                HashMap paramMap = new HashMap<>();
                paramMap.put("field_list", fieldList);
                paramMap.put("update_exception_list", updateExceptionList);
                paramMap.put("pk", pk);
                paramMap.put("SegmentName", rowPath);
                paramMap.put("targettable", tableName);
                paramMap.put("deleteundefined", deleteUndefinedRecords);
                paramMap.put("deletecondition", deleteUndefinedCondition);
                paramMap.put("parent_xmltag", null);
                paramMap.put("parent_Col_list", null);

                toPassParam(config, columnMetaData, emptyMap, columnIndexMap, paramMap);
            }
            else if("default_value/table/table_info/childtabledefn/subtable/".equalsIgnoreCase(currentPath)){
                currentChildTable = attributes.getValue("name");
                String tableName = attributes.getValue("name");
                closeConnection = true;
                String fieldList = attributes.getValue("field_list");
                String updateExceptionList = attributes.getValue("update_exception_list");
                String rowPath = "default_value/table/row/" +tableName+"/";
                String pk = attributes.getValue("pk");
                String deleteUndefinedRecords = attributes.getValue("delete_undefined_records");
                String deleteUndefinedCondition = attributes.getValue("delete_undefined_addl_condition");
                String clobFieldList;
                if((clobFieldList = attributes.getValue("clob_field_list")) != null && !"".equalsIgnoreCase(clobFieldList)){
                    fieldList = fieldList+","+clobFieldList;
                }
                String fieldMapList = attributes.getValue("field_map_list");
                // parent column is the part before the first '='
                String parentColList = fieldMapList.substring(0, (fieldMapList.indexOf('=')));
                String parentXmlTag = "default_value/table/row/";

                HashMap emptyMap = new HashMap<>();
                config.put("TARGET_TABLE", tableName);
                config.put("processType", "1");
                config.put("MIG_TYPE", "1");
                config.put("connectionFilename", "default");
                config.put("START_TAG", "default_value/table/");
                config.put("child_Table1", tableName);

                HashMap paramMap = new HashMap<>();
                paramMap.put("field_list", fieldList);
                paramMap.put("update_exception_list", updateExceptionList);
                paramMap.put("pk", pk);
                paramMap.put("SegmentName", rowPath);
                paramMap.put("targettable", tableName);
                paramMap.put("deleteundefined", deleteUndefinedRecords);
                paramMap.put("deletecondition", deleteUndefinedCondition);
                paramMap.put("parent_xmltag", parentXmlTag);
                paramMap.put("parent_Col_list", parentColList);
                paramMap.put("clob_field_list", clobFieldList);

                toPassParam(config, columnMetaData, emptyMap, columnIndexMap, paramMap);
            }
            else if("default_value/table/table_info/childtabledefn/subtable/subtable/".equalsIgnoreCase(currentPath)){
                String tableName = attributes.getValue("name");
                String fieldList = attributes.getValue("field_list");
                String updateExceptionList = attributes.getValue("update_exception_list");
                closeConnection = true;
                String clobFieldList;
                if((clobFieldList = attributes.getValue("clob_field_list")) != null && !"".equalsIgnoreCase(clobFieldList)){
                    fieldList = fieldList+","+clobFieldList;
                }
                String pk = attributes.getValue("pk");
                String deleteUndefinedRecords = attributes.getValue("delete_undefined_records");
                String deleteUndefinedCondition = attributes.getValue("delete_undefined_addl_condition");
                String rowPath = "default_value/table/row/" +currentChildTable+"/"+tableName+"/";
                String fieldMapList = attributes.getValue("field_map_list");
                // parent columns: left side of the first and of the last mapping
                String parentColList1 = fieldMapList.substring(0,(fieldMapList.indexOf('=')));
                String parentColList2 = fieldMapList.substring(fieldMapList.lastIndexOf(',')+1);
                String parentColList = parentColList1+","+parentColList2.substring(0,parentColList2.indexOf('='));
                String parentXmlTag = "default_value/table/row/"+currentChildTable+"/";
                HashMap emptyMap = new HashMap<>();
                config.put("TARGET_TABLE", tableName);
                config.put("processType", "1");
                config.put("MIG_TYPE", "1");
                config.put("connectionFilename", "default");
                config.put("child_Table2", tableName);
                config.put("field_map_list", fieldMapList);
                config.put("START_TAG", "default_value/table/");

                HashMap paramMap = new HashMap();
                paramMap.put("field_list", fieldList);
                paramMap.put("update_exception_list", updateExceptionList);
                paramMap.put("pk", pk);
                paramMap.put("SegmentName", rowPath);
                paramMap.put("targettable", tableName);
                paramMap.put("deleteundefined", deleteUndefinedRecords);
                paramMap.put("deletecondition", deleteUndefinedCondition);
                paramMap.put("parent_xmltag", parentXmlTag);
                paramMap.put("parent_Col_list", parentColList);

                toPassParam(config, columnMetaData, emptyMap, columnIndexMap, paramMap);

            }
            else if("default_value/table/table_info/tabledefval/".equalsIgnoreCase(currentPath)){
                defaultValueTable = attributes.getValue("table");
                closeConnection = true;

            }
            else if("default_value/table/table_info/tabledefval/column/".equalsIgnoreCase(currentPath)){
                closeConnection = true;
                defaultValueColumn = attributes.getValue("name");
                defaultValueData = attributes.getValue("value");
                assignDefaultValue(columnIndexMap, columnMetaData);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception", e);
            throw new SAXException(e);
        }
    }
}
