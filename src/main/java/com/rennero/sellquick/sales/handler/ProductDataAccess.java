/*
 * Builds and runs SQL queries over product views: item lists with filtering, grouping, aggregates
 * and paging, per-item SKU and barcode rows, and a matching count. getParentSegmentData first
 * looks up the register's counter row and stores thread-local state: whether products are mapped
 * to the register, a quoted register condition and a location code. The WHERE builder, the count
 * query and the SKU query all read that state, so on a given thread they reflect the most recent
 * lookup, or the initial defaults if none ran. Search criteria on sync time or stock become HAVING
 * conditions on aggregates, and every other criterion becomes a WHERE condition with a named
 * parameter bound from its key. Prepared statements are cached per instance by segment name, so
 * each one keeps the SQL built on its first call.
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

public class ProductDataAccess {

    private static final Logger LOGGER = Logger.getLogger("ProductDataAccess.class");
    private static final Pattern PATTERN_LITERAL_DOT = Pattern.compile("\\.");
    private static final String DOT_REPLACE = ".";
    private static final String BACK_QUOTE = "";
    /**
     * SQL fragments carry their own padding so they can be appended back to back; SELECT has only
     * a trailing space because getOrderAndLimitClause strips its first occurrence from the inner
     * query.
     */
    private static final String SELECT = "SELECT ";
    private static final String WHERE = " WHERE ";
    private static final String ORDER_BY = " ORDER BY ";
    private static final String AND = " AND ";
    private static final String LIMIT = " LIMIT ";
    /**
     * Alias of the count column in getCountQuery and the label getCount reads back, so both uses
     * must stay the same.
     */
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
    /**
     * Default ordering field for paging, and a field that the segment-driven query always selects
     * and groups by.
     */
    private static final String ID = "id";
    private static final String ITEM_ID = "itemId";
    /**
     * Attribute names that are selected as aggregates (SUM for stock, MAX for sync time) and
     * therefore left out of the GROUP BY list.
     */
    private static final String STOCK = "stock";
    private static final String SYNC_TS = "syncTS";
    /**
     * Keys into statementMap, one per segment whose statement is cached.
     */
    private static final String ITEMS = "items";
    private static final String SKU_DETAILS = "skuDetails";
    private static final String EANCODE_DETAILS = "eanCodeDetails";
    private static final String PRODUCT_TABLE = "productTable";
    /**
     * Per-thread flag set from the counter lookup; when true, queries read view_product_counter
     * and add the register condition, otherwise they read view_products.
     */
    private static final ThreadLocal<Boolean> isProductMapped = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return false;
        }
    };
    /**
     * Per-thread location code; the value "0" means no location filter is added to item, count or
     * SKU queries.
     */
    private static final ThreadLocal<String> locationCode = new ThreadLocal<String>() {
        @Override
        protected String initialValue() {
            return "0";
        }
    };
    /**
     * Per-thread SQL fragment comparing COUNTER_CODE with the looked-up register id; it is
     * appended only while isProductMapped is true.
     */
    private static final ThreadLocal<String> registerCond = new ThreadLocal<String>() {
        @Override
        protected String initialValue() {
            return "";
        }
    };
    /**
     * Returns the mapped flag as the text 'true' or 'false' so it can be parsed with
     * Boolean.parseBoolean, plus the counter's register and location codes.
     */
    private static final String PRODUCT_MAPPED = "select case when cn_category_mapped = 1 then 'true' else 'false' end isMapped,cn_ctr_code registerId,cn_location_code locationCode from counter_name where tsid= :id";
    
    /**
     * Statement cache for this instance: once a key is filled, later calls reuse that statement
     * with new parameters instead of preparing the SQL again.
     */
    private Map<String, NamedPreparedStatement> statementMap = new HashMap<String, NamedPreparedStatement>();

    /**
     * Sums stock over all rows of an item and takes the maximum of sync time, prices, cost and
     * minimum selling price, so each item code yields one grouped row.
     */
    private static final String ITEM_SEGMENT_QUERY = "SELECT ITEM_CODE id,ITEM_NAME name,ITEM_ALIAS aliasName,CATEGORY_ID CategoryId,CATEGORY_NAME categoryName,"
            + "PRODUCT_TYPE productType,MFR_NAME brandName,MFR_CODE brandId,EXPIRY_FORMAT expiryFormat,INCLUSIVE_TAX isInclusiveTax,TRADE_CONF status,EAN_CODE eanCode,"
            + "SUM(isnull(bal_Stock,0)) stock,MAX(SYNC_TS) syncTs,MAX(MRP) price,MAX(MAX_RATE) mrp,TAX_CODE taxId,VERTICAL_TYPE verticalType,IMAGE_PATH imageUrl,"
            + "cast(DECIMAL_POINT as int) decimalDigit, COMPANY_CODE companyCode, DRUG_NAME drugName, PACK pack, MAX(COST) cost, DESCRIPTION description, ITEM_TYPE itemType, " +
            "ALLOW_RATE_EDIT allowRateEdit, VALIDATE_MIN_SELLING_PRICE validateMinSellingPrice, MAX(MIN_SELLING_PRICE) minSellingPrice \nFROM "
            + "view_products";
    /**
     * Lists every non-aggregated column of both item queries; a column added to their select lists
     * must be added here too.
     */
    private static final String ITEM_SEGMENT_GROUP = " GROUP BY ITEM_CODE,ITEM_NAME,ITEM_ALIAS,CATEGORY_ID,CATEGORY_NAME,"
            + "PRODUCT_TYPE,MFR_NAME,MFR_CODE,EXPIRY_FORMAT,INCLUSIVE_TAX,TRADE_CONF,EAN_CODE,TAX_CODE,VERTICAL_TYPE,IMAGE_PATH,DECIMAL_POINT, COMPANY_CODE, DRUG_NAME, PACK, " +
            "DESCRIPTION, ITEM_TYPE, ALLOW_RATE_EDIT, VALIDATE_MIN_SELLING_PRICE";
    
    /**
     * Same column list as ITEM_SEGMENT_QUERY, read from the counter view used when products are
     * mapped to the register.
     */
    private static final String ITEM_SEGMENT_REG_QUERY = "SELECT ITEM_CODE id,ITEM_NAME name,ITEM_ALIAS aliasName,CATEGORY_ID CategoryId,CATEGORY_NAME categoryName,"
            + "PRODUCT_TYPE productType,MFR_NAME brandName,MFR_CODE brandId,EXPIRY_FORMAT expiryFormat,INCLUSIVE_TAX isInclusiveTax,TRADE_CONF status,EAN_CODE eanCode,"
            + "SUM(isnull(bal_Stock,0)) stock,MAX(SYNC_TS) syncTs,MAX(MRP) price,MAX(MAX_RATE) mrp,TAX_CODE taxId,VERTICAL_TYPE verticalType,IMAGE_PATH imageUrl,"
            + "cast(DECIMAL_POINT as int) decimalDigit, COMPANY_CODE companyCode, DRUG_NAME drugName, PACK pack, MAX(COST) cost, DESCRIPTION description, ITEM_TYPE itemType, " +
            "ALLOW_RATE_EDIT allowRateEdit, VALIDATE_MIN_SELLING_PRICE validateMinSellingPrice, MAX(MIN_SELLING_PRICE) minSellingPrice \nFROM "
            + "view_product_counter";

    /**
     * Ends with a space after the item parameter so the optional location condition can be
     * appended before the GROUP BY.
     */
    private static final String SKU_DETAILS_QUERY = "SELECT ITEM_CODE itemId,max(ROW_ID) id,sum(BAL_STOCK) as stockQuantity,MRP price,"
            + "MAX_RATE mrp,MAX(BATCH_NO) skuNo,BARCODE_VALUE barCode,-1 supplierId,'NA' supplierName, COST cost, MIN_SELLING_PRICE minSellingPrice \nFROM view_product_details where ITEM_CODE  = :itemId ";

    /**
     * Groups rows of one item by price, barcode and cost, and drops groups whose summed stock is
     * zero.
     */
    private static final String SKU_DETAILS_GROUPBY = " Group by ITEM_CODE,MRP,MAX_RATE,BARCODE_VALUE, COST, MIN_SELLING_PRICE Having sum(BAL_STOCK) <> 0";

    private static final String EANCODE_DETAILS_QUERY = "SELECT ITEM_CODE itemId,AUTO_ID id,EANCODE barcode,RATE price \nFrom "
            + "view_product_eancode where ITEM_CODE = :itemId ";
    
    /**
     * Loads the register's mapping state into the thread-locals, builds the item query from the
     * request's resource, fields, paging and order, and runs it with one parameter per search
     * criterion. Must run before getCount or the SKU query on the same thread for them to use this
     * register's state. A QueryGenerationException is rethrown as SQLException.
     */
    public ResultSet getParentSegmentData(APIRequest request, Connection connection, List<Search> searchCriteriaList, String registerId) throws DataAccessException, ModelDefinitionException, SQLException {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("id", registerId);
            // Looks up the counter row for the register id, bound as the named parameter id.
            Map<String, Object> categoryMap = SalesCommonUtil.getResultSetDataMap(connection, PRODUCT_MAPPED,params);
            
            if (categoryMap != null && !categoryMap.isEmpty()) {
                // Boolean.parseBoolean yields true only for the text "true", ignoring case, so any
                // other value leaves the flag false.
                isProductMapped.set(Boolean.parseBoolean(categoryMap.get("isMapped").toString()));
                // Single quotes in the register id are doubled so the value stays inside the
                // quoted SQL literal; e.g. A'1 becomes COUNTER_CODE ='A''1'.
                registerCond.set(" COUNTER_CODE ='" + String.valueOf(categoryMap.get("registerId")).replace("'", "''") + "'");
                locationCode.set(categoryMap.get("locationCode").toString());
            } else {
                // Resets to the initial values when no counter row is found, so state left by an
                // earlier call on the same thread does not carry over.
                isProductMapped.set(false);
                registerCond.set("");
                locationCode.set("0");
            }
            NamedPreparedStatement namedPreparedStatement = null;
            // Passes the freshly set mapping flag and location code, which choose the view and
            // extra conditions.
            String query = generateQuery(request.getResource(), searchCriteriaList, request.getFields(), request.getLimit(), request.getPage(), request.getOrderBy(),isProductMapped.get(),locationCode.get());
            LOGGER.log(Level.INFO, "main segment query     : " + query);
            // The items statement is prepared only on the first call on this instance; later calls
            // execute that same SQL with new parameter values.
            if (statementMap.get(ITEMS) == null) {
                namedPreparedStatement = new NamedPreparedStatement(connection, query);
                statementMap.put(ITEMS, namedPreparedStatement);
            }
            return SalesCommonUtil.getResultSet(statementMap.get(ITEMS), prepareParams(searchCriteriaList));
        } catch (QueryGenerationException qge) {
            throw new SQLException("problem in query generation", qge);
        }
    }

    /**
     * Maps each criterion's key to its value for the named placeholders written as :key; if two
     * criteria share a key, the later value wins.
     */
    private static Map<String, Object> prepareParams(List<Search> searchCriteriaList) {
        Map<String, Object> params = new HashMap<String, Object>(searchCriteriaList.size());
        for (Search search : searchCriteriaList) {
            params.put(search.getKey(), search.getValue());
        }
        return params;
    }

    /**
     * Returns the stocked SKU groups of one item, bound through the itemId placeholder, limited to
     * the current location when one is set.
     */
    public ResultSet getSkuDetailsSegmentData(Connection connection, int itemId) throws SQLException {
        Map<String, Object> params = new HashMap<String, Object>(1);
        String locationCond = "";
        params.put(ITEM_ID, itemId);
        // Adds a location filter only when the thread's location code is not "0"; it is inserted
        // before the GROUP BY.
        if (!"0".equalsIgnoreCase(locationCode.get())) {
            locationCond = " and location_code ="+locationCode.get();
        }
        NamedPreparedStatement namedPreparedStatement = null;
        // Prepared once per instance, so the location condition of the first call stays in the
        // cached SQL.
        if (statementMap.get(SKU_DETAILS) == null) {
            namedPreparedStatement = new NamedPreparedStatement(connection, SKU_DETAILS_QUERY+locationCond+SKU_DETAILS_GROUPBY);
            statementMap.put(SKU_DETAILS, namedPreparedStatement);
        }
        return SalesCommonUtil.getResultSet(statementMap.get(SKU_DETAILS), params);
    }

    /**
     * Returns the barcode rows of one item, bound through the itemId placeholder; no register or
     * location filter applies here.
     */
    public ResultSet getEancodeDetailsSegmentData(Connection connection, int itemId) throws SQLException {
        Map<String, Object> params = new HashMap<String, Object>(2);
        params.put(ITEM_ID, itemId);
        NamedPreparedStatement namedPreparedStatement = null;
        if (statementMap.get(EANCODE_DETAILS) == null) {
            namedPreparedStatement = new NamedPreparedStatement(connection, EANCODE_DETAILS_QUERY);
            statementMap.put(EANCODE_DETAILS, namedPreparedStatement);
        }
        return SalesCommonUtil.getResultSet(statementMap.get(EANCODE_DETAILS), params);
    }

    /**
     * Returns an empty string for a null or empty name; otherwise runs the name through the dot
     * pattern and wraps it in BACK_QUOTE on both sides.
     */
    private static String toDBName(String name) {

        if (StringUtils.isEmpty(name)) {
            return "";
        }

        final StringBuilder dbName = new StringBuilder(DEFAULT_SB_SIZE);

        dbName.append(BACK_QUOTE).append(PATTERN_LITERAL_DOT.matcher(name).replaceAll(DOT_REPLACE)).append(BACK_QUOTE);

        return dbName.toString();
    }

    /**
     * Builds the WHERE part from non-aggregate criteria joined with AND, then appends the register
     * and location conditions from the thread-locals. Returns an empty string when there are no
     * criteria, the flag is false and the location is "0".
     */
    private static String getWhereClause(List<Search> searchCriteriaList) {

        final StringBuilder whereClause = new StringBuilder(DEFAULT_SB_SIZE);

        final List<String> whereList = new ArrayList<String>(DEFAULT_SB_SIZE / 10);

        if (searchCriteriaList != null && !searchCriteriaList.isEmpty()) {

            // Each condition is toDBName(table) + "." + toDBName(column) + operator + ":" + key,
            // so an operator "=" with key catId ends in "=:catId", matching the parameter name
            // used by prepareParams.
            for (Search search : searchCriteriaList) {
                // sync time and stock filters are aggregate conditions and go to the HAVING clause
                if (!search.getColumnName().contains("SYNC_TS") && !search.getColumnName().contains("BAL_STOCK"))
                   whereList.add(toDBName(search.getTableName()) + DOT + toDBName(search.getColumnName()) + search.getOperator() + COLON + search.getKey());
            }
            

        }
        // Conditions are joined with AND; the WHERE keyword is written only if at least one
        // criterion produced a condition.
        if (whereList.size() > 0) {
            whereClause.append(WHERE).append(StringUtils.join(whereList.toArray(), AND)).toString();
        }
        // Appended after the criteria, so getRegisterCond sees whether a WHERE has already been
        // written.
        if(isProductMapped.get())
            whereClause.append(getRegisterCond(whereClause));
        // Checked after the register condition, so with neither criteria nor register condition
        // the location condition opens the clause itself.
        if (!"0".equalsIgnoreCase(locationCode.get())) {
            whereClause.append(getLocationCond(whereClause));
        }
        return whereClause.toString();
    }
    
    /**
     * Chooses the connector from the builder's length: any existing text means a WHERE already
     * exists and an and is used, otherwise the fragment starts the clause with Where.
     */
    private static String getRegisterCond(StringBuilder whereClause) {
        String registerValue = "";
        if (whereClause.length() > 0) {
            registerValue = " and " + registerCond.get();
        } else {
            registerValue = " Where " + registerCond.get();
        }
        return registerValue;
    }
    
    /**
     * Same connector rule as getRegisterCond; the location code is appended without quotes.
     */
    private static String getLocationCond(StringBuilder whereClause) {
        String locationValue = "";
        if (whereClause.length() > 0) {
            locationValue = " and location_code = " + locationCode.get();
        } else {
            locationValue = " Where location_code = " + locationCode.get();
        }
        return locationValue;
    }

    /**
     * Builds the HAVING part from criteria whose column name contains SYNC_TS or BAL_STOCK,
     * comparing the aggregate with the criterion's parameter; returns an empty string when no such
     * criterion exists.
     */
    private static String getHavingClause(List<Search> searchCriteriaList) {

        final StringBuilder havingClause = new StringBuilder(DEFAULT_SB_SIZE);

        final List<String> havingList = new ArrayList<String>(DEFAULT_SB_SIZE / 10);

        if (searchCriteriaList != null && !searchCriteriaList.isEmpty()) {

            for (Search search : searchCriteriaList) {
                LOGGER.log(Level.INFO, "search.getColumnName()   : " + search.getColumnName());
                // A sync-time criterion with operator ">" and key ts yields " MAX(SYNC_TS) >:ts",
                // evaluated after grouping on the latest sync time of the item.
                if (search.getColumnName().contains("SYNC_TS")) {
                    havingList.add(" MAX(SYNC_TS) " + search.getOperator() + COLON + search.getKey());
                }
                else if(search.getColumnName().contains("BAL_STOCK")){
                    havingList.add(" sum(BAL_STOCK) " + search.getOperator() + COLON + search.getKey());
                }
            }
            // Several aggregate conditions are joined with AND after a single HAVING keyword.
            if (havingList.size() > 0) {
                return havingClause.append(" HAVING").append(StringUtils.join(havingList.toArray(), AND)).toString();
            } else {
                return havingClause.toString();
            }
        } else {
            return havingClause.toString();
        }
    }

    /**
     * Builds the item query: with no requested fields it uses the fixed full-column query,
     * otherwise a query built from the segment's attributes; with a positive limit the result is
     * wrapped for paging.
     */
    private static String generateQuery(Resource resource, List<Search> searchCriteriaList, String[] fields, int limit, int page, String orderBy, boolean isProductMapped, String locationCode)
            throws ModelDefinitionException, SQLException, QueryGenerationException {

        StringBuilder query = new StringBuilder(DEFAULT_SB_SIZE);

        // Null fields mean the full column list of the fixed query strings.
        if (fields == null) {
            if(!isProductMapped){
                // Sets the root segment's table name to the chosen view, which getOrderByFields
                // later uses as the default table for order columns.
                resource.getRootSegment().setTableName("view_products");
                
                query.append(ITEM_SEGMENT_QUERY + getWhereClause(searchCriteriaList) + ITEM_SEGMENT_GROUP + getHavingClause(searchCriteriaList));
            } else {
                resource.getRootSegment().setTableName("view_product_counter");
                
                query.append(ITEM_SEGMENT_REG_QUERY + getWhereClause(searchCriteriaList) + ITEM_SEGMENT_GROUP + getHavingClause(searchCriteriaList));
            }
        } else {    
            query.append(generateQuery(resource.getRootSegment(), searchCriteriaList, fields,isProductMapped,locationCode));
        }

        // A limit of zero or less returns the query unpaged.
        return (limit > 0) ? getOrderAndLimitClause(resource.getRootSegment(), query.toString(), orderBy, page, limit) : query.toString();
    }
    
    private static String getJoin(String locationCode){
        
        String sJoin = " INNER ";
     if("0".equalsIgnoreCase(locationCode))
        sJoin = " LEFT ";
        return sJoin;
    }

    /**
     * Builds SELECT, FROM, WHERE, GROUP BY and HAVING from the attributes to show, adding id when
     * it is not already requested. Selected columns carry aliases and aggregates, while the GROUP
     * BY repeats the same columns without aliases and without the aggregated stock and sync time.
     */
    private static String generateQuery(Segment segment, List<Search> searchCriteriaList, String[] fields, boolean isProductMapped, String locationCode) throws ModelDefinitionException, SQLException {
        final String[] fieldsToShow = segment.getAttributeNamesToShow(fields);
        List fieldsToShowList = Arrays.asList(fieldsToShow);
        List fieldsToShowLists = new ArrayList();
        for(Object s : fieldsToShowList) {
            fieldsToShowLists.add((String) s);
        }
        // id is added to both the select list and the GROUP BY list.
        if(!fieldsToShowLists.contains(ID))
            fieldsToShowLists.add(ID);
        String[] fieldsToShowString = (String[]) fieldsToShowLists.toArray(new String[fieldsToShowLists.size()]);
        LOGGER.log(Level.INFO, "fieldsToShow   : " + StringUtils.join(fieldsToShowString, ","));
        final StringBuilder query = new StringBuilder(DEFAULT_SB_SIZE);

        try {
            query.append(SELECT);
            query.append(getFields(segment, fieldsToShowString, true));
            // Picks the same view as the fixed queries, based on the mapping flag.
            if(!isProductMapped)
                query.append(FROM+"view_products ");
            else
                query.append(FROM+"view_product_counter ");
            query.append(getWhereClause(searchCriteriaList));
            // aggregated columns are not part of the GROUP BY list
            if(fieldsToShowLists.contains(STOCK) || fieldsToShowLists.contains(SYNC_TS)){
                fieldsToShowLists.remove(STOCK);fieldsToShowLists.remove(SYNC_TS);
            }
            // The array is rebuilt from the trimmed list so the GROUP BY omits the aggregated
            // fields.
            fieldsToShowString = (String[]) fieldsToShowLists.toArray(new String[fieldsToShowLists.size()]);
            // Called with isAliasReq false, so grouped columns have no AS part.
            query.append(" GROUP BY "+ getFields(segment, fieldsToShowString, false)+getHavingClause(searchCriteriaList));
        } catch (QueryGenerationException qge) {
            throw new SQLException("problem in query generation", qge);
        }

        return query.toString();
    }

    /**
     * Throws when the segment has no attributes; otherwise joins the filtered column expressions
     * with commas.
     */
    private static String getFields(Segment segment, String[] fields, final boolean isAliasReq) throws QueryGenerationException {
        if (segment.getAttributes() == null || segment.getAttributes().isEmpty()) {
            throw new QueryGenerationException("Null or empty attribute list passed to getFields method");
        }
        String[] columns = filterColumns(segment, fields, isAliasReq);
        return StringUtils.join(columns, COMMA);
    }

    /**
     * Maps each field to a column expression in the order given; a field naming an association is
     * skipped, and a field that is neither attribute nor association throws.
     */
    private static String[] filterColumns(Segment segment, String[] fields, final boolean isAliasReq) throws QueryGenerationException {

        final List<String> columns = new ArrayList<String>(DEFAULT_SB_SIZE / 10);

        for (String field : fields) {
            Attribute attr = segment.getAttributeByName(field);
            if (attr != null) {
                columns.add(isAliasReq ? getColumnName(segment.getTableName(), attr.getTableName(), attr.getColumnName(),attr.getName()) : getColumnName(segment.getTableName(), attr.getTableName(), attr.getColumnName()));
            } else {
                if (!segment.isAssociationName(field)) {
                    throw new QueryGenerationException("Attribute / Association not found for field : " + field);
                }
            }
        }

        return columns.toArray(new String[columns.size()]);
    }

    /**
     * Builds a selected column with its alias: stock becomes SUM of its column, sync time becomes
     * MAX(SYNC_TS), any other attribute its plain column; the attribute's own table is used when
     * set, otherwise the segment's table.
     */
    private static String getColumnName(String segmentTableName, String attrTableName, String attrColumnName, String attrName) {
        
        if(attrName.equalsIgnoreCase(STOCK)){
            return new StringBuilder().append("SUM(").append(toDBName((StringUtils.isEmpty(attrTableName) ? segmentTableName : attrTableName) + "." + attrColumnName)).append(')').append(AS).append(attrName).toString();
        }
        else if(attrName.equalsIgnoreCase(SYNC_TS)){
            // Sync time always uses the SYNC_TS column, whatever the attribute maps to.
            return "MAX(SYNC_TS) " + AS + attrName;
        }
        return toDBName((StringUtils.isEmpty(attrTableName) ? segmentTableName : attrTableName) + "." + attrColumnName) + AS + attrName;
    }

    // wraps the query in a ROW_NUMBER() window to select the requested page
    private static String getOrderAndLimitClause(Segment segment, String query, String orderBy, int page, int limit) throws QueryGenerationException, SQLException {

        final StringBuilder retQuery = new StringBuilder(DEFAULT_SB_SIZE);

        // Example: page 3 with limit 20 gives start 40 and end 61, so the outer filter RN > 40 AND
        // RN < 61 keeps rows 41 to 60.
        final int startPosition = getStartPosition(page, limit);

        final int endPosition = startPosition + limit + 1;

        // Without a requested order the rows are numbered by the id attribute.
        final String requiredOrder = StringUtils.isEmpty(orderBy) ? ID : orderBy;

        retQuery.append(SELECT).append(STAR).append(FROM).append(L_PARENTHESIS)
                .append(SELECT).append(ROW_NUMBER).append(OVER).append(L_PARENTHESIS).append(ORDER_BY).append(getOrderByFields(segment, requiredOrder)).append(R_PARENTHESIS)
                .append(AS).append(ROW_NUMBER_ALIAS).append(COMMA);

        // Removes only the leading SELECT so the inner query's columns follow the ROW_NUMBER
        // column inside one select list.
        String qry = query.replaceFirst(SELECT, "");

        // The numbered query becomes the derived table QR, filtered to the page's row range and
        // ordered by row number.
        retQuery.append(qry).append(R_PARENTHESIS).append(QUERY_RESULT).append(WHERE).append(ROW_NUMBER_ALIAS)
                .append(GREATER_THAN).append(startPosition).append(AND).append(ROW_NUMBER_ALIAS).append(LESSER_THAN).append(endPosition).append(ORDER_BY).append(ROW_NUMBER_ALIAS);

        return retQuery.toString();
    }

    private static String getOrderByClause(Segment segment, String orderBy) throws SQLException {

        final StringBuilder orderClause = new StringBuilder(DEFAULT_SB_SIZE);

        if (!StringUtils.isEmpty(orderBy)) {
            orderClause.append(ORDER_BY).append(getOrderByFields(segment, orderBy));
        }

        return orderClause.toString();
    }

    /**
     * Pages below 2, including zero and negatives, start at offset 0; page n starts after (n - 1)
     * * limit rows.
     */
    private static int getStartPosition(int page, int limit) {
        return ((page < 2) ? 0 : ((page - 1) * limit));
    }

    /**
     * Parses the order text with Order.getOrder, maps its fields to unaliased column names joined
     * by commas, and appends a checked direction. Returns an empty string when the text is empty
     * or no attributes match; model errors are rethrown as SQLException.
     */
    private static String getOrderByFields(Segment segment, String orderBy) throws SQLException {

        final StringBuilder orderByClause = new StringBuilder(DEFAULT_SB_SIZE);

        final List<String> orderColumns = new ArrayList<String>();

        try {

            if (!StringUtils.isEmpty(orderBy)) {
                Order order = Order.getOrder(orderBy);
                Attribute[] attributes = segment.getAttributesByName(order.getFields(), false);
                if (attributes != null && attributes.length > 0) {
                    for (Attribute attribute : attributes) {
                        orderColumns.add(getColumnName(segment.getTableName(), attribute.getTableName(), attribute.getColumnName()));
                    }
                    orderByClause.append(StringUtils.join(orderColumns.toArray(), COMMA));
                    // The direction is added once, after the whole column list.
                    if (!StringUtils.isEmpty(order.getOrderType())) {
                        orderByClause.append(SINGLE_SPACE).append(toOrderDirection(order.getOrderType()));
                    }
                }
            }

        } catch (ModelDefinitionException mex) {
            throw new SQLException("Unable to get attributes by names ", mex);
        }

        return orderByClause.toString();
    }

    /**
     * Unaliased form used in GROUP BY and ORDER BY, with the same table fallback as the aliased
     * form.
     */
    private static String getColumnName(String segmentTableName, String attrTableName, String attrColumnName) {
        return toDBName((StringUtils.isEmpty(attrTableName) ? segmentTableName : attrTableName) + DOT + attrColumnName);
    }

    /**
     * Trims and accepts ASC or DESC in any case, returning it upper-cased; e.g. " desc " becomes
     * DESC, and anything else throws.
     */
    private static String toOrderDirection(String orderType) throws SQLException {
        String direction = orderType.trim();
        if ("ASC".equalsIgnoreCase(direction) || "DESC".equalsIgnoreCase(direction)) {
            return direction.toUpperCase();
        }
        throw new SQLException("Invalid order type : " + orderType);
    }

    /**
     * Builds and runs the count query, returning 0 when no row comes back. A new statement is
     * prepared on each call and closed, with its result set, in the finally block; generation and
     * SQL failures are rethrown as DataAccessException.
     */
    public static int getCount(List<Search> searchParams, Segment segment, Connection connection) throws DataAccessException {
        NamedPreparedStatement countStatement = null;
        ResultSet countRs = null;
        int count = 0;
        try {
            // The query reads the mapping thread-locals, so it counts from the same view and
            // conditions as the last getParentSegmentData on this thread.
            String countQuery = getCountQuery(segment, searchParams);
            countStatement = new NamedPreparedStatement(connection, countQuery);
            countRs = DBUtils.executeQuery(countStatement, searchParams);
            if (countRs.next()) {
                count = countRs.getInt(ROW_COUNT);
            }
        } catch (QueryGenerationException qex) {
            throw new DataAccessException("Get count Query generation Failed for segment " + segment.getName(), qex);
        } catch (SQLException sx) {
            throw new DataAccessException("Exception occurred while generating executing get count query", DBUtils.getAPIErrorCode(sx), sx);
        } finally {
            DBUtils.closeResultSet(countRs);
            DBUtils.closeStatement(countStatement);
        }
        return count;
    }

    /**
     * Counts the item groups that pass the same WHERE and HAVING conditions as the item query, by
     * grouping item codes in a derived table named cnt and counting its rows. Throws for a null
     * segment.
     */
    public static String getCountQuery(Segment segment, List<Search> searchCriteriaList) throws QueryGenerationException {

        if (segment == null) {
            throw new QueryGenerationException("Found null segment to for generating count queries ");
        }

        final StringBuilder query = new StringBuilder(DEFAULT_SB_SIZE);

        query.append(SELECT).append(COUNT).append(AS).append(ROW_COUNT);
        if(!isProductMapped.get())
            query.append(" From (Select ITEM_CODE FROM view_products ");
        else
            query.append(" From (Select ITEM_CODE FROM view_product_counter ");
        query.append(getWhereClause(searchCriteriaList));
        query.append(" group by ITEM_CODE " + getHavingClause(searchCriteriaList) +") cnt ");

        return query.toString();
    }

    /**
     * Rounds up in floating point; e.g. 45 records with limit 20 gives 2.25 and returns 3. With
     * limit 0, a positive total gives infinity, which the cast turns into Integer.MAX_VALUE, and a
     * zero total gives NaN, which casts to 0.
     */
    public static int getTotalPages(int totalRecords, int limit) {
        double totalPages = ((totalRecords + 0.0) / (limit + 0.0));
        return (int) Math.ceil(totalPages);
    }

    /**
     * Returns the instance's own cache map, so callers see and can change the cached statements
     * directly.
     */
    public Map<String, NamedPreparedStatement> getStatementMap() {
        return statementMap;
    }
}
