/*
 * Provides a servlet endpoint, limited to addresses in SetupConfig.debugAllowedIPAddressList or
 * loopback addresses, that refreshes localized text resources. A "clear-cache" command only clears
 * the Lang cache. Otherwise, the I18N_RESOURCE_BASE_URL project property is read from the base
 * database, I18NUtil.updateLocalResource is called for one language or for every active language
 * except EN, and the cache is then cleared. Results and errors are written to the response as
 * plain text lines.
 */
package com.rennero.raymedi.common.servlet;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.I18NUtil;
import com.rennero.raymedi.common.util.Lang;
import com.rennero.raymedi.common.util.SetupConfig;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UpdateLocalResourceServlet extends HttpServlet {

	private static Logger logger = Logger.getLogger("UpdateLocalResourceServlet.class");

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		updateLocalResources(request, response);
	}

	/**
	 * Only POST is synchronized on the servlet instance, so concurrent POSTs are handled one at a
	 * time while GETs can run alongside them.
	 */
	protected synchronized void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		updateLocalResources(request, response);
	}

	private static boolean isLoopbackAddress(String remoteAddr) {
		if(remoteAddr == null || remoteAddr.length() == 0) {
			return false;
		}
		try {
			return InetAddress.getByName(remoteAddr).isLoopbackAddress();
		} catch(UnknownHostException exception) {
			return false;
		}
	}

	private static void updateLocalResources(HttpServletRequest request, HttpServletResponse response)
		throws IOException {
		PrintWriter writer = response.getWriter();

		//Checking if this is called from an allowed address or the same node itself ...
		String host = request.getHeader("host");
		String remoteAddr = request.getRemoteAddr();
		boolean isLocalCall = false;
		// Entries are matched by exact string equality against the remote address, and the loop
		// stops at the first match. A null list simply skips this check.
		if(SetupConfig.debugAllowedIPAddressList != null) {
			for(int i = 0; i < SetupConfig.debugAllowedIPAddressList.length; i++) {
				String ipAddr = SetupConfig.debugAllowedIPAddressList[i];
				if(ipAddr.equals(remoteAddr)) {
					isLocalCall = true;

					break;
				}

			}

		}

		// Access is granted if either test passes. The Host header is only echoed in the refusal
		// message and plays no part in the decision.
		if(!isLocalCall && !isLoopbackAddress(remoteAddr)) {
			writer.write("ERROR: security check failed (" + host + ") [remoteAddr: " + remoteAddr + "]");

			return;

		}

		//Connecting to the base db:
		Connection connection = null;
		try {
			//Command
			String command = request.getParameter("command");
			// This branch clears the cache and returns before any connection is opened, so the
			// finally block sees a null connection. It writes nothing to the response.
			if(command != null && "clear-cache".equalsIgnoreCase(command)) {
				Lang.clearCache();

				return;

			}

			connection = ConnectionUtil.getBaseDBConnection();
			String resourceBaseURL = DatabaseUtil.getProjectProperty(connection, "I18N_RESOURCE_BASE_URL");
			// An empty or missing base URL writes an error and stops without calling
			// updateLocalResource. When the URL is present, the cache is cleared after the
			// updates.
			if(resourceBaseURL != null && resourceBaseURL.length() > 0) {
				//Getting all the resources
				String langCode = request.getParameter("lang");
				// Only the value "all" (in any case) triggers the loop over languages. Any other
				// value is appended as given to the base URL.
				if("all".equalsIgnoreCase(langCode)) {
					List allLangList = new ArrayList();
					ResultSet resultSet = null;
					try {
						resultSet = DatabaseUtil.getResultSet(connection,
								"SELECT APPL_LANG_CODE from appl_lang where APPL_LANG_STATUS=1");
						while(resultSet.next()) {
							allLangList.add(resultSet.getString("APPL_LANG_CODE"));
						}

						// All codes are read first, then updated one by one. A failure for one
						// language writes an error and moves on to the next, so later languages
						// are still attempted.
						int totalRecords = allLangList.size();
						for(int index_i = 0; index_i < totalRecords; index_i++) {
							langCode = (String) allLangList.get(index_i);
							//Special case, EN is skipped
							if("EN".equalsIgnoreCase(langCode)) {
								continue;
							}

							try {
								I18NUtil.updateLocalResource(resourceBaseURL + "?lang_code=" + langCode);
								writer.write("Successfully updated for " + langCode + "\n");
							} catch(Exception exception) {
								writer.write("ERROR: problem in updating lang_code - " + langCode);
								logger.log(Level.INFO, "Exception", exception);

							}

						}

					} catch(Exception exception) {
						// This catch handles failures of the language query itself, in which case
						// no language is updated. The finally block still closes the result set.
						writer.write("ERROR: problem in update the resoruce: " + exception.getMessage());
						logger.log(Level.INFO, "Exception", exception);
					} finally {
						if(resultSet != null) {
							try {
								resultSet.close();
							} catch(Exception exception) {
								logger.log(Level.INFO, "Exception", exception);
							}

						}

					}

				} else {
					// Single-language mode writes no success line. An exception here skips the
					// cache clear and is reported by the outer catch.
					I18NUtil.updateLocalResource(resourceBaseURL + "?lang_code=" + langCode);

				}

				//Once updated cleaning the cache
				Lang.clearCache();
			} else {
				//No resource base URL configured
				writer.write("ERROR: Could not able to get the I18N_RESOURCE_BASE_URL ");

			}

		} catch(Exception exception) {
			logger.log(Level.INFO, "Exception", exception);
			writer.write("ERROR: unexpected error " + exception.getMessage());

		} finally {
			// The connection opened above is always closed here, including on error paths, and a
			// failure to close it is only logged.
			if(connection != null) {
				try {
					connection.close();
				} catch(Exception exception) {
					logger.log(Level.INFO, "Exception", exception);

				}

			}

		}

	}

}
