/*
 * Immutable value handed to LicenseListener callbacks, holding the License that raised it and an
 * int event type taken from the constants declared below.
 */
package com.rennero.common.license.model;

public class LicenseEvent {

	private final transient License source;

	private final transient int eventType;

	public static final int LICENSE_INIT = 1;

	public static final int LICENSE_ACTIVATED = 2;

	public static final int LICENSE_ACTIVATE_FAILED = 3;

	public static final int LICENSE_UPDATED = 4;

	public static final int LICENSE_UPDATE_FALIED = 5;

	public static final int PERIODIC_CHECK_SUCCESS = 6;

	public static final int LICENSE_CHECK_SUCCESS_NONBLOCKING = 7;

	/**
	 * Nothing ties eventType to the declared constants; any int is stored as given.
	 */
	public LicenseEvent(License source, int eventType) {

		this.source = source;

		this.eventType = eventType;

	}

	public License getSource() {

		return source;

	}

	public int getEventType() {

		return eventType;

	}

}
