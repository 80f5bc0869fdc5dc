/*
 * Declares hooks that build a report list query and add or delete menu configuration, each given
 * the HTTP request and a parameter table.
 */
package com.rennero.raymedi.common.util;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * Hooks for custom report menus and report list queries.
 *
 */
public interface CustomReportInterface {
	public String getReportListQuery(HttpServletRequest req, Hashtable param)
			throws Exception;

	public void addMenuConfig(HttpServletRequest req, Hashtable param)
			throws Exception;

	public void deleteMenuConfig(HttpServletRequest req, Hashtable param)
			throws Exception;
}
