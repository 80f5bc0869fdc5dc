package com.rennero.smart.api.metamodel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * How an attribute's key is generated: from the key field of a table, over the rows selected by condition
 * fields whose values come from the saved data.
 */
public class AutoKeyGenerator {

	private final String table;
	private final String keyField;
	private final List<String> conditionFields;
	private final String generatorClass;

	public AutoKeyGenerator(String table, String keyField, List<String> conditionFields, String generatorClass) {
		this.table = table;
		this.keyField = keyField;
		this.conditionFields = conditionFields;
		this.generatorClass = generatorClass;
	}

	public String getTable() {
		return table;
	}

	public String getKeyField() {
		return keyField;
	}

	public String getGeneratorClass() {
		return generatorClass;
	}

	/**
	 * @return the condition fields with their values in the data
	 */
	public Map<String, Object> getConditions(Map<String, Object> data) {
		// Keeps the order of conditionFields. A field missing from data maps to null rather than
		// being dropped.
		Map<String, Object> conditions = new LinkedHashMap<String, Object>();
		for (String field : conditionFields) {
			conditions.put(field, data.get(field));
		}
		return conditions;
	}
}
