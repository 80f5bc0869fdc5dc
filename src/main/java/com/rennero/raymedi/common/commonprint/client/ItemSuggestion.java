package com.rennero.raymedi.common.commonprint.client;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.google.gwt.user.client.ui.SuggestOracle;

/**
 * Encapsulation of a suggestion. 
 */
public class ItemSuggestion implements IsSerializable, SuggestOracle.Suggestion {
	
	private String text;



	/**
	 * GWT RPC needs a no-argument constructor to deserialize.
	 */
	public ItemSuggestion() {
	}
	
	
	public ItemSuggestion(String text) {
		this.text = text;
	}

	
	

	/**
	 * The string displayed to the user for this suggestion.
	 */
	public String getDisplayString() {
		// Display and replacement strings are the same text.
		return text;
	}
	
	

	/**
	 * This is the string that will be inserted into the text box when this suggestion is
	 * selected.
	 */
	public String getReplacementString() {
		return text;
	}
	
	

	
}
