package com.rennero.raymedi.common.util;

import org.apache.commons.lang.StringUtils;
import com.rennero.raymedi.common.schema.DBSchemaCrawler;
import com.rennero.raymedi.common.schema.SchemaXmlParser;
import com.rennero.raymedi.common.schema.XColumn;
import com.rennero.raymedi.common.schema.XIndex;
import com.rennero.raymedi.common.schema.XTable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The database patch engine, run by PatchManager once per module and patch definition:
 * <pre>
 * PatchDB.mainProxy(propfile -nickname name [-config patchconfig.xml] [noschema] -debugfilename f
 *                   [-nopatchpre] [-nopatchpost] [-writelog])
 * </pre>
 * <b>Schema patch</b> (unless <code>noschema</code>): the data-dictionary XML files of the property
 * file's <code>schema.list</code> are compared with the live schema; missing tables are created and
 * missing columns and indexes added. <code>patch_skip_table_list</code> and
 * <code>patch_duplicate_table_list</code> of the property file are read by SchemaXmlParser.
 * <p>
 * <b>Patch config</b> (<code>-config</code>): an XML file
 * <pre>
 * &lt;patchconfig&gt;
 *   &lt;prepatch&gt;&lt;sql&gt;...&lt;/sql&gt;&lt;/prepatch&gt;
 *   &lt;patch id="1"&gt;&lt;sql&gt;...&lt;/sql&gt;...&lt;/patch&gt;
 *   &lt;postpatch&gt;&lt;sql&gt;...&lt;/sql&gt;&lt;/postpatch&gt;
 * &lt;/patchconfig&gt;
 * </pre>
 * The patches run in ascending id order (numeric ids by value), between the pre and post statements.
 * <p>
 * A failing statement does not stop the patch: it is written to the error log
 * (<code>PatchFullErrorLog.txt</code> in dev_help/../.., between <code>+++++++</code> lines, the mark
 * PatchUtil post counts as "not applied"); each run ends with a summary between <code>------------</code>
 * lines and its time in <code>PatchFullTimeLog.txt</code> (both with <code>-writelog</code>). Every
 * statement and its result goes to <code>log/&lt;debugfilename&gt;</code>. A patch config run without
 * errors stores its time as PATCH_DB_BUILDDATE in project_properties.
 */
public final class PatchDB {

	private static final Logger logger = Logger.getLogger(PatchDB.class.getName());

	/** progress points of one mainProxy call (half for the schema part, half for the patch config) */
	private static final int PROGRESS_POINTS = 250;

	/** tables of the data dictionary not patched (property patch_skip_table_list) */
	public static Vector<String> patch_skip_table_list = null;
	/** tables that may be defined in more than one data-dictionary file (property patch_duplicate_table_list) */
	public static Vector<String> patch_duplicate_table_list = new Vector<String>();

	/**
	 * Shared by every run in the process.
	 */
	private static ProgressMonitor progressMonitor = null;

	private PatchDB() {
	}

	public static void setProgressMonitor(ProgressMonitor monitor) {
		progressMonitor = monitor;
	}

	/**
	 * Adds the progress points of one more patch run to the pending progress.
	 */
	public static void updatePendingProgress() {
		if (progressMonitor != null) {
			// Adds 250 points per run. progress() pays out 125 each for the schema part and the
			// config part, only when that part runs, so a run with noschema or without -config
			// leaves points pending.
			progressMonitor.addToPendingProgress(PROGRESS_POINTS);
		}
	}

	/**
	 * @return the directory of the full patch logs: dev_help/../.. when known, else the current directory
	 */
	public static String getFullLogDir() {
		if (SetupConfig.devHelpDir == null) {
			// An empty prefix makes the log file names resolve against the current directory.
			return "";
		}
		// devHelpDir is joined without a separator, so it must end with one.
		return SetupConfig.devHelpDir + ".." + File.separator + ".." + File.separator;
	}

	/**
	 * Runs one patch (see the class description).
	 *
	 * @return the number of statements that failed
	 */
	public static int mainProxy(String[] args) throws Exception {
		if (args == null || args.length == 0) {
			throw new Exception("Usage: PatchDB <propfile> -nickname <name> [-config <file>] [noschema] "
					+ "[-debugfilename <file>] [-nopatchpre] [-nopatchpost] [-writelog]");
		}
		Run run = new Run();
		run.propFile = args[0];
		for (int i = 1; i < args.length; i++) {
			// An option given last with no value falls through to the "unexpected argument" log
			// and is otherwise ignored.
			if ("-nickname".equals(args[i]) && i + 1 < args.length) {
				run.nickname = args[++i];
			} else if ("-config".equals(args[i]) && i + 1 < args.length) {
				run.configFile = args[++i];
			} else if ("-debugfilename".equals(args[i]) && i + 1 < args.length) {
				run.debugFileName = args[++i];
			} else if ("noschema".equals(args[i])) {
				run.noSchema = true;
			} else if ("-nopatchpre".equals(args[i])) {
				run.noPre = true;
			} else if ("-nopatchpost".equals(args[i])) {
				run.noPost = true;
			} else if ("-writelog".equals(args[i])) {
				run.writeLog = true;
			} else {
				logger.log(Level.INFO, "PatchDB: unexpected argument " + args[i]);
			}
		}
		return run.execute();
	}

	/**
	 * Reads the patch config XML.
	 *
	 * @return the pre statements (id "prepatch"), the patches in the order they run, the post statements
	 * (id "postpatch"); pre/post entries are present only when the file has them
	 */
	public static ArrayList<PatchDBInfo> readPatchConfig(String configFile) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// External entities are not resolved, so the document holds only what the file itself
		// contains.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc;
		FileInputStream in = new FileInputStream(configFile);
		try {
			doc = dbf.newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
		PatchDBInfo pre = null;
		PatchDBInfo post = null;
		ArrayList<PatchDBInfo> patches = new ArrayList<PatchDBInfo>();
		NodeList children = doc.getDocumentElement().getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			PatchDBInfo info = new PatchDBInfo();
			String tag = node.getNodeName();
			// Tags match case-insensitively. If prepatch or postpatch appears twice, only the last
			// one is kept.
			if ("prepatch".equalsIgnoreCase(tag)) {
				info.id = "prepatch";
				pre = info;
			} else if ("postpatch".equalsIgnoreCase(tag)) {
				info.id = "postpatch";
				post = info;
			} else if ("patch".equalsIgnoreCase(tag)) {
				// A missing id attribute gives "", which is non-numeric and sorts first among the
				// non-numeric ids.
				info.id = ((Element) node).getAttribute("id");
				patches.add(info);
			} else {
				logger.log(Level.INFO, "PatchDB: unsupported element <" + tag + "> in " + configFile);
				continue;
			}
			// This finds sql elements at any depth, in document order.
			NodeList sqls = ((Element) node).getElementsByTagName("sql");
			for (int j = 0; j < sqls.getLength(); j++) {
				String sql = sqls.item(j).getTextContent().trim();
				if (sql.length() > 0) {
					info.command_vec.add(sql);
				}
			}
		}
		Collections.sort(patches, new Comparator<PatchDBInfo>() {
			@Override
			public int compare(PatchDBInfo a, PatchDBInfo b) {
				// Numeric ids sort by value, so 2 < 3.5 < 10, and "1.10" (1.1) runs before "1.9".
				// Non-numeric ids come after all numeric ones, in string order. The sort is
				// stable, so equal ids keep file order.
				boolean na = a.id.matches("[0-9]+(\\.[0-9]+)?");
				boolean nb = b.id.matches("[0-9]+(\\.[0-9]+)?");
				if (na && nb) {
					return Double.compare(Double.parseDouble(a.id), Double.parseDouble(b.id));
				}
				return na ? -1 : (nb ? 1 : a.id.compareTo(b.id));
			}
		});
		ArrayList<PatchDBInfo> all = new ArrayList<PatchDBInfo>();
		if (pre != null) {
			all.add(pre);
		}
		all.addAll(patches);
		if (post != null) {
			all.add(post);
		}
		return all;
	}

	/**
	 * @return the statements that create the tables of the data dictionary missing in the database and
	 * add their missing columns and indexes
	 */
	@SuppressWarnings("rawtypes")
	public static ArrayList<String> getSchemaPatchStatements(LinkedHashMap xmlTables, LinkedHashMap dbTables) {
		ArrayList<String> statements = new ArrayList<String>();
		LinkedHashMap<String, XTable> dbByName = new LinkedHashMap<String, XTable>();
		for (Object t : dbTables.values()) {
			// Table names are matched case-insensitively.
			dbByName.put(((XTable) t).name.toLowerCase(), (XTable) t);
		}
		for (Object o : xmlTables.values()) {
			XTable x = (XTable) o;
			XTable db = dbByName.get(x.name.toLowerCase());
			if (db == null) {
				statements.add(getCreateTableStatement(x));
				continue;
			}
			String previous = null;
			// previous tracks the dictionary column before the current one, so a missing column is
			// added at its dictionary position: FIRST when it is first, AFTER its predecessor
			// otherwise (databaseType 0 only).
			for (Iterator it = x.ht_column.keySet().iterator(); it.hasNext();) {
				XColumn c = (XColumn) x.ht_column.get(it.next());
				if (findColumn(db, c.name) == null) {
					String stmt = "ALTER TABLE " + x.name + " ADD COLUMN " + getColumnDefinition(c);
					if (ConnectionUtil.databaseType == 0) {
						stmt += previous == null ? " FIRST" : " AFTER " + previous;
					}
					statements.add(stmt);
				}
				// previous is updated for existing and added columns alike.
				previous = c.name;
			}
			for (Iterator it = x.ht_idx.keySet().iterator(); it.hasNext();) {
				Object key = it.next();
				// Indexes are matched by their key in ht_idx only. An existing index with
				// different columns is left as it is.
				if (db.ht_idx.get(key) == null) {
					XIndex idx = (XIndex) x.ht_idx.get(key);
					statements.add("CREATE " + (idx.unique ? "UNIQUE " : "") + "INDEX " + idx.name + " ON " + x.name + " ("
							+ StringUtils.join(idx.idx_column_list.keySet().iterator(), ",") + ")");
				}
			}
		}
		return statements;
	}

	private static XColumn findColumn(XTable t, String name) {
		for (Object o : t.ht_column.values()) {
			if (((XColumn) o).name.equalsIgnoreCase(name)) {
				return (XColumn) o;
			}
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	private static String getCreateTableStatement(XTable x) {
		StringBuilder b = new StringBuilder("CREATE TABLE ").append(x.name).append(" (");
		for (Iterator it = x.ht_column.keySet().iterator(); it.hasNext();) {
			b.append(getColumnDefinition((XColumn) x.ht_column.get(it.next())));
			if (it.hasNext()) {
				b.append(", ");
			}
		}
		if (x.ht_pk.size() > 0) {
			b.append(", PRIMARY KEY (").append(StringUtils.join(x.ht_pk.keySet().iterator(), ",")).append(")");
		}
		for (Object o : x.ht_idx.values()) {
			XIndex idx = (XIndex) o;
			b.append(idx.unique ? ", UNIQUE KEY " : ", KEY ").append(idx.name).append(" (")
					.append(StringUtils.join(idx.idx_column_list.keySet().iterator(), ",")).append(")");
		}
		b.append(")");
		if (ConnectionUtil.databaseType == 0) {
			// InnoDB is used when the dictionary gives no engine.
			b.append(" ENGINE=").append(x.enginetype == null || x.enginetype.length() == 0 ? "InnoDB" : x.enginetype);
		}
		return b.toString();
	}

	private static String getColumnDefinition(XColumn c) {
		// A missing datatype gives varchar(255). Dictionary type names are mapped to the types the
		// statements use.
		String type = c.datatype == null ? "varchar(255)" : c.datatype;
		if ("clob".equalsIgnoreCase(type)) {
			type = "longtext";
		} else if ("gfttimestamp".equalsIgnoreCase(type)) {
			type = "datetime";
		} else if ("long".equalsIgnoreCase(type)) {
			type = "bigint";
		}
		StringBuilder b = new StringBuilder(c.name).append(' ').append(type);
		if (c.unsigned && ConnectionUtil.databaseType == 0) {
			b.append(" unsigned");
		}
		// Nullability is always written explicitly, so the database default never applies.
		b.append(c.notnull ? " NOT NULL" : " NULL");
		if (c.default_value != null && c.default_value.length() > 0) {
			String dv = c.default_value;
			// Defaults of character types are quoted unless already quoted or NULL: O'Neil becomes
			// 'O''Neil'. Other types' defaults are used as written.
			if (type.toLowerCase().indexOf("char") >= 0 && !dv.startsWith("'") && !"NULL".equalsIgnoreCase(dv)) {
				dv = "'" + dv.replace("'", "''") + "'";
			}
			b.append(" DEFAULT ").append(dv);
		}
		if (c.autoincrement && ConnectionUtil.databaseType == 0) {
			b.append(" AUTO_INCREMENT");
		}
		return b.toString();
	}


	private static Vector<String> readList(Properties props, String key) {
		String value = props.getProperty(key);
		// Returns null when the key is absent and an empty list for an empty value.
		// StringTokenizer skips empty tokens, so "a,,b" gives [a, b].
		if (value == null) {
			return null;
		}
		Vector<String> list = new Vector<String>();
		StringTokenizer st = new StringTokenizer(value, ",");
		while (st.hasMoreTokens()) {
			list.add(st.nextToken().trim());
		}
		return list;
	}

	static void append(String file, String text) {
		BufferedWriter w = null;
		try {
			// Opened in append mode, so every run adds to the same file.
			w = new BufferedWriter(new FileWriter(file, true));
			w.write(text);
		} catch (IOException e) {
			// A write failure is only logged and never fails the patch.
			logger.log(Level.INFO, "Could not write " + file, e);
		} finally {
			if (w != null) {
				try {
					w.close();
				} catch (IOException e) {
					logger.log(Level.INFO, "Exception", e);
				}
			}
		}
	}

	/** One patch run. */
	private static final class Run {
		private static final String NL = System.getProperty("line.separator");
		private String propFile;
		private String nickname = "default";
		private String configFile = null;
		private String debugFileName = null;
		private boolean noSchema = false;
		private boolean noPre = false;
		private boolean noPost = false;
		private boolean writeLog = false;
		private int executed = 0;
		private int failed = 0;
		private StringBuilder errors = new StringBuilder();
		private StringBuilder debug = new StringBuilder();
		/**
		 * SimpleDateFormat is not thread-safe. Each Run has its own, used by a single execute()
		 * call.
		 */
		private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		@SuppressWarnings("rawtypes")
		private int execute() throws Exception {
			long start = System.currentTimeMillis();
			Properties props = new Properties();
			FileInputStream in = new FileInputStream(propFile);
			try {
				props.load(in);
			} finally {
				in.close();
			}
			// The static lists are replaced on every run. The skip list is null when the property
			// is absent, while the duplicate list is never null.
			patch_skip_table_list = readList(props, "patch_skip_table_list");
			Vector<String> dup = readList(props, "patch_duplicate_table_list");
			patch_duplicate_table_list = dup == null ? new Vector<String>() : dup;

			logger.log(Level.INFO, "PatchDB " + nickname + " starts: prop=" + propFile + " config=" + configFile
					+ " noschema=" + noSchema);
			long schemaTime = 0;
			long configTime = 0;
			Connection con = ConnectionUtil.getConnection();
			try {
				if (!noSchema) {
					long t = System.currentTimeMillis();
					LinkedHashMap xmlTables = new LinkedHashMap();
					Vector<String> schemaFiles = readList(props, "schema.list");
					if (schemaFiles != null) {
						for (String f : schemaFiles) {
							SchemaXmlParser.parseDataDictionary(f, xmlTables);
						}
					}
					LinkedHashMap dbTables = new LinkedHashMap();
					// The schema name is taken from currentSchema only for databaseType 5.
					String schema = ConnectionUtil.databaseType == 5 ? ConnectionUtil.currentSchema : ConnectionUtil.db_name;
					DBSchemaCrawler.getInfo(con, ConnectionUtil.databaseType, dbTables, schema,
							DBSchemaCrawler.DEFAULT_TYPES, ".*", null);
					// All schema statements are computed from a single crawl before any of them
					// runs.
					for (String sql : getSchemaPatchStatements(xmlTables, dbTables)) {
						run(con, "schema", sql);
					}
					schemaTime = System.currentTimeMillis() - t;
					progress("Schema patch " + nickname + " completed");
				}
				if (configFile != null) {
					long t = System.currentTimeMillis();
					for (PatchDBInfo info : readPatchConfig(configFile)) {
						if (("prepatch".equals(info.id) && noPre) || ("postpatch".equals(info.id) && noPost)) {
							continue;
						}
						for (Object sql : info.command_vec) {
							run(con, info.id, (String) sql);
						}
					}
					configTime = System.currentTimeMillis() - t;
					// failed also counts schema statements, so any failure in the whole run keeps
					// PATCH_DB_BUILDDATE unchanged.
					if (failed == 0) {
						storeBuildDate(con);
					}
					progress("Patch config " + nickname + " completed");
				}
			} finally {
				// The connection is closed before the logs are written, so log writing never holds
				// it.
				DatabaseUtil.closeConnection(con);
			}

			String now = df.format(new Date());
			StringBuilder summary = new StringBuilder();
			summary.append("------------------------------------------------------------").append(NL);
			summary.append("Patch ").append(nickname).append(" (").append(now).append("): ").append(executed)
					.append(" statements run, ").append(failed).append(" failed").append(NL);
			summary.append("------------------------------------------------------------").append(NL);
			logger.log(Level.INFO, summary.toString());
			if (writeLog) {
				// The summary is appended after the errors, so the error log gets one summary per
				// run even when nothing failed.
				append(getFullLogDir() + "PatchFullErrorLog.txt", errors.toString() + summary);
				append(getFullLogDir() + "PatchFullTimeLog.txt", "Patch " + nickname + " (" + now + "): schema "
						+ schemaTime + " ms, config " + configTime + " ms, total " + (System.currentTimeMillis() - start)
						+ " ms" + NL);
			}
			if (debugFileName != null) {
				// log is relative to the current directory.
				new File("log").mkdirs();
				append("log" + File.separator + debugFileName, debug.toString() + summary);
			}
			return failed;
		}

		private void progress(String message) {
			if (progressMonitor != null) {
				progressMonitor.addProgress(PROGRESS_POINTS / 2, message);
			}
		}

		/**
		 * Delete then insert keeps a single PATCH_DB_BUILDDATE row. A failure is only logged and
		 * does not count in failed.
		 */
		private void storeBuildDate(Connection con) {
			try {
				DatabaseUtil.executeUpdate(con, "delete from project_properties where PROP_NAME='PATCH_DB_BUILDDATE'");
				DatabaseUtil.executeUpdate(con, "insert into project_properties (PROP_NAME, PROP_VALUE) values"
						+ " ('PATCH_DB_BUILDDATE', '" + df.format(new Date()) + "')");
			} catch (Exception e) {
				logger.log(Level.INFO, "Could not store PATCH_DB_BUILDDATE", e);
			}
		}

		private void run(Connection con, String id, String sql) {
			// Failed statements are counted here as well, so executed is the total attempted.
			executed++;
			Statement st = null;
			try {
				st = con.createStatement();
				st.execute(sql);
				debug.append("[").append(id).append("] OK: ").append(sql).append(NL);
			} catch (Exception e) {
				failed++;
				logger.log(Level.INFO, "PatchDB " + nickname + " [" + id + "] failed: " + sql, e);
				debug.append("[").append(id).append("] ERROR: ").append(sql).append(NL).append("    ")
						.append(e.getMessage()).append(NL);
				// PatchUtil counts blocks between these lines as "not applied", so this layout
				// must not change.
				errors.append("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++").append(NL);
				errors.append("Patch ").append(nickname).append(" [").append(id).append("] (")
						.append(df.format(new Date())).append(")").append(NL);
				errors.append("Statement: ").append(sql).append(NL);
				errors.append("Error: ").append(e.getMessage()).append(NL);
				errors.append("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++").append(NL);
			} finally {
				if (st != null) {
					try {
						st.close();
					} catch (Exception e) {
						logger.log(Level.INFO, "Exception", e);
					}
				}
			}
		}
	}
}
