/*
 * Records a session cash transaction as a header row plus a detail row. In create mode,
 * beforeValidate loads the SQL, checks the payload, requires paymentId and checks that the session
 * is open. beforeCreate moves amount and paymentId out of the payload into fields. create then
 * looks for an existing record with the same clientUID before inserting the header. afterCreate
 * inserts the detail row with the saved amount and payment id, unless create found an existing
 * record. Because the state passes through instance fields, these steps must run in order for each
 * record.
 */
package com.rennero.sellquick.sales.handler;

import com.rennero.sellquick.sales.util.SalesCommonUtil;
import com.rennero.smart.api.core.APIRequest;
import com.rennero.smart.api.core.APIRequestData;
import com.rennero.smart.api.core.APIResponse;
import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.db.ResourceDataAccessor;
import com.rennero.smart.api.handler.DefaultAPISave;
import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.metamodel.RequestData;
import com.rennero.smart.api.util.APIErrorCodes;
import com.rennero.smart.api.util.APIUtils;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used as handler for SessionCashTransaction resource at API layer
 * It handles SessionCashTransaction create
 *
 */
public class SessionCashTransactions extends DefaultAPISave {

    private static final Logger LOGGER = Logger.getLogger("SessionCashTransactions.class");

    private static final String ID = "id";
    private static final String AMOUNT = "amount";
    private static final String PAYMENTID = "paymentId";
    private static final String CLIENT_UID = "clientUID";
    private static final String REMARKS = "remarks";
    private static final String SESSION_ID = "sessionId";
    private static final String ATTR_START_TIME = "startTime";

    /**
     * amount and paymentId hold the values removed in beforeCreate until afterCreate writes them
     * to the detail row.
     */
    private double amount = 0.0;
    private int paymentId = 1;
    /**
     * isBulkPost is set in processRequest; cashTransExist is set in create and read in afterCreate
     * to skip the detail insert.
     */
    private Boolean isBulkPost;
    private Boolean cashTransExist;
    private Map<String, String> saveQueries = new HashMap<String, String>();

    @Override
    public void processRequest(APIRequest request, APIResponse response) {
        isBulkPost = request.isBulkOperation();
        super.processRequest(request, response);
    }

    @Override
    protected void beforeCreate(RequestData requestData) throws DataAccessException, InvalidRequestDataException {
        Map<String, Object> data = requestData.getData();
        // amount and paymentId must be present and numeric; otherwise NullPointerException or
        // NumberFormatException is thrown.
        amount = Double.parseDouble(data.remove(AMOUNT).toString());
        paymentId = Integer.parseInt(data.remove(PAYMENTID).toString());
        // The header row is stored with amount 0, and the real amount goes only to the detail row.
        data.put(AMOUNT, 0);
        if (!data.containsKey(ATTR_START_TIME)) {
            data.put(ATTR_START_TIME,
                    isUtcEnabled() ? APIUtils.getCurrentDateTimeAsUTC() : APIUtils.getCurrentDateTime());
        }
    }

    @Override
    protected void beforeValidate() throws InvalidRequestDataException {
        saveQueries = getSaveQueries();
        if (RequestData.MODES.CREATE == getMode()) {
            validateCreate(getRequestData());
        }
    }

    /**
     * Method used to validate SessionCashTransaction object
     *
     * @param apiRequestData
     * @throws InvalidRequestDataException
     */
    private void validateCreate(APIRequestData apiRequestData) throws InvalidRequestDataException {
        for (RequestData requestData : apiRequestData) {
            validateCreate(requestData);
        }
    }

    /**
     * Method used to validate SessionCashTransaction object
     *
     * @param requestData
     * @throws InvalidRequestDataException
     */
    private void validateCreate(RequestData requestData) throws InvalidRequestDataException {
        Map<String, Object> data = requestData.getData();
        String[] notRequiredFields = {ATTR_START_TIME};
        // paymentId is required, and checkSessionStatus runs the open-session query so that
        // transactions attach only to an open session.
        String[] requiredFields = {PAYMENTID};
        SalesCommonUtil.invalidFieldValidation(data, notRequiredFields);
        SalesCommonUtil.validateRequiredFields(data, requiredFields);
        SalesCommonUtil.checkSessionStatus(getConnection(), requestData, saveQueries.get("OPEN_SESSION_QUERY"));
    }

    @Override
    protected String create(ResourceDataAccessor resourceDataAccessor, RequestData requestData) throws DataAccessException,
            InvalidRequestDataException {
        Map<String, Object> data = requestData.getData();
        Connection connection = getConnection();
        String[] params = {CLIENT_UID};
        // Matches on clientUID, and returns the existing record's id, or 0 when there is none.
        int recordId = SalesCommonUtil.recordExists(connection, saveQueries.get("EXISTING_CASH_TRANS"), data, params);
        if (recordId != 0) {
            cashTransExist = true;
            // In a bulk post, a repeated record returns its existing id instead of failing; a
            // single post rejects it.
            if (isBulkPost) {
                return Integer.toString(recordId);
            } else {
                throw new InvalidRequestDataException(APIErrorCodes.Errors.INVALID_RECORD_ID, Integer.toString(recordId), "Session cash transaction already done");
            }
        } else {
            cashTransExist = false;
        }
        // The flag true makes the call return the header's generated id, which afterCreate uses as
        // the detail row's id.
        Long id = SalesCommonUtil.executeupdateMap(connection, saveQueries.get("CREATE_TAKEOUT_HDR"), saveQueries.get("CREATE_TAKEOUT_HDR_PARAM"), data, true);
        return Long.toString(id);
    }

    @Override
    protected void afterCreate(RequestData requestData, String id) throws DataAccessException, InvalidRequestDataException {
        // Boolean.TRUE.equals also treats a null flag as not existing, so the detail insert goes
        // ahead.
        if (Boolean.TRUE.equals(cashTransExist)) {
            return;
        }
        Map<String, Object> queryParams = new HashMap<String, Object>();
        Map<String, Object> data = requestData.getData();
        queryParams.put(ID, id);
        queryParams.put(PAYMENTID, paymentId);
        queryParams.put(AMOUNT, amount);
        queryParams.put(CLIENT_UID, requestData.getData().get(CLIENT_UID));
        queryParams.put(REMARKS, data.get(REMARKS));
        queryParams.put(SESSION_ID, data.get(SESSION_ID));
        LOGGER.log(Level.INFO, "queryParams are " + queryParams);
        SalesCommonUtil.executeUpdate(getConnection(), saveQueries.get("CREATE_TAKEOUT_DTL"), queryParams);
    }

}
