package com.rennero.raymedi.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads the default values of the database (run by PatchManager through DefaultValueUpdateManager).
 * The config file is an XML file whose entries run in their order:
 * <pre>
 * &lt;defaultvalues&gt;
 *   &lt;config classname="(DefaultValueConfigInterface)" tag="pre_operation"/&gt;
 *   &lt;spmetadata file="procedures.xml"/&gt;                (SPMetaData.loadMetaDataXml)
 *   &lt;sql&gt;insert ... / update ...&lt;/sql&gt;
 *   &lt;update classname="(DefaultValueUpdateInterface)" file="data.xml"/&gt;
 * &lt;/defaultvalues&gt;
 * </pre>
 * Relative file names are read beside the config file (see {@link #getRealFilename(String)}).
 * A failing entry does not stop the others: it goes to <code>DefaultFullErrorLog.txt</code> between
 * <code>+++++++</code> lines, the summary between <code>------------</code> lines and the time to
 * <code>DefaultFullTimeLog.txt</code> (dev_help/../.., with <code>-writelog</code>).
 */
public class DefaultValueUpdate {

	private static final Logger logger = Logger.getLogger(DefaultValueUpdate.class.getName());
	private static final String NL = System.getProperty("line.separator");
	/**
	 * Progress points per entry. Loading adds 10 per entry to the pending total, and each entry
	 * that runs adds 10 back, failed or not. So 7 entries give 70 pending and 70 done.
	 */
	private static final int ENTRY_POINTS = 10;

	private ProgressMonitor progressMonitor = null;
	private String configFile = null;
	private ArrayList<Element> entries = null;

	public DefaultValueUpdate() {
	}

	public void setProgressMonitor(ProgressMonitor monitor) {
		progressMonitor = monitor;
	}

	/**
	 * @return the file to read for a name used in a config file: the name itself when it exists, else
	 * the same name under the SQL script directory (SetupConfig.sqlScriptDir) when it exists there
	 */
	public static String getRealFilename(String fileName) {
		if (fileName == null || new File(fileName).exists()) {
			return fileName;
		}
		if (SetupConfig.sqlScriptDir != null) {
			File f = new File(SetupConfig.sqlScriptDir, fileName);
			if (f.exists()) {
				return f.getPath();
			}
		}
		return fileName;
	}

	/**
	 * Reads the config file (its entries are run by {@link #mainProxy(String[], DefaultValueUpdate)}).
	 */
	public void loadConfigFile(String file) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// External general and parameter entities are not read, so a config file cannot pull other
		// files or URLs into its entries.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc;
		FileInputStream in = new FileInputStream(file);
		try {
			doc = dbf.newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
		ArrayList<Element> list = new ArrayList<Element>();
		NodeList children = doc.getDocumentElement().getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			// Only element nodes become entries; whitespace text and comments between them are
			// dropped.
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				list.add((Element) children.item(i));
			}
		}
		// Set only after a successful parse, so a failing load keeps the entries and file loaded
		// before.
		entries = list;
		configFile = file;
		if (progressMonitor != null) {
			progressMonitor.addToPendingProgress(ENTRY_POINTS * list.size());
		}
		logger.log(Level.INFO, "Default value config " + file + " loaded: " + list.size() + " entries");
	}

	/**
	 * Runs the default values of a config file:
	 * <code>configfile [-writelog] [-optimize true|false] [-nickname name]</code>.
	 *
	 * @param du the instance whose loaded config and progress monitor are used
	 * @return 0 when every entry succeeded, 1 otherwise
	 */
	public int mainProxy(String[] args, DefaultValueUpdate du) throws Exception {
		DefaultValueUpdate target = du == null ? this : du;
		// args[0] is required; an empty array throws before anything runs.
		String file = args[0];
		boolean writeLog = false;
		String nickname = "default";
		for (int i = 1; i < args.length; i++) {
			if ("-writelog".equals(args[i])) {
				writeLog = true;
			} else if ("-nickname".equals(args[i]) && i + 1 < args.length) {
				nickname = args[++i];
			} else if ("-optimize".equals(args[i]) && i + 1 < args.length) {
				i++;
			}
		}
		// Reloads only when nothing is loaded or another file is named (compared as absolute
		// paths). A config loaded earlier is then neither parsed again nor counted twice in the
		// progress.
		if (target.entries == null || !new File(file).getAbsolutePath().equals(new File(target.configFile).getAbsolutePath())) {
			target.loadConfigFile(file);
		}
		return target.run(nickname, writeLog);
	}

	/**
	 * Relative names are looked up beside the config file first; absolute or unfound names fall
	 * back to getRealFilename.
	 */
	private String resolve(String name) {
		File f = new File(name);
		if (!f.isAbsolute() && configFile != null) {
			File beside = new File(new File(configFile).getAbsoluteFile().getParentFile(), name);
			if (beside.exists()) {
				return beside.getPath();
			}
		}
		return getRealFilename(name);
	}

	private int run(String nickname, boolean writeLog) throws Exception {
		long start = System.currentTimeMillis();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuilder errors = new StringBuilder();
		int failed = 0;
		// One connection serves every entry and is closed in finally, even when an Error escapes
		// the loop.
		Connection con = ConnectionUtil.getConnection();
		try {
			for (Element e : entries) {
				String tag = e.getNodeName();
				// Defaults to the tag, so an unsupported element is reported by its name.
				String what = tag;
				try {
					if ("sql".equalsIgnoreCase(tag)) {
						what = e.getTextContent().trim();
						DatabaseUtil.executeUpdate(con, what);
					} else if ("update".equalsIgnoreCase(tag)) {
						what = e.getAttribute("classname") + " " + e.getAttribute("file");
						// The class needs a public no-argument constructor. A class that does not
						// implement the interface fails this entry with a ClassCastException.
						DefaultValueUpdateInterface updater = (DefaultValueUpdateInterface) Class.forName(
								e.getAttribute("classname")).newInstance();
						updater.updateDefaultValue(con, resolve(e.getAttribute("file")));
					} else if ("config".equalsIgnoreCase(tag)) {
						what = e.getAttribute("classname") + " " + e.getAttribute("tag");
						DefaultValueConfigInterface config = (DefaultValueConfigInterface) Class.forName(
								e.getAttribute("classname")).newInstance();
						config.updateDefaultValueConfig(e.getAttribute("tag"));
					} else if ("spmetadata".equalsIgnoreCase(tag)) {
						what = "spmetadata " + e.getAttribute("file");
						SPMetaData.loadMetaDataXml(resolve(e.getAttribute("file")));
					} else {
						// Unknown elements count as failures instead of being skipped.
						throw new Exception("Unsupported element <" + tag + ">");
					}
				} catch (Exception ex) {
					// The failure is recorded and the loop goes on with the next entry.
					failed++;
					logger.log(Level.INFO, "Default value " + nickname + " failed: " + what, ex);
					errors.append("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++").append(NL);
					errors.append("Default value ").append(nickname).append(" (").append(df.format(new Date()))
							.append("): ").append(what).append(NL);
					errors.append("Error: ").append(ex.getMessage()).append(NL);
					errors.append("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++").append(NL);
				}
				// Advances after failures too, so the monitor still reaches its pending total.
				if (progressMonitor != null) {
					progressMonitor.addProgress(ENTRY_POINTS, "");
				}
			}
		} finally {
			DatabaseUtil.closeConnection(con);
		}
		String summary = "------------------------------------------------------------" + NL + "Default values "
				+ nickname + " (" + df.format(new Date()) + "): " + entries.size() + " entries, " + failed + " failed" + NL
				+ "------------------------------------------------------------" + NL;
		logger.log(Level.INFO, summary);
		if (writeLog) {
			// Failures come first, then the summary; with no failures only the summary is written.
			PatchDB.append(PatchDB.getFullLogDir() + "DefaultFullErrorLog.txt", errors + summary);
			PatchDB.append(PatchDB.getFullLogDir() + "DefaultFullTimeLog.txt", "Default values " + nickname + " ("
					+ configFile + "): " + (System.currentTimeMillis() - start) + " ms" + NL);
		}
		return failed == 0 ? 0 : 1;
	}

}
