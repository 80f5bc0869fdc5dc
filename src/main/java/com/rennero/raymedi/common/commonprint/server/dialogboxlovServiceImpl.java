/*
 * Answers the suggestion RPC by running a query carried in the request text and returning the
 * result rows as suggestions. The text is split on " connectioncon= " into a connection key for
 * ConnectionUtil and SQL for DatabaseUtil. The first suggestion holds the column names and each
 * later one holds a row. Both are list strings with ###&&&### before every entry but the first:
 * columns ID and NAME give "[ID, ###&&&###NAME]". Any exception is logged, and the response
 * carries whatever was collected up to that point.
 */
package com.rennero.raymedi.common.commonprint.server;

import com.rennero.raymedi.common.commonprint.client.IQuoteService;
import com.rennero.raymedi.common.commonprint.client.ItemSuggestion;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.google.gwt.user.client.ui.SuggestOracle;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class dialogboxlovServiceImpl extends RemoteServiceServlet implements IQuoteService {
	public ArrayList columnNames = new ArrayList();

	static final private Logger logger = Logger.getLogger("dialogboxlovServiceImpl.class");

	@Override
	public SuggestOracle.Response getQuote(SuggestOracle.Request request) {
		String rString = request.getQuery();
		String arrConnectionSplit[] = rString.split(" connectioncon= ");		
		SuggestOracle.Response response = new SuggestOracle.Response();
		List list = new ArrayList();
		Connection con = null;
		ResultSet rs = null;
		try {
			con = ConnectionUtil.getConnection(arrConnectionSplit[0]);
			rs = DatabaseUtil.getResultSet(con, arrConnectionSplit[1]);

			ArrayList columnNames = new ArrayList();
			list.clear();

			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				if (i == 1) {
					columnNames.add(rs.getMetaData().getColumnName(i));
				} else {
					columnNames.add("###&&&###" + rs.getMetaData().getColumnName(i));
				}
			}

			list.add(new ItemSuggestion(columnNames.toString()));
			
			ArrayList rowcol = new ArrayList();
			
			for (int j = 0; j < columnNames.size(); j++) {
				// Removes the marker again so the bare names can be used to read each row's values
				// by column name.
				rowcol.add(columnNames.get(j).toString().replaceAll("###&&&###", ""));
			}

			while (rs.next()) {
				ArrayList singleRow = new ArrayList();					

				for (int k = 0; k < rowcol.size(); k++) {
					if (k == 0) {
						singleRow.add(rs.getString((String) rowcol.get(k)));
					} else {
						singleRow.add("###&&&###" + rs.getString((String) rowcol.get(k)));
					}

				}
				list.add(new ItemSuggestion(singleRow.toString()));
			}
			
			con.close();
		} catch (Exception e) {
			logger.log(Level.INFO, "exception ", e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
				logger.log(Level.INFO, "exception ", e);
			}
			try {
				// The isClosed check skips a second close when the try block already closed the
				// connection.
				if (con != null && !con.isClosed()) {
					con.close();
				}
			} catch (Exception e) {
				logger.log(Level.INFO, "exception ", e);
			}
		}
		response.setSuggestions(list);
		return response;
	}

}
