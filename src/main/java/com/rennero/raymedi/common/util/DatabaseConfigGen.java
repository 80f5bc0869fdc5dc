package com.rennero.raymedi.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes the installation's configuration files from the database settings of <code>db_config.ini</code>
 * (DbconfigGenerator): templates whose <code>##name##</code> placeholders are replaced.
 * <p>
 * db_config.ini: <code>key=value</code> lines; <code>[section]</code> lines and lines starting with
 * <code>;</code> or <code>#</code> are skipped (keys such as User_Name, Password, BaseProduct,
 * Database_Name, InstanceName, PortNo, Is_weborder).
 */
public class DatabaseConfigGen {

	private static final Logger logger = Logger.getLogger(DatabaseConfigGen.class.getName());

	private LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();

	public DatabaseConfigGen() {
	}

	/**
	 * Reads the settings of an ini file.
	 */
	public void loadConfigFile(String iniFile) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(iniFile), "UTF-8"));
		try {
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith(";") || line.startsWith("#") || line.startsWith("[")) {
					continue;
				}
				int eq = line.indexOf('=');
				// Splits at the first '=', so a value may itself contain '='. A line starting with
				// '=' has no key and is skipped. A key read twice keeps its first position in the
				// map and takes the later value.
				if (eq > 0) {
					properties.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			}
		} finally {
			r.close();
		}
		// Only the key names are logged, so values such as Password never reach the log.
		logger.log(Level.INFO, "db config read from " + iniFile + ": " + properties.keySet());
	}

	/**
	 * @return the value of a setting of the ini file, or null
	 */
	public Object getProperty(String key) {
		return properties.get(key);
	}

	/**
	 * Adds a placeholder and its value to a replacement list.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public void addVecProperty(Vector vec, String placeholder, String value) {
		// A null value becomes "", so its placeholder is removed from the output rather than left
		// in place.
		vec.add(new String[] { placeholder, value == null ? "" : value });
	}

	/**
	 * Writes the template to the output file with the placeholders of the list replaced. A template line
	 * holding <code>##dbname##</code> is written once for each of the given database names.
	 */
	@SuppressWarnings("rawtypes")
	public void dbConfigConversion(String templateFile, String outFile, Vector vec, String[] dbnames) throws IOException {
		File template = new File(templateFile);
		// A missing template only logs a warning: no exception is thrown and any existing outFile
		// is left as it is.
		if (!template.exists()) {
			logger.log(Level.WARNING, "Template " + template.getAbsolutePath() + " not found; " + outFile + " not written");
			return;
		}
		StringBuilder out = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(template), "UTF-8"));
		try {
			String line;
			while ((line = r.readLine()) != null) {
				// Pairs are applied in list order on the line as it is being changed, so a value
				// that contains a later placeholder is replaced as well.
				for (Object o : vec) {
					String[] pair = (String[]) o;
					line = line.replace(pair[0], pair[1]);
				}
				if (line.indexOf("##dbname##") >= 0) {
					// With null or empty dbnames, a ##dbname## line is written zero times. In
					// dbConfigQuartzProperties such lines are therefore dropped.
					for (int i = 0; dbnames != null && i < dbnames.length; i++) {
						out.append(line.replace("##dbname##", dbnames[i])).append(System.getProperty("line.separator"));
					}
				} else {
					out.append(line).append(System.getProperty("line.separator"));
				}
			}
		} finally {
			r.close();
		}
		write(outFile, out.toString());
		logger.log(Level.INFO, "Written " + new File(outFile).getAbsolutePath() + " from " + templateFile);
	}

	/**
	 * Writes the Quartz settings: the input file with its <code>##key##</code> placeholders replaced by
	 * the settings of the ini file (e.g. ##User_Name##, ##Password##, ##Database_Name##).
	 */
	public void dbConfigQuartzProperties(String inFile, String outFile) throws IOException {
		Vector<String[]> vec = new Vector<String[]>();
		for (Map.Entry<String, String> e : properties.entrySet()) {
			addVecProperty(vec, "##" + e.getKey() + "##", e.getValue());
		}
		dbConfigConversion(inFile, outFile, vec, new String[0]);
	}

	/**
	 * Writes <code>dbconfig.bat</code> in the base directory: a <code>set key=value</code> line for each
	 * setting of the ini file, for the installation's batch scripts.
	 */
	public void generateDBConfigBatchFile(String baseDir) throws IOException {
		StringBuilder b = new StringBuilder("@echo off\r\n");
		for (Map.Entry<String, String> e : properties.entrySet()) {
			// Escapes values for cmd.exe: "%" becomes "%%", and ^ & | < > get a ^ before them. For
			// example, a%b&c is written as a%%b^&c.
			b.append("set ").append(e.getKey()).append('=').append(e.getValue().replace("%", "%%").replaceAll("([\\^&|<>])", "^$1")).append("\r\n");
		}
		write(baseDir + File.separator + "dbconfig.bat", b.toString());
	}

	private static void write(String file, String text) throws IOException {
		File f = new File(file);
		// A bare file name has no parent, and mkdirs is skipped. An existing file is overwritten.
		if (f.getParentFile() != null) {
			f.getParentFile().mkdirs();
		}
		Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
		try {
			w.write(text);
		} finally {
			w.close();
		}
	}
}
