/*
 * Loads table definitions from schema XML files into XTable objects keyed by table name, and
 * collects view names from SQL query files. parseDataDictionary walks each table element, applies
 * the skip and duplicate lists held in PatchDB, and then fills the table's columns, primary keys,
 * foreign keys, indexes and composite auto-increment columns from its child elements. Foreign keys
 * and indexes are stored under keys built by the getX...Key helpers, which sort the column names
 * and join each with a leading dot, so a column set gives the same key in any order.
 * throwCustomException and the two static fields decide whether a duplicate table stops parsing or
 * is only counted and logged. checkProperDatatype checks a data-type string against fixed patterns
 * and names, apart from the parsing.
 */
package com.rennero.raymedi.common.schema;

import com.rennero.raymedi.common.util.PatchDB;
import com.rennero.raymedi.common.util.XmlReaderUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

/**
 * This class reads the schema XML file and converts it into the Java data. This class has prechecks on
 * the column definitions, skips the configured tables and checks the datatype format.
 */
@SuppressWarnings({"rawtypes"})
public final class SchemaXmlParser {

    // Every message here, warnings and errors alike, is logged at INFO level, apart from one FINE
    // trace for ignored column children.
    private static Logger logger = Logger.getLogger("SchemaXmlParser.class");

    // Read by throwCustomException: when true the exception passed in is rethrown; when false it
    // is only counted and logged. Being static, the setting applies to every caller in the
    // process.
    public static boolean throw_exception = true;
    // Raised by one for each exception that throwCustomException swallows while throw_exception is
    // false; nothing in this class resets it.
    public static int throw_error_count = 0;

    // Private so the class cannot be instantiated; every member is static.
    private SchemaXmlParser() {

    }

    /**
     * Read the DB data dictionary and mapped into program variable as XTable
     */
    public static void parseDataDictionary(String filename, LinkedHashMap hash_table) throws Exception {
        // Treats a duplicate table as an error, which goes through throwCustomException and so
        // still depends on throw_exception.
        parseDataDictionary(filename, hash_table, true);
    }

    // Parses one file and adds its tables to hash_table, which may already hold tables from
    // earlier calls, so several files can be loaded into one shared map. throw_dup_exception
    // chooses between dropping a duplicate table with a warning and raising an error for it. Parse
    // and file errors are rethrown after the file name or path is logged, and the stream is closed
    // in every case.
    public static void parseDataDictionary(String filename, LinkedHashMap hash_table, boolean throw_dup_exception)
            throws Exception {
        // Declared outside the try so the finally block can close it even when parsing fails.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filename);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // This setting drops whitespace between elements only when the parser validates
            // against a content model; without one, whitespace #text nodes still appear as
            // children, which is why the loops below check node types and names.
            dbf.setIgnoringElementContentWhitespace(true);
            DocumentBuilder db = dbf.newDocumentBuilder();

            Document doc = db.parse(fis);
            // Matches table elements at any depth, in document order.
            NodeList table_node_list = doc.getElementsByTagName("table");
            if (table_node_list != null) {

                //Starts Traversing the tags and print elements
                //Table tag loop start
                for (int counter = 0; counter < table_node_list.getLength(); counter++) {

                    // getElementsByTagName yields only Element nodes, so the cast holds.
                    Element node = (Element) table_node_list.item(counter);
                    XTable table_obj = new XTable();

                    // Numbers this table's columns in document order; the first accepted column
                    // element gets 1.
                    int column_sno = 0;
                    /* Table TAG start */
                    table_obj.name = node.getAttribute("name");
                    // Stored so a duplicate-table message can name both the earlier file and this
                    // one.
                    table_obj.filename = filename;

                    //neglect parsing the given skip tables...
                    if (PatchDB.patch_skip_table_list != null && PatchDB.patch_skip_table_list.contains(table_obj.name)) {
                        // A skipped table is never put in hash_table and its children are never
                        // read.
                        String msg = "WARNING: skipping the table : - " + table_obj.name;
                        logger.log(Level.INFO, msg);
                        continue;
                    }

                    // Tables without an edition or vertical attribute get "0". getAttribute
                    // returns an empty string for a missing attribute, so the length checks below
                    // are what detect absence.
                    String edition_number = "0";
                    String vertical_name = "0";
                    String tmp_edition = node.getAttribute("edition");
                    String tmp_vertical = node.getAttribute("vertical");
                    if (tmp_edition != null && tmp_edition.length() > 0) {
                        edition_number = tmp_edition.trim();
                        String msg = "Table : " + table_obj.name + " , Edition : " + edition_number;
                        logger.log(Level.INFO, msg);
                    }

                    if (tmp_vertical != null && tmp_vertical.length() > 0) {
                        vertical_name = tmp_vertical.trim();
                        String msg = "Table : " + table_obj.name + " , Vertical : " + vertical_name;
                        logger.log(Level.INFO, msg);
                    }

                    // A missing engine-type or charset attribute leaves an empty string here, not
                    // null.
                    table_obj.enginetype = node.getAttribute("engine-type");

                    table_obj.charset = node.getAttribute("charset");

                    // Keeps every attribute of the table element, including those already read
                    // into fields, as raw strings.
                    HashMap<String, String> ht_prop = XmlReaderUtil.getAttributes(node);
                    table_obj.ht_prop = new Hashtable<String, String>(ht_prop);
                    /* Table TAG end */

                    table_obj.edition = edition_number;
                    table_obj.vertical = vertical_name;

                    // The map may hold this name from an earlier table in this file or from a
                    // previous call with another file.
                    XTable existingTable = (XTable) hash_table.get(table_obj.name);
                    // A repeated table name is allowed only when PatchDB lists it as an accepted
                    // duplicate; any other repeat is handled here.
                    if (existingTable != null
                            && !PatchDB.patch_duplicate_table_list.contains(table_obj.name)) {
                        // With duplicates not treated as errors, the later definition is dropped
                        // whole and the table loaded first stays in the map.
                        if(!throw_dup_exception){
                            String msg = "WARNING: Ignoring the duplicate table entry - '" + table_obj.name
                                + "' exists. between " + table_obj.filename + " and " + existingTable.filename + " ";
                            logger.log(Level.INFO, msg);
                            continue;
                        }else{
                            // throwCustomException ends the parse when throw_exception is true.
                            // When it is false the error is only counted, and flow goes on to the
                            // else branch below, where this new table replaces the existing entry
                            // in hash_table.
                            Exception exception = new Exception("ERROR: Duplicate Table '" + table_obj.name
                                + "' exists. between " + table_obj.filename + " and " + existingTable.filename + " ");
                            throwCustomException(exception);
                        }
                    }

                    // For a listed duplicate, this file's columns, keys and indexes are added into
                    // the existing XTable; the new object, with its filename, edition and
                    // attributes, is discarded.
                    if(existingTable != null
                        && PatchDB.patch_duplicate_table_list.contains(table_obj.name)){
                        table_obj = existingTable;
                    }else{
                        // The table goes into the map before its children are read, so the loops
                        // below fill the same object the map holds.
                        hash_table.put(table_obj.name, table_obj);
                    }

                    /* All Columns of this Table load */
                    NodeList table_child_node_list = node.getChildNodes();
                    // Reads the table's direct children: columns, foreign-keys, index,
                    // unique-index and composite-auto-increment are handled; any other name except
                    // text and comments is logged and ignored.
                    for (int counter2 = 0; counter2 < table_child_node_list.getLength(); counter2++) {

                        Node child_node = table_child_node_list.item(counter2);
                        /* Columns tag start */
                        if ("columns".equalsIgnoreCase(child_node.getNodeName())) {
                            /*
                            * Column details for the columns
                            */
                            NodeList column_child_node_list = child_node.getChildNodes();

                            // Only column elements are read; whitespace, comments and other names
                            // inside columns are passed over silently.
                            for (int inner_counter = 0; inner_counter < column_child_node_list.getLength(); inner_counter++) {
                                Node column_node = column_child_node_list.item(inner_counter);

                                /* Column TAG start */
                                if (("column".equalsIgnoreCase(column_node.getNodeName())) && column_node.getNodeType() == Node.ELEMENT_NODE) {

                                    // Attributes absent from the element come back as null from
                                    // this map, which the null checks below rely on.
                                    HashMap<String, String> attributes = XmlReaderUtil.getAttributes(column_node);
                                    String colname = attributes.get("name");
                                    String description = attributes.get("description");
                                    String col_edition = attributes.get("edition");
                                    String col_vertical = attributes.get("vertical");

                                    NodeList inner_child_node_list = column_node.getChildNodes();

                                    // A column limited to an edition or vertical must have a
                                    // default child element. This exception is thrown directly, so
                                    // throw_exception does not soften it.
                                    if (col_edition != null || col_vertical != null) {
                                        if (!hasDefaultNode(inner_child_node_list)) {
                                            throw new Exception("Default value not specified for " + table_obj.name + " column " + colname);
                                        }
                                    }

                                    // Unlike the table attributes, the column values are checked
                                    // only for null, so the default "0" applies when the attribute
                                    // is absent.
                                    String edition_num = "0";
                                    String vertical_num = "0";
                                    if (col_edition != null) {
                                        edition_num = col_edition.trim();
                                    }
                                    if (col_vertical != null) {
                                        vertical_num = col_vertical.trim();
                                    }

                                    // Counts only accepted column elements, so the third column in
                                    // the file gets sno 3.
                                    column_sno++;
                                    XColumn column_obj = new XColumn();
                                    column_obj.name = colname;
                                    column_obj.sno = column_sno;
                                    column_obj.edition = edition_num;
                                    column_obj.vertical = vertical_num;

                                    // With no description attribute, the column name is used as
                                    // its description.
                                    if (description == null) {
                                        description = colname;
                                    }
                                    column_obj.description = description;


                                    // The column is stored before its children are read, so it
                                    // stays in the table even when its data-type is missing. A
                                    // repeated column name replaces the earlier entry under the
                                    // same key while sno keeps counting.
                                    table_obj.ht_column.put(colname, column_obj);

                                    // Children are applied in document order, so when a property
                                    // appears twice, the later element's value wins.
                                    for (int counter3 = 0; counter3 < inner_child_node_list.getLength(); counter3++) {
                                        Node inner_child_node = inner_child_node_list.item(counter3);

                                    /* details for the field */

                                        if ("data-type".equals(inner_child_node.getNodeName())) {
                                            // Stored as raw text without trimming, and not checked
                                            // with checkProperDatatype here.
                                            column_obj.datatype = inner_child_node.getTextContent();
                                        } else if ("unsigned".equalsIgnoreCase(inner_child_node.getNodeName())) {
                                            // Trimmed text equal to "true" in any case gives true;
                                            // every other value gives false without an error,
                                            // unlike the stricter checks below.
                                            boolean value = false;
                                            String tmp = inner_child_node.getTextContent().trim();
                                            if ("true".equalsIgnoreCase(tmp)) {
                                                value = true;
                                            }
                                            column_obj.unsigned = value;
                                        } else if ("primary-key".equals(inner_child_node.getNodeName())) {

                                            // P.K can't be skipped
                                            if (col_edition != null || col_vertical != null) {
                                                // A primary-key column must exist in every edition
                                                // and vertical, so restricting it is an error,
                                                // thrown directly.
                                                throw new Exception("Edition / Vertical should not be specified for primary key : " + table_obj.name + " column " + colname);
                                            }
                                            // Marks the column as part of the key and forces
                                            // notnull; because children are applied in order, a
                                            // nullable element after this one decides notnull in
                                            // the end.
                                            table_obj.ht_pk.put(colname, column_obj);
                                            column_obj.notnull = true;
                                        } else if ("nullable".equals(inner_child_node.getNodeName())) {
                                            // Only TRUE or FALSE in any case is accepted, and the
                                            // text is not trimmed, so a value with surrounding
                                            // spaces or line breaks throws.
                                            String nullable = inner_child_node.getTextContent();
                                            if ("TRUE".equalsIgnoreCase(nullable)) {
                                                column_obj.notnull = false;
                                            } else if ("FALSE".equalsIgnoreCase(nullable)) {
                                                column_obj.notnull = true;
                                            } else {
                                                throw new Exception("Unexpected value in table " + table_obj.name + " column " + column_obj.name + " nullable property=" + nullable);
                                            }
                                        } else if ("default".equals(inner_child_node.getNodeName())) {
                                            // Kept untrimmed; an empty default element stores an
                                            // empty string, which still counts as a default for
                                            // the check above.
                                            column_obj.default_value = inner_child_node.getTextContent();
                                        } else if ("unique".equals(inner_child_node.getNodeName())) {
                                            // The local name is reused for the unique value; the
                                            // same TRUE/FALSE rule and direct exception apply.
                                            String nullable = inner_child_node.getTextContent();
                                            if ("TRUE".equalsIgnoreCase(nullable)) {
                                                column_obj.unique = true;
                                            } else if ("FALSE".equalsIgnoreCase(nullable)) {
                                                column_obj.unique = false;
                                            } else {
                                                throw new Exception("Unexpected value in table " + table_obj.name + " column " + column_obj.name + " unique property=" + nullable);
                                            }
                                        } else if ("auto-increment".equals(inner_child_node.getNodeName())) {
                                            // Same TRUE/FALSE rule as nullable, applied to the
                                            // auto-increment flag.
                                            String nullable = inner_child_node.getTextContent();
                                            if ("TRUE".equalsIgnoreCase(nullable)) {
                                                column_obj.autoincrement = true;
                                            } else if ("FALSE".equalsIgnoreCase(nullable)) {
                                                column_obj.autoincrement = false;
                                            } else {
                                                throw new Exception("Unexpected value in table " + table_obj.name + " column " + column_obj.name + " autoincrement property=" + nullable);
                                            }
                                        } else if ("tsid-auto-increment".equals(inner_child_node.getNodeName())) {
                                            // Same TRUE/FALSE rule, applied to the tsid
                                            // auto-increment flag.
                                            String nullable = inner_child_node.getTextContent();
                                            if ("TRUE".equalsIgnoreCase(nullable)) {
                                                column_obj.tsidautoincrement = true;
                                            } else if ("FALSE".equalsIgnoreCase(nullable)) {
                                                column_obj.tsidautoincrement = false;
                                            } else {
                                                throw new Exception("Unexpected value in table " + table_obj.name + " column " + column_obj.name + " tsid autoincrement property=" + nullable);
                                            }
                                        } else {
                                            // Whitespace text, comments and field elements are
                                            // accepted silently; any other name is only warned
                                            // about, not rejected.
                                            String column_option = inner_child_node.getNodeName();
                                            if (!("#text".equals(column_option) ||
                                                "#comment".equals(column_option) ||
                                                "field".equals(column_option))) {
                                                String msg = "WARNING: unwanted column element '" + inner_child_node.getNodeName() + "' present";
                                                logger.log(Level.INFO, msg);
                                            } else {
                                                //donothing
                                                logger.log(Level.FINE, "... donothing...");
                                            }
                                        }

                                    } // Parsing column specification  via inner loop

                                    // A missing data-type is only logged; the column stays in the
                                    // table with a null datatype.
                                    if (column_obj.datatype == null) {
                                        String msg = "ERROR: Problem in XML file for table: " + table_obj.name + " column:" + column_obj.name + " : data-type element not found in XML";
                                        logger.log(Level.INFO, msg);
                                    }
                                } //end-if
                            }
                            /* All columns for this table loaded */
                        }/* Columns tag end */

                        /*
                        * Foreign keys for this columns
                        */
                        else if ("foreign-keys".equalsIgnoreCase(child_node.getNodeName())) {
                            // Children of foreign-keys; only foreign-key elements are read, other
                            // nodes are passed over.
                            NodeList inner_child_node_list = child_node.getChildNodes();
                            /*
                            loop to parse the fk definitions. Each fk definition
                            contains the fk-name, fk table-name, fk columns and constraint
                            fk-constraint. each key def representing a single fk.
                            */
                            for (int fk_counter = 0; fk_counter < inner_child_node_list.getLength(); fk_counter++) {
                                Node inner_column_node = inner_child_node_list.item(fk_counter);

                                /* FK TAG start */
                                if ("foreign-key".equalsIgnoreCase(inner_column_node.getNodeName())
                                    && inner_column_node.getNodeType() == Node.ELEMENT_NODE) {

                                    // Only the fk-name and reference-table-name attributes are
                                    // used; absent ones leave null fields.
                                    HashMap<String, String> attributes = XmlReaderUtil.getAttributes(inner_column_node);
                                    // just get the fk-name and fk-table name
                                    String fkname = attributes.get("fk-name");
                                    String fktablename = attributes.get("reference-table-name");
                                    XFkTable xfktbl = new XFkTable();
                                    // Added to the list before its columns are read, and it stays
                                    // in the list even when its key clashes below, so XFkTableList
                                    // can hold foreign keys that ht_fk lacks.
                                    table_obj.XFkTableList.add(xfktbl);

                                    xfktbl.fk_name = fkname;
                                    xfktbl.fk_tablename = fktablename;


                                    NodeList fk_column_node_list = inner_column_node.getChildNodes();

                                    // Reads fk-columns and fk-constraint children; any other child
                                    // is ignored without a message.
                                    for (int fk_subchild_counter = 0; fk_subchild_counter < fk_column_node_list.getLength(); fk_subchild_counter++) {
                                        Node fk_child_node = fk_column_node_list.item(fk_subchild_counter);

                                        // process the column local and foreign key columns
                                        if ("fk-columns".equalsIgnoreCase(fk_child_node.getNodeName())) {
                                            NodeList fkc_column_node_list = fk_child_node.getChildNodes();
                                            // loop to process the foreign key columns
                                            for (int fk_column_type_counter = 0; fk_column_type_counter < fkc_column_node_list.getLength(); fk_column_type_counter++) {
                                                Node fk_column_type_node = fkc_column_node_list.item(fk_column_type_counter);

                                                if ("fk-column".equalsIgnoreCase(fk_column_type_node.getNodeName())) {
                                                    // add the columns
                                                    NodeList child_fk_column_type_node_list = fk_column_type_node.getChildNodes();
                                                    // process for each foreign key columns
                                                    // create FK column object and populate the value and add
                                                    // the same in FK table column list
                                                    XFkColumn xfkc = new XFkColumn();
                                                    // The last fk-local-column and fk-reference-column
                                                    // inside one fk-column win, and either can stay
                                                    // null. The pair is then stored under its local
                                                    // column name, so two fk-column entries with the
                                                    // same local column leave only the later one.
                                                    for (int fkcc = 0; fkcc < child_fk_column_type_node_list.getLength(); fkcc++) {
                                                        Node child_column_node = child_fk_column_type_node_list.item(fkcc);
                                                        if ("fk-local-column".equalsIgnoreCase(child_column_node.getNodeName())) {
                                                            xfkc.local_column_name = child_column_node.getTextContent();

                                                        } else if ("fk-reference-column".equalsIgnoreCase(child_column_node.getNodeName())) {
                                                            xfkc.ref_column_name = child_column_node.getTextContent();
                                                        }
                                                    } // processing a column

                                                    // add the same in fk table
                                                    xfktbl.fk_column_list.put(xfkc.local_column_name, xfkc);

                                                } // parsing list of columns

                                            } // parsing all columns of the foreign key

                                        } // parsing all foreign keys processed
                                        else if ("fk-constraint".equalsIgnoreCase(fk_child_node.getNodeName())) {
                                            // The first fk-constraint is kept; any later one in
                                            // the same foreign key is logged and ignored.
                                            if (xfktbl.fk_constraint == null) {
                                                // constraint is optional
                                                // set the constraint element
                                                xfktbl.fk_constraint = fk_child_node.getTextContent();
                                            } // ignore duplicate definition for the FK
                                            else {
                                                String msg = "Duplicate fk-constraint exists in " + table_obj.name;
                                                logger.log(Level.INFO, msg);
                                            }
                                        }
                                    }

                                    //compose the unique Id and add to the FK xml hashtable.
                                    String id = getXFkTableKey(xfktbl);

                                    // ht_fk is keyed by the sorted local column names, so local
                                    // columns b and a give ".a.b". A second foreign key over the
                                    // same local columns is logged and left out of ht_fk, keeping
                                    // the first.
                                    if (table_obj.ht_fk.get(id) == null) {
                                        table_obj.ht_fk.put(id, xfktbl);
                                    } else {
                                        String msg = "ERROR: XML defn. problem in Foreign key for table -" + table_obj.name;
                                        logger.log(Level.INFO, msg);
                                    }

                                } // processing the single foreign key processed
                            } // processing the foreign keys
                        }// FK tag processed
                        /*
                        * loop to parse the normal index tag. Each index tag
                        * contains idx name and its Columns.
                        * idx will not have any descriptions
                        * */
                        else if ("index".equalsIgnoreCase(child_node.getNodeName()) ||
                          "unique-index".equalsIgnoreCase(child_node.getNodeName())) {
                            // Only the name and nlssort attributes of the index element are read.
                            HashMap<String, String> attributes = XmlReaderUtil.getAttributes(child_node);
                            String idx_name = attributes.get("name");
                            String idx_option = attributes.get("nlssort");
                            XIndex idx_obj = new XIndex();
                            idx_obj.name = idx_name;

                            // nlssort absent or "true" in any case gives true, "false" gives
                            // false, and any other value such as "no" throws directly.
                            if (idx_option == null || idx_option.equalsIgnoreCase("true")) {
                                idx_obj.nls_sort = true;
                            } else if (idx_option.equalsIgnoreCase("false")) {
                                idx_obj.nls_sort = false;
                            } else {
                                throw new Exception("Unsupported nlssort value - " + idx_option + " for table - " + table_obj.name);
                            }

                            // A plain index element leaves unique at the value XIndex starts with.
                            if("unique-index".equalsIgnoreCase(child_node.getNodeName())){
                                idx_obj.unique = true;
                            }

                            NodeList iname_node_list = child_node.getChildNodes();
                            for (int inood_counter = 0; inood_counter < iname_node_list.getLength(); inood_counter++) {
                                Node idx_column_node = iname_node_list.item(inood_counter);
                                // proceed if the node type is element node.
                                if ("index-column".equalsIgnoreCase(idx_column_node.getNodeName()) && idx_column_node.getNodeType() == Node.ELEMENT_NODE) {
                                    // The column name is both key and value, so repeating an
                                    // index-column leaves one entry; the text is not trimmed.
                                    idx_obj.idx_column_list.put(idx_column_node.getTextContent(), idx_column_node.getTextContent());
                                }
                            }

                            //compose the unique Id and add to the index hashtable.
                            String idx_key = getXIndexKey(idx_obj);

                            // Keyed by sorted column names, so an index on b and a gets ".a.b". A
                            // second index over the same columns replaces the first without a
                            // message, unlike foreign keys, where the first is kept.
                            table_obj.ht_idx.put(idx_key, idx_obj);
                        }
                        /* index tag processed. */

                        /*
                        loop to parse composite-auto-increment tag. Each tag
                        contains composite auto increment name and its Columns.
                        */
                        else if ("composite-auto-increment".equalsIgnoreCase(child_node.getNodeName())) {
                            // The column_name attribute holds the auto-increment column's name,
                            // despite the local variable's name.
                            HashMap<String, String> attributes = XmlReaderUtil.getAttributes(child_node);
                            String idx_name = attributes.get("column_name");
                            // A second composite-auto-increment element overwrites this name,
                            // while the column entries below keep adding to the same map.
                            table_obj.composite_autoinc_column_name = idx_name;

                            NodeList iname_node_list = child_node.getChildNodes();
                            for (int inood_counter = 0; inood_counter < iname_node_list.getLength(); inood_counter++) {
                                Node idx_column_node = iname_node_list.item(inood_counter);
                                // proceed if the node type is element node.
                                if ("composite-column".equalsIgnoreCase(idx_column_node.getNodeName()) && idx_column_node.getNodeType() == Node.ELEMENT_NODE) {
                                    HashMap<String, String> column_attributes = XmlReaderUtil.getAttributes(idx_column_node);
                                    String column_name = column_attributes.get("name");
                                    // Each composite column is stored with its name as both key
                                    // and value, so repeats leave one entry.
                                    table_obj.ht_composite_auto_inc_column_list.put(column_name, column_name);
                                } else {
                                    // Whitespace text and comments are expected between elements
                                    // and are not reported.
                                    boolean flag = "#text".equalsIgnoreCase(idx_column_node.getNodeName())
                                        || "#comment".equalsIgnoreCase(idx_column_node.getNodeName());

                                    if (!flag) {
                                        String msg = "Unsupported node name under composite-auto-increment: '" + idx_column_node.getNodeName() + "' ";
                                        logger.log(Level.INFO, msg);
                                    }
                                }
                            }
                        }
                        /* composite-auto-increment tag processed. */
                        else {
                            // Whitespace text and comments between the table's child elements are
                            // passed over without a message.
                            boolean flag = "#text".equalsIgnoreCase(child_node.getNodeName())
                                || "#comment".equalsIgnoreCase(child_node.getNodeName());
                            if (!flag) {
                                String msg = "Unsupported node name: '" + child_node.getNodeName() + "' ";
                                logger.log(Level.INFO, msg);
                            }
                        }

                    } /* table tag end*/
                }
            }
        } catch (Exception ex) {
            // Logs context and then rethrows the same exception unchanged: for an XML syntax error
            // the file name, and for a missing file the absolute path, showing where a relative
            // name was resolved.
            Exception e = ex;
            //handle java xml parse error
            if (ex instanceof SAXParseException) {
                String msg = "Error while parsing " + filename;
                logger.log(Level.INFO, msg);
            } else if (e instanceof FileNotFoundException) {
                File f = new File(filename);
                logger.log(Level.INFO, "File: " + f.getAbsolutePath());
            }

            throw e;
        } finally {
            // A failure to close is only logged, so it cannot replace the result or the exception
            // of the parse.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception ex2) {
                logger.log(Level.INFO, "Exception", ex2);
            }
        }
    }

    // Collects view names from the text of each query element into views, keyed by name, so a
    // repeated name replaces the earlier entry. The text is trimmed and split on runs of spaces
    // into at most six tokens; for "CREATE OR REPLACE VIEW v_orders AS SELECT ..." the tokens are
    // CREATE, OR, REPLACE, VIEW, v_orders and the rest, so the name is v_orders. Delimiter
    // statements and procedures are skipped, and other statements are logged.
    public static void parseViewXML(String filename, Hashtable views) throws Exception {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filename);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setIgnoringElementContentWhitespace(true);

            DocumentBuilder db = dbf.newDocumentBuilder();

            Document doc = db.parse(fis);
            NodeList table_node_list = doc.getElementsByTagName("query");
            if (table_node_list != null) {
                for (int counter = 0; counter < table_node_list.getLength(); counter++) {

                    Element node = (Element) table_node_list.item(counter);
                    String sql = node.getTextContent();
                    
                    sql = sql.trim();
                    // The limit of 6 leaves the rest of the statement in the last token. Only
                    // space characters split; tabs and line breaks stay inside tokens.
                    String token[] = sql.split("[ ]+", 6);
                    // A statement starting with delimiter, or with procedure as its fourth word,
                    // is ignored silently.
                    if (token[0].equalsIgnoreCase("delimiter") ||
                            token[3].equalsIgnoreCase("procedure")) {
                        // delimiters and procedures are skipped
                    } else if (token[3].equalsIgnoreCase("view")) {
                        String view_name = token[4];

                        // Names of 2 to 50 characters are accepted; any other length is logged as
                        // an unexpected statement.
                        boolean isValid = view_name.length() <= 50 && view_name.length() >= 2;

                        if (isValid) {
                            XView x_view = new XView();
                            x_view.name = view_name;
                            views.put(view_name, x_view);
                        } else {
                            
                            // The logged text is cut to its first 50 characters to keep messages
                            // short.
                            int len = sql.length();
                            if (len > 50) len = 50;
                            String msg = "WARNING: Unexpected sentence:" + sql.substring(0, len);
                            logger.log(Level.INFO, msg);
                        }
                    } else {
                        String msg = "Unexpected token ..." + token[0] + " - " + token[1] + " - " +
                                token[2] + " - " + token[3] + " - " + token[4];
                        logger.log(Level.INFO, msg);

                        int len = sql.length();
                        if (len > 50) len = 50;
                        msg = "WARNING: Unexpected sentence:" + sql.substring(0, len);
                        logger.log(Level.INFO, msg);
                    }
                }
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception ex2) {
                logger.log(Level.INFO, "Exception", ex2);
            }
        }
    }

    // Builds a key from the primary-key column names in the same format as getXFkTableKey, so a
    // table's primary key can be compared with a foreign key's local columns. Names are sorted and
    // each gets a leading dot: key columns id and code give ".code.id"; a table with no primary
    // key gives an empty string.
    public static String getXFkTableKeyFromPk(XTable tbl) {
        StringBuilder b = new StringBuilder();
        Vector<String> vect = new Vector<String>(5);
        for (Iterator<String> it1 = tbl.ht_pk.keySet().iterator(); it1.hasNext(); ) {
            String name = it1.next();
            vect.addElement(name);
        }
        Object arr[] = vect.toArray();
        Arrays.sort(arr);
        for (int i = 0; i < arr.length; i++) {
            b.append(".").append(arr[i]);
        }
        return b.toString();
    }

    // Uses the first column in ht_column's insertion order, which follows the order columns were
    // read. A table with no columns makes next() throw NoSuchElementException.
    public static String getXFkTableKeyFromFirstColumn(XTable tbl) {
        LinkedHashMap<String, XColumn> map = tbl.ht_column;
        String name = map.keySet().iterator().next();
        return getXFkTableKeyFromColumn(name);
    }

    // A single name gives the one-column form of the key, so "id" becomes ".id".
    public static String getXFkTableKeyFromColumn(String name) {
        StringBuilder b = new StringBuilder();
        b.append(".").append(name);
        return b.toString();
    }

    // Sorts a copy so the caller's array keeps its order; names b and a give ".a.b".
    public static String getXFkTableKeyFromColumn(String _names[]) {
        StringBuilder b = new StringBuilder();
        String names[] = new String[_names.length];
        System.arraycopy(_names, 0, names, 0, _names.length);
        Arrays.sort(names);
        for (int i = 0; i < names.length; i++) {
            b.append(".").append(names[i]);
        }
        return b.toString();
    }

    /**
     * This method computes the given Foreign key object unique Id from its local column names
     *
     * @param XFkTableObj fk object.
     * @return Foreign key unique Id using FK details as string.
     */
    public static String getXFkTableKey(XFkTable XFkTableObj) {
        // Sorting uses natural String order, which is case-sensitive, so "ID" sorts before "code".
        // A foreign key with no columns gives an empty string.
        StringBuilder b = new StringBuilder();
        Vector<String> vect = new Vector<String>(5);
        for (Iterator<String> it1 = XFkTableObj.fk_column_list.keySet().iterator(); it1.hasNext(); ) {
            String name = it1.next();
            vect.addElement(name);
        }
        Object arr[] = vect.toArray();
        Arrays.sort(arr);
        for (int i = 0; i < arr.length; i++) {
            b.append(".").append(arr[i]);
        }
        return b.toString();
    }

    /**
     * This method computes the given Foreign key object key from its reference column names
     *
     * @param XFkTableObj fk object.
     * @return Foreign key reference column key as string.
     */
    public static String getXFkTableRefColumnKey(XFkTable XFkTableObj) {
        // The reference names are sorted on their own, so the key shows the set of referenced
        // columns but not which local column maps to which. A null ref_column_name makes the sort
        // throw NullPointerException.
        StringBuilder b = new StringBuilder();
        Vector<String> vect = new Vector<String>(5);
        for (Iterator<String> it1 = XFkTableObj.fk_column_list.keySet().iterator(); it1.hasNext(); ) {
            String name = it1.next();
            XFkColumn fkc = (XFkColumn) XFkTableObj.fk_column_list.get(name);
            vect.addElement(fkc.ref_column_name);
        }
        Object arr[] = vect.toArray();
        Arrays.sort(arr);
        for (int i = 0; i < arr.length; i++) {
            b.append(".").append(arr[i]);
        }
        return b.toString();
    }

    /**
     * Compute the Index key using IndexObj
     *
     * @param XIndexObj Index value object
     * @return computed index key from its column names
     */
    public static String getXIndexKey(XIndex XIndexObj) {
        // Index columns b and a give ".a.b", matching the foreign-key key format; an index without
        // columns gives an empty string.
        StringBuilder b = new StringBuilder();
        Vector<String> vect = new Vector<String>(5);
        for (Iterator<String> it1 = XIndexObj.idx_column_list.keySet().iterator(); it1.hasNext(); ) {
            String name = it1.next();
            vect.addElement(name);
        }
        Object arr[] = vect.toArray();
        Arrays.sort(arr);
        for (int i = 0; i < arr.length; i++) {
            b.append(".").append(arr[i]);
        }
        return b.toString();
    }

    // When throw_exception is true the given exception is rethrown; otherwise throw_error_count
    // goes up by one, the exception is logged with its stack trace, and the caller carries on.
    public static void throwCustomException(Exception ex) throws Exception {
        if (throw_exception) {
            throw ex;
        } else {
            throw_error_count += 1;

            String msg = "Exception";
            logger.log(Level.INFO, msg, ex);
        }
    }

    /**
     * This method compare the given string datatype with pre-defined sql datatype
     * in valid format.
     *
     * @param datatype String argument to be checked
     * @return true if the datatype is valid else false.
     */
    public static boolean checkProperDatatype(String datatype) {
        // Matching is exact and case-sensitive, with no spaces allowed: "int(11)" passes, while
        // "INT(11)" and "int (11)" fail. A decimal scale must start with 1 to 9, so decimal(10,2)
        // passes and decimal(10,0) fails, while double(10,0) passes. A name starting with "number"
        // only gets a hint and never passes. A null datatype throws at toLowerCase.
        boolean dtype_valid = false;
        // The lower-case copy is used only for the number hint; the checks below use the string as
        // given.
        String dt_dt_lower = datatype.toLowerCase();

        if (dt_dt_lower.startsWith("number")) {
            String msg = "Dont use number. Use int instead. (" + datatype + ")";
            logger.log(Level.INFO, msg);
        }

        if (datatype.matches("int\\([0-9]+\\)")
            || datatype.matches("smallint\\([0-9]+\\)")
            || datatype.matches("bigint\\([0-9]+\\)")
            || datatype.matches("tinyint\\([0-9]+\\)")
            || datatype.matches("double\\([0-9]+\\,[0-9]+\\)")
            || datatype.matches("decimal\\([0-9]+\\,[1-9][0-9]*\\)")
            || datatype.matches("char\\([0-9]+\\)")
            || datatype.matches("varchar\\([0-9]+\\)")
            || datatype.matches("nvarchar\\([0-9]+\\)")

            || "int".equals(datatype)
            || "date".equals(datatype)
            || "datetime".equals(datatype)
            || "long".equals(datatype)
            || "double".equals(datatype)
            || "float".equals(datatype)
            || "blob".equals(datatype)
            || "time".equals(datatype)
            || "mediumtext".equals(datatype)
            || "bit".equals(datatype)
            || "text".equals(datatype)
            || "gfttimestamp".equals(datatype)
            || "clob".equals(datatype)
            || "mediumblob".equals(datatype)
                ) {

            dtype_valid = true;
        }

        return dtype_valid;
    }

    // Looks only at the direct children of one column for a node named exactly "default",
    // case-sensitive, and stops at the first match; an empty list gives false.
    private static boolean hasDefaultNode(NodeList node_list) {
        boolean result = false;
        for(int i=0;i<node_list.getLength();i++){
            String node_name = node_list.item(i).getNodeName();
            if("default".equals(node_name)){
                result = true;
                break;
            }
        }

        return result;
    }
}
