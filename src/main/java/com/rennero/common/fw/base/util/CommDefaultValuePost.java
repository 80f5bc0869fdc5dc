/*
 * Works out a base directory for transaction files from the JVM working directory or the
 * configured application directory. It reads a relative transaction directory from the
 * comm_properties table and writes the resulting Import and Export paths into
 * comm_process_group_mast. All the work is in setTransactionDir, which takes a connection from
 * DatabaseUtil and sets the DatabaseUtil.pos_nt flag before it reads it. Every failure is logged
 * and none is rethrown, so the caller cannot tell whether the update happened.
 */
package com.rennero.common.fw.base.util;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.SetupConfig;

import java.io.File;
import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CommDefaultValuePost {

    private static Logger logger = Logger.getLogger("CommDefaultValuePost.class");

    //Sets transaction dir and inbound, out bound dir 
    public void setTransactionDir() {
        try {
            String trans_dir_s = null;
            Connection con_co = DatabaseUtil.getConnection();
            ConnectionUtil.getConnectionString();
            String appDir1 = SetupConfig.appDir;
            String processGroupId = ConnectionUtil.proccesGroupID;
            // A File with an empty path resolves to the JVM working directory, and that directory
            // decides how the base directory is cut below.
            File file = new File("");
            String crntDir = file.getAbsolutePath();

            String transDir = "";
            String dealerInbound_s = "";
            String dealerOutbound_s = "";
            // This must run before pos_nt is read further down, because that flag decides whether
            // the update is limited to one process group.
            DatabaseUtil.setPosNt();
            // Keeps everything before the first NetTrade segment, so /opt/app/NetTrade/bin gives
            // /opt/app/. If no branch matches, transDir stays empty and becomes just the
            // separator.
            if (crntDir.contains("NetTrade")) {
                transDir = crntDir.substring(0, crntDir.indexOf("NetTrade"));
            } else if (crntDir.endsWith("dev_help") || crntDir.endsWith("PATCHES")) {
                transDir = crntDir.substring(0, crntDir.indexOf("dev_help"));
            } else if (crntDir.contains("tomcat")) {
                if (appDir1.contains("web")) {
                    transDir = appDir1.substring(0, appDir1.indexOf("web"));
                } else {
                    transDir = appDir1;
                }
            }
            // Makes sure there is a trailing separator so the relative directory can be appended
            // directly.
            if (!transDir.endsWith(File.separator)) {
                transDir = transDir + File.separator;
            }
            // Rows for group -1 act as a default. Descending order lists the group's own row
            // before the -1 row whenever the group id is above -1.
            String query = "SELECT PROP_VALUE FROM comm_properties WHERE PROP_NAME='RELATIVE_TRANS_DIR' AND CPGM_PROCESS_GROUP_ID in (-1 , " + processGroupId + ") ORDER BY CPGM_PROCESS_GROUP_ID DESC";
            try {
                trans_dir_s = DatabaseUtil.getString(con_co, query);
            } catch (Exception e) {
                logger.log(Level.INFO, " Could not retrive comm properties exception : " + e.getMessage());
            }
            // A missing or empty property falls back to NetTrade followed by Transactions, joined
            // with the platform separator.
            if (trans_dir_s == null || "".equals(trans_dir_s)) {
                trans_dir_s = "NetTrade" + File.separator + "Transactions";
            } else if (trans_dir_s.matches("(.*)###(.*)")) {
                String array_s[] = trans_dir_s.split("###");
                String list = "";
                for (int i = 0; i < array_s.length; i++) {
                    list += array_s[i];
                    if (i < array_s.length - 1) {
                        list += File.separator;
                    }
                }
                trans_dir_s = list;
            }
            // For example, base /opt/app/ and NetTrade/Transactions give
            // /opt/app/NetTrade/Transactions/Import, and the same path ending in Export.
            dealerInbound_s = transDir + trans_dir_s + File.separator + "Import";
            dealerOutbound_s = transDir + trans_dir_s + File.separator + "Export";
            logger.log(Level.INFO, "+++++++com.rennero.common.fw.base.util.CommDefaultValuePost ++++++++++");
            logger.log(Level.INFO, "appDir : " + appDir1);
            logger.log(Level.INFO, "Abs.Path appDir : " + new File(appDir1).getAbsolutePath());
            logger.log(Level.INFO, "Abs.Path crntDir : " + new File("").getAbsolutePath());
            logger.log(Level.INFO, "Trans Dir : " + transDir + trans_dir_s);
            logger.log(Level.INFO, "Inbound Dir : " + dealerInbound_s);
            logger.log(Level.INFO, "Outbound Dir : " + dealerOutbound_s);
            logger.log(Level.INFO, "pos NT : " + DatabaseUtil.pos_nt);
            logger.log(Level.INFO, "processGroupId : " + processGroupId);
            String whereClouse = "WHERE CPGM_PROCESS_GROUP_ID=" + processGroupId;
            // When pos_nt is set, the WHERE clause is dropped and every row of
            // comm_process_group_mast gets the same directories.
            if (DatabaseUtil.pos_nt) {
                whereClouse = "";
            }
            String queryForCprModDSI = "UPDATE comm_process_group_mast SET CPGM_INBOUND_DIR='" + dealerInbound_s + "', CPGM_OUTBOUND_DIR='" + dealerOutbound_s + "' " + whereClouse;
            try {
                DatabaseUtil.executeQuery(con_co, queryForCprModDSI);
            } catch (Exception e) {
                logger.log(Level.INFO, " Could not update transaction dir for process group id : " + processGroupId + " and Exception is : " + e.getMessage());
                return;
            }

        } catch (Exception e) {
            // Any other failure, such as a connection error or a failed substring cut, is only
            // logged here.
            logger.log(Level.SEVERE, "Exception", e);
        }
    }
}
