package com.rennero.raymedi.commonweb.servlet;

import com.rennero.raymedi.common.util.CommonAuthUtil;
import com.rennero.raymedi.common.util.DebugUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * The debug pages DebugServlet and ConsolidateLogsServlet link to: tdump.view (thread dump), requestInfo.view
 * (the request's parameters and attributes) and systemInfo.view (the JVM's system properties). Only for the debug
 * addresses (CommonAuthUtil).
 */
public class DebugInfoServlet extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/html");
		// A refused address gets nothing more from here; the response is left to the check.
		if (!CommonAuthUtil.isDebugAllowedForThisIPAddress(request, response)) {
			return;
		}
		PrintWriter out = response.getWriter();
		// included (ConsolidateLogsServlet): the included path
		String path = (String) request.getAttribute("javax.servlet.include.servlet_path");
		if (path == null) {
			path = request.getServletPath();
		}
		// Matching on the path suffix ignores any mapping prefix. Every other path,
		// systemInfo.view included, shows the system properties.
		if (path.endsWith("/tdump.view")) {
			DebugUtil.printThreadDumpInHtml(out);
		} else if (path.endsWith("/requestInfo.view")) {
			DebugUtil.printRequestDetailsInHtml(request, out);
		} else {
			out.write("<table border=\"1\">");
			// The TreeMap lists the properties sorted by key; keys and values are HTML-escaped.
			for (Map.Entry<Object, Object> e : new TreeMap<Object, Object>(System.getProperties()).entrySet()) {
				out.write("<tr><td>" + StringEscapeUtils.escapeHtml(String.valueOf(e.getKey())) + "</td><td>"
						+ StringEscapeUtils.escapeHtml(String.valueOf(e.getValue())) + "</td></tr>");
			}
			out.write("</table>");
		}
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// POST behaves exactly as GET.
		doGet(request, response);
	}
}
