/*
 * Runs a database patch from the command line. It reads an XML configuration, keeps the patch
 * groups whose criteria evaluate to true through WebMacro, and gathers their BeanShell scripts and
 * patch definitions into static lists. It then runs the precheck and prepatch scripts, the
 * per-module or default patches through PatchDB and DefaultValueUpdateManager, and finally the
 * postpatch scripts. Before each definition it points the connection at that definition's data
 * source by switching system properties. All state is static and shared, so the constructor must
 * run before processMain, because it creates the WebMacro engine and the UI.
 */
package com.rennero.common.patch.util;

import bsh.Interpreter;
import bsh.TargetError;

import com.rennero.common.patch.model.PatchDefinition;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.DebugUtil;
import com.rennero.raymedi.common.util.PatchDB;
import com.rennero.raymedi.common.util.ProgressMonitor;
import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.raymedi.common.util.StringUtil;
import com.rennero.raymedi.common.util.SystemUtil;
import com.rennero.raymedi.common.util.WmUtil;

import java.awt.GraphicsEnvironment;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.webmacro.Context;
import org.webmacro.WM;
import org.webmacro.WebMacro;

public class PatchManager 
{
	private static final Logger logger = Logger.getLogger("PatchManager.class");
	/**
	 * Yields a 14-digit timestamp, used for the old_log_ folder name and the oldlog_ zip name, so
	 * each archiving run gets its own names.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
	/**
	 * Set by the -setup argument; applyModulePatch then skips the pre and post steps of PatchDB
	 * for every module.
	 */
	private static boolean setupMode = false;

	/**
	 * The script lists are filled by processPatchGroup in document order and accumulate across all
	 * active groups.
	 */
	private static ArrayList<String> precheckFiles = new ArrayList<String>();
	private static ArrayList<String> prepatchFiles = new ArrayList<String>();
	private static ArrayList<String> postpatchFiles = new ArrayList<String>();
	/**
	 * Default definitions are used only when no -module path is given; module definitions are
	 * applied once for each module path.
	 */
	private static ArrayList<PatchDefinition> defaultPatches = new ArrayList<PatchDefinition>();
	private static ArrayList<PatchDefinition> modulePatches = new ArrayList<PatchDefinition>();
	/**
	 * Filled from repeated -module arguments; a non-empty list switches runAllPatches to the
	 * module branch.
	 */
	private static ArrayList<String> modulePaths = new ArrayList<String>(1);
	private static ArrayList<String> layerPaths = new ArrayList<String>(1);
	/**
	 * Assigned in doInitUserInterface; showErrorMessage dereferences it, so an error reported
	 * before construction would fail.
	 */
	private static PatchConsoleInterface patchUi = null;
	/**
	 * Name and value pairs from patchprop elements; a later element with the same name overwrites
	 * the earlier one.
	 */
	private static HashMap<String, String> patchProperties = new HashMap<String, String>();
	/**
	 * Its context is shared: loadPatchXml stores extension objects there and the apply methods set
	 * moduleDir before evaluating file path templates.
	 */
	private static WebMacro webMacro = null;
	/**
	 * Shared with PatchDB, DefaultValueUpdateManager and the UI, which listens for its property
	 * changes.
	 */
	private static ProgressMonitor progressMonitor = new ProgressMonitor();

	/**
	 * Creates the WebMacro engine and the UI that the static patch methods rely on.
	 */
	public PatchManager() throws Exception
	{
		Date startDate = new Date();

		webMacro = new WM();

		String startDate_str = dateFormat.format(startDate);

		doInitUserInterface();
	}


	/**
	 * Uses the console UI on a headless JVM. Otherwise it tries the window UI and falls back to
	 * the console on any Throwable. In both cases the chosen UI is registered for progress events.
	 */
	public void doInitUserInterface()
	{
		if (GraphicsEnvironment.isHeadless())
		{
			patchUi = new PatchUIConsole();			
		}else
		{
			try{
				patchUi = new PatchUIFrame();				
			}catch(Throwable e){
				// fall back to the console UI when no display is available
				String errMsg = e.getMessage();			
				// A missing X11 display is expected on some hosts, so only its message is logged;
				// other failures keep their stack trace.
				if(errMsg.indexOf("Can't connect to X11 window server") >= 0)
					logger.log(Level.INFO, errMsg);
				else
					logger.log(Level.INFO, "Exception", e);
				patchUi = new PatchUIConsole();
			}
		}
		// Each call adds another listener, so calling this more than once would deliver progress
		// events twice.
		progressMonitor.addPropertyChangeListener(patchUi);
	}

	/**
	 * Archives the log folder. Plain files are moved into a timestamped old_log_ folder, non-empty
	 * Patchlog_ directories are zipped into log/PatchArch, and the old_log_ folder is zipped and
	 * removed at the end. Errors are logged, not thrown.
	 */
	public static void moveOldLog() 
	{
		File logFolder;
		File[] folderList;
		File logFile;
		boolean isSuccess = false;
		String oldLogFolder;
		logFolder = new File("log"); //$NON-NLS-1$

		folderList = logFolder.listFiles();
		// listFiles returns null when log does not exist or is not a directory, so there is
		// nothing to archive.
		if(folderList == null)
			return;

		Date startDate = new Date();
		String startDate_str = dateFormat.format(startDate);
		oldLogFolder = "log" + File.separator + "old_log_" + startDate_str; //$NON-NLS-1$ //$NON-NLS-2$
		File logFolderFile = new File(oldLogFolder);
		try{

			for(int i=0;i<folderList.length;i++) {
				String fileName = folderList[i].getName();
				// patch_build entries, files or folders, are left in place.
				if(fileName.startsWith("patch_build")) //$NON-NLS-1$
					continue;

				if(folderList[i].isFile())
				{
					fileName = folderList[i].getName();

					// This is the log file that main opens for the moveOldLog command, so it stays
					// where it is while it is being written.
					if("patchlog_moveoldlog.txt".equals(fileName)) //$NON-NLS-1$
						continue;

					// The old_log_ folder is created only when at least one file is moved, which
					// the check after the loop relies on.
					if(!logFolderFile.exists())
						logFolderFile.mkdirs();
					logFile = new File(oldLogFolder + File.separator + fileName);
					File oldFile = new File("log" + File.separator + fileName); //$NON-NLS-1$
					isSuccess = oldFile.renameTo(logFile);
					if(!isSuccess)
						logger.log(Level.INFO, "Unable to move the file : " + oldFile + " to " + logFile); //$NON-NLS-1$ //$NON-NLS-2$
				}else if(folderList[i].isDirectory()){
					fileName = folderList[i].getName();
					if(!fileName.startsWith("Patchlog_")) //$NON-NLS-1$
						continue;
					logger.log(Level.INFO, fileName);
					File srcFolder = null;
					if(folderList[i].isDirectory())
					{
						String[] files = folderList[i].list();
						// A non-empty Patchlog_ folder is zipped as log/PatchArch/<name>.zip
						// before its contents are deleted; an empty one is simply removed.
						if(files.length > 0){
							File zipFolder = new File("log" + File.separator + "PatchArch"); //$NON-NLS-1$ //$NON-NLS-2$
							if(!zipFolder.exists())
								zipFolder.mkdirs();

							srcFolder = new File("log" + File.separator + fileName); //$NON-NLS-1$
							SystemUtil.zipDirectory("log" + File.separator + fileName, "log" + File.separator + "PatchArch" + File.separator +fileName+".zip"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
							SystemUtil.deleteDirectoryFiles(srcFolder); // srcFolder is a folder
						}else if(folderList[i].exists()){
							srcFolder = new File("log" + File.separator + fileName); //$NON-NLS-1$
							srcFolder.delete();
						}
					}
					folderList[i].delete();
				}
			}
			// The folder exists only if some file was moved; it is zipped as
			// oldlog_<timestamp>.zip and then deleted.
			if(logFolderFile.exists()){
				File zipFolder = new File("log" + File.separator + "PatchArch"); //$NON-NLS-1$ //$NON-NLS-2$
				if(!zipFolder.exists())
					zipFolder.mkdirs();

				SystemUtil.zipDirectory(oldLogFolder, "log" + File.separator + "PatchArch" + File.separator +"oldlog_" + startDate_str + ".zip"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				// delete the old_log_<timestamp>
				SystemUtil.deleteDirectoryFiles(logFolderFile);  // path is a folder
				logFolderFile.delete();
			}
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e); //$NON-NLS-1$
		}
	}

	// Runs a BeanShell script; a failure is rethrown with the script's own error message
	private static void runBeanShellScript(String sourceFile2) throws Exception 
	{
		ByteArrayOutputStream out=null;
		PrintStream out1=null;
		out= new ByteArrayOutputStream(1024);
		out1 = new PrintStream(out,true);
		PrintStream out2=null;
		out2= new PrintStream(out,true);

		File strFile=new File(sourceFile2);

		try {

			Interpreter interpreter = new Interpreter();
			interpreter.setStrictJava(true);

			interpreter.setOut(out1);  
			interpreter.setErr(out2);
			interpreter.source(strFile.getAbsolutePath());					    								   			

		} catch (Exception e) {
			try{
				out.write(e.getMessage().getBytes());  
			}catch (Exception e1) {
				logger.log(Level.INFO, "Exception", e1);  //$NON-NLS-1$
			}
			logger.log(Level.INFO, "Exception", e); //$NON-NLS-1$
			String errormessage=e.getMessage();
			logger.log(Level.INFO, "default errormessage=" + errormessage); //$NON-NLS-1$

			// A TargetError means the script itself threw; its target replaces the interpreter's
			// wrapped message.
			if(e instanceof TargetError){
				TargetError te = (TargetError) e;
				Throwable t2 = te.getTarget();
				logger.log(Level.INFO, "t2=" + t2); //$NON-NLS-1$
				if(t2!=null){

					Class cls2=t2.getClass();
					String classname=cls2.getName();
					logger.log(Level.INFO, "t2_classname=" + classname); //$NON-NLS-1$

					// A plain java.lang.Exception gives just its message; any other type is
					// prefixed. For example, an IllegalStateException with message "bad" becomes
					// "java.lang.IllegalStateException::bad".
					if(classname.equals("java.lang.Exception"))
					{
						errormessage =t2.getMessage();	 
					}else
						errormessage=classname+ "::"+t2.getMessage(); //$NON-NLS-1$
				}
			}
			throw new Exception(errormessage);
		}  

	}


	/**
	 * Sorts one active group's child elements into the static lists. Tag names match
	 * case-insensitively, and an attribute that is absent becomes an empty string per DOM
	 * getAttribute. Elements with other names are ignored.
	 */
	private static void processPatchGroup(Element rootNode){

		NodeList roorNodeChildNodes2 = rootNode.getChildNodes();
		for(int j=0;j<roorNodeChildNodes2.getLength();j++)
		{

			Node roorNodeChildNode2 = roorNodeChildNodes2.item(j);
			if(roorNodeChildNode2.getNodeType() !=  Node.ELEMENT_NODE)
				continue;

			Element roorNodeChild2 = (Element)roorNodeChildNode2;
			String roorNodeChildTagName2 = roorNodeChildNode2.getNodeName();

			if("precheck".equalsIgnoreCase(roorNodeChildTagName2))
			{
				String precheckFile = roorNodeChild2.getAttribute("file");
				precheckFiles.add(precheckFile);
			}else if("prepatch".equalsIgnoreCase(roorNodeChildTagName2)){
				String prepatchFile = roorNodeChild2.getAttribute("file");
				prepatchFiles.add(prepatchFile);
			}else if("postpatch".equalsIgnoreCase(roorNodeChildTagName2)){
				// The type attribute is read but does not affect how postpatch scripts are run.
				String postpatchType = roorNodeChild2.getAttribute("type");
				String postpatchFile = roorNodeChild2.getAttribute("file");
				postpatchFiles.add(postpatchFile);
			}else if("defaultPatch".equalsIgnoreCase(roorNodeChildTagName2))
			{
				Element defaultPatch = roorNodeChild2;

				NodeList defaultPatch2 = defaultPatch.getChildNodes();
				for(int k=0;k<defaultPatch2.getLength();k++)
				{
					Node node3 = defaultPatch2.item(k);
					if(node3.getNodeType() !=  Node.ELEMENT_NODE)
						continue;

					Element defaultPatchDefn = (Element)node3;

					String nodeName3 = node3.getNodeName();

					if("defaultPatchDefn".equalsIgnoreCase(nodeName3))
					{
						String name = defaultPatchDefn.getAttribute("name");
						String propfile = defaultPatchDefn.getAttribute("propfile");
						String configfile = defaultPatchDefn.getAttribute("configfile");
						String defaultconfigfile = defaultPatchDefn.getAttribute("defaultconfigfile");
						String dsName = defaultPatchDefn.getAttribute("dbdsname");

						PatchDefinition patchDefinition = new PatchDefinition();
						patchDefinition.name = name;
						patchDefinition.propfile = propfile;
						patchDefinition.configfile = configfile;
						patchDefinition.dbdsname = dsName;
						patchDefinition.defaultconfigfile = defaultconfigfile;

						defaultPatches.add(patchDefinition);
					}
				}
			}else if("modulePatch".equalsIgnoreCase(roorNodeChildTagName2))
			{
				Element modulePatch = roorNodeChild2;

				NodeList modulePatch2 = modulePatch.getChildNodes();
				for(int k=0;k<modulePatch2.getLength();k++)
				{
					Node node3 = modulePatch2.item(k);
					if(node3.getNodeType() !=  Node.ELEMENT_NODE)
						continue;

					Element modulePatchDefn = (Element)node3;

					String nodeName3 = node3.getNodeName();

					if("modulePatchDefn".equalsIgnoreCase(nodeName3))
					{
						String name = modulePatchDefn.getAttribute("name");
						String propfile = modulePatchDefn.getAttribute("propfile");
						String configfile = modulePatchDefn.getAttribute("configfile");
						String defaultconfigfile = modulePatchDefn.getAttribute("defaultconfigfile");
						String dsName = modulePatchDefn.getAttribute("dbdsname");
						// Only the exact text true, in any case, makes a module definition
						// mandatory in applyModulePatch.
						String ismandatory =  modulePatchDefn.getAttribute("ismandatory");

						PatchDefinition patchDefinition = new PatchDefinition();
						patchDefinition.name = name;
						patchDefinition.propfile = propfile;
						patchDefinition.configfile = configfile;
						patchDefinition.dbdsname = dsName;
						patchDefinition.defaultconfigfile = defaultconfigfile;
						patchDefinition.ismandatory = ismandatory;

						modulePatches.add(patchDefinition);
					}
				}
			}
		}
	}

	/**
	 * Parses the configuration, then registers extension objects, stores properties, evaluates
	 * group criteria, optionally archives old logs, and finally loads the active groups. Any
	 * failure is rethrown to processMain, and the stream is closed in all cases.
	 */
	private static void loadPatchXml(String patchxml) throws Exception {
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(patchxml);

			DocumentBuilderFactory dbFactory;
			DocumentBuilder dBuilder;

			dbFactory = DocumentBuilderFactory.newInstance();
			// External general and parameter entities are turned off, so the parser does not pull
			// in entity content from outside the configuration file.
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setIgnoringElementContentWhitespace(true);
			dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fis);

			final Context context = webMacro.getContext();

			// extension objects are made available to the criteria expressions
			NodeList list2 = doc.getElementsByTagName("patchextn");
			if(list2!=null)
			{
				for(int i=0;i<list2.getLength();i++)
				{
					Element element = (Element)list2.item(i);
					String name = element.getAttribute("name");
					String classname = element.getAttribute("classname");
					Class clazz = Class.forName(classname);
					Object instObj = clazz.newInstance();
					if((instObj instanceof PatchExtensionInterface)==false){
						throw new Exception("Patch Extension class: " + classname + " does not implements PatchExtenstionInterface");
					}

					context.put(name,instObj);
				}
			}

			list2 = doc.getElementsByTagName("patchprop");
			if(list2!=null)
			{
				for(int i=0;i<list2.getLength();i++)
				{
					Element element = (Element)list2.item(i);
					String name = element.getAttribute("name");
					String propValue = element.getAttribute("value");
					patchProperties.put(name, propValue);
				}
			}

			// a group is active when it has no criteria or its criteria evaluates to true
			ArrayList<Element> activeGroupList = new ArrayList<Element>();
			list2 = doc.getElementsByTagName("patchgroup");
			if(list2!=null)
			{
				for(int i=0;i<list2.getLength();i++)
				{
					Element group = (Element)list2.item(i);
					String groupid = group.getAttribute("groupid");
					String criteria = group.getAttribute("criteria");

					// An empty or absent criteria attribute makes the group active
					// unconditionally.
					if("".equals(criteria))
					{
						activeGroupList.add(group);
					}else
					{
						String result = WmUtil.evaluateAsString(webMacro, context, criteria);
						logger.log(Level.INFO, "Criteria result='"+result+"' for the critiera: " + criteria);
						// Any result other than true, in any case, leaves the group out, including
						// an empty evaluation.
						if("true".equalsIgnoreCase(result)){
							activeGroupList.add(group);
						}
					}

				}
			}
			// Old logs are archived only when the run has something to patch and the moveoldlog
			// property is true.
			if(activeGroupList.size() > 0)
			{
				String moveoldlog = patchProperties.get("moveoldlog");
				if("true".equalsIgnoreCase(moveoldlog))
				{
					moveOldLog();
				}
			}
			for(int i=0;i<activeGroupList.size();i++)
			{
				logger.log(Level.INFO, "activeGroupList[" + i+"]="+activeGroupList.get(i));
				processPatchGroup(activeGroupList.get(i));
			}


		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			}catch (Exception e) {
				logger.log(Level.SEVERE, "Exception", e); //$NON-NLS-1$
			}
		}
	}


	/**
	 * Points ConnectionUtil at the data source for the given type. The value default clears all
	 * the patch properties so the standard connection is used. Each branch marks the connection
	 * uninitialised so the next getConnection picks up the new properties.
	 */
	private static void configureDatabase(String dsType) throws Exception {
		if("default".equalsIgnoreCase(dsType))
		{
			ConnectionUtil.setConectionInitialized(false);

			System.clearProperty("db.standalone.connection.name");

			System.clearProperty("db.ds.name");
			System.clearProperty("schema_pattern_for_patch");
			System.clearProperty("is_multi_patch");
			return;
		}

		ConnectionUtil.setConectionInitialized(false);

		System.clearProperty("db.standalone.connection.name");

		System.setProperty("is_multi_patch", "false");

		ResultSet rs = null;
		String query;
		try {
			// Single quotes are doubled before the value is put into the literal, so o'x becomes
			// o''x.
			String escapedType = String.valueOf(dsType).replace("'", "''");
			query = "select CONN_NAME,USER_NAME,CURRENTSCHEMA from dsname_info where IS_PATCH='1' and CONN_TYPE='"+escapedType+"'";
			rs = DatabaseUtil.getResultSet(query);	

			// If several rows match, the last row's values win. If none match, is_multi_patch
			// stays false and db.ds.name keeps whatever value it had.
			while (rs.next()){
				System.setProperty("db.ds.name", rs.getString("CONN_NAME"));
				// database type 5 takes its schema pattern from CURRENTSCHEMA
				if(ConnectionUtil.databaseType == 5) {
					System.setProperty("schema_pattern_for_patch", rs.getString("CURRENTSCHEMA"));
				} else { 
					System.setProperty("schema_pattern_for_patch", rs.getString("USER_NAME"));
				}
				System.setProperty("is_multi_patch", "true");
				logger.log(Level.INFO, "This is the DNS " + rs.getString("CONN_NAME")+" and User name "+rs.getString("USER_NAME"));
				ConnectionUtil.setConectionInitialized(false);
			}
		} finally {
			if(rs != null) {
				try {
					rs.close();
				}catch (Exception e) {
					logger.log(Level.INFO, "Exception", e); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Used only when there is no module path. For each default definition it switches the data
	 * source, updates PatchDB's pending progress and builds a DefaultValueUpdateManager loaded
	 * with that definition's evaluated default config file. applyModulePatch later uses that
	 * manager.
	 */
	private static void applyDefaultPatches(String modulePath, ArrayList<PatchDefinition> defaultPatches) throws Exception 
	{

		final Context context = webMacro.getContext();
		// An empty moduleDir lets path templates that use moduleDir still evaluate when there is
		// no module path.
		context.put("moduleDir", modulePath);

		PatchDB.setProgressMonitor(progressMonitor);

		for(int i=0;i<defaultPatches.size();i++){
			PatchDefinition pdef = defaultPatches.get(i);

			configureDatabase(pdef.dbdsname);

			PatchDB.updatePendingProgress();

			pdef.defaultvalue_updatemgr = new DefaultValueUpdateManager();
			pdef.defaultvalue_updatemgr.setProgressMonitor(progressMonitor);

			String finalDefconfigfile_str = WmUtil.evaluateAsString(webMacro, context, pdef.defaultconfigfile);
			pdef.defaultvalue_updatemgr.loadConfigFile(finalDefconfigfile_str);
		}
	}


	/**
	 * Applies one definition to one module path. It evaluates the three file templates, runs
	 * PatchDB on the config file if present, then runs the default value update if its file
	 * exists, and logs the connected user. The two flags choose schema, config, or both; both
	 * false throws.
	 */
	private static void applyModulePatch(String modulePath, PatchDefinition moduleDef, boolean applySchemaPatch, boolean applyPatchConfig) throws Exception 
	{
		final Context context = webMacro.getContext();
		context.put("moduleDir", modulePath);

		configureDatabase(moduleDef.dbdsname);

		System.setProperty("xml.md5.check", "false");

		String finalPropfile_str = WmUtil.evaluateAsString(webMacro, context, moduleDef.propfile);
		String finalConfigfile_str = WmUtil.evaluateAsString(webMacro, context, moduleDef.configfile);
		String finalDefconfigfile_str = WmUtil.evaluateAsString(webMacro, context, moduleDef.defaultconfigfile);
		File propFile = new File(finalPropfile_str);
		File configFile = new File(finalConfigfile_str);
		File defConfigFile = new File(finalDefconfigfile_str);

		// A missing property file aborts the whole run only for mandatory definitions; otherwise
		// this definition is skipped entirely, including its default value update.
		if(propFile.exists() == false)
		{
			if("true".equalsIgnoreCase(moduleDef.ismandatory)){
				throw new Exception("Path property file: " + propFile + " not exists");	
			}else{
				logger.log(Level.INFO, "Skipping " + propFile + " processing because the prop file not found");	
				return;
			}
		}

		if(configFile.exists())
		{
			String[] nativeArgsList;
			ArrayList<String> argslist;
			String debugFileName;

			String nickName = moduleDef.name;

			argslist = new ArrayList<String>();
			argslist.add(finalPropfile_str);
			argslist.add("-nickname");
			argslist.add(nickName);
			boolean noSchemaChange = false;

			// Example with name core and both flags set: prop, -nickname, core, -config, cfg,
			// -debugfilename, patchdb_debug_core.txt, -writelog. A schema-only run leaves out
			// -config and uses patchdb_debug_core_schema.txt.
			if(applySchemaPatch == true && applyPatchConfig == true)
			{
				argslist.add("-config");
				argslist.add(finalConfigfile_str);
				debugFileName = "patchdb_debug_"+nickName+".txt";
			}else if(applySchemaPatch == true)
			{
				debugFileName = "patchdb_debug_"+nickName+"_schema.txt";
			}else if(applyPatchConfig == true)
			{
				// A config-only run passes noschema after the config file and marks the run so
				// that PatchDB's pre and post steps are skipped too.
				argslist.add("-config");
				argslist.add(finalConfigfile_str);
				argslist.add("noschema");
				noSchemaChange = true;

				debugFileName = "patchdb_debug_"+nickName+"_patchconfig.txt";
			}else
			{
				throw new Exception("Unexpected value ....");
			}
			argslist.add("-debugfilename");
			argslist.add(debugFileName);

			if(isSetup())
				noSchemaChange = true;

			if(noSchemaChange)
			{
				// skip the pre and post patch steps for config-only runs and in setup mode
				argslist.add("-nopatchpre");
				argslist.add("-nopatchpost");
			}

			argslist.add("-writelog");

			nativeArgsList = new String[argslist.size()];

			for(int i=0;i<argslist.size();i++){
				nativeArgsList[i] = argslist.get(i);
			}


			logger.log(Level.INFO, "\n" +"Calling "+modulePath+" (Module) Patch for User " + moduleDef.name +" ...........\n"); 

			PatchDB.mainProxy(nativeArgsList);
		}else
		{
			logger.log(Level.INFO, "\n***********WARNING: " + configFile.getAbsolutePath() + " DOES NOT EXIST.HENCE PATCH NOT APPLIED\n");
		}

		// The default value update runs whenever its file exists, even if the config file was
		// missing. It uses the manager attached to the definition, so that manager must be set
		// before this call.
		if(defConfigFile.exists() ==true)
		{
			String[] nativeArgsList = {finalDefconfigfile_str, "-writelog", "-optimize", "false", "-nickname", "module"};

			int exitValue = moduleDef.defaultvalue_updatemgr.du.mainProxy(nativeArgsList, moduleDef.defaultvalue_updatemgr.du);
			logger.log(Level.INFO, "DefaultValueUpdate output: " + exitValue);

		}


		// The connection is opened only to log the database user name and is closed right after.
		Connection con = null;
		try{
			con = ConnectionUtil.getConnection();
			logger.log(Level.INFO, "\n" +"\n =========================================================== \n           Patch  Applied Successfully for module "+modulePath+"\n [ "+con.getMetaData().getUserName().toLowerCase() +" User]..............\n =========================================================== \n" +"\n");
		} finally {
			if(con != null) {
				try {
					con.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
			}
		}
	}

	/**
	 * Runs every precheck script in order, adding 10 units of progress after each. The first
	 * failing script throws and stops the rest.
	 */
	private static void runPrechecks() throws Exception 
	{
		for(int i=0;i<precheckFiles.size();i++)
		{
			String precheckFile = precheckFiles.get(i);
			runBeanShellScript(precheckFile);
			progressMonitor.addProgress(10,"Precheck completed");
		}
	}

	/**
	 * Same as runPrechecks, but for the prepatch scripts, which runAllPatches calls after all
	 * prechecks have passed.
	 */
	private static void runPrepatches() throws Exception 
	{
		for(int i=0;i<prepatchFiles.size();i++)
		{
			String prepatchFile = prepatchFiles.get(i);
			runBeanShellScript(prepatchFile);			
			progressMonitor.addProgress(10,"Prepatch completed");
		}
	}

	/**
	 * Runs the whole sequence. It first reserves pending progress, then resets to the default data
	 * source and runs prechecks and prepatches. Next come the module or default patches, then
	 * another reset and the postpatch scripts. For example, 2 prechecks, 1 prepatch and 3 module
	 * paths reserve 10+10+10+3×250 = 780 units.
	 */
	private static void runAllPatches() throws Exception
	{
		for(int i=0;i<precheckFiles.size();i++)
		{
			progressMonitor.addToPendingProgress(10);
		}

		for(int i=0;i<prepatchFiles.size();i++)
		{
			progressMonitor.addToPendingProgress(10);
		}

		if(modulePaths.size() > 0)
		{

			PatchDB.setProgressMonitor(progressMonitor);
			for(int i=0;i < modulePaths.size();i++)
			{
				// Make sure the path exists
				String modulePath = modulePaths.get(i);
				File modulePathFile = new File(modulePath);
				// Checking every module directory here makes a missing path fail before any script
				// or patch has run.
				if(modulePathFile.exists() == false)
				{
					throw new Exception("-module "+ modulePath  + "  [directory not found]");
				}
				progressMonitor.addToPendingProgress(250);

			}

		}else{
			String modulePath = "";
			// For the default branch, pending progress is added by applyDefaultPatches through
			// PatchDB, and that call also prepares the managers used below.
			applyDefaultPatches(modulePath, defaultPatches);
		}
		// reset back
		configureDatabase("default");
		runPrechecks();
		runPrepatches();

		logger.log(Level.INFO, "module_patch_dir_list = "+StringUtil.getAsString(modulePaths));
		if(modulePaths.size() > 0)
		{ 
			for(int i=0;i < modulePaths.size();i++)
			{
				// Make sure the path is valid
				String modulePath = modulePaths.get(i);
				File modulePathFile = new File(modulePath);
				if(modulePathFile.exists() == false)
				{
					throw new Exception("-module "+ modulePath  + "  [directory not found]");
				}

				// Every module definition is applied to every module path, schema and config
				// together; each gets a fresh DefaultValueUpdateManager first.
				for(int j=0;j<modulePatches.size();j++)
				{
					PatchDefinition pdef = modulePatches.get(j);
					pdef.defaultvalue_updatemgr = new DefaultValueUpdateManager();
					applyModulePatch(modulePath, pdef, true, true);
				}
			}
		}else
		{
			// default patches: schema first, then the patch config
			for(int j=0;j<defaultPatches.size();j++)
			{
				PatchDefinition pdef = defaultPatches.get(j);
				String modulePath = "";
				applyModulePatch(modulePath, pdef, true, false);
			}	

			// The second pass applies only the config, so all default schema changes are finished
			// before any config step runs.
			for(int j=0;j<defaultPatches.size();j++)
			{
				PatchDefinition pdef = defaultPatches.get(j);
				String modulePath = "";
				applyModulePatch(modulePath, pdef, false, true);
			}
		}
		// reset back before the postpatch scripts
		configureDatabase("default");
		// Postpatch scripts add no progress, and a failure here still fails the run.
		for(int i=0;i<postpatchFiles.size();i++)
		{
			runBeanShellScript(postpatchFiles.get(i));
		}
	}

	/**
	 * Appends the error marker to the given file. Write failures are logged and never thrown, so
	 * error reporting cannot hide the original failure.
	 */
	private static void writeErrorFlag(String errorMonitorFile){
		BufferedWriter bw = null;
		try {
			FileWriter fw = new FileWriter(errorMonitorFile,true);
			bw = new BufferedWriter(fw);
			bw.write("ISERROR=yes");

		} catch (Exception e) {
			logger.log(Level.INFO, "Exception ", e);
		} finally{
			if(bw != null)
			try {
				bw.close();
			} catch (Exception e) {
				logger.log(Level.INFO, "Exception", e); //$NON-NLS-1$
			}
		}
	}

	public static boolean isSetup(){
		return setupMode;
	}

	/**
	 * Parses the arguments, sends logging to log/patchlog.txt, then loads the configuration and
	 * runs every patch. It returns true only if both steps finish without an exception. On failure
	 * it shows the error and writes the error flag when a monitor file was given.
	 */
	public static boolean processMain(String[] args)
	{
		String conf = null;
		String errorMonitorFile = null;
		for(int i=0;i < args.length;i++){
			// Options that take a value consume the next argument. -module and -layer may repeat,
			// adding one path each time, and -conf keeps the last value given.
			if("-module".equals(args[i]))
			{
				modulePaths.add(args[i+1]);
				i++;
			}else if("-layer".equals(args[i])){
				layerPaths.add(args[i+1]);
				i++;
			}else if("-conf".equals(args[i]))
			{
				conf = args[i+1];
				i++;
			}else if("-errorMonitorFile".equalsIgnoreCase(args[i]))
			{
				errorMonitorFile = args[i+1];
				i++;
			}else if("-setup".equalsIgnoreCase(args[i]))
			{
				setupMode = true;
			}else
			{
				logger.log(Level.INFO, "Unexpected args ["+i+"]=" + args[i]);
			}
		}
		DebugUtil.setLoggerToFile("log" + File.separator +"patchlog.txt");
		logger.log(Level.INFO, "Patch Manager starts .... with args : " + StringUtil.getAsString(args));


		if(errorMonitorFile != null)
		{
			File errorFile = new File(errorMonitorFile);	
			// The old monitor file is deleted first, so an ISERROR flag found later belongs to
			// this run.
			errorFile.delete();
		}

		if(conf == null)
		{
			logger.log(Level.INFO, "Usage: java PatchManager -conf <conffile>");
			showErrorMessage("Usage: java PatchManager -conf <conffile>");
			if(errorMonitorFile != null)
				writeErrorFlag(errorMonitorFile);
			return false;
		}

		try{
			loadPatchXml(conf);
			runAllPatches();

			return true;
		}catch(Exception e){
			logger.log(Level.INFO, "Exception", e);
			showErrorMessage("ERROR: " + e.getMessage());	
			if(errorMonitorFile != null)
				writeErrorFlag(errorMonitorFile);
			return  false;
		}
	}

	/**
	 * Logs the message and also shows it through the UI chosen in doInitUserInterface.
	 */
	private static void showErrorMessage(String errorMessage){
		logger.log(Level.INFO, errorMessage);
		patchUi.showErrorMessage(errorMessage);
	}

	public static void logMessage(String message)
	{
		logger.log(Level.INFO, message);
	}

	/**
	 * The first argument selects the mode. -command moveOldLog only archives logs, and any other
	 * command exits with status 1. Otherwise the constructor sets up the engine and UI, and the
	 * exit status is 0 on success and 1 on failure.
	 */
	public static void main(String[] args) 
	{
		// Set before any connection is made, so every later database call sees it.
		SetupConfig.connection_standalone = true;

		if("-command".equals(args[0]))
		{
			if("moveOldLog".equalsIgnoreCase(args[1]))
			{
				DebugUtil.setLoggerToFile("log" + File.separator +"patchlog_moveoldlog.txt");
				moveOldLog();
				return ;
			}else{
				logger.log(Level.INFO, "Unsupported command :: " + args[1]);
				System.exit(1);
			}
		}

		boolean isSuccess = false;
		try					
		{
			new PatchManager();
		}catch(Exception e){
			logger.log(Level.INFO, "Exception", e);

			System.exit(1);
		}
		isSuccess = processMain(args);
		if(isSuccess)
		{
			System.exit(0);			
		}else
		{
			System.exit(1);
		}
	}
}
