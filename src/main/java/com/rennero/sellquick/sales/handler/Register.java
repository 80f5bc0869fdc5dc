/*
 * Creates and updates registers through the framework save flow. processRequest stores the product
 * request parameter, and beforeValidate loads the named save queries and validates each entry for
 * create or update. beforeCreate rejects a registerKey already in use and fills in the generated
 * name and addon type, while beforeUpdate either generates a new key or drops the key from the
 * body. create and update run the configured counter queries when they are present and otherwise
 * defer to the default save. The productName and saveQueries fields are set early in the flow and
 * read by the later steps.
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
import com.rennero.smart.api.security.APITokenGenerator;
import com.rennero.smart.api.util.APIErrorCodes;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class Register extends DefaultAPISave {

    private static final Logger LOGGER = Logger.getLogger("Register.class");
    private static final String REGISTER_NAME = "name";
    private static final String REGISTER_KEY = "registerKey";
    private static final String INVOICE_SEQUENCE = "invoiceSequence";
    private static final String PRODUCT_MAPPED = "isProductMapped";
    private static final String STATUS = "status";
    private static final String ADDON_TYPE = "addonType";
    private static final String ID = "id";
    private static final String LOGIN_ID = "loginId";
    private static final String INACTIVE_STATUS = "N";
    /**
     * Looks up a register by key; a nonzero id from recordExists means the key is already used.
     */
    private static final String EXISTING_REGISTER_QUERY = "select TSID as ID from COUNTER_NAME where "
            + "CN_REGISTER_KEY= :" + REGISTER_KEY;
    /**
     * Matches the register id only when its location is one of the user's locations or is 0, with
     * the user identified by loginId; no row means the check fails.
     */
    private static final String USR_LOC_VALID_QUERY = "select TSID as ID from COUNTER_NAME inner join vw_user_location"
            + " on (CN_LOCATION_CODE = vw_user_location.id or CN_LOCATION_CODE =0) where "
            + "TSID = :" + ID + " and userName = :" + LOGIN_ID;
    /**
     * Taken from the product parameter of each request and read by validateCreate, the addon type
     * choice and generateRegisterName.
     */
    private String productName;
    private Map<String, String> saveQueries = new HashMap<>();

    @Override
    public void processRequest(APIRequest request, APIResponse response) {
        productName = request.getParameter("product");
        super.processRequest(request, response);
    }

    @Override
    protected void beforeValidate() throws InvalidRequestDataException {
        saveQueries = getSaveQueries();
        // Any mode other than CREATE is validated as an update.
        if (RequestData.MODES.CREATE == getMode()) {
            validateCreate(getRequestData());
        } else {
            validateUpdate(getRequestData());
        }
    }

    @Override
    protected void beforeUpdate(RequestData requestData) throws DataAccessException {
        Map<String, Object> data = requestData.getData();
        // A body that sends registerKey explicitly as null asks for a new key generated from the
        // name; a non-null key, or an absent one, is removed so it is not part of the update data.
        if (data.containsKey(REGISTER_KEY) && data.get(REGISTER_KEY) == null) {
            // Relies on name, which validateUpdate lists as required.
            data.put(REGISTER_KEY, generateRegisterKey(data.get(REGISTER_NAME).toString()));
        } else {
            data.remove(REGISTER_KEY);
        }
    }

    @Override
    protected void beforeCreate(RequestData requestData) throws InvalidRequestDataException, DataAccessException {
        Map<String, Object> data = requestData.getData();
        Connection connection = getConnection();
        String[] params = {REGISTER_KEY};
        // Rejects the create when any register already holds this key.
        int recordId = SalesCommonUtil.recordExists(connection, EXISTING_REGISTER_QUERY, data, params);
        if (recordId != 0) {
            throw new InvalidRequestDataException(APIErrorCodes.Errors.VALIDATION_FAILED, REGISTER_KEY, "Register already created");
        }
        // validateCreate passes name to invalidFieldValidation, and the name is set here from the
        // sequence.
        data.put(REGISTER_NAME, generateRegisterName(connection));
        // The comparison ignores case, so "sq" also gives addon type 1; any other product value
        // gives 2.
        if ("SQ".equalsIgnoreCase(productName)) {
            data.put(ADDON_TYPE, 1);
        } else {
            data.put(ADDON_TYPE, 2);
        }
    }

    private String generateRegisterName(Connection connection) throws DataAccessException {
        // Increments the sequence row first and then reads it back, treating a null counter as 0.
        // If the counter was 6 it becomes 7, and a product of "SQ" yields the name "SQ7".
        SalesCommonUtil.executeUpdate(connection,
                "update med_seq_mast set msqm_tran_slno = isnull(msqm_tran_slno,0) + 1 where msqm_tran_type = 'ES_COUNTER'");
        int seqId = SalesCommonUtil.getId(connection, "select isnull(msqm_tran_slno,0) from med_seq_mast where msqm_tran_type = 'ES_COUNTER'");
        return productName + seqId;
    }

    private String generateRegisterKey(String registerName) throws DataAccessException {
        String registerKey = null;
        // Any failure from the token generator is wrapped in a DataAccessException, which
        // beforeUpdate passes on.
        try {
            registerKey = APITokenGenerator.generateToken(registerName);
        } catch (Exception e) {
            throw new DataAccessException("unable to generate registerKey:", e);
        }
        return registerKey;
    }

    /**
     * Validate the POST operation for CounterName.
     *
     * @throws com.rennero.smart.api.metamodel.InvalidRequestDataException
     */
    private void validateCreate(APIRequestData apiRequestData) throws InvalidRequestDataException {
        for (RequestData requestData : apiRequestData) {
            validateCreate(requestData);
        }
    }

    /**
     * Validate the PUT operation for CounterName.
     *
     * @throws com.rennero.smart.api.metamodel.InvalidRequestDataException
     */
    private void validateUpdate(APIRequestData apiRequestData) throws InvalidRequestDataException {
        for (RequestData requestData : apiRequestData) {
            validateUpdate(requestData);
        }
    }

    private void validateCreate(RequestData requestData) throws InvalidRequestDataException {
        Map<String, Object> data = requestData.getData();
        String[] requiredFields = {REGISTER_KEY};
        String[] notRequiredFields = {REGISTER_NAME};
        // name may not be supplied on create, and registerKey must be.
        SalesCommonUtil.invalidFieldValidation(data, notRequiredFields);
        SalesCommonUtil.validateRequiredFields(data, requiredFields);
        // Only an exact status of "N" is rejected; the comparison is case-sensitive.
        String status = data.get(STATUS).toString();
        if (INACTIVE_STATUS.equals(status)) {
            throw new InvalidRequestDataException(APIErrorCodes.Errors.VALIDATION_FAILED, STATUS, "Status cannot be Inactive, make it active");
        }
        // The product parameter is checked per entry even though it has one value for the whole
        // request.
        if (productName == null) {
            throw new InvalidRequestDataException(APIErrorCodes.Errors.VALIDATION_FAILED, "product", "parameter is required");
        }
    }

    @Override
    protected String create(final ResourceDataAccessor resourceDataAccessor, final RequestData requestData) throws DataAccessException,
            InvalidRequestDataException {
        final String createCounterQuery = saveQueries.get("CREATE_COUNTER");
        // When the save queries have no CREATE_COUNTER entry, the default framework create handles
        // the entry.
        if (createCounterQuery == null) {
            return super.create(resourceDataAccessor, requestData);
        }
        // The value returned by executeupdateMap, converted to a string, becomes the new resource
        // id.
        return SalesCommonUtil.executeupdateMap(getConnection(), createCounterQuery,
                saveQueries.get("CREATE_COUNTER_PARAM"), requestData.getData(), true).toString();
    }

    /**
     * Validate the PUT operation for CounterName.
     *
     * @throws com.rennero.smart.api.metamodel.InvalidRequestDataException
     */
    private void validateUpdate(RequestData requestData) throws InvalidRequestDataException {
        Map<String, Object> data = requestData.getData();
        String[] requiredFields = {ID, REGISTER_NAME};
        // invoiceSequence and isProductMapped may not be sent on update, while id and name must
        // be.
        String[] notRequiredFields = {INVOICE_SEQUENCE, PRODUCT_MAPPED};
        SalesCommonUtil.invalidFieldValidation(data, notRequiredFields);
        SalesCommonUtil.validateRequiredFields(data, requiredFields);
        // Runs after field validation, so the location check is reached only once id and name have
        // passed.
        validateUserLocation(requestData);
    }

    @Override
    protected String update(final ResourceDataAccessor resourceDataAccessor, final RequestData requestData) throws DataAccessException,
            InvalidRequestDataException {
        final String updateCounterQuery = saveQueries.get("UPDATE_COUNTER");
        // Falls back to the default update when no UPDATE_COUNTER query is configured.
        if (updateCounterQuery == null) {
            return super.update(resourceDataAccessor, requestData);
        }
        SalesCommonUtil.executeupdateMap(getConnection(), updateCounterQuery, saveQueries.get("UPDATE_COUNTER_PARAM"), requestData.getData());
        // Returns the request id rather than a value produced by the query.
        return requestData.getId().toString();
    }

    private void validateUserLocation(RequestData requestData) throws InvalidRequestDataException {
        Map<String, Object> params = new HashMap<>(2);
        // The request id and the logged-in user id fill the :id and :loginId placeholders of
        // USR_LOC_VALID_QUERY.
        params.put(ID, requestData.getId());
        params.put(LOGIN_ID, getUserId());
        try {
            int id = SalesCommonUtil.recordExists(getConnection(), USR_LOC_VALID_QUERY, params, new String[]{ID, LOGIN_ID});
            // No match means the register's location is neither 0 nor one of the user's locations,
            // so the update is refused.
            if (id == 0) {
                throw new InvalidRequestDataException(APIErrorCodes.Errors.UNABLE_TO_PROCESS_REQUEST, "locationId", "Location is not mapped to logged in "
                        + "user, map a valid location to the register");
            }
        } catch (DataAccessException dae) {
            // A database error during the check becomes an internal processing error instead of a
            // validation failure.
            throw new InvalidRequestDataException(APIErrorCodes.Errors.INTERNAL_PROCESSING_ERROR, dae);
        }
    }
}
