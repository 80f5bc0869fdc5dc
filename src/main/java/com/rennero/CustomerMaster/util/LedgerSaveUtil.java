/*
 * Reads and writes customer ledger rows in accledgermaster and reads two setting queries, keyed
 * GET_MEDSEQ and GET_CHAINMAST. Every SQL text is taken from the query map given to setConnection.
 * setConnection opens a connection for the calling thread from the jdbc/rpostracdb resource and
 * closeConnection closes it, so validate, insert and update work only between those two calls.
 * validate finds the ledger code of an existing customer or picks a new one. insert builds the row
 * from data, reading the code under customerId and using the chainId that getChainId returns.
 * Errors in validate, isCustomerSaveActive and getChainId are logged and give default results,
 * while insert and update throw DataAccessException.
 */
package com.rennero.CustomerMaster.util;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.smart.api.db.DataAccessException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LedgerSaveUtil {

    private static final Logger LOGGER = Logger.getLogger("LedgerSaveUtil.class");

    /**
     * Named parameters match keys of the data map; customerId is written to LedgerCode and
     * customerName to LedgerName. insert fills every parameter except customerId, customerName,
     * address1, address2, emailId and phoneNumber, which must already be in the map.
     */
    private static final String INSERT_ACCLEDGER = "insert into accledgermaster"
            + "(CompanyCode,DivisionCode,AliasCode,AcType,CreditDays,CreditLimit,ledgercurrencyid,CID,AID,ISGLOBAL,"
            + "GroupCode,LedgerCode,LedgerName,address1,address2,email,phone,status,billwiseflg) "
            + " Values(:companyCode,:divisionCode,:aliasCode,:acType,:creditDays,:creditLimit,:ledgerCurrencyId,:cid,"
            + ":aid,:isGlobal,:groupCode,:customerId,:customerName,:address1,:address2,:emailId,:phoneNumber,:status,:"
            + "billWiseFlag)";

    private static final String UPDATE_ACCLEDGER = "update accledgermaster set address1=:address1, address2=:address2"
            + ", email=:emailId where LedgerCode=:customerId";

    private static final String GET_MEDSEQ = "Select * from med_seq_mast where msqm_tran_type = 'CFBAPP' and "
            + "msqm_tran_slno=1";

    private static final String GET_CHAINMAST = "select isnull(cm_hq_id,0) chainId from chain_master with"
            + "(readpast) where cm_type = 'HQ'";

    private static final String MAX_LEDGERCODE = "select max(LedgerCode)+1 LedgerCode from "
            + "accledgermaster where LedgerCode < 10000001";

    private static final String CHECK_NEWLEDGER = "select LedgerCode from accledgermaster where"
            + " GroupCode=53 and LedgerName=:customerName and phone=:phoneNumber";

    /**
     * A ThreadLocal, so concurrent requests each use their own connection, while savedQueries
     * below is one static map for all threads.
     */
    private static final ThreadLocal<Connection> con = new ThreadLocal<Connection>();
    /**
     * Replaced as a whole by each setConnection call whose connection opens; every query method
     * looks up its SQL here by key rather than in the constants above.
     */
    private static Map<String, String> savedQueries = new HashMap<String, String>();

    public static void setConnection(Map<String, String> queries) {
        try {
            con.set(ConnectionUtil.getConnection("jdbc/rpostracdb"));
            savedQueries = queries;
            LOGGER.log(Level.INFO, "Connection set :::: Queries :::: " + savedQueries);

        } catch (Exception ex) {
            // A failure is only logged: the thread's connection stays unset and the previous
            // queries are kept, so validate then returns an empty map.
            LOGGER.log(Level.INFO, "Unexpected exception in setting up Connection :: " + ex);
        }
    }

    public static void closeConnection() {
        try {
            if (con.get() != null) {
                con.get().close();
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception in closing connection");
        }
        // Runs even when close fails, so the thread never keeps the closed connection.
        con.remove();
    }

    public static Map<String, Object> validate(Map<String, Object> data) {
        Map<String, Object> info = new HashMap<String, Object>();
        String customerId = "";
        ResultSet rs = null;
        boolean isNew = false;

        // Without a thread connection, or when a query throws, the returned map is empty, so
        // callers must check for the isNew and customerId keys.
        if (con.get() != null) {

            try {
                rs = CommonUtil.getResultSet(con.get(), savedQueries.get("CHECK_NEWLEDGER"), data);
                if (rs.next()) {
                    customerId = rs.getString("LedgerCode");
                }

                // No matching ledger was found, so the next code comes from MAX_LEDGERCODE: for
                // example, a highest code of 5000 gives 5001. If that query returns no row,
                // customerId stays empty while isNew is still true.
                if (customerId.isEmpty()) {
                    isNew = true;
                    LOGGER.log(Level.INFO, "QUERY MAX LEDGERCODE ::: " + savedQueries.get("MAX_LEDGERCODE"));

                    rs = DatabaseUtil.getResultSet(con.get(), savedQueries.get("MAX_LEDGERCODE"));
                    if (rs.next()) {
                        customerId = rs.getString("LedgerCode");
                    }
                    LOGGER.log(Level.INFO, "NEW CUSTOMER ID :::: " + customerId);
                } else {
                    LOGGER.log(Level.INFO, "NEW EXISTING ID :::: " + customerId);
                }

                info.put("isNew", isNew);
                info.put("customerId", customerId);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Unexpected Exception", ex);
            } finally {
                try {
                    if (rs != null) {
                        rs.close();
                    }
                } catch (SQLException e) {
                    LOGGER.log(Level.SEVERE, "Unexpected SQL Exception", e);
                }
            }
        }
        return info;
    }

    public static void insert(int chainId, Map<String, Object> data) throws DataAccessException {
        String customerId;
        String aid = "";
        String cid = "";
        String def = "0000000000";

        try {
            customerId = (String) data.get("customerId");

            // With chainId 0, aid and cid stay empty strings and customerId is not inspected.
            if (chainId != 0) {
                // The zero padding is as long as customerId itself: chainId 7 and customerId
                // "1234" give aid "700001234" and cid "7N1234". A customerId longer than ten
                // characters makes substring throw, which surfaces as DataAccessException.
                aid = "" + chainId + "" + def.substring(0, customerId.length()) + customerId;
                cid = "" + chainId + "N" + customerId;
            }

            LOGGER.log(Level.INFO, "Chain Id:::::::" + chainId);

            // These fixed values are written into the caller's map and remain there after the
            // call.
            data.put("companyCode", 0);
            data.put("divisionCode", 0);
            data.put("aliasCode", "");
            data.put("acType", 1);
            data.put("creditDays", 0);
            data.put("creditLimit", 0.0);
            data.put("ledgerCurrencyId", 1);
            data.put("aid", aid);
            data.put("cid", cid);
            data.put("isGlobal", "L");
            data.put("groupCode", 53);
            data.put("status", "A");
            data.put("billWiseFlag", "Y");

            CommonUtil.executeUpdate(con.get(), savedQueries.get("INSERT_ACCLEDGER"), data);

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception in insert accledgermaster ", ex);
            throw new DataAccessException("Exception in insert accledgermaster", ex);
        }

    }

    public static void update(Map<String, Object> data) throws DataAccessException {

        try {
            // Runs on the thread connection with the UPDATE_ACCLEDGER text from the saved map. By
            // the constant above, that text sets the address and email fields of the row whose
            // LedgerCode equals customerId.
            CommonUtil.executeUpdate(con.get(), savedQueries.get("UPDATE_ACCLEDGER"), data);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception in Update accledgermaster ", ex);
            throw new DataAccessException("Exception in Update accledgermaster", ex);
        }

    }

    /**
     * Uses the caller's connection rather than the thread one, but still needs savedQueries to
     * have been set. It returns true when GET_MEDSEQ yields at least one row, and false on no row
     * or any exception.
     */
    public static boolean isCustomerSaveActive(Connection connection) {
        boolean isActive = false;
        ResultSet resultSet = null;

        try {
            LOGGER.log(Level.INFO, "QUERY CUSTOMER ACTIVE :::: " + savedQueries.get("GET_MEDSEQ"));
            resultSet = DatabaseUtil.getResultSet(connection, savedQueries.get("GET_MEDSEQ"));

            if (resultSet.next()) {
                isActive = true;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception during connection", e);
        } finally {
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception during connection", ex);
            }
        }
        return isActive;
    }

    /**
     * Returns the chainId column of the first row. It returns 0 when there is no row, when the
     * value is SQL NULL (getInt maps NULL to 0) or when the query fails, and insert treats 0 as no
     * chain.
     */
    public static int getChainId(Connection con) {
        ResultSet rs = null;
        int chainId = 0;
        try {
            LOGGER.log(Level.INFO, "QUERY CUSTOMER ACTIVE :::: " + savedQueries.get("GET_CHAINMAST"));
            rs = DatabaseUtil.getResultSet(con, savedQueries.get("GET_CHAINMAST"));
            if (rs.next()) {
                chainId = rs.getInt("chainId");
            }

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while during getChainId", ex);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception while during getChainId rs close", ex);
            }
        }
        LOGGER.log(Level.INFO, "CHAIN ID ::: " + chainId);
        return chainId;
    }

}
