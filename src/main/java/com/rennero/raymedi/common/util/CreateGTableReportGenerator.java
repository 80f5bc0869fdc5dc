/*
 * Loads column layout settings from an XML file into the gtable_config table. Each gtable element
 * supplies an id, and each of its column children supplies a name, status and title. For every
 * column, a lookup on a second connection decides whether to update the existing row or insert a
 * new one. Writes share one connection with auto-commit off, so a failure, including a duplicate
 * gtable id, rolls back everything the file had written. main runs the same load from the command
 * line, with the file path as its first argument.
 */
package com.rennero.raymedi.common.util;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CreateGTableReportGenerator implements DefaultValueUpdateInterface {

    private static java.util.logging.Logger generatorLogger = Logger.getLogger("CreateGTableReportGenerator.class");
    /**
     * Holds the ids already read from the current file; it is reset at the start of each call, so
     * duplicates are caught only within one file.
     */
    private static Hashtable seenIds = null;

    @Override
    public void updateDefaultValue(Connection connection, String filePath) throws Exception {
        seenIds = new Hashtable();

        FileInputStream xmlfile = null;
        Document dom = null;
        PreparedStatement updateStatement = null;
        PreparedStatement insertStatement = null;
        Connection conn1 = null;
        PreparedStatement selectStatement = null;
        try {

            xmlfile = new FileInputStream(filePath);
            // Parse the XML file
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Keep the parser from resolving external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setIgnoringElementContentWhitespace(true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            dom = db.parse(xmlfile);

            // The work is done on a fresh connection, not on the one passed in
            connection = DatabaseUtil.getConnection();
            // With auto-commit off, the whole file becomes one transaction; switching it back on
            // at the end commits that transaction, as JDBC does when the mode changes
            // mid-transaction.
            connection.setAutoCommit(false);

            updateStatement = connection.prepareStatement("UPDATE gtable_config set id=?,SNO=? ,COL_TITLE=? where id=? and COL_NAME=?");
            insertStatement = connection.prepareStatement("INSERT into gtable_config (id,SNO,COL_NAME,COL_STATUS,COL_TITLE)  values(?,?,?,?,?)");
            conn1 = DatabaseUtil.getConnection();
            selectStatement = conn1.prepareStatement("SELECT id from gtable_config where id=? and COL_NAME=?");
            NodeList nl = dom.getElementsByTagName("gtable");
            if (nl == null)
                throw new Exception("gtable node not found...");

            for (int gtables = 0; gtables < nl.getLength(); gtables++) {
                Element gtable = (Element) nl.item(gtables);
                String id = gtable.getAttribute("id");
                // Two gtable elements with id "A" make the second one throw, and the rollback
                // below undoes the rows already written for the first.
                if (seenIds.get(id) != null) {
                    throw new Exception("ID " + id + " duplicate exists.....");
                }


                seenIds.put(id, id);

                NodeList reportNodes = gtable.getElementsByTagName("column");
                if (reportNodes == null)
                    throw new Exception("report node not found...");

                for (int cols = 0; cols < reportNodes.getLength(); cols++) {

                    Element reportNode = (Element) reportNodes.item(cols);

                    String colname = reportNode.getAttribute("column_name");
                    String colstatus = reportNode.getAttribute("column_status");
                    String coltitle = reportNode.getAttribute("column_title");

                    if (id == null || colname == null || coltitle == null) {
                        generatorLogger.log(Level.INFO, "Null not allowed for id=" + id + " name=" + colname + " coltitle=" + coltitle);
                        throw new Exception("Null not allowed...");
                    }

                    selectStatement.setString(1, id);
                    selectStatement.setString(2, colname);
                    ResultSet rs1 = selectStatement.executeQuery();

                    PreparedStatement strQuery;
                    // An existing (id, name) row gets only its position and title refreshed;
                    // column_status is written only when a new row is inserted.
                    if (rs1.next()) {
                        updateStatement.setString(1, id);
                        // SNO is the column's zero-based position inside its gtable, so the third
                        // column gets 2.
                        updateStatement.setInt(2, cols);
                        updateStatement.setString(3, coltitle);
                        updateStatement.setString(4, id);
                        updateStatement.setString(5, colname);
                        strQuery = updateStatement;

                    } else {
                        insertStatement.setString(1, id);
                        insertStatement.setInt(2, cols);
                        insertStatement.setString(3, colname);
                        insertStatement.setString(4, colstatus);
                        insertStatement.setString(5, coltitle);
                        strQuery = insertStatement;

                    }
                    // The result set is closed before the write, so no cursor stays open on the
                    // select connection between iterations.
                    rs1.close();
                    strQuery.executeUpdate();
                }
            }
            connection.setAutoCommit(true);
        } catch (Exception ex) {
            // If the failure comes before the fresh connection is obtained, for example a missing
            // file, connection still refers to the caller's, and that is what gets rolled back.
            connection.rollback();
            throw ex;
        } finally {
            // Closing is split into three blocks so a failure in one group does not skip the
            // others; within a block, a throw skips the remaining closes.
            try {
                if (xmlfile != null) xmlfile.close();
            } catch (Exception ignore) {
                generatorLogger.log(Level.INFO, "Exception", ignore);
            }

            try {
                if (updateStatement != null) updateStatement.close();
                if (insertStatement != null) insertStatement.close();
                if (connection != null) connection.close();
            } catch (Exception ignore) {
                generatorLogger.log(Level.INFO, "Exception", ignore);
            }

            try {
                if (selectStatement != null) selectStatement.close();
                if (conn1 != null) conn1.close();
            } catch (Exception ignore) {
                generatorLogger.log(Level.INFO, "Exception", ignore);
            }
        }
    }

    public static void main(String argv[]) {
        String filePath = argv[0];
        // Set before the first DatabaseUtil.getConnection call, so that call sees the standalone
        // setting.
        SetupConfig.connection_standalone = true;


        try {
            CreateGTableReportGenerator gtableReportGenerator = new CreateGTableReportGenerator();
            Connection connection = null;
            try {
                connection = DatabaseUtil.getConnection();
                connection.setAutoCommit(false);
                gtableReportGenerator.updateDefaultValue(connection, filePath);
                // updateDefaultValue commits and closes its own connection, so this commit covers
                // only work done on this one.
                connection.commit();
                connection.setAutoCommit(true);
            } catch (Exception e) {
                connection.rollback();
                generatorLogger.log(Level.INFO, "Exception", e);
            } finally {
                try {
                    connection.close();
                } catch (Exception ignore) {
                }
            }
            // The exit status is 0 even when the load failed, because the inner catch logs and
            // absorbs that error; 1 comes only from an exception escaping it, such as a rollback
            // on a null connection.
            System.exit(0);
        } catch (Exception e) {
            generatorLogger.log(Level.INFO, "Exception", e);
            System.exit(1);
        }
    }
}
