package com.rennero.raymedi.common.util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loads the API configuration (sqlscript/api_config.xml): each &lt;api id="..." class="..."/&gt; names the class
 * that serves an API id, e.g. the DBWriter that JsonWriteServlet hands its data to.
 */
public final class CommonAPILoader {

	private static final Logger logger = Logger.getLogger(CommonAPILoader.class.getName());

	public static final String API_CONFIG_FILE = "api_config.xml";

	private static final HashMap<String, Class> apiClasses = new HashMap<String, Class>();

	private CommonAPILoader() {
	}

	/**
	 * Reads an API configuration file and registers its classes by id.
	 *
	 * @param configFile path of the api_config.xml file
	 * @return the classes the file names, in file order
	 */
	public static synchronized Class[] getClassArray(String configFile) {
		ArrayList<Class> classes = new ArrayList<Class>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// DOCTYPE declarations are refused, so the file cannot declare or pull in external
			// entities.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = factory.newDocumentBuilder().parse(new File(configFile));
			NodeList apis = doc.getElementsByTagName("api");
			for (int i = 0; i < apis.getLength(); i++) {
				Element api = (Element) apis.item(i);
				String id = api.getAttribute("id");
				String className = api.getAttribute("class");
				// A class that is not found is logged and skipped; the remaining entries still
				// load.
				try {
					Class cls = Class.forName(className);
					// For a repeated id, the class listed last in the file wins.
					apiClasses.put(id, cls);
					classes.add(cls);
					logger.log(Level.INFO, "API " + id + " = " + className);
				} catch (ClassNotFoundException e) {
					logger.log(Level.SEVERE, "API " + id + ": class " + className + " not found", e);
				}
			}
		} catch (Exception e) {
			// A file that cannot be read or parsed yields an empty array; no exception reaches the
			// caller.
			logger.log(Level.SEVERE, "Could not read the API configuration " + configFile, e);
		}
		return classes.toArray(new Class[classes.size()]);
	}

	/**
	 * @param apiId the id of an API in the configuration
	 * @return a new object of the class configured for the id
	 * @throws Exception if no class is configured for the id
	 */
	public static Object getApiObject(String apiId) throws Exception {
		Class cls;
		synchronized (CommonAPILoader.class) {
			// The configuration is loaded on first use. If it registers nothing, every later call
			// reads the file again.
			if (apiClasses.isEmpty()) {
				getClassArray(SetupConfig.app_home + "sqlscript" + File.separator + API_CONFIG_FILE);
			}
			cls = apiClasses.get(apiId);
		}
		if (cls == null) {
			throw new Exception("No API class configured for " + apiId);
		}
		// Each call gives a new instance, made with the class's public no-argument constructor.
		return cls.newInstance();
	}
}
