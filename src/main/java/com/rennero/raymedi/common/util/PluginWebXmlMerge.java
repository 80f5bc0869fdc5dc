/*
 * Merges plugin fragments into ../web/WEB-INF/web.xml, tiles-defs.xml and struts-config.xml by
 * splicing text between comment markers, without parsing the XML. Each write method splits a
 * comma-separated plugin list and loads its target through readXMLFiles into targetXmlContent. It
 * loads each existing plugin file through getXMlFiles into webXmlContent and appends the fragment
 * to a static body builder for that target. It then replaces the marked region of the target and
 * rewrites the file. Missing plugin files are logged and skipped, and a missing start marker
 * leaves the target unchanged. The three struts methods each reread struts-config.xml, so running
 * them in turn builds on each other's output.
 */
package com.rennero.raymedi.common.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class PluginWebXmlMerge {

    /**
     * The five body builders below are static and nothing in this class clears them. A second call
     * in the same JVM appends the same plugin fragments again after the earlier ones.
     */
    private static Logger logger = Logger.getLogger("PluginWebXmlMerge.class");
    /**
     * Text of the plugin file last read by getXMlFiles; each call replaces it.
     */
    private static StringBuilder webXmlContent;
    /**
     * Text of the target file last read by readXMLFiles; the write methods edit it in place before
     * writing it out.
     */
    private static StringBuilder targetXmlContent;
    private static StringBuilder webXmlBody = new StringBuilder();
    private static StringBuilder tilesDefsBody = new StringBuilder();
    private static StringBuilder strutsConfigBody = new StringBuilder();
    private static StringBuilder strutsActionsBody = new StringBuilder();
    private static StringBuilder strutsFormsBody = new StringBuilder();

    private PluginWebXmlMerge() {}
    /**
     * This method is used to read a plugin xml file
     * @param fileName which is to be read
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void getXMlFiles(String fileName) throws Exception {
        try {
            webXmlContent = new StringBuilder();
            // Reading the file line by line
            FileInputStream fs = new FileInputStream(fileName);
            DataInputStream ds = new DataInputStream(fs);
            // readLine strips each line terminator and a "\n" is appended in its place, so CRLF
            // files come back with LF endings and always end with a newline.
            while (ds.available() != 0) {
                webXmlContent.append(ds.readLine()).append("\n");
            }
            fs.close();
            ds.close();
        } catch (FileNotFoundException fnfException) {
            logger.log(Level.INFO, "File not found");
            // The exception is logged and then rethrown, so the calling write method stops before
            // the target file is rewritten.
            throw fnfException;
        } catch (IOException ioException) {
            logger.log(Level.INFO, "Cannot Read File ");
            throw ioException;
        }
    }

    /**
     * This method is to read generated web xml
     * @param fileName which is to read
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void readXMLFiles(String fileName) throws Exception {
        try {
            // A new builder on each call drops the previous target text, so every write method
            // starts from the file currently on disk.
            targetXmlContent = new StringBuilder();
            // Reading the file line by line
            FileInputStream fs = new FileInputStream(fileName);
            DataInputStream ds = new DataInputStream(fs);
            while (ds.available() != 0) {
                targetXmlContent.append(ds.readLine()).append("\n");
            }
            fs.close();
            ds.close();
        } catch (FileNotFoundException fnfException) {
            logger.log(Level.INFO, "File not found");
            throw fnfException;
        } catch (IOException ioException) {
            logger.log(Level.INFO, "Cannot Read File");
            throw ioException;
        }
    }

    /**
     * This method is to write to web xml file, here first we
     *  are reading generated web xml file by default then using
     *  plugins list we will read plugin web xml file, strip its
     *  web-app tags and insert the rest between the start and end
     *  lines of the default web xml file and write it back
     * @param pluginList comma separated plugin names
     * @throws Exception
     */
    public static void writeWebXMLFiles(String pluginList) throws Exception {
        try {
            String[] pluginsStr = {""};
            // With no comma the whole string is the only plugin name; "a,b" is split into "a" and
            // "b".
            if (pluginList.indexOf(',') >= 0) {
                pluginsStr = pluginList.split(",");
            } else {
                pluginsStr[0] = pluginList;
            }
            String targetXmlFileName = ".." + File.separator + "web" + File.separator + "WEB-INF" + File.separator + "web.xml";
            // The target is read before any plugin file, so a missing web.xml ends the call with
            // FileNotFoundException.
            readXMLFiles(targetXmlFileName);

            for (int i = 0; i < pluginsStr.length; i++) {
                String pluginWebXmlFileName = ".." + File.separator + "plugins" + File.separator + pluginsStr[i] + File.separator + "web"
                        + File.separator + "WEB-INF" + File.separator + "web.xml";

                File fileExist = new File(pluginWebXmlFileName);
                if (!fileExist.exists()) {
                    logger.log(Level.INFO, "WARNING: plugin " + pluginsStr[i] + " not found");
                } else {
                    logger.log(Level.INFO, "generatedWebFile ===== " + targetXmlFileName);
                    logger.log(Level.INFO, "pluginWebFile ==== " + pluginWebXmlFileName);

                    getXMlFiles(pluginWebXmlFileName);

                    String tempTargetStr = webXmlContent.toString();

                    // Only the exact attribute-free root tags are removed; an opening tag with
                    // attributes, or an XML declaration, stays in the fragment.
                    tempTargetStr = tempTargetStr.replace("<web-app>", "");
                    tempTargetStr = tempTargetStr.replace("</web-app>", "");
                    webXmlBody.append(tempTargetStr);
                }
            }

            /* Appending data in to source string */
            String startStr = "<!--PLUGINS_WEB_START-->";
            String endStr = "<!--PLUGINS_WEB_END-->";

            // Without the start marker the merged fragments are discarded and web.xml is not
            // rewritten.
            if (targetXmlContent.indexOf("<!--PLUGINS_WEB_START-->") == -1) {
                logger.log(Level.INFO, "\nBegenning Line " + startStr + " does not exist\n");
            } else {

                logger.log(Level.INFO, "targetString length : " + targetXmlContent.length());
                int startIndx = targetXmlContent.indexOf(startStr);
                // The end marker must also be present. If it is not, endIndx is -1 and the
                // substring below throws StringIndexOutOfBoundsException, so the file is not
                // written.
                int endIndx = targetXmlContent.indexOf(endStr);

                // tmpStr starts at the end marker itself, so the marker and everything after it
                // survive the delete below.
                String tmpStr = (targetXmlContent.toString()).substring(endIndx, targetXmlContent.length()); // Copying remainig content

                // Everything after the start marker is cut and rebuilt as body plus tail. For
                // example, "A<!--PLUGINS_WEB_START-->old<!--PLUGINS_WEB_END-->B" becomes
                // "A<!--PLUGINS_WEB_START-->" + webXmlBody + "<!--PLUGINS_WEB_END-->B".
                targetXmlContent.delete(startIndx + startStr.length(), targetXmlContent.length());
                targetXmlContent.append(webXmlBody);
                targetXmlContent.append(tmpStr);

                File f = new File(targetXmlFileName);
                // The file is deleted and written again with the whole buffer. PrintStream encodes
                // it with the platform default charset.
                if (f.exists()) {
                    f.delete();
                }
                FileOutputStream fw = new FileOutputStream(targetXmlFileName);
                PrintStream ps = new PrintStream(fw);
                ps.print(targetXmlContent);
                ps.close();
                logger.log(Level.INFO, "\n Merging web.xml to web.xml completed\n");
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * This method is to write to tiles defs formats which are defined in plugins
     * @param pluginList string of plugins name
     * @throws Exception
     */
    public static void writeTilesXMLFiles(String pluginList) throws Exception {
        try {
            String[] pluginsStr = {""};
            if (pluginList.indexOf(',') >= 0) {
                pluginsStr = pluginList.split(",");
            } else {
                pluginsStr[0] = pluginList;
            }
            String targetXmlFileName = ".." + File.separator + "web" + File.separator + "WEB-INF" + File.separator + "tiles-defs.xml";
            readXMLFiles(targetXmlFileName);

            for (int i = 0; i < pluginsStr.length; i++) {
                String pluginWebXmlFileName = ".." + File.separator + "plugins" + File.separator + pluginsStr[i] + File.separator + "web"
                        + File.separator + "WEB-INF" + File.separator + "tiles-defs-plugin.xml";

                File fileExist = new File(pluginWebXmlFileName);
                if (!fileExist.exists()) {
                    logger.log(Level.INFO, "WARNING: plugin " + pluginsStr[i] + " not found");
                } else {
                    logger.log(Level.INFO, "generatedWebFile ===== " + targetXmlFileName);
                    logger.log(Level.INFO, "pluginWebFile ==== " + pluginWebXmlFileName);

                    getXMlFiles(pluginWebXmlFileName);

                    String tempTargetStr = webXmlContent.toString();

                    // Plugin files use their own tiles-definitions root, which is removed so that
                    // only the definitions are inserted.
                    tempTargetStr = tempTargetStr.replace("<tiles-definitions>", "");
                    tempTargetStr = tempTargetStr.replace("</tiles-definitions>", "");
                    tilesDefsBody.append(tempTargetStr);
                }
            }
            /* Appending data into source string */
            int tilesSourcePos = targetXmlContent.lastIndexOf("</tiles-definitions>") + "</tiles-definitions>".length();

            String startStr = "<!--PLUGINS_WEB_START-->";
            if (targetXmlContent.indexOf("<!--PLUGINS_WEB_START-->") == -1) {
                logger.log(Level.INFO, "\nBegenning Line " + startStr + " does not exist\n");
            } else {
                int startIndx = targetXmlContent.indexOf(startStr);
                // The delete drops the old plugin definitions, the old end marker and the closing
                // root tag, so the start marker must come after every core definition. Text after
                // the closing tag, such as a final newline, stays in the buffer. For
                // "X<!--PLUGINS_WEB_START-->old</tiles-definitions>\n", what remains is
                // "X<!--PLUGINS_WEB_START-->\n".
                targetXmlContent.delete(startIndx + startStr.length(), tilesSourcePos);
                targetXmlContent.append(tilesDefsBody);
                // The end marker and closing root tag are appended again because the delete above
                // removed them.
                targetXmlContent.append("<!--PLUGINS_WEB_END-->\n");
                targetXmlContent.append("</tiles-definitions>\n");


                File f = new File(targetXmlFileName);
                if (f.exists()) {
                    f.delete();
                }
                FileOutputStream fw = new FileOutputStream(targetXmlFileName);
                PrintStream ps = new PrintStream(fw);
                ps.print(targetXmlContent);
                ps.close();
                logger.log(Level.INFO, "\n Merging tiles-def-plugin.xml to tiles-def.xml completed\n");
            }
        } catch (Exception e) {
            throw e;
        }
    }


    /**
     * This method is to write struts xml files based on plugin defination file
     * @param pluginList which contains plugins names 
     * @throws Exception
     */
    public static void writeStrutsXMLFiles(String pluginList) throws Exception {
        try {
            String[] pluginsStr = {""};
            if (pluginList.indexOf(',') >= 0) {
                pluginsStr = pluginList.split(",");
            } else {
                pluginsStr[0] = pluginList;
            }
            String targetXmlFileName = ".." + File.separator + "web" + File.separator + "WEB-INF" + File.separator + "struts-config.xml";
            readXMLFiles(targetXmlFileName);

            for (int i = 0; i < pluginsStr.length; i++) {
                //struts-config-plugin.xml
                String pluginStrutsXmlFileName = ".." + File.separator + "plugins" + File.separator + pluginsStr[i]
                        + File.separator + "web" + File.separator + "WEB-INF" + File.separator + "struts-config-plugin.xml";

                File fileExist = new File(pluginStrutsXmlFileName);
                if (!fileExist.exists()) {
                    logger.log(Level.INFO, "WARNING: plugin " + pluginsStr[i] + " not found.");
                } else {
                    logger.log(Level.INFO, "generatedWebFile ===== " + targetXmlFileName);
                    logger.log(Level.INFO, "pluginWebFile ==== " + pluginStrutsXmlFileName);
                    getXMlFiles(pluginStrutsXmlFileName);

                    String tempTargetStr = webXmlContent.toString();

                    tempTargetStr = tempTargetStr.replace("<struts-config>", "");
                    tempTargetStr = tempTargetStr.replace("</struts-config>", "");
                    // replaceAll takes a regex, but these tags contain no regex metacharacters, so
                    // it acts as a literal replace. Removing the action-mappings wrapper leaves
                    // only its inner elements.
                    tempTargetStr = tempTargetStr.replaceAll("<action-mappings>", "");
                    tempTargetStr = tempTargetStr.replaceAll("</action-mappings>", "");

                    // The body holds the whole plugin file apart from the removed tags, so any
                    // form and action marker comments inside it are carried along too.
                    strutsConfigBody.append(tempTargetStr);
                }
            }

            /* Appending data in to source string */
            String startStr = "<!--PLUGINS_WEB_START-->";

            // "<!--PLUGINS_WEB_START-->" does not match "<!--PLUGINS_WEB_START_FORMS-->", because
            // the form marker has "_" where this one has "-->". The general markers and the form
            // and action markers can therefore sit in the same file.
            String endStr = "<!--PLUGINS_WEB_END-->";
            if (targetXmlContent.indexOf("<!--PLUGINS_WEB_START-->") == -1) {
                logger.log(Level.INFO, "\nBegenning Line " + startStr + " does not exist\n");
            } else if (targetXmlContent.indexOf("<!--PLUGINS_WEB_END-->") == -1) {
                logger.log(Level.INFO, "\nEnd Line " + endStr + " does not exist\n");
            } else {
                logger.log(Level.INFO, "targetString length : " + targetXmlContent.length());

                // lastIndexOf, together with indexOf for the start, means the span from the first
                // start marker to the last end marker is replaced, even if several marked blocks
                // exist.
                int endIndx = targetXmlContent.lastIndexOf(endStr) + endStr.length();
                String tmpStr = targetXmlContent.toString().substring(endIndx, targetXmlContent.length()); // Copying remainig content

                int startIndx = targetXmlContent.indexOf(startStr);

                targetXmlContent.delete(startIndx + startStr.length(), targetXmlContent.length());
                targetXmlContent.append(strutsConfigBody);
                // The end marker is appended again because tmpStr begins just after it.
                targetXmlContent.append("<!--PLUGINS_WEB_END-->\n");
                targetXmlContent.append(tmpStr);

                File f = new File(targetXmlFileName);

                if (f.exists()) {
                    f.delete();
                }
                FileOutputStream fw = new FileOutputStream(targetXmlFileName);
                PrintStream ps = new PrintStream(fw);
                ps.print(targetXmlContent);
                ps.close();
                logger.log(Level.INFO, "\n Merging struts-config-plugin.xml to struts-config.xml completed\n");
            }
        } catch (Exception e) {
            throw e;
        }
    }


    /**
     * This method is write struts config form files based on plugin definations file
     * @param pluginList which contains string of plugins names
     * @throws Exception
     */
    public static void writeStrutsXMLFileForm(String pluginList) throws Exception {
        try {
            String[] pluginsStr = {""};
            if (pluginList.indexOf(',') >= 0) {
                pluginsStr = pluginList.split(",");
            } else {
                pluginsStr[0] = pluginList;
            }
            String targetXmlFileName = ".." + File.separator + "web" + File.separator + "WEB-INF" + File.separator + "struts-config.xml";
            readXMLFiles(targetXmlFileName);

            for (int i = 0; i < pluginsStr.length; i++) {
                //struts-config-plugin.xml
                String pluginStrutsXmlFileName = ".." + File.separator + "plugins" + File.separator + pluginsStr[i]
                        + File.separator + "web" + File.separator + "WEB-INF" + File.separator + "struts-config-plugin.xml";

                File fileExist = new File(pluginStrutsXmlFileName);
                if (!fileExist.exists()) {
                    logger.log(Level.INFO, "WARNING: plugin " + pluginsStr[i] + " not found.");
                } else {
                    logger.log(Level.INFO, "generatedWebFile ===== " + targetXmlFileName);
                    logger.log(Level.INFO, "pluginWebFile ==== " + pluginStrutsXmlFileName);
                    getXMlFiles(pluginStrutsXmlFileName);

                    /* Appending data into form source string */
                    String sourceFormStr = webXmlContent.toString();

                    String startFormStr = "<!--PLUGINS_WEB_START_FORMS-->";
                    String endFormStr = "<!--PLUGINS_WEB_END_FORMS-->";
                    // If the marker is missing, indexOf gives -1, so the sum is one less than the
                    // marker length. For this 30-character marker that is 29 instead of at least
                    // 30, which the next check detects.
                    int formStartIdx = sourceFormStr.indexOf(startFormStr) + startFormStr.length();

                    if (formStartIdx < startFormStr.length()) {
                        logger.log(Level.INFO, "\nBegenning Line " + startFormStr + " does not exist in "
                                + pluginStrutsXmlFileName + " . Hence that file is not used");

                    } else {
                        int formEndIdx = sourceFormStr.indexOf(endFormStr);

                        if (formEndIdx < 0) {
                            logger.log(Level.INFO, "\nBegenning Line " + endFormStr + " does not exist in " + pluginStrutsXmlFileName
                                    + " . Hence that file is not used");
                        } else {
                            // Only the text strictly between the two form markers is taken, and a
                            // newline is added after each plugin's part.
                            strutsFormsBody.append(sourceFormStr.substring(formStartIdx, formEndIdx) + "\n");
                        }
                    }
                }
            }

            // Position just past the last form end marker in the target; everything after it is
            // kept as the tail.
            int targetFormIdx = targetXmlContent.lastIndexOf("<!--PLUGINS_WEB_END_FORMS-->") + "<!--PLUGINS_WEB_END_FORMS-->".length();
            String startStr = "<!--PLUGINS_WEB_START_FORMS-->";

            if (targetXmlContent.indexOf("<!--PLUGINS_WEB_START_FORMS-->") == -1) {
                logger.log(Level.INFO, "\nBegenning Line " + startStr + " does not exist\n");
            } else if (targetXmlContent.indexOf("<!--PLUGINS_WEB_END_FORMS-->") == -1) {
                logger.log(Level.INFO, "\nEnd Line <!--PLUGINS_WEB_END_FORMS--> does not exist\n");
            } else {
                logger.log(Level.INFO, "targetString length : " + targetXmlContent.length());

                int startIndx = targetXmlContent.indexOf(startStr);

                String tmpStr = targetXmlContent.toString().substring(targetFormIdx, targetXmlContent.length()); // Copying remainig content

                // Everything after the form start marker is cut, then the collected forms, a new
                // end marker and the saved tail are appended. Any text that used to sit between
                // the markers is therefore lost.
                targetXmlContent.delete(startIndx + startStr.length(), targetXmlContent.length());
                targetXmlContent.append(strutsFormsBody);
                targetXmlContent.append("<!--PLUGINS_WEB_END_FORMS-->\n");
                targetXmlContent.append(tmpStr);

                File f = new File(targetXmlFileName);

                if (f.exists()) {
                    f.delete();
                }
                FileOutputStream fw = new FileOutputStream(targetXmlFileName);
                PrintStream ps = new PrintStream(fw);
                ps.print(targetXmlContent);
                ps.close();
                logger.log(Level.INFO, "\n Merging struts-config-plugin.xml to struts-config.xml completed for forms\n");
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * This method is write struts action files based on plugin definations file
     * @param pluginList contains string of plugins names 
     * @throws Exception
     */
    public static void writeStrutsXMLFileAction(String pluginList) throws Exception {
        try {
            String[] pluginsStr = {""};
            if (pluginList.indexOf(',') >= 0) {
                pluginsStr = pluginList.split(",");
            } else {
                pluginsStr[0] = pluginList;
            }
            String targetXmlFileName = ".." + File.separator + "web" + File.separator + "WEB-INF" + File.separator + "struts-config.xml";
            readXMLFiles(targetXmlFileName);

            for (int i = 0; i < pluginsStr.length; i++) {
                //struts-config-plugin.xml
                String pluginStrutsXmlFileName = ".." + File.separator + "plugins" + File.separator + pluginsStr[i]
                        + File.separator + "web" + File.separator + "WEB-INF" + File.separator + "struts-config-plugin.xml";

                File fileExist = new File(pluginStrutsXmlFileName);
                if (!fileExist.exists()) {
                    logger.log(Level.INFO, "WARNING: plugin " + pluginsStr[i] + " not found.");
                } else {
                    logger.log(Level.INFO, "generatedWebFile ===== " + targetXmlFileName);
                    logger.log(Level.INFO, "pluginWebFile ==== " + pluginStrutsXmlFileName);
                    getXMlFiles(pluginStrutsXmlFileName);

                    /* Appending data into action source string */
                    String sourceActionStr = webXmlContent.toString();

                    String startActionStr = "<!--PLUGINS_WEB_START_ACTIONS-->";
                    String endActionStr = "<!--PLUGINS_WEB_END_ACTIONS-->";
                    // As with the forms, a missing marker leaves this at the marker length minus
                    // one, and the next check catches that.
                    int actionStartIdx = sourceActionStr.indexOf(startActionStr) + startActionStr.length();

                    if (actionStartIdx < startActionStr.length()) {
                        logger.log(Level.INFO, "\nBegenning Line " + startActionStr + " does not exist in "
                                + pluginStrutsXmlFileName + " . Hence that file is not used");

                    } else {
                        int actionEndIdx = sourceActionStr.indexOf(endActionStr);

                        if (actionEndIdx < 0) {
                            logger.log(Level.INFO, "\nBegenning Line " + endActionStr + " does not exist in " + pluginStrutsXmlFileName
                                    + " . Hence that file is not used");
                        } else {
                            // Only the text between the action markers is kept, so each plugin
                            // file must contain both markers in order.
                            strutsActionsBody.append(sourceActionStr.substring(actionStartIdx, actionEndIdx) + "\n");
                        }
                    }
                }
            }

            // Position just past the last action end marker in the target, which is where the
            // preserved tail begins.
            int targetActionIdx = targetXmlContent.lastIndexOf("<!--PLUGINS_WEB_END_ACTIONS-->") + "<!--PLUGINS_WEB_END_ACTIONS-->".length();
            String startStr = "<!--PLUGINS_WEB_START_ACTIONS-->";

            if (targetXmlContent.indexOf("<!--PLUGINS_WEB_START_ACTIONS-->") == -1) {
                logger.log(Level.INFO, "\nBegenning Line " + startStr + " does not exist\n");
            } else if (targetXmlContent.indexOf("<!--PLUGINS_WEB_END_ACTIONS-->") == -1) {
                logger.log(Level.INFO, "\nEnd Line <!--PLUGINS_WEB_END_ACTIONS--> does not exist\n");
            } else {
                logger.log(Level.INFO, "targetString length : " + targetXmlContent.length());

                int startIndx = targetXmlContent.indexOf(startStr);

                String tmpStr = targetXmlContent.toString().substring(targetActionIdx, targetXmlContent.length()); // Copying remainig content

                // The region between the first action start marker and the last action end marker
                // is replaced by the collected actions and a new end marker. Form and general
                // sections outside that region are untouched.
                targetXmlContent.delete(startIndx + startStr.length(), targetXmlContent.length());
                targetXmlContent.append(strutsActionsBody);
                targetXmlContent.append("<!--PLUGINS_WEB_END_ACTIONS-->\n");
                targetXmlContent.append(tmpStr);

                File f = new File(targetXmlFileName);

                if (f.exists()) {
                    f.delete();
                }
                FileOutputStream fw = new FileOutputStream(targetXmlFileName);
                PrintStream ps = new PrintStream(fw);
                ps.print(targetXmlContent);
                ps.close();
                logger.log(Level.INFO, "\n Merging struts-config-plugin.xml to struts-config.xml completed for action\n");
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * This method is to copy the sql script files from plugin folder 
     * @param source specifies source directory
     * @param destination specifies destination directory
     */
    public static void copySqlscriptXmlFiles(File source, File destination) {
        // A source that is not a directory is ignored. Only the top-level entries are visited, and
        // each one, whether file or folder, is handed to SystemUtil.copy.
        if (source.isDirectory()) {
            File filesList[] = source.listFiles();
            File fileList[] = source.listFiles();
            int fileListLen = filesList.length;
            for (int i = 0; i < fileListLen; i++) {
                String name = fileList[i].getName();
                // Each destination is the destination folder's absolute path plus "/" and the
                // entry's name.
                File destinationPath = new File(destination.getAbsolutePath() + "/" + name);
                SystemUtil.copy(filesList[i], destinationPath);
            }
        }
    }
}
