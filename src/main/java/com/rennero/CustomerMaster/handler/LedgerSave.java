/*
 * Checks the caller-supplied id of a customer-save request, then writes the request data through
 * the customerSave segment. create only validates the id and keeps it in the customerId field.
 * afterCreate must then run on the same instance: it copies that field into the data map and
 * passes the map to a DataAccessor. Any failure in afterCreate reaches the caller as a
 * DataAccessException.
 */
package com.rennero.CustomerMaster.handler;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.db.DataAccessor;
import com.rennero.smart.api.db.ResourceDataAccessor;
import com.rennero.smart.api.handler.DefaultAPISave;
import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.metamodel.RequestData;
import com.rennero.smart.api.metamodel.Segment;
import com.rennero.smart.api.util.APIErrorCodes;

import java.sql.Connection;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LedgerSave extends DefaultAPISave {

    private static final Logger LOGGER = Logger.getLogger("LedgerSave.class");
    /**
     * Set by create and read by afterCreate, so each instance carries one request's id between the
     * two calls.
     */
    private String customerId = "";

    @Override
    protected String create(ResourceDataAccessor resourceDataAccessor, RequestData requestData)
            throws DataAccessException,
            InvalidRequestDataException {

        // No id is generated here: a null id becomes "" and is rejected below, while an id of 42
        // is returned as "42".
        customerId = requestData.getId() == null ? "" : requestData.getId().toString();
        if (!"".equals(customerId)) {
            return customerId;
        } else {
            APIErrorCodes.Errors errors = APIErrorCodes.Errors.INVALID_REQUEST_DATA;
            throw new InvalidRequestDataException(errors, "", "");
        }
    }

    protected void afterCreate(RequestData requestData, String id)
            throws DataAccessException,
            InvalidRequestDataException {
        Map<String, Object> data = requestData.getData();
        Connection con = null;

        try {
            con = ConnectionUtil.getConnection();
            Segment master = requestData.getResource().getSegment("customerSave");
            DataAccessor da = new DataAccessor(master, getConnection());

            // Overwrites any customerId already in the request data with the id kept from create.
            data.put("customerId", customerId);
            LOGGER.log(Level.INFO, "Data::::" + data);
            da.create(data);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Unexpected Exception:::", ex);
            // DataAccessException is rethrown as is and every other exception is wrapped, so
            // callers see a single exception type.
            throw ex instanceof DataAccessException ? (DataAccessException) ex
                    : new DataAccessException("Unexpected Exception", ex);
        } finally {
            DatabaseUtil.closeConnection(con);
        }

    }
}
