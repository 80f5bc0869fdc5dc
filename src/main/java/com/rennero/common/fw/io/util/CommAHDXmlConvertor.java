package com.rennero.common.fw.io.util;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.webmacro.Context;
import org.xml.sax.helpers.DefaultHandler;

public class CommAHDXmlConvertor extends DefaultHandler {

	private static Logger logger = Logger.getLogger("CommAHDXmlConvertor.class");

	private static final String lineSeparator;
	private static char lineSeparatorChars[];

	private HashMap<String, Pattern> patternCache = new HashMap<String, Pattern>();
	private String content = "";
	private String currentElement;
	private StringBuilder contentBuffer = new StringBuilder(1024);
	private StringBuilder columnNameBuffer = new StringBuilder(1024);
	private String segmentName = "";
	private String currentPath = "";
	private boolean isCapturing = false;
	private int level = 1;
	private boolean hasMetaData = false;
	private String inboundType = "";
	private boolean hasError = false;
	private String schemaName = "";
	private String fileName = "";
	private long startTime = 0;
	private long endTime = 0;
	private int databaseType = 0;
	private String fileGenFormat = "1";
	private Connection connection = null;
	private ArrayList<String> columnNames = new ArrayList<String>();
	private int maxQueryArraySize = ConnectionUtil.MAX_QRY_ARRAY_SIZE;
	private ArrayList<String> xmlColumns = null;
	private ArrayList<String> ciColumns = null;
	private ArrayList<String> dbColumns = null;
	private ArrayList<String> upExcepColumns = null;
	private ArrayList<String> attrNames = null;
	private ArrayList<String> columnGenTypes = null;
	private ArrayList<String> defaultValues = null;
	private ArrayList<String> dbDataTypes = null;
	private ArrayList<String> inTypes = null;
	private ArrayList<String> titles = null;
	private ArrayList<String> ignoreList = null;
	private ArrayList<String> ajaxParams = null;
	private ArrayList<String> dataList = null;
	private ArrayList<String> ajaxPostFuns = null;
	private ArrayList<String> ajaxEmptyFuns = null;
	private ArrayList<String> ajaxIds = null;
	private ArrayList<String> dbDisplayNames = null;
	private ArrayList<String> links = null;
	private ArrayList<String> columnNumbers = null;
	private ArrayList<String> foreignKeys = null;
	private ArrayList<String> rawColumns = null;
	private ArrayList<String> mandatoryTypes = null;
	private ArrayList<String> mandatoryQueries = null;
	private ArrayList<String> classNames = null;
	private ArrayList<String> groupList = null;
	private ArrayList<String> rowValues = new ArrayList<String>();
	private ArrayList<String> parentSegmentIds = new ArrayList<String>();
	private ArrayList<String> colValues = new ArrayList<String>();
	private ArrayList<String> parentKeys = new ArrayList<String>();

	private ArrayList<String> layoutTypes = new ArrayList<String>();

	private ArrayList<String> dbDataFormats = null;
	private ArrayList<String> columnDefinitions = new ArrayList<String>();
	private ArrayList<String> primaryKeyInfo = null;
	private ArrayList<Integer> indexValues = null;
	private ArrayList<String> columnDatatypes = null;
	private ArrayList<String> dbDataSizes = null;
	private HashMap<String, Object> queryTemplates = new HashMap<String, Object>();
	private StringBuilder textBuffer = new StringBuilder(1024);
	private int nodeCounter = 0;
	private Integer insertedCount = new Integer(0);
	private String displayType = "1";
	private boolean dropTable = false;
	private boolean closeConnection = false;
	private boolean deleteTable = true;
	private boolean attributeTypeSeen = false;
	private String backupType = "";
	private StringBuffer htmlBuffer = new StringBuffer();
	private HashMap<String, String> config = new HashMap<String, String>();
	private HashMap<String, Object> metaDataMap = new HashMap<String, Object>();
	private HashMap<String, HashMap<String, ArrayList<String>>> columnMetaData = new HashMap<String, HashMap<String, ArrayList<String>>>();
	private HashMap<String, HashMap<String, String>> dbRowValues = new HashMap<String, HashMap<String, String>>();

	private HashMap<String, HashMap<String, Object>> objectCache = new HashMap<String, HashMap<String, Object>>();
	private String processType = "";
	private HashMap<String, String> metaData = null;
	private String currentSchema = "";
	private HashMap<String, String> columnAliases = new HashMap<String, String>();
	private String pstmtQuery = null;
	private PreparedStatement insertStatement = null;
	private boolean hasPstmt = false;
	private PreparedStatement updateStatement = null;
	private boolean freshDeleteStmt = false;
	private boolean freshUpdateStmt = false;
	private Integer intDataType = 0;
	private Integer charDataType = 1;
	private Integer dateTimeDataType = 2;
	private Integer dateDataType = 3;
	private Integer numericDataType = 4;
	private Integer stateError = 5;
	private Context webMacroContext = null;
	private ArrayList<String> rowValues2 = new ArrayList<String>();
	private String formatVersion = "1";
	private String fileExtnType = "";
	private boolean inSchema = false;
	private boolean isDebugEnabled = false;
	private boolean isPropsLoaded = false;
	private String lastSql = "";
	private String lastColumn = "";
	private int tabIndex = 0;
	private int errorCount = 0;
	private HashMap<String, HashMap<String, Boolean>> constraintFlags = null;

	private static final char openParenChars[] = " (".toCharArray();
	private static final char closeParenChars[] = " )".toCharArray();
	private static final Pattern tokenPattern = Pattern.compile("T");
	private static String currentChildTable = "";
	private static String defaultValueTable = "";
	private static String defaultValueColumn = "";
	private static String defaultValueData = "";

	private HashMap<String, Integer> columnIndexMap = new HashMap<String, Integer>();
	private HashMap<String, String> segmentPathMap = new HashMap<String, String>();
	private HashMap<String, String> nameMap = new HashMap<String, String>();
	private HashMap<String, String> defaultValueMap = new HashMap<String, String>();
	private HashMap<String, String> renameMap = new HashMap<String, String>();

	private HashMap<String, String> lengthMap = new HashMap<String, String>();

	private HashMap<String, String> segmentDescById = new HashMap<String, String>();
	private HashMap<String, String> keyMap = new HashMap<String, String>();
	private HashMap<String, String> labelMap = new HashMap<String, String>();
	private HashMap<String, ArrayList<String>> groupMembersMap = new HashMap<String, ArrayList<String>>();

	static {
		lineSeparator = System.getProperty("line.separator");
		lineSeparatorChars = lineSeparator.toCharArray();
		new HashMap<String, Object>();
	}

	public CommAHDXmlConvertor() {
		new Integer(0);
	}

	public void setMetaDataFromFile(Connection connection, HashMap<String, String> config, HashMap<String, Object> metaDataMap, HashMap<String, HashMap<String, ArrayList<String>>> columnMetaData) {
		this.connection = connection;
		this.config = config;
		this.metaDataMap = metaDataMap;
		this.columnMetaData = columnMetaData;
		inSchema = true;
	}

	public void setXFWProp() throws Exception {

		String fileDebugFlag = "";

		isPropsLoaded = true;

		try {
			
			if ((fileDebugFlag = DatabaseUtil.getString("select EXP_PROP_VALUE  from erp_xfw_prop where EXP_PROP_NAME='debug_data_size'")) != null) {
				isDebugEnabled = "true".equalsIgnoreCase(fileDebugFlag) ? true : false;
			}

		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception", ex);
		}

	}

}
