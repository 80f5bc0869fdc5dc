package com.rennero.raymedi.common.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility Class for writing log to a html file
 * 
 * 
 */
public class FileLogUtil {

	/**
	 * Object to enable logging support
	 */
	private static Logger logger = Logger.getLogger("CommonUtil.class");

	/**
	 * Object to hold the logger class
	 */
	private String loggerClass = null;

	/**
	 * Object to write the html file
	 */
	private FileWriter writer = null;

	/**
	 * Object to hold the file path
	 */
	private String filePath = null;
	/**
	 * Object to hold the file name
	 */
	private String fileName = null;

	/**
	 * Map Object to hold the file paths
	 */
	public static HashMap<String, String> filePathMap = new HashMap<String, String>();

	/**
	 * Object to hold the line separator
	 */
	private char[] lineSeparator = System.getProperty("line.separator")
			.toCharArray();

	/**
	 * the constructer for this class
	 * 
	 * @param loggerClassName
	 * @param dir
	 * @param name
	 * @param doreset
	 */
	public FileLogUtil(String loggerClassName, String dir, String name,
			boolean doreset) {
		setLoggerClass(loggerClassName);
		File f = new File(dir);
		if (!f.exists()) {
			f.mkdirs();
		}
		fileName = name;
		filePath = dir + File.separator + name;
		
		// The flag is passed to FileWriter as its append argument: true appends a new header,
		// false truncates the file.
		doReset(doreset);
	}

	/**
	 * this method re writes the log file
	 * 
	 * @param doreset
	 */
	public final void doReset(boolean doreset) {

		try {

			writer = new FileWriter(filePath, doreset);
			// The page reloads itself every 3 seconds. The <pre> tag is never closed, so later
			// lines display as plain text.
			writer.write("<META HTTP-EQUIV=Refresh CONTENT=\"3; URL="
					+ fileName + "\">");
			writer.write("<pre>");
			writer.write("Log file created date: " + new Date());
			writer.write(lineSeparator);
			// The writer stays non-null after close. The log methods treat non-null as meaning the
			// file was opened once.
			writer.close();
		} catch (IOException e) {
			logger.log(Level.INFO, "LogFile cannot be created :" + fileName, e);
		}
	}

	public final void setLoggerClass(String className) {
		loggerClass = className;
	}

	/**
	 * this method adds log message
	 * 
	 * @param level
	 * @param msg
	 */
	public void log(Level level, String msg) {
		// Falls back to a default logger name when none was set.
		if (loggerClass == null) {
			loggerClass = "LogUtil.class";
		}
		Logger logger = Logger.getLogger(loggerClass);
		logger.log(level, msg);
		if (writer != null) {
			try {
				// The file is reopened in append mode for each message, so every call leaves it
				// complete on disk.
				writer = new FileWriter(filePath, true);
				writer.write(lineSeparator);
				if (msg != null) {
					writer.write(msg);
				} else {
					writer.write("null");
				}
				writer.close();
			} catch (IOException e) {
				FileLogUtil.logger.log(Level.INFO, "Unable to log " + e.getMessage());

			}
		}

	}

	/**
	 * this method adds the log message
	 * 
	 * @param level
	 * @param msg
	 * @param t
	 */
	public void log(Level level, String msg, Throwable t) {
		if (loggerClass == null) {
			loggerClass = "LogUtil.class";
		}
		Logger logger = Logger.getLogger(loggerClass);
		logger.log(level, msg, t);
		if (writer != null) {
			try {
				writer = new FileWriter(filePath, true);
				writer.write(lineSeparator);
				if (msg != null) {
					writer.write(msg);
				}
				// In this overload a null message writes nothing, and "null" is written only when
				// the throwable is null.
				if (t != null) {
					writer.write(DebugUtil.getStacktraceAsString(t));
				} else {
					writer.write("null");
				}
				writer.close();
			} catch (IOException e) {
				FileLogUtil.logger.log(Level.INFO, "Unable to log " + e.getMessage());
			}
		}

	}

	/**
	 * Entry point; does nothing.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {

	}

}
