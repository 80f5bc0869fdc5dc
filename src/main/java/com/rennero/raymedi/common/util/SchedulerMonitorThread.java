/*
 * Defines a named daemon thread that logs an info message when constructed; being a daemon, it
 * never keeps the JVM running.
 */
package com.rennero.raymedi.common.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SchedulerMonitorThread extends Thread {

	private static Logger logger = Logger.getLogger("SchedulerMonitorThread.class");

	public SchedulerMonitorThread() {
		super("SchedulerMonitorThread");
		// setDaemon must be called before start(), so it is set here in the constructor.
		this.setDaemon(true);
		logger.log(Level.INFO, "SchedulerMonitorThread initialized ....");
	}

	@Override
	public void run() {

	}
}
