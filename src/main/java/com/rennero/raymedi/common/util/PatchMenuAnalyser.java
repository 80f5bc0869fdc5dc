/*
 * Gathers menu definition files from every layer and module listed in layers.xml, merges them into
 * one consolidated_menus.xml, then, in a separate step, syncs a product's menu table from that
 * merged file. loadLayers (with loadModules) fills menuFiles and prepares the shared
 * DocumentBuilder, so it must run before consolidateMenus, which streams each file's menus into
 * the output while recording sources, tab submenus and parent links in instance maps. It fails
 * once the file is written if any menu id came from more than one file. genMenuQueries later reads
 * the merged file, fills a staging table for the configured vertical, then deletes, updates and
 * inserts rows in product_menu_master to match it; main runs only the first two steps.
 */
package com.rennero.raymedi.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Collects the menu files of all layers and modules, writes them into one consolidated xml file
 * and syncs the product menu tables from that file.
 */
public class PatchMenuAnalyser {
	/**
	 * Root of the installation; main replaces it with the -prod_dir value, which has no trailing
	 * separator, but every path below adds its own "/" so both forms resolve.
	 */
	private static String appRootDir = SetupConfig.appDir + File.separator;
	/**
	 * File name looked up in each module's sqlscript folder, set from -menu_name in main.
	 */
	private static String menuName = "";
	private static final Logger logger = Logger.getLogger("PatchMenuAnalyser.class");
	/**
	 * Created in loadLayers and reused by loadModules and both writers, so those fail with a null
	 * builder if loadLayers has not run first.
	 */
	private DocumentBuilderFactory documentBuilderFactory = null;
	private DocumentBuilder documentBuilder = null;
	/**
	 * Filled in layer order, then module order inside each layer; that order decides which file
	 * counts as the first source of a menu id.
	 */
	private ArrayList<File> menuFiles = new ArrayList<File>(); // Holds menu files
	
	/**
	 * Menu ids whose MENU_LINK is one of tabLinks; consolidateMenus later removes every id that
	 * has a child, leaving tab submenus with no children.
	 */
	private HashMap<Integer, String> submenuSourceById = new HashMap<Integer, String>(100); // Holds submenu ids (tab links) and their source file
	/**
	 * Keeps only the last child seen per parent, which is enough to know that a parent has at
	 * least one child.
	 */
	private HashMap<Integer, Integer> childIdByParentId = new HashMap<Integer, Integer>(100); // Holds parent menu ids with one of their child ids
	private ArrayList<String> tabLinks = new ArrayList<String>(); // Holds tab links 
	/**
	 * Maps each consolidated attribute name to the column name used in row-format menu files; only
	 * writeTrueBooksMenuFile reads it.
	 */
	private static final HashMap<String, String> columnMappings = new HashMap<String, String>();
	/**
	 * Used only when a row-format column is missing or blank; columns without an entry here are
	 * written as found.
	 */
	private static final HashMap<String, String> defaultValues = new HashMap<String, String>();
	// row level menu items to identify duplicate menu entry 
	private HashMap<Integer, String> menuSourceById = new HashMap<Integer, String>(2000); // Holds menu id which added 
	// Holds duplicate menu id and its reference file
	private HashMap<Integer, ArrayList<String>> duplicateMenuSources = new HashMap<Integer, ArrayList<String>>(2000);
	
	/**
	 * Order matters: entry j is bound to INSERT parameter j + 3 in genMenuQueries, after
	 * PRODUCT_ID and MENU_ID, so it must match the column list there; each name is also the XML
	 * attribute, the table column and the R1_/R2_ alias suffix.
	 */
	private final MenuField[] menuFields = new MenuField[] { new MenuField("CATEGORY", Types.VARCHAR),
			new MenuField("FORM_NAME", Types.VARCHAR), new MenuField("IMAGE_PATH", Types.VARCHAR),
			new MenuField("KEYCODE", Types.VARCHAR), new MenuField("MENU_CAPTION", Types.VARCHAR),
			new MenuField("MENU_CODE_NAME", Types.VARCHAR), new MenuField("MENU_INTERNALID", Types.VARCHAR),
			new MenuField("MENU_NAME", Types.VARCHAR), new MenuField("MENU_SEP", Types.FLOAT),
			new MenuField("MENU_TYPE", Types.VARCHAR), new MenuField("PARENT_ID", Types.INTEGER),
			new MenuField("PASSWORD", Types.VARCHAR), new MenuField("PASSWORD_ENABLED", Types.VARCHAR),
			new MenuField("SCREEN_ENABLED", Types.INTEGER), new MenuField("MENU_SEQUENCE", Types.FLOAT),
			new MenuField("SHIFT_CONSTANT", Types.INTEGER), new MenuField("SCREEN_CODE", Types.INTEGER),
			new MenuField("ISPOPUP", Types.INTEGER), new MenuField("IS_DEFAULT_MENU", Types.INTEGER),
			new MenuField("TSID", Types.INTEGER), new MenuField("IP_SELL", Types.INTEGER),
			new MenuField("HAS_SELL", Types.INTEGER), new MenuField("IP_MANAGE", Types.INTEGER),
			new MenuField("PROFESSIONAL", Types.INTEGER), new MenuField("HAS_MANAGE", Types.INTEGER),
			new MenuField("SERVICE", Types.INTEGER), new MenuField("MOBILE_PARENT_ID", Types.INTEGER),
			new MenuField("MOBILE_SEQ", Types.INTEGER), new MenuField("IS_MOBILE", Types.INTEGER),
			new MenuField("IS_OFFLINE", Types.INTEGER), new MenuField("MENU_LINK", Types.VARCHAR),
			new MenuField("IS_DIALOG", Types.INTEGER), new MenuField("CPGM_PROCESS_GROUP_LST", Types.VARCHAR),
			new MenuField("POPUP_GROUP", Types.VARCHAR), new MenuField("GO_SEARCH", Types.INTEGER),
			new MenuField("VERT_LIST", Types.VARCHAR) };

	/**
	 * 36 fields, giving the 38 placeholders of the staging insert once PRODUCT_ID and MENU_ID are
	 * added.
	 */
	private final int fieldCount = menuFields.length;

	static {
		// HashMap iteration order sets the attribute order of row-format menus in the output,
		// which does not matter because every reader looks attributes up by name.
		columnMappings.put("PRODUCT_ID", "RSM_PRODUCT_ID");
		columnMappings.put("MENU_ID", "RSM_MENU_ID");
		columnMappings.put("CATEGORY", "RSM_CATEGORY");
		columnMappings.put("FORM_NAME", "RSM_FORM_NAME");
		columnMappings.put("IMAGE_PATH", "RSM_IMAGE_PATH");
		columnMappings.put("KEYCODE", "RSM_KEYCODE");
		columnMappings.put("MENU_CAPTION", "RSM_MENU_CAPTION");
		columnMappings.put("MENU_CODE_NAME", "RSM_MENU_CODE_NAME");
		columnMappings.put("MENU_INTERNALID", "RSM_MENU_INTERNALID");
		columnMappings.put("MENU_NAME", "RSM_MENU_NAME");
		columnMappings.put("MENU_SEP", "RSM_MENU_SEP");
		columnMappings.put("MENU_TYPE", "RSM_MENU_TYPE");
		columnMappings.put("PARENT_ID", "RSM_PARENT_ID");
		columnMappings.put("PASSWORD", "RSM_PASSWORD");
		columnMappings.put("PASSWORD_ENABLED", "RSM_PASSWORD_ENABLED");
		columnMappings.put("SCREEN_ENABLED", "RSM_SCREEN_ENABLED");
		columnMappings.put("MENU_SEQUENCE", "RSM_SEQUENCE");
		columnMappings.put("SHIFT_CONSTANT", "RSM_SHIFT_CONSTANT");
		columnMappings.put("SCREEN_CODE", "RMM_SCREEN_CODE");
		columnMappings.put("ISPOPUP", "ISPOPUP");
		columnMappings.put("IS_DEFAULT_MENU", "RSM_IS_DEFAULT_MENU");
		columnMappings.put("TSID", "TSID");
		columnMappings.put("CPGM_PROCESS_GROUP_LST", "CPGM_PROCESS_GROUP_LST");
		columnMappings.put("IP_SELL", "IP_SELL");
		columnMappings.put("HAS_SELL", "HAS_SELL");
		columnMappings.put("IP_MANAGE", "IP_MANAGE");
		columnMappings.put("PROFESSIONAL", "PROFESSIONAL");
		columnMappings.put("HAS_MANAGE", "HAS_MANAGE");
		columnMappings.put("SERVICE", "SERVICE");
		columnMappings.put("MOBILE_PARENT_ID", "RSM_MOBILE_PARENT_ID");
		columnMappings.put("MOBILE_SEQ", "RSM_MOBILE_SEQ");
		columnMappings.put("IS_MOBILE", "RSM_IS_MOBILE");
		columnMappings.put("IS_OFFLINE", "RSM_IS_OFFLINE");
		columnMappings.put("MENU_LINK", "RSM_MENU_LINK");
		columnMappings.put("IS_DIALOG", "RSM_IS_DIALOG");
		columnMappings.put("POPUP_GROUP", "RSM_POPUP_GROU");
		columnMappings.put("GO_SEARCH", "GO_SEARCH");
		columnMappings.put("VERT_LIST", "VERT_LIST");

		// Row-format values for these columns fall back to these strings when blank, e.g. an empty
		// RSM cell for IP_SELL is written as "1".
		defaultValues.put("IP_SELL", "1");
		defaultValues.put("HAS_SELL", "1");
		defaultValues.put("IP_MANAGE", "1");
		defaultValues.put("PROFESSIONAL", "1");
		defaultValues.put("HAS_MANAGE", "1");
		defaultValues.put("SERVICE", "1");
		defaultValues.put("GO_SEARCH", "0");
		defaultValues.put("VERT_LIST", "ALL");
	}

	/**
	 * Fixed product whose rows the SQL below reads and changes; it is concatenated into each
	 * query.
	 */
	private static int productId = 5;
    private static String menuIdWhereClause = null;
	private static String deleteUnwantedMenusQuery = null;
	private static String verticalMenuQuery = null;
	/**
	 * Absolute form of appRootDir, set in consolidateMenus before any file is written so
	 * writeMenuFile can shorten paths.
	 */
	private String appAbsolutePath = null;

	/**
	 * The five MENU_LINK values that mark a menu as a tab submenu when collected by the writers.
	 */
	public PatchMenuAnalyser() {
		tabLinks.add("#firsttab#");
		tabLinks.add("#secondtab#");
		tabLinks.add("#thirdtab#");
		tabLinks.add("#fourthtab#");
		tabLinks.add("#fifthtab#");
	}

	/**
	 * Loads layers file from web_inf folder
	 * layers.xml file will locate all modules and menu files which needs to be consolidated 
	 */
	private void loadLayers(String menuName) throws Exception {
		
		// Reads layers.xml and, per layer element, either loads its modules.xml or takes a single
		// external menu file; layers of any other type add nothing.
		String layersFilePath = null;
		
		// External general and parameter entities are turned off before the builder is made; the
		// same builder then parses modules.xml and all menu files.
		documentBuilderFactory = DocumentBuilderFactory.newInstance();
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		documentBuilder = documentBuilderFactory.newDocumentBuilder();
		
		// layers.xml is expected at web/WEB-INF under the application root.
		layersFilePath = appRootDir + "/web/WEB-INF/layers.xml";
		Document doc = documentBuilder.parse(layersFilePath);

		NodeList nl_layers = doc.getElementsByTagName("layer");
		int layerMaxLength = nl_layers.getLength();

		for (int i = 0; i < layerMaxLength; i++) {
			Element layerEle = (Element) nl_layers.item(i);

			String layer_id = layerEle.getAttribute("id");
			String type = layerEle.getAttribute("type");

			File file = null;
			file = new File(appRootDir + "/web/WEB-INF/" + layer_id);
			String layerPath = file.getAbsolutePath();

			// A layer whose directory is missing aborts the whole run, unlike a missing module or
			// external menu file, which only logs a warning.
			if (file.exists() == false) {
				throw new Exception("Layer with id " + layer_id + " does not have any such directory [" + layerPath
						+ "]" + " f=" + file.getAbsolutePath());
			}

			// getAttribute returns an empty string for an absent attribute, so a layer without a
			// type attribute is treated as a module layer.
			if ("".equals(type) || type == null) {
				loadModules(layerPath, menuName);
			} else if ("externalapp".equals(type)) {
				// The menufile attribute is resolved relative to the layer directory, e.g. layer
				// "ext" with menufile "menu.xml" gives web/WEB-INF/ext/menu.xml.
				String menufile = layerEle.getAttribute("menufile");
				File menuFile = new File(appRootDir + "/web/WEB-INF/" + layer_id + '/' + menufile);

				if (menuFile.exists()) {
					menuFiles.add(menuFile);
				} else {
					logger.log(Level.WARNING,"File  " + menuFile.getAbsolutePath()	+ " does not exists");

				}
			}
			logger.log(Level.INFO,"Layer with id " + layer_id + " successfully processed");
		}
		
	}

	/**
	 * Looks for <layerPath>/<moduleId>/sqlscript/<menuName> for every module in the layer's
	 * modules.xml, e.g. module "billing" and menu name "menu.xml" give
	 * <layer>/billing/sqlscript/menu.xml; modules without that file are logged and skipped.
	 */
	private void loadModules(String layerPath, String menuName) throws Exception {
        String modulePath = layerPath + '/' + "modules.xml";
		Document doc = null;
		NodeList nl_modules = null;
		int moduleMaxLength = 0;
		
		doc = documentBuilder.parse(modulePath);
		nl_modules = doc.getElementsByTagName("module");
		moduleMaxLength = nl_modules.getLength();

		for (int i = 0; i < moduleMaxLength; i++) {
			Element moduleElement = (Element) nl_modules.item(i);
			String moduleId = moduleElement.getAttribute("id");
			File moduleFile = null;

			moduleFile = new File(layerPath + '/' + moduleId + '/' + "sqlscript/" + menuName);
            if (moduleFile.exists() == false) {
                String moduleFilePath = moduleFile.getAbsolutePath();
				logger.log(Level.WARNING,"Module with id " + moduleId + " does not have any such directory ["
						+ moduleFilePath + "]");

            } else {
                menuFiles.add(moduleFile);
			}
		}
        
	}

	private void consolidateMenus() throws Exception {
		XMLOutputFactory xmlOutputFactory = XMLOutputFactory.newInstance();
		XMLStreamWriter xmlWriter = null;

		
		try { // consolidate menu files
			logger.log(Level.SEVERE,"menu files count"+menuFiles.size());
			// The output folder must already exist; otherwise opening the stream throws an
			// IOException, which is logged and rethrown.
			xmlWriter = xmlOutputFactory.createXMLStreamWriter(new FileOutputStream(appRootDir+"/web/WEB-INF/RenneRoHQ/sqlscript/output/consolidated_menus.xml") , "UTF-8");
			
			xmlWriter.writeStartDocument("UTF-8", "1.0");
			xmlWriter.writeStartElement("allmenus");
			// Must be set before the loop so writeMenuFile can strip the root from each source
			// path.
			appAbsolutePath = (new File(appRootDir)).getAbsolutePath();
			
			File menuFile = null;
			Iterator<File> iterator = menuFiles.iterator();

			while (iterator.hasNext()) {
				menuFile = iterator.next();
				// Files whose path contains this text use the row-and-column layout and need the
				// renaming writer; all others already use the consolidated attribute names.
				if (menuFile.getAbsolutePath().contains("TrueBooks")) {
					writeTrueBooksMenuFile(xmlWriter, menuFile, menuSourceById, duplicateMenuSources);
				} else {
					writeMenuFile(xmlWriter, menuFile, menuSourceById, duplicateMenuSources);
				}
			}

			
			// Closes the root allmenus element and the document; the checks below run only after
			// the file is complete.
			xmlWriter.writeEndElement();
			xmlWriter.writeEndDocument();
			xmlWriter.flush();

		} catch (IOException e) {
			logger.log(Level.SEVERE,"exception" ,e);
			throw e;
		} finally {
			if (xmlWriter != null) {
				xmlWriter.close();
			} 
			
		}

		// The checks below run after the file is closed, so consolidated_menus.xml exists even
		// when the duplicate check then throws.
		Set<Integer> childIds = childIdByParentId.keySet();
		Set<Integer> submenuIds = submenuSourceById.keySet();

		logger.log(Level.INFO," submenu ids are " + submenuIds);
		logger.log(Level.INFO," submenu with child are " + childIds);
		// removeAll on the key-set view removes those entries from submenuSourceById itself, so
		// the loop below sees only tab submenus that no menu names as parent.
		logger.log(Level.INFO," submenus without child " + submenuIds.removeAll(childIds));

		logger.log(Level.INFO," Following menu ids in respective file does not have any child ");
		Iterator<Integer> iter = submenuIds.iterator(); 
		while (iter.hasNext()) {
			int menu_id = iter.next();
			logger.log(Level.INFO,menu_id + " in " + submenuSourceById.get(menu_id) + " has no child");
		}
		
		// Any id supplied by more than one file fails the run; the message lists every file that
		// supplied it, and main turns this into exit code 1.
		if (!duplicateMenuSources.isEmpty()) {
			StringBuilder sb = new StringBuilder();
		     sb.append("Duplicate entries available are\n").append(duplicateMenuSources);
			throw new Exception(sb.toString());
		}
	}

	/**
	 * Copies each menu element of a consolidated-format file into the output, writing MENU_ID,
	 * PRODUCT_ID and every menuFields attribute as found (an absent attribute becomes an empty
	 * string), and records the element's id, source, tab link and parent in the shared maps.
	 */
	private void writeMenuFile(XMLStreamWriter xmlWriter, File menuFile, HashMap<Integer, String> menuSourceById,
			HashMap<Integer, ArrayList<String>> duplicateMenuSources) throws Exception {
		
		
		Document doc = documentBuilder.parse(menuFile);
		NodeList nl_menu = doc.getElementsByTagName("menu");
		int menuLength = nl_menu.getLength();
		String menuFileSrc = menuFile.getAbsolutePath();

		// Paths under the application root are shortened, e.g.
		// <root>/web/WEB-INF/core/a/sqlscript/menu.xml becomes
		// /web/WEB-INF/core/a/sqlscript/menu.xml in comments and duplicate reports.
		if (menuFileSrc.indexOf(appAbsolutePath) == 0) {
			menuFileSrc = menuFileSrc.substring(appAbsolutePath.length());
		}

		logger.log(Level.INFO," parse menu count =" + menuLength);
		xmlWriter.writeComment(menuFileSrc + " menu start");

		for (int i = 0; i < menuLength; i++) {
			Element menuEle = (Element) nl_menu.item(i);
			
			xmlWriter.writeStartElement("menu");
			String menuIdStr = menuEle.getAttribute("MENU_ID");
			String produtIdStr = menuEle.getAttribute("PRODUCT_ID");
			String menuLink = menuEle.getAttribute("MENU_LINK");
			String parentId = menuEle.getAttribute("PARENT_ID");

			xmlWriter.writeAttribute("MENU_ID", menuIdStr);
			xmlWriter.writeAttribute("PRODUCT_ID", produtIdStr);

			for (MenuField field : menuFields) {
				String fieldName = field.name;
				xmlWriter.writeAttribute(fieldName, menuEle.getAttribute(fieldName));
			}

			// A missing or non-numeric MENU_ID throws here and aborts the whole consolidation.
			int menuId = Integer.parseInt(menuIdStr);

			// Example: id 410 seen in a.xml then b.xml leaves menuSourceById {410=a.xml} and
			// duplicates {410=[a.xml, b.xml]}; a third file c.xml appends to give [a.xml, b.xml,
			// c.xml].
			if (menuSourceById.keySet().contains(menuId)) {
				ArrayList<String> duplicateSources = duplicateMenuSources.get(menuId);

				// The list is created on the first repeat and seeded with the original source so
				// the report names every file involved.
				if (duplicateSources == null) {
					duplicateSources = new ArrayList<String>(10);
					duplicateMenuSources.put(menuId, duplicateSources);
					duplicateSources.add(menuSourceById.get(menuId));
				}

				duplicateSources.add(menuFileSrc);
			} else {
				menuSourceById.put(menuId, menuFileSrc);
			}

			if (tabLinks.contains(menuLink)) {
				submenuSourceById.put(menuId, menuFileSrc);
			}

			// An empty or non-numeric PARENT_ID, as on a top-level menu, is only logged; the menu
			// is still written and consolidation continues.
			try {
				int parentMenuId = Integer.parseInt(parentId);
				childIdByParentId.put(parentMenuId, menuId);
				
			} catch (NumberFormatException e) {
				logger.log(Level.SEVERE,"invald parent id for menu id = " + menuId + " menu link" + menuLink, e);
			}

			xmlWriter.writeEndElement();
			// A newline after each menu keeps the merged file one menu per line; flushing per menu
			// pushes each element to the stream as it is written.
			xmlWriter.writeCharacters("\n");
			xmlWriter.flush();
		}
		xmlWriter.writeComment(menuFileSrc + " menu end");
	}

	/**
	 * Handles the row-format file: each row element becomes a menu element whose attributes are
	 * renamed through columnMappings, with defaults for blank values, and it is tracked in the
	 * same maps as other files under a fixed source label instead of its real path.
	 */
	private void writeTrueBooksMenuFile(XMLStreamWriter xmlWriter, File menuFile, HashMap<Integer, String> menuSourceById,
			HashMap<Integer, ArrayList<String>> duplicateMenuSources) throws Exception {
		Document doc = documentBuilder.parse(menuFile.getAbsolutePath());
		NodeList nl_menu = doc.getElementsByTagName("row");
		int menuLength = nl_menu.getLength();
		String value;

		logger.log(Level.INFO," parse menu count =" + menuLength);
		xmlWriter.writeComment("TrueBooks menu start");

		for (int i = 0; i < menuLength; i++) {
			Element menuEle = (Element) nl_menu.item(i);

			xmlWriter.writeStartElement("menu");

			// map the TrueBooks row columns to menu attributes, using defaults for empty values
			for (String columnName : columnMappings.keySet()) {
				value = menuEle.getAttribute(columnMappings.get(columnName));

				// Blank means empty or whitespace only; a blank column with no default is written
				// as found, e.g. an empty RSM_CATEGORY gives CATEGORY="".
				if (value == null || value.trim().length() <= 0) {
					if (defaultValues.containsKey(columnName)) {
						value = defaultValues.get(columnName);
					}
				}

				xmlWriter.writeAttribute(columnName, value);
			}

			// Id, link and parent are read from the row's own column names, since the renamed
			// values exist only in the output stream.
			String menuIdStr = menuEle.getAttribute("RSM_MENU_ID");
			String menuLink = menuEle.getAttribute("RSM_MENU_LINK");
			String parentId = menuEle.getAttribute("RSM_PARENT_ID");
			int menuId = Integer.parseInt(menuIdStr);

			if (menuSourceById.keySet().contains(menuId)) {
				ArrayList<String> duplicateSources = duplicateMenuSources.get(menuId);

				if (duplicateSources == null) {
					duplicateSources = new ArrayList<String>(10);
					duplicateMenuSources.put(menuId, duplicateSources);
					duplicateSources.add(menuSourceById.get(menuId));
				}

				duplicateSources.add("TrueBooks/sqlscript/truebooks/rsm_menu_master.xml");
			} else {
				menuSourceById.put(menuId, "TrueBooks/sqlscript/truebooks/rsm_menu_master.xml");
			}

			if (tabLinks.contains(menuLink)) {
				submenuSourceById.put(menuId, "True Books rsm menu master");
			}

			try {
				int parentMenuId = Integer.parseInt(parentId);
				childIdByParentId.put(parentMenuId, menuId);
			} catch (NumberFormatException e) {
				logger.log(Level.SEVERE,"invald parent id for menu id = " + menuId + " menu link" + menuLink, e);
			}

			xmlWriter.writeEndElement();
			xmlWriter.writeCharacters("\n");
			xmlWriter.flush();
		}

		xmlWriter.writeComment("Truebooks menu end");
	}

	/**
	 * Needs consolidated_menus.xml from an earlier consolidateMenus run and an open connection; it
	 * builds the SQL, reads the vertical from install.ini, refills the staging table, then
	 * removes, updates and adds product_menu_master rows for productId so they match staging.
	 */
	public void genMenuQueries(Connection conn) throws Exception {
		// Run only after staging is filled: any product row whose menu_id is absent from
		// con_product_menu_master is deleted.
		deleteUnwantedMenusQuery = "delete from product_menu_master where product_id=" + productId + " and menu_id not in"
				+ " (select menu_id from con_product_menu_master where product_id=" + productId + " )";
		
		// Left join of staging (R1) to product rows (R2) on menu id; a staging row with no product
		// row returns null for every R2 column. The text ends inside an open LIKE pattern that the
		// short name and "%'" complete at execution.
		verticalMenuQuery =
				"select  R1.PRODUCT_ID AS R1_PRODUCT_ID,R2.PRODUCT_ID AS R2_PRODUCT_ID, R1.MENU_ID AS R1_MENU_ID,R2.MENU_ID AS R2_MENU_ID, R1.CATEGORY AS R1_CATEGORY,R2.CATEGORY AS R2_CATEGORY, R1.FORM_NAME AS R1_FORM_NAME,R2.FORM_NAME AS R2_FORM_NAME, R1.IMAGE_PATH AS R1_IMAGE_PATH,R2.IMAGE_PATH AS R2_IMAGE_PATH, R1.KEYCODE AS R1_KEYCODE,R2.KEYCODE AS R2_KEYCODE, R1.MENU_CAPTION AS R1_MENU_CAPTION,R2.MENU_CAPTION AS R2_MENU_CAPTION, R1.MENU_CODE_NAME AS R1_MENU_CODE_NAME,R2.MENU_CODE_NAME AS R2_MENU_CODE_NAME, R1.MENU_INTERNALID AS R1_MENU_INTERNALID,R2.MENU_INTERNALID AS R2_MENU_INTERNALID, R1.MENU_NAME AS R1_MENU_NAME,R2.MENU_NAME AS R2_MENU_NAME, R1.MENU_SEP AS R1_MENU_SEP,R2.MENU_SEP AS R2_MENU_SEP, R1.MENU_TYPE AS R1_MENU_TYPE,R2.MENU_TYPE AS R2_MENU_TYPE, R1.PARENT_ID AS R1_PARENT_ID,R2.PARENT_ID AS R2_PARENT_ID, R1.PASSWORD AS R1_PASSWORD,R2.PASSWORD AS R2_PASSWORD, R1.PASSWORD_ENABLED AS R1_PASSWORD_ENABLED,R2.PASSWORD_ENABLED AS R2_PASSWORD_ENABLED, R1.SCREEN_ENABLED AS R1_SCREEN_ENABLED,R2.SCREEN_ENABLED AS R2_SCREEN_ENABLED, R1.MENU_SEQUENCE AS R1_MENU_SEQUENCE,R2.MENU_SEQUENCE AS R2_MENU_SEQUENCE, R1.SHIFT_CONSTANT AS R1_SHIFT_CONSTANT,R2.SHIFT_CONSTANT AS R2_SHIFT_CONSTANT, R1.SCREEN_CODE AS R1_SCREEN_CODE,R2.SCREEN_CODE AS R2_SCREEN_CODE, R1.ISPOPUP AS R1_ISPOPUP,R2.ISPOPUP AS R2_ISPOPUP, R1.IS_DEFAULT_MENU AS R1_IS_DEFAULT_MENU,R2.IS_DEFAULT_MENU AS R2_IS_DEFAULT_MENU, R1.TSID AS R1_TSID,R2.TSID AS R2_TSID, " +
				"R1.IP_SELL AS R1_IP_SELL,R2.IP_SELL AS R2_IP_SELL," +
				"R1.HAS_SELL AS R1_HAS_SELL,R2.HAS_SELL AS R2_HAS_SELL, R1.IP_MANAGE AS R1_IP_MANAGE,R2.IP_MANAGE AS R2_IP_MANAGE, R1.PROFESSIONAL AS R1_PROFESSIONAL,R2.PROFESSIONAL AS R2_PROFESSIONAL, R1.HAS_MANAGE AS R1_HAS_MANAGE,R2.HAS_MANAGE AS R2_HAS_MANAGE, R1.SERVICE AS R1_SERVICE,R2.SERVICE AS R2_SERVICE, R1.MOBILE_PARENT_ID AS R1_MOBILE_PARENT_ID, R2.MOBILE_PARENT_ID AS R2_MOBILE_PARENT_ID, R1.MOBILE_SEQ AS R1_MOBILE_SEQ, R2.MOBILE_SEQ AS R2_MOBILE_SEQ, R1.IS_MOBILE AS R1_IS_MOBILE, R2.IS_MOBILE AS R2_IS_MOBILE, R1.IS_OFFLINE AS R1_IS_OFFLINE, R2.IS_OFFLINE AS R2_IS_OFFLINE, R1.MENU_LINK AS R1_MENU_LINK, R2.MENU_LINK AS R2_MENU_LINK, R1.IS_DIALOG AS R1_IS_DIALOG, R2.IS_DIALOG AS R2_IS_DIALOG, " +
				"R1.CPGM_PROCESS_GROUP_LST AS R1_CPGM_PROCESS_GROUP_LST, R2.CPGM_PROCESS_GROUP_LST AS R2_CPGM_PROCESS_GROUP_LST, R1.POPUP_GROUP AS R1_POPUP_GROUP, R2.POPUP_GROUP AS R2_POPUP_GROUP, R1.GO_SEARCH AS R1_GO_SEARCH, R2.GO_SEARCH AS R2_GO_SEARCH, R1.VERT_LIST AS R1_VERT_LIST, R2.VERT_LIST AS R2_VERT_LIST " +
				"from con_product_menu_master r1 left join product_menu_master r2 on (r1.product_id="
				+ productId + " and r2.product_id=" + productId + " and r1.menu_id=r2.menu_id) WHERE R1.VERT_LIST='ALL' OR R1.VERT_LIST LIKE '%";
		// the vertical short name is appended to this query
		menuIdWhereClause = " WHERE  product_id=" + productId + " and menu_id=";

		// ProductIdList from install.ini names the vertical whose menus are loaded.
		Properties properties = new Properties();
		properties.load(new FileInputStream(appRootDir + "/dev_help/install.ini"));

		// vertical details may have single or more than one vertical ids
		String vertical = properties.getProperty("ProductIdList");
		logger.log(Level.INFO," vertical ="+vertical);
		
		// parse the consolidated menu file
		documentBuilderFactory = DocumentBuilderFactory.newInstance();
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		documentBuilder = documentBuilderFactory.newDocumentBuilder();
		Document doc = documentBuilder.parse(appRootDir +"/web/WEB-INF/RenneRoHQ/sqlscript/output/consolidated_menus.xml");
		logger.log(Level.INFO," doc parsed");
		NodeList nl_menu = doc.getElementsByTagName("menu");
		int menuLength = nl_menu.getLength();

		
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		Statement stmt = null;
        String verticalList = null;
		boolean proceed = false;
		String verticalShortName = null;

		logger.log(Level.INFO," parse menu count =" + menuLength);
		try {
			logger.log(Level.INFO," Connection obtained and short name find query = \nSELECT VERT_SHORT_NAME from hq_vertical_mast where CONCAT(',',VERTICAL_ID)='" + vertical + "'");
			// The lookup matches a leading-comma form of VERTICAL_ID, so a ProductIdList of ",7"
			// matches vertical 7; the value is trimmed and upper-cased first.
			verticalShortName = DatabaseUtil.getString(conn,"SELECT VERT_SHORT_NAME from hq_vertical_mast where CONCAT(',',VERTICAL_ID)='" + vertical.toUpperCase().trim() + "'");
			logger.log(Level.INFO," vertical short name = "+verticalShortName);
			stmt = conn.createStatement();
			
			// Staging is emptied on each run, so it only ever holds the menus of the current file.
			stmt.execute("DELETE FROM con_product_menu_master");
			logger.log(Level.INFO," temp table deletion done");

			// 38 placeholders: PRODUCT_ID, MENU_ID, then the 36 menuFields in their array order.
			pstmt = conn.prepareStatement(
					"INSERT INTO con_product_menu_master(PRODUCT_ID, MENU_ID, CATEGORY, FORM_NAME, IMAGE_PATH, KEYCODE, MENU_CAPTION, MENU_CODE_NAME,"
							+ "MENU_INTERNALID, MENU_NAME, MENU_SEP, MENU_TYPE, PARENT_ID, PASSWORD, PASSWORD_ENABLED,"
							+ "SCREEN_ENABLED, MENU_SEQUENCE, SHIFT_CONSTANT, SCREEN_CODE, ISPOPUP, IS_DEFAULT_MENU, "
							+ "TSID,IP_SELL,HAS_SELL,IP_MANAGE, PROFESSIONAL,HAS_MANAGE, SERVICE,MOBILE_PARENT_ID,"
							+ "MOBILE_SEQ,IS_MOBILE,IS_OFFLINE,MENU_LINK,IS_DIALOG,CPGM_PROCESS_GROUP_LST,"
							+ "POPUP_GROUP,GO_SEARCH,VERT_LIST)" + " values(?,?,?,?,?,?,?,?,?,?,"
							+ "?,?,?,?,?,?,?,?,?,?,"
							+ "?,?,?,?,?,?,?,?,?,?,"
							+ "?,?,?,?,?,?,?,?)");
			for (int i = 0; i < menuLength; i++) {
				Element menuEle = (Element) nl_menu.item(i);

				verticalList = menuEle.getAttribute("VERT_LIST");
				
				// Reset per menu so a match from the previous element never carries over.
				proceed = false;

				// A menu with empty VERT_LIST is not staged. Other lists are wrapped in commas so
				// only whole entries match, e.g. "HC,DN" becomes ",HC,DN," and matches short name
				// DN but not D.
				if (CommonUtil.isNotNull(verticalList)) {
					if ("ALL".equalsIgnoreCase(verticalList)) {
						proceed = true;
					} else {
						if (verticalList.charAt(0) != ',') { verticalList = "," + verticalList; }
						if (verticalList.charAt(verticalList.length() - 1) != ',') { verticalList = verticalList + ','; }
						if (verticalList.contains("," + verticalShortName + ',')) {
							proceed = true;
						}
					}
				}

				if (proceed == true) {
					pstmt.setInt(1, productId);
					// Parameters 1 and 2 are the fixed product and the menu id; a non-numeric
					// MENU_ID throws and stops the sync.
					pstmt.setInt(2, Integer.parseInt(menuEle.getAttribute("MENU_ID")));
					for (int j = 0; j < fieldCount; j++) {
						String fieldValue = menuEle.getAttribute(menuFields[j].name);
						// Empty FLOAT and INTEGER attributes become SQL NULL, while empty VARCHAR
						// attributes are stored as empty strings; a non-numeric value in a numeric
						// field throws.
						if(menuFields[j].sqlType == Types.FLOAT){
							if (!"".equals(fieldValue) && fieldValue != null)
							     pstmt.setFloat(j + 3, Float.valueOf(fieldValue));
							else
							     pstmt.setNull(j + 3, Types.FLOAT);
						} else if(menuFields[j].sqlType == Types.INTEGER){
							if (!"".equals(fieldValue) && fieldValue != null)
							     pstmt.setInt(j + 3, Integer.valueOf(fieldValue));
							else
							     pstmt.setNull(j + 3, Types.INTEGER);
		                } else {
							pstmt.setString(j + 3, fieldValue);
		                }
							
					}
					pstmt.executeUpdate();
				}

			}

			logger.log(Level.INFO," insertion completed ");
			 // Product rows whose menu ids are no longer in staging are deleted before the
			 // comparison.
			 stmt.executeUpdate(deleteUnwantedMenusQuery);
			logger.log(Level.INFO," deleted unwanted menus ");
			
			// The select adds only staging rows whose VERT_LIST is ALL or contains the short name
			// anywhere.
			logger.log(Level.INFO," select query  =  "+verticalMenuQuery+verticalShortName+"%'");
			rs = stmt.executeQuery(verticalMenuQuery+verticalShortName+"%'"); 
			logger.log(Level.INFO," selected ");
			
			while (rs.next()) {
				// SHIFT_CONSTANT=SHIFT_CONSTANT is a no-op assignment so every changed column can
				// be appended uniformly as ", column=value".
				StringBuilder updateQuery = new StringBuilder(" UPDATE product_menu_master SET SHIFT_CONSTANT=SHIFT_CONSTANT ");
				String r1Value;
				String r2Value;
				boolean updateQueryRequired = false;

				for (int i = 0; i < fieldCount; i++) {
					r1Value = rs.getString("R1_" + menuFields[i].name);
					r2Value = rs.getString("R2_" + menuFields[i].name);

					// Staging null with a product value sets the column to NULL; both null means
					// no change for that column.
					if (r1Value == null) {
						if (r2Value != null) {
							updateQueryRequired = true;
							updateQuery.append(" , ").append(menuFields[i].name).append("=NULL ");
						}

						continue;
					}

					// A missing or different product value is overwritten with the staging text,
					// always quoted and with single quotes doubled, e.g. O'Brien becomes
					// 'O''Brien'.
					if (r2Value == null || !r2Value.equals(r1Value)) {
						updateQueryRequired = true;
                      updateQuery.append(" , ").append(menuFields[i].name).append("='").append(r1Value.replaceAll("'", "''")).append('\'');
					}

				}

				// Example for menu 120 with a new caption: " UPDATE product_menu_master SET
				// SHIFT_CONSTANT=SHIFT_CONSTANT  , MENU_CAPTION='New' WHERE  product_id=5 and
				// menu_id=120". For menus with no product row the update matches nothing; the
				// insert below adds them.
				if (updateQueryRequired) {
					updateQuery.append(menuIdWhereClause + rs.getInt("R1_MENU_ID"));
					stmt.addBatch(updateQuery.toString());
					
				}
			}
			
			// All updates collected in the loop run in one batch after the result set is fully
			// read.
			stmt.executeBatch();

			// Copies staging rows that have no product row; R1.* inserts by column position, so
			// both tables need the same column order.
			proceed = stmt.execute(" INSERT INTO product_menu_master select R1.* from con_product_menu_master R1 left join" +
					" product_menu_master  R2  on  R1.product_id=R2.product_id and R1.MENU_ID=R2.MENU_ID  " +
					"where R2.PRODUCT_ID IS NULL ");
		} finally {
			// Statement, result set and prepared statement are closed whether or not the sync
			// succeeded.
			if (pstmt != null) pstmt.close();
			if (rs != null) rs.close();
			if (stmt != null) stmt.close();

		}
	}

	/**
	 * Needs exactly four arguments and runs only loading and consolidation; the database sync in
	 * genMenuQueries is not called here. Any exception, including the duplicate check, is logged
	 * and ends the process with status 1.
	 */
	public static void main(String[] args) {
		try {

			PatchMenuAnalyser menuAnalyser = new PatchMenuAnalyser();
			
			if (args.length == 4) {
				for (int i = 0; i < args.length; i++) {
					// Sets both values when the arguments come in the order -prod_dir <dir>
					// -menu_name <name>.
					if (args[i].equals("-prod_dir") && args[i + 2].equals("-menu_name")) {
						appRootDir = args[i + 1];
						menuName = args[i + 3];
						logger.log(Level.INFO,"PROD-DIR" + appRootDir);
						logger.log(Level.INFO,"MENU NAME" +menuName);
					}
				}
			} else {
				throw new Exception("Usage : PatchMenuAnalyser -prod_dir arg2 -menu_name arg3");
			}
			
			menuAnalyser.loadLayers(menuName);
			menuAnalyser.consolidateMenus();
		} catch (Exception e) {
			logger.log(Level.SEVERE,"Exception", e);
			System.exit(1);
		}

	}

	/**
	 * Pairs a menu column name with its java.sql.Types code; the code decides whether
	 * genMenuQueries binds the value as a float, an integer or a string.
	 */
	private class MenuField {
		public String name;
		public int sqlType;

		public MenuField(String fieldName, int sqlType) {
			this.name = fieldName;
			this.sqlType = sqlType;
		}
	}
}
