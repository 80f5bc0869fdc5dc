/*
 * Opens and closes point-of-sale sessions. processRequest reads the demo flag. beforeValidate then
 * loads the named SQL into saveQueries, and every later step reads its queries from that map, so
 * that load has to happen first. When a session is opened, validation checks for an already open
 * session, a required opening cash amount and an active register. After that, defaults are filled
 * in and the session row, the denomination row and the opening amount row are inserted. When a
 * session is closed, the stored opening cash, the cash in/out totals and the per-payment sales are
 * read, payment summary rows are written, and the expected cash and the shortage are worked out
 * before the closing amount is inserted and the session row is updated.
 */
package com.rennero.sellquick.sales.handler;

import com.rennero.sellquick.sales.util.SalesCommonUtil;
import com.rennero.smart.api.core.APIRequest;
import com.rennero.smart.api.core.APIRequestData;
import com.rennero.smart.api.core.APIResponse;
import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.db.DataAccessor;
import com.rennero.smart.api.db.ResourceDataAccessor;
import com.rennero.smart.api.handler.DefaultAPISave;
import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.metamodel.RequestData;
import com.rennero.smart.api.metamodel.Segment;
import com.rennero.smart.api.util.APIErrorCodes;
import com.rennero.smart.api.util.APIUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used as handler for Session resource at API layer.
 * It handles Session Create and Update
 *
 */
public class Session extends DefaultAPISave {

    private static final Logger LOGGER = Logger.getLogger("Session.class");

    private static final String ATTR_STATUS = "status";
    private static final String ATTR_START_TIME = "startTime";
    private static final String ATTR_END_TIME = "endTime";
    private static final String SALES_AMOUNT = "salesAmount";
    private static final String OPENING_CASH = "openingCash";
    private static final String REGISTER_NAME = "registerName";
    private static final String REGISTER_KEY = "registerKey";
    private static final String USER_NAME = "userName";
    private static final String ID = "id";
    private static final String CASH_IN = "cashIn";
    private static final String CASH_OUT = "cashOut";
    private static final String ACTUAL_CASH = "actualCash";
    private static final String EXPECTED_CASH = "expectedCash";
    private static final String SHORTAGE_EXCESS = "shortage";
    private static final String AMOUNT = "amount";
    private static final String CASH_SALES = "cashSales";
    private static final String CASH = "Cash";
    private static final String TYPE = "type";
    private static final String PAYMENT_ID = "paymentId";
    private static final String IS_AUTO_MODE = "isAutoMode";
    private static final String PAYMENT_SUMMARIES = "paymentSummaries";
    private static final String TRANSACTION_TYPE = "transactionType";
    private static final String SESSION_PAYMENT_SUMMARY_ID = "sessionPaymentSummaryId";
    /**
     * Status codes written to the status column: 0 while open and 1 once beforeUpdate closes the
     * session. TRANSACTION_SALES is the transaction type stamped on every payment summary row.
     */
    private static final int STATUS_OPEN = 0;
    private static final int STATUS_CLOSED = 1;
    private static final int TRANSACTION_SALES = 1;

    /**
     * Named SQL strings, replaced on each request in beforeValidate. Until then the map is empty,
     * and every get returns null.
     */
    private Map<String, String> saveQueries = new HashMap<String, String>();
    private boolean isDemo = false;

    @Override
    public void processRequest(APIRequest request, APIResponse response) {
    	// String.valueOf turns a missing parameter into "null", so only the exact, case-sensitive
    	// value "true" turns on demo mode.
    	isDemo = String.valueOf(request.getParameter("isDemo")).equals("true");
        super.processRequest(request, response);
    }

    @Override
    protected void beforeValidate() throws InvalidRequestDataException {
        // Loaded before validation because validation already runs the duplicate-session and
        // register queries.
        saveQueries = getSaveQueries();
        // Any mode other than CREATE is validated as an update, that is, as a session close.
        if (RequestData.MODES.CREATE == getMode()) {
            validateCreate(getRequestData());
        } else {
            validateUpdate(getRequestData());
        }
    }

    /**
     * Method used to validate Session object at create mode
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
     * Method used to validate Session object at create mode
     *
     * @param requestData
     * @throws InvalidRequestDataException
     */
    private void validateCreate(RequestData requestData) throws InvalidRequestDataException {
        Map<String, Object> data = requestData.getData();
        Connection connection = getConnection();
        // registerName, userName and isAutoMode must be present; a missing one makes toString
        // throw NullPointerException.
        String registerName = data.get(REGISTER_NAME).toString();
        String userName = data.get(USER_NAME).toString();
        // The register key is taken out of the payload, so it is only used to look up the register
        // and is not passed on with the session fields.
        Object registerKey = data.remove(REGISTER_KEY);
        // Boolean.valueOf gives true only for "true" in any letter case; any other text gives
        // false.
        boolean isAutoMode = Boolean.valueOf(data.get(IS_AUTO_MODE).toString());
        // Covers the status and cash-total fields, which setDefaultValue overwrites on create in
        // any case.
        String[] notRequiredFields = {ATTR_STATUS, CASH_IN, CASH_OUT, ACTUAL_CASH, EXPECTED_CASH, SHORTAGE_EXCESS, SALES_AMOUNT};
        // Auto-mode and demo requests skip the check for an already open session, so they may open
        // a session while another is open.
        if (!isAutoMode && !isDemo) {
            checkSessionAlreadyOpen(connection, userName, registerName);
        }
        SalesCommonUtil.invalidFieldValidation(data, notRequiredFields);
        validateOpeningCash(data);
        try {
            // The register must be active unless the request is in auto mode. A SQLException from
            // the lookup is reported as an internal processing error rather than a validation
            // failure.
            if (!isAutoMode && !isRegisterActive(connection, registerName, registerKey)) {
                throw new InvalidRequestDataException(APIErrorCodes.Errors.VALIDATION_FAILED, REGISTER_NAME, "Unable to open session, register is inactive or not available");
            }
        } catch (SQLException se) {
            throw new InvalidRequestDataException(APIErrorCodes.Errors.INTERNAL_PROCESSING_ERROR, "", "unable to process request", se);
        }
    }

    @Override
    protected void beforeCreate(RequestData requestData) throws DataAccessException, InvalidRequestDataException {
        Map<String, Object> data = requestData.getData();
        setDefaultValue(data);
    }

    /**
     * Method used to check that session is duplicate for User/Register
     *
     * @param connection
     * @param registerName
     * @param userName
     * @return int
     * @throws InvalidRequestDataException
     */
    private int isSessionDuplicate(Connection connection, String registerName, String userName) throws InvalidRequestDataException {
        // The LinkedHashMap keeps the order register name, then status. The second query below
        // swaps the register name for the user name, which gives the order status, then user name.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put(REGISTER_NAME, registerName);
        params.put(ATTR_STATUS, STATUS_OPEN);
		try {
			List<Map<String, Object>> status = SalesCommonUtil.getResultSetData(connection, this.saveQueries.get("DUPLICATE_SESSION_QUERY"), params);
			// Returns 1 when the register query reports a count of exactly 1, else 2 when the user
			// query does, else 0. A register match is reported before a user match.
			if ((!status.isEmpty()) && (Integer.parseInt(status.get(0).get("cnt").toString()) == 1)) {
				return 1;
			}
			params.remove(REGISTER_NAME);
			params.put(USER_NAME, userName);
			status = SalesCommonUtil.getResultSetData(connection, this.saveQueries.get("DUPLICATE_SESSION_USER_QUERY"), params);
			if ((!status.isEmpty()) && (Integer.parseInt(status.get(0).get("cnt").toString()) == 1)) {
				return 2;
			}
			return 0;
		} catch (DataAccessException dae) {
			throw new InvalidRequestDataException(APIErrorCodes.Errors.INTERNAL_PROCESSING_ERROR, dae);
		}
    }

    /**
     * Method used to validate Session object at update mode
     *
     * @param apiRequestData
     * @throws InvalidRequestDataException
     */
    private void validateUpdate(APIRequestData apiRequestData) throws InvalidRequestDataException {
        for (RequestData requestData : apiRequestData) {
            validateUpdate(requestData);
        }
    }

    /**
     * Method used to validate Session object at update mode
     *
     * @param requestData
     * @throws InvalidRequestDataException
     */
    private void validateUpdate(RequestData requestData) throws InvalidRequestDataException {
        Map<String, Object> data = requestData.getData();
        // Opening cash and isAutoMode are included here because beforeUpdate sets opening cash
        // from the stored session row.
        String[] notRequiredFields = {ATTR_STATUS, OPENING_CASH, CASH_IN, CASH_OUT, EXPECTED_CASH, SHORTAGE_EXCESS, SALES_AMOUNT, IS_AUTO_MODE};
        SalesCommonUtil.invalidFieldValidation(data, notRequiredFields);
    }

    @Override
    protected String create(ResourceDataAccessor resourceDataAccessor, RequestData requestData) throws DataAccessException, InvalidRequestDataException {
        Map<String, Object> data = requestData.getData();
        Connection connection = getConnection();
        //Close if there is any session opened with auto mode
        SalesCommonUtil.executeupdateMap(connection, saveQueries.get("CLOSE_AUTO_SESSION"), saveQueries.get("CLOSE_AUTO_SESSION_PARAM"), data);
        // Increments the session sequence and then reads it back. The value is put into data so
        // that the session insert and the two inserts that follow all use the same id.
        SalesCommonUtil.executeUpdate(connection, saveQueries.get("UPDATE_SESSION_SEQUENCE"));
        int sequenceId = SalesCommonUtil.getId(connection, saveQueries.get("SELECT_SESSION_SEQUENCE"));
        data.put(ID, sequenceId);
        // The flag true makes the call return a Long from the insert, which is used only as a
        // fallback id.
        Long autoId = SalesCommonUtil.executeupdateMap(connection, saveQueries.get("CREATE_SESSION"), saveQueries.get("CREATE_SESSION_PARAM"), data, true);
        SalesCommonUtil.executeupdateMap(connection, saveQueries.get("CREATE_TAKEOUT_DENOM"), saveQueries.get("CREATE_TAKEOUT_DENOM_PARAM"), data);
        SalesCommonUtil.executeupdateMap(connection, saveQueries.get("INSERT_OPENING_AMOUNT"), saveQueries.get("INSERT_OPENING_AMOUNT_PARAM"), data);
        // A sequence value of 0 falls back to the insert's returned value. For example, sequence 0
        // and autoId 57 return "57"; sequence 12 returns "12".
        return Long.toString((sequenceId == 0)?autoId:sequenceId);
    }

    @Override
    protected String update(ResourceDataAccessor resourceDataAccessor, RequestData requestData)
            throws DataAccessException, InvalidRequestDataException {
        Map<String, Object> data = requestData.getData();
        Connection connection = getConnection();
        LOGGER.log(Level.INFO, "End Time" + new Date());
        // Both statements use the data that beforeUpdate completed: status closed, cash totals,
        // expected cash, shortage and end time.
        SalesCommonUtil.executeupdateMap(connection, saveQueries.get("INSERT_CLOSING_AMOUNT"), saveQueries.get("INSERT_CLOSING_AMOUNT_PARAM"), data);
        SalesCommonUtil.executeupdateMap(connection, saveQueries.get("UPDATE_SESSION"), saveQueries.get("UPDATE_SESSION_PARAM"), data);
        return data.get(ID).toString();
    }

    @Override
    protected void beforeUpdate(RequestData requestData) throws DataAccessException, InvalidRequestDataException {
        Map<String, Object> data = requestData.getData();
        // The cast requires the resource id to be an Integer; any other type throws
        // ClassCastException.
        Integer resourceId = (Integer) requestData.getId();
        Connection connection = getConnection();
        double openingCash = 0;
        double cashIn = 0;
        double cashOut = 0;
        double cashSales = 0;
        LOGGER.log(Level.INFO, "Start Time" + new Date());
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put(ID, resourceId);
        List<Map<String, Object>> session = SalesCommonUtil.getResultSetData(connection, saveQueries.get("SESSION_QUERY"), params);
        if (session != null) {
            // An update on a closed session is rejected, so a session can be closed only once.
            if ((session.get(0).get(ATTR_STATUS) != null) && (Integer.parseInt(session.get(0).get(ATTR_STATUS).toString()) == STATUS_CLOSED)) {
                throw new InvalidRequestDataException(APIErrorCodes.Errors.VALIDATION_FAILED, ATTR_STATUS, "Session is already closed");
            }
            // Opening cash comes from the stored row, not from the request, and stays 0 when the
            // column is null.
            if (session.get(0).get(OPENING_CASH) != null) {
                openingCash = (Double) session.get(0).get(OPENING_CASH);
            }
        }
        // Actual cash is validated before status is set, so a missing or negative value fails
        // before anything is written.
        double actualCash = getActualCash(data.get(ACTUAL_CASH));
        data.put(ATTR_STATUS, STATUS_CLOSED);
        List<Map<String, Object>> cashInOut = getSessionCashInOut(connection, params);
        // Each row overwrites cashIn and cashOut, so with several rows the last non-null value of
        // each wins.
        for (Map record : cashInOut) {
            if (record.get(CASH_IN) != null) {
                cashIn = (Double) record.get(CASH_IN);
            }
            if (record.get(CASH_OUT) != null) {
                cashOut = (Double) record.get(CASH_OUT);
            }
        }
        data.put(CASH_IN, cashIn);
        data.put(CASH_OUT, cashOut);
        data.put(OPENING_CASH, openingCash);
        // Inserts one payment summary row for each sale and merges the returned salesAmount and
        // cashSales into data.
        data.putAll(createSessionPaymentSummary(connection, resourceId.toString(),
                requestData.getResource().getSegment(PAYMENT_SUMMARIES), getSessionSales(connection, params)));
        if (data.get(CASH_SALES) != null) {
            cashSales = (Double) data.get(CASH_SALES);
        }
        // cashSales is only used for the calculation below, so it is taken out of data once it has
        // been read.
        data.remove(CASH_SALES);
        // Example: opening 100, cash sales 250, cash in 50 and cash out 30 give expected 370. An
        // actual count of 360 then gives a shortage of -10; a negative value means cash is short
        // and a positive value means there is excess.
        double expectedCash = cashSales + cashIn - cashOut + openingCash;
        data.put(EXPECTED_CASH, expectedCash);
        double shortage = actualCash - expectedCash;
        data.put(SHORTAGE_EXCESS, shortage);
        // The end time is set only when the client did not send one; the clock follows the UTC
        // setting.
        if (!data.containsKey(ATTR_END_TIME)) {
            data.put(ATTR_END_TIME,
                    isUtcEnabled() ? APIUtils.getCurrentDateTimeAsUTC() : APIUtils.getCurrentDateTime());
        }
    }

    /**
     * Method used to set default values to Session object at create mode
     *
     * @param data
     */
    private void setDefaultValue(Map<String, Object> data) {
        // Forces the open status, a null end time and zero cash totals whatever the client sent.
        // Only startTime keeps a value the client supplied.
        data.put(ATTR_STATUS, STATUS_OPEN);
        if (!data.containsKey(ATTR_START_TIME)) {
            data.put(ATTR_START_TIME,
                    isUtcEnabled() ? APIUtils.getCurrentDateTimeAsUTC() : APIUtils.getCurrentDateTime());
        }
        data.put(ATTR_END_TIME, null);
        data.put(CASH_IN, 0);
        data.put(CASH_OUT, 0);
        data.put(ACTUAL_CASH, 0);
        data.put(EXPECTED_CASH, 0);
        data.put(SHORTAGE_EXCESS, 0);
        data.put(SALES_AMOUNT, 0);
    }

    /**
     * Method used to validate opening cash for Session object at create mode
     *
     * @param data
     * @throws InvalidRequestDataException
     */
    private void validateOpeningCash(Map<String, Object> data) throws InvalidRequestDataException {
        if (data.get(OPENING_CASH) == null) {
            throw new InvalidRequestDataException(APIErrorCodes.Errors.EMPTY_VALUE, OPENING_CASH, "openingCash is required");
        }
    }

    /**
     * Method returns actual cash
     *
     * @param actualCashData
     * @return double
     * @throws InvalidRequestDataException
     */
    private double getActualCash(Object actualCashData) throws InvalidRequestDataException {
        // Zero is accepted. Non-numeric text makes parseDouble throw NumberFormatException.
        if (actualCashData != null) {
            double actualCash = Double.parseDouble(actualCashData.toString());
            if (actualCash < 0) {
                throw new InvalidRequestDataException(APIErrorCodes.Errors.VALIDATION_FAILED, ACTUAL_CASH, "Actual cash is less than zero");
            }
            return actualCash;
        } else {
            throw new InvalidRequestDataException(APIErrorCodes.Errors.EMPTY_VALUE, ACTUAL_CASH, "Actual cash is required");
        }
    }

    /**
     * Method returns cashIn and cashOut details
     *
     * @param connection
     * @param params
     * @return
     * @throws DataAccessException
     */
    private List<Map<String, Object>> getSessionCashInOut(Connection connection, Map<String, Object> params)
            throws DataAccessException {
        return SalesCommonUtil.getResultSetData(connection, saveQueries.get("GETCASHINOUT"), params);
    }

    /**
     * Method returns session sales details
     *
     * @param connection
     * @param params
     * @return
     * @throws DataAccessException
     */
    private List<Map<String, Object>> getSessionSales(Connection connection, Map<String, Object> params) throws DataAccessException {
        return SalesCommonUtil.getResultSetData(connection, saveQueries.get("GETSALES"), params);
    }

    /**
     * Method used to create session payment summary
     *
     * @param connection
     * @param resourceId
     * @param paymentSummaries
     * @param sessionSales
     * @return
     * @throws DataAccessException
     * @throws InvalidRequestDataException
     */
    private Map<String, Object> createSessionPaymentSummary(Connection connection, String resourceId, Segment paymentSummaries,
                                                            List<Map<String, Object>> sessionSales) throws DataAccessException,
            InvalidRequestDataException {
        Map<String, Object> salesRefundsData = new HashMap<String, Object>(2);
        // The accessor writes to the payment summaries segment over the session's own connection,
        // and finally closes it even if create throws.
        DataAccessor dataAccessor = new DataAccessor(paymentSummaries, connection);
        double totalSales = 0;
        double cashSales = 0;
        List<Map<String, Object>> paymentSummariesList = new ArrayList<Map<String, Object>>();
        LOGGER.log(Level.INFO, "sessionSales -----" + sessionSales);
        // Rows with a null amount are skipped entirely. For counted rows, type must be non-null
        // and amount must be a Double. For example, Cash 200 and Card 150 give totalSales 350,
        // cashSales 200 and two summary rows.
        for (Map record : sessionSales) {
            if (record.get(AMOUNT) != null) {
                // Cash is matched ignoring letter case, so "cash" and "CASH" both add to
                // cashSales.
                if (CASH.equalsIgnoreCase(record.get(TYPE).toString())) {
                    cashSales += (Double) record.get(AMOUNT);
                }
                totalSales += (Double) record.get(AMOUNT);
                paymentSummariesList.add(createPaymentSummary(record, TRANSACTION_SALES, resourceId));
            }
        }
        salesRefundsData.put(SALES_AMOUNT, totalSales);
        salesRefundsData.put(CASH_SALES, cashSales);
        try {
            // create is called even when there were no sales and the list is empty.
            dataAccessor.create(paymentSummariesList, null, null);
        } finally {
            dataAccessor.close();
        }
        return salesRefundsData;
    }

    /**
     * Method returns the map of payment summary details
     *
     * @param record
     * @param transactionType
     * @param resourceId
     * @return
     */
    private Map<String, Object> createPaymentSummary(Map record, int transactionType, String resourceId) {
        Map<String, Object> paymentSummaryMap = new LinkedHashMap<String, Object>();
        paymentSummaryMap.put(TRANSACTION_TYPE, transactionType);
        // Links the summary row to the session through the session's id, and stores the sale's
        // paymentId as the row's own id.
        paymentSummaryMap.put(SESSION_PAYMENT_SUMMARY_ID, resourceId);
        paymentSummaryMap.put(TYPE, record.get(TYPE));
        paymentSummaryMap.put(AMOUNT, record.get(AMOUNT));
        paymentSummaryMap.put(ID, record.get(PAYMENT_ID));
        return paymentSummaryMap;
    }

    /**
     * Method return boolean value of active register
     *
     * @param connection
     * @param registerName
     * @param registerKey
     * @return Boolean
     * @throws SQLException
     */
    private Boolean isRegisterActive(Connection connection, String registerName, Object registerKey) throws SQLException {
        Map<String, Object> params = new HashMap<String, Object>();
        // The register-key condition is appended to the base query only when a key was sent;
        // otherwise the empty string leaves the query unchanged.
        String registerKeyCond = "";
        params.put(REGISTER_NAME, registerName);
        if (registerKey != null) {
            params.put(REGISTER_KEY, registerKey);
            registerKeyCond = saveQueries.get("REGISTER_COND");
        }
        return SalesCommonUtil.isActive(connection, params, saveQueries.get("REGISTER_ACTIVE_QUERY") + registerKeyCond);
    }

    /**
     * Method used to check the duplicate session for register and user
     *
     * @param connection
     * @param userName
     * @param registerName
     * @throws InvalidRequestDataException
     */
    private void checkSessionAlreadyOpen(Connection connection, String userName, String registerName) throws InvalidRequestDataException {
        // The register case is tested first, so when both match, the register message is the one
        // reported.
        if (isSessionDuplicate(connection, registerName, userName) == 1) {
            throw new InvalidRequestDataException(APIErrorCodes.Errors.VALIDATION_FAILED, "", "Session is already opened for this register, cannot create new session");
        } else if (isSessionDuplicate(connection, registerName, userName) == 2) {
            throw new InvalidRequestDataException(APIErrorCodes.Errors.VALIDATION_FAILED, "", "Session is already opened by this user, cannot create new session");
        }
    }
}
