package com.rennero.raymedi.common.util;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

/**
 * Merges the web.xml fragment that the JSP compiler (JspC) generates for precompiled pages (its servlet
 * and servlet-mapping elements) into a web.xml (AppServerPortingUtility).
 */
public final class MergeWebXML {

	private static final Logger logger = Logger.getLogger(MergeWebXML.class.getName());

	private MergeWebXML() {
	}

	/**
	 * Writes <code>outFile</code>: the web.xml with the fragment's content inserted before its closing
	 * <code>&lt;/web-app&gt;</code>. A fragment wrapped in a root element (or with an XML declaration)
	 * contributes only the root's content.
	 */
	public static void writeWebXML(String webXml, String fragmentFile, String outFile) throws IOException {
		String web = FileUtils.readFileToString(new File(webXml), "UTF-8");
		String fragment = FileUtils.readFileToString(new File(fragmentFile), "UTF-8");
		// An XML declaration may only open a document, so it must not be copied into the middle of
		// web.xml.
		fragment = fragment.replaceFirst("^\\s*<\\?xml[^>]*\\?>", "");
		int open = fragment.indexOf("<web-app");
		if (open >= 0) {
			// Content starts after the '>' of the opening tag, which skips its attributes and
			// namespace declarations.
			int start = fragment.indexOf('>', open) + 1;
			int end = fragment.lastIndexOf("</web-app>");
			// Without a closing tag after the start, the rest of the fragment is kept.
			fragment = fragment.substring(start, end >= start ? end : fragment.length());
		}
		// The last closing tag is used so the fragment lands just before the end of the document.
		int close = web.lastIndexOf("</web-app>");
		if (close < 0) {
			throw new IOException(webXml + " has no </web-app>");
		}
		String sep = System.getProperty("line.separator");
		String merged = web.substring(0, close) + "<!-- merged from " + new File(fragmentFile).getName() + " -->" + sep
				+ fragment.trim() + sep + web.substring(close);
		File out = new File(outFile);
		// A bare file name has no parent directory.
		if (out.getParentFile() != null) {
			out.getParentFile().mkdirs();
		}
		FileUtils.writeStringToFile(out, merged, "UTF-8");
		logger.log(Level.INFO, "Written " + out.getAbsolutePath() + " (" + webXml + " + " + fragmentFile + ")");
	}
}
