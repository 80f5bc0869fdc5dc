package com.rennero.raymedi.webreporter.handler;

import com.rennero.raymedi.webreporter.servlet.InitWebReporterServlet;
import com.rennero.raymedi.webreporter.util.POSDataAccessor;
import com.rennero.smart.api.core.APIRequest;
import com.rennero.smart.api.core.APIResponse;
import com.rennero.smart.api.db.DBUtils;
import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.handler.DefaultAPIRead;
import com.rennero.smart.api.metamodel.ModelDefinitionException;
import com.rennero.smart.api.metamodel.Resource;
import com.rennero.smart.api.metamodel.Segment;
import com.rennero.smart.api.serializer.SerializerInterface;
import com.rennero.smart.api.util.APIErrorCodes;
import com.rennero.smart.api.util.APIUtils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.javalite.common.Inflector;

/**
 * Read handler for customers. It lists rows from CUSTOMERLIST and, when no field list is
 * requested, adds a "details" segment with bill count and credit balance to each record.
 */
public class Customer extends DefaultAPIRead {

	private static final Logger logger = Logger.getLogger("Customer.class");
	/**
	 * Set to true by processRead when the base product is DE. It picks the writeBillingDetails
	 * overload that binds the customer id as a ledger code.
	 */
	private Boolean deBaseProduct = false;

	@Override
	protected void processRead(APIRequest apiRequest, APIResponse apiResponse) throws IOException, SQLException,
			DataAccessException, ModelDefinitionException {
		SerializerInterface serializer = apiResponse.getSerializer();
		String[] fieldsToShow = apiRequest.getFields();
		String orderBy = apiRequest.getOrderBy();
		String timeZoneId = apiRequest.getTenantTimeZoneId();
		int pageNo = apiRequest.getPage();
		int pageSize = apiRequest.getLimit();
		boolean isIdSearch = apiRequest.isSearchById();

		List searchCriteriaList = getSearchCriteriaList();
		String mobSummaryQry = null;
		String salesman = null;
		// The comparison ignores case. Under DE, salesMan comes from REPNAME and the summary sums
		// MOB_BILLWISEOUT for one ledger. Otherwise salesMan comes from REP and the summary is a
		// fixed row of zeros.
		if ("DE".equalsIgnoreCase(InitWebReporterServlet.base_product)) {
			deBaseProduct = true;
			salesman = "REPNAME";
			mobSummaryQry = "SELECT SUM(OUTSTANDING) AS creditBalance, SUM(CASE WHEN TRANSTYPE IN ('S','O') THEN 1 ELSE 0 END) as noOfBills from MOB_BILLWISEOUT where LEDGERCODE = ?";
		} else {
			salesman = "REP";
			mobSummaryQry = "SELECT 0 AS creditBalance, 0 as noOfBills from DUAL";
		}
		// The outer select exposes only the alias names, so rows are read by alias, e.g. "id" for
		// the ledger lookup. creditDaysLeft with 30 credit days and age 12 gives 18; with 30 and
		// 45 it gives -15; zero or null credit days gives 0.
		String customerQry = "SELECT id, name, address1 , address2, area, mobile, creditLimit," +
							 " creditDays, creditDaysLeft, loginId, isOffer, isQty, isFree, salesMan,syncTs,email, allowBilling," +
							 " companyCode, customerAlias, status, multiCompanyCode, noOrderRemarks," +
							 " onlineAutoBill, outstanding from (SELECT CUST_CODE as id, CUST_NAME as name," +
							 " CUST_ADDR1 as address1, CUST_ADDR2 as address2," +
							 " CUST_PLACE as area, CUST_PHONE as mobile, CUST_CRLIMIT as creditLimit," +
							 " CUST_CRDAYS as creditDays, case when isnull(CUST_CRDAYS,0)>0 then (isnull(CUST_CRDAYS,0)-isnull(CUST_AGE,0)) else 0 end as creditDaysLeft," +
							 " LOGIN_ID as loginId, SHOW_OFF as isOffer,SHOW_QTY as isQty," +
							 " SHOW_FQTY as isFree, "+salesman+" as salesMan,SYNC_TS as syncTs,email, ALLOW_BILLING as allowBilling," +
							 " COMPANY_CODE as companyCode, CUSTOMER_ALIAS as customerAlias, STATUS as status," +
							 " MULTI_COMPANY_CODE as multiCompanyCode, NO_ORDER_REMARKS as noOrderRemarks," +
							 " ONLINE_AUTO_BILL as onlineAutoBill, OUTSTANDING as outstanding" +
							 " from CUSTOMERLIST) CUSTOMERLIST";
		
		if (serializer == null) {
			logger.log(Level.SEVERE, new StringBuilder("Null serializer found for request").append(
					apiRequest.getPathInfo()).toString());
			throw new DataAccessException("Null serializer found");
		}

		apiResponse.setStatus(200);
		Resource resource = getFilteredResource();
		Connection connection = getConnection();
		ResultSet rs = null;
		Segment rootSegment = resource.getRootSegment();
		String resourceName = resource.getId();
		int count = 0;
		int currentPageSize = 0;
		int totalCount = 0;
		int totalPages = 0;

		String[] attributesToShow = resource.getRootSegment().getAttributeNamesToShow(fieldsToShow);
		try {
			boolean isMultipleRecords = !isIdSearch;
			boolean hasNext;

			// The first next() decides between writing records and writing NO_RECORDS. hasNext
			// carries that advanced cursor into the loop so the first row is not skipped.
			if (hasNext = (rs = POSDataAccessor.findAll(searchCriteriaList, orderBy, pageNo, pageSize, rootSegment.getIdAttributeName(), customerQry, connection)).next()) {
				String recordName = isMultipleRecords ? resourceName : Inflector.singularize(resourceName);

				serializer.writeRecordStart(recordName);

				if (isMultipleRecords) {
					serializer.writeArrayStart();
					totalCount = POSDataAccessor.getCount(searchCriteriaList, customerQry, connection);
					currentPageSize = pageSize;
					// For 45 rows at 20 per page, ceil(45/20) gives 3 pages.
					totalPages = (int) Math.ceil((totalCount + 0.0) / (currentPageSize + 0.0));
					int startIndex = APIUtils.getStartPosition(pageNo, pageSize);
					int endIndex = startIndex + pageSize;

					// Clamps the last page. Start position 40, page size 20 and 45 rows give
					// "41-45/45".
					if (endIndex > totalCount) {
						endIndex = totalCount;
					}

					apiResponse.setHeader("Content-Range", (startIndex + 1) + "-" + endIndex + "/" + totalCount);
				}

				while (hasNext) {
					serializer.writeRecord(rs, resource.getRootSegment(), attributesToShow, timeZoneId, false);
					if(fieldsToShow == null){
						if (deBaseProduct) {
							writeBillingDetails(mobSummaryQry, rs.getString("id"), serializer);
						} else {
							writeBillingDetails(mobSummaryQry, serializer);
						}
					}
					count++;
					hasNext = rs.next();
					// Closes this record only. The wrapper opened at writeRecordStart is closed
					// after the loop with the same name.
					serializer.writeRecordEnd(recordName);
				}

				if (isMultipleRecords) {
					serializer.writeArrayEnd();
					serializer.writeSummary(count, totalCount, pageNo, pageSize, totalPages);
				}

				serializer.writeRecordEnd(recordName);
			} else {
				// No wrapper is written here, and the status stays 200.
				serializer.writeRaw(APIErrorCodes.Errors.NO_RECORDS.toString());
			}
		} catch (SQLException e) {
			throw new DataAccessException("Error occurred while trying to read data", e);
		} finally {
			DBUtils.closeResultSet(rs);
		}
	}
	
/**
 * Summary for non-DE products. It runs the query through findAll with no criteria, no ordering and
 * page 0 of size 0.
 */
private void writeBillingDetails(String qry, SerializerInterface serializer) throws IOException, SQLException, DataAccessException {
		ResultSet rs = null;
		try {
			serializer.writeSegmentStart("details", true);
			boolean hasNext;
			if (hasNext = (rs = POSDataAccessor.findAll(null, null, 0, 0, "noOfBills", qry, getConnection())).next()) {
				while(hasNext){
				serializer.writeRaw(new StringBuilder("{\"noOfBills\" : ")
										.append(rs.getString("noOfBills"))
										.append(",\"creditBalance\" : ").append(rs.getString("creditBalance"))
										.append("}").toString());
				hasNext = rs.next();
				}
			}
			serializer.writeSegmentEnd("details", true);
		} finally {
			DBUtils.closeResultSet(rs);
		}
	}

	/**
	 * Summary for DE products. It binds the customer id to the single placeholder and closes both
	 * the result set and the statement.
	 */
	private void writeBillingDetails(String qry, String ledgerCode, SerializerInterface serializer) throws IOException, SQLException, DataAccessException {
		PreparedStatement ps = getConnection().prepareStatement(qry);
		ResultSet rs = null;
		try {
			serializer.writeSegmentStart("details", true);
			ps.setString(1, ledgerCode);
			rs = ps.executeQuery();
			// An aggregate without GROUP BY yields one row. SUM over no matching rows is null,
			// which is appended as the literal null.
			while (rs.next()) {
				serializer.writeRaw(new StringBuilder("{\"noOfBills\" : ")
										.append(rs.getString("noOfBills"))
										.append(",\"creditBalance\" : ").append(rs.getString("creditBalance"))
										.append("}").toString());
			}
			serializer.writeSegmentEnd("details", true);
		} finally {
			DBUtils.closeResultSet(rs);
			ps.close();
		}
	}
}
