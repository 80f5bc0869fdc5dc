package com.rennero.raymedi.common.print;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The host's part for an applet run from a command line (PrintUtil's harness): the applet parameters come from
 * the arguments, each written as name=value; the code base and document base are the current directory.
 */
public class MyAppletStub implements AppletStub {

	private static final Logger logger = Logger.getLogger(MyAppletStub.class.getName());

	private final HashMap<String, String> params = new HashMap<String, String>();
	private final Applet applet;

	public MyAppletStub(String[] args, Applet applet) {
		this.applet = applet;
		if (args != null) {
			for (String arg : args) {
				// Only the first '=' splits, so a=b=c gives name a and value b=c.
				int idx = arg.indexOf('=');
				// A name must be non-empty, so "=x" is ignored just like "x".
				if (idx > 0) {
					params.put(arg.substring(0, idx), arg.substring(idx + 1));
				} else {
					logger.log(Level.INFO, "ignoring argument '" + arg + "': not name=value");
				}
			}
		}
	}

	public void setParameter(String name, String value) {
		params.put(name, value);
	}

	/** Sets the parameter to the text of the file (relative to the current directory). */
	public void setParameterFromFile(String name, String fileName) throws Exception {
		// The whole file is read into memory and decoded as UTF-8, whatever the platform charset.
		params.put(name, new String(Files.readAllBytes(new File(fileName).toPath()), StandardCharsets.UTF_8));
	}

	@Override
	public String getParameter(String name) {
		return params.get(name);
	}

	@Override
	public boolean isActive() {
		// There is no browser page to leave, so the applet counts as active for its whole life.
		return true;
	}

	@Override
	public URL getDocumentBase() {
		return getCodeBase();
	}

	@Override
	public URL getCodeBase() {
		try {
			// The absolute form of "." is <working dir>/., so its parent is the working directory
			// itself.
			return new File(".").getAbsoluteFile().getParentFile().toURI().toURL();
		} catch (MalformedURLException e) {
			logger.log(Level.INFO, "Exception", e);
			return null;
		}
	}

	@Override
	public AppletContext getAppletContext() {
		// There is no browser context, so applet code that uses one gets null.
		return null;
	}

	@Override
	public void appletResize(int width, int height) {
		// The stub may be built without an applet; resize requests are then ignored.
		if (applet != null) {
			applet.setSize(width, height);
		}
	}
}
