/*
 * Builds and runs the SQL that lists sales categories with per-category item counts, plus a count
 * query for paging. getParentSegmentData looks up the register first and stores three per-thread
 * values: whether products are mapped to it, its counter filter, and its location code.
 * generateQuery then assembles the category SELECT in one of two ways: a fixed column list, or
 * columns chosen from the requested segment attributes. It appends the item-count join from
 * getItemCount and the filter from getWhereClause, and wraps the result in a ROW_NUMBER page
 * window when a limit is set. getCountQuery reads the same per-thread values, so it only reflects
 * the register if getParentSegmentData ran earlier on that thread.
 */
package com.rennero.sellquick.sales.handler;

import com.rennero.sellquick.sales.util.SalesCommonUtil;
import com.rennero.smart.api.core.APIRequest;
import com.rennero.smart.api.db.DBUtils;
import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.db.NamedPreparedStatement;
import com.rennero.smart.api.metamodel.Attribute;
import com.rennero.smart.api.metamodel.ModelDefinitionException;
import com.rennero.smart.api.metamodel.Order;
import com.rennero.smart.api.metamodel.Resource;
import com.rennero.smart.api.metamodel.Search;
import com.rennero.smart.api.metamodel.Segment;
import com.rennero.smart.api.querygenerator.QueryGenerationException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Most members are static query builders sharing the thread-local register state; the only
 * per-instance state is the prepared-statement cache.
 */
public class CategoryDataAccess {

    private static final Logger LOGGER = Logger.getLogger("CategoryDataAccess.class");
    private static final Pattern PATTERN_LITERAL_DOT = Pattern.compile("\\.");
    private static final String DOT_REPLACE = ".";
    private static final String BACK_QUOTE = "";
    private static final String SELECT = "SELECT ";
    private static final String WHERE = " WHERE ";
    private static final String ORDER_BY = " ORDER BY ";
    private static final String AND = " AND ";
    private static final String LIMIT = " LIMIT ";
    private static final String ROW_COUNT = "row_count";
    private static final String COUNT = " count(0) ";
    private static final String ROW_NUMBER = " ROW_NUMBER() ";
    private static final String OVER = " OVER ";
    private static final String ROW_NUMBER_ALIAS = " RN ";
    private static final String QUERY_RESULT = " QR ";
    private static final String LESSER_THAN = " < ";
    private static final String GREATER_THAN = " > ";
    private static final String L_PARENTHESIS = " (";
    private static final String R_PARENTHESIS = ") ";
    private static final String STAR = " * ";
    private static final String FROM = " FROM ";
    private static final String COLON = ":";
    private static final String SINGLE_SPACE = " ";
    private static final String COMMA = ", ";
    private static final String AS = " AS ";
    private static final String DOT = ".";
    private static final int DEFAULT_SB_SIZE = 100;
    private static final String ID = "id";
	private static final String CATEGORIES = "categories";
	/**
	 * Per-thread flag, set by getParentSegmentData, that switches every query builder to the
	 * register-restricted variant that joins VIEW_PRODUCT_COUNTER.
	 */
	private static final ThreadLocal<Boolean> PRODUCT_MAPPED = new ThreadLocal<Boolean>() {
		@Override
		protected Boolean initialValue() {
			return Boolean.FALSE;
		}
	};
	/**
	 * Per-thread SQL fragment comparing COUNTER_CODE with the register id; getWhereClause adds it
	 * only while PRODUCT_MAPPED is true.
	 */
	private static final ThreadLocal<String> REGISTER_COND = new ThreadLocal<String>() {
		@Override
		protected String initialValue() {
			return "";
		}
	};
	/**
	 * Per-thread location of the register; "0" makes getJoin choose LEFT joins and getItemDtlJoin
	 * skip the location filter.
	 */
	private static final ThreadLocal<String> LOCATION_CODE = new ThreadLocal<String>() {
		@Override
		protected String initialValue() {
			return "0";
		}
	};
    /**
     * Returns isMapped as the text 'true' or 'false' so Boolean.parseBoolean can read it, along
     * with the register id and its location, for the register bound to :id.
     */
    private static final String CATEGORY_MAPPED="select case when isProductMapped = 1 then 'true' else 'false' end isMapped, vw_Registers.id registerId, locationId locationCode from vw_registers where vw_Registers.id = :id";
    /**
     * Caches prepared statements by key; getParentSegmentData only ever uses the CATEGORIES key.
     */
    private Map<String, NamedPreparedStatement> statementMap = new HashMap<String, NamedPreparedStatement>();
    /**
     * Fixed-column category query, with status always 'A' and displayOrder numbered by category
     * name. It stops right after the FROM/JOIN part: getItemCount supplies the CAT_COUNT join
     * behind itemCount and the WHERE, and getWhereClause supplies further conditions.
     */
    private static final String CATEGORY_SEGMENT_QUERY=" SELECT mcd_cat_code as id,mcd_cat_name as name,ROW_NUMBER() OVER(ORDER BY mcd_cat_name) as displayOrder,'A' as status "
    		+ ",view_category_dtl.timestamp+cast(0 as bigint) as syncTs,isnull(cat_count,0) itemCount "
    		+ " From med_category_hdr inner join view_category_dtl on mch_type_code = mcd_type_code and mch_cat_aname = mcd_cat_aname ";

    /**
     * Register variant of CATEGORY_SEGMENT_QUERY, which takes status from CATEGORY_STATUS. The
     * grouped subquery yields one row per category, counter and status, so categories are not
     * repeated per product.
     */
    private static final String CATEGORY_SEGMENT_REG_QUERY=" SELECT mcd_cat_code as id,mcd_cat_name as name,ROW_NUMBER() OVER(ORDER BY mcd_cat_name) as displayOrder,CATEGORY_STATUS as status "
    		+ ",view_category_dtl.timestamp+cast(0 as bigint) as syncTs,isnull(cat_count,0) itemCount  From med_category_hdr inner join "
    		+ "view_category_dtl on mch_type_code = mcd_type_code and mch_cat_aname = mcd_cat_aname "
    		+ "INNER JOIN (SELECT CATEGORY_ID,COUNTER_CODE,CATEGORY_STATUS FROM VIEW_PRODUCT_COUNTER GROUP BY CATEGORY_ID,COUNTER_CODE,CATEGORY_STATUS) COUNTER_ITEM ON MCD_CAT_CODE = CATEGORY_ID ";
        
    /**
     * Resolves the register, stores its state in the thread-locals, builds the query for the
     * request's resource, fields, page and order, then executes it with the search values bound by
     * key. Throws QueryGenerationException wrapped in SQLException.
     */
    public ResultSet getParentSegmentData(APIRequest request, Connection connection, List<Search> searchCriteriaList, String registerId) throws DataAccessException, ModelDefinitionException, SQLException {
        try {
            NamedPreparedStatement namedPreparedStatement = null;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("id", registerId);
			Map<String, Object> categoryMap = SalesCommonUtil.getResultSetDataMap(connection, CATEGORY_MAPPED, params);
            // Both branches overwrite all three thread-locals, so nothing set by an earlier call
            // on the same thread carries over. When the register is not found, the unrestricted
            // query runs with LEFT joins.
            if(categoryMap !=null && !categoryMap.isEmpty() ) {
            	PRODUCT_MAPPED.set(Boolean.parseBoolean(categoryMap.get("isMapped").toString()));
            	// The register id is placed inside a quoted SQL literal, so any single quote in it
            	// is doubled first.
            	REGISTER_COND.set(" COUNTER_CODE ='"+escapeLiteral(String.valueOf(categoryMap.get("registerId")))+"'");
            	LOCATION_CODE.set(categoryMap.get("locationCode").toString());
            } else {
            	PRODUCT_MAPPED.set(Boolean.FALSE);
            	REGISTER_COND.set("");
            	LOCATION_CODE.set("0");
            }
            String query = generateQuery(request.getResource(), searchCriteriaList, request.getFields(), request.getLimit(), request.getPage(), request.getOrderBy(), PRODUCT_MAPPED.get());
            LOGGER.log(Level.INFO,"main segment query     : "+query);
            // A statement is prepared only when none is cached under CATEGORIES. Once one exists,
            // later calls on this instance run that cached statement and the newly generated query
            // is not prepared.
            if (statementMap.get(CATEGORIES) == null) {
                namedPreparedStatement = new NamedPreparedStatement(connection, query);
                statementMap.put(CATEGORIES, namedPreparedStatement);
            }
            
            // Values are bound by the same keys that getWhereClause wrote as :key placeholders.
            return SalesCommonUtil.getResultSet(statementMap.get(CATEGORIES), prepareParams(searchCriteriaList));

        } catch (QueryGenerationException qge) {
            throw new SQLException("problem in query generation", qge);
        }
    }

    /**
     * Doubles each single quote so the value stays inside one SQL string literal, e.g. O'Neil
     * becomes O''Neil.
     */
    private static String escapeLiteral(String value) {
        return value.replace("'", "''");
    }

    /**
     * Maps each search key to its value for named binding; with duplicate keys, the later
     * criterion's value wins.
     */
    private static Map<String, Object> prepareParams(List<Search> searchCriteriaList) {
        Map<String, Object> params = new HashMap<String, Object>(searchCriteriaList.size());

        for (Search search : searchCriteriaList) {
            params.put(search.getKey(), search.getValue());
        }

        return params;
    }

    /**
     * Returns BACK_QUOTE alone for a null or empty name; otherwise replaces each dot with
     * DOT_REPLACE and wraps the result in BACK_QUOTE on both sides.
     */
    private static String toDBName(String name) {
        if (StringUtils.isEmpty(name)) {
            return BACK_QUOTE;
        }
        StringBuilder dbName = new StringBuilder(DEFAULT_SB_SIZE);
        dbName.append(BACK_QUOTE).append(PATTERN_LITERAL_DOT.matcher(name).replaceAll(DOT_REPLACE)).append(BACK_QUOTE);
        return dbName.toString();
    }
    
    /**
     * Builds the trailing conditions: one "table.column operator :key" term per criterion, joined
     * by AND, then the register condition when products are mapped.
     */
    private static String getWhereClause(List<Search> searchCriteriaList) {
        StringBuilder whereClause = new StringBuilder(DEFAULT_SB_SIZE);

        List<String> whereList = new ArrayList<String>(10);

        if (searchCriteriaList != null && !searchCriteriaList.isEmpty()) {            
            
            for (Search search : searchCriteriaList) {
            	// A timestamp criterion is compared against the same view_category_dtl.timestamp +
            	// cast(0 as bigint) expression that the SELECT exposes as syncTs, whatever table
            	// the criterion names.
            	if(search.getColumnName().contains("timestamp")) {
            		whereList.add(" view_category_dtl.timestamp" + " +cast(0 as bigint) " + search.getOperator() + COLON + search.getKey());
            	} else {
                whereList.add(toDBName(search.getTableName()) + DOT + toDBName(search.getColumnName()) + search.getOperator() + COLON + search.getKey());
            }
            }            
        }

        // The clause starts with AND rather than WHERE because getItemCount always ends with
        // "where MCD_APPLIES_SELLQUICK = 1".
        if (whereList.size() > 0) {
            whereClause.append(AND).append(StringUtils.join(whereList.toArray(), AND)).toString();
        }
        // Also appended when there are no search criteria, still joined with "and" onto the
        // getItemCount WHERE.
        if(PRODUCT_MAPPED.get()) {
            whereClause.append(" and " + REGISTER_COND.get());
            
        }
        return whereClause.toString();
    }

    /**
     * With fields null, one of the fixed queries is used, picked by isProductMapped. Otherwise the
     * SELECT list comes from the root segment's attributes. A positive limit wraps either form in
     * the ROW_NUMBER page window; zero or less returns every row.
     */
    private static String generateQuery(Resource resource, List<Search> searchCriteriaList, String[] fields, int limit, int page, String orderBy, boolean isProductMapped) throws ModelDefinitionException, SQLException, QueryGenerationException {
        StringBuilder query = new StringBuilder(DEFAULT_SB_SIZE);
        if (fields == null) {
        	if(!isProductMapped) {
                query.append(CATEGORY_SEGMENT_QUERY).append(getItemCount(LOCATION_CODE.get())).append(getWhereClause(searchCriteriaList));
        	} else {
                query.append(CATEGORY_SEGMENT_REG_QUERY).append(getItemCount(LOCATION_CODE.get())).append(getWhereClause(searchCriteriaList));        		
        	}
        } else {
            query.append(generateQuery(resource.getRootSegment(), searchCriteriaList, fields, isProductMapped));
        }

        // Paging always uses the root segment for resolving order columns, even when the
        // fixed-column query was built.
        return limit > 0 ? getOrderAndLimitClause(resource.getRootSegment(), query.toString(), orderBy, page, limit) : query.toString();
    }

    /**
     * Returns LEFT for location "0" (compared ignoring case) and INNER for any other code, so with
     * no location the count joins do not drop categories.
     */
    private static String getJoin(String locationCode) {
    	String sJoin = " INNER ";
    	if("0".equalsIgnoreCase(locationCode))
    		sJoin = " LEFT ";
    	return sJoin;
    }
    /**
     * Appends a join to a derived table "a" holding CAT_COUNT, the number of MED_ITEM_HDR items
     * with MIH_PRODTYPE = 1 per category code. The item's category column is chosen by
     * msqm_tran_slno of the SELLQK_CAT sequence row: 3 selects MIH_CATEGORY_3, and any value
     * outside 2 to 10 falls back to MIH_CATEGORY_1. The fragment ends with the WHERE that later
     * clauses extend.
     */
    private static String getItemCount(String locationCode) {
    	String sItemDtlJoin = getJoin(locationCode)+"  JOIN (select MCD_CAT_CODE CAT_CODE,count(MIH_ITEM_CODE) CAT_COUNT "
    			+ "FROM MED_ITEM_HDR INNER JOIN  DUAL ON MIH_PRODTYPE = 1 "+ getItemDtlJoin(locationCode)
    			+ getJoin(locationCode)+" JOIN med_seq_mast on 1 = 1 and msqm_tran_type='SELLQK_CAT' "
	    		+ getJoin(locationCode) + " JOIN MED_TYPE_MASTER ON MTM_TYPE_ACTIVE = 'Y' "
    			+ getJoin(locationCode) + " JOIN MED_CATEGORY_HDR  "
				+ "ON MCH_CAT_ANAME = 'MIH_CATEGORY_' + cast(msqm_tran_slno as varchar(1)) "
				+ "AND  MCH_CAT_ENABLED = 'Y' and MCH_TYPE_CODE = MTM_TYPE_CODE "
    			+ "LEFT JOIN view_category_dtl ON MCH_CAT_ANAME = MCD_CAT_ANAME AND MCD_CAT_CODE = "
				+ "case when msqm_tran_slno =2 then MIH_CATEGORY_2 when msqm_tran_slno =3 then MIH_CATEGORY_3 "
				+ "when msqm_tran_slno =4 then MIH_CATEGORY_4 when msqm_tran_slno =5 then MIH_CATEGORY_5 "
				+ "when msqm_tran_slno =6 then MIH_CATEGORY_6 when msqm_tran_slno =7 then MIH_CATEGORY_7 "
				+ "when msqm_tran_slno =8 then MIH_CATEGORY_8 when msqm_tran_slno =9 then MIH_CATEGORY_9 "
				+ "when msqm_tran_slno =10 then MIH_CATEGORY_10 else MIH_CATEGORY_1 end "
    			+ "group by MCD_CAT_CODE) a on CAT_CODE = MCD_CAT_CODE where MCD_APPLIES_SELLQUICK = 1 ";
    	
    	return sItemDtlJoin;
    }

    /**
     * For a real location, restricts counted items to those with a med_item_dtl row at that
     * location, grouped so each item code appears once. Location "0" adds no join.
     */
    private static String getItemDtlJoin(String locationCode) {
    	String locationValue = "";
    	if("0".equalsIgnoreCase(locationCode))
    		return locationValue;
    	else {
    		locationValue = " INNER JOIN (Select mid_item_code Item_code from med_item_dtl where mid_locaid = '"+escapeLiteral(locationCode)+"'"
        			+ " group by mid_item_code) dtl on Mih_item_code = Item_code ";
    		return locationValue;
    	}
    }    
    /**
     * Builds a SELECT of the requested attributes, aliased by attribute name, over the same joins
     * as the fixed queries. The register variant joins VIEW_PRODUCT_COUNTER directly rather than
     * through a grouped subquery.
     */
    private static String generateQuery(Segment segment, List<Search> searchCriteriaList, String[] fields, boolean isProductMapped) throws ModelDefinitionException, SQLException {
       

        String[] fieldsToShow = segment.getAttributeNamesToShow(fields);
		List fieldsToShowList = Arrays.asList(fieldsToShow);
		List fieldsToShowLists = new ArrayList();
		for (Object s : fieldsToShowList) {
			fieldsToShowLists.add((String) s);
		}
		// id is always selected, even when the caller did not request it, e.g. fields {name}
		// becomes {name, id}.
		if (!fieldsToShowLists.contains(ID)) {
			fieldsToShowLists.add(ID);
		}
		 fieldsToShow =(String[]) fieldsToShowLists.toArray(new String[fieldsToShowLists.size()]);
		LOGGER.log(Level.INFO,"fieldsToShow   : "+StringUtils.join(fieldsToShow, ","));
		StringBuilder query = new StringBuilder(DEFAULT_SB_SIZE);
        try {
            query.append(SELECT).append(getFields(segment, fieldsToShow, true));
            // Both branches append the same item-count join; they differ only in whether
            // VIEW_PRODUCT_COUNTER is joined.
            if(!isProductMapped) {
                query.append(" From med_category_hdr inner join view_category_dtl on mch_type_code = mcd_type_code and mch_cat_aname = mcd_cat_aname ");
                query.append(getItemCount(LOCATION_CODE.get()));
        	} else {
                query.append(" From med_category_hdr inner join view_category_dtl on mch_type_code = mcd_type_code and mch_cat_aname = mcd_cat_aname "
                		+ "INNER JOIN VIEW_PRODUCT_COUNTER ON MCD_CAT_CODE = CATEGORY_ID ");
                query.append(getItemCount(LOCATION_CODE.get()));
        	}
        	query.append(getWhereClause(searchCriteriaList));         
            
        } catch (QueryGenerationException qge) {
            throw new SQLException("problem in query generation", qge);
        }
        return query.toString();
    }

    /**
     * Fails before filtering when the segment has no attributes, then joins the selected column
     * expressions with COMMA.
     */
    private static String getFields(Segment segment, String[] fields, boolean isAliasReq) throws QueryGenerationException {

        if (segment.getAttributes() == null || segment.getAttributes().isEmpty()) {
            throw new QueryGenerationException("Null or empty attribute list" + " passed to getFields method");
        }

        String[] columns = filterColumns(segment, fields, isAliasReq);
        return StringUtils.join(columns, COMMA);
    }

    /**
     * Keeps the order of fields. An attribute name adds a column expression, an association name
     * adds nothing, and any other name throws QueryGenerationException.
     */
    private static String[] filterColumns(Segment segment, String[] fields, boolean isAliasReq) throws QueryGenerationException {
        List<String> columns = new ArrayList<String>(10);

        for (String field : fields) {
            Attribute attr = segment.getAttributeByName(field);

            if (attr != null) {
                columns.add(isAliasReq ? getColumnName(segment.getTableName(), attr.getTableName(), attr.getColumnName(), attr.getName()) : getColumnName(segment.getTableName(), attr.getTableName(), attr.getColumnName()));
            } else {
                // Associations are checked only if an attribute with the given name is not found.
                if (!segment.isAssociationName(field)) {
                    throw new QueryGenerationException("Attribute / Association " + "not found for field : " + field);
                }
            }
        }
        return columns.toArray(new String[0]);
    }

    /**
     * Uses the attribute's own table when it has one, else the segment's. For example, segment
     * med_category_hdr, column mcd_cat_name and name "name" give
     * toDBName("med_category_hdr.mcd_cat_name") followed by AS name.
     */
    private static String getColumnName(String segmentTableName, String attrTableName, String attrColumnName, String attrName) {
        return toDBName((StringUtils.isEmpty(attrTableName) ? segmentTableName : attrTableName) + DOT + attrColumnName) + AS + attrName;
    }

    /**
     * Wraps the query as SELECT * FROM (SELECT ROW_NUMBER() OVER (ORDER BY cols) AS RN, rest) QR
     * WHERE RN > start AND RN < end ORDER BY RN. Ordering defaults to "name" when orderBy is
     * empty.
     */
    private static String getOrderAndLimitClause(Segment segment, String query, String orderBy, int page, int limit) throws QueryGenerationException, SQLException {
        StringBuilder retQuery = new StringBuilder(DEFAULT_SB_SIZE);

        int startPosition = getStartPosition(page, limit);
        // The end bound is exclusive, hence the +1. For page 3 with limit 20, start is 40 and end
        // 61, selecting RN 41 to 60.
        int endPosition = startPosition + limit + 1;
        String requiredOrder = StringUtils.isEmpty(orderBy) ? "name" : orderBy;

        retQuery.append(SELECT).append(STAR).append(FROM)
                .append(L_PARENTHESIS).append(SELECT).append(ROW_NUMBER).append(OVER).append(L_PARENTHESIS).append(ORDER_BY)
                .append(getOrderByFields(segment, requiredOrder)).append(R_PARENTHESIS).append(AS).append(ROW_NUMBER_ALIAS).append(COMMA);
        // Drops the first "SELECT " from the inner query so its columns follow the ROW_NUMBER
        // column inside the wrapper's own SELECT.
        String qry = query.replaceFirst(SELECT, "");
        retQuery.append(qry).append(R_PARENTHESIS).append(QUERY_RESULT).append(WHERE)
                .append(ROW_NUMBER_ALIAS).append(GREATER_THAN).append(startPosition).append(AND).append(ROW_NUMBER_ALIAS).append(LESSER_THAN).append(endPosition).append(ORDER_BY).append(ROW_NUMBER_ALIAS);
        return retQuery.toString();
    }

    /**
     * Returns ORDER BY plus the resolved columns, or an empty builder result when orderBy is
     * empty.
     */
    private static String getOrderByClause(Segment segment, String orderBy) throws SQLException {

        StringBuilder orderClause = new StringBuilder(DEFAULT_SB_SIZE);

        if (!StringUtils.isEmpty(orderBy)) {
            orderClause.append(ORDER_BY).append(getOrderByFields(segment, orderBy));
        }
        return orderClause.toString();
    }

    /**
     * Pages below 2, including 0 and negatives, start at row offset 0; page p otherwise starts at
     * (p - 1) * limit.
     */
    private static int getStartPosition(int page, int limit) {
        return page < 2 ? 0 : ((page - 1) * limit);
    }

    /**
     * Parses orderBy with Order.getOrder, maps each named attribute to its qualified column, and
     * joins them with COMMA. A model lookup failure is rethrown as SQLException.
     */
    private static String getOrderByFields(Segment segment, String orderBy) throws SQLException {
        StringBuilder orderByClause = new StringBuilder(DEFAULT_SB_SIZE);
        List<String> orderColumns = new ArrayList<String>();
        try {
            if (!StringUtils.isEmpty(orderBy)) {
                Order order = Order.getOrder(orderBy);

                Attribute[] attributes = segment.getAttributesByName(order.getFields(), false);

                if (attributes != null && attributes.length > 0) {
                    for (Attribute attribute : attributes) {
                        orderColumns.add(getColumnName(segment.getTableName(), attribute.getTableName(), attribute.getColumnName()));
                    }
                    orderByClause.append(StringUtils.join(orderColumns.toArray(), COMMA));
                    // The order type is appended only when it is ASC or DESC, ignoring case and
                    // surrounding spaces; anything else leaves the database default order.
                    if ("ASC".equalsIgnoreCase(StringUtils.trim(order.getOrderType())) || "DESC".equalsIgnoreCase(StringUtils.trim(order.getOrderType()))) {
                        orderByClause.append(SINGLE_SPACE).append(order.getOrderType());
                    }
                }
            }
        } catch (ModelDefinitionException mex) {
            throw new SQLException("Unable to get attributes by names ", mex);
        }
        return orderByClause.toString();
    }

    /**
     * Same table choice as the four-argument overload but without an alias, as needed inside ORDER
     * BY.
     */
    private static String getColumnName(String segmentTableName, String attrTableName, String attrColumnName) {
        return toDBName((StringUtils.isEmpty(attrTableName) ? segmentTableName : attrTableName) + DOT + attrColumnName);
    }

    /**
     * Prepares a fresh statement for the count query, binds the search params, and reads
     * row_count. It returns 0 when no row comes back and closes the result set and statement in
     * every case.
     */
    public static int getCount(List<Search> searchParams, Segment segment, Connection connection) throws DataAccessException {
        NamedPreparedStatement countStatement = null;
        ResultSet countRs = null;
        int count = 0;
        try {
            String countQuery = getCountQuery(segment, searchParams);
            countStatement = new NamedPreparedStatement(connection, countQuery);
            countRs = DBUtils.executeQuery(countStatement, searchParams);
            // The count query has no GROUP BY at its outer level, so it yields a single row.
            if (countRs.next()) {
                count = countRs.getInt(ROW_COUNT);
            }

        } catch (QueryGenerationException qex) {
            throw new DataAccessException("Get count Query generation Failed for segment " + segment.getName(), qex);
        } catch (SQLException sx) {
            throw new DataAccessException("Exception occurred while" + " generating executing get count query", DBUtils.getAPIErrorCode(sx), sx);
        } finally {
            DBUtils.closeResultSet(countRs);
            DBUtils.closeStatement(countStatement);
        }

        return count;
    }

    /**
     * Counts rows of a subquery that selects MCD_CAT_CODE over the same joins and conditions as
     * the listing query. It reads PRODUCT_MAPPED and LOCATION_CODE from the current thread, so the
     * total matches the listing only after getParentSegmentData has run for the same register on
     * this thread.
     */
    public static String getCountQuery(Segment segment, List<Search> searchCriteriaList) throws QueryGenerationException {
        if (segment == null) {
            throw new QueryGenerationException("Found null segment to for generating count queries ");
        }

        StringBuilder query = new StringBuilder(),subQuery = new StringBuilder("");
        subQuery.append("Select MCD_CAT_CODE ");
        query.append(SELECT).append(COUNT)
                .append(AS).append(ROW_COUNT);
        // The mapped branch groups VIEW_PRODUCT_COUNTER by category and counter, so each category
        // counts once per counter.
        if(!PRODUCT_MAPPED.get()) {
            subQuery.append(" From med_category_hdr inner join view_category_dtl on mch_type_code = mcd_type_code and mch_cat_aname = mcd_cat_aname ");
            subQuery.append(getItemCount(LOCATION_CODE.get()));
    	} else {
    		subQuery.append(" FROM med_category_hdr inner join view_category_dtl on mch_type_code = mcd_type_code and mch_cat_aname = mcd_cat_aname "
    				+ "INNER JOIN (SELECT CATEGORY_ID,COUNTER_CODE FROM VIEW_PRODUCT_COUNTER GROUP BY CATEGORY_ID,COUNTER_CODE) COUNTER_ITEM "
    				+ "ON MCD_CAT_CODE = CATEGORY_ID ");
    		subQuery.append(getItemCount(LOCATION_CODE.get()));
    	}
    	subQuery.append(getWhereClause(searchCriteriaList));
    query.append(FROM).append(L_PARENTHESIS).append(subQuery).append(" ) cnt ");
        return query.toString();
    }

    /**
     * Rounds the quotient up, e.g. 45 records with limit 20 give 2.25 and so 3 pages. With limit
     * 0, the double division yields infinity, cast to Integer.MAX_VALUE, for a positive total, and
     * NaN, cast to 0, for a zero total.
     */
    public static int getTotalPages(int totalRecords, int limit) {
        double totalPages = (totalRecords + 0.0) / (limit + 0.0);

        return (int) Math.ceil(totalPages);
    }

	/**
	 * Returns the instance's own map, so callers see and can act on the cached statements
	 * directly.
	 */
	public Map<String, NamedPreparedStatement> getStatementMap() {
		return statementMap;
	}

	
}
