/*
 * Rewrites a report's SQL text so that it applies the user's search filter and sort order, which
 * are read from request parameters and attributes. The three public searchAction overloads all
 * lead into buildSearchQuery. That method first parses any date range, then takes one of three
 * routes: a non-blank multi-column filter string goes to buildMulSearchQuery; a query containing
 * the " UnIoN AlL " marker is wrapped in an outer select and filtered there; any other query has
 * the condition spliced into its where, group by and having parts. Both builders strip the
 * existing order by and append a new one. They also write search and sort state back onto the
 * request as attributes for the page to read. Apart from the logger and the default sort
 * direction, all state lives in local variables of a single call.
 */
package com.rennero.raymedi.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.webmacro.Context;
import org.webmacro.WebMacro;

/**
 * A static-only utility class; the private constructor keeps instances from being created.
 */
public final class SearchAction {

    private SearchAction() {// escape instantiation
    }
    /**
     * The direction appended to the default order-by text when that text ends with neither " ASC"
     * nor " DESC", so a default of "name" sorts as "name ASC".
     */
    private static String defaultSortDirection = "ASC";
    private static Logger logger = Logger.getLogger("SearchAction.class");

    /**
     * Precondition: the searchHidden parameter must be present, because equals is called on it.
     * Every caller first checks that searchHidden is non-null.
     */
    private static boolean isSearchHidden(HttpServletRequest request, String hiddenValue) {
        return request.getParameter("searchHidden").equals(hiddenValue);
    }

    /**
     * Comparing from the literal side makes a missing sortColumn parameter give false rather than
     * fail.
     */
    private static boolean isSortColumn(HttpServletRequest request, String column) {
        return column.equals(request.getParameter("sortColumn"));
    }

    /** The column the request parameter names: a plain column name or one of the report's own columns. */
    private static String getColumnParameter(HttpServletRequest request, String name) {
        String column = request.getParameter(name);
        Map columns = (Map) request.getAttribute("column_and_title_map");
        // A name passes if it holds only letters, digits, underscores and dots, or if it is a key
        // of the report's column_and_title_map attribute. So "t.name" passes, while "sum(x)"
        // passes only when the map has that exact key. A missing parameter is returned as null
        // without a check.
        if (column != null && !column.matches("[A-Za-z0-9_.]+") && (columns == null || !columns.containsKey(column))) {
            throw new IllegalArgumentException("Invalid " + name);
        }
        return column;
    }

    private static boolean isSortType(HttpServletRequest request, String type) {
        return type.equals(request.getParameter("sortType"));
    }

    /**
     * Missing and whitespace-only search text both count as no search; only text that is non-empty
     * after trimming gives true.
     */
    public static boolean isSearchCondition(HttpServletRequest aRequest) {
        String sText = aRequest.getParameter("searchText");

        sText = (sText == null ? "" : sText.trim());

        if (!"".equals(sText)) {
            return true;
        }

        return false;
    }

    /**
     * In the caller's terms, the "search" attribute gets the cleared column (searchString_var)
     * when there is no new_search attribute. When new_search is set, it gets the customized column
     * from the parameter instead, because the caller passes the arguments in that swapped order.
     */
    private static void setSearchAttributes(HttpServletRequest request, String varSearch, String newSearch, String searchText, String operator) {
        request.setAttribute("searchtext", searchText);

        if (request.getAttribute("new_search") == null) {
            request.setAttribute("search", newSearch);
        } else {
            request.setAttribute("search", varSearch);
        }
        request.setAttribute("searchopt", operator);

    }

    /**
     * Pads both sides with a space so the added fragment cannot run into the tokens next to it.
     */
    private static String joinWithSpaces(String aQuery, String aPortion) {

        aQuery = aQuery + " " + aPortion + " ";

        return aQuery;
    }

    /**
     * Adds " where " only when the letters WHERE appear nowhere in the text, in any case. An
     * occurrence inside a subquery or another word also stops the append.
     */
    private static String appendWhereClause(String query) {
        int iWhere = query.toUpperCase().lastIndexOf("WHERE");
        if (iWhere == -1) {

            query += " where ";
        }

        return query;
    }

    /**
     * A substring test on the lowercased, trimmed text. For example, " COUNT(id)" gives true
     * because it contains "count(", and "amount" gives false.
     */
    private static boolean hasAggregateFunction(String column) {
        boolean hasAggregateFunction = false;

        column = column.toLowerCase().trim();

        if (column.indexOf("sum(") >= 0) {
            hasAggregateFunction = true;
        } else if (column.indexOf("min(") >= 0) {
            hasAggregateFunction = true;
        } else if (column.indexOf("max(") >= 0) {
            hasAggregateFunction = true;
        } else if (column.indexOf("avg(") >= 0) {
            hasAggregateFunction = true;
        } else if (column.indexOf("count(") >= 0) {
            hasAggregateFunction = true;
        }
        return hasAggregateFunction;
    }

    /**
     * Without having-column information, the aggregate check falls back to scanning the search
     * column's text for an aggregate function.
     */
    public static String searchAction(String query, String having, HttpServletRequest request, String orderBy) {
        return buildSearchQuery(query, having, request, orderBy, null);
    }

    /**
     * With a vector, the search column is treated as an aggregate only when it is one of the
     * vector's elements; its text is not scanned.
     */
    public static String searchAction(String query, String having, HttpServletRequest request, String orderBy, Vector havingColumns) {
        SearchUnion union = new SearchUnion();
        union.elements = havingColumns;

        return buildSearchQuery(query, having, request, orderBy, union);
    }

    /**
     * With a map, a key that has a non-null value is replaced by that value, and the value is then
     * scanned for aggregate functions. A column missing from the map stays non-aggregate.
     */
    public static String searchAction(String query, String having, HttpServletRequest request, String orderBy, Map havingColumnsMap) {
        SearchUnion union = new SearchUnion();
        union.lookup = havingColumnsMap;

        return buildSearchQuery(query, having, request, orderBy, union);
    }
    
    /**
     * Builds the final query in a fixed order. It parses dates, hands off to the multi-search or
     * union paths, finds the aggregate status and the group by tail, removes the order by, adds
     * the where keyword, builds the order by and the condition, splices the condition into where
     * or having, and finally appends the order by and normalizes.
     */
    private static String buildSearchQuery(String query, String having, HttpServletRequest request, String orderBy, SearchUnion union) {
        boolean debug = false;
        // Debug logging is turned on per request by a "debug" attribute equal to "true" in any
        // case.
        String temp = (String) request.getAttribute("debug");

        if ("true".equalsIgnoreCase(temp)) {
            debug = true;
        }

        String varSearch = request.getParameter("search");
        String searchOption = request.getParameter("searchOption");
        String searchText = request.getParameter("searchText");


        String fromdate_s1Param = request.getParameter("fromdate_s1");
        String todate_s1Param = request.getParameter("todate_s1");
        String fromdatetime_s1Param = request.getParameter("fromdatetime_s1");
        String todatetime_s1Param = request.getParameter("todatetime_s1");

        // A columnType of "T" later makes sorting on database types other than 0 wrap the sort
        // column in UPPER().
        String columnType = "";
        if (request.getAttribute("columnType") != null) {
            columnType = (String) request.getAttribute("columnType");
        }
        // The search column passes through WebUtil.getCustomizedColumnName before any aggregate
        // check, mapping or attribute write uses it.
        varSearch = WebUtil.getCustomizedColumnName(varSearch, true);

        if (debug) {
            logger.log(Level.INFO, "SearchAction: input query=" + query);
            logger.log(Level.INFO, "SearchAction: search=" + varSearch);
            logger.log(Level.INFO, "SearchAction: searchOption=" + searchOption);
            logger.log(Level.INFO, "SearchAction: searchtext=" + searchText);
            logger.log(Level.INFO, "SearchAction: fromDateFilter=" + fromdate_s1Param);
            logger.log(Level.INFO, "SearchAction: toDateFilter=" + todate_s1Param);
            logger.log(Level.INFO, "SearchAction: new_search=" + request.getAttribute("new_search"));
        }

        String fromDateFilter = "";
        String toDateFilter = "";

        String fromDateTimeFilter = "";
        String toDateTimeFilter = "";

        final String formatByYear = "yyyy-MM-dd";
        final String formatByDate = "dd/MM/yyyy";
        final String formatByFullTime = "yyyy-MM-dd HH:mm:ss";

        // Date inputs are read as day/month/year and written back as year-month-day, which is the
        // form the generated range condition compares against.
        final SimpleDateFormat dateFormatter = new SimpleDateFormat(formatByYear, Locale.ENGLISH);
        final SimpleDateFormat dateParser = new SimpleDateFormat(formatByDate, Locale.ENGLISH);

        try {
            Date fromDateFilter_date = null;
            Date toDateFilter_date = null;

            // The date-only pair wins when both fromdate_s1 and todate_s1 are non-empty. Only
            // otherwise is the date-time pair tried, and only if both of its values are non-empty,
            // so a half-filled pair is ignored.
            if ((fromdate_s1Param == null || todate_s1Param == null) || ("".equalsIgnoreCase(fromdate_s1Param) || "".equalsIgnoreCase(todate_s1Param))) {
                if ((fromdatetime_s1Param != null && todatetime_s1Param != null) && (!"".equalsIgnoreCase(fromdatetime_s1Param) && !"".equalsIgnoreCase(todatetime_s1Param))) {
                    SimpleDateFormat dateFormatTime = new SimpleDateFormat(formatByFullTime, Locale.ENGLISH);
                    SimpleDateFormat date1ParseTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);

                    fromDateFilter_date = date1ParseTime.parse(fromdatetime_s1Param);
                    toDateFilter_date = date1ParseTime.parse(todatetime_s1Param);

                    // Each formatted string is assigned only after both ends of its pair have
                    // parsed, so the from and to values are either both set or both left empty.
                    fromDateTimeFilter = dateFormatTime.format(fromDateFilter_date);
                    toDateTimeFilter = dateFormatTime.format(toDateFilter_date);
                }
            } else {
                fromDateFilter_date = dateParser.parse(fromdate_s1Param);
                toDateFilter_date = dateParser.parse(todate_s1Param);

                fromDateFilter = dateFormatter.format(fromDateFilter_date);
                toDateFilter = dateFormatter.format(toDateFilter_date);
            }
        } catch (Exception ex) {
            // A parse failure is only logged. The formatted filters then stay as empty strings,
            // and a later date condition compares against ''.
            logger.log(Level.SEVERE, "date parse error", ex);
        }

        // The map is keyed by the column name the request sends; its values are the expressions
        // that replace that name on the union paths.
        HashMap column_and_title_map_obj = (HashMap) request.getAttribute("column_and_title_map");
        String mulSearchValue = request.getParameter("mulSearchValue");
        DebugUtil.println("MulSearchValue from Parameter : " + mulSearchValue);
        // A non-blank mulSearchValue takes over completely. The single-search parameters and the
        // parsed dates are not used on that path.
        if (mulSearchValue != null && mulSearchValue.trim().length() > 0) {
            return buildMulSearchQuery(query, mulSearchValue, request, column_and_title_map_obj, orderBy, union);
        }

        // The marker is matched case-sensitively with this exact mixed case and its surrounding
        // spaces, and a match at position 0 does not count. This path returns early only when the
        // map exists and the column, option and text are all non-blank; otherwise it falls through
        // to the general path.
        if(query.indexOf(" UnIoN AlL ") > 0){

            String searchText1 = searchText;
            String searchOption1 = searchOption;
            String varSearch1 = varSearch;
            String query1 = query;
            HashMap column_and_title_map_obj1 = column_and_title_map_obj;
            HttpServletRequest request1 = request;
            String returnVal = null;

            if (isMapPresent(column_and_title_map_obj1)) {
                boolean isSearchCond = true;

                if( (varSearch1 == null || varSearch1.trim().length() <= 0) ) {
                    isSearchCond = false;
                } else if ( (searchOption1 == null || searchOption1.trim().length() <= 0) ) {
                    isSearchCond = false;
                } else if ( (searchText1 == null || searchText1.trim().length() <= 0) ) {
                    isSearchCond = false;
                }

                // Filter the wrapped union query on the mapped column.
                if( isSearchCond ) {
                    String searchHiddenType = request1.getParameter("searchHidden");
                    request1.setAttribute("searchhidden", searchHiddenType);
                    // The column title is looked up in the map, and the value found becomes the
                    // column that the condition is built on.
                    String real_varSearch = getMappedColumn(column_and_title_map_obj1, varSearch1);
                    String searchFilter = buildSearchCondition(request1, real_varSearch, searchOption1, searchText1, searchHiddenType);
                    // Filtering in an outer select applies a single condition to every branch of
                    // the union, using the column names the combined result exposes.
                    returnVal= wrapInFilterQuery(query1, searchFilter);
                }
            }

            //Appending the "order by" - clause to the final query
            if( returnVal != null ) {
                StringBuilder orderByClause = new StringBuilder();

                // A null default order-by means no ORDER BY is added here, even when a sortColumn
                // parameter was sent.
                if (orderBy == null) {
                    orderByClause.append("");
                } else if (isSortColumn(request, "0") || request.getParameter("sortColumn") == null) {
                    if (orderBy != null) {
                        orderByClause.append(" ORDER by ").append(orderBy).append(" ");

                        // For example, orderBy "name" becomes " ORDER by name ASC", while "name
                        // DESC" becomes " ORDER by name DESC " with no default direction added.
                        boolean append = (orderBy.endsWith(" DESC") || orderBy.endsWith(" ASC")) ? true : false;

                        if (!append) {
                            orderByClause.append(defaultSortDirection);
                        }

                        if (orderBy.endsWith("DESC")) {
                            // The "sort" attribute records "0" after a descending sort and "1"
                            // after an ascending one. A default sort that ends in ASC, or that has
                            // no direction, leaves it unset.
                            request.setAttribute("sort", "0");
                        }
                    }

                } else if (isSortType(request, "1")) {
                    orderByClause.append(" ORDER by ").append(getColumnParameter(request, "sortColumn")).append(" DESC");
                    request.setAttribute("sort", "0");
                } else {
                    orderByClause.append(" ORDER by ").append(getColumnParameter(request, "sortColumn")).append(" ASC");
                    request.setAttribute("sort", "1");
                }

                returnVal = returnVal + orderByClause.toString();
                return returnVal;
            }            
        }
        
        boolean have_aggregate_function = false;

        // Keeps the customized parameter as it was before any new_search override or clearing, for
        // the search attribute written later.
        String newSearch = varSearch;

        if (varSearch == null) {
            varSearch = "";
        }

        // A new_search request attribute overrides the column taken from the search parameter.
        if (request.getAttribute("new_search") != null) {
            varSearch = (String) request.getAttribute("new_search");
        }

        if (searchText == null) {
            searchText = "";
        }

        // With empty search text the column is cleared, so neither the aggregate lookup nor any
        // text condition can match on it.
        if (("".equalsIgnoreCase(searchText.trim())) && (varSearch.trim().length() > 0)) {
            varSearch = "";
        }

        // A snapshot taken after clearing but before any mapping through the lookup map; this is
        // the name shown back to the page.
        String searchString_var = varSearch;

        // The vector only marks the column as aggregate. The map also rewrites varSearch to the
        // mapped expression that the condition is then built on.
        if (union != null) {
            if (union.elements != null) {
                if (union.elements.indexOf(varSearch) >= 0) {
                    have_aggregate_function = true;
                }
            } else if ((union.lookup != null)) {
                if (union.lookup.get(varSearch) != null) {
                    varSearch = (String) union.lookup.get(varSearch);

                    have_aggregate_function = hasAggregateFunction(varSearch);
                }
            }
        } else {
            have_aggregate_function = hasAggregateFunction(varSearch);
        }

        if (debug) {
            logger.log(Level.INFO, "SearchAction: having_search_condition=" + have_aggregate_function);
        }
        String sortIndex = request.getParameter("sortindex");

        // Only the exact spellings "group by" and "GROUP BY" are found, and the later position of
        // the two is used; -1 means neither spelling is present.
        int last1 = query.lastIndexOf("group by");
        int last2 = query.lastIndexOf("GROUP BY");

        if (last1 > last2) {
            last2 = last1;
        }
        String addl_condition = null;

        // True when no WHERE comes after that group by position. With no group by, it is true only
        // if the query has no WHERE at all.
        boolean is_where_exists = isWhereNotAfter(query, last2);

        if (last2 != -1) {
            if (is_where_exists) {
                // Keeps the tail starting at the group by, minus its last order by, so it can be
                // re-appended after the new condition.
                addl_condition = query.substring(last2);

                int last_order_by_cond1_idx = addl_condition.lastIndexOf("ORDER BY");   // capital letters
                int last_order_by_cond2_idx = addl_condition.lastIndexOf("order by"); // small letters

                if (last_order_by_cond2_idx > last_order_by_cond1_idx) {
                    last_order_by_cond1_idx = last_order_by_cond2_idx;
                }

                if (last_order_by_cond1_idx != -1) {
                    addl_condition = addl_condition.substring(0, last_order_by_cond1_idx);
                }
            }
        }
        if (debug) {
            logger.log(Level.INFO, "SearchAction: addl_condition=" + addl_condition);
        }


        if (sortIndex != null) {
            request.setAttribute("sortindex", sortIndex);
        }

        String searchHidden = null;
        if (request.getParameter("searchHidden") != null) {
            searchHidden = request.getParameter("searchHidden");

        }

        boolean is_where_not_after = is_where_exists;

        // The flag passed here tells the order-removal helper whether no WHERE follows the group
        // by; its result replaces query.
        query = CommonReportUtil.getOrderRemovedQuery(query, is_where_not_after);

        // The where keyword is added only for a non-aggregate search with text, because aggregate
        // conditions go into HAVING instead.
        if (!searchText.equals("") && (have_aggregate_function == false)) {
            query = appendWhereClause(query);
        }
        if (debug) {
            logger.log(Level.INFO, "SearchAction: orderBy=" + orderBy);
            logger.log(Level.INFO, "SearchAction: sortColumn param=" + request.getParameter("sortColumn"));
            logger.log(Level.INFO, "SearchAction: sortType   param=" + request.getParameter("sortType"));
            logger.log(Level.INFO, "SearchAction: " + " isSortColumn .... =" + isSortColumn(request, "0"));
            logger.log(Level.INFO, "SearchAction: " + " isSortType .... =" + isSortType(request, "1"));
        }

        StringBuilder orderby_statement = new StringBuilder();
        if (orderBy == null) {
            orderby_statement.append("");
        } else if (isSortColumn(request, "0") || request.getParameter("sortColumn") == null) {
            if (orderBy != null) {
                orderby_statement.append(" ORDER by ").append(orderBy).append(" ");
                boolean append = (orderBy.endsWith(" DESC") || orderBy.endsWith(" ASC")) ? true : false;

                if (!append) {
                    orderby_statement.append(defaultSortDirection);
                }

                if (orderBy.endsWith("DESC")) {
                    request.setAttribute("sort", "0");
                }
            }

        } else if (isSortType(request, "1")) {
            // For text columns ("T") outside web-reporter mode, database types other than 0 sort
            // by UPPER(column) so that case does not affect the order; type 0 sorts on the plain
            // column.
            if (columnType != null && columnType.trim().length() > 0) {
                if ("T".equalsIgnoreCase(columnType) && (!CommonReportUtil.isWebReporter)) {
                    if (ConnectionUtil.databaseType == 0) {
                        orderby_statement.append(" ORDER by ").append(getColumnParameter(request, "sortColumn")).append(" DESC");
                    } else {
                        orderby_statement.append(" ORDER by UPPER(").append(getColumnParameter(request, "sortColumn")).append(") DESC");
                    }
                } else {
                    orderby_statement.append(" ORDER by ").append(getColumnParameter(request, "sortColumn")).append(" DESC");
                }
            } else {
                orderby_statement.append(" ORDER by ").append(getColumnParameter(request, "sortColumn")).append(" DESC");
            }
            // The sort attribute is set in every descending branch, whatever the column type.
            request.setAttribute("sort", "0");
        } else {

            if (columnType != null && columnType.trim().length() > 0) {
                if ("T".equalsIgnoreCase(columnType) && (!CommonReportUtil.isWebReporter)) {
                    if (ConnectionUtil.databaseType == 0) {
                        orderby_statement.append(" ORDER by ").append(getColumnParameter(request, "sortColumn")).append(" ASC");
                    } else {
                        orderby_statement.append(" ORDER by UPPER(").append(getColumnParameter(request, "sortColumn")).append(") ASC");
                    }
                } else {
                    orderby_statement.append(" ORDER by ").append(getColumnParameter(request, "sortColumn")).append(" ASC");
                }
            } else {
                orderby_statement.append(" ORDER by ").append(getColumnParameter(request, "sortColumn")).append(" ASC");
            }
            request.setAttribute("sort", "1");
        }
        if (debug) {
            logger.log(Level.INFO, "SearchAction: final orderby_statement=" + orderby_statement);
        }
        String having_condition = null;
        
        // The text search runs only when searchHidden is present and none of searchText,
        // searchOption or the effective column is an empty string. A missing parameter is null,
        // not "", so it does not block this branch.
        if (searchHidden != null && !("".equals(request.getParameter("searchText")) || "".equals(request.getParameter("searchOption")) || "".equals(varSearch))) {

            if (isSearchHidden(request, "A")) {
                setSearchAttributes(request, newSearch, searchString_var, searchText, searchOption);
                searchHidden = "A";
                request.setAttribute("searchhidden", searchHidden);

                // Only "A" searches turn the user's '*' into the SQL '%' wildcard, so "ab*c"
                // becomes "ab%c".
                searchText = searchText.replace("*", "%");
                having_condition = buildSearchCondition(request, varSearch, searchOption, searchText, searchHidden);

            } else if (isSearchHidden(request, "D")) {

                setSearchAttributes(request, newSearch, searchString_var, searchText, searchOption);
                searchHidden = "D";
                request.setAttribute("searchhidden", searchHidden);

                having_condition = buildSearchCondition(request, varSearch, searchOption, searchText, searchHidden);
            }else if (isSearchHidden(request, "I")) {

                setSearchAttributes(request, newSearch, searchString_var, searchText, searchOption);
                searchHidden = "I";
                request.setAttribute("searchhidden", searchHidden);

                having_condition = buildSearchCondition(request, varSearch, searchOption, searchText, searchHidden);
            }
        } else if (searchHidden != null && !(("".equals(request.getParameter("fromdate_s1"))) || ("".equals(request.getParameter("todate_s1"))) || ("".equals(request.getParameter("search"))))) {
            if (isSearchHidden(request, "Date")) {
                searchHidden = "Date";
                request.setAttribute("searchhidden", searchHidden);

                String dateCond = getColumnParameter(request, "search");
                dateCond = dateCond + " >='" + fromDateFilter + "' AND " + dateCond + " <='" + toDateFilter + "'";

                having_condition = "(" + dateCond + ")";

            }
        } else if (searchHidden != null && !(("".equals(request.getParameter("fromdatetime_s1"))) || ("".equals(request.getParameter("todatetime_s1"))) || ("".equals(request.getParameter("search"))))) {
            // The same range shape as the date branch, using the date-time strings, which include
            // seconds.
            if (isSearchHidden(request, "DateTime")) {
                searchHidden = "DateTime";
                request.setAttribute("searchhidden", searchHidden);

                String dateCond = getColumnParameter(request, "search");
                dateCond = dateCond + " >='" + fromDateTimeFilter + "' AND " + dateCond + " <='" + toDateTimeFilter + "'";

                having_condition = "(" + dateCond + ")";

            }
        }

        int iGroup = 0;

        // Here group by is found case-insensitively, unlike the earlier position search.
        int group_by_iGroup = query.toLowerCase().lastIndexOf("group by");
        String group_by_condition = "";
        boolean have_union_condition = false;

        if (group_by_iGroup != -1) {
            // A union query keeps its group by in place and is only flagged; the union splice
            // below handles where each condition goes.
            if( query.indexOf(" UnIoN AlL ") > 0 ) {
                have_union_condition = true;
            } else {
                // The tail starts one character before "group by" so it keeps the space in front.
                // When the tail has no "where", the query is cut there so the condition can go
                // before the group by, and iGroup marks the tail for re-appending.
                group_by_condition = query.substring(group_by_iGroup - 1);
                if (group_by_condition.toLowerCase().indexOf("where") < 0) {
                    query = query.substring(0, group_by_iGroup);
                    iGroup = 1;
                }
            }
        }

        if (having_condition != null) {
            if (have_aggregate_function == false) {
                if ( have_union_condition ) {
                    // The first branch gets the condition inserted just before its group by. The
                    // rest of the query gets it appended at the end. Each side uses " where " or "
                    // and " depending on whether it already contains " where ".
                    String before_union_portion = query.substring(0, query.indexOf(" UnIoN AlL ") );  //get query before union clause
                    String after_union_portion  = query.substring(query.indexOf(" UnIoN AlL "),query.length());

                    int last_idx_of_grp_by = before_union_portion.toLowerCase().indexOf("group by");
                    String group_by_statement = before_union_portion.substring(last_idx_of_grp_by - 1);

                    before_union_portion = (before_union_portion.toLowerCase().indexOf(" where ") < 0 ) ? ( before_union_portion.substring(0, before_union_portion.toLowerCase().indexOf("group by")) + " where " + having_condition) + " " + group_by_statement : ( before_union_portion.substring(0, before_union_portion.toLowerCase().indexOf("group by")) + " and " + having_condition) + " " + group_by_statement;
                    after_union_portion = (after_union_portion.toLowerCase().indexOf(" where ") < 0 )  ? after_union_portion + " where " + having_condition : after_union_portion + " and " + having_condition;

                    query = before_union_portion + " " +  after_union_portion;  //form again using the frm, group by in before and where con.. in after union
                } else if (query.toLowerCase().indexOf(" where ") < 0) {
                    query = query + " where " + having_condition;
                } else {
                    query = query + " and " + having_condition;
                }
            }
        }

        if (iGroup == 1) {
            query += group_by_condition;
        }

        if (addl_condition != null) {
            query = joinWithSpaces(query, addl_condition);
        }
        // An aggregate condition goes into HAVING. If "having" already appears with a "group by"
        // after it, a new HAVING is started for that later group; otherwise the condition is
        // joined to the existing having with AND.
        if (having_condition != null) {
            if (have_aggregate_function == true) {
                if (query.toLowerCase().indexOf("having") > 0) {
                    int having_idx = query.toLowerCase().indexOf("having");
                    String remaining_query = query.toLowerCase().substring(having_idx);
                    boolean group_by_exists = false;

                    if (remaining_query.indexOf("group by") >= 0) {
                        group_by_exists = true;
                    }
                    if (group_by_exists == true) {
                        query = query + " HAVING " +  having_condition ;
                    } else {
                        query = query + " AND " +  having_condition ;
                    }
                } else {
                    query = query + " HAVING " + having_condition ;
                }
            }
        }
        
        // A rollup_exist attribute leaves out the order by completely.
        if(request != null && request.getAttribute("rollup_exist") == null)
        {
			query += orderby_statement.toString();
		}

        if (searchHidden != null) {
            request.setAttribute("searchhidden", searchHidden);
        }

        // Drop an "and" that directly follows "where".
        query = normalizeWhereClause(query);

        if (debug) {
            logger.log(Level.INFO, "SearchAction:  output query = " + query);
        }

        return query;
    }

    /**
     * Matches " where" and "and " in any case with at least one whitespace between them, so "t
     * where  and a=1" becomes "t where a=1". This repairs the "where and" left when an " and "
     * condition follows a freshly added where.
     */
    private static String normalizeWhereClause(String query) {
        return query.replaceAll(" [wW][hH][eE][rR][eE]\\s++[aA][nN][dD] ", " where ");
    }

    /**
     * With a map from "Name" to "p.name", the title "Name" gives "p.name AS Name". A title missing
     * from the map gives "null AS Name".
     */
    public static String getQueryColumn(Map column_name_map, String column_title) {
        return column_name_map.get(column_title) + " AS " + column_title;
    }

    /**
     * Function to build final query with the help of multi column filter
     * string.
     *
     * @param query - Customized report query.
     * @param sMulSearchValue - Multiple column filter string.
     * @param request - Http servlet request object.
     * @param column_and_title_map_obj - A HashMap mapping column name to its
     * title.
     * @param orderBy - Default order by column.
     * @param union - Having columns, may be null.
     * @return the filtered query with its order by clause.
     */
    private static String buildMulSearchQuery(String query, String sMulSearchValue, HttpServletRequest request, HashMap<String, String> column_and_title_map_obj, String orderBy, SearchUnion union) {

        /* Evaluate WebMacro tags of the report's own columns in the filter string. */
        try {
            // Each map key found inside the filter string is replaced by its WebMacro evaluation.
            // If one evaluation fails, the failure is logged and the replacements already made are
            // kept.
            if (request != null) {
                WebMacro wm = (WebMacro) request.getAttribute("report_wm");
                Context context = (Context) request.getAttribute("report_context");
                if (wm != null && context != null && column_and_title_map_obj != null) {
                    for (String column : column_and_title_map_obj.keySet()) {
                        if (sMulSearchValue.indexOf(column) >= 0) {
                            sMulSearchValue = sMulSearchValue.replace(column, WmUtil.evaluateAsString(wm, context, column));
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Problem in Search while Evaluate As String...", e);
        }

        // Unlike the single-search union path, this one always returns here once the map exists,
        // because wrapInFilterQuery never returns null.
        if(query.indexOf(" UnIoN AlL ") > 0){

            String sMulSearchValue1 = sMulSearchValue;
            String query1 = query;
            HashMap column_and_title_map_obj1 = column_and_title_map_obj;
            String returnVal = null;

            // MultiSearch Date Filter.
            if (isMapPresent(column_and_title_map_obj1)) {
                // Order matters: findOperator takes the first entry found. A segment with none of
                // these operators is treated as a date filter and must contain ">=".
                String sMulFilterSplitter[] = { " = ", " Not ", " Like ", " > ", " < ", " <> " };
            
                StringBuilder finalSearchFilter = new StringBuilder(250);
                // Segments are separated by '@'. Each one is "column operator value", optionally
                // ending in an "and" or "or" connector that joins it to the next.
                String aSearchText[] = sMulSearchValue1.split("@");
                String aDateSearchText[] = null;
                String finalOrCondText = "";
                String aText = "";

                for (int k = 0; k < aSearchText.length; k++) {
                    aText = aSearchText[k];

                    String strFilterType = findOperator(sMulFilterSplitter, aText);

                    if ( "".equals(strFilterType) ) {
                        logger.log(Level.INFO, "Date Filter Found!!");

                        // Read the date column without the trailing connector.
                        aDateSearchText = stripTrailingConnector(aText).split(">=");
                        // The text after the first ">=" is taken as the column title and looked up
                        // in the map. replaceAll treats that text as a regular expression when it
                        // is swapped back into the segment.
                        String dateColVal = aDateSearchText[1];
                        dateColVal = getMappedColumn(column_and_title_map_obj1, dateColVal.trim());
                        aText  = aText.replaceAll( aDateSearchText[1], " " + dateColVal + " ");

                    } else {
                        // The operator is used as a split pattern, so data[0] is the column and
                        // data[1] is the value.
                        String data[] = aText.split( strFilterType );
                        String sVar = data[0].trim();
                        String sVal = data[1].trim();

                        // Logic to resolve issues arising while processing the data which has multiple quotes(s).
                        if( sVar.indexOf("&quot;") >= 0) {
                            // The HTML entity is turned back into a double quote so that titles
                            // containing quotes match their map keys.
                            sVar = sVar.replaceAll("&quot;", "\"");
                        }

                        if( sVar.indexOf("UPPER") >= 0 ) {
						
                            // Check if the string contains bracket(s) around it.
                            if( sVar.indexOf("(UPPER(") >= 0 ) {
                                sVar = sVar.replace("(UPPER(", "");
                                sVar = sVar.substring(0, sVar.length()-1);
                                sVar = "(UPPER(" + getMappedColumn(column_and_title_map_obj1, sVar) + ")";
                            } else if( sVar.indexOf("UPPER(") >= 0 ) {
                                sVar = sVar.replace("UPPER(", "");
                                sVar = sVar.substring(0, sVar.length()-1);
                                sVar = "UPPER(" + getMappedColumn(column_and_title_map_obj1, sVar) + ")";
                            }
                            
                        } else {
                            sVar = getMappedColumn(column_and_title_map_obj1, sVar);
                        }

                        // Negated operators also accept nulls: " or col is null " is added inside
                        // the parentheses built below.
                        if( strFilterType.toUpperCase().indexOf("NOT") >= 0 ) {
                            finalOrCondText = " or " + sVar + " is null ";
                        }

                        aText = sVar + strFilterType + sVal;

                    }

                    //Remove trailing 'and' from the aText variable.
                    if ( k == aSearchText.length-1 ) {
                        aText = stripTrailingConnector(aText);
                    }

                    String sAndOr = "";
                    // Split off a trailing connector so it stays outside the parentheses.
                    if (aText.endsWith("and") || aText.endsWith("or")) {
                        if (aText.endsWith("and")) {
                            aText = aText.substring(0, aText.lastIndexOf("and"));
                            sAndOr = "and";
                        } else if (aText.endsWith("or")) {
                            aText = aText.substring(0, aText.lastIndexOf("or"));
                            sAndOr = "or";
                        }
                    }

                    if ( (finalOrCondText != null) && (finalOrCondText.trim().length() > 0) ) {
                        if ( sAndOr.trim().length() > 0 ) {
                            aText = " (" + aText + finalOrCondText + ") " + sAndOr + " ";
                        } else {
                            aText = " (" + aText + finalOrCondText + ") ";
                        }

                        finalOrCondText = "";
                    }

                    finalSearchFilter.append(aText );
                    finalSearchFilter.append(" ");
                }

                // The joined segments become the WHERE of an outer select over the union.
                returnVal = wrapInFilterQuery(query1, finalSearchFilter.toString());
            }

            //Appending the "order by" - clause to the final query
            if( returnVal != null ) {
                // The same three order-by cases as the single-search union path, applied here to
                // the wrapped query.
                StringBuilder orderByClause = new StringBuilder();

                if (orderBy == null) {
                    orderByClause.append("");
                } else if (isSortColumn(request, "0") || request.getParameter("sortColumn") == null) {
                    if (orderBy != null) {
                        orderByClause.append(" ORDER by ").append(orderBy).append(" ");

                        boolean append = (orderBy.endsWith(" DESC") || orderBy.endsWith(" ASC")) ? true : false;

                        if (!append) {
                            orderByClause.append(defaultSortDirection);
                        }

                        if (orderBy.endsWith("DESC")) {
                            request.setAttribute("sort", "0");
                        }
                    }

                } else if (isSortType(request, "1")) {
                    orderByClause.append(" ORDER by ").append(getColumnParameter(request, "sortColumn")).append(" DESC");
                    request.setAttribute("sort", "0");
                } else {
                    orderByClause.append(" ORDER by ").append(getColumnParameter(request, "sortColumn")).append(" ASC");
                    request.setAttribute("sort", "1");
                }

                returnVal = returnVal + orderByClause.toString();
                return returnVal;
            }
        }
        
        boolean have_aggregate_function = false;

        StringBuilder final_column_names_filter = new StringBuilder();
        StringBuilder final_where_clause_filter = new StringBuilder();

        String aSearchText[] = sMulSearchValue.split("@");

        String aText = "";
        String aColumn = "";

        for (int k = 0; k < aSearchText.length; k++) {

            aText = aSearchText[k];
            // Each segment passes through the same column customization that the single search
            // applies to its column.
            aText = WebUtil.getCustomizedColumnName(aText, true);

            aColumn = aText;
            // This first guess comes from the text alone; the lookup map below can still mark the
            // segment as aggregate.
            boolean is_having_column = hasAggregateFunction(aColumn);

            // Escape '_' in Like filters so it matches literally.
            if( aColumn.indexOf('_') >= 0 && aColumn.indexOf(" Like ") >= 0 && aColumn.indexOf("%") >= 0 ) {

                String sLikeCond = "";

                if ( aColumn.indexOf("and") >= 0 ) {
                    sLikeCond = "and";
                } else {
                    sLikeCond = "or";
                }

                String sPreStringForLike = aColumn.substring(0, aColumn.indexOf("Like") );
                String sPostStringForLike = aColumn.substring(aColumn.indexOf("Like"), aColumn.indexOf(sLikeCond) );

                if ( sPostStringForLike.indexOf("_") >= 0 ) {
                    if( ConnectionUtil.databaseType == 1) {
                        aColumn = sPreStringForLike + " " + sPostStringForLike.replace("_", "\\_") + " ESCAPE '\\' " + sLikeCond + ' ';
                    } else if( ConnectionUtil.databaseType == 0 ) {

                        aColumn = sPreStringForLike + " " + sPostStringForLike.replace("_", "\\_") + " ESCAPE '\\\\' " + sLikeCond + ' ';
                    } else {

                        aColumn = sPreStringForLike + " " + sPostStringForLike + sLikeCond + ' ';
                    }
                }

            } else if( aColumn.indexOf(" Not ") >= 0 ) {
                String sNotCond = "";

                if (aColumn.indexOf("and") >= 0) {
                    sNotCond = "and";
                } else {
                    sNotCond = "or";
                }

                String sPreStringForNot = aColumn.substring(0, aColumn.indexOf("Not Like") );
                String sPostStringForNot = aColumn.substring(aColumn.indexOf("Not Like"), aColumn.indexOf(sNotCond) );

                if(sPostStringForNot.indexOf("") >= 0) {

                    String sTemp = "( " + sPreStringForNot + " " + sPostStringForNot + " or " + sPreStringForNot + " is null ) " + sNotCond + " ";
                    aColumn = sTemp;
                }
            }

            /* Column Mapping starts here.*/

            if (union != null) {
                
                // The operator found here splits the column name off the segment. When no other
                // operator matches, " = " is assumed.
                String sOperator = " = ";
            
                if ( aColumn.indexOf(" Not ") >= 0 ) {
                    sOperator = " Not ";
                } else if( aColumn.indexOf(" Like ") >= 0 ) {
                    sOperator = " Like ";
                }else if( aColumn.indexOf(" <> ") >= 0 ) {
                    sOperator = " <> ";
                }else if( aColumn.indexOf(" > ") >= 0 ) {
                    sOperator = " > ";
                }else if( aColumn.indexOf(" < ") >= 0 ) {
                    sOperator = " < ";
                }

                String sFilterColumn = aColumn.split( sOperator )[0];
                sFilterColumn = sFilterColumn.trim();

                // A key present in the lookup map marks the segment for HAVING. A non-null value
                // replaces the first occurrence of the column name in the segment.
                if (union.lookup != null) {
                    if( union.lookup.containsKey(sFilterColumn) ) {
                        is_having_column = true;
                    }

                    if( union.lookup.get(sFilterColumn) != null ) {
                        int iFilterColumn = aColumn.indexOf(sFilterColumn);
                        aColumn  = aColumn.substring(0, iFilterColumn) + (String)union.lookup.get(sFilterColumn) + aColumn.substring(iFilterColumn + sFilterColumn.length());
                    }
                }
            }

            /* Column Mapping Ends here.*/

            // Aggregate columns go to the having clause, the rest to the where clause.

            if (is_having_column) {
                // Nothing is appended between segments because each one carries its own trailing
                // connector.
                final_column_names_filter.append(aColumn).append("");
            } else {
                final_where_clause_filter.append(aColumn).append("");
            }
        }

        // The trailing connector is removed from each list, and each non-empty list is then
        // wrapped in parentheses.
        String havingCondition = stripTrailingConnector(final_column_names_filter.toString());
        String whereCondition = stripTrailingConnector(final_where_clause_filter.toString());

        if( havingCondition.trim().length() > 0 ) {
            havingCondition = "(" + havingCondition + ")";
        }

        if( whereCondition.trim().length() > 0 ) {
            whereCondition = "(" + whereCondition + ")";
        }

        // Any having part marks the query as aggregate, which stops the where keyword being added
        // below.
        if (havingCondition != null && havingCondition.trim().length() > 0) {
            have_aggregate_function = true;
        }

        // Look for the group by clause in its common spellings.
        int last1 = query.lastIndexOf("group by");
        // Three spellings are searched; "Group by" is tried only when "GROUP BY" is absent, and
        // the later position found wins.
        int last2 = query.lastIndexOf("GROUP BY");

        if (last2 == -1) {
            last2 = query.lastIndexOf("Group by");
        }
        if (last1 > last2) {
            last2 = last1;
        }
        String addl_condition = null;
        boolean is_where_exists = isWhereNotAfter(query, last2);

        if (last2 != -1) {
            if (is_where_exists == true) {
                addl_condition = query.substring(last2);

                int last_order_by_cond1_idx = addl_condition.lastIndexOf("ORDER BY");   // capital letters
                int last_order_by_cond2_idx = addl_condition.lastIndexOf("order by"); // small letters

                if (last_order_by_cond2_idx > last_order_by_cond1_idx) {
                    last_order_by_cond1_idx = last_order_by_cond2_idx;
                }

                if (last_order_by_cond1_idx != -1) {
                    addl_condition = addl_condition.substring(0, last_order_by_cond1_idx);
                }
            }
        }

        boolean is_where_not_after = is_where_exists;
        query = CommonReportUtil.getOrderRemovedQuery(query, is_where_not_after);

        // For example, "select * from t" gets " where ", then " and (a = 1)" at the
        // where-condition step; normalizeWhereClause then turns "where  and" into "where".
        if (have_aggregate_function == false) {
            query = appendWhereClause(query);
        }

        StringBuilder orderby_statement = new StringBuilder();

        if (orderBy == null) {
            orderby_statement.append("");
        } else if (isSortColumn(request, "0") || request.getParameter("sortColumn") == null) {
            // Unlike the single-search path, the default order here never sets the "sort"
            // attribute.
            boolean append = (orderBy.endsWith(" DESC") || orderBy.endsWith(" ASC")) ? true : false;

            orderby_statement.append(" ORDER by ").append(orderBy).append(" ");

            if (!append) {
                orderby_statement.append(defaultSortDirection);
            }
        } else if (isSortType(request, "1")) {
            orderby_statement.append(" ORDER by ").append(getColumnParameter(request, "sortColumn")).append(" DESC");
            request.setAttribute("sort", "0");
        } else {
            orderby_statement.append(" ORDER by ").append(getColumnParameter(request, "sortColumn")).append(" ASC");
            request.setAttribute("sort", "1");
        }
        
        // When the query already had a where, this joins the new filter with AND.
        if( whereCondition != null && whereCondition.trim().length() > 0 ) {
            query += " and " + whereCondition;
        }

         if (addl_condition != null) {
            query = joinWithSpaces(query, addl_condition);
        }
        if (havingCondition != null && havingCondition.trim().length() > 0) {
            // The having part is joined with AND when "having" already appears after position 0;
            // otherwise a new HAVING clause is started.
            if (query.toLowerCase().indexOf("having") > 0) {
                query = query + " AND " + havingCondition;
            } else {
                query = query + " HAVING " + havingCondition;
            }
        }

        if(request != null && request.getAttribute("rollup_exist") == null)
        {
                query += orderby_statement.toString();
        }

        // Drop an "and" that directly follows "where".
        query = normalizeWhereClause(query);

        return query;
    }

    /**
     * Checks "and" before "or", and cuts at the last occurrence of the word found, so "a = 1 and "
     * becomes "a = 1 ".
     */
    private static String stripTrailingConnector(String aQueryString) {
        if (aQueryString.endsWith("and") || aQueryString.endsWith("and ") ) {
            aQueryString = aQueryString.substring(0, aQueryString.lastIndexOf("and"));
        }
        else if (aQueryString.endsWith("or") || aQueryString.endsWith("or ")) {
            aQueryString = aQueryString.substring(0, aQueryString.lastIndexOf("or"));
        }
        return aQueryString;
    }

    /**
     * Compares the last WHERE, in any case, with the group by position. With last2 at -1, any
     * WHERE at all gives false.
     */
    private static boolean isWhereNotAfter(String query, int last2) {
        boolean is_where_not_after = true;
        
        // Checks for the WHERE clause in any case.
        int lWhere = query.toUpperCase().lastIndexOf("WHERE");
        
        if (lWhere > last2) {
            is_where_not_after = false;
        }
        return is_where_not_after;
    }

    /**
     * A plain lookup that returns null when the key is absent.
     */
    private static String getMappedColumn(HashMap<String, String> column_and_title_map_obj, String aColumn) {
    	String varSearch = column_and_title_map_obj.get(aColumn);
        return varSearch;
    }

    /**
     * Returns the first operator that occurs after position 0 in the text, or "" when none does;
     * that empty result marks a date segment.
     */
    private static String findOperator(String[] sMulFilterSplitter, String aText) {
        String strFilterType = "";

        for (String filter : sMulFilterSplitter) {
            if (aText.indexOf(filter) > 0) {
                strFilterType = filter;
                break;
            }
        }

        return strFilterType;
    }

    private static boolean isMapPresent(HashMap<String, String> column_and_title_map_obj) {
        if (column_and_title_map_obj != null) {
            return true;
        }

        return false;
    }

    /**
     * "select a from t" with filter "a = 1" becomes "SELECT * FROM (select a from t) FINQ WHERE a
     * = 1". A null filter is logged and the query is returned unchanged.
     */
    private static String wrapInFilterQuery(String query, String finalSearchFilter) {
        if (finalSearchFilter == null) {
            logger.log(Level.SEVERE, "Required filter condition is null!!");
        } else {
            StringBuilder sb = new StringBuilder(750);
            sb.append("SELECT * FROM (");
            sb.append(query);
            sb.append(") FINQ WHERE ");
            sb.append(finalSearchFilter);

            query = sb.toString();
        }
        return query;
    }

    /**
     * First evaluates the column through WebMacro when it is a key of the column map. The
     * searchHidden value then picks the form: "A" builds a text match, "D" and "I" build
     * comparisons, and any other value gives null.
     */
    private static String buildSearchCondition(HttpServletRequest aRequest, String appedingVarSearch, String searchOption, String searchText, String searchHidden) {
        String searchCondition = null;
        
        if (aRequest != null) {
            try {
                WebMacro wm = (WebMacro) aRequest.getAttribute("report_wm");
                Context context = (Context) aRequest.getAttribute("report_context");
                Map columns = (Map) aRequest.getAttribute("column_and_title_map");
                if (wm != null && context != null && columns != null && columns.containsKey(appedingVarSearch)) {
                    appedingVarSearch = WmUtil.evaluateAsString(wm, context, appedingVarSearch);
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Problem in Search while Evaluate As String...", e);
            }
        }
        
        if ("A".equalsIgnoreCase(searchHidden)) {

            String searchText_uc = null;
            
            // Text search upper-cases the search text. The column is wrapped in UPPER only on
            // database types other than 0.
            if (ConnectionUtil.databaseType != 0) {
                appedingVarSearch = "UPPER(" + appedingVarSearch + ")";
            }

            searchText_uc = ConnectionUtil.getEscapeString(searchText.toUpperCase());

            boolean isPercentAvailable = false;
            
            // Underscores are escaped only for the Like options, not for "is" or "isnt". The
            // isPercentAvailable flag then adds the ESCAPE clause for database types 1 and 0.
            if (searchText_uc.indexOf('_') >= 0 && !searchOption.equals("is") && !searchOption.equals("isnt") ) {
                if ( searchText_uc.indexOf('_') >= 0 ) {
                    searchText_uc = searchText_uc.replace("_", "\\_");
                    isPercentAvailable = true;
                }
            }
                
            // "is" gives equality; "contains" gives %x%; "bw" gives x%; "ew" gives %x; "isnt"
            // gives Not Like with no wildcards, or null. For example, "bw" with "ab" on column c
            // and type 1 gives "UPPER(c) Like 'AB%'". Any other option leaves the condition null.
            if (searchOption.equals("is")) {
                searchCondition = appedingVarSearch + " = '" + searchText_uc + "'";
            } else if (searchOption.equals("contains")) {

                // 'Contains'
                if( isPercentAvailable ) {
                    if( ConnectionUtil.databaseType == 1 ) {
                        searchCondition = appedingVarSearch + " Like '%" + searchText_uc + "%' ESCAPE '\\'";  
                    } else if( ConnectionUtil.databaseType == 0 ) {
                        searchCondition = appedingVarSearch + " Like '%" + searchText_uc + "%' ESCAPE '\\\\'";
                    } else {
                        searchCondition = appedingVarSearch + " Like '%" + searchText_uc + "%'";
                    }
                } else {
                        searchCondition = appedingVarSearch + " Like '%" + searchText_uc + "%'";
                }

            } else if (searchOption.equals("isnt")) {
                searchCondition = " (" + appedingVarSearch + " Not Like '" + searchText_uc + "' or " + appedingVarSearch + " is null ) ";
            } else if (searchOption.equals("bw")) {

                // 'Begins With'
                if( isPercentAvailable ) {
                    if( ConnectionUtil.databaseType == 1 ) {
                        searchCondition = appedingVarSearch + " Like '" + searchText_uc + "%' ESCAPE '\\'";
                    } else if( ConnectionUtil.databaseType == 0 ) {
                        searchCondition = appedingVarSearch + " Like '" + searchText_uc + "%' ESCAPE '\\\\'";
                    } else {
                        searchCondition = appedingVarSearch + " Like '" + searchText_uc + "%'";
                    }
                } else {
                    searchCondition = appedingVarSearch + " Like '" + searchText_uc + "%'";
                }

            } else if (searchOption.equals("ew")) {

                // 'Ends With'
                if( isPercentAvailable ) {
                    if( ConnectionUtil.databaseType == 1 ) {
                    searchCondition = appedingVarSearch + " Like '%" + searchText_uc + "' ESCAPE '\\'";
                    } else if( ConnectionUtil.databaseType == 0 ) {
                        searchCondition = appedingVarSearch + " Like '%" + searchText_uc + "' ESCAPE '\\\\'";
                    } else {
                        searchCondition = appedingVarSearch + " Like '%" + searchText_uc + "'";
                    }
                } else {
                    searchCondition = appedingVarSearch + " Like '%" + searchText_uc + "'";
                }

            }
        } else if ("D".equalsIgnoreCase(searchHidden) || "I".equalsIgnoreCase(searchHidden))
        {
            if (searchOption.equals("="))
            	searchCondition = appedingVarSearch + " = " + searchText;
            else if (searchOption.equals("!="))
            	searchCondition = appedingVarSearch + " <> " + searchText;
            else if (searchOption.equals("<"))
            	searchCondition = appedingVarSearch + " < " + searchText;
            else if (searchOption.equals(">"))
            	searchCondition = appedingVarSearch + " > " + searchText;

        }
        
        // This line logs at INFO on every call, whatever the debug attribute says.
        logger.log(Level.INFO, "Search Condition is : \"" + searchCondition + "\"");
        
        return searchCondition;
    }
}
