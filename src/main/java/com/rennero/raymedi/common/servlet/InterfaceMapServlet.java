/*
 * Builds a lookup from interface names to classes, loaded once from the fw_interface_map table
 * when the class is first initialised, and creates a new instance of the mapped class on request.
 * Any failure during loading stops it and is logged, leaving only the rows read before the failure
 * in the map.
 */
package com.rennero.raymedi.common.servlet;

import com.rennero.raymedi.common.util.DatabaseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InterfaceMapServlet {

    private static Logger logger = Logger.getLogger("InterfaceMapServlet.class");
    /**
     * Keys are INTERFACE_NAME values and values are the loaded classes; the map is filled only by
     * the static block.
     */
    private static HashMap<String, Class> classMap = new HashMap<String, Class>();

    static {

        Connection con = null;

        try {
            con = DatabaseUtil.getConnection();
            PreparedStatement stmt = con.prepareStatement("select INTERFACE_NAME,CLASS_NAME from fw_interface_map ");

            ResultSet rs = stmt.executeQuery();

            while (rs.next()) {
                String intName = rs.getString(1);
                String clsName = rs.getString(2);
                // An unknown class name throws here and ends the loop for all later rows.
                Class cls = Class.forName(clsName);
                classMap.put(intName, cls);
            }
        } catch (Exception expt) {
            logger.log(Level.SEVERE, "exception", expt);
        } finally {
            // Runs on both success and failure, so the connection is always handed back.
            DatabaseUtil.closeConnection(con);
        }
    }

    public static Object getGFTObject(String interfaceName) throws Exception {
        Class obClass = classMap.get(interfaceName);
        // Uses the no-argument constructor; a name that is not in the map gives a null class and a
        // NullPointerException.
        Object obj = obClass.newInstance();
        return obj;
    }

}
