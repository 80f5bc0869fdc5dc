/*
 * Collects JVM, host, disk and database facts into request attributes for a system-information
 * page, then forwards to "default". Memory and host facts are set first. Three try blocks then
 * each gather one more group: free disk space with the configured database type and address;
 * product and driver metadata from a connection closed in finally; and, for database type 1 only,
 * a tablespace usage listing. A failure inside one block is logged at INFO and leaves only that
 * block's attributes unset, and the forward still happens.
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonCoreAction;
import com.rennero.raymedi.common.db.CustomView;
import com.rennero.raymedi.common.db.CustomViewManager;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.SetupConfig;

import java.io.File;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileSystemUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SystemInfoAction extends CommonCoreAction {

    private Logger logger = Logger.getLogger("SystemInfoAction.class");
    /**
     * Shared formatter with two decimals, so 1536 KB / 1024 prints "1.50".
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("0.00");
     /**
      * Oracle dictionary query: the first branch sums data-file and free-space bytes per permanent
      * tablespace, and the second reads temp files and v$temp_space_header. Sizes are in MB (bytes
      * / 1048576). Column names come from the first branch's aliases, and ORDER BY 4 sorts on "%
      * Free", highest first.
      */
     private static String tablespaceQuery = " SELECT /* + RULE */  df.tablespace_name \"Tablespace\",  df.bytes / (1024 * 1024) \"Size (Mb)\",  SUM(fs.bytes) / (1024 * 1024) \"Free (Mb)\",  ifnull(Round(SUM(fs.bytes) * 100 / df.bytes),1) \"% Free\",  Round((df.bytes - SUM(fs.bytes)) * 100 / df.bytes) \"% Used\"  FROM dba_free_space fs,  (SELECT tablespace_name,SUM(bytes) bytes  FROM dba_data_files GROUP BY tablespace_name) df  WHERE fs.tablespace_name (+)  = df.tablespace_name  GROUP BY df.tablespace_name,df.bytes  UNION ALL  SELECT /* + RULE */ df.tablespace_name tspace,  fs.bytes / (1024 * 1024),  SUM(df.bytes_free) / (1024 * 1024),  ifnull(Round((SUM(fs.bytes) - df.bytes_used) * 100 / fs.bytes), 1),  Round((SUM(fs.bytes) - df.bytes_free) * 100 / fs.bytes)  FROM dba_temp_files fs,  (SELECT tablespace_name,bytes_free,bytes_used  FROM v$temp_space_header  GROUP BY tablespace_name,bytes_free,bytes_used) df  WHERE fs.tablespace_name (+)  = df.tablespace_name  GROUP BY df.tablespace_name,fs.bytes,df.bytes_free,df.bytes_used  ORDER BY 4 DESC ";

    @Override
    public ActionForward executeCoreAction(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        Runtime runtime = Runtime.getRuntime();
        // Both figures are in KB by integer division, for example 268435456 bytes gives 262144.
        // Used memory is computed within the heap currently allocated, not the maximum the JVM may
        // grow to.
        long freemem = (runtime.freeMemory() / 1024);
        long allocatedmem = (runtime.totalMemory() / 1024);
        long usedmem = allocatedmem - freemem;
        String hostname = "";

        // A host that cannot be resolved leaves hostname as an empty string rather than failing
        // the page.
        try {
            InetAddress addr = InetAddress.getLocalHost();
            hostname = addr.getHostName();
        } catch (Exception wx) {
            hostname = "";
        }

        Date systemTime = new Date();
        request.setAttribute("java.vm.version", System.getProperty("java.vm.version"));
        request.setAttribute("totalmemory", allocatedmem);
        request.setAttribute("freememory", freemem);
        request.setAttribute("usedmemory", usedmem);
        request.setAttribute("hostname", hostname);
        request.setAttribute("osname", System.getProperty("os.name"));
        request.setAttribute("osarchi", System.getProperty("os.arch"));
        request.setAttribute("osversion", System.getProperty("os.version"));
        request.setAttribute("systime", systemTime);
        request.setAttribute("appuptime", SetupConfig.app_uptime);


        try {

            String thisPath;
            final File abstractPath = new File(".");
            thisPath = abstractPath.getAbsolutePath();
            String fullPath;
            // A Windows-style path such as "C:\app\." is cut to its drive "C:"; any other path,
            // such as "/opt/app/.", is used whole.
            if (thisPath.length() > 2 && thisPath.charAt(1) == ':') {
                fullPath = thisPath.substring(0, 2);
            } else {
                fullPath = thisPath;
            }

            double freeSpaceKb = FileSystemUtils.freeSpaceKb(fullPath);
            String freeSpaceMBorGB;
            // Below 1024 the raw double is shown, such as "512.0 KB". Otherwise it is scaled once
            // or twice by 1024, so 2097152 KB becomes "2.00 GB".
            if (freeSpaceKb < 1024) {
                freeSpaceMBorGB = freeSpaceKb + " KB";
            } else if (freeSpaceKb >= 1024 && freeSpaceKb < 1024 * 1024) {
                freeSpaceMBorGB = (decimalFormat.format(freeSpaceKb / 1024)) + " MB";
            } else {
                freeSpaceMBorGB = (decimalFormat.format(freeSpaceKb / (1024 * 1024))) + " GB";
            }
            request.setAttribute("freedisk_path", fullPath);
            request.setAttribute("freedisk_space", freeSpaceMBorGB + "");

            // Appending "" turns a null result into the text "null" instead of a missing
            // attribute.
            request.setAttribute("db.typename", ConnectionUtil.getDatabaseTypeName() + "");
            request.setAttribute("db.hostname", ConnectionUtil.ipAddress + "");

        } catch (Exception exception) {
            logger.log(Level.INFO, "Exception", exception);
        }

        // Declared outside the try so the finally block can close whatever connection was
        // obtained.
        Connection con = null;
        try {
            con = DatabaseUtil.getConnection();
            DatabaseMetaData metaData = con.getMetaData();

            request.setAttribute("con.db.majorversion", metaData.getDatabaseMajorVersion());
            request.setAttribute("con.db.minorversion", metaData.getDatabaseMinorVersion());
            request.setAttribute("con.db.productname", metaData.getDatabaseProductName());
            request.setAttribute("con.db.productversion", metaData.getDatabaseProductVersion());

            request.setAttribute("con.driver.majorversion", metaData.getDriverMajorVersion());
            request.setAttribute("con.driver.minorversion", metaData.getDriverMinorVersion());
            request.setAttribute("con.driver.drivername", metaData.getDriverName());
            request.setAttribute("con.driver.driverversion", metaData.getDriverVersion());

        } catch (Exception exception) {
            logger.log(Level.INFO, "Exception", exception);
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception exception) {
                    logger.log(Level.INFO, "Exception", exception);
                }
            }
        }

        try {
            int databaseType = ConnectionUtil.databaseType;
            // the tablespace query is written for Oracle
            if (databaseType == 1) {
                CustomView view = CustomViewManager.getCustomView(request, tablespaceQuery);

                request.setAttribute("totalRecord", view.getTotalRecords());
                request.setAttribute("results", view);
            } else {
                // Other database types get no tablespace listing, so totalRecord and results stay
                // unset for them.
                logger.log(Level.INFO, new StringBuilder("NOTE: tablespace calculation is not implemted for the databaseType : ").append(databaseType).toString());
            }

        } catch (Exception exception) {
            logger.log(Level.INFO, "Exception", exception);
        }

        return mapping.findForward("default");
    }
}
