/*
 * Holds an id and a vector of commands, both public fields filled in by callers.
 */
package com.rennero.raymedi.common.util;

import java.util.Vector;

public class PatchDBInfo
{
	public String id = null;
	public Vector command_vec = new Vector();
}
