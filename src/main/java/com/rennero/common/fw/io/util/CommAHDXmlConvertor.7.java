package com.rennero.common.fw.io.util;
import com.rennero.raymedi.common.util.ConnectionUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

// SAX handler that turns inbound XML into database rows or an HTML design.
@SuppressWarnings({"unchecked", "rawtypes"})
public class CommAHDXmlConvertor extends DefaultHandler {

    private static Logger logger = Logger.getLogger("CommAHDXmlConvertor.class");
    private String content = "";
    private String currentElement;
    private String segmentName = "";
    private String currentPath = "";
    private boolean isCapturing = false;
    private boolean hasMetaData = false;

    private String inboundType = "";

    private String schemaName;
    private long startTime;
    private long endTime;
    private int databaseType;
    private Connection connection;

    private ArrayList<String> columnNames;
    private ArrayList<String> xmlColumns;
    private ArrayList<String> dbColumns;
    private ArrayList<String> attrNames;
    private ArrayList<String> defaultValues;
    private ArrayList<String> dbDataTypes;
    private ArrayList<String> inTypes;
    private ArrayList<String> dbDisplayNames;
    private ArrayList<String> rowValues;
    private ArrayList<String> parentSegmentIds;
    private ArrayList<String> colValues;
    private ArrayList<String> parentKeys;
    private ArrayList<String> layoutTypes;
    private ArrayList<String> dbDataFormats;
    private ArrayList<String> primaryKeyInfo;
    private ArrayList<String> dbDataSizes;

    private StringBuilder textBuffer;
    private Integer insertedCount;
    private String displayType;
    private boolean closeConnection;
    private StringBuffer htmlBuffer;
    private HashMap<String, String> config;
    private HashMap<String, Object> metaDataMap;
    private HashMap<String, HashMap<String, ArrayList<String>>> columnMetaData;
    private HashMap<String, HashMap<String, String>> dbRowValues;
    private HashMap<String, HashMap<String, Object>> objectCache;
    private String processType;
    private HashMap<String, String> metaData;
    private String currentSchema;
    private HashMap<String, String> columnAliases;
    private PreparedStatement insertStatement;
    private boolean hasPstmt;
    private PreparedStatement updateStatement;
    private boolean inSchema;
    private HashMap<String, String> segmentPathMap;
    private HashMap<String, String> nameMap;
    private HashMap<String, String> defaultValueMap;
    private HashMap<String, String> renameMap;
    private HashMap<String, String> keyMap;
    private HashMap<String, String> labelMap;

    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException {
        try {
            this.currentElement = qName;
            String trimmedPath = this.currentPath.trim();


            String parentPath = "";
            if (this.currentPath.lastIndexOf(this.currentElement + "/") > 0) {
                parentPath = this.currentPath.substring(0, this.currentPath.lastIndexOf(this.currentElement + "/"));

            }
            if ((this.columnMetaData.get(parentPath) != null) && (this.columnMetaData.get(this.currentPath) == null)) {

                this.dbRowValues.get(parentPath).put(this.currentElement, this.textBuffer.toString());
            }

            if (this.columnMetaData.get(this.currentPath) != null) {

                if (!this.hasPstmt) {
                    if ((!this.currentSchema.equalsIgnoreCase(this.currentPath)) && (("1".equalsIgnoreCase(this.processType)) || ("2".equalsIgnoreCase(this.processType)))) {
                        insertRows();
                    }
                }
                this.isCapturing = false;
                if (this.columnNames.contains(this.currentPath)) {
                    this.columnNames.remove(this.currentPath);
                } else {
                    executeProcessType();
                }
                if (ConnectionUtil.DEBUG_MIG_COUNT_ENABLE) {
                    logger.log(Level.INFO, new StringBuilder().append(" ***********  ").append(this.insertedCount).append(" record is inserted for table ") 
                            .append(this.segmentName).toString());
                }
                this.dbRowValues.get(this.currentPath).clear();
            } else if (trimmedPath.equalsIgnoreCase(this.config.get("START_TAG"))) {
                this.endTime = System.currentTimeMillis();
                if ("html".equalsIgnoreCase(this.inboundType)) {
                    createFinalHtmlDesign();
                }else {
                    if (("1".equalsIgnoreCase(this.processType)) || ("2".equalsIgnoreCase(this.processType))) {
                        insertRows();
                    }
                }
                if (this.hasMetaData) {
                    this.metaDataMap.put("metaData", this.metaData);
                }
                if (this.insertStatement != null) {
                    this.insertStatement.close();
                    this.insertStatement = null;
                }
                if (this.updateStatement != null) {
                    this.updateStatement.close();
                    this.updateStatement = null;
                }

                logger.log(Level.INFO, new StringBuilder().append("Time taken : from xml parser  (rows: ").append(this.insertedCount).append(") ").append((this.endTime - this.startTime) / 1000L).append("s for table ").append(this.segmentName).toString());

            } else if (("xml/s:Schema/".equalsIgnoreCase(this.currentPath)) && (this.inSchema)) {
                this.columnAliases.get(this.schemaName.trim().toUpperCase());

                for (String key : this.columnMetaData.keySet()) {
                    this.xmlColumns = this.columnMetaData.get(key).get("xmlColumn");
                    this.dbColumns = this.columnMetaData.get(key).get("dbColumn");
                    this.dbDataTypes = this.columnMetaData.get(key).get("dbDataType");
                    this.dbDataSizes = this.columnMetaData.get(key).get("dbDataSize");
                    this.primaryKeyInfo = this.columnMetaData.get(key).get("dbPrimaryKeyInfo");
                    this.inTypes = this.columnMetaData.get(key).get("inType");
                    this.dbDataFormats = this.columnMetaData.get(key).get("dbDataFormat");
                    this.defaultValues = this.columnMetaData.get(key).get("defaultValue");

                    // Drop columns without an alias whose in-type is 1
                    int i = 0;
                    while (i < this.xmlColumns.size()) {
                        String alias;
                        if (((alias = this.columnAliases.get(this.xmlColumns.get(i).toUpperCase())) == null) && ("1".equalsIgnoreCase((String) this.inTypes.get(i)))) {
                            this.xmlColumns.remove(i);
                            this.dbColumns.remove(i);
                            this.dbDataTypes.remove(i);
                            this.dbDataSizes.remove(i);
                            this.primaryKeyInfo.remove(i);
                            this.inTypes.remove(i);
                            this.dbDataFormats.remove(i);

                            this.defaultValues.remove(i);
                        } else {
                            i++;
                        }
                    }
                }
                setMetaData(this.connection, this.config, this.metaDataMap, this.columnMetaData);
            } else if ("default_value/table/table_info/".equalsIgnoreCase(this.currentPath)) {
                setMetaData(this.connection, this.config, this.metaDataMap, this.columnMetaData);
            } else if ("xml/MetaData/".equalsIgnoreCase(this.currentPath)) {
                try {
                    if ("html".equalsIgnoreCase(this.inboundType)) {
                        generateTemplate(this.connection, this.config, this.metaDataMap, this.columnMetaData);
                    } else {
                        setMetaData(this.connection, this.config, this.metaDataMap, this.columnMetaData);
                    }
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Exception", ex); 

                }
            }
            if ("xml/".equalsIgnoreCase(this.currentPath)) {
                try {
                    if (this.closeConnection) {
                        try {
                            this.connection.close();                      
                            logger.log(Level.INFO, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<    CONNECTION IS CLOSED SUCCESSFULLY!!!!!     >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");                 

                        } catch (Exception ex) {
                            logger.log(Level.INFO, "Problem in closing connection::::::::");
                            logger.log(Level.SEVERE, "Exception", ex); 

                        }
                    }
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Exception", ex); 

                }
            }
            if ("default_value/".equalsIgnoreCase(this.currentPath)) {
                try {
                    if (this.closeConnection) {
                        try {
                            this.connection.close();
                            
                        } catch (Exception ex) {
                            logger.log(Level.INFO, "Problem in closing connection::::::::");
                            logger.log(Level.SEVERE, "Exception", ex); 

                        }
                    }
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Exception", ex); 

                }
            }

            if (this.currentPath.lastIndexOf(this.currentElement + "/") > 0) {
                this.currentPath = this.currentPath.substring(0, this.currentPath.lastIndexOf(this.currentElement + "/"));

            }
            this.content = "";
            this.textBuffer.setLength(0);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception", ex); 

            throw new SAXException(ex);
        }
    }

    public void createSegDesign(String template, HashMap<String, String> values) {
        try {
            values.put("zrow_debug_count", new StringBuilder().append(this.insertedCount).toString());
            String stringUsingMacro = CommOutboundUtil.getStringUsingMacro(template, values);
            if (this.objectCache.get(this.currentPath).get("uiSegDesign") == null) {
                this.objectCache.get(this.currentPath).put("uiSegDesign", stringUsingMacro);
            } else {
                String previous = (String) this.objectCache.get(this.currentPath).get("uiSegDesign");
                this.objectCache.get(this.currentPath).put("uiSegDesign", previous + stringUsingMacro);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception", ex); 
 
        }
    }

    public void createFinalHtmlDesign() throws Exception {
        HashMap childMap = new HashMap();
        HashMap mustMap = new HashMap();
        try {
            this.htmlBuffer.setLength(0);
            this.htmlBuffer.append("<html>\n");

            String extraHtml = "";
            for (int rowIdx = 0; rowIdx < this.rowValues.size(); rowIdx++) {
                String rowPath = (String) this.rowValues.get(rowIdx);
                String segPath = rowPath;
                String pathPrefix;
                String segName = (pathPrefix = rowPath.substring(0, rowPath.lastIndexOf("/"))).substring(pathPrefix.lastIndexOf("/") + 1);

                String stringUsingMacro = CommOutboundUtil.getStringUsingMacro((String) this.objectCache.get(segPath).get("TemplateDesign"), this.objectCache.get(segPath).get("emptyParamValue"));
                if (this.objectCache.get(segPath).get("uiSegDesign") == null) {
                    this.objectCache.get(segPath).put("uiSegDesign", stringUsingMacro);
                }

                String html = this.objectCache.get(segPath).get("uiSegDesign").toString();
                if ((rowIdx == 0) && (!"7".equalsIgnoreCase((String) this.renameMap.get(segName)))) {
                    StringBuilder tabBuilder = new StringBuilder();
                    this.htmlBuffer.append("\n<ul class=\"tabs\">\n");
                    String tabList = "";
                    String gridTabs = "";
                    HashMap tabParents = new HashMap();
                    for (int tabIdx = 0; tabIdx < this.rowValues.size(); tabIdx++) {
                        String tabPath = (String) this.rowValues.get(tabIdx);
                        String tabSegPath = tabPath;
                        String tabPrefix;
                        String tabSegName = (tabPrefix = tabPath.substring(0, tabPath.lastIndexOf("/"))).substring(tabPrefix.lastIndexOf("/") + 1);

                        String tabId = (String) this.config.get("master_id") + "_" + (String) this.labelMap.get(tabSegName) + "_" + (String) this.defaultValueMap.get(tabSegName);
                        tabList = tabList + tabId + ",";
                        String parentList = tabId + ",";
                        String[] parts = ((String) this.segmentPathMap.get(this.colValues.get(tabIdx))).split("/");
                        for (int partIdx = 0; partIdx < parts.length; partIdx++) {
                            if (!"7".equalsIgnoreCase((String) this.config.get(parts[partIdx]))) {
                                String partTabId = (String) this.config.get("master_id") + "_" + (String) this.labelMap.get(parts[partIdx]) + "_" + (String) this.defaultValueMap.get(parts[partIdx]);
                                parentList = parentList + partTabId + ",";
                            }
                            if (tabParents.get(parts[0]) != null) {
                                tabParents.put(parts[0], (String) tabParents.get(parts[0]) + parentList);
                            } else {
                                tabParents.put(parts[0], parentList);
                            }
                        }
                        if ("6".equalsIgnoreCase((String) this.renameMap.get(tabSegName))) {
                            gridTabs = gridTabs + tabId + ",";
                        }
                    }

                    for (int tabIdx = 0; tabIdx < this.rowValues.size(); tabIdx++) {
                        String tabPath = (String) this.rowValues.get(tabIdx);
                        String tabSegPath = tabPath;
                        String tabPrefix;
                        String tabSegName = (tabPrefix = tabPath.substring(0, tabPath.lastIndexOf("/"))).substring(tabPrefix.lastIndexOf("/") + 1);

                        String tabId = (String) this.config.get("master_id") + "_" + (String) this.labelMap.get(tabSegName) + "_" + (String) this.defaultValueMap.get(tabSegName);
                        if ((!"0".equalsIgnoreCase((String) this.parentSegmentIds.get(tabIdx))) || ("7".equalsIgnoreCase((String) this.renameMap.get(tabSegName))) || ("6".equalsIgnoreCase((String) this.renameMap.get(tabSegName))) || ("5".equalsIgnoreCase((String) this.layoutTypes.get(tabIdx)))) {
                            continue;
                        }
                        if (tabIdx == 0) {
                            String label = tabSegName.replaceAll("_", " ");
                            this.htmlBuffer.append(new StringBuilder().append("<li onclick=\"javascript:tabShow('").append((String) tabParents.get(tabSegName)).append("','").append(tabList).append("','").append(tabId).append("','").append(gridTabs).append("','_UI_PARENT _").append(tabSegName).append("');\"  style=\"background: -moz-linear-gradient(center top , rgb(203, 225, 245) 0%, rgb(168, 203, 238) 50%, rgb(161, 199, 237) 50%, rgb(145, 181, 231) 100%) repeat scroll 0% 0% transparent;\" id=\"tab").append(tabId).append("\" >\n").append("<a href=\"javascript:tabShow('").append((String) tabParents.get(tabSegName)).append("','").append(tabList).append("','").append(tabId).append("','").append(gridTabs).append("','_UI_PARENT_").append(tabSegName).append("');\"><span>").append(label).append("</span></a >\n</li>\n").toString());
                        } else {
                            String label = tabSegName.replaceAll("_", " ");
                            this.htmlBuffer.append(new StringBuilder().append("<li onclick=\"javascript:tabShow('").append((String) tabParents.get(tabSegName)).append("','").append(tabList).append("','").append(tabId).append("','").append(gridTabs).append("','_UI_PARENT_").append(tabSegName).append("');\" class=\"selected\" id=\"tab").append(tabId).append("\" >\n").append("<a  href=\"javascript:tabShow('").append((String) tabParents.get(tabSegName)).append("','").append(tabList).append("','").append(tabId).append("','").append(gridTabs).append("','_UI_PARENT_").append(tabSegName).append("');\"><span>").append(label).append("</span></a>\n").append("</li>\n").toString());
                        }
                    }

                    this.htmlBuffer.append("</ul>\n");
                    this.htmlBuffer.append("<div name=\"container\" id=\"container\" class=\"tab_container\">\n");
                    this.htmlBuffer.append("<span  id=\"erroshowing\" class=\"errorshowing\"  style=\"display:none\" ></span>");
                    this.htmlBuffer.append("<p id=\"displ\" style=\"display:none\" ></p>");
                    if ((!"3".equalsIgnoreCase((String) this.layoutTypes.get(rowIdx))) || ("7".equalsIgnoreCase((String) this.renameMap.get(segName)))) {
                        tabBuilder.append(html);
                        html = tabBuilder.toString();
                    } else {
                        StringBuilder gridBuilder;
                        (gridBuilder = new StringBuilder()).append(tabBuilder.toString());
                        this.dbColumns = (ArrayList) ((HashMap) this.columnMetaData.get(segPath)).get("dbColumn");
                        this.dbDisplayNames = (ArrayList) ((HashMap) this.columnMetaData.get(segPath)).get("dbDisplayName");
                        this.dbDataTypes = (ArrayList) ((HashMap) this.columnMetaData.get(segPath)).get("dbDataType");
                        this.attrNames = (ArrayList) ((HashMap) this.columnMetaData.get(segPath)).get("dbColumnInputType");

                        String gridPrefix;
                        String gridSeg = (gridPrefix = segPath.substring(0, segPath.lastIndexOf("/"))).substring(gridPrefix.lastIndexOf("/") + 1);

                        String gridTabId = (String) this.config.get("master_id") + "_" + (String) this.labelMap.get(gridSeg) + "_" + (String) this.defaultValueMap.get(gridSeg);

                        String gridParentKey = (String) this.labelMap.get(gridSeg);

                        String gridRenameKey = (String) this.renameMap.get(segName);
                        String gridName;
                        if ("0".equalsIgnoreCase(gridParentKey)) {
                            if ("6".equalsIgnoreCase(gridRenameKey)) {
                                gridName = new StringBuilder().append("_UI_CHILD_").append(gridSeg).append("#").append(gridTabId).append("@@").toString();
                            } else {
                                gridName = new StringBuilder().append("_UI_CHILD_").append(gridSeg).append("#").append(gridTabId).toString();

                            }
                        } else {
                            String gridParentName;
                            if ("6".equalsIgnoreCase(gridRenameKey)) {
                                gridParentName = new StringBuilder().append((String) this.keyMap.get(gridSeg)).append("#").append(gridTabId).append("@@").toString();
                            } else {
                                gridParentName = new StringBuilder().append((String) this.keyMap.get(gridSeg)).append("#").append(gridTabId).toString();
                            }
                            gridName = new StringBuilder().append("_UI_CHILD_").append(gridParentName).toString();
                        }
                        gridBuilder.append(new StringBuilder().append("<div  class=\"tab_content\"   name=\"").append(gridName).append("\" ").toString());
                        if ("3".equalsIgnoreCase(this.displayType)) {
                            gridBuilder.append("title=\"grid\" ");
                        }

                        gridBuilder.append(new StringBuilder().append(" id=\"").append(gridTabId).append("\"  >\n").append("<table   class=\"tableClass1\">\n").append("<tr class=\"trclass1\">\n").toString());

                        for (int tabIdx = 0; tabIdx < this.dbDataTypes.size(); tabIdx++) {
                            String inputType = (String) this.attrNames.get(tabIdx);
                            if (("textbox".equalsIgnoreCase(inputType)) || ("ajax".equalsIgnoreCase(inputType)) || ("ajaxhidden".equalsIgnoreCase(inputType)) || ("checkbox".equalsIgnoreCase(inputType)) || ("radio".equalsIgnoreCase(inputType)) || ("select".equalsIgnoreCase(inputType))) {
                                String column = (String) this.dbColumns.get(tabIdx);
                                String displayName;
                                if (((displayName = (String) this.dbDisplayNames.get(tabIdx)) == null) || ("".equalsIgnoreCase(displayName.trim())) || ("null".equalsIgnoreCase(displayName))) {
                                    gridBuilder.append(new StringBuilder().append("<th class=\"labelClass1\"><LABEL  class=\"labelc1\">").append(toFormat(column)).append("</LABEL></th> \n").toString());
                                } else {
                                    gridBuilder.append(new StringBuilder().append("<th class=\"labelClass1\"><LABEL  class=\"labelc1\">").append(displayName).append("</LABEL></th> \n").toString());
                                }
                            }
                        }
                        gridBuilder.append("</tr><tr class=\"trclass1\"></tr>\n");
                        gridBuilder.append(html);
                        gridBuilder.append("</table>\n</div>\n");
                        html = gridBuilder.toString();
                    }
                }

                if (("3".equalsIgnoreCase((String) this.layoutTypes.get(rowIdx))) && (!"7".equalsIgnoreCase((String) this.renameMap.get(segName))) && (rowIdx != 0)) {
                    StringBuilder tabBuilder = new StringBuilder();

                    this.dbColumns = (ArrayList) ((HashMap) this.columnMetaData.get(segPath)).get("dbColumn");
                    this.dbDataTypes = (ArrayList) ((HashMap) this.columnMetaData.get(segPath)).get("dbDataType");
                    this.dbDisplayNames = (ArrayList) ((HashMap) this.columnMetaData.get(segPath)).get("dbDisplayName");
                    this.attrNames = (ArrayList) ((HashMap) this.columnMetaData.get(segPath)).get("dbColumnInputType");

                    String childPath;
                    String childSeg = (childPath = segPath.substring(0, segPath.lastIndexOf("/"))).substring(childPath.lastIndexOf("/") + 1);

                    String childTabId = (String) this.config.get("master_id") + "_" + (String) this.labelMap.get(childSeg) + "_" + (String) this.defaultValueMap.get(childSeg);

                    String firstParentKey = (String) this.parentKeys.get(0);
                    String childParentKey = (String) this.labelMap.get(childSeg);
                    String childRename = (String) this.renameMap.get(segName);

                    String childName;
                    if ("0".equalsIgnoreCase(childParentKey)) {
                        if ("6".equalsIgnoreCase(childRename)) {
                            childName = new StringBuilder().append("_UI_CHILD_").append(childSeg).append("#").append(childTabId).append("@@").toString();
                        } else {
                            childName = new StringBuilder().append("_UI_CHILD_").append(childSeg).append("#").append(childTabId).toString();
                        }
                    } else {
                        String parentKeyName = (String) this.keyMap.get(childSeg);
                        if ("6".equalsIgnoreCase(childRename)) {
                            childName = new StringBuilder().append("_UI_CHILD_").append(parentKeyName).append("#").append(childTabId).append("@@").toString();
                        } else {
                            childName = new StringBuilder().append("_UI_CHILD_").append(parentKeyName).append("#").append(childTabId).toString();
                        }
                    }
                    if (((String) this.nameMap.get(firstParentKey)).contains((String) this.labelMap.get(childSeg))) {
                        tabBuilder.append(new StringBuilder().append("<div  class=\"tab_content\"   name=\"").append(childName).append("\"  id=\"").append(childTabId).append("\">\n").append("<table    class=\"tableClass\">\n").append("<tr class=\"trclass\">\n").toString());
                    } else {
                        tabBuilder.append(new StringBuilder().append("<div  class=\"tab_content\"   name=\"").append(childName).append("\"  id=\"").append(childTabId).append("\"  style=\"display:none;\">\n").append("<table   class=\"tableClass\">\n").append("<tr class=\"trclass\">\n").toString());
                    }
                    for (int tabIdx = 0; tabIdx < this.dbDataTypes.size(); tabIdx++) {
                        String inputType = (String) this.attrNames.get(tabIdx);
                        if (("textbox".equalsIgnoreCase(inputType)) || ("ajax".equalsIgnoreCase(inputType)) || ("ajaxhidden".equalsIgnoreCase(inputType)) || ("checkbox".equalsIgnoreCase(inputType)) || ("radio".equalsIgnoreCase(inputType)) || ("select".equalsIgnoreCase(inputType))) {
                            String column = (String) this.dbColumns.get(tabIdx);
                            String displayName;
                            if (((displayName = (String) this.dbDisplayNames.get(tabIdx)) == null) || ("".equalsIgnoreCase(displayName.trim())) || ("null".equalsIgnoreCase(displayName))) {
                                tabBuilder.append(new StringBuilder().append("<th class=\"labelClass1\"><LABEL  class=\"labelc1\">").append(toFormat(column)).append("</LABEL></th> \n").toString());
                            } else {
                                tabBuilder.append(new StringBuilder().append("<th class=\"labelClass1\"><LABEL  class=\"labelc1\">").append(displayName).append("</LABEL></th> \n").toString());
                            }
                        }
                    }
                    tabBuilder.append("</tr><tr class=\"trclass\"></tr>\n");
                    tabBuilder.append(html);
                    tabBuilder.append("</table>\n</div>\n");

                    html = tabBuilder.toString();
                }
                if (!"7".equalsIgnoreCase((String) this.renameMap.get(segName))) {
                    String existing = "";
                    String tail;
                    String childKey = (tail = html.substring(html.indexOf("name=\"_UI_CHILD_") + 16)).substring(0, tail.indexOf('#'));

                    if (html.contains("@@")) {
                        mustMap.put("must", html);
                    } else {
                        if (childMap.get(childKey) != null) {
                            existing = (String) childMap.get(childKey);
                        }
                        childMap.put(childKey, existing + html);
                    }
                } else {
                    extraHtml = extraHtml + html;
                }
            }

           
            for (Map.Entry entry : ((Set<Map.Entry>) childMap.entrySet())) {
                this.htmlBuffer.append(new StringBuilder().append("<div name=\"_UI_PARENT_").append(entry.getKey()).append("\" id=\"_UI_PARENT_").append(entry.getKey()).append("\" >").toString());
                this.htmlBuffer.append(entry.getValue());
                this.htmlBuffer.append("</div>");
            }
            if (mustMap.get("must") != null) {
                this.htmlBuffer.append((String) mustMap.get("must"));

            }
            this.htmlBuffer.append(new StringBuilder().append("</div>").append(extraHtml).append("</html>\n").toString());
            this.metaDataMap.put("htmlOutput", this.htmlBuffer);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception", ex); 
        }
    }
}
