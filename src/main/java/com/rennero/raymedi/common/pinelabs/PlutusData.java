/*
 * Collects response fields from a string map through processHMap and renders them as a JSON string
 * in getAsJson, together with the print lines and the escaped XML.
 */
package com.rennero.raymedi.common.pinelabs;

import com.rennero.raymedi.common.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class PlutusData {
	public int transaction_type = 0;
	public int billing_app_type = 0;	
	public int response_code = -1;
	public String transaction_date_str = "";	
	public String operator_name = "";	
	public int plutus_type = 0;
	public String pos_unique_id = "";
	public String version = "";
	public String display_string = ""; 
	public String sequence_code = "";	
	public String response_string = "";	
	public String field_approval_code_value = ""; 	
 	public ArrayList printLine = new ArrayList(10);
 	public String xml_data = "";
 	
	/**
	 * Numeric fields change only when their key is present, so defaults such as response_code -1
	 * are kept. String fields are assigned directly and become null when their key is missing. A
	 * present but non-numeric value throws NumberFormatException.
	 */
	public void processHMap(HashMap hmap)
	{
			String val = null;

			val = (String) hmap.get("Transaction_Type");
			if(val != null)			
				transaction_type = Integer.parseInt(val);

			transaction_date_str = (String) hmap.get("Date");

			val = (String) hmap.get("Billing_Application_Type");
			if(val != null)
			billing_app_type = Integer.parseInt(val);

			operator_name = (String) hmap.get("Operator_Name");			

			val = (String) hmap.get("ResponseCode");
			if(val!= null)
			response_code = Integer.parseInt(val);		
			val = (String) hmap.get("Plutus_Type");
			if(val != null)
			plutus_type = Integer.parseInt(val);		
			pos_unique_id = (String) hmap.get("Pos_Unique_ID");

			version = (String) hmap.get("Version");	
			display_string = (String) hmap.get("DisplayString");	
			sequence_code = (String) hmap.get("Sequence_Code");
			response_string = (String) hmap.get("ResponseString");		
	}
	/**
	 * Builds the JSON by concatenation and quotes every value, so response_code -1 appears as
	 * "status": "-1". processHMap never sets field_approval_code_value, so it stays empty unless
	 * assigned directly.
	 */
	public String getAsJson()
	{
		String printline_json = null;
			// The printline key is added only for a non-empty list. Each element must be a
			// PlutusDataPrintLine or the cast fails.
			if(printLine.size() > 0 ) {
					printline_json = " \"printline\" : [ ";
					String printline_data = "";
					for(int i=0; i< this.printLine.size(); i++) {
							PlutusDataPrintLine pLine = (PlutusDataPrintLine) printLine.get(i);
							printline_data += "{ "+
								"\"is_bold\": \""+pLine.is_bold+"\", "+
								"\"is_centered\" : \""+pLine.is_centered+"\", "+
								"\"linenumber\": \""+pLine.linenumber+"\", "+
								"\"print_mesg\": \""+pLine.print_mesg+	"\"}  ";

							// Commas go between entries and none after the last, so two lines give
							// "{...} , {...}".
							if((i+1) != this.printLine.size() )
								printline_data += " , ";
					}		
					printline_json += printline_data+"] ";
				}

				String xml_data_j = JSONUtil.escape(this.xml_data);

				String json = "{  \"status\": \""+response_code+"\" , \"message\": \""+response_string+"\", "+
							"\"approval_code\": \""+field_approval_code_value+"\", "+
							"\"xml_data\": \""+xml_data_j+"\"  ";

				if(printline_json != null)
					json += ", "+printline_json;

				json += " }";			
	return json;
		}
	}
