package com.rennero.raymedi.webreporter.handler;

import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.webreporter.servlet.InitWebReporterServlet;
import com.rennero.smart.api.db.DBUtils;
import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.db.NamedPreparedStatement;
import com.rennero.smart.api.db.ResourceDataAccessor;
import com.rennero.smart.api.handler.DefaultAPISave;
import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.metamodel.RequestData;
import com.rennero.smart.api.util.APIErrorCodes;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Save handler for orders. It takes a sequence number, then inserts the header, one detail row per
 * product and, if configured, one pending row per product.
 */
public class SalesOrder extends DefaultAPISave {

	private static final Logger logger = Logger.getLogger("SalesOrder.class");

	/**
	 * Filled in create before any helper runs. The helpers read their *_PARAM name lists straight
	 * from this field.
	 */
	private Map<String, String> saveQueries = null;

	@Override
	protected String create(ResourceDataAccessor dao, RequestData requestData) throws DataAccessException,
			InvalidRequestDataException {

		String base_product = InitWebReporterServlet.base_product;

		logger.log(Level.INFO, new StringBuilder("Fetched BaseProduct:-   ").append(base_product).toString());

		// Rejects the request before any database write when no base product is set.
		if (base_product == null)
			throw new InvalidRequestDataException(APIErrorCodes.Errors.UNABLE_TO_PROCESS_REQUEST, "BASE PRODUCT",
					"BaseProduct not defined");

		saveQueries = getSaveQueries();
		String seqNo = saveOrderHeader(saveQueries, requestData);	

			logger.log(Level.INFO, new StringBuilder("Seq No ").append(seqNo).toString());

			if(saveQueries.get("INSERT_PENDING_QRY")!=null){
			savePendingOrder(saveQueries.get("INSERT_PENDING_QRY"), getConnection(), requestData.getList("products"), requestData
					.getData(), seqNo);
			}
		 return seqNo;
	}

	private String saveOrderHeader(Map<String, String> saveQueries2, RequestData requestData)
			throws DataAccessException, InvalidRequestDataException {

		try {

			// Increments the sequence, then reads it back. The value read is the order key for the
			// header and for every detail and pending row.
			DatabaseUtil.executeUpdate(getConnection(), saveQueries2.get("SEQ_UPD_QRY"));
			String seqNo = DatabaseUtil.getString(getConnection(), saveQueries2.get("SEQ_GET_QRY"));

			saveOrderInfo(saveQueries2.get("INSERT_HEAD_QRY"), getConnection(), seqNo, requestData.getData(),
					saveQueries.get("INSERT_HEAD_QRY_PARAM"));
			saveOrderDetails(saveQueries2.get("INSERT_DTL_QRY"), getConnection(), requestData.getList("products"),
					requestData.getData(), seqNo);
			return seqNo;
		} catch (Exception e) {
			throw new DataAccessException("Exception while saving order ", e);
		}

	}

	private void saveOrderDetails(String orderDetailQry, Connection connection, List<Map<String, Object>> productList,
			Map<String, Object> params, String seqNo) throws DataAccessException {

		NamedPreparedStatement namedPreparedStatement = null;

		try {

			namedPreparedStatement = new NamedPreparedStatement(connection, orderDetailQry);
			namedPreparedStatement.prepare();
			// The names are comma-separated and not trimmed. Each one is bound from the product
			// map, except customerCode, which is overwritten with the header's value as a string,
			// so a missing code binds "null".
			String[] dyParams = saveQueries.get("INSERT_DTL_QRY_PARAM").split(",");
			Map<String, Object> tempParams;
			for (Map<String, Object> map : productList) {
				tempParams = map;
				// Writes seqNo into each request product map.
				tempParams.put("seqNo", seqNo);
				for (int i = 0; i < dyParams.length; i++) {
					logger.log(Level.INFO, new StringBuilder(" In dtl :-   ").append(dyParams[i]).append(" --- ").append(tempParams.get(dyParams[i])).toString());
					namedPreparedStatement.setObject(dyParams[i],tempParams.get(dyParams[i]));
					if(dyParams[i].equalsIgnoreCase("customerCode")){
						logger.log(Level.INFO, new StringBuilder(" I no come here ").append(dyParams[i]).append(" --- ").append(params.get(dyParams[i])).toString());
						namedPreparedStatement.setObject(dyParams[i], new StringBuilder().append(params.get("customerCode")).toString());
					}
				}
				// Adds one batch entry per product. An empty product list executes an empty batch.
				namedPreparedStatement.addBatch();
			}
			namedPreparedStatement.executeBatch();

		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while saving order dtl");
			throw new DataAccessException("Exception", e);
		} finally {
			DBUtils.closeStatement(namedPreparedStatement);
		}

	}

	private void saveOrderInfo(String orderHdrQry, Connection connection, String seqNo, Map<String, Object> params,
			String orderHdrParams) throws DataAccessException {

		String[] dyParams = orderHdrParams.split(",");
		// Writes seqNo into the request's header map so that a "seqNo" name in the list can be
		// bound.
		params.put("seqNo", seqNo);
		NamedPreparedStatement namedPreparedStatement = null;

		try {
			namedPreparedStatement = new NamedPreparedStatement(connection, orderHdrQry);
			namedPreparedStatement.prepare();
			for (int i = 0; i < dyParams.length; i++) {
				logger.log(Level.INFO, new StringBuilder("In Head :-  ").append(dyParams[i]).append(" --- ").append(params.get(dyParams[i])).toString());
				namedPreparedStatement.setObject(dyParams[i], params.get(dyParams[i]));
			}
			namedPreparedStatement.executeUpdate();			
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while saving order header");
			throw new DataAccessException("Exception", e);
		} finally {
			DBUtils.closeStatement(namedPreparedStatement);
		}

	}
	
	/**
	 * Same binding rules as the detail rows, using the INSERT_PENDING_QRY_PARAM names.
	 */
	private void savePendingOrder(String pendingOrderQry, Connection connection, List<Map<String, Object>> productList, Map<String, Object> params,
			String seqNo) throws DataAccessException {

		NamedPreparedStatement namedPreparedStatement = null;

		try {

			namedPreparedStatement = new NamedPreparedStatement(connection, pendingOrderQry);
			String[] dyParams = saveQueries.get("INSERT_PENDING_QRY_PARAM").split(",");
			namedPreparedStatement.prepare();
			Map<String, Object> tempParams;
			for (Map<String, Object> map : productList) {
				tempParams = map;
				tempParams.put("seqNo", seqNo);
				for (int i = 0; i < dyParams.length; i++) {
					logger.log(Level.INFO, new StringBuilder(" In pending Order ").append(dyParams[i]).append(" --- ").append(tempParams.get(dyParams[i])).toString());
					namedPreparedStatement.setObject(dyParams[i],tempParams.get(dyParams[i]));
					if(dyParams[i].equalsIgnoreCase("customerCode")){
						namedPreparedStatement.setObject(dyParams[i], new StringBuilder().append(params.get("customerCode")).toString());
					}
				}
				namedPreparedStatement.addBatch();
			}
			namedPreparedStatement.executeBatch();

		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while inserting into pending");
			throw new DataAccessException("Exception", e);
		} finally {
			DBUtils.closeStatement(namedPreparedStatement);
		}

	}

}
