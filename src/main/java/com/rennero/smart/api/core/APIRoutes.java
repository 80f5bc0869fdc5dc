package com.rennero.smart.api.core;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rennero.smart.api.metamodel.Attribute;
import com.rennero.smart.api.metamodel.AutoKeyGenerator;
import com.rennero.smart.api.metamodel.Join;
import com.rennero.smart.api.metamodel.JoinCondition;
import com.rennero.smart.api.metamodel.Resource;
import com.rennero.smart.api.metamodel.Segment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The API's resources and routes, read once from the classpath file /smart-api/resources.json: for each resource
 * its handler class per HTTP method, the methods that need an authenticated user or an authorized one, and its
 * model (segments, attributes, default filter).
 */
public final class APIRoutes {

	private static final Logger logger = Logger.getLogger(APIRoutes.class.getName());
	private static final String DEFINITIONS = "/smart-api/resources.json";

	private static final class Route {
		private Resource resource;
		private final Map<String, String> handlers = new HashMap<String, String>();
		private final Set<String> authentication = new HashSet<String>();
		private final Set<String> authorization = new HashSet<String>();
	}

	/**
	 * These are loaded once by getRoutes and never reloaded. All access goes through the
	 * synchronized getRoutes.
	 */
	private static Map<String, Route> routes;

	private APIRoutes() {
	}

	private static synchronized Map<String, Route> getRoutes() {
		if (routes == null) {
			Map<String, Route> loaded = new HashMap<String, Route>();
			InputStream in = APIRoutes.class.getResourceAsStream(DEFINITIONS);
			try {
				if (in == null) {
					throw new IOException("classpath resource " + DEFINITIONS + " not found");
				}
				JsonNode root = new ObjectMapper().readTree(in);
				for (JsonNode node : root.path("resources")) {
					Route route = toRoute(node);
					// If two resources share an id, the later one in the file replaces the
					// earlier.
					loaded.put(route.resource.getId(), route);
				}
				logger.log(Level.INFO, "API resources loaded: " + loaded.keySet());
			} catch (IOException e) {
				logger.log(Level.SEVERE, "Unable to read the API resource definitions", e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						logger.log(Level.INFO, "Exception", e);
					}
				}
			}
			routes = loaded;
		}
		return routes;
	}

	private static Route toRoute(JsonNode node) {
		Route route = new Route();
		Iterator<Map.Entry<String, JsonNode>> handlers = node.path("handlers").fields();
		while (handlers.hasNext()) {
			Map.Entry<String, JsonNode> handler = handlers.next();
			// Method names are stored upper-cased, and the lookups upper-case their argument too,
			// so "get" and "GET" match. A lookup method must not be null.
			route.handlers.put(handler.getKey().toUpperCase(), handler.getValue().asText());
		}
		// A method not listed under authentication or authorization needs neither.
		for (JsonNode method : node.path("authentication")) {
			route.authentication.add(method.asText().toUpperCase());
		}
		for (JsonNode method : node.path("authorization")) {
			route.authorization.add(method.asText().toUpperCase());
		}
		List<Segment> segments = new ArrayList<Segment>();
		for (JsonNode segment : node.path("segments")) {
			segments.add(toSegment(segment));
		}
		route.resource = new Resource(node.path("id").asText(), text(node, "dataContext"), toSegment(node.path("root")),
				segments, texts(node.path("defaultFilter")));
		return route;
	}

	private static Segment toSegment(JsonNode node) {
		List<Attribute> attributes = new ArrayList<Attribute>();
		for (JsonNode attribute : node.path("attributes")) {
			attributes.add(toAttribute(attribute));
		}
		List<Join> joins = new ArrayList<Join>();
		for (JsonNode joinNode : node.path("joins")) {
			Join join = new Join(text(joinNode, "type"), text(joinNode, "table"));
			for (JsonNode condition : joinNode.path("conditions")) {
				join.getJoinConditions().add(new JoinCondition(text(condition, "column"), text(condition, "withColumn"),
						text(condition, "withValue")));
			}
			joins.add(join);
		}
		return new Segment(text(node, "name"), text(node, "table"), text(node, "id"), attributes, joins,
				texts(node.path("associations")));
	}

	/** An attribute is [name, column, type] or {name, column, table, type, verticals, markets, autoKey}. */
	private static Attribute toAttribute(JsonNode node) {
		// The array form has no table, no verticals or markets, and no auto key. Its type defaults
		// to Text when only two elements are given, e.g. ["code", "CODE"].
		if (node.isArray()) {
			return new Attribute(node.path(0).asText(), node.path(1).asText(), null,
					node.size() > 2 ? node.path(2).asText() : "Text", new ArrayList<Integer>(), new ArrayList<Integer>(), null);
		}
		AutoKeyGenerator autoKey = null;
		JsonNode key = node.path("autoKey");
		// The key generator exists only when the autoKey object is present.
		if (!key.isMissingNode()) {
			autoKey = new AutoKeyGenerator(text(key, "table"), text(key, "keyField"), texts(key.path("conditions")),
					text(key, "generator"));
		}
		String type = text(node, "type");
		return new Attribute(text(node, "name"), text(node, "column"), text(node, "table"), type == null ? "Text" : type,
				ints(node.path("verticals")), ints(node.path("markets")), autoKey);
	}

	/**
	 * Both an absent field and a JSON null give null, so callers can apply defaults, such as type
	 * Text.
	 */
	private static String text(JsonNode node, String field) {
		JsonNode value = node.path(field);
		return (value.isMissingNode() || value.isNull()) ? null : value.asText();
	}

	/**
	 * A missing node iterates as empty, so absent lists become empty lists.
	 */
	private static List<String> texts(JsonNode node) {
		List<String> list = new ArrayList<String>();
		for (JsonNode value : node) {
			list.add(value.asText());
		}
		return list;
	}

	private static List<Integer> ints(JsonNode node) {
		List<Integer> list = new ArrayList<Integer>();
		for (JsonNode value : node) {
			// A value that is not numeric becomes 0.
			list.add(value.asInt());
		}
		return list;
	}

	/** @return the resource of that name, or null */
	public static Resource getResource(String resourceName) {
		Route route = getRoutes().get(resourceName);
		return route == null ? null : route.resource;
	}

	/** @return the handler class for the resource and method, or null when there is no such route */
	public static String getHandlerClass(String resourceName, String method) {
		Route route = getRoutes().get(resourceName);
		return route == null ? null : route.handlers.get(method.toUpperCase());
	}

	public static boolean isAuthenticationRequired(String resourceName, String method) {
		Route route = getRoutes().get(resourceName);
		return route != null && route.authentication.contains(method.toUpperCase());
	}

	public static boolean isAuthorizationRequired(String resourceName, String method) {
		Route route = getRoutes().get(resourceName);
		return route != null && route.authorization.contains(method.toUpperCase());
	}
}
