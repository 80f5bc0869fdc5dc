package com.rennero.CustomerMaster.handler;

import com.rennero.CustomerMaster.util.CommonUtil;
import com.rennero.CustomerMaster.util.LedgerSaveUtil;
import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.db.ResourceDataAccessor;
import com.rennero.smart.api.handler.DefaultAPISave;
import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.metamodel.RequestData;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handler that saves a customer together with its ledger entry.
 *
 */
public class CustomerMasterSave extends DefaultAPISave {

    private static final Logger LOGGER = Logger.getLogger("CustomerMasterSave.class");
    private Map<String, String> savedQueries = new HashMap<String, String>();

    /**
     * Loads the configured save queries before validation.
     *
     * @throws InvalidRequestDataException If the request data is invalid
     */
    @Override
    protected void beforeValidate() throws InvalidRequestDataException {
        // LedgerSaveUtil looks up its SQL by name in this map, so the map must be loaded before
        // create() runs.
        this.savedQueries = getSaveQueries();
    }

    /**
     * Creates a new customer or updates an existing one, and writes the matching ledger entry.
     *
     * @param rda Resource DataAccessor
     * @param requestData Request data
     * @return ID value of the customer saved
     * @throws DataAccessException If data is not successfully accessed
     * @throws InvalidRequestDataException If one or more of the data does not adhere to the model
     */
    @Override
    protected String create(ResourceDataAccessor rda, RequestData requestData) throws DataAccessException,
            InvalidRequestDataException {
        Map<String, Object> data = requestData.getData();
        String customerId = "";
        boolean isNew = false;
        Map<String, Object> info = new HashMap<String, Object>();

        // LedgerSaveUtil keeps its connection and queries in static fields. This call must come
        // before validate, insert and update, and the finally block closes that connection again.
        LedgerSaveUtil.setConnection(savedQueries);
        try {

        // If GET_MEDSEQ returns no row or fails, nothing is written and the method returns an
        // empty id.
        if (LedgerSaveUtil.isCustomerSaveActive(getConnection())) {
            int chainId = LedgerSaveUtil.getChainId(getConnection());

            // validate returns an existing ledger code matched by name and phone, or
            // MAX_LEDGERCODE's value with isNew set.
            info = LedgerSaveUtil.validate(data);
            isNew = (Boolean) info.get("isNew");
            customerId = (String) info.get("customerId");

            // Gives the same cid that LedgerSaveUtil.insert builds, e.g. chain 12 and id "345"
            // give "12N345". With chain 0, cid is left as the request sent it.
            if (chainId != 0) {
                data.put("cid", "" + chainId + "N" + customerId);
            }

            String address1 = (String) data.get("address1");
            String phoneNumber = (String) data.get("phoneNumber");
            String weddingDay = (String) data.get("weddingDay");
            String dateOfBirth = (String) data.get("dateOfBirth");

            // An address of only spaces counts as blank and becomes "." here. The date fields
            // below are not trimmed.
            if ((address1 == null) || (address1.trim().length() == 0)) {
                data.put("address1", ".");
            }

            if ((weddingDay == null) || weddingDay.isEmpty()) {
                data.put("weddingDay", "1900-01-01 00:00:00.000");
            }

            if ((dateOfBirth == null) || dateOfBirth.isEmpty()) {
                data.put("dateOfBirth", "1900-01-01 00:00:00.000");
            }

            Timestamp now = new Timestamp(System.currentTimeMillis());

            // The id from validate overwrites any customerId in the request. The ledger queries
            // bind this same map afterwards.
            data.put("customerId", customerId);
            data.put("telephone", phoneNumber);
            data.put("status", "A");
            data.put("compId", 0);
            data.put("divId", 0);
            data.put("areaCode", 1);
            data.put("time", now);

            // The customer row goes through getConnection(), while the ledger row goes through
            // LedgerSaveUtil's own connection.
            if (isNew) {

                LOGGER.log(Level.INFO, "Creating new customer ::: " + customerId);
                CommonUtil.executeUpdate(getConnection(), savedQueries.get("CREATE_CUSTOMER"), data);
                LedgerSaveUtil.insert(chainId, data);
            } else {
                LOGGER.log(Level.INFO, "Updating customer ::: " + customerId);
                CommonUtil.executeUpdate(getConnection(), savedQueries.get("UPDATE_CUSTOMER"), data);
                LedgerSaveUtil.update(data);
            }

        }
        } finally {
            LedgerSaveUtil.closeConnection();
        }
        // Empty when customer save is not active.
        return "" + customerId;
    }
}
