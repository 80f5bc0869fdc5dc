/*
 * Generates Tomcat and scheduler configuration from templates, using settings read from
 * db_config.ini in a base directory given on the command line. main takes the base directory and
 * an optional local flag, then dbconfigProcess loads the settings into one DatabaseConfigGen that
 * serves every later step. Outside local mode it first builds server.xml with the database
 * settings. In both modes it then writes the WebReporter context file and the ROOT index page,
 * processes quartz.properties and calls generateDBConfigBatchFile. Templates are looked for under
 * ../package/tomcat first and ../../tomcat second, while output always goes under ../../tomcat.
 */
package com.rennero.raymedi.webreporter.util;

import com.rennero.raymedi.common.util.DatabaseConfigGen;

import java.io.File;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DbconfigGenerator {

    private static final Logger logger = Logger.getLogger("DbconfigGenerator.class");

    /**
     * Set only by main when a later argument is exactly "local"; when true, server.xml is not
     * generated.
     */
    private boolean localMode = false;

    public void dbconfigProcess(String strBaseDir) throws Exception {

        String defaultDatabaseName = "raymedi";
        String webAppNameInTemplate = "##app.webappname##";
        String webAppGenericNameString = "WebReporter";

        DatabaseConfigGen configGen = new DatabaseConfigGen();
        configGen.loadConfigFile(strBaseDir + File.separator + "db_config.ini");
        // Passed unchanged, and empty, to every dbConfigConversion call.
        String[] dbnames = new String[]{};

        String strTemplateFilePath = strBaseDir + File.separator + "../package/tomcat/conf/server.xml.template";
        File templateServerFile = new File(strTemplateFilePath);

        if (!localMode) {
            // Falls back to the installed Tomcat tree when the packaged template is absent; the
            // second path is used as is without a further existence check.
            if (!templateServerFile.exists()) {
                strTemplateFilePath = strBaseDir + File.separator + "../../tomcat/conf/server.xml.template";
                templateServerFile = new File(strTemplateFilePath);
            }
            String databasePasswordValue = (String) configGen.getProperty("Password");
            // Null, empty and the literal "Fiduciary" all become an empty password.
            if ("Fiduciary".equals(databasePasswordValue) || databasePasswordValue == null || "".equals(databasePasswordValue)) {
                databasePasswordValue = "";
            }
            String databaseUsernameValue = (String) configGen.getProperty("User_Name");
            // Only an empty user name falls back to "sa"; a missing (null) one stays null.
            if ("".equals(databaseUsernameValue)) {
                databaseUsernameValue = "sa";
            }
            String strBaseProduct = (String) configGen.getProperty("BaseProduct");

            String strPortNo = (String) configGen.getProperty("PortNo");
            String strInstanceName = (String) configGen.getProperty("InstanceName");
            String isWebOrder = (String) configGen.getProperty("Is_weborder");
            String webOrderIs = "false";
            if ("1".equals(isWebOrder)) {
                webOrderIs = "true";
            }
            String databaseName = (String) configGen.getProperty("Database_Name");
            // For the DE base product the database name is forced to raymedi whatever
            // db_config.ini says; the comparison ignores case, so "RAYMEDI" is kept as written.
            if ("DE".equalsIgnoreCase(strBaseProduct) && !defaultDatabaseName.equalsIgnoreCase(databaseName)) {
                databaseName = defaultDatabaseName;
            }
            // Comma-joined in a fixed order, e.g. BaseProduct DE, Database_Name test, InstanceName
            // SQL1, Is_weborder 1 and PortNo 1433 give "DE,raymedi,SQL1,true,1433".
            String databaseConfigValue = strBaseProduct + "," + databaseName + "," + strInstanceName + "," + webOrderIs + "," + strPortNo;

            Vector vec = new Vector();

            // Each call pairs a template token with its value in vec, which dbConfigConversion
            // then receives along with the template and output paths.
            configGen.addVecProperty(vec, "##databaseConfigValue##", databaseConfigValue);
            configGen.addVecProperty(vec, "##databasePasswordValue##", databasePasswordValue);
            configGen.addVecProperty(vec, "##databaseUsernameValue##", databaseUsernameValue);


            configGen.dbConfigConversion(templateServerFile.getPath(), strBaseDir + File.separator + "../../tomcat/conf/server.xml", vec, dbnames);
        }
        strTemplateFilePath = strBaseDir + File.separator + "../package/tomcat/conf/Catalina/localhost/" + webAppGenericNameString + ".xml.template";
        File templateContextFile = new File(strTemplateFilePath);

        String strIndexTemplateFilePath = strBaseDir + File.separator + "../package/tomcat/webapps/ROOT/index.html.template";
        File templateIndexFile = new File(strIndexTemplateFilePath);

        // Only the context template's presence is checked; the index template path switches to the
        // installed tree together with it.
        if (!templateContextFile.exists()) {
            strTemplateFilePath = strBaseDir + File.separator + "../../tomcat/conf/Catalina/localhost/" + webAppGenericNameString + ".xml.template";
            templateContextFile = new File(strTemplateFilePath);
            strIndexTemplateFilePath = strBaseDir + File.separator + "../../tomcat/webapps/ROOT/index.html.template";
            templateIndexFile = new File(strIndexTemplateFilePath);
        }

        // Existing WebReporter.xml and WebOrder.xml are removed from the output folder before the
        // new context file is written.
        File oldFileName = new File(strBaseDir + File.separator + "../../tomcat/conf/Catalina/localhost/" + webAppGenericNameString + ".xml");
        if (oldFileName.exists()) {
            oldFileName.delete();
        }
        oldFileName = new File(strBaseDir + File.separator + "../../tomcat/conf/Catalina/localhost/WebOrder.xml");
        if (oldFileName.exists()) {
            oldFileName.delete();
        }
        Vector vec = new Vector();
        configGen.addVecProperty(vec, webAppNameInTemplate, webAppGenericNameString);

        configGen.dbConfigConversion(templateContextFile.getPath(), strBaseDir + File.separator + "../../tomcat/conf/Catalina/localhost/" + webAppGenericNameString + ".xml", vec, dbnames);

        Vector indexvec = new Vector();
        configGen.addVecProperty(indexvec, webAppNameInTemplate, webAppGenericNameString);
        configGen.dbConfigConversion(templateIndexFile.getPath(), strBaseDir + File.separator + "../../tomcat/webapps/ROOT/index.html", indexvec, dbnames);

        // Read from the base directory; the result lands in the WebReporter web application's
        // WEB-INF/classes.
        String quartzInputFileName = strBaseDir + File.separator + "quartz.properties";
        String quartzOutputFileName = strBaseDir + File.separator + "../../WebReporter/web/WEB-INF/classes/quartz.properties";

        configGen.dbConfigQuartzProperties(quartzInputFileName, quartzOutputFileName);

        configGen.generateDBConfigBatchFile(strBaseDir);
    }

    public static void main(String args[]) {
        String usageMsg = "java DbConfigGenerator [<basedir>] [local]";
        String strBaseDir = ".";

        // The first argument, if any, is the base directory; otherwise the current directory is
        // used.
        if (args.length == 0) {
            strBaseDir = ".";
        } else {
            strBaseDir = args[0];
        }

        DbconfigGenerator dbGen = new DbconfigGenerator();
        // Arguments after the first are flags: "local" enables local mode, and anything else only
        // logs the usage text and is otherwise ignored.
        for (int args_len = 1; args_len < args.length; args_len++) {

            if ("local".equals(args[args_len])) {
                dbGen.localMode = true;
            } else {
                logger.log(Level.INFO, "java DbConfigGenerator [<basedir>] [local] is===:" + usageMsg);
            }
        }
        // Exit status is 1 after any exception from processing, 0 on success.
        try {
            dbGen.dbconfigProcess(strBaseDir);
        } catch (Exception exception) {
            logger.log(Level.INFO, "Exception while processing my", exception);
            System.exit(1);
        }
        System.exit(0);
    }
}
