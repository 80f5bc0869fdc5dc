/*
 * Saves a kitchen order ticket from a mobile request. The order number and date are looked up in
 * MED_KOT_GROUP by session id. One row per ordered item, combo component and modifier is then
 * written to MED_MOBILEKOT_TEMP through a single reused insert statement, and the rows are
 * committed. The MobileKOTSave procedure then returns a ticket number, which create returns as a
 * string. A zero ticket number or any exception deletes this order's rows for that date whose
 * status is not C, commits, and rethrows.
 */
package com.rennero.raymedi.servjoy.handler;

import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.db.ResourceDataAccessor;
import com.rennero.smart.api.handler.DefaultAPISave;
import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.metamodel.RequestData;
import com.rennero.smart.api.util.APIErrorCodes;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KitchenTicket extends DefaultAPISave {

    private static final Logger LOGGER = Logger.getLogger("KitchenTicket.class");
    private static final String EMPLOYEE_ID = "employeeId";
    /**
     * DELETE_FROM_MOBILE_TAB, DATE_CONDITION and STATUS_CONDITION are joined around the order
     * number and date. For order 42 the result reads ...mmkt_orderref_no=42 and mmkt_date='<date>'
     * and mmkt_status<>'C', so rows with status C are kept.
     */
    private static final String DELETE_FROM_MOBILE_TAB = "Delete from MED_MOBILEKOT_TEMP where mmkt_orderref_no=";
    private static final String DATE_CONDITION = " and mmkt_date='";
    private static final String STATUS_CONDITION = "' and mmkt_status<>'C'";
    private static final String REVERT_ERROR = "Error while reverting from the KOT temp table";

    /**
     * Requires data with sessionId, plus the lists items, comboCollections and modifiers. Each
     * item needs itemIsCombo and hasModifiers keys; otherwise toString throws and the generic
     * revert runs.
     */
    @Override
    protected String create(ResourceDataAccessor resourceDataAccessor, RequestData requestData) throws DataAccessException, InvalidRequestDataException {
        Map<String, Object> savedata = null;
        String errorMsg = "Internal server error while processing KOT save";
        String orderDate = null;
        int orderNum = 0;
        int kotNum = -1;
        String kotStatus = null;
        ResultSet rs = null;
        PreparedStatement orderStmt = null;

        PreparedStatement pstmt = null;
        CallableStatement callableStatement = null;
        String itemType = "";
        try {
            if (requestData.getData() == null) {
                errorMsg = "No data available for save operation";
                throw new DataAccessException(errorMsg);
            }
            savedata = requestData.getData();

            // Style 23 of SQL Server's convert gives the date as yyyy-mm-dd text. That same string
            // is later bound to the insert, passed to the procedure and quoted into the revert
            // delete.
            orderStmt = getConnection().prepareStatement("Select convert(varchar,mkg_date,23) as mkg_date ,mkg_orderref_no from MED_KOT_GROUP where tsid=?");
            orderStmt.setObject(1, savedata.get("sessionId"));
            rs = orderStmt.executeQuery();

            // Only the first matching row is used. With no row, the generic catch still runs its
            // delete, using orderNum 0 and a null orderDate.
            if (!rs.next()) {
                errorMsg = "No order available for the given session id";
                throw new DataAccessException(errorMsg);
            }
            orderDate = rs.getString("mkg_date");
            orderNum = rs.getInt("mkg_orderref_no");
            rs.close();
            String insertQry = "Insert into MED_MOBILEKOT_TEMP(mmkt_orderref_no,mmkt_date,mmkt_table_no,mmkt_emp_id,mmkt_covers,"
                    + "mmkt_waiter_no,mmkt_order_type,mmkt_kitchen_note,mmkt_locaid,mmkt_item_code,mmkt_qty,mmkt_rate,"
                    + "mmkt_item_remarks,mmkt_item_type,mmkt_parent_code,mmkt_item_index,mmkt_share,mmkt_order_serve)"
                    + "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            pstmt = getConnection().prepareStatement(insertQry);

            // Columns 1–9 describe the order and are bound once, with location id fixed at 1.
            // Every loop below rewrites all of columns 10–18, so no value carries over from a row
            // of another kind.
            pstmt.setObject(1, orderNum);
            pstmt.setObject(2, orderDate);
            pstmt.setObject(3, savedata.get("tableId"));
            pstmt.setObject(4, savedata.get(EMPLOYEE_ID));
            pstmt.setObject(5, savedata.get("covers"));
            pstmt.setObject(6, savedata.get("waiterId"));
            pstmt.setObject(7, savedata.get("type"));
            pstmt.setObject(8, savedata.get("kitchenNote"));
            pstmt.setObject(9, 1);

            LOGGER.log(Level.INFO, "***********Items save completed ");

            List<Map<String, Object>> items = requestData.getList("items");
            for (Map<String, Object> item : items) {

                // A combo takes precedence over modifiers, so an item marked Yes for both is typed
                // C. Matching ignores case, and any other value gives N.
                if ("Yes".equalsIgnoreCase(item.get("itemIsCombo").toString())) {
                    itemType = "C";
                } else if ("Yes".equalsIgnoreCase(item.get("hasModifiers").toString())) {
                    itemType = "M";
                } else {
                    itemType = "N";
                }

                pstmt.setObject(10, item.get("itemId"));
                pstmt.setObject(11, item.get("itemQty"));
                pstmt.setObject(12, item.get("itemPrice"));
                pstmt.setObject(13, item.get("itemRemarks"));
                pstmt.setObject(14, itemType);
                // Top-level items have parent code 0 and use their own sno as index. Combo and
                // modifier rows point back to an item through their Forsno value in column 15.
                pstmt.setObject(15, 0);
                pstmt.setObject(16, item.get("sno"));
                pstmt.setObject(17, item.get("itemShare"));
                pstmt.setObject(18, item.get("itemPriority"));

                pstmt.executeUpdate();
            }

            List<Map<String, Object>> combos = requestData.getList("comboCollections");
            for (Map<String, Object> item : combos) {

                // Combo component rows get type C, empty remarks, share and priority, and index 0.
                pstmt.setObject(10, item.get("comboItemCode"));
                pstmt.setObject(11, item.get("comboQty"));
                pstmt.setObject(12, item.get("comboPrice"));
                pstmt.setObject(13, "");
                pstmt.setObject(14, "C");
                pstmt.setObject(15, item.get("comboForsno"));
                pstmt.setObject(16, 0);
                pstmt.setObject(17, "");
                pstmt.setObject(18, "");

                pstmt.executeUpdate();
            }

            List<Map<String, Object>> modifiers = requestData.getList("modifiers");
            for (Map<String, Object> modifier : modifiers) {

                pstmt.setObject(10, modifier.get("modifierId"));
                // Each modifier row has quantity 1 and type M. Its index column holds
                // modifierForItem, whereas combo rows use 0.
                pstmt.setObject(11, 1);
                pstmt.setObject(12, modifier.get("modifierPrice"));
                pstmt.setObject(13, "");
                pstmt.setObject(14, "M");
                pstmt.setObject(15, modifier.get("modifierForsno"));
                pstmt.setObject(16, modifier.get("modifierForItem"));
                pstmt.setObject(17, "");
                pstmt.setObject(18, "");

                pstmt.executeUpdate();
            }

            // All three kinds of rows are committed before the procedure call, so a failed call
            // leaves them in the table until the catch block deletes them.
            getConnection().commit();

            Long start = System.currentTimeMillis();
            LOGGER.log(Level.INFO, "***********Time before stored procedure : " + start);

            callableStatement = getConnection().prepareCall("{call MobileKOTSave(?,?,?,?,?)}");
            callableStatement.setObject(1, orderDate);
            callableStatement.setObject(2, orderNum);
            callableStatement.setObject(3, savedata.get(EMPLOYEE_ID));
            // Output 4 is the new ticket number, and output 5 is a status message that is read
            // only on failure.
            callableStatement.registerOutParameter(4, Types.INTEGER);
            callableStatement.registerOutParameter(5, Types.VARCHAR);
            callableStatement.executeUpdate();

            kotNum = callableStatement.getInt(4);

            // getInt returns 0 for SQL NULL, so a null ticket number is also treated as a
            // rejection. The status text becomes the thrown detail.
            if (kotNum == 0) {
                kotStatus = callableStatement.getString(5);
                throw new InvalidRequestDataException(APIErrorCodes.Errors.INVALID_REQUEST_DATA, "KOT", kotStatus);
            }

            LOGGER.log(Level.INFO, "Return value from stored procedure : " + kotNum);
            Long end = System.currentTimeMillis();
            LOGGER.log(Level.INFO, "***********End before stored procedure : " + end);
            LOGGER.log(Level.INFO, "***********Time difference  : " + (end - start));

            return kotNum + "";
        } catch (InvalidRequestDataException irde) {
            // If the delete or commit fails, the DataAccessException replaces the rejection, and
            // its status text is not passed on.
            try {
                 DatabaseUtil.executeUpdate(getConnection(), DELETE_FROM_MOBILE_TAB + orderNum + DATE_CONDITION + orderDate + STATUS_CONDITION);
                getConnection().commit();
            } catch (Exception e) {
                throw new DataAccessException(REVERT_ERROR,e);
            }
            LOGGER.log(Level.SEVERE, irde.getLocalizedMessage(), irde);
            throw new InvalidRequestDataException(APIErrorCodes.Errors.INVALID_REQUEST_DATA, "KOT", kotStatus);
        } catch (Exception ex) {
            try {
                DatabaseUtil.executeUpdate(getConnection(),DELETE_FROM_MOBILE_TAB + orderNum + DATE_CONDITION + orderDate + STATUS_CONDITION );
                getConnection().commit();
            } catch (Exception e) {
                throw new DataAccessException(REVERT_ERROR,e);
            }
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            throw new DataAccessException("Exception while KOT save ", ex);
        } finally {

            try {
                if (rs != null) {
                    rs.close();
                }
                if (orderStmt != null) {
                    orderStmt.close();
                }
                if (pstmt != null) {
                    pstmt.close();
                }
                if (callableStatement != null) {
                    callableStatement.close();
                }

            } catch (SQLException se) {
                errorMsg = "Error while closing resources";
                LOGGER.log(Level.SEVERE, errorMsg, se);
            }

        }
    }
}
