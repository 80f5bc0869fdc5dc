/*
 * Prints diagnostic details about database connections to a supplied PrintWriter, or to the logger
 * when the writer is null, and reads the active connection count. The public
 * printConnectionDetails overloads all delegate to the two-argument form, which writes the current
 * time, prints abandoned-connection traces only on a Tomcat server, then prints open result set
 * queries. Trace data is reached through reflection on the DataSource from ConnectionUtil, so the
 * pool needs the getMy accessor methods it looks up. getConnectionCount likewise reflects
 * getNumActive and remembers a failed lookup in shared static state.
 */
package com.rennero.raymedi.common.util;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * DBCPUtil for printing connection details,if Tomcat's embedded datasource is used.
 *
 */
public final class DBCPUtil {
	private static Logger logger = Logger.getLogger("DBCPUtil.class");

    /* Default constructor has been declared to prevent object creation */
    private DBCPUtil() {}

	/**
	 * @see DBCPUtil#printConnectionDetails(PrintWriter, int)
	 */
	public static void printConnectionDetails() {
		printConnectionDetails(null, 0);
	}

	/**
	 * @see DBCPUtil#printConnectionDetails(PrintWriter, int)
	 * @param minAgeInMs number of milliseconds to ignore printing abandoned connections stacktrace
	 */
	public static void printConnectionDetails(int minAgeInMs) {
		printConnectionDetails(null, minAgeInMs);
	}
	
	/**
	 * @see DBCPUtil#printConnectionDetails(PrintWriter, int)
	 * @param p special writer like, ServletResponse.getWriter
	 */
	public static void printConnectionDetails(PrintWriter p) {
		printConnectionDetails(p, 0);
	}

	/**
	 * print connection details
	 * @param p special writer like, ServletResponse-getWriter
	 * @param minAgeInMs number of milliseconds to ignore printing abandoned connections stacktrace
	 */
	public static void printConnectionDetails(PrintWriter p, int minAgeInMs) {
		// In standalone connection mode nothing is printed, not even the time.
		if (SetupConfig.connection_standalone) {
			return;
		}
		writeOutput(p, "Current Time=" + new Date() + "\n");
		if (SetupConfig.isTomcatWebServer()) {
			writeOutput(p, "Tomcat WebServer\n");
			printAbandonedTraces(p, minAgeInMs);
		}

		// Runs whether or not the server is Tomcat.
		DatabaseUtil.printOpenResultSetQuery();
	}
	
	/**
	 * print abandoned connection traces
	 * @param p special writer
	 * @param minAgeInMs number of milliseconds to ignore printing abandoned connections stacktrace
	 */
	private static void printAbandonedTraces(PrintWriter p, int minAgeInMs) {
		// This flag gates all trace printing; when it is off, a writer gets only a short notice
		// and the logger gets nothing.
		if (!SetupConfig.is_enable_dbcpstatus) {
			if (p != null)
				p.write("Disabled dbcp status");
			return;
		}
		long start = System.currentTimeMillis();
		// A writer whose class name contains "org.apache" also has each trace copied to System.err
		// further down.
		boolean is_apache_writer = false;
		if (p != null) {
			String classname = p.getClass().getName();
			if (classname.indexOf("org.apache") >= 0)
				is_apache_writer = true;
		}
		DataSource ds = null;
		try {
			ds = ConnectionUtil.getDataSource();
		} catch (Exception e) {
			if (p != null)
				p.write("Exception in getting DataSource");
			logger.log(Level.INFO, "Exception", e);
		}

		if (ds == null) {
			if (p != null) {
				p.write("return without processing....");
			}
			return;
		}
		try {
			// Each reflective step uses a no-argument accessor; a missing one raises
			// NoSuchMethodException, reported below as uninstrumented DBCP.
			Method m=ds.getClass().getMethod("getMyConnectionPool", (Class[])null);
			Object obj1 = m.invoke(ds, (Object []) null);
			Class generic = Class.forName("org.apache.tomcat.dbcp.dbcp.AbandonedObjectPool");
			if (obj1.getClass().isAssignableFrom(generic)) {
			} else {
				logger.log(Level.INFO, "Connection Pool is not of class AbandonedObjectPool ");
				return;
			}
			Method m1= obj1.getClass().getMethod("getMyTraceList",(Class[])null);
			Object obj2 =  m1.invoke(obj1, (Object []) null);
			List list = null;
			if (obj2 instanceof List) {
				list = (List) obj2;
			}
			if (m1 != null) {
				Method m2 = null;
				Method m3 = null;
				Iterator iterator = null;
				int trace_count = 0;
				// Iteration holds the list's monitor, so code that also synchronizes on this list
				// cannot change it mid-walk.
				synchronized (list) {
					iterator = list.iterator();
					while (iterator.hasNext()) {
						Object obj3 = iterator.next();
						// The first null entry ends the walk; later entries are not visited.
						if (obj3 == null)
							break;
						// Counted before the age filter, so the logged count includes skipped
						// traces.
						trace_count++;
						try {
							Method m4 = obj3.getClass().getMethod(
									"printStackTrace", (Class[]) null);
							m4.invoke(obj3, (Object[]) null);
						} catch (Exception e) {
							logger.log(Level.INFO, "Exception", e);
						}
						// The two accessors are looked up once, from the first trace, and reused
						// for every later trace.
						if (m2 == null) {
							try {
								m2 = obj3.getClass().getMethod(
										"getMyCreatedByException",
										(Class[]) null);
								m3 = obj3.getClass().getMethod(
										"getMyCreatedByDate", (Class[]) null);
							} catch (Exception e) {
								logger.log(Level.INFO, "Exception", e);
							}
						}
						if (m2 != null) {
							Exception e1 = (Exception) m2.invoke(obj3,
									(Object[]) null);
							Date createdby_date = (Date) m3.invoke(obj3,
									(Object[]) null);
							// Zero disables the filter. Example: start 10000, created at 9500,
							// minAgeInMs 1000 gives age 500, under 1000, so the trace is skipped;
							// its printStackTrace call above has already run.
							if (minAgeInMs != 0
									&& (start - createdby_date.getTime()) < minAgeInMs) {
								continue;
							}
							writeOutput(p, "Created at time=" + createdby_date
									+ "\n");
							if (p != null) {
								e1.printStackTrace(p);
								if (is_apache_writer)
									e1.printStackTrace(System.err);
							} else {
								e1.printStackTrace(System.err);
							}
						} else {
							writeOutput(p,
									"Skipping .... getMyCreatedBy method not found \n");
						}
					}
				}
				logger.log(Level.INFO, "AbandonedTrace count=" + trace_count);
			} else {
				logger.log(Level.INFO, "getMyTraceList output is not an instance of List");
			}
		} catch (NoSuchMethodException nsme) {
			// Reached when getMyConnectionPool or getMyTraceList is absent; the other lookups in
			// the loop catch their own failures.
			if (p != null)
				p.write("DBCP is not instrumented. So could not able to get the data");
		} catch (Exception e) {
			if (p != null) {
				p.write("Exception while processing: "
						+ e.getMessage());
			}
			logger.log(Level.INFO, "Exception", e);
		}
	}

	/**
	 * Common method to print data to the logger or PrintWriter
	 * @param pw special writer
	 * @param data to print
	 */
	public static void writeOutput(PrintWriter pw,String data) {
		// A null writer sends the text to the logger at INFO level instead.
		if (pw == null)
			logger.log(Level.INFO, data);
		else
			pw.write(data);
	}
	/**
	 * Shared across calls: once getNumActive is not found it stays false, and later calls skip the
	 * lookup and return -1.
	 */
	private static boolean numActiveSupported=true;
	/**
	 * Get number of connection count
	 * @return number of connection count
	 * @throws Exception
	 */
	public static int getConnectionCount() throws Exception {

		DataSource ds = ConnectionUtil.getDataSource();
		Method m = null;
		try {
		    if(numActiveSupported)
		    	m = ds.getClass().getMethod("getNumActive", (Class[]) null);
		} catch (Exception e) {
			numActiveSupported=false;
			logger.log(Level.INFO, "Exception", e);
		}
		if (m != null) {
			Object obj = m.invoke(ds, (Object[]) null);
			if(obj instanceof Integer) {
				Integer i = (Integer) obj;
				return i.intValue();
			} else {
				logger.log(Level.INFO, "obj is not instance of Integer. obj class= "
						+ obj.getClass());
			}
		}
		// -1 means no count could be read, either because the method is missing or it did not
		// return an Integer.
		return -1;
	}
}
