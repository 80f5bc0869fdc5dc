package com.rennero.smartmfw.api.util;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * APIDefaults class to set/store API request defaults
 */
public final class APIDefaults {

    private static final Logger logger = Logger.getLogger("APIDefaults.class");
    /**
     * Keyed by api_multiple_prefix from smart_api, so the URI resource segment must match that
     * column. Both maps are filled by initAPI and read by every request.
     */
    public static final HashMap<String, String> apiKey = new HashMap(); //ApiKey, Api Id
    public static final HashMap<String, ArrayList<String>> apiValues = new HashMap(); //ApiId, Api Parameters
    //Index position of API values
    private static final int API_MAIN_TABLE = 0; //Master Table
    private static final int API_MAIN_COL = 1; //Master Table Primary Key Column
    private static final int API_SINGLE_PREFIX = 2; //Prefix for getting response for single master entity
    private static final int API_MULTIPLE_PREFIX = 3; //Prefix for getting response for list of same entities
    private static final int API_TRANTYPE = 4; //Transaction type for store
    private static final int API_CRT_PREFIX = 5; //Master table Create Audit Prefix
    private static final int API_UPD_PREFIX = 6; //Master table Update Audit Prefix
    private static final int API_DEL_PREFIX = 7; //Master table Delete Audit Prefix
    private static final int API_SEGMENT = 8; //API Segments
    private static final int API_CODE_TAG = 9; //API Code Tag

    /**
     * Constructor
     */
    private APIDefaults() {
    }

    /**
     * Initialize API property 
     * 
     * @throws Exception
     */
    public static void initAPI() throws Exception {
        // The connection is closed in every case. The exception is rethrown so that the servlet
        // init fails instead of running with empty maps.
        Connection con = null;
        try {
            con = ConnectionUtil.getConnection();
            setAPIKeys(con);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception during initAPI : " + e.getMessage());
            throw e;
        } finally {
            if (con != null) {
                try {
                    con.close();
                    con = null;
                } catch (Exception se) {
                    logger.log(Level.SEVERE, "Exception while closing connection : " + se.getMessage());
                }
            }
        }
    }

    /**
     * Set API values to HashMaps
     * 
     * @param con - DB Connection instance
     * @throws Exception
     */
    private static void setAPIKeys(Connection con) throws Exception {
        ResultSet rs = null;
        try {
            // Clear first so that a repeated initAPI drops rows that are no longer active.
            apiKey.clear();
            apiValues.clear();
            rs = DatabaseUtil.getResultSet(con, "select * from smart_api where status=1");
            while (rs.next()) {
                String apiId = rs.getString("api_id");
                // Two active rows with the same multiple prefix keep only the last one read, but
                // both stay in apiValues.
                apiKey.put(rs.getString("api_multiple_prefix"), apiId);
                ArrayList<String> al = new ArrayList();
                al.add(rs.getString("api_tablename")); //API_MAIN_TABLE
                al.add(rs.getString("api_maincol_list")); //API_MAIN_COL
                al.add(rs.getString("api_single_prefix")); //API_SINGLE_PREFIX
                al.add(rs.getString("api_multiple_prefix")); //API_MULTIPLE_PREFIX
                al.add(rs.getString("api_trantype")); //API_TRANTYPE
                al.add(rs.getString("crt_aud_prefix")); //API_CRT_PREFIX
                al.add(rs.getString("upd_aud_prefix")); //API_UPD_PREFIX
                al.add(rs.getString("del_aud_prefix")); //API_DEL_PREFIX
                // Runs a second query on the same connection while this result set is still open.
                al.add(getAPISegment(con, apiId)); //API_SEGMENT
                al.add(rs.getString("code_tag")); //API_CODE_TAG
                apiValues.put(apiId, al);
            }
            // An empty table is not an error. Every request then answers RESOURCE_NOT_FOUND.
            if (apiKey.isEmpty()) {
                logger.log(Level.INFO, "No API records available");
            }
            rs.close();
            rs = null;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while setting API defaults : " + e.getMessage());
            // On any failure both maps are emptied, so partly loaded definitions are never served.
            apiKey.clear();
            apiValues.clear();
            throw e;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                    rs = null;
                } catch (Exception se) {
                    logger.log(Level.SEVERE, "Exception while closing resultset : " + se.getMessage());
                }
            }
        }
    }

    /**
     * Returns comma separated API segment values
     * 
     * @param con - DB Connection instance
     * @param apiId - API ID
     * @return - Comma Separated Segment Values
     * @throws Exception
     */
    private static String getAPISegment(Connection con, String apiId) throws Exception {
        ResultSet rs = null;
        StringBuilder seg = new StringBuilder(20);
        try {
            // Grouping removes duplicate seg_id values, and the result is ordered by seg_id.
            rs = DatabaseUtil.getResultSet(con, "select seg_id from smart_api_segment where api_fk=" + apiId + " group by seg_id order by 1");
            // A comma is added only between values, so rows 3, 7 and 9 give "3,7,9". With no rows
            // the result is an empty string.
            boolean hasNext = rs.next();
            while (hasNext) {
                seg.append(rs.getString("seg_id"));
                hasNext = rs.next();
                if (hasNext) {
                    seg.append(",");
                }
            }
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                    rs = null;
                } catch (Exception se) {
                    logger.log(Level.SEVERE, "Exception while closing resultset : " + se.getMessage());
                }
            }
        }
        return seg.toString();
    }

    /**
     * Get main/first table name based on API ID
     * 
     * @param apiId - API ID
     * @return API main table name
     */
    public static String getAPITable(String apiId) {
        // An apiId that was not loaded makes apiValues.get return null, and this line throws
        // NullPointerException. The same applies to the other getters.
        return apiValues.get(apiId).get(API_MAIN_TABLE);
    }

    /**
     * Get main table primary key column name based on API ID
     * 
     * @param apiId - API ID
     * @return API main table primary key column name
     */
    public static String getAPIMainCol(String apiId) {
        return apiValues.get(apiId).get(API_MAIN_COL);
    }

    /**
     * Get JSON key for single master item of API response
     * 
     * @param apiId - API ID
     * @return JSON key for API single master entity 
     */
    public static String getAPISinglePrefix(String apiId) {
        return apiValues.get(apiId).get(API_SINGLE_PREFIX);
    }

    /**
     * Get JSON key for list of master item of API response
     * 
     * @param apiId - API ID
     * @return JSON key for API list of master entities 
     */
    public static String getAPIMultiplePrefix(String apiId) {
        return apiValues.get(apiId).get(API_MULTIPLE_PREFIX);
    }

    /**
     * Get Transaction Type for API
     * 
     * @param apiId - API ID
     * @return API transaction type
     */
    public static String getAPITranType(String apiId) {
        return apiValues.get(apiId).get(API_TRANTYPE);
    }

    /**
     * Get create aud prefix added Name based on API ID
     * 
     * @param apiId - API ID
     * @return API created by name prefix
     */
    public static String getAPICreatePrefix(String apiId) {
        return apiValues.get(apiId).get(API_CRT_PREFIX);
    }

    /**
     * Get update aud prefix added Name based on API ID
     * 
     * @param apiId - API ID
     * @return API updated by name prefix
     */
    public static String getAPIUpdatePrefix(String apiId) {
        return apiValues.get(apiId).get(API_UPD_PREFIX);
    }

    /**
     * Get delete aud prefix added Name based on API ID
     * 
     * @param apiId - API ID
     * @return API deleted by name prefix
     */
    public static String getAPIDeletePrefix(String apiId) {
        return apiValues.get(apiId).get(API_DEL_PREFIX);
    }

    /**
     * Get API segment values
     * 
     * @param apiId - API ID
     * @return Comma separated API segment values
     */
    public static String getAPISegment(String apiId) {
        return apiValues.get(apiId).get(API_SEGMENT);
    }

    /**
     * Get API code tag
     * 
     * @param apiId - API ID
     * @return API Code Tag
     */
    public static String getAPICodeTag(String apiId) {
        return apiValues.get(apiId).get(API_CODE_TAG);
    }
}
