package com.rennero.raymedi.it;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The packaged webapp, started in Tomcat 6 by the build, serves its precompiled pages. */
public class WebappIT {

	@Test
	public void accessDeniedPageAnswers() throws Exception {
		// A precompiled JSP answering 200 with its own title shows the pages are served.
		String page = ITSupport.get("/common/pages/accessDenied.jsp", 200);
		assertTrue(page, page.contains("<title>Access Denied</title>"));
	}
}
