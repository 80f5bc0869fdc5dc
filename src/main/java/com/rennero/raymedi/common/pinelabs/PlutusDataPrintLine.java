/*
 * Holds one print line's bold flag, centering flag, number and message, all as strings.
 */
package com.rennero.raymedi.common.pinelabs;

public class PlutusDataPrintLine {
	public String is_bold = "";
	public String is_centered = "";	
	public String linenumber = "";
	public String print_mesg = "";	
}
