package com.rennero.smart.api.db;

import com.rennero.smart.api.metamodel.Attribute;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * Generates the keys of attributes that have an auto key generator.
 */
public interface KeyGenerator {

	KeyGenerator getNewInstance();

	Map<String, Long> generateKeys(Connection conn, Attribute[] attributes, Map<String, Object> data, int incrementBy)
			throws SQLException;

	/**
	 * DataAccessor calls this with incrementBy 1 and closes the generator afterwards.
	 */
	long generateKey(Connection conn, Attribute attribute, Map<String, Object> data, int incrementBy)
			throws SQLException;

	void close();
}
