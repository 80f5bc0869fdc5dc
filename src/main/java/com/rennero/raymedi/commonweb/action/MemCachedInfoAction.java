package com.rennero.raymedi.commonweb.action;

import com.danga.MemCached.MemCachedClient;
import com.rennero.raymedi.common.base.CommonCoreAction;
import com.rennero.raymedi.common.util.MemCachedUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This Class contain the procedures for MemCached server configuration.
 * 
 */
public class MemCachedInfoAction extends CommonCoreAction {
	/**
	 * Holds the loggger.
	 */
	private Logger memCachedLogger = Logger.getLogger("MemCachedInfoAction.class");

	/**
	 * Execute method to get and set parameter in form.
	 * 
	 * @param mapping
	 *            - ActionMapping used to select this instance.
	 * @param form
	 *            - ActionForm (optional) bean for this request
	 * @param request
	 *            - HTTP request we are processing
	 * @param response
	 *            - HTTP response we are creating
	 */
	@Override
	public ActionForward executeCoreAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		try {
			// The client is fetched before the button check, so a failure here is logged even on a
			// plain page display.
			MemCachedClient memCachedClient = MemCachedUtil.getMemCachedClient();
			String button = request.getParameter("selected");
			// With no button value the page is only shown.
			if (button == null || "".equals(button)) {
				return mapping.findForward("default");
			}
			if ("Delete Selected".equalsIgnoreCase(button)) {
				// Every checked key arrives as a repeated "key" parameter. If none is checked this
				// is null, and no result attribute is set.
				String[] itemsToDelete = request.getParameterValues("key");
				if (itemsToDelete != null) {
					for (int i = 0; i < itemsToDelete.length; i++) {
						memCachedClient.delete(itemsToDelete[i]);
					}
					request.setAttribute("deleteSelected", "deleteSelected");
				}
			} else if ("DeleteAll Keys".equalsIgnoreCase(button)) {
				// flushAll clears every item, not just the listed ones, and its boolean result
				// picks the message.
				if (memCachedClient.flushAll()) {
					request.setAttribute("deleteAll", "deleteAll");
				} else {
					request.setAttribute("notDelete", "notDelete");
				}
			} else {
				memCachedLogger.log(Level.INFO, "Invalid button command : " + button);
			}
		} catch (Exception e) {
			// Errors are only logged; the page still forwards to "default".
			memCachedLogger.log(Level.INFO, "Exception", e);
		}
		return mapping.findForward("default");
	}
}
