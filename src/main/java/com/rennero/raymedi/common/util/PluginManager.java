/*
 * Copies plugin resources into the web application from a properties file that names the plugins.
 * loadProperties reads the comma-separated plugins.list value, keeps it in pluginsList and sets
 * SetupConfig.connection_standalone. For each plugin whose sqlscript/file.properties exists under
 * ../plugins, it reads three optional lists from that file. Listed jars are copied with copyFile,
 * and listed GWT and jQuery folders with copyDirectoryRecursive, all into the ../web tree. Paths
 * are relative to the working directory. Errors in loadProperties are logged and swallowed, but
 * either copy helper ends the JVM if a file cannot be opened.
 */
package com.rennero.raymedi.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class PluginManager {

    private static Logger logger = Logger.getLogger("PluginManager.class");
    /**
     * Raw plugins.list text from the last run of loadProperties that got past the split; it stays
     * empty until then.
     */
    public static String pluginsList = "";

    private PluginManager() {
    }

    public static void loadProperties(String file) {
        try {
            Properties prop = new Properties();
            prop.load(new FileInputStream(file));
            // This is set before the plugin list is parsed, so it stays true even if a later step
            // throws.
            SetupConfig.connection_standalone = true;
            // If plugins.list is absent, getProperty returns null and the split throws
            // NullPointerException. The catch below logs it, nothing is copied and pluginsList
            // keeps its old value.
            String plugin_list = prop.getProperty("plugins.list");
            // Entries are not trimmed, so "a, b" yields " b", and the space becomes part of the
            // plugin folder name in every path built below.
            String[] pluginsStr = plugin_list.split(",");

            pluginsList = plugin_list;

            if (pluginsStr != null && pluginsStr.length > 0) {
                String pluginName = "";
                for (int i = 0; i < pluginsStr.length; i++) {
                    pluginName = pluginsStr[i];
                    // load plugin folder file.properties
                    String filePath = ".." + File.separator + "plugins" + File.separator + pluginName + File.separator
                            + "sqlscript" + File.separator + "file.properties";
                    Properties pluginProp = new Properties();

                    // A plugin counts as present only if its sqlscript/file.properties exists;
                    // otherwise a warning is logged and the loop moves on to the next name.
                    File fileExist = new File(filePath);
                    if (!fileExist.exists()) {
                        logger.log(Level.INFO, "WARNING: plugin " + pluginName + " not available.");
                    } else {
                        pluginProp.load(new FileInputStream(filePath));
                        // Each of the three keys is optional; a missing or blank value skips only
                        // that copy step.
                        String webfilelist = pluginProp.getProperty("web.jar.list");
                        String gwtlist = pluginProp.getProperty("gwt.list");
                        String jquerylist = pluginProp.getProperty("jquery.list");
                        if (webfilelist != null && webfilelist.trim().length() > 0) {
                            String[] webfilelistArr = {""};
                            // A value without a comma becomes a one-element array, so "a.jar"
                            // gives ["a.jar"] and "a.jar,b.jar" gives ["a.jar", "b.jar"].
                            if (webfilelist.indexOf(',') >= 0) {
                                webfilelistArr = webfilelist.split(",");
                            } else {
                                webfilelistArr[0] = webfilelist;
                            }

                            for (int z = 0; z < webfilelistArr.length; z++) {
                                String jarfilename = webfilelistArr[z];

                                // Each jar goes from ../plugins/<plugin>/web/WEB-INF/lib to
                                // ../web/WEB-INF/lib under the same name, replacing any jar
                                // already there.
                                copyFile(".." + File.separator + "plugins" + File.separator + pluginName + File.separator
                                        + "web" + File.separator + "WEB-INF" + File.separator + "lib"
                                        + File.separator + jarfilename, // Source File
                                        ".." + File.separator + "web" + File.separator + "WEB-INF" + File.separator + "lib"
                                        + File.separator + jarfilename); // Destination File
                            }
                        }
                        if (gwtlist != null && gwtlist.trim().length() > 0) {
                            String[] gwtlistArr = {""};
                            if (gwtlist.indexOf(',') >= 0) {
                                gwtlistArr = gwtlist.split(",");
                            } else {
                                gwtlistArr[0] = gwtlist;
                            }

                            for (int z = 0; z < gwtlistArr.length; z++) {
                                String gwt = gwtlistArr[z];
                                // A gwt entry keeps its relative path: for plugin p and entry
                                // moduleA, ../plugins/p/web/moduleA is copied to ../web/moduleA.
                                String filepath = ".." + File.separator + "plugins" + File.separator + pluginName + File.separator
                                        + "web" + File.separator + gwt;

                                String destPath = ".." + File.separator + "web" + File.separator + gwt;

                                copyDirectoryRecursive(new File(filepath), new File(destPath));
                            }

                        }
                        if (jquerylist != null && jquerylist.trim().length() > 0) {
                            String[] jquerylistArr = {""};
                            if (jquerylist.indexOf(',') >= 0) {
                                jquerylistArr = jquerylist.split(",");
                            } else {
                                jquerylistArr[0] = jquerylist;
                            }

                            for (int z = 0; z < jquerylistArr.length; z++) {
                                String jquery = jquerylistArr[z];
                                // jQuery entries are read from the plugin's web/jquery folder but
                                // written directly under ../web. For example,
                                // ../plugins/p/web/jquery/ui goes to ../web/ui, without the jquery
                                // level.
                                String filepath = ".." + File.separator + "plugins" + File.separator + pluginName + File.separator
                                        + "web" + File.separator + "jquery" + File.separator + jquery;

                                String destPath = ".." + File.separator + "web" + File.separator + jquery;

                                copyDirectoryRecursive(new File(filepath), new File(destPath));
                            }

                        }

                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends processing of all remaining plugins and is only logged at INFO
            // level; callers get no signal.
            logger.log(Level.INFO, "Exception", e);
        }
    }

    /**
     * Copies one file in 1024-byte chunks after deleting any existing destination. If the source
     * or destination cannot be opened, the FileNotFoundException is logged and System.exit(0)
     * stops the whole process with status 0. Other IOExceptions are only logged.
     */
    private static void copyFile(String sourcefile, String destinationfile) {

        try {
            File f1 = new File(sourcefile);
            File f2 = new File(destinationfile);

            if (f2.exists()) {
                f2.delete();
                f2 = new File(destinationfile);

            }

            InputStream in = new FileInputStream(f1);

            //For Overwrite the file.
            OutputStream out = new FileOutputStream(f2);

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, and the loop stops on any value that is not
            // positive.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();

        } catch (FileNotFoundException ex) {
            logger.log(Level.INFO, ex.getMessage() + " in the specified directory.");
            System.exit(0);
        } catch (IOException e) {
            logger.log(Level.INFO, e.getMessage());

        }
    }

    /**
     * Mirrors a source tree into the target: each directory is created and its children are
     * recursed into by name, and each file is streamed across. A source that does not exist is not
     * a directory, so it reaches the file branch, where FileInputStream throws
     * FileNotFoundException and the process exits.
     */
    private static void copyDirectoryRecursive(File sourceLocation, File targetLocation) {
        try {

            if (sourceLocation.isDirectory()) {
                if (!targetLocation.exists()) {
                    targetLocation.mkdir();
                } else {
                    targetLocation.delete();
                    targetLocation.mkdir();
                }

                // list returns bare names, so each child path is rebuilt against both the source
                // and the target parent.
                String[] children = sourceLocation.list();

                for (int i = 0; i < children.length; i++) {
                    copyDirectoryRecursive(new File(sourceLocation, children[i]),
                            new File(targetLocation, children[i]));
                }
            } else {

                InputStream in = new FileInputStream(sourceLocation);

                OutputStream out = new FileOutputStream(targetLocation);

                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();

            }
        } catch (FileNotFoundException ex) {
            logger.log(Level.INFO, ex.getMessage() + " in the specified directory.");
            System.exit(0);
        } catch (IOException e) {
            logger.log(Level.INFO, e.getMessage());

        }
    }

}
