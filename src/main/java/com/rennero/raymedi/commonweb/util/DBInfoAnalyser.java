/*
 * Command-line entry point that writes CommonXMLXSLGenerator output for a fixed outbound master id
 * into the file named by the first argument.
 */
package com.rennero.raymedi.commonweb.util;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.SetupConfig;

import java.io.FileWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This Class is the Entry Point for the DBInfoAnalyser Program.
 * 
 */
public final class DBInfoAnalyser {

    private static Logger logger = Logger.getLogger("dbInfoAnalyser.class");

    private DBInfoAnalyser() {

    }

    /**
     * Entry Point.
     * 
     * @param args
     *            args[0] is the output file path
     */
    public static void main(String args[]) {
        // Set before any connection is requested, so the DatabaseUtil calls made during generation
        // run in standalone mode.
        SetupConfig.connection_standalone = true;
        try {
            FileWriter outFile = new FileWriter(args[0]);
            String sqlMasterId = "0";
            // The id is "0" unless databaseType is 1, which selects "400300".
            if (ConnectionUtil.databaseType == 1) {
                sqlMasterId = "400300";
            }
            new CommonXMLXSLGenerator().generatexmlxsl(sqlMasterId, outFile);
            outFile.close();
            return;
        } catch (Exception e) {
            // A missing argument, a file error or a generation failure ends here and is only
            // logged.
            logger.log(Level.INFO, "Exception", e);
        }
    }
}
