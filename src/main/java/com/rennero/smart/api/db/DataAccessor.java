package com.rennero.smart.api.db;

import com.rennero.smart.api.metamodel.Attribute;
import com.rennero.smart.api.metamodel.Segment;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads and writes the rows of one segment's table by its attributes.
 */
public class DataAccessor {

	private static final Logger logger = Logger.getLogger(DataAccessor.class.getName());

	private final Segment segment;
	private final Connection connection;
	/**
	 * Every statement made here is held until close(). recordExists closes only its result set.
	 */
	private final List<NamedPreparedStatement> statements = new ArrayList<NamedPreparedStatement>();

	public DataAccessor(Segment segment, Connection connection) {
		this.segment = segment;
		this.connection = connection;
	}

	/**
	 * @return true when a row with that id exists
	 */
	public boolean recordExists(String id) throws DataAccessException {
		Attribute idAttribute = segment.getIdAttribute();
		NamedPreparedStatement statement = newStatement("SELECT 1 FROM " + segment.getTableName() + " WHERE "
				+ idAttribute.getColumnName() + " = :id");
		ResultSet rs = null;
		try {
			statement.setObject("id", id);
			rs = statement.executeQuery();
			return rs.next();
		} catch (SQLException e) {
			throw new DataAccessException("Unable to check record " + id + " of " + segment.getName(),
					DBUtils.getAPIErrorCode(e), e);
		} finally {
			DBUtils.closeResultSet(rs);
		}
	}

	/**
	 * Inserts one row from the attributes present in the data; attributes with an auto key generator and no value
	 * get a generated key first.
	 *
	 * @return the id of the row (the id attribute's value, else the generated key), or null
	 */
	public String create(Map<String, Object> data) throws DataAccessException {
		try {
			// Keys are generated first so that the generated attributes are part of the column
			// list below.
			generateKeys(data);
			List<String> columns = new ArrayList<String>();
			List<String> values = new ArrayList<String>();
			for (Attribute attribute : segment.getAttributes()) {
				// An attribute present with a null value is inserted as NULL. An absent one is
				// left out of the INSERT. Data keys that are not attributes are ignored when
				// binding.
				if (data.containsKey(attribute.getName())) {
					columns.add(attribute.getColumnName());
					values.add(":" + attribute.getName());
				}
			}
			NamedPreparedStatement statement = newStatement("INSERT INTO " + segment.getTableName() + " ("
					+ join(columns) + ") VALUES (" + join(values) + ")");
			// This must come before setObjects, because setObject would otherwise prepare the
			// statement without generated keys.
			statement.prepareWithKeys();
			statement.setObjects(data);
			statement.executeUpdate();
			// An id already in the data wins. The generated keys are read only when there is none.
			Object id = segment.getIdAttributeName() == null ? null : data.get(segment.getIdAttributeName());
			if (id == null) {
				ResultSet keys = statement.getStatement().getGeneratedKeys();
				try {
					if (keys.next()) {
						// The first column of the first generated-key row is used.
						id = keys.getObject(1);
					}
				} finally {
					DBUtils.closeResultSet(keys);
				}
			}
			return id == null ? null : id.toString();
		} catch (SQLException e) {
			throw new DataAccessException("Unable to create record of " + segment.getName(), DBUtils.getAPIErrorCode(e), e);
		}
	}

	/**
	 * Inserts rows; when parentKey is given each row gets parentKey = parentId.
	 */
	public void create(List<Map<String, Object>> rows, String parentKey, Object parentId) throws DataAccessException {
		for (Map<String, Object> row : rows) {
			if (parentKey != null) {
				// This writes into the caller's row maps.
				row.put(parentKey, parentId);
			}
			create(row);
		}
	}

	/**
	 * Updates the row of the data's id from the other attributes present in the data.
	 */
	public int update(Map<String, Object> data) throws DataAccessException {
		Attribute idAttribute = segment.getIdAttribute();
		List<String> sets = new ArrayList<String>();
		for (Attribute attribute : segment.getAttributes()) {
			// The id is kept out of SET and bound in WHERE, so the data must hold it under the id
			// attribute's name.
			if (attribute != idAttribute && data.containsKey(attribute.getName())) {
				sets.add(attribute.getColumnName() + " = :" + attribute.getName());
			}
		}
		// When there is nothing to set, no statement is run and 0 is returned.
		if (sets.isEmpty()) {
			return 0;
		}
		NamedPreparedStatement statement = newStatement("UPDATE " + segment.getTableName() + " SET " + join(sets)
				+ " WHERE " + idAttribute.getColumnName() + " = :" + idAttribute.getName());
		try {
			statement.setObjects(data);
			return statement.executeUpdate();
		} catch (SQLException e) {
			throw new DataAccessException("Unable to update record of " + segment.getName(), DBUtils.getAPIErrorCode(e), e);
		}
	}

	public int delete(Object id) throws DataAccessException {
		Attribute idAttribute = segment.getIdAttribute();
		NamedPreparedStatement statement = newStatement("DELETE FROM " + segment.getTableName() + " WHERE "
				+ idAttribute.getColumnName() + " = :id");
		try {
			statement.setObject("id", id);
			return statement.executeUpdate();
		} catch (SQLException e) {
			throw new DataAccessException("Unable to delete record of " + segment.getName(), DBUtils.getAPIErrorCode(e), e);
		}
	}

	private void generateKeys(Map<String, Object> data) throws SQLException, DataAccessException {
		for (Attribute attribute : segment.getAttributes()) {
			// A key is generated only when the value is absent or null. Each such attribute gets a
			// new generator instance made through its no-argument constructor.
			if (attribute.getAutoKeyGenerator() != null && data.get(attribute.getName()) == null) {
				KeyGenerator generator;
				try {
					generator = (KeyGenerator) Class.forName(attribute.getAutoKeyGenerator().getGeneratorClass())
							.newInstance();
				} catch (Exception e) {
					throw new DataAccessException("No key generator for " + attribute.getName(), e);
				}
				try {
					data.put(attribute.getName(), generator.generateKey(connection, attribute, data, 1));
				} finally {
					// The generator is closed even when generating fails.
					generator.close();
				}
			}
		}
	}

	private NamedPreparedStatement newStatement(String query) {
		logger.log(Level.FINE, query);
		NamedPreparedStatement statement = new NamedPreparedStatement(connection, query);
		// The statement is registered so that close() releases it.
		statements.add(statement);
		return statement;
	}

	/**
	 * The parts are joined with ", ". An empty list gives an empty text.
	 */
	private static String join(List<String> parts) {
		StringBuilder text = new StringBuilder();
		for (String part : parts) {
			if (text.length() > 0) {
				text.append(", ");
			}
			text.append(part);
		}
		return text.toString();
	}

	/**
	 * Closes the statements this accessor made.
	 */
	public void close() {
		for (NamedPreparedStatement statement : statements) {
			DBUtils.closeStatement(statement);
		}
		// The list is cleared so that a second close() does nothing.
		statements.clear();
	}
}
