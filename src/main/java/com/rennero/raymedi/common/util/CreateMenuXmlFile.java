/*
 * Generates a menu XML file from struts and tiles configuration files, and is run from the command
 * line through main. main splits the comma-separated struts and tiles lists and collects the
 * -resource property files, then doProcess loads the properties and calls buildMenuXml.
 * buildMenuXml parses the first struts file, then each tiles file in order, filling the instance's
 * header, submenu and extra menu collections. After every tiles file is parsed, resolveSubMenus
 * attaches each header menu's submenu or sub-tab list as its children, and the tree is written out
 * recursively, with the extra menus nested under a fixed popups menu. Duplicate menu ids fail the
 * run after the file is written; broken parent-child links are only logged.
 */
package com.rennero.raymedi.common.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * This class is used to process the StrutsConfig.xml and Tiles xml files to produce menu.xml
 * file needed for the purpose of menu definition. Input parameters includes:
 * <ul>
 *  <li>Comma separated multiple struts config file</li>
 *  <li>Comma separated multiple tiles config file</li>
 *  <li>Menu File to be generated (menu.xml)</li>
 *  <li>Optional resource property files, each given after -resource</li>
 * </ul>
 * Process includes:
 *  <ul>
 *  <li>Parsing the first struts config file</li>
 *  <li>Parsing each tiles config file</li>
 *  <li>Produces the menu.xml for the purpose of menu definition</li>
 *  <li>Checks that the resources referenced in the tiles files
 *  are defined in the loaded properties</li>
 *  </ul>
 */
public class CreateMenuXmlFile {

    /** Instance of Logger class. */
    private static Logger logger = Logger.getLogger("CreateMenuXmlFile.class");

    /** Menu List of type XMenu. */
    private ArrayList headerMenus = new ArrayList();

    /** A HashMap of XMenu ArrayList's. */
    private LinkedHashMap subMenuLists = new LinkedHashMap();

    /** A List of Menu's. */
    private ArrayList extraMenus = new ArrayList();

    /** Stores unique menuIDs and its associated TILES file name. */
    private Hashtable menuIdOwners = new Hashtable();

    /** Stores all unique actions. */
    private Hashtable uniqueActions = new Hashtable();

    /** A mapping between SubMenu and its associated TILES xml file. */
    private HashMap<String, String> subMenuFiles = new HashMap<String, String>();

    /** Maps a tab name to the menu list that declares it. */
    private Hashtable tabNameLists = new Hashtable();

    /** Quote character. */
    public static final String Q = "\"";

    /** NL member variable. */
    public static final String nl = System.getProperty("line.separator");

    /** Properties object maintained for menu process. */
    private Properties properties = new Properties();

    /** boolean value indicating whether Properties loaded or not. */
    private boolean propertiesLoaded = false;

    /** Duplicate ID Error. */
    private boolean duplicateIdError = false;

    /** Parent Child Error. */
    private boolean parentChildError = false;

    /** Pending flag. */
    private boolean pendingFlag = false;

    /** resolvedNames member variable. */
    private HashMap resolvedNames = new HashMap();

    /**
      * Parses the struts and tiles configuration files and writes the menu XML file.
      *
      * @param struts
      *                  Struts config files; only the first one is parsed
      * @param tiles
     *                  Tiles configuration files
      * @param menuFile
     *                  Menu XML file name
      * @throws Exception .
      */

    private void buildMenuXml(ArrayList<File> struts, ArrayList<File> tiles, final String menuFile)
        throws Exception {

        /*
          * Parse the struts-config.xml and tiles-defs.xml to produce Menu.xml
          */
        File file = struts.get(0);
        // Only the first entry of struts is read, so an empty list makes get(0) throw
        // IndexOutOfBoundsException before any tiles file is touched.
        parseStrutsConfig(file);

        // parse the tiles file.
        for (int i = 0; i < tiles.size(); i++) {
            logger.log(Level.INFO, ">>>>>>>>>>>>>>>>>>>>>>> Parsing the tiles file :" + tiles.get(i));
            // The collections that parseTilesConfig fills accumulate across files, so a submenu
            // defined in one tiles file can be referenced by a header menu in another. A file with
            // undefined resources throws here, which stops the loop before the output file is
            // opened.
            parseTilesConfig(tiles.get(i));
        }

        logger.log(Level.INFO, ">>>>>>>>>>>>>>>>>>>>>>> Tiles Parse Ended :");

        // resolveSubMenus records each submenu or tab name it expands in resolvedNames, so the map
        // is emptied to begin resolution with no name marked as processed.
        resolvedNames.clear();

        // resolve the submenus of the header menus
        for (int i = 0; i < headerMenus.size(); i++) {
            // Resolution has to wait until every tiles file is parsed, because subMenuLists is
            // complete only then. A submenu name reached twice throws, which aborts the build
            // before the output file is created.
            resolveSubMenus((XMenu) headerMenus.get(i));
        }

        // write the menus to menu.xml

        FileWriter fileWriter = new FileWriter(menuFile);
        // The output is built by string concatenation with the platform line separator; the root
        // element wraps the header menu trees, followed by the popups menu.
        fileWriter.write("<menulist>" + nl);

        // create menu header tag
        for (int i = 0; i < headerMenus.size(); i++) {
            // Header menus start with an empty prefix, and writeMenuElement adds four spaces for
            // each level of children.
            writeMenuElement(fileWriter, "", (XMenu) headerMenus.get(i));
        }

        // The popups container is a fixed element with id 813, the same id that parseTilesConfig
        // registers for each tiles file and that storeUniqueId never reports as a duplicate.
        fileWriter.write(" <menu id=\"813\" name=\"Other Popups\" action=\"Popups\">" + nl);

        // write the extra menus under the popups menu
        for (int i = 0; i < extraMenus.size(); i++) {
            XMenu xMenu = (XMenu) extraMenus.get(i);

            // write menu details to menu.xml
            String popupString = "";

            // popupName comes from a menupopup put. When it is absent, the popup attribute is left
            // out entirely rather than written empty.
            if (xMenu.popupName == null) {
                popupString = "";
            } else {
                popupString = " popup=\"" + xMenu.popupName + "\" ";
            }

            // report menu names of 55 chars or more
            if (xMenu.menuName.length() >= 55) {
                // The length check only logs, and the name is still written in full; for example,
                // a 60-character name logs "(60)" and the loop goes on.
                logger.log(Level.INFO, "ERROR: menu id=" + xMenu.menuId + " with name="   
                    + xMenu.menuName + " " + "exceeds 55 chars..... (" + xMenu.menuName.length() + ") ");
            }

            // Extra menus are always self-closing and carry no icon attribute. The name goes
            // through getEscapeMenuName and the action through XmlUtil.escapeXml, while menuId and
            // popupName are written as they are.
            fileWriter.write("     <menu  id=\"" + xMenu.menuId + "\" name=" + Q
                + getEscapeMenuName(xMenu.menuName) + "\" action=" + Q
                + XmlUtil.escapeXml(xMenu.menuAction) + Q + popupString + "/>" + nl);
        }

        // Closes the popups menu, then the root element, so every extra menu stays nested under
        // the popups menu.
        fileWriter.write(" </menu>" + nl);

        fileWriter.write("</menulist>" + nl);
        // Closing flushes the writer's buffered output; without it the file could be left
        // incomplete.
        fileWriter.close();
    }

    /**
      * write menus to menu.xml
      *
      * @param fileWriter
     *                    writer of the menu XML file
      * @param prefix
     *                    prefix
      * @param xMenu
     *                    xMenu object
      * @throws Exception .
      */
    private void writeMenuElement(final FileWriter fileWriter, final String prefix,
        final XMenu xMenu) throws Exception {
        // children is filled only by resolveSubMenus, so a menu with no resolved submenu or tab
        // list has size 0 here and is written as a self-closing element.
        int size = xMenu.children.size();
        fileWriter.write(prefix);

        // menu names should stay shorter than 55 chars
        if (xMenu.menuName.length() >= 55) {
            // As for the extra menus, an over-long name is only logged and is still written.
            logger.log(Level.INFO, "ERROR: menu id=" + xMenu.menuId + " with name=" 
                + xMenu.menuName + " " + "exceeds 55 chars..... (" + xMenu.menuName.length() + ") ");
        }
        
        // icon is concatenated without escaping, so a menu that has no icon property is written
        // with icon="null".
        fileWriter.write(" <menu id=\"" + xMenu.menuId + "\" name=" + Q
            + getEscapeMenuName(xMenu.menuName) + "\" action=" + Q
            + XmlUtil.escapeXml(xMenu.menuAction) + "\" icon=" + Q + xMenu.icon + Q);

        // A leaf closes in a single tag; otherwise the element is opened and its children follow
        // with a deeper prefix.
        if (size == 0) {
            fileWriter.write("/>" + nl);
        } else {
            // open the element and write the child menus
            fileWriter.write(">" + nl);
            // Each level adds four spaces; for example, a grandchild of a header menu is written
            // after eight spaces plus the space that leads the tag.
            String childPrefix = prefix + "    ";

            for (int i = 0; i < size; i++) {
                XMenu childMenu = (XMenu) xMenu.children.get(i);
                // The recursion follows the order of the children list, which is the order in
                // which resolveSubMenus appended them.
                writeMenuElement(fileWriter, childPrefix, childMenu);
            }

            // The closing tag reuses this menu's own prefix, so it lines up with the opening tag.
            fileWriter.write(prefix);
            fileWriter.write(" </menu>" + nl);
        }
    }

    /**
      * resolve the submenus of the header menus
      *
      * @param xmenu
     *                    xmenu object
      * @throws Exception .
      */

    private void resolveSubMenus(final XMenu xmenu) throws Exception {

        // parentSubMenu, taken from the submenu property, is tried first; subTabName is used only
        // when the menu has no submenu.
        String submenu = xmenu.parentSubMenu;
        String subtabname = xmenu.subTabName;

        if (submenu != null) {
            // A submenu name may be expanded only once per build. A second reference from any menu
            // throws and aborts the run, unlike the sub-tab branch, which only logs.
            if (resolvedNames.get(submenu) != null) {
                Exception exp = new Exception(
                        "Try to do duplicate processing of submenu : " + submenu);
                throw exp;
            } else {
                // The name is marked before its children are resolved, so a submenu whose children
                // lead back to it hits the duplicate check instead of recursing without end.
                resolvedNames.put(submenu, submenu);

                // get the submenu list
                ArrayList subMenuList = (ArrayList) subMenuLists.get(submenu);

                if (subMenuList != null) {
                    // Children are appended in the list's order, which is the order beans were
                    // collected across the tiles files, and each child is resolved at once, so the
                    // tree is built depth first.
                    for (int i = 0; i < subMenuList.size(); i++) {
                        XMenu subChildXmenu = (XMenu) subMenuList.get(i);
                        xmenu.children.add(subChildXmenu);
                        resolveSubMenus(subChildXmenu);
                    }
                } else {
                    // A submenu name with no collected list is logged with a stack trace and
                    // flagged, not thrown, so this menu keeps no children and is written as a
                    // leaf.
                    Exception exp = new Exception("Could not able to get the submenu value - "
                            + submenu + " for xmenu:" + xmenu.menuName);
                    logger.log(Level.INFO, "Exception", exp);
                    parentChildError = true;

                    return;
                }

            }
        } else if (subtabname != null) {
            // Unlike the submenu branch, a repeated tab name is only logged and flagged, and this
            // menu gets no children from this call.
            if (resolvedNames.get(subtabname) != null) {
                Exception exp = new Exception("Try to do duplicate processing of submenu : "
                        + submenu + "for subtabname:" + subtabname);
                logger.log(Level.INFO, "Exception", exp);
                parentChildError = true;

                return;
            } else {
                // The tab name is marked before its list is walked, for the same reason as submenu
                // names.
                resolvedNames.put(subtabname, subtabname);

                // Tab lists are looked up in the same subMenuLists map, where parseTilesConfig
                // stores the definitions whose names end in SubTab.
                ArrayList subTabList = (ArrayList) subMenuLists.get(subtabname);

                if (subTabList != null) {
                    for (int i = 0; i < subTabList.size(); i++) {
                        XMenu subChildXmenu = (XMenu) subTabList.get(i);
                        xmenu.children.add(subChildXmenu);
                        resolveSubMenus(subChildXmenu);
                    }
                } else {
                    // A tab name with no collected list is flagged for doProcess, which only logs
                    // it and does not fail the run.
                    Exception exp = new Exception("Could not able to get the subtabname value - "
                            + subtabname + " for xmenu:" + xmenu.menuName);
                    logger.log(Level.INFO, "Exception", exp);
                    parentChildError = true;
                }
            }
        } else {
            // A menu with neither property is a leaf and needs no resolution.
            return;
        }

    }

    /**
      * Strut Configuration.
      *
      * @param strutsFile
     *                    struts config file
      * @throws Exception .
      */
    public void parseStrutsConfig(final File strutsFile) throws Exception {
        FileInputStream fileInputStream = new FileInputStream(strutsFile);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // This setting takes effect only when the parser validates against a DTD. Otherwise
        // whitespace text nodes stay among the child nodes, and the loops below skip them by
        // comparing node names.
        factory.setIgnoringElementContentWhitespace(true);

        DocumentBuilder builder = factory.newDocumentBuilder();

        // external entities resolve to empty content
        builder.setEntityResolver(new EntityResolver() {
                // Every external entity, such as a DTD named in the DOCTYPE, is answered with
                // empty input, so parsing never reads or fetches it.
                public org.xml.sax.InputSource resolveEntity(final String publicID,
                    final String systemID) {
                    return new org.xml.sax.InputSource(new ByteArrayInputStream(new byte[0]));
                }
            });

        Document d = builder.parse(fileInputStream);

        // getElementsByTagName returns the action elements at any depth in document order; when
        // there are none, the loop runs zero times.
        NodeList actions = d.getElementsByTagName("action");

        if (actions == null) {
            throw new Exception("Could not able to find the action ...");
        } else {
            for (int i = 0; i < actions.getLength(); i++) {
                Element action = (Element) actions.item(i);

                String actionPath = action.getAttribute("path");
                XAction xAction = new XAction();
                NodeList nodes = action.getChildNodes();

                for (int j = 0; j < nodes.getLength(); j++) {
                    Node node = nodes.item(j);

                    // Only direct child forward elements are looked at; their attributes are read
                    // into a table of names and values.
                    if ("forward".equalsIgnoreCase(node.getNodeName())) {
                        Hashtable attribs = getNodeAttributes(node);
                        String forwardPath = (String) attribs.get("path");
                        XForward xForward = new XForward();
                        xAction.forwards.addElement(xForward);
                    }
                }
            }
        }
    }

    /**
      * Defs Tiles Configuration.
      *
      * @param tilesFile
     *                    TILES file
      * @throws Exception .
      */

    public void parseTilesConfig(final File tilesFile) throws Exception {
        // menu ids 812 and 813 are registered as defaults; duplicate checking skips them
        storeUniqueId("812", "default");
        // Registering both ids again for every tiles file never raises an error, because
        // storeUniqueId exempts exactly these two ids from the duplicate check.
        storeUniqueId("813", "default");

        // used to report the file in which a menu is defined
        String fileName = tilesFile.getAbsolutePath();

        FileInputStream fileInputStream = new FileInputStream(tilesFile);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setIgnoringElementContentWhitespace(true);

        DocumentBuilder builder = factory.newDocumentBuilder();
        // external entities resolve to empty content
        builder.setEntityResolver(new EntityResolver() {
                public org.xml.sax.InputSource resolveEntity(final String publicID,
                    final String systemID) {
                    return new org.xml.sax.InputSource(new ByteArrayInputStream(new byte[0]));
                }
            });

        Document d;

        try {
            d = builder.parse(fileInputStream);
        } catch (Exception e) {
            // A parse failure is logged with the file path and rethrown unchanged, which ends the
            // whole build.
            logger.log(Level.INFO, "Problem in parsing the file " + tilesFile);
            throw e;
        }

        NodeList definitions = d.getElementsByTagName("definition");

        if (definitions == null) {
            throw new Exception("Could not able to find the definition ...");
        } else {
            // Undefined resources are gathered across every definition in this file, so all of
            // them are logged before the single exception at the end.
            ArrayList missingProperties = new ArrayList();

            for (int i = 0; i < definitions.getLength(); i++) {
                Element definition = (Element) definitions.item(i);

                String name = definition.getAttribute("name");
                String extendsNode = definition.getAttribute("extends");

                // Definitions are routed by name: header.menu feeds the header list, names ending
                // in SubMenu or SubTab feed a keyed list, and extra.submenu feeds the extra list.
                // The match is case-sensitive, so "extra.submenu" does not take the SubMenu
                // branch.
                if ("header.menu".equals(name)) {
                    collectMenuLists(headerMenus, definition, missingProperties, fileName);
                } else if (name.endsWith("SubMenu")) {
                    String key = name;

                    // a definition that extends another one shares its list
                    if ((extendsNode != null) && (extendsNode.length() > 0)) {
                        // For example, a definition adminSubMenu that extends baseSubMenu adds its
                        // beans to the list stored under baseSubMenu, so a header bean has to name
                        // baseSubMenu to reach them.
                        key = extendsNode;
                    }

                    // Lists are created lazily and reused, so the same key in several definitions
                    // or files gathers beans in parse order.
                    ArrayList subMenuList = (ArrayList) subMenuLists.get(key);

                    if (subMenuList == null) {
                        subMenuList = new ArrayList();
                    }

                    // Putting an existing key again leaves its LinkedHashMap position where it was
                    // first inserted.
                    subMenuLists.put(key, subMenuList);

                    String fileNameList = "";

                    // subMenuFiles is keyed by the definition's own name, not by the extends key,
                    // and it joins the path of each file that defines the name, for example "a.xml
                    // , b.xml" after two files.
                    if (subMenuFiles.get(name) != null) {
                        fileNameList = subMenuFiles.get(name) + " , ";
                    }

                    fileNameList = fileNameList + fileName;
                    subMenuFiles.put(name, fileNameList);
                    collectMenuLists(subMenuList, definition, missingProperties, fileName);
                } else if (name.endsWith("SubTab")) {
                    String key = name;

                    // a definition that extends another one shares its list
                    if ((extendsNode != null) && (extendsNode.length() > 0)) {
                        // Same keying as submenus: a SubTab definition that extends another adds
                        // its beans to the list stored under the extended name.
                        key = extendsNode;
                    }

                    ArrayList subTabList = (ArrayList) subMenuLists.get(key);

                    if (subTabList == null) {
                        subTabList = new ArrayList();
                    }

                    subMenuLists.put(key, subTabList);

                    String fileNameList = "";

                    if (subMenuFiles.get(name) != null) {
                        fileNameList = subMenuFiles.get(name) + " , ";
                    }

                    fileNameList = fileNameList + fileName;
                    subMenuFiles.put(name, fileNameList);
                    collectMenuLists(subTabList, definition, missingProperties, fileName);
                } else if ("extra.submenu".equals(name)) {
                    // Extra menus gathered here end up under the popups menu without submenu
                    // resolution.
                    collectMenuLists(extraMenus, definition, missingProperties, fileName);
                }

                // start get node elements for its property
                NodeList nodes = definition.getChildNodes();
                String title = null;
                String actionPath = null;
                String menuId = null;
                String menupopup = null;
                String iconName = null;

                for (int j = 0; j < nodes.getLength(); j++) {
                    Node node = nodes.item(j);

                    // A repeated put name keeps its last value, because each match overwrites the
                    // local variable.
                    if ("put".equalsIgnoreCase(node.getNodeName())) {
                        Hashtable attribs = getNodeAttributes(node);

                        String propertyName = (String) attribs.get("name");
                        String propertyValue = (String) attribs.get("value");

                        if ("title".equals(propertyName)) {
                            title = propertyValue;
                        } else if ("actionPath".equals(propertyName)) {
                            actionPath = propertyValue;
                        } else if ("menuid".equals(propertyName)) {
                            menuId = propertyValue;
                        } else if ("menupopup".equals(propertyName)) {
                            menupopup = propertyValue;
                        } else if ("icon".equals(propertyName)) {
                            iconName = propertyValue;
                        }
                    }
                }

                // All three of title, actionPath and menuid are required, and a definition lacking
                // any of them is skipped without error; menupopup and icon may stay null.
                if ((title != null) && (actionPath != null) && (menuId != null)) {
                    XMenu extraMenu = new XMenu();
                    extraMenu.menuId = menuId;
                    extraMenu.menuName = title;
                    // For example, "/patient/search" is stored as "patient/search".
                    extraMenu.menuAction = stripLeadingSlash(actionPath);
                    extraMenu.parentSubMenu = null;
                    extraMenu.popupName = menupopup;
                    extraMenu.icon = iconName;
                    // The id is recorded against this file, so the same menuid in two definitions
                    // or files sets the duplicate flag that doProcess throws on after writing.
                    storeUniqueId(menuId, fileName);
                    storeUniqueAction(extraMenu.menuAction);
                    extraMenus.add(extraMenu);
                }
            }

            // log the missing properties and fail
            if (missingProperties.size() > 0) {
                // Each undefined resource gets its own log line, and then one exception stops the
                // build. Menus already collected from this file stay in the shared lists, but no
                // output file is written.
                for (int i = 0; i < missingProperties.size(); i++) {
                    String resource = (String) missingProperties.get(i);
                    String message = "Property '" + resource
                        + "' not found in ApplicationResource.properties file. But defined in tiles-defs.xml";
                    logger.log(Level.INFO, message);
                }

                throw new Exception(
                    "The above properties are not defined in ApplicationResource.properties file. But defined in tiles-defs.xml");
            }
        }
    }

    /**
      * Collects the menu beans of a definition's menu lists.
      *
      * @param menuList
     *                    list receiving the menus
      * @param definition
     *                    definition
      * @param missingProperties
     *                    list receiving undefined resources
      * @param fileName
     *                    fileName
      * @throws Exception .
      */

    private void collectMenuLists(final ArrayList menuList, final Element definition,
        final ArrayList missingProperties, final String fileName) throws Exception {
        // Only direct putList children named subList, tabList, additionalMenuList or subTabNodes
        // are read. foundMenuList is set again for each putList, so one match does not carry over
        // to the next list.
        NodeList nodes = definition.getChildNodes();
        boolean foundMenuList = false;

        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);

            if ("putList".equalsIgnoreCase(node.getNodeName())) {
                Hashtable args = getNodeAttributes(node);
                String key = (String) args.get("name");

                if (("subList".equals(key)) || ("tabList".equals(key))
                        || ("additionalMenuList".equals(key)) || ("subTabNodes".equals(key))) {
                    foundMenuList = true;
                } else {
                    foundMenuList = false;
                }

                if (foundMenuList == false) {
                    continue;
                }

                NodeList items = node.getChildNodes();

                for (int j = 0; j < items.getLength(); ++j) {
                    Node bean = items.item(j);

                    // Only bean elements inside the matched putList become candidate menus; any
                    // other child nodes are skipped.
                    if ("bean".equalsIgnoreCase(bean.getNodeName())) {
                        String title = null;
                        String menuId = null;
                        String menuPopup = null;
                        String actionName = null;
                        String subMenuName = null;
                        String iconName = null;
                        String subTabName = null;
                        NodeList setProperties = bean.getChildNodes();

                        for (int k = 0; k < setProperties.getLength(); ++k) {
                            Node setProperty = setProperties.item(k);

                            // Each set-property fills one field chosen by its property attribute,
                            // and a repeated property keeps the last value.
                            if ("set-property".equalsIgnoreCase(setProperty.getNodeName())) {
                                Hashtable hashArgs = getNodeAttributes(setProperty);
                                String property = (String) hashArgs.get("property");
                                String value = (String) hashArgs.get("value");

                                if ("value".equals(property)) {
                                    title = value;
                                } else if ("menuid".equals(property)) {
                                    menuId = value;
                                } else if ("menupopup".equals(property)) {
                                    menuPopup = value;
                                } else if ("link".equals(property)) {
                                    actionName = value;
                                } else if ("submenu".equals(property)) {
                                    subMenuName = value;
                                } else if ("tabname".equals(property)) {
                                    subTabName = value;
                                    // The tab name is mapped to the list receiving this bean right
                                    // away, even if the bean is later dropped for lacking a
                                    // menuid.
                                    tabNameLists.put(value, menuList);
                                } else if ("icon".equals(property)) {
                                    iconName = value;
                                } else if ("resource".equals(property)) {
                                    // Resources are checked only once a property file has been
                                    // opened, so with no -resource arguments no resource can be
                                    // reported as undefined.
                                    if ((propertiesLoaded)
                                            && (properties.getProperty(value) == null)) {
                                        missingProperties.add(value);
                                    }
                                }
                            }
                        }

                        // A bean without a menuid is dropped without any error.
                        if (menuId != null) {
                            XMenu menubar = new XMenu();
                            menubar.menuId = menuId;
                            menubar.menuName = title;
                            menubar.menuAction = stripLeadingSlash(actionName);
                            menubar.parentSubMenu = subMenuName;
                            menubar.subTabName = subTabName;
                            menubar.popupName = menuPopup;
                            menubar.icon = iconName;
                            // The id and action are registered before the checks below, so a bean
                            // that then throws has already been recorded.
                            storeUniqueId(menuId, fileName);
                            storeUniqueAction(menubar.menuAction);

                            // A bean in a tabList has to name a submenu; the message labels the
                            // title as tabname.
                            if (("tabList".equals(key)) && (subMenuName == null)) {
                                Exception exp = new Exception("Invalid submenu value.  menuid='"
                                        + menuId + "' tabname='" + title + "' link='" + actionName
                                        + "' submenu='" + subMenuName + "' ");
                                throw exp;
                            }

                            // A bean with a null title is rejected, and the message shows all four
                            // values.
                            if ((menuId == null) || (title == null) || (actionName == null)) {
                                Exception exp = new Exception(
                                        "Invalid value in menuid='" + menuId + "' tabname='" + title
                                            + "' link='" + actionName + "' submenu='" + subMenuName
                                            + "' ");
                                throw exp;
                            }

                            // Only beans that pass both checks reach the list, in document order.
                            menuList.add(menubar);
                        }
                    }
                }
            }
        }
    }

    /**
      * strip leading slash.
      *
      * @param urlPath
     *                    url path
      * @return urlpath
      */
    private static String stripLeadingSlash(String urlPath) {
        // Only one leading slash is removed: "/a/b" becomes "a/b" and "//a" becomes "/a". A null
        // path throws NullPointerException.
        if (urlPath.startsWith("/")) {
            urlPath = urlPath.substring(1);
        }

        return urlPath;
    }

    /**
      * Retrieve attributes value.
      *
      * @param node
     *             xmenu node
      * @return attribs
      */
    private static Hashtable getNodeAttributes(final Node node) {
        // getAttributes returns null for nodes that are not elements, such as text nodes, and
        // those get an empty table.
        NamedNodeMap nodes = node.getAttributes();
        Hashtable attribs = new Hashtable();

        if (nodes == null) {
            return attribs;
        }

        for (int i = 0; i < nodes.getLength(); i++) {
            Node attribute = nodes.item(i);
            // Keys are attribute names exactly as written, including any namespace prefix.
            attribs.put(attribute.getNodeName(), attribute.getNodeValue());
        }

        return attribs;
    }

    /**
      * store unique action.
      *
      * @param action
     *                action
      * @throws Exception .
      */
    public void storeUniqueAction(final String action) throws Exception {
        // The two link values "#" and "#firsttab#" are never recorded.
        if (action.equals("#")) {
            return;
        }

        if (action.equals("#firsttab#")) {
            return;
        }

        // Storing the action as its own key collapses repeats into one entry; unlike ids, repeated
        // actions are not reported.
        uniqueActions.put(action, action);
    }

    /**
      * store uniqueid.
      *
      * @param menuId
     *                menuId
      * @param fileName
     *                fileName
      * @throws Exception .
      */
    public void storeUniqueId(final String menuId, final String fileName) throws Exception {
        // The previous owner is read before it is overwritten, so a duplicate can report both
        // files.
        String name = (String) menuIdOwners.get(menuId);

        if (name != null) {
            // Repeats of 812 and 813 pass without a message; for these digit strings the
            // case-insensitive compare behaves like a plain equals.
            if (("812".equalsIgnoreCase(menuId)) || ("813".equalsIgnoreCase(menuId))) {
            } else {
                logger.log(Level.INFO, "ERROR: Duplicate Menu ID :: " + menuId + " exists in " + name + " and "
                    + fileName + " ");

                // The flag only records the error, so the run goes on and every duplicate is
                // logged; doProcess throws once, after the file is written.
                duplicateIdError = true;
            }
        }

        // The owner always becomes the latest file, so a third occurrence of an id reports the
        // second file, not the first.
        menuIdOwners.put(menuId, fileName);
    }

    /**
      * escape menu name.
      *
      * @param menuName
     *                 menu name
      * @return menuName
      */
    public String getEscapeMenuName(final String menuName) {
        // XmlUtil.escapeXml is applied first, and then each "&#x20;" in the escaped text becomes a
        // plain space again.
        String str = XmlUtil.escapeXml(menuName);
        str = str.replaceAll("&#x20;", " ");
        return str;
    }

    /**
      * XAction.
      */
    class XAction {
        /** list of forward pages. */
        Vector forwards = new Vector();

    }

    /**
      * A menu entry read from a tiles file.
      */
    class XMenu {
        /**
         * Comes from the menuid value; it must be unique across all tiles files, except for 812
         * and 813.
         */
        String menuId = null;
        /**
         * The bean's value property, or a definition's title put.
         */
        String menuName = null;
        /**
         * The link or actionPath, with one leading slash removed.
         */
        String menuAction = null;
        /**
         * A key into subMenuLists, which resolveSubMenus tries before subTabName.
         */
        String parentSubMenu = null;
        /**
         * Written to the output only for extra menus.
         */
        String popupName = null;
        /**
         * Written to the output only for menus written by writeMenuElement, and without escaping.
         */
        String icon = null;
        /**
         * Used by resolveSubMenus only when parentSubMenu is null.
         */
        String subTabName = null;
        /**
         * Filled only during resolution; an empty list makes writeMenuElement emit a self-closing
         * element.
         */
        ArrayList children = new ArrayList();
    }

    /**
      * XForward.
      */
    class XForward {
    }

    /**
      * Loads the resource properties and builds the menu XML file.
      *
      * @param propertyFileList
     *                    resource property files
      * @param strutsConfigList
     *                    struts config files
      * @param tilesFileList
     *                    tiles config files
      * @param menuFile
     *                    menu XML file name
      * @throws Exception .
      */
    public void doProcess(final ArrayList<File> propertyFileList, final ArrayList<File> strutsConfigList,
        final ArrayList<File> tilesFileList, final String menuFile) throws Exception {
        // Only the duplicate flag is reset here. The collections and parentChildError keep their
        // contents, so a second call on the same instance adds to the menus of the first.
        duplicateIdError = false;

        for (int i = 0; i < propertyFileList.size(); i++) {
            File propertyFile = propertyFileList.get(i);

            try {
                FileInputStream fileInputStream = new FileInputStream(propertyFile);
                // The flag is set as soon as a file opens, before load. Later files load into the
                // same Properties, so a key repeated in a later file replaces the earlier value.
                propertiesLoaded = true;
                properties.load(fileInputStream);
            } catch (Exception e) {
                // A property file that cannot be opened or read is logged with its path and
                // rethrown, so no menu file is written.
                logger.log(Level.INFO, "Problem in parsing file: " + propertyFile.getAbsolutePath());
                throw e;
            }
        }

        buildMenuXml(strutsConfigList, tilesFileList, menuFile);

        // This is checked only after the file is written, so a run with duplicate ids leaves a
        // complete menu file on disk and still ends with exit status 1 through main.
        if (duplicateIdError) {
            Exception exp = new Exception(
                    "Unique Menu ID error exists. Please do fix and proceed");
            throw exp;
        }

        // parent child relation errors are only logged, not thrown
        logger.log(Level.INFO, "*** CreateMenuXmlFile :: Error not thrown for is_parent_child_relation_error " + "until the build is stable...");

        // The exception is created only to log it with a stack trace; it is not thrown, so the run
        // still succeeds.
        if (parentChildError) {
            Exception exp = new Exception(
                    "Menu Parent Child relationship error exists. Please do fix and proceed");
            logger.log(Level.INFO, "Exception", exp);
        }
    }

    /**
      * main
      *
      * @param args
     *                struts files, tiles files, menu file, then -resource file pairs
      */
    public static void main(final String[] args) {
        try {
            CreateMenuXmlFile createMenuXmlFile = new CreateMenuXmlFile();
            ArrayList propFileList = new ArrayList();

            // resource files
            for (int i = 3; i < args.length; i++) {
                // Options are scanned from the fourth argument onward, and the match ignores case.
                // Each -resource takes the next argument as a file, so a trailing -resource throws
                // ArrayIndexOutOfBoundsException, which is caught below.
                if ("-resource".equalsIgnoreCase(args[i])) {
                    String resourceFile = args[i + 1];
                    propFileList.add(new File(resourceFile));
                }
            }

            // strut
            String[] strutsConfigList = args[0].split(",");

            // tile
            String[] tilesFileList = args[1].split(",");

            // strut
            ArrayList strutsConfLst = new ArrayList();

            // tile
            ArrayList tilesFileLst = new ArrayList();

            // strut
            for (int i = 0; i < strutsConfigList.length; i++) {
                // Paths are used exactly as split, with no trimming, so "a.xml, b.xml" yields a
                // file named " b.xml" with a leading space.
                strutsConfLst.add(new File(strutsConfigList[i]));
            }

            // tile
            for (int i = 0; i < tilesFileList.length; i++) {
                tilesFileLst.add(new File(tilesFileList[i]));
            }

            // args[2] names the output file; with fewer than three arguments the array access
            // throws and the process exits with status 1.
            createMenuXmlFile.doProcess(propFileList, strutsConfLst, tilesFileLst, args[2]);
        } catch (Exception e) {
            // Any failure, including the duplicate-id and undefined-resource exceptions, is logged
            // and ends the process with status 1.
            logger.log(Level.INFO, "Exception", e);
            System.exit(1);
        }

        // Reached only when doProcess returns normally; parent-child errors on their own still
        // give status 0.
        System.exit(0);
    }
}
