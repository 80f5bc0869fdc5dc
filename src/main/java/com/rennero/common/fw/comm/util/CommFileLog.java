/*
 * Sends communication log messages either to an optional FileLogUtil and the console, or to a
 * dated file. The choice is made per call from DatabaseUtil.pos_nt, which the constructor
 * refreshes. When it is false, messages go to gLogger if set, and to stdout when the commfiletrans
 * debug flag is on. When it is true, entries are appended to logs/CommTransFW-yyyyMMdd.log under
 * SetupConfig.devHelpDir or "..". The level and throwable travel from log to writeLogEntry through
 * instance fields.
 */
package com.rennero.common.fw.comm.util;

import com.rennero.raymedi.common.util.CommonDebugLogManager;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.DebugUtil;
import com.rennero.raymedi.common.util.FileLogUtil;
import com.rennero.raymedi.common.util.SetupConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Level;

public class CommFileLog {

	public FileLogUtil gLogger = null;
	/**
	 * The date is fixed when the instance is created, so a long-lived instance keeps writing to
	 * the same day's file name.
	 */
	String logFilePrefix = "CommTransFW-"
			+ new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
	String logExtension = "log";
	private String logFileName = logFilePrefix + "." + logExtension;
	/**
	 * The literal string "null" counts as unset, just like a null value.
	 */
	private String baseDir = ((SetupConfig.devHelpDir != null && !"null".equals(SetupConfig.devHelpDir)) ? SetupConfig.devHelpDir
			: "..");
	private String logDirectory = baseDir.trim() + File.separator + "logs";

	private Class callerClass = null;
	private Level level = null;
	private Throwable throwable = null;
	/**
	 * Static and reloaded from CommonDebugLogManager on every log call, so all instances share the
	 * latest value.
	 */
	private static boolean debugEnabled = false;

	public CommFileLog(Class className) {
		DatabaseUtil.setPosNt();
		callerClass = className;
		if (!DatabaseUtil.pos_nt) {
			debugEnabled = CommonDebugLogManager.commfiletrans_debug;
			return;
		} else {
			prepareLogFile();
		}
	}

	private void prepareLogFile() {
		File file = new File(logFileName);
		// Ensures the log directory exists before any entry is appended.
		File dir = new File(logDirectory);
		if (!dir.exists()) {
			dir.mkdirs();
		} else {
			dir.listFiles();
		}
		if (file.exists()) {
			file.length();

		}
	}

	public void log(Level level1, String str) {
		debugEnabled = CommonDebugLogManager.commfiletrans_debug;
		if (!DatabaseUtil.pos_nt) {
			if (gLogger != null) {
				gLogger.log(level1, str);
			}
			if (debugEnabled) {
				System.out.println(str);
			}
			return;
		} else {
			prepareLogFile();
			checkLog(logFileName);
			this.level = level1;
			writeLogEntry(str);
		}
	}

	public void log(Level level1, String str, Throwable e) {
		debugEnabled = CommonDebugLogManager.commfiletrans_debug;
		if (!DatabaseUtil.pos_nt) {
			if (gLogger != null) {
				gLogger.log(level1, str, e);
			}
			if (debugEnabled) {
				System.out.println(str);
				System.out.println(e);
			}
			return;
		} else {
			prepareLogFile();
			checkLog(logFileName);
			this.level = level1;
			throwable = e;
			writeLogEntry(str);
		}
	}

	private void writeLogEntry(String str) {
		try {
			// Opens the file in append mode for each entry, so earlier entries are kept and
			// nothing stays open between calls.
			BufferedWriter out = new BufferedWriter(new FileWriter(logDirectory + File.separator + logFileName, true));
			out.write("\n");
			out.write(level.getName());
			out.write("\t|\t");
			out.write(new SimpleDateFormat("dd/MMM/yyyy  |   hh:mm:ss").format(Calendar.getInstance().getTime()));
			out.write("\t|\t");
			out.write(callerClass.getCanonicalName());
			out.write("\n\t");
			out.write(str);

			if (throwable != null) {
				String st = DebugUtil.getStacktraceAsString(throwable);
				System.out.println(st);
				out.write("\n");
				out.write(level.getName());
				out.write("\t|\t");
				out.write(new SimpleDateFormat("dd/MMM/yyyy  |   hh:mm:ss").format(Calendar.getInstance().getTime()));
				out.write("\t|\t");
				out.write(callerClass.getCanonicalName());
				out.write("\n");
				out.write(st);
				// Cleared after it is written so the next entry without a throwable doesn't repeat
				// this stack trace.
				throwable = null;
			}
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Once the file reaches 1 MiB (1048576 bytes), renames it to the prefix plus "-N.log", where N
	 * is the number of matching files already in the log directory. For example, with two matches
	 * it becomes "<prefix>-2.log".
	 */
	public void checkLog(String fileName) {

		File file = new File(fileName);
		File dir = new File(logDirectory);
		String[] fileList = dir.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// Matches any name containing the dated prefix and ending in any character
				// followed by "log".
				return name.matches("(.*)" + logFilePrefix + "(.*)." + logExtension);
			}
		});
		if (file.length() >= 1024 * 1024) {
			file.renameTo(new File(logDirectory + File.separator + logFilePrefix + "-" + fileList.length + "."
					+ logExtension));
		}
	}

}
