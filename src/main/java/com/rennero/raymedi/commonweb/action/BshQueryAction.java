package com.rennero.raymedi.commonweb.action;

import bsh.EvalError;
import bsh.Interpreter;

import com.rennero.raymedi.common.base.CommonCoreAction;
import com.rennero.raymedi.common.util.CommonAuthUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * BeanShell console (bshquery.do, page bsh.jsp): evaluates the script of queryField and shows what it printed and
 * its value (attribute output), or the error (attribute errormsg). Only for the debug addresses (CommonAuthUtil).
 */
public class BshQueryAction extends CommonCoreAction {

	private static final Logger logger = Logger.getLogger(BshQueryAction.class.getName());

	@Override
	public ActionForward executeCoreAction(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		if (!CommonAuthUtil.isDebugAllowedForThisIPAddress(request, response)) {
			return null;
		}
		String script = request.getParameter("queryField");
		if (script == null || script.trim().length() == 0) {
			return mapping.findForward("default");
		}
		request.setAttribute("query", script);
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(printed, true, "UTF-8");
		try {
			Interpreter interpreter = new Interpreter();
			interpreter.setOut(out);
			interpreter.setErr(out);
			Object result = interpreter.eval(script);
			out.flush();
			String output = printed.toString("UTF-8");
			if (result != null) {
				output = output + result;
			}
			request.setAttribute("output", output);
		} catch (EvalError e) {
			logger.log(Level.INFO, "BeanShell error", e);
			out.flush();
			request.setAttribute("output", printed.toString("UTF-8"));
			request.setAttribute("errormsg", e.toString());
		}
		return mapping.findForward("default");
	}
}
