/*
 * Saves sale records by reshaping each incoming request map into the header, product-line and
 * payment rows that the named queries in saveQueries expect. Before each create, customer, tax,
 * payment and product lists are flattened or stamped with header values, and fresh voucher and
 * bill numbers are drawn with update-then-select queries. A create writes the rows only when no
 * sale with the same clientUID exists, and afterCreate then updates or inserts a register sequence
 * row. After commit an external executable is launched and, depending on its result code, a stored
 * procedure is called. Instance fields carry state between these hooks, so processRequest,
 * beforeValidate, beforeCreate and afterCommit must run on the same instance.
 */
package com.rennero.sellquick.sales.handler;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.sellquick.sales.util.SalesCommonUtil;
import com.rennero.smart.api.core.APIRequest;
import com.rennero.smart.api.core.APIResponse;
import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.db.ResourceDataAccessor;
import com.rennero.smart.api.handler.DefaultAPISave;
import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.metamodel.RequestData;
import com.rennero.smart.api.util.APIErrorCodes;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Sale extends DefaultAPISave {

    private static final Logger LOGGER = Logger.getLogger("Sale.class");
    private static final String CUSTOMERS = "customers";
    private static final String TAXES = "taxes";
    private static final String PAYMENTS = "payments";
    private static final String PRODUCTS = "products";
    private static final String PRODUCTTAXES = "productTaxes";
    private static final String CLIENT_UID = "clientUID";
    private static final String DEVICE_ID = "deviceId";
    private static final String INVOICE_NO = "invoiceNo";
    private static final String REGISTER_NAME = "registerName";
    private static final String ROUNDOFF_AMOUNT = "roundOffAmount";
    private static final String ID = "id";
    /**
     * Set once per request in processRequest and read in create to decide whether a duplicate sale
     * is returned or rejected.
     */
    private Boolean isBulkPost;
    private Boolean salesExist;
    /**
     * Overwritten by every beforeCreate, so in a bulk request afterCommit and invokeVBExe see the
     * register name of the last record processed.
     */
    private String registerName = "";
    /**
     * Print flag passed both to the executable's argument list and to the stored procedure; 1
     * requests printing.
     */
    private int isPrintRequired = 0;
    private Map<String, String> saveQueries = new HashMap<String, String>();

    @Override
    public void processRequest(APIRequest request, APIResponse response) {
        // Works out the print flag before delegating. In a bulk request printing is allowed only
        // when exactly one record is posted: with no parameter, or with parameter 1, three records
        // give 0 and one record gives 1. Any other parameter value leaves the field unchanged. A
        // single request defaults to 1 and otherwise takes the parsed value as is. A non-numeric
        // parameter makes Integer.parseInt throw NumberFormatException.
        isBulkPost = request.isBulkOperation();
        if (isBulkPost) {
            List<Map<String, Object>> rawData = (List) request.getRawData();

            if (request.getParameter("isPrintRequired") == null) {
                isPrintRequired = rawData.size() == 1 ? 1 : 0;
            } else {
                if (Integer.parseInt(request.getParameter("isPrintRequired")) == 1) {
                    isPrintRequired = rawData.size() == 1 ? 1 : 0;
                }
            }
        } else {
            if (request.getParameter("isPrintRequired") == null) {
                isPrintRequired = 1;
            } else {
                isPrintRequired = Integer.parseInt(request.getParameter("isPrintRequired"));
            }
        }
        super.processRequest(request, response);
    }

    @Override
    protected void beforeValidate() throws InvalidRequestDataException {
        // Loads the query map here, so that every later hook (the session check, the sequence
        // helpers, create and afterCreate) can look up its SQL by key.
        saveQueries = getSaveQueries();
        if (RequestData.MODES.CREATE == getMode()) {
            for (RequestData requestData : getRequestData()) {
                // Each record in a create request is checked against the open-session query; any
                // failure is raised by SalesCommonUtil before any record is created.
                SalesCommonUtil.checkSessionStatus(getConnection(), requestData, saveQueries.get("OPEN_SESSION_QUERY"));
            }
        }
    }

    @Override
    protected void beforeCreate(RequestData requestData) throws DataAccessException, InvalidRequestDataException {
        Map<String, Object> data = requestData.getData();
        Connection connection = getConnection();
        // Order matters: setParentSegmentAttributes puts the new bill number under id, and
        // processPayment and processProducts copy that value into each payment's billId and each
        // product's billNo.
        setParentSegmentAttributes(data, connection);
        processCustomers(data, connection);
        processTax(data);
        processPayment(data);
        processProducts(data);
    }

    private void setParentSegmentAttributes(Map<String, Object> data, Connection connection) throws DataAccessException, InvalidRequestDataException {
        //mappers
        registerName = data.get(REGISTER_NAME).toString();
        double rndoffAmount = 0.0;
        rndoffAmount = Double.parseDouble(data.get(ROUNDOFF_AMOUNT).toString());
        // The sign of the round-off is flipped, so 0.25 is stored as -0.25. The zero check keeps
        // 0.0 from becoming -0.0.
        if (rndoffAmount != 0) {
            rndoffAmount = rndoffAmount * -1;
        }
        // Blank customer defaults; processCustomers overwrites them when the request carries
        // customer data.
        data.put("customerId", 0);
        data.put("name", "");
        data.put("mobile", "");
        data.put("address1", ".");
        data.put("address2", ".");
        data.put("totalInclusiveTaxAmount", 0);
        // Both numbers are drawn even if create later finds an existing sale, so a duplicate still
        // uses up a voucher number and a bill number.
        data.put("voucherNo", getVoucherNo(connection));
        data.put("roundOffAmount", rndoffAmount);
        data.put(ID, getBillNo(connection));
    }

    private int getVoucherNo(Connection connection) throws DataAccessException {
        // Advances the voucher counter with an update, then reads the new value back on the same
        // connection.
        SalesCommonUtil.executeUpdate(connection, saveQueries.get("VOUCHER_UPDATE"));
        return SalesCommonUtil.getId(connection, saveQueries.get("VOUCHER_SELECT"));
    }

    private int getBillNo(Connection connection) throws DataAccessException {
        // Same update-then-select pattern as getVoucherNo, using the SEQ queries; the result
        // becomes the sale id.
        SalesCommonUtil.executeUpdate(connection, saveQueries.get("SEQ_UPDATE"));
        return SalesCommonUtil.getId(connection, saveQueries.get("SEQ_SELECT"));

    }

    private void processCustomers(Map<String, Object> data, Connection connection) throws DataAccessException, InvalidRequestDataException {
        // Removed rather than read, so the nested list no longer sits in the header map that
        // CREATE_HDR binds from.
        List<Map<String, Object>> customerDataList = (List<Map<String, Object>>) data.remove(CUSTOMERS);
        if (customerDataList != null && !customerDataList.isEmpty()) {
            // Every non-empty entry overwrites the same header keys, so with several customers the
            // last one wins.
            for (Map<String, Object> customerData : customerDataList) {
                if (customerData != null && !customerData.isEmpty()) {
                    // customerId is replaced only when present and non-null, so otherwise it keeps
                    // the default 0.
                    if (customerData.containsKey("customerId") && customerData.get("customerId") != null) {
                        data.put("customerId", customerData.get("customerId"));
                    }
                    //mappers
                    data.put("name", customerData.get("name"));
                    data.put("mobile", customerData.get("mobile"));
                    data.put("address1", customerData.get("address1"));
                    data.put("address2", customerData.get("address2"));
                    // The customer's email is stored under the header field exgusrRemarks.
                    data.put("exgusrRemarks", customerData.get("email"));
                }
            }
        }
    }

    private void processTax(Map<String, Object> data) throws DataAccessException, InvalidRequestDataException {
        List<Map<String, Object>> taxDataList = (List<Map<String, Object>>) data.remove(TAXES);
        if (taxDataList != null && !taxDataList.isEmpty()) {
            for (Map<String, Object> taxData : taxDataList) {
                if (taxData != null && !taxData.isEmpty()) {
                    // Only VAT entries set totalTaxAmount, and the last VAT entry wins. When there
                    // is none the key is not set. An entry without a type throws
                    // NullPointerException.
                    if (taxData != null && !taxData.isEmpty() && "VAT".equalsIgnoreCase(taxData.get("type").toString())) {
                        data.put("totalTaxAmount", taxData.get("amount"));
                    }
                }
            }
        }
    }

    private void processPayment(Map<String, Object> data) throws DataAccessException, InvalidRequestDataException {
        // Read with get, not remove, because create passes this same list to CREATE_PAYMENT.
        List<Map<String, Object>> paymentDataList = (List<Map<String, Object>>) data.get(PAYMENTS);
        if (paymentDataList != null && !paymentDataList.isEmpty()) {
            for (Map<String, Object> paymentData : paymentDataList) {
                if (paymentData != null && !paymentData.isEmpty()) {
                    // Stamps each payment with header values, including billId, which holds the
                    // bill number set earlier in beforeCreate.
                    paymentData.put("tranDate", data.get("saleDate"));
                    paymentData.put("sessionId", data.get("sessionId"));
                    paymentData.put("tenderAmount", paymentData.get("amount"));
                    paymentData.put("offlineRegisterName", data.get(REGISTER_NAME));
                    paymentData.put("billId", data.get(ID));
                    // Only CASH rows get an explicit id of 1. The header amount fields take the
                    // amount of the last payment of each type. Types other than these three get
                    // only the common fields.
                    if ("CASH".equalsIgnoreCase(paymentData.get("type").toString())) {
                        paymentData.put(ID, 1);
                        data.put("cashAmount", paymentData.get("amount"));
                    } else if ("WALLET".equalsIgnoreCase(paymentData.get("type").toString())) {
                        data.put("walletAmount", paymentData.get("amount"));
                    } else if ("CREDIT CARD".equalsIgnoreCase(paymentData.get("type").toString())) {
                        data.put("cardAmount", paymentData.get("amount"));
                        data.put("cardName", paymentData.get("referenceId"));
                        data.put("cardNo", paymentData.get("txnId"));
                    }
                }

            }
        }
    }

    /**
     * Counts the non-empty product rows and adds up their quantities; an empty or absent list
     * gives totalProducts 0 and totalQuantity 0.0.
     */
    private void processProducts(Map<String, Object> data) throws DataAccessException, InvalidRequestDataException {
        double totalQuantity = 0.0;
        int totalItem = 0;
        List<Map<String, Object>> productDataList = (List<Map<String, Object>>) data.get(PRODUCTS);
        // The product-tax list is removed from the header, while products stays in place for
        // CREATE_DTL.
        List<Map<String, Object>> productTaxDataList = (List<Map<String, Object>>) data.remove(PRODUCTTAXES);
        if (productDataList != null && !productDataList.isEmpty()) {
            for (Map<String, Object> productData : productDataList) {
                if (productData != null && !productData.isEmpty()) {
                    totalItem++;
                    totalQuantity = totalQuantity + Double.parseDouble(productData.get("quantity").toString());
                    //mappers
                    productData.put("itemTaxPercentage", 0);
                    productData.put("itemTaxAmount", 0);
                    productData.put("surchargePercentage", 0);
                    productData.put("surchargeAmount", 0);
                    productData.put("itemGross", Double.parseDouble(productData.get("amount").toString()));
                    productData.put("subTotal", Double.parseDouble(productData.get("amount").toString()));
                    productData.put("offlineRegisterName", data.get(REGISTER_NAME));
                    productData.put("billNo", data.get(ID));
                    productData.remove("taxId");
                    if (productTaxDataList != null && !productTaxDataList.isEmpty()) {
                        for (Map<String, Object> productTaxData : productTaxDataList) {
                            if (productTaxData != null && !productTaxData.isEmpty()) {
                                // A tax entry applies to a product only when both its rowNo and
                                // its productId match the product's rowNo and id. If several VAT
                                // entries match, the last one wins.
                                if (productData.get("rowNo").toString().equals(productTaxData.get("rowNo").toString()) && productData.get(ID).toString().equals(productTaxData.get("productId").toString())) {
                                    if ("VAT".equalsIgnoreCase(productTaxData.get("type").toString())) {
                                        productData.put("itemTaxPercentage", productTaxData.get("value"));
                                        productData.put("itemTaxAmount", productTaxData.get("amount"));
                                        // For inclusive tax the tax is taken out of the amount, so
                                        // an amount of 105 with itemTaxAmount 5 gives itemGross
                                        // and subTotal of 100. Exclusive tax leaves both equal to
                                        // the amount.
                                        if ("Y".equalsIgnoreCase(productData.get("isInclusiveTax").toString())) {
                                            productData.put("itemGross", Double.parseDouble(productData.get("amount").toString()) - Double.parseDouble(productData.get("itemTaxAmount").toString()));
                                            productData.put("subTotal", Double.parseDouble(productData.get("amount").toString()) - Double.parseDouble(productData.get("itemTaxAmount").toString()));
                                        } else {
                                            productData.put("itemGross", Double.parseDouble(productData.get("amount").toString()));
                                            productData.put("subTotal", Double.parseDouble(productData.get("amount").toString()));
                                        }
                                    } else if ("ADDITIONAL_VAT".equalsIgnoreCase(productTaxData.get("type").toString())) {
                                        productData.put("surchargePercentage", productTaxData.get("value"));
                                        productData.put("surchargeAmount", productTaxData.get("amount"));
                                    }

                                }
                            }

                        }
                    }
                }
            }
        }
        data.put("totalProducts", totalItem);
        data.put("totalQuantity", totalQuantity);
    }

    @Override
    protected String create(ResourceDataAccessor resourceDataAccessor, RequestData requestData) throws DataAccessException, InvalidRequestDataException {
        Map<String, Object> data = requestData.getData();
        Connection connection = getConnection();
        // The clientUID key is passed twice, once for each of two bindings taken from the same
        // data map.
        String[] params = {CLIENT_UID, CLIENT_UID};
        int recordId = SalesCommonUtil.recordExists(connection, saveQueries.get("EXISTING_SALES_QUERY"), data, params);
        // A non-zero id means the sale was already saved. In bulk mode that id is returned so the
        // batch continues; a single post is rejected with an error that carries the existing id.
        if (recordId != 0) {
            salesExist = true;
            if (isBulkPost) {
                return Integer.toString(recordId);
            } else {
                throw new InvalidRequestDataException(APIErrorCodes.Errors.INVALID_RECORD_ID, Integer.toString(recordId), "Sales already done");
            }
        } else {
            salesExist = false;
            // Writes the header, then one detail row per product, then one row per payment, each
            // bound by its matching _PARAM key list.
            SalesCommonUtil.executeupdateMap(connection, saveQueries.get("CREATE_HDR"), saveQueries.get("CREATE_HDR_PARAM"), data);
            SalesCommonUtil.executeUpdateList(connection, saveQueries.get("CREATE_DTL"), saveQueries.get("CREATE_DTL_PARAM"), (List<Map<String, Object>>) data.get(PRODUCTS));
            SalesCommonUtil.executeUpdateList(connection, saveQueries.get("CREATE_PAYMENT"), saveQueries.get("CREATE_PAYMENT_PARAM"), (List<Map<String, Object>>) data.get(PAYMENTS));
        }
        // The returned resource id is the bill number set in setParentSegmentAttributes.
        return data.get(ID).toString();
    }

    @Override
    protected void afterCreate(RequestData requestData, String resourceId) throws DataAccessException, InvalidRequestDataException {

        Map<String, Object> data = requestData.getData();
        Map<String, Object> queryParams = new HashMap<>();
        // A missing deviceId or invoiceNo key throws NullPointerException here.
        queryParams.put(REGISTER_NAME, data.get(REGISTER_NAME).toString());
        queryParams.put(DEVICE_ID, data.get(DEVICE_ID).toString());
        queryParams.put(INVOICE_NO, data.get(INVOICE_NO).toString());
        // Update-or-insert: if no register sequence row matched, a new one is created with the
        // same parameters.
        int updatedRecord = SalesCommonUtil.executeUpdate(getConnection(), saveQueries.get("SEQUENCE_UPDATE"), queryParams);
        if (updatedRecord == 0) {
            SalesCommonUtil.executeUpdate(getConnection(), saveQueries.get("CREATE_REGISTER"), queryParams);
        }
    }

    @Override
    protected void afterCommit() throws InvalidRequestDataException {

        // The stored procedure runs only when invokeVBExe returns 0; results 1 and 2 skip it.
        int status = invokeVBExe();
        if (status == 0) {
            CallableStatement callableStatement = null;
            String procedureStatus = "";
            try {

                callableStatement = getConnection().prepareCall("{call Usp_ServQuickBillSave(?,?)}");
                // Parameter 1 is a VARCHAR output read back as the procedure status; parameter 2
                // is the print flag.
                callableStatement.registerOutParameter(1, Types.VARCHAR);
                callableStatement.setInt(2, isPrintRequired);
                callableStatement.executeUpdate();
                procedureStatus = callableStatement.getString(1);
                LOGGER.log(Level.INFO, "procedure status ------->  " + procedureStatus);
            } catch (SQLException se) {
                // SQL failures are rethrown as an internal processing error. The finally block
                // still closes the statement, and a failure while closing is only logged.
                throw new InvalidRequestDataException(APIErrorCodes.Errors.INTERNAL_PROCESSING_ERROR, se);
            } finally {
                try {
                    if (callableStatement != null) {
                        callableStatement.close();
                    }
                } catch (SQLException se) {
                    LOGGER.log(Level.SEVERE, "Error while closing resources", se);
                }
            }
        }

    }

    /**
     * Returns 0 when running on Windows and the executable is missing, 2 when launching it throws,
     * and 1 otherwise. That includes a successful launch and any non-Windows system, where nothing
     * is run. The call does not wait for the process to finish.
     */
    private int invokeVBExe() {
        String osName = System.getProperty("os.name");
        String FS = System.getProperty("file.separator");
        String catalina_home = System.getProperty("catalina.home");
        // The executable is looked up two directories above catalina.home.
        String productPath = catalina_home + FS + ".." + FS + "..";
        String offlineExe = "OfflineSale.exe";
        String ipAddress = ConnectionUtil.getDBConfigProperty("IPAddress");
        String instanceName = ConnectionUtil.getDBConfigProperty("InstanceName");
        String userName = ConnectionUtil.getDBConfigProperty("User_Name");
        String password = ConnectionUtil.getDBConfigProperty("Password");
        String baseProduct = ConnectionUtil.getDBConfigProperty("BaseProduct");
        String tracDBName = ConnectionUtil.getDBConfigProperty("rpostracdb.Database_Name");
        // Comma-joined argument string. Runtime.exec(String) splits the whole command on
        // whitespace, so a value containing spaces, such as a register name, reaches the process
        // as separate arguments.
        String arg = ipAddress + "\\" + instanceName + "," + baseProduct + "," + userName + "," + password + "," + "I" + "," + registerName + "," + 7000 + "," + isPrintRequired + "," + tracDBName;
        // same arguments with the password masked, for logging only
        String loggedArg = ipAddress + "\\" + instanceName + "," + baseProduct + "," + userName + "," + "****" + "," + "I" + "," + registerName + "," + 7000 + "," + isPrintRequired + "," + tracDBName;
        LOGGER.log(Level.INFO, "Argument:" + loggedArg + " -Product:" + productPath + FS + offlineExe);
        if (osName.indexOf("Windows") >= 0) {
            String[] cmd;
            Process proc = null;
            File f = new File(productPath + FS + offlineExe);

            // check whether file exists.
            if (!f.exists()) {
                Exception ex = new Exception(offlineExe + " not found");
                LOGGER.log(Level.SEVERE, "Exception while processing offline exe", ex);
                return 0;
            }
            try {
                cmd = arg.split(",");
                proc = Runtime.getRuntime().exec(productPath + FS + offlineExe + " " + arg);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while processing offline exe", e);
                return 2;
            }
        }
        return 1;
    }
}
