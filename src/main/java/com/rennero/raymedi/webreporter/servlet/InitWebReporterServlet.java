package com.rennero.raymedi.webreporter.servlet;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.webreporter.util.WebReporterUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * Start servlet of WebReporter: reads the base product (setting BaseProduct: DE, RPOS, RPOS6, RPOS7, HQ, ...)
 * that the WebReporter servlets, filters and resources branch on, and for DE its major version.
 */
public class InitWebReporterServlet extends HttpServlet {

	private static final Logger logger = Logger.getLogger(InitWebReporterServlet.class.getName());

	/** The base product this WebReporter runs on (setting BaseProduct). */
	public static String base_product = null;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// The database setting wins, with ConnectionUtil.baseProduct used when it is blank. The
		// value is trimmed so " DE " still matches.
		base_product = ConnectionUtil.getDBConfigProperty("BaseProduct");
		if (base_product == null || base_product.trim().length() == 0) {
			base_product = ConnectionUtil.baseProduct;
		}
		base_product = base_product.trim();
		if ("DE".equalsIgnoreCase(base_product)) {
			// The int cast truncates, so a version of 6.1 is stored as "6".
			WebReporterUtil.de5or6 = String.valueOf((int) WebReporterUtil.getCurrentBaseProductVersion());
		}
		logger.log(Level.INFO, "WebReporter base product: " + base_product);
	}
}
