package com.rennero.raymedi.common.servlet;

import static org.junit.Assert.assertTrue;

import com.rennero.raymedi.common.mfw.server.MFWServiceImpl;
import com.rennero.raymedi.it.ITSupport;

import org.junit.Test;

/** InterfaceMapServlet loads fw_interface_map once and makes objects of the class mapped to an interface name. */
public class InterfaceMapServletTest {

	@Test
	public void makesTheObjectOfTheMappedClass() throws Exception {
		// The mapping row is written before the lookup, and the lookup must return an object of
		// that class.
		ITSupport.sql("REPLACE INTO fw_interface_map VALUES ('h10DBWriter', '" + MFWServiceImpl.class.getName() + "')");
		assertTrue(InterfaceMapServlet.getGFTObject("h10DBWriter") instanceof MFWServiceImpl);
		try {
			// A name with no mapping ends in a NullPointerException, not a null result.
			InterfaceMapServlet.getGFTObject("h10NotMapped");
			throw new AssertionError("an unmapped name has no object");
		} catch (NullPointerException expected) {
			// the code has no class for the name
		}
	}
}
