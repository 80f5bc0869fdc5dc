package com.rennero.raymedi.common.util;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the queries of a SQL script XML file and runs single statements.
 * <p>
 * File format: any root element holding <code>query</code> elements, in the order they run:
 * <pre>
 * &lt;queries&gt;
 *   &lt;query order="1" product="ORACLE" baseproduct=",DE,RPOS6,"&gt;CREATE OR REPLACE VIEW ...&lt;/query&gt;
 * &lt;/queries&gt;
 * </pre>
 * <code>order</code> (a number) sets the order, else the position in the file; <code>product</code> names
 * the database(s) the query is for (ORACLE, MYSQL, MSSQL, DB2, POSTGRESQL, or ALL/absent for every
 * database); <code>baseproduct</code> is a comma list of base products (absent: all). Every attribute is
 * kept in the query's table under its upper-case name, the text under QUERY.
 */
public class QueryManager {

	private static final Logger logger = Logger.getLogger(QueryManager.class.getName());

	/**
	 * Keys run in ascending order. A key is the order attribute, or else the query's position
	 * among the kept queries.
	 */
	private final TreeMap<Double, Hashtable<String, String>> queries = new TreeMap<Double, Hashtable<String, String>>();

	/**
	 * Reads the queries for the database type and the configured base product.
	 *
	 * @param xmlFile the file
	 * @param dbType database type name (mysql, oracle, mssql, db2, postgresql)
	 */
	public QueryManager(String xmlFile, String dbType) throws Exception {
		this(xmlFile, dbType, true);
	}

	/**
	 * @param xmlFile the file
	 * @param dbType database type name (mysql, oracle, mssql, db2, postgresql)
	 * @param filter true to keep only the queries for this database type and the configured base product,
	 * false to keep all
	 */
	public QueryManager(String xmlFile, String dbType, boolean filter) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Entity references are not expanded, and a file with a DOCTYPE declaration fails to
		// parse.
		dbf.setExpandEntityReferences(false);
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(new File(xmlFile));
		// This finds every query element at any depth, in document order.
		NodeList nodes = doc.getElementsByTagName("query");
		double position = 0;
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			Hashtable<String, String> table = new Hashtable<String, String>();
			NamedNodeMap attributes = element.getAttributes();
			for (int a = 0; a < attributes.getLength(); a++) {
				Node attr = attributes.item(a);
				table.put(attr.getNodeName().toUpperCase(Locale.ENGLISH), attr.getNodeValue());
			}
			String text = element.getTextContent();
			// An empty element gives an empty QUERY.
			table.put("QUERY", text == null ? "" : text.trim());

			// Queries filtered out do not advance the position, so positions count only the kept
			// queries.
			if (filter && !(isForDatabase(table.get("PRODUCT"), dbType)
					&& isForBaseProduct(table.get("BASEPRODUCT"), ConnectionUtil.baseProduct))) {
				continue;
			}

			// Positions start at 1: three kept queries without order get keys 1.0, 2.0 and 3.0.
			position++;
			Double key = Double.valueOf(position);
			String order = table.get("ORDER");
			if (order != null && order.trim().length() > 0) {
				try {
					// An order may be fractional: order="1.5" runs between positions 1 and 2. An
					// order that is not a number keeps the position.
					key = Double.valueOf(order.trim());
				} catch (NumberFormatException e) {
					logger.log(Level.WARNING, "Invalid order '" + order + "' in " + xmlFile);
				}
			}
			// Equal keys are moved up by 0.0001: two queries with order="3" get 3.0 and 3.0001, so
			// the later one runs after.
			while (queries.containsKey(key)) {
				key = Double.valueOf(key.doubleValue() + 0.0001);
			}
			queries.put(key, table);
		}
		logger.log(Level.INFO, queries.size() + " queries read from " + xmlFile);
	}

	/**
	 * @return the queries by order; each a table with QUERY and the element's attributes (upper-case names)
	 */
	public TreeMap getQueries() {
		// This returns the map itself, not a copy.
		return queries;
	}

	/**
	 * Runs one statement on the data source.
	 *
	 * @return the update count (0 for a statement returning rows)
	 */
	public static int getSqlRun(String sql, String dsName) throws SQLException {
		Connection con = ConnectionUtil.getConnection(dsName);
		try {
			return DatabaseUtil.executeQuery(con, sql);
		} finally {
			// The connection is closed even when the statement fails.
			DatabaseUtil.closeConnection(con);
		}
	}

	private static boolean isForDatabase(String product, String dbType) {
		// A null database type keeps every query. An empty product or ALL matches any database.
		if (product == null || product.trim().length() == 0 || "ALL".equalsIgnoreCase(product.trim()) || dbType == null) {
			return true;
		}
		// The product may list several databases, such as "ORACLE,MYSQL". Matching ignores case
		// and surrounding spaces.
		for (String p : product.split(",")) {
			if (p.trim().equalsIgnoreCase(dbType.trim())) {
				return true;
			}
		}
		return false;
	}

	private static boolean isForBaseProduct(String baseProducts, String baseProduct) {
		// With no base product configured, every query is kept.
		if (baseProducts == null || baseProducts.trim().length() == 0 || baseProduct == null) {
			return true;
		}
		for (String p : baseProducts.split(",")) {
			if (p.trim().equalsIgnoreCase(baseProduct.trim())) {
				return true;
			}
		}
		return false;
	}
}
