package com.rennero.smart.api.core;

import com.rennero.smart.api.metamodel.Attribute;
import com.rennero.smart.api.metamodel.Resource;
import com.rennero.smart.api.metamodel.Search;
import com.rennero.smart.api.metamodel.Segment;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns search criteria of the form field OPERATOR value into Search objects on the root segment. Operators:
 * == != =gt= =ge= =lt= =le= =like=.
 */
public final class APISearchHelper {

	/**
	 * The field is word characters and the value may be empty. For example, "price=ge=10" gives
	 * the field price, the operator =ge= and the value 10.
	 */
	private static final Pattern CRITERIA = Pattern.compile("^(\\w+)(==|!=|=gt=|=ge=|=lt=|=le=|=like=)(.*)$");
	/**
	 * This counter is shared by all requests. It gives each bound parameter a distinct name even
	 * when one attribute is searched twice, e.g. price_7 and price_8.
	 */
	private static final AtomicLong KEY_SEQUENCE = new AtomicLong();

	private APISearchHelper() {
	}

	/**
	 * @return the criterion id-attribute = id
	 */
	public static Search getSearchByIdCriteria(String id, Resource resource) {
		Segment root = resource.getRootSegment();
		Attribute attribute = root.getIdAttribute();
		// Id lookups always pass utcEnabled as false.
		return new Search(nextKey(attribute), tableOf(root, attribute), attribute.getColumnName(), " = ",
				toValue(attribute, id, false), "AND");
	}

	public static Search getSearchCriteria(String criteria, Resource resource, boolean utcEnabled) {
		return getSearchCriteria(criteria, resource, utcEnabled, "AND");
	}

	/**
	 * @return the Search of the criterion, or null when its field is not an attribute of the resource or its form
	 *         or value is wrong
	 */
	public static Search getSearchCriteria(String criteria, Resource resource, boolean utcEnabled, String conjunction) {
		Matcher matcher = CRITERIA.matcher(criteria.trim());
		if (!matcher.matches()) {
			return null;
		}
		Segment root = resource.getRootSegment();
		Attribute attribute = root.getAttributeByName(matcher.group(1));
		if (attribute == null) {
			return null;
		}
		Object value;
		try {
			value = toValue(attribute, matcher.group(3), utcEnabled);
		} catch (IllegalArgumentException e) {
			return null;
		}
		return new Search(nextKey(attribute), tableOf(root, attribute), attribute.getColumnName(),
				toOperator(matcher.group(2)), value, conjunction);
	}

	private static String nextKey(Attribute attribute) {
		return attribute.getName() + "_" + KEY_SEQUENCE.incrementAndGet();
	}

	private static String tableOf(Segment segment, Attribute attribute) {
		return attribute.getTableName() != null ? attribute.getTableName() : segment.getTableName();
	}

	private static String toOperator(String operator) {
		if ("==".equals(operator)) {
			return " = ";
		} else if ("!=".equals(operator)) {
			return " <> ";
		} else if ("=gt=".equals(operator)) {
			return " > ";
		} else if ("=ge=".equals(operator)) {
			return " >= ";
		} else if ("=lt=".equals(operator)) {
			return " < ";
		} else if ("=le=".equals(operator)) {
			return " <= ";
		}
		// Given the pattern, only =like= reaches this line.
		return " LIKE ";
	}

	/**
	 * @throws IllegalArgumentException when the value does not fit the attribute's type
	 */
	private static Object toValue(Attribute attribute, String text, boolean utcEnabled) {
		if ("Number".equalsIgnoreCase(attribute.getType())) {
			return new BigDecimal(text.trim());
		} else if ("Date".equalsIgnoreCase(attribute.getType())) {
			// Both "yyyy-mm-dd" and "yyyy-mm-ddThh:mm:ss" are accepted. A 10-character date
			// becomes midnight of that day.
			String value = text.trim().replace('T', ' ');
			return Timestamp.valueOf(value.length() == 10 ? value + " 00:00:00" : value);
		}
		// Every other type is passed on as the untrimmed text.
		return text;
	}
}
