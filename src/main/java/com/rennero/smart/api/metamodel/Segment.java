package com.rennero.smart.api.metamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A part of a resource stored in one table: the root record or a child list (associations).
 */
public class Segment {

	private final String name;
	/**
	 * The only mutable field. filter copies the name current at that time into the new segment.
	 */
	private String tableName;
	private final String idAttributeName;
	private final List<Attribute> attributes;
	private final List<Join> joins;
	private final List<String> associations;

	public Segment(String name, String tableName, String idAttributeName, List<Attribute> attributes, List<Join> joins,
			List<String> associations) {
		this.name = name;
		this.tableName = tableName;
		this.idAttributeName = idAttributeName;
		this.attributes = attributes;
		this.joins = joins;
		this.associations = associations;
	}

	public String getName() {
		return name;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public List<Attribute> getAttributes() {
		return attributes;
	}

	public List<Join> getJoins() {
		return joins;
	}

	public String getIdAttributeName() {
		return idAttributeName;
	}

	public Attribute getIdAttribute() {
		// Null when the segment has no id attribute name or the attribute was filtered out;
		// DefaultAPIRead then omits the default ORDER BY.
		return getAttributeByName(idAttributeName);
	}

	/**
	 * @return the attribute of that name, or null
	 */
	public Attribute getAttributeByName(String attributeName) {
		for (Attribute attribute : attributes) {
			if (attribute.getName().equals(attributeName)) {
				return attribute;
			}
		}
		return null;
	}

	/**
	 * @param strict when true an unknown name is an error, else it is skipped
	 */
	public Attribute[] getAttributesByName(String[] names, boolean strict) throws ModelDefinitionException {
		List<Attribute> found = new ArrayList<Attribute>();
		for (String attributeName : names) {
			// Names are trimmed before the lookup, but the error message shows the name as given.
			Attribute attribute = getAttributeByName(attributeName.trim());
			if (attribute != null) {
				found.add(attribute);
			} else if (strict) {
				throw new ModelDefinitionException("Attribute " + attributeName + " not found in segment " + name);
			}
		}
		return found.toArray(new Attribute[found.size()]);
	}

	/**
	 * @return the requested fields that are attributes of this segment, or all attribute names when none were
	 *         requested
	 */
	public String[] getAttributeNamesToShow(String[] fields) {
		List<String> names = new ArrayList<String>();
		if (fields == null || fields.length == 0) {
			for (Attribute attribute : attributes) {
				names.add(attribute.getName());
			}
		} else {
			for (String field : fields) {
				if (getAttributeByName(field) != null) {
					names.add(field);
				}
			}
		}
		return names.toArray(new String[names.size()]);
	}

	public boolean isAssociationName(String associationName) {
		return associations.contains(associationName);
	}

	/**
	 * The new segment shares the joins and associations lists with this one.
	 */
	Segment filter(int verticalId, int marketId) {
		List<Attribute> kept = new ArrayList<Attribute>();
		for (Attribute attribute : attributes) {
			if (attribute.appliesTo(verticalId, marketId)) {
				kept.add(attribute);
			}
		}
		return new Segment(name, tableName, idAttributeName, kept, joins, associations);
	}
}
