package com.rennero.smart.api.metamodel;

/**
 * A parsed orderBy parameter: "field1,field2[ asc|desc]".
 */
public class Order {

	private final String[] fields;
	private final String orderType;

	private Order(String[] fields, String orderType) {
		this.fields = fields;
		this.orderType = orderType;
	}

	public static Order getOrder(String orderBy) {
		String text = orderBy.trim();
		String type = null;
		// Only the last space-separated word can be the direction. "name desc" gives [name] and
		// DESC; "name" gives no direction.
		int space = text.lastIndexOf(' ');
		if (space > 0) {
			String last = text.substring(space + 1);
			if ("asc".equalsIgnoreCase(last) || "desc".equalsIgnoreCase(last)) {
				type = last.toUpperCase();
				text = text.substring(0, space).trim();
			}
		}
		// Spaces around commas are dropped, so "a , b" gives [a, b].
		return new Order(text.split("\\s*,\\s*"), type);
	}

	public String[] getFields() {
		return fields;
	}

	public String getOrderType() {
		return orderType;
	}
}
