/*
 * Saves a mobile bill request. The request's header fields and each ordered item are written as
 * rows of MED_MOBILEBILL_TEMP and committed. The Usp_Billsave procedure is then called with the
 * order number, date and employee to produce a bill number, and create returns that number. An
 * empty bill number counts as a rejection, and its reason comes from the procedure's second
 * output. On any exception, the temp rows for that order and steward are deleted and committed
 * before an exception is thrown.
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
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KOTBill extends DefaultAPISave {

    private static final Logger LOGGER = Logger.getLogger("KOTBill.class");
    private static final String REVERT_ERROR = "Error while reverting from the bill temp table";
    /**
     * The order number, STEWARD_CONDITION and the employee id are appended to this text. For order
     * 15 and employee 7 it reads ...mmbt_orderref_no=15 and mmbt_billed_steward=7, so it removes
     * only that steward's rows for the order.
     */
    private static final String REVERT_QUERY = "Delete from MED_MOBILEBILL_TEMP where mmbt_orderref_no=";
    private static final String STEWARD_CONDITION = " and mmbt_billed_steward=";

    /**
     * Returns the bill number produced by the procedure. It expects orderNumber and employeeId to
     * parse as int, and date, items, itemIsCombo and hasModifiers to be present. A missing key
     * throws from toString and goes through the generic revert path.
     */
    @Override
    protected String create(ResourceDataAccessor resourceDataAccessor, RequestData requestData) throws DataAccessException, InvalidRequestDataException {
        Map<String, Object> savedata = null;
        String errorMsg = "Internal server error while processing KOT save";
        String orderDate = null;
        String billNumber = null;
        int orderNum = 0;
        int employeeId = 0;
        String kotStatus = null;
        PreparedStatement pstmt = null;
        CallableStatement callableStatement = null;
        String itemType = "";

        try {

            savedata = getSaveData(requestData);
            // If parsing throws here, any id not yet parsed stays 0, and the revert delete in the
            // catch block uses that 0.
            orderNum = Integer.parseInt(savedata.get("orderNumber").toString());
            employeeId = Integer.parseInt(savedata.get("employeeId").toString());
            orderDate = savedata.get("date").toString();

            String insertQry = "Insert into MED_MOBILEBILL_TEMP("
                    + "mmbt_orderref_no, mmbt_date, mmbt_remark, mmbt_disc_id, mmbt_disc_perc, mmbt_disc_amt,"
                    + "mmbt_kot_no, mmbt_item_code, mmbt_kot_slno, mmbt_itemiscombo, mmbt_order_type, mmbt_billed_steward)"
                    + "values(?,?,?,?,?,?,?,?,?,?,?,?)";
            pstmt = getConnection().prepareStatement(insertQry);

            // Header columns 1–6 and 12 are bound once and reused for every item row; only columns
            // 7–11 change inside the loop.
            pstmt.setObject(1, orderNum);
            pstmt.setObject(2, orderDate);
            pstmt.setObject(3, savedata.get("remarks"));
            pstmt.setObject(4, savedata.get("discountId"));
            pstmt.setObject(5, savedata.get("discountPercentage"));
            pstmt.setObject(6, savedata.get("discountAmount"));
            pstmt.setObject(12, employeeId);

            LOGGER.log(Level.INFO, "***********Items save completed ");

            List<Map<String, Object>> items = requestData.getList("items");
            for (Map<String, Object> item : items) {

                // A combo takes precedence over modifiers, so an item marked Yes for both is typed
                // C. The match ignores case, and any other value, such as No, falls through to N.
                if ("Yes".equalsIgnoreCase(item.get("itemIsCombo").toString())) {
                    itemType = "C";
                } else if ("Yes".equalsIgnoreCase(item.get("hasModifiers").toString())) {
                    itemType = "M";
                } else {
                    itemType = "N";
                }

                pstmt.setObject(7, item.get("kitchenTicketId"));
                pstmt.setObject(8, item.get("itemId"));
                pstmt.setObject(9, item.get("kotsno"));
                pstmt.setObject(10, itemType);
                pstmt.setObject(11, item.get("type"));

                pstmt.executeUpdate();
            }
            // The item rows are committed before the procedure runs, so if the call fails they
            // stay in the table until the catch block deletes them.
            getConnection().commit();

            Long start = System.currentTimeMillis();
            LOGGER.log(Level.INFO, "***********Time before stored procedure : " + start);

            callableStatement = getConnection().prepareCall("{call Usp_Billsave(?,?,?,?,?)}");

            callableStatement.setObject(1, orderNum);
            callableStatement.setObject(2, orderDate);
            callableStatement.setObject(3, employeeId);
            // Output 4 carries the bill number. Output 5 carries a status message that is read
            // only when no bill number comes back.
            callableStatement.registerOutParameter(4, Types.VARCHAR);
            callableStatement.registerOutParameter(5, Types.VARCHAR);
            callableStatement.executeUpdate();

            billNumber = callableStatement.getString(4);
            // A null or blank bill number, including one of whitespace only, is a rejection. The
            // status text is thrown as the error detail, and the catch block below reverts.
            if (billNumber == null || "".equalsIgnoreCase(billNumber.trim())) {

                kotStatus = callableStatement.getString(5);
                throw new InvalidRequestDataException(APIErrorCodes.Errors.INVALID_REQUEST_DATA, "KOT", kotStatus);
            }

            LOGGER.log(Level.INFO, "Return value from stored procedure : " + billNumber);
            Long end = System.currentTimeMillis();
            LOGGER.log(Level.INFO, "***********End before stored procedure : " + end);
            LOGGER.log(Level.INFO, "***********Time difference  : " + (end - start));

            return billNumber + "";
        } catch (InvalidRequestDataException irde) {
            // If the delete or commit fails, the DataAccessException replaces the rejection, and
            // its status text is not passed on.
            try {
               DatabaseUtil.executeUpdate(getConnection(), REVERT_QUERY + orderNum + STEWARD_CONDITION + employeeId);
               getConnection().commit();
            } catch (Exception e) {
                throw new DataAccessException(REVERT_ERROR,e);
            }
            LOGGER.log(Level.SEVERE, kotStatus, irde);
            throw new InvalidRequestDataException(APIErrorCodes.Errors.INVALID_REQUEST_DATA, "KOT", kotStatus);
        } catch (Exception ex) {
            try {
                DatabaseUtil.executeUpdate(getConnection(),REVERT_QUERY + orderNum + STEWARD_CONDITION + employeeId );
                getConnection().commit();
            } catch (Exception e) {
                throw new DataAccessException(REVERT_ERROR,e);
            }
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            throw new DataAccessException("Exception while KOT save ", ex);
        } finally {

            try {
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

    /**
     * Returns the request's data map, or fails with DataAccessException when there is none. Inside
     * create, that failure goes through the generic revert path.
     */
    private Map<String, Object> getSaveData(RequestData requestData) throws DataAccessException {

        if (requestData.getData() == null) {
            throw new DataAccessException("No data available for save operation");
        }
        return requestData.getData();

    }
}
