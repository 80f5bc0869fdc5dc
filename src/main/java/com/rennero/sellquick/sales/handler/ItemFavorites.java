/*
 * Saves item favorites through the framework save flow. processRequest records whether the request
 * is a bulk operation before delegating. beforeValidate then loads the named save queries; for
 * bulk requests it also checks each entry's required fields and rejects any entry whose favorite
 * already exists. create uses the same queries to insert a new favorite or update the matching
 * one. The saveQueries map is filled in beforeValidate and read in create, so create relies on
 * beforeValidate having run.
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

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ItemFavorites extends DefaultAPISave {

    private static final Logger LOGGER = Logger.getLogger("ItemFavorites.class");
    private static final String LOCATION_ID = "locationId";
    private static final String REGISTER_ID = "registerId";
    private static final String DEVICE_ID = "deviceId";
    private static final String USER_ID = "userId";
    private static final String ITEM_ID = "itemId";
    private static final String POSITION = "position";
    /**
     * Captured in processRequest before super.processRequest drives validation, so the flag is
     * already set when beforeValidate reads it.
     */
    private Boolean isBulkPost;
    private Map<String, String> saveQueries = new HashMap<>();

    @Override
    public void processRequest(APIRequest request, APIResponse response) {
        isBulkPost = request.isBulkOperation();
        super.processRequest(request, response);
    }

    @Override
    protected void beforeValidate() throws InvalidRequestDataException {
        APIRequestData apiRequestData = getRequestData();
        // All six fields must be present, and the same six values become the parameters of the
        // existence check.
        String[] requiredFields = {DEVICE_ID, LOCATION_ID, REGISTER_ID, USER_ID, ITEM_ID, POSITION};
        saveQueries = getSaveQueries();
        LOGGER.log(Level.INFO, "saveQueries : " + saveQueries);
        // Only bulk requests get the required-field and duplicate checks in this method.
        if (isBulkPost) {
            for (RequestData requestData : apiRequestData) {
                Map<String, Object> data = requestData.getData();
                SalesCommonUtil.validateRequiredFields(data, requiredFields);
                Map<String, Object> params = new HashMap<>();
                // Each value is converted to a string for the query parameters; the required-field
                // validation just above runs before these get calls.
                params.put(DEVICE_ID, requestData.get(DEVICE_ID).toString());
                params.put(LOCATION_ID, requestData.get(LOCATION_ID).toString());
                params.put(REGISTER_ID, requestData.get(REGISTER_ID).toString());
                params.put(USER_ID, requestData.get(USER_ID).toString());
                params.put(ITEM_ID, requestData.get(ITEM_ID).toString());
                params.put(POSITION, requestData.get(POSITION).toString());
                try {
                    // An active match on device, location, register, user, item and position
                    // rejects the request with a validation error on itemId.
                    if (SalesCommonUtil.isActive(getConnection(), params, saveQueries.get("EXIST_FAVORITES_QUERY"))) {
                        throw new InvalidRequestDataException(APIErrorCodes.Errors.VALIDATION_FAILED, ITEM_ID, "Item already exist in Favorites");
                    }
                } catch (SQLException se) {
                    // A database failure during the check is reported as an internal processing
                    // error, with the SQLException kept as its cause.
                    throw new InvalidRequestDataException(APIErrorCodes.Errors.INTERNAL_PROCESSING_ERROR, "", "", se);
                }
            }
        }
    }

    @Override
    protected String create(final ResourceDataAccessor rda, final RequestData requestData) throws DataAccessException,
            InvalidRequestDataException {
        Map<String, Object> data = requestData.getData();
        Connection connection = getConnection();
        // Only these four fields are passed as parameters to the existence query; itemId and
        // position are not among them.
        String[] params = {DEVICE_ID, LOCATION_ID, REGISTER_ID, USER_ID};
        String resourceId = requestData.get(DEVICE_ID).toString();
        // A result of 0 means no matching row and selects the insert query; any other id selects
        // the update query.
        int id = SalesCommonUtil.recordExists(connection, saveQueries.get("FAVORITES_EXISTS"), data, params);
        if (id == 0) {
            SalesCommonUtil.executeupdateMap(connection, saveQueries.get("CREATE_FAVORITES"), saveQueries.get("CREATE_FAVORITES_PARAM"), data);
        } else {
            SalesCommonUtil.executeupdateMap(connection, saveQueries.get("UPDATE_FAVORITES"), saveQueries.get("UPDATE_FAVORITES_PARAM"), data);
        }
        // The device id is returned as the resource id for both the insert and the update path.
        return resourceId;
    }
}
