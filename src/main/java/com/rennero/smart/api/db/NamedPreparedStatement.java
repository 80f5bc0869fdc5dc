package com.rennero.smart.api.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A prepared statement with named parameters (:name); each name may occur several times. Quoted text is left
 * as it is. The statement is prepared on first use.
 */
public class NamedPreparedStatement {

	private final Connection connection;
	private final String query;
	private final String parsedQuery;
	/**
	 * Maps each parameter name to its 1-based JDBC positions, one per occurrence.
	 */
	private final Map<String, List<Integer>> indexes = new HashMap<String, List<Integer>>();
	private PreparedStatement statement;

	public NamedPreparedStatement(Connection connection, String query) {
		this.connection = connection;
		this.query = query;
		this.parsedQuery = parse(query);
	}

	private String parse(String sql) {
		StringBuilder parsed = new StringBuilder(sql.length());
		boolean inSingle = false;
		boolean inDouble = false;
		int index = 1;
		// For example, "a = :id OR b = :id AND c = ':x'" becomes "a = ? OR b = ? AND c = ':x'",
		// with id at 1 and 2.
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			// A doubled quote inside text toggles twice, so 'it''s' still ends outside the quotes.
			// A quote of the other kind inside text is ignored.
			if (c == '\'' && !inDouble) {
				inSingle = !inSingle;
			} else if (c == '"' && !inSingle) {
				inDouble = !inDouble;
			} else if (c == ':' && !inSingle && !inDouble && i + 1 < sql.length()
					&& Character.isJavaIdentifierStart(sql.charAt(i + 1)) && (i == 0 || sql.charAt(i - 1) != ':')) {
				// The character at i + 1 is already known to start the name.
				int j = i + 2;
				while (j < sql.length() && Character.isJavaIdentifierPart(sql.charAt(j))) {
					j++;
				}
				String name = sql.substring(i + 1, j);
				List<Integer> list = indexes.get(name);
				if (list == null) {
					list = new ArrayList<Integer>();
					indexes.put(name, list);
				}
				list.add(index++);
				parsed.append('?');
				// The loop increment then lands on the first character after the name.
				i = j - 1;
				continue;
			}
			parsed.append(c);
		}
		return parsed.toString();
	}

	/**
	 * Prepares the statement (once).
	 */
	public void prepare() throws SQLException {
		// Only the first prepare call counts. Once the statement exists, prepareWithKeys has no
		// effect, so it must be called first.
		if (statement == null) {
			statement = connection.prepareStatement(parsedQuery);
		}
	}

	/**
	 * Prepares the statement asking for generated keys (once).
	 */
	public void prepareWithKeys() throws SQLException {
		if (statement == null) {
			statement = connection.prepareStatement(parsedQuery, java.sql.Statement.RETURN_GENERATED_KEYS);
		}
	}

	public String getQuery() {
		return query;
	}

	public String getParsedQuery() {
		return parsedQuery;
	}

	public PreparedStatement getStatement() throws SQLException {
		prepare();
		return statement;
	}

	/**
	 * Binds a value to every place of the name; names the query lacks are ignored.
	 */
	public void setObject(String name, Object value) throws SQLException {
		prepare();
		List<Integer> list = indexes.get(name);
		// Names the query does not contain are ignored.
		if (list != null) {
			for (Integer i : list) {
				statement.setObject(i, value);
			}
		}
	}

	public void setObject(String name, String value) throws SQLException {
		setObject(name, (Object) value);
	}

	public void setObjects(Map<String, ?> values) throws SQLException {
		for (Map.Entry<String, ?> entry : values.entrySet()) {
			setObject(entry.getKey(), entry.getValue());
		}
	}

	public boolean hasParameter(String name) {
		return indexes.containsKey(name);
	}

	public ResultSet executeQuery() throws SQLException {
		prepare();
		return statement.executeQuery();
	}

	public int executeUpdate() throws SQLException {
		prepare();
		return statement.executeUpdate();
	}

	public void addBatch() throws SQLException {
		prepare();
		statement.addBatch();
	}

	public int[] executeBatch() throws SQLException {
		prepare();
		return statement.executeBatch();
	}

	@Override
	public String toString() {
		return parsedQuery;
	}

	public void close() throws SQLException {
		if (statement != null) {
			statement.close();
			// The statement is cleared so that a later use prepares it afresh.
			statement = null;
		}
	}
}
